/*
 * Summary row for one system message; here createTime is text, while MsgDetail stores it as a
 * long.
 */
package com.syterio.cityexpress.model.bean;

/**
 * 系统消息头
 */
public class MessageModel {
    public int id;// id
    public int userId;
    public String title;// 标题
    public String content;//摘要
    public int type;
    public int status;
    public String url;
    public String createTime;//创建时间
}
