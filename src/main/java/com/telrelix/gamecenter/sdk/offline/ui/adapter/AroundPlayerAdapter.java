/*
 * Turns a list of AroundPlayer records into list rows built entirely in code, each with an icon on
 * the left and three lines of text to its right. A null list yields zero rows. Row views are
 * recycled through the Item holder kept as the view's tag, so each position only rebinds the icon
 * drawable and the text.
 */
package com.telrelix.gamecenter.sdk.offline.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrelix.gamecenter.sdk.offline.models.AroundPlayer;

import java.util.ArrayList;

public class AroundPlayerAdapter extends AbsSDKBaseAdapter{

    
    private ArrayList<AroundPlayer> playerList = new ArrayList<AroundPlayer>();
    /**
     * Wrap-content shorthand, used for both dimensions of the text view.
     */
    private final int  RL_W = ViewGroup.LayoutParams.WRAP_CONTENT;

    private Item item = null;
    public AroundPlayerAdapter(Context context, ArrayList<AroundPlayer> playerList) {
        super(context);
        this.playerList = playerList;
    }

    @Override
    public int getCount() {
        return playerList == null ? 0 : playerList.size();
    }

    @Override
    public AroundPlayer getItem(int position) {
        return playerList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        item = new Item();
        
        AroundPlayer player = playerList.get(position);
        
        // Only a fresh row builds its views; a recycled row takes its holder from the tag instead.
        if(convertView == null){
            
            RelativeLayout  rl = new RelativeLayout(mContext);
            rl.setPadding(adapterWidth(20), adapterWidth(20), adapterWidth(20), adapterWidth(20));
            
            item.ivIcon = new ImageView(mContext);
            // The text view is placed with RIGHT_OF this same id, so the two values must stay
            // equal.
            item.ivIcon.setId(20498);
            RelativeLayout.LayoutParams  ivParams = new RelativeLayout.LayoutParams(adapterWidth(150), adapterWidth(150));
            ivParams.setMargins(adapterWidth(30), adapterWidth(20), adapterWidth(30), adapterWidth(30));
            ivParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            ivParams.addRule(RelativeLayout.CENTER_VERTICAL);
            item.ivIcon.setLayoutParams(ivParams);
            
            item.tvContent = new TextView(mContext);
            item.tvContent.setTextSize(12);
            item.tvContent.setLines(3);
            RelativeLayout.LayoutParams  tvParams = new RelativeLayout.LayoutParams(RL_W,RL_W);
            tvParams.addRule(RelativeLayout.CENTER_VERTICAL);
            tvParams.addRule(RelativeLayout.RIGHT_OF, 20498);
            item.tvContent.setLayoutParams(tvParams);
            
            rl.addView(item.ivIcon);
            rl.addView(item.tvContent);
            
            convertView = rl;
            convertView.setTag(item);
        }else{
            item = (Item) convertView.getTag();
        }
        
        
        // Picks one of six icon assets as uid modulo 6 plus one. For example, uid 14 gives 14 % 6
        // = 2, so suffix 3. A negative uid would give a suffix of zero or below.
        item.ivIcon.setBackgroundDrawable(util.getDrawable("assets/shake/draw_shake_icon0" + (1+(player.getUid() % 6))+".jpg", scale));
        item.tvContent.setText(player.toString());
        return convertView;
    }

    /**
     * Holds one row's two views so a recycled row needs no rebuilding or lookup.
     */
    public class Item{
        public ImageView ivIcon ;
        public TextView tvContent;
    }

}
