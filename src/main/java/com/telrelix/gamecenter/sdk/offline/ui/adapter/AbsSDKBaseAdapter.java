/*
 * Base list adapter that reads the screen size in pixels once, at construction, and turns it into
 * sizing values that subclasses use to shrink margins and pick drawable scales. The constructor
 * fills width and height first, because getIconWidth and getScale both read them. getView(long)
 * matches an item id to one of the list's visible child views. It uses the scroll listener's hide
 * count as a position offset, so it only works once a listener and a list view have been set.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.telrelix.gamecenter.sdk.offline.utils.LoadMoreScrollListener;
import com.telrelix.gamecenter.sdk.offline.utils.Log;
import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

public abstract class AbsSDKBaseAdapter extends BaseAdapter {
	
	protected Context mContext = null;
	
	protected LoadMoreScrollListener scrollListener = null;
	
	protected AbsListView listView = null;

	protected SDKDrawableUtil util = null;
	
	/**
	 * Both hold the default display's pixel size after the constructor runs; -1 is seen only
	 * before that.
	 */
	protected int width = -1, height = -1;
	
	protected int iconWidth = 72;
	
	protected float scale;
	
	public AbsSDKBaseAdapter(Context context) {
		
		this.mContext = context;
		
		util = SDKDrawableUtil.getInstance(mContext);

		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		
		DisplayMetrics outMetrics = new DisplayMetrics();
		
		wm.getDefaultDisplay().getMetrics(outMetrics);
		
		this.width = outMetrics.widthPixels;
		
		this.height = outMetrics.heightPixels;
		
		// Must run after width and height are set, since both getters bucket on them.
		this.iconWidth = getIconWidth();
		
		this.scale = getScale();
	}
	
	/**
	 * Only screens narrower than 1000px shrink the value: 720–999 keeps 60% and below 720 keeps
	 * 40%, with integer truncation. For example, 20 becomes 12 at 800px wide and 8 at 480px.
	 */
	protected int adapterWidth(int _width) {
		int tmp = _width;
		if(width < 1000) {
			if(width >= 720 && width < 1000) {
				tmp = (_width * 6) / 10;
			} else {
				tmp = (_width * 4) / 10;
			}
		}
		return tmp;
	}
	
	/**
	 * Width buckets: up to 320 gives 60, up to 480 gives 84, and anything wider gives 108,
	 * replacing the field's default of 72.
	 */
	protected int getIconWidth() {
		if(width <= 320) {
			return 60;
		} else if(width <= 480) {
			return 84;
		} else {
			return 108;
		}
	}
	
	/**
	 * width < height counts as portrait and is bucketed by width (1.0/0.6/0.4); otherwise it is
	 * bucketed by height (0.8/0.5/0.3). For example, 1080x1920 gives 1.0 and 1920x1080 gives 0.8.
	 * The scale field is also assigned as a side effect.
	 */
	protected float getScale() {
		if(width < height) {//竖屏
			if (width >= 1000) {
				scale = 1.0f;
			} else if (width >= 720 && width < 1000) {
				scale = 0.6f;
			} else {
				scale = 0.4f;
			}
		} else {//横屏
			if (height >= 1000) {
				scale = 0.8f;
			} else if (height >= 720 && height < 1000) {
				scale = 0.5f;
			} else {
				scale = 0.3f;
			}
		}
		
		return scale;
	}
	
	/**
	 * 根据id获取View
	 * @param id
	 */
	protected View getView(long id) {
		
		View v = null;
		
		if(scrollListener == null || listView == null)
			return v;
		
		// Visible child i is checked against adapter position moreCount + i.
		int moreCount = scrollListener.getHideCount();
		
		try {
			
			for(int i=0;listView != null && i<listView.getChildCount();i++) {
				v = listView.getChildAt(i);
				if((int)getItemId((moreCount + i)) == id) {
					return v;
				}
			}
			
		} catch(Exception e) {
			
			// A failure during the scan is logged and the method falls through to return null.
			Log.printStackTrace(e);
		}
		
		return null;
	}
	
	/**
	 * 设置LoadMoreScrollListener
	 */
	public void setListener(LoadMoreScrollListener l) {
		scrollListener = l;
	}
	
	/**
	 * 设置ListView
	 */
	public void setListView(AbsListView v) {
		listView = v;
	}
	
	public void setListView(AbsListView v, LoadMoreScrollListener l) {
		listView = v;
		scrollListener = l;
	}
}
