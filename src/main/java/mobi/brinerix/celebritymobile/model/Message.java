/*
 * Serializable record of one message: its id, text, date string and the User who wrote it, each a
 * plain field with a getter and setter. The date is kept as text and never parsed here.
 */
package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;

public class Message implements Serializable {

    private String id;
    private String message;
    private String date;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

}
