/*
 * Writes system messages into SystemMessageProvider and reads back the id of its newest row, using
 * the content resolver of the XMPPService given to the constructor.
 */
package cn.sytalor.south.module.chat.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import cn.sytalor.south.module.chat.services.XMPPService;

public class SystemMessageToDB {

    private ContentResolver mContentResolver;

    XMPPService mService;

    public SystemMessageToDB(XMPPService service) {
        mService = service;
        newContentResolver();
    }

    public void newContentResolver() {
        mContentResolver= mService.getContentResolver();
    }


    /**
     * USER_ID is not set here because the provider's insert fills it in; the date, type and
     * message keys are always present, even when message is null, so the required-column check
     * passes.
     */
    public void addSystemMessageToDB(int type, String title, String message,int delivery,long date, String tagId) {
        if (mContentResolver == null) {
            newContentResolver();
        }
        ContentValues values = new ContentValues();
        values.put(SystemMessageProvider.SystemMessageConstants.TYPE, type);

        values.put(SystemMessageProvider.SystemMessageConstants.MESSAGE, message);
        values.put(SystemMessageProvider.SystemMessageConstants.DELIVERY_STATUS, delivery);
        values.put(SystemMessageProvider.SystemMessageConstants.DATE, date);
        values.put(SystemMessageProvider.SystemMessageConstants.TITLE, title);
        values.put(SystemMessageProvider.SystemMessageConstants.TAG_ID, tagId);
        mContentResolver.insert(SystemMessageProvider.CONTENT_URI, values);
    }

    public String querySystemId() {
        // A null sort order makes the provider use "_id DESC", so the first row has the highest
        // id; it is returned as a decimal string, or "" when the table is empty.
        Cursor searchCorsor = mContentResolver.query(SystemMessageProvider.CONTENT_URI, null, null, null,
                null);
        String systemMessageId = "";
        if(searchCorsor.moveToFirst()){
           systemMessageId = systemMessageId+searchCorsor.getInt(searchCorsor.getColumnIndex("_id"));
        }
        searchCorsor.close();
        return systemMessageId;
    }


}
