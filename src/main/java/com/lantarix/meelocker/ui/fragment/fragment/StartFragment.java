/*
 * Inflates the first guide page and turns a click on its start button into a move of the hosting
 * GuideActivity to page 1.
 */
package com.lantarix.meelocker.ui.fragment.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.activity.GuideActivity;

public class StartFragment extends BaseFragment {

    private View startButton;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_start, container, false);
        startButton = v.findViewById(R.id.start);
        // The cast requires the fragment to sit in a GuideActivity; in any other activity a click
        // throws ClassCastException.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GuideActivity) getActivity()).goToPage(1);
            }
        });
        return v;
    }

}
