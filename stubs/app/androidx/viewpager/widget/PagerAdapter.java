package androidx.viewpager.widget;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for androidx's PagerAdapter (androidx is not reachable here), written from the app's callers: it hands
 * {@link ViewPager} its pages. The container overloads pass on to the View-container ones, which a subclass overrides.
 */
public abstract class PagerAdapter {

    public abstract int getCount();

    public abstract boolean isViewFromObject(View view, Object object);

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    @Deprecated
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException("instantiateItem is not overridden");
    }

    @Deprecated
    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException("destroyItem is not overridden");
    }
}
