/*
 * Keeps an editable client copy of a process area. It starts from the item manager's immutable
 * state of the area and builds one property working copy per field only when that field is first
 * asked for. Each property copy holds its own edits and reports "dirtyState" changes back through
 * a shared listener, which feeds a combined dirty flag. save copies every dirty property into a
 * mutable copy, checks that copy against the current state and saves it through the process item
 * service. Change listeners on the item manager, together with asyncRefresh, replace
 * fProcessAreaState; fSaveMutex keeps those swaps from overlapping a save, and dispose nulls the
 * state so every getter returns null afterwards.
 */
package com.ibm.team.process.internal.client.workingcopies;

import com.ibm.team.process.client.IClientProcess;
import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.process.client.workingcopies.IContributorListWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAreaWorkingCopy;
import com.ibm.team.process.client.workingcopies.IProcessAttachmentsWorkingCopy;
import com.ibm.team.process.client.workingcopies.ITeamWorkingCopy;
import com.ibm.team.process.client.workingcopies.IUpdateContext;
import com.ibm.team.process.client.workingcopies.IWorkingCopyListener;
import com.ibm.team.process.client.workingcopies.IWorkingCopyManager;
import com.ibm.team.process.client.workingcopies.WorkingCopyChangeEvent;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Auditable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;

/**
 * Subclasses extend the save through doSavePropertyWorkingCopies, extend the refresh through
 * doReinitializeFromProcessArea and computeItemsToRefresh, and react to project area changes
 * through doHandleContainingProjectAreaChanged; every hook here does nothing by default.
 */
public abstract class ProcessAreaWorkingCopy implements IProcessAreaWorkingCopy {

    /**
     * Decides whether the area counts as customized by combining two things: whether the state
     * holds a settings entry under the settings key, and any pending request to create or discard
     * one. Both flags are cleared before either is set, requested is set only when no entry exists
     * and discarded only when one does, so at most one of them is true.
     */
    private static class CustomizationState {

        /**
         * True when an existing settings entry has been marked for removal; save reads it through
         * customizationDiscarded and then deletes the entry.
         */
        private boolean fCustomizationDiscarded = false;

        /**
         * True when a customization has been asked for but the state holds no settings entry yet.
         */
        private boolean fCustomizationRequested = false;

        /**
         * The state the flags are judged against; reset swaps it after a save or a refresh so the
         * flags are measured against the new data.
         */
        private IProcessArea fProcessArea = null;

        public CustomizationState(IProcessArea processArea) {
            super();
            this.fProcessArea = processArea;
        }

        /**
         * Clears both pending flags, so a request or discard made against the old state does not
         * carry over to the new one.
         */
        public void reset(IProcessArea processArea) {
            internalReset();
            this.fProcessArea = processArea;
        }

        private void internalReset() {
            this.fCustomizationDiscarded = false;
            this.fCustomizationRequested = false;
        }

        /**
         * Customized means (requested, or an entry exists) and not discarded. For example, an
         * entry plus a discard gives false, and no entry plus a request gives true.
         */
        public boolean isCustomized() {
            if (!this.fCustomizationRequested && !hasCustomization()) {
                return false;
            }
            if (this.fCustomizationDiscarded) {
                return false;
            }
            return true;
        }

        /**
         * Looks only at the key in the process data map of fProcessArea, so fProcessArea must not
         * be null when this runs.
         */
        private boolean hasCustomization() {
            Object customization = this.fProcessArea.getProcessData().get(
                    "com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
            if (customization != null) {
                return true;
            }
            return false;
        }

        /**
         * If an entry already exists, only the reset takes effect; this cancels a pending discard
         * and makes the area customized again.
         */
        public void requestCustomization() {
            internalReset();
            if (!hasCustomization()) {
                this.fCustomizationRequested = true;
            }
        }

        /**
         * If no entry exists, only the reset takes effect; this cancels a pending request.
         */
        public void discardCustomization() {
            internalReset();
            if (hasCustomization()) {
                this.fCustomizationDiscarded = true;
            }
        }

        public boolean customizationDiscarded() {
            return this.fCustomizationDiscarded;
        }
    }

    /**
     * addPropertyWorkingCopy attaches this one listener instance to every property working copy,
     * and dispose detaches it, so property events all arrive at handleWorkingCopyChanged.
     */
    private class WorkingCopyListener implements IWorkingCopyListener {

        public WorkingCopyListener() {
            // no code
        }

        public void workingCopyChanged(WorkingCopyChangeEvent event) {
            handleWorkingCopyChanged(event);
        }
    }

    /**
     * Registered by the constructor for this area, for all contributors and, optionally, for all
     * project areas; dispose removes it with purgeItemChangeListener.
     */
    private class SharedItemChangeListener implements ISharedItemChangeListener {

        public SharedItemChangeListener() {
            // no code
        }

        /**
         * Handles one batch of item manager events. Events for this area can report a deletion or
         * a change made elsewhere; project area events go to the subclass hook; contributor events
         * refresh the administrator and team lists.
         */
        public void itemsChanged(List events) {
            Iterator e = events.iterator();
            while (e.hasNext()) {
                ISharedItemChangeEvent event = (ISharedItemChangeEvent) e.next();
                IItem sharedItem = event.getSharedItem();
                if (sharedItem instanceof IProcessArea) {
                    IProcessArea processArea = (IProcessArea) sharedItem;
                    // Events whose item fails ProcessCommon.requiredPropertiesSet with flag 0 are
                    // skipped, so neither branch below sees that state.
                    if (!ProcessCommon.requiredPropertiesSet(processArea, 0)) {
                        continue;
                    }
                    if (processArea.sameItemId(fProcessAreaState)) {
                        IProcessArea before = (IProcessArea) event.getBeforeState();
                        IProcessArea after = (IProcessArea) event.getAfterState();
                        IProcessArea shared = (IProcessArea) event.getSharedItem();
                        handleProcessAreaChanged(before, after, shared);
                    } else if (sharedItem instanceof IProjectArea) {
                        IProjectArea projectArea = (IProjectArea) sharedItem;
                        IProcessArea shared = fProcessAreaState;
                        // shared is checked because dispose sets fProcessAreaState to null.
                        if (shared != null && projectArea.sameItemId(shared.getProjectArea())) {
                            IProjectArea before = (IProjectArea) event.getBeforeState();
                            IProjectArea after = (IProjectArea) event.getAfterState();
                            handleContainingProjectAreaChanged(before, after);
                        }
                    }
                } else if (sharedItem instanceof IContributor) {
                    handleTeamMemberChanged(event);
                }
            }
        }

    }

