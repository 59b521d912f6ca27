/*
 * Filters entries by membership: select accepts an entry only when the set given at construction
 * contains it.
 */
package com.ibm.team.repository.rcp.ui.internal.viewers;

import java.util.Set;

import org.eclipse.jface.viewers.IFilter;

public class RowSelectionTester implements IFilter {
    private Set selection;
    
    public RowSelectionTester(Set selection) {
        this.selection = selection;
    }
    
    public boolean select(Object entry) {
        return (selection.contains(entry));
    }
}
