/*
 * Runs a one-to-one consultation chat screen on top of a bound XMPP service. It loads the stored
 * messages for the current order from a content provider into a list adapter, and sends text,
 * voice, picture and coded special messages. Every send first calls checkCanSentMessage. When the
 * service is missing or not authenticated, the message is still handed to the service with a
 * pending flag and queued in arrayListMessage, and a 60-second timer replays the queue on each
 * one-second tick once the connection is authenticated. Order details fetched over HTTP decide
 * whether the input bar is shown, and event-bus events about the order trigger refetches or close
 * the bar. A static map keyed by instance hash code records which chats are in the foreground, so
 * isChatting can answer from outside the screen.
 */
package cn.sytalor.south.module.chat.feature;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.rxgalleryfinal.bean.MediaBean;
import cn.sytalor.core.rx.RxLifeManager;
import cn.sytalor.core.rx.RxScheduler;
import cn.sytalor.core.util.CoreDgPermissionUtil;
import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.easy.callback.EasyCallback;
import cn.sytalor.http.lib.http.AbstractNetWorkOperationObserver;
import cn.sytalor.http.lib.http.NetWorkOperationUtil;
import cn.sytalor.photo.util.PhotoChooseUtil;
import cn.sytalor.south.module.chat.R;
import cn.sytalor.south.module.chat.consts.ChatEntrance;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.db.ContactProvider;
import cn.sytalor.south.module.chat.db.entitys.TemporaryDB;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.module.chat.utils.ChatMessageHelper;
import cn.sytalor.south.module.chat.utils.FileCache;
import cn.sytalor.south.module.chat.utils.MicroPhoneUtil;
import cn.sytalor.south.module.chat.utils.XmppAccountHelper;
import cn.sytalor.south.module.chat.widget.ChatAdapter2;
import cn.sytalor.south.module.chat.widget.ChatListView;
import cn.sytalor.south.module.chat.widget.CustomerDialog;
import cn.sytalor.south.wind.lib.basic.bean.ChatParams;
import cn.sytalor.south.wind.lib.basic.bean.ConfirmDiagnoseMsgEntity;
import cn.sytalor.south.wind.lib.basic.events.AdvanceSendOrdersFinishEvent;
import cn.sytalor.south.wind.lib.basic.events.DoctorReceiverOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.DoctorRejectOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.DrugAuditNoPassEvent;
import cn.sytalor.south.wind.lib.basic.events.DrugAuditPassEvent;
import cn.sytalor.south.wind.lib.basic.events.EndOfDiagnoseEvent;
import cn.sytalor.south.wind.lib.basic.events.GetChatLogIsNullEvent;
import cn.sytalor.south.wind.lib.basic.events.OthersOrMyselfNotResponseEvent;
import cn.sytalor.south.wind.lib.basic.events.RefreshConsultList;
import cn.sytalor.south.wind.lib.basic.events.RxAuditPassedEvent;
import cn.sytalor.south.wind.lib.basic.events.SendOrReceiverChatMessage;
import cn.sytalor.south.wind.lib.basic.http.Api;
import cn.sytalor.south.wind.lib.basic.http.base.OperationApiResp;
import cn.sytalor.south.wind.lib.basic.http.req.GetInquiryOrderInfoReq;
import cn.sytalor.south.wind.lib.basic.http.req.InquiryOrderOperationReq;
import cn.sytalor.south.wind.lib.basic.http.resp.InquiryInfoData;
import cn.sytalor.south.wind.lib.basic.http.resp.InquiryOrderDetailResp;
import cn.sytalor.south.wind.lib.basic.http.resp.RecommendCommodityItem;
import cn.sytalor.south.wind.lib.basic.util.SelectRecommendCommodityUtil;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;
import cn.sytalor.widget.dialog.WtCustomAlertDialog;

import com.sytalor.common.helper.CommDelayDoHelper;
import com.sytalor.common.interfaces.CommSimpleCallBack;
import com.sytalor.common.utils.CommKeyboardUtil;
import com.sytalor.common.widget.CommExcludeEmojiEditText;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.jivesoftware.smack.packet.Message;

/**
 * 主聊天界面，负责聊天列表的绘制
 *
 */
