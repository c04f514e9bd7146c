/*
 * Drags one child of a parent view from an edge and animates it to a resting place, reporting each
 * step to a Callback. The parent forwards touch events through shouldInterceptTouchEvent and
 * processTouchEvent, which share one state machine. A down records the start and asks the callback
 * to lock the edges it touches. A move past the slop captures the top child under the down point
 * and then drags it by each move's delta. An up or cancel hands the child to onViewReleased.
 * Settling uses an OverScroller that the parent steps by calling continueSettling from
 * computeScroll, and every change of drag state is reported to the callback.
 */
package com.lantarix.meelocker.ui.widget;

import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.OverScroller;

/**
 * SwipeBackLayout's drag helper: a touch that starts on an enabled edge of the parent, once the
 * callback locks that edge and the finger passes the touch slop, captures the child under it; the
 * child follows the finger as the callback clamps it, the release velocity goes to the callback,
 * and settling slides the child to where the callback sends it.
 */
public class ViewDragHelper {
    /**
     * Drag states, as reported to onViewDragStateChanged.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;

    // Edge flags: 1 = left, 2 = right, 4 = top, 8 = bottom
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int EDGE_TOP = 4;
    public static final int EDGE_BOTTOM = 8;

    /**
     * Edge width in dp; e.g. at density 2.0 it becomes 40 px, and at density 1.5 the 30.5 rounds
     * to 30.
     */
    private static final int EDGE_SIZE_DIP = 20;
    /**
     * Settling times in ms; settleDuration scales between them.
     */
    private static final int BASE_SETTLE_DURATION = 256;
    private static final int MAX_SETTLE_DURATION = 600;

    private final ViewGroup mParent;
    private final Callback mCallback;
    private final OverScroller mScroller;
    private final int mTouchSlop;
    private int mEdgeSize;
    private float mMinVelocity;
    private float mMaxVelocity;
    /**
     * Bit set of the edges a drag may start from. It stays 0 until setEdgeTrackingEnabled, so no
     * gesture is captured before then.
     */
    private int mTrackingEdges;

    private int mDragState = STATE_IDLE;
    /**
     * The child being dragged or settled; it goes back to null whenever the state turns idle.
     */
    private View mCapturedView;
    /**
     * -1 while no gesture is tracked, so a move without a down finds no pointer and is ignored.
     */
    private int mActivePointerId = -1;
    /**
     * Edges touched at the down that the callback locked; a nonzero value is required before a
     * move can capture.
     */
    private int mLockedEdges;
    /**
     * Down point; the slop test and the first drag step are measured from it.
     */
    private float mDownX;
    private float mDownY;
    /**
     * The previous move's point; each drag step moves by the difference from it.
     */
    private float mLastX;
    private float mLastY;
    private VelocityTracker mVelocityTracker;

    private ViewDragHelper(ViewGroup parent, Callback callback) {
        mParent = parent;
        mCallback = callback;
        ViewConfiguration configuration = ViewConfiguration.get(parent.getContext());
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
        // Scales the dp edge width to pixels, adding 0.5 before the int cast so the result rounds.
        mEdgeSize = (int) (EDGE_SIZE_DIP * parent.getResources().getDisplayMetrics().density + 0.5f);
        // DecelerateInterpolator makes settling slow down toward its end.
        mScroller = new OverScroller(parent.getContext(), new DecelerateInterpolator());
    }

    public static ViewDragHelper create(ViewGroup forParent, Callback callback) {
        return new ViewDragHelper(forParent, callback);
    }

    public void setMinVelocity(float minVelocity) {
        mMinVelocity = minVelocity;
    }

    public void setMaxVelocity(float maxVelocity) {
        mMaxVelocity = maxVelocity;
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mTrackingEdges = edgeFlags;
    }

    public void setEdgeSize(int size) {
        mEdgeSize = size;
    }

    public int getViewDragState() {
        return mDragState;
    }

    /**
     * Whether any of the edges is among the touched ones.
     */
    public boolean isEdgeTouched(int edges, int touchedEdges) {
        return (edges & touchedEdges) != 0;
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        handle(ev);
        // True once a drag has been captured, so the parent takes the rest of the gesture away
        // from its children.
        return mDragState == STATE_DRAGGING;
    }

    public void processTouchEvent(MotionEvent ev) {
        handle(ev);
    }

