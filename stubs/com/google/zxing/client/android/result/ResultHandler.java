// Stand-in for ZXing's Android client class ResultHandler: the handler of one scan result. The app
// only declares a field of this type and calls no member of it.
package com.google.zxing.client.android.result;

public abstract class ResultHandler {
}
