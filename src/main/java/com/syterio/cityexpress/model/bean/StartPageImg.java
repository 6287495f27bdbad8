/*
 * Holds an image address together with the address to open from it.
 */
package com.syterio.cityexpress.model.bean;

/**
 * 启动入口图片url链接model类
 */
public class StartPageImg {
    public String imgUrl; //图片链接地址
    public String jumpUrl; //跳转链接
}
