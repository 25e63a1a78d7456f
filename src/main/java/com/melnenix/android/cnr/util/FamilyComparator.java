/*
 * Orders family ids ascending by the priority of the Family each id maps to in the map given at
 * construction; every compared id must be a key there.
 */
package com.melnenix.android.cnr.util;

import com.melnenix.android.cnr.json.model.Family;

import java.util.Comparator;
import java.util.Map;

public class FamilyComparator implements Comparator<Integer> {

    private Map<Integer, Family> families;
    
    public FamilyComparator(Map<Integer, Family> families) {
        this.families = families;
    }
    
    @Override
    public int compare(Integer idFamily1, Integer idFamily2) {
        Family f1 = families.get(idFamily1);
        Family f2 = families.get(idFamily2);
        return f1.getPriority() - f2.getPriority();
    }
    
}
