/*
 * Callback fired when an AsyncDownloadTask finishes, receiving the task and the message it served.
 */
package cn.sytalor.south.module.chat.listeners;

import cn.sytalor.south.module.chat.utils.AsyncDownloadTask;

import org.jivesoftware.smack.packet.Message;

public interface FinishListener {
	 void onFinish(AsyncDownloadTask asyncDownloadTask, Message msg);
}
