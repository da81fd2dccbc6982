package net.zenvotro.wincrm.frame.contentshare.courseware.model;

/**
 * An opened course ware: its title and the page it starts on.
 */
public class CourseWareModel {

    private final String mTitle;

    public CourseWareModel(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
