/*
 * One recommended game as fastjson binds it: a display name, logo and image references, and a url.
 */
package com.telrifen.android.sdk.ui.recommend;

/**
 * 推荐的游戏
 */
public class Recommend {

    private String name;
    private String logo;
    private String image;
    private String url;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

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
