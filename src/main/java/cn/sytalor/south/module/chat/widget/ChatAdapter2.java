/*
 * Shows the stored chat history as list rows, reading each message from a database cursor rather
 * than from bound columns. getItemViewType sorts rows into three layouts: incoming normal,
 * outgoing, and incoming system. getView reads the current row's columns and hands them to
 * bindViewData, which sets the bubble, the sending state, the avatar and the time, and adds one
 * child view chosen by message type. Voice playback state is held in mPlayer, playingVoicePacketId
 * and currentPlayIsUnreadVoice; every change calls notifyDataSetChanged so the playing row
 * animates, and a finished unread clip moves on to the next unread one. Picture taps rebuild
 * chatImgUrlList from the cursor and open the viewer at the tapped picture's index.
 */
package cn.sytalor.south.module.chat.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.core.util.CoreToastUtil;
import cn.sytalor.photo.ui.PhotoViewActivity;
import cn.sytalor.photo.util.PhotoGlideUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.bean.ItemBtnModel;
import cn.sytalor.south.module.chat.bean.MakePrescriptionMsgBean;
import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.db.ChatRoomContactProvider;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.entitys.Contact;
import cn.sytalor.south.module.chat.feature.ChatActivity;
import cn.sytalor.south.module.chat.feature.DrugOrderDetailForSignActivity;
import cn.sytalor.south.module.chat.feature.MedicalRecordActivity;
import cn.sytalor.south.module.chat.feature.RxJumper;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.ChatUtil;
import cn.sytalor.south.module.chat.utils.FDImageLoader;
import cn.sytalor.south.module.chat.utils.FDUnitUtil;
import cn.sytalor.south.module.chat.utils.XMPPHelper;
import cn.sytalor.south.module.chat.utils.XmppAccountHelper;
import cn.sytalor.south.wind.lib.basic.consts.GetDrugWayEnum;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.south.wind.lib.basic.util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The super call passes layout id 0 and a null "to" array, so SimpleCursorAdapter's own column
 * binding is never used. getView is overridden and does all inflating and binding by itself.
 */
public class ChatAdapter2 extends SimpleCursorAdapter {
    public static final String TAG = ChatAdapter2.class.getSimpleName();
    private static final int DELAY_NEWMSG = 200;
    /**
     * The gap between two messages, 60,000 ms, at or under which showTime hides the second
     * message's timestamp.
     */
    private static final int MSG_DATE_INTERVAL = 1000 * 60 * 1;
    private LayoutInflater mInflater;
    XMPPService xmppService;
    private boolean isGroupChat = false;
    /**
     * Set back to 0 by onContentChanged each time the cursor's data changes.
     */
    long preChatDate = 0;

    /**
     * Cache of group members keyed by jid, created lazily in dealGroupChat. A jid is only added
     * when the room-contact provider has a row for it.
     */
    private Map<String, Contact> chatRoomContactMap = null;
    private Map<String, String> uploadPicMap = new HashMap<String, String>();

    private FDImageLoader fdImageLoader;

    private ChatActivity mActivity;
    /**
     * The other party's avatar, used for incoming rows. It can be replaced through setToAvatarUrl
     * or setDoctorInfo.
     */
    private String toAvatarUrl = null;
    /**
     * The user's own avatar for outgoing rows, read once from shared preferences in the
     * constructor.
     */
    private String fromAvatarUrl = null;

    /**
     * Non-null only while a clip is loaded. It is released and set back to null on stop, on
     * completion and on a prepare failure.
     */
    MediaPlayer mPlayer;
    /**
     * packet_id of the clip whose row shows the playing animation. An empty string means nothing
     * is playing.
     */
    private String playingVoicePacketId = "";
    AudioManager am;
    boolean isPlayingVoice = false;
    /**
     * Whether the clip started by the last tap was unread. When true, playback moves on to the
     * next unread incoming clip when this one completes.
     */
    private boolean currentPlayIsUnreadVoice = false;
    AnimationDrawable animationDrawable;
    private String mWithJabberID;
    private String mWithAlias;
    private String mWithServiceId;
    private String mWithServiceType;

    ChatUtil chatUtil;

    /**
     * The cursor must not be null, because its count is logged and getChatImgUrlList walks it at
     * once. The image loader returned by getInstance is configured here with a 1000 px upper limit
     * and corner rounding of 3 dp converted to pixels. ChatUtil receives this adapter, the loader,
     * the audio manager and the service, so resends and long-press popups go through it.
     */
    public ChatAdapter2(ChatActivity context, Cursor cursor, String[] from,
                        String toAvatarUrl, XMPPService xmppService,
                        String mWithJabberID, String mWithAlias, String mWithServiceId, String mWithServiceType) {
        super(context, 0, cursor, from, null);
        mActivity = context;
        mInflater = LayoutInflater.from(context);
        fromAvatarUrl = SharedPreferenceUtil.getString("USER_AVATAR_URL", "");
        this.xmppService = xmppService;
        this.toAvatarUrl = toAvatarUrl;
        this.mWithJabberID = mWithJabberID;
        this.mWithAlias = mWithAlias;
        this.mWithServiceId = mWithServiceId;
        this.mWithServiceType = mWithServiceType;
        this.fdImageLoader = FDImageLoader.getInstance(mActivity);
        fdImageLoader.setImageSubDirInSDCard("SmartMedical/imageViews");
        fdImageLoader.setImageUpperLimitPix(1000);
        fdImageLoader.setBitmapShow(true);
        fdImageLoader.setRound(FDUnitUtil.dp2px(mActivity, 3.0f));
        am = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        chatUtil = new ChatUtil(mActivity, this, fdImageLoader, am, xmppService);
        CoreLogUtil.i(TAG, "AllMessageSize"+cursor.getCount());
        // Fills the picture list at once, so a picture can be opened before any row has been
        // tapped.
        getChatImgUrlList();
    }


    /**
     * showAvatar only reloads when the URL differs from the one stored in the avatar's tag, so a
     * new URL appears on the next bind of each row.
     */
    public void setToAvatarUrl(String toAvatarUrl) {
        this.toAvatarUrl = toAvatarUrl;
    }

