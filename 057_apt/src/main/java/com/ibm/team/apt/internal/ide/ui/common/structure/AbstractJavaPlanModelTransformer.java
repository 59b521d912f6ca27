/*
 * Maps the plan elements of a resolved plan onto entries of a plan view model and keeps those
 * entries in step with the plan's change events. A full refresh records each element's structure
 * attribute values in an ElementInfo, builds the path from each element up to the plan, and adds
 * one view entry for each group path that getGroups returns. A listener registered in inputChanged
 * visits every change delta and classifies it with computeDeltaKind. It then adds, removes, moves
 * or updates entries, or falls back to a viewer refresh. fElementInfos caches the last known
 * structure values so that old and new placements can both be derived from a delta. Subclasses
 * shape the grouping, paths, tags and inclusion through the protected hooks.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementChangeEvent;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanElementDeltaVisitor;
import com.ibm.team.apt.internal.client.IPlanElementListener;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.client.ResolvedPlan;
import com.ibm.team.apt.internal.ide.ui.common.LocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.OutplaceLocationMarker;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryTag;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelNavigator;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public abstract class AbstractJavaPlanModelTransformer extends PlanModelTransformer {
    
    /**
     * Classification produced by computeDeltaKind. Ignore leaves the view untouched. Refresh stops
     * the delta walk and triggers a viewer-preserving refresh once visiting ends.
     */
    public enum DeltaKind {
        Added, Removed, Changed, Ignore, Refresh
    }
    
    /**
     * A single empty group path, so by default each element gets exactly one entry with no group
     * prefix in front of its ancestors.
     */
    protected static final Collection<GroupElement[]> NO_GROUP = Collections.<GroupElement[]>singleton(new GroupElement[0]);

    protected static final Object[] EMPTY_PATH = new Object[0];
    protected static final EntryTag[] NO_TAGS = new EntryTag[0];
    /**
     * Tags set on every entry that doAddElement adds by default; doAddElement returns the entry
     * that carries the primary location tag.
     */
    protected static final EntryTag[] DEFAULT_TAGS = new EntryTag[] { PrimaryLocationTag.INSTANCE };
     
    /**
     * Attributes whose values decide where an element is placed; a change to one of them can move
     * an element's entries. Their count fixes the length of every ElementInfo value array.
     */
    private final List<IPlanningAttributeIdentifier> fStructureAttributes;
    private final int fStructureAttributesCount;
    private PlanViewModel fViewModel;
    private ResolvedPlan fPlan;
    private final IPlanElementListener fListener;
    
    /**
     * Last known ElementInfo per plan element. It is cleared on input change and on refresh,
     * filled during refresh, and rewritten with new values after each delta is visited.
     * getElementInfo falls back to current values for elements that are not cached.
     */
    private Map<PlanElement,ElementInfo> fElementInfos = new HashMap<PlanElement,ElementInfo>(); 
    
    /**
     * The attributes are copied into an unmodifiable list, so later changes to the caller's
     * collection cannot shift placement. The listener is created here but only attached once a
     * plan becomes the input.
     */
    public AbstractJavaPlanModelTransformer(Collection<IPlanningAttributeIdentifier> structureAttributes) {
        fStructureAttributes = Collections.unmodifiableList(new ArrayList<IPlanningAttributeIdentifier>(structureAttributes));
        fStructureAttributesCount = fStructureAttributes.size();
        fListener = new PlanElementListener();
    }

    @Override
    public List<IViewEntry<?>> getElementsToExpandInitially() {
        // Returns the direct children of the content root, or an empty list while no root exists;
        // refreshModel expands these after each rebuild.
        return fViewModel.readModel(new IViewModelReadFunction<List<IViewEntry<?>>,RuntimeException>() {
            public List<IViewEntry<?>> run(IViewModelReader reader) {
                IViewEntry<?> rootEntry = reader.getRootEntry(IViewModel.Domain.Content);
                return rootEntry != null ? reader.getChildren(rootEntry) : Collections.EMPTY_LIST;
            }
        });
    }

    public LocationMarker calculateLocationMarker(IViewEntry<?> entry) {
        // Only auxiliary plan items get an outplace marker; every other entry yields null.
        if (EntryUtils.isType(entry, PlanItem.class) && ((PlanItem) entry.getElement()).isAuxiliaryPlanItem()) {
            return new OutplaceLocationMarker((PlanItem) entry.getElement());
        }
        return null;
    }
    
    protected ResolvedPlan getPlan() {
        return fPlan;
    }
    
    protected PlanViewModel getViewModel() {
        return fViewModel;
    }
    
    @Override
    public void inputChanged(IViewModel model, Object newInput) {
        // The listener is detached from the previous plan before it is replaced, so that plan's
        // events stop reaching this model. The cache is cleared because its infos describe the old
        // plan. With a null input, no listener is attached.
        fViewModel = (PlanViewModel) model;
        if (fPlan != null) {
            fPlan.removeListener(fListener);
        }
        fPlan = (ResolvedPlan) newInput;
        fElementInfos.clear();
        if (fPlan != null) {
            fPlan.addListener(fListener);
        }   
    }

    @Override
    public void refreshModel(IViewModelUpdater updateAccessor) {
        onBeginRefresh();
        try {
            
            fElementInfos.clear();
            
            for (GroupElement[] defaultGroup : getDefaultGroups()) {
                // All but the last group become the parent path, and the last group is the entry
                // added; for example [A, B] adds B under A. An empty array would fail here.
                Assert.isTrue(defaultGroup.length > 0);
                Object[] path = new Object[defaultGroup.length-1];
                System.arraycopy(defaultGroup, 0, path, 0, defaultGroup.length-1);
                updateAccessor.addEntry(IViewModel.Domain.Content, path, defaultGroup[defaultGroup.length-1]);
            }       

            Collection<? extends PlanElement> allPlanElements = getAllPlanElements();
            for (PlanElement planElement : allPlanElements) {
                ElementInfo pathElementInfo = new ElementInfo(planElement);
                fElementInfos.put(planElement, pathElementInfo);
            }        
            
            for (PlanElement planElement : allPlanElements) {
                if (isElementInitiallyIncluded(planElement)) {
                    List<ElementInfo> path = new ArrayList<ElementInfo>();
                    // Builds the path leaf first and stops before the ResolvedPlan; for item C
                    // under parent P it gives [info(C), info(P)]. Every ancestor must be in
                    // getAllPlanElements, otherwise the assertion fails.
                    for (PlanElement pathElement = planElement; pathElement != null && ! (pathElement instanceof ResolvedPlan); pathElement = pathElement.getParent()) {
                        ElementInfo pathElementInfo = fElementInfos.get(pathElement);
                        Assert.isNotNull(pathElementInfo);
                        path.add(pathElementInfo);
                    }
    
                    doAddElement(path, updateAccessor);
                }
            }
    
            // expand entries after update
            updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                public void run() {
                    fViewModel.expandEntries(getElementsToExpandInitially());
                }
            });
        } finally {
            onEndRefresh();
        }
    }
    
    /**
     * Hooks that bracket a full refresh; the end hook runs in a finally block.
     */
    protected void onBeginRefresh() {}
    
    protected void onEndRefresh() {}

    /**
     * Every ancestor of an initially included element must be in this collection, because
     * refreshModel asserts that the ancestor's info was cached.
     */
    protected Collection<? extends PlanElement> getAllPlanElements() {
        return getPlan().getAllPlanItems();
    }
    
    protected boolean isElementInitiallyIncluded(PlanElement element) {
        // Non-plan-item elements pass when included; plan items must also be primary, so
        // non-primary items get no entry during refresh.
        if (isElementIncluded(element) && (! (element instanceof PlanItem) || ((PlanItem) element).isPrimaryPlanItem())) {
            return true;
        } else {
            return false;
        }
    }
    
    protected boolean isElementIncluded(PlanElement element) {
        // By default only plan items are placed. The result drives both the refresh and the
        // Added/Removed adjustment in computeDeltaKind.
        return element instanceof PlanItem;
    }
    
    protected Collection<GroupElement[]> getDefaultGroups() {
        return Collections.emptyList();
    }
    
    /**
     * Each returned array is a group prefix, and the element gets one entry per array. Returning
     * an empty collection would add no entry at all.
     */
    protected Collection<GroupElement[]> getGroups(List<ElementInfo> elementInfoPath) {
        return NO_GROUP;
    }
    
    protected List<PlanElement> doTransformElementPath(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
        // Turns the leaf-first info path into a root-first element list and drops index 0, the
        // element itself, which is passed to addEntry separately; [C, P, G] yields [G, P]. Callers
        // assert a size of at least 1.
        List<PlanElement> result = new ArrayList<PlanElement>(elementInfoPath.size()-1);
        for (int i = elementInfoPath.size() -1 ; i > 0; i--) {
            result.add(elementInfoPath.get(i).getPlanElement());
        }
        return result;
    }
    
    /**
     * The same tags are set on entries when added and cleared when removed for the given group
     * path.
     */
    protected EntryTag[] doCalculateTags(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
        return DEFAULT_TAGS;
    }
    
    private Object[] calculatePath(GroupElement[] groupPath, List<ElementInfo> elementInfoPath) {
        // The parent path is the group elements followed by the ancestors; groups [X] with info
        // path [C, P] give [X, P], and C goes under P.
        List<Object> path = new ArrayList<Object>(Arrays.asList(groupPath));
        path.addAll(doTransformElementPath(groupPath, elementInfoPath));
        return path.toArray();
    }
    
    /**
     * Called just before a viewer refresh caused by a Refresh delta kind, with the updater as
     * reader.
     */
    protected void aboutToRefreshModel(IViewModelReader reader) {}
    
    /**
     * Subclass hooks run after the default handling of each delta kind; doElementChanged runs for
     * every Changed delta, whether or not entries were updated.
     */
    protected void doElementAdded(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {}
    
    protected void doElementRemoved(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {}
    
    protected void doElementMoved(IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {}
    
    protected void doElementChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {}
    
    /**
     * Each event is handled inside one updateModel call, so all of its entry changes form one
     * update.
     */
    private class PlanElementListener implements IPlanElementListener {

        public void planElementChanged(final IPlanElementChangeEvent event) {
            fViewModel.updateModel(new IViewModelUpdateFunction<Void,RuntimeException>() {
                
                // Shared by every visit of this event. Once it is set, the remaining deltas return
                // false at once, and their cache entries are not updated.
                boolean refreshModel = false;
                
                public Void run(final IViewModelUpdater updateAccessor) {
                    event.getDelta().accept(new IPlanElementDeltaVisitor() {
                        public boolean visit(IPlanElementDelta delta) {
                            
                            if (refreshModel) {
                                return false;
                            }
                            
                            boolean visitChildren = true;
                            try {
                                // Changes on the plan itself go to doProcessPlanChanged, whose
                                // result decides whether children are visited. The finally block
                                // then skips caching the plan.
                                if (delta.getPlanElement() instanceof ResolvedPlan && delta.isChanged()) {
                                    return doProcessPlanChanged(delta, updateAccessor);
                                }
                                
                                // A move arrives as a linked remove delta and add delta. The Added
                                // side handles the whole move, with the other delta as the
                                // removal. The Removed side does nothing, so the move is not
                                // processed twice.
                                IPlanElementDelta otherMoveDelta = delta.getOtherMoveDelta();
                                switch (computeDeltaKind(delta, updateAccessor)) {
                                case Added:
                                    if (otherMoveDelta == null) {
                                        visitChildren = processElementAdded(delta, updateAccessor);
                                    } else {
                                        visitChildren = processElementMoved(otherMoveDelta, delta, updateAccessor);
                                    }
                                    break;
                                case Removed:
                                    if (otherMoveDelta == null) {
                                        visitChildren = processElementRemoved(delta, updateAccessor);
                                    }
                                    break;
                                case Changed:
                                    visitChildren = processElementChanged(delta, updateAccessor);
                                    break;
                                case Refresh:
                                    refreshModel = true;
                                    visitChildren = false;
                                    break;
                                }
                            }
                            finally {
                                // After handling, the cache takes the delta's new values so that
                                // later deltas and events compare against the current state. When
                                // a handler covered the subtree and children won't be visited, the
                                // inner walk, which includes this delta itself, caches the whole
                                // subtree now.
                                if (! refreshModel) {
                                    if (visitChildren) {
                                        PlanElement planElement = delta.getPlanElement();
                                        if (! (planElement instanceof ResolvedPlan)) {
                                            fElementInfos.put(planElement, getElementInfo(delta, true));
                                        }
                                    } else {
                                        delta.accept(new IPlanElementDeltaVisitor() {
                                            public boolean visit(IPlanElementDelta delta) {
                                                fElementInfos.put(delta.getPlanElement(), getElementInfo(delta, true));
                                                return true;
                                            }
                                        });
                                    }
                                }
                            }
                            
                            
                            return visitChildren;
                        }
                    });
                    
                    // The refresh happens after the walk, so it runs once per event however many
                    // deltas asked for it.
                    if (refreshModel) {
                        aboutToRefreshModel(updateAccessor);
                        fViewModel.viewerPreservingRefresh();
                    }
                    return null;
                }
            });
        }
    }
    
    protected boolean doProcessPlanChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // The default keeps visiting the plan's child deltas.
        return true;
    }
    
    private boolean processElementAdded(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // The path is built from the delta chain with new values, so the entry lands where the
        // element now belongs.
        doAddElement(getElementInfoPath(delta, true), updateAccessor);
        doElementAdded(delta, updateAccessor);
        return true;
    }
    
    private boolean processElementMoved(IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {
        // Both deltas must point at each other and at the same element. The subtree is rebuilt:
        // entries are added for the new location and removed from the old one.
        Assert.isTrue(removeDelta.getOtherMoveDelta() == addDelta && addDelta.getOtherMoveDelta() == removeDelta);
        Assert.isTrue(removeDelta.getPlanElement() == addDelta.getPlanElement());

        recomputeSubtree(removeDelta, addDelta, updateAccessor);
        doElementMoved(removeDelta, addDelta, updateAccessor);
        return true;
    }
    
    private boolean processElementRemoved(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // Old values rebuild the path the entries were added under, so the removal search can
        // match them.
        doRemoveElement(getElementInfoPath(delta, false), updateAccessor);
        doElementRemoved(delta, updateAccessor);
        return true;
    }
    
    private boolean processElementChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
        // Returns false only when a structure change moved the subtree; the recompute has then
        // already re-placed the children.
        boolean visitChildren = true;
        boolean needsUpdate = false;

        if (delta.isContentChange()) {
            for (IPlanAttributeDelta attributeDelta : delta.getAttributeDeltas()) {
                // The break means only the first changed structure attribute triggers the check,
                // but the ElementInfo comparison covers all structure values at once.
                if (fStructureAttributes.contains(attributeDelta.getAttribute())) {
                    // Compares the info built from old values with the one built from new values.
                    // If they are equal, the element stays where it is and its entries are only
                    // updated.
                    if (! getElementInfo(delta, false).equals(getElementInfo(delta, true))) {
                        recomputeSubtree(delta, delta, updateAccessor);
                        visitChildren = false;
                    }            
                    break;
                }
            }
            needsUpdate = true;
        }
        
        if (delta.affectsAttribute(PlanElement.PLANCHECK_REPORT)) {
            needsUpdate = true;
        }        
        
        doElementChanged(delta, updateAccessor);
        if (needsUpdate) {
            // Passes the ids of every changed attribute, so each entry of the element refreshes
            // just those attributes.
            IPlanAttributeDelta[] deltas = delta.getAttributeDeltas();
            String[] attributes = new String[deltas.length];
            for (int i = 0; i < deltas.length; i++) {
                attributes[i] = deltas[i].getAttribute().getId();
            }
                
            for (IViewEntry<?> entry : updateAccessor.getElementEntries(delta.getPlanElement())) {
                updateAccessor.update(entry, attributes);
            }
            return visitChildren;
        } 
        
        return visitChildren;
    }
    
    private void recomputeSubtree(IPlanElementDelta oldDelta, IPlanElementDelta newDelta, IViewModelUpdater updateAccessor) {
        // Snapshots the entry tree under the element's primary entry before any change. Each
        // explicitly added entry in it is then re-added with new values and removed with old
        // values. The element must have a primary entry.
        IViewModelNavigator n = updateAccessor.getEntryNavigator(false);
        PlanElement planElement = oldDelta.getPlanElement();
        IViewEntry<PlanElement> sourceEntry = n.findPrimaryEntry(planElement);
        Assert.isNotNull(sourceEntry);
        
        final ModelSnapshotNode structureSnapshot = new ModelSnapshotNode(sourceEntry, updateAccessor);
        
        structureSnapshot.walkSnapshot(newDelta, true, new ISnapshotVisitor() {
            public void visit(List<ElementInfo> elementInfoPath) {
                doAddElement(elementInfoPath, updateAccessor);
            }
        });
        structureSnapshot.walkSnapshot(oldDelta, false, new ISnapshotVisitor() {
            public void visit(List<ElementInfo> elementInfoPath) {
                doRemoveElement(elementInfoPath, updateAccessor);     
            }
        });
    }
    
    /**
     * Adds one entry per group path for the element at index 0, sets its tags, and refreshes the
     * nearest non-root group parent. It returns the primary-tagged entry from the last group path
     * that produced one, or null.
     */
    private IViewEntry<PlanElement> doAddElement(List<ElementInfo> elementInfoPath, IViewModelUpdater updateAccessor) {
        Assert.isLegal(elementInfoPath.size() >= 1);
        IViewModelNavigator n = updateAccessor.getEntryNavigator(false);
        
        PlanElement element = elementInfoPath.get(0).getPlanElement();
        IViewEntry<PlanElement> result = null;
        
        for (GroupElement[] groupPath : getGroups(elementInfoPath)) {
            
            // Checked before addEntry, so it tells whether the group's last element was in the
            // model before this add. Only groups new to the model get expanded.
            final boolean shouldExpandGroup = groupPath.length > 0 && !updateAccessor.containsElement(groupPath[groupPath.length-1]);
            final IViewEntry<PlanElement> entry = updateAccessor.addEntry(IViewModel.Domain.Content, calculatePath(groupPath, elementInfoPath), element);    
            for (EntryTag<?> tag : doCalculateTags(groupPath, elementInfoPath)) {
                updateAccessor.setTag(entry, tag);
            }
            
            if (entry.hasTag(PrimaryLocationTag.INSTANCE)) {
                result = entry;
            }
            
            IViewEntry<GroupElement> candidateParent = n.parentEntryOfType(entry, GroupElement.class);
            if (candidateParent != null && ! candidateParent.isRootEntry()) {
                updateAccessor.update(candidateParent, null); 
            }
            
            if (shouldExpandGroup) {
                final IViewEntry<GroupElement> toExpand = n.parentEntryOfType(entry, GroupElement.class); 
                // Expansion is deferred until after the update, when the new group entry can be
                // expanded.
                updateAccessor.executeAfterUpdate(new IViewModelFunction() {
                    public void run() {
                        fViewModel.setEntryExpandState(toExpand, true);
                    }
                });
            }
        }
        
        return result;
    }
    
    /**
     * For each group path, finds the one entry of the element whose ancestor chain equals the
     * expected parent path, then refreshes its group parent, clears its tags and removes it. At
     * most one entry is removed per group path.
     */
    private void doRemoveElement(List<ElementInfo> elementInfoPath, IViewModelUpdater updateAccessor) {
        Assert.isLegal(elementInfoPath.size() >= 1);
        IViewModelNavigator n = updateAccessor.getEntryNavigator(false);
        
        PlanElement element = elementInfoPath.get(0).getPlanElement();
        
        nextGroup : for (GroupElement[] groupPath : getGroups(elementInfoPath)) {
            Object[] path = calculatePath(groupPath, elementInfoPath);
            
            /* Search the entry for removal */
            Collection<IViewEntry<PlanElement>> candidateEntries = updateAccessor.getElementEntries(element);
            for (IViewEntry<?> candidateEntry : candidateEntries) {
                boolean pathEqual = true;
                IViewEntry<?> chainEntry = n.parentEntry(candidateEntry);
                // Compares path[i] from the last element backwards with successive parents; with
                // path [X, P], the candidate's parent must be P and P's parent X. i == -1 means
                // every path element matched.
                int i = path.length - 1;
                for (; pathEqual && i >= 0 && chainEntry != null; chainEntry = n.parentEntry(chainEntry)) {
                    pathEqual &= path[i--].equals(chainEntry.getElement());
                }
                
                // The entry above the chain's end must be a root entry, so a candidate nested
                // deeper than the path does not match.
                if (pathEqual && i == -1 && n.parentEntry(chainEntry).isRootEntry()) {
                    IViewEntry<GroupElement> candidateParent = n.parentEntryOfType(candidateEntry, GroupElement.class);
                    if (candidateParent != null && ! candidateParent.isRootEntry()) {
                        updateAccessor.update(candidateParent, null); 
                    }
                    for (EntryTag<?> tag : doCalculateTags(groupPath, elementInfoPath)) {
                        updateAccessor.clearTag(candidateEntry, tag);
                    }
                    updateAccessor.removeEntry(candidateEntry);
                    continue nextGroup;
                }
            }
        }
    }
    
    protected DeltaKind computeDeltaKind(IPlanElementDelta delta, IViewModelReader readAccessor) {
        // Starts from the delta's own kind, then adjusts it by inclusion. wasIncluded means the
        // element has entries now, and isIncluded means the filter accepts it now. The base
        // implementation never returns Refresh.
        DeltaKind result = DeltaKind.Ignore;
        
        // determine general delta kind
        if (delta.isAdded()) {
            result = DeltaKind.Added;
        } else if (delta.isRemoved()) {
            result = DeltaKind.Removed;
        } else if (delta.isChanged()) {
            result = DeltaKind.Changed;
        }
        
        PlanElement element = delta.getPlanElement();
        boolean wasIncluded = ! readAccessor.getElementEntries(element).isEmpty();
        boolean isIncluded = isElementIncluded(element);
        
        // handle filtered case
        if (result == DeltaKind.Added && ! isIncluded) {
            result = DeltaKind.Ignore;
        } else if (result == DeltaKind.Removed && ! wasIncluded) {
            result = DeltaKind.Ignore;
        } else if (result == DeltaKind.Changed) {
            IPlanAttributeDelta[] attributeDeltas = delta.getAttributeDeltas();
            // Counts as plan check only when the single attribute delta is the plan check report
            // and the delta is not structural. In that case an inclusion flip is ignored rather
            // than turned into Added or Removed.
            boolean isPlanCheckerChangeOnly = attributeDeltas.length == 1 && PlanItem.PLANCHECK_REPORT.equals(attributeDeltas[0].getAttribute());
            isPlanCheckerChangeOnly &= ! delta.isStructuralChange();
            if (wasIncluded != isIncluded && isPlanCheckerChangeOnly) {
                result = DeltaKind.Ignore;
            } else if (wasIncluded && ! isIncluded) {
                result = DeltaKind.Removed;
            } else if (! wasIncluded && isIncluded) {
                result = DeltaKind.Added;
            } else if (! wasIncluded && ! isIncluded) {
                result = DeltaKind.Ignore;
            }            
        }
        
        return result;
    }
    
    /**
     * Pairs a plan element with its structure attribute values, in the order of
     * fStructureAttributes. It serves as the placement key for the path and group computations,
     * and equality compares the element and every value.
     */
    public class ElementInfo {
        
        private final PlanElement fPlanElement;
        private final Object[] fStructureValues;
        
        public ElementInfo(PlanElement planElement) {
            fPlanElement = planElement;
            fStructureValues = new Object[fStructureAttributesCount];
            for (int i = 0; i < fStructureAttributesCount; i++) {
                fStructureValues[i] = planElement.getAttributeValue(fStructureAttributes.get(i));
            }
        }
        
        /**
         * Starts from the source's values and overwrites those the delta touched with their old or
         * new value. For attributes [A, B] with B changed from 1 to 2, new values give [a, 2] and
         * old values give [a, 1].
         */
        private ElementInfo(ElementInfo source, IPlanElementDelta delta, boolean newValue) {
            fPlanElement = source.fPlanElement;
            fStructureValues = new Object[fStructureAttributesCount];
            System.arraycopy(source.fStructureValues, 0, fStructureValues, 0, fStructureAttributesCount);
            for (int i = 0; i < fStructureAttributesCount; i++) {
                IPlanAttributeDelta attributeDelta = delta.getAttributeDelta(fStructureAttributes.get(i));
                if (attributeDelta != null) {
                    if (newValue) {
                        fStructureValues[i] = attributeDelta.getNewValue();
                    } else {
                        fStructureValues[i] = attributeDelta.getOldValue();
                    }
                }
            }
        }
        
        public ElementInfo update(IPlanElementDelta delta, boolean newValue) {
            // Returns a new info and leaves this one, and therefore the cache, unchanged.
            return new ElementInfo(this, delta, newValue);
        }
        
        public PlanElement getPlanElement() {
            return fPlanElement;
        }
        
        public Object[] getStructureValues() {
            return fStructureValues;
        }
        
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            } else if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            
            ElementInfo other = (ElementInfo) obj;
            if (! fPlanElement.equals(other.fPlanElement) || ! Arrays.equals(fStructureValues, other.fStructureValues)) {
                return false;
            }
            return true;
        }
    }
    
    /**
     * Follows parent deltas leaf first, up to but excluding the plan, in the same order as the
     * refresh paths. It stops early if a parent delta is null.
     */
    protected List<ElementInfo> getElementInfoPath(IPlanElementDelta delta, boolean newValues) {
        List<ElementInfo> result = new ArrayList<ElementInfo>();
        while (delta != null && ! (delta.getPlanElement() instanceof ResolvedPlan)) {
            result.add(getElementInfo(delta, newValues));
            delta = delta.getParentDelta();
        }
        return result;
    }
    
    /**
     * The cached info is the baseline because a delta overrides only the attributes it changed;
     * old-value infos therefore depend on the cache for the rest. Uncached elements start from
     * their current values.
     */
    protected ElementInfo getElementInfo(IPlanElementDelta delta, boolean newValues) {
        PlanElement planElement = delta.getPlanElement();
        ElementInfo elementInfo = fElementInfos.get(planElement);
        if (elementInfo == null) {
            elementInfo = new ElementInfo(planElement);
        }
        return elementInfo.update(delta, newValues);
    }
    
    /**
     * True if the delta carries any structure attribute delta, without checking whether the values
     * actually differ.
     */
    private boolean hasStructuralChange(IPlanElementDelta delta) {
        for (IPlanningAttributeIdentifier attribueId : fStructureAttributes) {
            if (delta.getAttributeDelta(attribueId) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copy of an entry subtree together with its cached infos, built before entries change, so the
     * walk is not affected by the adds and removes it causes.
     */
    private class ModelSnapshotNode {
        private final boolean fIsAddedExplicitly;
        private final ElementInfo fElementInfo;
        private final List<ModelSnapshotNode> fChildren;
        
        public ModelSnapshotNode(IViewEntry<?> entry, IViewModelReader readAccessor) {
            fIsAddedExplicitly = entry.isAddedExplicitly();
            fElementInfo = fElementInfos.get(entry.getElement());
            
            IViewModelNavigator n = readAccessor.getEntryNavigator(false);
            fChildren = new ArrayList<ModelSnapshotNode>();
            for (IViewEntry<?> childEntry : n.childEntries(entry)) {
                fChildren.add(new ModelSnapshotNode(childEntry, readAccessor));
            }
        }
        
        public void walkSnapshot(IPlanElementDelta delta, boolean newValues, ISnapshotVisitor visitor) {
            // The snapshot root must be the delta's element. The walk starts with that element's
            // delta path, using the chosen values.
            Assert.isTrue(fElementInfo.getPlanElement().equals(delta.getPlanElement()));
            accept(visitor, delta, newValues, new LinkedList<ElementInfo>(getElementInfoPath(delta, newValues)));
        }
        
        /**
         * Visits this node if its entry was added explicitly, then, for each child, puts the
         * child's info in front of the path, recurses and takes it off again. Children with
         * structural deltas get infos derived from the delta; the others keep the snapshot's info.
         * A missing child delta passes null, so all descendants below use snapshot infos.
         */
        private void accept(ISnapshotVisitor visitor, IPlanElementDelta delta, boolean newValues, LinkedList<ElementInfo> elementInfoPath) {
            if (fIsAddedExplicitly) {
                visitor.visit(elementInfoPath);
            }
            
            for (ModelSnapshotNode childNode : fChildren) {
                IPlanElementDelta childDelta = delta != null ? delta.getChild(childNode.fElementInfo.getPlanElement()) : null;
                if (childDelta != null && hasStructuralChange(childDelta)) {
                    elementInfoPath.addFirst(getElementInfo(childDelta, newValues));
                } else {
                    elementInfoPath.addFirst(childNode.fElementInfo);
                }
                childNode.accept(visitor, childDelta, newValues, elementInfoPath);
                elementInfoPath.removeFirst();
            }
        }
    }
    
    /**
     * Callback given a leaf-first element info path for each explicitly added entry in a snapshot
     * walk.
     */
    private interface ISnapshotVisitor {
        
        public void visit(List<ElementInfo> elementInfoPath);
    }
}
