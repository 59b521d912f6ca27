package com.ibm.team.enterprise.metadata.ui.collection.utils;

import org.eclipse.jface.viewers.ICellEditorListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;

/**
 * Interface definition for the DAT collection wizard building classes that support both Properties and Property Sections.
 * 
 */
public interface IAbstractWidgetSet {

	/**
	 * In DependencyTypeWidgetSet this becomes true after a cell edit or a row removal and is never
	 * reset.
	 */
	boolean isDirty();

	boolean isUserAdded();

	String getPropertyName();

	/**
	 * DependencyTypeWidgetSet needs its widgets created before listeners can register.
	 */
	void registerCellEditorListener(ICellEditorListener cellEditorListener);

	void registerSelectionListener(SelectionListener selectionListener);

	void registerModifyListener(ModifyListener modifyListener);

	void registerFocusListener(FocusListener focusListener);

}
