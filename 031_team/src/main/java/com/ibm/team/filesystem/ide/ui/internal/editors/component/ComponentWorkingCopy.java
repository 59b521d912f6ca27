/*
 * Holds the editable state of a repository component for an editor, either for a component being
 * created or for an existing one being edited. Each property (name, owner, parent owner, read
 * scope) is kept as an original value from the repository plus an optional pending override.
 * Getters return the override when it is set and fall back to the original otherwise, and the
 * user-facing setters drop an override that matches the original. In edit mode, loading runs
 * through the operation runner: a background step fetches the values and a UI step writes them
 * into the original fields. Listeners registered by that load trigger a further reload when the
 * component, its owner or its visibility changes, and dispose removes them.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.component;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ui.operations.EditComponentOperation;
import com.ibm.team.filesystem.ui.operations.NewComponentOperation;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.filesystem.ui.wrapper.ProcessAreaWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.internal.util.ReadScopeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

/**
 * Relies on the inherited setDirty, setValid, notifyListeners and getOperationRunner for the dirty
 * and valid flags, change events and background work.
 */
public class ComponentWorkingCopy extends ScmItemWorkingCopy {

    /**
     * Chooses between creating a component and editing one; save and onSaved dispatch on it, and
     * isCreation forwards its flag.
     */
    public enum MODE {
        NEW_COMPONENT(true),
        EDIT_COMPONENT(false);

        private boolean isCreation;

        private MODE(boolean isCreation) {
            this.isCreation = isCreation;
        }

        public boolean isCreation() {
            return isCreation;
        }
    }

    /**
     * Keys passed to notifyListeners. COMPONENT_OWNER also fires when the inaccessible flag flips,
     * and COMPONENT_VISIBILITY covers both the read scope and the parent owner.
     */
    public enum PROPERTY {
        COMPONENT_NAME,
        COMPONENT_OWNER,
        COMPONENT_VISIBILITY;
    }

    /**
     * Set by init; onSaved moves it from NEW_COMPONENT to EDIT_COMPONENT.
     */
    private MODE fMode;

    /**
     * Template component from the editor input in creation mode; cleared by onSaved.
     */
    private ComponentWrapper fOriginalComponentWrapper;
    /**
     * Component being edited. In creation mode init leaves it null, so checkValid reports invalid
     * until setComponentWrapper is called.
     */
    private ComponentWrapper fComponentWrapper;

    /**
     * Starts as an empty string rather than null, so getComponentName never returns null and the
     * equals calls in the setters have a receiver; a null fComponentName means no pending edit.
     */
    private String fOriginalComponentName = ""; //$NON-NLS-1$
    private String fComponentName;

    private IAuditable fOriginalComponentOwner;
    private IAuditable fComponentOwner;
    /**
     * Set when looking up the owner was refused for permission reasons, in which case no owner
     * object is available.
     */
    private boolean isOwnerInaccessible = false;

    private IReadScope fOriginalComponentReadScope;
    private IReadScope fComponentReadScope;

    /**
     * Project area related to the owner or read scope; both setters assert it is null or an
     * IProjectArea.
     */
    private IAuditable fOriginalParentOwner;
    private IAuditable fParentOwner;


    /**
     * Reacts to item changes of this component reported by the item manager. It stops at the first
     * event whose shared item has the same id, so a batch with several matching events triggers
     * only one reload.
     */
    private ISharedItemChangeListener fSharedItemChangeListener = new ISharedItemChangeListener() {
        @Override
        public void itemsChanged(List events) {
            final ComponentWrapper componentWrapper = getComponentWrapper();
            if (componentWrapper == null) {
                return;
            }
            boolean synchronizeToRepository = false;
            Iterator eventsIter = events.iterator();
            while (eventsIter.hasNext()) {
                Object o = eventsIter.next();
                // The event list is raw, so entries of other types are skipped instead of cast.
                if (!(o instanceof ISharedItemChangeEvent)) {
                    continue;
                }
                ISharedItemChangeEvent changeEvent = (ISharedItemChangeEvent) o;
                if (componentWrapper.getComponent().sameItemId(changeEvent.getSharedItem())) {
                    synchronizeToRepository = true;
                    break;
                }
            }
            if (synchronizeToRepository) {
                synchronizeToRepository();
            }
        }
    };

