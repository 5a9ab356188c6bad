/*
 * Two callback types for an upload: one is told a running byte count, the other that the reply was
 * handled.
 */
package com.zenbefen.android.util;

/**
 * Listeners of a multipart upload: bytes sent so far, and the reply handled.
 */
public class CEntity {

    public interface ProgressListener {
        void transferred(long num);
    }

    public interface CompleteListener {
        void complete();
    }
}