    /**
     * Holds one entry per usable picture message, in cursor order. Entry k is the k-th picture
     * row, which is the index that PhotoViewActivity.jump receives.
     */
    private ArrayList<String> chatImgUrlList;

    /**
     * Rebuilds the list from scratch by moving the shared cursor through every row, which leaves
     * the cursor on the last row. A picture message is split on ";" into parts. For an outgoing
     * message, 1 part is a local path, 2 parts are a thumbnail and a source URL, and 3 parts are
     * the path, thumbnail and source. An incoming message is read the same way for 2 or 3 parts,
     * and a single part yields nothing.
     */
    public void getChatImgUrlList() {
        chatImgUrlList = new ArrayList<>();
        Cursor cursor = getCursor();
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String content = cursor.getString(cursor
                    .getColumnIndex("message"));
            int direction = cursor.getInt(cursor
                    .getColumnIndex("direction"));
            boolean isFromMe = (direction == ChatConstants.OUTGOING);
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            if (type == ChatConstants.TYPE_PICTURE) {
                String fromPath = null;
                String pic_thumb_url = null;
                String pic_source_url = null;
                String[] array = content.split(";");
                if (isFromMe) {
                    if (array.length == 1) {
                        fromPath = array[0];
                    } else if (array.length == 2) {
                        pic_thumb_url = array[0];
                        pic_source_url = array[1];
                    } else if (array.length == 3) {
                        fromPath = array[0];
                        pic_thumb_url = array[1];
                        pic_source_url = array[2];
                    }
                } else {
                    if (array.length == 3) {
                        fromPath = array[0];
                        pic_thumb_url = array[1];
                        pic_source_url = array[2];
                    } else if (array.length == 2) {
                        pic_thumb_url = array[0];
                        pic_source_url = array[1];
                    }
                }

                if (!TextUtils.isEmpty(fromPath)) {
                    chatImgUrlList.add("file://" + fromPath);
                } else if (!TextUtils.isEmpty(pic_source_url)) {
                    chatImgUrlList.add(pic_source_url);
                } else if (!TextUtils.isEmpty(pic_thumb_url)) {
                    chatImgUrlList.add(pic_thumb_url);
                }

            }
        }
    }

    /**
     * 在查看大图是使用,获取从第一个消息到position的非图片消息个数
     * @param position
     * @return
     */
    private int getNoImgCount(int position){
        int count = 0;
        Cursor cursor = getCursor();
        for (int i = 0; i < position; i++) {
            cursor.moveToPosition(i);
            int type = cursor.getInt(cursor
                    .getColumnIndex("type"));
            if(type != ChatConstants.TYPE_PICTURE){
                count += 1;
            }
        }
        return count;
    }

    @Override
    public void onContentChanged() {
        // Clears the stored date before the base class reacts to the change.
        preChatDate = 0;
        super.onContentChanged();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view;
        final ViewHolder holder;
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        final long date = cursor.getLong(cursor
                .getColumnIndex("date"));
        final int id = cursor.getInt(cursor
                .getColumnIndex("_id"));
        final String message = cursor.getString(cursor
                .getColumnIndex("message"));
        final int direction = cursor
                .getInt(cursor
                        .getColumnIndex("direction"));
        final boolean isFromMe = (direction == ChatConstants.OUTGOING);
        String jid = cursor
                .getString(cursor
                        .getColumnIndex("jid"));
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));

        String packetId = cursor.getString(cursor
                .getColumnIndex("packet_id"));
        int status = cursor
                .getInt(cursor
                        .getColumnIndex("delivery_status"));

        String room_name = cursor.getString(cursor
                .getColumnIndex("room_name"));

        int voiceStatus = cursor
                .getInt(cursor
                        .getColumnIndex("voice_status"));

        String room_jid = cursor.getString(cursor
                .getColumnIndex("room_jid"));

        // A new view is inflated only when none is recycled. The list gives back a view of the
        // same type, because getViewTypeCount reports 3.
        if (convertView == null) {
            // 0 is an incoming normal row, 1 is an outgoing row, and 2 is an incoming system row.
            // The left layout is inflated without a parent, unlike the other two.
            int viewType = getItemViewType(position);
            if (viewType == 0) {
                view = mInflater.inflate(R.layout.chat_item_left2, null);
            } else if (1 == viewType) {
                view = mInflater.inflate(R.layout.chat_item_right2, parent,
                        false);
            } else if (2 == viewType) {
                view = mInflater.inflate(R.layout.chat_item_system, parent,
                        false);
            } else {
                view = convertView;
            }

            // The holder is stored as the view's tag so that a recycled view can skip the
            // findViewById lookups.
            holder = buildHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            // Every bind adds fresh child views to the container, so a recycled view must drop its
            // old children, tag and click listeners first, or cards would stack up. The container
            // is shown again, as the early-return system rows never set its visibility.
            holder.reset();
            view = convertView;
        }

        // recommendCommodityCustomView sets the container to selected, so every bind clears it
        // first. Otherwise a recycled row would keep that state.
        holder.container.setSelected(false);
        bindViewData(position, holder, date, isFromMe, type, jid, room_name, room_jid, message, status, packetId, id + "",voiceStatus);
        return view;
    }

    /**
     * Outgoing rows first set the delivery indicator, the own avatar and a resend handler.
     * Incoming rows handle separators, room prompts and drug-audit notices, then return early
     * without a bubble. Every other row gets a bubble background, one child view chosen by type, a
     * timestamp and its visibility.
     */
    private void bindViewData(final int position, final ViewHolder holder, final long date, final boolean isFromMe,
                              final int type, final String jid, final String room_name, final String room_jid,
                              final String message, final int status, final String packetId, final String id,final int voiceStatus) {
        int bubbleResId = 0;
        if (isFromMe) {
            // Pictures get resource 0, which removes the bubble background so the image stands
            // alone.
            bubbleResId = (ChatConstants.TYPE_PICTURE == type) ? 0
                    : R.drawable.selector_chat_dialog_right;
            // For status 3, real-time voice and video rows hide both the spinner and the failure
            // marker. Only the other types show the marker.
            if (status == 3) {// 消息发送失败,上传成功但发送失败也算失败
                holder.chat_pb.setVisibility(View.GONE);
                if (type == ChatConstants.TYPE_REALTIME_VOICE || type == ChatConstants.TYPE_REALTIME_VIDEO) {
                    holder.chat_pb.setVisibility(View.GONE);
                    holder.sendFailPic.setVisibility(View.GONE);
                } else {
                    holder.sendFailPic.setVisibility(View.VISIBLE);
                }
            } else if (status == 0
                    || status == 1) {// 等待服务器状态或待发送状态
                // A pending message younger than 10,000 ms shows the spinner. An older one counts
                // as failed: one dated 12 s ago shows the failure marker instead.
                if (System.currentTimeMillis() - date < 10000) {
                    holder.chat_pb.setVisibility(View.VISIBLE);// 显示转动的圈
                    holder.sendFailPic.setVisibility(View.GONE);
                } else {
                    holder.chat_pb.setVisibility(View.GONE);
                    holder.sendFailPic.setVisibility(View.VISIBLE);
                }
            } else {
                // Any other status counts as settled, so both indicators are hidden.
                holder.chat_pb.setVisibility(View.GONE);
                holder.sendFailPic.setVisibility(View.GONE);
            }

            // The avatar's tag holds the URL last loaded into it, so rebinding the same row does
            // not start the same load again. An empty own URL leaves whatever image is already
            // there.
            String lastAvatarUrl = holder.avatar.getTag(R.id.def_image_view_tag) == null ? "" : (String) holder.avatar.getTag(R.id.def_image_view_tag);
            if (!TextUtils.isEmpty(fromAvatarUrl) && !fromAvatarUrl.equals(lastAvatarUrl)) {
                holder.avatar.setTag(R.id.def_image_view_tag, fromAvatarUrl);
                PhotoGlideUtil.loadCircleDoctorAvatar(mActivity, fromAvatarUrl, holder.avatar);
            }

            // The spinner shows at once. The send only happens if the activity allows sending and
            // the service exists, and the indicator otherwise stays that way until the row is
            // bound again.
            holder.sendFailPic.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.chat_pb.setVisibility(View.VISIBLE);
                    holder.sendFailPic.setVisibility(View.GONE);

                    if(mActivity.checkCanSentMessage()){
                        if (xmppService != null) {
                            // Resends with this row's original type, recipient, room and packet
                            // id, plus the current service id and type.
                            chatUtil.sendChatMessage(type, jid, message, room_name, room_jid, packetId, mWithServiceId, mWithServiceType);
                        }
                    }

                }
            });

        } else {
            // Some layouts have no system text view, so this can be null. Type -1 separators are
            // aligned left and everything else is centered, applied just before the next draw.
            if (holder.tvSystemMsg != null) {
                holder.tvSystemMsg.setVisibility(View.VISIBLE);
                // The listener removes itself on its first call, so each bind adds one and it runs
                // only once.
                holder.tvSystemMsg.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        holder.tvSystemMsg.getViewTreeObserver().removeOnPreDrawListener(this);
                        if (type == -1) {
                            holder.tvSystemMsg.setGravity(Gravity.LEFT);
                        } else {
                            holder.tvSystemMsg.setGravity(Gravity.CENTER);
                        }
                        return true;
                    }
                });
            }

            //系统分隔消息
            if (type == -1) {
                // An incoming separator puts its text in the system view, sets the time, and
                // returns before any background or child view. The type -1 handling at the end of
                // this method is therefore reached only by outgoing rows.
                if (holder.tvSystemMsg != null) {
                    holder.tvSystemMsg.setText(message);
                }
                showTime(position, holder, date);
                return;
            }

            //聊房系统提示消息
            if (type >= 100 &&
                    type < 200) {
                // Types 100 to 199 are all room prompts. Each shows the time, adds at most one
                // card or button, and returns without a bubble or avatar.
                showTime(position, holder, date);
                // The patient card replaces both the time and the prompt text.
                if (ChatConstants.TYPE_PATIENT_INFO == type) {
                    holder.time.setVisibility(View.GONE);
                    holder.tvSystemMsg.setVisibility(View.GONE);

                    ChatItemPatientInfoLayout chatItemPatientInfoLayout = new ChatItemPatientInfoLayout(mActivity);
                    chatItemPatientInfoLayout.setMessage(mActivity, message, mWithServiceId);
                    holder.container.addView(chatItemPatientInfoLayout);
                } else if (ChatConstants.TYPE_ADVANCE_SEND_ORDERS_FINISH == type ||
                        ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE == type) {
                    // The prompt text is hidden for the send-orders-finished type. For the
                    // already-received type it is shown again, and filled from the sixth field
                    // when the message splits into at least 10 parts.
                    holder.tvSystemMsg.setVisibility(View.GONE);
                    if (ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE == type) {
                        holder.tvSystemMsg.setVisibility(View.VISIBLE);
                        String[] tmpInfo = message.split(";");
                        if(tmpInfo.length >= 10){
                            holder.tvSystemMsg.setText(String.format("%s医生正在查看您的情况\n您可以向医生发问啦",tmpInfo[5]));
                        }
                    }
                    ChatItemDoctorInfoLayout chatItemDoctorInfoLayout = new ChatItemDoctorInfoLayout(mActivity);
                    chatItemDoctorInfoLayout.setMessage(mActivity, message);
                    holder.container.addView(chatItemDoctorInfoLayout);
                } else if (ChatConstants.TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT == type) {
                    // With at least 5 fields, the fourth field becomes the prompt and a commit
                    // button is added. A shorter message is shown whole, with an empty container.
                    String info[] = message.split(";");
                    if (info != null) {
                        if (info.length >= 5) {
                            holder.tvSystemMsg.setText(info[3]);

                            ChatItemLayout_CommitBtn commitBtn = new ChatItemLayout_CommitBtn(mActivity);
                            commitBtn.setMessage(message, new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showRepeatCommitDialog(id, message);
                                }
                            });

                            holder.container.addView(commitBtn);
                        } else {
                            holder.tvSystemMsg.setText(message);
                            holder.container.removeAllViews();
                        }
                    }
                } else if (ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE == type) {
                    // Uses the same layout as the reject case, but a message with fewer than 5
                    // fields sets no text and adds no button.
                    String info[] = message.split(";");
                    if (info != null && info.length >= 5) {
                        holder.tvSystemMsg.setText(info[3]);

                        ChatItemLayout_CommitBtn commitBtn = new ChatItemLayout_CommitBtn(mActivity);
                        commitBtn.setMessage(message, new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showRepeatCommitDialog(id, message);
                            }
                        });

                        holder.container.addView(commitBtn);
                    }
                } else {
                    // Any other prompt in the 100 to 199 range shows its raw text.
                    holder.tvSystemMsg.setText(message);
                }
                return;
            }

            //处方审核通过消息
            if (type == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_PASS_CODE) {
                // The pass notice is only the system text. drugAuditPassCustomView hides the
                // container.
                showTime(position, holder, date);
                drugAuditPassCustomView(holder, message);
                return;
            }
            //处方审核不通过消息
            if (type == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_NO_PASS_CODE) {
                // The no-pass notice is a card in the container, and the plain system text is
                // hidden.
                showTime(position, holder, date);
                ChatItemDrugAuditNoPassLayout chatItemDrugAuditNoPassLayout = new ChatItemDrugAuditNoPassLayout(mActivity);
                chatItemDrugAuditNoPassLayout.setMsg(message);
                holder.container.addView(chatItemDrugAuditNoPassLayout);
                holder.tvSystemMsg.setVisibility(View.GONE);
                return;
            }
            // Ordinary incoming messages use the white left bubble. Pictures again get no
            // background.
            bubbleResId = (ChatConstants.TYPE_PICTURE == type) ? 0
                    : R.drawable.dialog_chat_left_white;

            // In group chats the sender's name and avatar come from the contact lookup. In a
            // one-to-one chat, an unread marker shows only for an unread voice message, and the
            // other party's avatar is used.
            if (isGroupChat) {
                dealGroupChat(holder, jid);
            }else{
                holder.ivVoiceUnread.setVisibility(ChatConstants.TYPE_VOICE == type && voiceStatus == ChatConstants.VOICE_UNREAD? View.VISIBLE : View.GONE);
                showAvatar(holder);
            }

        }

        // Resource 0 clears any background left on a recycled container.
        holder.container.setBackgroundResource(bubbleResId);

        // The tap handler reads the local path and URLs from the picture view's tags, and does
        // nothing when all three are empty.
        if (type == ChatConstants.TYPE_PICTURE) {
            ChatItemLayout_PicMsg chatItemLayout_PicMsg = new ChatItemLayout_PicMsg(mActivity, isFromMe);
            chatItemLayout_PicMsg.setMessage(mActivity, message);
            chatItemLayout_PicMsg.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String fromPath = (String) v
                            .getTag(R.id.pic_local);
                    String pic_thumb_url = (String) v
                            .getTag(R.id.pic_thumb_url);
                    String pic_source_url = (String) v
                            .getTag(R.id.pic_source_url);
                    if (TextUtils.isEmpty(fromPath)
                            && TextUtils.isEmpty(pic_thumb_url)
                            && TextUtils.isEmpty(pic_source_url)) {
                        return;
                    }

                    // Built again from the cursor now: nothing else rebuilds it when pictures
                    // arrive or finish downloading, and a stale list opened the wrong or no picture.
                    getChatImgUrlList();
                    // The list is rebuilt from the current cursor, and position minus the
                    // non-picture count gives the picture's index. For example, the third picture
                    // shown after four text rows is at position 6, giving 6 - 4 = 2.
                    PhotoViewActivity.jump(mActivity, chatImgUrlList,position - getNoImgCount(position));
                }
            });

            chatItemLayout_PicMsg
                    .setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // 检测有木有文字需要拷贝
                            if (isFromMe) {
                                // The last argument is 0 for the user's own picture and 1 for
                                // someone else's, letting popView offer different actions.
                                chatUtil.popView(message, id, type, v, 0);
                            } else {
                                chatUtil.popView(message, id, type, v, 1);
                            }

                            return true;
                        }
                    });

            holder.container.addView(chatItemLayout_PicMsg);

        } else if(type == ChatConstants.TYPE_VOICE) {
            final ChatItemLayout_NormalMsg chatItemLayout_NormalMsg = new ChatItemLayout_NormalMsg(mActivity, isFromMe);
            holder.voiceTime.setVisibility(View.VISIBLE);

            // Only the row whose packet id matches the playing one gets the animated drawable,
            // started here. Every other voice row shows the static first frame.
            if (packetId.equals(playingVoicePacketId)) {
                chatItemLayout_NormalMsg.setImageViewResource(isFromMe ? R.drawable.voice_playing_r : R.drawable.voice_playing_l);
                AnimationDrawable aniDrawable = (AnimationDrawable) chatItemLayout_NormalMsg.getImageViewDrawable();
                aniDrawable.start();
            } else {
                chatItemLayout_NormalMsg.setImageViewResource(
                        isFromMe ? R.drawable.chat_right_voice_playing_0 : R.drawable.chat_left_voice_playing_0);
            }
            // A voice message splits on ";" with the file path first. With 3 or more parts the
            // length in seconds is the third; an outgoing message with 2 parts has it second;
            // otherwise it is "0". For "/a.amr;url;7" this shows 7" and 9 spaces of padding.
            String[] voiceParts = message.split(";");
            String voiceLength = "0";
            if(voiceParts.length >= 3){
                voiceLength = voiceParts[2];
            }else if(isFromMe && voiceParts.length >= 2){
                voiceLength = voiceParts[1];
            }
            holder.voiceTime.setText(voiceLength + "\"");
            chatItemLayout_NormalMsg.setContent(getVoiceLengthString(voiceLength));
            // Both the container and the bubble carry the file path as their tag. The shared click
            // listener reads it from whichever view was tapped.
            holder.container.setTag(voiceParts[0]);
            chatItemLayout_NormalMsg.setTag(voiceParts[0]);
            View.OnClickListener onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Records whether the clip was unread before marking it read, since that
                    // decides whether playback continues to the next clip. Incoming clips are
                    // marked read and their dot is hidden at once.
                    currentPlayIsUnreadVoice = (voiceStatus == ChatConstants.VOICE_UNREAD);
                    if (!isFromMe) {
                        mActivity.voiceStatusSetRead(packetId);
                        holder.ivVoiceUnread.setVisibility(View.GONE);
                    }
                    if (null == v.getTag()) {
                        currentPlayIsUnreadVoice = false;
                        return;
                    }
                    String fileName = (String) v.getTag();
                    // Tapping the playing clip stops it. Tapping another clip stops the current
                    // one first, then records the new id and redraws before starting, so the
                    // animation moves to the new row.
                    if (packetId.equals(playingVoicePacketId)) {
                        // 同一条语音再次播放时暂停播放
                        playingVoicePacketId = "";
                        if (mPlayer != null && mPlayer.isPlaying()) {
                            mPlayer.stop();
                            mPlayer.release();
                            mPlayer = null;
                        }
                        mActivity.cancelSensorManager();
                        notifyDataSetChanged();
                    } else {
                        // 正在播放其他语音时先停止
                        if (!TextUtils.isEmpty(playingVoicePacketId)) {
                            playingVoicePacketId = "";
                            if (mPlayer != null && mPlayer.isPlaying()) {
                                mPlayer.stop();
                                mPlayer.release();
                                mPlayer = null;
                            }
                            mActivity.cancelSensorManager();
                        }
                        playingVoicePacketId = packetId;
                        notifyDataSetChanged();
                        playVoice(position, fileName);
                    }
                }
            };
            // The same listeners go on the container and the bubble, so a tap anywhere in the
            // message works.
            holder.container.setOnClickListener(onClickListener);
            chatItemLayout_NormalMsg.setOnClickListener(onClickListener);
            View.OnLongClickListener onLongClickListener = new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatUtil.popView(message, id, type, v, 0);
                    return true;
                }
            };
            chatItemLayout_NormalMsg.setOnLongClickListener(onLongClickListener);
            holder.container.setOnLongClickListener(onLongClickListener);

            holder.container.addView(chatItemLayout_NormalMsg);
        } else if (type == ChatConstants.TYPE_MAKE_PRESCRIPTION_FINISHED) {
            setMakePrescriptionCompletedMsg(holder, message);
        } else if (type == ChatConstants.TYPE_HISTORY_PRESCRIPTION) {
            setHistoryPrescriptionMsg(holder, message);
        } else if (type == ChatConstants.TYPE_END_OF_DIAGNOSE) {
            setTextV(holder, message, id, type, isFromMe);
        } else if (type == ChatConstants.TYPE_GET_DRUG_WAY) {
            setTextV(holder, message, id, type, isFromMe);
        } else if (type == ChatConstants.TYPE_HEALTH_KNOWLEDGE) {
            healthKnowledgeCustomView(holder, message);
        } else if (type == ChatConstants.TYPE_RECOMMEND_COMMODITY) {
            recommendCommodityCustomView(holder, message);
        } else if (type == ChatConstants.TYPE_SELECTOR_DRUG_STORE) {
            setSelectDrugstoreMsg(holder, message);
        } else if (type == ChatConstants.TYPE_DRUG_STORE_INFO) {
            setDrugstoreInfoMsg(holder, message);
        } else if (type == ChatConstants.TYPE_SYSTEM_RX_PASSED) {
            setRxAuditPassView(holder, message);
        } else if (type == ChatConstants.TYPE_RX_QR_CODE) {
            ChatItemRxQrcodeLayout chatItemRxQrcodeLayout = new ChatItemRxQrcodeLayout(mActivity);
            chatItemRxQrcodeLayout.setMessage(mActivity,message);
            holder.container.addView(chatItemRxQrcodeLayout);
        } else if (type == 10) {
            healthManagerGreetingsCustomView(holder, message);
        }else if(type == ChatConstants.TYPE_SYSTEM_DIAGNOSE_END_FOR_OUTTIME){
            setTextV(holder, message, id, type, isFromMe);
        }else {
            // Any type not matched above is drawn as plain text.
            setTextV(holder, message, id, type, isFromMe);
        }

        // 聊天时间
        showTime(position, holder, date);

        // For a separator, the bubble and avatar are hidden and its text is shown in the time
        // view.
        if (type == -1) {
            holder.container.setVisibility(View.GONE);
            holder.avatar.setVisibility(View.GONE);
            holder.time.setText(message);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            // Both are made visible again, because a recycled row may have had them hidden by the
            // separator case.
            holder.avatar.setVisibility(View.VISIBLE);
            holder.container.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the container as selected, which the existing note ties to keeping the background
     * unchanged. getView clears this state on every bind.
     */
    private void recommendCommodityCustomView(ViewHolder holder, String message) {
        ChatItemLayout_RecommendCommodity chatItemLayout_recommendCommodity = new ChatItemLayout_RecommendCommodity(mActivity);
        chatItemLayout_recommendCommodity.setMessage(mActivity, message);
        holder.container.addView(chatItemLayout_recommendCommodity);
        holder.container.setSelected(true);//不换背景图
    }

    /**
     * The other party's avatar is reloaded only when the URL changes, using the same tag check as
     * own rows. A click listener is attached on every bind.
     */
    private void showAvatar(ViewHolder holder) {
        String lastAvatarUrl = holder.avatar.getTag(R.id.def_image_view_tag) == null ? "" : (String) holder.avatar.getTag(R.id.def_image_view_tag);
        if (!TextUtils.isEmpty(toAvatarUrl) && !toAvatarUrl.equals(lastAvatarUrl)) {
            holder.avatar.setTag(R.id.def_image_view_tag, toAvatarUrl);
            PhotoGlideUtil.loadCirclePatientAvatar(mActivity, toAvatarUrl, holder.avatar);
        }
        holder.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XmppAccountHelper.isDoctorAccount(mWithJabberID)) {
                    String fromDoctorId = XmppAccountHelper.getDoctorIdFromJid(mWithJabberID);
                    if (!TextUtils.isEmpty(mWithServiceId)) {
                        boolean isPatient = "0".equals(mWithServiceId);

                    }
                }
            }
        });
    }

    /**
     * A row shows its time only when it is the first row or is more than 60,000 ms after the row
     * above it. With the previous message at 10:00:00, one at 10:00:59 hides its time and one at
     * 10:01:01 shows it; exactly 60,000 ms later also hides it. This moves the shared cursor to
     * the previous row.
     */
    private void showTime(int position, ViewHolder holder, long date) {
        // 间隔1分钟不显示
        boolean showTime = true;
        Cursor cursor = getCursor();
        if (position != 0) {
            cursor.moveToPosition(position - 1);
            if (cursor.getLong(cursor
                    .getColumnIndex("date"))
                    + MSG_DATE_INTERVAL >= date) {
                showTime = false;
            }
        }

        if (showTime) {
            String chatTime = TimeUtils.getChatTime(date);
            holder.time.setText(chatTime);
            holder.time.setVisibility(View.VISIBLE);
        } else {
            holder.time.setVisibility(View.GONE);
        }
    }

    /**
     * Plays only when no player exists, so a second call while one is active does nothing. A
     * missing file shows a toast, and an IOException from prepare is logged and releases the
     * player. The sensor is registered before start and cancelled on completion.
     */
    private void playVoice(final int position, String fileName) {
        try {
            File file = new File(fileName);
            if (file.exists()) {
                if (mPlayer == null) {
                    mPlayer = new MediaPlayer();
                    mPlayer.setDataSource(fileName);
                    mPlayer.prepare();
                    // On completion the player is released and the proximity handling is cancelled
                    // before deciding what to play next.
                    mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mPlayer.release();
                            mActivity.cancelSensorManager();
                            mPlayer = null;
                            if (currentPlayIsUnreadVoice) {
                                //读取下一条语音
                                int i = getNextUnreadVoice(position);
                                if (-1 == i) {
                                    playingVoicePacketId = "";
                                    notifyDataSetChanged();
                                } else {
                                    // getItem returns the cursor moved to row i. The packet id and
                                    // file path are read from it before anything else moves it.
                                    Cursor cursor = (Cursor) ChatAdapter2.this.getItem(i);
                                    playingVoicePacketId = cursor.getString(cursor.getColumnIndex("packet_id"));
                                    String message = cursor.getString(cursor
                                            .getColumnIndex("message"));
                                    String[] voiceParts = message.split(";");
                                    // The next clip is marked read and animated before it starts.
                                    // The recursive call passes i, so the chain goes on while
                                    // currentPlayIsUnreadVoice stays true.
                                    mActivity.voiceStatusSetRead(playingVoicePacketId);
                                    notifyDataSetChanged();
                                    playVoice(i, voiceParts[0]);
                                }
                            } else {
                                playingVoicePacketId = "";
                                notifyDataSetChanged();
                            }
                        }
                    });
                    // The sensor is registered just before start, and each completion cancels it.
                    mActivity.registerSensorManager();
                    mPlayer.start();
                }
            } else {
                Toast.makeText(mActivity, "文件不存在", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            Log.e("", "prepare() failed");
            // The unprepared player is dropped, so the next tap can play, and the row stops
            // animating.
            mPlayer.release();
            mPlayer = null;
            playingVoicePacketId = "";
            notifyDataSetChanged();
        }
    }

    /**
     * Stops and releases the player only if it is playing. It does not change playingVoicePacketId
     * or the sensor.
     */
    public void control() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    /**
     * 获取下一条未读语音的位置
     *
     * @param positon
     * @return
     */
    private int getNextUnreadVoice(int positon) {
        int count = getCount();

        positon++;
        if (count <= positon) {
            return -1;
        }

        for (int i = positon; i < getCount(); i++) {
            Cursor cursor1 = (Cursor) getItem(i);
            int direction = cursor1.getInt(cursor1
                    .getColumnIndex("direction"));
            boolean isFromMe = direction == ChatConstants.OUTGOING;
            int type = cursor1
                    .getInt(cursor1.getColumnIndex("type"));
            int voiceStatus = cursor1.getInt(cursor1.getColumnIndex("voice_status"));
            if (!isFromMe
                    && ChatConstants.TYPE_VOICE == type
                    && ChatConstants.VOICE_UNREAD == voiceStatus) {
                return i;
            }
        }
        return -1;
    }

    /**
     * TYPE_HEALTH_KNOWLEDGE
     *
     * @param holder
     * @param message
     */
    private void healthKnowledgeCustomView(ViewHolder holder, String message) {
        ChatItemLayout_HealthKnowledge healthKnowledge = new ChatItemLayout_HealthKnowledge(mActivity);
        healthKnowledge.setMessage(mActivity, message);
        holder.container.addView(healthKnowledge);
    }

    /**
     * 显示医生端发送的一段话
     *
     * @param holder
     * @param message
     */
    private void healthManagerGreetingsCustomView(ViewHolder holder, String message) {
        ChatItemLayout_HealthManagerGreetings healthManagerGreetings = new ChatItemLayout_HealthManagerGreetings(mActivity);
        holder.container.addView(healthManagerGreetings);
    }

    /**
     * 设置开方审核通过msg
     *
     * @param holder
     * @param message
     */
    private void drugAuditPassCustomView(ViewHolder holder, String message) {
        ChatItemDrugAuditPassLayout drugAuditPass = new ChatItemDrugAuditPassLayout(mActivity);
        holder.container.setVisibility(View.GONE);
        holder.tvSystemMsg.setText(message);
    }

    /**
     * 设置选择取药药店自定义View
     *
     * @param holder
     * @param message
     */
    private void setSelectDrugstoreMsg(ViewHolder holder, String message) {
        ChatItemLayout_PreviewMsg chatItemLayout_previewMsg = new ChatItemLayout_PreviewMsg(mActivity);
        chatItemLayout_previewMsg.setTipMessage(message);
        chatItemLayout_previewMsg.setGotoDetailText("点击进入 >");
        chatItemLayout_previewMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity.getGetDrugWay() == 0) {
                    showSelectDrugstoreDialog();
                } else {
                    CoreToastUtil.showShort("您已经选择过取药方式了，不能重复选取！");
                }
            }
        });

        holder.container.addView(chatItemLayout_previewMsg);
    }

    /**
     * 显示成功生效的处方信息
     *
     * @param holder
     * @param message
     */
    private void setMakePrescriptionCompletedMsg(ViewHolder holder, String message) {
        ChatItemLayout_PreviewMsg chatItemLayout_previewMsg = new ChatItemLayout_PreviewMsg(mActivity);
        MakePrescriptionMsgBean makePrescriptionMsgBean;
        try {
            String[] params = message.split(";");
            makePrescriptionMsgBean = new MakePrescriptionMsgBean(params[0], params[1], params[2]);
        } catch (Exception e) {
            makePrescriptionMsgBean = new MakePrescriptionMsgBean("",
                    "", mActivity.getString(R.string.chat_msg_make_prescription_completed));
        }
        chatItemLayout_previewMsg.setTipMessage(makePrescriptionMsgBean.getContent());
        chatItemLayout_previewMsg.setGotoDetailText("点击查看 >");
        chatItemLayout_previewMsg.setTag(makePrescriptionMsgBean);
        chatItemLayout_previewMsg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MakePrescriptionMsgBean makePrescriptionMsgBean = (MakePrescriptionMsgBean) v.getTag();
                if (TextUtils.isEmpty(makePrescriptionMsgBean.getVisitId())) {
                    MedicalRecordActivity.startAction(mActivity, MedicalRecordActivity.TYPE_RX);
                } else {
                    RxJumper.startAction(mActivity, makePrescriptionMsgBean.getVisitId());
                }
            }
        });

        holder.container.addView(chatItemLayout_previewMsg);
    }

    /**
     * 显示开方审核通过的信息
     *
     * @param holder
     * @param message
     */
    private void setRxAuditPassView(ViewHolder holder, String message) {
        ChatItemRxAuditPassLayout chatItemRxAuditPassLayout = new ChatItemRxAuditPassLayout(mActivity);
        String detailOrderId = "";
        boolean isSignable = false;
        String[] orderInfo = message.split(";");
        if (orderInfo.length != 1) {
            detailOrderId = orderInfo[3];
            isSignable = "1".equals(orderInfo[4]);//1 可以去签收，0 不能去签收
        }

        final String orderId = detailOrderId;
        final boolean isClickable = isSignable;
        chatItemRxAuditPassLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击签收
                if (isClickable) {
                    DrugOrderDetailForSignActivity.startCurrentActivity(mActivity, orderId);
                } else {//跳到处方接口 去下单
                    if (mActivity.mVisitId != null) {
                        RxJumper.startAction(mActivity, mActivity.mVisitId);
                    }
                }
            }
        });
        holder.container.addView(chatItemRxAuditPassLayout);
    }

    /**
     * 设置历史处方消息
     *
     * @param holder
     * @param message
     */
    private void setHistoryPrescriptionMsg(ViewHolder holder, String message) {
        ChatItemLayout_HistoryPrescripton chatItemLayout_historyPrescripton = new ChatItemLayout_HistoryPrescripton(mActivity);
        chatItemLayout_historyPrescripton.setMessage(message);
        holder.container.addView(chatItemLayout_historyPrescripton);
    }

    /**
     * 显示药店消息
     *
     * @param holder
     * @param message
     */
    private void setDrugstoreInfoMsg(ViewHolder holder, String message) {
        ChatItemLayout_MapMsg chatItemLayout_mapMsg = new ChatItemLayout_MapMsg(mActivity);
        chatItemLayout_mapMsg.setMessage(mActivity, message);
        holder.container.addView(chatItemLayout_mapMsg);
    }

    /**
     * 显示文本消息
     *
     * @param holder
     * @param message
     * @param id
     * @param type
     * @param isFromMe
     */
    private void setTextV(final ViewHolder holder, final String message, final String id, final int type, boolean isFromMe) {
        ChatItemLayout_NormalMsg normalMsgLayout = new ChatItemLayout_NormalMsg(mActivity, isFromMe);
        normalMsgLayout.setContent(
                XMPPHelper.convertNormalStringToSpannableString(mActivity,
                        message, false));
        View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // 检测有木有文字需要拷贝
                chatUtil.popView(message, id, type, v, 0);
                return true;
            }
        };
        holder.container.setOnLongClickListener(longClickListener);
        // Mirrors press and release onto the container so the bubble shows its pressed state.
        // Returning false lets the text view still handle the event.
        normalMsgLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    holder.container
                            .setPressed(true);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    holder.container
                            .setPressed(false);
                }

                return false;
            }
        });

        holder.container.addView(normalMsgLayout);
    }

    /**
     * Looks up each child once per inflated view. Any id missing from a layout gives null, which
     * is why the system text view is checked before use.
     */
    private ViewHolder buildHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.container = (RelativeLayout) convertView.findViewById(R.id.chat_container);
        holder.time = (TextView) convertView.findViewById(R.id.datetime);
        holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
        holder.name = (TextView) convertView.findViewById(R.id.name);
        holder.sendFailPic = (TextView) convertView.findViewById(R.id.chat_fail);
        holder.chat_pb = (ProgressBar) convertView.findViewById(R.id.chat_pb);
        holder.voiceTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
        holder.ivVoiceUnread = (ImageView) convertView.findViewById(R.id.iv_voice_unread);
        holder.tvSystemMsg = (TextView) convertView.findViewById(R.id.tv_system_msg);
        return holder;
    }

    @Override
    public int getViewTypeCount() {
        // Matches the three values getItemViewType returns, so recycled views always match the
        // layout a row needs.
        return 3;
    }

    /**
     * Holds the child views of one row so they are found only once. Which fields are non-null
     * depends on the layout that was inflated.
     */
    public static class ViewHolder {
        TextView name;
        RelativeLayout container;
        TextView time;
        ImageView avatar;
        TextView sendFailPic;
        TextView tvSystemMsg;
        ProgressBar chat_pb;
        TextView voiceTime;
        ImageView ivVoiceUnread;

        /**
         * The voice length is also cleared and hidden, since only voice rows show it again.
         */
        public void reset() {
            if (container != null) {
                container.setTag(null);
                container.setOnClickListener(null);
                container.setOnLongClickListener(null);
                container.removeAllViews();
                container.setVisibility(View.VISIBLE);
            }

            if (voiceTime != null) {
                voiceTime.setText("");
                voiceTime.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Changes how incoming rows show the sender, starting from the next bind.
     */
    public void SetIsGroupChat(boolean isGroup) {
        isGroupChat = isGroup;
    }

    /**
     * Builds padding whose width grows with the clip length: two spaces plus one per second,
     * capped at 20 seconds. "7" gives 9 spaces, and "45" gives 22. Text that is not a number
     * throws NumberFormatException.
     */
    private String getVoiceLengthString(String message) {
        StringBuilder sb = new StringBuilder("  ");
        int voiceLength = Integer.parseInt(message);

        if (voiceLength >= 20) {
            voiceLength = 20;
        }

        for (int i = 0; i < voiceLength; i++) {
            sb.append(" ");
        }
        return sb.toString();
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        int direction = cursor.getInt(cursor
                .getColumnIndex("direction"));
        int type = cursor.getInt(cursor
                .getColumnIndex("type"));
        if (direction == ChatConstants.INCOMING) {
            if (!(type == ChatConstants.TYPE_SYSTEM_WAITING_DIAGNOSE || type == ChatConstants.TYPE_PATIENT_INFO
                    || type == -1 || type == ChatConstants.TYPE_ADVANCE_SEND_ORDERS_FINISH || type == ChatConstants.TYPE_SYSTEM_DOCTOR_IS_WRITING_RX
                    || type == ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE || type == ChatConstants.TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT
                    || type == ChatConstants.TYPE_SYSTEM_SERVICE_NORMAL_TIP_MESSAGE || type == ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE
                    || type == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_PASS_CODE || type == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_NO_PASS_CODE)) {
                return 0;
            } else {
                return 2;
            }
        } else {
            return 1;
        }
    }

    /**
     * Returns the row's date column, moving the shared cursor.
     */
    public Long getItemTime(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);

        return cursor.getLong(cursor
                .getColumnIndex("date"));
    }

    /**
     * Builds the three pick-up options and makes each radio button unclickable. It then checks the
     * last one, the no-pay option, before showing the dialog.
     */
    private void showSelectDrugstoreDialog() {
        List<ItemBtnModel> btns = new ArrayList<>();
        btns.add(new ItemBtnModel(GetDrugWayEnum.TAKE_TO_STORE.getWayName(), GetDrugWayEnum.TAKE_TO_STORE.getCode()));
        btns.add(new ItemBtnModel(GetDrugWayEnum.HOME_DELIVEY.getWayName(), GetDrugWayEnum.HOME_DELIVEY.getCode()));
        btns.add(new ItemBtnModel(GetDrugWayEnum.NO_PAY_DRUG.getWayName(), GetDrugWayEnum.NO_PAY_DRUG.getCode()));
        SelectAlertDialog selectAlertDialog = new SelectAlertDialog(mActivity, "我将为您开处方，请选择取药方式", "确定", "取消", btns) {
            @Override
            protected void onPositiveBtnClick(ItemBtnModel itemBtnModel) {

            }
        };

        RadioGroup rgChooseType = selectAlertDialog.getRadioGroup();
        for (int i = 0; i < btns.size(); i++) {
            rgChooseType.getChildAt(i).setClickable(false);
        }
        rgChooseType.check(rgChooseType.getChildAt(btns.size() - 1).getId());
        selectAlertDialog.show();
    }

    /**
     * Replaces the other party's jid, alias and avatar. The service id and type stay as they were.
     */
    public void setDoctorInfo(String jabberID, String alias, String avtarUrl){
        this.mWithJabberID = jabberID;
        this.mWithAlias = alias;
        this.toAvatarUrl = avtarUrl;
    }

    /**
     * On a cache miss, the room-contact provider supplies the alias and avatar, and the contact is
     * cached only if a row exists. The general contact provider then overrides the alias, and
     * fills the avatar only if it is still null; this happens only when a room row was found. A
     * jid with no room row is queried again on every bind.
     */
    private void dealGroupChat(ViewHolder holder, String jabberID) {
        String alias = jabberID;
        if (chatRoomContactMap == null) {
            chatRoomContactMap = new HashMap<>();
        }
        // see if any contact in buffer
        if (chatRoomContactMap.containsKey(jabberID)) {
            alias = chatRoomContactMap.get(jabberID).getAlias();
        } else {
            Cursor cursor = mActivity.getContentResolver().query(
                    ChatRoomContactProvider.CONTENT_URI,
                    null,
                    "jid=?", new String[]{jabberID}, null);
            Contact contact = null;
            if (cursor.moveToFirst()) {
                contact = new Contact();
                contact.setJid(jabberID);
                alias = cursor.getString(cursor.getColumnIndexOrThrow("alias"));
                contact.setAlias(alias);
                String avatar = cursor.getString(cursor.getColumnIndexOrThrow("avatar_url"));
                contact.setAvatar(avatar);
                chatRoomContactMap.put(jabberID, contact);
            }
            cursor.close();

            Cursor cursor1 = mActivity.getContentResolver().query(
                    ContactProvider.CONTENT_URI,
                    null,
                    "jid=?", new String[]{jabberID}, null);
            if (contact != null && cursor1.moveToFirst()) {
                alias = cursor1.getString(cursor1.getColumnIndexOrThrow("alias"));
                contact.setAlias(alias);

                String avatar = cursor1.getString(cursor1.getColumnIndexOrThrow("avatar_url"));
                if (avatar != null && contact.getAvatar() == null) {
                    contact.setAvatar(avatar);
                }
            }
            cursor1.close();
        }

        String show;
        // When no alias was found, the part before the last "@" is shown, so "u123@host" becomes
        // "u123".
        if (jabberID.equals(alias) && !TextUtils.isEmpty(jabberID) && jabberID.lastIndexOf("@") != -1) {
            show = jabberID.substring(0, jabberID.lastIndexOf("@"));
        } else {
            show = alias;
        }
        holder.name.setText(show);
        holder.name.setVisibility(View.VISIBLE);
        // The avatar is loaded only for cached members. Others keep whatever image the recycled
        // row already had.
        if (chatRoomContactMap.containsKey(jabberID)) {
            String avatarUrl = chatRoomContactMap.get(jabberID).getAvatar();
            PhotoGlideUtil.loadCirclePatientAvatar(mActivity, avatarUrl, holder.avatar);
        }
    }

    private void showRepeatCommitDialog(final String id, final String message) {
    }
}
