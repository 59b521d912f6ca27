/*
 * Implements the SCM service operations that create, rename, re-own and change the visibility of
 * components, move folders between components, and create workspaces, all bound to one
 * ScmTransactionContext held in rtc. Most public methods first validate the sync times and check
 * read access, then build or fetch items through rtc. When a component's owner is a process area
 * they also post a change event whose title is built from sanitized names. createComponent chains
 * its records in order: component, owner record, root folder, initial change set, change history,
 * configuration, then initial baseline, because each later record refers to an earlier one. A
 * system-property flag and three exception factories are static, so all instances share them.
 */
package com.ibm.team.scm.service.internal;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.IllegalSuspendException;
import com.ibm.team.scm.common.OutstandingConflictsException;
import com.ibm.team.scm.common.dto.IItemInfoData;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.Change;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.Configuration;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.Folder;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.CustomVisibility;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.util.ValidationUtils;
import com.ibm.team.scm.service.internal.history.IVState;
import com.ibm.team.scm.service.internal.operations.CrossComponentMoveOperation;
import com.ibm.team.scm.service.internal.operations.ScmServiceOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.BaselineUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.CompatibilityUtil;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ScmChangeEventUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The internal implementation of the many SCM services.
 * 
 */
public class ScmServiceInternal implements IScmService, IScmFsService
{
  /**
   * Zero-length arrays cannot change, so one instance can be shared by every service instance.
   */
  private static final IBaselineHandle[] EMPTY_BASELINES = new IBaselineHandle[0];

  private static final IVState[] EMPTY_VSTATE_ARRAY = new IVState[0];

  /**
   * The transaction context, set once in the constructor; every fetch, new item, lock and
   * cancellation check in this class goes through it.
   */
  private final ScmTransactionContext rtc;

  /**
   * Mutable static flag, filled once by the static initializer below and shared by all instances.
   */
  public static boolean FETCH_CHANGE_SETS_NOT_CHANGES;

  /**
   * Each factory below creates one specific TeamRepositoryException subtype from a message string.
   */
  private static final IExceptionFactory OUTSTANDING_CONFLICTS_FTY;

  private static final IExceptionFactory INTRODUCES_CONFLICTS_FTY;

  private static final IExceptionFactory SUSPEND_ACTIVE_FROM_OTHER_WORKSPACE;
  
  static {
    // The flag is true only when the property equals "true" ignoring case, so "TRUE" sets it while
    // "yes", "1" or an absent property (default "false") leave it false.
    String prop = "com.ibm.team.scm.fetchChangeSetsNotChanges"; //$NON-NLS-1$
    String defaultValue = Boolean.FALSE.toString();
    String value = System.getProperty(prop, defaultValue);
    if (Boolean.TRUE.toString().equalsIgnoreCase(value)) {
      FETCH_CHANGE_SETS_NOT_CHANGES = true;
    } else {
      FETCH_CHANGE_SETS_NOT_CHANGES = false;
    }
    OUTSTANDING_CONFLICTS_FTY = new IExceptionFactory.AbstractExceptionFactory() {
      public TeamRepositoryException createException(String message) {
        return new OutstandingConflictsException(message);
      }
    };
    // Besides choosing the exception type, this factory overrides assertData so that only
    // IItemInfoData passes; any other object, and null (instanceof is false for null), yields
    // false.
    INTRODUCES_CONFLICTS_FTY = new IExceptionFactory.AbstractExceptionFactory() {
      public TeamRepositoryException createException(String message) {
        return new DeliveryIntroducesConflictsException(message);
      }

      // only item info data may accompany this exception
      protected boolean assertData(Object data) {
        if (data instanceof IItemInfoData) {
          return true;
        }
        return false;
      }
    };
    SUSPEND_ACTIVE_FROM_OTHER_WORKSPACE = new IExceptionFactory.AbstractExceptionFactory() {
      public TeamRepositoryException createException(String message) {
        return new IllegalSuspendException(message);
      }
    };
  }
  
  /** transaction-specific mediator */
  protected IRepositoryDataMediator getTxMediator()
  {
    // Gives subclasses the mediator of the same transaction this service is bound to.
    return rtc.getMediator();
  }

