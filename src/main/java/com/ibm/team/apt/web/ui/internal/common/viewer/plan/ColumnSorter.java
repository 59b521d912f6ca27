/*
 * Sorts plan rows by one planning attribute, using the value comparator adapted from that
 * attribute. The direction field flips sign on each switchDirection call and multiplies every
 * comparison. compare only produces a real ordering when the caller forces a resort.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.apt.api.client.IAttributeValueComparator;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.rtc.foundation.api.ui.essentials.IColumnViewEntryComparator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;

/**
 * Column sorter for APT column values.
 */
public class ColumnSorter extends DojoObject implements IColumnViewEntryComparator {

    public static final int DEFAULT_PRIORITY = 75;

    private final IPlanningAttribute<?> fAttribute;
    private final IAttributeValueComparator fComparator;
    /**
     * Starts at -1, so a new sorter sorts descending and isAscending returns false until the first
     * switch.
     */
    private int fDirection = -1;


    public ColumnSorter(IPlanningAttribute<?> attribute) {
        fAttribute = attribute;
        fComparator = (IAttributeValueComparator) fAttribute.getAdapter(IAttributeValueComparator.class);
    }


    public void inputChanged(IViewModel model, Object newInput) {
    	// Do nothing
    }
    
    public boolean isComparatorProperty(String property) {
        if (fAttribute.getId() == (property))
            return true;
        return false;
    }
    
    public int compare(IViewEntry<?> e1, IViewEntry<?> e2, IViewModelReader readAccessor, boolean forceResort) {
        Object o1 = e1.getElement();
        Object o2 = e2.getElement();
        // This is also false when the attribute has no comparator adapter, because instanceof
        // rejects null. Example: the comparator gives 1 and the direction is -1, so the result is
        // -1.
        if (forceResort && o1 instanceof IPlanElement && o2 instanceof IPlanElement && fComparator instanceof IAttributeValueComparator) {
        	return fDirection * fComparator.compareTo((IPlanElement) o1, (IPlanElement) o2);
        }
        // Any other pair yields the undefined int value rather than an order.
        return Undefined.INT();
    }

    public int getPriority() {
        return DEFAULT_PRIORITY;
    }

    public void switchDirection() {
        fDirection *= -1;
    }

    public boolean isAscending() {
        if (fDirection > 0)
            return true;
        return false;
    }

}
