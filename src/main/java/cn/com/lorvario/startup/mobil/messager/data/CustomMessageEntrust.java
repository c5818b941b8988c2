/*
 * Builds the entrust card: the constructor fixes the type to MessageType.ENTRUST, and subTitle and
 * remark sit beside the base title and content ID.
 */
package cn.com.lorvario.startup.mobil.messager.data;

/**
 * A service product card; remark holds the product's own id, which its screen is opened with.
 */
public class CustomMessageEntrust extends BaseCustomMessage {

    private String subTitle;
    private String remark;

    public CustomMessageEntrust() {
        super(MessageType.ENTRUST);
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
