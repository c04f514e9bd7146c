/*
 * Shows the ready page of the guide and, once asked, waits three seconds, opens MainActivity and
 * finishes the activity hosting the fragment.
 */
package com.lantarix.meelocker.ui.fragment.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.ui.activity.MainActivity;

public class ReadyFragment extends BaseFragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ready, container, false);
    }

    /**
     * Must be called only after onCreateView has returned, because the delay is posted on the
     * fragment's root view; the runnable runs on the UI thread 3000 ms later.
     */
    public final void startMainActivityDelayed() {
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A guide that has gone meanwhile starts nothing.
                if (!isAdded()) {
                    return;
                }
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the host after starting MainActivity means Back from MainActivity does
                // not return to this page.
                getActivity().finish();
            }
        }, 3000);
    }
}
