/*
 * Serializable user record. SignupActivity fills email, name and nickname, and
 * JsonDataSender.sendUser sends those three. facebookId has accessors like the rest but is not
 * read by either class. All fields are plain strings.
 */
package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;

public class User implements Serializable {

    private String email;
    private String name;
    private String nickname;
    private String facebookId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

}
