/*
 * A cooperation card: the type is fixed to MessageType.COOPERATION, and content adds a text of its
 * own.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class CustomMessageCooperation extends BaseCustomMessage {

    private String content;

    public CustomMessageCooperation() {
        super(MessageType.COOPERATION);
    }

    public void setContent(String content) {
        this.content = content;
    }
}
