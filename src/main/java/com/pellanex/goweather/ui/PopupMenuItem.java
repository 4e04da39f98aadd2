package com.pellanex.goweather.ui;

/**
 * One entry of a PopupMenu: the id reported on a click, an icon drawable and a text string
 * resource.
 */
public class PopupMenuItem {
	private int mId;
	private int mResource;
	private int mText;

	public PopupMenuItem(int id, int resource, int text) {
		mId = id;
		mResource = resource;
		mText = text;
	}

	public int getId() {
		return mId;
	}

	public int getResource() {
		return mResource;
	}

	public int getText() {
		return mText;
	}
}
