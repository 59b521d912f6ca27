/*
 * Shows plan elements as a tree whose edges come from a configurable reference attribute (parent
 * by default) and its inverse, with optional OSLC link attributes. GraphNodeCreator builds one
 * cached GraphElementInfo per element and links it to the parents that its references resolve to.
 * Children that are not yet in the plan model are either loaded in background workers, guarded by
 * a token counter, or deferred until the view asks for them. GraphElementInfo finds the paths from
 * a node up to its roots with a breadth-first search; when every path runs into a cycle, it picks
 * a preferred root and tags the looping nodes. The view mode replays each change delta against the
 * old and new reference sets, and its MoveHandler and CreateHandler rewrite the reference
 * attributes on drag and create.
 */
package com.ibm.team.apt.shared.ui.internal.viewmodes;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.repository.web.client.init.InitializationData;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSSet;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IReferenceCreator;
import com.ibm.team.apt.api.client.IViewModelUpdateWrapper;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.IWorkerUnitOfWork;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.Severity;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanInclusion;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.NullProgressMonitor;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.ui.essentials.tags.CustomMarkerTag;
import com.ibm.team.apt.api.ui.structure.GroupElementIdentifier;
import com.ibm.team.apt.api.ui.structure.IConfigurationElementFactory;
import com.ibm.team.apt.api.ui.structure.IGroupProvider;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.shared.client.internal.model.util.RequiresAllItemsChecker;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.shared.client.internal.util.PlanLoadingState;
import com.ibm.team.apt.shared.ui.internal.columns.PlanColumnProvider;
import com.ibm.team.apt.shared.ui.internal.utils.CreateResponse;
import com.ibm.team.apt.shared.ui.internal.utils.MoveResponse;
import com.ibm.team.apt.shared.ui.structure.UIItemGroupElement;
import com.ibm.team.rtc.foundation.api.ui.essentials.ICreateHandler;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.essentials.IMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.internal.util.CompositeCreateHandler;
import com.ibm.team.rtc.foundation.api.ui.internal.util.CompositeMoveHandler;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryTag;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdateFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.ArrayList;
import java.util.List;

/**
 * The reference attributes, depth and handlers live here. The nested creator and handlers read
 * these fields through their back reference each time they run, so they see the values as they are
 * at that moment.
 */
public class TreeViewMode extends CommonViewMode {

	/**
	 * Produces GraphElementInfo nodes linked to their hierarchy parents. It also owns the
	 * preferred-root and loop registries and the background loading of referenced elements that
	 * the plan model does not hold yet.
	 */
	public static class GraphNodeCreator extends ElementInfoCreator {

		/**
		 * Result of analyzeParents: the parent elements that pass the inclusion rules, and whether
		 * the element's children must be resolved and possibly loaded.
		 */
		public static class ParentInfo {
			public boolean hasToFetchHierarchy;
			public IPlanElement[] parentsInHierarchy;
		}

		/**
		 * Nodes that computePaths chose as roots to break a cycle; isRoot treats them as roots
		 * even though they still have parents.
		 */
		protected TypedJSSet<GraphElementInfo> fPreferredRoots = new TypedJSSet<GraphElementInfo>();
		/**
		 * Maps each node found on a cycle to the search path that revealed the cycle; computeTags
		 * turns the path into a marker text.
		 */
		protected TypedJSMap<GraphElementInfo, IPlanElement[]> fNodesOnLoops = new TypedJSMap<GraphElementInfo, IPlanElement[]>();
		protected final TreeViewMode fViewMode;

		/**
		 * Monitor of the first background load. Later loads and creation workers reuse it, and the
		 * error and completion callbacks call done() on it.
		 */
		IProgressMonitor fAdditionalItemMonitor;

		/**
		 * Set once the on-demand flag has been computed, so the lookup in
		 * shouldFetchChildrenOnDemand runs only on the first call.
		 */
		private boolean fFetchOnDemandIsInitialized = false;
		private boolean fFetchOutplacedChildrenOnDemand;

		public GraphNodeCreator(TreeViewMode viewMode) {
			fViewMode = viewMode;
		}

		/**
		 * The value is fixed on the first call. It is true only when the view mode allows
		 * outplaced children on demand and the initialization data enables it. Later changes of
		 * fInput no longer affect it.
		 */
		private boolean shouldFetchChildrenOnDemand() {
			if (!fFetchOnDemandIsInitialized) {
				fFetchOutplacedChildrenOnDemand = fViewMode.viewModeSupportsOutplacedChildrenOnDemand() && getFetchingChildrenOnDemandProperty();
				fFetchOnDemandIsInitialized = true;
			}
			return fFetchOutplacedChildrenOnDemand;
		}

		/**
		 * Looks up the initialization data object in the dojo global registry by its class name
		 * and reads the flag from the planning initializer section. The result is false if either
		 * the data object or the section is absent.
		 */
		private boolean getFetchingChildrenOnDemandProperty() {
			InitializationData initializationData = (InitializationData) dojo.getObject(InitializationData.class.getName());
			boolean fetchOnDemand = false;
			if (initializationData != null) {
				JSMap<?> planningInitialization = (JSMap<?>) initializationData.get("com.ibm.team.apt.service.planningWebUIInitializer"); //$NON-NLS-1$
				if (planningInitialization != null) {
					fetchOnDemand = (Boolean) planningInitialization.get("fetchOutplacedChildrenOnDemand"); //$NON-NLS-1$
				}
			}
			return fetchOnDemand;
		}

		/**
		 * Returns the cached node when one exists, so each element gets a single node. Otherwise
		 * the node is built, and its accepted parents get nodes too, recursively with the same
		 * attribute list. Each parent is linked through addParent, which also records this node as
		 * that parent's child.
		 */
		@Override
		public GraphElementInfo createElementInfo(IPlanElement planElement, IPlanningAttributeIdentifier[] attributes) {
			// try cache firsts
			GraphElementInfo result = (GraphElementInfo) fromCache(planElement);
			if (result == null) {
				// create element infos for all parents...
				result = (GraphElementInfo) super.createElementInfo(planElement, attributes);

				IReferences references = (IReferences) planElement.getAttributeValue(fViewMode.fReferenceAttribute);
				IReferences inverseReferences = (IReferences) planElement.getAttributeValue(fViewMode.fInversedReferenceAttribute);

				// add parent links
				IReference[] parentReferences = references.getReferences();
				IPlanElement[] referencedElements = analyzeParents(result, parentReferences).parentsInHierarchy;
				for (IPlanElement referencedElement : referencedElements) {
					GraphElementInfo otherNode = createElementInfo(referencedElement, attributes);
					// Set childs and parents on the node.
					result.addParent(otherNode);
				}

				// Children are only looked at when the element itself is included or one of its
				// resolved parents still has levels left to load; see
				// hasToFetchHierarchyForOutPlacedElement.
				if (analyzeParents(result, parentReferences).hasToFetchHierarchy) {
					IReference[] childReferences = inverseReferences.getReferences();
					// False here lets traverseChildren defer missing children to on-demand loading
					// when that mode is active.
					traverseChildren(result, childReferences, false);
				}
				return result;
			}
			return result;
		}

		@Override
		public ElementInfo update(IPlanElementDelta delta, boolean _new) {
			GraphElementInfo elementInfo = (GraphElementInfo) super.update(delta, _new);
			if (elementInfo != null) {
				IPlanningAttributeDelta attributeDelta = delta.getAttributeDelta(fViewMode.fReferenceAttribute);
				IPlanningAttributeDelta inverseAttributeDelta = delta.getAttributeDelta(fViewMode.fInversedReferenceAttribute);

				// If neither the forward nor the inverse reference changed, the existing links
				// stay as they are.
				if (attributeDelta == null && inverseAttributeDelta == null) {
					return elementInfo;
				}

				// Every parent link is dropped and rebuilt from the chosen reference set, so the
				// links always mirror the last pass.
				elementInfo.removeAllParents();

				IReferences references = (IReferences) delta.getPlanElement().getAttributeValue(fViewMode.fReferenceAttribute);
				// An Undefined old value means there was no earlier value to restore. The
				// element's current value is then used for both the old and the new pass.
				if (attributeDelta != null && attributeDelta.getOldValue() != Undefined.VALUE()) {
					references = (IReferences) (_new ? attributeDelta.getNewValue() : attributeDelta.getOldValue());
				}
				IReferences inverseReferences = (IReferences) delta.getPlanElement().getAttributeValue(fViewMode.fInversedReferenceAttribute);
				if (inverseAttributeDelta != null && inverseAttributeDelta.getOldValue() != Undefined.VALUE()) {
					inverseReferences = (IReferences) (_new ? inverseAttributeDelta.getNewValue() : inverseAttributeDelta.getOldValue());
				}

				IReference[] parentReferences = references.getReferences();
				ParentInfo parentInfo = analyzeParents(elementInfo, parentReferences);

				if (parentInfo.hasToFetchHierarchy) {
					IReference[] childReferences = inverseReferences.getReferences();
					// Passing _new means that during a new-state pass any missing children are
					// queued for immediate loading instead of being deferred.
					traverseChildren(elementInfo, childReferences, _new);
				}

				// Parents are taken from the cache only. Unlike createElementInfo, no new parent
				// nodes are built here.
				for (IPlanElement planElement : parentInfo.parentsInHierarchy) {
					GraphElementInfo node = (GraphElementInfo) fromCache(planElement);
					elementInfo.addParent(node);
				}
			}
			return elementInfo;
		}

