/*
 * Edits the promotion configuration element of a build definition as a tabbed form: a general tab,
 * plus component and work item tabs chosen by three promotion type radios. Widgets read initial
 * values from the working copy and write edits straight back, as configuration properties keyed by
 * elementId or as plain definition properties, then mark the page dirty and usually rerun
 * validate. setWorkingCopy must run before createContent, since widget creation reads the working
 * copy and elementId. Background jobs resolve stored source and target definition UUIDs, load
 * source components, fetch build engines for host name checks and find the target stream's scan
 * configuration, passing results to widgets on the UI thread.
 */
package com.ibm.team.enterprise.internal.promotion.ui.editors;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.common.model.query.IBaseBuildEngineQueryModel;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.ui.dialogs.BuildUIDialogMessages;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditor;
import com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorInput;
import com.ibm.team.build.internal.ui.jobs.TeamBuildJob;
import com.ibm.team.build.ui.editors.builddefinition.AbstractConfigurationElementEditor;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.build.ComponentListPropertyParser;
import com.ibm.team.enterprise.build.common.promotion.build.IComponentListProperty;
import com.ibm.team.enterprise.build.common.promotion.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionBuildUtil;
import com.ibm.team.enterprise.build.common.promotion.util.PromotionInfo;
import com.ibm.team.enterprise.common.ui.Activator;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.dialogs.PromotionBuildDefinitionSelectionDialog;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.enterprise.scd.common.model.IScanConfiguration;
import com.ibm.team.enterprise.scd.internal.client.IScdClient;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Workspace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Hyperlink;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.forms.widgets.TableWrapData;
import org.eclipse.ui.forms.widgets.TableWrapLayout;

/**
 * The editor is its own SelectionListener, ICheckStateListener and ModifyListener. Many buttons
 * and text fields register `this`, and widgetSelected and modifyText tell them apart by comparing
 * the event source to the widget fields by identity, so a new widget that registers `this` needs
 * its own branch in the matching dispatcher or its edits are never stored.
 */
public class PromotionBuildConfigurationEditor extends AbstractConfigurationElementEditor implements SelectionListener, ICheckStateListener, ModifyListener {

    /**
     * Kept so the section builders, which take no toolkit argument, can create widgets after
     * createContent has stored it; it is null until createContent runs.
     */
    private FormToolkit fToolkit;

    // Define the tab elements of the editor
    protected CTabFolder tabFolder;
    /**
     * Index of the tab last selected by the user, updated by the folder's selection listener and
     * applied at the end of createContent; it starts at 0, the general tab, which is always
     * created first.
     */
    private int tabFolderIndex = 0;
    /**
     * The component and work item tabs may be disposed and recreated when the promotion type
     * changes, so code that touches them checks for null or isDisposed before creating them again.
     */
    protected CTabItem generalTab;
    protected CTabItem workitemPromotionTab;
    protected CTabItem componentPromotionTab;
    private Composite WIPromotionTabComposite;
    private Composite componentPromotionTabComposite;
    private Composite generalTabComposite;

    // Composite Group holding all sections for the specific types of promotion
    private Section promotionSection;
    private Section targetSection;
    private Section WIPromotionSection;
    private Section componentPromotionSection;
    private Section outputSection;

    // Widgets contained within the promotion section
    private Text sourceBuildDefText;
    private Text targetBuildDefText;
    private Button sourceBuildDefBrowseButton;
    private Button targetBuildDefBrowseButton;

    // Widgets within the component section
    private CheckboxTableViewer componentTableViewer;
    private Button selectAllButton;
    private Button deselectAllButton;

    // Widgets within the target section
    private Button generateButton;
    private Button customButton;
    private Button publishBuildMapLinksButton;
    private Label buildFileLabel;
    private Label buildTargetLabel;
    /**
     * A read-only Text rather than a Label, so it can be enabled and disabled with the custom
     * build file controls and kept in the tab order.
     */
    private Text buildFileDescriptionLabel;
    private Text buildFileText;
    private Text buildTargetText;
    private Text destinationDirText;
    private Button ibmiRestorePfReplaceMethod;
    private Button ibmiRestorePfMigrateMethod;
    private Button ibmiRestorePfUsrCmdMethod;
    private Button pSourceOutputs;
    private Button pSourceOnly;
    private Button pCheckIncludeChildren;
    private Button pConsideredIgnored;
    private Button pIncludeImpacted;
    private Button pDecideWIOptions;
    private Button pDecideIncludeChildren;
    private Button pDecideConsideredIgnored;
    private Button pDecideIncludeImpacted;

    /**
     * Three radio buttons mirroring the boolean configuration properties type.both, type.wi and
     * type.comp; their selection decides which optional tabs createContent builds and whether
     * validateComponents checks the component table.
     */
    private Button typeEnableBoth;
    private Button typeEnableWI;
    private Button typeEnableComp;
    private Text ibmiRestorePfUsrCmdText;

    // Widgets contained within the ant configuration section
    private Text antHomeText;
    private Text antArgsText;
    private Text javaHomeText;
    private Text javaArgsText;
    private Text propertiesFileText;
    private Text workingDirText;
    private Text zosScriptText;
    private Text ibmiPreCommandText;
    private Text ibmiPostCommandText;

    // List to track the tab order of the controls in the editor
    private List<Control> tabList;

    // Working copy of the builddefinition linked to this editor
    private IBuildDefinition buildDefinitionWorkingCopy;
    /**
     * Resolved id of the promotion configuration element; it is passed to every
     * getConfigurationPropertyValue and setConfigurationPropertyValue call so values land on that
     * element of the working copy.
     */
    private String elementId;

    private Button skipTimestampCheckButton;
    private Button createSnapshotButton;

    /**
     * Set to ibmi or zos in setWorkingCopy and passed to the definition selection dialog; it stays
     * null when the working copy is neither kind.
     */
    private PromotionInfo.PromotionBuildType promotionBuildType;

    private Hyperlink fSourceDefinitionTitleHyperlink;
    private Hyperlink fTargetDefinitionTitleHyperlink;
    /**
     * The enabled color is taken from a freshly made hyperlink and the disabled one from the
     * source text field's default foreground, so a disabled title link is drawn like plain text.
     */
    protected Color fEnabledHyperlinkForegroundColor;
    protected Color fDisabledHyperlinkForegroundColor;

    /**
     * An invisible, zero-sized composite that the stream scanning warning is attached to; its
     * setFocus override is where the user is asked to create a scan configuration.
     */
    private Composite streamNoScanningWarningHolder;

    /**
     * Every build engine in the repository, loaded once by the host name job and kept for the life
     * of the editor; while it is null, validateHostNames skips the source and target engine
     * checks.
     */
    private LinkedList<IBuildEngine> buildEngines = null;
    /**
     * A single job reused by validateHostNamesAndFetchtBuildEnginesInBackground: created on first
     * use, cancelled and rescheduled on later calls.
     */
    private UIUpdaterJob job = null;

    /**
     * Job class to query for the selected builddefinition
     */
    class ResolveBuildDefinitionJob extends TeamBuildJob {

        /**
         * The text, button and hyperlink of one side (source or target) are updated together in
         * jobFinished; propertyValue and def are written on the job thread in runProtected and
         * read afterwards on the UI thread.
         */
        private Text targetWidget = null;
        private Button targetWidgetButton = null;
        private Hyperlink targetLink = null;
        private String propertyID = null;
        private String propertyValue = null;
        private IBuildDefinition def = null;
        /**
         * True only for the target definition job, which also records whether the target's stream
         * has a scan configuration.
         */
        private final boolean retrieveScanningEnablementStatus;

        /**
         * Constructor for the job. Takes in the widgets for hyerlink, text field and button, and the property for the corresponding
         * builddefinition (source or target)
         * 
         * @param targetWidget
         *            - The text field containing information for the desired promotion builddefinition
         * @param targetWidgetButton
         *            - The button that updates the builddefinition source
         * @param targetLink
         *            - The hyperlink that will open the destination's promotion editor
         * @param propertyID
         *            - The property that dictates which source the builddefinition is representing (source or target)
         * @param retrieveScanningEnablementStatus
         *            - Indicate if the scanning enablement status should be retrieved for the build definition
         */
        ResolveBuildDefinitionJob(Text targetWidget, Button targetWidgetButton, Hyperlink targetLink, String propertyID,
                boolean retrieveScanningEnablementStatus) {
            // Runs as a user job against the editor's repository; the outer instance is named
            // explicitly because the inner class has no repository of its own.
            super(Messages.PromotionConfigurationEditor_JOBNAME_RESOLVEBUILDDEF, true,
                    PromotionBuildConfigurationEditor.this.getTeamRepository());
            this.targetWidget = targetWidget;
            this.targetWidgetButton = targetWidgetButton;
            this.targetLink = targetLink;
            this.propertyID = propertyID;
            this.retrieveScanningEnablementStatus = retrieveScanningEnablementStatus;
        }

        protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
            // Reads the stored definition UUID for this side from the working copy, then fetches
            // the definition; resolveBuildDefinition returns null for an empty value or when the
            // fetch fails, so def may be null while propertyValue is set.
            propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(propertyID, elementId,
                    buildDefinitionWorkingCopy);
            def = resolveBuildDefinition(propertyValue);
            return Status.OK_STATUS;
        }