    /**
     * Supplies the administrator handles of one fixed area state; reinitializeFromProcessArea
     * builds a new provider for each new state.
     */
    private class AdministratorProvider implements ContributorListWorkingCopy.IContributorProvider {

        private IProcessArea fProcessArea;

        public AdministratorProvider(IProcessArea processArea) {
            this.fProcessArea = processArea;
        }

        public List getContributorHandles() {
            return Arrays.asList(this.fProcessArea.getAdministrators());
        }

    }

    /**
     * Supplies the members, the role assignments and the available roles of one fixed area state
     * to the team working copy.
     */
    private class TeamProvider implements TeamWorkingCopy.IContributorAndRoleProvider {

        private IProcessArea fProcessArea;

        public TeamProvider(IProcessArea processArea) {
            this.fProcessArea = processArea;
        }

        /**
         * Splits its 1000 work units evenly: 500 to get the client process and 500 to read its
         * roles. It returns an empty array when the service is missing or the process lookup
         * throws IllegalArgumentException, and it always calls monitor.done.
         */
        public IRole[] computeAvailableRoles(IProgressMonitor monitor) throws TeamRepositoryException {
            monitor.beginTask(Messages.getString("ProcessAreaWorkingCopy.0"), 1000); //$NON-NLS-1$
            try {
                if (ProcessAreaWorkingCopy.this.fCachedService == null) {
                    return new IRole[0];
                }
                try {
                    IClientProcess process = ProcessAreaWorkingCopy.this.fCachedService.getClientProcess(
                            this.fProcessArea, new SubProgressMonitor(monitor, 500));
                    return process.getRoles(this.fProcessArea, new SubProgressMonitor(monitor, 500));
                } catch (IllegalArgumentException e) {
                    return new IRole[0];
                }
            } finally {
                monitor.done();
            }
        }

        public IRole[] getRoleAssignments(IContributorHandle contributorHandle, IRole[] availableRoles) {
            return this.fProcessArea.getRoleAssignments(contributorHandle, availableRoles);
        }

        public List getContributorHandles() {
            IContributorHandle[] contributorHandles = this.fProcessArea.getMembers();
            return Arrays.asList(contributorHandles);
        }

    }

    /**
     * Taken from the area's origin in the constructor and used for the item manager, the content
     * loads and the client libraries.
     */
    protected ITeamRepository fCachedTeamRepository;

    protected IProcessItemService fCachedService;

    /**
     * The immutable state this copy is based on. save and asyncRefresh replace it under
     * fSaveMutex, and dispose sets it to null, which is the only thing isDisposed checks.
     */
    private IProcessArea fProcessAreaState;

    /**
     * This field and the property fields below stay null until their getter first runs; once
     * created, each one is also listed in fPropertyWorkingCopies.
     */
    private StringWorkingCopy fName;

    private StringWorkingCopy fSummary;

    private ContentWorkingCopy fDescription;

    private ContributorListWorkingCopy fAdministrators;

    private TeamWorkingCopy fTeam;

    private StringWorkingCopy fProcessName;

    private StringWorkingCopy fProcessSummary;

    private FileURLWorkingCopy fProcessContentURL;

    /**
     * Set to null again when a save completes a discarded customization, so a later
     * getProcessCustomization can build a new one.
     */
    private ContentWorkingCopy fProcessCustomization;

    private CustomizationState fCustomizationState;

    private ProcessAttachmentsWorkingCopy fProcessAttachments;

    /**
     * Set by markDirty for changes that no property working copy holds, such as creating or
     * discarding a customization; save always writes the area when this is set.
     */
    private boolean fIsDirty = false;

    /**
     * True once any property working copy has reported itself dirty. save copies properties into
     * the area only when this is set.
     */
    private boolean fDerivedIsDirty = false;

    /**
     * Counts nested requestUpdateContext calls. While it is above zero, loads and refreshes run in
     * the manager's shared update context.
     */
    private int fUpdateContextRequested;

    private ListenerList fListenerList = new ListenerList();

    private WorkingCopyListener fWorkingCopyListener = new WorkingCopyListener();

    /**
     * Every property copy created so far, including any a subclass adds; dispose, markNotDirty and
     * computeDerivedDirtyState walk this set.
     */
    private Set fPropertyWorkingCopies = new HashSet();

    private SharedItemChangeListener fSharedItemChangeListener = new SharedItemChangeListener();

    /**
     * Serializes save, asyncRefresh and the shared item handlers, so a change notification never
     * compares against a half-replaced state.
     */
    private Object fSaveMutex = new Object();

    /**
     * Rejects a null area and an area that is already a working copy. If the item manager holds no
     * immutable state for the area, the given object is used as is and no listeners are
     * registered, so such a copy never hears about changes made elsewhere.
     */
    protected ProcessAreaWorkingCopy(IProcessArea processArea, boolean listenToProjectArea) {
        if (processArea == null) {
            throw new IllegalArgumentException(Messages.getString("ProcessAreaWorkingCopy.1")); //$NON-NLS-1$
        }
        if (processArea.isWorkingCopy()) {
            throw new IllegalArgumentException(Messages.getString("ProcessAreaWorkingCopy.2")); //$NON-NLS-1$
        }
        this.fCachedTeamRepository = (ITeamRepository) processArea.getOrigin();
        this.fCachedService = (IProcessItemService) this.fCachedTeamRepository
                .getClientLibrary(IProcessItemService.class);
        IItemManager itemManager = this.fCachedTeamRepository.itemManager();
        this.fProcessAreaState = (IProcessArea) itemManager.getImmutableState(processArea);
        if (this.fProcessAreaState != null) {
            this.fCustomizationState = new CustomizationState(this.fProcessAreaState);
            itemManager.addItemChangeListener(processArea, this.fSharedItemChangeListener);
            itemManager.addItemChangeListener(IContributor.ITEM_TYPE, this.fSharedItemChangeListener);
            if (listenToProjectArea) {
                itemManager.addItemChangeListener(IProjectArea.ITEM_TYPE, this.fSharedItemChangeListener);
            }
        } else {
            this.fProcessAreaState = processArea;
            this.fCustomizationState = new CustomizationState(this.fProcessAreaState);
        }
    }

