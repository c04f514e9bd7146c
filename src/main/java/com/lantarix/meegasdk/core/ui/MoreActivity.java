/*
 * Screen that sets up the shared toolbar with a back control and the "more" subtitle, then puts a
 * MoreFragment into its container view.
 */
package com.lantarix.meegasdk.core.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.ui.fragment.MoreFragment;

public class MoreActivity extends BaseActivity {

    private Fragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setupToolBar();
        setSubTitle(R.string.more);
        showBack();

        mFragment = new MoreFragment();
        // replace is used, so on every onCreate, including after recreation, a new MoreFragment
        // takes over whatever the container holds.
        getFragmentManager().beginTransaction().replace(R.id.container, mFragment).commit();
    }
}
