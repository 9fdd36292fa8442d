/*
 * Carries one message as a string type tag, an untyped content object and an optional extra
 * object. The overloaded constructors fill the fields in that order from the left, and the setters
 * let a holder change any field after construction.
 */
package com.zr.webkit.bean;

public class EventMessageWrap {

    private String messageType;
    private Object messageContent;
    /**
     * Untyped extra payload that stays null unless the three-argument constructor or setExtend
     * supplies it.
     */
    private Object extend;

    public EventMessageWrap() {
    }

    public EventMessageWrap(String messageType) {
        this.messageType = messageType;
    }

    public EventMessageWrap(String messageType, Object messageContent) {
        this.messageType = messageType;
        this.messageContent = messageContent;
    }

    public EventMessageWrap(String messageType, Object messageContent, Object extend) {
        this.messageType = messageType;
        this.messageContent = messageContent;
        this.extend = extend;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public Object getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(Object messageContent) {
        this.messageContent = messageContent;
    }

    public Object getExtend() {
        return extend;
    }

    public void setExtend(Object extend) {
        this.extend = extend;
    }
}