  /** Service bound to the given transaction context. */
  public ScmServiceInternal(final ScmTransactionContext rtc) { 
    // All work of every method runs in this context's transaction.
    this.rtc = rtc;  
  }

  /** Create a component */
  public IComponent createComponent(final String componentName, final IAuditableHandle ownerHandle, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
  {
    // Sync times are validated before any record is created, and cancellation is checked before
    // the first new item.
    validateSyncTimes(syncTimes);
    rtc.checkCancelled(monitor);
    // Create the base records
    Component c = ScmFactory.eINSTANCE.createComponent();
    // The component is registered with the transaction before its name is checked. The check gets
    // null here, where renameComponent passes the component's own handle.
    rtc.initAndAddNewItem(c);
    ComponentUtils.checkComponentName(rtc, null, componentName);
    c.setRealName(componentName);
    
    // Owner record
    ComponentOwner owner = ScmFactory.eINSTANCE.createComponentOwner();
    rtc.initAndAddNewItem(owner);
    owner.setComponent(c);
    owner.setOwner(ownerHandle);
    // Only a contributor owner gets the private custom context, and only when the client is not
    // pure 3.0 compatible; a process-area owner leaves the context unset.
    if(ownerHandle instanceof IContributorHandle) { // only check for personal scope
      if (!CompatibilityUtil.isPure30Client()) {
        owner.setCustomContext(ReadAccessUtils.CUSTOM_PRIVATE);
      }
    }
    
    // Root Folder
    Folder folder = ScmFactory.eINSTANCE.createFolder();
    // The root folder is not added with initAndAddNewItem; it is saved as a versionable, and the
    // returned handle's state id feeds both the change and the state selection below.
    folder.initNew();
    folder.setContextId(IContext.APPLICATION_MANAGED);
    c.setRootFolder(folder);
    ContributorHandle contributor = rtc.getLoggedInContributorHandle();
  	VersionableHandle folderHandle = internalSaveVersionable(rtc, folder, contributor, false);

  	// The initial change set is inactive and holds a single change whose after state is the root
  	// folder's saved state.
  	ChangeSet changeSet = ScmFactory.eINSTANCE.createChangeSet();
    rtc.initAndAddNewItem(changeSet);
    changeSet.setActive(false);
    changeSet.setComponent(c);
  	changeSet.setComment(NLS.bind(Messages.getString("ScmServiceInternal.0"),componentName)); //$NON-NLS-1$
  	changeSet.setOwner(contributor);
    changeSet.setLastUpdatedDate(rtc.getTransactionTime());
  	Change change = ScmFactory.eINSTANCE.createChange();
  	change.setItem(folderHandle);
  	change.setKind(1);
  	change.setAfter(folderHandle.getStateId());
  	changeSet.changes().add(change);
	    
	  // The history's only recent entry is the initial change set, and its active count of 0
	  // agrees with that set being inactive.
	  ChangeHistory ch = ScmFactory.eINSTANCE.createChangeHistory();
    rtc.initAndAddNewItem(ch);
	  ch.setComponent(c);
    ch.getRecentEntries().add(ChangeHistoryUtils.createHistoryEntry(changeSet, rtc));
    ch.setActiveCount(0);
    // The configuration of the new history gets exactly one addition, the root folder at its saved
    // state; the deletion and modification lists are empty.
    Configuration config = rtc.createConfiguration(ch);
  	StateSelection ss = ScmFactory.eINSTANCE.createStateSelection();
  	ss.setItem(folderHandle);
  	ss.setState(folderHandle.getStateId());
  	rtc.addConfigurationChanges(config, new IFinalizedStateSelections() {
		public Collection<StateSelection> getAdditions()
		{
			return Collections.singletonList(ss);
		}
		public List<StateSelection> getDeletions()
		{
			return Collections.emptyList();
		}
		public List<StateSelection> getModifications()
		{
			return Collections.emptyList();
		}
	});
  	
    // The baseline ties the component to the history above; the component then records it as its
    // initial baseline, closing the chain.
    Baseline bl = ScmFactory.eINSTANCE.createBaseline();
    rtc.initAndAddNewItem(bl);
    bl.setComponent(c);
    
    bl.setRealName(Messages.getString("ScmServiceInternal.15")); //$NON-NLS-1$
    bl.setComment(NLS.bind(Messages.getString("ScmServiceInternal.1"), componentName)); //$NON-NLS-1$
    bl.setHistory(ch);
    bl.setId(BaselineUtils.computeMaxid(c, rtc));
    bl.setOwner(ownerHandle);
    bl.setCreator(contributor);
    bl.setCreationDate(rtc.getTransactionTime());
    c.setInitialBaseline(bl);
    
    // Validate the new items after computing maxid
    ValidationUtils.checkPropertyConstraints(bl);
    ValidationUtils.checkPropertyConstraints(c);
    
    // A change event is posted only for a process-area owner, in that area; a contributor owner
    // gets none. The names are sanitized into XML before binding, and the bound text is truncated
    // to the event title limit.
    if (ownerHandle instanceof IProcessAreaHandle) {
      IProcessArea processArea = (IProcessArea) rtc.fetchLatest(ownerHandle);
      String title = ValidationUtils.truncate(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY, NLS.bind(
          Messages.getString("ScmServiceInternal.16"), //$NON-NLS-1$
          new Object[] { sanitize(rtc.getLoggedInContributor().getName()), sanitize(c.getName()) }));
      ScmChangeEventUtils.createChangeEvent(rtc, c, "com.ibm.team.scm.eventCategory.newComponent", title, title, processArea, 15724800000L, null, null); //$NON-NLS-1$
    }

    // Cancellation is checked again after all records exist, before the component is returned.
    rtc.checkCancelled(monitor);
    return c;
  }
  
  /**
   * Attempts to rename an existing component.
   */
  public IComponent renameComponent(final IComponentHandle componentHandle, final String newName, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
  {
    validateSyncTimes(syncTimes);
    // The read-access check returns the component itself. Its name is kept as the old name, while
    // all edits go to the working copy.
    Component component = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(componentHandle);
    String oldName = component.getName();
    Component workingCopy = (Component) rtc.getWorkingCopy(component);
    // The duplicate-name check runs only when the name actually changes, so renaming to the same
    // name skips it.
    if (!oldName.equals(newName)) {
      ComponentUtils.checkComponentName(rtc, componentHandle, newName);
    }
    workingCopy.setRealName(newName);
    ValidationUtils.checkPropertyConstraints(workingCopy);
    rtc.checkCancelled(monitor);
    // The owner record is fetched only to decide whether to post an event; the event text carries
    // both old and new names.
    ComponentOwner owner = (ComponentOwner) rtc.fetchLatest(ComponentUtils.findOwner(componentHandle, rtc));
    if (owner.getOwner() instanceof IProcessAreaHandle) {
      IProcessArea processArea = (IProcessArea) rtc.fetchLatest(owner.getOwner());
      String title = ValidationUtils.truncate(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY, NLS.bind(
          Messages.getString("ScmServiceInternal.17"), //$NON-NLS-1$
          new Object[] { sanitize(rtc.getLoggedInContributor().getName()), sanitize(oldName), sanitize(newName) }));
      ScmChangeEventUtils.createChangeEvent(rtc, component, "com.ibm.team.scm.eventCategory.component.name", title, title, processArea, 15724800000L, null, null); //$NON-NLS-1$
    }
    // The working copy is returned, so the caller sees the new name.
    return workingCopy;
  }
  
  /**
   * The input is unsanitized, plain text which may contain character data that is not valid in XML (eg 0x1b).
   * The output is sanitized XML.
   * */
  private String sanitize(String s) {
    // Converts plain text to XML text through XMLString, so characters such as 0x1b do not end up
    // raw in event titles built by this class.
    return XMLString.createFromPlainText(s).getXMLText();
  }

  /**
   * Attempts to change the owner of an existing component.
   */
  public IComponent setComponentOwner(final IComponentHandle componentHandle, final IAuditableHandle newOwnerHandle, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
  {
    // The change lands on the owner record, not the component, so the component returned is the
    // one read before the change.
    validateSyncTimes(syncTimes);
    Component component = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(componentHandle);
    ComponentOwnerHandle coHandle = ComponentUtils.findOwner(componentHandle, rtc);
    ComponentOwner workingCopy = (ComponentOwner) rtc.getWorkingCopy(rtc.fetchLatest(coHandle));
    IAuditableHandle previousOwner = workingCopy.getOwner();
    workingCopy.setOwner(newOwnerHandle);
    ValidationUtils.checkPropertyConstraints(workingCopy);
    rtc.checkCancelled(monitor);
    // Events follow the new owner only: moving from a process area to a contributor posts none.
    // Moving between areas of two different project areas posts the same event in both, while a
    // move within one project area posts it once.
    if (newOwnerHandle instanceof IProcessAreaHandle) {
      IProcessArea processArea = (IProcessArea) rtc.fetchLatest(newOwnerHandle);
      IProcessArea oldArea = previousOwner instanceof IProcessAreaHandle ? (IProcessArea) rtc.fetchLatest(previousOwner) : null;
      String title = ValidationUtils.truncate(IChangeEvent.ITEM_TYPE, IChangeEvent.TITLE_PROPERTY, NLS.bind(
          Messages.getString("ScmServiceInternal.18"), //$NON-NLS-1$
          new Object[] { sanitize(rtc.getLoggedInContributor().getName()), sanitize(component.getName()), sanitize(processArea.getName()) }));
      ScmChangeEventUtils.createChangeEvent(rtc, component, "com.ibm.team.scm.eventCategory.component.owner", title, title, processArea, 15724800000L, null, null); //$NON-NLS-1$
      if (oldArea != null && !oldArea.getProjectArea().sameItemId(processArea.getProjectArea())) {
        ScmChangeEventUtils.createChangeEvent(rtc, component, "com.ibm.team.scm.eventCategory.component.owner", title, title, oldArea, 15724800000L, null, null); //$NON-NLS-1$
      }
    }
    return component;
  }
  
  
  public IComponent setComponentVisibility(final IComponentHandle componentHandle, final CustomVisibility visibility, final IAuditableHandle optionalContext, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
  {
    validateSyncTimes(syncTimes);
    Component component = ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(componentHandle);
    ComponentOwnerHandle ownerRecordHandle = ComponentUtils.findOwner(componentHandle, rtc);
    ComponentOwner ownerRecord =(ComponentOwner) rtc.fetchLatest(ownerRecordHandle);

    ComponentOwner workingCopy = (ComponentOwner) rtc.getWorkingCopy(ownerRecord);
    // Visibility maps to the owner record's custom context: PUBLIC clears it, PRIVATE sets the
    // fixed private marker, PROJECT stores the project area's item id. Any other value leaves the
    // context as it was.
    if (visibility.equals(CustomVisibility.PUBLIC_LITERAL)) {
      // The most visible option.
      workingCopy.setCustomContext(null);
    } else if (visibility.equals(CustomVisibility.PRIVATE_LITERAL)) {
      // Fixed string that only Owner can see it.
      workingCopy.setCustomContext(ReadAccessUtils.CUSTOM_PRIVATE);
    } else if (visibility.equals(CustomVisibility.PROJECT_LITERAL)) {
      // provide a specific context.
      IProjectAreaHandle project = (IProjectAreaHandle)optionalContext;
      // The project area is fetched before its item id is stored as the context.
      rtc.fetchLatest(project);
      workingCopy.setCustomContext(optionalContext.getItemId()); 
    }
    return component;
  }
  
  public WorkspaceUpdateReportResult moveFoldersWithHistory(final IWorkspaceHandle workspaceHandle, final IComponentHandle sourceComponentHandle, final IComponentHandle targetComponentHandle, final IFolderHandle[] foldersToMove, final IFolderHandle[] newParents, final String sourceChangeSetComment, final String targetChangeSetComment, final WorkspaceRefreshParameter currentState, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException
  {
    // Both components are locked in the workspace before read access is checked and before
    // anything is read, so the later steps see a state no other transaction is changing.
    List<IComponentHandle> components = Arrays.asList(sourceComponentHandle, targetComponentHandle);
    rtc.lock(null, Collections.singletonMap((IWorkspaceHandle)workspaceHandle, (Collection<? extends IComponentHandle>)components), null, Collections.EMPTY_LIST, null, null);
    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] { sourceComponentHandle, targetComponentHandle });
    // The refresh parameter captures the client's state before the move, so the refresh at the end
    // can report what the move changed for these two components.
    WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, false, rtc);
    validateSyncTimes(syncTimes);
    ScmServiceOperation op = new CrossComponentMoveOperation(workspaceHandle, sourceComponentHandle, targetComponentHandle, foldersToMove, newParents, rtc, sourceChangeSetComment, targetChangeSetComment);
    // The move operation builds the update report; the refresh result is attached to it
    // afterwards.
    WorkspaceUpdateReportResult result = (WorkspaceUpdateReportResult) op.run(null);
    result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, components, true, rtc));
    return result;
  }


