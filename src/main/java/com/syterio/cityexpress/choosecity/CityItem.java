/*
 * One row in the city or district list. sortLetters decides both its sort position and its
 * section.
 */
package com.syterio.cityexpress.choosecity;

/**
 * 城市/区域列表中的一项
 */
public class CityItem {
    private String name;
    private int areaId;
    /**
     * 所属分组：A–Z、"#"或热门城市的分组名
     */
    private String sortLetters;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getSortLetters() {
        return sortLetters;
    }

    public void setSortLetters(String sortLetters) {
        this.sortLetters = sortLetters;
    }
}
