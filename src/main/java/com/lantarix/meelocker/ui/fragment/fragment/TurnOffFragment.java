/*
 * Builds the guide page for turning off the system lock screen: it colours the start of the
 * instruction text white and, on a click of go, hands SystemSettingHelper the
 * SHUT_DOWN_SYSTEM_KEYGUARD item to open.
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

public class TurnOffFragment extends BaseFragment {

    private View goButton;
    private TextView selectNoneText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_turn_off, container, false);

        selectNoneText = (TextView) v.findViewById(R.id.selectNone);
        Spannable spanColor = new SpannableString(GlobalConfig.getResources().getString(R.string.guide_select_none));
        // Only characters 0 to 10 turn white, since the end index 11 is exclusive; the rest keeps
        // the TextView's own colour. The string must hold at least 11 characters or setSpan throws
        // IndexOutOfBoundsException.
        spanColor.setSpan(new ForegroundColorSpan(GlobalConfig.getResources().getColor(R.color.white)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        selectNoneText.setText(spanColor);

        goButton = v.findViewById(R.id.go);
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fragment only starts the settings screen and reads no result, so returning
                // to it shows the same page whatever the user chose.
                SystemSettingHelper.startSettingItem(SystemSettingHelper.SystemSettingItem.SHUT_DOWN_SYSTEM_KEYGUARD);
            }
        });
        return v;
    }
}