    /**
     * Generic workspace-manager listener for owner and visibility changes. The loop ends as soon
     * as one matching event is found, and events for other components or other properties are
     * ignored.
     */
    private IListener fOwnerVizListener = new IListener() {
        @Override
        public void handleEvents(final List eventBatch) {
            final ComponentWrapper wrapper = getComponentWrapper();
            if (wrapper == null) {
                return;
            }
            final IComponent currentComponent = wrapper.getComponent();
            boolean needsUpdate = false;
            Iterator i = eventBatch.iterator();
            while (needsUpdate == false && i.hasNext()) {
                Object event = i.next();
                if (event instanceof PropertyChangeEvent) {
                    PropertyChangeEvent e = (PropertyChangeEvent) event;
                    if (e.getObject() instanceof IComponentHandle) {
                        IComponentHandle component = (IComponentHandle) e.getObject();

                        if (component.sameItemId(currentComponent)) {
                            // These property names are the same ones used to register and remove
                            // this listener.
                            if (e.getProperty().equals("component_owner") || e.getProperty().equals("component_visibility")) { //$NON-NLS-1$ //$NON-NLS-2$
                                needsUpdate = true;
                            }
                        }
                    }
                }
            }
            if (needsUpdate) {
                synchronizeToRepository();
            }
        }

    };


    /**
     * Delegates all setup to init, which throws IllegalArgumentException unless the input is a
     * ComponentEditorInput.
     */
    public ComponentWorkingCopy(Object input, IOperationRunner runner, Shell shell) {
        super(Messages.ComponentWorkingCopy_ComponentWorkingCopyName, runner, shell);
        init(input);
    }

    /**
     * For creation, a process area owner defaults the scope to the process area scope and a
     * contributor owner defaults it to public, but a read scope given in the input overrides
     * either default. With any other owner and no input scope, the scope stays null and the copy
     * stays invalid. Because the original owner is still null, setComponentOwner keeps the given
     * owner as an override, which marks a new copy dirty right away.
     */
    private void init(Object editorInput) {
        if (editorInput instanceof ComponentEditorInput) {
            ComponentEditorInput input = (ComponentEditorInput) editorInput;
            if (input.isCreation()) {
                setMode(MODE.NEW_COMPONENT);
                Object o = null;
                if (input.getComponentWrapper() != null) {
                    setOriginalComponentWrapper(input.getComponentWrapper());
                }
                AbstractWrapper owner = input.getOwner();
                if (owner instanceof ProcessAreaWrapper) {
                    ProcessAreaWrapper tw = (ProcessAreaWrapper) (input.getOwner());
                    setComponentOwner((IAuditable) tw.getItem());
                    // default scope is the process area
                    o = IReadScope.FACTORY.createProcessAreaScope();
                }
                if (owner instanceof ContributorWrapper) {
                    ContributorWrapper cw = (ContributorWrapper) owner;
                    setComponentOwner(cw.getContributor());
                    // default scope is public
                    o = IReadScope.FACTORY.createPublicScope();
                }
                if (input.getReadScope() != null) {
                    o = input.getReadScope();
                }
                setComponentReadScope((IReadScope) o);
                initForCreation();
            } else {
                // Edit mode needs a non-null wrapper because its component is dereferenced here.
                // The original name is set at once so the tooltip has a value before the
                // background load finishes.
                setMode(MODE.EDIT_COMPONENT);
                ComponentWrapper component = input.getComponentWrapper();
                setComponentWrapper(component);
                setOriginalComponentName(component.getComponent().getName());
                initForEdit();
                // Clears the dirty flag that the wiping setters in reloadFromRepository set when
                // init is re-entered from refresh.
                setDirty(false);

            }
            // Validity is computed from the values known at this point. In edit mode the loaded
            // originals arrive later through updateUI.
            setValid(checkValid());
        } else {
            throw new IllegalArgumentException(Messages.ComponentWorkingCopy_WrongInput);

        }
    }

