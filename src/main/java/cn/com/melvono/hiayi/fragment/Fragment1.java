/*
 * Inflates the first guide page's layout and adds no behaviour.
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
 * 引导页第一页
 */
public class Fragment1 extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false; the fragment manager attaches the returned view to the container.
        return inflater.inflate(R.layout.fragment_guide1, container, false);
    }
}
