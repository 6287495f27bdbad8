/*
 * Orders CityItems by sortLetters and always places "#" after every other group.
 */
package com.syterio.cityexpress.choosecity;

import java.util.Comparator;

/**
 * 按分组字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<CityItem> {

    @Override
    public int compare(CityItem o1, CityItem o2) {
        boolean other1 = "#".equals(o1.getSortLetters());
        boolean other2 = "#".equals(o2.getSortLetters());
        if (other1 || other2) {
            // Two "#" items compare equal. A lone "#" sorts after the other item, whichever side
            // it is on.
            return other1 == other2 ? 0 : (other1 ? 1 : -1);
        }
        // Ordinary string order otherwise, so "B" against "A" is positive.
        return o1.getSortLetters().compareTo(o2.getSortLetters());
    }
}
