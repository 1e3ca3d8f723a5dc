package org.prineno.apps.dh.ads;

/**
 * One ad: its image address and the link it opens.
 */
public class PrinenoAdsBean {
    /**
     * Both fields stay null until their setters run; nothing here checks their form.
     */
    private String image;
    private String url;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