		@Override
		public void removeElementInfo(IPlanElement planElement) {
			// using fromCache in favor of getElementInfo
			// because navigation links are supposed to exist
			GraphElementInfo fromCache = (GraphElementInfo) fromCache(planElement);
			if (fromCache != null) {
				// remove links from life-cycle objects
				fromCache.removeAllParents();
			}
			super.removeElementInfo(planElement);
		}

		@Override
		protected GraphElementInfo newInstance(IPlanElement planElement, JSMap<Object> attributeValues) {
			return new GraphElementInfo(this, planElement, attributeValues);
		}

		boolean isPreferredRootNode(GraphElementInfo node) {
			return fPreferredRoots.contains(node);
		}

		void makePreferredRootNode(GraphElementInfo node) {
			fPreferredRoots.add(node);
		}

		/**
		 * Returns the path stored by markNodeAsPartOfLoop for this node; computeTags treats a null
		 * result as "not on a loop".
		 */
		IPlanElement[] isPartOfLoop(GraphElementInfo node) {
			return fNodesOnLoops.get1(node);
		}

		void markNodeAsPartOfLoop(GraphElementInfo node, IPlanElement[] loop) {
			fNodesOnLoops.put(node, loop);
		}

		/**
		 * Walks upward depth-first along the reference attribute until it finds an included
		 * element. The processed set of identifiers stops cycles and repeated visits. It returns
		 * true for the first included ancestor found, or for the element itself when it is
		 * included, except in RELATED mode, where the ID rules below decide between two included
		 * items.
		 */
		private boolean findAnyIncludedParentElement(IPlanElement element, IPlanElement testedChildElement, JSSet processed) {
			boolean includeElement = false;

			String id = element.getIdentifier();
			if (!processed.contains(id)) {
				processed.add(id);

				includeElement = isIncluded(element);

				if (!includeElement) {
					IReferences refs = (IReferences) element.getAttributeValue(fViewMode.fReferenceAttribute);

					if (refs != null) {
						IReference[] references = refs.getReferences();
						// The loop stops as soon as one reference leads to an included ancestor.
						for (int i = 0; i < references.length && !includeElement; i++) {
							IReference reference = references[i];

							IUIItemHandle<IUIItem> handle = reference.getItemHandle();
							String uri = reference.getUri();

							// A reference is resolved by its item handle's item ID if present;
							// otherwise by URI, then by treating the URI as an element identifier.
							IPlanElement parentInHierarchy = null;
							if (handle != null) {
								parentInHierarchy = fViewMode.fInput.getPlanElement(handle.getItemId());
							} else if (uri != null) {
								parentInHierarchy = fViewMode.fInput.getPlanElementByUri(uri);
								if (parentInHierarchy == null) {
									parentInHierarchy = fViewMode.fInput.getPlanElement(uri);
								}
							}

							if (parentInHierarchy != null) {
								includeElement = findAnyIncludedParentElement(parentInHierarchy, testedChildElement, processed);
							}
						}
					}
				} else if (IPlanItem.RELATED.getId() == fViewMode.fReferenceAttribute.getId() && isIncluded(testedChildElement)) {
					// for related items only:
					// use the order of the IDs with negative IDs being defects
					// and/or external references
					int elementId = (Integer) element.getAttributeValue(IPlanItem.ID);

					int testedChildElementId = (Integer) testedChildElement.getAttributeValue(IPlanItem.ID);
					if (testedChildElementId > 0) {
						if (elementId > 0) { // included i.e. positive id
							includeElement = elementId < testedChildElementId;
						} else { // excluded items are left out and
							// displayed
							// elsewhere
							includeElement = false;
						}
					} else {
						if (elementId < 0) { // excluded defect
							// compare the ID labels alphabetically
							IPlanItem elementPlanItem = (IPlanItem) element.getAdapter(IPlanItem.class);
							IWorkItem elementWi = elementPlanItem.getWorkItem();
							String elementIdLabel = elementWi.getIdLabel();

							IPlanItem testedChildElementPlanItem = (IPlanItem) testedChildElement.getAdapter(IPlanItem.class);
							IWorkItem testedChildElementWi = testedChildElementPlanItem.getWorkItem();
							String testedChildElementIdLabel = testedChildElementWi.getIdLabel();

							// localeCompare is negative when elementIdLabel sorts before the
							// child's label, which mirrors the numeric rule for negative IDs.
							includeElement = JSStrings.localeCompare(elementIdLabel, testedChildElementIdLabel) < 0;
						} else { // ID with external origin, like
							// UUID
							includeElement = true;
						}
					}
				}
			}
			return includeElement;
		}

		/**
		 * Decides whether planElement may act as a parent of testedChildElement. In parent mode
		 * every resolved parent is accepted; otherwise a fresh processed set is used for each
		 * call, so earlier searches don't hide ancestors.
		 */
		public boolean elementShouldBeIncluded(IPlanElement planElement, IPlanElement testedChildElement) {
			// for "by Parents" we always include the
			// element;
			boolean includeElement = IPlanItem.PARENT.getId() == fViewMode.fReferenceAttribute.getId();

			if (!includeElement) {
				JSSet processed = new JSSet();
				includeElement = findAnyIncludedParentElement(planElement, testedChildElement, processed);
			}
			return includeElement;
		}

		/**
		 * Resolves each parent reference and keeps those that elementShouldBeIncluded accepts.
		 * hasToFetchHierarchy starts as the element's own inclusion and becomes true if any
		 * resolved parent, accepted or not, still has levels to load.
		 */
		public ParentInfo analyzeParents(ElementInfo elementInfo, IReference[] parentReferences) {
			IPlanElement planElement = elementInfo.getPlanElement();
			ParentInfo result = new ParentInfo();
			result.parentsInHierarchy = JSArrays.<IPlanElement> create();
			IPlanElement parentInHierarchy = null;

			boolean isIncluded = isIncluded(planElement);
			result.hasToFetchHierarchy = isIncluded;

			for (int i = 0; i < parentReferences.length; i++) {
				IReference reference = parentReferences[i];

				IUIItemHandle<IUIItem> handle = reference.getItemHandle();
				String uri = reference.getUri();

				if (handle != null) {
					parentInHierarchy = fViewMode.fInput.getPlanElement(handle.getItemId());
				} else if (uri != null) {
					parentInHierarchy = fViewMode.fInput.getPlanElementByUri(uri);
					if (parentInHierarchy == null) {
						parentInHierarchy = fViewMode.fInput.getPlanElement(uri);
					}

				}
				if (parentInHierarchy != null) {
					if (elementShouldBeIncluded(parentInHierarchy, planElement)) {
						JSArrays.push(result.parentsInHierarchy, parentInHierarchy);
					}
					result.hasToFetchHierarchy = result.hasToFetchHierarchy || hasToFetchHierarchyForOutPlacedElement(parentInHierarchy);
				}
			}

			// parentInHierarchy holds the result of resolving the last reference. So the OSLC
			// inverse handles are consulted only when there were no references or the last one did
			// not resolve.
			if (fViewMode.fOslcReferenceAttribute != null && parentInHierarchy == null) {
				// OSLC: cannot wrap handles in UIItemHandle, because then referencing elements that are not yet included in the plan won't work properly.
				IUIItemHandle[] oslcInverseHandles = (IUIItemHandle[]) planElement.getAttributeValue(fViewMode.fOslcInversedReferenceAttribute);
				if (oslcInverseHandles != null && oslcInverseHandles.length > 0) {
					for (IUIItemHandle<IUIItem> oslcInverseHandle : oslcInverseHandles) {
						parentInHierarchy = fViewMode.fInput.getPlanElement(oslcInverseHandle.getItemId());
						if (parentInHierarchy != null) {
							// OSLC parents are added without the inclusion check
							JSArrays.push(result.parentsInHierarchy, parentInHierarchy);
							result.hasToFetchHierarchy = result.hasToFetchHierarchy || hasToFetchHierarchyForOutPlacedElement(parentInHierarchy);
						}
					}
				}
			}
			return result;
		}

