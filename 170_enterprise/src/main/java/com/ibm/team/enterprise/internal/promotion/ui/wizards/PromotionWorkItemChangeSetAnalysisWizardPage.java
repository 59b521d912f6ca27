/*
 * Lets the user review the change sets that the promotion client's gap check returns for the
 * selected work items, and choose work items to add to the promotion. When the page is shown with
 * changed settings, a background job calls checkForGaps and builds a tree: top-level change sets,
 * each with its linked work items, each with that work item's own change sets. A UI job then shows
 * the tree in a checkbox viewer. Checking a work item records its UUID in selectedWorkItems and
 * adds its handle to the configuration's additional work items, and the same check is mirrored
 * onto every other branch that holds that work item. Checking a change set that has no work item
 * opens a picker and links the chosen work items in another job. gapFillers and treeInputRoot are
 * written by background jobs and read by UI jobs, label providers and listeners.
 */
package com.ibm.team.enterprise.internal.promotion.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.enterprise.automation.common.internal.summary.NodeFactory;
import com.ibm.team.enterprise.automation.common.summary.IChangeSetNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.common.summary.IWorkItemNode;
import com.ibm.team.enterprise.automation.internal.ui.wizards.SummaryTreeContentProvider;
import com.ibm.team.enterprise.automation.internal.ui.wizards.SummaryTreeLabelProvider;
import com.ibm.team.enterprise.automation.ui.AutomationUIPlugin;
import com.ibm.team.enterprise.automation.ui.AutomationUtil;
import com.ibm.team.enterprise.build.client.promotion.IPromotionClient;
import com.ibm.team.enterprise.internal.promotion.ui.PromotionUIPlugin;
import com.ibm.team.enterprise.internal.promotion.ui.nls.Messages;
import com.ibm.team.enterprise.internal.promotion.ui.utils.BuildUtils;
import com.ibm.team.filesystem.client.workitems.IFileSystemWorkItemManager;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.workitempicker.WorkItemSelectionDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.TreeColumnViewerLabelProvider;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.UIJob;

public class PromotionWorkItemChangeSetAnalysisWizardPage extends WizardPage {
    
    /**
     * Adds two cues to the shared summary labels: a warning overlay on top-level change sets that
     * no checked work item covers, and a marker text on nested change sets whose UUID is not among
     * gapFillers.
     */
    private class GapTreeLabelProvider extends SummaryTreeLabelProvider {
        
      @Override
      public Image getImage(Object element) {
        Image baseImage = super.getImage(element);
        // With no base image there is nothing to overlay, so the null is passed through unchanged.
        if (baseImage == null) {
          return baseImage;
        } 
        
        if (element instanceof IChangeSetNode) {
          // A parent of type ISummaryNode means this is a top-level row, a direct child of
          // treeInputRoot; nested change sets under work items never get the overlay.
          if (((IChangeSetNode) element).getParent() instanceof ISummaryNode) {
            // A row that is neither checked nor grayed has none of its work items selected, which
            // is the same test updateWarningVisibility uses for the banner.
            if (!treeViewer.getChecked(element) && !treeViewer.getGrayed(element)) {
              // The overlay is built once, from the first base image seen, and is then reused for
              // every warned row; this page owns it and frees it in dispose().
              if (changeSetWarningImage == null) {
                ImageDescriptor warningImage = PlatformUI.getWorkbench()
                    .getSharedImages().getImageDescriptor(ISharedImages.IMG_DEC_FIELD_WARNING);
                DecorationOverlayIcon decoIcon = new DecorationOverlayIcon(baseImage, warningImage, IDecoration.TOP_LEFT);
                changeSetWarningImage = decoIcon.createImage();
              }

              return changeSetWarningImage;
            }
          }
        }
        
        return baseImage;
      }
        
      @Override
      public String getText(Object element) {
        String baseText = super.getText(element);
        // gapFillers is null while an analysis is running, because runAnalysis clears it, so no
        // marker text is added then.
        if (gapFillers != null && element instanceof IChangeSetNode) {
          if (!(((IChangeSetNode) element).getParent() instanceof IWorkItemNode)) {
            // only do this for change sets associated with work items
            return baseText;
          }
            
          UUID uuid = ((IChangeSetNode) element).getNodeId();
          boolean isInGap = false;
          // A linear scan per label; for a change set under a work item, a match means it was one
          // of the change sets returned by the gap check.
          for (IChangeSetHandle gapFiller : gapFillers) {
            if (uuid.equals(gapFiller.getItemId())) {
              isInGap = true;
              break;
            }
          }
            
          if (!isInGap) {
            // For example, a work item linked to gap change set A that also owns change set B
            // shows B under it with the marker text, and A without it.
            return NLS.bind(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_CHANGE_SET_NOT_IN_GAP, baseText);
          }
        }
            
        return baseText;
      }
    }

    private IPromotionWizardConfiguration configuration;
    
    /**
     * Result of checkForGaps. Null means no analysis has finished or the call failed, and an empty
     * array means none were found. It is set on the analysis job's thread.
     */
    private IChangeSetHandle[] gapFillers;
    /**
     * Root of the tree model, rebuilt from scratch by updateInput on every analysis; nodes under
     * it are added or cleared by background jobs.
     */
    private ISummaryNode treeInputRoot;