        @Override
        protected void jobFinished(IStatus status) {
            // Widgets may only be touched on the UI thread, so the update is posted there; the
            // editor may have closed while the job ran, hence the disposal check before any widget
            // access.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (targetWidget != null && !targetWidget.isDisposed()) {
                        // The field shows one of three texts: empty when no UUID is stored, the
                        // definition id when it resolved, or the item-not-found message when a
                        // UUID is stored but the fetch returned nothing. Example: a stored UUID
                        // for a deleted definition shows the not-found text and leaves the field
                        // shaded.
                        targetWidget.setText((propertyValue.equalsIgnoreCase("")) ? "" : ((def != null) ? def.getId()
                                : Messages.PromotionConfigurationEditor_ERROR_ITEMNOTFOUND));
                        // The raw UUID becomes the widget's default data; the browse handlers pass
                        // it as the other side's exclude value, and
                        // createComponentSelectionWidgets uses it as the table's first input.
                        targetWidget.setData(propertyValue);
                        // Only the source job feeds the component table; it recognises itself by
                        // comparing its property id with the resolved source property id, and an
                        // empty UUID never changes the table input.
                        if (propertyValue instanceof String && !propertyValue.equalsIgnoreCase("")
                                && propertyID.equalsIgnoreCase(PromotionBuildPropertyFactory.getInstance()
                                        .resolvePropertyId("team.enterprise.promotion.sourceDefinition",
                                                buildDefinitionWorkingCopy))) { // its the source definition
                            if (componentTableViewer != null && !componentTableViewer.getControl().isDisposed()) {
                                // A String input makes the content provider resolve the UUID again
                                // and schedule the component fetch; this covers the case where the
                                // component tab was built before this job finished.
                                componentTableViewer.setInput(propertyValue);
                            }
                        }
                        // The resolved definition, or null, is kept under the key buildDefinition;
                        // validate, openBuildDefinitionEditor and validateHostNames read it from
                        // here instead of fetching again.
                        targetWidget.setData("buildDefinition", def); //$NON-NLS-1$
                        if (def != null) {
                            // Only a resolved definition turns the field white; otherwise it keeps
                            // the shaded background given at creation.
                            targetWidget.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                        }
                        // The browse button was disabled at creation, so the user cannot pick a
                        // definition until the stored one has been loaded and cannot be
                        // overwritten by this late update.
                        targetWidgetButton.setEnabled(true);
                        setBuildDefinitionTitleHyperlinkEnablement(targetLink, def != null);

                        if (retrieveScanningEnablementStatus) {
                            // Runs on the UI thread and waits for its own fetch job to finish,
                            // storing scanConfiguration and stream on the target text for validate
                            // and the scanning prompt.
                            initializeScanningEnablementStatus(def, targetWidget);
                        }

                    }
                }
            });
        }
    }

    /**
     * Creates a promotion tab for the editor and assures that each tab has a canvas through which elements may be added
     * 
     * @param toolkit
     *            - The toolkit through which the tabs are added
     * @param title
     *            - The title of the tab
     * 
     * @return the newly formed tab
     */
    protected CTabItem createTab(FormToolkit toolkit, String title) {
        // Appends the tab at the end of tabFolder; the caller sets its control, so tab order
        // follows the order in which the create methods run.
        CTabItem item = new CTabItem(tabFolder, SWT.NONE);
        item.setText(title);
        return item;
    }

    /**
     * Class to aggregate information from an incoming input into a local type for easy decomposition
     */
    protected class ComponentListTableItem {
        /**
         * A fully fetched component; table elements are these wrappers, and their checked state is
         * matched against the stored list by the component's UUID string.
         */
        private final IComponent component;

        public ComponentListTableItem(IComponent comp) {
            component = comp;
        }

        public IComponent getComponent() {
            return component;
        }
    }

    /**
     * Class for providing table content to the UI editors by decoding the message input
     */
    protected class ComponentSelectionTableContentProvider implements IStructuredContentProvider {
        // The build definition being used as the source for the list of components to be
        // displayed
        private IBuildDefinition sourceDefinition = null;
        // The list of components to be broken down into individual packets for table
        // filling
        private List<ComponentListTableItem> contentList = null;
        /**
         * One job instance made in the constructor and scheduled again on every input change, so
         * sourceDefinition and contentList are shared by every run.
         */
        private Job fetchComponentsJob = null;

        /**
         * Loads the components of the source definition's build workspace into contentList on a
         * job thread, then refreshes the table and restores the checked state on the UI thread.
         */
        class FetchComponentsJob extends TeamBuildJob {

            FetchComponentsJob(String jobName, boolean isUserJob, ITeamRepository repo) {
                super(jobName, isUserJob, repo);

            }

            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                // The source definition's own repository is used for the workspace lookup; the
                // workspace UUID comes from the source definition's teamz.scm.workspaceUUID build
                // property.
                TeamRepository sourceDefRepo = (TeamRepository) sourceDefinition.getOrigin();
                String workspaceUUID = DependencyBuildPropertyFactory.getInstance().getBuildPropertyValue(
                        "teamz.scm.workspaceUUID", sourceDefinition);

                try {
                    IWorkspace sourceDefWorkspace = BuildUtils.getWorkspaceFromUUID(workspaceUUID, sourceDefRepo);

                    IWorkspaceConnection sourceDefWSConnection = BuildUtils.getWorkspaceConnection(sourceDefRepo,
                            sourceDefWorkspace, new NullProgressMonitor());
                    List<IComponentHandle> sourceDefComps = BuildUtils.getAllComponentHandles(sourceDefWSConnection,
                            new NullProgressMonitor());
                    // The same list instance is reused and cleared rather than replaced, so
                    // getElements returns a fresh copy of whatever this run has added.
                    if (contentList != null) {
                        contentList.clear();
                    }
                    else {
                        contentList = new ArrayList<ComponentListTableItem>();
                    }

                    // A component is added only when the workspace connection has a configuration
                    // for it; its full item is fetched here so the label provider can read the
                    // name without another server call.
                    for (IComponentHandle compHandle : sourceDefComps) {
                        IConfiguration config = sourceDefWSConnection.configuration(compHandle);
                        if (config != null) {
                            contentList.add(new ComponentListTableItem((IComponent) config.teamRepository().itemManager()
                                    .fetchCompleteItem(compHandle, IItemManager.DEFAULT, new NullProgressMonitor())));
                        }
                    }
                }
                catch (TeamRepositoryException e) {
                    // A repository failure is printed and the job still returns OK, so jobFinished
                    // runs and shows whatever was added before the failure, possibly nothing.
                    e.printStackTrace();
                }
                return Status.OK_STATUS;

            }

            protected void jobFinished(IStatus status) {

                Display.getDefault().asyncExec(new Runnable() {
                    public void run() {
                        if (!componentTableViewer.getControl().isDisposed()) {
                            // Refreshing with label updates rereads getElements, replacing the
                            // pending placeholder row with the fetched components.
                            componentTableViewer.refresh(true);
                            IBuildConfigurationElement element = buildDefinitionWorkingCopy
                                    .getConfigurationElement(elementId);
                            // The stored component list drives the check marks in three cases: a
                            // non-empty encoded list checks the rows whose UUID it names; an empty
                            // value unchecks every row; a missing property checks every row.
                            // Example: stored list of A and C with rows A, B, C checks A and C.
                            String propertyId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
                                    "team.enterprise.promotion.componentList", buildDefinitionWorkingCopy);
                            IConfigurationProperty property = element.getConfigurationProperty(propertyId);
                            if (property != null) {
                                if (!property.getValue().equalsIgnoreCase("")) {
                                    List<IComponentListProperty> propertyList = ComponentListPropertyParser.getInstance()
                                            .decodeString(property.getValue());
                                    List<String> checkedIDs = new ArrayList<String>();
                                    for (IComponentListProperty prop : propertyList) {
                                        checkedIDs.add(prop.getComponentUUID());
                                    }
                                    // Rows are walked by index and each row's component UUID is
                                    // compared as a string against the decoded list.
                                    int numItems = componentTableViewer.getTable().getItemCount();
                                    for (int itemIndex = 0; itemIndex < numItems; itemIndex++) {
                                        Object tableElement = componentTableViewer.getElementAt(itemIndex);
                                        String elementID = ((ComponentListTableItem) tableElement).getComponent()
                                                .getItemId().getUuidValue();
                                        if (checkedIDs.contains(elementID)) {
                                            componentTableViewer.setChecked(tableElement, true);
                                        }

                                    }
                                }
                                else { // There is no component list property
                                    // The property exists but is empty, meaning the user cleared
                                    // every component.
                                    componentTableViewer.setAllChecked(false);
                                }
                            }
                            else { // the property does not exist at all
                                // No list has ever been stored for this element, so every
                                // component starts selected.
                                componentTableViewer.setAllChecked(true);
                            }
                            // Updates the select and deselect buttons for the new check marks; it
                            // also calls validate.
                            updateSelectionState();
                        }
                    }
                });

            }

        }

        /**
         * Constructor for the table content provider
         */
        public ComponentSelectionTableContentProvider() {
            // The fetch job is bound to the editor's repository; the provider is created once per
            // component table.
            fetchComponentsJob = new FetchComponentsJob(Messages.PromotionConfigurationEditor_JOBNAME_FETCHCOMPONENTS, true,
                    getTeamRepository());
        }

        /**
         * Interface call for returning the contained list of components
         * 
         * @return list containing displayable component data
         */
        public List<ComponentListTableItem> getItemList() {
            // Null until the first input change has run, then the live list that the fetch job
            // fills.
            return contentList;
        }

        public void dispose() {
        }

        /**
         * Whenever the input of the table is changed, ensure that the contained table components are refreshed based on the new source
         * builddefinition
         */
        public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
            // The input might be raw property information from the input of the builddef;
            // the raw property input will give the current source builddefinition
            Object input = newInput;
            // A null input leaves the current contents in place. A String is treated as a
            // definition UUID and resolved synchronously on the calling thread; an
            // IBuildDefinition, as passed by the source browse button, is used directly.
            if (input != null) {
                if (input instanceof String) {
                    IBuildDefinition buildDef = resolveBuildDefinition((String) input);
                    input = buildDef;
                }
                if (input != null && input instanceof IBuildDefinition) {
                    // Fetch the components from the builddefinition update
                    sourceDefinition = (IBuildDefinition) input;
                    // Scheduling is asynchronous; the table shows the old or placeholder rows
                    // until jobFinished refreshes it.
                    fetchComponentsJob.schedule();
                }
                else {
                    // An unresolved UUID or an unknown input type empties the list, so the table
                    // shows no rows after its next refresh.
                    if (contentList != null) {
                        contentList.clear();
                    }
                    else {
                        contentList = new ArrayList<ComponentListTableItem>();
                    }
                }
            }
        }

        /**
         * Interface call for getting the list of displayable elements; if the list is not formed, it is created as a list of the
         * item being currently fetched; otherwise, the list of correctly formed items is returned
         */
        public Object[] getElements(Object arg0) {
            // Before the first fetch, a single placeholder string is returned so the table shows a
            // pending row; the label provider prints strings as they are, and
            // getCurrentComponentListPropertyValue skips anything that is not a component item.
            return (contentList == null) ? new Object[] { Messages.PromotionConfigurationEditor_JOBNAME_FETCHCOMPONENTS }
                    : contentList.toArray();
        }
    }

    /**
     * Label provider for the table of components in contained in the editor
     */
    protected class ComponentSelectionTableLabelProvider implements ITableLabelProvider {

        // Item manager of the team repository
        private IItemManager itemManager = null;

        /**
         * Method for getting the column contents for a given table column index
         * 
         * @param arg0
         *            - Unused; could be the artifact containing the current row's information (decoded by the ContentProvider)
         * @param arg1
         *            - Unused; index of the row being modified
         * @return null, as only one column is in use
         */
        public Image getColumnImage(Object arg0, int arg1) {
            return null;
        }

        /**
         * Method for getting the text information at a column in a row of the table
         * 
         * @param item
         *            - object with property information
         * @param arg1
         *            - index of the column
         * @return string conversion of property information at row, column
         */
        public String getColumnText(Object item, int arg1) {
            if (itemManager == null) {
                itemManager = getTeamRepository().itemManager();
            }
            // The table has one column, so the column index is ignored; components show their
            // name, the placeholder shows its own text and anything else gets no label.
            if (item instanceof ComponentListTableItem) {
                IComponent compItem = ((ComponentListTableItem) item).getComponent();
                String columnText = compItem.getName();
                return columnText;
            }
            else if (item instanceof String) {
                return (String) item;
            }
            return null;
        }

        public void addListener(ILabelProviderListener arg0) {
        }

        public void dispose() {
        }

        public boolean isLabelProperty(Object arg0, String arg1) {
            // No element property change triggers a relabel; labels change only when the viewer is
            // refreshed.
            return false;
        }

        public void removeListener(ILabelProviderListener arg0) {
        }

    }

    /**
     * Constructor for the editor, that takes an inputted UUID and title for the new editor
     * 
     * @param elementId
     *            - The input UUID element
     * @param title
     *            - The name to be displayed for the editor
     */
    public PromotionBuildConfigurationEditor(String elementId, String title) {
        // The elementId argument goes to the superclass only; this class's own elementId field is
        // set later by setWorkingCopy from the resolved promotion element id.
        super(elementId, title);
    }

    /**
     * Returns the context help ID associated with the promotion section editor
     */
    protected String getContextHelpId() {
        // Registered on the editor's parent composite in createContent so context help opens this
        // topic.
        return "com.ibm.team.build.ui.editor_enterprise_promotion"; //$NON-NLS-1$
    }

    /**
     * Creates the editor and the contents of each of the tabs within the promotion editor
     */
    public void createContent(Composite parent, FormToolkit toolkit) {
        // Stored before any section is built, because every builder below uses the field rather
        // than a parameter.
        fToolkit = toolkit;
        parent.setLayout(new TableWrapLayout());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, getContextHelpId());
        tabFolder = new CTabFolder(parent, SWT.FLAT | SWT.TOP);
        tabFolder.setLayoutData(new TableWrapData(256, 256));
        tabFolder.setLayout(new TableWrapLayout());
        toolkit.adapt(tabFolder, true, true);
        toolkit.paintBordersFor(tabFolder);

        // The general tab must come first: it creates the three type radios whose selection
        // decides the optional tabs below. Example: stored type.wi true and the others false
        // builds only the work item tab; a new definition defaults to both and gets both tabs,
        // component tab first.
        createGeneralTab();

        // add optional tabs
        if (typeEnableBoth.getSelection() || typeEnableComp.getSelection()) {
            createComponentTab();
        }
        if (typeEnableBoth.getSelection() || typeEnableWI.getSelection()) {
            createWorkItemTab();
        }

        final Color selectedColor = toolkit.getColors().getColor("org.eclipse.ui.forms.TB_BG");
        tabFolder.setSelectionBackground(new Color[] { selectedColor, toolkit.getColors().getBackground() }, new int[] { 100 }, true);
        tabFolder.setSelectionBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        tabFolder.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Remembers the user's tab choice so the selection set at the end of createContent
                // matches it if the content is built again on this instance.
                tabFolderIndex = tabFolder.getSelectionIndex();
            }
        });
        tabFolder.setSelection(tabFolderIndex);
    }

    /**
     * Creates the general tab for the promotion editor
     */
    private void createGeneralTab() {
        // General Tab
        generalTab = createTab(fToolkit, Messages.PromotionConfigurationEditor_TAB_TITLE_GENERAL);
        // The general tab's composite holds the promotion, output, optional IBM i, build target
        // and Ant configuration sections.
        generalTabComposite = createContentGeneralTab(tabFolder, fToolkit);
        generalTab.setControl(generalTabComposite);
    }

    /**
     * Creates the component promotion tab for the editor
     */
    private void createComponentTab() {
        // Component Promotion Tab
        componentPromotionTab = createTab(fToolkit, Messages.PromotionConfigurationEditor_TAB_TITLE_COMPONENT);
        // The component tab's table is built from the source definition; its content provider
        // starts the component fetch as soon as it gets an input.
        componentPromotionTabComposite = createContentComponentPromotionTab(tabFolder, fToolkit);
        componentPromotionTab.setControl(componentPromotionTabComposite);
        componentPromotionTab.addListener(SWT.Show, new Listener() {

            public void handleEvent(Event event) {
            }
        });
    }

    /**
     * Creates the workitem promotion tab within the promotion editor
     */
    private void createWorkItemTab() {
        // WorkItem Promotion Tab
        workitemPromotionTab = createTab(fToolkit, Messages.PromotionConfigurationEditor_TAB_TITLE_WORKITEM);
        // Building this tab also runs initializeWIPromotionSection, which writes missing work item
        // defaults into the working copy.
        WIPromotionTabComposite = createContentWIPromotionTab(tabFolder, fToolkit);
        workitemPromotionTab.setControl(WIPromotionTabComposite);
    }

    /**
     * Creates the component for the workitem promotion tab
     * 
     * @param folderParent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     * @param toolkit
     *            - the toolkit contained by the parent folder
     * @return composite for the workitem promotion tab
     */
    public Composite createContentWIPromotionTab(Composite folderParent, FormToolkit toolkit) {
        Composite parent = new Composite(folderParent, 4);
        parent.setLayout(new TableWrapLayout());

        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        createWIPromotionSection(parent);

        return parent;
    }

    /**
     * Creates the component for the component promotion tab
     * 
     * @param folderParent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     * @param toolkit
     *            - the toolkit contained by the parent folder
     * @return composite for the component promotion tab
     */
    public Composite createContentComponentPromotionTab(Composite folderParent, FormToolkit toolkit) {
        Composite parent = new Composite(folderParent, SWT.NONE);
        parent.setLayout(new TableWrapLayout());

        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        createComponentPromotionSection(parent);

        return parent;
    }

    /**
     * Creates the GeneralTab's structural sections, as well as their contained data
     * 
     * @param folderParent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     * @param toolkit
     *            - the toolkit contained by the parent folder
     * @return composite for the general promotion tab
     */
    public Composite createContentGeneralTab(Composite folderParent, FormToolkit toolkit) {
        Composite parent = new Composite(folderParent, SWT.NONE);
        parent.setLayout(new TableWrapLayout());

        parent.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        // The order matters: createPromotionSection creates the type radios and definition fields,
        // createOutputSection the destination and script or command fields, and
        // createBuildTargetSection the generate and custom radios that validate reads. The IBM i
        // section is built only for IBM i builds, so its widget fields stay null otherwise and
        // validate guards them with the same check.
        createPromotionSection(parent);
        createOutputSection(parent);
        if (PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionWorkingCopy)) {
            createIBMiPfOptionSection(parent, fToolkit);
        }
        createBuildTargetSection(parent);
        createConfigurationSection(parent);

        return parent;
    }

    /**
     * Creates the componentSection of the ComponentTab
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     */
    private void createComponentPromotionSection(Composite parent) {
        componentPromotionSection = fToolkit.createSection(parent, 448);
        componentPromotionSection.setLayoutData(new TableWrapData(256, 256));
        componentPromotionSection.setLayout(new TableWrapLayout());
        componentPromotionSection.setText(Messages.PromotionConfigurationEditor_COMPONENT_PROMOTION_TITLE);
        componentPromotionSection.setDescription(Messages.PromotionConfigurationEditor_CONFIG_COMPONENT_LABEL);

        // The client composite has three columns: the component table spans two and the select and
        // deselect buttons take the third.
        Composite composite = fToolkit.createComposite(componentPromotionSection);
        composite.setLayoutData(new TableWrapData(256, 256));
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        createComponentSelectionWidgets(composite);

        componentPromotionSection.setClient(composite);

    }

    /**
     * Stores a boolean as the string true or false on this editor's configuration element of the
     * working copy.
     */
    private void setPromotionPropertyValue(String propertyID, boolean value) {
        PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(propertyID, Boolean.toString(value), elementId,
                buildDefinitionWorkingCopy);
    }

    /**
     * Returns the stored string or null when the property was never set; the initializers use the
     * null to detect and write missing defaults.
     */
    private String getPromotionPropertyValue(String propertyID) {
        return PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(propertyID, elementId,
                buildDefinitionWorkingCopy);
    }

    /**
     * Creates the workitemSection of the WorkItemTab Includes cursory definitions for: - promotion source selection (sources only vs
     * source and outputs) - include children, ignore changes and include impacted settings
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     */
    private void createWIPromotionSection(Composite parent) {
        WIPromotionSection = fToolkit.createSection(parent, 448);
        WIPromotionSection.setLayoutData(new TableWrapData(256, 256));
        WIPromotionSection.setLayout(new TableWrapLayout());
        WIPromotionSection.setText(Messages.PromotionConfigurationEditor_WORKITEM_PROMOTION_TITLE);
        WIPromotionSection.setDescription(Messages.PromotionConfigurationEditor_WORKITEM_PROMOTION_DESCRIPTION);

        final Composite composite = fToolkit.createComposite(WIPromotionSection);
        // Each option row uses the three columns as label, enable check box and
        // decide-in-promotion check box; the three radios span the full width.
        GridLayoutFactory.fillDefaults().numColumns(3).applyTo(composite);

        GridDataFactory.fillDefaults().grab(true, true).applyTo(composite);

        // Decision as content option
        pDecideWIOptions = fToolkit
                .createButton(composite, Messages.PromotionWorkItemDefinitionSection_DecideAll, SWT.RADIO);
        GridDataFactory.fillDefaults().span(3, 1).indent(0, 5).applyTo(pDecideWIOptions);
        // SWT sends a selection event both to the radio being deselected and to the one being
        // selected, so this listener also records decide.in.promotion as false when the user picks
        // one of the other two radios.
        pDecideWIOptions.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Enable all settings
                if (pDecideWIOptions.getSelection()) {
                    enableSourceOnlySettings(false);
                }
                setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion",
                        pDecideWIOptions.getSelection());
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Source and output
        pSourceOutputs = fToolkit.createButton(composite, Messages.PromotionWorkItemWizardPage_TEXT_SOURCEANDOUTPUTS, SWT.RADIO);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(pSourceOutputs);
        // Acts only when this radio becomes selected, leaving source-only mode through
        // enableSourceOnlySettings(false).
        pSourceOutputs.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Extend includeImpacted to the selectBoth
                if (pSourceOutputs.getSelection()) {
                    enableSourceOnlySettings(false);
                    setDirty(true);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Source Only
        pSourceOnly = fToolkit.createButton(composite, Messages.PromotionWorkItemWizardPage_TEXT_SOURCEONLY, SWT.RADIO);
        GridDataFactory.fillDefaults().span(3, 1).applyTo(pSourceOnly);
        // Selecting source only stores sourceonly as true and disables both include impacted
        // controls, since impacted outputs do not apply when only sources are promoted.
        pSourceOnly.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Extend includeImpacted to the selectBoth
                if (pSourceOnly.getSelection()) {
                    enableSourceOnlySettings(true);
                    setDirty(true);
                }
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Include children
        Label labelIncludeChildren = fToolkit.createLabel(composite, Messages.PromotionWorkItemWizardPage_TEXT_INCLUDECHILDREN + ":");//$NON-NLS-1$
        GridDataFactory.fillDefaults().span(1, 1).applyTo(labelIncludeChildren);
        pCheckIncludeChildren = fToolkit.createButton(composite, Messages.PromotionWorkItemDefinitionSection_EnableSetting,
                SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pCheckIncludeChildren);

        // Writes the include children value whenever the box is toggled, even while the decide box
        // keeps it disabled.
        pCheckIncludeChildren.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Configure include children
                setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.children",
                        pCheckIncludeChildren.getSelection());
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        pDecideIncludeChildren = fToolkit.createButton(composite, Messages.PromotionWorkItemDefinitionSection_DecideInPromotion,
                SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pDecideIncludeChildren);
        pDecideIncludeChildren.addSelectionListener(new SelectionListener() {

            // While decide in promotion is checked, the fixed value check box is disabled but
            // keeps its stored value, so unchecking decide restores the previous choice. The same
            // pattern is used for ignore changes and include impacted below.
            public void widgetSelected(SelectionEvent e) {
                if (pDecideIncludeChildren.getSelection()) {
                    pCheckIncludeChildren.setEnabled(false);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.children", true);
                }
                else {
                    pCheckIncludeChildren.setEnabled(true);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.children", false);
                }
                setDirty(true);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Considered Ignored
        Label labelConsideredIgnored = fToolkit.createLabel(composite,
                Messages.PromotionWorkItemWizardPage_TEXT_IGNORECHANGES + ":");//$NON-NLS-1$
        GridDataFactory.fillDefaults().span(1, 1).applyTo(labelConsideredIgnored);
        pConsideredIgnored = fToolkit.createButton(composite, Messages.PromotionWorkItemDefinitionSection_EnableSetting, SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pConsideredIgnored);
        pConsideredIgnored.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // configure considered ignored
                setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.ignore.changes",
                        pConsideredIgnored.getSelection());
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        pDecideConsideredIgnored = fToolkit.createButton(composite,
                Messages.PromotionWorkItemDefinitionSection_DecideInPromotion, SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pDecideConsideredIgnored);
        pDecideConsideredIgnored.addSelectionListener(new SelectionListener() {

            // Same pattern as include children: decide true greys out the fixed ignore changes
            // check box and stores the decide flag.
            public void widgetSelected(SelectionEvent e) {
                if (pDecideConsideredIgnored.getSelection()) {
                    pConsideredIgnored.setEnabled(false);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", true);
                }
                else {
                    pConsideredIgnored.setEnabled(true);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", false);
                }
                setDirty(true);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Include impacted
        Label labelIncludeImpacted = fToolkit.createLabel(composite,
                Messages.PromotionWorkItemWizardPage_TEXT_INCLUDEIMPACTED + ":");
        GridDataFactory.fillDefaults().span(1, 1).applyTo(labelIncludeImpacted);
        pIncludeImpacted = fToolkit.createButton(composite, Messages.PromotionWorkItemDefinitionSection_EnableSetting, SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pIncludeImpacted);
        pIncludeImpacted.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // Configure include impacted
                setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.impacted",
                        pIncludeImpacted.getSelection());
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        pDecideIncludeImpacted = fToolkit.createButton(composite,
                Messages.PromotionWorkItemDefinitionSection_DecideInPromotion, SWT.CHECK);
        GridDataFactory.fillDefaults().span(1, 1).applyTo(pDecideIncludeImpacted);
        pDecideIncludeImpacted.addSelectionListener(new SelectionListener() {

            // Same pattern for include impacted; in source-only mode both of these controls stay
            // disabled.
            public void widgetSelected(SelectionEvent e) {
                if (pDecideIncludeImpacted.getSelection()) {
                    pIncludeImpacted.setEnabled(false);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", true);
                }
                else {
                    pIncludeImpacted.setEnabled(true);
                    setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", false);
                }
                setDirty(true);

            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        // Set the default values for the control
        initializeWIPromotionSection();

        WIPromotionSection.setClient(composite);
    }

    /**
     * Enable/disalbe promote source only
     */
    private void enableSourceOnlySettings(boolean enabled) {
        // Entering source-only mode unselects source and outputs, disables both impacted controls
        // and stores sourceonly as true.
        if (enabled) {
            pSourceOutputs.setSelection(false);
            pDecideIncludeImpacted.setEnabled(false);
            pIncludeImpacted.setEnabled(false);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.sourceonly", true);
        }
        else {
            // Both impacted controls being disabled is the marker that source-only mode is active,
            // so only then is sourceonly cleared and the impacted part reloaded. Example: going
            // from source only to decide all clears pSourceOnly, stores false and re-enables
            // impacted; going from source and outputs to decide all changes nothing.
            if (!pDecideIncludeImpacted.isEnabled() && !pIncludeImpacted.isEnabled()) {// don't change if the other part is called
                pSourceOnly.setSelection(false);
                setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.sourceonly", false);
                initializeIncludeImpactedPart();
            }
        }
    }

    private void initializeWIPromotionSection() {
        // Each missing property is given a default, written to the working copy, and read back:
        // sourceonly false, decide in promotion true, include children false, decide include
        // children true, ignore changes false, decide ignore changes true.
        boolean isSourceOnly = false;
        String buildPropertySourceOnly = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.sourceonly");
        if (buildPropertySourceOnly == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.sourceonly", false);
            buildPropertySourceOnly = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.sourceonly");
        }

        String buildPropertyDecideAll = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion");
        boolean isDecideInPromotion = true;
        if (buildPropertyDecideAll == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion", true);
            buildPropertyDecideAll = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.in.promotion");
        }
        isDecideInPromotion = Boolean.parseBoolean(buildPropertyDecideAll);
        // Decide all takes precedence over the two source radios. Example: decide false and
        // sourceonly true selects source only; decide true selects decide all and leaves
        // isSourceOnly false, so the impacted controls are initialized below even when sourceonly
        // is stored true.
        if (isDecideInPromotion) {
            pDecideWIOptions.setSelection(true);
        }
        else if (buildPropertySourceOnly != null) {
            isSourceOnly = Boolean.parseBoolean(buildPropertySourceOnly);

            pSourceOutputs.setSelection(!isSourceOnly);
            pSourceOnly.setSelection(isSourceOnly);
        }
        else {
            pSourceOutputs.setSelection(true);
        }

        String buildPropertyIncludeChildren = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.children");
        if (buildPropertyIncludeChildren != null) {
            boolean isIncludeChildren = Boolean.parseBoolean(buildPropertyIncludeChildren);
            pCheckIncludeChildren.setSelection(isIncludeChildren);
        }
        else {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.children", false);
        }

        String buildPropertyDecideIncludeChildren = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.children");
        if (buildPropertyDecideIncludeChildren == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.children", true);
            buildPropertyDecideIncludeChildren = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.children");
        }
        boolean isDecideIncludeChildren = Boolean.parseBoolean(buildPropertyDecideIncludeChildren);
        // A true decide flag selects the decide box and disables the fixed value box, whatever
        // that box's stored value is.
        if (isDecideIncludeChildren) {
            pDecideIncludeChildren.setSelection(true);
            pCheckIncludeChildren.setEnabled(false);
        }

        String buildPropertyIgnoreChanges = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.ignore.changes");

        if (buildPropertyIgnoreChanges != null) {
            boolean isIncludeChange = Boolean.parseBoolean(buildPropertyIgnoreChanges);
            pConsideredIgnored.setSelection(isIncludeChange);
        }
        else
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.ignore.changes", false);

        String buildPropertyDecideIgnoreChanges = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes");
        if (buildPropertyDecideIgnoreChanges == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes", true);
            buildPropertyDecideIgnoreChanges = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes");
        }

        boolean isDecideIgnoreChanges = Boolean.parseBoolean(buildPropertyDecideIgnoreChanges);

        if (isDecideIgnoreChanges) {
            pDecideConsideredIgnored.setSelection(true);
            pConsideredIgnored.setEnabled(false);
        }
        // In source-only mode the impacted controls are disabled without loading their values;
        // otherwise initializeIncludeImpactedPart loads them.
        if (!isSourceOnly) { // no need to initialize if set source only
            initializeIncludeImpactedPart();
        }
        else {
            pDecideIncludeImpacted.setEnabled(false);
            pIncludeImpacted.setEnabled(false);
        }

    }

    /**
     * Separate the include impacted part for change
     */
    private void initializeIncludeImpactedPart() {
        String buildPropertyIncludeImpacted = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.impacted");

        // Both controls are enabled first, since this also runs when leaving source-only mode,
        // then the stored values are applied; missing values default to include impacted false and
        // decide true.
        pDecideIncludeImpacted.setEnabled(true);
        pIncludeImpacted.setEnabled(true);
        if (buildPropertyIncludeImpacted != null) {
            boolean isIncludeImpacted = Boolean.parseBoolean(buildPropertyIncludeImpacted);
            pIncludeImpacted.setSelection(isIncludeImpacted);
        }
        else {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.include.impacted", false);
        }

        String buildPropertyDecideIncludeImpacted = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted");
        if (buildPropertyDecideIncludeImpacted == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted", true);
            buildPropertyDecideIncludeImpacted = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.workitem.decide.include.impacted");
        }
        boolean isDecideIncludeImpacted = Boolean.parseBoolean(buildPropertyDecideIncludeImpacted);
        // A true decide flag disables the fixed include impacted box, as with the other decide
        // options.
        if (isDecideIncludeImpacted) {
            pDecideIncludeImpacted.setSelection(true);
            pIncludeImpacted.setEnabled(false);
        }
    }

    /**
     * Add iBM i pf restore option if this is an iBMi promotion build
     */
    private void createIBMiPfOptionSection(Composite parent, FormToolkit toolkit) {
        // The restore method lives on the build definition itself, not on the configuration
        // element. A missing property or value selects REPLACE; otherwise the radio whose name
        // equals the stored value is selected, so an unrecognised value leaves no radio selected.
        tabList = new ArrayList<Control>();

        // if option not set default to REPLACE
        IBuildProperty restoreOptionProperty = buildDefinitionWorkingCopy.getProperty("team.promotion.ibmi.pfRestoreMethod");
        boolean restoreOptionNotSet = false;
        if (restoreOptionProperty == null || restoreOptionProperty.getValue() == null) {
            restoreOptionNotSet = true;
        }

        Section section = toolkit.createSection(parent, 450);
        TableWrapData sectionData = new TableWrapData(256, 256);
        section.setLayoutData(sectionData);
        section.setLayout(new TableWrapLayout());
        section.setText(Messages.PromotionConfigurationEditor_SECTION_IBMI_PF);
        section.setDescription(Messages.PromotionConfigurationEditor_SECTION_IBMI_PF_DESCRIPTION);

        Composite composite = toolkit.createComposite(section);
        TableWrapData compositeData = new TableWrapData(256, 256);
        compositeData.colspan = 2;
        composite.setLayoutData(compositeData);
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 1;
        layout.horizontalSpacing = 5;
        composite.setLayout(layout);
        section.setClient(composite);

        // Add the options to compose a REPLACE restore pf statement
        ibmiRestorePfReplaceMethod = toolkit.createButton(composite,
                Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_DEFAULT, SWT.RADIO);
        // The not-set flag short-circuits the comparison, so a missing property never reaches
        // getValue.
        boolean selected = restoreOptionNotSet || "REPLACE".equals(restoreOptionProperty.getValue());
        ibmiRestorePfReplaceMethod.setSelection(selected);
        // Each radio carries the property value it stands for as its widget data.
        ibmiRestorePfReplaceMethod.setData("REPLACE");
        ibmiRestorePfReplaceMethod.setEnabled(true);
        ibmiRestorePfReplaceMethod.addSelectionListener(getIbmiRstPfReplaceListener());
        ibmiRestorePfReplaceMethod.setLayoutData(new TableWrapData());
        tabList.add(ibmiRestorePfReplaceMethod);

        // Add the options to compose a MIGRATE restore pf statement
        ibmiRestorePfMigrateMethod = toolkit.createButton(composite,
                Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_MIGRATE, SWT.RADIO);
        selected = !restoreOptionNotSet && "MIGRATE".equals(restoreOptionProperty.getValue());
        ibmiRestorePfMigrateMethod.setSelection(selected);
        ibmiRestorePfMigrateMethod.setData("MIGRATE");
        ibmiRestorePfMigrateMethod.setEnabled(true);
        ibmiRestorePfMigrateMethod.addSelectionListener(getIbmiRstPfMigrateListener());
        ibmiRestorePfMigrateMethod.setLayoutData(new TableWrapData());
        tabList.add(ibmiRestorePfMigrateMethod);

        // Add an option to use a user command for pf restore
        ibmiRestorePfUsrCmdMethod = toolkit.createButton(composite,
                Messages.PromotionConfigurationEditor_BUTTON_PROMOTION_IBMI_RESTORE_PF_USRCMD, SWT.RADIO);
        selected = !restoreOptionNotSet && "USRCMD".equals(restoreOptionProperty.getValue());
        ibmiRestorePfUsrCmdMethod.setSelection(selected);
        ibmiRestorePfUsrCmdMethod.setData("USRCMD");
        ibmiRestorePfUsrCmdMethod.setEnabled(true);
        ibmiRestorePfUsrCmdMethod.addSelectionListener(getIbmiRstPfUsrCmdListener());
        ibmiRestorePfUsrCmdMethod.setLayoutData(new TableWrapData());
        tabList.add(ibmiRestorePfUsrCmdMethod);

        // Add an entry to define the user restore command to be used
        String propertyValue = "";
        IBuildProperty property = buildDefinitionWorkingCopy.getProperty("team.promotion.ibmi.pfRestoreCommand");
        if (property != null) {
            propertyValue = property.getValue();
        }
        ibmiRestorePfUsrCmdText = toolkit.createText(composite, propertyValue, SWT.NONE);
        selected = !restoreOptionNotSet && "USRCMD".equals(restoreOptionProperty.getValue());
        ibmiRestorePfUsrCmdText.setEnabled(selected);
        ibmiRestorePfUsrCmdText.addModifyListener(this);
        TableWrapData textEntryData = new TableWrapData(256, 256);
        textEntryData.indent = 15;
        ibmiRestorePfUsrCmdText.setLayoutData(textEntryData);
        tabList.add(ibmiRestorePfUsrCmdText);
    }

    /**
     * Listener when REPLACE option is selected
     * 
     * @return the listener
     */
    protected SelectionListener getIbmiRstPfReplaceListener() {
        // Radios also fire on deselection, so the property is written only when this radio is the
        // selected one; validate runs on every event so the required user command error appears or
        // clears at once.
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (ibmiRestorePfReplaceMethod.getSelection()) {
                    buildDefinitionWorkingCopy.setProperty("team.promotion.ibmi.pfRestoreMethod", "REPLACE");
                    ibmiRestorePfUsrCmdText.setEnabled(false);
                    setDirty(true);
                }
                validate();
            }
        };
    }

    /**
     * Listener when MIGRATE option is selected
     * 
     * @return the listener
     */
    protected SelectionListener getIbmiRstPfMigrateListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (ibmiRestorePfMigrateMethod.getSelection()) {
                    buildDefinitionWorkingCopy.setProperty("team.promotion.ibmi.pfRestoreMethod", "MIGRATE");
                    ibmiRestorePfUsrCmdText.setEnabled(false);
                    setDirty(true);
                }
                validate();
            }
        };
    }

    /**
     * Listener when USRCMD option is selected
     * 
     * @return the listener
     */
    protected SelectionListener getIbmiRstPfUsrCmdListener() {
        return new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (ibmiRestorePfUsrCmdMethod.getSelection()) {
                    buildDefinitionWorkingCopy.setProperty("team.promotion.ibmi.pfRestoreMethod", "USRCMD");
                    ibmiRestorePfUsrCmdText.setEnabled(true);
                    setDirty(true);
                }
                validate();
            }
        };
    }

    /**
     * Creates the promotionSection of the GeneralTab
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     */
    private void createPromotionSection(Composite parent) {
        // A fresh tab order list for this section; createMandatoryWidgets fills it and sets it on
        // the section's composite.
        tabList = new ArrayList<Control>();

        // Source selection
        promotionSection = fToolkit.createSection(parent, 384);
        promotionSection.setLayoutData(new TableWrapData(256, 256));
        promotionSection.setLayout(new TableWrapLayout());
        promotionSection.setText(Messages.PromotionConfigurationEditor_CONFIG_SECTION_TITLE);
        promotionSection.setDescription(Messages.PromotionConfigurationEditor_CONFIG_SECTION_DESCRIPTION);

        Composite composite = fToolkit.createComposite(promotionSection);
        composite.setLayoutData(new TableWrapData());
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        createMandatoryWidgets(composite, tabList);

        promotionSection.setClient(composite);
    }

    /**
     * Stores the promotion type: 1 for work items and components, 2 for work items only, 3 for components only
     */
    private void setPromotionTypeProperty(int type) {
        // Keeps exactly one of the three type properties true for the values 1, 2 and 3; any other
        // value writes nothing.
        switch (type) {
        case 1: {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.both", true);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.wi", false);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.comp", false);
            break;
        }
        case 2: {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.both", false);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.wi", true);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.comp", false);
            break;
        }
        case 3: {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.both", false);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.wi", false);
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.comp", true);
            break;
        }
        }
    }

    /**
     * Creates the controls that make up the minimal/mandatory settings for the editor: source and target definitions, the promotion
     * type and the snapshot option
     * 
     * @param mandatoryComposite
     *            - the section that the mandatory components will be added to
     */
    private void createMandatoryWidgets(final Composite mandatoryComposite, List<Control> tabList) {

        // Both definition fields start with the pending text, read-only, shaded, and with their
        // browse buttons disabled; the two ResolveBuildDefinitionJob runs fill them in later.
        fSourceDefinitionTitleHyperlink = fToolkit.createHyperlink(mandatoryComposite,
                Messages.PromotionConfigurationEditor_CONFIG_SOURCE_LABEL, SWT.NONE);
        fSourceDefinitionTitleHyperlink.addHyperlinkListener(getBuildDefinitionHyperlinkListener(true));
        fEnabledHyperlinkForegroundColor = fSourceDefinitionTitleHyperlink.getForeground();

        sourceBuildDefText = fToolkit.createText(mandatoryComposite, Messages.PromotionConfigurationEditor_JOBNAME_PENDING);
        sourceBuildDefText.setLayoutData(new TableWrapData(256));
        sourceBuildDefText.setEditable(false);
        sourceBuildDefText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

        sourceBuildDefBrowseButton = fToolkit.createButton(mandatoryComposite,
                Messages.PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE, SWT.PUSH);
        sourceBuildDefBrowseButton.setEnabled(false);
        // The disabled title link color is the text field's default foreground, read before any
        // job changes it.
        fDisabledHyperlinkForegroundColor = sourceBuildDefText.getForeground();

        tabList.add(sourceBuildDefText);
        tabList.add(sourceBuildDefBrowseButton);

        // Fetch source definition
        String propertyId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
                "team.enterprise.promotion.sourceDefinition", buildDefinitionWorkingCopy);
        Job resolveSourceBuildJob = new ResolveBuildDefinitionJob(sourceBuildDefText, sourceBuildDefBrowseButton,
                fSourceDefinitionTitleHyperlink, propertyId, false);
        resolveSourceBuildJob.schedule();

        // Target definition widgets
        fTargetDefinitionTitleHyperlink = fToolkit.createHyperlink(mandatoryComposite,
                Messages.PromotionConfigurationEditor_CONFIG_TARGET_LABEL, SWT.NONE);
        fTargetDefinitionTitleHyperlink.addHyperlinkListener(getBuildDefinitionHyperlinkListener(false));

        targetBuildDefText = fToolkit.createText(mandatoryComposite, Messages.PromotionConfigurationEditor_JOBNAME_PENDING);
        targetBuildDefText.setLayoutData(new TableWrapData(256));
        targetBuildDefText.setEditable(false);
        targetBuildDefText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));

        targetBuildDefBrowseButton = fToolkit.createButton(mandatoryComposite,
                Messages.PromotionConfigurationEditor_CONFIG_BUTTON_BROWSE, SWT.PUSH);
        targetBuildDefBrowseButton.setEnabled(false);

        // The holder spans all three columns but has zero maximum size and stays invisible, so it
        // only serves as the anchor for the scanning warning.
        streamNoScanningWarningHolder = createScanningWarningHolder(mandatoryComposite, targetBuildDefText);
        TableWrapData holderLayoutData = new TableWrapData();
        holderLayoutData.maxWidth = 0; // makes this holder have no initial width.
        holderLayoutData.maxHeight = 0;
        holderLayoutData.colspan = 3;
        streamNoScanningWarningHolder.setLayoutData(holderLayoutData);

        tabList.add(targetBuildDefText);
        tabList.add(targetBuildDefBrowseButton);

        // Fetch target definition
        propertyId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId(
                "team.enterprise.promotion.targetDefinition", buildDefinitionWorkingCopy);
        Job resolveTargetBuildJob = new ResolveBuildDefinitionJob(targetBuildDefText, targetBuildDefBrowseButton,
                fTargetDefinitionTitleHyperlink, propertyId, true);
        resolveTargetBuildJob.schedule();

        // add selection listeners
        sourceBuildDefBrowseButton.addSelectionListener(this);
        targetBuildDefBrowseButton.addSelectionListener(this);

        // promotion type
        String buildPropertyTypeBoth = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.both");
        boolean isTypeBoth = true;
        if (buildPropertyTypeBoth == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.both", true);
            isTypeBoth = true;
        }
        else
            isTypeBoth = Boolean.parseBoolean(buildPropertyTypeBoth);

        String buildPropertyTypeWI = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.wi");
        boolean isTypeWI = false;
        if (buildPropertyTypeWI == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.wi", false);
            isTypeWI = false;
        }
        else
            isTypeWI = Boolean.parseBoolean(buildPropertyTypeWI);

        String buildPropertyTypeComp = getPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.comp");
        boolean isTypeComp = false;
        if (buildPropertyTypeComp == null) {
            setPromotionPropertyValue("com.ibm.team.enterprise.promotion.type.comp", false);
            isTypeComp = false;
        }
        else
            isTypeComp = Boolean.parseBoolean(buildPropertyTypeComp);

        typeEnableBoth = fToolkit.createButton(mandatoryComposite, Messages.PromotionConfigurationEditor_TAB_TYPE_ENABLE_BOTH,
                SWT.RADIO);
        TableWrapData tableLayoutData = new TableWrapData(128);
        tableLayoutData.colspan = 3;
        typeEnableBoth.setLayoutData(tableLayoutData);

        tabList.add(typeEnableBoth);
        typeEnableBoth.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                // The optional tabs may have been disposed by an earlier choice, so each is
                // recreated only when absent.
                if (typeEnableBoth.getSelection()) {
                    if (workitemPromotionTab == null || workitemPromotionTab.isDisposed())
                        createWorkItemTab();
                    if (componentPromotionTab == null || componentPromotionTab.isDisposed())
                        createComponentTab();
                    setPromotionTypeProperty(1);
                }
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        typeEnableWI = fToolkit.createButton(mandatoryComposite, Messages.PromotionConfigurationEditor_TAB_TYPE_ENABLE_WI,
                SWT.RADIO);
        tableLayoutData = new TableWrapData(128);
        tableLayoutData.colspan = 3;
        typeEnableWI.setLayoutData(tableLayoutData);
        tabList.add(typeEnableWI);

        typeEnableWI.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                if (typeEnableWI.getSelection()) {
                    // Choosing work items only disposes the component tab and clears any
                    // no-components warning, since components are no longer validated.
                    componentPromotionTab.dispose();
                    if (workitemPromotionTab == null || workitemPromotionTab.isDisposed())
                        createWorkItemTab();
                    setPromotionTypeProperty(2);
                    if (componentTableViewer != null && !componentTableViewer.getControl().isDisposed())
                        removeMessage(componentTableViewer.getTable(), componentTableViewer.getTable()); // disable component table

                }
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });

        typeEnableComp = fToolkit.createButton(mandatoryComposite, Messages.PromotionConfigurationEditor_TAB_TYPE_ENABLE_COMP,
                SWT.RADIO);
        tableLayoutData = new TableWrapData(128);
        tableLayoutData.colspan = 3;
        typeEnableComp.setLayoutData(tableLayoutData);
        tabList.add(typeEnableComp);
        typeEnableComp.addSelectionListener(new SelectionListener() {

            public void widgetSelected(SelectionEvent e) {
                if (typeEnableComp.getSelection()) {
                    // Choosing components only disposes the work item tab and ensures the
                    // component tab exists.
                    workitemPromotionTab.dispose();
                    if (componentPromotionTab == null || componentPromotionTab.isDisposed())
                        createComponentTab();
                    setPromotionTypeProperty(3);
                }
                setDirty(true);
            }

            public void widgetDefaultSelected(SelectionEvent e) {
            }
        });
        // Selections are set after the listeners exist; setSelection does not send selection
        // events in SWT, so this neither changes tabs nor writes properties.
        typeEnableBoth.setSelection(isTypeBoth);
        typeEnableWI.setSelection(isTypeWI);
        typeEnableComp.setSelection(isTypeComp);

        // Create Snapshot
        createSnapshotButton = fToolkit.createButton(mandatoryComposite,
                Messages.PromotionConfigurationEditor_CREATE_SNAPSHOT_LABEL, SWT.CHECK);
        tableLayoutData = new TableWrapData(128);
        tableLayoutData.colspan = 3;
        createSnapshotButton.setLayoutData(tableLayoutData);
        // parseBoolean of a missing value is false, so the snapshot box starts unchecked when the
        // property was never set.
        boolean value = Boolean.parseBoolean(PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "com.ibm.team.enterprise.promotion.createSnapshot", elementId, buildDefinitionWorkingCopy));
        createSnapshotButton.setSelection(value);
        createSnapshotButton.addSelectionListener(this);
        tabList.add(createSnapshotButton);

        // Tab order for the section follows the order controls were added to the list above.
        mandatoryComposite.setTabList(tabList.toArray(new Control[0]));

    }

    /**
     * Manages the visual appearance of the hyperlinks at the top of the editor.
     * 
     * @param hyperlink
     * @param enabled
     */
    protected void setBuildDefinitionTitleHyperlinkEnablement(Hyperlink hyperlink, boolean enabled) {
        // Enabled links use the captured link color and underline; disabled ones look like plain
        // text and ignore clicks.
        hyperlink.setForeground(enabled ? fEnabledHyperlinkForegroundColor : fDisabledHyperlinkForegroundColor);
        hyperlink.setUnderlined(enabled);
        hyperlink.setEnabled(enabled);
    }

    /**
     * Manages the user's interaction with the hyperlinks at the top of the editor.
     * 
     * @param isSource
     *            true if the link for the source promo definition has been clicked
     */
    protected IHyperlinkListener getBuildDefinitionHyperlinkListener(final boolean isSource) {
        return new HyperlinkAdapter() {
            public void linkActivated(HyperlinkEvent e) {
                openBuildDefinitionEditor(isSource);
            }
        };
    }

    /**
     * Open the promo definition configuration corresponding to the specified title hyperlink.
     * 
     * @param isSource
     *            true if its the source build hyperlink that's to be opened otherwise it's the target build
     */
    protected void openBuildDefinitionEditor(boolean isSource) {
        IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage page = window.getActivePage();
            if (page != null) {
                try {
                    // The definition comes from the text widget's buildDefinition data. Any
                    // failure, including a null definition or a failed process area fetch, is
                    // logged and no editor opens.
                    IBuildDefinition buildDef = isSource ? (IBuildDefinition) sourceBuildDefText.getData("buildDefinition")
                            : (IBuildDefinition) targetBuildDefText.getData("buildDefinition");

                    // fetch the process area from the process area handle
                    ITeamRepository repository = getTeamRepository();
                    IProcessArea processArea = (IProcessArea) repository.itemManager().fetchCompleteItem(
                            buildDef.getProcessArea(), IItemManager.DEFAULT, new NullProgressMonitor());
                    // The process area is fetched in full because the build definition editor
                    // input takes the item, not its handle.
                    BuildDefinitionEditorInput input = new BuildDefinitionEditorInput(buildDef, processArea, getTeamRepository(),
                            false);
                    page.openEditor(input, "com.ibm.team.build.ui.editors.buildDefinitionEditor");
                }
                catch (Exception e) {
                    PromotionUIPlugin.log(e);
                }
            }
        }

    }

    /**
     * Creates the widgets for displaying components that may be viewed/manipluated in the componentSection
     */
    private void createComponentSelectionWidgets(Composite parent) {
        // Create the table viewer which will display component information for selection
        // The input of the viewer is dependent on the selection of the promotion source
        Table componentTable = fToolkit.createTable(parent, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.CHECK | SWT.FULL_SELECTION);
        componentTable.setSize(200, 150);
        TableWrapData tableData = new TableWrapData(256);
        tableData.colspan = 2;
        tableData.heightHint = 115;
        componentTable.setLayoutData(tableData);
        componentTable.pack();

        componentTableViewer = new CheckboxTableViewer(componentTable);

        // Create the Content provider for the table viewer; the table content is populated
        // based on the results from the provider queries
        ComponentSelectionTableContentProvider componentTableContentProvider = new ComponentSelectionTableContentProvider();
        // Create the label provider for the table viewer; the label provider is used to
        // determine what/how data
        // is put on to the columns of the viewer
        ComponentSelectionTableLabelProvider componentTableLabelProvider = new ComponentSelectionTableLabelProvider();
        // Set the data=provider and the label provider to pull data
        componentTableViewer.setContentProvider(componentTableContentProvider);
        componentTableViewer.setLabelProvider(componentTableLabelProvider);

        // Initialize the input for the table viewer
        Object tableInput = sourceBuildDefText.getData();
        if (tableInput instanceof String && !((String) tableInput).equalsIgnoreCase("")) {
            componentTableViewer.setInput(tableInput);
        }
        // Add a check state listener for updating state of selections
        componentTableViewer.addCheckStateListener(this);

        Composite buttonComposite = fToolkit.createComposite(parent);
        buttonComposite.setLayoutData(new TableWrapData(128));
        TableWrapLayout buttonLayout = new TableWrapLayout();
        buttonLayout.makeColumnsEqualWidth = false;
        buttonLayout.leftMargin = 0;
        buttonComposite.setLayout(buttonLayout);

        selectAllButton = fToolkit.createButton(buttonComposite, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_SELECTALL,
                SWT.PUSH);
        TableWrapData buttonData = new TableWrapData(128);
        selectAllButton.setLayoutData(buttonData);
        selectAllButton.addSelectionListener(this);

        deselectAllButton = fToolkit.createButton(buttonComposite, Messages.PromotionConfigurationEditor_CONFIG_BUTTON_DESELECT,
                SWT.PUSH);
        buttonData = new TableWrapData(128);
        deselectAllButton.setLayoutData(buttonData);
        deselectAllButton.addSelectionListener(this);
    }

    /**
     * Creates the targetSection of the GeneralTab
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     */
    private void createBuildTargetSection(Composite parent) {
        // A fresh tab order list for the build target controls, handed on to
        // createBuildTargetControls.
        tabList = new ArrayList<Control>();

        targetSection = fToolkit.createSection(parent, 418);
        targetSection.setLayoutData(new TableWrapData(256, 256));
        targetSection.setLayout(new TableWrapLayout());
        targetSection.setText(Messages.PromotionConfigurationEditor_TARGET_SECTION_TITLE);
        targetSection.setDescription(Messages.PromotionConfigurationEditor_TARGET_SECTION_DESCRIPTION);

        Composite composite = fToolkit.createComposite(targetSection);
        composite.setLayoutData(new TableWrapData());
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 2;
        layout.horizontalSpacing = 10;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        createBuildTargetControls(composite, tabList);
        targetSection.setClient(composite);
    }

    /**
     * Creates the binaryOutputSection of the GeneralTab Includes cursory definitions for: the destination directory, the z/OS script
     * or IBM i pre/post commands, skipping the timestamp check, enabling/disabling BuildMapLink publishing
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be the CTabFolder)
     */
    private void createOutputSection(Composite parent) {
        // The output section holds the destination directory, then either the z/OS script or the
        // IBM i pre and post commands depending on the build type, then the timestamp and build
        // map link options.
        outputSection = fToolkit.createSection(parent, 450);
        outputSection.setLayoutData(new TableWrapData(256, 256));
        outputSection.setLayout(new TableWrapLayout());
        outputSection.setText(Messages.PromotionBinaryOutputSection_Title);
        outputSection.setDescription(Messages.PromotionBinaryOutputSection_Description);

        Composite composite = fToolkit.createComposite(outputSection);
        composite.setLayoutData(new TableWrapData(256, 256));
        TableWrapLayout layout = new TableWrapLayout();
        layout.numColumns = 3;
        layout.horizontalSpacing = 10;
        layout.makeColumnsEqualWidth = false;
        composite.setLayout(layout);

        createDestinationDirWidgets(composite);
        createSpacer(composite, 5, 3);

        if (PromotionBuildUtil.isZosPromotionBuild(buildDefinitionWorkingCopy))
            createZosScript(composite);
        else if (PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionWorkingCopy))
            createIBMiPrePostCommands(composite);

        skipTimestampCheckButton = fToolkit.createButton(composite,
                Messages.PromotionConfigurationEditor_SKIP_TIMESTAMP_CHECK_LABEL, SWT.CHECK);
        TableWrapData tableLayoutData = new TableWrapData(128);
        tableLayoutData.colspan = 3;
        skipTimestampCheckButton.setLayoutData(tableLayoutData);
        // Stored as a plain definition property with false as the default when absent.
        boolean value = Boolean.parseBoolean(buildDefinitionWorkingCopy.getPropertyValue(
                "com.ibm.team.enterprise.promotion.skipTimestampCheck", Boolean.FALSE.toString()));
        skipTimestampCheckButton.setSelection(value);
        skipTimestampCheckButton.addSelectionListener(this);

        publishBuildMapLinksButton = fToolkit.createButton(composite, Messages.PromotionConfigurationEditor_BUTTON_BUILDMAPLINKS,
                SWT.CHECK);
        // The stored property suppresses build map links, so the check box shows its inverse.
        // Example: suppress true shows the box unchecked; widgetSelected writes the inverse back.
        String publishBuildMapsValue = PromotionBuildPropertyFactory.getInstance().getBuildPropertyValue(
                "team.enterprise.promotion.suppressBuildMapLinks", buildDefinitionWorkingCopy, Boolean.toString(false));
        TableWrapData buttonData = new TableWrapData();
        buttonData = new TableWrapData();
        buttonData.colspan = 2;
        publishBuildMapLinksButton.setLayoutData(buttonData);
        publishBuildMapLinksButton.setSelection(!Boolean.parseBoolean(publishBuildMapsValue));
        publishBuildMapLinksButton.addSelectionListener(this);

        outputSection.setClient(composite);
    }

    /**
     * Creates the controls for selecting the build target Includes sub-sections that define properties for the AntZ configuration:
     * locations where the buildfile may be selected from buildfile settings buildtarget
     * 
     * @param parent
     *            - the parent from which the element is sprouted (should be a Composite element)
     */
    private void createBuildTargetControls(Composite parent, List<Control> tabList) {
        // The build file property picks the radio: null or blank selects generate, anything else
        // selects custom, so exactly one starts selected. Example: a value of spaces selects
        // generate.
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.buildFile", elementId, buildDefinitionWorkingCopy);

        generateButton = fToolkit.createButton(parent, Messages.PromotionConfigurationEditor_TARGET_BUTTON_GENERATE, SWT.RADIO);
        TableWrapData buttonData = new TableWrapData();
        buttonData.colspan = 2;
        generateButton.setLayoutData(buttonData);
        generateButton.setSelection(propertyValue == null || propertyValue.trim().equals(""));
        generateButton.addSelectionListener(this);

        customButton = fToolkit.createButton(parent, Messages.PromotionConfigurationEditor_TARGET_BUTTON_CUSTOM, SWT.RADIO);
        buttonData = new TableWrapData();
        buttonData.colspan = 2;
        customButton.setLayoutData(buttonData);
        customButton.setSelection(propertyValue != null && !propertyValue.trim().equals(""));
        customButton.addSelectionListener(this);

        tabList.add(generateButton);
        tabList.add(customButton);

        createSpacer(parent, 5, 2);

        createBuildFileWidgets(parent, tabList);
        createBuildTargetWidgets(parent, tabList);

        // Enables the build file and target fields only when custom is selected.
        updateBuildTargetWidgetState();

        parent.setTabList(tabList.toArray(new Control[0]));
    }

    /**
     * Creates the controls for determining the AntZ build file method
     * 
     * @param parent
     *            the parent that is used to nest the controls
     */
    private void createBuildFileWidgets(Composite parent, List<Control> tabList) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.buildFile", elementId, buildDefinitionWorkingCopy);

        buildFileLabel = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_TARGET_BUILDFILE_LABEL);
        TableWrapData labelData = new TableWrapData(128);
        labelData.indent = 15;
        buildFileLabel.setLayoutData(labelData);
        // The text is filled before the modify listener is attached, so the initial value is not
        // written back.
        buildFileText = fToolkit.createText(parent, propertyValue);
        buildFileText.setLayoutData(new TableWrapData(256));
        buildFileText.addModifyListener(this);

        createSpacer(parent, 5, 1);
        // Created as a read-only Text, not through the toolkit, and grey, so it reads as help text
        // yet can be disabled.
        buildFileDescriptionLabel = new Text(parent, SWT.READ_ONLY);
        buildFileDescriptionLabel.setText(Messages.PromotionConfigurationEditor_TARGET_BUILDFILE_DESCRIPTION);
        TableWrapData descriptionData = new TableWrapData(256);
        buildFileDescriptionLabel.setLayoutData(descriptionData);
        buildFileDescriptionLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        tabList.add(buildFileText);
        tabList.add(buildFileDescriptionLabel);
    }

    /**
     * Creates the controls for determining the AntZ build target
     * 
     * @param parent
     *            the parent that is used to nest the controls
     */
    private void createBuildTargetWidgets(Composite parent, List<Control> tabList) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.buildTarget", elementId, buildDefinitionWorkingCopy);

        buildTargetLabel = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_TARGET_BUILDTARGET_LABEL);
        TableWrapData labelData = new TableWrapData(128);
        labelData.indent = 15;
        buildTargetLabel.setLayoutData(labelData);
        buildTargetText = fToolkit.createText(parent, propertyValue);
        buildTargetText.setLayoutData(new TableWrapData(256));
        buildTargetText.addModifyListener(this);
        tabList.add(buildTargetText);
    }

    /**
     * Creates the controls for the destination directory text entry
     * 
     * @param parent
     *            the parent that is used to nest the controls
     */
    private void createDestinationDirWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "team.enterprise.promotion.destinationPath", elementId, buildDefinitionWorkingCopy);
        // A spacer above, then the label, a text spanning two columns and a grey description
        // across all three.
        createSpacer(parent, 5, 3);
        Label dirLabel = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_TARGET_WORKINGDIR_LABEL);
        TableWrapData labelData = new TableWrapData();
        labelData.colspan = 1;
        dirLabel.setLayoutData(labelData);
        destinationDirText = fToolkit.createText(parent, propertyValue);
        TableWrapData textData = new TableWrapData(256);
        textData.colspan = 2;
        destinationDirText.setLayoutData(textData);
        Text destinationDirTextDesc = new Text(parent, SWT.READ_ONLY);
        destinationDirTextDesc.setText(Messages.PromotionConfigurationEditor_TARGET_WORKINGDIR_DESC);
        TableWrapData descData = new TableWrapData(256);
        descData.colspan = 3;
        destinationDirTextDesc.setLayoutData(descData);
        destinationDirTextDesc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY));
        // The listener is attached last, after the text holds the stored value, so building the
        // field does not write or validate.
        destinationDirText.addModifyListener(this);
    }

    /**
     * Create the configuration section of the AntzConfiguration editor
     * 
     * @param parent
     *            - the parent that is used to nest the controls
     */
    private void createConfigurationSection(Composite parent) {
        Section configurationSection = fToolkit.createSection(parent, 418);
        configurationSection.setLayoutData(new TableWrapData(256, 256));
        configurationSection.setLayout(new TableWrapLayout());
        configurationSection.setText(Messages.AntzConfigurationEditor_CONFIG_SECTION_TEXT);
        configurationSection.setDescription(Messages.AntzConfigurationEditor_CONFIG_SECTION_DESCRIPTION);

        Composite composite = fToolkit.createComposite(configurationSection);
        composite.setLayoutData(new TableWrapData(256, 256));
        TableWrapLayout layout = new TableWrapLayout();
        // Two columns: every Ant setting below is a label followed by a stretching text field.
        layout.numColumns = 2;
        layout.horizontalSpacing = 10;
        composite.setLayout(layout);

        createAntHomeWidgets(composite);
        createAntArgsWidgets(composite);
        createWorkingDirWidgets(composite);
        createJavaHomeWidgets(composite);
        createJavaArgsWidgets(composite);
        createPropertiesFileWidgets(composite);

        configurationSection.setClient(composite);
    }

    /**
     * Create the z/OS gateway script property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createZosScript(Composite parent) {
        // A plain definition property; when absent the field shows a fixed default script path,
        // though validate checks the stored property rather than the field.
        String propertyValue = buildDefinitionWorkingCopy.getPropertyValue(
                "team.promotion.zos.script", "/etc/jazz/ccm/startispf.sh");

        Label zosScript = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_ZOS_SCRIPT_LABEL);
        TableWrapData zosScriptData = new TableWrapData();
        zosScriptData.colspan = 1;
        zosScript.setLayoutData(zosScriptData);
        zosScriptText = fToolkit.createText(parent, propertyValue);
        TableWrapData data = new TableWrapData(256);
        data.colspan = 2;
        zosScriptText.setLayoutData(data);
        zosScriptText.addModifyListener(this);
    }

    /**
     * Create the Ant home property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createAntHomeWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.antHome", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_ANT_HOME_LABEL);
        antHomeText = fToolkit.createText(parent, propertyValue);
        antHomeText.setLayoutData(new TableWrapData(256));
        antHomeText.addModifyListener(this);
    }

    /**
     * Create the IBM i pre and post commands property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createIBMiPrePostCommands(Composite parent) {

        // Both commands are plain definition properties with an empty default.
        String property = buildDefinitionWorkingCopy.getPropertyValue("team.enterprise.promotion.ibmi.preCommand", "");

        Label preLabel = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_IBMI_PRE_COMMAND_LABEL);
        TableWrapData preLabelData = new TableWrapData();
        preLabelData.colspan = 1;
        preLabel.setLayoutData(preLabelData);
        ibmiPreCommandText = fToolkit.createText(parent, property);
        TableWrapData preTextData = new TableWrapData(256);
        preTextData.colspan = 2;
        ibmiPreCommandText.setLayoutData(preTextData);
        ibmiPreCommandText.addModifyListener(this);

        property = buildDefinitionWorkingCopy.getPropertyValue("team.enterprise.promotion.ibmi.postCommand", "");

        Label postLabel = fToolkit.createLabel(parent, Messages.PromotionConfigurationEditor_IBMI_POST_COMMAND_LABEL);
        TableWrapData postLabelData = new TableWrapData();
        postLabelData.colspan = 1;
        postLabel.setLayoutData(postLabelData);
        ibmiPostCommandText = fToolkit.createText(parent, property);
        TableWrapData textData = new TableWrapData(256);
        textData.colspan = 2;
        ibmiPostCommandText.setLayoutData(textData);
        ibmiPostCommandText.addModifyListener(this);
    }

    /**
     * Create the ant args property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createAntArgsWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.antArgs", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_ANT_ARGS_LABEL);
        antArgsText = fToolkit.createText(parent, propertyValue);
        antArgsText.setLayoutData(new TableWrapData(256));
        antArgsText.addModifyListener(this);
    }

    /**
     * Create the working directory property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createWorkingDirWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.workingDir", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_WORKING_DIR_LABEL);
        workingDirText = fToolkit.createText(parent, propertyValue);
        workingDirText.setLayoutData(new TableWrapData(256));
        workingDirText.addModifyListener(this);
    }

    /**
     * Create the Java home property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createJavaHomeWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.javaHome", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_JAVA_HOME_LABEL);
        javaHomeText = fToolkit.createText(parent, propertyValue);
        javaHomeText.setLayoutData(new TableWrapData(256));
        javaHomeText.addModifyListener(this);
    }

    /**
     * Create the java args property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createJavaArgsWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.javaVMArgs", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_VM_ARGS_LABEL);
        javaArgsText = fToolkit.createText(parent, propertyValue);
        javaArgsText.setLayoutData(new TableWrapData(256));
        javaArgsText.addModifyListener(this);
    }

    /**
     * Create the properties file property for editing
     * 
     * @param parent
     *            container for the UI element widgets
     */
    private void createPropertiesFileWidgets(Composite parent) {
        String propertyValue = PromotionBuildPropertyFactory.getInstance().getConfigurationPropertyValue(
                "teamz.build.ant.propertiesFile", elementId, buildDefinitionWorkingCopy);
        fToolkit.createLabel(parent, Messages.AntzConfigurationEditor_PROPERTIES_LABEL);
        propertiesFileText = fToolkit.createText(parent, propertyValue);
        propertiesFileText.setLayoutData(new TableWrapData(256));
        propertiesFileText.addModifyListener(this);
    }

    protected void createSpacer(Composite parent, int height, int horizontalSpan) {
        Label label = fToolkit.createLabel(parent, ""); //$NON-NLS-1$
        // An empty label with a height hint acts as vertical space across the given number of
        // columns. Example: height 5 and span 3 adds a five-pixel row across a three-column
        // layout.
        TableWrapData tableWrapData = new TableWrapData(128, 32, 1, horizontalSpan);
        tableWrapData.heightHint = height;
        label.setLayoutData(tableWrapData);
    }

    public void setWorkingCopy(IBuildDefinition buildDefinition) {
        // Must be called before createContent. The element id is resolved against this definition,
        // and the build type is set for IBM i first, then z/OS; a null definition leaves the type
        // as it was.
        buildDefinitionWorkingCopy = buildDefinition;
        elementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId("com.ibm.team.enterprise.promotion.build",
                buildDefinitionWorkingCopy);
        if (buildDefinitionWorkingCopy != null) {
            if (PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionWorkingCopy)) {
                promotionBuildType = PromotionInfo.PromotionBuildType.ibmi;
            }
            else if (PromotionBuildUtil.isZosPromotionBuild(buildDefinitionWorkingCopy)) {
                promotionBuildType = PromotionInfo.PromotionBuildType.zos;
            }
        }

    }

    /**
     * Create and run a build definition fetch query
     * 
     * @param uuidValue
     *            - Retrieved from the property value input from the property specifications of the build; obtains UUID value of
     *            build definition
     */
    private IBuildDefinition resolveBuildDefinition(String uuidValue) {
        // Returns null without a repository call when there is no repository or the value is
        // empty, and null when the fetch throws; it runs on the caller's thread and is used both
        // from jobs and from the UI thread.
        if (getTeamRepository() != null && !uuidValue.equalsIgnoreCase("")) {
            // Fetch the build definition specified by the property
            IItemHandle definitionHandle = IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuidValue), null);
            try {
                return (IBuildDefinition) getTeamRepository().itemManager().fetchCompleteItem(definitionHandle,
                        IItemManager.DEFAULT, null);
            }
            catch (TeamRepositoryException e) {
                return null;
            }
        }
        return null;
    }

    public boolean validate() {
        // Each check adds or removes a message keyed by its widget, so running validate again
        // clears errors that no longer apply; the result is false when any error was added.
        boolean isValid = true;
        boolean isWarning = false;

        boolean isGenerate = true;
        // When the generate radio is gone, the build file check is skipped by treating the choice
        // as generate.
        if (!generateButton.isDisposed()) {
            isGenerate = generateButton.getSelection();
        }
        // validate build file and target
        if (!isGenerate && buildFileText.getText().trim().equals("")) {
            addErrorMessageForRequiredField(buildFileText, Messages.PromotionConfigurationEditor_BUILD_FILE_REQUIRED, buildFileText);
            isValid = false;
        }
        else {
            removeMessage(buildFileText, buildFileText);
        }

        // validate the user command if selected for IBM i
        if (PromotionBuildUtil.isIBMiPromotionBuild(buildDefinitionWorkingCopy)) {
            if (ibmiRestorePfUsrCmdMethod.getSelection() && ibmiRestorePfUsrCmdText.getText().trim().length() == 0) {
                addErrorMessageForRequiredField(ibmiRestorePfUsrCmdText,
                        Messages.PromotionConfigurationEditor_PF_USRCMD_NOT_VALID, ibmiRestorePfUsrCmdText);
                isValid = false;
            }
            else {
                removeMessage(ibmiRestorePfUsrCmdText, ibmiRestorePfUsrCmdText);
            }
        }

        // validate destination dir
        if (destinationDirText.getText().trim().equals("")) {
            addErrorMessageForRequiredField(destinationDirText, Messages.PromotionConfigurationEditor_DESTINATION_DIR_REQUIRED,
                    destinationDirText);
            isValid = false;
        }
        else {
            removeMessage(destinationDirText, destinationDirText);
        }

        // make sure the source builddefinition is not empty
        if (sourceBuildDefText.getText().trim().equals("")) {
            addErrorMessageForRequiredField(sourceBuildDefText,
                    Messages.PromotionConfigurationEditor_SOURCE_BUILDDEF_REQUIRED, sourceBuildDefText);
            isValid = false;
        }
        else {
            removeMessage(sourceBuildDefText, sourceBuildDefText);
        }

        // make sure the target builddefinition is not empty
        if (targetBuildDefText.getText().trim().equals("")) {
            addErrorMessageForRequiredField(targetBuildDefText,
                    Messages.PromotionConfigurationEditor_TARGET_BUILDDEF_REQUIRED, targetBuildDefText);
            isValid = false;
        }
        else {
            removeMessage(targetBuildDefText, targetBuildDefText);
        }

        // make sure that both the source and the target are based off the same template
        IBuildDefinition sourceBuildDefinition = (IBuildDefinition) sourceBuildDefText.getData("buildDefinition");
        IBuildDefinition targetBuildDefinition = (IBuildDefinition) targetBuildDefText.getData("buildDefinition");

        // A missing template id reads as empty and a missing definition as null, so the mismatch
        // error appears only when both sides resolved and their ids differ. Example: source
        // template a and target template b gives the error; both empty passes.
        String sourceBuildTemplateId = sourceBuildDefinition != null ? sourceBuildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", "") : null; //$NON-NLS-1$

        String targetBuildTemplateId = targetBuildDefinition != null ? targetBuildDefinition.getPropertyValue("com.ibm.team.build.internal.template.id", "") : null; //$NON-NLS-1$

        if (sourceBuildTemplateId != null && targetBuildTemplateId != null && !sourceBuildTemplateId.equals(targetBuildTemplateId)) {

            addErrorMessageForRequiredField(sourceBuildDefText,
                    Messages.PromotionConfigurationEditor_DIFFERENT_TEMPLATE_ERROR, sourceBuildDefText);
            isValid = false;
        }
        else {
            removeMessage(sourceBuildDefText, sourceBuildDefText);
        }

        // Validate if selected stream supports scanning
        IScanConfiguration scanConfiguration = (IScanConfiguration) targetBuildDefText.getData("scanConfiguration");
        if (scanConfiguration == null && targetBuildTemplateId != null) { // scanning not enabled and a target definition is set
            IWorkspace stream = (IWorkspace) targetBuildDefText.getData("stream");
            addWarningMessage("STREAM_NOT_SUPPORT_SCANNING_WARNING", //$NON-NLS-1$
                    NLS.bind(Messages.PromotionConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING,
                            targetBuildDefinition.getId(), stream.getName()), streamNoScanningWarningHolder);
        }
        else {
            removeMessage("STREAM_NOT_SUPPORT_SCANNING_WARNING", streamNoScanningWarningHolder); //$NON-NLS-1$
        }

        validateComponents(isWarning);

        // The z/OS check reads the stored script property, not the field, and requires it to be
        // non-empty.
        if (PromotionBuildUtil.isZosPromotionBuild(buildDefinitionWorkingCopy)) {
            if (buildDefinitionWorkingCopy.getPropertyValue("team.promotion.zos.script", "")
                    .equals("")) {
                addErrorMessageForRequiredField(zosScriptText,
                        Messages.PromotionConfigurationEditor_ERROR_GATEWAY_SCRIPT_EMPTY, zosScriptText);
                isValid = false;
            }
            else {
                removeMessage(zosScriptText, zosScriptText);
            }
        }

        // The page indicator shows an error when any check failed.
        setPageStatusIndicator(!isValid, isWarning);
        return isValid;
    }

    private void validateComponents(boolean isWarning) {
        // only validate components when component promotion is enabled
        if (typeEnableBoth.getSelection() || typeEnableComp.getSelection()) {
            if (componentTableViewer.getCheckedElements().length == 0) {
                addWarningMessage(componentTableViewer.getTable(), Messages.PromotionConfigurationEditor_WARNING_NOCOMPONENTS,
                        componentTableViewer.getTable());
                isWarning = true;
            }
            else {
                removeMessage(componentTableViewer.getTable(), componentTableViewer.getTable());
            }

            setPageStatusIndicator(false, isWarning);
        }
    }

    private void validateHostNames() {
        // host names
        final String CONFIG_ELEMENT = "com.ibm.rational.brinonix.buildagent";
        final String CONFIG_PROPERTY = "com.ibm.rational.brinonix.buildagent.hostname";

        removeMessage("promotion.validation.hostname.empty");
        removeMessage("promotion.validation.hostname.noengine");
        // The hosting editor is treated as the build definition editor to get the engines that
        // support this promotion definition.
        List<IBuildEngine> supportingEngines = ((BuildDefinitionEditor) (Object) getEditor()).getSupportingEngines();
        String promoBuildEngineHost = null;

        if (!supportingEngines.isEmpty()) {
            // With several supporting engines every host name must match, ignoring case. Example:
            // alpha and ALPHA agree; alpha and beta adds the mismatch error and stops.
            if (supportingEngines.size() > 1) {
                for (IBuildEngine engine : supportingEngines) {
                    String currHost = engine.getConfigurationPropertyValue(CONFIG_ELEMENT, CONFIG_PROPERTY, null);
                    if (promoBuildEngineHost == null) {
                        promoBuildEngineHost = currHost;
                    }
                    else {
                        // On a mismatch of hostnames report it and bail out quickly
                        if (!promoBuildEngineHost.equalsIgnoreCase(currHost)) {
                            addErrorMessage("promotion.validation.hostname.promotion",
                                    Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_SHORT, new Status(IStatus.WARNING,
                                            "com.ibm.team.enterprise.promotion.ui",
                                            Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_MISMATCH_LONG));
                            return;
                        }
                        else {
                            removeMessage("promotion.validation.hostname.promotion");
                        }
                    }
                }
            }
            else {
                // With exactly one supporting engine its host name is used as is, and may be null.
                promoBuildEngineHost = supportingEngines.get(0).getConfigurationPropertyValue(CONFIG_ELEMENT, CONFIG_PROPERTY,
                        null);
            }

            // Verify all builds support this build engine IF it is not null
            if (promoBuildEngineHost != null && buildEngines != null) {
                // Compare the host name against all of the build engines being used by the source and target builds
                List<IBuildEngine> allEngines = buildEngines;

                IBuildDefinition sourceBuildDefinition = (IBuildDefinition) sourceBuildDefText.getData("buildDefinition");
                if (sourceBuildDefinition != null) {
                    for (IBuildEngine engine : allEngines) {
                        // Each engine's working copy answers whether it supports the resolved
                        // source definition; any supporting engine on another host adds the source
                        // mismatch error and stops.
                        IBuildEngine currEngine = (IBuildEngine) engine.getWorkingCopy();
                        if (currEngine.supportsBuildDefinition(sourceBuildDefinition)) {
                            String currEngineHost = currEngine.getConfigurationPropertyValue(CONFIG_ELEMENT, CONFIG_PROPERTY,
                                    null);
                            if (!promoBuildEngineHost.equalsIgnoreCase(currEngineHost)) {
                                addErrorMessage("promotion.validation.hostname.source",
                                        Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_SHORT, new Status(
                                                IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui",
                                                Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_SOURCE_MISMATCH_LONG));
                                return;
                            }
                            else {
                                removeMessage("promotion.validation.hostname.source");
                            }
                        }
                    }
                }
                IBuildDefinition targetBuildDefinition = (IBuildDefinition) targetBuildDefText.getData("buildDefinition");
                if (targetBuildDefinition != null) {
                    for (IBuildEngine engine : allEngines) {
                        IBuildEngine currEngine = (IBuildEngine) engine.getWorkingCopy();
                        // The same check for the target definition, with its own message key.
                        if (currEngine.supportsBuildDefinition(targetBuildDefinition)) {
                            String currEngineHost = currEngine.getConfigurationPropertyValue(CONFIG_ELEMENT, CONFIG_PROPERTY,
                                    null);
                            if (!promoBuildEngineHost.equalsIgnoreCase(currEngineHost)) {
                                addErrorMessage("promotion.validation.hostname.target",
                                        Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_SHORT, new Status(
                                                IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui",
                                                Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_TARGET_MISMATCH_LONG));
                                return;
                            }
                            else {
                                removeMessage("promotion.validation.hostname.target");
                            }
                        }
                    }
                }
            }
            else {
                // Reached when the promotion host name is null or the engine list is not yet
                // loaded.
                addErrorMessage("promotion.validation.hostname.empty",
                        Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_INVALID_SHORT, new Status(IStatus.WARNING,
                                "com.ibm.team.enterprise.promotion.ui", Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_INVALID_LONG));
            }
        }
        else {
            // No engine supports this promotion definition, so no host name can be checked.
            addErrorMessage("promotion.validation.hostname.noengine", Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_EMPTY_SHORT,
                    new Status(IStatus.WARNING, "com.ibm.team.enterprise.promotion.ui",
                            Messages.PromotionConfigurationEditor_ERROR_HOSTNAME_EMPTY_LONG));
        }

    }

    protected void validateHostNamesAndFetchtBuildEnginesInBackground(IProgressMonitor monitor) {
        // A later call cancels the existing job before scheduling it again; the first call creates
        // it.
        if (job != null) {
            job.cancel();
        }
        else {
            job = new UIUpdaterJob("") {
                public IStatus runInBackground(IProgressMonitor monitor) {
                    LinkedList<IBuildEngine> bEngines = new LinkedList<IBuildEngine>();
                    try {
                        // Engines are loaded only once; later runs skip straight to the UI part.
                        // The repository comes from the working copy, or from its process area
                        // when the copy has no origin.
                        if (buildEngines == null) {
                            ITeamRepository repo = (ITeamRepository) buildDefinitionWorkingCopy.getOrigin();
                            if (repo == null) {
                                IProcessAreaHandle processArea = buildDefinitionWorkingCopy.getProcessArea();
                                repo = (ITeamRepository) processArea.getOrigin();
                            }
                            if (repo != null) {
                                IItemManager itemManager = repo.itemManager();
                                IItemQuery itemQuery = (IItemQuery) IItemQuery.FACTORY
                                        .newInstance(IBaseBuildEngineQueryModel.IBuildEngineQueryModel.ROOT);
                                ItemQueryIterator<IBuildEngineHandle> iter = new ItemQueryIterator<IBuildEngineHandle>(
                                        (ITeamBuildClient) repo.getClientLibrary(ITeamBuildClient.class), itemQuery,
                                        IQueryService.EMPTY_PARAMETERS);
                                // Engine handles are read in pages of 512 and fetched in full with
                                // refresh; null entries are removed before the list is cached.
                                while (iter.hasNext(monitor)) {
                                    List<IBuildEngineHandle> engineHandles = iter.next(512, monitor);
                                    bEngines.addAll(itemManager.fetchCompleteItems(engineHandles, IItemManager.REFRESH, monitor));
                                }

                                for (Iterator enginesIter = bEngines.iterator(); enginesIter.hasNext();) {
                                    Object next = enginesIter.next();
                                    if (next == null) {
                                        enginesIter.remove();
                                    }
                                }
                                buildEngines = bEngines;
                            }
                        }
                    }
                    catch (TeamRepositoryException e) {
                        // A failure is printed and the cache stays null, so the next run tries
                        // again and the UI part still runs.
                        e.printStackTrace();
                    }
                    return super.runInBackground(monitor);
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {
                    // Host validation touches widgets and messages, so it runs in the UI half of
                    // the job.
                    validateHostNames();
                    return super.runInUI(monitor);
                }

            };
        }
        job.schedule();
    }

    public void widgetDefaultSelected(SelectionEvent arg0) {
    }

    public void widgetSelected(SelectionEvent event) {
        Object eventSource = event.getSource();
        if (eventSource == sourceBuildDefBrowseButton) {
            // The target's stored UUID is passed as the dialog's exclude value, and the target
            // button passes the source's.
            PromotionBuildDefinitionSelectionDialog selectionDialog = getSelectionDialog((String) targetBuildDefText.getData());
            if (selectionDialog.open() == Window.OK) {
                IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
                // The chosen definition is stored and the text widget is given the same data the
                // resolve job would set, so the table, link and validation use it without another
                // fetch; the table gets the definition object itself.
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "team.enterprise.promotion.sourceDefinition", definition.getItemId().getUuidValue(), elementId,
                        buildDefinitionWorkingCopy);
                sourceBuildDefText.setData(definition.getItemId().getUuidValue());
                sourceBuildDefText.setData("buildDefinition", definition);
                sourceBuildDefText.setText(definition.getId());
                sourceBuildDefText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                componentTableViewer.setInput(definition);
                setBuildDefinitionTitleHyperlinkEnablement(fSourceDefinitionTitleHyperlink, true);
                validate();
                // Host name checks depend on the source and target definitions, so they rerun
                // after every change of either.
                validateHostNamesAndFetchtBuildEnginesInBackground(new NullProgressMonitor());
            }
        }
        else if (eventSource == targetBuildDefBrowseButton) {
            PromotionBuildDefinitionSelectionDialog selectionDialog = getSelectionDialog((String) sourceBuildDefText.getData());
            if (selectionDialog.open() == Window.OK) {
                IBuildDefinition definition = selectionDialog.getFirstSelectedBuildDefinition();
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "team.enterprise.promotion.targetDefinition", definition.getItemId().getUuidValue(), elementId,
                        buildDefinitionWorkingCopy);
                targetBuildDefText.setData(definition.getItemId().getUuidValue());
                targetBuildDefText.setData("buildDefinition", definition);
                targetBuildDefText.setText(definition.getId());
                targetBuildDefText.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
                setBuildDefinitionTitleHyperlinkEnablement(fTargetDefinitionTitleHyperlink, true);

                // Runs before validate, and waits for its fetch, so the scanning warning reflects
                // the new target's stream.
                initializeScanningEnablementStatus(definition, targetBuildDefText);

                validate();
                validateHostNamesAndFetchtBuildEnginesInBackground(new NullProgressMonitor());
            }
        }
        else if (eventSource == generateButton || eventSource == customButton) {
            // Radios fire for both the old and new choice, so only the selected one writes.
            // Generate clears both properties but keeps the field texts; custom writes the current
            // texts again.
            if (eventSource == generateButton && generateButton.getSelection()) {
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "teamz.build.ant.buildFile", "", elementId, buildDefinitionWorkingCopy);
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "teamz.build.ant.buildTarget", "", elementId, buildDefinitionWorkingCopy);
            }
            else if (eventSource == customButton && customButton.getSelection()) {
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "teamz.build.ant.buildFile", buildFileText.getText().trim(), elementId, buildDefinitionWorkingCopy);
                PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                        "teamz.build.ant.buildTarget", buildTargetText.getText().trim(), elementId,
                        buildDefinitionWorkingCopy);
            }
            updateBuildTargetWidgetState();
            validate();
        }
        else if (eventSource == selectAllButton || eventSource == deselectAllButton) {
            // checkStateChanged is reused to store the new list and refresh the buttons; it does
            // not read its event.
            componentTableViewer.setAllChecked(eventSource == selectAllButton);
            checkStateChanged(null);
        }
        else if (eventSource == skipTimestampCheckButton) {
            // Stored as a plain definition property.
            buildDefinitionWorkingCopy.setProperty("com.ibm.team.enterprise.promotion.skipTimestampCheck",
                    Boolean.toString(skipTimestampCheckButton.getSelection()));
        }
        else if (eventSource == createSnapshotButton) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                    "com.ibm.team.enterprise.promotion.createSnapshot", Boolean.toString(createSnapshotButton.getSelection()),
                    elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == publishBuildMapLinksButton) {
            // The stored value is the inverse of the check box, matching how createOutputSection
            // reads it.
            buildDefinitionWorkingCopy.setProperty("team.enterprise.promotion.suppressBuildMapLinks",
                    Boolean.toString(!publishBuildMapLinksButton.getSelection()));
        }
        // Every selection event marks the page dirty, including ones that store nothing.
        setDirty(true);
    }

    private void updateBuildTargetWidgetState() {
        // The build file and target fields and their labels follow the custom radio.
        boolean isCustom = customButton.getSelection();
        buildFileText.setEnabled(isCustom);
        buildFileLabel.setEnabled(isCustom);
        buildFileDescriptionLabel.setEnabled(isCustom);
        buildTargetText.setEnabled(isCustom);
        buildTargetLabel.setEnabled(isCustom);
    }

    private PromotionBuildDefinitionSelectionDialog getSelectionDialog(String excludeUuidValue) {
        // The dialog gets the build type, the working copy and its process area, or null when
        // there is no working copy.
        return new PromotionBuildDefinitionSelectionDialog(getEditorSite().getShell(),
                BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_TITLE,
                BuildUIDialogMessages.RequestBuildDialog_SELECT_DEFINITION_MESSAGE, false, false, excludeUuidValue,
                promotionBuildType, buildDefinitionWorkingCopy,
                (buildDefinitionWorkingCopy != null) ? buildDefinitionWorkingCopy.getProcessArea() : null);
    }

    /**
     * Method which updates the enablement/disablement activitity of the selection all/deselect all buttons at the bottom of the table
     * of components
     */
    protected void updateSelectionState() {
        // Select all is disabled only when every row is checked and at least one is; deselect all
        // only when none are. Example: 3 of 3 disables select all; 0 of 3 disables deselect all;
        // an empty table disables only deselect all.
        int numChecked = componentTableViewer.getCheckedElements().length;
        int totalItems = componentTableViewer.getTable().getItemCount();
        selectAllButton.setEnabled(true);
        if (numChecked == 0) {
            deselectAllButton.setEnabled(false);
        }
        else {
            deselectAllButton.setEnabled(true);
            if (numChecked == totalItems) {
                selectAllButton.setEnabled(false);
            }
        }
        // Also reruns the full validate.
        validate();
    }

    /**
     * A method which is called when a selection of components is triggered; processes the selections and sets the property in the
     * buildDefinitionWorkingCopy
     *
     * Also updates the selection state
     */
    public void checkStateChanged(CheckStateChangedEvent event) {
        // update the property value and post to working copy
        PromotionBuildPropertyFactory
                .getInstance()
                .setConfigurationPropertyValue("team.enterprise.promotion.componentList", getCurrentComponentListPropertyValue(),
                        elementId, buildDefinitionWorkingCopy);
        // update selection button states
        updateSelectionState();
        // Reruns the component warning after storing the list, then marks the page dirty.
        validateComponents(false);
        setDirty(true);
    }

    /**
     * Method that packages the checked result entries into the property list encoded as a string
     * 
     * @returns String encoded property list string, encoded by ComponentListPropertyParser
     */
    private String getCurrentComponentListPropertyValue() {
        List<IComponentListProperty> componentList = new ArrayList<IComponentListProperty>();
        // Only component rows are encoded; the placeholder row is skipped.
        for (Object item : componentTableViewer.getCheckedElements()) {
            if (item instanceof ComponentListTableItem) {
                componentList.add(new ComponentListProperty(((ComponentListTableItem) item).getComponent()));
            }
        }
        String encodedString = ComponentListPropertyParser.getInstance().encodeString(componentList);
        return encodedString;
    }

    public Control getFocusControl() {
        // The source definition field receives focus when the page is focused.
        return sourceBuildDefText;
    }

    public void modifyText(ModifyEvent event) {
        Object eventSource = event.getSource();
        // Each keystroke stores the trimmed text; Ant settings go to the configuration element,
        // while the z/OS script and IBM i commands go to plain definition properties.
        if (eventSource == buildTargetText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.buildTarget",
                    buildTargetText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == buildFileText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.buildFile",
                    buildFileText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == destinationDirText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue(
                    "team.enterprise.promotion.destinationPath", destinationDirText.getText().trim(), elementId,
                    buildDefinitionWorkingCopy);
        }
        else if (eventSource == antHomeText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.antHome",
                    antHomeText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == antArgsText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.antArgs",
                    antArgsText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == javaHomeText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.javaHome",
                    javaHomeText.getText().trim(), elementId, buildDefinitionWorkingCopy);

        }
        else if (eventSource == javaArgsText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.javaVMArgs",
                    javaArgsText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == propertiesFileText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.propertiesFile",
                    propertiesFileText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == workingDirText) {
            PromotionBuildPropertyFactory.getInstance().setConfigurationPropertyValue("teamz.build.ant.workingDir",
                    workingDirText.getText().trim(), elementId, buildDefinitionWorkingCopy);
        }
        else if (eventSource == zosScriptText) {
            buildDefinitionWorkingCopy.setProperty("team.promotion.zos.script",
                    zosScriptText.getText().trim());
        }
        else if (eventSource == ibmiPreCommandText) {
            buildDefinitionWorkingCopy.setProperty("team.enterprise.promotion.ibmi.preCommand",
                    ibmiPreCommandText.getText().trim());
        }
        else if (eventSource == ibmiPostCommandText) {
            buildDefinitionWorkingCopy.setProperty("team.enterprise.promotion.ibmi.postCommand",
                    ibmiPostCommandText.getText().trim());
        }
        else if (eventSource == ibmiRestorePfUsrCmdText) {
            buildDefinitionWorkingCopy.setProperty("team.promotion.ibmi.pfRestoreCommand",
                    ibmiRestorePfUsrCmdText.getText().trim());
        }
        else if (eventSource == pSourceOutputs || eventSource == pSourceOnly || eventSource == pCheckIncludeChildren
                || eventSource == pConsideredIgnored) {
            // Nothing to do since already done
        }
        // Validation and dirty marking run for every text change.
        validate();
        setDirty(true);
    }

    /**
     * Check if contains the updated property value
     */
    @Override
    public void setActive(boolean active) {
        // On activation the field is reloaded from the stored property when they differ; setText
        // fires modifyText, which stores the trimmed text and validates.
        super.setActive(active);
        if (active && zosScriptText != null) {
            String property = buildDefinitionWorkingCopy.getPropertyValue(
                    "team.promotion.zos.script", "");
            if (!zosScriptText.getText().equals(property)) {
                zosScriptText.setText(property);
            }
        }
    }

    private Composite createScanningWarningHolder(Composite composite, final Text textField) {
        // The holder's setFocus moves focus to the target field and, if that succeeds, asks
        // whether to create a default scan configuration for the stream stored on that field.
        Composite holder = new Composite(composite, SWT.NONE) {
            public boolean setFocus() {

                boolean isFocus = textField.setFocus();

                if (isFocus) {

                    // the target stream does not support scanning,
                    // so prompt the user to create a scan configuration.

                    IWorkspace stream = (IWorkspace) textField.getData("stream");
                    boolean yes = MessageDialog.openQuestion(composite.getShell(),
                            Messages.PromotionConfigurationEditor_SCD_SCANNING_DIALOG_TITLE,
                            NLS.bind(Messages.PromotionConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT, stream.getName()));

                    if (yes) {
                        // The scan configuration is created in a background job; a failure returns
                        // an error status naming the stream.
                        Job job = new Job(NLS.bind(Messages.PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_JOB,
                                stream.getName())) {
                            protected IStatus run(IProgressMonitor monitor) {
                                try {
                                    IScdClient scdClient = (IScdClient) getTeamRepository().getClientLibrary(IScdClient.class);
                                    scdClient.createAndSaveDefaultScanConfiguration(stream);
                                }
                                catch (TeamRepositoryException e) {
                                    return new Status(
                                            IStatus.ERROR,
                                            "com.ibm.team.enterprise.build.ui", NLS.bind(Messages.PromotionConfigurationEditor_SCD_CREATE_SCAN_CONFIGURATION_FAILED, stream.getName()), e); //$NON-NLS-1$
                                }
                                return Status.OK_STATUS;
                            }
                        };

                        // When the job ends, for any result, the scanning warning is removed on
                        // the UI thread.
                        job.addJobChangeListener(new JobChangeAdapter() {

                            public void done(IJobChangeEvent event) {
                                textField.getDisplay().asyncExec(new Runnable() {
                                    public void run() {
                                        removeMessage("STREAM_NOT_SUPPORT_SCANNING_WARNING", streamNoScanningWarningHolder); //$NON-NLS-1$
                                    }
                                });
                            }
                        });
                        job.schedule();
                    }
                }
                // Reports whether the target field took focus.
                return isFocus;
            }
        };
        // Kept hidden; it exists only so the warning has a control to attach to.
        holder.setVisible(false);
        return holder;
    }

    private void initializeScanningEnablementStatus(IBuildDefinition buildDefinition, final Text textField) {
        // Returns without change for a null definition or text, or a definition with no workspace
        // UUID, leaving data from an earlier target in place.
        if (buildDefinition == null || textField == null) {
            return;
        }
        String buildWorkspaceUuidValue = buildDefinition.getPropertyValue("teamz.scm.workspaceUUID", null);
        if (buildWorkspaceUuidValue == null) {
            return;
        }
        IWorkspaceHandle buildWorkspaceHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                UUID.valueOf(buildWorkspaceUuidValue), null);

        // getScanConfiguration schedules the job and waits for it, so this method blocks the
        // calling thread until the fetch ends.
        RetrieveScanningEnablementStatusJob job = new RetrieveScanningEnablementStatusJob(buildWorkspaceHandle);
        IScanConfiguration scanConfiguration = job.getScanConfiguration();
        textField.setData("scanConfiguration", scanConfiguration); //$NON-NLS-1$
        textField.setData("stream", job.getStream()); //$NON-NLS-1$

    }

    /**
     * Fetches the build workspace, follows its default deliver flow to the stream, reads only the
     * stream's name, and asks the scan client for that stream's configuration.
     */
    class RetrieveScanningEnablementStatusJob extends Job {
        private IScanConfiguration scanConfiguration;
        private IWorkspace stream;
        private final IWorkspaceHandle buildWorkspaceHandle;

        public RetrieveScanningEnablementStatusJob(IWorkspaceHandle buildWorkspaceHandle) {
            super(""); //$NON-NLS-1$
            this.buildWorkspaceHandle = buildWorkspaceHandle;
        }

        protected IStatus run(IProgressMonitor monitor) {
            // Progress is split into two halves: the workspace fetch and the stream fetch.
            SubMonitor progress = SubMonitor.convert(monitor, 100);

            try {
                IWorkspace buildWorkspace = (IWorkspace) getTeamRepository().itemManager().fetchCompleteItem(buildWorkspaceHandle,
                        IItemManager.DEFAULT, progress.newChild(50));
                if (buildWorkspace != null) {
                    // The deliver flows are read from the internal workspace type; without a
                    // default deliver flow both results stay null.
                    CurrentFlows cf = ((Workspace) buildWorkspace).getCurrentFlows();
                    if (cf != null && cf.getDefaultDeliverFlow() != null) {
                        IWorkspaceHandle streamHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(
                                cf.getDefaultDeliverFlow(), null);
                        stream = (IWorkspace) getTeamRepository().itemManager().fetchPartialItem(streamHandle,
                                IItemManager.DEFAULT, Collections.singletonList(IWorkspace.NAME_PROPERTY),
                                progress.newChild(50)); // perform a partial fetch to retrieve only the name property
                        IScdClient scdClient = (IScdClient) getTeamRepository().getClientLibrary(IScdClient.class);
                        scanConfiguration = scdClient.getScanConfiguration(streamHandle);
                    }
                }
            }
            catch (TeamRepositoryException e) {
                // Failures are logged and the job still returns OK, leaving the unresolved fields
                // null.
                Activator.log(e);
            }
            return Status.OK_STATUS;
        }

        public IScanConfiguration getScanConfiguration() {
            try {
                // Scheduling then joining makes the job synchronous for the caller; an
                // interruption is ignored and the current value is returned.
                this.schedule();
                this.join();
            }
            catch (InterruptedException e) {
            }
            return scanConfiguration;
        }

        public IWorkspace getStream() {
            // When no scan configuration was found, the job is run again before the stream is
            // returned.
            if (scanConfiguration == null) {
                getScanConfiguration();
            }
            return stream;
        }
    }
}
