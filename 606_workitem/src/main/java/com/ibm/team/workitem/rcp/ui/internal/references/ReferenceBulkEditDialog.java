/*
 * Shows a dialog for adding and removing references of one link attribute across several selected
 * work items at once. A ReferenceInfoSet, built from the resolved work items, holds the state of
 * each reference. The table viewer displays that set, and the Add, Remove and Assign to All
 * buttons change it and then refresh the affected rows. After each change the OK button is enabled
 * or disabled from the set's hasChanges. getResult wraps the same set and attribute in a
 * ReferenceBulkEditOperation, whose apply edits one working copy at a time, keyed by work item id.
 */
package com.ibm.team.workitem.rcp.ui.internal.references;

import com.ibm.team.links.common.IReference;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.IQueryableLinkAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.rcp.ui.internal.BulkEditDialog;
import com.ibm.team.workitem.rcp.ui.internal.HelpContextIds;
import com.ibm.team.workitem.rcp.ui.internal.IBulkEditOperation;
import com.ibm.team.workitem.rcp.ui.internal.LinkLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemChangeStatus;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.references.ReferenceInfoSet.ReferenceInfo;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnPixelData;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class ReferenceBulkEditDialog extends BulkEditDialog {

	/**
	 * Column index of the reference label. It is used by the label provider's switch.
	 */
	public static final int TABLE_COLUMN_INDEX_REFERENCE_NAME = 0;

    /**
     * Column index of the coverage text. assignSelectedReferencesToAllWorkItems also writes this
     * column directly on table items.
     */
    public static final int TABLE_COLUMN_INDEX_ASSIGN_TO = 1;

    /**
     * Minimum shell width set in create, also used as the width hint of the dialog area.
     */
    private static final int DIALOG_MINIMAL_WIDTH = 800;
	
	/**
	 * Minimum shell height set in create, also used as the height hint of the dialog area.
	 */
	private static final int DIALOG_MINIMAL_HEIGHT = 250;
	
	/**
	 * Row span given to the table area in the two-column grid, so the buttons stack in the second
	 * column beside it.
	 */
	private static final int DIALOG_BUTTON_COUNT = 4;
	
	/**
	 * Only entry 0 is read. It is the text written into the coverage column once a reference is
	 * assigned to every work item.
	 */
	private static final String VALUES_COLUMN_ASSIGN_TO[] = {
		Messages.ReferenceBulkEditDialog_VALUE_ASSIGN_TO_ALL
	};
    
	/**
	 * Used to identify this dialog's bounds in the dialog settings.
	 */
	private static final String SETTINGS_ID =
		"com.ibm.team.workitem.rcp.ui.internal.references.ReferenceBulkEditDialog"; //$NON-NLS-1$

	/** Contains all infos about references */
	private final ReferenceInfoSet fReferenceInfos;

	/**
	 * Always enabled when created. checkInitialWarning disables it for a child-link edit on more
	 * than one work item.
	 */
	private Button fAddButton;

	/**
	 * Starts disabled and follows the table selection: enabled for any non-empty selection.
	 */
	private Button fRemoveButton;

	/**
	 * Starts disabled and is only switched through enableAssignToAllButton, which keeps it off in
	 * the multiple-children case.
	 */
	private Button fAssignToAllButton;

	private TableViewer fTableViewer;

	/**
	 * Set only when the attribute is a link attribute. It supplies the dialog title, the first
	 * column header and the end point that the operation edits.
	 */
	private IQueryableLinkAttribute fSelectedAttribute;
	
	/**
	 * Opens the UI that creates a new reference. A null result means nothing is added.
	 */
	private final IReferenceProvider fReferenceProvider;

	public ReferenceBulkEditDialog(IStructuredSelection selection,
			Shell parentShell, IQueryableAttribute selectedAttribute,
			List<ResolvedWorkItem> resolvedWorkItems, IReferenceProvider referenceProvider) {
		// The set is built from the resolved work items before the provider is checked. A null
		// referenceProvider makes Assert.isNotNull throw.
		super(null, selection, parentShell);
		fReferenceInfos = ReferenceInfoSet.createFrom(resolvedWorkItems,
				(IQueryableLinkAttribute) selectedAttribute);
		Assert.isNotNull(referenceProvider);
		fReferenceProvider=referenceProvider;
		

		if (selectedAttribute instanceof IQueryableLinkAttribute) {
			fSelectedAttribute = (IQueryableLinkAttribute) selectedAttribute;
		}
	}

	@Override
	protected int getShellStyle() {
		// Adds resizing to the inherited style, which the persisted size and the minimum size in
		// create rely on.
		return super.getShellStyle() | SWT.RESIZE;
	}

	@Override
	protected IDialogSettings getDialogBoundsSettings() {
		// Reuses the section stored under SETTINGS_ID, creating it on first use, so the dialog
		// size carries over between openings.
		IDialogSettings dialogSettings = WorkItemRCPUIPlugin.getDefault()
				.getDialogSettings();
		IDialogSettings settingsSection = dialogSettings.getSection(SETTINGS_ID);
		if (settingsSection != null)
			return settingsSection;
		return dialogSettings.addNewSection(SETTINGS_ID);
	}

	@Override
	protected int getDialogBoundsStrategy() {
		// Only the size is persisted, not the location.
		return DIALOG_PERSISTSIZE;
	}

	@Override
	public void create() {
		super.create();

		// Grows the shell to the preferred content size but never below its current bounds. For
		// example, preferred 700x300 with bounds 820x260 gives 820x300.
		Rectangle bounds = getContents().getBounds();
		Point preferred = getContents().computeSize(SWT.DEFAULT, SWT.DEFAULT);
		if (preferred.x < bounds.width)
			preferred.x = bounds.width;
		if (preferred.y < bounds.height)
			preferred.y = bounds.height;
		getShell().setSize(preferred);
		getShell().setMinimumSize(DIALOG_MINIMAL_WIDTH,DIALOG_MINIMAL_HEIGHT);
		((Composite) getContents()).layout();
	
		// Must run after the widgets exist, because it disables buttons and sets the OK state.
		onCreate();
	}

	@Override
	public IBulkEditOperation getResult() {
		// Passes this dialog's own set object, so the operation sees every edit made in the table.
		return new ReferenceBulkEditOperation(fReferenceInfos,
				fSelectedAttribute);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		Composite area = (Composite) super.createDialogArea(parent);

		// Two columns: the table fills column one across several rows, and the buttons sit in
		// column two.
		final GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		area.setLayout(layout);
		
		GridData gridData=new GridData(SWT.FILL,SWT.FILL,true,true);
		gridData.heightHint = DIALOG_MINIMAL_HEIGHT;
		gridData.widthHint = DIALOG_MINIMAL_WIDTH;
		area.setLayoutData(gridData);
		

		fTableViewer = createInfoTable(area);
		
		fTableViewer.setInput(fReferenceInfos);
		// The listener is registered before the buttons are created. It only fires on user
		// selection, when fRemoveButton already exists.
		fTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				ISelection sel = event.getSelectionProvider().getSelection();
				if ((sel != null) && !sel.isEmpty()
						&& (sel instanceof IStructuredSelection)) {
					IStructuredSelection structSel = (IStructuredSelection) sel;
					ReferenceInfo selElem = (ReferenceInfo) structSel.getFirstElement();
					fRemoveButton.setEnabled(true);
					// Only the first selected element decides this: Assign to All is offered when
					// that reference is not yet common to all work items.
					enableAssignToAllButton(selElem == null || !selElem.isCommon());
				} else {
					fRemoveButton.setEnabled(false);
					enableAssignToAllButton(false);
				}
			}
		});
		
		// Creation order matches the grid order, so the buttons appear top to bottom as Add,
		// Remove, Assign to All.
		fAddButton = createAddButton(area);
		fRemoveButton = createRemoveButton(area);
		fAssignToAllButton = createAssignToAllButton(area);
		
		HelpContextIds.hookHelpListener(parent,
				"com.ibm.team.workitem.rcp.ui.reference_bulk_edit_dialog"); //$NON-NLS-1$

		applyDialogFont(area);

		fTableViewer.getTable().pack();
		area.pack();
		// Gives the initial focus to Add, since an empty or new table usually starts with adding a
		// reference.
		fAddButton.setFocus();
		return area;
	}

	@Override
	protected void okPressed() {
		Button okButton = getButton(IDialogConstants.OK_ID);
		okButton.setFocus();
		super.okPressed();
	}

	private void addReference() {
		// The provider gets the shell so its UI is parented to this dialog.
		IReference createdReference = fReferenceProvider.createReference(getShell());
		if (createdReference != null) {
			// ADDED appends a new row. UPDATED refreshes the existing row's labels, because its
			// coverage counts changed. Any other result leaves the table as it is.
			switch (fReferenceInfos.add(createdReference)) {
			case ADDED: {
				fTableViewer.add(fReferenceInfos.getReferenceInfo(createdReference));
				break;
			}
			case UPDATED:
				fTableViewer.update(fReferenceInfos.getReferenceInfo(createdReference), null);
				break;
			default:
				break;
			}
		}
	}

	private void deleteSelectedReferences() {
		
		ReferenceInfo[] selInfos = getSelectedReferenceInfos();
		if (selInfos != null) {
			// Index of the first selected row, taken before rows are removed so a nearby row can
			// be reselected afterwards.
			int selIdx = fTableViewer.getTable().getSelectionIndex();
			for (ReferenceInfo cur : selInfos) {
				// Each reference is removed from the set and from the viewer, so the model and the
				// table stay in step.
				fReferenceInfos.remove(cur.getReference());
				fTableViewer.remove(cur);
			}
			
			// Moves one row up unless already at 0. For example, with rows 0 to 4 and rows 2 and 3
			// deleted, the index becomes 1 and that row is selected and revealed.
			selIdx=(selIdx>0)?selIdx-1:selIdx;
			Object selElem = fTableViewer.getElementAt(selIdx);
			if (selElem!=null) {
				fTableViewer.setSelection(new StructuredSelection(selElem), true);
			}
		}
		
	}

	protected void assignSelectedReferencesToAllWorkItems() {
		for (ReferenceInfo referenceInfo : getSelectedReferenceInfos()) {
			// Marks each selected reference in the set as going to every work item.
			fReferenceInfos.assignToAll(referenceInfo);
		}
		// The coverage cell of each selected row is overwritten with the "all" text, instead of
		// the row being refreshed through the label provider.
		TableItem[] selItems = fTableViewer.getTable().getSelection();
		if (selItems != null) {
			for (TableItem cur : selItems) {
				cur.setText(TABLE_COLUMN_INDEX_ASSIGN_TO, VALUES_COLUMN_ASSIGN_TO[0]);
			}
		}
		
	}

	@Override
	protected String getDialogTitleDisplayName() {
		// Uses the attribute's display name as the title.
		return fSelectedAttribute.getDisplayName();
	}

	private TableViewer createInfoTable(Composite area) {
 
		Composite tableArea = new Composite(area, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.verticalSpan = DIALOG_BUTTON_COUNT;
		tableArea.setLayoutData(gridData);
		
		TableViewer viewer = new TableViewer(tableArea, SWT.MULTI | SWT.RESIZE
				| SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);

		Table table = viewer.getTable();

		table.setHeaderVisible(true);
		table.setLinesVisible(true);

		// Releasing the Delete key removes the selected references, like the Remove button. Unlike
		// the button, it does not update the OK state.
		table.addKeyListener(new KeyAdapter() {
			
			@Override
			public void keyReleased(KeyEvent evt) {
				if (evt.character == SWT.DEL) {
					deleteSelectedReferences();
				}
			}
		});

		TableViewerColumn referenceCol = new TableViewerColumn(viewer, SWT.LEFT);
		referenceCol.getColumn().setText(fSelectedAttribute.getDisplayName());
		referenceCol.getColumn().setMoveable(false);
		referenceCol.getColumn().setResizable(true);

		TableViewerColumn checkCol = new TableViewerColumn(viewer, SWT.CENTER);
		checkCol.getColumn().setText(Messages.ReferenceBulkEditDialog_TABLE_HEADER_ASSIGN_TO);
		checkCol.getColumn().setMoveable(false);
		checkCol.getColumn().setResizable(false);

		TableColumnLayout tableLayout = new TableColumnLayout();
		
		// The reference column takes the flexible width by weight, while the coverage column keeps
		// a fixed pixel width.
		tableLayout.setColumnData(referenceCol.getColumn(), new ColumnWeightData(80, true));
		tableLayout.setColumnData(checkCol.getColumn(), new ColumnPixelData(checkCol
				.getColumn().getWidth(), false));
		tableArea.setLayout(tableLayout);

		viewer.setContentProvider(new ReferenceInfoContentProvider());
		viewer.setLabelProvider(new ReferenceBulkLabelProvider());

		applyDialogFont(tableArea);
		
		// Sizes the coverage column to its header and contents after the label provider is set.
		checkCol.getColumn().pack();
		return viewer;
	}

	private Button createAssignToAllButton(Composite area) {
		final Button result = new Button(area, SWT.NONE);
		result.setText(Messages.ReferenceBulkEditDialog_ASSIGN_TO_ALL_ACTION);
		result.setEnabled(false);
		setButtonLayoutData(result);
		GridData gridLayoutData = (GridData) result.getLayoutData();
		// Keeps the button at the top of its grid cell instead of centering it vertically.
		gridLayoutData.verticalAlignment = SWT.BEGINNING;
		
		result.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Takes focus first, then changes the set, then recomputes the OK state from the
				// set's changes.
				result.setFocus();
				assignSelectedReferencesToAllWorkItems();
				updateOKButtonState();
			}
		});

		return result;
	}

	private Button createRemoveButton(Composite area) {
		final Button result = new Button(area, SWT.NONE);
		result.setText(Messages.ReferenceBulkEditDialog_REMOVE_REFERENCE_ACTION);
		result.setEnabled(false);
		setButtonLayoutData(result);
		GridData gridLayoutData = (GridData) result.getLayoutData();
		gridLayoutData.verticalAlignment = SWT.BEGINNING;
		
		result.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// Deletes the selection, then recomputes the OK state, so removing every pending
				// change disables OK again.
				deleteSelectedReferences();
				updateOKButtonState();
			}
		});

		return result;
	}

	private Button createAddButton(Composite area) {
		final Button result = new Button(area, SWT.NONE);
		result.setText(Messages.ReferenceBulkEditDialog_ADD_REFERENCE_ACTION);
		setButtonLayoutData(result);
		result.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent evt) {
				// The new reference is added before the OK state is recomputed, so the button
				// reflects the result of the provider's UI.
				result.setFocus();
				addReference();
				updateOKButtonState();
			}
		});
		return result;
	}

	private ReferenceInfo[] getSelectedReferenceInfos() {
		ISelection curSel = fTableViewer.getSelection();
		// Never returns null: an empty or non-structured selection yields the shared empty array,
		// so callers can iterate directly.
		if ((curSel instanceof IStructuredSelection) && !curSel.isEmpty()) {
			IStructuredSelection structSel = (IStructuredSelection) curSel;
			return (ReferenceInfo[]) structSel.toList().toArray(new ReferenceInfo[structSel.size()]);
		}
		return ReferenceInfoSet.EMPTY_REFERENCE_INFOS;
	}

	private void updateOKButtonState() {
		// OK is enabled only while the set reports pending changes.
		updateButtons(fReferenceInfos.hasChanges());
	}

	/**
	 * Warning for update of multiple child work items
	 */
	private void checkInitialWarning() {
		// In this case both Add and Assign to All are disabled and a warning is shown. Remove
		// stays available through the selection.
		if (affectsMultipleChildren()) {
			fAddButton.setEnabled(false);
			fAssignToAllButton.setEnabled(false);
			updateStatus(new Status(IStatus.WARNING, "com.ibm.team.workitem.rcp.ui", //$NON-NLS-1$
					Messages.ReferenceBulkEditDialog_ADDING_MULTIPLE_CHILDREN_WARNING));
		}
	}

	private boolean affectsMultipleChildren() {
		// True only when more than one work item is being edited and the attribute's end point is
		// the child work items end point.
		if (fWorkItems.length > 1 && WorkItemEndPoints.CHILD_WORK_ITEMS.equals(fSelectedAttribute.getEndPointDescriptor())) {
			return true;
		}
		return false;
	}
	
	protected void enableAssignToAllButton(boolean enabled) {
		// Keeps Assign to All disabled in the multiple-children case, whatever the selection asks
		// for.
		if(enabled && affectsMultipleChildren()) {
			fAssignToAllButton.setEnabled(false);
		}else {
			fAssignToAllButton.setEnabled(enabled);
		}
	}	

	private void onCreate() {
		checkInitialWarning();
		// OK starts disabled, since nothing has been edited yet.
		updateButtons(false);
	}

	/**
	 * Carries the edited set and the attribute out of the dialog and replays them on each work
	 * item's working copy.
	 */
	public static class ReferenceBulkEditOperation implements
			IBulkEditOperation {

		private final ReferenceInfoSet fReferenceInfoSet;

		private final IQueryableLinkAttribute fSelectedAttribute;

		public ReferenceBulkEditOperation(ReferenceInfoSet referenceInfoSet,
				IQueryableLinkAttribute selectedAttribute) {
			fReferenceInfoSet = referenceInfoSet;
			fSelectedAttribute = selectedAttribute;
		}

		@Override
		public boolean hasChanges() {
			// Reports changes whenever a set is present. Whether a given work item changes is
			// decided per id in apply.
			if (fReferenceInfoSet != null) {
				return true;
			}
			return false;
		}

		@Override
		public IStatus apply(WorkItemWorkingCopy workingCopy,
				IProgressMonitor monitor) throws TeamRepositoryException {
			// This save parameter is added to every working copy passed in, before the change
			// check, so it applies even to unchanged items.
			workingCopy.getAdditionalSaveParameters().add("com.ibm.team.workitem.common.internal.updateBacklinks"); //$NON-NLS-1$
			IWorkItem workItem = workingCopy.getWorkItem();
			final int id = workItem.getId();
			// Removals run before additions, so a reference that is both removed and re-added ends
			// up present.
			if (fReferenceInfoSet.hasChanged(id)) {
				for (IReference reference : fReferenceInfoSet
						.getReferencesToRemove(id)) {
					IWorkItemReferences references = workingCopy
							.getReferences();
					List<IReference> toFind = references
							.getReferences(fSelectedAttribute
									.getEndPointDescriptor());
					for (IReference eachRefToFind : toFind) {					
						// Matches by details rather than identity, and removes every matching
						// reference of this end point, not just the first one.
						if (eachRefToFind.sameDetailsAs(reference)) {
							references.remove(eachRefToFind);
						}
					}
				}
				for (IReference reference : fReferenceInfoSet
						.getReferencesToAdd(id)) {
					// A single-valued end point is replaced with set. A multi-valued one gets the
					// reference appended with add.
					if(fSelectedAttribute.getEndPointDescriptor().isSingleValued()) {
						workingCopy.getReferences().set(fSelectedAttribute.getEndPointDescriptor(), reference);
					}else {
						workingCopy.getReferences().add(fSelectedAttribute.getEndPointDescriptor(), reference);
					}
				}
				return new WorkItemChangeStatus(workItem, Status.OK_STATUS);
			}
			// Unchanged work items get an OK status that carries the no-changes message.
			return new WorkItemChangeStatus(
					workItem,
					IStatus.OK,
					Messages.ReferenceBulkEditDialog_NO_CHANGES_INFO_STATUS);
		}

		@Override
		public String[] getProperties() {
			// No properties are reported.
			return null;
		}

	}

	/**
	 * Renders a reference's link label in column 0 and its coverage in column 1. It supplies no
	 * images.
	 */
	private static class ReferenceBulkLabelProvider implements
			ITableLabelProvider {

		private final LinkLabelProvider fLinkLabelProvider = new LinkLabelProvider();

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ReferenceInfo) {
				ReferenceInfo referenceInfo = (ReferenceInfo) element;

				switch (columnIndex) {
				case TABLE_COLUMN_INDEX_REFERENCE_NAME:
					return fLinkLabelProvider.getText(referenceInfo
							.getReference());
				case TABLE_COLUMN_INDEX_ASSIGN_TO:
					String text = Messages.ReferenceBulkEditDialog_VALUE_ASSIGN_TO_ALL;
					// A partial reference shows its counts through the message pattern, for
					// example 2 with the reference out of 5 in total. A common one shows the "all"
					// text.
					if (!referenceInfo.isCommon()) {
						text = NLS.bind(
								Messages.ReferenceBulkEditDialog_VALUE_ASSIGN_TO_SOME,
								referenceInfo.getCountWithReference(),
								referenceInfo.getCountTotal());

					}
					return text;
				default:
					break;
				}
			}

			// Null is returned for other columns and for non-ReferenceInfo elements.
			return null;
		}

		/**
		 * Listener registration is ignored, since these labels never announce changes themselves.
		 */
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			// No property change needs a relabel. Rows are refreshed explicitly by update and by
			// direct setText.
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}

	/**
	 * Returns the set's reference infos as the table rows. Any other input yields an empty array.
	 */
	private static class ReferenceInfoContentProvider implements
			IStructuredContentProvider {

		@Override
		public Object[] getElements(Object inputElement) {
			if ((inputElement != null)
					&& (inputElement instanceof ReferenceInfoSet)) {
				ReferenceInfoSet referenceInfoSet = (ReferenceInfoSet) inputElement;
				return referenceInfoSet.getReferenceInfos();
			}
			return new Object[0];
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

		}
	}

}
