/*
 * Connects a MeegaDialog to the dialog_meega layout and offers setters that fill in and reveal its
 * panels. installContent must run first: it sets the content view, then finds the custom, title
 * and button panels in the window and stores their child views. Every setter uses those stored
 * views. A panel keeps its layout visibility until one of its setters makes it visible. Button
 * clicks go to a MeegaDialog.OnClickListener, which receives the owning dialog and the clicked
 * view.
 */
package com.lantarix.meegasdk.core.ui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantarix.meegasdk.core.R;

public class DialogController {

    private MeegaDialog mDialog;
    private Window mWindow;

    private ViewGroup mCustomPanel;
    private ViewGroup mTitlePanel;
    private ViewGroup mButtonPanel;

    private ImageView mTitleIconView;
    private TextView mTitleMessageView;

    private TextView mPositiveView;
    private TextView mNeutralView;
    private TextView mNegativeView;

    public DialogController(MeegaDialog dialog, Window window) {
        this.mDialog = dialog;
        this.mWindow = window;
    }

    public void installContent() {
        mDialog.setContentView(R.layout.dialog_meega);
        // Views can only be found after setContentView has inflated the layout into the window, so
        // these two calls must stay in this order.
        setupView();
    }

    private void setupView() {
        mCustomPanel = (ViewGroup) mWindow.findViewById(R.id.customPanel);
        mTitlePanel = (ViewGroup) mWindow.findViewById(R.id.titlePanel);
        mButtonPanel = (ViewGroup) mWindow.findViewById(R.id.buttonPanel);

        setupTitlePanel();
        setupButtonPanel();
    }

    private void setupTitlePanel() {
        // The children are searched only inside their panel, not in the whole window.
        mTitleIconView = (ImageView) mTitlePanel.findViewById(R.id.titleIcon);
        mTitleMessageView = (TextView) mTitlePanel.findViewById(R.id.titleMessage);
    }

    private void setupButtonPanel() {
        mPositiveView = (TextView) mButtonPanel.findViewById(R.id.positiveButton);
        mNeutralView = (TextView) mButtonPanel.findViewById(R.id.neutralButton);
        mNegativeView = (TextView) mButtonPanel.findViewById(R.id.negativeButton);
    }

    public void setCustom(View view) {
        mCustomPanel.setVisibility(View.VISIBLE);
        // Old content is removed first, so calling setCustom again replaces the view instead of
        // adding a second one. The view passed in must not already have a parent, or addView
        // throws.
        mCustomPanel.removeAllViews();
        mCustomPanel.addView(view);
    }

    public void setTitle(Drawable icon, String title) {
        mTitlePanel.setVisibility(View.VISIBLE);
        // The icon is set as the view's background, not its image, so it stretches to the
        // ImageView's bounds; a null icon clears it.
        mTitleIconView.setBackgroundDrawable(icon);
        mTitleMessageView.setText(title);
    }

    public void setPositiveButton(Drawable buttonDrawable, String buttonText, final MeegaDialog.OnClickListener buttonListener) {
        mButtonPanel.setVisibility(View.VISIBLE);
        mPositiveView.setVisibility(View.VISIBLE);
        // Puts the drawable on the left of the text at its intrinsic size; null leaves that side
        // empty.
        mPositiveView.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
        mPositiveView.setText(buttonText);
        // buttonListener must be non-null, because the click handler calls it without a check.
        // Nothing here dismisses the dialog; the listener has to do that itself.
        mPositiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonListener.onClick(mDialog,view);
            }
        });
    }

    /**
     * Same steps as setPositiveButton, applied to the neutral view.
     */
    public void setNeutralButton(Drawable buttonDrawable, String buttonText, final MeegaDialog.OnClickListener buttonListener) {
        mButtonPanel.setVisibility(View.VISIBLE);
        mNeutralView.setVisibility(View.VISIBLE);
        mNeutralView.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
        mNeutralView.setText(buttonText);
        mNeutralView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonListener.onClick(mDialog,view);
            }
        });
    }

    /**
     * Same steps as setPositiveButton, applied to the negative view.
     */
    public void setNegativeButton(Drawable buttonDrawable, String buttonText, final MeegaDialog.OnClickListener buttonListener) {
        mButtonPanel.setVisibility(View.VISIBLE);
        mNegativeView.setVisibility(View.VISIBLE);
        mNegativeView.setCompoundDrawablesWithIntrinsicBounds(buttonDrawable, null, null, null);
        mNegativeView.setText(buttonText);
        mNegativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buttonListener.onClick(mDialog,view);
            }
        });
    }
}
