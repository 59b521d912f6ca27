package com.ibm.team.enterprise.automation.internal.ui.wizards;

import org.eclipse.jface.viewers.ITableLabelProvider;

/** 
 * An abstract base class to be used to implement the 
 * <code>ITableLabelProvider</code> of a work item table.
 *
 */
public abstract class AbstractWorkItemTableLabelProvider implements ITableLabelProvider{




}
