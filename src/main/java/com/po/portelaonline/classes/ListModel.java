/*
 * One list row: the constructor fixes an icon, a title and an info line, and with no setters they
 * stay as given; MyAdapter reads them back to fill each row's views.
 */
package com.po.portelaonline.classes;

import android.graphics.drawable.Drawable;

/**
 * Uma linha das listas: ícone, título e informação
 */
public class ListModel {

	private Drawable icon;
	private String title;
	private String info;

	public ListModel(Drawable icon, String title, String info) {
		this.icon = icon;
		this.title = title;
		this.info = info;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getInfo() {
		return info;
	}
}
