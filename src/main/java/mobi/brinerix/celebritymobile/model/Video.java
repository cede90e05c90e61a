package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;

/**
 * Serializable video record with three string fields; VideosDetailYoutube takes the YouTube video
 * id from the text after the first '=' in idLink.
 */
public class Video implements Serializable {

    private String idLink;
    private String title;
    private String data;

    public String getIdLink() {
        return idLink;
    }

    public void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

}
