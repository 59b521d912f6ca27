/*
 * PlanModeState holds a client's working copy of a plan mode: a shared plan mode item, a plan mode
 * description that most getters and setters delegate to, and client-side settings such as
 * show-details and the default work item type. The three static factories build states that wrap
 * an existing resolved mode, derive an editable mode from another state, or clone one into a
 * brand-new item. The constructor then rewrites a legacy ranking sorter to the newer one when
 * explicit ranking applies. The outline setters write into the description, mark the state dirty
 * and notify the registered outline listeners. For columns, progress, view, group and sort modes
 * and for filter adds, a listener that fails with a Rhino script exception causes the old value to
 * be restored and a second event announcing it.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.common.RankingMode;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IColorizeDescription;
import com.ibm.team.apt.internal.common.plantype.IColumnDescriptor;
import com.ibm.team.apt.internal.common.plantype.IFilterDescription;
import com.ibm.team.apt.internal.common.plantype.IGroupModeDescription;
import com.ibm.team.apt.internal.common.plantype.IParameter;
import com.ibm.team.apt.internal.common.plantype.IPlanModeDescription;
import com.ibm.team.apt.internal.common.plantype.ISharedPlanMode;
import com.ibm.team.apt.internal.common.plantype.ISortModeDescription;
import com.ibm.team.apt.internal.common.plantype.IViewModeDescription;
import com.ibm.team.apt.internal.common.plantype.ResolvedPlanMode;
import com.ibm.team.apt.internal.common.process.ConfigurationElementFactory;
import com.ibm.team.apt.internal.ide.ui.common.IOutlineSettingsListener;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.PlanOutlineSettingChangeEvent;
import com.ibm.team.process.common.IProcessDefinitionHandle;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.util.SafeRunnable;
import org.mozilla.javascript.RhinoException;

/**
 * Contains a client's changes to a plan mode. This can be either an existing plan mode (when created with a call to
 * newState) or a new plan mode.
 * 
 */
class PlanModeState implements IPlanOutlineSettings {

    /**
     * The item this state is saved against. States made by copyState, and by editState from a
     * process-owned mode, get a freshly created item that carries only the owner and plan of the
     * source.
     */
    private final ISharedPlanMode fSharedPlanMode;

    /**
     * Target of nearly all delegating accessors. editState and copyState pass the result of
     * ConfigurationElementFactory.copy here, not the source state's description object.
     */
    private final IPlanModeDescription fDescription;

    /**
     * Identity mode makes add ignore a listener only when that same object is already registered.
     * Equal but distinct listener objects are kept separately.
     */
    private final ListenerList fSettingListeners = new ListenerList(ListenerList.IDENTITY);

    /**
     * Set to true by mutators when a value changes, and unconditionally by the colorize update and
     * enablement methods. Nothing in this class resets it except an explicit setDirty(false).
     */
    private boolean fIsDirty = false;

    /**
     * Kept only on this object, not in the description, so it is not carried over by editState or
     * copyState.
     */
    private boolean fShowDetails = true;

    private String fDefaultWorkItemType;

    /**
     * Id of the state this one was derived from. It stays null for states made by newState.
     */
    private String fParentId;

    /**
     * Read by fixRankingMode to decide whether the explicit-ranking sorter must be used.
     */
    private String fRankingMode;

    /**
     * Parameters installed on the sort mode when fixRankingMode switches to the explicit-ranking
     * sorter.
     */
    private IParameter[] fExplicitRankParams;

    /**
     * The resolved mode's description object is used as is, so the fixRankingMode call in the
     * constructor may modify it directly.
     */
    static PlanModeState newState(ResolvedPlanMode resolvedPlanMode, String rankingMode, IParameter[] explicitRankParams) {
        return new PlanModeState(resolvedPlanMode.getSharedPlanMode(), resolvedPlanMode.getDescription(), rankingMode,
                explicitRankParams);
    }

    /**
     * Produces an editable variant of another state. A process-owned original gets a fresh shared
     * item, and any other original keeps its item, so saving updates that same item.
     */
    static PlanModeState editState(PlanModeState other) {
        ISharedPlanMode sharedPlanMode = other.fSharedPlanMode;
        if (sharedPlanMode.getOwner() instanceof IProcessDefinitionHandle) {
            // If the original is owned by the process definition, we must create a
            // new shared plan mode for the new plan mode to be editable
            ISharedPlanMode newSharedPlanMode = (ISharedPlanMode) ISharedPlanMode.ITEM_TYPE.createItem();
            newSharedPlanMode.setOwner(sharedPlanMode.getOwner());
            newSharedPlanMode.setPlan(sharedPlanMode.getPlan());
            sharedPlanMode = newSharedPlanMode;
        }
        // Ranking mode and explicit rank params are passed through, so fixRankingMode re-runs on
        // the copied description.
        PlanModeState result = new PlanModeState(sharedPlanMode,
                (IPlanModeDescription) ConfigurationElementFactory.copy(other.getDescription()), other
                .getRankingMode(), other.getExplicitRankParams());
        // Records the source's description id, read before any setId on the new state, so the
        // result can be related back to its origin.
        result.fParentId = other.getId();
        return result;
    }

