/*
 * Seven main-screen layout values; Enum.valueOf matches names case-sensitively, so drawerList must
 * be spelled exactly.
 */
package com.zenbefen.android.factory.constants;

public enum MainUI {

	tabbed,drawer2,drawerList,magazine,aihangzhou,wifisz, drawerRight
}
