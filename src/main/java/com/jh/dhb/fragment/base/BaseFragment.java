package com.jh.dhb.fragment.base;

import android.support.v4.app.Fragment;

/**
 * 主界面各个标签页的基类
 */
public class BaseFragment extends Fragment {
}
