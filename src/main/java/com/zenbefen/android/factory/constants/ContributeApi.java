/*
 * Seven lower-case keys that all start with contribute; each variant adds a suffix such as
 * _deptlist or _detail to the base key.
 */
package com.zenbefen.android.factory.constants;

public class ContributeApi {

	public static final String contribute = "contribute";

	public static final String contribute_deptlist = "contribute_deptlist";

	public static final String contribute_show = "contribute_show";

	public static final String contribute_show_self = "contribute_show_self";

	public static final String contribute_detail = "contribute_detail"; 

    public static final String contribute_sort = "contribute_sort";

    public static final String contribute_fastinput = "contribute_fastinput";

}
