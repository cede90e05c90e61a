/*
 * Serializable holder of two strings, an ad unit key and a classification page URL, with plain
 * getters and setters and no checks.
 */
package mobi.brinerix.celebritymobile.model;

import java.io.Serializable;

public class InitialConfig implements Serializable {

    private String adMobKey;
    private String classificationUrl;

    public String getAdMobKey() {
        return adMobKey;
    }

    public void setAdMobKey(String adMobKey) {
        this.adMobKey = adMobKey;
    }

    public String getClassificationUrl() {
        return classificationUrl;
    }

    public void setClassificationUrl(String classificationUrl) {
        this.classificationUrl = classificationUrl;
    }

}
