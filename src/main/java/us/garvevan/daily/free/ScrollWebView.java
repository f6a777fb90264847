/*
 * A WebView that acts as a nested scrolling child, so an enclosing nested scrolling parent can
 * take part of each vertical drag. onTouchEvent drives the exchange. A down event starts a
 * vertical nested scroll, and each move first offers the drag to the parent, then reports what the
 * page used and what was left. An up, a cancel or a pointer change stops the nested scroll. The
 * NestedScrollingChild methods forward to one NestedScrollingChildHelper, and lastY, nestedYOffset
 * and the two int pairs are per-gesture state shared by the move steps.
 */
package us.garvevan.daily.free;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

public class ScrollWebView extends WebView implements NestedScrollingChild {
    /**
     * Y of the previous event in view coordinates, adjusted for any shift the parent caused, so
     * the next move's delta reflects only finger travel.
     */
    public int lastY;
    /**
     * Sum of the window shifts the parent produced in the current gesture; it is added to every
     * incoming event so coordinates stay continuous.
     */
    public int nestedYOffset;
    /**
     * Out-pairs that the helper fills: scrollOffset gets this view's movement in the window and
     * scrollConsumed gets the parent's share of a pre-scroll; index 1 is the y part.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    public final NestedScrollingChildHelper nestedHelper;

    public ScrollWebView(final Context context, final AttributeSet attrs) {
        // Below API 23 the WebView is built on a context derived from an empty Configuration
        // instead of on the given context.
        super(Build.VERSION.SDK_INT < Build.VERSION_CODES.M ? context.createConfigurationContext(new Configuration()) : context, attrs);
        nestedHelper = new NestedScrollingChildHelper(this);
        // This must follow the helper's creation, because this override forwards to nestedHelper.
        setNestedScrollingEnabled(true);
    }

    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, final int[] offsetInWindow) {
        // Every helper call passes TYPE_TOUCH, so start, pre-scroll, scroll and stop all refer to the
        // same nested scroll.
        return this.nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean dispatchNestedScroll(
            final int dxConsumed,
            final int dyConsumed,
            final int dxUnconsumed,
            final int dyUnconsumed,
            final int[] offsetInWindow
    ) {
        return this.nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                offsetInWindow, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        // Reports only a touch-type parent, matching the type every dispatch here uses.
        return nestedHelper.hasNestedScrollingParent(ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public final boolean onTouchEvent(final MotionEvent event) {
        final MotionEvent shiftedEvent = MotionEvent.obtain(event);

        final int actionMasked = event.getActionMasked();
        // Resetting at the start of each gesture stops shifts from an earlier drag from carrying
        // over.
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            nestedYOffset = 0;
        }

        // Read before the offset below, so deltas use the raw position.
        final int y = (int) event.getY();
        event.offsetLocation(0, nestedYOffset);
        shiftedEvent.offsetLocation(0, nestedYOffset);

        boolean result = false;

        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN:
                lastY = y;
                // start NestedScroll
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastY 500 and y 470 give 30, which scrolls
                // the content down.
                int deltaY = lastY - y;

                // NestedPreScroll
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    // If the parent takes 10 of those 30, then 20 remain for the page.
                    deltaY -= scrollConsumed[1];
                    shiftedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }

                // Keeps lastY in the frame of the next event: if the parent moved the view up 10,
                // scrollOffset[1] is -10 and y 470 gives lastY 480.
                lastY = y - scrollOffset[1];

                int oldY = getScrollY();
                // Only the top is clamped: from scrollY 15, a delta of -20 gives newScrollY 0,
                // dyConsumed -15 and dyUnconsumed -5, and the -5 is offered to the parent next.
                // The actual page scroll happens in super.onTouchEvent.
                int newScrollY = Math.max(0, oldY + deltaY);
                int dyConsumed = newScrollY - oldY;
                int dyUnconsumed = deltaY - dyConsumed;

                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffset)) {
                    lastY -= scrollOffset[1];
                    shiftedEvent.offsetLocation(0, scrollOffset[1]);
                    nestedYOffset += scrollOffset[1];
                }
                // The WebView receives the copy shifted by the accumulated and current parent
                // offsets, not the original event.
                result = super.onTouchEvent(shiftedEvent);
                shiftedEvent.recycle();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // A second finger going down or up also ends the nested scroll; the y used throughout
            // comes from getY, which reads the first pointer.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // end NestedScroll
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }

        // Actions not matched above never reach super.onTouchEvent and return false.
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(final boolean enabled) {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public final boolean startNestedScroll(final int axes) {
        return this.nestedHelper.startNestedScroll(axes, ViewCompat.TYPE_TOUCH);
    }

    @Override
    public final void stopNestedScroll() {
        nestedHelper.stopNestedScroll(ViewCompat.TYPE_TOUCH);
    }
}
