/*
 * Stand-in for androidx.drawerlayout.widget.DrawerLayout (androidx is not reachable here), written from its callers:
 * a FrameLayout whose child with left/start layout_gravity is the drawer. openDrawer shows it, closeDrawer and
 * closeDrawers hide it, a locked-closed drawer stays hidden. No slide animation or edge drag.
 */
package androidx.drawerlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_UNLOCKED = 0;
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private int lockMode = LOCK_MODE_UNLOCKED;

    public DrawerLayout(Context context) {
        super(context);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i))) getChildAt(i).setVisibility(View.GONE);
        }
    }

    private boolean isDrawer(View child) {
        int gravity = Gravity.getAbsoluteGravity(((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
        return (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT;
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (isDrawer(child) && (Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.LEFT) == Gravity.LEFT) {
                return child;
            }
        }
        // When there is no drawer for the gravity, right or end included, this gives null and open
        // or close do nothing, where the library throws.
        return null;
    }

    public void openDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        // Locked closed blocks openDrawer here, whereas the library's lock only stops the user and
        // still lets openDrawer open the drawer.
        if (drawer != null && lockMode != LOCK_MODE_LOCKED_CLOSED) {
            drawer.setVisibility(View.VISIBLE);
            drawer.bringToFront();
        }
    }

    public void closeDrawer(int gravity) {
        View drawer = findDrawer(gravity);
        if (drawer != null) drawer.setVisibility(View.GONE);
    }

    public void closeDrawers() {
        closeDrawer(Gravity.LEFT);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == View.VISIBLE;
    }

    public void setDrawerLockMode(int lockMode) {
        this.lockMode = lockMode;
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) closeDrawers();
    }
}
