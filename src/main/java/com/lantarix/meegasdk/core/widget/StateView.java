/*
 * A ViewAnimator that switches between its child views by their ids, using the normal, progress,
 * error and empty ids as states. After inflation it caches the views that carry those ids for
 * callers. setState finds the direct child with the matching id, shows it using the in and out
 * animations set in the constructor, and notifies the listener.
 */
package com.lantarix.meegasdk.core.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewAnimator;

import com.lantarix.meegasdk.core.R;

public class StateView extends ViewAnimator {
    private static final int INVALID_INDEX = -1;
    public static final int STATE_NORMAL = R.id.normalView;
    public static final int STATE_PROGRESS = R.id.progressView;
    public static final int STATE_ERROR = R.id.errorView;
    public static final int STATE_EMPTY = R.id.emptyView;

    private int mState = STATE_NORMAL;
    private View mNormalView;
    private View mProgressView;
    private View mErrorView;
    private View mEmptyView;
    private OnStateChangeListener mOnStateChangeListener;

    public StateView(Context context) {
        this(context, null);
    }

    public StateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInAnimation(context, R.anim.activity_fadein);
        setOutAnimation(context, R.anim.activity_fadeout);
        // The first child is displayed without running the in animation.
        setAnimateFirstView(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNormalView = findViewById(STATE_NORMAL);
        mErrorView = findViewById(STATE_ERROR);
        mProgressView = findViewById(STATE_PROGRESS);
        mEmptyView = findViewById(STATE_EMPTY);
        // mState already starts as STATE_NORMAL, so this call returns at once and the child shown
        // is ViewAnimator's default, index 0.
        setState(STATE_NORMAL);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        if (mState != state) {
            mState = state;
            int index = INVALID_INDEX;
            // Only direct children are searched, while the cached views come from findViewById,
            // which also searches deeper. With children [normal, progress, error], STATE_ERROR
            // gives index 2. STATE_EMPTY matches no child, so the shown child stays the same, but
            // mState and the listener still change.
            for (int i = 0, count = getChildCount(); i < count; i++) {
                if (getChildAt(i).getId() == state) {
                    index = i;
                    break;
                }
            }

            if (index != INVALID_INDEX) {
                setDisplayedChild(index);
            }

            if (mOnStateChangeListener != null) {
                mOnStateChangeListener.onStateChange(state);
            }
        }
    }

    public View getNormalView() {
        return mNormalView;
    }

    public View getProgressView() {
        return mProgressView;
    }

    public View getErrorView() {
        return mErrorView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void setOnStateChangeListener(OnStateChangeListener l) {
        mOnStateChangeListener = l;
    }

    public interface OnStateChangeListener {
        void onStateChange(int state);
    }
}
