/*
 * Base screen that installs the layout's toolbar as the action bar and adds a like item that
 * shares the app's store link through LikeDialog. setupToolBar must run after setContentView and
 * before setSubTitle or showBack, because both go through the support action bar.
 */
package com.lantarix.meegasdk.core.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.ui.dialog.LikeDialog;
import com.lantarix.meegasdk.core.util.AppUtils;

/**
 * Common screen: the layout's toolbar as action bar, a subtitle, an optional up arrow, and the
 * like action that opens LikeDialog.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Read each time the menu is built, so changing it has no effect until the menu is
     * invalidated.
     */
    private boolean mLikeVisible = true;

    public void setupToolBar() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    public void setSubTitle(int resId) {
        getSupportActionBar().setSubtitle(resId);
    }

    public void showBack() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public void setLikeVisible(boolean visible) {
        mLikeVisible = visible;
        // Makes onCreateOptionsMenu run again so the like item picks up the new visibility.
        supportInvalidateOptionsMenu();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.like, menu);
        menu.findItem(R.id.action_like).setVisible(mLikeVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if (item.getItemId() == R.id.action_like) {
            String appName = AppUtils.getApplicationName(this);
            // The share text is the share_message string filled with the app's name and its store
            // URL.
            new LikeDialog(this, getString(R.string.share_message, appName, AppUtils.getPlayUrl(getPackageName()))).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
