package unnamed;

/**
 * Text reply: a tip id, a title and a content. The int getters all give the tip id and the
 * string getters give the title or the content, under the names the receivers use.
 */
public class MessageResponse extends BaseStruct {
    private int id;
    private String title;
    private String content;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setTipId(int tipId) {
        this.id = tipId;
    }

    public int getCode() {
        return id;
    }

    public int getErrorCode() {
        return id;
    }

    public int getCallbackCode() {
        return id;
    }

    public int getTextType() {
        return id;
    }

    public int getFuncId() {
        return id;
    }

    public int getResponseId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCaption() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public String getMessage() {
        return content;
    }

    public String getText() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
