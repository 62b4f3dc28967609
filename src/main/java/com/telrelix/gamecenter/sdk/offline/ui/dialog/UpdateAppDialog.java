/*
 * Keeps an app model and loads the confirm, cancel and update-title labels from string resources
 * when constructed. Then show() displays the base dialog and calls init.
 */
package com.telrelix.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;

import com.telrelix.gamecenter.sdk.offline.Res;
import com.telrelix.gamecenter.sdk.offline.models.App;

public class UpdateAppDialog extends BaseAlertDialog {
	private Context mContext = null;
	private String strTitle = null;
	private String strConfirm = null;
	private String strCancel = null;
	
	private App app = null;
	
	public UpdateAppDialog(Context context, App app) {
		super(context);
		this.mContext = context;
		this.app = app;
		// Labels are looked up by name through Res with this dialog's context, before any call to
		// show.
		loadResource();
	}
	
	private void loadResource() {
		this.strConfirm = Res.getString(mContext, "lab_confirm");
		this.strCancel = Res.getString(mContext, "lab_cancel");
		this.strTitle = Res.getString(mContext, "title_update_app");
	}
	
	private void init() {
		
	}
	
	public void show() {
		super.show();
		
		init();
	}
}
