/*
 * Stand-in for UrlPagerAdapter of the TouchGallery library (ru.truba.touchgallery), which no
 * registry serves: one ImageView page per address, its image downloaded off the main thread and
 * shown as a BitmapDrawable.
 */
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Builds one full-size ImageView page per address and fills it from a background download once
 * decoded; a failed download prints its trace and leaves the page empty.
 */
public class UrlPagerAdapter extends BasePagerAdapter {

	private final Context context;
	private final List<String> urls;

	public UrlPagerAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imagem = new ImageView(context);
		container.addView(imagem, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		new Download(imagem).execute(urls.get(position));
		return imagem;
	}

	private class Download extends AsyncTask<String, Integer, BitmapDrawable> {
		private final ImageView imagem;

		Download(ImageView imagem) {
			this.imagem = imagem;
		}

		@Override
		protected BitmapDrawable doInBackground(String... url) {
			try {
				InputStream in = new URL(url[0]).openStream();
				try {
					return new BitmapDrawable(context.getResources(), BitmapFactory.decodeStream(in));
				} finally {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(BitmapDrawable drawable) {
			if (drawable != null)
				imagem.setImageDrawable(drawable);
		}
	}
}
