/*
 * Holds one analyst (author) record as read from server JSON by fastjson, with each field bound to
 * a JSON key of the same name through @JSONField. The counts arrive as strings rather than
 * numbers, and the publish time is parsed into a Date. The follow flag is a separate Boolean, so
 * it stays null when the key is absent.
 */
package com.alnetix.bbsr.bband.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.Date;

public class Analyst {

    @JSONField(name = "allaticlenum")
    private String allaticlenum;
    @JSONField(name = "brief")
    private String brief;
    /**
     * The id must be present: the push-tag code in AndUtils turns each analyst's id into a tag
     * string with toString, so a null id makes that loop throw.
     */
    @JSONField (name = "id")
    private Integer id;
    @JSONField (name = "nickname")
    private String nickname;
    @JSONField (name = "aticlenum")
    private String aticlenum;
    @JSONField (name = "picurl")
    private String picurl;
    /**
     * Fastjson converts the JSON value into a Date while parsing, so a format it cannot read fails
     * the whole parse.
     */
    @JSONField (name = "newarticletime")
    private Date newarticletime;
    @JSONField (name = "follownum")
    private String follownum;

    public Boolean getAuthorFollowed() {
        return authorFollowed;
    }

    public void setAuthorFollowed(Boolean authorFollowed) {
        this.authorFollowed = authorFollowed;
    }

    /**
     * Being a Boolean rather than a boolean, this stays null when the response has no such key, so
     * callers must not unbox it blindly.
     */
    @JSONField (name = "authorFollowed")
    private Boolean authorFollowed;

    public String getAllaticlenum() {
        return allaticlenum;
    }

    public void setAllaticlenum(String allaticlenum) {
        this.allaticlenum = allaticlenum;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAticlenum() {
        return aticlenum;
    }

    public void setAticlenum(String aticlenum) {
        this.aticlenum = aticlenum;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public Date getNewarticletime() {
        return newarticletime;
    }

    public void setNewarticletime(Date newarticletime) {
        this.newarticletime = newarticletime;
    }

    public String getFollownum() {
        return follownum;
    }

    public void setFollownum(String follownum) {
        this.follownum = follownum;
    }
}
