/*
 * Holds the fields every card shares. The type is fixed by the constructor and has no setter,
 * while the content ID and title are set afterwards.
 */
package cn.com.lorvario.startup.mobil.messager.data;

/**
 * A card sent in a chat: Gson turns it into the JSON description of the IM custom element, and
 * the receiver's chat shows its title and opens the item of its type and content ID.
 */
public class BaseCustomMessage {

    /**
     * Gson uses field names as JSON keys by default, so renaming a field changes the JSON.
     */
    private int type;
    private String contentID;
    private String title;

    public BaseCustomMessage(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getContentID() {
        return contentID;
    }

    public void setContentID(String contentID) {
        this.contentID = contentID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