    private ILinkManager linkManager;
    /**
     * UUIDs of the work items checked in the tree. They survive a rerun so setInitialCheckedStates
     * can re-check them, and any that no longer appear in the new tree are dropped.
     */
    private List<UUID> selectedWorkItems;
    /**
     * Snapshot from createSettingsState taken the last time analysis ran on show; null forces a
     * new analysis the next time the page becomes visible.
     */
    private String previousSettings;
    /**
     * The most recent analysis job, kept so a rerun or dispose() can cancel it.
     */
    private Job currentJob;
    
    private Composite dialogAreaComposite;
    private Label mainMessage;
    private Composite rerunComposite;
    private Composite gapHandlingComposite;
    private CheckboxTreeViewer treeViewer;
    /**
     * Kept in a field so setInitialCheckedStates can call it directly, because programmatic
     * setChecked calls on a CheckboxTreeViewer do not notify check-state listeners.
     */
    private GapTreeCheckStateListener checkStateListener;
    private Composite warningComposite;
    /**
     * Lazily created by GapTreeLabelProvider and disposed in dispose(); null until the first
     * warned row is drawn.
     */
    private Image changeSetWarningImage;
    
    public PromotionWorkItemChangeSetAnalysisWizardPage(Shell parent, IPromotionWizardConfiguration config) {
        super("Work Item Change Set Analysis Page"); //$NON-NLS-1$
        configuration = config;
        // The link manager is fetched once here and then passed to the link-query helpers on every
        // tree build.
        linkManager = (ILinkManager) config.getTeamRepository().getClientLibrary(ILinkManager.class);
        selectedWorkItems = new ArrayList<UUID>();
        setImageDescriptor(PromotionUIPlugin.getImageDescriptor("icons/wizban/promotionsummary_wizban.gif"));         //$NON-NLS-1$
    }
    