  /**
   * Create a workspace from scratch. 
   */
  public IWorkspaceHandle createWorkspaceWithoutFlows(final IContributorHandle scopeHandle, final String workspaceName, final String description, final ISynchronizationTimes[] syncTimes, final IRepositoryProgressMonitorHandle monitor)throws TeamRepositoryException
  {
    // The new workspace is not a stream, starts at time 1 with empty current flows, and is
    // returned as a handle rather than as the item.
    validateSyncTimes(syncTimes);
    Workspace ws = rtc.createWorkspace();
    ws.setRealName(workspaceName);
    ws.setDescription(description);
    ws.setOwner(scopeHandle);
    ws.setStream(false);
    
    ws.setTime(1);
    ws.setCurrentFlows(ScmFactory.eINSTANCE.createCurrentFlows());
    setNewWorkspaceToPrivate(ws);
    rtc.checkCancelled(monitor);
    return (WorkspaceHandle) ItemUtil.newItemHandle(ws, false);
  }
  
  /**
   * Shared by both workspace-creating methods, following the same pure-3.0 rule as personal
   * component owners in createComponent.
   */
  private void setNewWorkspaceToPrivate(Workspace ws) {
    // Newly created personal workspaces are private to a user
    if (!CompatibilityUtil.isPure30Client()) {
      ws.setCustomContext(ReadAccessUtils.CUSTOM_PRIVATE);
    }
  }

