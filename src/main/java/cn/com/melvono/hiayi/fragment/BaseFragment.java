/*
 * A support-library Fragment subclass that adds nothing of its own.
 */
package cn.com.melvono.hiayi.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {
}
