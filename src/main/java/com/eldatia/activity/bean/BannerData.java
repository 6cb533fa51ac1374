package com.eldatia.activity.bean;

/** A banner of the recommend page (Gson, /appRecommend/getRecommendBanners). */
public class BannerData {
    private int articleId;
    private String articleTitle;
    private String imgPath;

    public int getArticleId() { return articleId; }
    public String getArticleTitle() { return articleTitle; }
    public String getImgPath() { return imgPath; }
}