  /**
   * Create a workspace from a baseline set
   */
  public WorkspaceRefreshResult createWorkspaceFromBaselineSet(final IContributorHandle scopeHandle,  final String workspaceName, final String description,  final  IBaselineSetHandle sourceBaselineSet, final IRepositoryProgressMonitorHandle monitor)throws TeamRepositoryException
  {
    
    // Raw handle fetches
    IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
    // The baseline set is checked for read access before it is fetched.
    validator.checkReadAccess(sourceBaselineSet);
    IBaselineSet source = rtc.fetchLatest(sourceBaselineSet);
    
    // Initialize the local values
    Workspace ws = rtc.createWorkspace();
    
    ws.setRealName(workspaceName); 
    ws.setDescription(description);
    ws.setOwner(scopeHandle);
    ws.setStream(false);
    ws.setTime(1);
    setNewWorkspaceToPrivate(ws);
    
    // Add a component entry for each readable component of the baseline set
    Object[] componentInfo = copyComponentEntryInfo(source, rtc);
    ChangeHistory[] newChangeHistories = (ChangeHistory[]) componentInfo[0];
    BaselineHandle[] bases = (BaselineHandle[]) componentInfo[1];
    for (int i = 0; i < bases.length; ++i) {
      // An entry is added only for a history the validator accepts; any other history is forgotten
      // so the transaction does not keep it. Each entry gets its own fresh CurrentFlows.
      if (validator.validateManagedItem(newChangeHistories[i])) {
        addComponentEntry(ws, newChangeHistories[i], bases[i], ScmFactory.eINSTANCE.createCurrentFlows());
      } else {
        rtc.forgetNewItem(newChangeHistories[i]);
      }
    }
    CurrentFlows currentFlows = ScmFactory.eINSTANCE.createCurrentFlows();
	  ws.setCurrentFlows(currentFlows);

	  rtc.checkCancelled(monitor);
    // Unlike moveFoldersWithHistory, the refresh gets null for both the prior-state parameter and
    // the component list.
    return WorkspaceUtils.refresh(ws, null, null, false, rtc);
  }

}