    /**
     * Calls must come in pairs with releaseUpdateContext; the counter is not clamped, so an extra
     * release leaves it negative and getUpdateContext then returns null.
     */
    public final void requestUpdateContext() {
        this.fUpdateContextRequested++;
    }

    public final void releaseUpdateContext() {
        this.fUpdateContextRequested--;
    }

    /**
     * Returns null when no context has been requested, which the property loads receive as their
     * context argument.
     */
    protected final IUpdateContext getUpdateContext() {
        if (this.fUpdateContextRequested > 0) {
            IWorkingCopyManager manager = this.fCachedService.getWorkingCopyManager();
            return manager.getUpdateContext();
        }
        return null;
    }

    public final void addWorkingCopyListener(IWorkingCopyListener listener) {
        this.fListenerList.add(listener);
    }

    public final void removeWorkingCopyListener(IWorkingCopyListener listener) {
        this.fListenerList.remove(listener);
    }

    public final IProcessArea getUnderlyingProcessArea() {
        return this.fProcessAreaState;
    }

    public final IProcessItem getUnderlyingProcessItem() {
        return getUnderlyingProcessArea();
    }

    /**
     * A null collection starts the five asynchronously loaded properties. Otherwise only the
     * listed ids are started, and unknown ids are ignored. The string properties are not listed
     * because their getters build them synchronously.
     */
    public void asyncInitialize(Collection propertyIds) {
        if (propertyIds == null) {
            getDescription();
            getAdministrators();
            getTeam();
            getProcessAttachments();
            getProcessCustomization();
        } else {
            if (propertyIds.contains("descriptionDetails")) { //$NON-NLS-1$
                getDescription();
            }
            if (propertyIds.contains("administrators")) { //$NON-NLS-1$
                getAdministrators();
            }
            if (propertyIds.contains("teamMembers")) { //$NON-NLS-1$
                getTeam();
            }
            if (propertyIds.contains("processAttachments")) { //$NON-NLS-1$
                getProcessAttachments();
            }
            if (propertyIds.contains("processCustomization")) { //$NON-NLS-1$
                getProcessCustomization();
            }
        }
    }

    /**
     * Uses double-checked creation under this, so concurrent callers share one StringWorkingCopy;
     * it returns null after dispose.
     */
    public IDocument getName() {
        if (isDisposed()) {
            return null;
        }
        if (this.fName == null) {
            synchronized (this) {
                if (this.fName == null) {
                    this.fName = new StringWorkingCopy(this.fProcessAreaState.getName());
                    addPropertyWorkingCopy(this.fName);
                }
            }
        }
        return this.fName == null ? null : this.fName.getDocument();
    }

    public IDocument getSummary() {
        if (isDisposed()) {
            return null;
        }
        if (this.fSummary == null) {
            synchronized (this) {
                if (this.fSummary == null) {
                    // Reads the summary from the area's description object; the details part of
                    // that object is handled by getDescription.
                    this.fSummary = new StringWorkingCopy(this.fProcessAreaState.getDescription().getSummary());
                    addPropertyWorkingCopy(this.fSummary);
                }
            }
        }
        return this.fSummary == null ? null : this.fSummary.getDocument();
    }

    /**
     * The copy is registered before its asynchronous load starts, so change events fired by the
     * load reach this object. The field is assigned last, so callers passing the outer null check
     * never receive a copy that is not yet registered and loading.
     */
    public IDocument getDescription() {
        if (isDisposed()) {
            return null;
        }
        if (this.fDescription == null) {
            synchronized (this) {
                if (this.fDescription == null) {
                    ContentWorkingCopy description = new ContentWorkingCopy(this.fCachedTeamRepository,
                            "text/xml", "UTF8"); //$NON-NLS-1$ //$NON-NLS-2$

                    addPropertyWorkingCopy(description);
                    description.asyncUpdate(this.fProcessAreaState.getDescription().getDetails(),
                            1, getUpdateContext(), null);
                    this.fDescription = description;
                }
            }
        }
        return this.fDescription == null ? null : this.fDescription.getDocument();
    }

    /**
     * Loads the administrator list from the state current at first call through an
     * AdministratorProvider.
     */
    public IContributorListWorkingCopy getAdministrators() {
        if (isDisposed()) {
            return null;
        }
        if (this.fAdministrators == null) {
            synchronized (this) {
                if (this.fAdministrators == null) {
                    ContributorListWorkingCopy administrators = new ContributorListWorkingCopy(
                            this.fCachedTeamRepository);
                    addPropertyWorkingCopy(administrators);
                    administrators.asyncUpdate(new AdministratorProvider(this.fProcessAreaState),
                            1, getUpdateContext(), null);
                    this.fAdministrators = administrators;
                }
            }
        }
        return this.fAdministrators;
    }

    /**
     * The team copy receives this object as well as the repository, and loads its members and
     * roles through a TeamProvider.
     */
    public ITeamWorkingCopy getTeam() {
        if (isDisposed()) {
            return null;
        }
        if (this.fTeam == null) {
            synchronized (this) {
                if (this.fTeam == null) {
                    TeamWorkingCopy team = new TeamWorkingCopy(this.fCachedTeamRepository, this);
                    addPropertyWorkingCopy(team);
                    team.asyncUpdate(new TeamProvider(this.fProcessAreaState), 1,
                            getUpdateContext(), null);
                    this.fTeam = team;
                }
            }
        }
        return this.fTeam;
    }

