/*
 * Routes each incoming XMPP message to storage, in-app events and user notifications. A sender
 * address without '@' marks a system message: its numeric subject selects a branch that parses the
 * ';'-separated body, posts EventBus events, and either returns or fills in the service id,
 * service type, peer jid and body. Chat messages and the surviving system messages then pass a
 * shared filter by message type. Accepted messages are written through ChatDBUpdate, announced
 * through XMPPService, and media downloads are started. dealGetChatLogsResponse turns a fetched
 * history into ContentValues rows, skipping packet ids already stored.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import cn.sytalor.core.util.CoreGsonUtil;
import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.south.module.chat.consts.ChatType;
import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.module.chat.db.ChatProvider;
import cn.sytalor.south.module.chat.db.ChatProvider.ChatConstants;
import cn.sytalor.south.module.chat.db.entitys.Logs;
import cn.sytalor.south.module.chat.iqs.GetChatLogsResponseIq;
import cn.sytalor.south.module.chat.listeners.OnDownloadFinishListener;
import cn.sytalor.south.module.chat.listeners.OnDownloadFinishListenerString;
import cn.sytalor.south.module.chat.services.XMPPService;
import cn.sytalor.south.wind.lib.basic.bean.PushMsgIfno;
import cn.sytalor.south.wind.lib.basic.events.AdvanceSendOrdersFinishEvent;
import cn.sytalor.south.wind.lib.basic.events.DoctorReceiverOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.DoctorRejectOrderEvent;
import cn.sytalor.south.wind.lib.basic.events.DrugAuditNoPassEvent;
import cn.sytalor.south.wind.lib.basic.events.DrugAuditPassEvent;
import cn.sytalor.south.wind.lib.basic.events.EndOfDiagnoseEvent;
import cn.sytalor.south.wind.lib.basic.events.OthersOrMyselfNotResponseEvent;
import cn.sytalor.south.wind.lib.basic.events.PayForOtherSuccessEvent;
import cn.sytalor.south.wind.lib.basic.events.RefreshRxOrderList;
import cn.sytalor.south.wind.lib.basic.events.RxAuditPassedEvent;
import cn.sytalor.south.wind.lib.basic.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class DealNewMessage {
	private static final String TAG = "DealNewMessage";

	/**
	 * Used as the Android Context for content-resolver queries, ComponentName targets and
	 * notifications, and is passed to both helpers.
	 */
	private XMPPService mService;
	private XMPPConnection mXMPPConnection;
	private OnDownloadFinishListener onDownloadFinishListener;
	private ChatDBUpdate chatDBUpdate;
	private DealSystemMessage dealSystemMessage;
	
	private static final int DEFAULT_ID = 434;
	/**
	 * Static, so every instance draws from one shared sequence of push notification ids.
	 */
	private static int notifyId = DEFAULT_ID;
	/**
	 * Pre-increments, so the first call returns 435. When the counter has reached
	 * Integer.MAX_VALUE it restarts at DEFAULT_ID, so the next id is 435 again rather than
	 * wrapping to a negative value.
	 */
	public static int getPushNotifyId() {
		if (notifyId >= Integer.MAX_VALUE) {
			notifyId = DEFAULT_ID;
		}
		return ++notifyId;
	}
	
	/**
	 * Both helpers are built from the same service and connection. The public new* methods let
	 * them be rebuilt, and dealNewMessage rebuilds either one lazily if it is null.
	 */
	public DealNewMessage(XMPPService service,
			XMPPConnection mXMPPConnection,
			OnDownloadFinishListener onDownloadFinishListener) {
		mService = service;
		this.mXMPPConnection = mXMPPConnection;
		this.onDownloadFinishListener = onDownloadFinishListener;
		newChatDBUpdate();
		newDealSystemMessage();
	}

	public void newChatDBUpdate() {
		chatDBUpdate = new ChatDBUpdate(mService, mXMPPConnection);
	}
	
	public void newDealSystemMessage() {
		dealSystemMessage = new DealSystemMessage(mService, mXMPPConnection);
	}
	
	/**推送消息处理
	 */
	private void handlePushMsg(Message message, int type){
		try {
			// The body is Base64 text whose decoded bytes, read with the platform default charset,
			// are JSON for PushMsgIfno. Bad Base64 or bad JSON ends up in the catch below, so no
			// notification is shown.
			PushMsgIfno payload = CoreGsonUtil.json2bean(new String(Base64.decode(message.getBody(), Base64.DEFAULT)), PushMsgIfno.class);
			Intent intent = new Intent();
			// Only the two push types routed here by dealNewMessage are handled. Any other value
			// builds nothing and returns silently.
			switch (type) {
				//咨询推送
				case ChatConstants.TYPE_NEW_CONSULT_ORDER:
					EventBus.getDefault().post(payload);
					// The target activity is named by string, so it is resolved inside this
					// service's own package at launch time. CLEAR_TOP plus NEW_TASK is needed
					// because the launch comes from a service, not an activity.
					intent.setComponent(new ComponentName(mService, "cn.sytalor.pharmacist.feature.main.MainActivity"));	
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The receiving activity reads this "type" extra as the string "2", not as an
					// int.
					intent.putExtra("type", "2"); 
					EventBus.getDefault().post(new RefreshRxOrderList());
					// The title and text are fixed literals; the intent is handed over as the tap
					// action for the notification.
					mService.newOrderMsg("\u65b0\u7684\u54a8\u8be2\u8ba2\u5355", "\u60a8\u6709\u65b0\u7684\u54a8\u8be2\u8ba2\u5355\uff0c\u8bf7\u5904\u7406", intent);
					break;
					//处方推送
				case ChatConstants.TYPE_NEW_PRES_ORDER:
					intent.setComponent(new ComponentName(mService, "cn.sytalor.pharmacist.feature.home.RxPreviewDetailActivity"));	
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The prescription screen is opened with the id taken from the decoded
					// payload.
					intent.putExtra("presId", payload.getPresId());
					EventBus.getDefault().post(new RefreshRxOrderList());
					mService.newOrderMsg("\u65b0\u7684\u5904\u65b9\u8ba2\u5355", "\u60a8\u6709\u65b0\u7684\u5904\u65b9\u8ba2\u5355\uff0c\u8bf7\u5904\u7406", intent);
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 处理新来的消息
	 * 
	 * @param message
	 *            消息
	 */
	public void dealNewMessage(Message message) {
		// Returns early at many points: push types, malformed system bodies, duplicates and
		// fire-and-forget events never reach the database code below.
		CoreLogUtil.i(TAG, message.toXML().toString());
		String roomName = null, roomJid = null;

		// Sender is taken from the full 'from' address; jid is its short form and is later
		// replaced by the doctor's account in most system branches.
		long timespan = HandleToMessage.getTimespan(message);
		String userjid = message.getFrom().asUnescapedString();
		String jid = HandleToMessage.getShortJID(userjid);
		boolean isSystemMsg = TextUtils.isEmpty(userjid) || !userjid.contains("@");

		CoreLogUtil.i(TAG, "isSystemMsg = "+isSystemMsg);
		// Stays -1 if the subject is not a number. -1 is also in the stored-text whitelist below,
		// so unknown chat messages are saved as text.
		int messageType = -1;
		String serviceType = null;
		String serviceId = null;
		String body = null;
		boolean isGroupChat = false;

		if (isSystemMsg) {
			//处理系统消息，推单，接单，拒单，开单确认，下单确认，订单状态。
			try {
				// A missing or non-numeric subject is only printed; type then stays -1 and falls
				// through the checks below.
				messageType = Integer.parseInt(message.getSubject());
			} catch (Exception e) {
				e.printStackTrace();
			}
			int type = messageType;
			CoreLogUtil.e(TAG, String.format("type=%s,body=%s", type, message.getBody()));
			//处理推送消息
			if(type == ChatConstants.TYPE_NEW_CONSULT_ORDER || type == ChatConstants.TYPE_NEW_PRES_ORDER){
				handlePushMsg(message, type);
				return;
			}
			
			//推单，可以接收该信息
			if (ChatConstants.TYPE_SYSTEM_WAITING_DIAGNOSE == type) {
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				// Field counts are checked before indexing. For example "7;11;hello" splits into 3
				// fields and passes the check, while "7;11" returns after logging.
				String[] split = message.getBody().split(";");
				if (split.length < 3) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				body = split[2];

			} else if (ChatConstants.TYPE_SYSTEM_RX_PASSED == type) {
				//开单确认
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				if (split.length < 5) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				String rxId = split[0];
				serviceType = split[1];
				
				String doctorId = split[2];
				String presChatId = split[3];
				
				// 该处方的审核消息已存在时不再处理
				boolean qeuryRxVerifyResult = ChatMessageHelper.queryRxVerifyMessageIsExistSync(mService, rxId, type);
				if(qeuryRxVerifyResult)
					return;
				
				// The third field is a doctor id; it becomes the conversation jid, so the row is
				// filed under that doctor rather than the system sender.
				jid = XmppAccountHelper.getDoctorAccount(doctorId);
				
				body = message.getBody();
				
				// Blocks the calling thread for five seconds before this branch writes rows and
				// posts its event. An interrupt only cuts the wait short.
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//处方验证通过后，如果有留言，则发送留言
				if("11".equals(serviceType)){
					String messageLeave[] = body.split(";");
					if(messageLeave.length > 6 && !TextUtils.isEmpty(messageLeave[6])){
						addChatMsg2Db(-1, jid, Base64Encoder.getInstance().decode(messageLeave[6].replaceAll(" ", "+")), timespan, message.getPacketID(), null, null, rxId, serviceType);
					}
				}
				
				serviceId = rxId;
				// The rx id doubles as the service id for the database row written further down.
				EventBus.getDefault().post(new RxAuditPassedEvent(serviceId));
				
			} 
			/**医生结束问诊**/
			else if(type == ChatConstants.TYPE_SYSTEM_DIAGNOSE_END_FOR_OUTTIME || type == ChatConstants.TYPE_SYSTEM_DOCTOR_IS_WRITING_RX){
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				if (split.length < 4) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				String doctorId = split[2];
				
				// Same layout as the waiting branch, but with the doctor id in field 2 and the
				// display text in field 3.
				jid = XmppAccountHelper.getDoctorAccount(doctorId);
				
				body = split[3];
			}
			
			//接单，可以接收该信息
			else if (ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE == type) {
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				// Requires at least 10 fields, but only the first three are read; the full body is
				// stored.
				if (split.length < 10) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				jid = split[2];
				jid = XmppAccountHelper.getDoctorAccount(jid);
				body = message.getBody();

				// The event is posted before the "11" check, so listeners hear about the accepted
				// order even when no row is written.
				EventBus.getDefault().post(new DoctorReceiverOrderEvent(serviceId));
				
				//处方录入的不显示在消息列表
				if ("11".equals(serviceType)) {
					return;
				}
			} else if (ChatConstants.TYPE_ADVANCE_SEND_ORDERS_FINISH == type) {
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				if (split.length < 10) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				jid = split[2];
				jid = XmppAccountHelper.getDoctorAccount(jid);
				body = message.getBody();

				EventBus.getDefault().post(new AdvanceSendOrdersFinishEvent(serviceId));
			} 
			//拒单，可以接收该信息
			else if (ChatConstants.TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT == type) {
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG,
						"type=" + type + ", body =" + message.getBody());
				if (split.length < 5) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				String doctorId = split[2];
				String rejectContent = split[4];
				// The row is filed under the doctor, and the server text is replaced by a fixed
				// literal body.
				jid = XmppAccountHelper.getDoctorAccount(doctorId);
				
				EventBus.getDefault().post(new DoctorRejectOrderEvent(serviceId));
				body = "\u5f88\u62b1\u6b49\uff0c\u533b\u751f\u5904\u7406\u8d85\u65f6\uff0c\u8bf7\u91cd\u65b0\u7533\u8bf7\u5f00\u5904\u65b9";
			} 
			/*
			 * 医生服务异常，不接单，服务订单不成功处理
			 */else if (ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE == type) {
				String[] split = message.getBody().split(";");
				CoreLogUtil.i(TAG, "type=" + type + ", body =" + message.getBody());
				// String.split drops trailing empty fields. The sample "15;RX_INPUT;17;;" yields
				// only 3 fields, so it fails this 5-field check and is dropped.
				if (split.length < 5) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				//15;RX_INPUT;17;;
				serviceId = split[0];
				serviceType = split[1];
				String doctorId = split[2];
				String doctorName = split[3];
				String rejectContent = split[4];
				jid = XmppAccountHelper.getDoctorAccount(doctorId);

				if(messageType == ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE){
					body = message.getBody();
					EventBus.getDefault().post(new OthersOrMyselfNotResponseEvent(serviceId));
				}
			// 医生代付成功
			} else if (ChatConstants.TYPE_SYSTEM_PAY_FOR_ANOTHER_SUCCESS == type) {
				CoreLogUtil.i(TAG, "type=" + type + ", body =" + message.getBody());
				String[] split = message.getBody().split(";");
				if (split.length < 3) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				String rxservID 	 = split[0];
				String rxtype 		 = split[1];
				String userTradeNo = split[2];
				
				// Payment success only produces an event carrying the three fields; nothing is
				// stored or notified.
				EventBus.getDefault().post(new PayForOtherSuccessEvent(rxservID,rxtype,userTradeNo));	
				return;
			// 医生处理超时
			} else if (ChatConstants.TYPE_SYSTEM_SERVICE_NORMAL_TIP_MESSAGE == type) {
				CoreLogUtil.i(TAG, "type=" + type + ", body =" + message.getBody());
				String[] split = message.getBody().split(";");
				if (split.length < 4) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				// Field 2 is a doctor id mapped to that doctor's account, and field 3 is the
				// display text.
				jid = split[2];
				jid = XmppAccountHelper.getDoctorAccount(jid);
				body = split[3];
			} else if (ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_PASS_CODE == type) {
				// 药师审方通过
				String[] split = message.getBody().split(";");
				if (split.length < 3) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				// The audit branches set no jid, so the row keeps the short form of the system
				// sender.
				body = split[2];
				
				EventBus.getDefault().post(new DrugAuditPassEvent(serviceId));
			} else if (ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_NO_PASS_CODE == type) {
				// 药师审方未通过
				String[] split = message.getBody().split(";");
				if (split.length < 3) {
					CoreLogUtil.i(TAG, "\u7cfb\u7edf\u6d88\u606f\u7ed3\u6784\u9519\u8bef\uff1atype=" + type + ", body="
							+ message.getBody());
					return;
				}
				serviceId = split[0];
				serviceType = split[1];
				body = split[2];
				
				EventBus.getDefault().post(new DrugAuditNoPassEvent(serviceId));
			} else if (type > 100) {
				// 不认识的系统消息
				Log.i("\u4e22\u5f03\u7cfb\u7edf\u6d88\u606f",
						"type=" + type + ", body =" + message.getBody());
				return;
			} else {
				// Everything else up to 100, including -1 from a bad subject, goes to
				// DealSystemMessage with the raw body and is not stored here.
				if (dealSystemMessage == null) {
					newDealSystemMessage();
				}
				dealSystemMessage.dealSystemMessage(message.getBody());
				return;// 不接收
			}

		} else {
			// For chat messages the type and service fields come from the message itself, via
			// HandleToMessage, rather than from a ';' body.
			messageType = HandleToMessage.getMessageType(message);
			serviceType = HandleToMessage.getMessageServiceType(message);
			serviceId = HandleToMessage.getMessageServiceId(message);

			isGroupChat = message.getType() == Message.Type.groupchat;
			body = message.getBody();
		}

		// Missing service fields are only logged; the message is still stored with null values.
		if (serviceType == null) {
			CoreLogUtil.e(TAG, "service_type is null !!!");
		}

		if (serviceId == null) {
			CoreLogUtil.e(TAG, "service_id is null !!!");
		}

		// System messages never reach this block, since isGroupChat is set only on the chat path.
		// The room is the short jid, e.g. "room@conf" gives roomName "room".
		if (isGroupChat) {
			roomName = jid.substring(0, jid.indexOf("@"));
			roomJid = jid;
			// 群聊消息的发送者取自资源部分
			if (userjid.contains("/")) {
				// The sender is the resource part plus this connection's domain. For example
				// "room@conf/alice" becomes "alice@<service domain>".
				String resourcePart = userjid.substring(userjid.indexOf("/") + 1);
				jid = resourcePart + "@" + mXMPPConnection.getXMPPServiceDomain().asUnescapedString();
			}
			String packetId = message.getPacketID();
			// Group messages are deduplicated by packet id, so one without an id cannot be checked
			// and is dropped.
			if (TextUtils.isEmpty(packetId)) {
				// 如果没有Packet ID，则不是Chat消息，直接过滤掉。
				Log.d(TAG, "\u7fa4\u804a\uff0cpacketId\u4e3a\u7a7a\uff1a" + userjid);
				return;
			} else {
				// Any stored row with the same packet_id means the message was already saved, for
				// instance on redelivery, so it is skipped.
				Cursor cursor = mService.getContentResolver().query(
						ChatProvider.CONTENT_URI, null,
						"packet_id=?",
						new String[] { packetId }, null);
				int count = cursor.getCount();
				cursor.close();
				if (count != 0) {
					Log.d(TAG, "packtId=" + packetId + "\u7684\u6d88\u606f\u5df2\u5b58\u5728\uff01");
					return;
				}
			}
		}

		// All text-like and system types take this path. Voice, picture and video are handled by
		// the branches below, and any other type is neither stored nor notified.
		if (messageType == ChatConstants.TYPE_TEXT
				|| messageType == -1
				|| messageType == ChatConstants.TYPE_CASE
				|| messageType == ChatConstants.TYPE_MAKE_PRESCRIPTION_FINISHED
				|| messageType == ChatConstants.TYPE_HISTORY_PRESCRIPTION
				|| messageType == ChatConstants.TYPE_HEALTH_KNOWLEDGE
				|| messageType == ChatConstants.TYPE_SELECTOR_DRUG_STORE
				|| messageType == ChatConstants.TYPE_DRUG_STORE_INFO
				|| messageType == ChatConstants.TYPE_END_OF_DIAGNOSE
				|| messageType == ChatConstants.TYPE_GET_DRUG_WAY
				|| messageType == ChatConstants.TYPE_SYSTEM_WAITING_DIAGNOSE
				|| messageType == ChatConstants.TYPE_SYSTEM_DOCTOR_IS_WRITING_RX
				|| messageType == ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE
				|| messageType == ChatConstants.TYPE_ADVANCE_SEND_ORDERS_FINISH
				|| messageType == ChatConstants.TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT
				|| messageType == ChatConstants.TYPE_SYSTEM_RX_PASSED
				|| messageType == ChatConstants.TYPE_SYSTEM_DIAGNOSE_END_FOR_OUTTIME
				|| messageType == ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE
				|| messageType == ChatConstants.TYPE_SYSTEM_SERVICE_NORMAL_TIP_MESSAGE
				|| messageType == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_PASS_CODE
				|| messageType == ChatConstants.TYPE_SYSTEM_DRUG_AUDIT_NO_PASS_CODE
				) {
			// Rebuilds the helper if it was cleared, since both calls below dereference it.
			if(chatDBUpdate == null) newChatDBUpdate();
			// A sender matching this connection's own short jid is stored with direction 1 (sent);
			// anything else is stored with direction 0 (received).
			if (jid.equals(HandleToMessage.getShortJID(mXMPPConnection.getUser().asUnescapedString())) ) {
				
				chatDBUpdate.addChatMessageToDB(messageType, 1,
						jid, body, 0, timespan,	message.getPacketID(), roomName, roomJid, serviceId, serviceType);
			} else {
				
				chatDBUpdate.addChatMessageToDB(messageType, 0,
						jid, body, 0, timespan, message.getPacketID(), roomName, roomJid, serviceId, serviceType);
				
				switch (messageType) {
				// An audit-passed result adds extra received rows with the same packet id. A
				// QR-code row is added when service type is "11" and field 5 is non-empty; a fixed
				// tip row is always added after it.
				case ChatConstants.TYPE_SYSTEM_RX_PASSED:
					//询问方向处方录入推送接受到的消息
					if("11".equals(serviceType)){
						String messageLeave[] = body.split(";");
						if(messageLeave.length > 5 && !TextUtils.isEmpty(messageLeave[5])){
							addChatMsg2Db(ChatConstants.TYPE_RX_QR_CODE, jid, body, timespan, message.getPacketID(), roomName, roomJid, serviceId, serviceType);
						}
					}
					//往数据库写结束诊断提示
					addChatMsg2Db(ChatConstants.TYPE_SYSTEM_SERVICE_NORMAL_TIP_MESSAGE, jid, "\u95ee\u8bca\u7ed3\u675f\uff0c\u8c22\u8c22\u60a8\u7684\u95ee\u8bca", timespan, message.getPacketID(), roomName, roomJid, serviceId, serviceType);
				
					break;

				default:
					break;
				}
			}
			// Group messages pass the room jid and sender. For the listed types the notification
			// text comes from ChatType.getChatTypeString, because their bodies may be raw ';'
			// records. Other types show the body as is.
			if (isGroupChat) {
				mService.newMessage(roomJid, "", jid, body, messageType, serviceId, serviceType);
			} else if(messageType == ChatConstants.TYPE_MAKE_PRESCRIPTION_FINISHED || 
					messageType == ChatConstants.TYPE_HISTORY_PRESCRIPTION ||
					messageType == ChatConstants.TYPE_HEALTH_KNOWLEDGE ||
					messageType == ChatConstants.TYPE_SYSTEM_OTHERS_OR_MYSELF_NO_RESPONSE ||
					messageType == ChatConstants.TYPE_SYSTEM_RX_PASSED ||
					messageType == ChatConstants.TYPE_SYSTEM_ALREADY_RECEIVER_DIAGNOSE ||
					messageType == ChatConstants.TYPE_SYSTEM_DOCTOR_REJECT_ACCEPT){
				mService.newMessage(jid, ChatType.getChatTypeString(messageType, body), messageType, serviceId, serviceType);
			}else{
				mService.newMessage(jid, body, messageType, serviceId, serviceType);
			}
			
			// Both a normal end and a timeout end post the same end-of-diagnosis event for the
			// service id.
			if(messageType == ChatConstants.TYPE_END_OF_DIAGNOSE || messageType == ChatConstants.TYPE_SYSTEM_DIAGNOSE_END_FOR_OUTTIME)
			{
				EventBus.getDefault().post(new EndOfDiagnoseEvent(serviceId));//病患方
				
			}
		} else if (messageType == ChatConstants.TYPE_VOICE) {
			// 只下载，下载完成后再入库
			AsyncDownloadTask asyncDownloadTask = new AsyncDownloadTask(message);
			// Voice is only downloaded here. Storing is left to the listener passed in at
			// construction, so no row or notification is produced in this method.
			asyncDownloadTask.setOnDownloadFinishListener(onDownloadFinishListener);
			asyncDownloadTask.execute(message.getBody());
		} else if (messageType == ChatConstants.TYPE_PICTURE || messageType == ChatConstants.TYPE_VIDEO) {
			// Pictures and videos are stored and announced first, with fixed notification texts,
			// and the download is started afterwards.
			addChatMsg2Db(messageType, jid, body, timespan, message.getPacketID(), roomName, roomJid, serviceId, serviceType);
			if(messageType == ChatConstants.TYPE_PICTURE)
				mService.newMessage(jid, "\u7ed9\u4f60\u53d1\u4e86\u4e00\u6761\u56fe\u7247\u6d88\u606f", messageType, serviceId, serviceType);
			else
				mService.newMessage(jid, "\u7ed9\u4f60\u53d1\u4e86\u4e00\u6761\u89c6\u9891\u6bb5", messageType, serviceId, serviceType);
			
			AsyncDownloadTask asyncDownloadTask = new AsyncDownloadTask(message);
			asyncDownloadTask.setOnDownloadFinishListener(onDownloadFinishListener);
			asyncDownloadTask.execute(message.getBody());
		}
	}

	/**
	 * 以接收方向写入一条聊天记录
	 */
	private void addChatMsg2Db(int type, String jid, String msgBody, long timespan, String packetID, String roomName, String roomJid, String serviceId, String serviceType) {
		// Always writes with direction 0. If the helper is null the row is silently skipped, with
		// no lazy rebuild as in dealNewMessage.
		if(chatDBUpdate != null)
		chatDBUpdate.addChatMessageToDB(type, 0,
				jid, msgBody, 0, timespan, packetID, roomName, roomJid, serviceId, serviceType);
	}

	/**
	 * Builds rows for the caller to insert; nothing is written here. Voice entries are handed to
	 * AsyncDownloadTaskString and its listener instead of being returned. Picture and video
	 * entries are returned as plain rows without a download.
	 */
	public List<ContentValues> dealGetChatLogsResponse(
			GetChatLogsResponseIq responseIq,
			OnDownloadFinishListenerString downloadFinishListenerString) {
		List<ContentValues> cValues = new ArrayList<ContentValues>();
		List<Logs> mLogs = responseIq.getLogs();
		// Each log is checked against stored packet ids one query at a time, so already-saved
		// messages are skipped and a repeated fetch adds no duplicates.
		for (Logs logs : mLogs) {
			Cursor c = mService.getContentResolver().query(
					ChatProvider.CONTENT_URI, null,
					"packet_id=?",
					new String[] { logs.getMsgId() }, null);
			int count = c.getCount();
			c.close();
			if (count != 0) {
				Log.d(TAG, "packtId=" + logs.getMsgId() + "\u7684\u6d88\u606f\u5df2\u5b58\u5728\uff01");
				continue;
			}

			// A non-numeric type, or later a non-numeric message time, throws
			// NumberFormatException out of the method, and no list is returned.
			int type = Integer.parseInt(logs.getType());
			
			if (type == ChatConstants.TYPE_VOICE) {
				AsyncDownloadTaskString asyncDownloadTask = new AsyncDownloadTaskString(logs);
				asyncDownloadTask.setOnDownloadFinishListener(downloadFinishListenerString);
				asyncDownloadTask.execute(logs.getMessage());
			} else if (type == ChatConstants.TYPE_TEXT
					|| type == ChatConstants.TYPE_CASE
					|| type == ChatConstants.TYPE_MAKE_PRESCRIPTION_FINISHED
					|| type == ChatConstants.TYPE_HISTORY_PRESCRIPTION
					|| type == ChatConstants.TYPE_HEALTH_KNOWLEDGE
					|| type == ChatConstants.TYPE_SELECTOR_DRUG_STORE
					|| type == ChatConstants.TYPE_DRUG_STORE_INFO
					|| type == ChatConstants.TYPE_END_OF_DIAGNOSE
					|| type == ChatConstants.TYPE_GET_DRUG_WAY
					|| type == ChatConstants.TYPE_PICTURE
					|| type == ChatConstants.TYPE_VIDEO
					) {
				ContentValues values = new ContentValues();
				values.put("type", type);
				// A message counts as sent by this user when its sender equals the saved
				// XMPP_ACCOUNT plus "@" plus the connection's service domain. The peer jid is then
				// the recipient.
				if ((SharedPreferenceUtil.getString("XMPP_ACCOUNT", "") + "@" + mXMPPConnection.getXMPPServiceDomain().asUnescapedString()).equals(logs.getFromJid()) ) {
					if(logs.getToJid() == null)
					{
						// With no recipient recorded, the peer jid falls back to the saved account
						// joined to a fixed domain suffix, not the connection's domain.
						values.put("jid", SharedPreferenceUtil.getString("XMPP_ACCOUNT", "") + "@cluster.openfire");
						values.put("direction", 1);
					}else{
						values.put("jid",  logs.getToJid());
						values.put("direction", 1);
					}
				} else {
					values.put("jid", logs.getFromJid());
					values.put("direction", 0);
				}
				values.put("message", logs.getMessage());
				// History rows get delivery status 2, and the date is the server's message time
				// parsed as a long.
				values.put("delivery_status", 2);
				values.put("date", Long.parseLong(logs.getMsgTime()));
				values.put("packet_id", logs.getMsgId());
				values.put("service_id", logs.getServiceLogId());
				values.put("service_type", logs.getServiceType());
				values.put("room_name", (String) null);
				values.put("room_jid", (String) null);
				cValues.add(values);
			}

		}
		// Empty when the response has no logs, or when every log was a duplicate, a voice message
		// or an unlisted type.
		return cValues;
	}

}
