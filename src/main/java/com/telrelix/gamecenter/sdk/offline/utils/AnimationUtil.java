package com.telrelix.gamecenter.sdk.offline.utils;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
	public static TranslateAnimation getTranslateAnimation(float fromXValue,
			float toXValue, float fromYValue, int toYType, long durationMillis,
			boolean fillAfter) {
		TranslateAnimation mTranslateAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, fromXValue,
				TranslateAnimation.RELATIVE_TO_SELF, toXValue,
				TranslateAnimation.RELATIVE_TO_SELF, fromYValue,
				TranslateAnimation.RELATIVE_TO_SELF, toYType);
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

}
