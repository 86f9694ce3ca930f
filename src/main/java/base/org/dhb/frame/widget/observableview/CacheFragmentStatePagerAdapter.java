package base.org.dhb.frame.widget.observableview;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

/**
 * FragmentStatePagerAdapter that remembers the fragment shown at each position (also one the
 * pager restored), so that getItemAt can reach it; a position whose page was destroyed gives null.
 * Subclasses build new pages in createItem.
 */
public abstract class CacheFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

	private SparseArray<Fragment> mPages = new SparseArray<Fragment>();

	public CacheFragmentStatePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item instanceof Fragment) {
			mPages.put(position, (Fragment) item);
		}
		return item;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		mPages.remove(position);
		super.destroyItem(container, position, object);
	}

	@Override
	public final Fragment getItem(int position) {
		return createItem(position);
	}

	/**
	 * @return the fragment at the position, or null when it has not been created (or was destroyed)
	 */
	public Fragment getItemAt(int position) {
		return mPages.get(position);
	}

	/**
	 * 创建指定位置的Fragment.
	 */
	protected abstract Fragment createItem(int position);
}
