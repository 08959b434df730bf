/*
 * A mutable holder with no logic. MainActivity reads threadId to open or delete a thread, and the
 * search filter reads name, which can be null for a thread without one.
 */
package com.welreza.phonex.object;

/**
 * One thread of the conversation list, described by its newest message.
 */
public class ObjectConversion {
    private int msgCount;
    private int threadId;
    private String snippet;
    private String name;
    private String address;
    private String image;
    /**
     * Time of the newest message; the tests supply it from Calendar.getTimeInMillis, so it is in
     * epoch milliseconds.
     */
    private long date;
    private String readState;
    private String type;

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public int getThreadId() {
        return threadId;
    }

    public void setThreadId(int threadId) {
        this.threadId = threadId;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
