/*
 * Builds a get-type Smack IQ that requests chat history in the GetChatLogsRequestIq namespace.
 * Instances come only from the nested Builder, which copies its fields into the privately
 * constructed IQ. The serialiser writes timePoint, beforeFlag, serviceLogId and serviceType
 * elements, a fixed limit, and one chat element for each map in arrayList, then logs the resulting
 * XML.
 */
package cn.sytalor.south.module.chat.iqs;

import cn.sytalor.core.util.CoreLogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.jivesoftware.smack.packet.IQ;

public class GetHistoryLogIq extends IQ {

    public static final String NAMESPACE = "cn.sytalor.openfire.GetChatLogsRequestIq";

    /**
     * Private, so Builder.build is the only way to create one; the IQ type is always get.
     */
    private GetHistoryLogIq() {
        super(ELEMENT, NAMESPACE);
        setType(Type.get);
    }

    public static final String ELEMENT = "query";

    private String serviceId;

    /**
     * Each map gives the jid1 and jid2 values of one chat pair. build stores the list by
     * reference, so later changes to it appear in the serialised request.
     */
    private ArrayList<HashMap<String, Object>> arrayList;

    private String beforeFlag;

    private String lastTime;

    private static final String TAG = GetHistoryLogIq.class.getSimpleName();
    private String serviceType;

    public static class Builder {
        private String serviceId;

        private String lastTime;

        private String beforeFlag;

        private String serviceType;

        private ArrayList<HashMap<String, Object>> arrayList;


        /**
         * Each call makes a new IQ from the builder's current values, so one builder can produce
         * several requests.
         */
        public GetHistoryLogIq build() {
            GetHistoryLogIq getHistoryLogIq = new GetHistoryLogIq();
            getHistoryLogIq.serviceId = serviceId;
            getHistoryLogIq.lastTime = lastTime;
            getHistoryLogIq.beforeFlag = beforeFlag;
            getHistoryLogIq.serviceType = serviceType;
            getHistoryLogIq.arrayList = arrayList;
            return getHistoryLogIq;
        }

        public Builder setLastTime(String lastTime) {
            this.lastTime = lastTime;
            return this;
        }

        public Builder setBeforeFlag(String beforeFlag) {
            this.beforeFlag = beforeFlag;
            return this;
        }

        public Builder setServiceId(String serviceId) {
            this.serviceId = serviceId;
            return this;
        }


        public Builder setServiceType(String serviceType) {
            this.serviceType = serviceType;
            return this;
        }


        public Builder setArrayList(ArrayList<HashMap<String, Object>> arrayList) {
            this.arrayList = arrayList;
            return this;
        }


    }

    @Override
    protected IQChildElementXmlStringBuilder getIQChildElementBuilder(
            IQChildElementXmlStringBuilder buf) {
        buf.append(">");
        buf.append("<timePoint>").append(lastTime).append("</timePoint>");
        buf.append("<beforeFlag>").append(beforeFlag).append("</beforeFlag>");
        buf.append("<serviceLogId>").append(serviceId).append("</serviceLogId>");
        buf.append("<serviceType>").append(serviceType).append("</serviceType>");
        // The page size is fixed at 50 and nothing here changes it.
        buf.append("<limit>50</limit>");
        buf.append("<chatUsers>");
        // arrayList must be set before serialising. An empty list gives an empty chatUsers
        // element.
        for (int i = 0; i < arrayList.size(); i++) {
            // String.valueOf writes a missing jid1 or jid2 key as the text null.
            buf.append("<chat jid1=\"").append(String.valueOf(arrayList.get(i).get("jid1"))).append("\" jid2=\"").append(String.valueOf(arrayList.get(i).get("jid2"))).append("\" />");
        }
        buf.append("</chatUsers>");
        // Logs the full request XML each time it is serialised.
        CoreLogUtil.i(TAG, buf.toString());
        return buf;
    }

}
