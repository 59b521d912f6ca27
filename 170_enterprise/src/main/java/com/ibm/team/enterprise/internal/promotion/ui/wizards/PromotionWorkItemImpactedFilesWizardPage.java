/*
 * Lets the user split the files impacted by the chosen work items between an included table and an
 * excluded table before a promotion. Each time the page is shown with changed settings, a
 * background job asks the promotion client for the impacted files as JSON, drops any earlier
 * exclude that is no longer returned, and hands the result to the tables through a UI job. The
 * arrays includedFiles and excludedFiles are the shared state: the content providers read them
 * directly, and every move rewrites them, refreshes both viewers, re-enables buttons and pushes
 * the excluded uuids back into the configuration. The label provider shortens paths to file names
 * unless the full-paths checkbox is checked.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.enterprise.build.client.promotion.IPromotionClient;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.window.ToolTip;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

/**
 * Wizard page whose only output is the list of excluded file uuids written into the configuration;
 * the included list is shown but never stored.
 */
public class PromotionWorkItemImpactedFilesWizardPage extends WizardPage {

    
    /**
     * Shared wizard settings; read for the query inputs and written with the excluded uuids.
     */
    private IPromotionWizardConfiguration configuration;
    private TableViewer includeTableViewer; // Table for included files
    private TableViewer excludeTableViewer; // Table for excluded files
    private Button excludeSelectedButton; // Button to exclude the selected includes
    private Button includeSelectedButton; // Button to restore the selected excludes as includes
    private Button excludeAllButton;      // Button to exclude all includes
    private Button includeAllButton;      // Button to restore all excludes to includes
    private Button showFullPathsCheckbox; // Checkbox to show files with full paths
    /**
     * Null and an empty array both mean no files; the content providers map null to
     * EMPTY_ELEMENTS.
     */
    private JSONObject[] includedFiles;        // Array of files currently included in the promotion
    /**
     * Same null-means-empty rule as includedFiles; survives re-fetches so earlier choices can be
     * kept.
     */
    private JSONObject[] excludedFiles;        // Array of files currently excluded from the promotion
    
    /**
     * Sentinel input; it is compared by identity in updateButtons and IncludedContentProvider, so
     * this exact array instance must be passed to setInput.
     */
    private static final String[] FETCHING_IMPACTED_FILES = new String[] {Messages.PromotionWorkItemImpactedFilesWizardPage_QUERYING_IMPACTED_FILES};                                                                           
    /**
     * Returned by the content providers when a file array is null, so the viewers never receive
     * null.
     */
    private static final JSONObject[] EMPTY_ELEMENTS = new JSONObject[0];
    
    /**
     * Fingerprint from createSettingsState of the last fetch; null until the page is first shown,
     * which forces the first query.
     */
    private String previousSettings;
    
    /**
     * Only stores the configuration and banner image; the controls are built later in
     * createControl.
     */
    public PromotionWorkItemImpactedFilesWizardPage(Shell parent, IPromotionWizardConfiguration config) {
    
        super("Work Item Impacted Files Page"); //$NON-NLS-1$
        configuration = config;
        setImageDescriptor(PromotionUIPlugin.getImageDescriptor("icons/wizban/promotionsummary_wizban.gif")); //$NON-NLS-1$
    
    }


