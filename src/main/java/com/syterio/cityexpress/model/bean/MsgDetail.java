/*
 * Full record of one message, adding a brief introduction and an index; createTime is a long here,
 * and the no-argument constructor is the only one.
 */
package com.syterio.cityexpress.model.bean;

/**
 * 消息详情
 */
public class MsgDetail {
    public int id;
    public int userId;
    public String title;
    public String content;
    public String url;
    public int status;
    public int type;
    public long createTime;
    public int index;

    public String briefIntroduction;

    public MsgDetail() {
    }


}
