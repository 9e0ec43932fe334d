/*
 * One process-wide cache, created lazily under the class lock. It holds five maps keyed by action
 * id: the PreloadData itself and four kinds of decoded Bitmap. Every getter and setter locks the
 * instance, so entries can be stored and read from different threads.
 */
package com.ralrebex.tv.model;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * Preloaded advertising data of each action id and the template bitmaps decoded from it, so the
 * action screen reads each image file once.
 */
public class ActionPreloadData {
	private static ActionPreloadData instance;

	private final Map<String, PreloadData> data = new HashMap<String, PreloadData>();
	private final Map<String, Bitmap> tiles = new HashMap<String, Bitmap>();
	private final Map<String, Bitmap> icons = new HashMap<String, Bitmap>();
	private final Map<String, Bitmap> circles = new HashMap<String, Bitmap>();
	private final Map<String, Bitmap> rectangles = new HashMap<String, Bitmap>();

	public static synchronized ActionPreloadData getInstance() {
		if (instance == null) {
			instance = new ActionPreloadData();
		}
		return instance;
	}

	/**
	 * Returns null until setData has run for that id; the bitmap getters likewise return null for
	 * an id with nothing stored.
	 */
	public synchronized PreloadData getData(String activeId) {
		return data.get(activeId);
	}

	public synchronized void setData(String activeId, PreloadData preloadData) {
		data.put(activeId, preloadData);
	}

	public synchronized Bitmap getTileBitmap(String activeId) {
		return tiles.get(activeId);
	}

	public synchronized void setTileBitmap(String activeId, Bitmap bitmap) {
		// Storing again for the same id replaces the earlier bitmap in that map only; the four
		// bitmap maps are independent of each other.
		tiles.put(activeId, bitmap);
	}

	public synchronized Bitmap getIconBitmap(String activeId) {
		return icons.get(activeId);
	}

	public synchronized void setIconBitmap(String activeId, Bitmap bitmap) {
		icons.put(activeId, bitmap);
	}

	public synchronized Bitmap getCircleBitmap(String activeId) {
		return circles.get(activeId);
	}

	public synchronized void setCircleBitmap(String activeId, Bitmap bitmap) {
		circles.put(activeId, bitmap);
	}

	public synchronized Bitmap getRectangleBitmap(String activeId) {
		return rectangles.get(activeId);
	}

	public synchronized void setRectangleBitmap(String activeId, Bitmap bitmap) {
		rectangles.put(activeId, bitmap);
	}
}
