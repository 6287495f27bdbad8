/*
 * Plain record of one feedback reason with its type, status and creation time.
 */
package com.syterio.cityexpress.model.bean;

public class FeedBackResonModel {
    public int type;
    public String reason;
    public int status;
    public String createTime;
}
