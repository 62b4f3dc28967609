/*
 * Builds a scrollable test screen of buttons that each call one entry point of the offline game
 * SDK (login, mail, redeem code, store, ads, rank, user messages and more), with an ad banner
 * pinned below the list. onCreate stores the activity as mContext, initialises the SDK and only
 * then builds the views, so every click handler finds the SDK ready. Work that may block, such as
 * login, message counts, avatar fetch and rank upload, runs on short-lived threads. Those threads
 * report back only through mHandler, which turns each message into a toast or dialog on the UI
 * thread.
 */
package com.telrelix.gamecenter.sdk.offline.demo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.Toast;

import com.telrelix.gamecenter.sdk.offline.Global;
import com.telrelix.gamecenter.sdk.offline.api.AccountAPI;
import com.telrelix.gamecenter.sdk.offline.api.SdkAPI;
import com.telrelix.gamecenter.sdk.offline.api.SingleAPI;
import com.telrelix.gamecenter.sdk.offline.config.Constants;
import com.telrelix.gamecenter.sdk.offline.listener.UserMsgListener;
import com.telrelix.gamecenter.sdk.offline.models.Account;
import com.telrelix.gamecenter.sdk.offline.models.Protocol;
import com.telrelix.gamecenter.sdk.offline.net.PlanNet;
import com.telrelix.gamecenter.sdk.offline.net.ScoreNet;
import com.telrelix.gamecenter.sdk.offline.ui.AlertMsgDialogActivity;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ExitGameDialog;
import com.telrelix.gamecenter.sdk.offline.ui.dialog.ShowInfoDialog;
import com.telrelix.gamecenter.sdk.offline.ui.listener.onShowEnergyListener;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.AdBanner;
import com.telrelix.gamecenter.sdk.offline.ui.widgets.SDKGameboxToast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener only for buttons created through addButton; every other button gets
 * its own anonymous listener, so onClick below sees only those ids.
 */
