/*
 * Builds a wizard page where the user assembles a table of paths (load rules) to import from
 * ClearCase or export from Jazz for a synchronized stream, and decides when the wizard may go on.
 * Each row in m_newPaths has a status. NEW rows are typed in or picked in the browse dialog,
 * FAILED rows are arguments the previous operation left unprocessed, and SYNCED rows are the
 * stream's existing paths, shown only while the filter check box is on. Slow queries against the
 * stream run through the wizard container's progress runner, scheduled with Display.asyncExec,
 * while the page's buttons are disabled and later restored from a saved map. isPageComplete and
 * the public getters read this shared state, and in import-only mode the direction is fixed and an
 * extra group collects a baseline attribute or selector.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard;

import com.ibm.rational.wvcm.interop.InteropCore;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.common.ClearCaseUtils;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnContentProvider;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnTableViewer;
import com.ibm.team.connector.scm.cc.ide.ui.common.ScmConnViewerLabelProvider;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.repository.rcp.ui.parts.DefaultSwtToolkit;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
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
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Wizard page used to specify the ClearCase paths (load rules) to be imported
 */

public class ClearCasePathsPage extends WizardPage {
    /**
     * Number of rows the table's height hint is sized to show.
     */
    private static final int NUM_VISIBLE_TABLEROWS = 10;
    /**
     * Two grid columns: wide controls span both, while the Add button and the browse, remove, edit
     * and copy buttons sit in the second column.
     */
    private static final int NUM_COLUMNS = 2;
    // Number of pixels the attribute baseline part should be indented
    private static final int NUM_INDENT_PIXELS = 20;
    /**
     * Entry field for one path, with a second label beneath it that shows the format expected for
     * the current direction and OS.
     */
    private TextWithLabelsPart m_newPathNamePart;
    private Button m_addPath;
    private Button m_removePath;
    private Button m_editPath;
    private Button m_copyPath;
    /**
     * Table viewer whose input is always m_newPaths; after each change to that list, setInput is
     * called again so the table shows it.
     */
    private ScmConnTableViewer m_pathsViewer;
    /**
     * Rows shown in the table, of all three statuses; only NEW and FAILED rows count as pending
     * work for getPaths and isPageComplete.
     */
    private Collection<SyncPathsTableRow> m_newPaths;
    /**
     * Path-to-location map from the last fetchPaths call, for the direction that was current at
     * the time; null until the first fetch.
     */
    private Map<String, String> m_coll;
    private ISynchronizedStream m_stream;
    private Button m_browseButton;
    /**
     * True for the ClearCase-to-Jazz direction, whose rows get REPO_CC; false for
     * Jazz-to-ClearCase, whose rows get REPO_JAZZ.
     */
    private boolean m_bImporting;
    /**
     * Cached SYNCED rows for the import direction, filled by the filter fetch or the first browse
     * and emptied when the filter fetch starts again.
     */
    private Collection<SyncPathsTableRow> m_oldImportPaths;
    /**
     * Cached SYNCED rows for the export direction, kept the same way as the import cache.
     */
    private Collection<SyncPathsTableRow> m_oldExportPaths;
    private Button m_importingButton;
    private Button m_exportingButton;
    /**
     * Null until the stream has been asked once; after that a list, possibly empty, so the query
     * is not repeated.
     */
    private ArrayList<String> m_unprocessedArgs;
    private Label m_newPathsLabel;
    /**
     * Enablement of each page button saved by setButtonEnablement(false) and read back by
     * setButtonEnablement(true).
     */
    private HashMap<Button, Boolean> m_buttonEnablementMap;
    /**
     * Set once any SYNCED row is removed; it counts as a change for page completion and locks the
     * direction radios.
     */
    private boolean m_bOldPathRemoved;
    /**
     * SYNCED rows the user removed, reported by location through getRemovedPathLocations.
     */
    private ArrayList<SyncPathsTableRow> m_removedPaths;
    private Button m_filterTableButton;
    /**
     * True once m_oldImportPaths holds the stream's synced import paths, so browse does not add
     * them to the cache a second time.
     */
    private boolean m_bOldImportPathsFetched;
    private boolean m_bOldExportPathsFetched;
    /**
     * Set when a FAILED row is removed, which counts as a change even with no NEW rows left.
     */
    private boolean m_bUnprocessedArgsRemoved;
    private boolean m_bImportOnly;
    /**
     * These two radios exist only for UCM import-only streams; other modes leave them null.
     */
    private Button m_importAllBaselinesButton;
    private Button m_importAttributeBaselinesButton;
    /**
     * Attribute or selector field, created only in import-only mode.
     */
    private TextWithLabelsPart m_attributePart;
    /**
     * Kept as a field because the syncExec runnable in getAttributeType cannot assign a local
     * variable of the enclosing method.
     */
    private String m_attTypeStr;
    private final boolean m_bUcmImportOnly;
    
