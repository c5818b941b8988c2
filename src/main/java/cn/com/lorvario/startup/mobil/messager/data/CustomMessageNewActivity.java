/*
 * Message subclass whose type code is fixed to MessageType.NEW_ACTIVITY; it adds no fields.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class CustomMessageNewActivity extends BaseCustomMessage{

    public CustomMessageNewActivity() {
        super(MessageType.NEW_ACTIVITY);
    }
}
