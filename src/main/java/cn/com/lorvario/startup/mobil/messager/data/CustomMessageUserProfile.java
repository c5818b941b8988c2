/*
 * Message subclass fixed to MessageType.USER_PROFILE that adds a subtitle string, which callers
 * can reach through the public field or through the getter and setter.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class CustomMessageUserProfile extends BaseCustomMessage{

    public String subTitle;

    public CustomMessageUserProfile() {
        super(MessageType.USER_PROFILE);
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }
}
