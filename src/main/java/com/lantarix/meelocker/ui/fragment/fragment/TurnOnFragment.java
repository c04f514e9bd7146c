/*
 * Builds the guide page for granting usage access: it colours the start of the instruction text
 * white and, on a click of go, hands SystemSettingHelper the USAGE_ACCESS_PERMISSION item to open.
 */
package com.lantarix.meelocker.ui.fragment.fragment;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.ui.BaseFragment;
import com.lantarix.meelocker.R;
import com.lantarix.meelocker.util.SystemSettingHelper;

public class TurnOnFragment extends BaseFragment {

    private TextView enableLockText;
    private View goButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_turn_on, container, false);

        enableLockText = (TextView) v.findViewById(R.id.enableLock);
        Spannable spanColor = new SpannableString(GlobalConfig.getResources().getString(R.string.guide_enable_meelock));
        // Only characters 0 to 16 turn white, since the end index 17 is exclusive. The string must
        // hold at least 17 characters or setSpan throws IndexOutOfBoundsException.
        spanColor.setSpan(new ForegroundColorSpan(GlobalConfig.getResources().getColor(R.color.white)), 0, 17, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        enableLockText.setText(spanColor);

        goButton = v.findViewById(R.id.go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment only starts the settings screen and reads no result, so it does not
                // check whether access was granted.
                SystemSettingHelper.startSettingItem(SystemSettingHelper.SystemSettingItem.USAGE_ACCESS_PERMISSION);
            }
        });
        return v;
    }
}