    private void handle(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new down drops any pointer, locked edges and velocity left from the previous
            // gesture; the tracker is then made again just below.
            cancel();
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        // Every event, the down included, feeds the tracker, so the release velocity covers the
        // whole gesture.
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = ev.getPointerId(0);
                mDownX = mLastX = ev.getX();
                mDownY = mLastY = ev.getY();
                // Only edges that are both touched and enabled count; e.g. a corner down that sets
                // LEFT|BOTTOM (9), with only BOTTOM (8) tracked, gives 8.
                int touched = getEdgesTouched((int) mDownX, (int) mDownY) & mTrackingEdges;
                // If the callback refuses, the whole gesture is left alone.
                mLockedEdges = touched != 0 && mCallback.onEdgeLock(touched) ? touched : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                int index = ev.findPointerIndex(mActivePointerId);
                // The active pointer is missing from this event, as after a cancel or when no down
                // was seen.
                if (index < 0) {
                    break;
                }
                float x = ev.getX(index);
                float y = ev.getY(index);
                if (mDragState == STATE_DRAGGING) {
                    // The deltas are cast to int before clamping, so the child moves by whole
                    // pixels.
                    dragBy((int) (x - mLastX), (int) (y - mLastY));
                } else if (mDragState == STATE_IDLE && mLockedEdges != 0 && pastSlop(x - mDownX, y - mDownY)) {
                    // The child is chosen at the down point, not the current one, so it is the one
                    // under the edge touch that started the gesture.
                    mCapturedView = findTopChildUnder((int) mDownX, (int) mDownY);
                    if (mCapturedView != null) {
                        setDragState(STATE_DRAGGING);
                        // The first step covers the whole distance from the down, so the travel
                        // spent crossing the slop is not lost.
                        dragBy((int) (x - mDownX), (int) (y - mDownY));
                    }
                }
                // Stored on every move, even while idle, so the next drag step starts from this
                // point.
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // An up passes the measured fling velocity; a cancel passes none.
                release(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                release(false);
                break;
            default:
                break;
        }
    }

    private void release(boolean withVelocity) {
        if (mDragState == STATE_DRAGGING) {
            float xvel = 0;
            float yvel = 0;
            if (withVelocity) {
                // Velocity in pixels per second, already limited to mMaxVelocity by the tracker.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                xvel = clampVelocity(mVelocityTracker.getXVelocity(mActivePointerId));
                yvel = clampVelocity(mVelocityTracker.getYVelocity(mActivePointerId));
            }
            // The callback may start a settle here; if it does, the state is SETTLING and stays
            // that way.
            mCallback.onViewReleased(mCapturedView, xvel, yvel);
            // A callback that does not settle the view leaves it where it was dropped.
            if (mDragState == STATE_DRAGGING) {
                setDragState(STATE_IDLE);
            }
        }
        // Runs only after the velocity has been read, since it recycles the tracker.
        cancel();
    }

