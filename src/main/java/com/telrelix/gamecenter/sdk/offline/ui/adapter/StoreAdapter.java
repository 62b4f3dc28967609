/*
 * Lists ScoreStore entries as rows built in code. Each row has an icon, a name image, a cost line
 * made of a "need" image plus an amount, and an exchange button that opens a StoreConfirmDialog
 * for that entry. Rows are built once and rebound through an Item holder kept in the view's tag.
 * The icon, name and exchange images are scaled by StoreDialog.scale, while the need image uses
 * this class's own scale, set from screen width. The tel and content strings set through the
 * setters are read when the button is tapped and passed to the dialog.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.models.ScoreStore;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.StoreConfirmDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.StoreDialog;

import java.util.ArrayList;

public class StoreAdapter extends AbsSDKBaseAdapter {

	private ArrayList<ScoreStore> scoreStoreList = new ArrayList<ScoreStore>();
	
	/**
	 * Hides the base class's scale, so inside this class scale means the constructor's width-based
	 * value.
	 */
	private float scale;
	
	private final int RL_W = LayoutParams.WRAP_CONTENT;
	private final int RL_M = LayoutParams.MATCH_PARENT;	
	private final int LL_W = LayoutParams.WRAP_CONTENT;
	
	public StoreAdapter(Context context, ArrayList<ScoreStore> list) {
		super(context);
		this.scoreStoreList = list;
		
		// Width buckets: 1000 or more gives 0.5, 720–999 gives 0.4, and narrower gives 0.3; for
		// example, 1080px gives 0.5.
		if(width >= 1000)
			scale = 0.5f;
		else if(width >= 720 && width < 1000)
			scale = 0.4f;
		else
			scale = 0.3f;
	}
	
	@Override
	public int getCount() {
		return scoreStoreList.size();
	}

	@Override
	public Object getItem(int position) {
		return scoreStoreList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private Item item = null;
	
	/**
	 * Only passed on to the confirm dialog; null until setTel or setContent is called.
	 */
	private String tel;
	private String content;
	
	public class Item {
		public ImageView ivIcon;
		public ImageView ivName;
		public ImageView ivNeed;
		public TextView tvScore;
		public ImageView ivExchange;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final ScoreStore scoreStore = scoreStoreList.get(position);
		
		item = new Item();
		
		if(convertView == null) {
			
			//总Layout
			RelativeLayout rl = new RelativeLayout(mContext);
			
			rl.setBackgroundDrawable(util.getDrawable("assets/store/draw_store_item_bg.png"));
			
			//Icon
			item.ivIcon = new ImageView(mContext);
			
			// Gives the icon an id so the text block can be placed to its right; it must differ
			// from the need image's id within the row.
			item.ivIcon.setId(0x3032);
			
			LayoutParams p_icon = new LayoutParams(RL_W, RL_W);
			p_icon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			p_icon.addRule(RelativeLayout.CENTER_VERTICAL);
			
			item.ivIcon.setLayoutParams(p_icon);
			
			//文字信息Layout
			LinearLayout llText = new LinearLayout(mContext);
			
			LayoutParams textParams = new LayoutParams(RL_W, RL_W);
			
			textParams.addRule(RelativeLayout.RIGHT_OF, 0x3032);
			
			llText.setLayoutParams(textParams);
			
			llText.setOrientation(LinearLayout.VERTICAL);
			
			// Added to the same params object, which is then applied again so both rules are in
			// effect.
			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			llText.setLayoutParams(textParams);
			
			//名称
			item.ivName = new ImageView(mContext);
			
			LinearLayout.LayoutParams nameParams = new LinearLayout.LayoutParams(RL_W, RL_W);
			
			item.ivName.setLayoutParams(nameParams);
			
			//兑换券Layout
			RelativeLayout rlScore = new RelativeLayout(mContext);
			
			LayoutParams p_rlScore = new LayoutParams(RL_W, RL_W);
			p_rlScore.addRule(RelativeLayout.CENTER_VERTICAL);
			
			rlScore.setLayoutParams(p_rlScore);
			
			rlScore.setGravity(Gravity.CENTER_HORIZONTAL);
			
			item.ivNeed = new ImageView(mContext);
			
			// Referenced by tvScore's RIGHT_OF rule, so the amount sits just after the need image.
			item.ivNeed.setId(0x3044);
			
			LayoutParams p_ivNeed = new LayoutParams(RL_W, RL_W);
			p_ivNeed.addRule(RelativeLayout.CENTER_VERTICAL);
			
			item.ivNeed.setLayoutParams(p_ivNeed);
			
			item.tvScore = new TextView(mContext);
			
			// An ARGB value with full alpha.
			item.tvScore.setTextColor(0xFFFFF678);
			
			LayoutParams p_tvScore = new LayoutParams(RL_W, RL_W);
			p_tvScore.setMargins(5, 0, 0, 0);
			p_tvScore.addRule(RelativeLayout.CENTER_VERTICAL);
			p_tvScore.addRule(RelativeLayout.RIGHT_OF, 0x3044);
			
			item.tvScore.setLayoutParams(p_tvScore);
			
			//兑换
			item.ivExchange = new ImageView(mContext);			
			LayoutParams exchangeParams = new LayoutParams(RL_W, RL_W);
			// This margin and tvScore's 5px margin are raw pixels, not passed through
			// adapterWidth.
			exchangeParams.setMargins(0, 0, 20, 0);
			exchangeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			exchangeParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			item.ivExchange.setLayoutParams(exchangeParams);
			
			
			
			
			//组装
			rlScore.addView(item.ivNeed);
			
			rlScore.addView(item.tvScore);
			
			llText.addView(item.ivName);
			
			llText.addView(rlScore);
			
			
			rl.addView(item.ivIcon);
			
			rl.addView(item.ivExchange);
			
			// The text block's RIGHT_OF rule resolves against the icon's id in this same
			// RelativeLayout.
			rl.addView(llText);
			
			convertView = rl;
			
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		// The asset name is built from getImageType, for example type 2 gives
		// draw_store_icon2.png, so each type needs matching icon and name assets.
		item.ivIcon.setImageDrawable(util.getDrawable("assets/store/draw_store_icon"+scoreStore.getImageType()+".png", StoreDialog.scale));
		
		item.ivName.setImageDrawable(util.getDrawable("assets/store/draw_store_name"+scoreStore.getImageType()+".png", StoreDialog.scale));
		
		item.ivNeed.setImageDrawable(util.getDrawable("assets/store/draw_store_need.png", scale));
		
		// Built by string concatenation, so a money value of 5 shows as "500".
		item.tvScore.setText(scoreStore.getMoney()+"00");
		
		item.ivExchange.setImageDrawable(util.getDrawable("assets/store/draw_store_exchange.png", StoreDialog.scale));
		
		// A new listener is set on every bind, so a recycled button opens the dialog for the entry
		// now shown rather than the one it was built for.
		item.ivExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// tel and content are read at click time, so values set after binding still reach
				// the dialog.
				new StoreConfirmDialog(mContext, tel, content, scoreStore).show();
			}
		});
		
		return convertView;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public void setTel(String tel) {
		this.tel = tel;
	}
}
