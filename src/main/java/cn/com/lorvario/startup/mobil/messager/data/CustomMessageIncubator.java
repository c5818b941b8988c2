/*
 * Message subclass whose type code is fixed to MessageType.INCUBATOR; it adds no fields.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class CustomMessageIncubator extends BaseCustomMessage {
    public CustomMessageIncubator() {
        super(MessageType.INCUBATOR);
    }
}
