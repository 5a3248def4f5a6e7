/*
 * Builds the Smack PacketListener that routes incoming stanzas for the chat module. Each stanza is
 * logged first. GetChatLogsResponseIq results go to Smack.dealGetChatLogsResponse, normal-type
 * messages carrying a delivery receipt go to ServerReceiptHelper, and other normal messages go to
 * the DealNewMessage handler fetched from Smack when the stanza arrives. Groupchat messages are
 * only logged. Any exception raised while routing is caught and logged, so it never leaves
 * processStanza.
 */
package cn.sytalor.south.module.chat.listeners;

import cn.sytalor.core.util.CoreLogUtil;
import cn.sytalor.south.module.chat.Smack;
import cn.sytalor.south.module.chat.iqs.GetChatLogsResponseIq;
import cn.sytalor.south.module.chat.utils.DealNewMessage;
import cn.sytalor.south.module.chat.utils.ServerReceiptHelper;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

public class MyPacketListener {
    private static final String TAG = "MyPacketListener";
    /**
     * Holds the most recently built listener; each getPacketListener call replaces it with a new
     * instance.
     */
    private static PacketListener mPacketListener;

    /**
     * Returns a new listener bound to the given Smack instance; the smack reference is captured
     * and queried on every stanza, not once at creation.
     */
    public static PacketListener getPacketListener(final Smack smack) {

        mPacketListener = new PacketListener() {

            @Override
            public void processStanza(Stanza packet) {

                CoreLogUtil.i(TAG, "packet = " + packet.toString());
                CoreLogUtil.i(TAG, packet.toXML().toString());
                try {

                    DealNewMessage dealNewMessage;
                    // The IQ check comes first because GetChatLogsResponseIq is an IQ, not a
                    // Message; it carries chat history parsed by GetChatLogsResponseIqProvider.
                    if (packet instanceof GetChatLogsResponseIq) {
                        CoreLogUtil.d(TAG, "收到GetChatLogsResponseIq");
                        smack.dealGetChatLogsResponse((GetChatLogsResponseIq) packet);
                    } else if (packet instanceof Message) {
                        Message msgs = (Message) packet;
                        CoreLogUtil.i(TAG, "Message = " + msgs.toXML().toString());
                        if (msgs.getType() == Message.Type.normal) {

                            // An extension with element 'received' in namespace urn:xmpp:receipts
                            // marks the message as an acknowledgement rather than content;
                            // getExtension returns null when it is absent.
                            DeliveryReceipt deliveryReceipt =
                                    msgs.getExtension(
                                            "received", "urn:xmpp:receipts");
                            if (deliveryReceipt != null) { // 服务端回执
                                ServerReceiptHelper.dealServerReceipt(deliveryReceipt);
                                CoreLogUtil.i(TAG, "收到服务端回执：msgId = "
                                        + deliveryReceipt.getId());
                            } else {

                                // Fetched per message, so the handler can be null if Smack holds
                                // none at that moment; in that case the message is passed over
                                // without processing.
                                dealNewMessage = smack.getDealNewMessage();
                                if (dealNewMessage != null) {
                                    // This inner catch reports a failing handler with its own log
                                    // line, so it is not reported by the outer catch as a generic
                                    // packet failure.
                                    try {
                                        dealNewMessage.dealNewMessage(msgs);

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        CoreLogUtil.i(TAG, "处理消息失败：" + e.toString());
                                    }

                                }
                            }

                        } else if (msgs.getType() == Message.Type.groupchat) {
                            CoreLogUtil.d(TAG, "群聊消息：" + msgs.getBody());
                        }
                    }

                } catch (Exception e) {
                    CoreLogUtil.e(TAG, "failed to process packet:");
                    e.printStackTrace();
                }

            }

        };

        return mPacketListener;
    }
}