    /**
     * Builds a three-column grid, so the creation order (include table, button column, exclude
     * table) decides which column each lands in; the checkbox spans all three on the next row.
     */
    public void createControl(Composite parent) {

        setTitle(Messages.PromotionWorkItemImpactedFilesWizardPage_TITLE);
        setDescription(Messages.PromotionWorkItemImpactedFilesWizardPage_DESCRIPTION);
        Composite comp = new Composite(parent, SWT.NONE);
        GridLayout gl = new GridLayout(3, false);
        gl.horizontalSpacing = 5;
        comp.setLayout(gl);
        comp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 3));
        createIncludeTable(comp);
        createButtons(comp);
        createExcludeTable(comp);
        showFullPathsCheckbox = new Button(comp, SWT.CHECK);
        showFullPathsCheckbox.setText(Messages.PromotionWorkItemImpactedFilesWizardPage_SHOW_FULL_PATHS_LABEL);
        GridData gd = new GridData();
        gd.horizontalSpan = 3;
        showFullPathsCheckbox.setLayoutData(gd);
        // Refreshing re-runs the label provider, which reads the checkbox state to choose between
        // short names and full paths.
        showFullPathsCheckbox.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                includeTableViewer.refresh();
                excludeTableViewer.refresh();
            }
        });
        // No input is set yet, so the selections are empty and both arrays are null, leaving all
        // four buttons disabled.
        updateButtons();
        setControl(comp);
        
    }
    
    
    /**
     * Re-queries only when the settings fingerprint differs from the last one, so coming back with
     * the same settings keeps the user's current split.
     */
    public void setVisible(boolean visible) {
        
        super.setVisible(visible);
        if (visible) {
            String currSettings = createSettingsState();
            if (previousSettings == null || !previousSettings.equals(currSettings)) {
                previousSettings = currSettings;
                // Shows the querying message as the single row of the include table until the job
                // delivers results.
                includeTableViewer.setInput(FETCHING_IMPACTED_FILES);
                includeTableViewer.refresh();
                
                // The server call runs in a background job so the wizard stays responsive; widgets
                // are only touched from the UI jobs it schedules.
                Job job = new Job(Messages.PromotionWorkItemImpactedFilesWizardPage_QUERYING_IMPACTED_FILES) {
                    protected IStatus run(IProgressMonitor monitor) {
                        try {
                            ItemHandleAwareHashSet<IWorkItemHandle> workItemHandles = configuration.getAllWorkItems();
                            ITeamRepository repository = configuration.getTeamRepository();
                            IPromotionClient promotionClient = (IPromotionClient)repository.getClientLibrary(IPromotionClient.class);
                            String jsonData = promotionClient.getImpactedFiles(workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]),
                                                                               configuration.isIncludeChildren(),
                                                                               null,
                                                                               configuration.getChosenDefinition(),
                                                                               null);
                            // The response is parsed as a JSON array whose elements are used as
                            // JSONObject file entries.
                            JSONArray array = JSONArray.parse(new StringReader(jsonData));
                            // Keeps an exclude only if the new result still contains it, and
                            // removes it from the include set. Example: excludes A and B, result A
                            // and C, leaves excluded [A] and included [C].
                            if (excludedFiles != null && excludedFiles.length > 0) {
                                List<JSONObject> newExcluded = new ArrayList<JSONObject>();
                                for (int i = 0; i < excludedFiles.length; i++) {
                                    if (array.remove(excludedFiles[i])) {
                                        newExcluded.add(excludedFiles[i]);
                                    }
                                }
                                excludedFiles = newExcluded.toArray(new JSONObject[newExcluded.size()]);
                                // The configuration is updated here because stale excludes may
                                // have been dropped.
                                updateConfigurationExcludes();
                            }
                            includedFiles = (JSONObject[])array.toArray(new JSONObject[array.size()]);
                            // SWT widgets may only be changed on the UI thread, and the wizard may
                            // have closed during the query, hence the disposal check.
                            UIJob uiJob = new UIJob(Messages.PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_IMPACTED_JOB) {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    if (!includeTableViewer.getControl().isDisposed() && !excludeTableViewer.getControl().isDisposed()) {
                                        includeTableViewer.setInput(includedFiles);
                                        excludeTableViewer.setInput(excludedFiles);
                                        includeTableViewer.refresh();
                                        excludeTableViewer.refresh();
                                        updateButtons();
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            uiJob.schedule(); 
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            UIJob uiJob = new UIJob(Messages.PromotionWorkItemImpactedFilesWizardPage_UPDATING_UI_IMPACTED_JOB) {
                                public IStatus runInUIThread(IProgressMonitor monitor) {
                                    if (!includeTableViewer.getControl().isDisposed() && !excludeTableViewer.getControl().isDisposed()) {
                                        includeTableViewer.setInput(e);
                                        includeTableViewer.refresh();
                                        updateButtons();
                                    }
                                    return Status.OK_STATUS;
                                }
                            };
                            uiJob.schedule();
                        }
                        // The job reports OK even after a failure, so the error is shown only in
                        // the table, not in a job dialog.
                        return Status.OK_STATUS;
                    }
                };
                job.schedule();
            }
            // The help context is attached on every show, whether or not a new query ran.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
        }
        
    }
    
    
    /**
     * Writes the uuid of each excluded file, in array order, into the configuration, or null when
     * nothing is excluded.
     */
    private void updateConfigurationExcludes() {
        
        if (excludedFiles == null || excludedFiles.length == 0) {
            configuration.setExcludedImpactedFiles(null);
        }
        else {
            String[] excludes = new String[excludedFiles.length];
            for (int i = 0; i < excludedFiles.length; i++) {
                excludes[i] = (String)excludedFiles[i].get("uuid");
            }
            configuration.setExcludedImpactedFiles(excludes);
        }
        
    }
    
    
    /**
     * Builds a text fingerprint of every setting that affects the query: include-children flag,
     * include-impacted flag, chosen definition uuid and the work item uuids. For example two work
     * items and a definition give "true|false|<def>|<w1>,<w2>,".
     */
    private String createSettingsState() {

        StringBuilder buf = new StringBuilder(100);
        buf.append(configuration.isIncludeChildren());
        buf.append('|');
        buf.append(configuration.isIncludeImpactedFiles());
        buf.append('|');
        // Without a chosen definition both the uuid and its separator are left out.
        if (configuration.getChosenDefinition() != null) {
	        buf.append(configuration.getChosenDefinition().getItemId().getUuidValue());
	        buf.append('|');
        }
        // Sorting by item id makes the fingerprint independent of the set's iteration order, so
        // the same work items always yield the same string.
        List<IWorkItemHandle> sortedWorkItems = new ArrayList<IWorkItemHandle>(configuration.getAllWorkItems());
        Collections.sort(sortedWorkItems, new Comparator<IWorkItemHandle>() {
            public int compare(IWorkItemHandle object1, IWorkItemHandle object2) {
                return object1.getItemId().compareTo(object2.getItemId());
            }
        });
        for (IWorkItemHandle wi : sortedWorkItems) {
            buf.append(wi.getItemId().getUuidValue());
            buf.append(',');
        }
        return buf.toString();
        
    }

    
    /**
     * Creates the left table of included files in its own composite, because TableColumnLayout
     * must own the whole parent.
     */
    private void createIncludeTable(Composite parent) {

        Composite includetableComposite = new Composite(parent, SWT.NONE);
        includetableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        includeTableViewer = new TableViewer(includetableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        includeTableViewer.getTable().setHeaderVisible(true);
        includeTableViewer.getTable().setLinesVisible(true);
        includeTableViewer.setLabelProvider(new ImpactedFileLabelProvider());
        includeTableViewer.setContentProvider(new IncludedContentProvider());
        includeTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });
        // A double-click on an included row moves the selection to the excluded table, the same as
        // the ">" button.
        includeTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                excludeSelectedItems();
            }
        });
        TableViewerColumn column = new TableViewerColumn(includeTableViewer, SWT.NONE);
        column.getColumn().setText(Messages.PromotionWorkItemImpactedFilesWizardPage_INCLUDED_FILES_LABEL);
        // The column's label provider is the one that renders the cells and tooltips for this
        // column.
        column.setLabelProvider(new ImpactedFileLabelProvider());
        column.getColumn().addSelectionListener(new ColumnListener(includeTableViewer));
        TableColumnLayout tcl = new TableColumnLayout();
        // A single column with weight 100 takes the full table width as the composite is resized.
        tcl.setColumnData(column.getColumn(), new ColumnWeightData(100));
        includetableComposite.setLayout(tcl);
        // The initial sort indicator is upward on the only column, matching TableSorter's
        // ascending order.
        includeTableViewer.getTable().setSortColumn(includeTableViewer.getTable().getColumn(0));
        includeTableViewer.getTable().setSortDirection(SWT.UP);
        // TableSorter reads the sort direction from this table, so ColumnListener only has to flip
        // the direction and refresh.
        includeTableViewer.setComparator(new TableSorter(includeTableViewer.getTable()));
        // Tooltips show the full path even while cells show only file names.
        ColumnViewerToolTipSupport.enableFor(includeTableViewer, ToolTip.NO_RECREATE);
        
    }
    
    
    /**
     * Mirror of createIncludeTable for the right table; here a double-click moves rows back to the
     * included side.
     */
    private void createExcludeTable(Composite parent) {

        Composite excludetableComposite = new Composite(parent, SWT.NONE);
        excludetableComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        excludeTableViewer = new TableViewer(excludetableComposite, SWT.MULTI | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
        excludeTableViewer.getTable().setHeaderVisible(true);
        excludeTableViewer.getTable().setLinesVisible(true);
        excludeTableViewer.setLabelProvider(new ImpactedFileLabelProvider());
        excludeTableViewer.setContentProvider(new ExcludedContentProvider());
        excludeTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                updateButtons();
            }
        });
        excludeTableViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                includeSelectedItems();
            }
        });
        TableViewerColumn column = new TableViewerColumn(excludeTableViewer, SWT.NONE);
        column.getColumn().setText(Messages.PromotionWorkItemImpactedFilesWizardPage_EXCLUDED_FILES_LABEL);
        column.setLabelProvider(new ImpactedFileLabelProvider());
        column.getColumn().addSelectionListener(new ColumnListener(excludeTableViewer));
        TableColumnLayout tcl = new TableColumnLayout();
        tcl.setColumnData(column.getColumn(), new ColumnWeightData(100));
        excludetableComposite.setLayout(tcl);
        excludeTableViewer.getTable().setSortColumn(excludeTableViewer.getTable().getColumn(0));
        excludeTableViewer.getTable().setSortDirection(SWT.UP);
        excludeTableViewer.setComparator(new TableSorter(excludeTableViewer.getTable()));
        ColumnViewerToolTipSupport.enableFor(excludeTableViewer, ToolTip.NO_RECREATE);
        
    }
    
    
    /**
     * Builds the middle column of move buttons; each simply calls the matching move method.
     */
    private void createButtons(Composite parent) {
        
        Composite buttonsComposite = new Composite(parent, SWT.NONE);
        buttonsComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_CENTER | GridData.GRAB_VERTICAL));
        GridLayout gl = new GridLayout(1, false);
        buttonsComposite.setLayout(gl);
        excludeSelectedButton = new Button(buttonsComposite, SWT.PUSH);
        excludeSelectedButton.setText(">"); //$NON-NLS-1$
        excludeSelectedButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        excludeSelectedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                excludeSelectedItems();
            }
        });
        includeSelectedButton = new Button(buttonsComposite, SWT.PUSH);
        includeSelectedButton.setText("<"); //$NON-NLS-1$
        includeSelectedButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        includeSelectedButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                includeSelectedItems();
            }
        });
        // An empty label acts as a spacer between the single-selection buttons and the move-all
        // buttons.
        new Label(buttonsComposite, SWT.NONE);
        excludeAllButton = new Button(buttonsComposite, SWT.PUSH);
        excludeAllButton.setText(">>"); //$NON-NLS-1$
        excludeAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        excludeAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                excludeAllItems();
            }
        });
        includeAllButton = new Button(buttonsComposite, SWT.PUSH);
        includeAllButton.setText("<<"); //$NON-NLS-1$
        includeAllButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        includeAllButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                includeAllItems();
            }
        });
        
    }

    
    /**
     * Moves the selected rows of the include table into the excluded array and then syncs viewers,
     * buttons and configuration.
     */
    private void excludeSelectedItems() {
        
        ISelection selection = includeTableViewer.getSelection();
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            List<JSONObject> toMove = new ArrayList<JSONObject>();
            for (Iterator it = ((IStructuredSelection)selection).iterator(); it.hasNext(); ) {
                Object next = it.next();
                // Only file entries are moved; the querying message or an error text row is a
                // String and is skipped.
                if (next instanceof JSONObject) {
                    toMove.add((JSONObject)next);
                }
            }
            if (toMove.size() > 0) {
                if (includedFiles != null && includedFiles.length > 0) {
                    List<JSONObject> newIncluded = new ArrayList<JSONObject>(includedFiles.length);
                    for (JSONObject included : includedFiles) {
                        // Membership uses JSONObject equality, so each included entry equal to a
                        // selected one is removed.
                        if (!toMove.contains(included))
                            newIncluded.add(included);
                    }
                    // An emptied list is stored as null, which the rest of the page treats as no
                    // files.
                    includedFiles = newIncluded.size() == 0 ? null : newIncluded.toArray(new JSONObject[newIncluded.size()]);
                }
                if (excludedFiles != null && excludedFiles.length > 0) {
                    // Moved rows come first, then earlier excludes. Example: included [A,B,C],
                    // excluded [D], selecting B gives included [A,C] and excluded [B,D]; the
                    // sorter decides display order anyway.
                    toMove.addAll(Arrays.asList(excludedFiles));
                }
                excludedFiles = toMove.toArray(new JSONObject[toMove.size()]);
                includeTableViewer.setInput(includedFiles);
                excludeTableViewer.setInput(excludedFiles);
                includeTableViewer.refresh();
                excludeTableViewer.refresh();
                updateButtons();
                // The configuration is updated after every move, so leaving the page needs no
                // extra step.
                updateConfigurationExcludes();
            }
        }
        
    }
    
    
    /**
     * Mirror of excludeSelectedItems: moves the selected excluded rows back to the front of the
     * included array.
     */
    private void includeSelectedItems() {
        
        ISelection selection = excludeTableViewer.getSelection();
        if (selection instanceof IStructuredSelection && !selection.isEmpty()) {
            List<JSONObject> toMove = new ArrayList<JSONObject>();
            for (Iterator it = ((IStructuredSelection)selection).iterator(); it.hasNext(); ) {
                Object next = it.next();
                if (next instanceof JSONObject) {
                    toMove.add((JSONObject)next);
                }
            }
            if (toMove.size() > 0) {
                if (excludedFiles != null && excludedFiles.length > 0) {
                    List<JSONObject> newExcluded = new ArrayList<JSONObject>(excludedFiles.length);
                    for (JSONObject excluded : excludedFiles) {
                        if (!toMove.contains(excluded))
                            newExcluded.add(excluded);
                    }
                    excludedFiles = newExcluded.size() == 0 ? null : newExcluded.toArray(new JSONObject[newExcluded.size()]);
                }
                if (includedFiles != null && includedFiles.length > 0) {
                    toMove.addAll(Arrays.asList(includedFiles));
                }
                // Selected rows first, then the earlier includes; the configuration then gets only
                // the remaining excludes.
                includedFiles = toMove.toArray(new JSONObject[toMove.size()]);
                includeTableViewer.setInput(includedFiles);
                excludeTableViewer.setInput(excludedFiles);
                includeTableViewer.refresh();
                excludeTableViewer.refresh();
                updateButtons();
                updateConfigurationExcludes();
            }
        }
        
    }
    
    
    /**
     * Does nothing when there are no included files. Otherwise included entries are placed before
     * the existing excludes, e.g. 3 included and 2 excluded give a 5-entry array with the 3 first.
     */
    private void excludeAllItems() {
        
        if (includedFiles != null && includedFiles.length > 0) {
            if (excludedFiles == null || excludedFiles.length == 0) {
                // The array is reused rather than copied; includedFiles is set to null just below,
                // so no two fields end up sharing it.
                excludedFiles = includedFiles;
            }
            else {
                JSONObject[] temp = new JSONObject[includedFiles.length + excludedFiles.length];
                System.arraycopy(includedFiles, 0, temp, 0, includedFiles.length);
                System.arraycopy(excludedFiles, 0, temp, includedFiles.length, excludedFiles.length);
                excludedFiles = temp;
            }
            includedFiles = null;
            includeTableViewer.setInput(includedFiles);
            excludeTableViewer.setInput(excludedFiles);
            includeTableViewer.refresh();
            excludeTableViewer.refresh();
            updateButtons();
            updateConfigurationExcludes();
        }
        
    }
    
    
    /**
     * Reverse of excludeAllItems: excluded entries are placed before the current includes and the
     * excluded list becomes null, so the configuration excludes are cleared.
     */
    private void includeAllItems() {
        
        if (excludedFiles != null && excludedFiles.length > 0) {
            if (includedFiles == null || includedFiles.length == 0) {
                includedFiles = excludedFiles;
            }
            else {
                JSONObject[] temp = new JSONObject[excludedFiles.length + includedFiles.length];
                System.arraycopy(excludedFiles, 0, temp, 0, excludedFiles.length);
                System.arraycopy(includedFiles, 0, temp, excludedFiles.length, includedFiles.length);
                includedFiles = temp;
            }
            excludedFiles = null;
            includeTableViewer.setInput(includedFiles);
            excludeTableViewer.setInput(excludedFiles);
            includeTableViewer.refresh();
            excludeTableViewer.refresh();
            updateButtons();
            updateConfigurationExcludes();
        }
    }
    
    
    /**
     * While the query is running every button is disabled; otherwise the single-move buttons
     * follow the table selections and the move-all buttons follow whether their source array holds
     * any file.
     */
    private void updateButtons() {
        
        if (includeTableViewer.getInput() == FETCHING_IMPACTED_FILES) {
            excludeSelectedButton.setEnabled(false);
            includeSelectedButton.setEnabled(false);
            excludeAllButton.setEnabled(false);
            includeAllButton.setEnabled(false);
        }
        else {
            excludeSelectedButton.setEnabled(!includeTableViewer.getSelection().isEmpty());
            includeSelectedButton.setEnabled(!excludeTableViewer.getSelection().isEmpty());
            excludeAllButton.setEnabled(includedFiles != null && includedFiles.length > 0);
            includeAllButton.setEnabled(excludedFiles != null && excludedFiles.length > 0);
        }
        
    }

    
    /**
     * Help context id used both when the page is shown and when help is requested.
     */
    public String getHelpText() {
        
        return "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_impacted"; //$NON-NLS-1$
        
    }
    
    
    public void performHelp() {
        
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpText());
        
    }
    
    
    /**
     * Shared by both tables; entries are JSON objects whose "path" member is the text shown.
     */
    private class ImpactedFileLabelProvider extends ColumnLabelProvider {
        
        
        public String getText(Object element) {
            if (element instanceof JSONObject) {
                Object path = ((JSONObject)element).get("path");
                if (path instanceof String) {
                    // With full paths off, only the part after the last '/' is shown, e.g.
                    // "src/a/B.java" becomes "B.java"; a path with no slash stays as is. The
                    // disposal check guards refreshes after the checkbox is gone.
                    if (!showFullPathsCheckbox.isDisposed() && showFullPathsCheckbox.getSelection() == false) {
                        int lastSlash = ((String)path).lastIndexOf('/');
                        if (lastSlash != -1) {
                            path = ((String)path).substring(lastSlash + 1);
                        }
                    }
                    return (String)path;
                }
            }
            // Non-file rows such as the querying message or an error text fall through to the
            // default text of the element.
            return super.getText(element);
        }
        
        /**
         * The tooltip always gives the full path, and for message rows the message itself, so long
         * text can be read in full.
         */
        public String getToolTipText(Object element) {
            if (element instanceof JSONObject) {
                Object path = ((JSONObject)element).get("path");
                if (path instanceof String) {
                    return (String)path;
                }
            }
            if (element instanceof String) {
                return (String)element;
            }
            return super.getToolTipText(element);
        }
    }
    
    
    private class IncludedContentProvider implements IStructuredContentProvider {
        
        
        public void dispose() {
            // noop
        }

        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // noop
        }

        
        /**
         * Ignores the viewer input except for the sentinel and an exception; in every other case
         * it serves the includedFiles field, so callers must update that field before refreshing.
         */
        public Object[] getElements(Object inputElement) {
            if (inputElement == FETCHING_IMPACTED_FILES) {
                return FETCHING_IMPACTED_FILES;
            }
            if (inputElement instanceof Throwable) {
                return new String[] {((Throwable)inputElement).getLocalizedMessage()};
            }
            return includedFiles == null ? EMPTY_ELEMENTS : includedFiles;
        }
        
    }
    
    
    private class ExcludedContentProvider implements IStructuredContentProvider {
        
        
        public void dispose() {
            // noop
        }

        
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // noop
        }

        
        /**
         * Always serves the excludedFiles field whatever the input, so setInput here only triggers
         * the reload.
         */
        public Object[] getElements(Object inputElement) {
            return excludedFiles == null ? EMPTY_ELEMENTS : excludedFiles;
        }
        
    }
    
    
    /**
     * Clicking the column header flips the sort direction of its table and refreshes so
     * TableSorter re-sorts.
     */
    private class ColumnListener extends SelectionAdapter {
        
        
        TableViewer viewer;
        
        
        public ColumnListener(TableViewer tableViewer) {
            viewer = tableViewer;
        }

        
        public void widgetSelected(SelectionEvent e) {
            // The first click after creation turns the initial upward direction into downward.
            if (viewer.getTable().getSortDirection() == SWT.DOWN) {
                viewer.getTable().setSortDirection(SWT.UP);
            }
            else {
                viewer.getTable().setSortDirection(SWT.DOWN);
            }
            viewer.refresh();
        }
    }
    
    
    /**
     * Sorts rows by the viewer's default label comparison and reverses it when the table's sort
     * direction is downward.
     */
    private class TableSorter extends ViewerSorter {

        
        Table table;

        
        public TableSorter(Table table) {
            this.table = table;
        }
        
        
        public int compare(Viewer viewer, Object e1, Object e2) {
            int result = super.compare(viewer, e1, e2);
            if (table.getSortDirection() == SWT.DOWN) {
                // Negating the result turns the default ascending order into descending.
                result *= -1;
            }
            return result;
        }
        
    }
    
}
