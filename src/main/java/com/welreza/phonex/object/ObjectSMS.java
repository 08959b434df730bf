/*
 * A mutable holder for one row of a thread list, with no logic. A status row built by
 * ConversionSMSActivity sets only id, so address, name, msg and folderName stay null on those
 * rows.
 */
package com.welreza.phonex.object;

/**
 * One message of a thread. Negative ids (CommonVL.sentId, deliverId, seenId) mark status rows.
 */
public class ObjectSMS {
    private long id;
    private String address;
    private String name;
    private String image;
    private String msg;
    private String readState;
    private long date;
    /**
     * A lowercase folder name such as "inbox" or "sent"; loadData compares it exactly to choose
     * the status row.
     */
    private String folderName;
    /**
     * Message type as text: ConversionSMSActivity stores "2" for a sent reply and "5" for a failed
     * one.
     */
    private String type;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getReadState() {
        return readState;
    }

    public void setReadState(String readState) {
        this.readState = readState;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
