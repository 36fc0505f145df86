/*
 * Inflates the last guide page's layout; the page itself handles no clicks.
 */
package cn.com.melvono.hiayi.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.melvono.hiayi.R;

/**
 * 引导页最后一页; GuideActivity's enter button leads on from here
 */
public class Fragment4 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The container only supplies layout parameters here, and the fragment manager does the
        // attaching.
        return inflater.inflate(R.layout.fragment_guide4, container, false);
    }
}
