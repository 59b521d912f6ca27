package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

import org.eclipse.swt.widgets.Shell;

/**
 * Specified interface class to use in the UI to present a chooser for work items. The external UI can contain any
 * widget tree available via selecting a work item, as long as initialization and interface methods outlined in this
 * class are implemented.
 * 
 */
public abstract class AbstractWorkItemChooser {

	/**
	 * The shell is accepted but not stored; a subclass must keep its own reference if it needs
	 * one.
	 */
	public AbstractWorkItemChooser(Shell shell) {

	}

	abstract public int open();

	/**
	 * Getter delivering the chosen work items. The UI must ensure that getChosenWorkItems delivers the result.
	 * 
	 * @return List<IWorkItemHandle>. The captured work items.
	 */
	abstract public List<IWorkItemHandle> getChosenWorkItems();

}
