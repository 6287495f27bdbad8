/*
 * A BaseModel whose payload is a list of T, with paging counters kept beside it.
 */
package com.syterio.cityexpress.model.bean;

import java.util.List;

public class ListItemModel<T> extends BaseModel<List<T>> {
    public int pageSize;
    public int currentPage;
    public int count;
    public int totalPage;
}
