/*
 * Shows an AdBanner in a panel-themed dialog pinned to the top centre of the screen, and dismisses
 * the dialog when the banner reports that it was closed.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.telrelix.gamecenter.sdk.offline.models.ADInfo;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.AdBanner;

public class BannerDialog extends Dialog {

	public BannerDialog(Context context) {
		super(context, android.R.style.Theme_Panel);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdBanner adBanner = new AdBanner(
				getContext());
		Window window = getWindow();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// Only the close event is handled; when the banner is shown, nothing happens.
		adBanner.setOnBannerEvent(new AdBanner.OnBannerListener() {
			@Override
			public void onClose() {
				dismiss();
			}

			@Override
			public void onBannerShow(ADInfo adInfo) {

			}
		});

		adBanner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		setContentView(adBanner);

	}

}