    /**
     * Takes its mode from the stream at construction: import-only streams use a different
     * description, and UCM import-only is import-only plus a UCM stream.
     */
    protected ClearCasePathsPage(String pageName, String title, ImageDescriptor titleImage, ISynchronizedStream stream) {
        super(pageName, title, titleImage);
        // The page starts incomplete; the container asks isPageComplete again whenever
        // updateButtons runs.
        setPageComplete(false);
        m_stream = stream;
        m_bImportOnly = m_stream.isImportOnly();
        setDescription(m_bImportOnly ? Messages.ClearCasePathsPage_IMPORT_CC_ONLY_DESCRIPTION : Messages.ClearCasePathsPage_IMPORT_CC_DESCRIPTION); 
        m_bImporting = true;
        m_coll = null;
        m_newPaths = new ArrayList<SyncPathsTableRow>();
        m_oldImportPaths = new ArrayList<SyncPathsTableRow>();
        m_oldExportPaths = new ArrayList<SyncPathsTableRow>();
        // Null marks the unprocessed arguments as not yet fetched, which fetchUnprocessedArgs
        // relies on.
        m_unprocessedArgs = null;
        m_buttonEnablementMap = new HashMap<Button, Boolean>();
        m_bOldPathRemoved = false;
        m_removedPaths = new ArrayList<SyncPathsTableRow>();
        m_bOldExportPathsFetched = false;
        m_bOldImportPathsFetched = false;
        m_bUnprocessedArgsRemoved = false;
        m_bUcmImportOnly = m_bImportOnly && m_stream.isThatStreamUCM();
    }
    
    /**
     * Builds the direction group, the entry field with Add, the filter check box, the table with
     * its side buttons and, in import-only mode, the baseline group. It then schedules loading of
     * the unprocessed arguments.
     */
    public void createControl(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);
        this.initializeDialogUnits(composite);
        
