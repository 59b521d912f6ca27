/*
 * Builds a wizard page where the user picks a sync direction and assembles a table of paths to
 * synchronize between ClearCase and Jazz. Paths enter the table as new rows (typed in or chosen in
 * the browse dialog), as failed rows (leftover arguments the stream reports after the page opens),
 * or as synced rows (the stream's existing paths, shown only while the filter checkbox is on). The
 * rows live in one shared collection that is the viewer's input. Synced rows are cached per
 * direction so each direction is fetched from the stream once. Stream calls run through the wizard
 * container, and the page's buttons are disabled while they run, then restored from a saved map.
 * The wizard reads the result through getPaths, isImporting and getRemovedPaths.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards;

import com.ibm.rational.wvcm.interop.InteropStream.InteropStreamOperation;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.SyncPathsTableRow.SyncPathsRepo;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.SyncPathsTableRow.SyncPathsStatus;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ClearCasePathsPage extends WizardPage
{
	/**
	 * The table's height hint is sized to show this many rows: item height times this count, plus
	 * the table's trim.
	 */
	private final static int NUM_VISIBLE_TABLEROWS = 10;
	/**
	 * Grid column count: text field and table on the left, buttons on the right; full-width labels
	 * and groups span both columns.
	 */
	private final static int NUM_COLUMNS = 2;
	private Text m_newPathName;
	private Button m_addPath;
	private Button m_removePath;
	private Button m_editPath;
    private Button m_copyPath;
	private SyncPathsTableViewer m_pathsViewer;
	/**
	 * Rows shown in the table, passed to setInput after every change; mixes new, failed and (while
	 * the filter is on) synced rows.
	 */
	private Collection<SyncPathsTableRow> m_newPaths;
	/**
	 * Scratch result shared with runnables: fetchPaths stores the stream's paths here, and
	 * getPaths stores its returned strings here.
	 */
	private Collection<String> m_coll;
	private ISynchronizedStream m_stream;
	private Button m_browseButton;
	/**
	 * Current direction; rows added while true are tagged REPO_CC, otherwise REPO_JAZZ.
	 */
	private boolean m_bImporting;
	/**
	 * Cached synced rows for the import direction; m_bOldImportPathsFetched marks whether it has
	 * been filled.
	 */
	private Collection<SyncPathsTableRow> m_oldImportPaths;
	private Collection<SyncPathsTableRow> m_oldExportPaths;
	private Button m_importingButton;
	private Button m_exportingButton;
	private Label m_editLabel;
	/**
	 * Null until fetchUnprocessedArgs has run; afterwards a list, empty when the stream reported
	 * nothing.
	 */
	private ArrayList<String> m_unprocessedArgs;
	private Label m_newPathsLabel;
	/**
	 * Enabled states saved by setButtonEnablement(false) and read back by
	 * setButtonEnablement(true), so a call with true must follow one with false.
	 */
	private HashMap<Button, Boolean> m_buttonEnablementMap;
	/**
	 * Set when any synced row is removed and never cleared here; while set, the direction radios
	 * stay disabled.
	 */
	private boolean m_bOldPathRemoved;
	/**
	 * Synced rows the user removed; reported by getRemovedPaths and handed back to the browse
	 * dialog.
	 */
	private ArrayList<SyncPathsTableRow> m_removedPaths;
	private Button m_filterTableButton;
	private boolean m_bOldImportPathsFetched;
	private boolean m_bOldExportPathsFetched;
	private boolean m_bUnprocessedArgsRemoved;
	
	/**
	 * Create the page.
	 * @param pageName
	 * @param title
	 * @param titleImage
	 */
	protected ClearCasePathsPage(String pageName, String title, ImageDescriptor titleImage, ISynchronizedStream stream)
	{
		// The page starts in the import direction and stays incomplete until a path is added.
		super(pageName, title, titleImage);
		m_stream = stream;
		m_bImporting = true;
		setPageComplete(false);
		setDescription(Messages.ClearCasePathsPage_IMPORT_CC_DESCRIPTION);
		m_coll = null;
		m_newPaths = new ArrayList<SyncPathsTableRow>();
		m_oldImportPaths = new ArrayList<SyncPathsTableRow>();
		m_oldExportPaths = new ArrayList<SyncPathsTableRow>();
		// Null tells fetchUnprocessedArgs that the leftover arguments have not been loaded yet.
		m_unprocessedArgs = null;
		m_buttonEnablementMap = new HashMap<Button, Boolean>();
		m_bOldPathRemoved = false;
		m_removedPaths = new ArrayList<SyncPathsTableRow>();
		m_bOldExportPathsFetched = false;
		m_bOldImportPathsFetched = false;
		m_bUnprocessedArgsRemoved = false;
	}

	/**
	 * Create contents of the page.
	 * @param parent
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// The toolkit creates the labels, text field and buttons used below.
		FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());
		GridLayout layout = new GridLayout();
		layout.numColumns = NUM_COLUMNS;
		layout.makeColumnsEqualWidth = false;
		composite.setLayout(layout);
		Label label = null;
		GridData data = null;
		
		// Group box for import/export direction
		Group group = new Group(composite, SWT.NONE);
		group.setText(Messages.ClearCasePathsPage_SPECIFY_OP_DIRECTION_GROUP_LABEL);
		group.setLayout(new GridLayout());
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		group.setLayoutData(data);
		m_importingButton = new Button(group, SWT.RADIO);
		m_importingButton.setText(Messages.ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON);
		m_importingButton.setToolTipText(Messages.ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON_TOOLTIP);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		m_importingButton.setLayoutData(data);
		// Only the import radio has a listener. SWT sends selection events to both the radio being
		// selected and the one being deselected, so picking export also lands here with
		// getSelection false.
		m_importingButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				
				m_bImporting = m_importingButton.getSelection();
				
				// Change the edit field label as it differs for importing vs. exporting
				if (m_editLabel != null && !m_editLabel.isDisposed())
				{
					m_editLabel.setText(getEditFormatStr());
				}
				
				// If they've already pressed the filter table button, load the new set of paths filtered
				if (m_filterTableButton != null && !m_filterTableButton.isDisposed() && m_filterTableButton.getSelection())
				{
					fetchPathsinBackgroundThread();
				}
			}
		});
		m_exportingButton = new Button(group, SWT.RADIO);
		m_exportingButton.setText(Messages.ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON);
		m_exportingButton.setToolTipText(Messages.ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON_TOOLTIP);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		m_exportingButton.setLayoutData(data);
		// Checks the radio that matches m_bImporting.
		setImportExportButtons();
		
		// Add controls used to manually enter paths
		label = toolkit.createLabel(composite, Messages.ClearCasePathsPage_MANUALLY_ENTER_PATHS_LABEL);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		label.setLayoutData(data);
		m_newPathName = toolkit.createText(composite, InteropConstants.EMPTY_STRING);
		m_newPathName.setFocus();
		// Each keystroke re-evaluates button enablement, so Add is enabled only while the field
		// holds text.
		m_newPathName.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				onSelectionChanged();
			}
		});
		data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		m_newPathName.setLayoutData(data);
		m_addPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_ADD_PATHS_BUTTON, SWT.PUSH);
		m_addPath.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				String path = m_newPathName.getText();
				// An empty field adds nothing.
				if (path.length() <= 0)
					return;
				
				// Duplicates are not checked, so adding the same text twice gives two rows.
				m_newPaths.add(createNewRow(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW, 
											m_bImporting ? SyncPathsTableRow.SyncPathsRepo.REPO_CC : SyncPathsTableRow.SyncPathsRepo.REPO_JAZZ, 
											path));
				setPageComplete(true);
				// Resetting the input to the same collection makes the viewer re-read it.
				m_pathsViewer.setInput(m_newPaths);
				m_newPathName.setText(InteropConstants.EMPTY_STRING);
				m_newPathName.setFocus();
				// Locks the direction radios now that a new row exists.
				setRadioButtonEnablement();	
			}
		});		
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		m_addPath.setLayoutData(data);
		String formatStr = getEditFormatStr();		
		m_editLabel = toolkit.createLabel(composite, formatStr);
		Color darkGray = Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
		m_editLabel.setForeground(darkGray);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		m_editLabel.setLayoutData(data);
		label = toolkit.createLabel(composite, InteropConstants.EMPTY_STRING);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		label.setLayoutData(data);
		
		// When checked, the table also lists the synced paths for the current direction. When
		// unchecked, those synced rows are stripped again and only new and failed rows remain.
		m_filterTableButton = toolkit.createButton(composite, Messages.ClearCasePathsPage_FILTER_TABLE_BUTTON, SWT.CHECK);
		m_filterTableButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				super.widgetSelected(e);
				if (m_filterTableButton.getSelection())
				{
					fetchPathsinBackgroundThread();
				}
				else
				{
					removeOldPaths(m_newPaths);
					m_pathsViewer.setInput(m_newPaths);
				}
			}
		});
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		m_filterTableButton.setLayoutData(data);
		
		// Add list of new paths
		m_newPathsLabel = toolkit.createLabel(composite, Messages.ClearCasePathsPage_NEW_IMPORT_PATHS_TABLE_LABEL);
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		data.grabExcessHorizontalSpace = true;
		data.horizontalSpan = NUM_COLUMNS;
		m_newPathsLabel.setLayoutData(data);
		
		// Multi-select lets Remove delete several rows at once; Edit and Copy need exactly one.
		m_pathsViewer = new SyncPathsTableViewer(composite, SWT.BORDER|SWT.MULTI|SWT.FULL_SELECTION);
		Table table = m_pathsViewer.getTable();
		SyncPathsTableColumns.createSyncPathsTableColumns(table);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		m_pathsViewer.setContentProvider(new SyncPathsContentProvider());
		m_pathsViewer.setLabelProvider(new SyncPathsLabelProvider());
		data = new GridData(GridData.FILL_HORIZONTAL);
		// Example: an item height of 20 gives 200 pixels for ten rows; computeTrim then adds the
		// border and header height to that.
		int tableHeight = table.getItemHeight() * NUM_VISIBLE_TABLEROWS;
		Rectangle trim = table.computeTrim(0, 0, 0, tableHeight);
		data.heightHint = trim.height;
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		// Spans five grid rows so the buttons created next stack in the second column beside the
		// table.
		data.verticalSpan = 5;
		table.setLayoutData(data);
		m_pathsViewer.setInput(m_newPaths);
		m_pathsViewer.getTable().addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event)
			{
				onSelectionChanged();
			}
		});
		m_browseButton = toolkit.createButton(composite, Messages.ClearCasePathsPage_BROWSE_VIEW_BUTTON, SWT.PUSH);
		m_browseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// The dialog receives the known synced rows for the current direction plus any
				// removed ones, along with whether that direction's cache is already filled.
				ArrayList<SyncPathsTableRow> list = new ArrayList<SyncPathsTableRow>();
				list.addAll(m_bImporting? m_oldImportPaths : m_oldExportPaths);
				if (m_bOldPathRemoved)
				{
					list.addAll(m_removedPaths);
				}
				
				RootPathBrowserDialog dialog = new RootPathBrowserDialog(getShell(), m_stream, m_bImporting, list, m_bImporting ? m_bOldImportPathsFetched : m_bOldExportPathsFetched);
				int nRetCode = dialog.open();
				// The dialog's synced paths are read whether the user pressed OK or cancelled.
				Collection<String> pathColl = dialog.getSyncedPaths();
				
				// When importing for the first time, the import cache is filled from the dialog's
				// synced paths and marked fetched.
				if (m_bImporting && !m_bOldImportPathsFetched)
				{
					m_oldImportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, true, pathColl.toArray(new String [pathColl.size()])));
					m_bOldImportPathsFetched = true;
				}
				else
				{
					m_oldExportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, false, pathColl.toArray(new String [pathColl.size()])));
					m_bOldExportPathsFetched = true;					
				}

				// Only OK adds the user's chosen paths, as new rows tagged with the current
				// direction.
				if (nRetCode == Window.OK)
				{
					m_newPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW, m_bImporting, dialog.getUserSelectedPaths()));
					m_pathsViewer.setInput(m_newPaths);
					setPageComplete(true);					
				}
			}
			
		});
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		m_browseButton.setLayoutData(data);
		
		m_removePath = toolkit.createButton(composite, Messages.ClearCasePathsPage_REMOVE_PATH_BUTTON, SWT.PUSH);
		m_removePath.addSelectionListener(new org.eclipse.swt.events.SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				// Each selected item's data is the row the viewer bound to it.
				TableItem[] items = m_pathsViewer.getTable().getSelection();
				for (int i=0; i<items.length; ++i)
				{
					Object obj = items[i].getData();
					if (obj instanceof SyncPathsTableRow)
					{
						SyncPathsTableRow row = (SyncPathsTableRow)obj;
						m_newPaths.remove(row);
						setRadioButtonEnablement();

						// If this was a failed leftover arg, remove it from that arg list
						// so it doesn't get re-added the next time we go through them.
						if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED))
						{
							m_unprocessedArgs.remove(row.getPath());
							m_bUnprocessedArgsRemoved = true;
						}
						
						// If it was an already synchronized path, remember it as removed.
						else if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED))
						{							
							m_removedPaths.add(row);
							m_bOldPathRemoved = true;
							setRadioButtonEnablement();
							
							// Remove it from the old import or old export paths array
							if (row.getRepo().equals(SyncPathsTableRow.SyncPathsRepo.REPO_CC))
							{
								m_oldImportPaths.remove(row);
							}
							else
							{
								m_oldExportPaths.remove(row);								
							}
						}
					}
				}
				m_pathsViewer.setInput(m_newPaths);
				// Completion rule: removing a synced row makes the page complete. Leftover new or
				// failed rows, or a removed argument alone, leave it unchanged. Otherwise the page
				// becomes incomplete. Example: removing the only new row, with nothing synced
				// removed, leaves the page incomplete.
				if (hasNewOrFailedPaths(m_newPaths) || m_bOldPathRemoved || m_bUnprocessedArgsRemoved)
				{
					if (m_bOldPathRemoved)
					{
						setPageComplete(true);
					}
				}
				else
				{
					setPageComplete(false);
				}
				// Update button enablement based on what is left in the table
				onSelectionChanged();
			}
		});		
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		m_removePath.setLayoutData(data);

		m_editPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_EDIT_PATH_BUTTON, SWT.PUSH);
		m_editPath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
                // Edit takes the first selected row out of the table and puts its path in the text
                // field. Pressing Add then re-creates it as a new row.
                ISelection sel = m_pathsViewer.getSelection();
                if (sel instanceof IStructuredSelection) {
                    Object obj = ((IStructuredSelection)sel).getFirstElement();
    				if (obj instanceof SyncPathsTableRow)
                    {
                        SyncPathsTableRow row = (SyncPathsTableRow)obj;
                        String path = row.getPath();
						m_newPaths.remove(row);
					    m_pathsViewer.setInput(m_newPaths);
						m_newPathName.setText(path);
						onSelectionChanged();
					    m_newPathName.setFocus();
                    }
                }
			}
		});		
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		m_editPath.setLayoutData(data);		

		m_copyPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_COPY_PATH_BUTTON, SWT.PUSH);
		m_copyPath.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
                copyPathToViewer(m_pathsViewer);				
			}
		});		
		data = new GridData();
		data.horizontalAlignment = SWT.FILL;
		m_copyPath.setLayoutData(data);		
		
		// Attaches the page's context help ID to the composite.
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,"com.ibm.team.connector.scm.cc.ide.ui.cc_paths_page"); //$NON-NLS-1$

        setControl(composite);
        // Nothing is selected and the field is empty at this point, so Add, Remove, Edit and Copy
        // start disabled.
        onSelectionChanged();
        // Queues the load of leftover arguments from the stream's previous operation.
        processUnprocessedArgs();
	}
	
	/**
	 * Makes one row per path, in order, all with the given status and the repo tag implied by
	 * bImporting.
	 */
	private Collection<SyncPathsTableRow> createNewRows(SyncPathsStatus status, boolean bImporting, String[] paths) {
		ArrayList<SyncPathsTableRow> list = new ArrayList<SyncPathsTableRow>();
		for (String path : paths)
			list.add(createNewRow(status, bImporting ? SyncPathsRepo.REPO_CC : SyncPathsRepo.REPO_JAZZ, path));
		return list;
	}

	private SyncPathsTableRow createNewRow(SyncPathsStatus status, SyncPathsRepo repo, String path) {
		return new SyncPathsTableRow(status, repo, path);
	}
	
	private void setButtonEnablement(boolean bEnable)
	{
		// Asks the container to refresh its own Next/Finish buttons. Disabling saves the enabled
		// state of seven controls before turning them off; enabling restores each one from that
		// map. The text field and filter checkbox are not touched.
		getContainer().updateButtons();
		
		// Save off their enabled state before we disable them
		if (!bEnable)
		{		
			m_buttonEnablementMap.clear();
			m_buttonEnablementMap.put(m_addPath, m_addPath.getEnabled());
			m_buttonEnablementMap.put(m_editPath, m_editPath.getEnabled());
			m_buttonEnablementMap.put(m_removePath, m_removePath.getEnabled());
			m_buttonEnablementMap.put(m_copyPath, m_copyPath.getEnabled());
			m_buttonEnablementMap.put(m_browseButton, m_browseButton.getEnabled());
			m_buttonEnablementMap.put(m_importingButton, m_importingButton.getEnabled());
			m_buttonEnablementMap.put(m_exportingButton, m_exportingButton.getEnabled());
			
			m_addPath.setEnabled(false);
			m_editPath.setEnabled(false);
			m_removePath.setEnabled(false);
			m_copyPath.setEnabled(false);
			m_browseButton.setEnabled(false);
			m_importingButton.setEnabled(false);
			m_exportingButton.setEnabled(false);
		}
		else
		{
			// Restore their enablement state
			m_addPath.setEnabled(m_buttonEnablementMap.get(m_addPath).booleanValue());
			m_editPath.setEnabled(m_buttonEnablementMap.get(m_editPath).booleanValue());
			m_removePath.setEnabled(m_buttonEnablementMap.get(m_removePath).booleanValue());
			m_copyPath.setEnabled(m_buttonEnablementMap.get(m_copyPath).booleanValue());
			m_browseButton.setEnabled(m_buttonEnablementMap.get(m_browseButton).booleanValue());
			m_importingButton.setEnabled(m_buttonEnablementMap.get(m_importingButton).booleanValue());
			m_exportingButton.setEnabled(m_buttonEnablementMap.get(m_exportingButton).booleanValue());
		}
	}
	
	/**
	 * Only the first selected row's status is checked. Example: two rows selected leaves Remove
	 * enabled and disables Edit and Copy. With one synced row selected, Copy is enabled and Edit
	 * is not.
	 */
	private void onSelectionChanged()
	{
		ISelection sel = m_pathsViewer.getSelection();
		if (sel instanceof IStructuredSelection) 
		{			
			IStructuredSelection ssel = (IStructuredSelection)sel;
			Object obj = ssel.getFirstElement();
			boolean bNewOrFailedRow = false;
			int nSize = ssel.toList().size();
			if (obj instanceof SyncPathsTableRow)
			{
				SyncPathsTableRow row = (SyncPathsTableRow)obj;
				SyncPathsStatus status = row.getStatus();
				bNewOrFailedRow = status.equals(SyncPathsStatus.STATUS_NEW) || 
								  status.equals(SyncPathsStatus.STATUS_FAILED);
			}
			
			// Add depends only on the text field, not on the table selection.
			m_addPath.setEnabled(m_newPathName.getText().length() > 0);
			m_removePath.setEnabled(!sel.isEmpty());
			m_editPath.setEnabled(nSize == 1 && bNewOrFailedRow);
			m_copyPath.setEnabled(nSize == 1);
		}	
	}
	
	/**
	 * Shows the current direction's synced rows. If that direction's cache is filled, the rows are
	 * swapped in directly. Otherwise a fetch is queued on the display thread with asyncExec, and
	 * the stream call runs through the wizard container.
	 */
	private void fetchPathsinBackgroundThread()
	{			
        // The old export paths and old import paths arrays should always be the same length.
        // If they differ, clear the array with the most paths in it so it gets fetched again.
        if (m_bOldImportPathsFetched && m_bOldExportPathsFetched)
        {
        	// Example: five cached import rows and three cached export rows clear the import
        	// cache, so that direction is fetched again.
        	if (m_oldImportPaths.size() != m_oldExportPaths.size())
        	{
				if (m_oldImportPaths.size() > m_oldExportPaths.size())
				{
					m_oldImportPaths.clear();
					m_bOldImportPathsFetched = false;
				}
				else
				{
					m_oldExportPaths.clear();
					m_bOldExportPathsFetched = false;
				}
        	}
        }
        
        // The cache is filled: old synced rows are replaced by the cached ones without calling the
        // stream.
        if (m_bImporting && m_bOldImportPathsFetched)
		{
			removeOldPaths(m_newPaths);
			m_newPaths.addAll(m_oldImportPaths);
			m_pathsViewer.setInput(m_newPaths);
		}
		else if (!m_bImporting && m_bOldExportPathsFetched)
		{
			removeOldPaths(m_newPaths);
			m_newPaths.addAll(m_oldExportPaths);
			m_pathsViewer.setInput(m_newPaths);
		}
		else
		{
			// Buttons are disabled during the fetch. fetchPaths leaves the stream's result in
			// m_coll, which is turned into synced rows, cached, and marked fetched.
			Display.getDefault().asyncExec(new Runnable() {
				
				@Override
				public void run() {
					setButtonEnablement(false);
					fetchPaths();
					
					// Remove the old paths if they've already been added so we don't get duplicates
					if (m_bImporting)
					{
						removeOldPaths(m_newPaths);
						m_oldImportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, true, m_coll.toArray(new String [m_coll.size()])));
						m_bOldImportPathsFetched = true;
						m_newPaths.addAll(m_oldImportPaths);
						m_pathsViewer.setInput(m_newPaths);
					}
					else
					{
						removeOldPaths(m_newPaths);
						m_oldExportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, false, m_coll.toArray(new String [m_coll.size()])));
						m_bOldExportPathsFetched = true;
						m_newPaths.addAll(m_oldExportPaths);
						m_pathsViewer.setInput(m_newPaths);							
					}

					// Restores the saved states, then re-applies the direction lock, which depends
					// on the table's contents.
					setButtonEnablement(true);
					setRadioButtonEnablement();
				}
			});
		}
	}
	
	/**
	 * Removes synced rows in place through the iterator; new and failed rows are kept in their
	 * order.
	 */
	private void removeOldPaths(Collection<SyncPathsTableRow> newPaths)
	{
		Iterator<SyncPathsTableRow> iter = newPaths.iterator();
		while (iter.hasNext())
		{
			SyncPathsTableRow row = iter.next();
			if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED))
			{
				iter.remove();
			}
		}
	}
	
	/**
	 * Returns true at the first new or failed row; an empty collection gives false.
	 */
	private boolean hasNewOrFailedPaths(Collection<SyncPathsTableRow> pathColl)
	{
		for (Iterator iterator = pathColl.iterator(); iterator.hasNext();)
		{
			SyncPathsTableRow row = (SyncPathsTableRow)iterator.next();
			SyncPathsTableRow.SyncPathsStatus status = row.getStatus();
			if (status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW)||
				status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED))
			{
				return true;
			}			
		}
		return false;
	}
	
	private void setRadioButtonEnablement()
	{
		// If new or failed paths exist, or a synchronized path was removed, then don't allow them to switch direction
		boolean bEnable = !hasNewOrFailedPaths(m_newPaths) && !m_bOldPathRemoved;
		// Called after each change that adds or removes new, failed or removed-synced rows.
		m_importingButton.setEnabled(bEnable);
		m_exportingButton.setEnabled(bEnable);
	}
	
	/**
	 * Get any unprocessed arguments from the stream when the wizard first comes up.
	 * This is so we can detect a failed earlier operation and offer that as the list of default paths.
	 */
	private void fetchUnprocessedArgs()
	{
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
			{
				if (monitor == null)
					monitor = new NullProgressMonitor();
				
				// The whole 100 units go to the single stream call.
				SubMonitor subMon = SubMonitor.convert(monitor, 100);

				if (m_unprocessedArgs == null)
				{
					Collection<String> paths = m_stream.getUnprocessedArguments(subMon.newChild(100));
	
					m_unprocessedArgs = new ArrayList<String>();
					if (paths != null && paths.size() > 0)
					{
						m_unprocessedArgs.addAll(paths);
					}
				}
				
				subMon.done();				
			}
		};
		runInWizardContext(runnable, Messages.ClearCasePathsPage_FETCHING_UNPROCESSED_ARGS_ERROR);
		
	}
	
	/**
	 * Try to fetch the unprocessed arguments and disable the wizard
	 * while this happens.  When done, display the arguments.
	 */
	private void processUnprocessedArgs()
	{
		// Order matters: buttons are disabled, the blocking fetch runs in the container, states
		// are restored, then the radios are locked again if rows already exist.
		Display.getDefault().asyncExec(new Runnable()
		{		
			@Override
			public void run() {
				setButtonEnablement(false);
				fetchUnprocessedArgs();
				setButtonEnablement(true);
				setRadioButtonEnablement();

				// If we got back a failed list of args on a previous run, display them
				if (m_unprocessedArgs != null && !m_unprocessedArgs.isEmpty())
				{
					// If the stream's last operation was an export, the page switches to the
					// export direction before tagging the leftover paths.
					InteropStreamOperation lastOp = m_stream.getLastOperation();
					if (lastOp == InteropStreamOperation.EXPORT)
					{
						m_bImporting = false;
					}
					// Leftover paths become failed rows, which makes the page complete and locks
					// the radios on the restored direction.
					m_newPaths.addAll(createNewRows(SyncPathsStatus.STATUS_FAILED, m_bImporting, m_unprocessedArgs.toArray(new String [m_unprocessedArgs.size()])));
					m_pathsViewer.setInput(m_newPaths);
					setPageComplete(true);
					setDescription(Messages.ClearCasePathsPage_ADD_PAGE_PREVIOUS_OPERATION_FAILED_DESCRIPTION);
					setImportExportButtons();
					setRadioButtonEnablement();
				}					
			}
		});		
		
	}
	
	/**
	 * Set the importing and exporting buttons to the correct values
	 */
	private void setImportExportButtons()
	{
		m_importingButton.setSelection(m_bImporting);
		m_exportingButton.setSelection(!m_bImporting);		
	}
	
	/**
	 * Get the format string for importing or exporting
	 */
	private String getEditFormatStr()
	{
		// Picks one of four hint labels by direction and by whether the OS is Windows.
		boolean bIsWindows = InteropPlugin.isWindowsOS();
		String formatStr = InteropConstants.EMPTY_STRING;
		if (m_bImporting)
		{
			if (bIsWindows)
			{
				formatStr = Messages.ClearCasePathsPage_IMPORT_WINDOWS_CC_PROJECT_FORMAT_LABEL;
			}
			else
			{
				formatStr = Messages.ClearCasePathsPage_IMPORT_UNIX_CC_PROJECT_FORMAT_LABEL;
			}
		}				
		else
		{
			if (bIsWindows)
			{
				formatStr = Messages.ClearCasePathsPage_EXPORT_WINDOWS_JAZZ_PROJECT_FORMAT_LABEL;
			}
			else
			{
				formatStr = Messages.ClearCasePathsPage_EXPORT_UNIX_JAZZ_PROJECT_FORMAT_LABEL;
			}			
		}
		return formatStr;
	}

	/**
	 * Grab the currently selected path in the viewer and add it into a path text box so that 
	 * the user can edit it.
	 * @param pathsViewer
	 */
	private void copyPathToViewer(TableViewer pathsViewer) {
        ISelection sel = pathsViewer.getSelection();
		if (sel instanceof IStructuredSelection) 
        {
            Object obj = ((IStructuredSelection)sel).getFirstElement();
            if (obj instanceof SyncPathsTableRow)
            {
                SyncPathsTableRow row = (SyncPathsTableRow)obj;                
                String path = row.getPath();
				m_newPathName.setText(path);
				m_newPathName.setFocus();
            }
        }        					
	}
	
	/**
	 * Get the appropriate set of paths to synchronize
	 * from our stream.
	 */
	protected void fetchPaths() {
		IRunnableWithProgress runnable = new IRunnableWithProgress()
		{
			public void run(IProgressMonitor monitor)
			{
				if (monitor == null)
					monitor = new NullProgressMonitor();
				
				SubMonitor subMon = SubMonitor.convert(monitor, 100);
				
				m_coll = m_stream.getPaths(m_bImporting,  subMon.newChild(100));
				 
				subMon.done();
			}
		};
		runInWizardContext(runnable, Messages.ClearCasePathsPage_ERROR_FETCHING_PATHS_FROM_CC_ERROR);
	}
	
	/**
	 * Run long-running fetches and operations inside the wizard container.
	 * @param runnable
	 * @param errorMsg
	 */
	private void runInWizardContext(final IRunnableWithProgress runnable, String errorMsg)
	{		
		try
		{
			// Runs the runnable forked and cancelable in the wizard container, which blocks this
			// call until it finishes.
			getContainer().run(true, true, runnable);
		}
		catch (InvocationTargetException except)
		{
			// A failure inside the runnable arrives wrapped in InvocationTargetException and is
			// shown with the caller's message. Neither error is rethrown, so callers carry on
			// after the dialog.
			MessageController.showError(errorMsg, except, getContainer().getShell());
		}
		catch (InterruptedException except)
		{
			MessageController.showError(Messages.ClearCasePathsPage_OPERATION_CANCELED_ERROR, except, getContainer().getShell());			
		}		
	}

	/**
	 * Get the set of paths the user has asked us to sync.
	 */
	public Collection<String> getPaths()
	{
		m_coll = null;
		// syncExec lets this be called from any thread while the rows are read on the display
		// thread.
		Display.getDefault().syncExec(new Runnable()
		{
			public void run()
			{
				m_coll = getNewOrFailedPaths(m_newPaths);
				// An empty result becomes null, so callers see null when no new or failed rows
				// exist.
				if (m_coll != null && m_coll.isEmpty())
				{
					m_coll = null;
				}
			}		
		});
		return m_coll;
	}
	
	/**
	 * Returns the full list of paths that have a new or failed status,
	 * either manually entered by the user or pulled over from a previous
	 * failed op.
	 * @param newPaths
	 */
	private Collection<String> getNewOrFailedPaths(Collection<SyncPathsTableRow> newPaths)
	{
		// Keeps table order and skips synced rows.
		Collection<String> list = new ArrayList<String>();
		for (SyncPathsTableRow row : newPaths)
		{
			SyncPathsStatus status = row.getStatus();
			if (status.equals(SyncPathsStatus.STATUS_NEW)||
				status.equals(SyncPathsStatus.STATUS_FAILED))
			{
				list.add(row.getPath());
			}			
		}
		return list;
	}
	
	public boolean isImporting()
	{
		// Reflects the radios and also a switch made by processUnprocessedArgs after a failed
		// export.
		return m_bImporting;
	}
	
	/**
	 * Returns the synchronized paths the user removed from the table.
	 */
	public ArrayList<String> getRemovedPaths()
	{
		// Returns the removed synced paths as strings, in the order they were removed.
		ArrayList<String> retList = new ArrayList<String>();
		for (SyncPathsTableRow row : m_removedPaths)
		{
			if (row.getStatus().equals(SyncPathsStatus.STATUS_SYNCED))
			{
				retList.add(row.getPath());
			}
		}
		return retList;
	}
}
