/*
 * Turns checkbox clicks in the project tree into changes to the load input's set of selected
 * folders. createViewer adds a tree listener that reacts only to check toggles and runs the update
 * under a busy cursor. A component row checks or unchecks all of that component's outer projects
 * at once, and a report row checks or unchecks one project. The content provider is a
 * FoldersToLoadTreeProvider, and the recursive uncheck hook is empty because projects are not
 * nested.
 */
package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.dto.IAncestorReport;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Part of the load wizard selecting the projects to be loaded.
 * 
 */
public class SelectProjectsToLoadPart extends SelectItemsToLoadPart {

	/**
	 * Part responsible for selecting projects under wizard control
	 * 
	 * @param parent
	 *            parent composite for the part
	 * @param loadOperation
	 * @param runnableContext
	 */
	public SelectProjectsToLoadPart(Composite parent, LoadWizardInput loadOperation, IRunnableContext runnableContext) {
		super(parent, loadOperation, runnableContext, false);
	}

	@Override
	protected SimpleTreeViewer createViewer(Composite parent) {
		SimpleTreeViewer result = super.createViewer(parent);
		result.getTree().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Only checkbox toggles change the load set; plain row selection or focus changes
				// fall through.
				if (e.detail == SWT.CHECK) {
					BusyIndicator.showWhile(e.display, new Runnable() {
						public void run() {
							TreeItem item = (TreeItem)e.item;
							Object data = item.getData();
							if (data instanceof WorkspaceComponentWrapper) {
								WorkspaceComponentWrapper component = (WorkspaceComponentWrapper)data;
								updateSelectedProjects(component, item.getChecked());
							} else if (data instanceof AncestorReportWrapper) {
								AncestorReportWrapper report = (AncestorReportWrapper)data;
								TreeItem parent = item.getParentItem();
								Object parentData = parent.getData();
								updateSelectedProjects((WorkspaceComponentWrapper)parentData, report.getReport(), item.getChecked());
							}
						}
					});
				}
			}
		});
		return result;
	}

	/**
	 * Adds or removes a single NamedSiloedItem built from the component and one ancestor report.
	 * Both calls pass false to the selected-folder set.
	 */
	void updateSelectedProjects(WorkspaceComponentWrapper component, IAncestorReport ancestorReport, boolean checked) {
		NamedSiloedItem namedSiloedItem = new NamedSiloedItem(component.getComponent(), ancestorReport);
		if (checked) {
			getLoadOperation().getSelectedFolders().add(namedSiloedItem, false);
		} else {
			getLoadOperation().getSelectedFolders().remove(namedSiloedItem, false);
		}
	}
	
	void updateSelectedProjects(WorkspaceComponentWrapper component, boolean checked) {
		LoadWizardInput loadOp = getLoadOperation();
		if (checked) {
			// Checking a component selects every ancestor report from getOuterDotProjects. For
			// example, two reports become two NamedSiloedItems, which are added with one addAll
			// call.
			Set<IAncestorReport> outerDotProjects = loadOp.getOuterDotProjects(component);
			Set<NamedSiloedItem> items = new HashSet<NamedSiloedItem>(outerDotProjects.size());
			for (IAncestorReport ancestorReport : outerDotProjects) {
				items.add(new NamedSiloedItem(component.getComponent(), ancestorReport));
			}
			loadOp.getSelectedFolders().addAll(items, false);
		} else {
			// Unchecking removes every selected folder the input holds for this component. That
			// includes projects that were checked one by one under it.
			Set<NamedSiloedItem> items = loadOp.getSelectedFolders().getFoldersFor(component.getComponent());
			loadOp.getSelectedFolders().removeAll(items);
		}
	}
	
	@Override
	protected FoldersToLoadTreeProvider createContentProvider() {
		return new FoldersToLoadTreeProvider(getLoadOperation(), new JobRunner(false), true);
	}
	
	/**
	 * Left empty on purpose, so deselecting an item never clears checks on items below it in this
	 * view.
	 */
	@Override
	protected void recursiveRemoveChecksForItems(TreeItem item, NamedSiloedItem namedSiloedItem, IComponent component,
			Collection<NamedSiloedItem> deselectedFolders) {
		// Nothing to do for projects
	}
}
