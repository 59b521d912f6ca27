/*
 * Base type shared by widget sets for a single property and for lists of properties. Their
 * constructors call createWidgets, initializeWidgets and validateWidgets in that order, so the
 * widgets exist before values are loaded or checked.
 */
package com.ibm.team.enterprise.metadata.collection.ui.utils;

import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

public abstract class AbstractCommonWidgetSet implements IAbstractWidgetSet {
	protected abstract void createWidgets();
	
	protected abstract void initializeWidgets();
	
	protected abstract void validateWidgets();
	
	public abstract boolean isDirty();
	
	public abstract void registerSelectionListener(SelectionListener sl);
	
	public abstract void registerModifyListener(ModifyListener ml);

	public abstract void registerFocusListener(FocusListener fl);
}
