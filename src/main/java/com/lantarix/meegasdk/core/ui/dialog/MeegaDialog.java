/*
 * A dialog fixed to the bottom of the screen. Its layout and panel setup are handled by a
 * DialogController created in the constructor, and its setters pass straight to that controller.
 * Builder collects an optional custom view, a title and up to three buttons, turning resource ids
 * into values through GlobalConfig's resources. create() applies each part to a new dialog only
 * when that part's view or drawable is non-null. On Lollipop and later, create() also raises the
 * window above the bottom system inset the first time insets arrive.
 */
package com.lantarix.meegasdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.lantarix.meegasdk.core.R;
import com.lantarix.meegasdk.core.app.GlobalConfig;
import com.lantarix.meegasdk.core.util.CommonUtils;

public class MeegaDialog extends Dialog {

    private DialogController mController;

    public MeegaDialog(Context context) {
        // Uses the Theme_Meega_Dialog style when the caller gives no theme.
        this(context, R.style.Theme_Meega_Dialog);
    }

    public MeegaDialog(Context context, int theme) {
        super(context, theme);
        // The content is installed in the constructor, not in onCreate, which the platform calls
        // only on the first show(). This means the panels exist before any setter or
        // Builder.create() uses them.
        mController = new DialogController(this, getWindow());
        mController.installContent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setCustom(View view) {
        mController.setCustom(view);
    }

    public void setTitle(Drawable icon, String title) {
        mController.setTitle(icon, title);
    }

    public void setPositiveButton(Drawable buttonDrawable, String buttonText, final OnClickListener buttonListener) {
        mController.setPositiveButton(buttonDrawable, buttonText, buttonListener);
    }

    public void setNeutralButton(Drawable buttonDrawable, String buttonText, final OnClickListener buttonListener) {
        mController.setNeutralButton(buttonDrawable, buttonText, buttonListener);
    }

    public void setNegativeButton(Drawable buttonDrawable, String buttonText, final OnClickListener buttonListener) {
        mController.setNegativeButton(buttonDrawable, buttonText, buttonListener);
    }

    /**
     * Passes the MeegaDialog and the clicked view instead of a button index, so one listener can
     * dismiss the dialog or check which view was tapped.
     */
    public interface OnClickListener {
        public void onClick(MeegaDialog dialog, View view);
    }

    /**
     * Stores values until create(). Every setter returns the builder for chaining, and calling the
     * same setter again overwrites the earlier values.
     */
    public static class Builder {

        private Context mContext;
        private View mCustomView;

        private Drawable mTitleIcon;
        private String mTitleMessage;

        private Drawable mPositiveButtonDrawable;
        private String mPositiveButtonText;
        private OnClickListener mPositiveListener;

        private Drawable mNeutralButtonDrawable;
        private String mNeutralButtonText;
        private OnClickListener mNeutralListener;

        private Drawable mNegativeButtonDrawable;
        private String mNegativeButtonText;
        private OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setView(View view) {
            mCustomView = view;
            return this;
        }

        public Builder setTitle(int resId, int msgId) {
            // The int overloads look up ids right away through GlobalConfig.getResources(), not
            // mContext, then pass the results to the Drawable/String form. So each id must be
            // valid when the setter is called.
            Drawable icon = GlobalConfig.getResources().getDrawable(resId);
            String msg = GlobalConfig.getResources().getString(msgId);
            return setTitle(icon, msg);
        }

        public Builder setTitle(Drawable icon, int msgId) {
            String msg = GlobalConfig.getResources().getString(msgId);
            return setTitle(icon, msg);
        }

        public Builder setTitle(int resId, String msg) {
            Drawable icon = GlobalConfig.getResources().getDrawable(resId);
            return setTitle(icon, msg);
        }

        /**
         * mTitleMessage may be null, but create() checks only the icon, so a title with a null
         * icon is never shown.
         */
        public Builder setTitle(Drawable icon, String msg) {
            mTitleIcon = icon;
            mTitleMessage = msg;
            return this;
        }

        public Builder setPositiveButton(int resId, int msgId, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setPositiveButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setPositiveButton(Drawable buttonDrawable, int msgId, OnClickListener listener) {
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setPositiveButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setPositiveButton(int resId, String msg, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            return setPositiveButton(buttonDrawable, msg, listener);
        }

        /**
         * create() shows the positive button only when buttonDrawable is non-null. Text and
         * listener alone are ignored, so a button with no icon stays at its layout visibility.
         */
        public Builder setPositiveButton(Drawable buttonDrawable, String msg, OnClickListener listener) {
            mPositiveButtonDrawable = buttonDrawable;
            mPositiveButtonText = msg;
            mPositiveListener = listener;
            return this;
        }

        public Builder setNeutralButton(int resId, int msgId, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setNeutralButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setNeutralButton(Drawable buttonDrawable, int msgId, OnClickListener listener) {
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setNeutralButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setNeutralButton(int resId, String msg, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            return setNeutralButton(buttonDrawable, msg, listener);
        }

        /**
         * As with the positive button, a null buttonDrawable means create() skips this button
         * completely.
         */
        public Builder setNeutralButton(Drawable buttonDrawable, String msg, OnClickListener listener) {
            mNeutralButtonDrawable = buttonDrawable;
            mNeutralButtonText = msg;
            mNeutralListener = listener;
            return this;
        }

        public Builder setNegativeButton(int resId, int msgId, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setNegativeButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setNegativeButton(Drawable buttonDrawable, int msgId, OnClickListener listener) {
            String buttonMessage = GlobalConfig.getResources().getString(msgId);
            return setNegativeButton(buttonDrawable, buttonMessage, listener);
        }

        public Builder setNegativeButton(int resId, String msg, OnClickListener listener) {
            Drawable buttonDrawable = GlobalConfig.getResources().getDrawable(resId);
            return setNegativeButton(buttonDrawable, msg, listener);
        }

        /**
         * Same rule: a null buttonDrawable means create() skips the negative button.
         */
        public Builder setNegativeButton(Drawable buttonDrawable, String msg, OnClickListener listener) {
            mNegativeButtonDrawable = buttonDrawable;
            mNegativeButtonText = msg;
            mNegativeListener = listener;
            return this;
        }

        /**
         * Builds the dialog and shows it at once, then returns it so the caller can dismiss it
         * later.
         */
        public MeegaDialog show() {
            MeegaDialog dialog = create();
            dialog.show();
            return dialog;
        }

        public MeegaDialog create() {
            // Always uses the default-theme constructor; the builder has no setting for another
            // theme.
            MeegaDialog dialog = new MeegaDialog(mContext);
            final Window window = dialog.getWindow();

            // handle Lollipop navigation bar: lift the dialog by the bottom system inset
            if (window != null && CommonUtils.hasLollipop()) {
                // Insets can be dispatched many times, but y is set only while it is still 0. For
                // example, a 126 px bottom inset sets y to 126 on the first pass, and later passes
                // leave it alone. With BOTTOM gravity, y moves the window up from the bottom edge.
                window.getDecorView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                        WindowManager.LayoutParams layoutParams = window.getAttributes();
                        if (layoutParams.y == 0) {
                            layoutParams.y = insets.getSystemWindowInsetBottom();
                            window.setAttributes(layoutParams);
                        }
                        // The insets are returned unchanged, so the decor view's children still
                        // receive them.
                        return insets;
                    }
                });
            }

            // Places the dialog at the bottom edge with full width and content height; the y lift
            // above is measured from this edge.
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            // Parts are applied in order: custom view, title, then buttons. Any part not set keeps
            // the visibility given in dialog_meega.
            if (mCustomView != null) {
                dialog.setCustom(mCustomView);
            }

            if (mTitleIcon != null) {
                dialog.setTitle(mTitleIcon, mTitleMessage);
            }

            if (mPositiveButtonDrawable != null) {
                dialog.setPositiveButton(mPositiveButtonDrawable, mPositiveButtonText, mPositiveListener);
            }

            if (mNeutralButtonDrawable != null) {
                dialog.setNeutralButton(mNeutralButtonDrawable, mNeutralButtonText, mNeutralListener);
            }

            if (mNegativeButtonDrawable != null) {
                dialog.setNegativeButton(mNegativeButtonDrawable, mNegativeButtonText, mNegativeListener);
            }

            return dialog;
        }
    }
}