    private void cancel() {
        // Leaves the drag state alone, so a settle that is running keeps going.
        mActivePointerId = -1;
        mLockedEdges = 0;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Below the minimum a velocity counts as none; above the maximum it is cut to the maximum.
     */
    private float clampVelocity(float velocity) {
        // E.g. with a minimum of 50 and a maximum of 8000, -30 gives 0, -9000 gives -8000, and 400
        // stays 400.
        float magnitude = Math.abs(velocity);
        if (magnitude < mMinVelocity) {
            return 0;
        }
        return magnitude > mMaxVelocity ? Math.signum(velocity) * mMaxVelocity : velocity;
    }

    private boolean pastSlop(float dx, float dy) {
        // An axis counts only where the callback allows movement along it; e.g. with a slop of 24
        // and only a vertical range, a dy of -30 passes, while a dx of 100 alone does not.
        boolean horizontal = mCallback.getViewHorizontalDragRange() > 0 && Math.abs(dx) > mTouchSlop;
        boolean vertical = mCallback.getViewVerticalDragRange() > 0 && Math.abs(dy) > mTouchSlop;
        return horizontal || vertical;
    }

    private int getEdgesTouched(int x, int y) {
        int edges = 0;
        // Each edge is a band mEdgeSize wide inside the parent, and a corner sets two flags.
        if (x < mEdgeSize) {
            edges |= EDGE_LEFT;
        }
        if (x > mParent.getWidth() - mEdgeSize) {
            edges |= EDGE_RIGHT;
        }
        if (y < mEdgeSize) {
            edges |= EDGE_TOP;
        }
        if (y > mParent.getHeight() - mEdgeSize) {
            edges |= EDGE_BOTTOM;
        }
        return edges;
    }

    private View findTopChildUnder(int x, int y) {
        // The search starts from the last child, which draws on top, and uses each child's current
        // bounds in the parent.
        for (int i = mParent.getChildCount() - 1; i >= 0; i--) {
            View child = mParent.getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private void dragBy(int dx, int dy) {
        // The callback turns each proposed position into the allowed one, e.g. to keep the view
        // within its range.
        int left = mCallback.clampViewPositionHorizontal(mCapturedView, mCapturedView.getLeft() + dx);
        int top = mCallback.clampViewPositionVertical(mCapturedView, mCapturedView.getTop() + dy);
        moveTo(left, top);
    }

    private void moveTo(int left, int top) {
        int dx = left - mCapturedView.getLeft();
        int dy = top - mCapturedView.getTop();
        // When clamping leaves the view in place, nothing moves and the callback is not told.
        if (dx != 0 || dy != 0) {
            // Offsets move the view without a new layout pass.
            mCapturedView.offsetLeftAndRight(dx);
            mCapturedView.offsetTopAndBottom(dy);
            mCallback.onViewPositionChanged(mCapturedView, left, top, dx, dy);
        }
    }

    /**
     * Settles the view just released, from within Callback.onViewReleased.
     */
    public void settleCapturedViewAt(int finalLeft, int finalTop) {
        // Uses the view captured by the drag; once the state is idle that view is null, which is
        // why this call belongs inside onViewReleased.
        settle(finalLeft, finalTop);
    }

    public void smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        // Sets the view itself, so this works outside a drag as well.
        mCapturedView = child;
        settle(finalLeft, finalTop);
    }

    private void settle(int finalLeft, int finalTop) {
        int startLeft = mCapturedView.getLeft();
        int startTop = mCapturedView.getTop();
        int dx = finalLeft - startLeft;
        int dy = finalTop - startTop;
        // The view is already there: there is no animation, and the state goes straight to idle.
        if (dx == 0 && dy == 0) {
            abort();
            return;
        }
        // The duration follows the longer axis; e.g. a dx of 300 and a dy of 800 are timed as a
        // distance of 800.
        mScroller.startScroll(startLeft, startTop, dx, dy, settleDuration(Math.max(Math.abs(dx), Math.abs(dy))));
        setDragState(STATE_SETTLING);
        // Asks for a frame, whose computeScroll is expected to call continueSettling.
        mParent.postInvalidateOnAnimation();
    }

    /**
     * Longer for a longer way, from 256 ms up to 600 ms; e.g. half the parent's size takes 384 ms.
     */
    private int settleDuration(int distance) {
        // At least 1, so a parent that has not been laid out yet cannot cause a division by zero.
        int range = Math.max(1, Math.max(mParent.getWidth(), mParent.getHeight()));
        // E.g. with the parent's larger side at 1000, a distance of 1000 gives 512 ms, and 1500
        // gives 640, which is cut to 600.
        return Math.min(MAX_SETTLE_DURATION, BASE_SETTLE_DURATION * (range + distance) / range);
    }

    /**
     * Moves a settling view one animation step on; called from the parent's computeScroll, it asks
     * for the next frame itself until the view arrives.
     */
    public void continueSettling() {
        if (mDragState != STATE_SETTLING) {
            return;
        }
        // False once the scroller's time is up; the position is still applied below, so the view
        // lands on its final spot.
        boolean keepGoing = mScroller.computeScrollOffset();
        moveTo(mScroller.getCurrX(), mScroller.getCurrY());
        // Stops as soon as the view reaches its target, even if time remains.
        if (keepGoing && mScroller.getCurrX() == mScroller.getFinalX() && mScroller.getCurrY() == mScroller.getFinalY()) {
            mScroller.abortAnimation();
            keepGoing = false;
        }
        if (keepGoing) {
            mParent.postInvalidateOnAnimation();
        } else {
            // Posted, since this runs while the parent draws.
            mParent.post(new Runnable() {
                @Override
                public void run() {
                    setDragState(STATE_IDLE);
                }
            });
        }
    }

    /**
     * Ends a slide where it stands: the scroller stops and the state turns idle.
     */
    public void abort() {
        mScroller.abortAnimation();
        setDragState(STATE_IDLE);
    }

    private void setDragState(int state) {
        // A state that repeats is not reported twice.
        if (mDragState != state) {
            mDragState = state;
            mCallback.onViewDragStateChanged(state);
            if (state == STATE_IDLE) {
                // Dropping the view means no drag or settle step runs again until a new capture.
                mCapturedView = null;
            }
        }
    }

    /**
     * Hooks through which the owner decides which edges start a drag, where the child may go, and
     * where it settles after release.
     */
    public abstract static class Callback {
        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        /**
         * Velocities are in pixels per second after clampVelocity, and both are 0 when the gesture
         * was cancelled.
         */
        public abstract void onViewReleased(View releasedChild, float xvel, float yvel);

        /**
         * Asked when a touch lands on enabled edges; true lets a drag from them capture the view.
         */
        public abstract boolean onEdgeLock(int edgeFlags);

        /**
         * Above zero where the view may move along that axis.
         */
        public abstract int getViewHorizontalDragRange();

        public abstract int getViewVerticalDragRange();

        /**
         * Returns the left edge the child should take for the proposed left; returning the child's
         * current left stops horizontal movement.
         */
        public abstract int clampViewPositionHorizontal(View child, int left);

        public abstract int clampViewPositionVertical(View child, int top);
    }
}
