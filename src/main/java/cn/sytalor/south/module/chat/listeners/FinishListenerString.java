/*
 * String-based completion callback: gets the finished AsyncDownloadTaskString, the message text
 * and the Logs record it belongs to.
 */
package cn.sytalor.south.module.chat.listeners;

import cn.sytalor.south.module.chat.db.entitys.Logs;
import cn.sytalor.south.module.chat.utils.AsyncDownloadTaskString;

public interface FinishListenerString {
    void onFinish(AsyncDownloadTaskString asyncDownloadTaskString, String string, Logs log);
}
