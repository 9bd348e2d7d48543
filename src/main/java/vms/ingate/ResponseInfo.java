/*
 * Holds one bean call's outcome: a numeric code, a text description and an optional content
 * object, which callers here cast to Properties mapping each key to a String array.
 */
package vms.ingate;

import java.io.Serializable;

public class ResponseInfo implements Serializable {
    private int responseCode = -1;  //-1: chua co ket qua
    private String description;
    private Object content;

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Object getContent() {
        return content;
    }

    public void setContent(Object content) {
        this.content = content;
    }
}
