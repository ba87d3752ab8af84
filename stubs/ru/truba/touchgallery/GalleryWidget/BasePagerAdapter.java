/*
 * Stand-in for BasePagerAdapter of the TouchGallery library (ru.truba.touchgallery), which no
 * registry serves. On every change of the page shown, the first one included, it sets the
 * pager's mCurrentView and tells the OnItemChangeListener.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class BasePagerAdapter extends PagerAdapter {

	public interface OnItemChangeListener {
		void onItemChange(int currentPosition);
	}

	private OnItemChangeListener onItemChangeListener;
	private int currentPosition = -1;

	public void setOnItemChangeListener(OnItemChangeListener listener) {
		this.onItemChangeListener = listener;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		if (position == currentPosition)
			return;
		currentPosition = position;
		((GalleryViewPager) container).mCurrentView = (View) object;
		if (onItemChangeListener != null)
			onItemChangeListener.onItemChange(position);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
