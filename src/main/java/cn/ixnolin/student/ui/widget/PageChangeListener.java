package cn.ixnolin.student.ui.widget;

/**
 * Implemented by the activity hosting a paged fragment; the fragment reports the page its own
 * pager moved to.
 */
public interface PageChangeListener {
    void onPageChange(int page);
}