    /**
     * Creates a copy of the given state object, where the clone is a new plan mode based on the given one
     */
    static PlanModeState copyState(PlanModeState other) {
        // Unlike editState, a new item is always created here, whoever owns the original, so the
        // result is saved as a separate shared plan mode.
        ISharedPlanMode sharedPlanMode = (ISharedPlanMode) ISharedPlanMode.ITEM_TYPE.createItem();
        sharedPlanMode.setOwner(other.fSharedPlanMode.getOwner());
        sharedPlanMode.setPlan(other.fSharedPlanMode.getPlan());
        PlanModeState result = new PlanModeState(sharedPlanMode,
                (IPlanModeDescription) ConfigurationElementFactory.copy(other.getDescription()),
                other.getRankingMode(), other.getExplicitRankParams());
        result.fParentId = other.getId();
        return result;
    }

    /**
     * Show-details starts true and the default work item type starts null on every construction.
     * These client settings are never taken from the source.
     */
    private PlanModeState(ISharedPlanMode sharedPlanMode, IPlanModeDescription description, String rankingMode,
            IParameter[] explicitRankParams) {
        fSharedPlanMode = sharedPlanMode;
        fDescription = description;
        fShowDetails = true;
        fDefaultWorkItemType = null;
        fRankingMode = rankingMode;
        fExplicitRankParams = explicitRankParams;
        // Must run last, because it reads fRankingMode, fExplicitRankParams and the description's
        // sort mode set just above.
        fixRankingMode();
    }

    private IParameter[] getExplicitRankParams() {
        return fExplicitRankParams;
    }

    /**
     * Edits the sort mode in place without marking dirty or firing events. Example: sorter
     * "...RankingPlanItemSorter" with an explicit ranking mode becomes
     * "...NewRankingPlanItemSorter" with the explicit rank params. Any other sorter or ranking
     * mode is left unchanged.
     */
    private void fixRankingMode() {
        ISortModeDescription sortModeDescription = getSortMode();
        if ("com.ibm.team.apt.shared.ui.internal.sortmode.RankingPlanItemSorter".equals(sortModeDescription.getImplementationName())
                && RankingMode.isExplicitRanking(getRankingMode())) {
            sortModeDescription.setImplementationName("com.ibm.team.apt.shared.ui.internal.sortmode.NewRankingPlanItemSorter");
            sortModeDescription.setParameters(getExplicitRankParams());
        }
    }

    public String getRankingMode() {
        return fRankingMode;
    }

    public String getParentId() {
        return fParentId;
    }

    public ISharedPlanMode getOrigin() {
        return fSharedPlanMode;
    }

    IPlanModeDescription getDescription() {
        return fDescription;
    }

    /**
     * Returns if there are unsaved changes of this plan mode state (either configuration or name)
     * 
     * @return true if there are unsaved changes
     */
    public boolean isDirty() {
        return fIsDirty;
    }

    public void setDirty(boolean value) {
        fIsDirty = value;
    }

    /**
     * Always reports this state as usable.
     */
    @Override
    public boolean isUsable() {
        return true;
    }

    @Override
    public String getDisplayName() {
        return fDescription.getDisplayName();
    }

    @Override
    public IFilterDescription[] getFilters() {
        return fDescription.getFilters();
    }

    @Override
    public IAttributeDefinitionDescriptor[] getPlanChecks() {
        return fDescription.getPlanChecks();
    }

    @Override
    public IColorizeDescription[] getColors() {
        return fDescription.getColors();
    }

    /**
     * Writes straight to the description with no dirty flag or event. The colorize add and remove
     * methods handle both themselves.
     */
    @Override
    public IColorizeDescription[] setColors(IColorizeDescription[] value) {
        return fDescription.setColors(value);
    }

    @Override
    public IGroupModeDescription getGroupMode() {
        return fDescription.getGroupMode();
    }

    @Override
    public String getId() {
        return fDescription.getId();
    }

