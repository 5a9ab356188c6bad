// Stand-in for the AVOS (LeanCloud) SDK's SaveCallback: told when a save has finished (null: no error).
package com.avos.avoscloud;

public abstract class SaveCallback {
	public abstract void done(AVException e);
}
