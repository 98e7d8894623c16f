/*
 * Keeps the first child of an activity's content frame as tall as the visible window area.
 * assistActivity builds an instance that listens for global layout passes. On each pass the
 * visible height is measured, and only when it differs from the last pass is the child's height
 * reset and a new layout requested.
 */
package calvovio.com.ch.constant;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 软键盘弹出时调整内容高度，不遮挡输入框
 */
public class AndroidBug5497Workaround {

    private View mChildOfContent;
    private int usableHeightPrevious;
    private ViewGroup.LayoutParams layoutParams;

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // Must run after setContentView, so that the content frame already has a child to resize.
        mChildOfContent = content.getChildAt(0);
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
        layoutParams = mChildOfContent.getLayoutParams();
    }

    private void possiblyResizeChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int fullHeight = mChildOfContent.getRootView().getHeight();
            int heightDifference = fullHeight - usableHeightNow;
            // A shrink larger than a quarter of the root height counts as the keyboard being
            // shown. With a 2000 px root and 1100 px visible, the difference of 900 exceeds 500,
            // so the height becomes 1100; a 100 px shrink restores the full 2000.
            if (heightDifference > fullHeight / 4) {
                //键盘弹出
                layoutParams.height = fullHeight - heightDifference;
            } else {
                //键盘隐藏
                layoutParams.height = fullHeight;
            }
            mChildOfContent.requestLayout();
            // usableHeightPrevious starts at zero, so the first pass always resizes; after that,
            // passes with an unchanged height do nothing.
            usableHeightPrevious = usableHeightNow;
        }
    }

    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return r.bottom - r.top;
    }
}
