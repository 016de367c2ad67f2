/*
 * Data holder for one article, filled from and written to JSON by fastjson. Each JSONField
 * annotation names the JSON key for its field, so the keys stay fixed even where accessor names
 * differ, as with the is-prefixed getters. Boxed fields come out null when a key is absent, while
 * the two primitive flags default to false.
 */
package com.alnetix.bbsr.bband.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Article {

    /**
     * Integer ids and counts stay null when the JSON has no such key, so unboxing them to int can
     * throw NullPointerException.
     */
    @JSONField(name = "id")
    private Integer id;
    @JSONField(name = "author_id")
    private Integer author_id;
    @JSONField(name = "praiseNums")
    private Integer praiseNums;
    @JSONField(name = "authorName")
    private String authorName;
    @JSONField(name = "authorPic")
    private String authorPic;
    @JSONField(name = "authorBrief")
    private String authorBrief;
    @JSONField(name = "digest")
    private String digest;
    @JSONField(name = "text")
    private String text;
    @JSONField(name = "sign_key")
    private String sign_key;
    /**
     * fastjson converts the JSON value into a Date, for example from a millisecond timestamp.
     */
    @JSONField(name = "date_added")
    private Date date_added;
    /**
     * Boxed Booleans: null when the key is missing. An unboxing test like if (getChargeable())
     * would throw NullPointerException, whereas Boolean.TRUE.equals(...) would not.
     */
    @JSONField(name = "chargeable")
    private Boolean chargeable;
    @JSONField(name = "articlePurchased")
    private Boolean articlePurchased;
    @JSONField(name = "articlePraised")
    private Boolean articlePraised;
    /**
     * Unlike the Boolean flags above, these two are primitives, so a missing key reads as false
     * rather than null.
     */
    @JSONField(name = "articleCollected")
    private boolean articleCollected;
    @JSONField(name = "authorFollowed")
    private boolean authorFollowed;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getAuthor_id() {
        return author_id;
    }

    public void setAuthor_id(Integer author_id) {
        this.author_id = author_id;
    }

    public Integer getPraiseNums() {
        return praiseNums;
    }

    public void setPraiseNums(Integer praiseNums) {
        this.praiseNums = praiseNums;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorPic() {
        return authorPic;
    }

    public void setAuthorPic(String authorPic) {
        this.authorPic = authorPic;
    }

    public String getAuthorBrief() {
        return authorBrief;
    }

    public void setAuthorBrief(String authorBrief) {
        this.authorBrief = authorBrief;
    }

    public String getDigest() {
        return digest;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSign_key() {
        return sign_key;
    }

    public void setSign_key(String sign_key) {
        this.sign_key = sign_key;
    }

    public Date getDate_added() {
        return date_added;
    }

    public void setDate_added(Date date_added) {
        this.date_added = date_added;
    }

    /**
     * Returns the boxed value as stored, possibly null.
     */
    public Boolean getChargeable() {
        return chargeable;
    }

    public void setChargeable(Boolean chargeable) {
        this.chargeable = chargeable;
    }

    public Boolean getArticlePurchased() {
        return articlePurchased;
    }

    public void setArticlePurchased(Boolean articlePurchased) {
        this.articlePurchased = articlePurchased;
    }

    public Boolean getArticlePraised() {
        return articlePraised;
    }

    public void setArticlePraised(Boolean articlePraised) {
        this.articlePraised = articlePraised;
    }

    /**
     * The primitive flags use is-prefixed getters; the field annotations keep their JSON keys as
     * articleCollected and authorFollowed.
     */
    public boolean isArticleCollected() {
        return articleCollected;
    }

    public void setArticleCollected(boolean articleCollected) {
        this.articleCollected = articleCollected;
    }

    public boolean isAuthorFollowed() {
        return authorFollowed;
    }

    public void setAuthorFollowed(boolean authorFollowed) {
        this.authorFollowed = authorFollowed;
    }
}
