package com.ibm.team.apt.internal.ide.ui.jface;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * A label provider that also tells whether an element is checked.
 */
public abstract class CheckboxLabelAdapter extends LabelProvider {
    
    /**
     * Returns <code>true</code> if the given element is checked.
     * 
     * @param element The element to check
     * @return <code>true</code> if the given element is checked; <code>false</code> otherwise
     */
    public abstract boolean isChecked(Object element);

}
