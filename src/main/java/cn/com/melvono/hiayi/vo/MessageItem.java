/*
 * Serializable message record with a title, content, a time stored as a long, and int codes for
 * read state and flag. Every field is a String, int or long, so default Java serialization covers
 * the whole object.
 */
package cn.com.melvono.hiayi.vo;

import java.io.Serializable;

public class MessageItem implements Serializable {
    private String content;
    private int flag;
    private String id;
    /**
     * Read state is an int code rather than a boolean and is 0 until set.
     */
    private int isRead;
    private long time;
    private String title;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
