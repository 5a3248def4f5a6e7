/*
 * Keeps a static map from each outgoing packet ID to its send time, so that delivery receipts and
 * a timeout sweep can settle each message's delivery status. SendMessage adds an ID just before
 * sending. dealServerReceipt writes status 2 and removes the ID.
 * SetMessageStatusToFailedIfOutOfTime writes status 3 and removes every entry that is at least
 * 5000 ms old.
 */
package cn.sytalor.south.module.chat.utils;

import android.content.ContentResolver;

import cn.sytalor.south.module.chat.db.ChatDBUpdate;
import cn.sytalor.south.wind.lib.basic.BasicLibApp;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * @description 回执帮助类
 */
public class ServerReceiptHelper {

    /**
     * ConcurrentHashMap lets the sweep remove entries while iterating, and lets receipts arrive on
     * other threads.
     */
    private static Map<String, Long> mNewMessageCacheMap = new ConcurrentHashMap<>();

    /**
     * The receipt's id is the packet ID of the acknowledged message; removing it keeps the sweep
     * from later marking that message failed.
     */
    public static void dealServerReceipt(DeliveryReceipt deliveryReceipt) {
        String packId = deliveryReceipt.getId();
        ChatDBUpdate.changeMessageDeliveryStatus(BasicLibApp.INSTANCE.getMApplication()
                .getContentResolver(), packId, 2);

        removeMessageFromCacheMap(packId);
    }

    public static void addNewMessageToCacheMap(String packId) {
        mNewMessageCacheMap.put(packId, System.currentTimeMillis());
    }

    public static void removeMessageFromCacheMap(String packId) {
        mNewMessageCacheMap.remove(packId);
    }


    public static void SetMessageStatusToFailedIfOutOfTime() {
        if (mNewMessageCacheMap == null) {
            mNewMessageCacheMap = new HashMap<>();
        }
        if (mNewMessageCacheMap.isEmpty()) {
            return;
        }
        Iterator<Map.Entry<String, Long>> it = mNewMessageCacheMap.entrySet().iterator();
        Long nowTime = System.currentTimeMillis();
        ContentResolver contentResolver = null;
        while (it.hasNext()) {
            Map.Entry<String, Long> entry = it.next();
            String key = entry.getKey();
            Long time = entry.getValue();
            //如果超出送达回执时间,则 把该条数据的状态修改为发送失败
            if (nowTime - time >= 5000L) {
                mNewMessageCacheMap.remove(key);
                //第一次使用
                if (contentResolver == null) {
                    //获取后在方法内循环使用时可以复用
                    contentResolver = BasicLibApp.INSTANCE.getMApplication().getContentResolver();
                }
                ChatDBUpdate.changeMessageDeliveryStatus(contentResolver, key, 3);
            }
        }


    }
}
