package cn.ixnolin.student.ui.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.blankapp.annotation.Injector;
import cn.jpush.android.api.JPushInterface;

import com.tendcloud.tenddata.TCAgent;

/**
 * BaseFragment基类
 *
 * <ul>
 * <li>TuencCloud 页面统计</li>
 * <li>onViewCreated时注入@ViewById</li>
 * </ul>
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The subclass's simple class name is the page name reported to TCAgent and JPush.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Fills the @ViewById fields from the fragment's view. Subclasses that use none may skip
     * calling super.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Injector.inject(this, view);
    }

    /**
     * Fragments report page start and end by name; each call here is paired with one in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onPageStart(getActivity(), TAG);
        JPushInterface.onFragmentResume(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), TAG);
        JPushInterface.onFragmentPause(getActivity(), TAG);
    }
}