@SuppressWarnings("deprecation")
public class ChatActivity extends XmppBaseActivity implements View.OnTouchListener, View.OnClickListener,
        AdapterView.OnItemClickListener, SensorEventListener, ChatListView.OnRefreshListener {

    /**
     * Extra key for the ChatParams parcelable; the startAction variants write it and getIntentData
     * reads it.
     */
    public static final String INTENT_PARAMS = "intent_params";
    private static final int REQUEST_SELECT_RECEIVE_ADDRESS = 23456;
    private static final int REQUEST_GOTO_EVALUATE = 34567;
    /**
     * Request code for the commodity picker; onActivityResult sends the returned list only for
     * this code with RESULT_OK.
     */
    private static final int SELECT_RECOMMEND_COMMODITY = 441;

    public static final int REQUEST_SELECT_DRUG_STORE = 12345; /* 选择药店的requestCode */
    /**
     * Set to true when an AdvanceSendOrdersFinishEvent for this order arrives, just before the
     * order info is refetched.
     */
    boolean isGetAdvanceSendOrdersFinishEvent;
    /**
     * Latches after the first DrugAuditPassEvent for this order, so repeated events do not refetch
     * order info again.
     */
    private boolean isGetDrugAuditPassMsg;

    private LinearLayout moreChatTypeContainer;
    private View faceTypeSelectContainer;

    /* 推荐 */
    private TextView btnExpertTeam;
    private TextView btnGeneralPractice;

    private ViewPager mFaceViewPager;
    private ImageButton faceDefaultBtn;
    private ImageButton faceLmgBtn;
    private ImageButton facePwBtn;
    private ImageButton faceXeBtn;

    private int mCurrentPage = 0;
    /* 输入框 布局 */
    private RelativeLayout chatBar;
    private Button sendVoiceBtn;
    private CommExcludeEmojiEditText chatTextEt;
    private FrameLayout textInputArea;
    private TextView sendTextBtn;
    private TextView tvServiceResidueCount;
    public String mVisitId;
    /* 底部弹框 */
    private LinearLayout faceContainer;
    private ImageButton faceBtn;
    private ImageButton switchModeBtn;
    private ImageButton btnOther;
    private TextView btnChoosePhoto;
    /* 患者信息 */
    private RelativeLayout rlPatientInfo;
    private TextView tvPatientName;
    private TextView tvPatientAge;
    private TextView tvIllDetail;
    private TextView tvPatientGender;
    /* 评价 */
    private RelativeLayout rlGotoEvaluate;
    private TextView btnGotoEvaluate;

    /**
     * Tracks whether the emoji panel is open; the back-key handler, showOtherBtn and setShowFace
     * all read it to pick a branch.
     */
    private boolean mIsFaceShow = false;

    private boolean isSubmit;
    /* db */
    private static final String[] PROJECTION_FROM = new String[]{"_id", "jid", "date", "type", "direction",
            "message", "room_jid", "packet_id", "room_name", "delivery_status", "service_id",
            "service_type", "voice_status"};
    /**
     * Peer JID. It is set from the intent extra, from the bundle as doctor id plus account suffix,
     * or rebuilt from the user id in handleOrderStatus. Every send uses it as the recipient, and
     * so does the chat key when there is no order.
     */
    public String mWithJabberID = "";
    private String mDoctorName;
    private String mDoctorAvatarUrl;
    private boolean isDebug = false;
    private boolean fromDoctor = false;
    private boolean fromGroupChat = false;
    /**
     * Service id of the consultation. A value of "0" or null switches the provider queries from
     * service_id matching to jid matching.
     */
    private String mOrderId;
    private String mOrderState;
    private String mWithServiceType;

    /**
     * Retry window created in initView2: 60000 ms in total with a tick every 1000 ms, so about 60
     * flush attempts per window.
     */
    private CountDownTimer mAutoRetryTimer;
    /**
     * Threshold in milliseconds; a recording must last longer than this to be sent, otherwise the
     * short-voice warning is shown and the file is deleted.
     */
    public int minVoiceLength = 500;
    /**
     * Created when the activity is constructed, so it posts to the main looper; it runs the
     * delayed order refetch and ChatObserver callbacks.
     */
    private Handler mainHandler = new Handler();
    /**
     * 0 means no retry window is running. checkCanSentMessage sets it to 1; the timer's onFinish,
     * or the retry loop when it cancels the timer on an empty queue, resets it.
     */
    private int timerStatus = 0;

    private AudioManager audioManager = null;
    private SensorManager sensorManager = null;
    /**
     * Proximity sensor; onSensorChanged compares its readings with its maximum range to switch the
     * audio mode.
     */
    private Sensor mSensor = null;
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Set to true whenever history is requested from the server; ChatObserver ends the
     * pull-to-refresh animation only while it is true.
     */
    private boolean refreshStatus = false;

    /**
     * Stays null until the first provider query completes after the service connects, so every use
     * checks for null first.
     */
    ChatAdapter2 adapter = null;
    /**
     * Registered in onResume and unregistered in onPause, so provider changes are observed only
     * while the screen is resumed.
     */
    ChatObserver chatObserver = new ChatObserver();

    private ChatListView chatMessageListView;

    private CommExcludeEmojiEditText etInputWithSystemQuestion;
    private LinearLayout llInputWithSystemQuestion;

    private boolean isFirstObtainOrderInfo = true;

    /**
     * FIFO queue of sends made while offline. setTemporaryDB appends to it, automaticToSendTimer
     * drains it from the head, and the retry timer's onFinish clears it.
     */
    ArrayList<TemporaryDB> arrayListMessage;
    /**
     * Adapter row count last seen; the SendOrReceiverChatMessage handler compares it with the
     * current count to detect new rows.
     */
    private int msgCount;


    /**
     * Fills one pending-send record and appends it to the retry queue. sendType is "Voice",
     * "Picture", "Text" or a decimal special-message code. dataLength holds the voice length in
     * seconds or an empty string. dbId carries the packet id returned by the pending send, and the
     * retry loop passes it back with flag 2.
     */
    public void setTemporaryDB(TemporaryDB temporaryDb, String sendType,
                               String userId, String data, String dataLength,
                               String roomName, String roomJid,
                               String dbId, String serviceId, String serviceType) {
        temporaryDb.setSendType(sendType);
        temporaryDb.setUserId(userId);
        temporaryDb.setData(data);
        temporaryDb.setDataLtngth(dataLength);
        temporaryDb.setRoomName(roomName);
        temporaryDb.setRoomJid(roomJid);
        temporaryDb.setDbId(dbId);
        temporaryDb.setServiceId(serviceId);
        temporaryDb.setServiceType(serviceType);
        arrayListMessage.add(temporaryDb);
    }

    /**
     * Hands the guide countdown subscription back to mRxLifeManager; it is called before a new
     * countdown starts, when one completes, at end of diagnosis and on destroy.
     */
    private void removeCountDown() {
        if (mCountDownDisposable != null) {
            mRxLifeManager.remove(mCountDownDisposable);
        }
    }

    /**
     * Cancelled and set to null in countDownTimerDestroy during onDestroy.
     */
    private CountDownTimer mCountDownTimer = null;

    /**
     * 聊天界面非＋图标显示的其他布局
     */
    private LinearLayout llSystemQuestionBar; /*快捷回复提示语*/
    private TextView tvOptionOne; /*提示语1*/
    private TextView tvOptionTwo;
    private boolean getData2IsNeedApplyPhysicianSuccess = false;

    // ----语音相关----
    private LinearLayout llMicrophone;
    private ImageView ivMicrophone;
    private LinearLayout llMicrophoneCancel; /* 语音取消的布局 */
    private LinearLayout llVoiceWarn; /* 显示语音时长太短的布局 */

    /**
     * Last state reported through doConnectionStatusChange; a value of 0 also triggers an order
     * refetch there.
     */
    private int mConnectionStatus; /* 与openfire的连接状态 */

    /* 当前录音的状态 */
    private static final int STATE_NORMAL = 0x001; /* 按下通话按钮之前的状态 */
    private static final int STATE_RECORDING = 0x002; /* 正在录音 */
    private static final int STATE_CANCEL = 0x003; /* 已取消录音（手指上划） */
    /**
     * Moves from NORMAL to RECORDING on press, between RECORDING and CANCEL as the finger crosses
     * 300 px above the button, and back to NORMAL in stopRecording.
     */
    private int mAudioRecordingState = STATE_NORMAL;

    /**
     * Given to MicroPhoneUtil.updateStatus together with itself and mainHandler, so the utility
     * can repost it to keep refreshing the level icon.
     */
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            MicroPhoneUtil.updateStatus(mRecorder, ivMicrophone, mainHandler, mUpdateMicStatusTimer);
        }
    };

    /**
     * A new file is created for each recording in startRecording; it is deleted when the recording
     * is cancelled or too short.
     */
    File tempVoiceFile = null;
    MediaRecorder mRecorder;

    /**
     * Wall-clock start of the current recording in milliseconds; audioRecording subtracts it to
     * get the duration.
     */
    long startRecordVoiceTime = 0;

    /**
     * Becomes true only after MediaRecorder.start succeeds and false in stopRecording; a release
     * without it sends nothing.
     */
    boolean isRecordingVoice = false;

    /**
     * Maps each instance's hashCode to its chat key. onResume adds an entry and onPause and
     * onDestroy remove it, so only resumed chats are present.
     */
    private static HashMap<Integer, String> CUR_CHAT_TAG = new HashMap<Integer, String>(5);
    /**
     * Set to the latest created instance in onCreate; finishChatting closes that instance.
     */
    private static ChatActivity CUR_CHAT = null;

    protected CoreDgPermissionUtil mCoreDgPermissionUtil;

    private WindowManager.LayoutParams windowManagerParams;
    private InputMethodManager inputMethodManager;
    private float mSensorDistance;
    private int mGetDrugWay = 0;
    /**
     * Collects the Rx subscriptions of this screen; onDestroy clears it.
     */
    private RxLifeManager mRxLifeManager = new RxLifeManager();
    private Disposable mCountDownDisposable;
    /**
     * Time of the newest row the list has scrolled to; a new last row scrolls the list only when
     * it is later than this.
     */
    private Long mLastMsgTime = 0L;

    /**
     * Views wired to mListener in initListener; mListener acts on btn_other, btnExpertTeam and
     * btn_choose_photo, and the other ids match no branch.
     */
    private final int[] ids = {R.id.btn_other, R.id.btnExpertTeam, R.id.btnGeneralPractice, R.id.btn_choose_photo,
            R.id.tvOptionOne};

    private boolean isRepeatCommitting = false;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * Binds every view field; it must run before initView2 and the listeners, which use these
     * fields directly.
     */
    private void fxxkFindViewById() {
        tvServiceResidueCount = (TextView) findViewById(R.id.tv_service_residue_count);
        chatMessageListView = (ChatListView) findViewById(R.id.chat_message_listView);
        faceBtn = (ImageButton) findViewById(R.id.chat_face_btn);
        faceContainer = (LinearLayout) findViewById(R.id.face_container);
        mFaceViewPager = (ViewPager) findViewById(R.id.face_pager);
        faceTypeSelectContainer = findViewById(R.id.face_type_select_container);
        faceDefaultBtn = (ImageButton) findViewById(R.id.face_btn_default);
        faceLmgBtn = (ImageButton) findViewById(R.id.face_btn_lmg);
        facePwBtn = (ImageButton) findViewById(R.id.face_btn_pw);
        faceXeBtn = (ImageButton) findViewById(R.id.face_btn_xe);
        moreChatTypeContainer = (LinearLayout) findViewById(R.id.chat_more_type_container);
        switchModeBtn = (ImageButton) findViewById(R.id.chat_mode_btn);
        btnOther = (ImageButton) findViewById(R.id.btn_other);
        sendVoiceBtn = (Button) findViewById(R.id.chat_send_voice_btn);
        textInputArea = (FrameLayout) findViewById(R.id.text_input_area);
        chatBar = (RelativeLayout) findViewById(R.id.chat_bar);
        sendTextBtn = (TextView) findViewById(R.id.chat_send_text_btn);
        chatTextEt = (CommExcludeEmojiEditText) findViewById(R.id.chat_text_input);
        btnChoosePhoto = (TextView) findViewById(R.id.btn_choose_photo);
        llMicrophone = (LinearLayout) findViewById(R.id.llMicrophone);
        ivMicrophone = (ImageView) findViewById(R.id.ivMicrophone);
        tvNewMessageTips = (TextView) findViewById(R.id.tv_new_message_tips);
        llMicrophoneCancel = (LinearLayout) findViewById(R.id.llMicrophoneCancel);
        llVoiceWarn = (LinearLayout) findViewById(R.id.llVoiceWarn);
        rlPatientInfo = (RelativeLayout) findViewById(R.id.rlPatientInfo);
        tvPatientName = (TextView) findViewById(R.id.tv_patient_name);
        tvPatientAge = (TextView) findViewById(R.id.tv_patient_age);
        tvIllDetail = (TextView) findViewById(R.id.tv_ill_detail);
        tvPatientGender = (TextView) findViewById(R.id.tv_patient_gender);
        rlGotoEvaluate = (RelativeLayout) findViewById(R.id.rlGotoEvaluate);
        btnGotoEvaluate = (TextView) findViewById(R.id.btn_goto_evaluate);
        llSystemQuestionBar = (LinearLayout) findViewById(R.id.llSystemQuestionBar);
        tvOptionOne = (TextView) findViewById(R.id.tvOptionOne);
        tvOptionTwo = (TextView) findViewById(R.id.tvOptionTwo);
        llInputWithSystemQuestion = (LinearLayout) findViewById(R.id.llInputWithSystemQuestion);
        etInputWithSystemQuestion = (CommExcludeEmojiEditText) findViewById(R.id.etInputWithSystemQuestion);
        btnExpertTeam = (TextView) findViewById(R.id.btnExpertTeam);
        btnGeneralPractice = (TextView) findViewById(R.id.btnGeneralPractice);
    }

    /**
     * The back key first resets the base back handling, and the default handling still runs
     * afterwards because super's result is returned.
     */
    @Override
    public boolean onKeyDown(int keyCode, @NotNull KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            resetBackEvent();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    @SuppressLint("InvalidWakeLockTag")
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        mCoreDgPermissionUtil = new CoreDgPermissionUtil(this);
        // Registers with the bus before any network call, so order events that arrive during setup
        // reach this instance.
        EventBus.getDefault().register(this);
        CUR_CHAT = this;
        fxxkFindViewById();
        // The input method service is taken from the edit text's context and used for all keyboard
        // show and hide calls on chatTextEt.
        this.inputMethodManager = ((InputMethodManager) this.chatTextEt.getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE));
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Proximity screen-off wake lock created from the power service for use alongside the
        // proximity sensor.
        wakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "MyPower");
        // The queue must exist before initView2 builds the retry timer, because the timer's
        // onFinish clears it.
        arrayListMessage = new ArrayList<TemporaryDB>();

        // Intent data comes first, because initView2 and markAsRead depend on the order id, group
        // flag and JID it sets.
        getIntentData();
        initView2();
        ChatMessageHelper.markAsRead(this, fromGroupChat, mWithJabberID, mOrderId);
        // Order info is fetched only when an order id is present; the result decides the peer JID
        // and whether the input bar shows.
        if (!TextUtils.isEmpty(mOrderId)) {
            getInquiryOrderInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this chat's key so isChatting reports it while the screen is in the
        // foreground.
        resumeChatting(this, mOrderId, mWithJabberID);

        this.getContentResolver().registerContentObserver(ChatProvider.CONTENT_URI, true,
                chatObserver);
        if (!TextUtils.isEmpty(mWithJabberID) && xmppService != null) {
            // Clears the service notification for this peer, since the conversation is now
            // visible.
            this.xmppService.clearNotification(mWithJabberID);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops provider callbacks while paused; onResume registers the observer again.
        this.getContentResolver().unregisterContentObserver(chatObserver);

        if (adapter != null)
            adapter.control();
        // Removing the key makes isChatting return false for this chat while it is not in the
        // foreground.
        clearChat(this);
    }

    @Override
    protected void onDestroy() {
        mRxLifeManager.clear();
        EventBus.getDefault().unregister(this);
        // Marks messages read again on exit, covering messages that arrived while the screen was
        // open.
        ChatMessageHelper.markAsRead(this, fromGroupChat, mWithJabberID, mOrderId);
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();

        }
        // Losing window focus already unbinds in onWindowFocusChanged, so the unbind here runs
        // only when the window still had focus.
        if (hasWindowFocus()) {
            unbindXMPPService();
        }

        if (adapter != null) {
            adapter.control();
        }
        clearChat(this);
        cancelSensorManager();
        countDownTimerDestroy();
        // Cancelling the retry timer stops further ticks from calling the service after destroy.
        if (null != mAutoRetryTimer) {
            mAutoRetryTimer.cancel();
            mAutoRetryTimer = null;
        }
        removeCountDown();
        super.onDestroy();
    }

    /**
     * 判断是否正在与jid联系人聊天
     */
    public static boolean isChatting(String callOrderId, String jid) {
        // An empty order id becomes "0", so the key is built from "0" plus the JID. For example,
        // no order and JID "Doc1@host" gives "0doc1@host", which becomes "0doc1", while order
        // "AB12" gives "ab12". The same rule is used in resumeChatting, so both keys match.
        if (TextUtils.isEmpty(callOrderId)) {
            callOrderId = "0";
        }

        String chatKey = !"0".equals(callOrderId) ? dealJIDDiff(callOrderId.toLowerCase())
                : dealJIDDiff((callOrderId + jid).toLowerCase());
        return CUR_CHAT_TAG.containsValue(chatKey);
    }

    /**
     * 结束当前聊天页面
     */
    public static void finishChatting() {
        // Finishes the instance stored in CUR_CHAT, if any; nothing happens before the first
        // onCreate.
        if (CUR_CHAT != null) {
            CUR_CHAT.finish();
        }
    }

    /**
     * 聊天界面resume调用
     */
    private static void resumeChatting(ChatActivity activity, String serviceId, String jid) {
        // Builds the chat key with the same rule as isChatting and stores it under this instance's
        // hashCode, so two open instances keep separate entries.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = "0";
        }

        String chatKey = !"0".equals(serviceId) ? dealJIDDiff(serviceId.toLowerCase())
                : dealJIDDiff((serviceId + jid).toLowerCase());
        CUR_CHAT_TAG.put(activity.hashCode(), chatKey);
    }

    /**
     * 聊天界面pause调用
     */
    private static void clearChat(ChatActivity chatActivity) {
        // Only this instance's entry is removed; other instances keep their keys.
        CUR_CHAT_TAG.remove(chatActivity.hashCode());
    }

    /**
     * 去掉第一个@符号及其后的内容
     *
     * @param jid 要操作的字符串
     * @return 替换之后的字符串
     */
    private static String dealJIDDiff(String jid) {
        // The regex removes everything from the first "@" to the end of the line; for example
        // "0doc1@host/res" becomes "0doc1".
        return Pattern.compile("@.*").matcher(jid).replaceAll("");
    }

    /**
     * Passes only the order id; the peer JID is then rebuilt from the order's user id in
     * handleOrderStatus.
     */
    public static void startPage(Context activity, String serviceId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra(ChatEntrance.KEY_ORDER_ID, serviceId); // 跳转传参不传jid
        activity.startActivity(intent);
    }

    @Deprecated
    public static void startAction(Context context, Uri uri, ChatParams params) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.setData(uri);
        // The uri string doubles as the chat JID extra read in getIntentData.
        intent.putExtra(ChatEntrance.KEY_CHAT_JID, uri.toString());
        intent.putExtra(INTENT_PARAMS, params);
        context.startActivity(intent); // 废弃
    }

    @Deprecated
    public static void startActionNewTask(Context context, Uri uri, ChatParams params) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.setData(uri);
        intent.putExtra(ChatEntrance.KEY_CHAT_JID, uri.toString());
        intent.putExtra(INTENT_PARAMS, params);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent); // intent.setFlags，废弃
    }

    /**
     * A new intent for the same order id is ignored. Any other order id, or an intent without
     * extras (treated as an empty id), finishes this screen and opens a fresh one.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String orderId;

        if (intent.getExtras() != null) {
            orderId = intent.getExtras().getString(ChatEntrance.KEY_ORDER_ID);

            if (mOrderId.equals(orderId)) {
                return;
            }
        } else {
            orderId = "";
        }

        finish();
        startPage(this, orderId);
    }

    @Override
    protected void onServiceConnected() {
        CoreLogUtil.i(TAG, "ChatActivity->onServiceConnected()");
        getIntent().getStringExtra("type");
        // Pushes the current order id and service type into the service before the adapter is
        // built.
        this.xmppService.setServiceId(mOrderId);
        this.xmppService.setServiceType(mWithServiceType);

        // Group chats get no adapter here; one-to-one chats load their messages through
        // setChatAdapter.
        if (!fromGroupChat) {
            setChatAdapter();
        }

        if (!TextUtils.isEmpty(mWithJabberID)) {
            this.xmppService.clearNotification(mWithJabberID);
        }

    }

    /**
     * Requests server history for this order between the local account and the peer, with time
     * passed as text. The local JID is the stored XMPP account plus a fixed domain. Nothing is
     * requested without an order id or a peer JID. Setting refreshStatus lets ChatObserver end the
     * refresh animation when the rows land.
     */
    public void getChatLogs(Long time) {
        if (mOrderId != null && !TextUtils.isEmpty(mWithJabberID)) {
            refreshStatus = true;
            ArrayList<HashMap<String, Object>> chatUserList = new ArrayList<HashMap<String, Object>>();
            HashMap<String, Object> item = new HashMap<String, Object>();
            item.put("jid1", SharedPreferenceUtil.getString("XMPP_ACCOUNT") + "@cluster.openfire");
            item.put("jid2", mWithJabberID);
            chatUserList.add(item);
            String timeText = time.toString();
            xmppService.GetChatLogs(chatUserList, timeText, "1", mOrderId, "");

        }
    }

    /**
     * 绑定xmpp服务
     */
    @Override
    protected void bindXMPPService() {
        // BIND_AUTO_CREATE creates the service if it is not running; onServiceConnected follows
        // once the binding completes.
        bindService(new Intent(this, XMPPService.class), mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * 解绑xmpp服务
     */
    @Override
    protected void unbindXMPPService() {
        // unbindService throws IllegalArgumentException when the connection is not bound; catching
        // it allows repeated unbinds from focus changes and onDestroy.
        try {
            unbindService(mServiceConnection);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "XMppService wasn't bound!");
        }
    }


    /**
     * 注册传感器管理器
     */
    public void registerSensorManager() {
        // onSensorChanged receives proximity readings only after this registration.
        sensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * 取消注册传感器
     */
    public void cancelSensorManager() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    /**
     * Binding follows window focus, so dialogs or the notification shade cause unbind and rebind
     * cycles. Each rebind can run onServiceConnected again, and setChatAdapter builds an adapter
     * only while adapter is null.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            bindXMPPService();
        } else {
            unbindXMPPService();
        }
    }

    /**
     * Builds the provider query for this conversation. With order id "0", rows must match both the
     * peer jid and service_id "0". With a real id such as "A12", only service_id "A12" is matched,
     * whatever the jid. Group rows, which have a room_jid, are excluded in both cases.
     */
    private void setChatAdapter() {
        String selection;
        String[] selectionArgs;
        if (("0".equals(mOrderId)) || mOrderId == null) {
            selection = "jid=? AND room_jid IS NULL AND service_id=?";
            selectionArgs = new String[]{String.valueOf(mWithJabberID), String.valueOf(mOrderId)};
        } else {
            selection = "room_jid IS NULL AND service_id=?";
            selectionArgs = new String[]{mOrderId};
        }

        CoreLogUtil.i("WTF", "selection = " + selection);
        // AsyncQueryHandler runs the query off the main thread and calls onQueryComplete on the
        // thread that created it, here the main thread.
        final AsyncQueryHandler asyncQueryHandler = new AsyncQueryHandler(getContentResolver()) {

            @Override
            protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                Cursor cursor2 = getContentResolver().query(ContactProvider.CONTENT_URI, null, "jid=?",
                        new String[]{String.valueOf(mWithJabberID)}, null);

                // An empty local history triggers a server fetch from the current time.
                if (cursor.getCount() == 0) {
                    getChatLogs(System.currentTimeMillis());
                }

                // The avatar stored for the peer in the contact table replaces the one from the
                // intent.
                if (cursor2.moveToNext()) {
                    mDoctorAvatarUrl = cursor2.getString(cursor2.getColumnIndex("avatar_url"));
                }

                cursor2.close();

                // Only the first completed query builds the adapter; later completions leave the
                // existing adapter and its cursor in place.
                if (adapter == null) {
                    adapter = new ChatAdapter2(ChatActivity.this, cursor, PROJECTION_FROM,
                            mDoctorAvatarUrl, xmppService, mWithJabberID, mDoctorName,
                            mOrderId, mWithServiceType);
                    msgCount = adapter.getCount();
                    chatMessageListView.setAdapter(adapter);
                    // With at least one row, the list jumps to the last row and remembers its time
                    // for later scroll decisions.
                    if (msgCount > 0) {
                        mLastMsgTime = adapter.getItemTime(msgCount - 1);
                        chatMessageListView.setSelection(msgCount - 1);
                    }
                }
            }
        };

        // Token 0 and a null cookie, since one query type is issued; a null sort order leaves row
        // order to the provider's default.
        asyncQueryHandler.startQuery(0, null, ChatProvider.CONTENT_URI, PROJECTION_FROM, selection,
                selectionArgs, null);
    }

    /**
     * Reads the order id and builds the peer JID as doctor id plus the account suffix from the
     * bundle.
     */
    @Override
    public void getBundleData(@NotNull final Bundle bundle) {
        super.getBundleData(bundle);
        mOrderId = bundle.getString(ChatEntrance.KEY_ORDER_ID);
        mWithJabberID = bundle.getString(ChatEntrance.KEY_DOCTOR_ID) + XmppAccountHelper.ACCOUNT_SUFFIX;
    }

    /**
     * 读取Intent中的聊天参数
     */
    private void getIntentData() {
        // The JID comes from the extra; all other fields come from ChatParams, and without params
        // they keep their defaults.
        Intent intent = getIntent();
        mWithJabberID = intent.getStringExtra(ChatEntrance.KEY_CHAT_JID);
        CoreLogUtil.i(TAG, "jid = " + mWithJabberID);
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            ChatParams params = bundle.getParcelable(INTENT_PARAMS);
            if (null == params) {
                return;
            }

            mDoctorName = params.alias;
            mDoctorAvatarUrl = params.avatar;
            fromGroupChat = params.fromGroupChat;
            mOrderId = params.service_id;
            mWithServiceType = params.service_type;
            mOrderState = params.service_state;
            isDebug = params.isDebug;
        }
    }

    /**
     * Wires the input bar: list touches, send and evaluate clicks, emoji and mode toggles, the
     * voice button, and the retry timer.
     */
    @SuppressLint("ClickableViewAccessibility")
    protected void initView2() {
        btnExpertTeam.setVisibility(View.VISIBLE);
        btnGeneralPractice.setVisibility(View.INVISIBLE);
        this.windowManagerParams = getWindow().getAttributes();
        // The keyboard starts hidden on entry; it appears only when the text box is tapped or
        // focused.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /* 触摸列表时收起键盘 */
        chatMessageListView.setOnTouchListener(this);
        chatMessageListView.setonRefreshListener(this);
        sendTextBtn.setOnClickListener(this);
        rlPatientInfo.setOnClickListener(this);
        // The emoji button toggles the panel through swithFace, which also closes the more panel.
        faceBtn.setOnClickListener(view -> swithFace());

        // Tapping the text box closes both the more panel and the emoji panel.
        chatTextEt.setOnClickListener(view -> {
            moreChatTypeContainer.setVisibility(View.GONE);
            btnOther.setSelected(false);
            setShowFace(false);
        });

        // Back is consumed while the soft input mode reads as visible or the emoji panel is open.
        // The emoji panel then closes and the keyboard is shown instead of leaving the screen.
        chatTextEt.setOnKeyListener((view, keyCode, event) -> {
            if ((keyCode == KeyEvent.KEYCODE_BACK)
                    && ((windowManagerParams.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) || mIsFaceShow)) {

                faceContainer.setVisibility(View.GONE);
                mIsFaceShow = false;
                inputMethodManager.showSoftInput(chatTextEt, 0);
                return true;
            }
            return false;
        });

        // On gaining focus, the send button replaces "+" only if text is present, and the more
        // panel closes.
        chatTextEt.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                if (chatTextEt.getText().length() > 0) {
                    btnOther.setVisibility(View.GONE);
                    sendTextBtn.setVisibility(View.VISIBLE);
                } else {
                    btnOther.setVisibility(View.VISIBLE);
                    sendTextBtn.setVisibility(View.GONE);
                }
                moreChatTypeContainer.setVisibility(View.GONE);
                btnOther.setSelected(false);
            }
        });

        // The send button is visible and enabled only when the box has text, and "+" takes its
        // place otherwise. Whitespace-only text still shows it, but sendTextMessage trims and
        // ignores that.
        chatTextEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    sendTextBtn.setEnabled(true);
                    sendTextBtn.setVisibility(View.VISIBLE);
                    btnOther.setVisibility(View.GONE);
                } else {
                    sendTextBtn.setEnabled(false);
                    sendTextBtn.setVisibility(View.GONE);
                    btnOther.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }
        });

        // Setting empty text fires afterTextChanged once, so the buttons start in the no-text
        // state.
        chatTextEt.setText("");

        switchModeBtn.setOnClickListener(view -> switchVoiceMode());
        // With the record permission granted, every touch event goes to audioRecording. Without
        // it, the permission request is made once per press, on ACTION_DOWN, and false is
        // returned.
        sendVoiceBtn.setOnTouchListener((view, motionEvent) -> {
            if (mCoreDgPermissionUtil.isHasPermission("android.permission.RECORD_AUDIO")) {
                return audioRecording(motionEvent);
            }
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                mCoreDgPermissionUtil.checkDgPermission(new String[]{"android.permission.RECORD_AUDIO"});
            }
            return false;
        });

        btnGotoEvaluate.setOnClickListener(this);
        // Each tick tries to flush the queue. onFinish drops whatever is still unsent and resets
        // timerStatus, so the next offline send opens a new 60-second window.
        mAutoRetryTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                automaticToSendTimer();
            }

            @Override
            public void onFinish() {
                arrayListMessage.clear();
                timerStatus = 0;
            }

        };
    }

    /**
     * Counts down from time in milliseconds with one emission per second, starting at once. For
     * example, time 5500 takes 6 emissions with remaining times 5500, 4500 and so on down to 500.
     * A negative time only cancels the previous countdown. On completion the input bar and more
     * panel are hidden.
     */
    private void countTimeWithGuideState(final long time) {
        removeCountDown();
        if (time < 0) {
            return;
        }

        // take(time / 1000 + 1) includes the emission at second 0, so the count of emissions
        // covers both ends.
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(time / 1000 + 1)
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mCountDownDisposable = d;
                        mRxLifeManager.add(d);
                    }

                    @Override
                    public void onNext(Long second) {
                        long ms = time - second * 1000;
                        getFormatTime(ms);
                    }

                    @Override
                    public void onComplete() {
                        switch (mWithServiceType) {
                            case "11":
                            case "9":
                            case "10":
                            case "4":
                                break;
                            default:
                                break;
                        }
                        chatBar.setVisibility(View.GONE);
                        moreChatTypeContainer.setVisibility(View.GONE);

                        removeCountDown();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    @NonNull
    private String getFormatTime(long remainTime) {
        String formatDateTime;
        long second = (remainTime / 1000) % 60;
        long minute = (remainTime / 1000 / 60);
        long hour = minute / 60;

        if (hour > 0) {
            minute = minute % 60;
            formatDateTime = String.format("%2d:%2d:%02d", hour, minute, second);
        } else {
            formatDateTime = String.format("%2d:%02d", minute, second);
        }
        return formatDateTime;
    }

    /**
     * Switches to text mode, then toggles the "+" panel. When it is closed, it asks the keyboard
     * to hide and shows the panel only once hidden; when it is open, it closes it and brings the
     * keyboard back.
     */
    public void showOtherBtn() {
        sendVoiceBtn.setVisibility(View.GONE);
        textInputArea.setVisibility(View.VISIBLE);
        switchModeBtn.setImageResource(R.drawable.chat_voice_mode_selector);
        if (moreChatTypeContainer.getVisibility() == View.GONE) {
            // A ResultReceiver with no handler is called on an arbitrary thread, so the view
            // changes are posted with runOnUiThread once RESULT_HIDDEN arrives.
            boolean result = inputMethodManager.hideSoftInputFromWindow(chatTextEt
                            .getWindowToken(), 0,
                    new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                                runOnUiThread(() -> {
                                    btnOther.setVisibility(View.VISIBLE);
                                    btnOther.setSelected(true);
                                    moreChatTypeContainer.setVisibility(View.VISIBLE);
                                    sendTextBtn.setVisibility(View.GONE);
                                    faceContainer.setVisibility(View.GONE);
                                });
                            }
                        }
                    });


            // When no hide request was sent, no RESULT_HIDDEN is awaited. The panel is shown
            // directly, or it replaces the emoji panel if that was open.
            if (!result && !mIsFaceShow) {
                btnOther.setVisibility(View.VISIBLE);
                btnOther.setSelected(true);
                moreChatTypeContainer.setVisibility(View.VISIBLE);
                sendTextBtn.setVisibility(View.GONE);
                faceContainer.setVisibility(View.GONE);
            } else if (!result) {
                moreChatTypeContainer.setVisibility(View.VISIBLE);
                faceContainer.setVisibility(View.GONE);
                mIsFaceShow = false;
                faceBtn.setSelected(false);
            }
        } else {
            // When the panel was already open, this closes it, restores the keyboard and swaps in
            // the send button when text is present.
            inputMethodManager.showSoftInput(chatTextEt, 0);
            if (chatTextEt.getText().length() > 0) {
                btnOther.setVisibility(View.GONE);
                sendTextBtn.setVisibility(View.VISIBLE);
            }
            btnOther.setSelected(false);
            moreChatTypeContainer.setVisibility(View.GONE);
            setShowFace(false);
        }
    }

    /**
     * Drives press-to-talk. A press starts recording, dragging well above the button marks a
     * cancel, and release either discards the file or sends it, online or queued. It always
     * returns false, so the Button's own onTouchEvent still runs and, being clickable, keeps the
     * later MOVE and UP events. Any exception, such as a failed start or stop, is printed and the
     * event is not consumed.
     */
    public boolean audioRecording(MotionEvent motionEvent) {
        try {
            CoreLogUtil.e(TAG, "audioRecording：event = " + motionEvent.getAction());
            if (adapter != null)
                adapter.control();

            final int[] location1 = new int[2];
            sendVoiceBtn.getLocationInWindow(location1); //获取在当前窗口内的绝对坐标

            if ((motionEvent.getAction() == MotionEvent.ACTION_UP)
                    || (motionEvent.getAction() == MotionEvent.ACTION_CANCEL)) { /* 松开手指或事件取消 */
                // A cancelled recording deletes its file before stopping; the cancel overlay is
                // then hidden.
                if (mAudioRecordingState == STATE_CANCEL) {
                    CoreLogUtil.e(TAG, "取消录制");
                    tempVoiceFile.delete();
                    stopRecording();
                    llMicrophoneCancel.setVisibility(View.GONE);
                } else if (mAudioRecordingState == STATE_RECORDING) { /* 松开手指，发送消息 */

                    // A release without a successful start sends nothing.
                    if (!isRecordingVoice)
                        return false;

                    CoreLogUtil.i(TAG, "录音完成");
                    stopRecording();

                    // For example, 2700 ms gives 2 s; 800 ms is over the 500 ms threshold and is
                    // sent with its 0 s raised to 1; 400 ms shows the warning and deletes the
                    // file.
                    long time = System.currentTimeMillis() - startRecordVoiceTime;
                    Long voiceLength = time / 1000;

                    if (voiceLength < 1) {
                        voiceLength = 1L;
                    }

                    // Only a non-empty file that exists is sent or checked for length; otherwise
                    // the release does nothing more.
                    if (tempVoiceFile != null && tempVoiceFile.exists()
                            && tempVoiceFile.length() > 0) {

                        // Sends with flag 0 on a live connection. Otherwise it sends with flag 1
                        // and queues the returned packet id, so the retry loop can resend it with
                        // flag 2.
                        if (time > minVoiceLength) {
                            if (checkCanSentMessage()) {
                                xmppService.sendVoiceMessage(mWithJabberID, tempVoiceFile,
                                        voiceLength, null, null, 0, "", mOrderId,
                                        mWithServiceType);
                            } else {
                                String packetID2 = xmppService.sendVoiceMessage(mWithJabberID,
                                        tempVoiceFile, voiceLength, null, null, 1, "", mOrderId,
                                        mWithServiceType);
                                TemporaryDB temporaryDb = new TemporaryDB();
                                setTemporaryDB(temporaryDb, "Voice", mWithJabberID,
                                        tempVoiceFile.getAbsolutePath(), voiceLength + "", null,
                                        null, packetID2, mOrderId, mWithServiceType);
                            }

                        } else {
                            // The short-voice warning hides itself after a delay through
                            // CommDelayDoHelper; the null check covers the view being gone by
                            // then.
                            llVoiceWarn.setVisibility(View.VISIBLE);
                            CommDelayDoHelper.delayWithUIThread(1, () -> {
                                if (llVoiceWarn != null) {
                                    llVoiceWarn.setVisibility(View.GONE);
                                }
                            });

                            if (tempVoiceFile != null && tempVoiceFile.exists()) {
                                tempVoiceFile.delete();
                            }
                        }
                    }
                }
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN
                    && mAudioRecordingState == STATE_NORMAL) { /* 按住通话按钮 开始录音 */
                CoreLogUtil.i(TAG, "开始录音");
                sendVoiceBtn.setText(R.string.chat_press_up_send_voice);
                startRecording();
                startRecordVoiceTime = System.currentTimeMillis();
                mAudioRecordingState = STATE_RECORDING;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) { /* 向上滑动手指 取消录制 */
                // getY is relative to the button, so a value below -300 means more than 300 px
                // above its top. For example, y = -350 marks a cancel and y = -100 returns to
                // recording.
                if ((motionEvent.getY() < -300)) {
                    mAudioRecordingState = STATE_CANCEL;
                    llMicrophone.setVisibility(View.GONE);
                    llMicrophoneCancel.setVisibility(View.VISIBLE);
                } else {
                    mAudioRecordingState = STATE_RECORDING;
                    llMicrophone.setVisibility(View.VISIBLE);
                    llMicrophoneCancel.setVisibility(View.GONE);
                }
            }

            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * On each tick, when checkCanSentMessage reports an authenticated service, sends every queued
     * item from the head, picking the service method by sendType and passing flag 2 with the
     * stored packet id. While still offline, nothing is sent and the items wait for the next tick.
     */
    public void automaticToSendTimer() {

        if (checkCanSentMessage()) {

            while (arrayListMessage.size() > 0) {
                /* 获取要补发的数据，进行补发 */
                TemporaryDB temporaryDb = arrayListMessage.get(0);
                if (temporaryDb.getSendType().equals("Voice")) {
                    File tempFileVoice = new File(temporaryDb.getData());
                    // Voice and video lengths were stored as decimal strings and are parsed back
                    // to Long here.
                    Long voiceLength = Long.parseLong(temporaryDb.getDataLtngth());
                    xmppService.sendVoiceMessage(temporaryDb.getUserId(), tempFileVoice,
                            voiceLength, temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    // Removing the head after each send ends the loop. Once the queue is empty,
                    // the timer is cancelled and timerStatus reset, so a later offline send starts
                    // a new window.
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }
                } else if (temporaryDb.getSendType().equals("Case")) {
                    xmppService.sendCaseMessage(temporaryDb.getUserId(), temporaryDb.getData(),
                            temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }
                } else if (temporaryDb.getSendType().equals("Video")) {
                    File tempVideoFile = new File(temporaryDb.getData());
                    Long videoLength = Long.parseLong(temporaryDb.getDataLtngth());
                    xmppService.sendVideoMessage(temporaryDb.getUserId(), tempVideoFile,
                            videoLength, temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }
                } else if (temporaryDb.getSendType().equals("Picture")) {
                    File tempPictureFile = new File(temporaryDb.getData());
                    xmppService.sendPictureMessage(temporaryDb.getUserId(), tempPictureFile,
                            temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }

                } else if (temporaryDb.getSendType().equals("Text")) {
                    xmppService.sendTextMessage(temporaryDb.getUserId(), temporaryDb.getData(),
                            temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }
                } else {
                    /* 特殊消息的类型为消息码 */
                    xmppService.sendSpecialMsg(Integer.parseInt(temporaryDb.getSendType()),
                            temporaryDb.getUserId(), temporaryDb.getData(),
                            temporaryDb.getRoomName(), temporaryDb.getRoomJid(), 2,
                            temporaryDb.getDbId(), temporaryDb.getServiceId(),
                            temporaryDb.getServiceType());
                    this.arrayListMessage.remove(0);
                    if (arrayListMessage.size() == 0) {
                        mAutoRetryTimer.cancel();
                        timerStatus = 0;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles the send button and the evaluate button. The evaluation page gets the order id
        // and the doctor id taken from the peer JID.
        int id = v.getId();
        if (id == R.id.chat_send_text_btn) {
            sendTextMessage();
        } else if (id == R.id.btn_goto_evaluate) {
            String doctorIdFromJid = XmppAccountHelper.getDoctorIdFromJid(mWithJabberID);
            SendEvaluationActivity.startCurrentAct(this, mOrderId, doctorIdFromJid, REQUEST_GOTO_EVALUATE);
        }
    }


    /**
     * 设置表情显示与否
     */
    private void swithFace() {
        // Opening the emoji panel also deselects "+" and closes the more panel, so only one bottom
        // panel shows at a time.
        if (mIsFaceShow) {
            setShowFace(false);
        } else {
            setShowFace(true);
            btnOther.setSelected(false);
            moreChatTypeContainer.setVisibility(View.GONE);
        }
    }

    /**
     * 设置表情显示与隐藏
     */
    private void setShowFace(boolean showFace) {
        if (showFace) {
            // Same handshake as showOtherBtn: when a hide request was sent, the emoji panel
            // appears only after the keyboard is hidden. The receiver has no handler, so the view
            // work is posted with runOnUiThread.
            boolean result = inputMethodManager.hideSoftInputFromWindow(chatTextEt
                            .getWindowToken(), 0,
                    new ResultReceiver(null) {
                        @Override
                        protected void onReceiveResult(int resultCode, Bundle resultData) {
                            super.onReceiveResult(resultCode, resultData);
                            if (resultCode == InputMethodManager.RESULT_HIDDEN) {
                                runOnUiThread(() -> faceContainer.setVisibility(View.VISIBLE));
                            }
                        }
                    });
            // When no hide request was sent and the panel was not already open, it is shown at
            // once.
            if (!result && !mIsFaceShow) {
                faceContainer.setVisibility(View.VISIBLE);
            }

        } else {
            // Closing the panel gives focus back to the text box and shows the keyboard.
            chatTextEt.requestFocus();
            inputMethodManager.showSoftInput(chatTextEt, 0);
            faceContainer.setVisibility(View.GONE);
        }
        // The flag is updated after the branch, so the check above still sees the previous state.
        mIsFaceShow = showFace;
        faceBtn.setSelected(showFace);
    }


    /**
     * Toggles between the hold-to-talk button and the text box. Entering voice mode closes the
     * emoji panel and hides the keyboard, then blocks the UI thread for 80 ms. Entering text mode
     * focuses the box and shows the keyboard.
     */
    private void switchVoiceMode() {
        if (sendVoiceBtn.getVisibility() == View.GONE) {
            sendVoiceBtn.setVisibility(View.VISIBLE);
            textInputArea.setVisibility(View.GONE);
            switchModeBtn.setImageResource(R.drawable.chat_text_mode_selector);

            setShowFace(false);
            inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);
            try {
                Thread.sleep(80L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } else {
            sendVoiceBtn.setVisibility(View.GONE);
            textInputArea.setVisibility(View.VISIBLE);
            switchModeBtn.setImageResource(R.drawable.chat_voice_mode_selector);
            setShowFace(false);
            chatTextEt.requestFocus();
            inputMethodManager.showSoftInput(chatTextEt, 0);
        }
    }

    private String startRecording() throws IOException {

        // Each recording gets a new file from FileCache, written as AMR narrowband by the recorder
        // below.
        tempVoiceFile = FileCache.getInstance().GenerateVoiceFile(null);
        String path = tempVoiceFile.getAbsolutePath();

        // MediaRecorder needs this order: source, then output format, then output file and
        // encoder, then prepare and start; any other order throws IllegalStateException.
        mRecorder = new MediaRecorder();
        // 设置录音来源为麦克风
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        // 设置录制音频的输出格式（amr格式）
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        // 设置音频文件保存路径
        mRecorder.setOutputFile(path);
        // 设置录制音频的编码
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
        // 准备录制
        mRecorder.prepare();
        // 开始录音
        mRecorder.start();

        // Shows the microphone overlay and starts level polling; isRecordingVoice is set only
        // after start returned.
        llMicrophone.setVisibility(View.VISIBLE);
        MicroPhoneUtil.updateStatus(mRecorder, ivMicrophone, mainHandler, mUpdateMicStatusTimer);
        isRecordingVoice = true;

        return path;
    }

    private void stopRecording() {
        // 复原录音状态，以及界面显示状态
        mAudioRecordingState = STATE_NORMAL;
        llMicrophone.setVisibility(View.GONE);
        sendVoiceBtn.setText(R.string.chat_press_down_send_voice);

        isRecordingVoice = false;

        // stop recording and release recorder
        if (mRecorder != null) {
            // MediaRecorder.stop throws a RuntimeException when no valid audio was captured, such
            // as on a very short press. The recorder is still released, and audioRecording's catch
            // absorbs the exception.
            try {
                mRecorder.stop();
            } finally {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Sends one special message per selected commodity, and nothing for an empty list. Each item
     * gets the stored portal id as referrer, is serialized to JSON, and is Base64-encoded with
     * DEFAULT flags, which insert line breaks. The text is then passed to sendSpecialMsg, so it is
     * queued when offline.
     */
    private void sendRecommendCommodityMsg(ArrayList<RecommendCommodityItem> commodityItems) {
        if (!commodityItems.isEmpty()) {
            RecommendCommodityItem item;
            for (int i = 0, size = commodityItems.size(); i < size; i++) {
                item = commodityItems.get(i);
                item.setReferrerId(SharedPreferenceUtil.getString("PORTAL_ID"));

                try {
                    sendSpecialMsg(ChatConstants.TYPE_RECOMMEND_COMMODITY
                            , new String(Base64.encode(CoreGsonUtil.bean2json(item).getBytes(), Base64.DEFAULT), "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();

                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the commodity picker is handled. A missing intent or a wrong extra
        // type throws inside the try and is printed, and nothing is sent.
        if ((resultCode == RESULT_OK)) {
            if (requestCode == SELECT_RECOMMEND_COMMODITY) {
                try {
                    ArrayList<RecommendCommodityItem> commodityItems = (ArrayList<RecommendCommodityItem>) data.getSerializableExtra("list");
                    CoreLogUtil.i(TAG, commodityItems.toString());
                    sendRecommendCommodityMsg(commodityItems);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 发送本地图片
     */
    private void sendPicFromCamera(String filePath) {
        // Sends a picture like sendTextMessage. Offline, it queues the absolute file path with an
        // empty length so the retry loop can rebuild the File.
        File tempFile = new File(filePath);
        if (checkCanSentMessage()) {
            xmppService.sendPictureMessage(mWithJabberID, tempFile, null, null, 0, "", mOrderId,
                    mWithServiceType);
        } else {
            String packetID = xmppService.sendPictureMessage(mWithJabberID, tempFile, null, null,
                    1, "", mOrderId, mWithServiceType);
            TemporaryDB temporaryDb = new TemporaryDB();
            setTemporaryDB(temporaryDb, "Picture", mWithJabberID, tempFile.getAbsolutePath(), "",
                    null, null, packetID, mOrderId, mWithServiceType);
        }
    }

    /**
     * 发送文字信息
     */
    private void sendTextMessage() {
        // The text is trimmed, so a whitespace-only entry sends nothing and stays in the box;
        // after a send the box is cleared.
        String message = chatTextEt.getText().toString().trim();
        if (!TextUtils.isEmpty(message)) {
            sendTextMessage(message);
            chatTextEt.setText(null);
            sendTextBtn.setEnabled(false);
        }
    }

    private void sendTextMessage(String message) {
        if (!TextUtils.isEmpty(message)) {
            // Connected sends use flag 0. Offline sends use flag 1, and the returned packet id is
            // queued as a "Text" record.
            if (checkCanSentMessage()) { /*  检查XMPP连接状态，true标识已连接 */
                xmppService.sendTextMessage(mWithJabberID, message, null, null, 0, "", mOrderId,
                        mWithServiceType);
            } else {
                String packetID = xmppService.sendTextMessage(mWithJabberID, message, null, null,
                        1, "", mOrderId, mWithServiceType);
                TemporaryDB temporaryDb = new TemporaryDB();
                setTemporaryDB(temporaryDb, "Text", mWithJabberID, message, "", null, null,
                        packetID, mOrderId, mWithServiceType);
            }

        }
    }

    private void sendSpecialMsg(int code, String message) {
        // Special messages are not sent for group chats.
        if (fromGroupChat) {
            return;
        }
        // The connection check runs once, so the flag passed to the service and the decision to
        // queue always agree; the code is queued as its decimal string.
        boolean canSendMessage = checkCanSentMessage();
        String packetID = xmppService.sendSpecialMsg(code, mWithJabberID, message, null, null,
                canSendMessage ? 0 : 1, "", mOrderId, mWithServiceType);
        if (!canSendMessage) {
            TemporaryDB temporaryDb = new TemporaryDB();
            setTemporaryDB(temporaryDb, code + "", mWithJabberID, message, "", null, null,
                    packetID, mOrderId, mWithServiceType);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        // Touching the list hides the keyboard and both bottom panels. Returning false lets the
        // list still scroll and handle clicks.
        if (id == R.id.chat_message_listView) {
            if (chatTextEt != null) {
                inputMethodManager.hideSoftInputFromWindow(chatTextEt.getWindowToken(), 0);
            }
            faceContainer.setVisibility(View.GONE);
            moreChatTypeContainer.setVisibility(View.GONE);
        } else if (id == R.id.chat_text_input) {
            inputMethodManager.showSoftInput(chatTextEt, 0);
            setShowFace(false);
        }
        return false;
    }

    private void showOrHideEvaluateView() {

        // Service type "11" always shows the evaluate bar. Other types show it only when at least
        // one incoming text, voice or picture row exists for this order.
        if ("11".equals(mWithServiceType)) {
            rlGotoEvaluate.setVisibility(View.VISIBLE);
        } else {
            queryChatMsgCountFromDoctor(integer -> rlGotoEvaluate.setVisibility(integer > 0 ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * 查询医生给患者端发的聊天记录的数据条数
     */
    private void queryChatMsgCountFromDoctor(EasyCallback<Integer> callback) {
        // Counts incoming text, voice and picture rows for this order in the chat provider and
        // passes the count to callback. With order id "0" or empty nothing is emitted, so callback
        // never runs. The direction and type values are written into the selection text; only the
        // order id is a bound argument.
        Observable.create((ObservableOnSubscribe<Integer>) emitter -> {
            if ("0".equals(mOrderId) || TextUtils.isEmpty(mOrderId)) return;
            String selection1 = String.format(" %s = ? AND %s = '%s' AND (%s = '%s' OR %s = '%s' OR %s = '%s')",
                    ChatConstants.SERVICE_ID,
                    ChatConstants.DIRECTION, ChatConstants.INCOMING,
                    ChatConstants.TYPE, ChatConstants.TYPE_TEXT,
                    ChatConstants.TYPE, ChatConstants.TYPE_VOICE,
                    ChatConstants.TYPE, ChatConstants.TYPE_PICTURE);
            Cursor cursor = getContentResolver().query(ChatProvider.CONTENT_URI, null, selection1,
                    new String[]{mOrderId}, null);
            if (cursor != null) {
                emitter.onNext(cursor.getCount());
                cursor.close();
            }
        }).compose(RxScheduler.ioMainScheduler()).subscribe(
                new Observer<Integer>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mRxLifeManager.add(d);
                    }

                    @Override
                    public void onNext(Integer integer) {
                        CoreLogUtil.e(TAG, "医生发送的消息条数" + integer);
                        if (null != callback) callback.onNext(integer);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }
        );
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SendOrReceiverChatMessage event) {
        // Refreshes the adapter's image URL list on every chat message event.
        if (adapter != null) {
            adapter.getChatImgUrlList();

            int currentCount = adapter.getCount();
            // On a row-count change, the list scrolls to the last row only if its time is later
            // than mLastMsgTime. Older history added at the top leaves the last row unchanged, so
            // loading it does not jump the list.
            if (currentCount != msgCount) {
                msgCount = currentCount;
                Log.i(TAG, "msg count = " + currentCount + ",msgCount = " + msgCount);
                Long time = adapter.getItemTime(currentCount - 1);
                if (time > mLastMsgTime) {
                    mLastMsgTime = time;
                    chatMessageListView.setSelection(currentCount - 1);
                }

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GetChatLogIsNullEvent event) {
        // The server had no more history, so the pull-to-refresh animation ends here.
        chatMessageListView.onRefreshComplete();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoctorReceiverOrderEvent event) {
        if (event == null || TextUtils.isEmpty(event.getOrderId())) {
            return;
        }
        if (event.getOrderId().equals(mOrderId)) {
            // When the doctor accepts this order, order info is refetched one second later.
            mainHandler.postDelayed(this::getInquiryOrderInfo, 1000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AdvanceSendOrdersFinishEvent event) {
        // Refetches order info after the advance-send event for this order and records that it
        // arrived.
        if (event.getOrderId().equals(mOrderId)) {
            isGetAdvanceSendOrdersFinishEvent = true;
            getInquiryOrderInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrugAuditNoPassEvent event) {
        if (event.getOrderId().equals(mOrderId)) {
            getInquiryOrderInfo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(RxAuditPassedEvent event) {
        // Once this order's prescription audit passes, the evaluate bar is rechecked, the input
        // bar is hidden and the keyboard is closed.
        if (event.getOrderId().equals(mOrderId)) {
            showOrHideEvaluateView();
            chatBar.setVisibility(View.GONE);
            CommKeyboardUtil.hideKeyboard(chatTextEt);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DrugAuditPassEvent event) {
        if (event.getOrderId().equals(mOrderId)) {
            if (!isGetDrugAuditPassMsg) {
                getInquiryOrderInfo();

                isGetDrugAuditPassMsg = true;
            }
        }
    }

    /**
     * Ends the diagnosis only for an event that names this order; events without an order id are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EndOfDiagnoseEvent event) {
        if (event == null || TextUtils.isEmpty(event.getOrderId())) {
            return;
        }
        if (event.getOrderId().equals(mOrderId)) {
            endOfDiagnose();
        }
    }

    /**
     * Refetches order info for any rejected order, without checking the event's order id.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DoctorRejectOrderEvent event) {
        getInquiryOrderInfo();
    }

    /**
     * Like the reject handler, this refetches for every event whatever its order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(OthersOrMyselfNotResponseEvent event) {
        getInquiryOrderInfo();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.aty_chat;
    }

    /**
     * Shows a confirm dialog; the positive button runs iApplyPhysician.apply and the other button
     * does nothing.
     */
    private void showSecondAffirmApplyPhysicianDialog(@NonNull IApplyPhysician iApplyPhysician) {
        CustomerDialog dialog = new CustomerDialog(this, R.drawable.ic_prompt_small_hint,
                "温馨提醒", "您确定发起问诊吗？", true,
                true) {

            @Override
            public void positiveBtnClickListener() {
                iApplyPhysician.apply();
            }

            @Override
            public void navigationBtnClickListener() {

            }
        };

        dialog.setPositiveBtnTxt("确定");
        dialog.setNavigationBtnTxt("取消");
        dialog.showDialog();
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // A reading equal to the sensor's maximum range means nothing is near, so audio plays in
        // normal mode; any closer reading switches to MODE_IN_CALL.
        mSensorDistance = event.values[0];
        Log.i(TAG, "--> " + mSensorDistance + " | " + mSensor.getMaximumRange());
        if (mSensorDistance == mSensor.getMaximumRange()) { /* 远离距离传感器了 */
            this.audioManager.setMode(AudioManager.MODE_NORMAL);
        } else {
            this.audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Attaches mListener to each id in ids; ids with no view in the layout are skipped.
     */
    @Override
    public void initListener() {
        super.initListener();
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(mListener);
            }
        }
    }

    private View.OnClickListener mListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // "+" toggles the more panel, the expert-team button opens the commodity picker, and
            // the photo button opens the gallery picker.
            if (id == R.id.btn_other) { /* 点击加号事件 */
                showOtherBtn();
            } else if (id == R.id.btnExpertTeam) {
                SelectRecommendCommodityUtil.selectCommodity(ChatActivity.this, SELECT_RECOMMEND_COMMODITY);
            } else if (id == R.id.btn_choose_photo) { /* 相册 */
                jumpChoosePhoto();
            }
        }
    };

    /**
     * Sends special code 67 whose body is the Base64 of the JSON of a ConfirmDiagnoseMsgEntity.
     */
    private void sendConfirmMsg() {
        sendSpecialMsg(67,
                Base64.encodeToString(CoreGsonUtil.bean2json(new ConfirmDiagnoseMsgEntity("矮戳穷", "0")).getBytes(), Base64.DEFAULT));
    }

    private void jumpChoosePhoto() {
        // Each photo returned by the picker is sent as its own picture message from its original
        // path, in the returned order.
        PhotoChooseUtil.chooseMorePhoto(this, 3, mediaBeen -> {
            for (MediaBean mediaBean : mediaBeen) {
                sendPicFromCamera(mediaBean.getOriginalPath());
                Log.i("发送图片本地路径：", mediaBean.getOriginalPath());
            }
        });
    }

    private static final int MSG_COUNT_DOWN = 1;

    /**
     * Item clicks are only logged by view id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
        int id = view.getId();
        if (id == R.id.chat_content) { /* 点击聊天内容 */
            Log.d(TAG, "chat_content");
        } else if (id == R.id.chat_container) {
            Log.d(TAG, "chat_container");
        } else {
            Log.d(TAG, String.valueOf(id));
        }
    }

    /**
     * true可发，false不可发
     */
    public boolean checkCanSentMessage() {

        if (xmppService != null) {
            if (xmppService.isAuthenticated()) {
                return true;
            } else {
                if (timerStatus == 0) {
                    timerStatus++;
                    mAutoRetryTimer.start();
                }
                return false;
            }
        } else {
            if (timerStatus == 0) {
                timerStatus++;
                mAutoRetryTimer.start();
            }
            return false;
        }
    }

    /**
     * Marks one incoming voice row as read by its packet id. Group chats match room_jid against
     * the peer JID; one-to-one chats match jid and require a null room_jid.
     */
    public void voiceStatusSetRead(String packetID) {
        Log.d(TAG, "markAsRead: " + mWithJabberID + ", packetId = " + packetID);

        ContentValues values = new ContentValues();

        values.put("voice_status", ChatConstants.VOICE_READ);

        if (fromGroupChat) {
            getContentResolver().update(ChatProvider.CONTENT_URI,
                    values,
                    "room_jid=? AND direction=? AND packet_id=?",
                    new String[]{mWithJabberID, String.valueOf(ChatConstants.INCOMING), packetID});
        } else {
            getContentResolver().update(ChatProvider.CONTENT_URI,
                    values,
                    "jid=? AND room_jid IS NULL AND direction=? AND packet_id=?",
                    new String[]{mWithJabberID, String.valueOf(ChatConstants.INCOMING), packetID});
        }

    }

    /* 显示新加消息的提示 */
    private TextView tvNewMessageTips;


    @Override
    protected void doConnectionStatusChange(int connectedState) {
        CoreLogUtil.i(TAG, "doConnectionStatusChange:connectedState = " + connectedState);

        // State 0 triggers an order refetch before the state is stored.
        if (connectedState == 0) {
            getInquiryOrderInfo();
        }

        mConnectionStatus = connectedState;
    }

    private void getInquiryOrderInfo() {
        // Shows the loading dialog; it is dismissed after either outcome. Valid data goes to
        // handleOrderStatus, and anything else opens the reload-or-exit dialog.
        showLoading();

        NetWorkOperationUtil.getApi(Api.class)
                .getInquiryOrderInfo(new GetInquiryOrderInfoReq(mOrderId))
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(new AbstractNetWorkOperationObserver<InquiryOrderDetailResp>(mRxLifeManager) {

                    @Override
                    public void onResponse(boolean success, InquiryOrderDetailResp resp, String failMsg, Disposable d) {
                        if (success) {
                            if (resp != null && resp.isSuccess() && resp.getData() != null) {
                                handleOrderStatus(resp.getData());
                            } else {
                                refreshOrderInfoFail(failMsg);
                            }

                        } else {
                            refreshOrderInfoFail(failMsg);
                        }

                        dismissLoading();
                    }
                });
    }

    /**
     * Rebuilds the peer JID as account prefix plus user id, "@" and domain, clears its
     * notification and fills the patient header. It then decides the input bar from the order
     * state.
     */
    private void handleOrderStatus(InquiryInfoData order) {
        String status = order.getOrderState();
        CoreLogUtil.i(TAG, "status = " + status);
        String userId = order.getUserId();
        if (!TextUtils.isEmpty(userId)) {
            mWithJabberID = XmppAccountHelper.getUserAccountPrefix() + userId + "@" + XmppAccountHelper.getDomain();
        }

        if (!TextUtils.isEmpty(mWithJabberID) && xmppService != null) {
            xmppService.clearNotification(mWithJabberID);
        }

        rlPatientInfo.setVisibility(View.VISIBLE);
        tvPatientName.setText(order.getPatientName());
        tvPatientGender.setText(order.getPatientSex());
        tvPatientAge.setText(order.getPatientAge());
        tvIllDetail.setText("主诉：" + (TextUtils.isEmpty(order.getMainSuit()) ? "暂无" : order.getMainSuit()));
        setTitlebarTitle(order.getPatientName());

        if (!TextUtils.isEmpty(status)) {
            switch (status) {
                // Only state "7" shows the input bar and adds the right-hand menu that ends the
                // consultation; any other state, or none, hides the bar.
                case "7": /* 问诊中的状态值 */
                    chatBar.setVisibility(View.VISIBLE);
                    setTvMenuRight(-1, "结束咨询", view -> finishConsult());
                    break;

                default:
                    chatBar.setVisibility(View.GONE);
                    break;
            }
        } else {
            chatBar.setVisibility(View.GONE);
        }
    }

    //结束咨询
    private void finishConsult() {
        // The negative button ends the consultation through cancelConsult; the positive button
        // only closes the dialog.
        new WtCustomAlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("确定结束咨询，结束后将不可以继续交流。")
                .setNegativeBtn("结束咨询", view -> cancelConsult())
                .setPositiveBtn("选错了", view -> {
                })
                .create()
                .show();
    }

    //提交结束咨询请求
    private void cancelConsult() {
        // The loading dialog cannot be cancelled. On success the consult list is told to refresh
        // and the screen finishes; on failure a toast shows the reason.
        showLoading("结束咨询中，请稍候", false);
        NetWorkOperationUtil.getApi(Api.class)
                .inquiryOrderOperation(InquiryOrderOperationReq.finishConsult(mOrderId))
                .compose(RxScheduler.ioMainScheduler())
                .subscribe(new AbstractNetWorkOperationObserver<OperationApiResp>(mRxLifeManager) {
                    @Override
                    public void onResponse(boolean success, OperationApiResp resp, String failMsg, Disposable d) {
                        if (success && resp != null && resp.isOk()) {
                            showToast("结束咨询成功");
                            EventBus.getDefault().post(new RefreshConsultList());
                            finish();
                        } else {
                            showToast("结束咨询失败：" + failMsg);
                        }
                        dismissLoading();
                    }
                });

    }

    private void refreshOrderInfoFail(final String msg) {
        // An empty failure message falls back to a fixed server-error text. Reload calls
        // getInquiryOrderInfo again, and cancel finishes the screen.
        String message = TextUtils.isEmpty(msg) ? "服务器内部错误" : msg;
        new WtCustomAlertDialog.Builder(this)
                .setTitle("刷新订单信息失败")
                .setMessage("失败原因：【" + message + "】。点击重载刷新页面，点击取消退出页面。")
                .setNegativeBtn("取消", view -> finish())
                .setPositiveBtn("重载", view -> getInquiryOrderInfo())
                .create()
                .show();
    }

    public int getGetDrugWay() {
        return mGetDrugWay;
    }

    /**
     * Hides the input bar, rechecks the evaluate bar and cancels the countdown.
     */
    public void endOfDiagnose() {
        this.chatBar.setVisibility(View.GONE);
        showOrHideEvaluateView();
        removeCountDown();
    }

    @Override
    public void onRefresh() {
        // Older history is requested from the time of the oldest loaded row; an empty or not yet
        // loaded list uses the current time.
        Long sentDate = System.currentTimeMillis();
        // For example, with loaded rows the oldest row's time is sent, and with no adapter or no
        // rows the current time is used.
        sentDate = adapter != null && adapter.getCount() > 0 ? adapter.getItemTime(0) : sentDate;

        refreshStatus = true;
        getChatLogs(sentDate);
    }

    /**
     * Cancels and drops the countdown timer so it cannot tick after destroy.
     */
    private void countDownTimerDestroy() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
    }

    /**
     * 查询联系人表中指定字段的值
     */
    private void queryDbState(String columnName, EasyCallback<String> callback) {
        // Reads one column from the first contact row matching the peer jid (no order) or
        // service_id (with an order). When no row matches it emits "0", and when the cursor is
        // null nothing is emitted.
        Observable.create((ObservableOnSubscribe<String>) emitter -> {
            String condition;
            String[] conditionArgs;
            if (("0".equals(mOrderId)) || mOrderId == null) {
                condition = "jid=?";
                conditionArgs = new String[]{String.valueOf(mWithJabberID)};
            } else {
                condition = "service_id=?";
                conditionArgs = new String[]{mOrderId};
            }
            Cursor cursor2 = getContentResolver().query(ContactProvider.CONTENT_URI, null, condition, conditionArgs, null);

            if (cursor2 != null) {
                if (cursor2.moveToNext()) {
                    emitter.onNext(cursor2.getString(cursor2.getColumnIndex(columnName)));
                } else {
                    emitter.onNext("0");
                }
                cursor2.close();
            }

        }).compose(RxScheduler.ioMainScheduler()).subscribe(
                new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        mRxLifeManager.add(d);
                    }

                    @Override
                    public void onNext(String value) {
                        if (null != callback) callback.onNext(value);
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }
        );
    }

    private void queryPatientInfoState(EasyCallback<String> callback) {
        // Reads the patient_info_state column through queryDbState.
        queryDbState("patient_info_state", callback);
    }

    /**
     * 向聊天数据库插入消息
     */
    public void sendMsg2Db(int type, String message, boolean direction, long date) {
        // Inserts a local message row through the service's DB helper, with a new packet id from a
        // fresh Smack Message. direction true passes 0 and 1 in the two direction-dependent
        // arguments, and false passes 1 and 2. Nothing is written while the service is unbound.
        if (xmppService != null) {
            Message stanza = new Message();
            String packetID = stanza.getPacketID();

            xmppService.getChatDBUpdate().addChatMessageToDB(type, direction ? 0 : 1,
                    mWithJabberID, message,
                    direction ? 1 : 2,
                    date, packetID, null, null, mOrderId, mWithServiceType);
        }
    }

    public void sendMsg2Db(int type, String message, boolean direction) {
        // Uses the current time as the message date.
        sendMsg2Db(type, message, direction, System.currentTimeMillis());
    }

    private void updateOrderState(String checkResult, CommSimpleCallBack callBack) {

        // Cancels the guide countdown and shows the loading dialog.
        removeCountDown();
        showLoading();

    }

    private void showLoading() {
        super.showDialog();
    }

    private void showLoading(String message, boolean isCancelable) {
        super.showDialog(message, isCancelable);
    }

    private void dismissLoading() {
        super.dismissDialog();
    }

    private void showShortToast(String message) {
        showToast(message);
    }

    /**
     * Its handler is mainHandler, so onChange runs on the main thread. When an adapter exists, it
     * ends the refresh animation 10 ms later, if history was requested.
     */
    private class ChatObserver extends ContentObserver {
        public ChatObserver() {
            super(mainHandler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.i(TAG, "ChatObserver.onChange: " + selfChange);
            if (adapter != null)
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (refreshStatus == true) {
                            chatMessageListView.onRefreshComplete();
                        }
                    }
                }, 10);
        }
    }

    /**
     * Callback run by the confirm dialog's positive button in
     * showSecondAffirmApplyPhysicianDialog.
     */
    private interface IApplyPhysician {
        void apply();
    }


}
