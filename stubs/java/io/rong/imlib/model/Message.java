/* Stand-in for the IM SDK (io.rong.imlib): a message of the in-memory IM; Parcelable, its content Serializable. */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Message implements Parcelable {
    public enum SentStatus {
        SENDING, FAILED, SENT, CANCELED
    }

    private Conversation.ConversationType conversationType;
    private String targetId;
    private MessageContent content;
    private String objectName;
    private SentStatus sentStatus = SentStatus.SENDING;
    private int messageId;
    private String senderUserId;
    private long sentTime;

    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.conversationType = type;
        message.content = content;
        // The SDK takes the object name from the content class's message tag, such as "RC:FileMsg"
        // for a file; here it is "RC:" plus the simple class name, so a FileMessage gets
        // "RC:FileMessage".
        message.objectName = content == null ? "" : "RC:" + content.getClass().getSimpleName();
        return message;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getContent() {
        return content;
    }

    public String getObjectName() {
        return objectName;
    }

    public SentStatus getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(SentStatus sentStatus) {
        this.sentStatus = sentStatus;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(conversationType.name());
        dest.writeString(targetId);
        dest.writeSerializable(content);
        dest.writeString(objectName);
        dest.writeString(sentStatus.name());
        dest.writeInt(messageId);
        dest.writeString(senderUserId);
        dest.writeLong(sentTime);
    }

    public static final Creator<Message> CREATOR = new Creator<Message>() {
        @Override
        public Message createFromParcel(Parcel in) {
            Message message = obtain(null, Conversation.ConversationType.valueOf(in.readString()), null);
            message.targetId = in.readString();
            message.content = (MessageContent) in.readSerializable();
            message.objectName = in.readString();
            message.sentStatus = SentStatus.valueOf(in.readString());
            message.messageId = in.readInt();
            message.senderUserId = in.readString();
            message.sentTime = in.readLong();
            return message;
        }

        @Override
        public Message[] newArray(int size) {
            return new Message[size];
        }
    };
}
