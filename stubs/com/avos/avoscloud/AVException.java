// Stand-in for the AVOS (LeanCloud) SDK's AVException: an error from the cloud service.
package com.avos.avoscloud;

public class AVException extends Exception {
	/**
	 * Holds no error code, unlike LeanCloud's AVException.
	 */
	public AVException(String message) {
		super(message);
	}
}
