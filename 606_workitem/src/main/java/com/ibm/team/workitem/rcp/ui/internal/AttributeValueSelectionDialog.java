/*
 * A resizable status dialog that lists the allowed values of one work item attribute so the user
 * can pick from them. createDialogArea builds a label and a sorted table, shows a loading status,
 * and schedules a job. The job fetches the value set in the background and fills the table on the
 * UI thread. The selection listener keeps fResult in step with the table and enables OK only while
 * something is selected, and a double click on a selection closes the dialog as OK. Callers read
 * the chosen values through getSelection once the dialog has closed.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeComparatorFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;

import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class AttributeValueSelectionDialog<T> extends StatusDialog {
	private static final int DIALOG_MINIMAL_WIDTH= 300;
	private static final int DIALOG_MINIMAL_HEIGHT= 250;

	private final IAttribute fAttribute;
	private final IWorkItem fWorkItem;
	private TableViewer fViewer;
	/**
	 * The last selection read from the table; it starts as the empty selection, so getSelection
	 * returns an empty selection, not null, until the table reports a selection change.
	 */
	private IStructuredSelection fResult;

	public AttributeValueSelectionDialog(Shell shell, IAttribute attribute, IWorkItem workItem) {
		super(shell);
		fAttribute = attribute;
		fWorkItem = workItem;
		fResult = StructuredSelection.EMPTY;
	}

	public void create() {
		super.create();
		// The minimum size is set after super.create(), because the shell only exists once create
		// has run.
		getShell().setMinimumSize(DIALOG_MINIMAL_WIDTH, DIALOG_MINIMAL_HEIGHT);
	}

	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(NLS.bind(Messages.AttributeValueSelectionDialog_DIALOG_TITLE, fAttribute.getDisplayName()));
	}

	public Composite createDialogArea(Composite parent) {
		Composite composite = (Composite)super.createDialogArea(parent);
		composite.setLayout(new GridLayout(1, false));

		Label label= new Label(composite, SWT.NONE);
		label.setText(Messages.AttributeValueSelectionDialog_VALUE_LABEL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		fViewer= createViewer(composite);
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			public void selectionChanged(SelectionChangedEvent event) {
				// validateInput reads the viewer's selection directly, not fResult, so it does not
				// matter that fResult is updated after it.
				validateInput();
				fResult= (IStructuredSelection)fViewer.getSelection();
			}
		});
		fViewer.addDoubleClickListener(new IDoubleClickListener() {

			public void doubleClick(DoubleClickEvent event) {
				fResult= (IStructuredSelection)fViewer.getSelection();
				// The dialog is confirmed only when the selection holds at least one element;
				// otherwise fResult just takes the empty selection.
				if (fResult.size() > 0)
					okPressed();
			}
		});

		// This info status stays shown until runInUI replaces it with the status the background
		// step produced.
		updateStatus(new Status(IStatus.INFO, "com.ibm.team.workitem.rcp.ui", Messages.AttributeValueSelectionDialog_LOADING_STATUS));

		UIUpdaterJob job= new UIUpdaterJob(Messages.AttributeValueSelectionDialog_UI_UPDATER_NAME) {
			private Object[] fValueSet= null;
			private IStatus fStatus;

			public IStatus runInBackground(IProgressMonitor monitor) {
				IAuditableClient auditableClient= (IAuditableClient)ClientUtils.getClientLibrary(fAttribute, IAuditableClient.class);
				try {
					// If getValueSet throws, fValueSet stays null and an error status naming the
					// attribute is returned instead of the superclass status.
					fValueSet= fAttribute.getValueSet(auditableClient, fWorkItem, false, monitor);
					fStatus=super.runInBackground(monitor);
				} catch (TeamRepositoryException e) {
					fStatus= new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", NLS.bind(Messages.AttributeValueSelectionDialog_ERROR_FETCHING_VALUE, fAttribute.getDisplayName()));
				}
				return fStatus;
			}
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				// The table is filled only when the fetch succeeded and the table was not disposed
				// while loading, but the status is updated in every case.
				if (fValueSet != null)
					if(!fViewer.getControl().isDisposed())
						fViewer.setInput(fValueSet);
				updateStatus(fStatus);
				return super.runInUI(monitor);
			}
		};

		job.schedule();

		return composite;
	}

	
	private TableViewer createViewer(Composite parent) {
		TableViewer viewer= new TableViewer(parent, 68114);
		viewer.getControl().setData("FormWidgetFactory.drawBorder", "textBorder");
		
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setLabelProvider(AttributeLabelProviderFactory.createLabelProvider(getAttribute()));
		// getViewSorter is protected, so subclasses can change the ordering of the values.
		viewer.setSorter(getViewSorter());
		
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewer.getControl().setLayoutData(data);
		return viewer;
	}

	protected void updateButtonsEnableState(IStatus status) {
		super.updateButtonsEnableState(status);
		// The superclass sets the buttons from the status alone, so validateInput runs afterwards
		// to keep OK disabled while the table has no selection, whatever the status is.
		validateInput();
	}

	private void validateInput() {
		getButton(IDialogConstants.OK_ID).setEnabled(!fViewer.getSelection().isEmpty());
	}

	protected boolean isResizable() {
		return true;
	}

	public IAttribute getAttribute() {
		return fAttribute;
	}

	public IStructuredSelection getSelection() {
		return fResult;
	}

	/**
	 * The comparator is built once per sorter from the attribute, and compare ignores the viewer
	 * argument.
	 */
	protected ViewerSorter getViewSorter() {
		return new ViewerSorter() {
			private Comparator comparator= null;
			{
				comparator= AttributeComparatorFactory.createComparator(fAttribute);
			}
			public int compare(Viewer viewer, Object e1, Object e2) {
				return comparator.compare(e1, e2);
			}
		};
	}
}