    /**
     * Returns a non-null String if the plan mode is deprecated. The value is a String which describes the reasons for the
     * deprecation
     * 
     * @return the deprecation note or null if not deprecated
     */
    @Override
    public String isDeprecated() {
        return null;
    }

    @Override
    public ProgressMode getProgressMode() {
        return fDescription.getProgressMode();
    }

    @Override
    public ISortModeDescription getSortMode() {
        return fDescription.getSortMode();
    }

    @Override
    public IViewModeDescription getViewMode() {
        return fDescription.getViewMode();
    }

    @Override
    public boolean isTaskboardViewmode() {
        // Only an exact match of the view mode implementation name counts as a taskboard. A null
        // name yields false.
        String implementationName = getViewMode().getImplementationName();
        return "com.ibm.team.apt.shared.ui.internal.structure.TaskboardViewMode".equals(implementationName);
    }

    /**
     * Changes the id without marking dirty or notifying listeners. getParentId of derived states
     * keeps the id read at derivation time.
     */
    @Override
    public String setId(String value) {
        return fDescription.setId(value);
    }

    @Override
    public String setDisplayName(String text) {
        // The old display name is dereferenced, so a null previous name throws here. No event is
        // fired for name changes, only the dirty flag.
        String oldValue = fDescription.setDisplayName(text);
        if (!oldValue.equals(text)) {
            setDirty(true);
        }
        return oldValue;
    }

    /**
     * Maps each column to its attribute, keeping order and length; for example, three columns give
     * three attributes.
     */
    @Deprecated
    public IAttributeDefinitionDescriptor[] getLegacyColumns() {
        IColumnDescriptor[] columns = getColumns();
        IAttributeDefinitionDescriptor[] result = new IAttributeDefinitionDescriptor[columns.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = columns[i].getAttribute();
        }
        return result;
    }

    @Deprecated
    public IAttributeDefinitionDescriptor[] setLegacyColumns(IAttributeDefinitionDescriptor[] value) {
        // Each attribute is wrapped in a new empty column descriptor, so any other column settings
        // from the old columns are not preserved.
        IColumnDescriptor[] columns = new IColumnDescriptor[value.length];
        for (int i = 0; i < columns.length; i++) {
            IColumnDescriptor column = (IColumnDescriptor) ConfigurationElementFactory.emptyInstance(IColumnDescriptor.class);
            column.setAttribute(value[i]);
            columns[i] = column;
        }
        // The old attributes must be read before setColumns replaces the description's columns.
        IAttributeDefinitionDescriptor[] oldValue = getLegacyColumns();
        // Goes through setColumns so the dirty flag, event and Rhino rollback apply as for direct
        // column edits.
        setColumns(columns);
        return oldValue;
    }

    @Override
    public IColumnDescriptor[] getColumns() {
        return fDescription.getColumns();
    }

