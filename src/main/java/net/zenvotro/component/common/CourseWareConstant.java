/*
 * Shared string keys for course-content extras, plus integer flags for showing a close view and
 * for marking content with or without HTML.
 */
package net.zenvotro.component.common;

public class CourseWareConstant {

	public static final String CONTENTDIR = "contentdir";
	public static final String CONTENTID = "contentid";
	public static final String CONTENTPOSITION = "contentposition";
	public static final String BACK_FINISH = "back_finish";
	public static final String JUMP_BACK_FINISH = "jump_back_finish";
	public static final String FORCE_CLOSE_CLOSEDBT = "force_close_closedBt";
    public static final String CACHEKEY = "cachekey";
    public static final String CONTENTTITLE = "contenttitle";
    public static final String CONTENTARTICLE = "contentarticle";
	public static final int SHOWCLOSETV = 1;

	/**
	 * CONTAIN_HTML and UNCONTAIN_HTML are the two values of one flag.
	 */
	public static final int CONTAIN_HTML = 1;
	public static final int UNCONTAIN_HTML = 0;
}
