/*
 * Collects the shared string keys used both as SharedPreferences names and keys and as request and
 * response JSON field names. It also holds the lottery type identifiers and the table that maps
 * server error codes to user-facing messages. Network code compares each response's Code string
 * against SuccessCode. It parses any other code to an Integer and looks up its message in
 * CodeMessage.
 */
package com.alnetix.bbsr.bband.utils;

import java.util.HashMap;
import java.util.Map;

public abstract class Constants {

    /**
     * The same key is used both as a JSON request field and as a SharedPreferences key; AndUtils
     * reads UserId from preferences and sends it under this name.
     */
    public static final String UserId = "UserId";
    public static final String SecurityCode = "SecurityCode";
    public static final String TabIndex = "TabIndex";
    public static final String UsingDate = "UsingDate";
    public static final String Type = "Type";
    public static final String BuyType = "BuyType";
    public static final String Articles = "Articles";
    public static final String Code = "Code";
    public static final String LotteryType = "LotteryType";
    public static final String LotteryDate = "LotteryDate";
    public static final String VerifyCode = "VerifyCode";
    public static final String PhoneNumber = "PhoneNumber";
    public static final String PassWord = "PassWord";
    /**
     * Account and Settings name SharedPreferences files rather than keys. Account holds the login
     * state and credentials, and error 2006 wipes it. Settings holds the push preference.
     */
    public static final String Account = "Account";
    /**
     * The stored key is "is_Login", not the constant's name, so any existing preference must be
     * read through this constant.
     */
    public static final String isLogin = "is_Login";
    public static final String NikeName = "NikeName";
    public static final String InviteId = "InviteId";
    public static final String NewPassWord = "NewPassWord";
    public static final String SecurityKey ="SecurityKey";
    public static final String ChargeType  = "ChargeType";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final String articleListNumber = "articleListNumber";
    public static final String Money = "Money";
    public static final String GoldCoin = "GoldCoin";
    public static final String ArticleId = "ArticleId";
    public static final String Settings = "Settings";
    public static final String NotifyPush = "NotifyPush";
    public static final String tabIndex = "tabIndex";
    public static final String PriceType = "PriceType";
    public static final String NickName ="NickName";
    public static final String AuthorId = "AuthorId";
    public static final String OSV = "OSV";
    public static final String PicPath = "PicPath";
    public static final String KeyWord = "KeyWord";
    public static final String ArticleType = "ArticleType";
    /**
     * Lottery type identifiers, all using the "lottery." prefix.
     */
    public static final String lottery_dlt = "lottery.dlt";
    public static final String lottery_bjdc = "lottery.bjdc";
    public static final String lottery_jczq = "lottery.jczq";
    public static final String lottery_jclq = "lottery.jclq";
    public static final String lottery_ssq = "lottery.ssq";
    public static final String lottery_ctzc = "lottery.ctzc";
    /**
     * Compared as an exact string, so a Code of "0" or 0 does not count as success.
     */
    public static final String SuccessCode = "0000";

    /**
     * Keyed by the integer value of the response Code, so "2006" looks up 2006. Codes absent from
     * the map give null, which then becomes a null exception message. The messages group the codes
     * into service errors (1 to 3), request errors (1000s), account and login errors (2000s), and
     * follow, article and payment errors (3000s).
     */
    public static final Map<Integer, String> CodeMessage = new HashMap<>();
    static {
        CodeMessage.put(1,"服务暂时不可用");
        CodeMessage.put(2,"服务暂时不可用");
        CodeMessage.put(3,"服务暂时不可用");
        CodeMessage.put(1000,"请求数据错误");
        CodeMessage.put(1001,"请求数据错误");
        CodeMessage.put(1002,"请求数据错误");
        CodeMessage.put(1003,"缺乏必填的参数");
        CodeMessage.put(1004,"参数的值不正确或为空");
        CodeMessage.put(1005,"上传的文件太大或上传方式不对");
        CodeMessage.put(2000,"账号或密码错误,登录失败");
        CodeMessage.put(2001,"旧密码不正确");
        CodeMessage.put(2002,"验证码不正确");
        CodeMessage.put(2003,"该手机号已经被注册");
        CodeMessage.put(2004,"已经登陆");
        CodeMessage.put(2005,"没有登陆");
        CodeMessage.put(2006,"非法的访问");
        CodeMessage.put(2007,"无效的验证码");
        CodeMessage.put(2008,"30分钟内获取验证码次数超上线");
        CodeMessage.put(2009,"查询过于频繁");
        CodeMessage.put(3001,"关注处理失败");
        CodeMessage.put(3002,"该作者已经被关注");
        CodeMessage.put(3003, "取消无效的关注");
        CodeMessage.put(3004,"需要付费");
        CodeMessage.put(3005,"不存在的文章");
        CodeMessage.put(3006,"余额不足");
        CodeMessage.put(3007,"做任务次数超过上限");
        CodeMessage.put(3008,"该文章已经购买过");
        CodeMessage.put(3009,"已经点赞过了");
        CodeMessage.put(3010,"对不起，该昵称已被注册，请尝试其他昵称");
        CodeMessage.put(3011,"抱歉,你输入的邀请码无效,请重新输入");
    }

}
