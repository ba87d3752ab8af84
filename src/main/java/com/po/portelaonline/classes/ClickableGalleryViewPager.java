/*
 * Keeps a click listener on the pager instead of on the pager view itself. After the base class
 * handles each touch or intercept, it puts the listener on mCurrentView, so clicks reach whichever
 * page is current at that point.
 */
package com.po.portelaonline.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;

public class ClickableGalleryViewPager extends GalleryViewPager {

	private View.OnClickListener onClickListener;

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}

	@Override
	public void setOnClickListener(View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
	}

	public ClickableGalleryViewPager(Context context) {
		super(context);
	}

	public ClickableGalleryViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean val = super.onTouchEvent(ev);
		mCurrentView.setOnClickListener(getOnClickListener());
		return val;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean val = super.onInterceptTouchEvent(ev);
		mCurrentView.setOnClickListener(getOnClickListener());
		return val;
	}
}
