package com.ibm.team.workitem.rcp.ui.internal.explorer;

import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeColumn;

import java.util.Comparator;

import org.eclipse.jface.viewers.ILabelProvider;

/**
 *  A column data class that (conveniently) holds together all of the information
 *  about a table column in one place
 */
public class ColumnData {
    /** The attribute this column represents*/
    public AttributeColumn column;
    /** The label provider for this column */
    public ILabelProvider labelProvider;
    /** The comparator to use when sorting on this column*/
    public Comparator comparator;
}
