/*
 * Records the screen size and derives size factors from the shorter side, so subclasses can scale
 * design sizes with three tiers: at least 1000 px, 720 to 999 px, and below 720 px.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telrelix.gamecenter.sdk.offline.utils.SDKDrawableUtil;

public class BaseDialog extends Dialog {

	protected final static int RL_MP = ViewGroup.LayoutParams.MATCH_PARENT;
	protected final static int RL_WP = ViewGroup.LayoutParams.WRAP_CONTENT;

	protected final static int LL_MP = LinearLayout.LayoutParams.MATCH_PARENT;
	protected final static int LL_WP = LinearLayout.LayoutParams.WRAP_CONTENT;
	protected SDKDrawableUtil util = null;
	protected int width;
	protected int height;
	protected float scale;
	protected Context context;
	protected DisplayMetrics dm = null;

	public BaseDialog(Context context, int themeResId) {
		super(context, themeResId);
		this.context = context;
		util = SDKDrawableUtil.getInstance(context);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		calc();
	}

	/**
	 * Uses the shorter side: a 1920x1080 screen gives scale 1.0, a 1280x720 screen 0.6, and a
	 * 800x480 screen 0.4.
	 */
	private void calc() {
		WindowManager wm = (WindowManager) context
				.getSystemService(Service.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);

		width = dm.widthPixels;
		height = dm.heightPixels;

		if (width < height) {
			if (width >= 1000) {

				scale = 1.0f;

			} else if (width >= 720 && width < 1000) {

				scale = 0.6f;
			} else { 

				scale = 0.4f;
			}
		} else {
			if (height >= 1000) {

				scale = 1.0f;

			} else if (height >= 720 && height < 1000) {

				scale = 0.6f;
			} else {

				scale = 0.4f;
			}
		}
	}

	/**
	 * Scales w by 10/10, 6/10 or 5/10 in integer maths on the same tiers. The lowest tier halves
	 * here, unlike scale's 0.4. Multiplying first truncates only once: w=101 on a 720 px short
	 * side gives 606/10=60.
	 */
	protected int getWidth(int w) {

		if (width < height) {
			if (width >= 1000) {

				w = w * 10 / 10;

			} else if (width >= 720 && width < 1000) {

				w = w * 6 / 10;
			} else {

				w = w * 5 / 10;
			}
		} else {
			if (height >= 1000) {

				w = w * 10 / 10;

			} else if (height >= 720 && height < 1000) {

				w = w * 6 / 10;
			} else {

				w = w * 5 / 10;
			}
		}

		return w;

	}

	/**
	 * Uses the same tiers and factors as scale (1, 0.6 and 0.4) in integer maths; for example
	 * w=300 with a 480 px short side gives 1200/10=120.
	 */
	protected int adapterWidth(int w) {
		if (width < height) {
			if (width >= 1000) {

				w = w * 10 / 10;

			} else if (width >= 720 && width < 1000) {

				w = w * 6 / 10;
			} else {

				w = w * 4 / 10;
			}
		} else {
			if (height >= 1000) {

				w = w * 10 / 10;

			} else if (height >= 720 && height < 1000) {

				w = w * 6 / 10;
			} else {

				w = w * 4 / 10;
			}
		}

		return w;
	}

}
