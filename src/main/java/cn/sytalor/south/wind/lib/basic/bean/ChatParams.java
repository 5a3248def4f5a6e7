package cn.sytalor.south.wind.lib.basic.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a chat screen is opened with: the peer's name and avatar, and the service (order) it belongs to.
 */
public class ChatParams implements Parcelable {
    public String alias;
    public String avatar;
    public boolean fromGroupChat;
    public String service_id;
    public String service_type;
    public String service_state;
    public boolean isDebug;

    public ChatParams(String alias, String avatar, String service_id, String service_type, String service_state) {
        this.alias = alias;
        this.avatar = avatar;
        this.service_id = service_id;
        this.service_type = service_type;
        this.service_state = service_state;
    }

    protected ChatParams(Parcel in) {
        alias = in.readString();
        avatar = in.readString();
        fromGroupChat = in.readByte() != 0;
        service_id = in.readString();
        service_type = in.readString();
        service_state = in.readString();
        isDebug = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(alias);
        dest.writeString(avatar);
        dest.writeByte((byte) (fromGroupChat ? 1 : 0));
        dest.writeString(service_id);
        dest.writeString(service_type);
        dest.writeString(service_state);
        dest.writeByte((byte) (isDebug ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChatParams> CREATOR = new Creator<ChatParams>() {
        @Override
        public ChatParams createFromParcel(Parcel in) {
            return new ChatParams(in);
        }

        @Override
        public ChatParams[] newArray(int size) {
            return new ChatParams[size];
        }
    };
}
