/*
 * A plain bean for one group: setters fill ID, name and type, and getters return them unchecked.
 */
package cn.com.lorvario.startup.mobil.messager.utils;

import com.tencent.TIMGroupReceiveMessageOpt;

/**
 * A group the user is in: ID, name, type (Constant.TYPE_*) and how its messages are received.
 */
public class GroupInfo {

    private String ID;
    private String name;
    private String type;
    /**
     * Starts as ReceiveAndNotify, and this class has no setter that changes it.
     */
    private TIMGroupReceiveMessageOpt messageOpt = TIMGroupReceiveMessageOpt.ReceiveAndNotify;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TIMGroupReceiveMessageOpt getMessageOpt() {
        return messageOpt;
    }
}
