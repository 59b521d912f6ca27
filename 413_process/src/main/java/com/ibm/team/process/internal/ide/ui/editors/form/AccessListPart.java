/*
 * Builds and drives a two-section form part for a project area's access list. The search section
 * runs a background job that lists contributors matching a text pattern. The manage section's
 * table shows pending grants and revocations held in an access-control working copy. Until
 * setWorkingCopy is called, the table stays empty and the grant and revoke buttons do nothing.
 * After that, a listener routes each working-copy change onto the UI thread and turns it into
 * update calls, which set widget enablement and rebuild the pending-changes label. dispose
 * detaches that listener and cancels any running search.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaAccessControlWorkingCopy;
import com.ibm.team.process.internal.client.workingcopies.ProjectAreaWorkingCopy;
import com.ibm.team.process.internal.ide.ui.HelpContextIds;
import com.ibm.team.process.internal.ide.ui.ProcessIdeUIPlugin;
import com.ibm.team.process.internal.ide.ui.editors.WidthConstrainedComposite;
import com.ibm.team.process.internal.rcp.ui.ContributorFetchingUtils;
import com.ibm.team.process.internal.rcp.ui.ContributorQueryRunnable;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.IElementCollector;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AccessListPart {

	/**
	 * Both working copies are null until setWorkingCopy sets them together; the content provider
	 * and the button handlers check them before use.
	 */
	private ProjectAreaWorkingCopy fProjectAreaWorkingCopy;
	private ProjectAreaAccessControlWorkingCopy fAccessControlWorkingCopy;
	
	/**
	 * Supplies the workbench window that runLongOperation uses to run repository fetches with a
	 * progress dialog.
	 */
	private final IWorkbenchPartSite fWorkbenchPartSite;
	
	private Composite fManageAccessSection;
	private Label fManageAccessSectionLabel;
	private Label fManageAccessDescription;
	private Label fPendingChangesLabel;
	private Table fManageAccessTable;
	private TableViewer fManageAccessViewer;
	private AccessControlLabelProvider fManageAccessLabelProvider;
	private Button fGrantButton;
	private Button fRevokeButton;
	
	private Composite fSearchAccessSection;
	private Label fSearchAccessSectionLabel;
	private Label fSearchAccessDescription;
	private Text fSearchText;
	private Button fSearchButton;
	private Label fMatchingUsersLabel;
	private Table fSearchTable;
	/**
	 * Non-null from scheduling until the job's finally block clears it, so handleSearchPressed
	 * reads it to choose between starting a new search and cancelling the current one.
	 */
	private Job fSearchJob;
	
	/**
	 * Only key releases on the manage-access table are acted on; this listener is registered on no
	 * other widget here.
	 */
	private final KeyListener fKeyListener= new KeyAdapter() {
		public void keyReleased(KeyEvent e) {
			Object source= e.getSource();
			if (source == fManageAccessTable) {
				handleChangesTableKeyPressed(e);
			}
			super.keyReleased(e);
		}
	};
	
	/**
	 * One listener serves all three push buttons, dispatching on the event source.
	 */
	private final SelectionListener fButtonListener= new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			Object source= e.getSource();
			if (source == fGrantButton) {
				handleGrantPressed();
			} else if (source == fRevokeButton) {
				handleRevokePressed();
			} else if (source == fSearchButton) {
				handleSearchPressed();
			}
			super.widgetSelected(e);
		}
	};

	/**
	 * Forwards change events to handleWorkingCopyChanged, which deals with events that arrive off
	 * the UI thread.
	 */
	private final IWorkingCopyListener fWorkingCopyListener= new IWorkingCopyListener() {
		public void workingCopyChanged(final WorkingCopyChangeEvent event) {
			handleWorkingCopyChanged(event);
		}
	};

	/**
	 * Non-contributor row in the manage-access table, used as a heading over added or removed
	 * contributors or to show the last-save summary; the margin characters are kept for the label
	 * provider to read.
	 */
	public class TableSeparator {
		private final String fLabel;
		private final String fMarginCharacter;
		
		public TableSeparator(String label, String marginCharacter) {
			fLabel= label;
			fMarginCharacter= marginCharacter;
		}
		
		public String getLabel() {
			return fLabel;
		}
		
		public String getMarginCharacters() {
			return fMarginCharacter;
		}
		
		/**
		 * Equality and hash code depend only on the label, so two separators with the same text
		 * but different margin characters are equal. Since getElements builds fresh separators on
		 * every refresh, this lets the viewer match a new separator to the old one.
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof TableSeparator) {
				if (((TableSeparator) obj).getLabel().equals(fLabel)) {
					return true;
				}
			}
			return false;
		}
		
		@Override
		public int hashCode() {
			return fLabel.hashCode();
		}
	}

	/**
	 * The search section is created before the manage section, so it comes first among the
	 * parent's children. The managed form argument is not used.
	 */
	public AccessListPart(Composite parent, FormToolkit toolkit, IManagedForm managedForm, IWorkbenchPartSite workbenchPartSite) {
		fWorkbenchPartSite= workbenchPartSite;
		
		createSearchAccessControl(parent, toolkit);
		createManageAccessControl(parent, toolkit);
	}
	
	/**
	 * Builds a bold heading, a wrapping description spanning both columns of a two-column grid, a
	 * row holding the pattern field and search button, and a results label above a bordered table
	 * of at least 300 by 150 pixels.
	 */
	private void createSearchAccessControl(Composite parent, FormToolkit toolkit) {
		// Search access control
		
		fSearchAccessSection = toolkit.createComposite(parent);
		
		HelpContextIds.hookHelpListener(
				fSearchAccessSection,
        		"com.ibm.team.process.ide.ui.csh_project_area_search_access"); //$NON-NLS-1$

		fSearchAccessSection.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fSearchAccessSection.setLayout(layout);		
		
		Composite composite = new WidthConstrainedComposite(fSearchAccessSection, SWT.NONE);
		toolkit.paintBordersFor(composite);
		layout = new GridLayout(2, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		
		fSearchAccessSectionLabel = toolkit.createLabel(composite, Messages.AccessListPart_0);
		fSearchAccessSectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fSearchAccessSectionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		fSearchAccessDescription = new Label(composite, SWT.WRAP);
		fSearchAccessDescription.setText(Messages.AccessListPart_1);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		fSearchAccessDescription.setLayoutData(gridData);

		Composite searchComposite = toolkit.createComposite(composite);
		gridData = new GridData(GridData.FILL_HORIZONTAL);
		gridData.horizontalSpan = 2;
		searchComposite.setLayoutData(gridData);
		layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginWidth = 0;
		searchComposite.setLayout(layout);

		// The field takes the row's spare width while the button keeps its preferred size.
		fSearchText = toolkit.createText(searchComposite, ""/* initial value */, SWT.SINGLE | SWT.BORDER); //$NON-NLS-1$
		fSearchText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		fSearchButton= toolkit.createButton(searchComposite, Messages.AccessListPart_2, SWT.PUSH);
		fSearchButton.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		fSearchButton.addSelectionListener(fButtonListener);
		
		Composite resultsComposite = toolkit.createComposite(composite);
		gridData = new GridData(GridData.FILL_BOTH);
		gridData.horizontalSpan = 2;
		resultsComposite.setLayoutData(gridData);
		layout = new GridLayout();
		layout.verticalSpacing = 2;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		resultsComposite.setLayout(layout);

		fMatchingUsersLabel= new Label(resultsComposite, SWT.NONE);
		fMatchingUsersLabel.setText(Messages.AccessListPart_3);
		fMatchingUsersLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		fSearchTable= toolkit.createTable(resultsComposite, SWT.BORDER);
		gridData= new GridData(GridData.FILL_BOTH);
		gridData.minimumWidth= 300;
		gridData.minimumHeight= 150;
		fSearchTable.setLayoutData(gridData);
	}

	/**
	 * Builds a two-column grid. The first row holds the pending-changes label and a filler; the
	 * second holds the multi-select table and a column with the grant and revoke buttons.
	 */
	private void createManageAccessControl(Composite parent, FormToolkit toolkit) {
		// Manage access control
		
		fManageAccessSection = toolkit.createComposite(parent);

		HelpContextIds.hookHelpListener(
				fManageAccessSection,
				"com.ibm.team.process.ide.ui.csh_project_area_manage_access"); //$NON-NLS-1$

		fManageAccessSection.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fManageAccessSection.setLayout(layout);		
		
		Composite composite = new WidthConstrainedComposite(fManageAccessSection, SWT.NONE);
		toolkit.paintBordersFor(composite);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);
		GridData gridData = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gridData);
		composite.setLayoutData(gridData);	
			
		fManageAccessSectionLabel = toolkit.createLabel(composite, Messages.AccessListPart_4);
		fManageAccessSectionLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		fManageAccessSectionLabel.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));

		fManageAccessDescription= new Label(composite, SWT.WRAP);
		fManageAccessDescription.setText(Messages.AccessListPart_5);
		gridData = new GridData(
				GridData.FILL_HORIZONTAL);
		fManageAccessDescription.setLayoutData(gridData);
		
		Composite accessComposite= toolkit.createComposite(composite);
		gridData= new GridData(GridData.FILL_BOTH);
		accessComposite.setLayoutData(gridData);
		layout = new GridLayout(2, false);
		layout.verticalSpacing= 2;
		layout.marginHeight= 0;
		layout.marginTop= 5;
		layout.marginWidth= 0;
		accessComposite.setLayout(layout);

		Composite labelComposite= toolkit.createComposite(accessComposite);
		gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		labelComposite.setLayoutData(gridData);
		layout= new GridLayout();
		layout.marginHeight= 0;
		layout.marginWidth= 0;
		labelComposite.setLayout(layout);
		
		fPendingChangesLabel= new Label(labelComposite, SWT.WRAP);
		fPendingChangesLabel.setText(Messages.AccessListPart_6);
		fPendingChangesLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.CENTER, true, false));
		
		// The filler takes the label row's second column with a height hint of 1. This pushes the
		// table into the first column of the next row, under the label, with the buttons beside
		// it.
		Composite fillerComposite= toolkit.createComposite(accessComposite);
		gridData= new GridData(SWT.CENTER, SWT.CENTER, false, false);
		gridData.heightHint= 1;
		fillerComposite.setLayoutData(gridData);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		fillerComposite.setLayout(layout);

		// MULTI lets several rows be selected at once for undo with the delete key.
		fManageAccessTable= toolkit.createTable(accessComposite, SWT.VIRTUAL | SWT.BORDER | SWT.MULTI);
		gridData= new GridData(GridData.FILL_BOTH);
		gridData.minimumWidth= 300;
		gridData.minimumHeight= 150;
		fManageAccessTable.setLayoutData(gridData);
		fManageAccessTable.addKeyListener(fKeyListener);
		
		fManageAccessViewer= new TableViewer(fManageAccessTable);
		
		fManageAccessLabelProvider= new AccessControlLabelProvider(fManageAccessTable);
		fManageAccessTable.addControlListener(new AccessControlTableResizer(fManageAccessTable, fManageAccessViewer, fManageAccessLabelProvider));

		fManageAccessViewer.setLabelProvider(fManageAccessLabelProvider);
		
		// Builds rows straight from the working copy and ignores the viewer input. Example: 2
		// added and 1 removed contributors give 5 rows: a separator, the two added, a separator,
		// the removed one. With no pending changes, the only row is the last-save summary with a
		// space margin, or no row if computeSavedSummary returns null. A missing or disposed
		// working copy gives an empty table.
		fManageAccessViewer.setContentProvider(new IStructuredContentProvider() {
			public Object[] getElements(Object inputElement) {
				List elements= new ArrayList();
				if (fAccessControlWorkingCopy != null && ! fAccessControlWorkingCopy.isDisposed()) {
					IContributor[] added= fAccessControlWorkingCopy.getAddedContributors();
					if (added.length > 0) {
						elements.add(new TableSeparator(Messages.AccessListPart_7, "-")); //$NON-NLS-1$
						for (int i= 0; i < added.length; i++) {
							elements.add(added[i]);
						}
					}
					IContributor[] removed= fAccessControlWorkingCopy.getRemovedContributors();
					if (removed.length > 0) {
						elements.add(new TableSeparator(Messages.AccessListPart_9, "-")); //$NON-NLS-1$
						for (int i= 0; i < removed.length; i++) {
							elements.add(removed[i]);
						}
					}
					if (elements.size() == 0) {
						String savedSummary= computeSavedSummary();
						if (savedSummary != null) {
							elements.add(new TableSeparator(savedSummary, " "));  //$NON-NLS-1$
						}
					}
				}
				return elements.toArray();
			}
			
			public void dispose() {}
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {}
			
		});
		// Any non-null input makes the viewer call getElements; the real data comes from the
		// working copy.
		fManageAccessViewer.setInput(new Object());
		
		Composite buttonControl= toolkit.createComposite(accessComposite);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		buttonControl.setLayout(layout);
		buttonControl.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		fGrantButton= toolkit.createButton(buttonControl, Messages.AccessListPart_10, SWT.PUSH);
		fGrantButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fGrantButton.addSelectionListener(fButtonListener);

		fRevokeButton= toolkit.createButton(buttonControl, Messages.AccessListPart_11, SWT.PUSH);
		fRevokeButton.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
		fRevokeButton.addSelectionListener(fButtonListener);
		
		composite.layout();
	}

	/**
	 * Moves the listener from the old access-control copy to the new one, so events from the old
	 * copy stop arriving. The argument must be non-null because its access control is read at
	 * once. The trailing update refreshes enablement, table rows and the label.
	 */
	protected void setWorkingCopy(ProjectAreaWorkingCopy workingCopy) {
		if (fAccessControlWorkingCopy != null) {
			fAccessControlWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
		}
		fProjectAreaWorkingCopy= workingCopy;
		fAccessControlWorkingCopy= workingCopy.getAccessControl();
		fAccessControlWorkingCopy.addWorkingCopyListener(fWorkingCopyListener);
		
		update(true);
	}
	
	/**
	 * Does nothing before the controls exist. Enablement requires the working copy to be visible
	 * to the access list and not visible to everyone; a project area visible to everyone therefore
	 * disables both sections and cancels any running search. The table is refreshed only when
	 * refreshManageAccess is true, while the pending-changes label is rebuilt on every call that
	 * gets past the first check.
	 */
	public void update(boolean refreshManageAccess) {
		if (fManageAccessTable != null) {
			if (fAccessControlWorkingCopy != null) {
				boolean enableAccessControl= fAccessControlWorkingCopy.isVisibleToAccessList() && !fAccessControlWorkingCopy.isVisibleToEveryone();

				fSearchAccessSection.setEnabled(enableAccessControl);
				fSearchAccessSectionLabel.setEnabled(enableAccessControl);
				fSearchAccessDescription.setEnabled(enableAccessControl);
				fSearchText.setEnabled(enableAccessControl);
				fSearchButton.setEnabled(enableAccessControl);
				fMatchingUsersLabel.setEnabled(enableAccessControl);
				fSearchTable.setEnabled(enableAccessControl);
				
				fManageAccessSection.setEnabled(enableAccessControl);
				fManageAccessSectionLabel.setEnabled(enableAccessControl);
				fManageAccessDescription.setEnabled(enableAccessControl);
				fPendingChangesLabel.setEnabled(enableAccessControl);
				fManageAccessTable.setEnabled(enableAccessControl);
				fGrantButton.setEnabled(enableAccessControl);
				fRevokeButton.setEnabled(enableAccessControl);
				
				if (! enableAccessControl) {
					if (fSearchJob != null) {
						fSearchJob.cancel();
					}
				}
			}
			if (refreshManageAccess) {
				fManageAccessViewer.refresh();
			}
			updatePendingChangesLabel();
		}
	}
	
	/**
	 * Buckets the pending addition and removal counts into none, one and many, giving nine cases.
	 * Example: 3 additions and 1 removal select AccessListPart_27 bound with 3. The none/none case
	 * leaves the summary empty, so the plain message AccessListPart_35 is used instead. Parent
	 * redraw is off during the font, text and layout change, and the finally block turns it back
	 * on even if a step throws.
	 */
	private void updatePendingChangesLabel() {
		fPendingChangesLabel.getParent().setRedraw(false);
		
		try {
			fPendingChangesLabel.setFont(JFaceResources.getFontRegistry().get(JFaceResources.DEFAULT_FONT));
			
			String pendingSummary= ""; //$NON-NLS-1$
			
			int numPendingAdditions= fAccessControlWorkingCopy.getAddedContributors().length;
			int numPendingRemovals= fAccessControlWorkingCopy.getRemovedContributors().length;
			
			if (numPendingAdditions > 1) {
				if (numPendingRemovals > 1) {
					pendingSummary= NLS.bind(Messages.AccessListPart_26, 
							Integer.valueOf(numPendingAdditions), Integer.valueOf(numPendingRemovals));
				} else if (numPendingRemovals == 1){
					pendingSummary= NLS.bind(Messages.AccessListPart_27, Integer.valueOf(numPendingAdditions));
				} else {
					pendingSummary= NLS.bind(Messages.AccessListPart_28, Integer.valueOf(numPendingAdditions));
				}
			} else if (numPendingAdditions == 1) {
				if (numPendingRemovals > 1) {
					pendingSummary= NLS.bind(Messages.AccessListPart_29, Integer.valueOf(numPendingRemovals));
				} else if (numPendingRemovals == 1){
					pendingSummary= Messages.AccessListPart_30;
				} else {
					pendingSummary= Messages.AccessListPart_31;
				}
			} else {
				if (numPendingRemovals > 1) {
					pendingSummary= NLS.bind(Messages.AccessListPart_32, Integer.valueOf(numPendingRemovals));
				} else if (numPendingRemovals == 1){
					pendingSummary= Messages.AccessListPart_33;
				}
			}
			
			if (pendingSummary.length() > 0) {
				fPendingChangesLabel.setText(NLS.bind(Messages.AccessListPart_34, pendingSummary));
			} else {
				fPendingChangesLabel.setText(Messages.AccessListPart_35);
			}
			// Relayout is needed because the new text can be longer, or wrap differently, than the
			// old.
			fPendingChangesLabel.getParent().layout();
		} finally {
			fPendingChangesLabel.getParent().setRedraw(true);
		}
	}

	/**
	 * Uses the same none/one/many bucketing as updatePendingChangesLabel, but over the counts of
	 * the last save. Example: last added 1 and last removed 2 give AccessListPart_43 bound with 2.
	 * Returns null when both counts are below 1, which makes getElements add no summary row.
	 */
	private String computeSavedSummary() {
		String savedText= null;
		
		int lastAdded= fAccessControlWorkingCopy.getLastAdded();
		int lastRemoved= fAccessControlWorkingCopy.getLastRemoved();
		
		if (lastAdded > 1) {
			if (lastRemoved > 1) {
				savedText= NLS.bind(Messages.AccessListPart_40, Integer.valueOf(lastAdded), Integer.valueOf(lastRemoved));
			} else if (lastRemoved == 1) {
				savedText= NLS.bind(Messages.AccessListPart_41, Integer.valueOf(lastAdded));
			} else {
				savedText= NLS.bind(Messages.AccessListPart_42, Integer.valueOf(lastAdded));
			}
		} else if (lastAdded == 1) {
			if (lastRemoved> 1) {
				savedText= NLS.bind(Messages.AccessListPart_43, Integer.valueOf(lastRemoved));
			} else if (lastRemoved == 1) {
				savedText= Messages.AccessListPart_44;
			} else {
				savedText= Messages.AccessListPart_45;
			}
		} else {
			if (lastRemoved> 1) {
				savedText= NLS.bind(Messages.AccessListPart_46, Integer.valueOf(lastRemoved));
			} else if (lastRemoved == 1) {
				savedText= Messages.AccessListPart_47;
			} else {
				// no information to display about last save
			}
		}
		
		return savedText;
	}

	/**
	 * Display.getCurrent returns null on a thread that owns no display, where widgets must not be
	 * touched. In that case the work is posted asynchronously through DisplayHelper against the
	 * manage table; otherwise it runs at once.
	 */
	private void handleWorkingCopyChanged(final WorkingCopyChangeEvent event) {
		if (Display.getCurrent() == null) {
			DisplayHelper.asyncExec(fManageAccessTable, new Runnable() {
				public void run() {
					doHandleWorkingCopyChanged(event);
				}
			});
		} else {
			doHandleWorkingCopyChanged(event);
		}
	}

	/**
	 * Visibility changes affect only enablement and the label, so the table is not refreshed.
	 * Access-list and access-control changes alter the rows, so the table is refreshed too. Any
	 * other property is ignored.
	 */
	private void doHandleWorkingCopyChanged(final WorkingCopyChangeEvent event) {
		String property = event.getProperty();
		
		if (ProjectAreaAccessControlWorkingCopy.IS_VISIBLE_TO_ACCESS_LIST_PROPERTY.equals(property) || ProjectAreaAccessControlWorkingCopy.IS_PUBLIC_EVENT_PROPERTY.equals(property)) {
			update(false);
		}
		
		if (ProjectAreaAccessControlWorkingCopy.ACCESS_CONTROL_EVENT_PROPERTY.equals(property) || ProjectAreaAccessControlWorkingCopy.ACCESS_LIST_PROPERTY.equals(property)) {
			update(true);
		}
	}

	private void handleChangesTableKeyPressed(KeyEvent e) {
		// DEL undoes the pending changes of the selected contributors
		if (e.character == '\u007F') {
			List selected= ((IStructuredSelection) fManageAccessViewer.getSelection()).toList();
			List contributors= new ArrayList();
			for (Iterator iterator= selected.iterator(); iterator.hasNext();) {
				Object element= iterator.next();
				if (element instanceof IContributor) {
					contributors.add(element);
				}
			}
			if (contributors.size() > 0) {
				fAccessControlWorkingCopy.undoContributorChanges((IContributor[]) contributors.toArray(new IContributor[contributors.size()]));
			}
			return;
		}
	}
	
	/**
	 * The search button toggles. While a job exists, pressing it cancels that job; otherwise the
	 * results table is cleared and a new job starts. The pattern is read here on the UI thread
	 * because the job runs in the background. The button is resized and relaid out because its
	 * label changes length. Without a working copy, only the table is cleared.
	 */
	private void handleSearchPressed() {
		if (fSearchJob != null) {
			fSearchJob.cancel();
		} else {
			fSearchTable.removeAll();
			
			if (fProjectAreaWorkingCopy != null) {
				final String searchText= fSearchText.getText();
				
				fSearchJob= new Job(Messages.AccessListPart_12) {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						try {
							doSearch(searchText, monitor);
							return Status.OK_STATUS;
						} finally {
							DisplayHelper.asyncExec(fManageAccessTable, new Runnable() {
								public void run() {
									fSearchButton.setText(Messages.AccessListPart_13);
									fSearchButton.setSize(fSearchButton.computeSize(-1, -1));
									fSearchButton.getParent().layout();
								}
							});
							fSearchJob= null;
						}
					}
				};
				
				fSearchJob.schedule();
				fSearchButton.setText(Messages.AccessListPart_14);
				fSearchButton.setSize(fSearchButton.computeSize(-1, -1));
				fSearchButton.getParent().layout();
			}
		}
	}
	
	/**
	 * Results arrive through the collector, and each widget change it makes is posted to the UI
	 * thread through DisplayHelper. A repository failure is logged, and the search ends with
	 * whatever rows were already added.
	 */
	private void doSearch(String searchText, IProgressMonitor monitor) {
		try {
			final IProjectArea projectArea= (IProjectArea) fProjectAreaWorkingCopy.getUnderlyingProcessArea();
			ContributorFetchingUtils.fetchProjectAreaAccessContributors(searchText, projectArea, null,
					true, new IElementCollector() {
						private int fTotal= 0;
						// -1 means no search limit has been reported; once a limit is set, the
						// label shows it instead of the running total.
						private int fEncounteredMaximum= -1;

						public void setMaximumSearchLimitReached(int maximumReached) {
							fEncounteredMaximum= maximumReached;
						}
						
						public void done() {
							DisplayHelper.asyncExec(fSearchTable, new Runnable() {
								public void run() {
									updateMatchingUsersLabel();
								}
							});
						}
						
						public void add(final Object[] elements) {
							DisplayHelper.asyncExec(fSearchTable, new Runnable() {
								public void run() {
									doAdd(elements);
								}
							});
						}
						
						// Wraps the single element so both add paths post to the UI thread the
						// same way.
						public void add(Object element) {
							add(new Object[] {element});
						}

						// Only contributors become rows, each showing the contributor's name with
						// the contributor kept as item data. The running total then grows by the
						// array's length and the label is refreshed.
						private void doAdd(Object[] elements) {
							for (int i= 0; i < elements.length; i++) {
								Object element = elements[i];
								if (element instanceof IContributor) {
									IContributor contributor= (IContributor) element;
									TableItem item= new TableItem(fSearchTable, SWT.NULL);
									item.setText(contributor.getName());
									item.setData(contributor);
								}
							}
							fTotal += elements.length;
							updateMatchingUsersLabel();
						}
						
						private void updateMatchingUsersLabel() {
							if (fEncounteredMaximum != -1) {
								fMatchingUsersLabel.setText(NLS.bind(Messages.AccessListPart_15, Integer.valueOf(fEncounteredMaximum)));
							} else {
								fMatchingUsersLabel.setText(NLS.bind(Messages.AccessListPart_16, Integer.valueOf(fTotal)));
							}
						}
						
					}, monitor);
		} catch (TeamRepositoryException e) {
			ProcessIdeUIPlugin.getDefault().log(e);
		}
	}
	
	/**
	 * Passes the contributors already pending addition to the selection dialog. On OK,
	 * contributors found in the repository's shared item cache are added at once. The remaining
	 * handles are fetched in full inside a cancelable progress operation and then added. A
	 * TeamRepositoryException during that fetch is wrapped so runLongOperation can rethrow it.
	 */
	private void handleGrantPressed() {
		if (fProjectAreaWorkingCopy != null) {
			final ITeamRepository repo= (ITeamRepository) fProjectAreaWorkingCopy.getUnderlyingProcessArea().getOrigin();
			List pending= new ArrayList();
			IContributor[] addedContributors= fAccessControlWorkingCopy.getAddedContributors();
			for (int i = 0; i < addedContributors.length; i++) {
				pending.add(addedContributors[i]);
			}
			
			TeamContributorSelectionDialog dialog= new TeamContributorSelectionDialog(fManageAccessTable.getShell(), repo, pending, true);
			dialog.setShellTitle(Messages.AccessListPart_17);
			dialog.setTitle(Messages.AccessListPart_18);
			dialog.setMessage(Messages.AccessListPart_19);
			
			if (dialog.open() == IDialogConstants.OK_ID) {
				final IContributorHandle[] contributorHandles= dialog.getContributorResult();
				final List fullItems= new ArrayList();
				final List handles= new ArrayList();
				
				for (int i= 0; i < contributorHandles.length; i++) {
					IContributorHandle handle= contributorHandles[i];
					IContributor contributor = (IContributor) repo.itemManager().getSharedItemIfKnown(handle);
					if (contributor != null) {
						fullItems.add(contributor);
					} else {
						handles.add(handle);
					}
				}
				
				// Called even when no handle was cached, in which case the array is empty.
				fAccessControlWorkingCopy.addContributors((IContributor[]) fullItems.toArray(new IContributor[fullItems.size()]));
				
				if (handles.size() > 0) {
					runLongOperation(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.AccessListPart_20, 1000);
							try {
								List fetched= repo.itemManager().fetchCompleteItems(handles, 0, monitor);
								for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
									Object fetchResult = iterator.next();
									if (fetchResult == null) {
										iterator.remove();
									}
								}
								fAccessControlWorkingCopy.addContributors((IContributor[]) fetched.toArray(new IContributor[fetched.size()]));
							} catch (TeamRepositoryException e) {
								throw new InvocationTargetException(e);
							} finally {
								monitor.done();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Mirrors the grant path but removes contributors. The dialog's query is replaced so searches
	 * list only contributors that fetchProjectAreaAccessContributors returns for this project
	 * area, and the dialog's history is excluded.
	 */
	private void handleRevokePressed() {
		if (fProjectAreaWorkingCopy != null) {
			final IProjectArea projectArea= (IProjectArea) fProjectAreaWorkingCopy.getUnderlyingProcessArea();
			final ITeamRepository repo= (ITeamRepository) projectArea.getOrigin();
			final TeamContributorSelectionDialog dialog= new TeamContributorSelectionDialog(fManageAccessTable.getShell(), repo);
			dialog.setIncludeHistory(false);
			dialog.setShellTitle(Messages.AccessListPart_21);
			dialog.setTitle(Messages.AccessListPart_22);
			dialog.setMessage(Messages.AccessListPart_23);
			dialog.setQueryRunnable(new ContributorQueryRunnable() {
				public void queryContributors(String pattern, IElementCollector collector, Collection properties, boolean includeArchived, 
							ITeamRepository repository, IProgressMonitor monitor)
							throws TeamRepositoryException {
					ContributorFetchingUtils.fetchProjectAreaAccessContributors(pattern, projectArea, properties, includeArchived, collector, monitor);
				}
			});
			
			if (dialog.open() == IDialogConstants.OK_ID) {
				final IContributorHandle[] contributorHandles= dialog.getContributorResult();
				final List fullItems= new ArrayList();
				final List handles= new ArrayList();

				for (int i= 0; i < contributorHandles.length; i++) {
					IContributorHandle handle= contributorHandles[i];
					IContributor contributor= (IContributor) repo.itemManager().getSharedItemIfKnown(handle);
					if (contributor != null) {
						fullItems.add(contributor);
					} else {
						handles.add(handle);
					}
				}
				
				fAccessControlWorkingCopy.removeContributors((IContributor[]) fullItems.toArray(new IContributor[fullItems.size()]));
				
				if (handles.size() > 0) {
					runLongOperation(new IRunnableWithProgress() {
						public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
							monitor.beginTask(Messages.AccessListPart_24, 1000);
							try {
								List fetched= repo.itemManager().fetchCompleteItems(handles, 0, monitor);
								for (Iterator iterator = handles.iterator(); iterator.hasNext();) {
									Object fetchResult = iterator.next();
									if (fetchResult == null) {
										iterator.remove();
									}
								}
								fAccessControlWorkingCopy.removeContributors((IContributor[]) fetched.toArray(new IContributor[fetched.size()]));
							} catch (TeamRepositoryException e) {
								throw new InvocationTargetException(e);
							} finally {
								monitor.done();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Detaches from the working copy so its changes no longer reach this part, then cancels a
	 * running search, whose finally block still posts its button reset.
	 */
	public void dispose() {
		if (fWorkingCopyListener != null) {
			if (fAccessControlWorkingCopy != null) {
				fAccessControlWorkingCopy.removeWorkingCopyListener(fWorkingCopyListener);
			}
		}
		
		if (fSearchJob != null) {
			fSearchJob.cancel();
		}
	}

	/**
	 * Runs the operation forked and cancelable in the workbench window. Unchecked exceptions and
	 * errors from inside are rethrown unchanged. A checked cause, such as a wrapped
	 * TeamRepositoryException, becomes an UndeclaredThrowableException carrying its message. An
	 * interruption becomes OperationCanceledException, so callers need no checked handlers.
	 */
	private void runLongOperation(IRunnableWithProgress runnable) {
		try {
	         fWorkbenchPartSite.getWorkbenchWindow().run(true, true, runnable);
	      } catch (InvocationTargetException x) {
	         if(x.getTargetException() instanceof RuntimeException) throw (RuntimeException)x.getTargetException();
	         if(x.getTargetException() instanceof Error) throw (Error)x.getTargetException();
	         throw new UndeclaredThrowableException(x.getTargetException(), x.getTargetException().getMessage());
	      } catch (InterruptedException x) {
	    	  throw new OperationCanceledException(x.getMessage());
	      }
	}

}