		private void traverseChildren(ElementInfo elementInfo, IReference[] childReferences, boolean newOutPlacedChildCreated) {
			// Collects the handles of referencing elements that the plan model does not contain
			// yet.
			IUIItemHandle[] missingInverseHandles = JSArrays.create();

			// Referencing elements may not be visible in the viewmode, but they
			// are still of interest (and must still be loaded).
			for (int i = 0; i < childReferences.length; i++) {
				IReference reference = childReferences[i];
				IPlanElement element = null;
				IUIItemHandle<IUIItem> handle = reference.getItemHandle();
				if (handle != null) {
					element = fViewMode.fInput.getPlanElement(handle.getItemId());
				} else {
					String uri = reference.getUri();
					element = fViewMode.fInput.getPlanElementByUri(uri);
					// A URI that matches no element by URI is looked up as an identifier. A
					// change-request handle is built from it either way, so it can be fetched if
					// still missing.
					if (element == null) {
						element = fViewMode.fInput.getPlanElement(uri);
						handle = UIItemHandle.itemHandleFrom(ItemType.CmChangeRequest, uri);
					}
				}
				if (element == null) {
					JSArrays.push(missingInverseHandles, handle);
				}
			}

			// for tracking relationships, the inverseReferences may not yet be
			// initialized. in this case we must
			// manually figure out the items that it tracks.
			if (fViewMode.fOslcReferenceAttribute != null) {
				IPlanElement planElement = elementInfo.getPlanElement();
				IUIItemHandle[] oslcHandles = (IUIItemHandle[]) planElement.getAttributeValue(fViewMode.fOslcReferenceAttribute);
				if (oslcHandles != null && oslcHandles.length > 0) {
					for (IUIItemHandle<IUIItem> oslcHandle : oslcHandles) {
						// OSLC handles are looked up by handle value first and then by item ID;
						// only handles found by neither are treated as missing.
						IPlanElement oslcReference = fViewMode.fInput.getPlanElement(oslcHandle.getHandleValue());
						if (oslcReference == null) {
							oslcReference = fViewMode.fInput.getPlanElement(oslcHandle.getItemId());
							if (oslcReference == null) {
								JSArrays.push(missingInverseHandles, oslcHandle);
							}
						}
					}
				}
			}
			// Missing handles are attached to the node for on-demand loading when that mode is on
			// and this is not a new-state update pass. Otherwise they are queued for background
			// loading.
			if (missingInverseHandles.length != 0) {
				if (shouldFetchChildrenOnDemand() && !newOutPlacedChildCreated)
					setChildrenResolveCallback(elementInfo, missingInverseHandles);
				else
					queue(missingInverseHandles);
			}
		}

		/**
		 * Level 0 means no included ancestor exists, so nothing is fetched. Otherwise another
		 * level is loaded while level + 1 stays below the depth. Example with depth 3: a parent at
		 * level 1 gives 2 < 3, so fetch; a parent at level 2 gives 3 < 3, so stop. With the
		 * default depth 2, even an included parent at level 1 stops. A depth of -1 always fetches.
		 */
		public boolean hasToFetchHierarchyForOutPlacedElement(IPlanElement parentOfOutPlacedItem) {
			int level = getLevel(parentOfOutPlacedItem);
			if (level == 0) {
				return false; // parentOfOutPlacedItem is out-placed.
			}
			if (fViewMode.fDepth == -1 || level + 1 < fViewMode.fDepth) {
				return true; // We have more levels to load
			}
			return false;
		}

		/**
		 * Counts the steps from the element up its first cached parent link until an included
		 * element is reached: 1 when the element itself is included, 2 for its direct parent, and
		 * so on. It returns 0 when the chain ends without one.
		 */
		public int getLevel(IPlanElement planElement) {
			int level = 1;

			boolean foundIncludedElement = false;

			// - Find first in-placed root
			while (planElement != null && !(foundIncludedElement = isIncluded(planElement))) {
				level++;
				GraphElementInfo node = (GraphElementInfo) fromCache(planElement);
				planElement = (node != null && node.getParents().length > 0) ? node.getParents()[0].getPlanElement() : null;
			}

			return foundIncludedElement ? level : 0;
		}

		/**
		 * In OSLC link mode, elements carrying OSLC inverse handles count as included whatever
		 * their plan inclusion says.
		 */
		protected boolean isIncluded(IPlanElement planElement) {
			if (fViewMode.isOslcLinkType() && fViewMode.isOslcElement(planElement)) {
				return true;
			}
			IPlanInclusion inclusion = ((IPlanInclusion) planElement.getAttributeValue(IPlanItem.INCLUSION));
			return inclusion.isIncluded();
		}

		/**
		 * Incremented by each queue call. A scheduled worker loads only if its token still equals
		 * this value, so several queue calls made before a worker runs collapse into one load of
		 * all pending handles.
		 */
		int fTokenPool = 0;
		private final int ADDITIONAL_ITEM_TOTAL_TICKS = 10;

		protected static final int tokenPoolBeforeCreateElements = 0;
		/**
		 * Handles waiting for the next background load. queue appends to it, and load takes the
		 * whole array and resets the field to null.
		 */
		private IUIItemHandle<IUIItem>[] fAdditionalPlanElements;

		/**
		 * Appends to the pending batch and schedules a worker with a fresh token; only the newest
		 * worker will act on the batch.
		 */
		private void queue(IUIItemHandle<IUIItem>[] additionalHandles) {
			if (fAdditionalPlanElements == null) {
				fAdditionalPlanElements = JSArrays.<IUIItemHandle<IUIItem>> create();
			}
			JSArrays.pushArray(fAdditionalPlanElements, additionalHandles);
			schedule(++fTokenPool);
		}

		/**
		 * Runs a progress worker immediately. It loads only when the view is alive, handles are
		 * pending and no newer queue call has superseded this token.
		 */
		private void schedule(final int token) {
			IExecutionEnvironment env = fViewMode.fPlanningClient.getExecutionEnvironment();
			env.newWorkerWithProgress(
					new IWorkerUnitOfWork() {
						public void work(final IProgressMonitor monitor) {
							monitor.beginTask("Background task", ADDITIONAL_ITEM_TOTAL_TICKS);
							// if token == fToken -> (nothing has changed since this
							// scheduling) -> execute
							if (!fViewMode.isDisposed() && fAdditionalPlanElements != null && token == fTokenPool) {
								load(monitor);
							}
							monitor.done();
						}
					}).schedule(0);
		}

		/**
		 * Fetches the pending handles from the item store, ignoring items that are not found, then
		 * turns the usable ones into plan elements. The first monitor seen is kept in
		 * fAdditionalItemMonitor, and later loads report to it.
		 */
		final void load(IProgressMonitor monitor) {
			if (fAdditionalItemMonitor == null) {
				fAdditionalItemMonitor = monitor;
				fAdditionalItemMonitor.beginTask("The plan is ready to use. Loading additional child items", ADDITIONAL_ITEM_TOTAL_TICKS);
			}

			// work on a copy of the pending handles
			final IUIItemHandle[] itemHandles = fAdditionalPlanElements;
			// Clearing the field hands the pending array to this load, so handles queued while the
			// fetch runs start a new batch.
			fAdditionalPlanElements = null;

			IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					fAdditionalItemMonitor.done();
				}

			};

			IFuture.IResultCallback<IUIItem[]> onItems = new IFuture.IResultCallback<IUIItem[]>() {

				public void call(IUIItem[] items) {
					IUIItem[] validItems = filterInvalidItems(items); // validItems = items filtered to exclude NULL_WORKFLOW_ID work items
					// Nothing left to create, or the view is gone: the kept monitor is closed
					// right away.
					if (fViewMode.isDisposed() || validItems.length == 0) {
						fAdditionalItemMonitor.done();
					} else {
						createPlanElements(validItems, onError);
					}
				}
			};

