/*
 * Inflates the discover layout and keeps no state; passing false lets the fragment manager attach
 * the view to the container.
 */
package com.alnetix.bbsr.bband.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alnetix.bbsr.bband.R;

// 两行的 android:onClick 由 MainActivity 的 toAnalystList / toSearchAnalyst 处理
public class DiscoverFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_discover, container, false);
    }
}
