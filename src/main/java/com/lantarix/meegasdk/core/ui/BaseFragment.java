/*
 * Empty subclass of the platform Fragment that adds no behaviour.
 */
package com.lantarix.meegasdk.core.ui;

import android.app.Fragment;

public class BaseFragment extends Fragment {

}
