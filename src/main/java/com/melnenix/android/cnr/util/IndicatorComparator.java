/*
 * Orders indicator ids ascending by the priority of the Indicator each id maps to in the map given
 * at construction; each id compared must be present as a key there.
 */
package com.melnenix.android.cnr.util;

import com.melnenix.android.cnr.json.model.Indicator;

import java.util.Comparator;
import java.util.Map;

public class IndicatorComparator implements Comparator<Integer> {

    private Map<Integer, Indicator> indicators;
    
    public IndicatorComparator(Map<Integer, Indicator> indicators) {
        this.indicators = indicators;
    }
    
    @Override
    public int compare(Integer idIndicator1, Integer idIndicator2) {
        Indicator i1 = indicators.get(idIndicator1);
        Indicator i2 = indicators.get(idIndicator2);
        return i1.getPriority() - i2.getPriority();
    }
    
}