    /**
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Builds a status label, the gap area (hidden until gaps are found) and the rerun link
        // area; runAnalysis later toggles their visibility and relayouts dialogAreaComposite.
        setTitle(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_TITLE);
        setDescription(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_DESC);
        
        dialogAreaComposite = new Composite(parent, SWT.NONE);
        GridLayoutFactory.fillDefaults().numColumns(1).applyTo(dialogAreaComposite);
        // The 400 width hint gives the wrapping labels inside a fixed width to wrap against,
        // instead of one long line.
        GridDataFactory.fillDefaults().grab(true, true).hint(400, SWT.DEFAULT).applyTo(dialogAreaComposite);
        
        mainMessage = new Label(dialogAreaComposite, SWT.WRAP);
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.TOP).applyTo(mainMessage);
        
        createGapHandlingComposite(dialogAreaComposite);
        
        rerunComposite = new Composite(dialogAreaComposite, SWT.NONE);
        GridLayoutFactory.fillDefaults().applyTo(rerunComposite);
        GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(rerunComposite);
        
        Link rerunLink = new Link(rerunComposite, SWT.LEFT);
        rerunLink.setText("<a>" + Messages.PromotionWorkItemChangeSetAnalysisWizardPage_RERUN_ANALYSIS_LINK + "</a>"); //$NON-NLS-1$//$NON-NLS-2$
        rerunLink.addSelectionListener(new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
            // The link reruns the analysis directly, without comparing settings as setVisible
            // does.
            runAnalysis();
          }
        });
        
        GridDataFactory.fillDefaults().grab(true, false).indent(0, 15).align(SWT.BEGINNING, SWT.BOTTOM).applyTo(rerunLink);

        Label rerunLabel = new Label(rerunComposite, SWT.WRAP);
        rerunLabel.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_RERUN_ANALYSIS_DESC);
        GridDataFactory.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.TOP).applyTo(rerunLabel);
        
        setControl(dialogAreaComposite);
    }
    
    private void createGapHandlingComposite(Composite parent) {
      gapHandlingComposite = new Composite(parent, SWT.NONE);
      GridLayoutFactory.fillDefaults().applyTo(gapHandlingComposite);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(gapHandlingComposite);
      
      Composite warningAndToolbarComposite = new Composite(gapHandlingComposite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(warningAndToolbarComposite);
      GridDataFactory.fillDefaults().grab(true, false).indent(0, 10).applyTo(warningAndToolbarComposite);
      
      warningComposite = new Composite(warningAndToolbarComposite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(warningComposite);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.BOTTOM).hint(400, SWT.DEFAULT).applyTo(warningComposite);
      // Hidden at first; updateWarningVisibility shows it whenever some top-level change set is
      // neither checked nor grayed.
      warningComposite.setVisible(false);
      
      Label warningImage = new Label(warningComposite, SWT.NONE);
      warningImage.setImage(JFaceResources.getImage("dialog_messasge_warning_image")); //$NON-NLS-1$
      Label warningMessage = new Label(warningComposite, SWT.WRAP);
      GridDataFactory.fillDefaults().align(SWT.BEGINNING, SWT.BOTTOM).applyTo(warningImage);
      warningMessage.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_GAPS_REMAIN);
      GridDataFactory.fillDefaults().grab(true, false).align(SWT.BEGINNING, SWT.BOTTOM).applyTo(warningMessage);
      
      ToolBar treeToolBar = new ToolBar(warningAndToolbarComposite, SWT.FLAT | SWT.HORIZONTAL);
      GridDataFactory.fillDefaults().grab(false, false).align(SWT.END, SWT.BOTTOM).applyTo(treeToolBar);
      
      ToolItem expandItem = new ToolItem(treeToolBar, SWT.FLAT | SWT.PUSH);
      expandItem.setImage(AutomationUIPlugin.getImage("icons/obj16/expandall_small.gif")); //$NON-NLS-1$
      expandItem.setToolTipText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_EXPANDALL);
      expandItem.addListener(SWT.Selection, new Listener() {
          public void handleEvent(Event event) {
            treeViewer.expandAll();
          } 
      });
      
      ToolItem collapseItem = new ToolItem(treeToolBar, SWT.FLAT | SWT.PUSH);
      collapseItem.setImage(AutomationUIPlugin.getImage("icons/obj16/collapseall_small.gif"));  //$NON-NLS-1$
      collapseItem.setToolTipText(com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_COLLAPSEALL);
      collapseItem.addListener(SWT.Selection, new Listener() {
          public void handleEvent(Event event) {
            treeViewer.collapseAll();
          } 
      });
      
      treeViewer = new CheckboxTreeViewer(gapHandlingComposite);
      GridDataFactory.fillDefaults().grab(true, true).applyTo(treeViewer.getTree());     
      // The label provider is wrapped so per-row tooltip text can be given; those tooltips only
      // appear because ColumnViewerToolTipSupport is enabled further below.
      treeViewer.setLabelProvider(new TreeColumnViewerLabelProvider(new GapTreeLabelProvider()) {
          public String getToolTipText(Object element) {
            if (!(element instanceof INode)) {
              return null;
            }
            
            INode node = (INode) element;
            if (node.getType() == INode.Type.CHANGESET) {
              // A change set with exactly one child whose id is null holds the placeholder node
              // that createLinkedWorkItemNodes adds when no work item is linked.
              if (node.getChildren().size() == 1 && ((INode) node.getChildren().get(0)).getNodeId() == null) {
                return Messages.PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_NO_WORKITEM_ASSOCIATED;
              } else if (node.getParent().getType() == INode.Type.WORKITEM) {
                return Messages.PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_CHANGESET;
              } else if (!treeViewer.getChecked(node) && !treeViewer.getGrayed(node)) {
                return Messages.PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_SELECT_A_WORKITEM;
              }
            } else if (node.getType() == INode.Type.WORKITEM && node.getNodeId() == null) {
              return Messages.PromotionWorkItemChangeSetAnalysisWizardPage_TOOLTIP_NO_WORKITEM_ASSOCIATED;
            }
            
            return null;
          }
          
          public boolean useNativeToolTip(Object object) {
            return true;
          }
      });
      
      treeViewer.setContentProvider(new SummaryTreeContentProvider());
      
      checkStateListener = new GapTreeCheckStateListener();
      treeViewer.addCheckStateListener(checkStateListener);
      ColumnViewerToolTipSupport.enableFor(treeViewer);
      
      Composite viewChangesComposite = new Composite(gapHandlingComposite, SWT.NONE);
      GridLayoutFactory.fillDefaults().numColumns(2).applyTo(viewChangesComposite);
      GridDataFactory.fillDefaults().grab(true, false).hint(400, SWT.DEFAULT).applyTo(viewChangesComposite);
      
      Label viewChangesImage = new Label(viewChangesComposite, SWT.NONE);
      viewChangesImage.setImage(AutomationUIPlugin.getImage("icons/obj16/assocchgset_obj.gif")); //$NON-NLS-1$
      GridDataFactory.swtDefaults().align(SWT.BEGINNING, SWT.TOP).span(1, 2).applyTo(viewChangesImage);
      
      Link viewChangesLink = new Link(viewChangesComposite, SWT.WRAP);
      GridDataFactory.swtDefaults().grab(false, false).applyTo(viewChangesLink);
      viewChangesLink.setText("<a>" + com.ibm.team.enterprise.automation.internal.ui.nls.Messages.AbstractAutomationWorkItemSummaryWizardPage_SUMMARYTREE_TOOLBAR_VIEWCHANGESET + "</a>"); //$NON-NLS-1$ //$NON-NLS-2$
      viewChangesLink.addSelectionListener(new SelectionAdapter() {
        
        public void widgetSelected(SelectionEvent e) {
          // Before the first analysis has built a tree there is nothing to open.
          if (treeInputRoot == null) {
            return;
          }
          
          List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
          // The seen set stops duplicates, since one change set can appear at top level and again
          // under a work item. For example, gap change set A linked to work item W whose change
          // sets are A and B yields A and B once each. Nodes are keyed by id, so the null-id
          // placeholder nodes are also visited only once, which drops nothing because they have no
          // children.
          collectChangeSets(treeInputRoot, changeSets, new HashSet<UUID>());

          // The changes are shown against the target stream that BuildUtils derives from the
          // chosen build definition.
          IWorkspaceHandle targetStreamHandle = BuildUtils.getTargetStream(configuration.getChosenDefinition(), configuration.getTeamRepository());
          AutomationUtil.openInChangeExplorer(changeSets, targetStreamHandle, configuration.getTeamRepository(), getShell());
        }
        
        private void collectChangeSets(INode node, List<IChangeSetHandle> changeSets, Set<UUID> seen) {
          if (seen.contains(node.getNodeId())) {
              return;
          }
            
          seen.add(node.getNodeId());
          
          if (node.getType() == INode.Type.CHANGESET) {
            // Handles are made from the node id with no state id, one per distinct change set, in
            // depth-first tree order.
            changeSets.add((IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(node.getNodeId(), null));
          }
          
          for (INode kid : node.getChildren()) {
            collectChangeSets(kid, changeSets, seen);
          }
        }
      });
      
      Label viewChangesDesc = new Label(viewChangesComposite, SWT.WRAP);
      viewChangesDesc.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_VIEW_CHANGESETS_DESC);
      GridDataFactory.swtDefaults().grab(true, false).align(SWT.BEGINNING, SWT.TOP).applyTo(viewChangesDesc);
    }
    
    /**
     * Only change-set nodes with an id can be linked. After the picker closes, a background job
     * creates the links, rebuilds the node's children from the repository and then updates the
     * tree on the UI thread.
     */
    private void associateWorkItems(final INode node) {
      if (!(node instanceof IChangeSetNode) || node.getNodeId() == null) {
        return;
      }
      
      // This local array hides the selectedWorkItems UUID field, and it is the array that the job
      // below passes to createLink.
      IWorkItemHandle[] selectedWorkItems = WorkItemSelectionDialog.getWorkItems(getShell(), configuration.getTeamRepository());
      // Cancelling the picker or choosing nothing leaves the tree and links as they were.
      if (selectedWorkItems == null || selectedWorkItems.length <= 0) {
        return;
      }
      
      Job job = new Job(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATING_WORKITEMS_JOB) {
        protected IStatus run(IProgressMonitor monitor) {
          try {
            IFileSystemWorkItemManager workItemManager = (IFileSystemWorkItemManager) 
                configuration.getTeamRepository().getClientLibrary(IFileSystemWorkItemManager.class);
            IChangeSetHandle csHandle = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(node.getNodeId(), null);
            workItemManager.createLink(null, csHandle, selectedWorkItems, monitor);
            
            // Only the comment and last-changed date are fetched, the same properties updateInput
            // uses, which is enough to rebuild the node's children.
            IChangeSet changeSet = (IChangeSet) configuration.getTeamRepository().itemManager().fetchPartialItem(
                csHandle, 0, Arrays.asList(new String[] {IChangeSet.COMMENT_PROPERTY, IChangeSet.LAST_CHANGED_DATE_PROPERTY}), monitor);
            // The old children, normally just the placeholder node, are removed first so the
            // rebuild adds the new work item nodes without leaving the placeholder behind.
            node.getChildren().clear();
            createLinkedWorkItemNodes(changeSet, node, configuration.getTeamRepository(), linkManager, monitor);
            
            UIJob uiJob = new UIJob(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_UPDATING_UI_JOB) {
              public IStatus runInUIThread(IProgressMonitor monitor) {
                // The wizard may have closed while the job ran; a disposed tree cannot be
                // refreshed.
                if (treeViewer.getTree().isDisposed()) {
                  return Status.CANCEL_STATUS;
                }
                
                treeViewer.refresh(node);
                // Every newly linked work item starts checked. handleWorkItemNodesChanged then
                // records each one and mirrors the check onto other branches, and the banner is
                // recomputed.
                treeViewer.setSubtreeChecked(node, true);
                handleWorkItemNodesChanged(node.getChildren());
                updateWarningVisibility();
                return Status.OK_STATUS;
              }
            };
            uiJob.schedule();
          } catch (final TeamRepositoryException e) {
            // The job still returns OK below, so the failure is reported only through this dialog,
            // posted to the UI thread because the job runs off it.
            e.printStackTrace();
            // Report the error on the UI thread
            getShell().getDisplay().asyncExec(new Runnable() {
              @Override
              public void run() {
                IStatus error = new Status(IStatus.ERROR,
                    "com.ibm.team.enterprise.promotion.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
                ErrorDialog.openError(getShell(),
                        Messages.PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATE_WORK_ITEM_ERROR_TITLE,
                        Messages.PromotionWorkItemChangeSetAnalysisWizardPage_ASSOCIATE_WORK_ITEM_ERROR_DESC, error,
                        IStatus.ERROR); 
              }
            });
          }
          
          return Status.OK_STATUS;
        }
      };
      
      job.schedule();
    }
    
    /**
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        // The analysis is rerun only when the settings string differs. For example, choosing the
        // same work items in a different order gives the same string, because createSettingsState
        // sorts them.
        super.setVisible(visible);
        if (visible) {
            String currSettings = createSettingsState();
            if (previousSettings == null || !previousSettings.equals(currSettings)) {
                previousSettings = currSettings;
                runAnalysis();
            }
            
            // The help context is attached each time the page is shown, using the id from
            // getHelpText.
            PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpText());
        }
    }
    
    /**
     * Not calling super leaves the page's stored previous page unset.
     */
    public void setPreviousPage(IWizardPage page) {
      // We don't care about our previous page.
    }
    
    public void runAnalysisOnNextView() {
        // Clearing the snapshot makes the next setVisible(true) see a change and rerun the
        // analysis.
        previousSettings = null;
    }
    
    /**
     * Resets the page to its running state, then schedules a job that calls checkForGaps and
     * builds the tree off the UI thread, then a UI job that shows the outcome. The configuration's
     * additional work items are cleared here and rebuilt when setInitialCheckedStates re-fires the
     * check listener for each remembered UUID.
     */
    protected void runAnalysis() {
        mainMessage.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_RUNNING_ANALYSIS_LABEL);
        rerunComposite.setVisible(false);
        gapHandlingComposite.setVisible(false);
        
        // Clearing gapFillers also makes the label provider stop adding marker text until the new
        // result arrives.
        gapFillers = null;
        configuration.getAdditionalWorkItems().clear();
        dialogAreaComposite.layout();

        // Only a job in the RUNNING state is cancelled here; the new job replaces it in currentJob
        // either way.
        if (currentJob != null && currentJob.getState() == Job.RUNNING) {
            currentJob.cancel();
        }
        
        Job job = new Job(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_RUNNING_ANALYSIS_LABEL) {
            @SuppressWarnings("synthetic-access")
            boolean canceled;
            
            protected IStatus run(IProgressMonitor monitor) {
                 // A one-element array lets the anonymous UIJob read the exception raised in this
                 // method.
                 final Exception[] caughtEx = new Exception[1];
                try {
                    if (canceled) {
                        return Status.CANCEL_STATUS;
                    }
                    
                    List<IWorkItemHandle> workItemHandles = configuration.getSelectionResult();
                    IPromotionClient promotionClient = (IPromotionClient)
                        configuration.getTeamRepository().getClientLibrary(IPromotionClient.class);
                    // The result is written to the shared field on this job's thread; the UI job
                    // scheduled below reads it.
                    gapFillers = promotionClient.checkForGaps(
                            workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]),
                            configuration.isIncludeChildren(),
                            (IBuildDefinitionHandle)configuration.getChosenDefinition().getItemHandle(),
                            monitor);
                    
                    // updateInput always replaces treeInputRoot, but it only fills the new root
                    // when gapFillers is non-empty.
                    updateInput(monitor);
                } catch (Exception e) {
                    // Cancellation is kept apart from other failures; the other failures are
                    // printed and then shown in mainMessage by the UI job.
                    if (e instanceof OperationCanceledException) {
                        canceled = true;
                    } else {
                      e.printStackTrace();
                      caughtEx[0] = e;
                    }
                }
                
                if (canceled) {
                    return Status.CANCEL_STATUS;
                }
                UIJob uiJob = new UIJob(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_UPDATING_UI_JOB) {
                    public IStatus runInUIThread(IProgressMonitor monitor) {
                        // Leaves the page alone if this job was cancelled meanwhile or if the
                        // page's widgets are already disposed.
                        if (canceled || mainMessage.isDisposed()) {
                            return Status.CANCEL_STATUS;
                        }
                        
                        // Checked in order: error, then null result, then empty result, then gaps.
                        // For example, if checkForGaps returned three handles but updateInput then
                        // threw, the error text wins and the tree is not shown.
                        if (caughtEx[0] != null) {
                          mainMessage.setText(NLS.bind(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_ANALYSIS_ERROR, caughtEx[0].getLocalizedMessage()));
                        } else if (gapFillers == null) {
                            mainMessage.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_ANALYSIS_FAILED);
                        } else if (gapFillers.length == 0) {
                            mainMessage.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_NO_GAPS_FOUND);
                        } else {
                            mainMessage.setText(Messages.PromotionWorkItemChangeSetAnalysisWizardPage_GAPS_FOUND);
                            // Checks can only be restored after setInput has created the tree
                            // items, so setInitialCheckedStates must come second.
                            treeViewer.setInput(treeInputRoot);
                            setInitialCheckedStates();
                            gapHandlingComposite.setVisible(true);
                        }
                        
                        updateWarningVisibility();
                        
                        rerunComposite.setVisible(true);
                        dialogAreaComposite.layout();
                        
                        return Status.OK_STATUS;
                    }};
                    uiJob.schedule();
                    
                    return Status.OK_STATUS;
            }
            
            /* (non-Javadoc)
             * @see org.eclipse.core.runtime.jobs.Job#canceling()
             */
            protected void canceling() {
                // The flag is set as well, because the job may be in its UI phase where the
                // monitor is no longer consulted.
                super.canceling();
                canceled = true;
            }
        };
        currentJob = job;
        currentJob.schedule();
    }
    
    /**
     * Shows the banner if any top-level change set is neither checked nor grayed. For example,
     * with three top-level rows where one has no checked work item, the banner appears; a grayed
     * row counts as partly handled. Nested nodes are not inspected.
     */
    private void updateWarningVisibility() {
      if (treeInputRoot == null) {
        return;
      }
      
      boolean visible = false;
      for (INode csNode : treeInputRoot.getChildren()) {
        if (!treeViewer.getChecked(csNode) && !treeViewer.getGrayed(csNode)) {
          visible = true;
          break;
        }
      }
      
      warningComposite.setVisible(visible);
    }
    
    private void updateInput(IProgressMonitor monitor) throws TeamRepositoryException {
        // A fresh root is made on every run, so nodes from an earlier analysis never mix with new
        // ones.
        treeInputRoot = NodeFactory.getInstance().createSummaryNode();
        
        if (gapFillers != null && gapFillers.length > 0) {
          // One bulk fetch resolves every returned handle, asking only for the comment and
          // last-changed date that the node labels need.
          List<IChangeSet> resolvedChangeSets = configuration.getTeamRepository().itemManager().fetchPartialItems(
              Arrays.asList(gapFillers), 0, Arrays.asList(new String[] {IChangeSet.COMMENT_PROPERTY, IChangeSet.LAST_CHANGED_DATE_PROPERTY}), monitor);
          
          for (IChangeSet gapFiller : resolvedChangeSets) {
            IChangeSetNode gapFillerNode = NodeFactory.getInstance().createChangeSetNode(treeInputRoot, gapFiller);
            createLinkedWorkItemNodes(gapFiller, gapFillerNode, configuration.getTeamRepository(), linkManager, monitor);
          }
          
          // Top-level rows are ordered by a case-sensitive String comparison of their labels.
          Collections.sort(treeInputRoot.getChildren(), new Comparator<INode>() {
            public int compare(INode object1, INode object2) {
              return object1.getLabel().compareTo(object2.getLabel());
            }
          });
        }
    }
    
    /**
     * Under changeSetNode, adds one node for each linked work item, and under each of those one
     * node for every change set linked to that work item. For example, change set A linked to W1,
     * where W1 links A and B, gives A > W1 > {A, B}. Every level is then sorted by label. Each
     * work item costs one more link query and fetch.
     */
    private void createLinkedWorkItemNodes(IChangeSet changeSet, INode changeSetNode, ITeamRepository repository, ILinkManager linkManager, IProgressMonitor monitor) throws TeamRepositoryException {
      List<IWorkItem> workItems = getWorkItemsForChangeSet(changeSet, linkManager, repository, monitor);
      if (workItems == null || workItems.size() == 0) {
        // The placeholder work item node has a null id, and that null is what the tooltip code and
        // the check listener use to recognize an unlinked change set.
        NodeFactory.getInstance().createWorkItemNode(changeSetNode, Messages.PromotionWorkItemChangeSetAnalysisWizardPage_NO_WORK_ITEM_ASSOCIATED);
        return;
      }
              
      for (IWorkItem wi : workItems) {
        IWorkItemNode wiNode = NodeFactory.getInstance().createWorkItemNode(changeSetNode, wi);
        
        List<IChangeSet> allChangeSets = getChangeSetsForWorkItem(wi, linkManager, repository, monitor);
        if (allChangeSets != null) {
          for (IChangeSet cs : allChangeSets) {
            NodeFactory.getInstance().createChangeSetNode(wiNode, cs);
          }
        }
    
        Collections.sort(wiNode.getChildren(), new Comparator<INode>() {
          public int compare(INode object1, INode object2) {
            return object1.getLabel().compareTo(object2.getLabel());
          }
        });
      }
      
      Collections.sort(changeSetNode.getChildren(), new Comparator<INode>() {
        public int compare(INode object1, INode object2) {
          return object1.getLabel().compareTo(object2.getLabel());
        }
      });
    }
    
    private List<IWorkItem> getWorkItemsForChangeSet(IChangeSet changeSet,
        ILinkManager linkManager, ITeamRepository repository,
        IProgressMonitor monitor) throws TeamRepositoryException {
      IReference reference = linkManager.referenceFactory()
          .createReferenceToItem(changeSet);
      // Looks up links of the change-set work-item type that have this change set as their source;
      // the targets are the work items.
      ILinkQueryPage results = linkManager.findLinksBySource(
        new String[] { "com.ibm.team.filesystem.workitems.change_set" }, //$NON-NLS-1$
        reference, monitor);
      // Collects the links from every remaining page of the query result, not just the first page.
      ILinkCollection links = results.getAllLinksFromHereOn();
      if (links.isEmpty()) {
        // Null rather than an empty list signals no links; createLinkedWorkItemNodes treats both
        // the same way.
        return null;
      }

      List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>(links.size());
      for (ILink link : links) {
        IReference reference2 = link.getTargetRef();
        Object resolved = reference2.resolve();
        // Targets that do not resolve to a work item handle are skipped, so links alone do not
        // guarantee a non-null result.
        if (resolved instanceof IWorkItemHandle) {
          workItemHandles.add((IWorkItemHandle) resolved);
        }
      }

      if (workItemHandles.isEmpty()) {
        return null;
      }

      // Only the summary and id are fetched, which is what the work item nodes display.
      return repository.itemManager().fetchPartialItems(
          workItemHandles, IItemManager.DEFAULT,
          Arrays.asList(new String[] { IWorkItem.SUMMARY_PROPERTY,
                                       IWorkItem.ID_PROPERTY }),
          monitor);
    }
    
    private List<IChangeSet> getChangeSetsForWorkItem(IWorkItem workItem,
        ILinkManager linkManager, ITeamRepository repository,
        IProgressMonitor monitor) throws TeamRepositoryException {
      IReference reference = linkManager.referenceFactory()
          .createReferenceToItem(workItem);
      // The mirror of getWorkItemsForChangeSet: links of the same type with this work item as
      // their target, read from the source side.
      ILinkQueryPage results = linkManager.findLinksByTarget(
          new String[] { "com.ibm.team.filesystem.workitems.change_set" }, //$NON-NLS-1$
          reference, monitor);
      ILinkCollection links = results.getAllLinksFromHereOn();
      if (links.isEmpty()) {
          return null;
      }

      List<IChangeSetHandle> changeSetHandles = new ArrayList<IChangeSetHandle>(
          links.size());
      for (ILink link : links) {
        IReference reference2 = link.getSourceRef();
        Object resolved = reference2.resolve();
        if (resolved instanceof IChangeSetHandle) {
          changeSetHandles.add((IChangeSetHandle) resolved);
        }
      }
      
      // A null return makes createLinkedWorkItemNodes leave the work item node with no children.
      if (changeSetHandles.isEmpty()) {
        return null;
      }

      return repository.itemManager().fetchPartialItems(
          changeSetHandles,
          IItemManager.DEFAULT,
          Arrays.asList(new String[] { IChangeSet.COMMENT_PROPERTY,
              IChangeSet.LAST_CHANGED_DATE_PROPERTY }),
          monitor);
    }
        
    /**
     * Builds a string that changes whenever an input to the analysis changes. For example,
     * include-children true, definition D and work items W2 and W1 give "true|D|W1,W2,". When no
     * definition is chosen, its segment is left out.
     */
    private String createSettingsState() {
        StringBuilder buf = new StringBuilder(100);
        buf.append(configuration.isIncludeChildren());
        buf.append('|');
        if (configuration.getChosenDefinition() != null) {
            buf.append(configuration.getChosenDefinition().getItemId().getUuidValue());
            buf.append('|');
        }
        
        // The selection is copied before sorting by UUID, so the configuration's own list keeps
        // its order and the string does not depend on selection order.
        List<IWorkItemHandle> sortedWorkItems = new ArrayList<IWorkItemHandle>(configuration.getSelectionResult());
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
     * Help ID to use for this page.
     * 
     * @return the help context id to use for this page
     */
    protected String getHelpText() {
        return "com.ibm.team.build.ui.wizard_enterprise_promotion_workitem_analysis"; //$NON-NLS-1$
    }
        
    public void performHelp() {
        PlatformUI.getWorkbench().getHelpSystem().displayHelp(getHelpText());
    }
    
    @Override
    public void dispose() {
      // Cancelling the job stops a pending analysis, and its UI job then sees the disposed widgets
      // and returns cancel status.
      super.dispose();
      
      if (currentJob != null) {
        currentJob.cancel();
      }
      
      if (changeSetWarningImage != null) {
        changeSetWarningImage.dispose();
        changeSetWarningImage = null;
      }
    }
    
    /**
     * Restores checks after a rerun. For each remembered UUID, the first matching work item node
     * under any top-level change set is checked and the listener is fired by hand so mirroring and
     * bookkeeping run. UUIDs with no match are removed through the iterator. Because a matched
     * UUID is already in the list, the listener's add is skipped, so the list is not changed under
     * the iteration.
     */
    private void setInitialCheckedStates() {
      for (Iterator<UUID> it = selectedWorkItems.iterator(); it.hasNext();) {
        UUID uuid = it.next();
        
        INode matchingNode = null;
        for (INode csNode : treeInputRoot.getChildren()) {
          for (INode wiNode : csNode.getChildren()) {
            if (uuid.equals(wiNode.getNodeId())) {
              matchingNode = wiNode;
              break;
            }
          }
          
          if (matchingNode != null) {
            break;
          }
        }

        if (matchingNode != null) {
          treeViewer.setChecked(matchingNode, true);
          checkStateListener.checkStateChanged(new CheckStateChangedEvent(treeViewer, matchingNode, true));
        } else {
          it.remove();
        }
      }
    }
    
    /**
     * For each work item node, the UUID list and the configuration's additional work items are
     * synced with its check state. The same state is then copied to that work item wherever it
     * appears under another top-level change set, and those ancestors are recomputed. For example,
     * checking W under A also checks W under C, and C turns fully checked or gray depending on C's
     * other work items.
     */
    private void handleWorkItemNodesChanged(List<INode> workItemNodes) {
      for (INode workItemNode : workItemNodes) {
        UUID uuid = workItemNode.getNodeId();
        // Placeholder nodes have no id and take no part in selection.
        if (uuid == null) {
          continue;
        }
        
        boolean wiChecked = false;
        if (treeViewer.getChecked(workItemNode)) {
          wiChecked = true;
          if (!selectedWorkItems.contains(uuid)) {
            selectedWorkItems.add(uuid);
          }
        } else {
          selectedWorkItems.remove(uuid);
        }
        
        IWorkItemHandle wiHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null);
        if (wiChecked) {
          configuration.getAdditionalWorkItems().add(wiHandle);
        } else {
          configuration.getAdditionalWorkItems().remove(wiHandle);
        }
        
        // find tree node for same work item in other change sets
        for (INode gapFiller : treeInputRoot.getChildren()) {
          boolean refresh = false;
          if (gapFiller != workItemNode) {
            for (INode workItem : gapFiller.getChildren()) {
              if (uuid.equals(workItem.getNodeId())) {
                treeViewer.setSubtreeChecked(workItem, wiChecked);
                updateParentNodeStates(workItem);
                refresh = true;
                break;
              }
            }
          }
          if (refresh) {
            // Refreshing the changed branch redraws labels and overlays that depend on check
            // state.
            treeViewer.refresh(gapFiller);
          }
        }
      }
    }

    /**
     * Recomputes tri-state marks from the node's siblings upward, stopping below the summary root,
     * which never gets a mark of its own. Mixed children make the parent gray-checked, all checked
     * makes it plainly checked, and none checked clears it. For example, a change set with W1
     * checked and W2 unchecked turns gray. Gray children count as checked, because getChecked is
     * true for them.
     */
    private void updateParentNodeStates(INode node) {
      INode parent = node.getParent();
      if (parent == null) {
        return;
      }
      
      if (parent.getType() == INode.Type.SUMMARY) {
        return;
      }
      
      boolean hasChecked = false;
      boolean hasUnchecked = false;
      
      for (INode kid : parent.getChildren()) {
        if (treeViewer.getChecked(kid)) {
          hasChecked = true;
        } else {
          hasUnchecked = true;
        }
        
        if (hasChecked && hasUnchecked) {
          break;
        }
      }
      
      if (hasChecked && hasUnchecked) {
        treeViewer.setGrayChecked(parent, true);
      } else if (hasChecked) {
        treeViewer.setGrayed(parent, false);
        treeViewer.setChecked(parent, true);
      } else {
        treeViewer.setGrayChecked(parent, false);
      }
      
      updateParentNodeStates(parent);
    }
    
    /**
     * Turns each click into tree-wide state. A click on a nested change set acts on its work item.
     * A click on an unlinked change set, or on its placeholder, is undone and opens the
     * association flow. Any other click sets the subtree, recomputes ancestors and syncs
     * selection.
     */
    private class GapTreeCheckStateListener implements ICheckStateListener {
      public void checkStateChanged(CheckStateChangedEvent event) {
        Object element = event.getElement();
        if (!(element instanceof INode)) {
          return;
        }
        
        INode node = (INode) element;
        boolean checked = event.getChecked();
        
        if (node.getType() == INode.Type.CHANGESET && node.getParent() instanceof IWorkItemNode) {
          // The checked value still comes from the nested change set's own box and is applied to
          // its work item.
          node = node.getParent();
        }
        
        if (node.getType() == INode.Type.CHANGESET && node.getChildren().size() == 1 &&
            ((INode) node.getChildren().get(0)).getNodeId() == null) {
          // The click is reverted, and the box gets checked only when associateWorkItems' UI job
          // later calls setSubtreeChecked after linking succeeds.
          treeViewer.setChecked(node, !checked);
          associateWorkItems(node);
        } else if (node.getType() == INode.Type.WORKITEM && node.getNodeId() == null) {
          treeViewer.setChecked(node, !checked);
          associateWorkItems(node.getParent());
        } else {
          INode changeSetNode;
          List<INode> changedWorkItemNodes;
          
          if (node.getType() == INode.Type.WORKITEM) {
            changeSetNode = node.getParent();
            changedWorkItemNodes = new ArrayList<INode>(1);
            changedWorkItemNodes.add(node);
          } else {
            changeSetNode = node;
            changedWorkItemNodes = node.getChildren();
            
            // Clicking a gray box unchecks it, but here that click is read as a request to check
            // every work item under the change set.
            if (!checked && treeViewer.getGrayed(node)) {
              checked = true;
            }
          }
          
          // Order matters: clear the gray state, set the subtree, fix the ancestors, redraw the
          // row, mirror to other branches, then recompute the banner from the final states.
          treeViewer.setGrayed(node, false);
          treeViewer.setSubtreeChecked(node, checked);
          updateParentNodeStates(node);
          treeViewer.refresh(changeSetNode);
          handleWorkItemNodesChanged(changedWorkItemNodes);
          updateWarningVisibility();
        }
      }
    }
}
