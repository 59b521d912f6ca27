/*
 * Holds the editable state behind a baseline editor: name, tags, description and custom
 * attributes. Each text field is kept as a server-side original plus an optional user override.
 * init checks the input and picks creation or edit mode. In edit mode it queues a background load
 * through loadFromRepository, which may also rebuild the baseline hierarchy wrapper; updateUI then
 * stores the loaded originals and clears the dirty flag. Setters call stateChanged and fire a
 * PROPERTY notification only when the effective value changes. Repository events for this baseline
 * trigger a resync, and save runs EditBaselineOperation in edit mode.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors.baseline;

import com.ibm.team.filesystem.ide.ui.internal.editors.ScmItemWorkingCopy;
import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.ui.operations.EditBaselineOperation;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalBaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.InaccessibleBaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.StatusCollector;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineHierarchyNode;
import com.ibm.team.scm.common.IBaselineHierarchyResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.QueryOperations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class BaselineEditorWorkingCopy extends ScmItemWorkingCopy {

    /**
     * Each constant records whether it counts as creation; the working copy's isCreation delegates
     * to this flag.
     */
    public enum MODE {
        NEW_BASELINE(true),
        EDIT_BASELINE(false);

        private boolean isCreation;

        MODE(boolean isCreation) {
            this.isCreation = isCreation;
        }

        public boolean isCreation() {
            return isCreation;
        }
    };

    /**
     * Keys passed to notifyListeners so that listeners can tell which part of the working copy
     * changed.
     */
    public enum PROPERTY {
        BASELINE_NAME,
        BASELINE_TAGS,
        BASELINE_DESCRIPTION,
        CUSTOM_ATTRIBUTES,
        BASELINE_HIERARCHY,
        COMPONENT_OWNER
    };

    /** Mode in which the working copy was created. Never null. */
    private MODE fMode;

    /** Original wrapper that this working copy was initialized from. Can be null. */
    private BaselineWrapper fOriginalBaselineWrapper;

    /** The wrapper that represents the baseline. */
    private BaselineWrapper fBaselineWrapper;

    /** Repository. Iff non-null it overrides the repository in {@link #fBaselineWrapper}. */
    private ITeamRepository fRepository;

    // properties
    private String fOriginalBaselineName = ""; //$NON-NLS-1$

    // fBaselineName != null iff user modified baseline name.
    private String fBaselineName;

    /**
     * Starts as an empty string rather than null, so getTags and the equals calls in the tag
     * setters work before any data is loaded.
     */
    private String fOriginalTags = ""; //$NON-NLS-1$

    // fTags != null iff user modified tags.
    private String fTags;

    /**
     * Starts as an empty string for the same reason as the original tags; setOriginalDescription
     * asserts later values are non-null.
     */
    private String fOriginalDescription = ""; //$NON-NLS-1$

    // fDescription != null iff user modified description.
    private String fDescription = null;

    /**
     * Snapshot of the string-valued attributes as last loaded; getCustomAttributesToAdd diffs the
     * current entries against it.
     */
    private Map<String, Object> originalCustomAttributes = new HashMap<String, Object>();
    /**
     * Current attribute entries keyed by name; add, set and remove edit this map and replace
     * entries instead of mutating them.
     */
    private Map<String, CustomAttributeEntry> customAttributes = new HashMap<String, CustomAttributeEntry>();
    /**
     * Names the user removed since the last load; addCustomAttribute takes a name back out, so
     * re-adding cancels a pending removal.
     */
    private Set<String> customAttributesToRemove = new HashSet<String>();

    /**
     * Scans a batch of item change events and, on the first one whose item has the same item id as
     * the edited baseline, schedules a single resync; the break prevents one resync per matching
     * event.
     */
    private ISharedItemChangeListener fSharedItemChangeListener = new ISharedItemChangeListener() {
        public void itemsChanged(List events) {
            final BaselineWrapper baselineWrapper = getBaselineWrapper();
            if (baselineWrapper != null) {
                boolean synchronizeToRepository = false;
                for (Object event : events) {
                    if (event instanceof ISharedItemChangeEvent) {
                        ISharedItemChangeEvent changeEvent = (ISharedItemChangeEvent) event;
                        // sameItemId compares item ids only, so any newer state of this baseline
                        // matches.
                        if (baselineWrapper.getBaseline().sameItemId(changeEvent.getSharedItem())) {
                            synchronizeToRepository = true;
                            break;
                        }
                    }
                }
                if (synchronizeToRepository) {
                    synchronizeToRepository();
                }
            }
        }
    };
    /**
     * Sends one COMPONENT_OWNER notification when a "component_owner" property event carries a
     * component handle with the same item id as the baseline's component.
     */
    private IListener fComponentOwnerChangeListener = new IListener() {
        public void handleEvents(List events) {
            // The wrapper is null in creation mode until one is set, so events are ignored then.
            if (getBaselineWrapper() == null) {
                return;
            }
            IComponentHandle component = getBaselineWrapper().getComponent();
            for (Object obj : events) {
                if (obj instanceof PropertyChangeEvent) {
                    PropertyChangeEvent event = (PropertyChangeEvent) obj;
                    if (event.getObject() instanceof IComponentHandle) {
                        if (event.getProperty().equals("component_owner")) { //$NON-NLS-1D
                            IComponentHandle componentChanged = (IComponentHandle) event.getObject();
                            if (componentChanged.sameItemId(component)) {
                                notifyListeners(PROPERTY.COMPONENT_OWNER);
                                break;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Creates a new working copy for the given baseline editor input using the provided operation runner and shell.
     *
     * @param input the input for the editor this working copy will be used with
     * @param runner the operation runner
     * @param shell the shell
     * @throws IllegalArgumentException iff the input is not a {@link BaselineEditorInput}
     */
    public BaselineEditorWorkingCopy(Object input, IOperationRunner runner, Shell shell) {
        super(Messages.BaselineWorkingCopy_BaselineWorkingCopyName, runner, shell);
        // The input type is checked in init, so a wrong input makes this constructor throw
        // IllegalArgumentException.
        init(input);
    }

    /**
     * The repository is set first so getRepository works even in creation mode, where
     * fBaselineWrapper may stay null. refresh also calls this to reinitialise an existing copy.
     */
    private void init(Object editorInput) {
        if (!(editorInput instanceof BaselineEditorInput)) {
            throw new IllegalArgumentException(Messages.BaselineWorkingCopy_WrongInput);
        }
        BaselineEditorInput input = (BaselineEditorInput) editorInput;
        setRepository(input.getRepository());
        if (input.isCreation()) {
            setMode(MODE.NEW_BASELINE);
            // In creation mode the input's wrapper serves only as a template; fBaselineWrapper is
            // not set, so checkValid stays false until a wrapper is set.
            if (input.getBaselineWrapper() != null) {
                setOriginalBaselineWrapper(input.getBaselineWrapper());
            }
            initForCreation();
        } else {
            setMode(MODE.EDIT_BASELINE);
            BaselineWrapper baseline = input.getBaselineWrapper();
            setBaselineWrapper(baseline);
            // Seeds the originals at once from the wrapper's cached baseline so fields show values
            // before the background load finishes. The setters assert non-null, so name, tags and
            // comment must not be null.
            setOriginalBaselineName(baseline.getBaseline().getName());
            setOriginalTags(baseline.getTags());
            setOriginalDescription(baseline.getBaseline().getComment());
            // This only enqueues the load; the loaded values arrive later through updateUI.
            initForEdit();
            // Setting originals never marks the copy dirty, but setRepository above or an earlier
            // edit may have, so the flag is reset here.
            setDirty(false);
        }
        // Validity is computed last, once the wrapper and name are in place.
        setValid(checkValid());
    }

    /**
     * With a template wrapper, the copy is initialised from it and stateChanged marks it dirty and
     * revalidates. Without one the copy keeps its current state.
     */
    private void initForCreation() {
        if (getOriginalBaselineWrapper() != null) {
            initializeFromOriginal(getOriginalBaselineWrapper(), false);
            stateChanged();
        }
    }

    private void initializeFromOriginal(final BaselineWrapper originalBaseline, boolean notifyStateChanged) {
    }

    /**
     * Queues a UIOperation whose runInBackground does a full load (refresh=true) and then
     * registers both listeners. Its updateUI copies the loaded values into the originals and
     * clears the dirty flag.
     */
    private void initForEdit() {
        final BaselineWrapper baselineWrapper = getBaselineWrapper();
        if (baselineWrapper == null) {
            return; // nothing to do
        }
        UIOperation<?> op = new UIOperation<BaselineData>() {
            @Override
            protected BaselineData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                try {
                    // The load runs before listener registration, so a TeamRepositoryException
                    // skips registration; it is rethrown as OperationFailedException carrying a
                    // status built from the exception.
                    BaselineData result = loadFromRepository(baselineWrapper, true, monitor);
                    // install change listener
                    ITeamRepository repoToListenTo = baselineWrapper.getRepository();
                    IItemManager itemManager = repoToListenTo.itemManager();
                    // dispose removes this listener with the same item and listener, and removes
                    // the generic listener with the same "component_owner" key.
                    itemManager.addItemChangeListener(baselineWrapper.getBaseline(), fSharedItemChangeListener);
                    // install listeners
                    IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(baselineWrapper.getRepository());
                    wm.addGenericListener("component_owner", fComponentOwnerChangeListener); //$NON-NLS-1D
                    return result;
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(BaselineData baselineData) {
                // Null data leaves the originals untouched, but the dirty flag is cleared anyway.
                if (baselineData != null) {
                    setOriginalBaselineName(baselineData.getName());
                    setOriginalTags(baselineData.getTags());
                    setOriginalDescription(baselineData.getDescription());
                    // setCustomAttributes replaces both the current and original attribute maps,
                    // so any local attribute edits are discarded.
                    setCustomAttributes(baselineData.getCustomAttributes());
                }
                setDirty(false);
            }
        };
        String taskName = NLS.bind(Messages.BaselineWorkingCopy_LoadingData, baselineWrapper.getBaseline().getName());
        op.enqueue(getOperationRunner(), taskName);
    }

    /**
     * Synchronizes the local copy with server data.
     */
    private void synchronizeToRepository() {
        // Runs the same load with refresh=false, so the baseline is not refetched and an existing
        // hierarchy is reused. Unlike initForEdit it does not install listeners or clear the dirty
        // flag. Because getters prefer user overrides, only fields the user has not edited show
        // new server values.
        final BaselineWrapper baselineWrapper = getBaselineWrapper();
        if (baselineWrapper == null) {
            return; // nothing to do
        }
        UIOperation<?> op = new UIOperation<BaselineData>() {
            @Override
            protected BaselineData runInBackground(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                try {
                    return loadFromRepository(baselineWrapper, false, monitor);
                } catch (TeamRepositoryException e) {
                    throw new OperationFailedException(StatusUtil.newStatus(this, e));
                }
            }

            @Override
            protected void updateUI(BaselineData baselineData) {
                // Each original setter notifies only if the effective value changes; a field with
                // a user override keeps showing the override.
                if (baselineData != null) {
                    setOriginalBaselineName(baselineData.getName());
                    setOriginalTags(baselineData.getTags());
                    setOriginalDescription(baselineData.getDescription());
                    setCustomAttributes(baselineData.getCustomAttributes());
                }
            }
        };
        String taskName = NLS.bind(Messages.BaselineWorkingCopy_UpdatingData, baselineWrapper.getBaseline().getName());
        op.enqueue(getOperationRunner(), taskName);
    }

    /**
     * Loads baseline data from the repository.
     * <p>
     * Must be called in background.
     *
     * @param refresh if true the baseline and its hierarchy are fetched again
     * @param monitor progress monitor
     * @return the data
     */
    private BaselineData loadFromRepository(BaselineWrapper baselineWrapper, boolean refresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // Budget of 100 units: 10 for a possible login, 40 for the refetch, then 10+10+15+15 for
        // the hierarchy. setWorkRemaining rescales the rest when a step is skipped, for example
        // when already logged in.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = baselineWrapper.getRepository();
        // Login is attempted only when the repository is not already logged in.
        if (!repo.loggedIn()) {
            repo.login(progress.newChild(10));
        }
        progress.setWorkRemaining(90);
        IBaseline baseline = baselineWrapper.getBaseline();
        // Defaults come from the wrapper's cached baseline and are kept unless the refetch below
        // retrieves a baseline.
        String baselineName = baseline.getName();
        String baselineTags = baselineWrapper.getTags();
        String baselineDescription = baseline.getComment();
        if (refresh) {
            // The baseline and its component are fetched in one call. Only retrieved items are
            // scanned, so if no IBaseline comes back the cached values stay.
            List<IItemHandle> toFetch = new ArrayList<IItemHandle>(2);
            toFetch.add(baseline);
            toFetch.add(baselineWrapper.getComponent());
            IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(toFetch, 1, progress.newChild(40));
            for (Object item : fetchResult.getRetrievedItems()) {
                if (item instanceof IBaseline) {
                    IBaseline fetchedBaseline = (IBaseline) item;
                    baselineName = fetchedBaseline.getName();
                    baselineTags = baselineWrapper.getTags();
                    baselineDescription = fetchedBaseline.getComment();
                    break;
                }
            }
        }

        progress.setWorkRemaining(50);
        // The hierarchy is rebuilt when the wrapper has none yet or a refresh was asked for. The
        // steps are: open a connection, get the hierarchy, fetch all flattened baselines, collect
        // their components, fetch those, then build the wrapper tree.
        if ((baselineWrapper.getHierarchyData() == null) || refresh) {
            IBaselineHierarchyNode baselineHierarchyNode;
            IBaselineConnection baselineConnection = SCMPlatform.getWorkspaceManager(repo).getBaselineConnection(baselineWrapper.getBaseline(), progress.newChild(10));
            IBaselineHierarchyResult baselineHierarchy = baselineConnection.getBaselineHierarchy(progress.newChild(10));
            baselineHierarchyNode = baselineHierarchy.getRoot();

            Collection<IBaselineHandle> baselineHandles = baselineHierarchy.getFlattenedElementsMap().values();
            Map<UUID, IBaseline> baselines = fetchCompleteItems(repo, baselineHandles, 1, progress.newChild(15));
            // Components are gathered only from baselines actually retrieved; a node whose
            // baseline or component is missing becomes an inaccessible wrapper in createHierarchy.
            List<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(baselines.size());
            for (IBaseline b : baselines.values()) {
                componentHandles.add(b.getComponent());
            }
            Map<UUID, IComponent> components = fetchCompleteItems(repo, componentHandles, 1, progress.newChild(15));
            // The root is built with a null parent; setBaselineWrapper then replaces the edited
            // wrapper from this background code.
            BaselineWrapper updatedWrapper = (BaselineWrapper) createHierarchy(repo, baselineHierarchyNode, baselines, components, null);
            setBaselineWrapper(updatedWrapper);
        }
        progress.done();
        return new BaselineData(baselineName, baselineTags, baselineDescription, baseline.getCustomAttributes());
    }

    private static <H extends IItemHandle, I extends H> Map<UUID, I> fetchCompleteItems(ITeamRepository repo, Collection items, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
        IFetchResult fetchResult = repo.itemManager().fetchCompleteItemsPermissionAware(new ArrayList(items), flags, monitor);
        return getUuidToItemMap(fetchResult.getRetrievedItems());
    }

    /**
     * An item whose id repeats overwrites the earlier entry; the map is presized to the item
     * count.
     */
    private static <I extends IItemHandle> Map<UUID, I> getUuidToItemMap(Collection<I> items) {
        Map<UUID, I> map = new HashMap<UUID, I>(items.size());
        for (I item : items) {
            map.put(item.getItemId(), item);
        }
        return map;
    }

    /**
     * Builds the wrapper tree depth-first. Each node's baseline is looked up by its handle id and
     * its component by the node's component handle id. Example: root A with children B and C,
     * where C's component was not fetched, gives BaselineWrappers for A and B, an
     * InaccessibleBaselineWrapper for C, and A's children list [B, C].
     */
    public static IHierarchicalBaselineWrapper createHierarchy(ITeamRepository repo, IBaselineHierarchyNode baselineHierarchyNode, Map<UUID, IBaseline> baselines, Map<UUID, IComponent> components, IHierarchicalBaselineWrapper parent) {
        IBaselineHandle baselineHandle = baselineHierarchyNode.getBaselineHandle();
        IBaseline baseline = baselines.get(baselineHandle.getItemId());
        IComponent component = components.get(baselineHierarchyNode.getComponentHandle().getItemId());
        
        IHierarchicalBaselineWrapper baselineWrapper = null;
        // A real wrapper needs both the baseline and the component; if either is missing, the node
        // is still shown through an InaccessibleBaselineWrapper for its handle.
        if ((baseline != null) && (component != null)) {
            baselineWrapper = new BaselineWrapper(repo, baseline, component);
        } else {
            baselineWrapper = new InaccessibleBaselineWrapper(repo, baselineHandle);
        }

        // Hierarchy data is created with the parent before recursing, so each child is built
        // against a parent that already has its data, and setChildren below has an object to fill.
        baselineWrapper.createHierarchyData(baselineHierarchyNode, parent);

        List<IHierarchicalBaselineWrapper> children = new ArrayList<IHierarchicalBaselineWrapper>();

        for (IBaselineHierarchyNode childNode : baselineHierarchyNode.getChildren()) {
            IHierarchicalBaselineWrapper childWrapper = createHierarchy(repo, childNode, baselines, components, baselineWrapper);
            children.add(childWrapper);
        }
        // The children list is attached only after every child subtree is built.
        baselineWrapper.getHierarchyData().setChildren(children);

        return baselineWrapper;
    }

    public MODE getMode() {
        return fMode;
    }

    /**
     * Tests if the working copy is in the given mode. This is in contrast to {@link #isCreation()}, which returns true for all creation modes.
     *
     * @param mode the mode to test
     * @return true if the working copy is in the given mode, false otherwise
     */
    public boolean isInMode(MODE mode) {
        // Enum constants are singletons, so an identity comparison is enough.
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
        // fMode is set by init before any caller can reach this, so it is not null here.
        return fMode.isCreation();
    }

    @Override
    public String getToolTipText() {
        // Follows the same rule as getBaselineName: the user's name if edited, otherwise the
        // original.
        return fBaselineName != null ? fBaselineName : getOriginalBaselineName();
    }

    /**
     * A repository from the editor input wins over the wrapper's repository. The result is null
     * when neither is set.
     */
    public ITeamRepository getRepository() {
        if (fRepository != null) {
            return fRepository;
        }
        if (fBaselineWrapper != null) {
            return fBaselineWrapper.getRepository();
        }
        return null;
    }

    public void setRepository(ITeamRepository newRepo) {
        // Compares by reference. During init a differing repository marks the copy dirty; edit
        // mode clears that again, while creation mode keeps it.
        if (fRepository != newRepo) {
            fRepository = newRepo;
            stateChanged();
        }
    }

    /** Returns the current baseline name of the persistent baseline this working copy was initialized from. */
    public String getOriginalBaselineName() {
        return fOriginalBaselineName;
    }

    /** Sets the original baseline name. */
    private void setOriginalBaselineName(String name) {
        // Originals must stay non-null because the getters' results are compared with equals.
        Assert.isNotNull(name);
        // Notifies only when the effective name changes. Example: original "A", user override "B",
        // server rename to "C" leaves getBaselineName at "B", so no event fires and the copy is
        // not marked dirty.
        if (!name.equals(fOriginalBaselineName)) {
            String currentName = getBaselineName();
            fOriginalBaselineName = name;
            if (!currentName.equals(getBaselineName())) {
                notifyListeners(PROPERTY.BASELINE_NAME);
            }
        }
    }

    /** Returns the (possibly modified) baseline name of this working copy. */
    public String getBaselineName() {
        return fBaselineName != null ? fBaselineName : getOriginalBaselineName();
    }

    /** Sets the baseline name of this working copy. */
    public void setBaselineName(String baselineName) {
        // if baselineName == originalBaselineName
        if (fOriginalBaselineName.equals(baselineName)) {
            // A value equal to the original is stored as null, so "no override" and "override
            // equal to original" are one state. Passing null also clears the override.
            baselineName = null; // same semantics
        }
        // Null-safe check: the rest runs only if the stored override actually changes.
        if (baselineName == null ? fBaselineName != null : !baselineName.equals(fBaselineName)) {
            String oldBaselineName = getBaselineName();
            fBaselineName = baselineName;
            // Clearing an override still goes through stateChanged, so the copy stays dirty after
            // the user types the original value back.
            stateChanged();
            if (!oldBaselineName.equals(getBaselineName())) {
                notifyListeners(PROPERTY.BASELINE_NAME);
            }
        }
    }

    /**
     * @return the localized display name for a new baseline.
     */
    public String getNewBaselineName() {
        return Messages.BaselineWorkingCopy_NewBaselineName;
    }

    /** Returns the current tags of the persistent baseline this working copy was initialized from. */
    public String getOriginalTags() {
        return fOriginalTags;
    }

    /** Sets the original tags. */
    private void setOriginalTags(String text) {
        // Follows the same rule as setOriginalBaselineName: notifies only when no user override
        // hides the change.
        Assert.isNotNull(text);
        if (!text.equals(fOriginalTags)) {
            String oldTags = getTags();
            fOriginalTags = text;
            if (!oldTags.equals(getTags())) {
                notifyListeners(PROPERTY.BASELINE_TAGS);
            }
        }
    }

    /** Returns the (possibly modified) tags of this working copy. */
    public String getTags() {
        return fTags != null ? fTags : getOriginalTags();
    }

    /** Sets the tags of this working copy. */
    public void setTags(String text) {
        // if text == originalTags
        if (fOriginalTags.equals(text)) {
            // As with the name, a value equal to the original and a null value both clear the
            // override.
            text = null; // same semantics
        }
        if (text == null ? fTags != null : !text.equals(fTags)) {
            String oldtags = getTags();
            fTags = text;
            stateChanged();
            if (!oldtags.equals(getTags())) {
                notifyListeners(PROPERTY.BASELINE_TAGS);
            }
        }
    }

    /** Returns the current description of the persistent baseline this working copy was initialized from. */
    public String getOriginalDescription() {
        return fOriginalDescription;
    }

    /** Sets the original description. */
    private void setOriginalDescription(String text) {
        // Follows the same rule as the other original setters: notifies only if getDescription's
        // result changes.
        Assert.isNotNull(text);
        if (!text.equals(fOriginalDescription)) {
            String oldDesc = getDescription();
            fOriginalDescription = text;
            if (!oldDesc.equals(getDescription())) {
                notifyListeners(PROPERTY.BASELINE_DESCRIPTION);
            }
        }
    }

    /** Returns the (possibly modified) description of this working copy. */
    public String getDescription() {
        return fDescription != null ? fDescription : getOriginalDescription();
    }

    /** Sets the description of this working copy. */
    public void setDescription(String text) {
        // if text == originalDescription
        if (fOriginalDescription.equals(text)) {
            // As with the name, a value equal to the original and a null value both clear the
            // override.
            text = null; // same semantics
        }
        if (text == null ? fDescription != null : !text.equals(fDescription)) {
            String oldDesc = getDescription();
            fDescription = text;
            stateChanged();
            if (!oldDesc.equals(getDescription())) {
                notifyListeners(PROPERTY.BASELINE_DESCRIPTION);
            }
        }
    }

    /** Returns the custom attribute entries of this working copy. */
    public Collection<CustomAttributeEntry> getCustomAttributeSet() {
        // Returns the map's live values view, so later edits show through it.
        return customAttributes.values();
    }

    /**
     * Sets the custom attributes corresponding to the given map. Used for loading the custom attributes.
     */
    protected void setCustomAttributes(Map<String, Object> attributes) {
        // Both maps are cleared and rebuilt together so getCustomAttributesToAdd starts from an
        // empty diff; pending removals are left as they are.
        customAttributes.clear();
        originalCustomAttributes.clear();
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            // The entry named QueryOperations.TAGS_NAME is never loaded as a custom attribute, and
            // the add and set methods also ignore that name.
            if (QueryOperations.TAGS_NAME.equals(entry.getKey())) {
                // skip
            } else {
                // Only string values are kept; entries of any other type are dropped from both
                // maps.
                if (entry.getValue() instanceof String) {
                    customAttributes.put(entry.getKey(), new CustomAttributeEntry(entry.getKey(), (String) entry.getValue()));
                    originalCustomAttributes.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // Notifies even when the loaded attributes equal the previous ones.
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }

    /**
     * @param name name of the attribute whose value shall be modified
     * @param newValue valid new value for the named attribute
     */
    public void setCustomAttribute(String name, String newValue) {
        // A name that is not present, or a null value, throws IllegalArgumentException. An
        // unchanged value returns without marking the copy dirty.
        final CustomAttributeEntry entry = customAttributes.get(name);
        if (newValue == null) {
            throw new IllegalArgumentException();
        }
        if (entry == null) {
            throw new IllegalArgumentException();
        }
        // Stored entries are assumed to have non-null values here.
        if (entry.getValue().equals(newValue)) {
            return;
        }
        // The tags attribute is never changed through this method, even if present.
        if (QueryOperations.TAGS_NAME.equals(entry.getName())) {
            return;
        }
        customAttributes.put(entry.getName(), new CustomAttributeEntry(entry.getName(), newValue));
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }

    /**
     * @param toRemove custom attributes to remove
     */
    public void removeCustomAttributes(Collection<CustomAttributeEntry> toRemove) {
        // Each name must currently be present. Otherwise IllegalArgumentException is thrown
        // mid-loop, after earlier entries are already removed and without a notification.
        for (CustomAttributeEntry entryToRemove : toRemove) {
            if (customAttributes.remove(entryToRemove.getName()) == null) {
                throw new IllegalArgumentException();
            }
            customAttributesToRemove.add(entryToRemove.getName());

        }
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }

    /**
     * @param entry attribute to add.
     */
    public void addCustomAttribute(CustomAttributeEntry entry) {
        // A duplicate name throws before the tags check. The tags name itself is ignored silently,
        // and a copy of the entry is stored.
        if (customAttributes.containsKey(entry.getName())) {
            throw new IllegalArgumentException();
        }
        if (QueryOperations.TAGS_NAME.equals(entry.getName())) {
            return;
        }
        customAttributes.put(entry.getName(), new CustomAttributeEntry(entry.getName(), entry.getValue()));
        // If the re-added value equals the original, the diff in getCustomAttributesToAdd is empty
        // and no change remains.
        customAttributesToRemove.remove(entry.getName());
        stateChanged();
        notifyListeners(PROPERTY.CUSTOM_ATTRIBUTES);
    }

    public boolean isCustomAttributesChanged() {
        // A change means any pending removal or any attribute that is new or has a different
        // value.
        if (customAttributesToRemove.isEmpty() && getCustomAttributesToAdd().isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns entries whose name is missing from the original map or whose value differs from it.
     * Example: original {a:"1", b:"2"} and current {a:"1", b:"3", c:"4"} give {b:"3", c:"4"}.
     * Removed names are not reported here.
     */
    public Map<String, Object> getCustomAttributesToAdd() {
        Map<String, Object> original = getOriginalCustomAttributes();
        Map<String, Object> toAdd = new HashMap<String, Object>();
        for (Map.Entry<String, CustomAttributeEntry> entry : customAttributes.entrySet()) {
            String name = entry.getValue().getName();
            if (original.containsKey(name)) {
                if (!original.get(name).equals(entry.getValue().getValue())) {
                    toAdd.put(name, entry.getValue().getValue());
                }
            } else {
                toAdd.put(name, entry.getValue().getValue());
            }
        }
        return toAdd;
    }

    private Map<String, Object> getOriginalCustomAttributes() {
        return originalCustomAttributes;
    }

    /**
     * Returns a fresh array snapshot of the pending removal names.
     */
    public String[] getCustomAttributesToRemove() {
        return customAttributesToRemove.toArray(new String[customAttributesToRemove.size()]);
    }

    private BaselineWrapper getOriginalBaselineWrapper() {
        return fOriginalBaselineWrapper;
    }

    private void setOriginalBaselineWrapper(BaselineWrapper baselineWrapper) {
        fOriginalBaselineWrapper = baselineWrapper;
    }

    public BaselineWrapper getBaselineWrapper() {
        return fBaselineWrapper;
    }

    public void setBaselineWrapper(BaselineWrapper baselineWrapper) {
        // BASELINE_HIERARCHY fires only when hierarchy data first appears: the new wrapper has it
        // and the old wrapper was absent or had none. The argument must not be null.
        boolean hierarchyChanges = ((baselineWrapper.getHierarchyData() != null) && ((fBaselineWrapper == null) || (fBaselineWrapper.getHierarchyData() == null)));
        fBaselineWrapper = baselineWrapper;
        if (hierarchyChanges) {
            notifyListeners(PROPERTY.BASELINE_HIERARCHY);
        }
    }

    private void stateChanged() {
        // Every local edit passes through here: the copy becomes dirty and validity is recomputed.
        setDirty(true);
        setValid(checkValid());
    }

    private boolean checkValid() {
        // Valid needs a wrapper and a non-empty name, so a creation-mode copy without a wrapper is
        // never valid.
        if ((getBaselineWrapper() != null) && (getBaselineName() != null) && (getBaselineName().length() > 0)) {
            return true;
        }
        return false;
    }

    @Override
    public IStatus validateForSave() {
        // Only the empty name is rejected; unlike checkValid this does not require a wrapper.
        if (getBaselineName().equals("")) { //$NON-NLS-1$
            return StatusUtil.newStatus(this, Messages.BaselineWorkingCopy_MissingName);
        } else {
            return Status.OK_STATUS;
        }
    }

    public void save(IProgressMonitor monitor) throws CoreException {
        // Problems reported into the collector are logged rather than rethrown.
        StatusCollector problems = new StatusCollector();
        if (isInMode(MODE.NEW_BASELINE)) {
            // nothing to save for a new baseline
        } else if (isInMode(MODE.EDIT_BASELINE)) {
            new EditBaselineOperation(this).run(monitor, problems);
        } else {
            // Only a MODE constant other than the two handled above reaches this assertion.
            Assert.isTrue(false, Messages.BaselineWorkingCopy_UnexpectedMode);
        }
        if (!problems.getStatus().isOK()) {
            StatusUtil.log(problems.getStatus());
        }
    }

    @Override
    protected void onSaved() {
        // After a save the copy edits the saved baseline: creation mode ends, the template wrapper
        // is dropped and the dirty flag is cleared.
        if (isInMode(MODE.NEW_BASELINE)) {
            setMode(MODE.EDIT_BASELINE);
        }
        setOriginalBaselineWrapper(null);
        setDirty(false);
    }

    @Override
    public void refresh() {
        // A creation-mode copy has no server state to reload.
        if (isCreation()) {
            return;
        }
        reloadFromRepository();
        setDirty(false);
    }

    /**
     * Overrides are cleared first, which can notify listeners and mark the copy dirty. init then
     * reseeds the originals from the current wrapper and queues a fresh load, so a wrapper must be
     * set.
     */
    private void reloadFromRepository() {
        // clear all changes
        setBaselineName(null);
        setTags(null);
        setDescription(null);
        // change the input to self
        init(BaselineEditorInput.newForEdit(getBaselineWrapper()));
    }

    @Override
    public void dispose() {
        // Listeners are removed only if a wrapper exists, using the same repository keys they were
        // added with.
        BaselineWrapper wrapper = getBaselineWrapper();
        if (wrapper != null) {
            final IItemManager itemManager = wrapper.getRepository().itemManager();
            itemManager.removeItemChangeListener(wrapper.getBaseline(), fSharedItemChangeListener);
            IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(wrapper.getRepository());
            wm.removeGenericListener("component_owner", fComponentOwnerChangeListener); //$NON-NLS-1D
        }
        // Dropping the reference after removal makes any later use of this listener fail fast.
        fSharedItemChangeListener = null;
        super.dispose();
    }

    /**
     * Represents data loaded from the server.
     */
    private static class BaselineData {
        /**
         * Values captured by the background load and handed to updateUI, which copies them into
         * the originals.
         */
        private String name;
        private String tags;
        private String description;
        private Map<String, Object> customAttributes;

        public BaselineData(String name, String tags, String description, Map<String, Object> customAttributes) {
            this.name = name;
            this.tags = tags;
            this.description = description;
            this.customAttributes = customAttributes;
        }

        public String getName() {
            return name;
        }

        public String getTags() {
            return tags;
        }

        public String getDescription() {
            return description;
        }

        public Map<String, Object> getCustomAttributes() {
            return customAttributes;
        }

    }
}
