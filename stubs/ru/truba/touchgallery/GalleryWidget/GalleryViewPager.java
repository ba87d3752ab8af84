/*
 * Stand-in for GalleryViewPager of the TouchGallery library (ru.truba.touchgallery), which no
 * registry serves. Only what the app uses: a ViewPager that keeps the page now shown in
 * mCurrentView, which BasePagerAdapter sets on every change of page.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class GalleryViewPager extends ViewPager {

	public View mCurrentView;

	public GalleryViewPager(Context context) {
		super(context);
	}

	public GalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
