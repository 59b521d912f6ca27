/*
 * An editor form page that shows one item type's system definition mapping as a two-column table
 * of pairs (source name, target name). Users can point the selected pairs at a system definition
 * picked in a dialog, or clear their target, and the page saves the whole mapping through the
 * repository's mapping client. createFormContent lays out the body and calls createMappingSection,
 * which builds the table and buttons, then loads the mapping by scheduling a job and joining it
 * before setting the result as the viewer input. Edits change the pair objects in place, refresh
 * the viewer and raise a dirty flag that doSave clears.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.pages;

import com.ibm.team.enterprise.systemdefinition.client.mapping.ISystemDefinitionMappingClient;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMapping;
import com.ibm.team.enterprise.systemdefinition.common.mapping.ISystemDefinitionMappingPair;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.ui.dialogs.SystemDefinitionSelectionDialog;
import com.ibm.team.enterprise.systemdefinition.ui.editors.SystemDefinitionMappingEditorInput;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.ui.util.SystemDefinitionMappingContentProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormEditor;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

public class SystemDefinitionMappingPage extends TeamFormPage {

	/**
	 * Set in createFormContent before createMappingSection runs, which needs toolkit to build the
	 * section and its composites.
	 */
	protected FormToolkit toolkit;
	protected IManagedForm managedForm;	
	private TableViewer systemDefinitionViewer;
	/**
	 * The item type whose mapping this page shows; it supplies the page id, filters the selection
	 * dialog and is the key for the mapping lookup in the job.
	 */
	protected IItemType type;
	/**
	 * True from the first edit or reset until a successful save; the editor is told of a change
	 * only when the flag flips, not on every edit.
	 */
	private boolean isDirty;
	/**
	 * Both buttons are enabled only while the table has a non-empty selection, as set by
	 * updateButtonStates.
	 */
	private Button editButton;
	private Button resetButton;

	public SystemDefinitionMappingPage(FormEditor editor, IItemType type, String label) {
		// The type's name serves as the page id, so each item type gets its own page identity.
		super(editor, type.getName(), label);
		this.type = type;
	}
	
	protected void createFormContent(IManagedForm managedForm) {
		
		this.managedForm = managedForm;
		toolkit = managedForm.getToolkit();
		
		// Called before any widgets are created so controls made later through this toolkit use
		// the border style.
		managedForm.getToolkit().setBorderStyle(SWT.BORDER);
		Composite body = managedForm.getForm().getBody();
		TableWrapLayout layout = new TableWrapLayout();
		body.setLayout(layout);
		
		Composite container = managedForm.getToolkit().createComposite(managedForm.getForm().getBody());
		// FILL_GRAB in both directions lets the container take all of the body's space, inside
		// which the FormLayout places the section.
		TableWrapData layoutData = new TableWrapData(TableWrapData.FILL_GRAB, TableWrapData.FILL_GRAB);
		container.setLayoutData(layoutData);
		container.setLayout(new FormLayout());
		
		createMappingSection(container);
	}
	
	private Composite createMappingSection(Composite parent)
	{
		Section section = toolkit.createSection(parent, Section.TITLE_BAR 
				| Section.EXPANDED);
		FormData formData = new FormData();
		// The section sits 10 pixels in from the top and left and stretches to the right edge.
		formData.top = new FormAttachment(0, 10);
		formData.left = new FormAttachment(0, 10);
		formData.right = new FormAttachment(100);
		section.setLayoutData(formData);

		GridLayout gl = new GridLayout(1, false);
		section.setLayout(gl);
		section.setText(Messages.SystemDefinitionMappingEditorPage_MAPPING_SECTION_LABEL);

		Composite container = toolkit.createComposite(section);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		container.setLayoutData(gd);
		// Two columns: the table on the left and the button stack on the right.
		container.setLayout(new GridLayout(2, false));

		section.setClient(container);
		
		Composite composite = toolkit.createComposite(container);
		// A width hint of 1 keeps the table's preferred width from sizing this cell, so grab makes
		// the table fill whatever width the buttons leave.
		GridDataFactory.fillDefaults().grab(true, true).hint(1, -1).applyTo(composite);
		GridLayoutFactory.fillDefaults().applyTo(composite);
		
		Composite viewerComposite = new Composite(composite, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		viewerComposite.setLayoutData(gridData);
		// TableColumnLayout sizes the table's columns from their column data; the two weights of
		// 50 below give each column half the width.
		TableColumnLayout tableLayout = new TableColumnLayout();
		viewerComposite.setLayout(tableLayout);
	
		// MULTI selection lets edit and reset act on several pairs at once.
		systemDefinitionViewer = new TableViewer(viewerComposite, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
		systemDefinitionViewer.setContentProvider(new SystemDefinitionMappingContentProvider());		
		systemDefinitionViewer.getTable().setLinesVisible(true);
		systemDefinitionViewer.getTable().setHeaderVisible(true);
		
		TableViewerColumn col1 = createTableColumn(Messages.SystemDefinitionMappingEditorPage_MAPPING_TABLE_COL1_LABEL);
		tableLayout.setColumnData(col1.getColumn(), new ColumnWeightData(50));
		col1.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// The label providers cast each element to a mapping pair, so the content provider
				// must yield only pairs.
				ISystemDefinitionMappingPair co = (ISystemDefinitionMappingPair)element;
				return co.getSrcName();
			}
		});
		
		TableViewerColumn col2 = createTableColumn(Messages.SystemDefinitionMappingEditorPage_MAPPING_TABLE_COL2_LABEL);
		tableLayout.setColumnData(col2.getColumn(), new ColumnWeightData(50));
		col2.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				ISystemDefinitionMappingPair co = (ISystemDefinitionMappingPair)element;
				return co.getTargetName();
			}
		});
		// Keeps the Edit and Reset buttons in step with the selection.
		systemDefinitionViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				updateButtonStates();
			}
		});
		
		
		Composite buttonComposite = new Composite(container, SWT.NONE);
		GridDataFactory.fillDefaults().applyTo(buttonComposite);
		GridLayoutFactory.fillDefaults().applyTo(buttonComposite);
		editButton = new Button(buttonComposite, SWT.PUSH);
		editButton.setText(Messages.SystemDefinitionMappingEditorPage_EDIT_BUTTON_LABEL);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(editButton);
		editButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)  {
				// editMappings returns at once on an empty selection, so a click with nothing
				// selected does nothing.
				IStructuredSelection selection = (IStructuredSelection)systemDefinitionViewer.getSelection();
				editMappings(selection);
			}
		});

		resetButton = new Button(buttonComposite, SWT.PUSH);
		resetButton.setText(Messages.SystemDefinitionMappingEditorPage_RESET_BUTTON_LABEL);
		GridDataFactory.fillDefaults().align(SWT.CENTER, SWT.BEGINNING).applyTo(resetButton);
		resetButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)  {
				IStructuredSelection selection = (IStructuredSelection)systemDefinitionViewer.getSelection();
				resetMappings(selection);
			}
		});

	
		// Double-clicking acts like the Edit button on the double-clicked selection.
		systemDefinitionViewer.addDoubleClickListener(new IDoubleClickListener( ) {

			@Override
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection selection = (IStructuredSelection)event.getSelection();
				editMappings(selection);
			}
		});
		
		try {
			// join blocks the UI thread until the job finishes, so job.mapping is final when read;
			// a failed lookup leaves it null and the table gets a null input and shows no rows.
			RetrieveSystemDefinitionMappingJob job = new RetrieveSystemDefinitionMappingJob();
			job.schedule();
			job.join();		
			systemDefinitionViewer.setInput(job.mapping);		
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Nothing is selected yet, so this starts both buttons disabled.
		updateButtonStates();	
		return container;
	}
	
	private TableViewerColumn createTableColumn(String title)
	{
		// Columns are left-aligned, and the user may resize and reorder them.
		TableViewerColumn viewerColumn = new TableViewerColumn(systemDefinitionViewer, SWT.LEFT);
		final TableColumn column = viewerColumn.getColumn();
		column.setText(title);
		column.setResizable(true);
		column.setMoveable(true);
		return viewerColumn;
	}
	
	  public boolean isDirty() {
	        return isDirty;
	    }
	  
	@Override
	public void doSave(IProgressMonitor monitor) {
		// The superclass save runs first; the mapping is written only when this page is dirty and
		// has loaded input.
		super.doSave(monitor);
		if (isDirty) {
			ISystemDefinitionMapping mappings = (ISystemDefinitionMapping)systemDefinitionViewer.getInput();
			if (mappings != null){
				try {
					ITeamRepository repository = ((SystemDefinitionMappingEditorInput)this.getEditorInput()).getRepository();
					ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient)repository.getClientLibrary(ISystemDefinitionMappingClient.class);
					// The null monitor means the save reports no progress.
					client.save(mappings, null);
					// If save throws, the flag stays true and the editor stays dirty, so the user
					// can retry after the error dialog.
					isDirty = false;
					((TeamFormEditor)getEditor()).editorDirtyStateChanged();
				}
				catch (Exception e) {
					MessageDialog.openError(getEditorSite().getShell(), Messages.System_Definitions_label, e.getLocalizedMessage());
				}
			}
		}
	}
	
	protected void resetMappings(IStructuredSelection selection) {
		if (selection.isEmpty()){
			return;
		}
		// The selection iterator is raw; the cast to pairs holds because the viewer only holds
		// pairs.
		Iterator<ISystemDefinitionMappingPair> iterator = selection.iterator();
		while(iterator.hasNext()) {
			ISystemDefinitionMappingPair pair = iterator.next();
			// Resetting clears both the target name (to an empty string) and the target UUID (to
			// null).
			pair.setTargetName("");//$NON-NLS-1$
			pair.setTargetUUID(null);		
		}
		// The pairs were changed in place, so a refresh is needed to redraw their labels.
		systemDefinitionViewer.refresh();
		if (!isDirty){
			// Only the first change notifies the editor; later edits while dirty skip the
			// notification.
			isDirty = true;
			((TeamFormEditor)getEditor()).editorDirtyStateChanged();
		}
	}	
	
	protected void editMappings(IStructuredSelection selection)
	{
		if (selection.isEmpty()){
			return;
		}
		
		try {
			SystemDefinitionSelectionDialog dlg = new SystemDefinitionSelectionDialog(
				getSite().getShell(),
				((SystemDefinitionMappingEditorInput)getEditorInput()).getRepository(),
				type);
	
			// Cancel, or OK with no definition chosen, leaves the pairs and the dirty flag
			// untouched.
			if (dlg.open() == Dialog.OK) {
				
				ISystemDefinition def = dlg.getSelectedSystemDefinition();
				
				if (def != null) {
				
					// Every selected pair gets the same definition's name and item id, e.g. three
					// selected rows all show the chosen definition's name afterward.
					Iterator<ISystemDefinitionMappingPair> iterator = selection.iterator();
					while(iterator.hasNext()) {
						ISystemDefinitionMappingPair pair = iterator.next();
						pair.setTargetName(def.getName());
						pair.setTargetUUID(def.getItemId());
					}
					systemDefinitionViewer.refresh();
					if (!isDirty){
						isDirty = true;
						((TeamFormEditor)getEditor()).editorDirtyStateChanged();
					}				
				}
			}
		} catch (Exception e){
			 // Any failure while opening the dialog or applying the choice is shown in an error
			 // dialog; the page does not fail.
			 MessageDialog.openError(getSite().getShell(), Messages.SystemDefinitionMappingDialogSelection_ERROR_TITLE, e.getLocalizedMessage());
		}
	}
	
	
	protected void updateButtonStates(){
		
		// The null check guards against a viewer with no selection object before isEmpty is
		// called.
		boolean hasSelection = (systemDefinitionViewer.getSelection() != null && !systemDefinitionViewer.getSelection().isEmpty());
		editButton.setEnabled(hasSelection);
		resetButton.setEnabled(hasSelection);
	}
	
	/**
	 * Inner job that fetches the mapping for this page's type off the UI thread; the page reads
	 * the result only after join.
	 */
	class RetrieveSystemDefinitionMappingJob extends Job
	{
		/**
		 * Stays null unless the lookup succeeds.
		 */
		protected ISystemDefinitionMapping mapping;
		
		public RetrieveSystemDefinitionMappingJob()
		{
			super("");//$NON-NLS-1$
		}
		
		/* (non-Javadoc)
		* @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		*/
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			try {
				ITeamRepository repository = ((SystemDefinitionMappingEditorInput)getEditorInput()).getRepository();
				ISystemDefinitionMappingClient client = (ISystemDefinitionMappingClient)repository.getClientLibrary(ISystemDefinitionMappingClient.class);
				// The null monitor means the fetch reports no progress.
				mapping = client.getSystemDefinitionMapping(type, null);
			}
			catch (TeamRepositoryException e) {
				// A repository failure is returned as an error status with the exception's
				// message, and mapping is left null.
				return new Status(Status.ERROR, "com.ibm.team.enterprise.definitions.ui", e.getLocalizedMessage());//$NON-NLS-1$
			}
			return Status.OK_STATUS;
		}
	}
}
