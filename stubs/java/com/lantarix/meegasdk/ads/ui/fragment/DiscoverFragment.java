/*
 * Stand-in for the studio's ad SDK fragment, which is not to be had: an empty fragment with no
 * view, so MainActivity can hold and hide it as it does the real one.
 */
package com.lantarix.meegasdk.ads.ui.fragment;

import android.app.Fragment;

public class DiscoverFragment extends Fragment {
}