    /**
     * Runs only when the editor input supplied a template component; it then marks the copy dirty
     * and revalidates.
     */
    private void initForCreation() {
        if (getOriginalComponentWrapper() != null) {
            initializeFromOriginal(getOriginalComponentWrapper(), false);
            stateChanged();
        }
    }

    private void initializeFromOriginal(final ComponentWrapper originalComponent, boolean notifyStateChanged) {

    }

    /**
     * Loads the component's values in the background and then writes them as originals on the UI
     * side. The two listeners are registered only after loadFromRepository returns, so a failed
     * load registers none.
     */
    private void initForEdit() {
        final ComponentWrapper componentWrapper = getComponentWrapper();
        if (componentWrapper == null) {
            return;
        }
        UIOperation<?> op = new UIOperation<ComponentData>() {
            @Override
            protected ComponentData runInBackground(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
                try {

                    // Passing true makes every fetch in loadFromRepository use flag 1, whereas
                    // synchronizeToRepository passes false and gets 0.
                    ComponentData result = loadFromRepository(componentWrapper, true, reporter);

                    /*
                     * Add listeners
                     */
                    ITeamRepository repoToListenTo = componentWrapper.getRepository();
                    IItemManager itemManager2 = repoToListenTo.itemManager();
                    itemManager2.addItemChangeListener(componentWrapper.getComponent(), fSharedItemChangeListener);

                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repoToListenTo);
                    wm.addGenericListener("component_owner", fOwnerVizListener); //$NON-NLS-1$
                    wm.addGenericListener("component_visibility", fOwnerVizListener); //$NON-NLS-1$

                    return result;
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(ComponentData componentData) {
                if (componentData != null) {
                    setOriginalComponentName(componentData.getName());
                    setOriginalComponentOwner(componentData.getOwner());
                    setOwnerInaccessible(componentData.isOwnerInaccessible());
                    setOriginalParentOwner(componentData.getParentOwner());
                    setOriginalComponentReadScope(componentData.getReadScope());
                }
                // Runs even when no data came back, so the copy ends up clean either way.
                setDirty(false);
            }

        };

        op.enqueue(getOperationRunner(), NLS.bind(Messages.ComponentWorkingCopy_LoadingData, componentWrapper.getComponent().getName()));
    }

    /**
     * Same load as initForEdit but with refresh off, no listener registration and no change to the
     * dirty flag. Pending overrides therefore survive: only the originals move, and their setters
     * notify only when the effective value changes.
     */
    private void synchronizeToRepository() {
        final ComponentWrapper componentWrapper = getComponentWrapper();
        if (componentWrapper == null) {
            return;
        }
        UIOperation<?> op = new UIOperation<ComponentData>() {
            @Override
            protected ComponentData runInBackground(IProgressMonitor reporter, IStatusCollector problems) throws OperationFailedException {
                try {
                    return loadFromRepository(componentWrapper, false, reporter);
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(ComponentData componentData) {
                if (componentData != null) {
                    setOriginalComponentName(componentData.getName());
                    setOriginalComponentOwner(componentData.getOwner());
                    setOwnerInaccessible(componentData.isOwnerInaccessible());
                    setOriginalParentOwner(componentData.getParentOwner());
                    setOriginalComponentReadScope(componentData.getReadScope());
                }
            }

        };

        op.enqueue(getOperationRunner(), NLS.bind(Messages.ComponentWorkingCopy_UpdatingData, componentWrapper.getComponent().getName()));
    }

    /**
     * Work budget of 100: login takes 15 only when needed, and the remainder is then reset to 85
     * either way. The component fetch takes 15, the owner lookup 15 and the owner fetch 20, after
     * which the remainder is reset to 35 for the scope lookup (15) and the parent fetch (20). A
     * null fetch leaves the name as an empty string.
     */
    private static ComponentData loadFromRepository(ComponentWrapper componentWrapper, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        int refreshFlag = refresh ? 1 : 0;

        ITeamRepository repo = componentWrapper.getRepository();
        IComponent component = componentWrapper.getComponent();
        List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>();
        // The finder methods take lists, so a one-element list is built and only entry 0 of each
        // result is used.
        componentHandles.add((IComponentHandle) component.getItemHandle());
        if (!repo.loggedIn()) {
            repo.login(progress.newChild(15));
        }
        progress.setWorkRemaining(85);
        IItemManager itemManager = repo.itemManager();
        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo);

        String componentName = ""; //$NON-NLS-1$
        IComponent fetchedComponent = null;
        fetchedComponent = (IComponent) itemManager.fetchCompleteItem(component.getItemHandle(), refreshFlag, progress.newChild(15));
        if (fetchedComponent != null) {
            componentName = fetchedComponent.getName();
        }
        IAuditable componentOwner = null;
        boolean isOwnerInaccessible = false;
        try {
            List<IAuditableHandle> componentOwners = wm.findOwnersForComponents(componentHandles, progress.newChild(15));
            if (componentOwners.size() > 0) {
                componentOwner = (IAuditable) itemManager.fetchCompleteItem(componentOwners.get(0), refreshFlag, progress.newChild(20));
            }
        } catch (PermissionDeniedException e) {
            isOwnerInaccessible = true;
        } catch (ItemNotFoundException e) {
            // do nothing
        }
        progress.setWorkRemaining(35);
        IReadScope readScope = null;
        try {
            List<IReadScope> componentVisibilities = wm.findReadScopeForComponents(componentHandles, progress.newChild(15));
            if (componentVisibilities.size() > 0) {
                readScope = componentVisibilities.get(0);
            }

        } catch (ItemNotFoundException e) {
            // do nothing
        }

        IAuditable parentOwner = null;
        try {
            // Both branches can apply. For example, a team-area owner with a contributor-deferring
            // scope first sets parentOwner to the team's project area, and then the scope's item
            // replaces it because it is assigned second.
            if (componentOwner instanceof ITeamArea) {
                IProcessArea teamArea = (IProcessArea) componentOwner;
                parentOwner = (IAuditable) itemManager.fetchCompleteItem(teamArea.getProjectArea(), refreshFlag, progress.newChild(20));
            }

            if (readScope instanceof IContributorDeferringScope) {
                IAuditableHandle scope = ((IContributorDeferringScope) readScope).getScope();
                parentOwner = (IAuditable) itemManager.fetchCompleteItem(scope, refreshFlag, progress.newChild(20));
            }
        } catch (ItemNotFoundException e) {
            //  do nothing
        }
        return new ComponentData(componentName, componentOwner, isOwnerInaccessible, parentOwner, readScope);
    }

    public MODE getMode() {
        return fMode;
    }

    /**
     * Enum constants are singletons, so the identity comparison is exact.
     */
    public boolean isInMode(MODE mode) {
        if (fMode == mode) {
            return true;
        }
        return false;
    }

    private void setMode(MODE newMode) {
        fMode = newMode;
    }

    @Override
    public boolean isCreation() {
        // fMode is set before init returns normally, so this never sees null on a constructed
        // instance.
        return fMode.isCreation();
    }

    @Override
    public String getToolTipText() {
        return fComponentName != null ? fComponentName : getOriginalComponentName();
    }

    public String getOriginalComponentName() {
        return fOriginalComponentName;
    }

    /**
     * Notifies only when the effective name changes. For example, with an override "B" and the
     * original changing from "A" to "C", the name stays "B" and no event fires. It never touches
     * the dirty flag, because loaded values are not edits.
     */
    private void setOriginalComponentName(String name) {
        Assert.isNotNull(name);

        if (!name.equals(fOriginalComponentName)) {
            String currentName = getComponentName();
            fOriginalComponentName = name;
            if (!currentName.equals(getComponentName())) {
                notifyListeners(PROPERTY.COMPONENT_NAME);
            }
        }
    }

    public String getComponentName() {
        return fComponentName != null ? fComponentName : getOriginalComponentName();
    }

    /**
     * A value equal to the original collapses to null, so typing the original back removes the
     * override. For example, with original "A" and override "B", setting "A" clears the override,
     * marks the copy dirty, and fires COMPONENT_NAME because "B" became "A". Passing null also
     * clears the override.
     */
    public void setComponentName(String componentName) {
        if (fOriginalComponentName.equals(componentName)) {
            componentName = null;
        }
        if (componentName == null ? (fComponentName != null) : !componentName.equals(fComponentName)) {
            String oldComponentName = getComponentName();
            fComponentName = componentName;
            stateChanged();
            if (!oldComponentName.equals(getComponentName())) {
                notifyListeners(PROPERTY.COMPONENT_NAME);
            }
        }
    }

    /**
     * Localized default name offered for a new component.
     */
    public String getNewComponentName() {
        return Messages.ComponentWorkingCopy_NewComponentName;
    }

    public IAuditable getOriginalComponentOwner() {
        return fOriginalComponentOwner;
    }

    /**
     * Compares references, so a freshly fetched owner object replaces the old one even when it is
     * the same item. The event still depends on equals of the effective owner.
     */
    private void setOriginalComponentOwner(IAuditable owner) {
        if (!(fOriginalComponentOwner == owner)) {
            IAuditable currentOwner = getComponentOwner();

            fOriginalComponentOwner = owner;

            if (currentOwner == null ? getComponentOwner() != null : !currentOwner.equals(getComponentOwner())) {
                notifyListeners(PROPERTY.COMPONENT_OWNER);
            }
        }
    }

    public IAuditable getComponentOwner() {
        return fComponentOwner != null ? fComponentOwner : getOriginalComponentOwner();
    }

    /**
     * Overrides are matched by item id rather than reference, so another handle to the original
     * owner clears the override instead of storing it.
     */
    public void setComponentOwner(IAuditable owner) {
        if (fOriginalComponentOwner == null ? owner == null : fOriginalComponentOwner.sameItemId(owner)) {
            owner = null;
        }
        if (fComponentOwner == null ? owner != null : !fComponentOwner.sameItemId(owner)) {
            IAuditable oldOwner = getComponentOwner();
            fComponentOwner = owner;
            stateChanged();
            if (oldOwner == null ? getComponentOwner() != null : !oldOwner.equals(getComponentOwner())) {
                notifyListeners(PROPERTY.COMPONENT_OWNER);
            }
        }
    }

    public boolean isOwnerInaccessible() {
        return isOwnerInaccessible;
    }

    /**
     * Unlike the other public setters, this does not mark the copy dirty; it only fires
     * COMPONENT_OWNER when the flag actually flips.
     */
    public void setOwnerInaccessible(boolean isInaccessible) {
        boolean originalValue = isOwnerInaccessible;
        isOwnerInaccessible = isInaccessible;

        if (isInaccessible != originalValue) {
            notifyListeners(PROPERTY.COMPONENT_OWNER);
        }
    }

    public IAuditable getOriginalParentOwner() {
        return fOriginalParentOwner;
    }

    /**
     * Same pattern as setOriginalComponentOwner, but asserts that the value is null or a project
     * area and fires COMPONENT_VISIBILITY.
     */
    private void setOriginalParentOwner(IAuditable parentOwner) {
        Assert.isLegal(parentOwner == null || parentOwner instanceof IProjectArea);

        if (!(fOriginalParentOwner == parentOwner)) {
            IAuditable oldParentOwner = getParentOwner();

            fOriginalParentOwner = parentOwner;

            if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner.equals(getParentOwner())) {
                notifyListeners(PROPERTY.COMPONENT_VISIBILITY);
            }
        }
    }

    public IAuditable getParentOwner() {
        return fParentOwner != null ? fParentOwner : getOriginalParentOwner();
    }

    public void setParentOwner(IAuditable parentOwner) {
        if (fOriginalParentOwner == null ? parentOwner == null : fOriginalParentOwner.sameItemId(parentOwner)) {
            parentOwner = null;
        }
        // Checked after collapsing, so a value that matches the original by id passes as null.
        Assert.isLegal(parentOwner == null || parentOwner instanceof IProjectArea);
        if (fParentOwner == null ? parentOwner != null : !fParentOwner.sameItemId(parentOwner)) {
            IAuditable oldParentOwner = getParentOwner();
            fParentOwner = parentOwner;
            stateChanged();
            if (oldParentOwner == null ? getParentOwner() != null : !oldParentOwner.equals(getParentOwner())) {
                notifyListeners(PROPERTY.COMPONENT_VISIBILITY);
            }
        }
    }

    public IReadScope getOriginalComponentReadScope() {
        return fOriginalComponentReadScope;
    }

    /**
     * Requires a non-null scope, so the loaded data must carry one when it reaches updateUI.
     */
    private void setOriginalComponentReadScope(IReadScope readScope) {
        Assert.isLegal(readScope != null);
        if (!ReadScopeUtils.equals(fOriginalComponentReadScope, readScope)) {
            IReadScope oldReadScope = getComponentReadScope();
            fOriginalComponentReadScope = readScope;
            if (oldReadScope == null ? getComponentReadScope() != null : !ReadScopeUtils.equals(oldReadScope, getComponentReadScope())) {
                notifyListeners(PROPERTY.COMPONENT_VISIBILITY);
            }
        }
    }

    public IReadScope getComponentReadScope() {
        return fComponentReadScope != null ? fComponentReadScope : getOriginalComponentReadScope();
    }

    /**
     * Unlike the other setters, this compares against the effective scope and does not collapse a
     * value equal to the original. A change always fires COMPONENT_VISIBILITY. Passing null, as
     * reloadFromRepository does, clears the override unless the effective scope already counts as
     * equal to null.
     */
    public void setComponentReadScope(IReadScope readScope) {
        if (ReadScopeUtils.equals(getComponentReadScope(), readScope)) {
            return;
        }

        fComponentReadScope = readScope;
        stateChanged();
        notifyListeners(PROPERTY.COMPONENT_VISIBILITY);
    }

    private ComponentWrapper getOriginalComponentWrapper() {
        return fOriginalComponentWrapper;
    }

    private void setOriginalComponentWrapper(ComponentWrapper componentWrapper) {
        fOriginalComponentWrapper = componentWrapper;
    }

    public ComponentWrapper getComponentWrapper() {
        return fComponentWrapper;
    }

    public void setComponentWrapper(ComponentWrapper componentWrapper) {
        fComponentWrapper = componentWrapper;
    }

    /**
     * Called only from user-facing setters and initForCreation, so edits mark the copy dirty while
     * loaded originals do not.
     */
    private void stateChanged() {
        setDirty(true);
        setValid(checkValid());
    }

    private boolean checkValid() {
        if (getComponentWrapper() == null) {
            return false;
        }
        // Given the empty-string initial original, the length check is what rejects an unnamed
        // component.
        if (getComponentName() == null || getComponentName().length() <= 0) {
            return false;
        }
        if (getComponentOwner() == null) {
            return false;
        }

        if (getComponentReadScope() == null) {
            return false;
        }

        return true;
    }

    @Override
    public IStatus validateForSave() {

        if (getComponentName().equals("")) { //$NON-NLS-1$
            return StatusUtil.newStatus(this, Messages.ComponentWorkingCopy_MissingName);
        }

        if (getComponentOwner() == null) {
            return StatusUtil.newStatus(this, Messages.ComponentWorkingCopy_MissingOwner);
        }

        if (getComponentReadScope() == null) {
            return StatusUtil.newStatus(this, Messages.ComponentWorkingCopy_MissingVisibility);
        }

        return Status.OK_STATUS;
    }

    /**
     * Runs the create or edit operation synchronously on the caller's monitor with this copy as
     * its source. A non-OK collected status is logged rather than thrown.
     */
    public void save(IProgressMonitor monitor) throws CoreException {
        StatusCollector problems = new StatusCollector();
        if (isInMode(MODE.NEW_COMPONENT)) {
            new NewComponentOperation(this).run(monitor, problems);
        } else if (isInMode(MODE.EDIT_COMPONENT)) {
            new EditComponentOperation(this).run(monitor, problems);
        } else {
            Assert.isTrue(false, Messages.ComponentWorkingCopy_UnexpectedMode);
        }
        if (!problems.getStatus().isOK()) {
            StatusUtil.log(problems.getStatus());
        }
    }

    @Override
    protected void onSaved() {
        // After a creation succeeds, later saves go through the edit operation.
        if (isInMode(MODE.NEW_COMPONENT)) {
            setMode(MODE.EDIT_COMPONENT);
        }
        setOriginalComponentWrapper(null);
        setDirty(false);
    }

    @Override
    public void refresh() {
        // A component being created has nothing in the repository to reload.
        if (isCreation()) {
            return;
        }
        // We're in edit mode; let's reload the info from the repository.
        reloadFromRepository();
        // Clears the dirty flag that the wipe in reloadFromRepository sets.
        setDirty(false);
    }

    /**
     * Wipe all pending changes and reload from the repository
     */
    private void reloadFromRepository() {
        // Wipe old state
        setComponentName(null);
        // Overrides are cleared before init runs, so the values loaded next become effective at
        // once. Each of these setters may mark the copy dirty or fire events along the way.
        setComponentOwner(null);
        setOwnerInaccessible(false);
        setParentOwner(null);
        setComponentReadScope(null);

        // Reload
        init(ComponentEditorInput.newForEdit(getComponentWrapper()));
    }

    @Override
    public void dispose() {
        ComponentWrapper wrapper = getComponentWrapper();
        // Removes both listeners from the same item manager and workspace manager they were added
        // to. When there is no wrapper, as in creation mode, nothing was registered.
        if (wrapper != null) {
            IItemManager itemManager = wrapper.getRepository().itemManager();
            itemManager.removeItemChangeListener(wrapper.getComponent(), fSharedItemChangeListener);
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
            wm.removeGenericListener("component_owner", fOwnerVizListener); //$NON-NLS-1$
            wm.removeGenericListener("component_visibility", fOwnerVizListener); //$NON-NLS-1$
        }
        fSharedItemChangeListener = null;
        fOwnerVizListener = null;
        super.dispose();
    }

    /**
     * Snapshot carried from the background load to updateUI; its fields are never reassigned after
     * construction.
     */
    private static class ComponentData {
        private String name;
        private IAuditable owner;
        private boolean isOwnerInaccessible;
        private IAuditable parentOwner;
        private IReadScope readScope;

        public ComponentData(String name, IAuditable owner, boolean isOwnerInaccessible, IAuditable parentOwner, IReadScope readScope) {
            this.name = name;
            this.owner = owner;
            this.isOwnerInaccessible = isOwnerInaccessible;
            this.parentOwner = parentOwner;
            this.readScope = readScope;
        }

        public String getName() {
            return name;
        }

        public IReadScope getReadScope() {
            return readScope;
        }

        public IAuditable getOwner() {
            return owner;
        }

        public boolean isOwnerInaccessible() {
            // Reports inaccessibility only when no owner was loaded as well. In loadFromRepository
            // the owner is always null whenever the flag is set, so the two conditions agree
            // there.
            if (owner == null && isOwnerInaccessible) {
                return true;
            }

            return false;
        }

        public IAuditable getParentOwner() {
            return parentOwner;
        }
    }
}
