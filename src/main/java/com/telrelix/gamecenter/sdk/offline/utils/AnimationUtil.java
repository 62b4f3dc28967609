/*
 * Builds android.view.animation effects for views. The static factories return configured
 * translate, alpha and combined fade-and-slide animations for the caller to start. The singleton's
 * instance methods build rotate, scale and pixel-based translate animations and start them on the
 * given view at once through View.startAnimation.
 */
package com.telrelix.gamecenter.sdk.offline.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	/**
	 * Every value is a fraction of the view's own size, so fromXValue 0 and toXValue 1 slide the
	 * view right by its full width. fillAfter keeps the end position after the animation ends.
	 * toYValue is an int widened to float, so the vertical end can only be a whole multiple of the
	 * height.
	 */
	public static TranslateAnimation getTranslateAnimation(float fromXValue,
			float toXValue, float fromYValue, int toYValue, long durationMillis,
			boolean fillAfter) {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromXValue,
				TranslateAnimation.RELATIVE_TO_SELF, toXValue,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, toYValue);
		mTranslateAnimation.setDuration(durationMillis);
		mTranslateAnimation.setFillAfter(fillAfter);
		return mTranslateAnimation;
	}

	public static AlphaAnimation getAlphaAnimation(float fromAlpha,
			float toAlpha, long durationMillis, boolean fillAfter) {
		AlphaAnimation mAlphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
		mAlphaAnimation.setDuration(durationMillis);
		mAlphaAnimation.setFillAfter(fillAfter);
		return mAlphaAnimation;
	}

	/**
	 * Both children run together for 2000 ms. The view fades from full to 40% opacity while moving
	 * up and left by its own width and height (-1.0 relative to self on each axis). The set is
	 * built with false, so each child keeps its own interpolator. Nothing sets fillAfter, so the
	 * view returns to its start when the set ends.
	 */
	public static AnimationSet getScaleAndAlphaAnimation() {
		AnimationSet animationSet = new AnimationSet(false);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.4f);// 创建一个透明变化的动画
		alphaAnimation.setDuration(2000);// 设置动画的持续时间。
		animationSet.addAnimation(alphaAnimation); // 将alphaAnimation添加到animationSet当中

		TranslateAnimation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				-1.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f);// 创建位移动画
		translateAnimation.setDuration(2000);// 设置动画的持续时间。
		animationSet.addAnimation(translateAnimation);
		return animationSet;
	}

	private static AnimationUtil instance;

	/**
	 * Synchronized, so concurrent first calls still create a single shared instance.
	 */
	public static synchronized AnimationUtil getInstance() {
		if (instance == null) {
			instance = new AnimationUtil();
		}
		return instance;
	}

	/**
	 * 以 width/2、height/2 为中心匀速旋转，forever 时无限重复。
	 */
	public void rotateView(View view, float fromDegrees, float toDegrees, long durationMillis,
			float width, float height, boolean forever) {
		// The pivot is in pixels from the view's top-left corner, so callers pass the view's size.
		// For example, width 100 and height 60 rotate about (50, 30). The linear interpolator
		// keeps the speed constant, so INFINITE repeats loop with no slowdown at each turn.
		RotateAnimation animation = new RotateAnimation(fromDegrees, toDegrees, width / 2, height / 2);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(durationMillis);
		if (forever) {
			animation.setRepeatCount(Animation.INFINITE);
		}
		view.startAnimation(animation);
	}

	/**
	 * 从 fromScale 缩放到 1 + extra（以 pivot 为相对中心）；repeat 时无限重复，reverse 时往返。
	 */
	public void scaleView(View view, float fromScale, float pivot, long durationMillis, float extra,
			boolean fillAfter, boolean repeat, boolean reverse) {
		// extra is the growth past natural size: extra 0.2 ends at scale 1.2, starting from
		// fromScale on both axes. pivot is a fraction of the view's size, so 0.5 scales about the
		// centre.
		float to = 1 + extra;
		ScaleAnimation animation = new ScaleAnimation(fromScale, to, fromScale, to,
				Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
		animation.setDuration(durationMillis);
		animation.setFillAfter(fillAfter);
		if (repeat) {
			animation.setRepeatCount(Animation.INFINITE);
			// REVERSE runs every other repeat backwards, so the view pulses between fromScale and
			// 1+extra. The reverse flag has no effect when repeat is false.
			animation.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
		}
		view.startAnimation(animation);
	}

	/**
	 * 按像素平移；repeat 时无限重复，reverse 时往返。
	 */
	public void translateAnimation(View view, float fromX, float toX, float fromY, float toY,
			long durationMillis, boolean repeat, boolean reverse) {
		// This constructor takes absolute values, so the offsets are pixels from the view's
		// laid-out position, unlike the size fractions used by getTranslateAnimation.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(durationMillis);
		if (repeat) {
			animation.setRepeatCount(Animation.INFINITE);
			animation.setRepeatMode(reverse ? Animation.REVERSE : Animation.RESTART);
		}
		view.startAnimation(animation);
	}
}
