/*
 * Shows Mail records as rows built entirely in code. Each row has a bold title, a two-line body
 * rendered from HTML and a read marker, over a background picked by read state. A row is built
 * only when no convertView is given. Its views are kept in an Item holder stored as the view's
 * tag, so recycled rows are only rebound. Margins and padding go through the base adapterWidth,
 * and backgrounds use the base scale.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.models.Mail;

import java.util.ArrayList;

public class MailAdapter extends AbsSDKBaseAdapter {

	private ArrayList<Mail> mailList = new ArrayList<Mail>();
	
	private final int RL_W = LayoutParams.WRAP_CONTENT;
	private final int RL_M = LayoutParams.MATCH_PARENT;
	
	
	public MailAdapter(Context context, ArrayList<Mail> list) {
		super(context);
		this.mailList = list;
	}
	
	@Override
	public int getCount() {
		// A null list is reported as zero rows.
		return mailList == null ? 0 : mailList.size();
	}

	@Override
	public Mail getItem(int position) {
		return mailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id equals the position, which is what the base getView(long) compares against when
		// it locates a visible row.
		return position;
	}

	/**
	 * One holder reference shared by all calls and overwritten on every getView.
	 */
	private Item item = null;
	
	public class Item {
		public RelativeLayout rlContent;
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvRead;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final Mail mail = mailList.get(position);
		
		// This fresh holder survives only when a new row is built; for a recycled row it is
		// replaced by the tag's holder.
		item = new Item();
		
		if(convertView == null) {
			
			//总Layout
			RelativeLayout rl = new RelativeLayout(mContext);
			
			//内容Layout
			item.rlContent = new RelativeLayout(mContext);
			
			// The 20px padding is scaled per screen width, for example to 12px on an 800px-wide
			// screen.
			item.rlContent.setPadding(adapterWidth(20), adapterWidth(20), adapterWidth(20), adapterWidth(20));
			
			LayoutParams p = new LayoutParams(RL_W, RL_W);
			
			item.rlContent.setLayoutParams(p);
			
			LinearLayout llText = new LinearLayout(mContext);
			
			LayoutParams textParams = new LayoutParams(RL_M, RL_W);
			
			textParams.setMargins(adapterWidth(40), adapterWidth(20), adapterWidth(20), 0);

			textParams.addRule(RelativeLayout.CENTER_VERTICAL);
			
			llText.setLayoutParams(textParams);
			
			llText.setOrientation(LinearLayout.VERTICAL);
			
			item.tvTitle = new TextView(mContext);
			
			item.tvTitle.setTextSize(14.0f);
			
			item.tvTitle.setTextColor(Color.parseColor("#3B1607"));
			
			item.tvTitle.getPaint().setFakeBoldText(true);
			
			item.tvTitle.setLines(1);
			
			LayoutParams titleParams = new LayoutParams(RL_M, RL_W);
			
			item.tvTitle.setLayoutParams(titleParams);
			
			item.tvContent = new TextView(mContext);
			
			item.tvContent.setTextSize(12.0f);
			
			item.tvContent.setLines(2);
			
			item.tvContent.setTextColor(Color.parseColor("#985800"));
			
			LayoutParams contentParams = new LayoutParams(RL_M, RL_W);
			
			item.tvContent.setLayoutParams(contentParams);
			
			item.tvRead = new TextView(mContext);
			
			item.tvRead.setTextSize(12.0f);
			
			item.tvRead.setTextColor(Color.GRAY);
			
			LayoutParams readParams = new LayoutParams(RL_W, RL_W);
			
			// Pins the read marker to the bottom-right corner of the content layout, inset from
			// the right edge.
			readParams.setMargins(0, 0, adapterWidth(20), 0);
			
			readParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			
			readParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			
			item.tvRead.setLayoutParams(readParams);
			
			llText.addView(item.tvTitle);
			
			llText.addView(item.tvContent);
			
			item.rlContent.addView(llText);
			
			item.rlContent.addView(item.tvRead);
			
			
			rl.addView(item.rlContent);
			
			convertView = rl;
			
			// The else branch casts the tag back to Item, so any recycled view passed in must have
			// been built here.
			convertView.setTag(item);
		} else {
			item = (Item) convertView.getTag();
		}
		
		item.tvTitle.setText(mail.title);
		
		// The body is parsed as HTML so its markup is rendered instead of shown as raw text.
		item.tvContent.setText(Html.fromHtml(mail.content));
		
		// Only isRead == 1 shows the marker; any other value hides it.
		if(mail.isRead == 1) {
			item.tvRead.setText("已读");
			item.tvRead.setVisibility(View.VISIBLE);
		} else {
			item.tvRead.setVisibility(View.GONE);
		}
		
		// isRead == 0 uses the unread background and every other value uses the read one, so a
		// value such as 2 gets the read background but no marker.
		if(mail.isRead == 0)
			item.rlContent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_item_bg_landscape.png", scale));
		else
			item.rlContent.setBackgroundDrawable(util.getDrawable("assets/mail/draw_mail_item_read_bg_landscape.png", scale));
		
		return convertView;
	}
}