        // Toolkit used to create the buttons and labels of this page.
        FormToolkit toolkit = new DefaultSwtToolkit(Display.getCurrent());
        GridLayout layout = new GridLayout();
        layout.numColumns = ClearCasePathsPage.NUM_COLUMNS;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);
        GridData data = null;
        
        Group group = new Group(composite, SWT.NONE);
        group.setText(Messages.ClearCasePathsPage_SPECIFY_OP_DIRECTION_GROUP_LABEL);
        group.setLayout(new org.eclipse.swt.layout.GridLayout());
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
        group.setLayoutData(data);
        
        // Radio button to select choice of importing
        m_importingButton = new Button(group, SWT.RADIO);
        m_importingButton.setText(Messages.ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON);
        m_importingButton.setToolTipText(Messages.ClearCasePathsPage_IMPORTING_CC_DIRECTION_RADIO_BUTTON_TOOLTIP);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        m_importingButton.setLayoutData(data);
        // SWT sends selection events to the radio that loses selection as well as the one that
        // gains it, so this listener also runs when Export is chosen and reads false.
        m_importingButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                m_bImporting = m_importingButton.getSelection();
                // The format hint depends on direction, so it is refreshed on every direction
                // change.
                m_newPathNamePart.setLabel2Contents(getEditFormatStr());
                // Synced paths are direction specific, so they are fetched again only while the
                // filter check box is on.
                if (m_filterTableButton != null && !m_filterTableButton.isDisposed() && m_filterTableButton.getSelection()) {
                    fetchPathsinBackgroundThread();
                }
            }});
        
        // Radio button to select choice of exporting
        m_exportingButton = new Button(group, SWT.RADIO);
        m_exportingButton.setText(Messages.ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON);
        m_exportingButton.setToolTipText(Messages.ClearCasePathsPage_EXPORTING_JAZZ_DIRECTION_RADIO_BUTTON_TOOLTIP);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        m_exportingButton.setLayoutData(data);
        
        // Sets the first radio selection; Export is forced when this machine cannot act for the
        // sync host.
        setImportExportButtons();
        
        // Disable radio buttons for import-only scenario
        if (m_bImportOnly) {
            m_importingButton.setEnabled(false);
            m_exportingButton.setEnabled(false);
        }
        
        m_newPathNamePart = new TextWithLabelsPart(composite, Messages.ClearCasePathsPage_MANUALLY_ENTER_PATHS_LABEL, InteropConstants.EMPTY_STRING, Messages.ClearCasePathsPage_MANUALLY_ENTER_PATHS_TOOLTIP);
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
        m_newPathNamePart.setLayoutData(data, TextWithLabelsPart.ControlsEnum.FIRST_LABEL_CONTROL);
        // Typing re-runs onSelectionChanged, which enables Add and makes it the default button, so
        // Enter adds the typed path.
        m_newPathNamePart.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                onSelectionChanged();
            }
        });
        data = new GridData();
        data.grabExcessHorizontalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        m_newPathNamePart.setLayoutData(data, TextWithLabelsPart.getTextEnum());
        
        m_addPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_ADD_PATHS_BUTTON, SWT.PUSH);
        m_addPath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                String path = m_newPathNamePart.getTextContents();
                // An empty field adds nothing.
                if (path.length() <= 0) {
                    return;
                }
                // The row's repository follows the current direction; its location is null because
                // it is not synced yet.
                m_newPaths.add(createNewRow(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW, (m_bImporting ? SyncPathsTableRow.SyncPathsRepo.REPO_CC : SyncPathsTableRow.SyncPathsRepo.REPO_JAZZ), path, null));
                updateButtons();
                m_pathsViewer.setInput(m_newPaths);
                m_newPathNamePart.setText(InteropConstants.EMPTY_STRING);
                m_newPathNamePart.setFocus();
                // A NEW row now exists, so the direction radios are locked until no pending rows
                // are left.
                setRadioButtonEnablement();
            }
        });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        m_addPath.setLayoutData(data);
        
        m_newPathNamePart.createLabel2(composite, getEditFormatStr());
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
        m_newPathNamePart.setLayoutData(data, TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL);
        
        m_filterTableButton = toolkit.createButton(composite, (m_bImportOnly ? Messages.ClearCasePathsPage_IMPORT_ONLY_FILTER_TABLE_BUTTON : Messages.ClearCasePathsPage_FILTER_TABLE_BUTTON), SWT.CHECK);
        m_filterTableButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                super.widgetSelected(e);
                // Checking the box fetches and shows the synced paths. Unchecking strips SYNCED
                // rows from the table, while the direction caches keep them.
                if (m_filterTableButton.getSelection()) {
                    fetchPathsinBackgroundThread();
                }
                else {
                    removeOldPaths(m_newPaths);
                    m_pathsViewer.setInput(m_newPaths);
                }
            }});
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
        m_filterTableButton.setLayoutData(data);
        
        // Create a label to separate the filtering radio and check buttons from the table
        m_newPathsLabel = toolkit.createLabel(composite, (m_stream.isImportOnly() ? Messages.ClearCasePathsPage_NEW_IMPORT_ONLY_PATHS_TABLE_LABEL : Messages.ClearCasePathsPage_NEW_IMPORT_PATHS_TABLE_LABEL));
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        data.grabExcessHorizontalSpace = true;
        data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
        m_newPathsLabel.setLayoutData(data);
        
        // Create the table viewer and set input.
        m_pathsViewer = new ScmConnTableViewer(composite, SWT.MULTI | SWT.FULL_SELECTION
                | SWT.BORDER);
        Table table = m_pathsViewer.getTable();

        SyncPathsTableColumns columns = new SyncPathsTableColumns();
        columns.createTableColumns(table);

        m_pathsViewer.setContentProvider(new ScmConnContentProvider(columns));
        m_pathsViewer.setLabelProvider(new ScmConnViewerLabelProvider(columns));

        data = new GridData(GridData.FILL_HORIZONTAL);
        // Height hint large enough to show a fixed number of rows
        int tableHeight = ClearCasePathsPage.NUM_VISIBLE_TABLEROWS * table.getItemHeight();
        Rectangle trim = table.computeTrim(0, 0, 0, tableHeight);
        data.heightHint = trim.height;
        data.grabExcessHorizontalSpace = true;
        data.grabExcessVerticalSpace = true;
        data.horizontalAlignment = GridData.FILL;
        data.verticalAlignment = GridData.FILL;
        // The table spans five rows so the browse, remove, edit and copy buttons can stack beside
        // it in the second column.
        data.verticalSpan = 5;
        table.setLayoutData(data);
        m_pathsViewer.setInput(m_newPaths);
        m_pathsViewer.getTable().addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                onSelectionChanged();
            }
        });
        
        // Create buttons for Browse, Delete, Edit and Copy 
        m_browseButton = toolkit.createButton(composite, Messages.ClearCasePathsPage_BROWSE_VIEW_BUTTON, SWT.PUSH); 
        m_browseButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ArrayList<SyncPathsTableRow> list = new ArrayList<SyncPathsTableRow>();
                // The dialog gets the known synced paths for the current direction, plus any
                // removed ones when a removal happened, and whether that list was already fetched.
                list.addAll((m_bImporting ? m_oldImportPaths : m_oldExportPaths));
                if (m_bOldPathRemoved) {
                    list.addAll(m_removedPaths);
                }
                RootPathBrowserDialog dialog = new RootPathBrowserDialog(getShell(), m_stream, m_bImporting, list, (m_bImporting ? m_bOldImportPathsFetched : m_bOldExportPathsFetched), m_bImportOnly);
                int nRetCode = dialog.open();
                Map<String, String> pathColl = dialog.getSyncedPaths();
                // The synced paths the dialog reports are cached once per direction, whether the
                // dialog ended with OK or Cancel.
                if (m_bImporting && !m_bOldImportPathsFetched) {
                    m_oldImportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, true, pathColl));
                    m_bOldImportPathsFetched = true;
                }
                else if (!m_bImporting && !m_bOldExportPathsFetched) {
                    m_oldExportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, false, pathColl));
                    m_bOldExportPathsFetched = true;
                }
                // Only OK adds the user's choices, as NEW rows for the current direction.
                if (nRetCode == Window.OK) {
                    m_newPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW, m_bImporting, dialog.getUserSelectedPaths()));
                    m_pathsViewer.setInput(m_newPaths);
                    updateButtons();
                }
            }
        });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        m_browseButton.setLayoutData(data);
        
        m_removePath = toolkit.createButton(composite, Messages.ClearCasePathsPage_REMOVE_PATH_BUTTON, SWT.PUSH);
        m_removePath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Every selected row is handled; what else changes depends on the row's status.
                TableItem[] items = m_pathsViewer.getTable().getSelection();
                for (int i = 0; i < items.length; i++) {
                    Object obj = items[i].getData();
                    if (obj instanceof SyncPathsTableRow) {
                        SyncPathsTableRow row = (SyncPathsTableRow)obj;
                        m_newPaths.remove(row);
                        setRadioButtonEnablement();
                        // A FAILED row came from an unprocessed argument, so that argument is
                        // dropped and the removal counts as a change.
                        if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED)) {
                            m_unprocessedArgs.remove(row.getPath());
                            m_bUnprocessedArgsRemoved = true;
                        }
                        else if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED)) {
                            m_removedPaths.add(row);
                            m_bOldPathRemoved = true;
                            setRadioButtonEnablement();
                            if (row.getRepo().equals(SyncPathsTableRow.SyncPathsRepo.REPO_CC)) {
                                m_oldImportPaths.remove(row);
                            }
                            else {
                                m_oldExportPaths.remove(row);
                            }
                        }
                    }
                }
                m_pathsViewer.setInput(m_newPaths);
                updateButtons();
                onSelectionChanged();
            }
            });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        m_removePath.setLayoutData(data);
        
        m_editPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_EDIT_PATH_BUTTON, SWT.PUSH);
        m_editPath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Edit is enabled only for a single NEW or FAILED row. It takes the row out of the
                // table and puts its path back in the entry field, so Add creates a fresh NEW row.
                ISelection sel = m_pathsViewer.getSelection();
                if (sel instanceof IStructuredSelection) {
                    Object obj = ((IStructuredSelection) sel).getFirstElement();
                    if (obj instanceof SyncPathsTableRow) {
                        SyncPathsTableRow row = (SyncPathsTableRow)obj;
                        String path = row.getPath();
                        m_newPaths.remove(row);
                        m_pathsViewer.setInput(m_newPaths);
                        m_newPathNamePart.setText(path);
                        onSelectionChanged();
                        m_newPathNamePart.setFocus();
                    }
                }
            }
        });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        m_editPath.setLayoutData(data);
        
        m_copyPath = toolkit.createButton(composite, Messages.ClearCasePathsPage_COPY_PATH_BUTTON, SWT.PUSH);
        m_copyPath.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // Unlike Edit, Copy leaves the selected row in the table and only copies its path
                // into the entry field.
                copyPathToViewer(m_pathsViewer);
            }
        });
        data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        m_copyPath.setLayoutData(data);
        
        // Import-only streams get a group for the baseline attribute (UCM) or a selector (base
        // ClearCase).
        if (m_bImportOnly) {
            group = new Group(composite, SWT.NONE);
            group.setText(m_bUcmImportOnly ? Messages.ClearCasePathsPage_IMPORT_ONLY_GRUOP : Messages.ClearCasePathsPage_IMPORT_BASECC_GROUP);
            group.setLayout(new org.eclipse.swt.layout.GridLayout());
            
            data = new GridData();
            data.horizontalAlignment = GridData.FILL;
            data.grabExcessHorizontalSpace = true;
            data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
            group.setLayoutData(data);
            
            // An existing BASELINE_ATTRIBUTE init argument fills the field; if it is missing or
            // empty, "all baselines" is chosen at the start.
            Map<String, String> map = m_stream.getThatProviderInitArgs();
            String filterText = InteropConstants.EMPTY_STRING;
            if (map.containsKey(CCProvider.providerInitArgs.BASELINE_ATTRIBUTE.getKeyString())) {
                filterText = map.get(CCProvider.providerInitArgs.BASELINE_ATTRIBUTE.getKeyString());
            }
            boolean bAllBaselines = TextWithLabelsPart.isStringEmpty(filterText);
            
            if (m_bUcmImportOnly) {
                m_importAllBaselinesButton = toolkit.createButton(group, Messages.ClearCaseBaselinesPage_IMPORT_ALL_BASELINES_BUTTON, SWT.RADIO);
                data = new GridData(SWT.FILL, SWT.FILL, true, false);
                data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
                m_importAllBaselinesButton.setLayoutData(data);
                m_importAllBaselinesButton.setSelection(bAllBaselines);
                m_importAllBaselinesButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        super.widgetSelected(e);
                        // Choosing all baselines disables the attribute field, and isPageComplete
                        // then ignores its text.
                        m_attributePart.getTextControl().setEnabled(false);
                        updateButtons();
                    }});
                
                m_importAttributeBaselinesButton = toolkit.createButton(group, Messages.ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_BUTTON, SWT.RADIO);
                data = new GridData(SWT.FILL, SWT.FILL, false, false);
                data.horizontalSpan = ClearCasePathsPage.NUM_COLUMNS;
                m_importAttributeBaselinesButton.setLayoutData(data);
                m_importAttributeBaselinesButton.setSelection(!bAllBaselines);
                m_importAttributeBaselinesButton.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        super.widgetSelected(e);
                        m_attributePart.getTextControl().setEnabled(true);
                        m_attributePart.setFocus();
                        updateButtons();
                    }});
            }
            
            // In UCM mode the field has no label of its own because the attribute radio above it
            // serves as one.
            m_attributePart = new TextWithLabelsPart(group, toolkit, (m_bUcmImportOnly ? null : Messages.ClearCasePathsPage_IMPORT_BASECC_ATTRIBUTE_LABEL), InteropConstants.EMPTY_STRING, (m_bUcmImportOnly ? Messages.ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_TOOLTIP : Messages.ClearCasePathsPage_IMPORT_BASECC_ATTRIBUTE_TOOLTIP), false, Messages.ClearCaseBaselinesPage_IMPORT_ALL_ATTRIBUTE_BASELINES_FORMAT_LABEL);
            // The field is always enabled for base ClearCase; for UCM it is enabled only when an
            // attribute was already set.
            m_attributePart.getTextControl().setEnabled((m_bUcmImportOnly && !bAllBaselines) || !m_bUcmImportOnly);
            data = new GridData(SWT.FILL, SWT.FILL, true, false);
            // In UCM mode the field and its format label are indented 20 pixels so they sit under
            // the attribute radio.
            data.horizontalIndent = (m_bUcmImportOnly ? ClearCasePathsPage.NUM_INDENT_PIXELS : 0);
            m_attributePart.getTextControl().setLayoutData(data);
            data = new GridData(SWT.FILL, SWT.FILL, true, false);
            data.horizontalIndent = (m_bUcmImportOnly ? ClearCasePathsPage.NUM_INDENT_PIXELS : 0);
            m_attributePart.getControl(TextWithLabelsPart.ControlsEnum.SECOND_LABEL_CONTROL).setLayoutData(data);
            if (!bAllBaselines) {
                m_attributePart.setText(filterText);
            }
            // Each edit of the attribute makes the container ask isPageComplete again, since the
            // selector must validate.
            m_attributePart.addModifyListener(new ModifyListener() {
                public void modifyText(ModifyEvent e) {
                    updateButtons();
                }
            });
            updateButtons();
        }
        
        // The help ID depends on whether the page is in import-only mode.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, (m_bImportOnly ? "com.ibm.team.connector.scm.cc.ide.ui.cc_import_paths_page" : "com.ibm.team.connector.scm.cc.ide.ui.cc_paths_page")); //$NON-NLS-1$ //$NON-NLS-2$ 
        setControl(composite);
        Dialog.applyDialogFont(composite);
        // Sets the first enablement of the Add, Remove, Edit and Copy buttons from the empty field
        // and empty selection.
        onSelectionChanged();
        // Runs after the page control exists, because the scheduled runnable updates the table and
        // the wizard buttons.
        processUnprocessedArgs();
    }
    
    /**
     * Makes the wizard container refresh Back, Next and Finish, which asks isPageComplete again.
     */
    private void updateButtons() {
        getContainer().updateButtons();
    }
    
    @Override
    public boolean isPageComplete() {
        boolean bPathsAddedOrRemoved = hasNewOrFailedPaths(m_newPaths) || m_bOldPathRemoved || m_bUnprocessedArgsRemoved;
        if (!m_bImportOnly) {
            return bPathsAddedOrRemoved;
        }
        boolean bSyncRootsPresent = (m_stream.getNumSyncRoots() > 0);
        if (!m_bUcmImportOnly) {
            if ((!bSyncRootsPresent && !bPathsAddedOrRemoved) || !ClearCaseUtils.validateCCSelector(m_attributePart.getTextContents())) {
                return false;
            }
            return true;
        }
        // We allow the UCM user to change the existing baseline selector type, as long as the user provides a
        // selector (possibly same but perhaps a new baseline attribute)
        boolean bPathsPresentOrChanged = bSyncRootsPresent || bPathsAddedOrRemoved;
        if (m_importAllBaselinesButton != null && !m_importAllBaselinesButton.isDisposed() && m_importAllBaselinesButton.getSelection()) {
            return bPathsPresentOrChanged;
        }
        if (m_importAttributeBaselinesButton != null && !m_importAttributeBaselinesButton.isDisposed() && m_importAttributeBaselinesButton.getSelection()) {
            if (!bPathsPresentOrChanged || !ClearCaseUtils.validateCCSelector(m_attributePart.getTextContents())) {
                return false;
            }
            return true;
        }
        return false;
    }
    
    /**
     * Array overload used for dialog selections and unprocessed arguments; these rows have no
     * location.
     */
    private Collection<SyncPathsTableRow> createNewRows(SyncPathsTableRow.SyncPathsStatus status, boolean bImporting, String [] paths) {
        ArrayList<SyncPathsTableRow> list = new ArrayList<SyncPathsTableRow>();
        for (String path : paths) {
            list.add(createNewRow(status, (bImporting ? SyncPathsTableRow.SyncPathsRepo.REPO_CC : SyncPathsTableRow.SyncPathsRepo.REPO_JAZZ), path, null));
        }
        return list;
    }
    
    /**
     * Map overload: each key is a path and its value becomes the row's location, in the map's key
     * order.
     */
    private Collection<SyncPathsTableRow> createNewRows(SyncPathsTableRow.SyncPathsStatus status, boolean bImporting, Map<String, String> paths) {
        ArrayList<SyncPathsTableRow> list = new ArrayList<SyncPathsTableRow>();
        for (String path : paths.keySet()) {
            list.add(createNewRow(status, (bImporting ? SyncPathsTableRow.SyncPathsRepo.REPO_CC : SyncPathsTableRow.SyncPathsRepo.REPO_JAZZ), path, paths.get(path)));
        }
        return list;
    }
    
    private SyncPathsTableRow createNewRow(SyncPathsTableRow.SyncPathsStatus status, SyncPathsTableRow.SyncPathsRepo repo, String path, String location) {
        return new SyncPathsTableRow(status, repo, path, location);
    }
    
    /**
     * false saves each button's enablement and then disables it; true restores the saved values.
     * Calls must be paired false then true, because a missing map entry gives null and unboxing it
     * throws. The baseline radios are included only in UCM import-only mode, where they exist.
     */
    private void setButtonEnablement(boolean bEnable) {
        // Refresh enablement of Back/Next/Finish/Cancel buttons before disabling them
        getContainer().updateButtons();
        if (!bEnable) {
            m_buttonEnablementMap.clear();
            m_buttonEnablementMap.put(m_addPath, m_addPath.getEnabled());
            m_buttonEnablementMap.put(m_editPath, m_editPath.getEnabled());
            m_buttonEnablementMap.put(m_removePath, m_removePath.getEnabled());
            m_buttonEnablementMap.put(m_copyPath, m_copyPath.getEnabled());
            m_buttonEnablementMap.put(m_browseButton, m_browseButton.getEnabled());
            m_buttonEnablementMap.put(m_importingButton, m_importingButton.getEnabled());
            m_buttonEnablementMap.put(m_exportingButton, m_exportingButton.getEnabled());
            if (m_bUcmImportOnly) {
                m_buttonEnablementMap.put(m_importAllBaselinesButton, m_importAllBaselinesButton.getEnabled());
                m_buttonEnablementMap.put(m_importAttributeBaselinesButton, m_importAttributeBaselinesButton.getEnabled());
                m_importAllBaselinesButton.setEnabled(false);
                m_importAttributeBaselinesButton.setEnabled(false);
            }
            m_addPath.setEnabled(false);
            m_editPath.setEnabled(false);
            m_removePath.setEnabled(false);
            m_copyPath.setEnabled(false);
            m_browseButton.setEnabled(false);
            m_importingButton.setEnabled(false);
            m_exportingButton.setEnabled(false);
        }
        else {
            m_addPath.setEnabled(m_buttonEnablementMap.get(m_addPath));
            m_editPath.setEnabled(m_buttonEnablementMap.get(m_editPath));
            m_removePath.setEnabled(m_buttonEnablementMap.get(m_removePath));
            m_copyPath.setEnabled(m_buttonEnablementMap.get(m_copyPath));
            m_browseButton.setEnabled(m_buttonEnablementMap.get(m_browseButton));
            m_importingButton.setEnabled(m_buttonEnablementMap.get(m_importingButton));
            m_exportingButton.setEnabled(m_buttonEnablementMap.get(m_exportingButton));
            if (m_bUcmImportOnly) {
                m_importAllBaselinesButton.setEnabled(m_buttonEnablementMap.get(m_importAllBaselinesButton));
                m_importAttributeBaselinesButton.setEnabled(m_buttonEnablementMap.get(m_importAttributeBaselinesButton));
            }
        }
    }
    
    /**
     * Example: one selected FAILED row enables Remove, Edit and Copy; two selected rows leave only
     * Remove enabled; a selected SYNCED row disables Edit. Add is turned on and made the default
     * button when the field has text.
     */
    private void onSelectionChanged() {
        ISelection sel = m_pathsViewer.getSelection();
        if (sel instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) sel;
            Object obj = ssel.getFirstElement();
            boolean bNewOrFailedRow = false;
            int nSize = ssel.toList().size();
            if (obj instanceof SyncPathsTableRow) {
                SyncPathsTableRow row = (SyncPathsTableRow)obj;
                SyncPathsTableRow.SyncPathsStatus status = row.getStatus();
                bNewOrFailedRow = (status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW) || status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED));
            }
            if (m_newPathNamePart.getTextContents().length() > 0) {
                m_addPath.setEnabled(true);
                getShell().setDefaultButton(m_addPath);
            }
            m_removePath.setEnabled(!sel.isEmpty());
            m_editPath.setEnabled((nSize == 1) && bNewOrFailedRow);
            m_copyPath.setEnabled(nSize == 1);
        }
    }
    
    /**
     * Both caches and both fetched flags are reset, so the other direction is fetched again when
     * it is next needed. The work is posted with asyncExec and runs after the current event.
     */
    private void fetchPathsinBackgroundThread() {
        m_oldImportPaths.clear();
        m_bOldImportPathsFetched = false;
        m_oldExportPaths.clear();
        m_bOldExportPathsFetched = false;
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                // Disable the radio buttons and buttons on this page as well as Back/Next/Finish/Cancel buttons on the wizard 
                // This is to avoid modifications to the list of loadrules being shown while old values are being fetched.
                setButtonEnablement(false);
                fetchPaths();
                // Old SYNCED rows are stripped first so rows from the other direction are not
                // mixed in; NEW and FAILED rows stay, and the fresh synced rows are appended after
                // them.
                if (m_bImporting) {
                    removeOldPaths(m_newPaths);
                    m_oldImportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, true, m_coll));
                    m_bOldImportPathsFetched = true;
                    m_newPaths.addAll(m_oldImportPaths);
                    m_pathsViewer.setInput(m_newPaths);
                }
                else {
                    removeOldPaths(m_newPaths);
                    m_oldExportPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED, false, m_coll));
                    m_bOldExportPathsFetched = true;
                    m_newPaths.addAll(m_oldExportPaths);
                    m_pathsViewer.setInput(m_newPaths);
                }
                // Reenable the radio buttons if applicable along with Back/Next/Finish/Cancel buttons on the wizard
                // and buttons on this page
                setButtonEnablement(true);
                setRadioButtonEnablement();
            }
        });
    }
    
    /**
     * Removes through the iterator so the collection can change during the loop; NEW and FAILED
     * rows stay.
     */
    private void removeOldPaths(Collection<SyncPathsTableRow> newPaths) {
        Iterator<SyncPathsTableRow> iter = newPaths.iterator();
        while (iter.hasNext()) {
            SyncPathsTableRow row = iter.next();
            if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED)) {
                iter.remove();
            }
        }
    }
    
    /**
     * Returns true at the first NEW or FAILED row, and false for an empty collection.
     */
    private boolean hasNewOrFailedPaths(Collection<SyncPathsTableRow> pathColl) {
        for (Iterator iterator = pathColl.iterator(); iterator.hasNext();) {
            SyncPathsTableRow row = (SyncPathsTableRow) iterator.next();
            SyncPathsTableRow.SyncPathsStatus status = row.getStatus();
            if (status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW) || status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * The direction can change only outside import-only mode, with no pending rows, no removed
     * synced path, and a machine compatible with the sync host. A single NEW row is enough to lock
     * both radios.
     */
    private void setRadioButtonEnablement() {
        boolean bEnable = (!m_bImportOnly && !hasNewOrFailedPaths(m_newPaths) && !m_bOldPathRemoved && m_stream.isCurrMachineCompatibleWithSyncHost());
        m_importingButton.setEnabled(bEnable);
        m_exportingButton.setEnabled(bEnable);
    }
    
    /**
     * Asks the stream only while m_unprocessedArgs is null. A null or empty answer still leaves an
     * empty list, so later calls return at once. The query gets all 100 progress ticks.
     */
    private void fetchUnprocessedArgs() {
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                SubMonitor subMon = SubMonitor.convert(monitor, 100);
                
                // Here we query the sync host to get the unprocessed paths
                if (m_unprocessedArgs == null) {
                    Collection<String> paths = m_stream.getUnprocessedArguments(subMon.newChild(100));
                    m_unprocessedArgs = new ArrayList<String>();
                    if (paths != null && paths.size() > 0) {
                        m_unprocessedArgs.addAll(paths);
                    }
                }
                subMon.done();
            }
        };
        runInWizardContext(runnable, Messages.ClearCasePathsPage_FETCHING_UNPROCESSED_ARGS_ERROR);
    }
    
    /**
     * Posted with asyncExec so it runs after createControl returns. Failed arguments from the last
     * operation become FAILED rows; if that operation was an export, the direction switches to
     * export first so the rows get REPO_JAZZ. The description then says the previous operation
     * failed.
     */
    private void processUnprocessedArgs() {
        // Display in the table the paths left unprocessed by the previous operation
        Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
                setButtonEnablement(false);
                fetchUnprocessedArgs();
                setButtonEnablement(true);
                setRadioButtonEnablement();
                if (m_unprocessedArgs != null && !m_unprocessedArgs.isEmpty()) {
                    InteropCore.InteropStreamOperation lastOp = m_stream.getLastOperation();
                    if (lastOp == InteropCore.InteropStreamOperation.EXPORT) {
                        m_bImporting = false;
                    }
                    m_newPaths.addAll(createNewRows(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED, m_bImporting, m_unprocessedArgs.toArray(new String[m_unprocessedArgs.size()])));
                    m_pathsViewer.setInput(m_newPaths);
                    updateButtons();
                    setDescription(Messages.ClearCasePathsPage_ADD_PAGE_PREVIOUS_OPERATION_FAILED_DESCRIPTION);
                    setImportExportButtons();
                    setRadioButtonEnablement();
                }
            }
        });
    }
    
    /**
     * Importing stays true only if it already was and this machine is compatible with the sync
     * host, so this can switch to export but never back to import. Both radios are then set to
     * match.
     */
    private void setImportExportButtons() {
        m_bImporting = m_bImporting && m_stream.isCurrMachineCompatibleWithSyncHost();
        m_importingButton.setSelection(m_bImporting);
        m_exportingButton.setSelection(!m_bImporting);
    }
    
    /**
     * Picks one of four format hints, by direction and by whether the OS is Windows.
     */
    private String getEditFormatStr() {
        boolean bIsWindows = InteropPlugin.isWindowsOS();
        String formatStr = InteropConstants.EMPTY_STRING;
        if (m_bImporting) {
            if (bIsWindows) {
                formatStr = Messages.ClearCasePathsPage_IMPORT_WINDOWS_CC_PROJECT_FORMAT_LABEL;
            }
            else {
                formatStr = Messages.ClearCasePathsPage_IMPORT_UNIX_CC_PROJECT_FORMAT_LABEL;
            }
        }
        else {
            if (bIsWindows) {
                formatStr = Messages.ClearCasePathsPage_EXPORT_WINDOWS_JAZZ_PROJECT_FORMAT_LABEL;
            }
            else {
                formatStr = Messages.ClearCasePathsPage_EXPORT_UNIX_JAZZ_PROJECT_FORMAT_LABEL;
            }
        }
        return formatStr;
    }
    
    /**
     * Uses the first selected row; does nothing if the first element is not a path row.
     */
    private void copyPathToViewer(TableViewer pathsViewer) {
        ISelection sel = pathsViewer.getSelection();
        if (sel instanceof IStructuredSelection) {
            Object obj = ((IStructuredSelection) sel).getFirstElement();
            if (obj instanceof SyncPathsTableRow) {
                SyncPathsTableRow row = (SyncPathsTableRow)obj;
                String path = row.getPath();
                m_newPathNamePart.setText(path);
                m_newPathNamePart.setFocus();
            }
        }
    }
    
    /**
     * Runs in the wizard's progress context and leaves the result in m_coll for the direction
     * current when the query runs; if the call fails, m_coll keeps its earlier value.
     */
    protected void fetchPaths() { 
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) {
                if (monitor == null) {
                    monitor = new NullProgressMonitor();
                }
                SubMonitor subMon = SubMonitor.convert(monitor, 100);
                m_coll = m_stream.getPaths(m_bImporting, subMon.newChild(100));
                subMon.done();
            }
        };
        runInWizardContext(runnable, Messages.ClearCasePathsPage_ERROR_FETCHING_PATHS_FROM_CC_ERROR);
    }
    
    /**
     * The runnable is forked off the UI thread and can be canceled. Its failures are shown with
     * errorMsg, while a cancel shows the canceled message. Neither exception reaches the caller,
     * which goes on with whatever state the runnable left.
     */
    private void runInWizardContext(IRunnableWithProgress runnable, String errorMsg) {
        try {
            getContainer().run(true, true, runnable);
        }
        catch (InvocationTargetException except) {
            MessageController.showError(errorMsg, except);
        }
        catch (InterruptedException except) {
            MessageController.showError(Messages.ClearCasePathsPage_OPERATION_CANCELED_ERROR, except);
        }
    }
    
    /**
     * Reads the table on the UI thread through syncExec, so it can be called from another thread.
     * Returns NEW and FAILED paths, or null instead of an empty collection.
     */
    public Collection<String> getPaths() {
        final Collection<String> paths = new ArrayList<String>();
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                paths.addAll(getNewOrFailedPaths(m_newPaths));
            }
        });
        return (paths.isEmpty() ? null : paths);
    }
    
    /**
     * Keeps NEW and FAILED rows in table order; SYNCED rows are skipped.
     */
    private Collection<String> getNewOrFailedPaths(Collection<SyncPathsTableRow> newPaths) {
        Collection<String> list = new ArrayList<String>();
        for (SyncPathsTableRow row : newPaths) {
            SyncPathsTableRow.SyncPathsStatus status = row.getStatus();
            if (status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_NEW) || status.equals(SyncPathsTableRow.SyncPathsStatus.STATUS_FAILED)) {
                list.add(row.getPath());
            }
        }
        return list;
    }
    
    /**
     * Current direction; processUnprocessedArgs or an incompatible sync host can set it to false.
     */
    public boolean isImporting() {
        return m_bImporting;
    }
    
    /**
     * Returns the locations of removed SYNCED rows, taken from the path-to-location maps they were
     * built from; the list is empty if none were removed.
     */
    public ArrayList<String> getRemovedPathLocations() {
        ArrayList<String> retList = new ArrayList<String>();
        for (SyncPathsTableRow row : m_removedPaths) {
            if (row.getStatus().equals(SyncPathsTableRow.SyncPathsStatus.STATUS_SYNCED)) {
                retList.add(row.getLocation());
            }
        }
        return retList;
    }
    
    public boolean isImportOnly() {
        return m_bImportOnly;
    }
    
    /**
     * Reads the field on the UI thread. Base ClearCase import-only always returns the field's
     * text. UCM returns it only when the attribute radio is chosen and the text control is valid,
     * and otherwise returns the empty string.
     */
    public String getAttributeType() {
        m_attTypeStr = InteropConstants.EMPTY_STRING;
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                if ((m_attributePart.isValidControl(TextWithLabelsPart.getTextEnum()) && m_bUcmImportOnly && m_importAttributeBaselinesButton.getSelection()) || !m_bUcmImportOnly) {
                    m_attTypeStr = m_attributePart.getTextContents();
                }
            }});
        return m_attTypeStr;
    }
}
