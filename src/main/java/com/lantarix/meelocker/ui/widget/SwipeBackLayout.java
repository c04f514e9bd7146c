/*
 * A FrameLayout that lets its child with id content be dragged off from the enabled edges, drawing
 * an edge shadow and a fading scrim behind it. Touch events go to ViewDragHelper, whose
 * ViewDragCallback clamps the content's position, stores it in contentLeft and contentTop for
 * onLayout, and derives scrollPercent; computeScroll turns that into scrimAlpha, which drawChild
 * reads. On release, the fling direction or a pass of the threshold decides whether the content
 * settles off-screen or back at 0,0, and slideOutContent starts the same exit from code.
 * SwipeListeners hear edge locks, drag state changes, releases and every position at or beyond
 * full exit.
 */
package com.lantarix.meelocker.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.lantarix.meelocker.R;

import java.util.ArrayList;
import java.util.List;

import static com.lantarix.meelocker.ui.widget.ViewDragHelper.EDGE_BOTTOM;
import static com.lantarix.meelocker.ui.widget.ViewDragHelper.EDGE_LEFT;
import static com.lantarix.meelocker.ui.widget.ViewDragHelper.EDGE_RIGHT;

public class SwipeBackLayout extends FrameLayout {

    // Edge flags: left, right, bottom, all
    private static final int[] edgeFlagValues = new int[]{
            EDGE_LEFT, EDGE_RIGHT, EDGE_BOTTOM, EDGE_LEFT | EDGE_RIGHT | EDGE_BOTTOM
    };

    /**
     * Fraction of the content's size plus its shadow, from 0 to 1, past which a release with zero
     * velocity completes the swipe; for example 0.4 of a 1080 px width plus a 20 px shadow is 440
     * px.
     */
    private float threshold = 0.4f;

    private View contentView;

    /**
     * The single edge of the swipe in progress, set in onEdgeLock or slideOutContent; it picks the
     * formula in the position, release, clamp and scrim code, while edgeFlags holds every enabled
     * edge.
     */
    private int currentEdge;
    private int edgeFlags;

    /**
     * Created with this layout as parent, so it moves this layout's children; the callback reads
     * the layout's fields directly.
     */
    private ViewDragHelper dragHelper = ViewDragHelper.create(this, new ViewDragCallback());
    /**
     * Distance moved divided by the content's size plus the current edge's shadow: 0 at rest, and
     * 1 or more once the content is fully out.
     */
    private float scrollPercent;
    /**
     * Equal to 1 minus scrollPercent once computeScroll has run; it scales the alpha of the
     * shadows and of the scrim colour.
     */
    private float scrimAlpha;
    /**
     * Opaque black; drawChild scales only its alpha byte.
     */
    private int scrimColor = 0xff000000;
    private Drawable leftShadow;
    private Drawable rightShadow;
    private Drawable bottomShadow;
    /**
     * Reused by drawChild, so no Rect is allocated per frame.
     */
    private Rect hitRect = new Rect();
    /**
     * When false, both touch hooks return false and the layout ignores gestures.
     */
    private boolean enabled = true;

    private List<SwipeListener> swipeListeners;

    // Position of the content view while sliding
    private int contentLeft;
    private int contentTop;
    /**
     * True only while onLayout runs; requestLayout calls made during that time are dropped rather
     * than starting another layout pass.
     */
    private boolean inLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        // Falls back to the theme's SwipeBackLayoutStyle attribute for defaults.
        this(context, attrs, R.attr.SwipeBackLayoutStyle);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(
                attrs, R.styleable.SwipeBackLayout, defStyle, R.style.SwipeBackLayout);

        // The -1 fallback, like any value of 0 or below, leaves the helper's own edge size in
        // place.
        int edgeSize = typedArray.getDimensionPixelSize(R.styleable.SwipeBackLayout_edge_size, -1);
        if (edgeSize > 0) {
            setEdgeSize(edgeSize);
        }

        int mode = typedArray.getInt(R.styleable.SwipeBackLayout_edge_flag, 0);
        // The attribute value is an index into edgeFlagValues, so it must be 0 to 3; e.g. 3 gives
        // left, right and bottom together.
        setEdgeTrackingEnabled(edgeFlagValues[mode]);

        int left = typedArray.getResourceId(R.styleable.SwipeBackLayout_shadow_left, R.drawable.shadow_left);
        int right = typedArray.getResourceId(R.styleable.SwipeBackLayout_shadow_right, R.drawable.shadow_right);
        int bottom = typedArray.getResourceId(R.styleable.SwipeBackLayout_shadow_bottom, R.drawable.shadow_bottom);

