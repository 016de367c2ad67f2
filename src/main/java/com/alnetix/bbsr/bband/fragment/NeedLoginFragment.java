/*
 * Inflates the login-prompt layout and holds no state or arguments; newInstance only calls the
 * constructor, and the fragment manager attaches the returned view.
 */
package com.alnetix.bbsr.bband.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnetix.bbsr.bband.R;

// 登录按钮的 android:onClick 由 MainActivity 的 dengluClick 处理
public class NeedLoginFragment extends Fragment {

    public static NeedLoginFragment newInstance() {
        return new NeedLoginFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_need_login, container, false);
    }
}