			// Background progress display is turned off before the fetch starts.
			PlanLoadingState.setShowBackgroundProgress(false);
			IFuture<IUIItem[], Object> future = Future.newInstance(onItems, onError, new NullProgressMonitor());
			fViewMode.fPlanningClient.getItemStore().withItems(itemHandles, future, new Flag[] { Flag.IgnoreNotFoundItem });
		}

		/**
		 * Creates plan elements for the fetched items, with one retry. If the first attempt fails,
		 * the same items are sent again with retryFuture. A second failure closes the monitor and
		 * forwards to onError. Either success path runs a worker that reschedules with the token
		 * captured at entry, so that follow-up load only acts if no queue call happened in
		 * between.
		 */
		final void createPlanElements(final IUIItem[] planItems, final IFuture.IResultCallback<Object> onError) {
			final int tokenPoolBeforeCreateElements = fTokenPool;
			final IPlanningAttributeIdentifier[] dependentAttributes = fViewMode.getDependentAttributes();

			IFuture.IResultCallback<IPlanElement[]> onNewPlanElements = new IFuture.IResultCallback<IPlanElement[]>() {

				public void call(final IPlanElement[] newPlanElements) {
					IExecutionEnvironment executionEnvironment = fViewMode.fPlanningClient.getExecutionEnvironment();
					executionEnvironment.newWorker(new IWorkerUnitOfWork() {

						public void work(IProgressMonitor monitor) {
							// The worker only starts its own task when it got a monitor other than
							// the kept one.
							if (monitor != fAdditionalItemMonitor) {
								monitor.beginTask("Loading additional Items UI", ADDITIONAL_ITEM_TOTAL_TICKS);
							}
							// The reschedule happens inside a view model update, and is skipped
							// once the view is disposed.
							fViewMode.fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

								public Void run(IViewModelUpdater updater) throws RuntimeException {
									if (fViewMode.isDisposed()) {
										return null;
									}
									schedule(tokenPoolBeforeCreateElements);
									return null;
								}
							});
						}
					}).schedule(0);
				}

			};

			IFuture.IResultCallback<Object> onRetryPlanElementsError = new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					fAdditionalItemMonitor.done();
					onError.call(result);
				}
			};
			final IFuture<IPlanElement[], Object> retryFuture = Future.newInstance(onNewPlanElements, onRetryPlanElementsError, new NullProgressMonitor());

			IFuture.IResultCallback<Object> onInitialPlanElementsError = new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					fViewMode.fInput.createPlanElements(planItems, dependentAttributes, retryFuture);
				}
			};

			IFuture<IPlanElement[], Object> primaryFuture = Future.newInstance(onNewPlanElements, onInitialPlanElementsError, new NullProgressMonitor());

			fViewMode.fInput.createPlanElements(planItems, dependentAttributes, primaryFuture);
		}

		/**
		 * Stores a callback on the node that loads the missing handles when the view asks for the
		 * node's children. The view's future is completed once the elements exist.
		 */
		private void setChildrenResolveCallback(ElementInfo elementInfo, final IUIItemHandle<IUIItem>[] additionalHandles) {
			elementInfo.setChildrenResolveCallback(new IFuture.IResultCallback<Future<Void, Void>>() {
				@Override
				public void call(Future<Void, Void> future) {
					loadDelayedItems(additionalHandles, future);
				}
			});

		}

		/**
		 * Like load, but it fetches with Refresh as well as IgnoreNotFoundItem, has no retry, and
		 * reports errors as an error message instead of through a monitor.
		 */
		protected void loadDelayedItems(final IUIItemHandle<IUIItem>[] itemHandles, final Future<Void, Void> future) {
			IFuture.IResultCallback<Object> onError = new IFuture.IResultCallback<Object>() {
				public void call(Object result) {
					IMessageService messageService = (IMessageService) fViewMode.fPlanningClient.getService(IMessageService.class);
					messageService.showMessage(new Status(Severity.ERROR, "Error loading additional items", result)); //$NON-NLS-1$
				}

			};

			IFuture.IResultCallback<IUIItem[]> onItems = new IFuture.IResultCallback<IUIItem[]>() {

				public void call(IUIItem[] items) {
					IUIItem[] filteredItems = filterInvalidItems(items); // filter out NULL_WORKFLOW_ID work items
					if (fViewMode.isDisposed() || filteredItems.length == 0) {
						// When nothing is left to create, the view's future is completed at once
						// so it does not wait.
						_translateCallback(future);
					} else {
						createPlanElements2(filteredItems, onError, future);
					}
				}
			};

			PlanLoadingState.setShowBackgroundProgress(false);
			IFuture<IUIItem[], Object> future2 = Future.newInstance(onItems, onError, new NullProgressMonitor());
			fViewMode.fPlanningClient.getItemStore().withItems(itemHandles, future2, new Flag[] { Flag.IgnoreNotFoundItem, Flag.Refresh });
		}

		/**
		 * Keeps item order and drops only work items whose workflow type is the null workflow;
		 * other item kinds always pass.
		 */
		IUIItem[] filterInvalidItems(IUIItem[] items) {
			JSArray<IUIItem> filteredItems = new JSArray<IUIItem>();
			for (IUIItem item : items) {
				if (!isWorkItemWithNullWorkflow(item)) {
					filteredItems.push(item);
				}
			}
			return filteredItems.toArray();
		}

		/**
		 * The workflow handle value is split as a combined identifier, and its second part is the
		 * workflow type ID that is compared with NULL_WORKFLOW_ID.
		 */
		boolean isWorkItemWithNullWorkflow(IUIItem item) {
			if (item instanceof IWorkItem) {
				IWorkItem workItem = (IWorkItem) item;

				IUIItemHandle<IWorkflowInfo> workflowInfo = workItem.getWorkflowInfo();
				CombinedIdentifier combinedIdentifier = new CombinedIdentifier(workflowInfo.getHandleValue());
				String workflowTypeId = combinedIdentifier.second();

				// Ignore items that have "NULL" workflow types
				if (workflowTypeId == NULL_WORKFLOW_ID) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Inlined as a direct success(null) call on the given future object, which lets an
		 * IFuture-typed value be completed without a cast.
		 */
		@Inline("${future}.success(null)")
		final native void _translateCallback(Object future);

		/**
		 * Creates the plan elements in one attempt. On success it completes the view's future
		 * inside a model update, unless the view has been disposed.
		 */
		final void createPlanElements2(final IUIItem[] planItems, final IFuture.IResultCallback<Object> onError, final Future<Void, Void> future) {
			IFuture.IResultCallback<IPlanElement[]> onNewPlanElements = new IFuture.IResultCallback<IPlanElement[]>() {

				public void call(final IPlanElement[] newPlanElements) {
					if (fViewMode.isDisposed()) {
						return;
					}
					fViewMode.fViewModel.updateModel(new IViewModelUpdateFunction<Void, RuntimeException>() {

						public Void run(IViewModelUpdater updater) throws RuntimeException {
							_translateCallback(future);
							return null;
						}
					});
				}
			};

			IFuture<IPlanElement[], Object> future2 = Future.newInstance(onNewPlanElements, onError, new NullProgressMonitor());

			fViewMode.fInput.createPlanElements(planItems, fViewMode.getDependentAttributes(), future2);
		}
	}

	/*****************************************************************/
	/*****************************************************************/
	/***************** GRAPH TRAVERSAL MACHINERY GOES HERE *******/
	/*****************************************************************/
	/*****************************************************************/

	public static class GraphElementInfo extends ElementInfo {

		/**
		 * The array is final but is changed in place by push and splice; only addParent and
		 * removeParent, called on child nodes, touch it.
		 */
		private final GraphElementInfo[] fChildren = new GraphElementInfo[0];
		protected GraphElementInfo[] fParents = new GraphElementInfo[0];
		protected final GraphNodeCreator fCreator;

		public GraphElementInfo(GraphNodeCreator creator, IPlanElement planElement, JSMap<Object> attributeValues) {
			super(planElement, attributeValues);
			fCreator = creator;
		}

		/**
		 * You have to set the parent every time a pair of node is created
		 * and connected.
		 */
		public void addParent(GraphElementInfo node) {
			// No duplicate check is made. Adding the same parent twice gives two links, and
			// removeParent then clears both, because it scans the whole array.
			JSArrays.push(fParents, node);
			// add link to my parent
			JSArrays.push(node.fChildren, this);
		}

		/**
		 * You have to remove parents, whenever a pair of nodes is
		 * disconnected.
		 */
		public void removeAllParents() {

			if (fParents.length > 0) {
				// A copy is iterated because removeParent splices fParents while the loop runs.
				GraphElementInfo parents[] = JSArrays.slice(fParents, 0);
				for (GraphElementInfo node : parents) {
					removeParent(node);
				}
			}
		}

		/**
		 * You have to remove parents, whenever a pair of nodes is
		 * disconnected.
		 */
		public void removeParent(GraphElementInfo node) {

			// remove child from parent
			for (int i = 0; i < node.fChildren.length; i++) {
				if (node.fChildren[i] == this) {
					JSArrays.splice(node.fChildren, i, 1);
					i--;
				}
			}

			// remove parent from child
			for (int i = 0; i < fParents.length; i++) {
				if (fParents[i] == node) {
					JSArrays.splice(fParents, i, 1);
					i--;
				}
			}
		}

		/**
		 * Returns whether this node is a root, i.e. has no parents or was
		 * chosen as a root
		 * 
		 * @return {@code true} if this node is a root, {@code false} otherwise
		 */
		public boolean isRoot() {
			// A node with parents still counts as a root once computePaths has chosen it to break
			// a cycle.
			return fParents.length == 0 || isChosenRoot();
		}

		/**
		 * Returns whether this node was chosen as a preferred root
		 * 
		 * @return {@code true} if this node is a preferred root
		 */
		public boolean isChosenRoot() {
			return fCreator.isPreferredRootNode(this);
		}

		public GraphElementInfo[] getParents() {
			return fParents;
		}

		public GraphElementInfo[] getChildren() {
			return fChildren;
		}

		/**
		 * Instances of this class must be cheap to clone
		 */
		private static class SearchStateEdge extends DojoObject implements IMappable {

			/**
			 * The edge carries only the identifier of the node the search is leaving. Within one
			 * search state, the visited set thus records every node the path has already moved
			 * away from.
			 */
			private final String key;

			public SearchStateEdge(GraphElementInfo source) {
				key = source.getIdentifier();
			}

			public String getIdentifier() {
				return key;
			}
		}

		/**
		 * One entry of the breadth-first search: the node reached, the path from the start node up
		 * to it, and the edges used on that path.
		 */
		private static class SearchState extends DojoObject {
			GraphElementInfo fCurrentNode;
			IPlanElement[] fPath;
			TypedJSSet<SearchStateEdge> fVisited;

			SearchState(GraphElementInfo currentNode, IPlanElement[] path, TypedJSSet<SearchStateEdge> visited) {
				fCurrentNode = currentNode;
				fPath = path;
				fVisited = visited;
			}

			/**
			 * Path and visited set are copied so that branches taken from the same state do not
			 * share or change each other's data.
			 */
			SearchState doClone() {
				IPlanElement[] newPath = JSArrays.slice(fPath, 0);
				TypedJSSet<SearchStateEdge> newVisited = new TypedJSSet<SearchStateEdge>();
				newVisited.addAll(fVisited.toArray());
				return new SearchState(fCurrentNode, newPath, newVisited);
			}
		}

		/**
		 * Searches upward from this node, breadth-first over the parents. A state that reaches a
		 * root is finished, and an edge used twice in one path marks a loop. If loops exist but no
		 * root was reached, the first looping node is made a preferred root and the search
		 * restarts; the next run then finishes there. Paths are reversed so they run from the root
		 * down to this node.
		 */
		public IPlanElement[][] computePaths() {
			SearchState[] statesQueue = new SearchState[0]; // states
			// still to
			// visit
			SearchState[] loopingStates = new SearchState[0];
			SearchState[] finishedStates = new SearchState[0];

			SearchState currentState = new SearchState(this, new IPlanElement[] { getPlanElement() }, new TypedJSSet<SearchStateEdge>());
			/* consider preferences */
			if (currentState.fCurrentNode.isChosenRoot()) {
				visitNeighbours(statesQueue, loopingStates, currentState);
			}

			JSArrays.push(statesQueue, currentState);
			while (statesQueue.length > 0) {
				currentState = JSArrays.shift(statesQueue);
				if (currentState.fCurrentNode.isRoot()) {
					JSArrays.push(finishedStates, currentState);
					continue;
				}
				visitNeighbours(statesQueue, loopingStates, currentState);
			}

			// Only one looping node is promoted per round, which keeps the number of artificial
			// roots small; the recursion reruns the whole search with it in place.
			if (finishedStates.length == 0 && loopingStates.length > 0) {
				// only chose one of the looping nodes
				currentState = JSArrays.shift(loopingStates);
				fCreator.makePreferredRootNode(currentState.fCurrentNode);

				return computePaths();
			}

			IPlanElement[][] paths = new IPlanElement[0][];
			for (SearchState s : finishedStates) {

				PlanElement pathElement = (PlanElement) s.fPath[0];
				// only OSLC elements are limited by the depth
				boolean isIncludedInAllDepths = !fCreator.fViewMode.isOslcElement(pathElement);
				int depth = getDepthOfPlanElement(s.fPath);
				if (fCreator.fViewMode.fDepth == -1 || isIncludedInAllDepths || depth <= fCreator.fViewMode.fDepth) {
					// we reverse the path for nicer usage at the "end"
					JSArrays.reverse(s.fPath);
					JSArrays.push(paths, s.fPath);
				}
			}

			return paths;
		}

		/**
		 * Returns the level of the first included element of the given path,
		 * or 0 if no element is included.
		 */
		protected int getDepthOfPlanElement(IPlanElement[] parents) {
			int level;
			boolean isIncluded = false;

			if (fCreator.fViewMode.isOslcLinkType()) {
				// - Find first Included element (Artifact)
				level = parents.length;
				for (int i = 0; i < parents.length; i++) {
					IPlanElement element = parents[i];
					isIncluded = fCreator.isIncluded(element);
					if (isIncluded) {
						break;
					}
					level--;
				}

			} else {
				level = 1;
				for (; level <= parents.length; level++) {
					isIncluded = fCreator.isIncluded(parents[level - 1]);
					if (isIncluded) {
						break;
					}
				}
			}
			return isIncluded ? level : 0;
		}

		/**
		 * Queues a search state for each parent of the current node; an edge
		 * that was already visited marks the current path as a loop.
		 */
		private void visitNeighbours(SearchState[] statesQueue, SearchState[] loopingStates, SearchState currentState) {
			for (GraphElementInfo nextNode : currentState.fCurrentNode.fParents) {
				// The same edge, keyed by the current node, is built for every parent, so leaving
				// a node a second time on one path is what signals the loop.
				SearchStateEdge nextEdge = new SearchStateEdge(currentState.fCurrentNode);
				if (currentState.fVisited.contains(nextEdge)) { // there is a
					// loop
					JSArrays.push(loopingStates, currentState);
					fCreator.markNodeAsPartOfLoop(currentState.fCurrentNode, currentState.fPath);
				} else {
					// Clone the current state
					SearchState nextState = currentState.doClone();
					nextState.fCurrentNode = nextNode;
					// Add the edge to the current state
					nextState.fVisited.add(nextEdge);

					JSArrays.push(nextState.fPath, nextNode.getPlanElement());
					JSArrays.push(statesQueue, nextState);
				}
			}
		}
	}

	/**
	 * Options holder with native fluent setters named after its fields; each setter returns the
	 * holder so calls can be chained.
	 */
	public static class TreeViewModeAttrs {
		public IPlanningAttributeIdentifier fReferenceAttribute;
		public IMoveHandler fMoveHandler;
		public ICreateHandler fCreateHandler;
		public IReferenceCreator fReferenceCreator;

		public native TreeViewModeAttrs fReferenceAttribute(IPlanningAttributeIdentifier attribute);

		public native TreeViewModeAttrs fMoveHandler(IMoveHandler moveHandler);

		public native TreeViewModeAttrs fCreateHandler(ICreateHandler createHandler);

		public native TreeViewModeAttrs fReferenceCreator(IReferenceCreator referenceCreator);
	}

	/**
	 * Attribute whose references lead from an element to its hierarchy parents.
	 */
	public final IPlanningAttributeIdentifier fReferenceAttribute;
	/**
	 * Attribute holding the opposite links, used to find an element's children.
	 */
	public final IPlanningAttributeIdentifier fInversedReferenceAttribute;
	/**
	 * Forward OSLC link attribute, or null when the configuration has none and no default applies.
	 */
	public final IPlanningAttributeIdentifier fOslcReferenceAttribute;
	public final IPlanningAttributeIdentifier fOslcInversedReferenceAttribute;
	/**
	 * Maximum tree depth: -1 means unlimited, otherwise the configured number of levels.
	 */
	private final int fDepth;
	private IMoveHandler fMoveHandler;
	private ICreateHandler fCreateHandler;
	protected IReferenceCreator fReferenceCreator;
	private IReferenceCreator fInverseReferenceCreator;
	private final TreeViewConfiguration fConfig;
	/**
	 * Descoped filter handed to each new input model.
	 */
	private IPlanModel.IDescopedFilter fOutplacedFilter;

	private static final String NULL_WORKFLOW_ID = "com.ibm.team.workitem.nullworkflow";

	public TreeViewMode(IPlanningClient planningClient, IConfigurationElement config, IGroupProvider groupProvider, PlanColumnProvider columnProvider,
			IConfigurationElementFactory factory) {
		super(planningClient, config, groupProvider, columnProvider);
		// The creator is set before the reference fields are assigned; it reads them through
		// fViewMode only when it builds nodes, after construction.
		setElementInfoCreator(new GraphNodeCreator(this));
		fReferenceAttribute = getReferenceAttribute(config);
		fInversedReferenceAttribute = getInverseReferenceAttribute(config, fReferenceAttribute);
		fOslcReferenceAttribute = getOslcReferenceAttribute(config, fReferenceAttribute);
		fOslcInversedReferenceAttribute = getOslcInverseReferenceAttribute(config, fOslcReferenceAttribute);
		String levelsValue = config.getParameter("depth"); //$NON-NLS-1$
		// "all" gives -1 (unlimited), any other value is parsed as an integer, and a missing
		// parameter gives 2. Example: depth "3" gives 3.
		fDepth = levelsValue != null ? "all".equals(levelsValue) ? -1 : JSNumbers.parseInt(levelsValue) : 2; //$NON-NLS-1$
		fMoveHandler = null;
		fCreateHandler = null;
		fConfig = createTreeConfiguration(config);
	}

	/**
	 * Without an input model it warns and allows on-demand loading. Models registered as needing
	 * all items always get their children loaded eagerly.
	 */
	protected boolean viewModeSupportsOutplacedChildrenOnDemand() {
		if (fInput == null) {
			Console.warn("fInput is null in viewModeSupportOutplacedChildrenOndemand, returning true");
			return true;
		}
		if (RequiresAllItemsChecker.isRegisteredAndRequiresAllItems(fInput.getIdentifier())) {
			return false;
		}
		return true;
	}

	private TreeViewConfiguration createTreeConfiguration(IConfigurationElement configuration) {
		return new TreeViewConfiguration(configuration);
	}

	/**
	 * The "attribute" parameter names the reference attribute; without it the parent link is used.
	 */
	public IPlanningAttributeIdentifier getReferenceAttribute(IConfigurationElement config) {
		String attributeId = config.getParameter("attribute"); //$NON-NLS-1$
		return attributeId != null ? new PlanningAttributeIdentifierImpl(attributeId) : IPlanItem.PARENT;
	}

	/**
	 * No parameter gives the children attribute. "none" reuses the forward attribute, so both
	 * directions are read from the same references.
	 */
	private IPlanningAttributeIdentifier getInverseReferenceAttribute(IConfigurationElement config, IPlanningAttributeIdentifier referenceAttribute) {
		String inversedAttributeId = config.getParameter("inversedAttribute"); //$NON-NLS-1$
		if (inversedAttributeId == null) {
			return IPlanItem.CHILDREN;
		} else if ("none".equals(inversedAttributeId)) { //$NON-NLS-1$
			return referenceAttribute;
		} else {
			return new PlanningAttributeIdentifierImpl(inversedAttributeId);
		}
	}

	public TreeViewConfiguration getConfiguration() {
		return fConfig;
	}

	/**
	 * Get the OSLC attribute. If there is no explicit OSLC attribute specified in the view mode configuration, then choose one based on the link type used.
	 * 
	 * @param config
	 * @param referenceAttribute
	 * @return the appropriate attribute
	 */
	private IPlanningAttributeIdentifier getOslcReferenceAttribute(IConfigurationElement config, IPlanningAttributeIdentifier referenceAttribute) {
		String oslcAttributeId = config.getParameter("oslcAttribute");
		if (oslcAttributeId != null) {
			return new PlanningAttributeIdentifierImpl(oslcAttributeId);
		}
		// Fall back to known defaults
		if (IPlanItem.TRACKS.getId().equals(referenceAttribute.getId())) {
			return IPlanItem.OSLC_TRACKS;
		}
		return null;
	}

	/**
	 * Get the OSLC inverse attribute. If there is no explicit OSLC inverse attribute specified in the view mode configuration, then choose one based on
	 * the OSLC reference attribute. It is valid to return null here.
	 * 
	 * @param config
	 * @param oslcReferenceAttribute
	 * @return the appropriate attribute, or null if none.
	 */
	private IPlanningAttributeIdentifier getOslcInverseReferenceAttribute(IConfigurationElement config, IPlanningAttributeIdentifier oslcReferenceAttribute) {

		if (oslcReferenceAttribute == null) {
			// No inverse if the oslcReferenceAttribute is null (no forward attribute)
			return null;
		}
		String oslcInverseAttributeId = config.getParameter("oslcInversedAttribute");
		if (oslcInverseAttributeId != null) {
			return new PlanningAttributeIdentifierImpl(oslcInverseAttributeId);
		}
		// Fall back to known defaults
		if (IPlanItem.OSLC_TRACKS.getId().equals(oslcReferenceAttribute.getId())) {
			// Tracking link, so inverse is contributes-to
			return IPlanItem.OSLC_CONTRIBUTES_TO;
		}
		return null;
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		IPlanningAttributeIdentifier[] dependentAttributes = JSArrays.concat(super.getDependentAttributes(), fReferenceAttribute, new IPlanningAttributeIdentifier[] {
				fInversedReferenceAttribute, IPlanItem.INCLUSION, IPlanItem.ID, IPlanItem.ITEM_TYPE });
		if (fColumnProvider != null) {
			dependentAttributes = JSArrays.concat(dependentAttributes, fColumnProvider.getDependentAttributes(), new IPlanningAttributeIdentifier[0][]);
		}
		if ((IPlanItem.PARENT.getId() == fReferenceAttribute.getId()) || (IPlanItem.PARENT.getId() == fInversedReferenceAttribute.getId())) {
			dependentAttributes = JSArrays.concat(dependentAttributes, IPlanModel.PARENTS_INCLUSION_ATTRIBUTE, new IPlanningAttributeIdentifier[0]);
		}
		// Need to depend on the OSLC references too (if set up)
		if (fOslcReferenceAttribute != null) {
			dependentAttributes = JSArrays.concat(dependentAttributes, fOslcReferenceAttribute, new IPlanningAttributeIdentifier[] { fOslcInversedReferenceAttribute });
		}
		return dependentAttributes;
	}

	@Override
	public void inputChanged(IViewModel model, Object newInput) {
		super.inputChanged(model, newInput);
		if (fInput != null) {
			fInput.setDescopedFilter(fOutplacedFilter);
			fInput.setViewModelUpdateWrapper(getUpdateWrapper());
			fReferenceCreator = (IReferenceCreator) fInput.findAttribute(fReferenceAttribute).getAdapter(IReferenceCreator.class);
			fInverseReferenceCreator = (IReferenceCreator) fInput.findAttribute(fInversedReferenceAttribute).getAdapter(IReferenceCreator.class);

			notifyHierarchyChanged();
		}
	}

	/**
	 * A fresh wrapper bound to the current view model is created for each call.
	 */
	IViewModelUpdateWrapper getUpdateWrapper() {
		ViewModelUpdateWrapper updateWrapper = new ViewModelUpdateWrapper();
		updateWrapper.setViewModel(fViewModel);
		return updateWrapper;
	}

	/**
	 * Points the human-readable ranking attribute at this tree's reference attribute when the
	 * model has that attribute and the mode is a tree hierarchy.
	 */
	protected void notifyHierarchyChanged() {
		Object attribute = fInput.findAttribute(IPlanItem.HUMAN_READABLE_NEW_RANKING);
		if ((attribute != null) && isTreeHierarchy()) {
			HumanReadableNewRankingAttribute readableRankingAttribute = (HumanReadableNewRankingAttribute) attribute;
			readableRankingAttribute.setReferenceAttribute(fReferenceAttribute);
		}
	}

	/**
	 * Returns true here; overriding it to false keeps the ranking attribute unchanged.
	 */
	protected boolean isTreeHierarchy() {
		return true;
	}

	/**
	 * The view counts as disposed once it has no view model; the background callbacks check this
	 * before touching the view.
	 */
	final boolean isDisposed() {
		if (fViewModel == null) {
			return true;
		}
		return false;
	}

	/**
	 * Configures the model like inputChanged, but does not resolve the reference creators or
	 * update the ranking attribute.
	 */
	public void setInput(IPlanModel model) {
		fInput = model;
		if (fInput != null) {
			fInput.setDescopedFilter(fOutplacedFilter);
			fInput.setViewModelUpdateWrapper(getUpdateWrapper());
		}
	}

	public void setOutplacedItemMarker(IPlanModel.IDescopedFilter outplacedItemMarker) {
		fOutplacedFilter = outplacedItemMarker;
	}
	
	@Override
	public IMoveHandler getMoveHandler() {
		if (fMoveHandler == null) {
			IMoveHandler upper = super.getMoveHandler();
			if (upper == null)
				fMoveHandler = createMoveHandler();
			else {
				CompositeMoveHandler composite = new CompositeMoveHandler();
				composite.add(upper);
				composite.add(createMoveHandler());
				fMoveHandler = composite;
			}
		}
		return fMoveHandler;
	}

	protected IMoveHandler createMoveHandler() {
		return new MoveHandler(this);
	}

	@Override
	public ICreateHandler getCreateHandler() {
		if (fCreateHandler == null) {
			ICreateHandler upper = super.getCreateHandler();
			if (upper == null)
				fCreateHandler = createCreateHandler();
			else {
				CompositeCreateHandler composite = new CompositeCreateHandler();
				composite.add(upper);
				composite.add(createCreateHandler());
				fCreateHandler = composite;
			}
		}
		return fCreateHandler;
	}

	/**
	 * Adds only the element infos that includeInView accepts.
	 */
	protected void doRefreshContent(IViewModelUpdater updateAccessor, ElementInfo[] elementInfos) {
		for (ElementInfo elementInfo : elementInfos) {
			if (includeInView(elementInfo)) {
				doAddElement(updateAccessor, elementInfo);
			}
		}
	}

	/**
	 * An element counts as OSLC when its OSLC inverse attribute holds at least one handle; without
	 * that attribute configured, nothing does.
	 */
	protected boolean isOslcElement(IPlanElement element) {
		if (fOslcInversedReferenceAttribute == null) { // Not OSLC ref type
			return false;
		}

		IUIItemHandle[] oslcInverseHandles = (IUIItemHandle[]) element.getAttributeValue(fOslcInversedReferenceAttribute);
		boolean result = (oslcInverseHandles != null && oslcInverseHandles.length > 0);
		return result;
	}

	/**
	 * An entry is hidden only when it is neither included in the plan nor has any references. In
	 * OSLC mode it must also not be an OSLC element. Example: an excluded item with one parent
	 * reference is still shown.
	 */
	protected boolean includeInView(ElementInfo elementInfo) {
		IPlanInclusion inclusion = (IPlanInclusion) elementInfo.getAttributeValue(IPlanItem.INCLUSION);
		IReferences references = (IReferences) elementInfo.getAttributeValue(this.fReferenceAttribute);
		if (isOslcLinkType()) {
			if (!isOslcElement(elementInfo.getPlanElement()) && !inclusion.isIncluded() && references.getReferences().length <= 0) {
				return false;
			}
		} else {
			if (!inclusion.isIncluded() && references.getReferences().length <= 0) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Walks downward from the given elements through the cached children, breadth-first, adding or
	 * removing each node once. The visited set stops cycles and shared children from being handled
	 * twice. The queue array is consumed.
	 */
	private void modifyTree(IPlanElement[] queue, IViewModelUpdater updateAccessor, boolean remove) {
		TypedJSSet<ElementInfo> visited = new TypedJSSet<ElementInfo>();
		// non-recursive variant of modifying a tree.
		while (queue.length > 0) {
			IPlanElement head = queue[0];
			JSArrays.splice(queue, 0, 1);

			GraphElementInfo elementInfo = (GraphElementInfo) getElementInfoCreator().fromCache(head);
			if (elementInfo != null && !visited.contains(elementInfo)) {
				visited.add(elementInfo);
				if (remove) {
					doRemoveElement(updateAccessor, elementInfo);
				} else {
					doAddElement(updateAccessor, elementInfo);
				}

				// add children to queue, i.e. remember to process them a later time.
				for (GraphElementInfo info : elementInfo.getChildren()) {
					JSArrays.push(queue, info.getPlanElement());
				}

			}
		}
	}

	protected void onChangeUpdateStructure(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
		// add the subtree with the new references, remove it with the old
		// references and finally recache the new references
		getElementInfoCreator().update(delta, true);
		modifyTree(new IPlanElement[] { delta.getPlanElement() }, updateAccessor, false);
		getElementInfoCreator().update(delta, false);
		modifyTree(new IPlanElement[] { delta.getPlanElement() }, updateAccessor, true);
		getElementInfoCreator().update(delta, true);
	}

	@Override
	protected IViewEntryTag<?>[] computeTags(GroupElementIdentifier groupId, ElementInfo elementInfo) {
		IViewEntryTag<?>[] result = super.computeTags(groupId, elementInfo);
		GraphElementInfo node = (GraphElementInfo) elementInfo;
		IPlanElement[] loop = ((GraphNodeCreator) getElementInfoCreator()).isPartOfLoop(node);
		if (loop != null) {
			String msg = "";
			for (int i = 0, len = loop.length; i < len; i++) {
				IWorkItemType type = (IWorkItemType) loop[i].getAttributeValue(IPlanItem.ITEM_TYPE);
				String label = type == null
						? ""
						: NLS.bind("${0} ${1}", ((IWorkItemType) loop[i].getAttributeValue(IPlanItem.ITEM_TYPE)).getLabel(), //$NON-NLS-1$
								new Object[] { loop[i].getAttributeValue(IPlanItem.ID) });
				if (i + 1 < len)
					msg += NLS.bind("${0}, ", label, new Object[] {}); //$NON-NLS-1$
				else
					msg += label;
			}

			JSArrays.push(result, new CustomMarkerTag(new Object(), Severity.INFO, NLS.bind("This work item is part of a loop: ${0}", msg, new Object[] {}))); //$NON-NLS-1$
			return result;
		}
		return result;
	}

	/**
	 * Depends on fReferenceCreator, which inputChanged sets.
	 */
	protected boolean isUserModifiableType() {
		return this.fReferenceCreator.isUserModifiable();
	}

	/**
	 * One planned move: the dragged element with the parent it leaves and the parent it goes to;
	 * either parent may be null.
	 */
	public static class MoveResponseData extends DojoObject {

		public final IPlanElement fNewParent;
		public final IPlanElement fOldParent;
		public final IPlanElement fPlanElement;

		public MoveResponseData(IPlanElement newParent, IPlanElement oldParent, IPlanElement planElement) {
			this.fNewParent = newParent;
			this.fOldParent = oldParent;
			this.fPlanElement = planElement;
		}

	}

	/**
	 * Moves elements in the tree by rewriting reference attributes; the view entries follow from
	 * the resulting model changes.
	 */
	public static class MoveHandler extends DojoObject implements IMoveHandler {

		final TreeViewMode fViewMode;

		public MoveHandler(TreeViewMode viewMode) {
			fViewMode = viewMode;
		}

		/**
		 * Collects the new and old parents of the dragged roots. The new
		 * parent may also be a virtual item, e.g. the group item denoting a
		 * parent group.
		 */
		public IMoveResponse canMove(IMoveRequest request, IViewModelReader readAccessor) {
			if (!(request.getTarget().getElement() instanceof IPlanElement)) {
				// Target element is not a plan element
				return null;
			}
			if (!fViewMode.isUserModifiableType()) {
				return MoveResponse.DENY;
			}

			IPlanElement newParent = null;
			// Dropping onto an item makes that item the new parent; dropping before or after it
			// takes the target's parent.
			if (request.getLocation() == IModificationPolicy.Location.Child) {
				newParent = (IPlanElement) request.getTarget().getElement();
			} else {
				IViewEntry<?> parent = readAccessor.getParent(request.getTarget());
				if (parent.getElement() instanceof IPlanElement || parent.getElement() instanceof UIItemGroupElement) {
					newParent = (IPlanElement) parent.getElement();
				}
			}

			MoveResponseData[] data = new MoveResponseData[0];
			List<IViewEntry<?>> source = selectSourceRoots(request.getSource(), readAccessor);
			for (IViewEntry<?> viewEntry : source) {
				// Check for supported types
				if (!(viewEntry.getElement() instanceof IPlanElement)) {
					return null;
				}
				IPlanElement draggedElement = (IPlanElement) viewEntry.getElement();
				IPlanItem planItem = (IPlanItem) draggedElement.getAdapter(IPlanItem.class);
				if (planItem == null) {
					return null;
				}

				// getting the old parent...
				IPlanElement oldParent = null;
				IViewEntry<?> parent = readAccessor.getParent(viewEntry);
				if (parent.getElement() instanceof IPlanElement) {
					oldParent = (IPlanElement) parent.getElement();
				}

				// In case of a parent, it has to check, whether
				// moving is allowed (otherwise we could
				// move a parent into a subsequent child...)
				IViewEntry<?> candidate = request.getTarget();
				// Climbs from the target towards the root. Meeting the dragged element there means
				// the drop would make an item its own descendant.
				while (candidate.getElement() instanceof IPlanElement) {
					if (candidate.getElement() == viewEntry.getElement()) {
						return MoveResponse.DENY;
					}
					candidate = readAccessor.getParent(candidate);
				}
				// Entries that keep their parent are skipped, so a drop among siblings creates no
				// reference change.
				if (oldParent != newParent) {

					if (fViewMode.isOslcLinkType()) {
						IWorkItem wi = planItem.getWorkItem();
						if (wi.isNew()) {
							return MoveResponse.DENY;
						}
					}
					JSArrays.push(data, new MoveResponseData(newParent, oldParent, draggedElement));
				}
			}
			if (data.length == 0) {
				return null;
			}
			return new MoveResponse(data);
		}

		public void move(IMoveResponse response, final IViewModelUpdater updateAccessor) {
			// Each move runs as one compound change on the element's plan model: the view entry is
			// removed first, then the references are rewritten.
			assert response instanceof MoveResponse;
			MoveResponseData[] data = (MoveResponseData[]) ((MoveResponse) response).getData();
			// translate "data" in a lookup map
			JSMap<MoveResponseData> dataMap = new JSMap<MoveResponseData>();
			for (int i = 0; i < data.length; i++) {
				MoveResponseData moveResponseData = data[i];
				dataMap.put(moveResponseData.fPlanElement.getIdentifier(), moveResponseData);
			}
			for (final MoveResponseData responseData : data) {
				responseData.fPlanElement.getPlanModel().compoundChange(new Runnable() {

					public void run() {
						// remove data element from the tree (view only, not model)
						removeEntryFromOldParent(updateAccessor.findEntry(responseData.fPlanElement), updateAccessor);

						updateItemReferences(responseData);

						if (fViewMode.fOslcReferenceAttribute != null) {
							updateOslcReferences(responseData);
						}
					}
				});
			}
		}

		/**
		 * Removes an view entry from the old parent. This will destroy
		 * subscriptions if the element had been visible before.
		 * 
		 * @param entry
		 * @param updateAccessor
		 */
		final void removeEntryFromOldParent(IViewEntry<?> entry, IViewModelUpdater updateAccessor) {
			if (entry.isVisible()) {
				updateAccessor.removeEntry(entry);
			}
		}

		/**
		 * This method selects the *roots* of a set of items, i.e. all those
		 * items whose parent does not appear in the list
		 * 
		 * @param selection
		 * @param readAccessor
		 * @return the root entries of the selection
		 */
		private List<IViewEntry<?>> selectSourceRoots(List<IViewEntry<?>> selection, IViewModelReader readAccessor) {
			List<IViewEntry<?>> roots = new ArrayList<IViewEntry<?>>();
			for (IViewEntry<?> entry : selection) {
				IViewEntry<?> parent = readAccessor.getParent(entry);
				if (selection.indexOf(parent) == -1) {
					roots.add(entry);
				}
			}
			return roots;
		}

		/**
		 * Drops every reference whose item ID matches the old parent. A new reference to the new
		 * parent is added unless an equal one already exists, and only if the target is not a
		 * group element. The result is written back in one setAttributeValue call.
		 */
		final void updateItemReferences(final MoveResponseData responseData) {

			IReferences references = (IReferences) responseData.fPlanElement.getAttributeValue(fViewMode.fReferenceAttribute);
			// remove old reference, in case there was an old parent
			IReference[] currentReferences = references.getReferences();
			if (responseData.fOldParent != null) {
				for (IReference oldReference : currentReferences) {
					if (oldReference.getItemHandle().getItemId() == responseData.fOldParent.getIdentifier()) {
						references = references.remove(oldReference);
					}
				}
			}
			// only create a reference, in case group is not involved:
			if ((responseData.fNewParent != null) && !(responseData.fNewParent instanceof UIItemGroupElement)) {
				IWorkItem sourceItem = ((IPlanItem) responseData.fPlanElement.getAdapter(IPlanItem.class)).getWorkItem();
				IWorkItem targetItem = ((IPlanItem) responseData.fNewParent.getAdapter(IPlanItem.class)).getWorkItem();
				IReference newReference = fViewMode.fReferenceCreator.createWithComments(sourceItem, sourceItem.getLabel(), targetItem, targetItem.getLabel());
				// Make sure the reference does not exist:
				boolean found = false;
				for (int i = 0; !found && (i < currentReferences.length); i++) {
					found = currentReferences[i].isEqual(newReference);
				}
				if (!found) {
					references = references.add(newReference);
				}
			}
			responseData.fPlanElement.setAttributeValue(fViewMode.fReferenceAttribute, references);
		}

		/**
		 * Edits the inverse attribute on the parents. The first reference to the dragged item,
		 * matched by item ID or URI, is removed from the old parent. An inverse reference to the
		 * dragged item's URI is added on the new parent, unless the scan of its references finds a
		 * match or the target is a group.
		 */
		final void updateOslcReferences(final MoveResponseData responseData) {
			IPlanItem draggedItem = (IPlanItem) responseData.fPlanElement.getAdapter(IPlanItem.class);

			// remove old reference, in case there was an old parent
			if (responseData.fOldParent != null && draggedItem != null) {
				IReferences oldParentReferences = (IReferences) responseData.fOldParent.getAttributeValue(fViewMode.fInversedReferenceAttribute);
				for (IReference ref : oldParentReferences.getReferences()) {
					boolean isReferenceToDraggedItem = ref.getItemHandle() != null ? ref.getItemHandle().getItemId() == draggedItem.getUuid() :
							ref.getUri() == draggedItem.getUri();
					if (isReferenceToDraggedItem) {
						oldParentReferences = oldParentReferences.remove(ref);
						break;
					}
				}
				responseData.fOldParent.setAttributeValue(fViewMode.fInversedReferenceAttribute, oldParentReferences);
			}

			// only create a reference, in case group is not involved:
			if ((responseData.fNewParent != null) && !(responseData.fNewParent instanceof UIItemGroupElement)) {
				IReferences newParentReferences = (IReferences) responseData.fNewParent.getAttributeValue(fViewMode.fInversedReferenceAttribute);
				boolean newParentExists = false;
				for (IReference ref : newParentReferences.getReferences()) {
					if (ref.getItemHandle() != null && ref.getItemHandle().getItemId() == responseData.fNewParent.getIdentifier()) {
						newParentExists = true;
						break;
					}
				}
				if (!newParentExists) {
					IPlanItem source = ((IPlanItem) responseData.fNewParent.getAdapter(IPlanItem.class));
					IReference newParentReference = fViewMode.fInverseReferenceCreator.createWithComments(source.getWorkItem(), source.getWorkItem().getLabel(),
							draggedItem.getUri(), draggedItem.getWorkItem().getLabel());
					responseData.fNewParent.setAttributeValue(fViewMode.fInversedReferenceAttribute, newParentReferences.add(newParentReference));
				}
			}
		}

		/**
		 * Every drop location is accepted here; canMove decides which requests go ahead.
		 */
		public boolean isSupported(IModificationPolicy.Location location) {
			return true;
		}
	}

	protected ICreateHandler createCreateHandler() {
		return new CreateHandler(this);
	}

	/**
	 * False until inputChanged has set the reference creator; otherwise true when the link type's
	 * target endpoint refers to OSLC resources.
	 */
	protected boolean isOslcLinkType() {
		if (fReferenceCreator == null) {
			return false;
		}
		ILinkType linkType = fReferenceCreator.getLinkType();
		return linkType.getEndpointDescriptor(Endpoint.Target).getReferencedItemType().isOslcResource();
	}

	/**
	 * Links newly created items into the tree under the target or the target's parent.
	 */
	private static class CreateHandler extends DojoObject implements ICreateHandler {

		private final TreeViewMode fViewMode;

		public CreateHandler(TreeViewMode viewMode) {
			fViewMode = viewMode;
		}

		/**
		 * Child location uses the target as parent; other locations use the target's parent.
		 * Without a plan-element parent, no create response is given.
		 */
		public ICreateResponse canCreate(ICreateRequest request, IViewModelReader readAccessor) {
			if (!(request.getTarget().getElement() instanceof IPlanElement)) {
				// Target element is not a plan element
				return null;
			}

			IPlanElement newParent = null;
			if (request.getLocation() == IModificationPolicy.Location.Child) {
				newParent = (IPlanElement) request.getTarget().getElement();
			} else {
				IViewEntry<?> parent = readAccessor.getParent(request.getTarget());
				if (parent.getElement() instanceof IPlanElement) {
					newParent = (IPlanElement) parent.getElement();
				}
			}
			if (newParent == null) {
				return null;
			}
			return new CreateResponse(newParent);
		}

		@SuppressWarnings("unchecked")
		public void onCreate(ICreateResponse response, Object newItem, IViewModelUpdater updateAccessor) {
			Object data = response.getData();
			if (!(data instanceof IPlanElement) || !(newItem instanceof IPlanElement)) {
				return;
			}

			IPlanElement newPlanElement = (IPlanElement) newItem;
			IWorkItem sourceItem = ((IPlanItem) newPlanElement.getAdapter(IPlanItem.class)).getWorkItem();
			if (sourceItem == null) {
				return;
			}

			// set the parent
			IPlanItem parentItem = (IPlanItem) ((IPlanElement) data).getAdapter(IPlanItem.class);
			if (parentItem == null) {
				return;
			}
			IReferences references = (IReferences) newPlanElement.getAttributeValue(fViewMode.fReferenceAttribute);
			IReference newReference = fViewMode.fReferenceCreator.createWithComments(sourceItem, sourceItem.getLabel(), parentItem.getWorkItem(), parentItem
					.getWorkItem().getLabel());
			IReferences newReferences = references.add(newReference);
			newPlanElement.setAttributeValue(fViewMode.fReferenceAttribute, newReferences);
		}
	}

}