    @Override
    public IColumnDescriptor[] setColumns(IColumnDescriptor[] value) {
        IColumnDescriptor[] oldValue = fDescription.setColumns(value);
        // safeEquals on arrays falls back to array identity, so any distinct array counts as a
        // change even when its contents match.
        if (!safeEquals(oldValue, value)) {
            setDirty(true);
            // A false result means a listener threw a RhinoException. The old columns are restored
            // and announced, so listeners that already applied the new value can revert. The dirty
            // flag stays set.
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLUMNS, value))) {
                fDescription.setColumns(oldValue);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLUMNS, oldValue));
            }
        }
        return oldValue;
    }

    @Override
    public ProgressMode setProgressMode(ProgressMode mode) {
        ProgressMode oldValue = fDescription.setProgressMode(mode);
        // safeEquals lets either the old or the new progress mode be null.
        if (!safeEquals(oldValue, mode)) {
            setDirty(true);
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.OWNER_PROGRESS_MODE,
                    mode))) {
                fDescription.setProgressMode(oldValue);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.OWNER_PROGRESS_MODE,
                        oldValue));
            }
        }
        return oldValue;
    }

    @Override
    public IViewModeDescription setViewMode(IViewModeDescription mode) {
        IViewModeDescription oldValue = fDescription.setViewMode(mode);
        // Null-tolerant comparison, like setProgressMode.
        if (!safeEquals(oldValue, mode)) {
            setDirty(true);
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.VIEW_MODE, mode))) {
                fDescription.setViewMode(oldValue);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.VIEW_MODE, oldValue));
            }
        }
        return oldValue;
    }

    @Override
    public IGroupModeDescription setGroupMode(IGroupModeDescription mode) {
        IGroupModeDescription oldValue = fDescription.setGroupMode(mode);
        // Calls equals on the new mode, so unlike setViewMode a null mode throws here.
        if (!mode.equals(oldValue)) {
            setDirty(true);
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.GROUP_MODE, mode))) {
                fDescription.setGroupMode(oldValue);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.GROUP_MODE, oldValue));
            }
        }
        return oldValue;
    }

    @Override
    public ISortModeDescription setSortMode(ISortModeDescription mode) {
        ISortModeDescription oldValue = fDescription.setSortMode(mode);
        // Same non-null requirement on the argument as setGroupMode.
        if (!mode.equals(oldValue)) {
            setDirty(true);
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.SORT_MODE, mode))) {
                fDescription.setSortMode(oldValue);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.SORT_MODE, oldValue));
            }
        }
        return oldValue;
    }

    @Override
    public IFilterDescription[] setFilters(IFilterDescription[] value) {
        // Raw write with no dirty flag or event. addFilter and removeFilter wrap it.
        return fDescription.setFilters(value);
    }

    /**
     * Does nothing if an equal filter is already present, because add then returns null. A new
     * filter is placed first in the array.
     */
    public void addFilter(IFilterDescription filter) {
        final IFilterDescription[] oldFilters = fDescription.getFilters();
        final IFilterDescription[] newFilters = add(oldFilters, filter);
        if (newFilters != null) {
            setDirty(true);
            setFilters(newFilters);
            // The rollback event reports the filter with FALSE, presenting the undo as a removal
            // to listeners.
            if (!fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.FILTER, filter,
                    Boolean.TRUE))) {
                setFilters(oldFilters);
                fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.FILTER, filter,
                        Boolean.FALSE));
            }
        }
    }

    /**
     * Unlike addFilter, the listener result is ignored here, so a failing listener does not bring
     * the filter back.
     */
    public void removeFilter(IFilterDescription filter) {
        final IFilterDescription[] newFilters = remove(fDescription.getFilters(), filter);
        if (newFilters != null) {
            setFilters(newFilters);
            setDirty(true);
            fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.FILTER, filter, Boolean.FALSE));
        }
    }

    @Override
    public IAttributeDefinitionDescriptor[] setPlanChecks(IAttributeDefinitionDescriptor[] value) {
        // Raw write with no dirty flag or event.
        return fDescription.setPlanChecks(value);
    }

    /**
     * Ignored when an equal configuration is already present. There is no rollback if a listener
     * fails.
     */
    public void addColorizeConfiguration(IColorizeDescription config) {
        final IColorizeDescription[] newColors = add(fDescription.getColors(), config);
        if (newColors != null) {
            setColors(newColors);
            setDirty(true);
            fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLORIZE_ADD, config));
        }
    }

    public void removeColorizeConfiguration(IColorizeDescription config) {
        final IColorizeDescription[] newColors = remove(fDescription.getColors(), config);
        if (newColors != null) {
            setColors(newColors);
            setDirty(true);
            fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLORIZE_REMOVE, config));
        }
    }

    /**
     * Only marks dirty and notifies. The caller is expected to have changed the configuration
     * object already.
     */
    public void updateColorizeConfigurations(IColorizeDescription config) {
        setDirty(true);
        fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLORIZE_UPDATE, config));
    }

    /**
     * Keeps the original order. It returns an empty array when no configuration is enabled or none
     * exist.
     */
    public IColorizeDescription[] getEnabledColorizeConfigurations() {
        IColorizeDescription[] allConfigs = getColors();
        List<IColorizeDescription> enabledConfigs = new ArrayList<>();

        for (IColorizeDescription config : allConfigs) {
            if (config.isEnabled()) {
                enabledConfigs.add(config);
            }
        }

        return enabledConfigs.toArray(new IColorizeDescription[enabledConfigs.size()]);
    }

    public void updateColorizeConfigEnablement(IColorizeDescription config) {
        setDirty(true);
        // The event carries the configuration's current enabled flag, boxed to a Boolean.
        fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.COLORIZE_ENABLEMENT, config, config
                .isEnabled()));
    }

    /**
     * Returns the first index whose element equals the given one, or -1. A null entry in the array
     * throws, since equals is called on it.
     */
    private static <T> int indexOf(T[] elements, T element) {
        int index = -1;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i].equals(element)) {
                index = i;
                break;
            }
        }
        return index;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] add(T[] elements, T element) {
        if (indexOf(elements, element) != -1) {
            return null;
        }
        // The new array is created with the input array's runtime component type, so callers
        // receive a real IFilterDescription[] or IColorizeDescription[] rather than Object[].
        T[] result = (T[]) Array.newInstance(elements.getClass().getComponentType(), elements.length + 1);
        result[0] = element;
        for (int i = 0; i < elements.length; i++) {
            result[i + 1] = elements[i];
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] remove(T[] elements, T element) {
        if (indexOf(elements, element) == -1) {
            return null;
        }
        T[] result = (T[]) Array.newInstance(elements.getClass().getComponentType(), elements.length - 1);
        int j = 0;
        for (int i = 0; i < elements.length; i++) {
            T current = elements[i];
            if (!current.equals(element)) {
                result[j++] = current;
            }
        }
        return result;
    }

    /**
     * A no-op when the value is unchanged; otherwise it marks dirty and fires SHOW_DETAILS with
     * the boxed new value.
     */
    public void setShowDetails(boolean showDetails) {
        if (showDetails != fShowDetails) {
            fShowDetails = showDetails;
            setDirty(true);
            fireChangeEvent(new PlanOutlineSettingChangeEvent(PlanOutlineSettingChangeEvent.Property.SHOW_DETAILS, Boolean
                    .valueOf(showDetails)));
        }
    }

    @Override
    public String getDefaultWorkItemType() {
        return fDefaultWorkItemType;
    }

    @Override
    public void setDefaultWorkItemType(String workItemType) {
        // Two nulls count as unchanged.
        if (fDefaultWorkItemType == null && workItemType == null)
            return;

        // Short-circuiting means the final equals is reached only when both values are non-null,
        // so it cannot throw.
        if ((fDefaultWorkItemType == null && workItemType != null) || (fDefaultWorkItemType != null && workItemType == null)
                || !fDefaultWorkItemType.equals(workItemType)) {
            fDefaultWorkItemType = workItemType;

            setDirty(true);
            // The event carries the new value, which may be null when the type is cleared.
            PlanOutlineSettingChangeEvent event = new PlanOutlineSettingChangeEvent(
                    PlanOutlineSettingChangeEvent.Property.DEFAULT_WORK_ITEM_TYPE, fDefaultWorkItemType);
            fireChangeEvent(event);
        }
    }

    /**
     * Null-tolerant equality: two nulls are equal, one null is unequal, otherwise it uses
     * o1.equals(o2).
     */
    public static boolean safeEquals(Object o1, Object o2) {
        if (o1 == null)
            if (o2 == null)
                return true;
            else
                return false;
        else if (o2 == null)
            return false;
        else
            return o1.equals(o2);
    }

    @Override
    public ItemMovePolicy getItemMovePolicy() {
        // Always throws. Move policies are not available from a plan mode state.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean getShowDetails() {
        return fShowDetails;
    }

    @Override
    public void addSettingsChangeListener(IOutlineSettingsListener listener) {
        fSettingListeners.add(listener);
    }

    @Override
    public void removeSettingsChangeListener(IOutlineSettingsListener listener) {
        fSettingListeners.remove(listener);
    }

    /**
     * Notifies listeners in registration order inside one SafeRunnable. Returns false only when
     * the thrown exception is a RhinoException; any other exception still returns true, so callers
     * keep the new value.
     */
    private boolean fireChangeEvent(final PlanOutlineSettingChangeEvent event) {
        // A one-element array lets the anonymous runnable report its result back, since captured
        // locals cannot be reassigned.
        final boolean[] success = new boolean[] { true };
        ISafeRunnable runnable = new ISafeRunnable() {
            public void run() throws Exception {
                Object[] listeners = fSettingListeners.getListeners();
                // All listeners run inside the same run call, so an exception from one listener
                // skips the listeners after it.
                for (int i = 0; i < listeners.length; i++) {
                    IOutlineSettingsListener listener = (IOutlineSettingsListener) listeners[i];
                    listener.settingChanged(event);
                }
            }

            public void handleException(Throwable exception) {
                // SafeRunnable.run passes exceptions thrown by run here instead of propagating
                // them to the setter.
                success[0] = !(exception instanceof RhinoException);
            }
        };
        SafeRunnable.run(runnable);
        return success[0];
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (!(obj instanceof PlanModeState)) {
            return false;
        }

        PlanModeState other = (PlanModeState) obj;
        // Two states are equal only when their descriptions are equal and their shared items have
        // the same item id.
        if (fDescription.equals(other.fDescription)) {
            if (fSharedPlanMode.sameItemId(other.fSharedPlanMode)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Standard 31-multiplier combination, result = 31 * (31 + description hash) + shared item
        // hash.
        result = prime * result + fDescription.hashCode();
        result = prime * result + fSharedPlanMode.hashCode();
        return result;
    }
}