    /**
     * Builds the copy only while the area is customized. When a customization was requested but
     * not yet saved, the loaded content is the null map entry. After a discard the copy may still
     * exist, but null is returned until the state changes.
     */
    public IDocument getProcessCustomization() {
        if (isDisposed()) {
            return null;
        }
        if ((this.fProcessCustomization == null) && (this.fCustomizationState.isCustomized())) {
            synchronized (this) {
                if ((this.fProcessCustomization == null) && (this.fCustomizationState.isCustomized())) {
                    ContentWorkingCopy processCustomization = new ContentWorkingCopy(this.fCachedTeamRepository,
                            "text/xml", "UTF8"); //$NON-NLS-1$ //$NON-NLS-2$
                    addPropertyWorkingCopy(processCustomization);
                    IContent content = (IContent) this.fProcessAreaState.getProcessData().get(
                            "com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
                    processCustomization.asyncUpdate(content, 1, getUpdateContext(), null);
                    this.fProcessCustomization = processCustomization;
                }
            }
        }
        return (this.fProcessCustomization == null || !this.fCustomizationState.isCustomized())
                ? null
                : this.fProcessCustomization.getDocument();
    }

    /**
     * Only a dirty copy is reloaded from the current state. Clearing its flag and then recomputing
     * the derived state lets the whole copy turn clean when nothing else is dirty.
     */
    public void resetProcessCustomization() {
        if (isDisposed()) {
            return;
        }
        if ((this.fProcessCustomization != null) && (this.fProcessCustomization.isDirty())) {
            IContent content = (IContent) this.fProcessAreaState.getProcessData().get(
                    "com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
            this.fProcessCustomization.asyncUpdate(content, 1, getUpdateContext(), null);
            this.fProcessCustomization.setDirty(false);
            updateDirtyState();
        }
    }

    /**
     * The attachments copy is loaded from the whole area state rather than from a single property.
     */
    public IProcessAttachmentsWorkingCopy getProcessAttachments() {
        if (isDisposed()) {
            return null;
        }
        if (this.fProcessAttachments == null) {
            synchronized (this) {
                if (this.fProcessAttachments == null) {
                    ProcessAttachmentsWorkingCopy attachments = new ProcessAttachmentsWorkingCopy(
                            this.fCachedTeamRepository, this);
                    addPropertyWorkingCopy(attachments);
                    attachments.asyncUpdate(this.fProcessAreaState, 1, getUpdateContext(), null);
                    this.fProcessAttachments = attachments;
                }
            }
        }
        return this.fProcessAttachments;
    }

    public IDocument getProcessName() {
        if (isDisposed()) {
            return null;
        }
        if (this.fProcessName == null) {
            synchronized (this) {
                if (this.fProcessName == null) {
                    this.fProcessName = new StringWorkingCopy(this.fProcessAreaState.getProcessName());
                    addPropertyWorkingCopy(this.fProcessName);
                }
            }
        }
        return this.fProcessName == null ? null : this.fProcessName.getDocument();
    }

    public IDocument getProcessSummary() {
        if (isDisposed()) {
            return null;
        }
        if (this.fProcessSummary == null) {
            synchronized (this) {
                if (this.fProcessSummary == null) {
                    this.fProcessSummary = new StringWorkingCopy(this.fProcessAreaState.getProcessSummary());
                    addPropertyWorkingCopy(this.fProcessSummary);
                }
            }
        }
        return this.fProcessSummary == null ? null : this.fProcessSummary.getDocument();
    }

    public IDocument getProcessContentURL() {
        if (isDisposed()) {
            return null;
        }
        if (this.fProcessContentURL == null) {
            synchronized (this) {
                if (this.fProcessContentURL == null) {
                    this.fProcessContentURL = new FileURLWorkingCopy(this.fProcessAreaState.getProcessContentPath());
                    addPropertyWorkingCopy(this.fProcessContentURL);
                }
            }
        }
        return this.fProcessContentURL == null ? null : this.fProcessContentURL.getDocument();
    }

    /**
     * Unlike the getters, this does not create the copy; it returns null until
     * getProcessContentURL has been called once.
     */
    public String computeProcessContentURLValue() {
        if (isDisposed()) {
            return null;
        }
        return this.fProcessContentURL == null ? null : this.fProcessContentURL.getURL();
    }

    /**
     * A disposed copy is never dirty, whatever its flags say.
     */
    public final boolean isDirty() {
        if (!isDisposed()) {
            if (this.fDerivedIsDirty || this.fIsDirty) {
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Fires "dirtyState" only on the change from clean to dirty; repeated reports just set the
     * flag again without an event.
     */
    private final void handlePropertyMarkedAsDirty() {
        if (!isDirty()) {
            this.fDerivedIsDirty = true;
            fireWorkingCopyChanged(
                    new WorkingCopyChangeEvent(this, "dirtyState", Boolean.FALSE, Boolean.TRUE)); //$NON-NLS-1$
        } else {
            this.fDerivedIsDirty = true;
        }
    }

    /**
     * markDrivedIsDirty also sets the derived flag, which makes save walk the property copies.
     * createProcessCustomization passes true so its new content is saved;
     * discardProcessCustomization passes false so only the entry removal runs.
     */
    protected final void markDirty(boolean markDrivedIsDirty) {
        if (!isDirty()) {
            this.fIsDirty = true;
            if (markDrivedIsDirty) {
                this.fDerivedIsDirty = true;
            }
            fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", Boolean.FALSE, Boolean.TRUE)); //$NON-NLS-1$
        } else {
            this.fIsDirty = true;
            if (markDrivedIsDirty) {
                this.fDerivedIsDirty = true;
            }
        }
    }

    /**
     * Property copies are cleared only if one of them was dirty. Those setDirty(false) calls may
     * fire events, but handleWorkingCopyChanged ignores false values, so this does not loop back.
     */
    private final void markNotDirty() {
        if (isDirty()) {
            this.fIsDirty = false;
            if (this.fDerivedIsDirty) {
                Iterator e = this.fPropertyWorkingCopies.iterator();
                while (e.hasNext()) {
                    IPropertyWorkingCopy wc = (IPropertyWorkingCopy) e.next();
                    wc.setDirty(false);
                }
                this.fDerivedIsDirty = false;
            }
            fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "dirtyState", Boolean.TRUE, Boolean.FALSE)); //$NON-NLS-1$
        }
    }

    /**
     * Recomputes only the derived flag from the property copies and leaves fIsDirty as it is. For
     * example, with fIsDirty false and the last dirty property reset, the event goes from true to
     * false.
     */
    protected final void updateDirtyState() {
        boolean wasDirty = isDirty();
        this.fDerivedIsDirty = computeDerivedDirtyState();
        boolean isDirty = isDirty();
        if (wasDirty != isDirty()) {
            fireWorkingCopyChanged(
                    new WorkingCopyChangeEvent(this, "dirtyState", wasDirty, isDirty)); //$NON-NLS-1$
        }
    }

    /**
     * Stops at the first dirty property copy; an empty set gives false.
     */
    private boolean computeDerivedDirtyState() {
        Iterator e = this.fPropertyWorkingCopies.iterator();
        while (e.hasNext()) {
            IPropertyWorkingCopy wc = (IPropertyWorkingCopy) e.next();
            if (wc.isDirty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes each property copy through the iterator while disposing it, which avoids a
     * ConcurrentModificationException. The created fields keep their references, but every getter
     * checks isDisposed first.
     */
    public void dispose() {
        synchronized (this) {
            this.fCachedTeamRepository.itemManager().purgeItemChangeListener(this.fSharedItemChangeListener);
            Iterator e = this.fPropertyWorkingCopies.iterator();
            while (e.hasNext()) {
                IPropertyWorkingCopy wc = (IPropertyWorkingCopy) e.next();
                wc.removeWorkingCopyListener(this.fWorkingCopyListener);
                wc.dispose();
                e.remove();
            }
            this.fProcessAreaState = null;
        }
    }

    public final boolean isDisposed() {
        if (this.fProcessAreaState == null) {
            return true;
        }
        return false;
    }

    /**
     * ListenerList.getListeners returns an array copy, so a listener can remove itself during
     * notification without disturbing this loop.
     */
    protected final void fireWorkingCopyChanged(WorkingCopyChangeEvent event) {
        Object[] listeners = this.fListenerList.getListeners();
        for (int i = 0; i < listeners.length; i++) {
            IWorkingCopyListener listener = (IWorkingCopyListener) listeners[i];
            listener.workingCopyChanged(event);
        }
    }

    /**
     * Attaches the shared listener so the property copy's dirty reports reach
     * handleWorkingCopyChanged; subclasses call this for their own property copies.
     */
    protected final void addPropertyWorkingCopy(IPropertyWorkingCopy workingCopy) {
        this.fPropertyWorkingCopies.add(workingCopy);
        workingCopy.addWorkingCopyListener(this.fWorkingCopyListener);
    }

    /**
     * The listener is detached only if the copy was in the set, so removing a copy twice has no
     * further effect.
     */
    protected final void removePropertyWorkingCopy(IPropertyWorkingCopy workingCopy) {
        if (this.fPropertyWorkingCopies.remove(workingCopy)) {
            workingCopy.removeWorkingCopyListener(this.fWorkingCopyListener);
        }
    }

    /**
     * Returns at once when the copy is clean. The monitor has 1600 units: description 100,
     * administrators 100, team 100, attachments 300, customization 100 and subclass 600 (1300 in
     * the property branch, or one worked(1300)), plus 300 for the server save.
     */
    public void save(IProgressMonitor monitor) throws TeamRepositoryException {
        if (!isDirty()) {
            return;
        }

        monitor = getProgressMonitor(monitor);

        monitor.beginTask(Messages.getString("ProcessAreaWorkingCopy.7"), 16 * 100); //$NON-NLS-1$
        try {
            boolean saveProcessArea = false;
            final IProcessArea mutableProcessArea = (IProcessArea) this.fCachedService
                    .getMutableCopy(this.fProcessAreaState);
            // The mutable copy's predecessor must match the state these edits are based on. If the
            // item manager already holds a newer state, StaleDataException is thrown before
            // anything is written.
            if (!this.fProcessAreaState.getStateId().equals(
                    ((Auditable) mutableProcessArea).getWorkingCopyPredecessor())) {
                throw new StaleDataException(mutableProcessArea, this.fProcessAreaState);
            }
            // Attachments and subclasses may add further items here, so they go to the server in
            // the same save call as the area.
            final List itemsToSave = new ArrayList();

            if (this.fDerivedIsDirty) {
                if (this.fName != null && this.fName.isDirty()) {
                    mutableProcessArea.setName(this.fName.getDocument().get());
                    saveProcessArea = true;
                }
                if (this.fSummary != null && this.fSummary.isDirty()) {
                    mutableProcessArea.getDescription().setSummary(this.fSummary.getDocument().get());
                    saveProcessArea = true;
                }
                if (this.fDescription != null && this.fDescription.isDirty()) {
                    // Stores the edited content first and puts the returned content reference into
                    // the description details.
                    IContent content = this.fDescription.syncSave(new SubProgressMonitor(monitor, 100));
                    mutableProcessArea.getDescription().setDetails(content);
                    saveProcessArea = true;
                } else {
                    monitor.worked(100);
                }
                if (this.fAdministrators != null && this.fAdministrators.isDirty()) {
                    // A one-element array lets the anonymous container record that setContributors
                    // actually ran, which is what decides whether the area must be saved.
                    final boolean[] save = new boolean[1];
                    ContributorListWorkingCopy.IContributorContainer container = new ContributorListWorkingCopy.IContributorContainer() {

                        public void setContributors(IContributorHandle[] contributors) {
                            mutableProcessArea.setAdministrators(contributors);
                            save[0] = true;
                        }
                    };
                    this.fAdministrators.syncSave(container, new SubProgressMonitor(monitor, 100));
                    saveProcessArea |= save[0];
                } else {
                    monitor.worked(100);
                }
                if (this.fTeam != null && this.fTeam.isDirty()) {
                    // Members and team data are cleared first so the saved area holds exactly what
                    // syncSave adds back. Only setContributors sets the save flag; role
                    // assignments alone do not.
                    mutableProcessArea.removeAllMembers();
                    mutableProcessArea.getTeamData().clear();
                    final boolean[] save = new boolean[1];
                    TeamWorkingCopy.IContributorRoleContainer roleContainer = new TeamWorkingCopy.IContributorRoleContainer() {

                        public void setContributors(IContributorHandle[] contributors) {
                            for (int i = 0; i < contributors.length; i++) {
                                mutableProcessArea.addMember(contributors[i]);
                            }
                            save[0] = true;
                        }

                        public void setRoleAssignments(IContributorHandle contributorHandle,
                                IRole[] rolesToAssign) {
                            mutableProcessArea.setRoleAssignments(contributorHandle, rolesToAssign);
                        }
                    };
                    this.fTeam.syncSave(roleContainer, new SubProgressMonitor(monitor, 100));
                    saveProcessArea |= save[0];
                } else {
                    monitor.worked(100);
                }
                if (this.fProcessAttachments != null && this.fProcessAttachments.isDirty()) {
                    if (this.fProcessAttachments.syncSave(mutableProcessArea, itemsToSave,
                            new SubProgressMonitor(monitor, 300))) {
                        saveProcessArea = true;
                    }
                } else {
                    monitor.worked(300);
                }
                // A pending discard skips this write, because the entry is removed further down. A
                // null saved content also removes the key instead of storing null.
                if (this.fProcessCustomization != null && this.fProcessCustomization.isDirty()
                        && !this.fCustomizationState.customizationDiscarded()) {
                    IContent content = this.fProcessCustomization
                            .syncSave(new SubProgressMonitor(monitor, 100));
                    Map processData = mutableProcessArea.getProcessData();
                    if (content != null) {
                        processData.put("com.ibm.team.internal.process.settings.xml", content); //$NON-NLS-1$
                    } else {
                        processData.remove("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
                    }
                    saveProcessArea = true;
                } else {
                    monitor.worked(100);
                }

                if (this.fProcessName != null && this.fProcessName.isDirty()) {
                    mutableProcessArea.setProcessName(this.fProcessName.getDocument().get());
                    saveProcessArea = true;
                }

                if (this.fProcessSummary != null && this.fProcessSummary.isDirty()) {
                    mutableProcessArea.setProcessSummary(this.fProcessSummary.getDocument().get());
                    saveProcessArea = true;
                }

                if (this.fProcessContentURL != null && this.fProcessContentURL.isDirty()) {
                    mutableProcessArea.setProcessContentPath((this.fProcessContentURL.getDocument()).get());
                    saveProcessArea = true;
                }

                // Gives subclasses 600 units and the shared item list; a true result forces the
                // area itself to be saved.
                if (doSavePropertyWorkingCopies(mutableProcessArea, itemsToSave,
                        new SubProgressMonitor(monitor, 600))) {
                    saveProcessArea = true;
                }
            } else {
                monitor.worked(1300);
            }
            // Runs even when no property was dirty, because a discard only sets fIsDirty. The copy
            // is unregistered before disposal so later walks of fPropertyWorkingCopies do not
            // touch it.
            if (this.fCustomizationState.customizationDiscarded()) {
                if (this.fProcessCustomization != null) {
                    removePropertyWorkingCopy(this.fProcessCustomization);
                    this.fProcessCustomization.dispose();
                    this.fProcessCustomization = null;
                }
                Map processData = mutableProcessArea.getProcessData();
                processData.remove("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
            }
            // fIsDirty covers edits that no property copy holds, such as a discard, so the area is
            // saved even when saveProcessArea is false.
            if (saveProcessArea || this.fIsDirty) {
                // Save it
                itemsToSave.add(mutableProcessArea);
                ITeamRepository repository = (ITeamRepository) mutableProcessArea.getOrigin();
                IProcessInternalClientService processClient = (IProcessInternalClientService) repository
                        .getClientLibrary(IProcessInternalClientService.class);
                processClient.refreshProcessCache();
            }

            // Collects the server's return values from inside the request. A single item goes
            // through the single-item save and several go through the array save, and the results
            // keep that order.
            final List savedItemTrap = new ArrayList();
            synchronized (this.fSaveMutex) {
                if (!itemsToSave.isEmpty()) {
                    IServerRequest saveRequest = new ServerRequest(
                            Messages.getString("ProcessAreaWorkingCopy.8")) { //$NON-NLS-1$

                        public void execute(IProgressMonitor monitor) throws TeamRepositoryException {
                            if (itemsToSave.size() == 1) {
                                IProcessItem savedItem = ProcessAreaWorkingCopy.this.fCachedService
                                        .save((IProcessItem) itemsToSave.get(0), monitor);
                                savedItemTrap.add(savedItem);
                            } else {
                                IProcessItem[] savedItems = ProcessAreaWorkingCopy.this.fCachedService.save(
                                        (IProcessItem[]) itemsToSave.toArray(new IProcessItem[itemsToSave.size()]),
                                        monitor);
                                savedItemTrap.addAll(Arrays.asList(savedItems));
                            }
                        }
                    };
                    ExecUtil.syncExec(saveRequest, new SubProgressMonitor(monitor, 300));
                } else {
                    monitor.worked(300);
                }

                // Only the result with the same item id as the area replaces fProcessAreaState,
                // using the item manager's immutable state. This happens under fSaveMutex, so
                // handleProcessAreaChanged compares against the new state id and does not report
                // this save as a change made elsewhere.
                for (Iterator e = savedItemTrap.iterator(); e.hasNext();) {
                    IProcessItem processItem = (IProcessItem) e.next();
                    if (mutableProcessArea.sameItemId(processItem)) {
                        this.fProcessAreaState = (IProcessArea) this.fCachedTeamRepository.itemManager()
                                .getImmutableState(processItem);
                        reinitializeFromProcessArea(this.fProcessAreaState, 0);
                        break;
                    }
                }
                markNotDirty();
            }
            savedItemTrap.clear();

        } finally {
            monitor.done();
        }
    }

    /**
     * Subclass hook: write extra dirty state into mutableProcessArea, add any further items to the
     * collector, and return true if the area must be saved. The default saves nothing and returns
     * false.
     */
    protected boolean doSavePropertyWorkingCopies(IProcessArea mutableProcessArea, List processItemsToSaveCollector,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Nothing to save
        return false;
    }

    public void createProcessCustomization() {
        if (isDisposed()) {
            return;
        }
        if (!this.fCustomizationState.isCustomized()) {
            createProcessCustomization(true);
        }
    }

    /**
     * The existing document is emptied so a previously discarded text does not reappear. The
     * "processCustomization" event is fired even when nothing changed, with a null old value and
     * true as the new value.
     */
    private void createProcessCustomization(boolean markDirty) {
        if (isDisposed()) {
            return;
        }
        if (!this.fCustomizationState.isCustomized()) {
            this.fCustomizationState.requestCustomization();
            if (this.fProcessCustomization != null) {
                IDocument document = this.fProcessCustomization.getDocument();
                if (document != null) {
                    document.set(""); //$NON-NLS-1$
                }
            }
            if (markDirty) {
                markDirty(true);
            }
        }
        fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "processCustomization", null, Boolean.TRUE)); //$NON-NLS-1$
    }

    public void discardProcessCustomization() {
        if (isDisposed()) {
            return;
        }
        if (this.fCustomizationState.isCustomized()) {
            discardProcessCustomization(true);
        }
    }

    /**
     * Fires when the area stops being customized, and also whenever a customization copy exists,
     * so listeners holding its document hear that it no longer applies.
     */
    private void discardProcessCustomization(boolean markDirty) {
        if (isDisposed()) {
            return;
        }
        boolean fireEvent = false;
        if (this.fCustomizationState.isCustomized()) {
            this.fCustomizationState.discardCustomization();
            fireEvent = true;
            if (markDirty) {
                markDirty(false);
            }
        }
        if (this.fProcessCustomization != null) {
            fireEvent = true;
        }
        if (fireEvent) {
            fireWorkingCopyChanged(new WorkingCopyChangeEvent(this, "processCustomization", Boolean.FALSE, null)); //$NON-NLS-1$
        }
    }

    /**
     * getTeam creates the team copy on first use; after dispose it returns null and the call does
     * nothing.
     */
    public void addMembers(IContributor[] contributors) {
        ITeamWorkingCopy team = getTeam();
        if (team != null) {
            team.addContributors(contributors);
        }
    }

    /**
     * Returns null after dispose rather than an empty list.
     */
    public List getMembers() {
        ITeamWorkingCopy team = getTeam();
        if (team != null) {
            return team.getContributors();
        }
        return null;
    }

    public void removeMembers(IContributorHandle[] contributors) {
        ITeamWorkingCopy team = getTeam();
        if (team != null) {
            team.removeContributors(contributors);
        }
    }

    public IRole[] getRoleCast(IContributorHandle contributor) {
        ITeamWorkingCopy team = getTeam();
        if (team != null) {
            return team.getRoleCast(contributor);
        }
        return null;
    }

    public void setRoleCast(IContributorHandle contributor, IRole[] roleCast) {
        ITeamWorkingCopy team = getTeam();
        if (team != null) {
            team.setRoleCast(contributor, roleCast);
        }

    }

    /**
     * Only reports turning dirty are acted on. Reports turning clean are ignored, so the parent
     * stays dirty until updateDirtyState, markNotDirty or a save clears it.
     */
    protected void handleWorkingCopyChanged(WorkingCopyChangeEvent event) {
        if ("dirtyState".equals(event.getProperty())) { //$NON-NLS-1$
            Boolean newValue = (Boolean) event.getNewValue();
            if (newValue.booleanValue()) {
                handlePropertyMarkedAsDirty();
            }
        }
    }

    /**
     * A null after state means the area was deleted, reported as "underlyingObject" going from
     * before to null. Otherwise the item manager's current state is compared with this copy's
     * under fSaveMutex; a different state id means a change this copy did not make through save.
     */
    private void handleProcessAreaChanged(IProcessArea before, IProcessArea after, IProcessArea shared) {
        if (after == null) {
            fireWorkingCopyChanged(
                    new WorkingCopyChangeEvent(this, "underlyingObject", before, null)); //$NON-NLS-1$
            return;
        }
        synchronized (this.fSaveMutex) {
            IProcessArea current = (IProcessArea) this.fCachedTeamRepository.itemManager()
                    .getImmutableState(shared);
            if (!this.fProcessAreaState.sameStateId(current)) {
                fireWorkingCopyChanged(new WorkingCopyChangeEvent(this,
                        "underlyingObjectChangedInOtherPlace", before, after)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Only properties already created are updated; the rest read the new fProcessAreaState when
     * first asked for. save passes flags 0 and asyncRefresh passes 1, and the customization and
     * subclass hooks run after the built-in properties.
     */
    private void reinitializeFromProcessArea(IProcessArea processArea, int flags) {
        if (this.fName != null) {
            this.fName.asyncUpdate(processArea.getName(), getUpdateContext());
        }
        if (this.fSummary != null) {
            this.fSummary.asyncUpdate(processArea.getDescription().getSummary(), getUpdateContext());
        }
        if (this.fDescription != null) {
            this.fDescription.asyncUpdate(processArea.getDescription().getDetails(), flags,
                    getUpdateContext(), null);
        }
        if (this.fTeam != null) {
            this.fTeam.asyncUpdate(new TeamProvider(processArea), flags, getUpdateContext(), null);
        }
        if (this.fAdministrators != null) {
            this.fAdministrators.asyncUpdate(new AdministratorProvider(processArea), flags, getUpdateContext(),
                    null);
        }
        if (this.fProcessName != null) {
            this.fProcessName.asyncUpdate(processArea.getProcessName(), getUpdateContext());
        }
        if (this.fProcessSummary != null) {
            this.fProcessSummary.asyncUpdate(processArea.getProcessSummary(), getUpdateContext());
        }
        if (this.fProcessContentURL != null) {
            this.fProcessContentURL.asyncUpdate(processArea.getProcessContentPath(), getUpdateContext());
        }
        if (this.fProcessAttachments != null) {
            this.fProcessAttachments.asyncUpdate(processArea, flags, getUpdateContext(), null);
        }
        reinitializeProcessCustomization(processArea, flags);
        doReinitializeFromProcessArea(processArea, flags);
    }

    /**
     * With no entry in the new state, the state is reset, and a removal event is fired only if a
     * copy existed and was customized. With an entry and a customized copy, the copy is reloaded
     * silently. With an entry and no copy (or a copy that is not customized), the state is reset
     * and a true event fired, so listeners call getProcessCustomization.
     */
    private void reinitializeProcessCustomization(IProcessArea processArea, int flags) {
        IContent customization = (IContent) processArea.getProcessData()
                .get("com.ibm.team.internal.process.settings.xml"); //$NON-NLS-1$
        if (customization == null) {
            if (this.fProcessCustomization != null) {
                if (this.fCustomizationState.isCustomized()) {
                    this.fCustomizationState.reset(processArea);
                    fireWorkingCopyChanged(
                            new WorkingCopyChangeEvent(this, "processCustomization", Boolean.FALSE, null)); //$NON-NLS-1$
                } else {
                    // Can update without notification
                    this.fCustomizationState.reset(processArea);
                }
            }
        } else { // customization != null
            if ((this.fProcessCustomization != null) && (this.fCustomizationState.isCustomized())) {
                // Can update without notification
                this.fCustomizationState.reset(processArea);
                this.fProcessCustomization.asyncUpdate(customization, flags, getUpdateContext(),
                        null);
            } else {
                this.fCustomizationState.reset(processArea);
                fireWorkingCopyChanged(
                        new WorkingCopyChangeEvent(this, "processCustomization", null, Boolean.TRUE)); //$NON-NLS-1$
            }
        }
    }

    /**
     * Subclass hook called at the end of every reinitialization with the same state and flags.
     */
    protected void doReinitializeFromProcessArea(IProcessArea processArea, int flags) {
        // Nothing to update
    }

    /**
     * Holds fSaveMutex so the subclass hook never runs while a save or refresh is replacing the
     * state.
     */
    private void handleContainingProjectAreaChanged(IProjectArea before, IProjectArea after) {
        synchronized (this.fSaveMutex) {
            doHandleContainingProjectAreaChanged(before, after);
        }
    }

    protected void doHandleContainingProjectAreaChanged(IProjectArea before, IProjectArea after) {
        // Nothing to do
    }

    /**
     * Passes the contributor's new state to both lists under fSaveMutex; lists not yet created are
     * skipped and will read the current state when first loaded.
     */
    private void handleTeamMemberChanged(ISharedItemChangeEvent event) {
        IContributor after = (IContributor) event.getAfterState();
        synchronized (this.fSaveMutex) {
            if (this.fAdministrators != null) {
                this.fAdministrators.handleContributorChanged(after, getUpdateContext(), null);
            }
            if (this.fTeam != null) {
                this.fTeam.handleContributorChanged(after, getUpdateContext(), null);
            }
        }
    }

    /**
     * Runs in the background through ExecUtil.asyncExec, in the current update context. Local
     * edits are dropped: markNotDirty runs before the properties are reloaded with flags 1. A
     * fetch failure after dispose is reported as OK instead of as an error.
     */
    public void asyncRefresh() {
        IUpdateRequest request = new UpdateRequest(Messages.getString("ProcessAreaWorkingCopy.10")) { //$NON-NLS-1$

            public IStatus execute(IUpdateContext context, IProgressMonitor monitor) {
                try {
                    List fetchItems = ProcessAreaWorkingCopy.this.fCachedTeamRepository.itemManager()
                            .fetchCompleteItems(computeItemsToRefresh(), 1, monitor);
                    Iterator e = fetchItems.iterator();
                    while (e.hasNext()) {
                        IItem item = (IItem) e.next();
                        synchronized (ProcessAreaWorkingCopy.this.fSaveMutex) {
                            // Only the fetched item with this area's id replaces the state; other
                            // items a subclass listed are fetched but not used here.
                            if (ProcessAreaWorkingCopy.this.fProcessAreaState.sameItemId(item)) {
                                ProcessAreaWorkingCopy.this.fProcessAreaState = (IProcessArea) ProcessAreaWorkingCopy.this.fCachedTeamRepository
                                        .itemManager().getImmutableState(item);
                                markNotDirty();
                                reinitializeFromProcessArea(ProcessAreaWorkingCopy.this.fProcessAreaState,
                                        1);
                                ITeamRepository repository = (ITeamRepository) ProcessAreaWorkingCopy.this.fProcessAreaState
                                        .getOrigin();
                                IProcessInternalClientService processClient = (IProcessInternalClientService) repository
                                        .getClientLibrary(IProcessInternalClientService.class);
                                processClient.refreshProcessCache();
                            }
                        }
                    }
                } catch (TeamRepositoryException x) {
                    if (isDisposed()) {
                        return Status.OK_STATUS;
                    }
                    return new Status(IStatus.ERROR, "com.ibm.team.process.client", 0, x.getMessage(), x); //$NON-NLS-1$
                }
                return Status.OK_STATUS;
            }
        };

        ExecUtil.asyncExec(request, getUpdateContext(), null);
    }

    /**
     * Returns a new list holding just this area's handle each time; subclasses may return further
     * handles to fetch in the same call.
     */
    protected List computeItemsToRefresh() {
        ArrayList items = new ArrayList();
        items.add(this.fProcessAreaState.getItemHandle());
        return items;
    }

    /**
     * Lets save accept a null monitor by using a NullProgressMonitor instead.
     */
    protected IProgressMonitor getProgressMonitor(IProgressMonitor monitor) {
        Object o = monitor;
        if (o == null) {
            o = new NullProgressMonitor();
        }
        return (IProgressMonitor) o;
    }
}
