package com.ibm.team.enterprise.promotion.ui.actions;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.views.query.ShowHistoryAction;
import com.ibm.team.enterprise.build.common.DependencyBuildPropertyFactory;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.wizards.IPromotionWizardConfiguration;
import com.ibm.team.enterprise.internal.promotion.ui.wizards.WorkItemPromotionWizard;
import com.ibm.team.enterprise.promotion.client.IPromotionClient;
import com.ibm.team.enterprise.promotion.common.build.PromotionBuildPropertyFactory;
import com.ibm.team.enterprise.promotion.ui.PromotionDefinitionQueryNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowNode;
import com.ibm.team.scm.common.IFlowNodeHandle;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

/**
 * PromoteWIAction implements the Promote Work Items action
 */
public class PromoteWIAction implements IAction {
    /**
     * Both fields are set only in the constructor. The selection is used both to seed the wizard
     * and to choose the promotion definition.
     */
    private Shell                shell;
    private IStructuredSelection selection;

    /**
     * Creates a PromoteWIAction object
     * 
     * @param shell
     *            parent shell (if any)
     * @param selection
     *            selected objects
     */
    public PromoteWIAction(Shell shell, IStructuredSelection selection) {
        this.shell = shell;
        this.selection = selection;
    }

    /**
     * Disregards this action's listeners
     */
    public void addPropertyChangeListener(IPropertyChangeListener listener) {
    }

    /**
     * Returns this action's keyboard accelerator
     * 
     * @return 0 by default
     */
    public int getAccelerator() {
        return 0;
    }

    /**
     * Returns this action's definition
     * 
     * @return null by default
     */
    public String getActionDefinitionId() {
        return null;
    }

    /**
     * Returns this action's description
     * 
     * @return null by default
     */
    public String getDescription() {
        return null;
    }

    /**
     * Returns this action's disabled image descriptor
     * 
     * @return null by default
     */
    public ImageDescriptor getDisabledImageDescriptor() {
        return null;
    }

    /**
     * Returns this action's help listener
     * 
     * @return null by default
     */
    public HelpListener getHelpListener() {
        return null;
    }

    /**
     * Returns this action's hover image descriptor
     * 
     * @return null by default
     */
    public ImageDescriptor getHoverImageDescriptor() {
        return null;
    }

    /**
     * Returns this action's ID
     * 
     * @return the promote.wi.action string
     */
    public String getId() {
        // This is the only non-null identifier this action reports; setId below does not change
        // it.
        return "promote.wi.action"; //$NON-NLS-1$
    }

    /**
     * Returns this action's image descriptor
     * 
     * @return null by default
     */
    public ImageDescriptor getImageDescriptor() {
        return null;
    }

    /**
     * Returns this action's menu creator
     * 
     * @return null by default
     */
    public IMenuCreator getMenuCreator() {
        return null;
    }

    /**
     * Returns this action's style
     * 
     * @return 0 by default
     */
    public int getStyle() {
        return 0;
    }

    /**
     * Returns this action's text
     * 
     * @return translated PromoteWIAction text
     */
    public String getText() {
        // The label comes from the translated message bundle, and setText cannot change it.
        return Messages.PromotionAction_WorkItems;
    }

    /**
     * Returns this action's tool tip text
     * 
     * @return null by default
     */
    public String getToolTipText() {
        return null;
    }

    /**
     * Returns this action's checked state
     * 
     * @return false by default
     */
    public boolean isChecked() {
        return false;
    }

    /**
     * Returns this action's enabled state
     * 
     * @return true by default
     */
    public boolean isEnabled() {
        // The action is always enabled, because setEnabled is ignored.
        return true;
    }

    /**
     * Returns whether this action is handled
     * 
     * @return true by default
     */
    public boolean isHandled() {
        return true;
    }

    /**
     * Disregards this action's listeners
     */
    public void removePropertyChangeListener(IPropertyChangeListener listener) {
    }

