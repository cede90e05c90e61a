/*
 * Serializable news item passed between screens as an intent extra. NewsDetailWeb loads idLink in
 * its WebView and shares shortUrl; NewsNotifier shows the title and stores data as its marker. All
 * fields are strings with plain accessors and no validation, so a null stays null.
 */
package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;

public class Notice implements Serializable {

    private String title;
    private String source;
    /**
     * NewsNotifier stores this text, with spaces turned into %20, as the marker of the newest item
     * it has shown.
     */
    private String data;
    private String content;
    private String idLink;
    private String shortUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getIdLink() {
        return idLink;
    }

    public void setIdLink(String idLink) {
        this.idLink = idLink;
    }

    public String getShortUrl() {
        return shortUrl;
    }

    public void setShortUrl(String shortUrl) {
        this.shortUrl = shortUrl;
    }

}
