/*
 * Message subclass whose type code is fixed to MessageType.NEW_LATEST; it adds no fields.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class CustomMessageNewLatest extends BaseCustomMessage {
    public CustomMessageNewLatest() {
        super(MessageType.NEW_LATEST);
    }
}