        // Every edge's shadow is loaded, since the drag and slide paths of each edge read it.
        leftShadow = getResources().getDrawable(left);
        rightShadow = getResources().getDrawable(right);
        bottomShadow = getResources().getDrawable(bottom);

        invalidate();
        typedArray.recycle();

        // 400 dp scaled by screen density; at density 2.0 the minimum velocity is 800 and the
        // maximum is twice that, 1600.
        final float minVel = getResources().getDisplayMetrics().density * 400;
        dragHelper.setMinVelocity(minVel);
        dragHelper.setMaxVelocity(minVel * 2);
    }

    @Override
    protected void onFinishInflate() {
        // The content must be a child with id content. Without it contentView stays null, onLayout
        // skips it, and resetContentPosition or slideOutContent throw NullPointerException.
        contentView = findViewById(R.id.content);
    }

    /**
     * Enable edge tracking for the given edges.
     *
     * @param edgeFlags The flag representing edges which can be detected.
     */
    public final void setEdgeTrackingEnabled(int edgeFlags) {
        // Kept here as well, because drawChild, the drag ranges and slideOutContent read it.
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(this.edgeFlags);
    }

    /**
     * Set the size of an edge. This is the range in pixels along the edges of this view
     * that will actively detect edge touches or drags if edge tracking is enabled.
     *
     * @param size edge size in pixels
     */
    public final void setEdgeSize(int size) {
        dragHelper.setEdgeSize(size);
    }

    /**
     * Register a callback to be invoked when a swipe event is sent to this view.
     *
     * @param listener the swipe listener to attach to this view
     */
    public final void addSwipeListener(SwipeListener listener) {
        // The list is created on first use, so every loop over listeners checks it for null;
        // adding the same listener twice makes it called twice.
        if (swipeListeners == null) {
            swipeListeners = new ArrayList<SwipeListener>();
        }
        swipeListeners.add(listener);
    }

    /**
     * Puts the content back with no animation. Zeroing contentLeft and contentTop makes the next
     * onLayout place it at 0,0, while setTop and setBottom move only its vertical bounds at once
     * and keep its height.
     */
    public final void resetContentPosition() {
        contentLeft = 0;
        contentTop = 0;
        int height = contentView.getHeight();
        contentView.setTop(0);
        contentView.setBottom(height);
        scrollPercent = 0;
        // A slide still running would move the content off again at the next frame.
        dragHelper.abort();
    }


    /**
     * Animates the content out as if swiped, using the first enabled edge in the order left,
     * right, bottom; with no edge enabled it settles at 0,0. The target adds the shadow and 10 px
     * so the shadow also leaves the screen, e.g. width 1080 and shadow 20 give destLeft 1110.
     */
    public final void slideOutContent() {
        int contentWidth = contentView.getWidth();
        int contentHeight = contentView.getHeight();
        int destLeft = 0;
        int destTop = 0;
        if ((edgeFlags & EDGE_LEFT) != 0) {
            currentEdge = EDGE_LEFT;
            destLeft = contentWidth + leftShadow.getIntrinsicWidth() + 10;
        } else if ((edgeFlags & EDGE_RIGHT) != 0) {
            currentEdge = EDGE_RIGHT;
            destLeft = -contentWidth - rightShadow.getIntrinsicWidth() - 10;
        } else if ((edgeFlags & EDGE_BOTTOM) != 0) {
            currentEdge = EDGE_BOTTOM;
            destTop = -contentHeight - bottomShadow.getIntrinsicHeight() - 10;
        }
        // This only starts the slide; each computeScroll call advances it through
        // continueSettling, and postInvalidate requests the first frame.
        dragHelper.smoothSlideViewTo(contentView, destLeft, destTop);
        postInvalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!enabled) return false;
        try {
            // An ArrayIndexOutOfBoundsException from the helper counts as not intercepting, so the
            // touch goes on to the children.
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) return false;
        try {
            dragHelper.processTouchEvent(event);
        } catch (Exception e) {
            // ignored
        }
        // Returning true keeps this view receiving the rest of the gesture, even when the helper
        // threw.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        inLayout = true;
        if (contentView != null) {
            // Only the content child is laid out here, at the stored drag offset and its measured
            // size, so a layout pass during a drag keeps it where it was dragged.
            contentView.layout(contentLeft, contentTop,
                    contentLeft + contentView.getMeasuredWidth(),
                    contentTop + contentView.getMeasuredHeight());
        }
        inLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!inLayout) {
            super.requestLayout();
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean isContentView = child == contentView;
        boolean ret = super.drawChild(canvas, child, drawingTime);
        // Shadows and scrim appear only while the helper drags or settles and scrimAlpha is above
        // 0, i.e. before the content is fully out.
        if (scrimAlpha > 0 && isContentView && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            final Rect rect = hitRect;
            child.getHitRect(rect);
            if ((edgeFlags & EDGE_LEFT) != 0) {
                // A shadow is drawn for every enabled edge, not only the current one, each just
                // outside the content's hit rectangle.
                leftShadow.setBounds(rect.left - leftShadow.getIntrinsicWidth(), rect.top, rect.left, rect.bottom);
                leftShadow.setAlpha((int) (scrimAlpha * 0xff));
                leftShadow.draw(canvas);
            }
            if ((edgeFlags & EDGE_RIGHT) != 0) {
                rightShadow.setBounds(rect.right, rect.top, rect.right + rightShadow.getIntrinsicWidth(), rect.bottom);
                rightShadow.setAlpha((int) (scrimAlpha * 0xff));
                rightShadow.draw(canvas);
            }
            if ((edgeFlags & EDGE_BOTTOM) != 0) {
                bottomShadow.setBounds(rect.left, rect.bottom, rect.right, rect.bottom + bottomShadow.getIntrinsicHeight());
                bottomShadow.setAlpha((int) (scrimAlpha * 0xff));
                bottomShadow.draw(canvas);
            }

            // Scales only the alpha byte of scrimColor: with 0xff000000 and scrimAlpha 0.5,
            // baseAlpha 255 gives alpha 127 and color 0x7f000000.
            int baseAlpha = (scrimColor & 0xff000000) >>> 24;
            int alpha = (int) (baseAlpha * scrimAlpha);
            int color = alpha << 24 | (scrimColor & 0xffffff);
            // Clips the scrim to the uncovered strip; for a left swipe that is from the layout's
            // left side to the content's left side.
            if ((currentEdge & EDGE_LEFT) != 0) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else if ((currentEdge & EDGE_RIGHT) != 0) {
                canvas.clipRect(child.getRight(), 0, getRight(), getHeight());
            } else if ((currentEdge & EDGE_BOTTOM) != 0) {
                canvas.clipRect(child.getLeft(), child.getBottom(), getRight(), getHeight());
            }
            canvas.drawColor(color);
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Called by the framework while drawing, so scrimAlpha tracks scrollPercent each frame;
        // continueSettling advances any slide started by settleCapturedViewAt or
        // smoothSlideViewTo.
        scrimAlpha = 1.0f - scrollPercent;
        dragHelper.continueSettling();
    }

    private class ViewDragCallback extends ViewDragHelper.Callback {

        private boolean dragFromEdge;

        @Override
        public boolean onEdgeLock(int edgeFlags) {
            boolean result = dragHelper.isEdgeTouched(SwipeBackLayout.this.edgeFlags, edgeFlags);
            if (result) {
                if (dragHelper.isEdgeTouched(EDGE_LEFT, edgeFlags)) {
                    currentEdge = EDGE_LEFT;
                } else if (dragHelper.isEdgeTouched(EDGE_RIGHT, edgeFlags)) {
                    currentEdge = EDGE_RIGHT;
                } else if (dragHelper.isEdgeTouched(EDGE_BOTTOM, edgeFlags)) {
                    currentEdge = EDGE_BOTTOM;
                }
                if (swipeListeners != null && !swipeListeners.isEmpty()) {
                    for (SwipeListener l : swipeListeners) {
                        l.onEdgeTouched();
                    }
                }
                dragFromEdge = true;
            }
            return result;
        }

        @Override
        public int getViewHorizontalDragRange() {
            // The result is the masked flag bits, not a distance in pixels: zero when neither
            // horizontal edge is enabled.
            return (edgeFlags & (EDGE_LEFT | EDGE_RIGHT));
        }

        @Override
        public int getViewVerticalDragRange() {
            // Likewise zero unless the bottom edge is enabled.
            return (edgeFlags & EDGE_BOTTOM);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // For example left 550 with width 1080 and shadow 20 gives 550 / 1100 = 0.5.
            if ((currentEdge & EDGE_LEFT) != 0) {
                scrollPercent = Math.abs((float) left /
                        (contentView.getWidth() + leftShadow.getIntrinsicWidth()));
            } else if ((currentEdge & EDGE_RIGHT) != 0) {
                scrollPercent = Math.abs((float) left /
                        (contentView.getWidth() + rightShadow.getIntrinsicWidth()));
            } else if ((currentEdge & EDGE_BOTTOM) != 0) {
                scrollPercent = Math.abs((float) top /
                        (contentView.getHeight() + bottomShadow.getIntrinsicHeight()));
            }
            // Stored so that onLayout keeps the content at the dragged position.
            contentLeft = left;
            contentTop = top;
            invalidate();
            if (scrollPercent < threshold && !dragFromEdge) {
                dragFromEdge = true;
            }
            if (swipeListeners != null && !swipeListeners.isEmpty()) {
                for (SwipeListener l : swipeListeners) {
                    if (dragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING && scrollPercent >= threshold
                            && dragFromEdge) {
                        dragFromEdge = false;
                    }
                }
            }

            // Runs on every position change at or past full exit, so onFinish can fire more than
            // once while the content keeps moving out there.
            if (scrollPercent >= 1 && swipeListeners != null) {
                for (SwipeListener l : swipeListeners) {
                    l.onFinish();
                }
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Finish, if released velocity > 0 or someone drag over threshold
            int finalLeft = 0;
            int finalTop = 0;
            int contentWidth = releasedChild.getWidth();
            int contentHeight = releasedChild.getHeight();
            if ((currentEdge & EDGE_LEFT) != 0) {
                // Since && binds before ||, any rightward fling finishes; zero velocity finishes
                // only past the threshold, and a leftward fling always returns to 0.
                if (xvel > 0 || xvel == 0 && scrollPercent > threshold) {
                    finalLeft = contentWidth + leftShadow.getIntrinsicWidth() + 10;
                }
            } else if ((currentEdge & EDGE_RIGHT) != 0) {
                if (xvel < 0 || xvel == 0 && scrollPercent > threshold) {
                    finalLeft = -(contentWidth + rightShadow.getIntrinsicWidth() + 10);
                }
            } else if ((currentEdge & EDGE_BOTTOM) != 0) {
                // The bottom edge finishes on an upward fling (negative yvel), moving the content
                // up past its own height.
                if (yvel < 0 || yvel == 0 && scrollPercent > threshold) {
                    finalTop = -(contentHeight + bottomShadow.getIntrinsicHeight() + 10);
                }
            }
            if (swipeListeners != null && !swipeListeners.isEmpty()) {
                for (SwipeListener l : swipeListeners) {
                    l.onReleased();
                }
            }
            // Starts the settle, and invalidate makes computeScroll run to advance it.
            dragHelper.settleCapturedViewAt(finalLeft, finalTop);
            invalidate();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left) {
            int ret = 0;
            if ((currentEdge & EDGE_LEFT) != 0) {
                // Keeps left between 0 and the child width; e.g. -30 becomes 0, and 1500 with
                // width 1080 becomes 1080. With no horizontal current edge the content cannot move
                // sideways.
                ret = Math.min(child.getWidth(), Math.max(left, 0));
            } else if ((currentEdge & EDGE_RIGHT) != 0) {
                ret = Math.min(0, Math.max(left, -child.getWidth()));
            }
            return ret;
        }

        @Override
        public int clampViewPositionVertical(View child, int top) {
            int ret = 0;
            if ((currentEdge & EDGE_BOTTOM) != 0) {
                // Only a bottom-edge swipe moves vertically, upward only, to at most minus the
                // child's height.
                ret = Math.min(0, Math.max(top, -child.getHeight()));
            }
            return ret;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            if (swipeListeners != null && !swipeListeners.isEmpty()) {
                for (SwipeListener l : swipeListeners) {
                    // scrollFinished is true when scrollPercent is at or past the threshold at the
                    // moment the state changes.
                    l.onScrollStateChange(state, scrollPercent >= threshold);
                }
            }
        }
    }

    /**
     * Events arrive as onEdgeTouched when an enabled edge locks, onScrollStateChange on each drag
     * state change, onReleased when the content is let go, and onFinish at each position at or
     * beyond full exit.
     */
    public interface SwipeListener {
        void onEdgeTouched();

        void onScrollStateChange(int state, boolean scrollFinished);

        void onReleased();

        void onFinish();
    }
}
