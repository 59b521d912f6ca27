/*
 * Keeps a view model in step with a plan model, turning each plan element into content entries
 * placed under group entries, plus connection entries for reference links. A snapshot cache holds,
 * per plan element identifier, the values of the attributes that decide structure. Placement, tags
 * and outplace reasons are read from this cache, not from the live element. inputChanged must run
 * before change events arrive, because it sets the view model that onChanges writes to.
 * refreshModel resets both caches and rebuilds everything, while onChanges applies the add, remove
 * and changed deltas one by one. The group provider decides group membership and the column
 * provider supplies headers and link providers.
 */
package com.ibm.team.apt.shared.ui.internal.viewmodes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSSet;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelListener;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IElementInfo;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.api.ui.structure.IOutplaceMessageProvider;
import com.ibm.team.apt.api.ui.structure.IPlanningLinkProvider;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.structure.VoidGroupProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationHandlerProvider;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.ColumnTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelLinkProvider;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelTransformer;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;
import com.ibm.team.rtc.foundation.api.ui.model.LinkElement;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses lay out element entries in doRefreshContent and may swap in their own snapshot
 * creator; the group provider is dereferenced without a null check in refreshModel, modifyElement
 * and getGroupElementPaths.
 */
public abstract class CommonViewMode extends DojoObject
        implements IViewModelTransformer, IPlanningAttributeDependent, IPlanModelListener, IModificationHandlerProvider,
        IOutplaceMessageProvider, IViewModelLinkProvider {
    /**
     * Connection entries have no parent path, so link elements are added and removed at the root
     * of the Connection domain.
     */
    private static final Object[] EMPTY_PATH = new Object[0];

    /**
     * Snapshot of one plan element and the attribute values captured for it, so an element can be
     * placed, or found again for removal, by values that may since have changed on the live
     * element.
     */
    public static class ElementInfo extends DojoObject implements IElementInfo {

        /**
         * Keyed by the attribute identifier string, not by the identifier object, so lookups with
         * any identifier carrying the same id find the value.
         */
        private final JSMap<Object> fAttributeValues;
        private final IPlanElement fPlanElement;

        public ElementInfo(IPlanElement planElement, JSMap<Object> attributeValues) {
            fPlanElement = planElement;
            fAttributeValues = attributeValues;
        }

        public IPlanElement getPlanElement() {
            return fPlanElement;
        }

        @Override
        public Object getAttributeValue(IPlanningAttributeIdentifier attributeId) {
            return fAttributeValues.get(attributeId.getId());
        }

        public String getIdentifier() {
            return fPlanElement.getIdentifier();
        }

        /**
         * The base snapshot yields exactly one path holding only its own element, and
         * modifyElement treats the last path member as the element to place and the rest as parent
         * elements.
         */
        public IPlanElement[][] computePaths() {
            IPlanElement[][] result = JSArrays.create();
            JSArrays.push(result, new IPlanElement[] {getPlanElement()});
            return result;
        }

        /**
         * Debug text with one line per path, for example "0 - Label[v1|v2|]/"; each path element
         * must already be a cached PlanElement, or the cast or the cache lookup fails.
         */
        public String debugPathsToString(ElementInfoCreator creator) {
            IPlanElement[][] paths = computePaths();
            String result = ""; //$NON-NLS-1$
            for (int i = 0; i < paths.length; i++) {
                result += i + " - "; //$NON-NLS-1$
                for (int j = 0; j < paths[i].length; j++) {
                    IPlanElement planElement = paths[i][j];
                    result += ((PlanElement) planElement).getItem().getLabel();
                    result += '[';
                    ElementInfo elementInfo = creator.fromCache(planElement);
                    // Prints the cached snapshot of each path member, not this snapshot, and shows
                    // UI items by label instead of the object itself.
                    for (String key : elementInfo.fAttributeValues.keys()) {
                        Object object = elementInfo.fAttributeValues.get(key);
                        if (object instanceof IUIItem) {
                            object = ((IUIItem) object).getLabel();
                        }
                        result += object;
                        result += '|';
                    }
                    result += ']';
                    result += '/';
                }
                result += '\n';
            }
            return result;
        }
    }

    /**
     * Cache of snapshots keyed by plan element identifier; a newer snapshot for the same
     * identifier replaces the older one.
     */
    public static class ElementInfoCreator extends DojoObject {

        /**
         * Protected so subclasses can read the cache; it is replaced, not emptied, on clear.
         */
        protected JSMap<ElementInfo> fValues;

        public ElementInfoCreator() {
            fValues = new JSMap<ElementInfo>();
        }

        /**
         * A fresh map is installed, so snapshots handed out earlier keep their values but are no
         * longer found by fromCache.
         */
        public void clear() {
            fValues = new JSMap<ElementInfo>();
        }

        /**
         * Returns null for an element that was never cached or was cached before the last clear.
         */
        public ElementInfo fromCache(IPlanElement planElement) {
            String key = planElement.getIdentifier();
            return fValues.contains(key) ? fValues.get(key) : null;
        }

        /**
         * Returns its argument so creation and caching chain in one expression.
         */
        public ElementInfo toCache(ElementInfo info) {
            fValues.put(info.getIdentifier(), info);
            return info;
        }

        /**
         * Captures the current value of each given attribute and caches the snapshot, overwriting
         * any earlier one for the element.
         */
        public ElementInfo createElementInfo(IPlanElement planElement, IPlanningAttributeIdentifier[] attributes) {
            JSMap<Object> attributeValues = new JSMap<Object>();
            for (final IPlanningAttributeIdentifier identifier : attributes) {
                // Each requested attribute must already be defined on the element, so a value is
                // never read before the model has loaded it.
                assert (planElement.isDefined(identifier));
                attributeValues.put(identifier.getId(), planElement.getAttributeValue(identifier));
            }
            return toCache(newInstance(planElement, attributeValues));
        }

        /**
         * Builds a snapshot of either side of a change from the cached one, so the element must
         * already be cached or the key loop fails. Only keys already in the cached snapshot are
         * carried over; attributes the delta touches but the snapshot lacks are ignored.
         */
        public ElementInfo update(IPlanElementDelta delta, boolean isNew) {
            ElementInfo elementInfo = fromCache(delta.getPlanElement());
            JSMap<Object> attributeValues = new JSMap<Object>();
            for (String identifier : elementInfo.fAttributeValues.keys()) {
                IPlanningAttributeDelta attributeDelta = delta
                        .getAttributeDelta(new PlanningAttributeIdentifierImpl(identifier));
                // A changed attribute counts only when its old value was defined. Example: cached
                // inclusion X2, delta old X1 new X2 gives X2 when isNew and X1 otherwise. An
                // attribute that has no delta, or an undefined old value, keeps its cached value
                // on both sides.
                if (attributeDelta != null && attributeDelta.getOldValue() != Undefined.VALUE()) {
                    attributeValues.put(identifier, isNew ? attributeDelta.getNewValue() : attributeDelta.getOldValue());
                } else {
                    attributeValues.put(identifier, elementInfo.fAttributeValues.get(identifier));
                }
            }
            // The result is cached, so after this call fromCache returns whichever side was asked
            // for last.
            return toCache(newInstance(elementInfo.fPlanElement, attributeValues));
        }

        /**
         * Factory hook: subclasses override it so both createElementInfo and update produce their
         * own snapshot type.
         */
        protected ElementInfo newInstance(IPlanElement planElement, JSMap<Object> attributeValues) {
            return new ElementInfo(planElement, attributeValues);
        }
    }

    /**
     * Assigned by inputChanged; onChanges and getElementsToExpandInitially depend on it.
     */
    protected IViewModel fViewModel;

    /**
     * The plan model this mode listens to; link targets are looked up in it.
     */
    protected IPlanModel fInput;

    protected final IPlanningClient fPlanningClient;

    protected final PlanColumnProvider fColumnProvider;

    protected final IGroupProvider fGroupProvider;

    /**
     * Swapped by setElementInfoCreator; all snapshot reads in this class go through it.
     */
    private ElementInfoCreator fElementInfoCreator;

    /**
     * Group elements reused by identifier, so every path that names a group uses the same element
     * object. It stays null until refreshModel or setGroupElementCache creates it.
     */
    private TypedJSMap<GroupElementIdentifier, IGroupElement> fGroupElementCache;

    public CommonViewMode(IPlanningClient planningClient, IConfigurationElement config, IGroupProvider groupProvider,
            PlanColumnProvider columnProvider) {
        fPlanningClient = planningClient;
        fGroupProvider = groupProvider;
        fColumnProvider = columnProvider;
        // Column headers go into the root only when the group provider is a VoidGroupProvider;
        // with any other group provider they are turned off.
        if (columnProvider != null) {
            columnProvider.showHeadersInRoot(fGroupProvider instanceof VoidGroupProvider);
        }
        // A default creator is installed so the cache exists before any input or change arrives.
        setElementInfoCreator(new ElementInfoCreator());
    }

    /**
     * Replacing the creator drops every cached snapshot, so a refreshModel is needed before
     * changes can be applied again.
     */
    public void setElementInfoCreator(ElementInfoCreator elementInfoCreator) {
        fElementInfoCreator = elementInfoCreator;
    }

    protected ElementInfoCreator getElementInfoCreator() {
        return fElementInfoCreator;
    }

    /**
     * Creates the group cache only when none exists, so calling it repeatedly keeps cached group
     * elements.
     */
    public void setGroupElementCache() {
        if (fGroupElementCache == null) {
            fGroupElementCache = new TypedJSMap<GroupElementIdentifier, IGroupElement>();
        }
    }

    /**
     * Attributes whose values are captured in each snapshot and whose change forces entries to
     * move. Inclusion, dirty and read-only state always come first, followed by the group
     * provider's attributes and then the reference attribute of each link provider that has one. A
     * new array is built on every call.
     */
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        IPlanningAttributeIdentifier[] result = new IPlanningAttributeIdentifier[] { IPlanItem.INCLUSION,
                IPlanItem.DIRTY, IPlanItem.READ_ONLY_IN_PLAN };
        // A group provider that groups by attribute values adds those attributes, so a change in
        // them moves the element between groups.
        if (fGroupProvider instanceof IPlanningAttributeDependent) {
            JSArrays.pushArray(result, ((IPlanningAttributeDependent) fGroupProvider).getDependentAttributes());
        }
        if (fColumnProvider != null) {
            // Reference attributes are captured so that doModifyLinks can read the link targets
            // from the snapshot.
            JSArray<IPlanningLinkProvider> linkProviders = fColumnProvider.getLinkProviders();
            for (IPlanningLinkProvider linkProvider : (IPlanningLinkProvider[]) linkProviders.toArray()) {
                IPlanningAttributeIdentifier referenceAttribute = linkProvider.getReferenceAttribute();
                if (referenceAttribute != null) {
                    JSArrays.push(result, referenceAttribute);
                }
            }
        }
        return result;
    }

    /**
     * Creation and moving are handled only when the group provider offers handlers; otherwise null
     * is returned.
     */
    @Override
    public ICreateHandler getCreateHandler() {
        if (fGroupProvider instanceof IModificationHandlerProvider) {
            return ((IModificationHandlerProvider) fGroupProvider).getCreateHandler();
        }
        return null;
    }

    @Override
    public IMoveHandler getMoveHandler() {
        if (fGroupProvider instanceof IModificationHandlerProvider) {
            return ((IModificationHandlerProvider) fGroupProvider).getMoveHandler();
        }
        return null;
    }

    /**
     * Moves an element whose structural attributes changed: the snapshot built from new values is
     * added, the one built from old values is removed, and the new snapshot is then left in the
     * cache.
     */
    protected void onChangeUpdateStructure(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // remove the old (isNew=false), add the new (isNew=true)
        doAddElement(updateAccessor, fElementInfoCreator.update(delta, true));
        // update caches the old snapshot before removal, and modifyElement reads path elements and
        // tags from the cache, so the removal finds the entries placed under the old values.
        doRemoveElement(updateAccessor, fElementInfoCreator.update(delta, false));
        // Puts the new snapshot back, because the removal step left the old one cached; without it
        // later changes and outplace reasons would see stale values.
        fElementInfoCreator.toCache(fElementInfoCreator.update(delta, true));
    }

    /**
     * Applies the deltas in their given order inside one view model update; each delta opens its
     * own nested update.
     */
    public void onChanges(IPlanElementDelta[] deltas) {
        fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
            @Override
            public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                // The updater passed here is not used; onChange obtains its own through the nested
                // updateModel calls.
                for (final IPlanElementDelta delta : deltas) {
                    onChange(delta);
                }
                return null;
            }
        });
    }

    /**
     * Handles one delta by its type; a delta of any other type has no effect.
     */
    private void onChange(final IPlanElementDelta delta) {
        // Deltas of the plan model itself carry no entry of their own and are ignored.
        if (delta.getPlanElement() instanceof IPlanModel) {
            return;
        }

        // The ids of the changed attributes are collected so entries can be told which columns to
        // refresh.
        if (delta.isType(IPlanElementDelta.Type.Changed)) {
            final JSSet affectedAttributes = new JSSet();
            for (IPlanningAttributeIdentifier identifier : delta.getAffectedAttributes()) {
                affectedAttributes.add(identifier.getId());
            }

            // the structure is affected when a dependent attribute has a defined old value
            final boolean[] affectsStructure = new boolean[1];
            IPlanningAttributeIdentifier[] dependentAttributes = getDependentAttributes();
            // The loop ends at the first dependent attribute that is affected and had a defined
            // old value. A one-element array is used so the flag can be read inside the anonymous
            // update function. For example, a change to the dirty state with a defined old value
            // moves entries, while a change only to a non-dependent attribute just refreshes the
            // existing entries.
            for (int i = 0; !affectsStructure[0] && i < dependentAttributes.length; i++) {
                IPlanningAttributeIdentifier identifier = dependentAttributes[i];
                affectsStructure[0] |= affectedAttributes.contains(identifier.getId())
                        && delta.getAttributeDelta(identifier).getOldValue() != Undefined.VALUE();
            }

            fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                @Override
                public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                    IPlanElement planElement = delta.getPlanElement();
                    // Every entry of the element, in any group, is refreshed with the changed
                    // attribute ids before any structural move.
                    List<IViewEntry<IPlanElement>> entries = updateAccessor.getElementEntries(planElement);
                    for (IViewEntry<IPlanElement> entry : entries) {
                        updateAccessor.update(entry, affectedAttributes.keys());
                    }
                    // Entries are moved only when a dependent attribute had a defined old value.
                    if (affectsStructure[0]) {
                        onChangeUpdateStructure(delta, updateAccessor);
                    }
                    return null;
                }
            });
        } else if (delta.isType(IPlanElementDelta.Type.Added)) {
            // A new element is snapshotted and cached before it is added, because modifyElement
            // reads the cache for every element on its path.
            fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                @Override
                public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                    IPlanElement planElement = delta.getPlanElement();
                    ElementInfo elementInfo = fElementInfoCreator.createElementInfo(planElement,
                            getDependentAttributes());
                    doAddElement(updateAccessor, elementInfo);
                    return null;
                }
            });
        } else if (delta.isType(IPlanElementDelta.Type.Removed)) {
            // Removal builds a fresh snapshot from the element's current values, and this snapshot
            // then replaces the cached one.
            fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {
                @Override
                public Void run(IViewModelUpdater updateAccessor) throws RuntimeException {
                    IPlanElement planElement = delta.getPlanElement();
                    ElementInfo elementInfo = fElementInfoCreator.createElementInfo(planElement,
                            getDependentAttributes());
                    doRemoveElement(updateAccessor, elementInfo);
                    return null;
                }
            });
        }
    }

    /**
     * Adding and removing share modifyElement so both place the element by the same rules.
     */
    protected void doAddElement(IViewModelUpdater updater, ElementInfo elementInfo) {
        modifyElement(updater, elementInfo, false);
    }

    protected void doRemoveElement(IViewModelUpdater updater, ElementInfo elementInfo) {
        modifyElement(updater, elementInfo, true);
    }

    /**
     * Adds or removes the element's content entries for every snapshot path and group path, then
     * its connection entries. An element is placed in a group only if some element on its path is
     * included or dirty and maps to that group. When no group applies, the element is placed
     * directly under the root.
     */
    protected void modifyElement(IViewModelUpdater updater, ElementInfo elementInfo, boolean remove) {
        // add/remove the item for all plan element path's, artificial elements and structure
        for (IPlanElement[] elementPath : elementInfo.computePaths()) {
            // The last path member is the element itself and the rest are its parent plan
            // elements, which follow the group elements in the entry path.
            IPlanElement planElement = elementPath[elementPath.length - 1];
            IPlanElement[] planElementPath = JSArrays.slice(elementPath, 0, elementPath.length - 1);
            // group artificial elements by group values
            TypedJSSet<GroupElementIdentifier> possibleInplaceGroups = new TypedJSSet<GroupElementIdentifier>();
            // Collects the groups the path elements may appear in. Elements that are neither
            // included nor dirty contribute no group, so they are placed only when the group path
            // has no group.
            for (IPlanElement currentPlanElement : elementPath) {
                ElementInfo currentElementInfo = getElementInfoCreator().fromCache(currentPlanElement);
                // Inclusion and dirty state must have been captured in each cached snapshot, which
                // getDependentAttributes ensures; a path element missing from the cache fails
                // here.
                if (((IPlanInclusion) currentElementInfo.getAttributeValue(IPlanItem.INCLUSION)).isIncluded()
                        || ((DirtyAttribute.DirtyAttributes) currentElementInfo.getAttributeValue(IPlanItem.DIRTY))
                                .isDirty()) {
                    GroupElementIdentifier groupId = fGroupProvider.getGroupId(currentElementInfo);
                    if (groupId != null) {
                        possibleInplaceGroups.add(groupId);
                    }
                }
            }
            // Example: element A, included, with group G whose parent is P. The group path is [P,
            // G], G is in the set, and the entry path becomes [P, G]. If A is neither included nor
            // dirty, G is not in the set and no content entry is made, although links are still
            // updated.
            for (IGroupElement[] groupElementPath : getGroupElementPaths(elementPath)) {
                GroupElementIdentifier groupId = null;
                Object groupValue = null;

                // An empty group path, given when no element maps to a group, leaves groupId null
                // and places the element directly under the root.
                if (groupElementPath.length > 0) {
                    groupId = groupElementPath[groupElementPath.length - 1].getGroupElementIdentifier();
                    groupValue = groupElementPath[groupElementPath.length - 1].getGroupValue();
                }
                // groupId null: context, add all regardless
                if ((groupId == null || possibleInplaceGroups.contains(groupId))
                        && !(groupValue instanceof IUIItem && ((IUIItem) groupValue).isArchived())) {
                    // The entry path is the group elements from the top down, followed by the
                    // parent plan elements.
                    doModifyElement(JSArrays.concat(groupElementPath, planElementPath), planElement, groupId, remove,
                            updater);
                }
            }
        }
        // Links are updated even when no content entry was added or removed.
        doModifyLinks(elementInfo, remove, updater);
    }

    /**
     * For each link provider, reads that provider's reference attribute from the snapshot and adds
     * or removes one connection entry per reference whose target is in the current input.
     */
    protected void doModifyLinks(final ElementInfo elementInfo, boolean remove, IViewModelUpdater updateAccessor) {
        if (fColumnProvider != null) {
            plts: for (IPlanningLinkProvider linkProvider : (IPlanningLinkProvider[]) fColumnProvider
                    .getLinkProviders().toArray()) {
                IPlanningAttributeIdentifier referenceAttribute = linkProvider.getReferenceAttribute();
                if (referenceAttribute == null) {
                    break plts;
                }
                Object attributeValue = elementInfo.getAttributeValue(referenceAttribute);
                if (!(attributeValue instanceof IReferences)) {
                    break plts;
                }
                // Links come from the snapshot, so removal uses the references captured before the
                // change.
                IReference[] references = ((IReferences) attributeValue).getReferences();
                for (IReference reference : references) {
                    IUIItemHandle<IUIItem> itemHandle = reference.getItemHandle();
                    if (itemHandle == null) {
                        continue;
                    }
                    // References whose handle is null or whose target is not in the input make no
                    // link.
                    IPlanElement targetElement = fInput.getPlanElement(itemHandle.getItemId());
                    if (targetElement == null) {
                        continue;
                    }
                    LinkElement linkElement = new LinkElement(elementInfo.getPlanElement(), targetElement,
                            referenceAttribute);
                    if (remove) {
                        // A link is identified by its source, its target and the reference
                        // attribute, so removal rebuilds the same element that adding used.
                        updateAccessor.removeElement(IViewModel.Domain.Connection, EMPTY_PATH, linkElement);
                    } else {
                        updateAccessor.addEntry(IViewModel.Domain.Connection, EMPTY_PATH, linkElement);
                    }
                }
            }
        }
    }

    /**
     * Adds or removes one content entry at the given path and sets or clears its tags, then
     * refreshes the group entries above it.
     */
    protected void doModifyElement(Object[] path, IPlanElement planElement, GroupElementIdentifier groupId,
            boolean remove, IViewModelUpdater updateAccessor) {
        // Tags come from the cached snapshot, so they reflect the values that are cached at the
        // time of the call.
        IViewEntryTag<?>[] tags = computeTags(groupId, getElementInfoCreator().fromCache(planElement));

        IViewEntry<?> entry = null;
        if (!remove) {
            // The tags are set only after the entry exists, because setTag needs the entry
            // returned by addEntry.
            entry = updateAccessor.addEntry(IViewModel.Domain.Content, path, planElement);
            for (IViewEntryTag<?> tag : tags) {
                updateAccessor.setTag(entry, tag);
            }
        } else {
            // Removing an entry that cannot be found at this path does nothing.
            entry = updateAccessor.getElementEntry(IViewModel.Domain.Content, path, planElement);
            if (entry != null) {
                updateAccessor.removeEntry(entry);
                for (IViewEntryTag<?> tag : tags) {
                    updateAccessor.clearTag(entry, tag);
                }
            }
        }
        // update all parent group entries up the hierarchy
        while (entry != null && !entry.isRootEntry()) {
            // Only group entries are refreshed on the way to the root, so they can reflect the
            // child that was added or removed; plan element parents are skipped.
            if (entry.getElement() instanceof IGroupElement) {
                updateAccessor.update(entry, null);
            }
            entry = updateAccessor.getParent(entry);
        }
    }

    /**
     * Only an included element in its primary group gets the primary location tag; other entries,
     * and all entries of elements that are not included, get none.
     */
    protected IViewEntryTag<?>[] computeTags(GroupElementIdentifier groupId, ElementInfo elementInfo) {
        IViewEntryTag<?>[] result = JSArrays.create();
        IPlanInclusion inclusion = (IPlanInclusion) elementInfo.getAttributeValue(IPlanItem.INCLUSION);
        if (inclusion.isIncluded()) {
            if (isPrimaryGroup(groupId, elementInfo)) {
                JSArrays.push(result, PrimaryLocationTag.INSTANCE);
            }
        }
        return result;
    }

    // ViewModelTransformer implementation

    public void inputChanged(IViewModel model, Object newInput) {
        // Only null or a plan model is accepted as input.
        assert (newInput == null || newInput instanceof IPlanModel);

        // The view model is recorded before the providers are told, so they and later change
        // events see the current model.
        fViewModel = model;
        // The listener moves from the old input to the new one, so changes from a replaced input
        // are no longer received.
        if (fInput != null) {
            fInput.removeListener(this);
        }
        fInput = (IPlanModel) newInput;
        if (fInput != null) {
            fInput.addListener(this);
        }
        // Both providers are told of the new input after this mode has switched its own listener.
        if (fColumnProvider != null) {
            fColumnProvider.inputChanged(fViewModel, fInput);
        }
        if (fGroupProvider != null) {
            fGroupProvider.inputChanged(fViewModel, fInput);
        }
    }

    /**
     * Rebuilds everything from the current input. Both caches are reset and every element is
     * snapshotted and cached before anything is placed, because placement reads the snapshots of
     * path elements. Default group entries come next, then the header, then the content. With no
     * input the content step gets an empty array, but default groups and the header are still
     * added.
     */
    public void refreshModel(IViewModelUpdater updateAccessor) {
        // A fresh group cache means group elements from an earlier refresh are no longer reused.
        fGroupElementCache = new TypedJSMap<GroupElementIdentifier, IGroupElement>();
        fElementInfoCreator.clear();
        ElementInfo[] planElements = new ElementInfo[] {};
        if (fInput != null) {
            IPlanElement[] allPlanElements = fInput.getAllPlanElements();
            IPlanElement[] elements = JSArrays.create();
            for (IPlanElement planElement : allPlanElements) {
                final ElementInfo cachedElement = fElementInfoCreator.createElementInfo(planElement,
                        getDependentAttributes());
                if (cachedElement != null) {
                    JSArrays.push(planElements, cachedElement);
                }
            }
        }
        // Snapshots are sorted by identifier string, which is lexicographic: "10" comes before
        // "9".
        JSArrays.sort(planElements, new JSArrays.IComparator<ElementInfo>() {
            @Override
            public int compare(ElementInfo left, ElementInfo right) {
                return left.fPlanElement.getIdentifier().compareTo(right.fPlanElement.getIdentifier());
            }
        });
        // perform update
        for (GroupElementIdentifier groupId : fGroupProvider.getDefaultGroupIds()) {
            // The path lists the group's ancestors from the top down; unshift adds each higher
            // ancestor at the front.
            Object[] path = new Object[] {};
            GroupElementIdentifier parent = groupId.getParent();
            while (parent != null) {
                JSArrays.unshift(path, getGroupElement(parent));
                parent = parent.getParent();
            }
            // Default groups are shown even when they end up empty.
            updateAccessor.addEntry(IViewModel.Domain.Content, path, getGroupElement(groupId));
        }
        // The header is refreshed before content, and content layout is left to the
        // doRefreshContent hook.
        doRefreshHeader(updateAccessor);
        doRefreshContent(updateAccessor, planElements);
    }

    /**
     * Returns null when no column provider is set.
     */
    public ColumnTag provideColumnInfo(IViewEntry<?> entry, IViewModelReader readAccessor) {
        return fColumnProvider != null ? fColumnProvider.provideColumnInfo(entry, readAccessor) : null;
    }

    // ViewModelLinkProvider implementation
    public List<LinkDescriptor> getLinkEntries(LinkElement linkElement, IViewModelReader reader) {
        // Collects the descriptors of all link providers in their order; the list is empty without
        // a column provider.
        List<LinkDescriptor> result = new ArrayList<LinkDescriptor>();
        if (fColumnProvider != null) {
            JSArray<IPlanningLinkProvider> linkProviders = fColumnProvider.getLinkProviders();
            for (IPlanningLinkProvider linkProvider : (IPlanningLinkProvider[]) linkProviders.toArray()) {
                result.addAll(linkProvider.getLinkEntries(linkElement, reader));
            }
        }
        return result;
    }

    /**
     * Picks the entries to expand first: the first entry of each default group, or, when none of
     * these exist, every group entry directly under the content root.
     */
    public List<IViewEntry<?>> getElementsToExpandInitially() {
        // Returns null before any input has been set.
        if (fViewModel == null) {
            return null;
        }
        return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>, RuntimeException>() {
            @Override
            public List<IViewEntry<?>> run(IViewModelReader readAccessor) throws RuntimeException {
                List<IViewEntry<?>> result = new ArrayList<IViewEntry<?>>();
                // A group can appear at several paths, and only its first entry is taken.
                for (GroupElementIdentifier groupId : fGroupProvider.getDefaultGroupIds()) {
                    List<IViewEntry<IGroupElement>> groupEntries = readAccessor
                            .getElementEntries(getGroupElement(groupId));
                    if (groupEntries.size() > 0) {
                        result.add(groupEntries.get(0));
                    }
                }
                // no default group entries: expand the top-level group entries instead
                if (result.size() == 0) {
                    // The fallback expands only group entries at the top level, not plan element
                    // entries.
                    IViewModelNavigator navigator = readAccessor.getEntryNavigator(true);
                    List<IViewEntry<?>> childEntries = navigator
                            .childEntries(readAccessor.getRootEntry(IViewModel.Domain.Content));
                    for (IViewEntry<?> entry : childEntries) {
                        if (entry.getElement() instanceof IGroupElement) {
                            result.add(entry);
                        }
                    }
                    return result;
                }
                return result;
            }
        });
    }

    /**
     * Explains why an entry is not where it would normally be. For cached plan elements that are
     * not in the plan, one NotInPlan reason is given per inclusion message. Otherwise the group
     * provider may give one NotInGroup reason. The result is empty without a group provider.
     */
    public Reason[] getOutplaceReason(IViewEntry<?> entry) {
        Reason[] result = new Reason[] {};
        if (fGroupProvider != null) {
            Object element = entry.getElement();
            // Stays null for group elements and for plan elements missing from the cache, and the
            // group provider then gets null.
            IElementInfo elementInfo = null;
            if (element instanceof IPlanElement) {
                elementInfo = fElementInfoCreator.fromCache((IPlanElement) element);
            }

            IPlanInclusion inclusion = null;
            if (elementInfo != null) {
                inclusion = (IPlanInclusion) elementInfo.getAttributeValue(IPlanItem.INCLUSION);
                if (!inclusion.isIncluded()) {
                    // Elements that are not in the plan never get a NotInGroup reason, because the
                    // branch below then fails.
                    for (String msg : inclusion.getReasons()) {
                        Reason reason = new Reason();
                        reason.scope = Scope.NotInPlan;
                        reason.message = msg;
                        JSArrays.push(result, reason);
                    }
                }
            }
            // The group reason is added only when the group provider returns a message.
            if (inclusion == null || inclusion.isIncluded()) {
                Reason reason = new Reason();
                reason.scope = Scope.NotInGroup;
                reason.message = fGroupProvider.getOutplaceReason(entry, elementInfo);
                if (reason.message != null) {
                    JSArrays.push(result, reason);
                }
            }
        }
        return result;
    }

    /**
     * A no-op without a column provider.
     */
    protected void doRefreshHeader(IViewModelUpdater updateAccessor) {
        if (fColumnProvider != null) {
            fColumnProvider.refreshHeader(updateAccessor);
        }
    }

    /**
     * Hook for subclasses; the snapshots arrive already cached and sorted by identifier.
     */
    protected void doRefreshContent(IViewModelUpdater updateAccessor, ElementInfo[] planElements) {
        // do nothing
    }

    /**
     * Returns the cached {@link IGroupElement} for the given group identifier, creating it through the group provider
     * when it is not cached yet.
     *
     * @param groupId the identifier of the group
     * @return the group element for the identifier
     */
    protected IGroupElement getGroupElement(GroupElementIdentifier groupId) {
        // The group cache must exist, created by refreshModel or setGroupElementCache, before this
        // is called.
        IGroupElement result = fGroupElementCache.get1(groupId);
        if (result == null) {
            result = fGroupProvider.createElement(groupId);
            fGroupElementCache.put(groupId, result);
        }
        return result;
    }

    /**
     * True when the element's own group matches the given group by identifier, or when neither
     * group exists. One null and one non-null group give false, so an ungrouped entry is never
     * primary for a grouped element.
     */
    protected boolean isPrimaryGroup(GroupElementIdentifier groupId, ElementInfo elementInfo) {
        GroupElementIdentifier primaryGroupId = fGroupProvider.getGroupId(elementInfo);
        if (groupId != null && primaryGroupId != null) {
            if (groupId.getIdentifier() == primaryGroupId.getIdentifier()) {
                return true;
            } else {
                return false;
            }
        } else {
            if (groupId == null && primaryGroupId == null) {
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Returns one group path per distinct group among the path elements, each running from the
     * topmost ancestor group down to that group. Change requests add no group. The group set
     * collapses duplicates, so two elements in group G give a single path.
     */
    protected IGroupElement[][] getGroupElementPaths(IPlanElement[] elementPath) {
        IGroupElement[][] result = new IGroupElement[][] {};
        // unique group identifiers of the elements on the path
        TypedJSSet<GroupElementIdentifier> groupSet = new TypedJSSet<GroupElementIdentifier>();
        for (IPlanElement planElement : elementPath) {
            // change requests do not contribute a group
            if (planElement.getAdapter(ICmChangeRequest.class) == null) {
                // Every path element other than a change request must be cached, because the group
                // provider reads its snapshot.
                GroupElementIdentifier groupId = fGroupProvider.getGroupId(fElementInfoCreator.fromCache(planElement));
                if (groupId != null) {
                    groupSet.add(groupId);
                }
            }
        }
        // The walk up the parents builds each path with the top group first, for example [P, G]
        // for group G under parent P.
        for (GroupElementIdentifier groupId : (GroupElementIdentifier[]) groupSet.toArray()) {
            IGroupElement[] groupPath = new IGroupElement[] {};
            while (groupId != null) {
                JSArrays.unshift(groupPath, getGroupElement(groupId));
                groupId = groupId.getParent();
            }
            JSArrays.push(result, groupPath);
        }
        // The single empty path makes modifyElement place the element at the root with a null
        // group id, so an element is never left without an entry.
        if (result.length == 0) {
            // no groups, context requirement (even if wrongly configured)
            JSArrays.push(result, JSArrays.create());
        }
        return result;
    }
}
