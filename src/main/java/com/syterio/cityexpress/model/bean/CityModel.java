/*
 * Response wrapper whose BaseModel payload is a list of Data entries. Each entry has a name and a
 * list of Areas, and each area has an id, tags and a name.
 */
package com.syterio.cityexpress.model.bean;

import java.util.List;

public class CityModel extends BaseModel<List<CityModel.Data>> {
    public static class Data {
        public String name;
        public List<Areas> areas;
    }

    public static class Areas {
        public int areaId;
        public String tags;
        public String name;
    }
}
