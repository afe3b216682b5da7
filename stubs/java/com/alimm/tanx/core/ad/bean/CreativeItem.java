// Stand-in for the Tanx ad network: the texts and image urls of an ad.
package com.alimm.tanx.core.ad.bean;

public class CreativeItem {
    private final String title;
    private final String description;
    private final String advName;
    private final String imageUrl;
    private final String actionText;

    public CreativeItem(String title, String description, String advName, String imageUrl, String actionText) {
        this.title = title;
        this.description = description;
        this.advName = advName;
        this.imageUrl = imageUrl;
        this.actionText = actionText;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getAdvName() {
        return advName;
    }

    /**
     * In this stub the small image, image url and logo all return imageUrl; Tanx keeps them
     * separate.
     */
    public String getImgSm() {
        return imageUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getAdvLogo() {
        return imageUrl;
    }

    public String getActionText() {
        return actionText;
    }
}
