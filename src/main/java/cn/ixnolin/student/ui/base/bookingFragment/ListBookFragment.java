package cn.ixnolin.student.ui.base.bookingFragment;

import android.os.Bundle;
import android.view.View;

import cn.ixnolin.student.ui.base.ViewHolder;

/**
 * List fragment of the booking pages, which sit in a ViewPager inside a home tab. Unlike the
 * plain list fragment it starts its first load itself once its view exists, as nothing else
 * starts the first load of those pages.
 */
public abstract class ListBookFragment<VH extends ViewHolder, Data, Progress, Result>
        extends cn.blankapp.app.simple.ListFragment<VH, Data, Progress, Result> {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        restartLoader();
    }
}
