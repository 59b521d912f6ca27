/*
 * Builds a bordered single-selection tree inside its own grid composite and tracks the process
 * area last selected in it. The tree uses a ProjectAreaContentProvider for content and a
 * StandardLabelProvider for labels. A selection listener stores each selected IProcessArea, so
 * callers can read it through getSelectedProcessArea without querying the viewer. Callers supply
 * the input through setInput and call dispose to release the content provider.
 */
package com.ibm.team.enterprise.systemdefinition.ui.wizards;

import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.process.common.IProcessArea;

import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

/**
 * Client browser-like pattern to display project areas.
 */
public class ProjectAreaSelectionPart  {

	private TreeViewer fTreeViewer;
	private ProjectAreaContentProvider fContentProvider;
	/**
	 * Starts null and changes only when an IProcessArea is selected; other selections and clearing
	 * the selection keep the previous value.
	 */
	private IProcessArea fSelectedArea;

	/**
	 * Everything is created here, so getTreeViewer returns a usable viewer as soon as the part is
	 * constructed.
	 */
	public ProjectAreaSelectionPart(Composite parent, boolean showFillWithArchived) {
		Composite c1 = new Composite(parent, SWT.NONE);
		c1.setLayoutData(new GridData(GridData.FILL_BOTH));
		GridLayout gridLayout = new GridLayout();
		c1.setLayout(gridLayout);

		createTreeViewer(c1);
	}

	private TreeViewer createTreeViewer(Composite parent) {
		// Because of SWT.SINGLE, the first element in a selection event is the whole selection.
		fTreeViewer = new TreeViewer(new Tree(parent, SWT.SINGLE | SWT.BORDER));
		fContentProvider = new ProjectAreaContentProvider();
		fTreeViewer.setContentProvider(fContentProvider);
		fTreeViewer.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));

		fTreeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				Object selElement = selection.getFirstElement();
				if (selElement instanceof IProcessArea) {
					setSelectedProcessArea((IProcessArea)selElement);
				}
			}
		});

		GridData gdViewer = new GridData(GridData.FILL_BOTH);
		fTreeViewer.getTree().setLayoutData(gdViewer);

		return fTreeViewer;
	}

	public void setSelectedProcessArea(IProcessArea area) {
		fSelectedArea = area;
	}

	public IProcessArea getSelectedProcessArea() {
		return fSelectedArea;
	}

	public void setInput(Object input) {
		fTreeViewer.setInput(input);
	}

	/**
	 * The provider is set to null after disposal so that a second call does nothing.
	 */
	public void dispose() {
		if (fContentProvider != null) {
			fContentProvider.dispose();
			fContentProvider = null;
		}
	}

	/**
	 * Delegates to the content provider, so this must run before dispose.
	 */
	protected void setShowArchived(boolean showArchived) {
		fContentProvider.setIncludeArchived(showArchived);
	}

	public TreeViewer getTreeViewer() {
		return fTreeViewer;
	}
}
