package com.syterio.cityexpress.model.bean;

/**
 * 基本结构类
 */
public class BaseModel<T> {
    // Http相应结构
    public boolean success;//请求是否成功
    public String message;//返回的错误信息
    public int code;//错误码

    /**
     * Payload of type T; subclasses fix T, e.g. CityModel uses a list of Data.
     */
    public T object; //返回的数据
}
