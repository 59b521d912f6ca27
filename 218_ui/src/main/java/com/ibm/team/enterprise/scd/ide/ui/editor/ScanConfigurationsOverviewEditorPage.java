/*
 * Builds a form page that lists streams and edits the scan configuration of the one selected. A
 * selection stores the pair in currentSelectedStreamInfo and starts a job that refetches its
 * configuration. refreshScanConfigurationUI then copies that configuration into the widgets on the
 * UI thread and shows one of three stacked panels. Widget listeners write edits straight into the
 * configuration and mark the editor dirty, unless isOnlyRefresh says the change came from a
 * refresh. Save and delete run in jobs that the caller joins, and each job then posts a UI
 * refresh.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.ide.ui.Activator;
import com.ibm.team.enterprise.scd.ide.ui.ScdUIUtil;
import com.ibm.team.enterprise.scd.ide.ui.action.RequestScanAction;
import com.ibm.team.enterprise.scd.ide.ui.action.ShowScanResultsAction;
import com.ibm.team.enterprise.scd.ide.ui.helper.ComponentListChangedEvent;
import com.ibm.team.enterprise.scd.ide.ui.helper.ComponentListComposite;
import com.ibm.team.enterprise.scd.ide.ui.helper.IComponentListChangedListener;
import com.ibm.team.enterprise.scd.ide.ui.helper.StreamScanConfigurationPair;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.ide.ui.nls.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.ui.editor.TeamFormPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.OpenEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * The selected pair, the widgets and the isOnlyRefresh flag are shared by SWT listeners on the UI
 * thread and by the run methods of the fetch, save and delete jobs. Those run methods read
 * currentSelectedStreamInfo on worker threads.
 */
public class ScanConfigurationsOverviewEditorPage extends TeamFormPage {
    /**
     * Single-selection table of StreamScanConfigurationPair elements, sorted by stream name. It
     * holds exactly one of the two filters below at any time.
     */
    private TableViewer streamViewer;
    /**
     * Switches the configuration section between the empty, prompt and editing panels. topControl
     * is changed only in createScanConfigurationSection and refreshScanConfigurationUI, and each
     * change is followed by layout().
     */
    private StackLayout stackLayout;
    private Composite scanConfigurationComposite;
    /**
     * Panel shown while no stream is selected.
     */
    private Composite emptyScanConfigurationContentComposite;
    /**
     * Editing panel, shown when the selected pair has a configuration.
     */
    private Composite scanConfigurationContentComposite;
    private Hyperlink streamHyperLink;
    private Button enableBackgroundScanCheckbox;
    private Text delayIntervalLabel;
    private Text delayIntervalTextField;
    private Button runBackgroundScanOnlyIfChangesCheckbox;
    private Text maxWaitTimeTextField;
    private Button continueOnErrorCheckbox;
    private ComponentListComposite excludedComponentListViewer;
    private Spinner successToKeepSpinner;
    private Spinner warningToKeepSpinner;
    private Spinner failedToKeepSpinner;
    private ToolItem saveScanConfigurationToolItem;
    private ToolItem removeScanConfigurationToolItem;
    private ToolItem runScanToolItem;
    private ToolItem showResultsToolItem;
    /**
     * Panel shown when the selected pair has no configuration; its button creates a default one.
     */
    private Composite promptCreateScanConfigurationContentComposite;
    private Text promptLabel;
    private Text scanArgumentField;
    /**
     * Pair whose configuration the right-hand panels show and every listener edits; null until the
     * first selection. Fetch, save, create and delete replace the pair's configuration object.
     * Listeners therefore reach it through this field on each event rather than keeping their own
     * reference.
     */
    private StreamScanConfigurationPair currentSelectedStreamInfo;
    /**
     * Both filters are created once in createStreamSection and swapped by the filter drop-down
     * menu.
     */
    private ShowAllStreamFilter showAllStreamFilter;
    private ShowOnlyStreamWithScanConfigurationFilter showOnlyStreamWithScanConfigurationFilter;

    // To indicate if it's to refresh ui only to avoid unnecessary setDirty
    private boolean isOnlyRefresh;
    
    /**
     * Registers the page with this class's name as its id and with the localized title.
     */
    public ScanConfigurationsOverviewEditorPage(ScanConfigurationsEditor editor) {
        super(editor, ScanConfigurationsOverviewEditorPage.class.getName(), Messages.ScanConfigurationsOverviewEditorPage_TITLE);
    }

    /**
     * Fills the form body with one container laid out as a two-column grid: the stream list on the
     * left and the configuration section on the right.
     */
    protected void createFormContent(IManagedForm managedForm) {
        ScrolledForm form = managedForm.getForm();
        Composite body = form.getBody();
        
        // The 10 and 5 pixel margins pad the whole form body, and the 20 pixel grid spacing below
        // separates the two sections.
        FillLayout fillLayout = new FillLayout(SWT.VERTICAL);
        fillLayout.marginHeight = 10;
        fillLayout.marginWidth = 5;
        body.setLayout(fillLayout);
        
        Composite container = managedForm.getToolkit().createComposite(body);
        GridLayoutFactory.fillDefaults().numColumns(2).margins(10, 10).spacing(20, 20).applyTo(container);
        Section streamSection = createStreamSection(container, managedForm.getToolkit());
        createScanConfigurationSection(container, streamSection, managedForm.getToolkit());

    }

