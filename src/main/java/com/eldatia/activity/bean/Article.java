package com.eldatia.activity.bean;

/** An article of the recommend list, the favourites list and the article detail (Gson; collected: the detail's favourite state). */
public class Article {
    private int articleId;
    private String articleTitle;
    private String issuer;
    private String issueTime;
    private String articleDesc;
    private String imgPath;
    private String visitUrl;
    private String articleDetail;
    private boolean collected;

    public int getArticleId() { return articleId; }
    public String getArticleTitle() { return articleTitle; }
    public String getIssuer() { return issuer; }
    public String getIssueTime() { return issueTime; }
    public String getArticleDesc() { return articleDesc; }
    public String getImgPath() { return imgPath; }
    public String getVisitUrl() { return visitUrl; }
    public String getArticleDetail() { return articleDetail; }
    public boolean isCollected() { return collected; }
}