    /**
     * Performs this action
     */
    public void run() {
        WorkItemPromotionWizard wizard = new WorkItemPromotionWizard(selection);
        WizardDialog wizardDialog = new WizardDialog(shell, wizard);
        wizardDialog.create();

        // Cancelling the wizard ends the action before any promotion request is made.
        if (wizardDialog.open() == Dialog.CANCEL) {
            return;
        }

        // With no configuration, the action ends without promoting and without any message.
        IPromotionWizardConfiguration config = wizard.getConfiguration();
        if (config != null) {
            /*
             * Local files for the promotion build's HTML report and XML
             * progress output.
             */

            File htmlPreviewFile = new File("c:/report.html"); //$NON-NLS-1$
            File xmlPreviewFile = new File("c:/report.xml"); //$NON-NLS-1$

            // These options are copied into locals before forking, so the worker thread uses the
            // values chosen in the wizard.
            boolean promoteSourceOnly = config.isSourceOnly();
            boolean includeWorkItemChildren = config.isIncludeChildren();
            boolean isConsiderIgnoreChanges = config.isConsiderIgnoreChanges();
            boolean isIncludeImpactedFiles = config.isIncludeImpactedFiles();
            String[] excludedImpactedFiles = config.getExcludedImpactedFiles();

            final List<IWorkItemHandle> selectedHandles = config.getSelectionResult();
            final ITeamRepository targetRepository = config.getTeamRepository();

            // The promotion client comes from the repository chosen in the wizard, which may
            // differ from the selection's repository.
            final IPromotionClient promotionClient = (IPromotionClient) targetRepository.getClientLibrary(IPromotionClient.class);

            Object selectedElement = selection.getFirstElement();
            // A promotion definition node selected in the tree takes precedence over the
            // definition chosen in the wizard.
            final IBuildDefinition promotionDefinition = selectedElement instanceof PromotionDefinitionQueryNode //
                            ? ((PromotionDefinitionQueryNode) selection.getFirstElement()).getBuildDefinition()
                            : config.getChosenDefinition();

            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
            // The page is captured here on the UI thread because getActiveWorkbenchWindow returns
            // null when called from a non-UI thread. A null page later suppresses opening the
            // report work item.
            final IWorkbenchPage activePage = (window != null) ? window.getActivePage() : null;

            IProgressService service = PlatformUI.getWorkbench().getProgressService();

            try {
                // The first argument forks the runnable off the UI thread and the second makes it
                // cancellable. All UI work inside must therefore go through Display.asyncExec.
                service.run(true, true, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                        try {
                            if (selectedHandles != null) {
                                // Every server and fetch call below is given this same monitor of
                                // 100 units.
                                SubMonitor progress = SubMonitor.convert(monitor, 100);
                                IWorkItemHandle[] workItemHandles = selectedHandles.toArray(new IWorkItemHandle[selectedHandles.size()]);

                                /*
                                 * Convert the promotion options into the
                                 * string array passed to the server. The
                                 * fourth value is always false.
                                 */

                                String[] properties = new String[6];
                                // Order matters: the server reads these values by index. Index 0
                                // is the inverse of source-only, so "true" means outputs are
                                // promoted as well as source.
                                properties[0] = String.valueOf(!promoteSourceOnly);
                                properties[1] = String.valueOf(includeWorkItemChildren);
                                properties[2] = String.valueOf(isConsiderIgnoreChanges);
                                properties[3] = String.valueOf(false);
                                properties[4] = String.valueOf(isIncludeImpactedFiles);

                                // Index 5 is filled only when impacted files are included and the
                                // exclusion list is non-empty; otherwise it is null. Each entry is
                                // followed by a space, so {"a.cbl", "b.cpy"} becomes "a.cbl b.cpy
                                // ".
                                if (isIncludeImpactedFiles && excludedImpactedFiles != null && excludedImpactedFiles.length != 0) {
                                    StringBuilder buf = new StringBuilder(100);
                                    for (String next : excludedImpactedFiles) {
                                        buf.append(next);
                                        buf.append(' ');
                                    }
                                    properties[5] = buf.toString();
                                } else {
                                    properties[5] = null;
                                }

                                List<IBuildProperty> originalBuildProperties = promotionDefinition.getProperties();
                                // This list is filtered in place by removeUnwantedProperties, so
                                // the wizard's working copy loses those entries too.
                                List<IBuildProperty> workingCopyBuildProperties = wizard.getWorkingCopyProperties();
                                List<IBuildProperty> deletedBuildProperties = new ArrayList<IBuildProperty>();

                                // This runs before the deletion check below, so any of the
                                // filtered names present on the original definition ends up in the
                                // deleted list sent to the server.
                                removeUnwantedProperties(workingCopyBuildProperties);

                                // Build properties that were deleted will be
                                // passed in the call to the server promote.
                                for (IBuildProperty originalProperty : originalBuildProperties) {
                                    // Properties are matched by name only, so a property whose
                                    // value changed in the wizard is not counted as deleted.
                                    boolean deleted = true;
                                    for (IBuildProperty newProperty : workingCopyBuildProperties) {
                                        if (newProperty.getName().equals(originalProperty.getName())) {
                                            deleted = false;
                                            break;
                                        }
                                    }
                                    if (deleted) {
                                        deletedBuildProperties.add(originalProperty);
                                    }
                                }

                                IBuildProperty[] newProperties = workingCopyBuildProperties.toArray(new IBuildProperty[workingCopyBuildProperties.size()]);
                                IBuildProperty[] deletedProperties = deletedBuildProperties.toArray(new IBuildProperty[deletedBuildProperties.size()]);

                                // ensure value is final
                                final Object resultItem = promotionClient.promoteWorkItems6(workItemHandles, promotionDefinition, properties, newProperties, deletedProperties, htmlPreviewFile, xmlPreviewFile, progress);

                                // If the promotion build was successfully
                                // triggered and the user selected the "open" option
                                // for this build in the promotion build dialog,
                                // open an editor for the build's report work item.
                                if (resultItem != null && resultItem instanceof IWorkItemHandle && config.isOpenReportWorkItem() && activePage != null) {
                                    Display.getDefault().asyncExec(new Runnable() {
                                        @Override
                                        public void run() {
                                            WorkItemUI.openEditor(activePage, resultItem);
                                        }
                                    });
                                }

                                // Determine the promotion component property
                                // definition ID. Use it to retrieve the target build
                                // definition ID from its list of configuration
                                // properties
                                String promotionElementId = PromotionBuildPropertyFactory.getInstance().resolvePropertyId("com.ibm.team.enterprise.promotion.build", promotionDefinition); //$NON-NLS-1$
                                // The target build definition's UUID is read from the promotion
                                // definition's configuration property. The dependency build it
                                // identifies supplies the build workspace.
                                String targetBuildUUID = promotionDefinition.getConfigurationPropertyValue(promotionElementId, "team.enterprise.promotion.targetDefinition", null); //$NON-NLS-1$
                                IBuildDefinitionHandle handle = (IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(targetBuildUUID), null);

                                // Then fetch the target build definition with its dependency
                                // build properties seen by the server
                                IBuildDefinition definition = (IBuildDefinition) targetRepository.itemManager().fetchCompleteItem(handle, 0, progress);

                                // From the target build definition, access the
                                // workspace UUID for this promotion component
                                String workspaceElementId = DependencyBuildPropertyFactory.getInstance().resolvePropertyId("teamz.scm.workspaceUUID", definition); //$NON-NLS-1$
                                // The workspace UUID lives on the target definition, not on the
                                // promotion definition, which is why the target is fully fetched
                                // first.
                                String buildWorkspaceUUID = definition.getPropertyValue(workspaceElementId, null);
                                IWorkspaceHandle wsHandle = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(buildWorkspaceUUID), null);

                                // From the workspace UUID referenced by this
                                // promotion component, we can use the SCM APIs
                                // to obtain the stream information that will be
                                // used during the delivery and finally use all
                                // of this information to alert the user to the
                                // target workspace/stream
                                IWorkspaceManager wsManager = SCMPlatform.getWorkspaceManager(targetRepository);
                                IWorkspaceConnection wsConnection = wsManager.getWorkspaceConnection(wsHandle, progress);
                                IFlowTable flowTable = wsConnection.getFlowTable();
                                // The stream shown to the user is whatever the build workspace
                                // currently delivers to.
                                IFlowEntry flowEntry = flowTable.getCurrentDeliverFlow();
                                IFlowNodeHandle flowHandle = flowEntry.getFlowNode();
                                IFlowNode flowNode = (IFlowNode) targetRepository.itemManager().fetchCompleteItem(flowHandle, 0, progress);
                                String streamName = null;
                                // streamName stays null unless the current deliver target is a
                                // stream. String concatenation then shows the text "null" in the
                                // dialog.
                                if (flowNode instanceof IWorkspace) {
                                    IWorkspace flowWorkspace = (IWorkspace) flowNode;
                                    if (flowWorkspace.isStream()) {
                                        streamName = flowWorkspace.getName();
                                    }
                                }
                                String messageString = Messages.PromotionAction_ConfirmationDialog_Message_Stream + "\n\n   " + streamName; //$NON-NLS-1$
                                // This reads the same option as promoteSourceOnly. The build
                                // definition is named only when outputs are promoted too.
                                if (!config.isSourceOnly()) {
                                    // Also name the promotion build
                                    // definition.
                                    messageString += "\n\n" + Messages.PromotionAction_ConfirmationDialog_Message_Build + "\n\n   " + promotionDefinition.getId() + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$
                                }
                                final String dialogString = messageString;
                                // Both steps run on the UI thread. The information dialog blocks,
                                // so the build history opens only after the user dismisses it.
                                Display.getDefault().asyncExec(new Runnable() {
                                    public void run() {
                                        MessageDialog.openInformation(shell, Messages.PromotionAction_ConfirmationDialog_Title, dialogString);
                                        // Alert the user and offer the chance to view
                                        // the newly created build results

                                        Action action = new ShowHistoryAction(promotionDefinition, null);
                                        // this will show the build history
                                        // of the promotion definition
                                        action.run();
                                    }
                                });
                            }
                        } catch (TeamRepositoryException e) {
                            // Wrapping lets service.run rethrow the failure, so the catch below
                            // can show the underlying message in an error dialog.
                            throw new InvocationTargetException(e);
                        }
                    }
                });
            } catch (InvocationTargetException e) {
                // The runnable wraps only TeamRepositoryException, so this dialog shows that
                // exception's localized message.
                MessageDialog.openError(shell, Messages.PromotionAction_ErrorDialog_Title, e.getTargetException().getLocalizedMessage());
            } catch (InterruptedException e) {
                // Don't do anything if the user stopped the requested
                // operation
            }
        }
    }

    /**
     * These are properties that are copied over from the source promotion
     * build definition. We do not want the promotion of work items to move
     * over these properties.
     * 
     * @param workingCopyBuildProperties
     *            the properties to filter in place
     */
    private void removeUnwantedProperties(List<IBuildProperty> workingCopyBuildProperties) {
        // The iterator's remove is used so entries can be dropped while iterating without a
        // ConcurrentModificationException.
        Iterator<IBuildProperty> it = workingCopyBuildProperties.iterator();
        while (it.hasNext()) {
            String name = it.next().getName();
            // Only these three exact names are removed. Names are compared case-sensitively, and a
            // null name never matches.
            if ("team.enterprise.promotion.componentList".equals(name) || "teamz.build.dependency.previewBuild".equals(name) || "buildLabelPrefix".equals(name)) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                it.remove();
            }
        }
    }

    /**
     * Performs this action
     * 
     * @param event
     *            ignored
     */
    public void runWithEvent(Event event) {
        // The event is ignored, so running from a menu or a key press behaves like run().
        run();
    }

    /**
     * All setters are no-ops, so every getter keeps returning its fixed value whatever the
     * framework sets.
     */
    public void setAccelerator(int keycode) {
    }

    public void setActionDefinitionId(String id) {
    }

    public void setChecked(boolean checked) {
    }

    public void setDescription(String text) {
    }

    public void setDisabledImageDescriptor(ImageDescriptor newImage) {
    }

    public void setEnabled(boolean enabled) {
    }

    public void setHelpListener(HelpListener listener) {
    }

    public void setHoverImageDescriptor(ImageDescriptor newImage) {
    }

    public void setId(String id) {
    }

    public void setImageDescriptor(ImageDescriptor newImage) {
    }

    public void setMenuCreator(IMenuCreator creator) {
    }

    public void setText(String text) {
    }

    public void setToolTipText(String text) {
    }
}