    /**
     * @param parent
     * @return A section holding a table viewer with the list of streams
     */
    private Section createStreamSection(Composite parent, final FormToolkit toolkit) {
        // The stream section keeps its natural width, set by the 300 pixel hint on the table, but
        // grows vertically. The configuration section beside it takes the extra width.
        final Section section = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
        section.setText(Messages.ScanConfigurationsOverviewEditorPage_STREAM_SECTION_TITLE);
        GridDataFactory.fillDefaults().grab(false, true).applyTo(section);
        section.setLayout(new FillLayout());
        
        Composite composite = toolkit.createComposite(section);
        GridLayoutFactory.fillDefaults().margins(0, 0).applyTo(composite);
        section.setClient(composite);
        
        streamViewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
        GridDataFactory.fillDefaults().grab(true,  true).hint(300, SWT.DEFAULT).applyTo(streamViewer.getTable());
        // Hash lookup lets the viewer find a pair's table item quickly, as the setSelection call
        // in refreshStreamList needs; it relies on the pairs' equals and hashCode.
        streamViewer.setUseHashlookup(true);
        streamViewer.setContentProvider(new ArrayContentProvider());
        streamViewer.setLabelProvider(new LabelProvider() {
            @Override
            public Image getImage(Object element) {
                // Shows the plain stream icon for a pair with no configuration and the
                // configured-stream icon otherwise. ShowOnlyStreamWithScanConfigurationFilter
                // applies the same null test.
                if (element instanceof StreamScanConfigurationPair) {
                    StreamScanConfigurationPair pair = (StreamScanConfigurationPair) element;
                    if (pair.getScanConfiguration() == null) {
                        return Activator.getImage("/icons/obj16/stream.gif"); //$NON-NLS-1$
                    }
                    return Activator.getImage("/icons/obj16/streamWithScanConfig.gif"); //$NON-NLS-1$
                }
                return super.getImage(element);
            }
            @Override
            public String getText(Object element) {
                // Puts a star in front of the selected stream's name while the editor is dirty:
                // with stream Main selected and unsaved edits, the row reads *Main. The stream is
                // matched by item id, so a pair object that was refetched still matches. The label
                // changes only when the viewer refreshes, which doSave does after a successful
                // save.
                if (element instanceof StreamScanConfigurationPair ) {
                    StreamScanConfigurationPair pair = (StreamScanConfigurationPair) element;
                    if (currentSelectedStreamInfo != null && getEditor().isDirty() && currentSelectedStreamInfo.getStream().sameItemId(pair.getStream()) ) {
                        return  new StringBuilder("*").append(pair.getStream().getName()).toString(); //$NON-NLS-1$
                    } 
                    return pair.getStream().getName();
                }
                return super.getText(element);
            }

        });
        // Rows are ordered by stream name; the label's star does not affect the order.
        streamViewer.setComparator(new StreamScanConfigurationPairComparator());
        // The table starts with an empty input; refreshStreamList later supplies the editor's
        // pairs.
        streamViewer.setInput(Collections.EMPTY_LIST);
        streamViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                IStructuredSelection selection =  (IStructuredSelection)streamViewer.getSelection();
                // Ignores empty selections and non-pair elements, so clearing the selection keeps
                // the current pair and panel.
                if (selection.isEmpty() || !(selection.getFirstElement() instanceof StreamScanConfigurationPair)) {
                    return;
                }
                // Before switching, unsaved edits on the previous pair are either saved or
                // dropped. Dropping only clears the dirty flag. The edited configuration object
                // stays on the old pair until that stream is selected again, when
                // refreshScanConfiguration replaces it with a fetched copy.
                if (getEditor().isDirty()) {
                    if (MessageDialog.openQuestion(streamViewer.getControl().getShell(), 
                            Messages.CONFIRM_DIALOG_TITLE, 
                            NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_CONFIRM_SWITCH_STREAM,currentSelectedStreamInfo.getStream().getName()))) {
                        // doSave joins its job, so the save reads currentSelectedStreamInfo before
                        // the next line switches it to the new pair.
                        doSave(null);
                    } else {
                        getEditor().setDirty(false);
                    }
                }
                // The new pair is stored before the fetch starts because the job and the UI
                // refresh it posts both read this field. The false argument leaves the editor
                // clean once the configuration is loaded.
                currentSelectedStreamInfo = (StreamScanConfigurationPair)selection.getFirstElement();
                fetchScanConfiguration(false);
            }
        });
        streamViewer.addOpenListener(new IOpenListener() {

            @Override
            public void open(OpenEvent event) {
                // Opening a row, for example by double-click, shows the scan results for the pair
                // held in currentSelectedStreamInfo.
                ShowScanResultsAction showResultsAction = new ShowScanResultsAction();
                showResultsAction.selectionChanged(null, new StructuredSelection(currentSelectedStreamInfo));
                showResultsAction.run();                
            }
            
        });
        // The filter menu in createToolBarForStreamSection swaps between these two filters.
        // Showing all streams is the default, which matches its initially checked menu item.
        showOnlyStreamWithScanConfigurationFilter = new ShowOnlyStreamWithScanConfigurationFilter();
        showAllStreamFilter = new ShowAllStreamFilter();
        streamViewer.addFilter(showAllStreamFilter);
        
        final MenuManager streamViewerPopupMenuManager = new MenuManager("#Popup"); //$NON-NLS-1$
        // Remove-all-when-shown makes the manager empty itself before each showing, so
        // menuAboutToShow rebuilds the actions for the current pair every time.
        streamViewerPopupMenuManager.setRemoveAllWhenShown(true);
        streamViewerPopupMenuManager.addMenuListener(new IMenuListener() {
            
            @Override
            public void menuAboutToShow(IMenuManager manager) {
                // With no pair selected, or a pair without a configuration, the menu stays empty.
                if ( currentSelectedStreamInfo == null || 
                     currentSelectedStreamInfo.getScanConfiguration() == null ) {
                    return;
                }
                
                // Each action is handed the current pair as its selection before it is added, so
                // it acts on that stream.
                RequestScanAction requestAction =  new RequestScanAction();
                requestAction.selectionChanged(null, new StructuredSelection(currentSelectedStreamInfo));
                manager.add(requestAction);
                
                ShowScanResultsAction showResultsAction =  new ShowScanResultsAction();
                showResultsAction.selectionChanged(null, new StructuredSelection(currentSelectedStreamInfo));
                manager.add(showResultsAction);
                // The remove action is built fresh on each showing, so its run method reads the
                // pair that is current when it is clicked.
                manager.add(new Action(Messages.ScanConfigurationsOverviewEditorPage_REMOVE_SCAN_CONFIGURATION_MENU_LABEL, Activator.getImageDescriptor("icons/elcl16/removeScanConfiguration.gif")) { //$NON-NLS-1$
                    @Override
                    public void run() {
                        // Deletes only after the user confirms a prompt that names the stream.
                        if (MessageDialog.openConfirm(getSite().getShell(), 
                                Messages.CONFIRM_DIALOG_TITLE, 
                                NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_CONFIRM_REMOVE_SCAN_CONFIGURATION,currentSelectedStreamInfo.getStream().getName()))) {
                            deleteScanConfiguration(currentSelectedStreamInfo.getScanConfiguration());
                        }
                    }
                });
            }
        });
        
        // The context menu is attached to the table control.
        Menu mainMenu = streamViewerPopupMenuManager.createContextMenu(streamViewer.getControl());
        streamViewer.getTable().setMenu(mainMenu);
        
        // The filter drop-down sits in the section's title bar as its text client.
        createToolBarForStreamSection(section);

        return section;
    }
    
    private Section createScanConfigurationSection(Composite parent, Section streamSection, FormToolkit toolkit) {
        Section scanConfigurationSection = toolkit.createSection(parent, Section.TITLE_BAR | Section.EXPANDED);
        scanConfigurationSection.setText(Messages.ScanConfigurationsOverviewEditorPage_SCAN_CONFIGURATION_SECTION_TITLE);
        // Grabs space in both directions, taking whatever width the stream section leaves.
        GridDataFactory.fillDefaults().grab(true, true).applyTo(scanConfigurationSection);
        scanConfigurationSection.setLayout(new FillLayout());
    
        scanConfigurationComposite = toolkit.createComposite(scanConfigurationSection);
        scanConfigurationComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_CYAN));
        
        // A StackLayout shows only its topControl. All three panels are created up front as
        // children of the same composite and are toggled by changing topControl.
        stackLayout = new StackLayout();
        scanConfigurationComposite.setLayout(stackLayout);
        
        scanConfigurationSection.setClient(scanConfigurationComposite);
        
        emptyScanConfigurationContentComposite = createEmptyScanConfigurationContent(scanConfigurationComposite, toolkit);
        scanConfigurationContentComposite = createScanConfigurationContent(scanConfigurationComposite, toolkit);
        promptCreateScanConfigurationContentComposite = createPromptCreateScanConfigurationContent(scanConfigurationComposite, toolkit);
        
        // No stream is selected yet, so the empty panel starts on top. layout() is needed for the
        // StackLayout to apply a new top control.
        stackLayout.topControl = emptyScanConfigurationContentComposite;
        scanConfigurationComposite.layout();
        
        // The toolbar is built after the panels. Its first enablement pass disables run, show
        // results and remove because no pair is selected, and sets save from the editor's dirty
        // state.
        createToolBarForScanConfigurationSection(scanConfigurationSection);
        
        return scanConfigurationSection;
    }
    
    private Composite createEmptyScanConfigurationContent(Composite parent, FormToolkit toolkit) {
        // Holds the read-only description shown before any stream is selected.
        Composite composite = toolkit.createComposite(parent);
        composite.setLayout(new GridLayout(1, false));
        Text text = ScdUIUtil.createNonEditableText(composite, 
                Messages.ScanConfigurationsOverviewEditorPage_EDIT_SCAN_CONFIGURATION_DESC, SWT.SINGLE, toolkit);
        GridDataFactory.fillDefaults().grab(true, false).applyTo(text);
        return composite;
    }
    
    private Composite createPromptCreateScanConfigurationContent(Composite parent, FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(composite);
        // The text starts empty; refreshScanConfigurationUI fills it with the selected stream's
        // name each time this panel is shown.
        promptLabel = ScdUIUtil.createNonEditableText(composite, "", SWT.WRAP, toolkit);//$NON-NLS-1$
        GridDataFactory.fillDefaults().span(1, 1).grab(true, false).applyTo(promptLabel);
        Button  createButton = toolkit.createButton(composite, Messages.ScanConfigurationsOverviewEditorPage_CREATE_LABEL, SWT.PUSH | SWT.FLAT);
        createButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Creates a default configuration through the client library of the repository the
                // stream came from, and attaches it to the pair. Refreshing with true marks the
                // editor dirty. The save tool item is then enabled, and switching streams asks
                // whether to save.
                ITeamRepository repository = (ITeamRepository)currentSelectedStreamInfo.getStream().getOrigin();
                IScdClient scdClient = (IScdClient)repository.getClientLibrary(IScdClient.class);
                
                currentSelectedStreamInfo.setScanConfiguration(scdClient.createDefaultScanConfiguration(currentSelectedStreamInfo.getStream()));
                refreshScanConfigurationUI(true);
            }
        });
        
        return composite;
    }

    
    /**
     * Builds the editing panel as a two-column grid, with labels in the first column and inputs in
     * the second. Checkboxes, headings and the component list span both columns. Indents of 15
     * mark top-level options and 30 mark options that depend on background scanning.
     */
    private Composite createScanConfigurationContent(Composite parent, FormToolkit toolkit) {
        Composite composite = toolkit.createComposite(parent);
        GridLayoutFactory.fillDefaults().numColumns(2).applyTo(composite);

        Composite subComposite = toolkit.createComposite(composite);
        GridLayoutFactory.fillDefaults().margins(0, 0).numColumns(2).applyTo(subComposite);
        GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(subComposite);
        ScdUIUtil.createNonEditableText(subComposite, Messages.ScanConfigurationsOverviewEditorPage_STREAM_LABEL, toolkit);
        // The link is created without a target; refreshScanConfigurationUI sets its href and text
        // to the selected stream.
        streamHyperLink = ScdUIUtil.createWorkspaceLink(subComposite, null, toolkit, getSite().getPage());
        GridDataFactory.fillDefaults().grab(true, false).applyTo(streamHyperLink);

        
        Label  configurationTitleLabel = createTitleLabel(composite, Messages.ScanConfigurationsOverviewEditorPage_CONFIGURATION_SECTION_TITLE, toolkit);
        GridDataFactory.fillDefaults().span(2,1).applyTo(configurationTitleLabel);
        
        
        
        enableBackgroundScanCheckbox = toolkit.createButton(composite, Messages.ScanConfigurationsOverviewEditorPage_ENABLED_FOR_BACKGROUND_SCAN_LABEL, SWT.CHECK);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).span(2, SWT.DEFAULT).applyTo(enableBackgroundScanCheckbox);
        enableBackgroundScanCheckbox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Besides storing the flag, enables or disables the delay interval label, the
                // delay interval field and the only-if-changes checkbox to match it. Widgets that
                // are not created or are already disposed are skipped.
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                
                currentSelectedStreamInfo.getScanConfiguration().setBackgroundScanEnabled(enableBackgroundScanCheckbox.getSelection());
                if (delayIntervalLabel != null && !delayIntervalLabel.isDisposed()) {
                    delayIntervalLabel.setEnabled(enableBackgroundScanCheckbox.getSelection());
                }
                if (delayIntervalTextField != null && !delayIntervalTextField.isDisposed()) {
                    delayIntervalTextField.setEnabled(enableBackgroundScanCheckbox.getSelection());
                }
                if (runBackgroundScanOnlyIfChangesCheckbox != null && !runBackgroundScanOnlyIfChangesCheckbox.isDisposed()) {
                    runBackgroundScanOnlyIfChangesCheckbox.setEnabled(enableBackgroundScanCheckbox.getSelection());
                }
                // Each listener below marks the editor dirty right after changing the model. That
                // also updates the star in the table once the viewer refreshes.
                getEditor().setDirty(true);
            }
         
        });
        
        delayIntervalLabel= ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_DELAY_INTERVAL_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(30, SWT.DEFAULT).applyTo(delayIntervalLabel);
        
        delayIntervalTextField = toolkit.createText(composite, "", SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(false, false).applyTo(delayIntervalTextField);
        delayIntervalTextField.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                // Validation covers every field on the form, so an error in any field keeps this
                // value out of the model. The editor is marked dirty either way. On failure the
                // model keeps its last accepted interval while the error message is shown.
                if (validate()) {
                    currentSelectedStreamInfo.getScanConfiguration().getScanScheduleEntry().setScanInterval(Long.parseLong(delayIntervalTextField.getText()));
                }
                getEditor().setDirty(true);
            }
        });
        
        runBackgroundScanOnlyIfChangesCheckbox = toolkit.createButton(composite, Messages.ScanConfigurationsOverviewEditorPage_RUN_BACKGROUND_ONLY_IF_CHANGES_LABEL, SWT.CHECK);
        GridDataFactory.fillDefaults().indent(30, SWT.DEFAULT).span(2, SWT.DEFAULT).applyTo(runBackgroundScanOnlyIfChangesCheckbox);
        runBackgroundScanOnlyIfChangesCheckbox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                // Stored directly without validation, since a checkbox has only two states.
                currentSelectedStreamInfo.getScanConfiguration().setBackgroundScanOnlyIfChanges(runBackgroundScanOnlyIfChangesCheckbox.getSelection());
                getEditor().setDirty(true);
            }
         
        });

        Text maxWaitTimeLabel= ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_MAX_WAITTIME_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).applyTo(maxWaitTimeLabel);
        
        maxWaitTimeTextField = toolkit.createText(composite, "", SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.swtDefaults().hint(100, SWT.DEFAULT).grab(false, false).applyTo(maxWaitTimeTextField);
        maxWaitTimeTextField.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                // Same rule as the delay interval: the value is parsed as a long and stored only
                // when the whole form validates, and the editor is marked dirty regardless.
                if (validate()) {
                    currentSelectedStreamInfo.getScanConfiguration().setMaxWaitTimeToScan(Long.parseLong(maxWaitTimeTextField.getText()));
                }
                getEditor().setDirty(true);
            }
        });
        
        
        continueOnErrorCheckbox = toolkit.createButton(composite, Messages.ScanConfigurationsOverviewEditorPage_CONTINUE_ON_ERROR, SWT.CHECK);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).span(2, SWT.DEFAULT).applyTo(continueOnErrorCheckbox);
        continueOnErrorCheckbox.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                // Writes through immediately, like the other checkboxes.
                currentSelectedStreamInfo.getScanConfiguration().setContinueOnError(continueOnErrorCheckbox.getSelection());
                getEditor().setDirty(true);
            }
         
        });

        // Lists the configuration's component entries; refreshScanConfigurationUI gives it the
        // configuration as input.
        excludedComponentListViewer = new ComponentListComposite(composite, 
                Messages.ScanConfigurationsOverviewEditorPage_EXCLUDED_COMPONENT_LABEL, 
                Messages.ScanConfigurationsOverviewEditorPage_EXCLUDED_COMPONENT_DESC, toolkit);
        
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).span(2,1).grab(true, false).applyTo(excludedComponentListViewer.getComposite());
        excludedComponentListViewer.addComponentListChangedListener( new IComponentListChangedListener() {

            public void componentListChanged(ComponentListChangedEvent event) {
                // Mirrors list changes into the configuration. For any event type other than ADD,
                // stored entries whose component item id matches an entry in the event's list are
                // removed. For example, with A, B and C stored and an event listing B, removeList
                // collects B and A and C remain. Matching by item id lets entries match even when
                // the event carries different objects.
                if ( event.getType() != ComponentListChangedEvent.Type.ADD) {
                    List<IComponentEntry> componentList = currentSelectedStreamInfo.getScanConfiguration().getComponents();
                    List<IComponentEntry> removeList = new ArrayList<IComponentEntry>();
                    for(IComponentEntry componentEntry:componentList) {
                        for(IComponentEntry entryToRemove:event.getNewComponentList()) {
                            if (componentEntry.getComponent().getItemId().equals(entryToRemove.getComponent().getItemId())) {
                                removeList.add(componentEntry);
                            }
                        }
                    }
                    // Removals are collected first and applied after the loops, because removing
                    // from the list inside the for-each loop over it is not allowed by the
                    // standard list iterators.
                    componentList.removeAll(removeList);
                } else {
                    // For ADD, the event's list is taken as the complete new list. The
                    // configuration's own list object is cleared and refilled in place.
                    currentSelectedStreamInfo.getScanConfiguration().getComponents().clear();
                    currentSelectedStreamInfo.getScanConfiguration().getComponents().addAll(event.getNewComponentList());
                }

                // Unlike the other listeners, this one has no isOnlyRefresh check.
                getEditor().setDirty(true);
            }
        });
        
        Label  pruningTitleLabel = createTitleLabel(composite, Messages.ScanConfigurationsOverviewEditorPage_PRUNING_SECTION_TITLE, toolkit);
        GridDataFactory.fillDefaults().span(2,1).applyTo(pruningTitleLabel);

        Text successToKeepLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_SUCCESSFUL_RESULTS_TO_KEEP_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).applyTo(successToKeepLabel);
        // Pruning counts: each spinner's listener checks the whole form and then stores its count
        // in the pruning policy.
        successToKeepSpinner = ScdUIUtil.createSpinner(composite, 0, 1, Integer.MAX_VALUE);
        GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(successToKeepSpinner);
        successToKeepSpinner.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                if (validate()) {
                    // Stores the spinner's numeric selection.
                    currentSelectedStreamInfo.getScanConfiguration().getScanResultPruningPolicy().setSuccessfulResultsToKeep(successToKeepSpinner.getSelection());
                }
                getEditor().setDirty(true);
            }
        });
        Text warningToKeepLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_WARNING_RESULTS_TO_KEEP_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).applyTo(warningToKeepLabel);
        warningToKeepSpinner = ScdUIUtil.createSpinner(composite, 0, 1, Integer.MAX_VALUE);
        GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(warningToKeepSpinner);
        warningToKeepSpinner.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                if (validate()) {
                    // Parses the spinner's text rather than reading its selection. validate has
                    // just checked that same text with scanResultsToKeepValidator.
                    currentSelectedStreamInfo.getScanConfiguration().getScanResultPruningPolicy().setWarningResultsToKeep(Integer.valueOf(warningToKeepSpinner.getText()));
                }
                getEditor().setDirty(true);
            }
        });
        Text failedToKeepLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_FAILED_RESULTS_TO_KEEP_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).applyTo(failedToKeepLabel);
        failedToKeepSpinner = ScdUIUtil.createSpinner(composite, 0, 1, Integer.MAX_VALUE);
        GridDataFactory.swtDefaults().hint(50, SWT.DEFAULT).grab(false, false).applyTo(failedToKeepSpinner);
        failedToKeepSpinner.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                if (validate()) {
                    // Same as the warning count: parsed from the spinner text after the whole form
                    // validates.
                    currentSelectedStreamInfo.getScanConfiguration().getScanResultPruningPolicy().setFailedResultsToKeep(Integer.valueOf(failedToKeepSpinner.getText()));
                }
                getEditor().setDirty(true);
            }
        });
        
        Label advancedTitleLabel = createTitleLabel(composite, Messages.ScanConfigurationsOverviewEditorPage_ADVANCED_SECTION_TITLE, toolkit);
        GridDataFactory.fillDefaults().span(2,1).applyTo(advancedTitleLabel);

        Text scanArgumentLabel = ScdUIUtil.createNonEditableText(composite, Messages.ScanConfigurationsOverviewEditorPage_SCAN_ARGUMENTS_LABEL, toolkit);
        GridDataFactory.fillDefaults().indent(15, SWT.DEFAULT).applyTo(scanArgumentLabel);

        scanArgumentField = toolkit.createText(composite, "", SWT.BORDER); //$NON-NLS-1$
        GridDataFactory.fillDefaults().grab(true, false).applyTo(scanArgumentField);
        scanArgumentField.addModifyListener(new ModifyListener() {
            
            @Override
            public void modifyText(ModifyEvent e) {
                if (isOnlyRefresh) return; // only refresh ui and no need for saving yet.
                // Stored trimmed and without validation: "  -x " becomes "-x", and input of only
                // blanks becomes an empty string.
                currentSelectedStreamInfo.getScanConfiguration().setScanArguments(scanArgumentField.getText().trim());
                getEditor().setDirty(true);
            }
        });
        
        return composite;
    }
    /**
     * Reloads the table from the editor's pairs, using an empty list when the editor has none. It
     * then re-selects the remembered pair so its highlight survives the new input.
     */
    protected void refreshStreamList() {
        if (getEditor().getStreamScanConfigurationPairs() != null) {
            streamViewer.setInput(getEditor().getStreamScanConfigurationPairs());
        } else {
            streamViewer.setInput(Collections.EMPTY_LIST);
        }
        refreshStreamViewer();
        if (currentSelectedStreamInfo != null) {
            streamViewer.setSelection(new StructuredSelection(currentSelectedStreamInfo));
        }
    }
    /**
     * Refreshes labels and filtering, for example to add or drop the dirty star.
     */
    protected void refreshStreamViewer() {
        streamViewer.refresh();
    }

    private void createToolBarForStreamSection(Section section) {
        // Builds a vertical toolbar with one drop-down item in the stream section's title. Its
        // menu holds a single checkbox that toggles between showing all streams and only those
        // that have a configuration.
        ToolBar toolBar= new ToolBar(section, SWT.VERTICAL | SWT.FLAT);
        ToolItem toolItem= new ToolItem(toolBar, SWT.DROP_DOWN);
        toolItem.setImage(Activator.getImage("/icons/elcl16/filter_ps.gif")); //$NON-NLS-1$
        section.setTextClient(toolBar);
        
        final Menu menu= new Menu(toolBar.getShell());
        final MenuItem showAllMenu= new MenuItem(menu, SWT.CHECK);
        {
            showAllMenu.setText(Messages.ScanConfigurationsOverviewEditorPage_SHOW_ALL_STREAM_LABEL);
            showAllMenu.setSelection(true);
            showAllMenu.addSelectionListener(new SelectionAdapter()
            {
                public void widgetSelected(SelectionEvent e)
                {
                    // Checked means show all. The current filter is removed before the other is
                    // added, so only one filter is ever active; each add and remove refilters the
                    // table.
                    if (showAllMenu.getSelection()) {
                        streamViewer.removeFilter(showOnlyStreamWithScanConfigurationFilter);
                        streamViewer.addFilter(showAllStreamFilter);
                    } else {
                        streamViewer.removeFilter(showAllStreamFilter);
                        streamViewer.addFilter(showOnlyStreamWithScanConfigurationFilter);
                    }
                }
            });
        }
        
        toolItem.addSelectionListener(new SelectionAdapter() {
            // Opens the menu directly below the item on any click of it. The item's bounds are
            // converted to display coordinates: with the toolbar at display y 100 and the item at
            // y 2 with height 22, the menu appears at y 124.
            public void widgetSelected(SelectionEvent event) {
                ToolItem item = (ToolItem) event.widget;
                Rectangle rect = item.getBounds();
                Point pt = item.getParent().toDisplay(new Point(rect.x, rect.y));
                menu.setLocation(pt.x, pt.y + rect.height);
                menu.setVisible(true);
            }
        });
        
    }
    
    private void createToolBarForScanConfigurationSection(Section section) {
        // Builds the run, show results, save and remove tool items in the configuration section's
        // title bar. Run and show results each create a fresh action, give it the current pair as
        // its selection and run it, as the context menu does.
        ToolBar toolBar= new ToolBar(section, SWT.HORIZONTAL | SWT.FLAT);
        
        runScanToolItem = new ToolItem(toolBar, SWT.PUSH);
        runScanToolItem.setImage(Activator.getImage("icons/elcl16/requestScan.gif")); //$NON-NLS-1$
        runScanToolItem.setDisabledImage(Activator.getImage("icons/dlcl16/requestScan.gif")); //$NON-NLS-1$
        runScanToolItem.setToolTipText(Messages.RequestScanAction_LABEL);
        runScanToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                RequestScanAction requestAction =  new RequestScanAction();
                requestAction.selectionChanged(null, new StructuredSelection(currentSelectedStreamInfo));
                requestAction.run();
            }
            
        });
        
        showResultsToolItem = new ToolItem(toolBar, SWT.PUSH);
        showResultsToolItem.setImage(Activator.getImage("icons/elcl16/showScanResults.gif")); //$NON-NLS-1$
        showResultsToolItem.setDisabledImage(Activator.getImage("icons/dlcl16/showScanResults.gif")); //$NON-NLS-1$
        showResultsToolItem.setToolTipText(Messages.ShowScanResultsAction_LABEL);
        showResultsToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                ShowScanResultsAction showResultsAction =  new ShowScanResultsAction();
                showResultsAction.selectionChanged(null, new StructuredSelection(currentSelectedStreamInfo));
                showResultsAction.run();
            }
            
        });
        
        saveScanConfigurationToolItem = new ToolItem(toolBar, SWT.PUSH);
        saveScanConfigurationToolItem.setImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT)); 
        saveScanConfigurationToolItem.setDisabledImage(PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_ETOOL_SAVE_EDIT_DISABLED)); 
        saveScanConfigurationToolItem.setToolTipText(Messages.ScanConfigurationsOverviewEditorPage_SAVE_TOOLITM_DESC);
        saveScanConfigurationToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // doSave validates first and blocks until the save job finishes.
                doSave(null);
            }
            
        });
        
        removeScanConfigurationToolItem = new ToolItem(toolBar, SWT.PUSH);
        removeScanConfigurationToolItem.setImage(Activator.getImage("icons/elcl16/removeScanConfiguration.gif")); //$NON-NLS-1$
        removeScanConfigurationToolItem.setDisabledImage(Activator.getImage("icons/dlcl16/removeScanConfiguration.gif")); //$NON-NLS-1$
        removeScanConfigurationToolItem.setToolTipText(Messages.ScanConfigurationsOverviewEditorPage_REMOVE_SCAN_CONFIGURATION_MENU_LABEL);
        removeScanConfigurationToolItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Uses the same confirm-then-delete flow as the context menu action.
                if (MessageDialog.openConfirm(getSite().getShell(), 
                    Messages.CONFIRM_DIALOG_TITLE, 
                    NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_CONFIRM_REMOVE_SCAN_CONFIGURATION,currentSelectedStreamInfo.getStream().getName()))) {
                  deleteScanConfiguration(currentSelectedStreamInfo.getScanConfiguration());
                }
            }
            
        });
        
        // Sets the initial enablement before the toolbar is placed in the title bar.
        updateScanConfigurationToolItems();
        
        section.setTextClient(toolBar);
        
    }
    
    /**
     * Recomputes tool item enablement from the editor's dirty state and the selected pair. Save
     * follows the dirty flag. Run and show results need a configuration whose isNewItem is false.
     * Remove needs only a configuration to exist. Items that are not created or are already
     * disposed are skipped.
     */
    public void updateScanConfigurationToolItems() {
        if (saveScanConfigurationToolItem != null && !saveScanConfigurationToolItem.isDisposed() ) {
            saveScanConfigurationToolItem.setEnabled(getEditor().isDirty());
        }
        if (runScanToolItem != null && !runScanToolItem.isDisposed() ) {
            if (currentSelectedStreamInfo != null && currentSelectedStreamInfo.getScanConfiguration() != null ) {
                runScanToolItem.setEnabled(!currentSelectedStreamInfo.getScanConfiguration().isNewItem());
            } else {
                runScanToolItem.setEnabled(false);
            }
        }
        if (showResultsToolItem != null && !showResultsToolItem.isDisposed() ) {
            if (currentSelectedStreamInfo != null && currentSelectedStreamInfo.getScanConfiguration() != null ) {
                showResultsToolItem.setEnabled(!currentSelectedStreamInfo.getScanConfiguration().isNewItem());
            } else {
                showResultsToolItem.setEnabled(false);
            }
        }
        if (removeScanConfigurationToolItem != null && !removeScanConfigurationToolItem.isDisposed() ) {
            if (currentSelectedStreamInfo != null && currentSelectedStreamInfo.getScanConfiguration() != null ) {
                removeScanConfigurationToolItem.setEnabled( currentSelectedStreamInfo.getScanConfiguration() != null);
            } else {
                removeScanConfigurationToolItem.setEnabled(false);
            }
        }
        
    }
    private Label createTitleLabel(Composite parent, String value, FormToolkit toolkit) {
        // Bold label in the default font that fills its row horizontally; used for the three group
        // headings on the editing panel.
        Label label = toolkit.createLabel(parent , value);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        label.setFont(JFaceResources.getFontRegistry().getBold(JFaceResources.DEFAULT_FONT));
        return label;
    }
    
    @Override
    public ScanConfigurationsEditor getEditor() {
        // Narrows the inherited editor to ScanConfigurationsEditor, the type the constructor
        // receives.
        return (ScanConfigurationsEditor)super.getEditor();
    }
    
    protected boolean validate()
    {
        // Checks each numeric field with its ScdUIUtil validator and reports problems on the
        // editor. All messages are cleared first; then each failing field gets its own error and
        // each passing field has its messages cleared. Returns false if any check fails: with a
        // bad max wait time and valid counts, one error is shown and the result is false. It reads
        // widget text, so it must run on the UI thread.
        boolean isOK = true;
        
        getEditor().clearAllMessages();
        
        // The delay interval is checked only while background scanning is checked, so its text
        // cannot block a save while background scans are off.
        if (enableBackgroundScanCheckbox.getSelection()) {
            IStatus status = ScdUIUtil.delayIntervalValidator.validate(delayIntervalTextField.getText());
            if (!status.isOK()) {
                getEditor().addErrorMessage(delayIntervalTextField, NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_DELAY_INTERVAL_VALIDATION_ERROR,status.getMessage()));
                isOK = false;
            } else {
                getEditor().clearMessages(delayIntervalTextField);     
            }
        }

        // The max wait time error shows the validator's message as is, while the delay interval
        // error wraps it in a localized sentence.
        IStatus status = ScdUIUtil.maxWaitTimeValidator.validate(maxWaitTimeTextField.getText());
        if (!status.isOK()) {
            getEditor().addErrorMessage(maxWaitTimeTextField, status.getMessage());
            isOK = false;
        } else {
            getEditor().clearMessages(maxWaitTimeTextField);
        }

        // The three pruning counts share one validator and are checked against each spinner's
        // text.
        status = ScdUIUtil.scanResultsToKeepValidator.validate(successToKeepSpinner.getText());
        if (!status.isOK()) {
            getEditor().addErrorMessage(successToKeepSpinner, status.getMessage());
            isOK = false;
        } else {
            getEditor().clearMessages(successToKeepSpinner);
        }

        status = ScdUIUtil.scanResultsToKeepValidator.validate(warningToKeepSpinner.getText());
        if (!status.isOK()) {
            getEditor().addErrorMessage(warningToKeepSpinner, status.getMessage());
            isOK = false;
        } else {
            getEditor().clearMessages(warningToKeepSpinner);
        }

        status = ScdUIUtil.scanResultsToKeepValidator.validate(failedToKeepSpinner.getText());
        if (!status.isOK()) {
            getEditor().addErrorMessage(failedToKeepSpinner, status.getMessage());
            isOK = false;
        } else {
            getEditor().clearMessages(failedToKeepSpinner);
        }

        return isOK;
    }
    
    
    /**
     * Copies the selected pair into the widgets and picks a panel: the empty panel with no pair,
     * the create prompt for a pair without a configuration, and the editing panel otherwise.
     * isOnlyRefresh is set for the duration so the modify listeners that setText and setSelection
     * trigger neither write back nor mark the editor dirty.
     */
    public void refreshScanConfigurationUI(boolean isEditorDirty) {
        isOnlyRefresh = true;
        getEditor().clearAllMessages();
        // The caller's argument decides the dirty state: the create button passes true, while
        // fetches and successful saves and deletes pass false.
        getEditor().setDirty(isEditorDirty);
        if (currentSelectedStreamInfo == null) {
            stackLayout.topControl = emptyScanConfigurationContentComposite;
        } else if ( currentSelectedStreamInfo.getScanConfiguration() == null){
            promptLabel.setText(NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_CREATE_DEFAULT_SCAN_CONFIGURATION_PROMPT, currentSelectedStreamInfo.getStream().getName()));
            stackLayout.topControl = promptCreateScanConfigurationContentComposite;
        } else {
            streamHyperLink.setHref(currentSelectedStreamInfo.getStream());
            streamHyperLink.setText(currentSelectedStreamInfo.getStream().getName());
            
            IScanConfiguration scanConfiguration = currentSelectedStreamInfo.getScanConfiguration();
            enableBackgroundScanCheckbox.setSelection(scanConfiguration.isBackgroundScanEnabled());
            // The delay field and the only-if-changes checkbox follow the stored background flag,
            // matching what the checkbox listener does for user clicks.
            delayIntervalTextField.setEnabled(scanConfiguration.isBackgroundScanEnabled());
            delayIntervalTextField.setText(String.valueOf(scanConfiguration.getScanScheduleEntry().getScanInterval()));
            runBackgroundScanOnlyIfChangesCheckbox.setEnabled(scanConfiguration.isBackgroundScanEnabled());            
            runBackgroundScanOnlyIfChangesCheckbox.setSelection(scanConfiguration.isBackgroundScanOnlyIfChanges());
            maxWaitTimeTextField.setText(String.valueOf(scanConfiguration.getMaxWaitTimeToScan()));
            continueOnErrorCheckbox.setSelection(scanConfiguration.isContinueOnError());
            // The component list is bound to the configuration itself, and its buttons are updated
            // for the new content.
            excludedComponentListViewer.setInput(scanConfiguration);
            excludedComponentListViewer.updateButtonStates();
            successToKeepSpinner.setSelection(scanConfiguration.getScanResultPruningPolicy().getSuccessfulResultsToKeep());
            warningToKeepSpinner.setSelection(scanConfiguration.getScanResultPruningPolicy().getWarningResultsToKeep());
            failedToKeepSpinner.setSelection(scanConfiguration.getScanResultPruningPolicy().getFailedResultsToKeep());
            // A null argument string is shown as an empty field.
            scanArgumentField.setText(scanConfiguration.getScanArguments() == null ? "":scanConfiguration.getScanArguments());
            stackLayout.topControl = scanConfigurationContentComposite;
       
        }
        // Cleared before the tool items are updated, so later user edits are recorded again.
        isOnlyRefresh = false;
        updateScanConfigurationToolItems();
        // layout() makes the StackLayout show the new top control and resizes the changed widgets.
        scanConfigurationComposite.layout();
    }

    public void refreshScanConfiguration(IProgressMonitor monitor) throws TeamRepositoryException {
        // Re-reads the selected pair's configuration from its repository with the REFRESH flag and
        // stores the fetched working copy on the pair. It then resolves the copy's component
        // entries. Does nothing when no pair or no configuration is selected. Runs on the fetch
        // job's thread, and repository failures other than a missing item propagate to that job.
        if (currentSelectedStreamInfo != null && currentSelectedStreamInfo.getScanConfiguration() != null ) {
            try {
                ITeamRepository repository = (ITeamRepository)currentSelectedStreamInfo.getStream().getOrigin();
                // Always get the latest scan configuration
                currentSelectedStreamInfo.setScanConfiguration((IScanConfiguration)repository.itemManager().fetchCompleteItem(currentSelectedStreamInfo.getScanConfiguration(), IItemManager.REFRESH, monitor).getWorkingCopy());
                // Must follow the fetch, so the entries of the new working copy are the ones
                // resolved.
                fetchComponentEntries(currentSelectedStreamInfo.getScanConfiguration(), monitor);
            } catch (ItemNotFoundException e) {
                // The scan configuration no longer exists, so it is reset
                currentSelectedStreamInfo.setScanConfiguration(null);
            }
        }
    }

    private void fetchScanConfiguration( final boolean isEditorDirty ) {
       // Refetches the selected configuration in a background job. When the job ends, in any way,
       // it posts refreshScanConfigurationUI to the UI thread with the given dirty state. The
       // listener does not look at the job's result, so the UI also refreshes after a failure,
       // showing whatever the pair holds.
       Job job = new Job("") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    refreshScanConfiguration(monitor);
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.ERROR, "com.ibm.team.enterprise.scd.ide.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
                }  
                return Status.OK_STATUS;
            }
        };
    
        job.addJobChangeListener( new JobChangeAdapter() {
         @Override
            public void done(IJobChangeEvent event) {
                // done can run on a worker thread, so widget work is handed to the display with
                // asyncExec.
                getSite().getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        refreshScanConfigurationUI(isEditorDirty);
                    }
               });
            }
        });
        
        job.schedule();
    }

    @Override
    public void setFocus() {
        // Gives focus to the stream table while it exists and is not disposed; otherwise it uses
        // the default behaviour.
        if (streamViewer != null && !streamViewer.getTable().isDisposed()) {
            streamViewer.getTable().setFocus();
        } else {
            super.setFocus();
        }
    }

    public void doSave(IProgressMonitor monitor) {
        // Validates on the calling thread, then saves in a job and waits for it. The job sends the
        // configuration through the repository's client library, keeps the returned working copy
        // on the pair and resolves its components. Nothing is saved when no pair or configuration
        // is selected.
        Job job = new Job("") { //$NON-NLS-1$
            protected IStatus run(IProgressMonitor monitor) {
                if (currentSelectedStreamInfo != null && currentSelectedStreamInfo.getScanConfiguration() != null ) {
                    try {
                        ITeamRepository repository = (ITeamRepository)currentSelectedStreamInfo.getStream().getOrigin();
                        IScdClient scdClient = (IScdClient)repository.getClientLibrary(IScdClient.class);
                        currentSelectedStreamInfo.setScanConfiguration((IScanConfiguration)scdClient.saveScanConfiguration(currentSelectedStreamInfo.getScanConfiguration()).getWorkingCopy());
                        fetchComponentEntries(currentSelectedStreamInfo.getScanConfiguration(), monitor);
                    } catch (StaleDataException e) {
                        // StaleDataException gets its own localized message instead of the
                        // exception text. Both failures use CANCEL severity, which the done
                        // listener checks for.
                        return new Status(IStatus.CANCEL, "com.ibm.team.enterprise.scd.ide.ui", Messages.ScanConfigurationsOverviewEditorPage_ERROR_SAVE_STALE_DATA, null); //$NON-NLS-1$
                    } catch (TeamRepositoryException e) {
                        return new Status(IStatus.CANCEL, "com.ibm.team.enterprise.scd.ide.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
                    }
                }
                return Status.OK_STATUS;
            }
        };

        job.addJobChangeListener( new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                   getSite().getShell().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            IStatus status = job.getResult();
                            // A CANCEL result becomes an editor error message and the widgets keep
                            // their edits. On success the table refresh drops the dirty star, and
                            // the panel reloads with the editor clean.
                            if (status.getSeverity() == IStatus.CANCEL) {
                                getEditor().setEditorErrorMessage(NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_ERROR_SAVE, status.getMessage()));
                                return;
                            }
                            streamViewer.refresh();
                            refreshScanConfigurationUI(false);
                        }
                   });
            }
        });
        
        // Invalid input stops the save before the job is scheduled. The errors that validate added
        // stay visible and the editor stays dirty.
        if (!validate()) return;

        job.schedule();
    
        try {
            // Joining blocks the caller until the job is done, so callers such as the selection
            // listener continue only after the save. When doSave is called on the UI thread, the
            // posted refresh runs only after this method returns, since join holds that thread. An
            // interrupt just ends the wait.
            job.join();
        } catch (InterruptedException e3) {

        }
    }

    private void deleteScanConfiguration(final IScanConfiguration scanConfiguration) {
        // Deletes the given configuration in a job, clears it from the selected pair, and then
        // shows the create prompt through refreshScanConfigurationUI. An error becomes a CANCEL
        // status shown as an editor error, and the pair keeps its configuration because the line
        // that clears it is never reached. Like doSave, it joins the job before returning.
        Job job = new Job("") { //$NON-NLS-1$
            
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    ITeamRepository repository = (ITeamRepository)currentSelectedStreamInfo.getStream().getOrigin();
                    IScdClient scdClient = (IScdClient)repository.getClientLibrary(IScdClient.class);
                    scdClient.deleteScanConfiguration(scanConfiguration);
                    // Cleared only after the delete call returns without an exception.
                    currentSelectedStreamInfo.setScanConfiguration(null);
                } catch (TeamRepositoryException e) {
                    return new Status(IStatus.CANCEL, "com.ibm.team.enterprise.scd.ide.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };

        job.addJobChangeListener( new JobChangeAdapter() {
            public void done(IJobChangeEvent event) {
                getSite().getShell().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        IStatus status = job.getResult();
                        if (status.getSeverity() == IStatus.CANCEL) {
                            getEditor().setEditorErrorMessage(NLS.bind(Messages.ScanConfigurationsOverviewEditorPage_ERROR_DELETE, status.getMessage()));
                            return;
                        }
                        // With the configuration gone, this refresh shows the create prompt and
                        // disables run, show results and remove.
                        refreshScanConfigurationUI(false);
                    }
                });
            }
        });
        
        job.schedule();
        try {
            job.join();
        } catch (InterruptedException e3) {
        }
    }

    /**
     * @param scanConfiguration
     * @param monitor
     * @throws TeamRepositoryException
     */
    private void fetchComponentEntries(IScanConfiguration scanConfiguration, IProgressMonitor monitor) throws TeamRepositoryException {
        // Replaces each component entry's handle with the full component fetched from the
        // configuration's repository. All handles go into one permission-aware fetch.
        List<ComponentEntry> componentEntries = scanConfiguration.getComponents();
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
        for(ComponentEntry componentEntry:componentEntries) {
            componentHandles.add(componentEntry.getComponent());
        }
        ITeamRepository repository = (ITeamRepository) scanConfiguration.getOrigin();
        IFetchResult fetchResult = repository.itemManager().fetchCompleteItemsPermissionAware(componentHandles, IItemManager.DEFAULT, monitor);
        // Results are keyed by item id, because a handle and its fetched item are distinct
        // objects. With handles for X and Y and only X retrieved, the loop below sets X's entry to
        // the fetched X and Y's entry to null.
        Map<UUID, IComponent>componentMap = new HashMap<UUID, IComponent>();
        for (Object object : fetchResult.getRetrievedItems()) {
            IComponent component = (IComponent) object;
            componentMap.put(component.getItemId(), component);
        }
        
        for(ComponentEntry componentEntry:componentEntries) {
            // The id is read from the entry's current handle before that handle is replaced.
            componentEntry.setComponent(componentMap.get(componentEntry.getComponent().getItemId()));
        }
    }
    /**
     * Sorts pairs by stream name with String.compareTo, which is case-sensitive: Zeta sorts before
     * alpha because uppercase letters have lower UTF-16 values. If either element is null, the
     * default ViewerComparator ordering is used.
     */
    class StreamScanConfigurationPairComparator extends ViewerComparator {

        public int compare(Viewer viewer, Object e1, Object e2) {
            if (e1 == null || e2 == null) {
                return super.compare(viewer, e1, e2);
            }
            StreamScanConfigurationPair info1 = (StreamScanConfigurationPair)e1;
            StreamScanConfigurationPair info2 = (StreamScanConfigurationPair)e2;
            return info1.getStream().getName().compareTo(info2.getStream().getName());
        }
    }
    
    /**
     * Accepts every pair and hides any other element type.
     */
    class ShowAllStreamFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            return (element instanceof StreamScanConfigurationPair);
        }
        
    }
    
    /**
     * Accepts only pairs that currently have a scan configuration, so deleting a configuration
     * hides its stream at the next refresh.
     */
    class ShowOnlyStreamWithScanConfigurationFilter extends ViewerFilter {

        @Override
        public boolean select(Viewer viewer, Object parentElement,
                Object element) {
            return (element instanceof StreamScanConfigurationPair && ((StreamScanConfigurationPair)element).getScanConfiguration() != null);
        }
        
    }

}