public class MainTest extends Activity implements OnClickListener {
    private static final String TAG = "MainTest";
    /**
     * View id set on the login button and matched in onClick; it shares the value 1 with
     * MSG_SHOW_ALERT_MSG_DIALOG, but view ids and handler codes are never compared with each
     * other.
     */
    private static final int ID_LOGIN = 1;
    private static final int ID_SHARE_FACEBOOK = 2;
    private Context mContext = null;
    private ScrollView root = null;
    private LinearLayout content;
    /**
     * One LinearLayout.LayoutParams instance is reused by every button, giving each full width and
     * its natural height inside the vertical content list.
     */
    LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT,
            LayoutParams.WRAP_CONTENT);
    private Button btnUpload = null;
    private Button btnShowAlertMsgDialog = null;
    private Button btnShowWebActivity = null;
    private Button btnShowRankPage = null;
    private Button btnClearLoginRecord = null;
    private Button btnGetRankData = null;
    private Button btnShowAwardPage = null;
    private Button btnGetManifest = null;
    private Button btnConsumeCoin = null;
    private Button btnShowMsg = null;
    private Button btnUploadAvatar = null;
    private Button btnShowMoreGame = null;
    private Button btnGetCurrentAccountJson = null;
    private Button btnShowSharePage = null;
    private Button btnShowAd = null;
    private Button btnShowMyTeam = null;
    private Button btnShowTeamById = null;
    private Button btnShowFriendsDialog = null;
    private Button btnShowAddFriendsDialog = null;
    private Button btnShowEnergyTaskDialog = null;
    private Button btnGetAvatarPath = null;
    private Button btnShowMsgIcon = null;
    private Button btnShowActivityPage = null;
    private Button btnShowPlaneActivityDetailPage = null;
    private Button btnTestTimeout = null;
    private Button btnWebAd = null;
    private Button btnGetAward = null;
    private Button btnEnterAwardDetail = null;
    private Button btnTeamRankPage = null;
    private Button btnPlayerRankPage = null;
    private Button btnSendLog = null;
    private Button btnHalfAd = null;
    private Button btnHideAd = null;
    private Button btnTestUnity = null;
    private Button btnShowBanner = null;
    private Button btnHideBanner = null;
    private Button btnScreenShot = null;
    private Button btnShareFacebook = null;
    private Button btnSharePic = null;
    private Button btnSharewebPage = null;
    private Button btnGetUserMsg = null;
    private Button btnShowUserMsg = null;
    private Button btnAddUsermsg = null;
    private Button btnInitGameAd = null;
    private Button btnStoreAd = null;
    private Button btnExitGame = null;
    private Button btnCDKey=null;
    private Button btnMail=null;
    /**
     * Codes for Message.what sent to mHandler; each case in handleMessage expects a particular
     * msg.obj type, so a new sender must match it.
     */
    private static final int MSG_SHOW_ALERT_MSG_DIALOG = 1;
    private static final int MSG_RESULT = 2;
    private static final int MSG_GET_AVATAR_PIC_SUCCESS = 3;
    private static final int MSG_GET_AVATAR_PIC_FAILED = 4;
    private static final int MSG_SHOW_TOAST = 5;
    private static final int MSG_GET_USER_MSG_SUCCESS = 6;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs it; the activity
     * is created on the main thread, so handleMessage runs there and may touch views even when
     * worker threads send the message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ALERT_MSG_DIALOG:
                    // msg.obj must be non-null here and for MSG_RESULT and MSG_SHOW_TOAST, since
                    // toString is called on it directly.
                    showAlertMsgDialog(msg.obj.toString());
                    break;
                case MSG_RESULT:
                    SDKGameboxToast.getInstance(mContext).show(
                            msg.obj.toString());
                    break;
                case MSG_SHOW_TOAST:
                    SDKGameboxToast.getInstance(mContext).show(
                            msg.obj.toString());
                    break;
                case MSG_GET_USER_MSG_SUCCESS:
                    // The sender stores an autoboxed int in obj, so the cast to Integer unboxes
                    // it; any other object type here would throw ClassCastException.
                    int msgCount = (Integer) msg.obj;
                    Toast.makeText(mContext, "玩家消息数=" + msgCount,
                            Toast.LENGTH_SHORT).show();
                    break;
                // Sent only after AccountAPI.getAvatar returned non-null on a worker thread; the
                // path is then read again on the UI thread with the same ("", 0) arguments and
                // shown as a toast.
                case MSG_GET_AVATAR_PIC_SUCCESS:
                    Account account = (Account) msg.obj;
                    String pic = AccountAPI.getAvatarPath(mContext, "", 0);
                    SDKGameboxToast.getInstance(mContext).show(pic);
                    break;
                case MSG_GET_AVATAR_PIC_FAILED:
                    Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    /**
     * Creates a button whose clicks go to this activity's onClick and appends it to content, so
     * content must already exist before the first call.
     */
    private void addButton(int id, String text) {
        Button temp = new Button(mContext);
        temp.setId(id);
        temp.setText(text);
        temp.setLayoutParams(param);
        temp.setOnClickListener(this);
        content.addView(temp);
    }

    /**
     * Builds the view tree: a vertical root holding a ScrollView over the button list, then the
     * banner, then installs it as the content view.
     */
    private void init() {
        LinearLayout mRootLayout = new LinearLayout(mContext);
        mRootLayout.setOrientation(LinearLayout.VERTICAL);
        // Weight 1 on the ScrollView lets it take all height left over after the banner is
        // measured, so the banner stays visible at the bottom however many buttons the list holds.
        root = new ScrollView(mContext);
        LinearLayout.LayoutParams scrollViewParm = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        scrollViewParm.weight = 1;
        root.setLayoutParams(scrollViewParm);

        // content sits directly inside the ScrollView, a FrameLayout subclass, so it needs
        // FrameLayout params rather than the LinearLayout ones used for buttons.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setLayoutParams(parms);
        // Runs after content is created on the line above; addButton adds to content immediately,
        // which makes the login button the first entry in the list.
        addButton(ID_LOGIN, "登录");
        btnMail=new Button(mContext);
        btnMail.setText("邮件系统");
        btnMail.setLayoutParams(param);
        btnMail.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the unread mail count before opening the mail dialog, so the toast shows
                // the count as it was before the dialog could change it.
                Toast.makeText(mContext,"未读消息 "+ SdkAPI.getNeverReadMailNum(), Toast.LENGTH_SHORT).show();
                SdkAPI.showMailDialogT("{}");
            }
        });
        btnCDKey =new Button(mContext);
        btnCDKey.setText("兑换码");
        btnCDKey.setLayoutParams(param);
        btnCDKey.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                    SdkAPI.showCDKeyT("sdsdsd");
            }
        });
        btnExitGame=new Button(mContext);
        btnExitGame.setText("退出游戏");
        btnExitGame.setLayoutParams(param);
        btnExitGame.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new ExitGameDialog(mContext).show();
            }
        });
        btnStoreAd=new Button(mContext);
        btnStoreAd.setText("短信商城");
        btnStoreAd.setLayoutParams(param);
        btnStoreAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkAPI.showStoreT();
            }
        });
        btnInitGameAd =new Button(mContext);
        btnInitGameAd.setText("弹框");
        btnInitGameAd.setLayoutParams(param);
        btnInitGameAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkAPI.showInitAdT("{}");
            }
        });
        btnGetUserMsg = new Button(mContext);
        btnGetUserMsg.setText("用户未读消息数");
        btnGetUserMsg.setLayoutParams(param);
        btnGetUserMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUserMsgList is called off the UI thread; its int result travels back through
                // mHandler as MSG_GET_USER_MSG_SUCCESS to be toasted.
                new Thread() {
                    @Override
                    public void run() {
                        int msgCount = SdkAPI.getUserMsgList();

                        Message msg = new Message();
                        msg.what = MSG_GET_USER_MSG_SUCCESS;
                        msg.obj = msgCount;
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }
        });
        btnAddUsermsg = new Button(mContext);
        btnAddUsermsg.setText("添加用户消息");
        btnAddUsermsg.setLayoutParams(param);
        btnAddUsermsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Global.curAccount is null until a login has succeeded, so this check makes the
                // user log in before a message can be added for their uid.
                if (Global.curAccount == null) {
                    Toast.makeText(mContext, "请先登录", Toast.LENGTH_SHORT).show();
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            // PlanNet is built and used entirely on the worker thread; nothing is
                            // reported back to the UI afterwards.
                            PlanNet planNet = new PlanNet(mContext);
                            planNet.addUserMsg(Global.appId,
                                    Global.curAccount.uid);
                        }
                    }.start();
                }
            }
        });
        btnShowUserMsg = new Button(mContext);
        btnShowUserMsg.setText("显示用户消息");
        btnShowUserMsg.setLayoutParams(param);
        btnShowUserMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The listener is handed a number when the user message view closes; here it is
                // only written to the log under TAG.
                SdkAPI.showUserMsg(new UserMsgListener() {
                    @Override
                    public void onClose(int num) {
                        Log.i(TAG, num + "");
                    }
                });
            }
        });
        btnUpload = new Button(mContext);
        btnUpload.setText("移动");
        btnUpload.setLayoutParams(param);
        btnUpload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnShowAlertMsgDialog = new Button(mContext);
        btnShowAlertMsgDialog.setText("弹出邀请");
        btnShowAlertMsgDialog.setLayoutParams(param);
        btnShowAlertMsgDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkAPI.isPackageInstalled("");
                String data = SdkAPI.getNickNameT();
                Log.i("debug", data);
                // The dialog is given Global.gameContext rather than this activity's context, and
                // shows the nickname string returned just above.
                ShowInfoDialog sid = new ShowInfoDialog(Global.gameContext, data);
                sid.show();
                new Thread() {
                    public void run() {
                    };
                }.start();
            }
        });
        btnShowWebActivity = new Button(mContext);
        btnShowWebActivity.setText("QQ活动");
        btnShowWebActivity.setLayoutParams(param);
        btnShowWebActivity.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning dialog appears only when isInstallXiu returns true; the log line
                // below calls it a second time and prints that second result.
                if (SdkAPI.isInstallXiu()) {
                    ShowInfoDialog sid = new ShowInfoDialog(Global.gameContext,
                            "您手机上检测出作弊软件，分数上传失败！请卸载后再重新上传分数！");
                    sid.show();
                }
                Log.e("debug", "=======" + SdkAPI.isInstallXiu() + "=======");
            }
        });
        btnShowRankPage = new Button(mContext);
        btnShowRankPage.setText("排行页面");
        btnShowRankPage.setLayoutParams(param);
        btnShowRankPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the rank page through SdkAPI with the fixed argument "1_2_3" and an empty
                // second argument.
                SdkAPI.oldRank("1_2_3", "");
            }
        });
        btnClearLoginRecord = new Button(mContext);
        btnClearLoginRecord.setText("清除登录记录");
        btnClearLoginRecord.setLayoutParams(param);
        btnClearLoginRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SdkAPI.showBearActivityPage();
            }
        });
        btnGetRankData = new Button(mContext);
        btnGetRankData.setText("获得排行数据");
        btnGetRankData.setLayoutParams(param);
        btnGetRankData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    public void run() {
                        // Uploads one fixed JSON rank record from a worker thread, with score
                        // 10000, startTime 22222, endTime 11111 and type 1; nothing is sent back
                        // to the UI.
                        SdkAPI.addRankData("{\"score\":10000,\"endTime\":11111,\"startTime\":22222,\"nickbname\":\"ssss\",\"type\":1}");
                    }

                    ;
                }.start();

            }
        });
        btnShowAwardPage = new Button(mContext);
        btnShowAwardPage.setText("查看奖品信息");
        btnShowAwardPage.setLayoutParams(param);
        btnShowAwardPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showAwardPage(2);
            }
        });
        btnGetManifest = new Button(mContext);
        btnGetManifest.setText("获得配置文件元数据");
        btnGetManifest.setLayoutParams(param);
        btnGetManifest.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // Requests rank data on a worker thread with arguments 4 and 10 and no
                        // callback, so any result is not shown here.
                        SingleAPI.getRankData(4, 10, null);
                    }
                }.start();
            }
        });
        btnConsumeCoin = new Button(mContext);
        btnConsumeCoin.setText("提交消费记录");
        btnConsumeCoin.setLayoutParams(param);
        btnConsumeCoin.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        btnShowMsg = new Button(mContext);
        btnShowMsg.setText("小信封");
        btnShowMsg.setLayoutParams(param);
        btnShowMsg.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The intent names only an action, so the system picks the service that declares
                // "showmsg_icon"; the new-task flag is set on it as well.
                Intent intent = new Intent();
                intent.setAction("showmsg_icon");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startService(intent);
            }
        });
        btnUploadAvatar = new Button(mContext);
        btnUploadAvatar.setText("个人信息页面");
        btnUploadAvatar.setLayoutParams(param);
        btnUploadAvatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // showPersonalPage is invoked from a worker thread rather than the UI thread.
                new Thread() {
                    @Override
                    public void run() {
                    	SingleAPI.showPersonalPage();
                    };
                }.start();

            }
        });
        btnShowMoreGame = new Button(mContext);
        btnShowMoreGame.setText("更多游戏");
        btnShowMoreGame.setLayoutParams(param);
        btnShowMoreGame.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showMoreGame();
            }
        });
        btnGetCurrentAccountJson = new Button(mContext);
        btnGetCurrentAccountJson.setText("获得当前用户信息");
        btnGetCurrentAccountJson.setLayoutParams(param);
        btnGetCurrentAccountJson.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The current account is read as a JSON string and only logged; Log.i throws
                // NullPointerException if the string is null.
                String json = SingleAPI.getCurrentAccountJson();
                Log.i("debug", json);
            }
        });
        btnShowSharePage = new Button(mContext);
        btnShowSharePage.setText("分享页面");
        btnShowSharePage.setLayoutParams(param);
        btnShowSharePage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showSharePage(1000);
            }
        });
        btnShowAd = new Button(mContext);
        btnShowAd.setText("显示广告");
        btnShowAd.setLayoutParams(param);
        btnShowAd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The ad dialog is opened on this activity's context with no listener, so its
                // outcome is not observed.
                SingleAPI.showAdDialog(mContext, null);
            }
        });
        btnShowMyTeam = new Button(mContext);
        btnShowMyTeam.setText("显示我的战队");
        btnShowMyTeam.setLayoutParams(param);
        btnShowMyTeam.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showMyTeam();
            }
        });
        btnShowTeamById = new Button(mContext);
        btnShowTeamById.setText("显示其他战队");
        btnShowTeamById.setLayoutParams(param);
        btnShowTeamById.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showTeamDetail(1);
            }
        });
        btnShowFriendsDialog = new Button(mContext);
        btnShowFriendsDialog.setText("进入好友页面");
        btnShowFriendsDialog.setLayoutParams(param);
        btnShowFriendsDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showFriendsDialog();
            }
        });
        btnGetAvatarPath = new Button(mContext);
        btnGetAvatarPath.setText("获取头像路径");
        btnGetAvatarPath.setLayoutParams(param);
        btnGetAvatarPath.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no current account the click does nothing; otherwise the account is
                // captured by the thread below and passed along as msg.obj.
                Account account = AccountAPI.getCurrentAccount();
                if (account != null) {
                    new Thread() {
                        public void run() {
                            // A non-null avatar counts as success and sends
                            // MSG_GET_AVATAR_PIC_SUCCESS; a null result sends the empty
                            // MSG_GET_AVATAR_PIC_FAILED, which the handler shows as a network
                            // error toast.
                            if (AccountAPI.getAvatar(mContext, "", 0) != null) {
                                Message msg = new Message();
                                msg.obj = account;
                                msg.what = MSG_GET_AVATAR_PIC_SUCCESS;
                                mHandler.sendMessage(msg);
                            } else {
                                mHandler.sendEmptyMessage(MSG_GET_AVATAR_PIC_FAILED);
                            }
                        };
                    }.start();
                }
            }
        });
        btnShowAddFriendsDialog = new Button(mContext);
        btnShowAddFriendsDialog.setText("进入添加好友页面");
        btnShowAddFriendsDialog.setLayoutParams(param);
        btnShowAddFriendsDialog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showAddFriendPage();
            }
        });
        btnShowEnergyTaskDialog = new Button(mContext);
        btnShowEnergyTaskDialog.setText("体力值任务");
        btnShowEnergyTaskDialog.setLayoutParams(param);
        btnShowEnergyTaskDialog.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each of the four callbacks only logs, which makes it possible to see in the log
                // which outcome the energy dialog reported.
                SingleAPI.showEnergyDialog(new onShowEnergyListener() {
                    @Override
                    public void onTaskFailed() {
                        Log.i("debug", "onTaskFailed");
                    }

                    @Override
                    public void onTaskSuccess(String json) {
                        Log.i("debug", "onTaskSuccess " + json);
                    }

                    @Override
                    public void hasNoTask() {
                        Log.i("debug", "hasNoTask");
                    }

                    @Override
                    public void picLoadError() {
                        Log.i("debug", "picLoadError");
                    }
                });
            }
        });

        btnShowMsgIcon = new Button(mContext);
        btnShowMsgIcon.setText("显示小信封");
        btnShowMsgIcon.setLayoutParams(param);
        btnShowMsgIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting the package limits the implicit "message_service" intent to services in
                // that one app.
                Intent intent = new Intent();
                intent.setPackage("com.telrelix.user");
                intent.setAction("message_service");
                mContext.startService(intent);
            }
        });
        btnShowActivityPage = new Button(mContext);
        btnShowActivityPage.setText("进入活动页面");
        btnShowActivityPage.setLayoutParams(param);
        btnShowActivityPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showPlaneActivityPage();
            }
        });
        btnShowPlaneActivityDetailPage = new Button(mContext);
        btnShowPlaneActivityDetailPage.setText("进入活动详情页面");
        btnShowPlaneActivityDetailPage.setLayoutParams(param);
        btnShowPlaneActivityDetailPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the detail page with the fixed id 1.
                SingleAPI.showPlaneActivityDetailPage(1);
            }
        });
        btnTestTimeout = new Button(mContext);
        btnTestTimeout.setText("测试超时时间");
        btnTestTimeout.setLayoutParams(param);
        btnTestTimeout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // Measures wall-clock time around a single fastLogin call, so the toast
                        // reports login time including network waits.
                        long start = System.currentTimeMillis();
                        Log.d("debug", "start login");
                        Protocol logRet = SingleAPI.fastLogin();
                        String timeStr = null;
                        // A positive status is treated as success and the body is cast to Account
                        // for its nickname; status 0 or below falls back to the server message, or
                        // to "failed" if head or msg is missing.
                        if (logRet != null && logRet.head != null
                                && logRet.head.status > 0) {
                            timeStr = "success --> " + logRet.head.status
                                    + " <--- " + ((Account) logRet.body).nickname;
                        } else if (logRet != null && logRet.head != null
                                && logRet.head.msg != null) {
                            timeStr = logRet.head.msg;
                        } else {
                            timeStr = "failed";
                        }
                        Log.d("debug", "end login");

                        long end = System.currentTimeMillis();
                        Log.d("debug", "use " + (end - start));
                        Message msg = new Message();
                        msg.what = MSG_SHOW_TOAST;
                        // For example, with status 1, nickname "a" and a 350 ms call, the toast
                        // reads "success --> 1 <--- a time is 350".
                        msg.obj = timeStr + " time is " + (end - start);
                        mHandler.sendMessage(msg);
                    }
                }.start();
            }
        });
        btnWebAd = new Button(mContext);
        btnWebAd.setText("Web广告");
        btnWebAd.setLayoutParams(param);
        btnWebAd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showWebAd();
            }
        });
        btnGetAward = new Button(mContext);
        btnGetAward.setText("领取奖励");
        btnGetAward.setLayoutParams(param);
        btnGetAward.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showGetAwardPage();
            }
        });
        btnEnterAwardDetail = new Button(mContext);
        btnEnterAwardDetail.setText("礼物详情页面");
        btnEnterAwardDetail.setLayoutParams(param);
        btnEnterAwardDetail.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a small JSON payload with money 800 and level 1; JSONObject.put is
                // declared to throw JSONException, so the catch is required even though these
                // values cannot fail.
                JSONObject value = new JSONObject();
                try {
                    value.put("money", 800);
                    value.put("level", 1);
                    SingleAPI.showItemDetailPage(value.toString(), null);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        btnTeamRankPage = new Button(mContext);
        btnTeamRankPage.setText("战队排行榜");
        btnTeamRankPage.setLayoutParams(param);
        btnTeamRankPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The two rank buttons differ only in the first argument, 1 here and 2 for the
                // player rank page, and neither passes a listener.
                SingleAPI.showWarRankPage(1,null);
            }
        });
        btnPlayerRankPage = new Button(mContext);
        btnPlayerRankPage.setText("玩家排行榜");
        btnPlayerRankPage.setLayoutParams(param);
        btnPlayerRankPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showWarRankPage(2,null);
            }
        });
        btnSendLog = new Button(mContext);
        btnSendLog.setText("发送日志");
        btnSendLog.setLayoutParams(param);
        btnSendLog.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.sendLog(1);
            }
        });
        btnHalfAd = new Button(mContext);
        btnHalfAd.setText("半屏广告");
        btnHalfAd.setLayoutParams(param);
        btnHalfAd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.showHalfAdDialog(mContext, null);
            }
        });
        btnHideAd = new Button(mContext);
        btnHideAd.setText("隐藏广告");
        btnHideAd.setLayoutParams(param);
        btnHideAd.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SingleAPI.hideHalfDialog();
            }
        });
        btnTestUnity = new Button(mContext);
        btnTestUnity.setText("测试回调");
        btnTestUnity.setLayoutParams(param);
        btnTestUnity.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Logs the signing information that ScoreNet derives from this activity.
                Log.d("debug", ScoreNet.getSignInfo(MainTest.this));
            }
        });
        btnShowBanner = new Button(mContext);
        btnShowBanner.setText("显示Banner广告");
        btnShowBanner.setLayoutParams(param);
        btnShowBanner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The banner is attached through this activity, and hideBannerView removes it
                // again without needing the activity.
                SdkAPI.showBannerView(MainTest.this);
            }
        });
        btnHideBanner = new Button(mContext);
        btnHideBanner.setText("隐藏Banner广告");
        btnHideBanner.setLayoutParams(param);
        btnHideBanner.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
               SdkAPI.hideBannerView();
            }
        });
        btnScreenShot = new Button(mContext);
        btnScreenShot.setText("节平");
        btnScreenShot.setLayoutParams(param);
        btnScreenShot.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        btnSharePic = new Button(mContext);
        btnSharePic.setText("截屏分享到微信");
        btnSharePic.setLayoutParams(param);
        btnSharePic.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        btnSharewebPage = new Button(mContext);
        btnSharewebPage.setText("分享网页到微信");
        btnSharewebPage.setLayoutParams(param);
        btnSharewebPage.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        // Only buttons added here or through addButton appear on screen, and they appear in
        // exactly this order after the login button.
        content.addView(btnMail);
        content.addView(btnExitGame);
        content.addView(btnCDKey);
        content.addView(btnStoreAd);
        content.addView(btnInitGameAd);
        content.addView(btnGetUserMsg);
        content.addView(btnShowUserMsg);
        content.addView(btnAddUsermsg);
        content.addView(btnWebAd);
        content.addView(btnShowRankPage);
        content.addView(btnShowActivityPage);
        // The ScrollView may hold only one direct child, which is why all buttons go into content
        // and content is the only view added to it.
        root.addView(content);

        mRootLayout.addView(root);

        // The banner is added to mRootLayout after the ScrollView, so it is laid out below the
        // scrolling list.
        AdBanner view = new AdBanner(mContext);
        // full width, natural height
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(layoutParams);

        mRootLayout.addView(view);

        // The view tree is complete at this point, so setContentView installs it once with the
        // banner already in place.
        setContentView(mRootLayout);
    }

    /**
     * Runs fastLogin on a worker thread, then posts MSG_RESULT so the outcome toast is shown on
     * the UI thread.
     */
    private void login() {
        new Thread() {
            @Override
            public void run() {
                Protocol res = SingleAPI.fastLogin();
                Message msg = new Message();
                msg.what = MSG_RESULT;
                // Success is judged only by a non-null response body; the head status is not
                // consulted here, unlike in the timeout test.
                if (res != null && res.body != null) {
                    msg.obj = "登录成功";
                } else {
                    msg.obj = "登录失败";
                }
                mHandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Passes the raw string to AlertMsgDialogActivity under the "jsonData" extra; the target
     * activity does the parsing.
     */
    private void showAlertMsgDialog(String data) {
        Intent intent = new Intent(mContext, AlertMsgDialogActivity.class);
        intent.putExtra("jsonData", data);
        mContext.startActivity(intent);
    }

    /**
     * Returns false instead of throwing when the link cannot be opened, for example when the
     * client app is missing or no activity accepts the intent.
     */
    public boolean OpenTaobaoTmallLink(String linkUrl) {
        Log.d("debug", "OpenTaobaoTmallLink : " + linkUrl);
        boolean isSuc = true;
        try {
            // getLaunchIntentForPackage returns null when the package is not installed; the
            // following addFlags call then throws NullPointerException, which the first catch
            // turns into false.
            Intent intent = getPackageManager().getLaunchIntentForPackage(
                    Constants.TAOBAO_CLIENT_PACK);
            Uri url = Uri.parse(linkUrl);
            // The link URI is put on the launch intent as its data, so the launched app receives
            // the URL with the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(url);
            startActivity(intent);
        } catch (Exception e) {
            isSuc = false;
            e.printStackTrace();
        } catch (Error e) {
            isSuc = false;
            e.printStackTrace();
        }
        return isSuc;
    }

    /**
     * Handles only views built with addButton; any id other than ID_LOGIN is ignored.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case ID_LOGIN:
                login();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext must be set before init runs, because every view and button created there uses
        // it.
        mContext = this;
        // The SDK is initialised before init builds the views, so any SDK call a click handler
        // makes finds it ready; 230 is passed through unchanged.
        SdkAPI.initAPI(this,230);
        init();
    }

    @Override
    protected void onDestroy() {
        // Ends the whole process when the activity is destroyed, so static SDK state such as
        // Global.curAccount does not carry over into the next launch.
        System.exit(0);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only logs the pause, which makes lifecycle transitions visible while dialogs and pages
        // from the SDK are opened over this screen.
        Log.d("debug", "onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
