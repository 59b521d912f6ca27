/*
 * Loads the links of one link type (or of every type when no type parameter is set) for the
 * elements of a plan, caches them by link item id, and applies reference edits to plan elements
 * and their work items. initialize must run first: it stores the plan model, resolves the link
 * type from the link store, gathers item handles and URIs into a request, evicts stale cached
 * links on refresh, then fetches links through the batch loader or the planning client. When links
 * arrive, missing endpoint handles are filled in from plan elements matched by URI. modifyLink
 * later runs inside a compound change, updating the reference attribute on both ends, marking the
 * sending side dirty and writing the net reference changes into the work item through either its
 * working copy or its proxy link DTOs.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.JSError;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.jdojox.util.ArrayList;
import com.ibm.jdojox.util.IList;
import com.ibm.team.apt.api.client.ICmChangeRequest;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IBatchLoadingSupport;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.ILinkType;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.model.util.ReferenceFactory;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.compability.CmChangeRequestUIItem;
import com.ibm.team.apt.web.client.internal.items.repository._Link;
import com.ibm.team.apt.web.client.internal.model.attributes.workitems.PathBuilder;
import com.ibm.team.rtc.foundation.api.common.model.Location;
import com.ibm.team.rtc.foundation.web.api.model.ItemHandle;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.workitem.web.cache.internal.ItemProxy;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.LinkTypeDTO;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;
import com.ibm.team.workitem.web.internal.model.links.WorkItemReferences;
import com.ibm.team.workitem.web.model.WorkItem;
import com.ibm.team.workitem.web.model.WorkItemType;
import com.ibm.team.workitem.web.model.links.EndPointDescriptor;
import com.ibm.team.workitem.web.model.links.IEndPointDescriptor;
import com.ibm.team.workitem.web.model.links.WorkItemEndpoints;
import com.ibm.team.workitem.web.model.links.reference.IReferenceFactory;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui2.internal.presentation.model.LinkDTO;

public class LinkAttribute extends AbstractWebClientAttribute<Void> {

	/**
	 * Taken from the description's "linkType" parameter; when null, fLinkType stays null and
	 * initialize fetches links without a type through the planning client instead of the batch
	 * loader.
	 */
	private final String fLinkTypeIdentifier;

	/**
	 * Resolved in initialize by matching item ids against the link store's values; stays null when
	 * there is no identifier or no match, which also makes linkTypePointsToOslcResource return
	 * false.
	 */
	private ILinkType fLinkType;

	/**
	 * Read from the context value "links.batch.loading" and also handed out by getAdapter for
	 * IBatchLoadingSupport.
	 */
	private final LinksBatchLoadingSupport fBatchSupport;

	/**
	 * Cache keyed by link item id, so a link that is loaded or added twice keeps one entry; filled
	 * by the load callback and updateLinks, trimmed on refresh and by removals.
	 */
	private final JSMap<ILink> fLinks = new JSMap<ILink>();

	/**
	 * Set only in initialize; modifyLink and the element lookups below need initialize to have run
	 * first.
	 */
	private IPlanModel fPlanModel;

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		// The link store is needed to resolve the link type and the URI attribute to map link
		// endpoints back to plan elements, so both are added to the inherited dependencies.
		IPlanningAttributeIdentifier[] result = super.getDependentAttributes();
		JSArrays.push(result, IPlanModel.LINK_STORE,
				new IPlanningAttributeIdentifier[] { IPlanItem.URI });
		return result;
	}

	public LinkAttribute(IPlanningAttributeDescription description,
			PlanningClient2 planningClient, IPlanContext context) {
		super(description, planningClient, context);
		this.fLinkTypeIdentifier = description.getParameter("linkType"); //$NON-NLS-1$
		this.fBatchSupport = (LinksBatchLoadingSupport) context.getValue("links.batch.loading"); //$NON-NLS-1$
	}

	@Override
	public void initialize(final IPlanModel planModel,
			IPlanElement[] planElements, final IFuture<Void, Object> future,
			Flag... flags) {
		this.fPlanModel = planModel;

		// here we get the ILinkType if any
		if (this.fLinkTypeIdentifier != null) {
			IPlanningAttributeValueSet valueSet = planModel
					.findAttribute(IPlanModel.LINK_STORE).getValueSet(null);
			Object[] allValues = valueSet.getAllValues();
			// The loop does not break, so if several link store values share the identifier the
			// last one wins.
			for (int i = 0; i < allValues.length; i++) {
				ILinkType linkType = (ILinkType) allValues[i];
				if (linkType.getItemId() == this.fLinkTypeIdentifier) {
					this.fLinkType = linkType;
				}
			}
			if (this.fLinkType == null) {
				future.errback(new JSError());
			}
		}

		// Handles are keyed by item id and URIs by the URI itself, so an item seen twice is
		// requested once.
		LinksBatchLoadingSupport.Request request = new LinksBatchLoadingSupport.Request();
		request.linkType = this.fLinkTypeIdentifier;
		request.handles = new JSMap();
		request.uris = new JSMap<String>();

		IResolvedPlan resolvedPlan = null;
		// Each element adds at most one key: a saved plan item adds its work item handle, a
		// resolved plan adds its plan record handle, and a change request adds its URI;
		// resolvedPlan keeps the last plan found.
		for (IPlanElement domPe : planElements) {
			IPlanElement pe = domPe;
			IPlanItem planItem = (IPlanItem) pe.getAdapter(IPlanItem.class);
			if (planItem != null) {
				// New work items are not requested, since there is no saved item to ask the server
				// about.
				if (!planItem.getWorkItem().isNew()) {
					IWorkItem workItem = ((IWorkItem) planItem.getWorkItem());
					IUIItemHandle<IWorkItem> handle = UIItemHandle
							.itemHandleFor(workItem);
					request.handles.put(handle.getItemId(), handle);
				}
			} else {
				resolvedPlan = (IResolvedPlan) pe.getAdapter(IResolvedPlan.class);
				if (resolvedPlan != null) {
					IUIItemHandle<IPlanRecord> handle = UIItemHandle
							.itemHandleFor(resolvedPlan.getPlanRecord());
					request.handles.put(handle.getItemId(), handle);
				} else {
					ICmChangeRequest changeRequest = (ICmChangeRequest) pe
							.getAdapter(ICmChangeRequest.class);
					if (changeRequest != null) {
						String uri = ((CmChangeRequestUIItem) changeRequest)
								.getItemId();
						request.uris.put(uri, uri);
					}
				}
			}
		}
		// On refresh the plan record is requested even when no resolved plan element was passed,
		// using the plan model's identifier as its item id.
		if (Flag.contains(flags, Flag.Refresh)) {
			if (resolvedPlan == null) {
				IUIItemHandle<IPlanRecord> handle = UIItemHandle
						.itemHandleFrom(ItemType.PlanRecord, planModel
								.getIdentifier());
				request.handles.put(handle.getItemId(), handle);
			}
			// drop cached links whose endpoints are about to be reloaded
			ILink[] allLinks = (ILink[]) this.fLinks.values();
			for (int i = 0; i < allLinks.length; i++) {
				ILink link = allLinks[i];

				IUIItemHandle<IUIItem> sourceHandle = link
						.getItemHandle(Endpoint.Source);
				IUIItemHandle<IUIItem> targetHandle = link
						.getItemHandle(Endpoint.Target);

				// An endpoint without a handle is identified by its URI instead, which then only
				// matches the request if the same string is a key in handles.
				String sourceItemId = sourceHandle != null ? sourceHandle
						.getItemId() : link.getUri(Endpoint.Source);
				String targetItemId = targetHandle != null ? targetHandle
						.getItemId() : link.getUri(Endpoint.Target);

				// A cached link is dropped when its source is being reloaded, or its target is and
				// the target is not an OSLC resource; for a link A to B with only B requested, it
				// is evicted for a plain type and kept for an OSLC type.
				boolean removeItem = request.handles.contains(sourceItemId);
				removeItem = removeItem
				|| (!this.linkTypePointsToOslcResource() && request.handles
						.contains(targetItemId));

				if ( removeItem) {
					this.fLinks.remove(link.getItemId());
				}
			}
		}

		// here we get all links for the plan
		IFuture.IResultCallback<ILink[]> linksCallback = new IFuture.IResultCallback<ILink[]>() {
			@Override
			public void call(ILink[] result) {
				// The URI map is built from every plan element at the time links arrive, not from
				// the elements passed in, so links can be matched to elements outside this load.
				JSMap<IPlanElement> map = new JSMap<IPlanElement>();
				IPlanElement allPlanElements[] = planModel.getAllPlanElements();
				for (int i = 0; i < allPlanElements.length; i++) {
					IPlanElement pe = allPlanElements[i];
					String uri = (String) pe.getAttributeValue(IPlanItem.URI);
					if (uri != null) {
						map.put(uri, pe);
					}
				}
				for (int i = 0; i < result.length; i++) {
					ILink link = result[i];
					massageLink(link, map);
					// Each incoming link replaces any cached entry with the same item id, and the
					// caller's future completes only after all links are stored.
					fLinks.put(link.getItemId(), link);
				}
				future.callback(null);
			}
		};
		// onLinks shares the caller's error callback and progress monitor, so a failure in either
		// fetch path reaches the caller's future.
		final IFuture<ILink[],Object> onLinks = Future.newInstance(linksCallback, future.getErrCallback(), future.getProgressMonitor());

		// With a resolved link type the request goes to the batch loader; otherwise link handles
		// are fetched first and then resolved into full links by the item store.
		if (this.fLinkType != null) {
			this.fBatchSupport.addRequest(request, onLinks);
		} else {
			Future<IUIItemHandle<ILink>[],TeamRepositoryException> onLinkHandles = new Future<IUIItemHandle<ILink>[], TeamRepositoryException>();
			onLinkHandles.setCallback(new IFuture.IResultCallback<IUIItemHandle<ILink>[]>() {
				@Override
				public void call(IUIItemHandle<ILink>[] itemHandles) {
					getPlanningClient().getItemStore().withItems(itemHandles, onLinks);
				}
			});
			onLinkHandles.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
				@Override
				public void call(TeamRepositoryException result) {
					onLinks.errback(result);
				}
			});

			int intents = 3;
			// Both the handles and the URIs gathered above are passed, so change requests known
			// only by URI are included in the fetch.
			this.getPlanningClient().fetchLinks(null, intents,
					(IUIItemHandle[]) request.handles.values(), (String[]) request.uris.values(),
					onLinkHandles);
		}
	}

	/**
	 * Returns false when there is no link type or the target endpoint names no referenced item
	 * type; otherwise the answer comes from that item type.
	 */
	public boolean linkTypePointsToOslcResource() {
		if (this.fLinkType == null)
			return false;

		ItemType referenced = this.fLinkType
				.getEndpointDescriptor(Endpoint.Target)
				.getReferencedItemType();
		if (referenced == null)
			return false;

		return referenced.isOslcResource();
	}

	private void massageLink(ILink link, JSMap<IPlanElement> map) {
		// Only _Link instances are changed, because setting an endpoint handle needs that class;
		// other links are stored unchanged.
		if (!(link instanceof _Link))
			return;

		massageEndpoint((_Link) link, Endpoint.Source, map);
		massageEndpoint((_Link) link, Endpoint.Target, map);
	}

	private void massageEndpoint(_Link link, Endpoint ep,
			JSMap<IPlanElement> map) {
		String uri = link.getUri(ep);
		IUIItemHandle<IUIItem> handle = link.getItemHandle(ep);
		// Only endpoints with a URI but no handle are filled in; for example a target with URI u
		// and no handle, where plan item P has URI u, gets P's work item handle so later lookups
		// can go by item id.
		if (uri != null && handle == null) {
			IPlanElement planElement = map.get(uri);
			if (planElement == null)
				return;
			IPlanItem item = (IPlanItem) planElement.getAdapter(IPlanItem.class);
			if (item == null)
				return;
			handle = (IUIItemHandle<IUIItem>) (IUIItemHandle<?>) UIItemHandle.itemHandleFor(item.getWorkItem());
			link.setItemHandle(ep, handle);
		}

	}

	ILinkType getLinkType() {
		// Package-private accessors for the resolved link type and the cached links.
		return this.fLinkType;
	}

	ILink[] getLinks() {
		return (ILink[]) this.fLinks.values();
	}

	/**
	 * Add a work item reference to a workItem or remove one
	 */
	void modifyLink(final ReferenceAttribute referenceAttribute,
			final IReference references[], final boolean added) {
		// All reference updates run in one compound change, so every edit below is reported in a
		// single delta.
		this.fPlanModel
				.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
					public Void run(IPlanModelDeltaBuilder deltaBuilder)
							throws RuntimeException {

						for (IReference reference : references) {
							// For plain link types the edited side is written to its work item and
							// the other side is not; for OSLC targets only a source-side edit is
							// sent, otherwise the other side sends instead.
							boolean send = !LinkAttribute.this
									.linkTypePointsToOslcResource()
									|| referenceAttribute.isSource();

							// update the first reference source attribute (the
							// one used to add or remove links)
							LinkAttribute.this.update(deltaBuilder,
									referenceAttribute, reference, added, send);
							// update the reference attrib on the other side
							LinkAttribute.this.update(deltaBuilder,
									referenceAttribute
											.getOtherReferenceAttribute(),
									reference.getOtherRef(), added, !send);
							// The link cache is updated once per reference, whichever side was
							// sent.
							LinkAttribute.this.updateLinks(added, reference);
						}

						return null;
					}
				});
	}

	private boolean update(IPlanModelDeltaBuilder deltaBuilder,
			ReferenceAttribute referenceAttribute, IReference reference,
			boolean added, boolean send) {
		// Returns false without a change when there is no attribute for that side, the referenced
		// element is not in the plan, or the attribute is not defined on it.
		if (referenceAttribute == null)
			return false;
		// The element that owns this reference is found from the other end of the reference.
		IPlanElement peWorkItem = getReferencedPlanElement(reference
				.getOtherRef());
		if (peWorkItem == null)
			return false;

		if (!peWorkItem.isDefined(referenceAttribute))
			return false;

		IReferences oldValue = (IReferences) referenceAttribute
				.getValue(peWorkItem);
		// add and remove return a new value, so the old one can be reported to the delta next to
		// the new one.
		IReferences newValue = added ? oldValue.add(reference) : oldValue
				.remove(reference);
		peWorkItem.define(referenceAttribute, newValue);
		deltaBuilder.changed(peWorkItem, referenceAttribute, oldValue, newValue);

		// Only the sending side is marked dirty for this attribute and has its work item changed.
		if (send) {
			DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) peWorkItem
					.getAttributeValue(IPlanItem.DIRTY);
			peWorkItem.setAttributeValue(IPlanItem.DIRTY, dirtyAttributes
					.dirty(referenceAttribute, true));
			updateWorkItem(referenceAttribute, peWorkItem,
					this.linkTypePointsToOslcResource());
		}
		return true;
	}

	private IPlanElement getReferencedPlanElement(IReference oOtherRef) {
		IUIItemHandle<IUIItem> itemHandle = oOtherRef.getItemHandle();
		// Item id lookup is preferred; the URI is used only when the reference has no handle.
		if (itemHandle != null) {
			return this.fPlanModel.getPlanElement(itemHandle.getItemId());
		}
		return this.fPlanModel.getPlanElementByUri(oOtherRef.getUri());
	}

	private void updateLinks(boolean added, IReference ref) {
		// Removing a link id that is not cached leaves the map as it was.
		ILink link = ref.getLink();
		if (added) {
			this.fLinks.put(link.getItemId(), link);
		} else {
			this.fLinks.remove(link.getItemId());
		}
	}

	private void updateWorkItem(ReferenceAttribute referenceAttribute,
			IPlanElement planElement, boolean alwaysURI) {
		IPlanItem planItem = (IPlanItem) planElement
				.getAdapter(IPlanItem.class);
		// Elements that are not plan items, such as plans or change requests, are skipped.
		if (planItem == null)
			return;

		// clean yields the net changes across all edits so far, so a reference added and later
		// removed is written as neither.
		IReferences references = clean(
				referenceAttribute, planElement);

		WorkItemProxy w = (WorkItemProxy) planItem
				.getWorkItem().getWorkingCopyObject(WorkItemProxy.class);
		// Work items using the newer model get their references changed directly; others get link
		// DTOs on the proxy.
		if (w.getWorkingCopy().newWorkItemModel()) {
			updateWorkItemReferences(w.getWorkingCopy(), referenceAttribute,
					references, alwaysURI);
		} else {
			updateProxy(w, referenceAttribute,
					references.getAddedReferences(),
					references.getRemovedReferences(), alwaysURI);
		}
	}

	private void updateWorkItemReferences(WorkItemWorkingCopy w2,
			ReferenceAttribute referenceAttribute, IReferences references,
			boolean alwaysURI) {
		// The endpoint facing away from the attribute's side is used: a source attribute reads the
		// target endpoint's item type and descriptor, and a target attribute reads the source
		// endpoint's.
		ItemType type = referenceAttribute
				.getLinkType()
				.getEndpointDescriptor(
						!referenceAttribute.isSource() ? Endpoint.Source
								: Endpoint.Target).getReferencedItemType();
		IEndPointDescriptor descriptor = WorkItemEndpoints.getInstance()
				.getEndpoint(
						EndPointDescriptor.getEndPointIdentifier(referenceAttribute.getLinkType().getItemId(),
								!referenceAttribute.isSource()));
		updateReferencesForEndPoint(w2, descriptor, references, type,
				alwaysURI);
	}

	private void updateReferencesForEndPoint(WorkItemWorkingCopy w2,
			IEndPointDescriptor descriptor, IReferences references,
			ItemType type, boolean alwaysURI) {
		WorkItemReferences workItemReferences = w2.getWorkItemReferences();

		// Because the lists carry the full net change, not just the latest edit, the endpoint is
		// reverted when already resolved, or otherwise resolved from the original references,
		// before adds and removes are applied.
		if (workItemReferences.isResolved()) {
			workItemReferences.revert(descriptor);
		} else {
			resolveEndPoint(w2, descriptor, references.getOriginalReferences(),
					type, alwaysURI);
		}

		com.ibm.team.workitem.web.model.links.reference.IReference adds[] = (com.ibm.team.workitem.web.model.links.reference.IReference[]) JSArrays
				.create();
		for (IReference add : references.getAddedReferences()) {
			JSArrays.push(adds, toWorkItemReference(add, type, alwaysURI));
		}
		// Adds go in one call, and only if there are any; removes are applied one at a time.
		if (adds.length > 0) {
			workItemReferences.add(descriptor, adds);
		}
		for (IReference remove : references.getRemovedReferences()) {
			workItemReferences.remove(descriptor, toWorkItemReference(remove,
					type, alwaysURI));
		}
	}

	private void resolveEndPoint(WorkItemWorkingCopy w2,
			IEndPointDescriptor descriptor, IReference originalRefs[],
			ItemType type, boolean alwaysURI) {
		// Only this one descriptor is resolved, with the original references converted the same
		// way as the adds and removes.
		IList<com.ibm.team.workitem.web.model.links.reference.IReference> newRefs = new ArrayList<com.ibm.team.workitem.web.model.links.reference.IReference>();
		for (IReference originalRef : originalRefs) {
			newRefs.add(toWorkItemReference(originalRef, type, alwaysURI));
		}

		TypedJSMap<IEndPointDescriptor, IList<com.ibm.team.workitem.web.model.links.reference.IReference>> refs = new TypedJSMap<IEndPointDescriptor, IList<com.ibm.team.workitem.web.model.links.reference.IReference>>();
		refs.put(descriptor, newRefs);

		w2.resolveReferences(new ArrayList<IEndPointDescriptor>(new IEndPointDescriptor[] { descriptor }),
				refs, true);
	}

	private com.ibm.team.workitem.web.model.links.reference.IReference toWorkItemReference(
			IReference reference, ItemType type, boolean alwaysURI) {
		// A URI reference is used when URIs are forced or the reference has no handle.
		if (alwaysURI || reference.getItemHandle() == null) {
			return IReferenceFactory.getInstance()
					.createReferenceFromURI(reference.getUri(),
							reference.getComment());
		}

		IPlanElement pe = this.fPlanModel.getPlanElement(reference
				.getItemHandle().getItemId());
		IPlanItem item = pe != null ? (IPlanItem) pe
				.getAdapter(IPlanItem.class) : null;

		// A handle whose element is not in the plan, or is not a plan item, becomes a handle
		// reference that keeps the comment and URI.
		if (item == null) {
			return IReferenceFactory.getInstance()
					.createReferenceToItemHandle(
							new ItemHandle(reference.getItemHandle().getItemId()), reference.getComment(), reference.getUri());
		}
			
		// Otherwise a work item snapshot is built from the plan item: its id, the new flag from
		// its proxy, its type, its summary read as XML text and its named URI as location.
		WorkItem workItem = (WorkItem) new WorkItem.WorkItemBuilder(
				reference.getItemHandle().getItemId())
				.id(item.getId())
				.isNew(
						((WorkItemProxy) item
								.getWorkItem().getWorkingCopyObject(WorkItemProxy.class))
								.isNew()).type(
						new WorkItemType(item.getWorkItemType().getIdentifier(),
								item.getWorkItemType().getLabel()))
				.summary(
						XMLString.createFromXMLText(item.getSummary()))
				.location(
						new Location(null, com.ibm.team.apt.web.client.internal.util.Location
								.getNamedURI(item.getWorkItem())))
				.build();
		return IReferenceFactory.getInstance().createWorkItemReference(workItem);
	}

	private static void updateProxy(WorkItemProxy proxy, ReferenceAttribute attr, IReference[] adds, IReference[] removes, boolean useURI) {
		// Nothing is written when there are no adds and no removes.
		if (adds.length==0 && removes.length==0) {
			return;
		}

		ItemProxy.GetValueArgs linkArgs = new ItemProxy.GetValueArgs();
		linkArgs.path = PathBuilder.INSTANCE.linkType(null);
		LinkTypeDTO[] linkTypes = (LinkTypeDTO[]) proxy.getValue(linkArgs);
		if (linkTypes == null) {
			linkTypes = (LinkTypeDTO[]) JSArrays.create();
		}
		LinkTypeDTO workingLinkType = null;
		// The DTO sought has the link type's id and the opposite isSource flag to the attribute,
		// matching the endpoint chosen in updateWorkItemReferences.
		for ( int i=0; workingLinkType == null &&  i<linkTypes.length; i++) {
			LinkTypeDTO lt = linkTypes[i];
			if (lt.id == attr.getLinkType().getItemId() && lt.isSource != attr.isSource()) {
				workingLinkType = lt;
			}
		}
		// A missing DTO is created with that endpoint's label and appended to the proxy's list;
		// the loops below then change this same object's linkDTOs.
		if (workingLinkType == null) {
			workingLinkType = new LinkTypeDTO();
			workingLinkType.id = attr.getLinkType().getItemId();
			workingLinkType.isSource = !attr.isSource();
			workingLinkType.displayName = attr.getLinkType().getEndpointDescriptor(!attr.isSource()?Endpoint.Source:Endpoint.Target).getLabel();
			
			WorkItemProxy.Attribute setLinkArgs = new WorkItemProxy.Attribute();
			setLinkArgs.path = linkArgs.path;
			setLinkArgs.value = JSArrays.concat(linkTypes, workingLinkType, new LinkTypeDTO[]{});
			proxy.setValue(setLinkArgs);
		}
		IReference[] addRefs = adds;
		for (IReference addRef : addRefs) {
			LinkDTO linkDTOs[] = workingLinkType.linkDTOs;
			if (linkDTOs==null) {
				linkDTOs = (LinkDTO[]) JSArrays.create(); 
			}
			LinkDTO dto = new LinkDTO();
			dto._isNew = true;
			// The item id is used when there is a handle and URIs are not forced; otherwise the
			// URL comes from the link at the reference's endpoint.
			if (addRef.getItemHandle()!=null && !useURI) {
				dto.itemId = addRef.getItemHandle().getItemId();
			} else {
				dto.url = addRef.getLink().getUri(addRef.getEndpoint());
			}
			dto.comment = addRef.getComment();
			
			// concat builds a new array, so linkDTOs is re-read from workingLinkType on each pass
			// and each added DTO is kept.
			workingLinkType.linkDTOs  = (LinkDTO[]) JSArrays.concat( linkDTOs , dto, new LinkDTO[]{});
		}
		for (IReference removeRef : removes) {
			linkArgs = new ItemProxy.GetValueArgs();
			linkArgs.path = PathBuilder.INSTANCE.linkType(attr.getLinkType());
			LinkDTO linkDTOs[] = (LinkDTO[]) workingLinkType.linkDTOs;
			if (linkDTOs==null) {
				linkDTOs = (LinkDTO[]) JSArrays.create(); 
			}
			LinkDTO dto = new LinkDTO();
			// Removals are appended as DTOs flagged deleted, identified the same way as adds but
			// without a comment.
			dto._isDeleted = true;
			if (removeRef.getItemHandle()!=null && !useURI) {
				dto.itemId = removeRef.getItemHandle().getItemId();
			} else {
				dto.url = removeRef.getLink().getUri(removeRef.getEndpoint());
			}

			workingLinkType.linkDTOs = (LinkDTO[]) JSArrays.concat( linkDTOs, dto, new LinkDTO[]{} );
		}
	}

	private static IReferences clean(ReferenceAttribute attr, IPlanElement pe) {
		IReferences value = (IReferences) attr.getValue(pe);
		// Copies are made with slice so splicing below leaves the attribute's stored arrays
		// unchanged.
		IReference[] addedReferences = (IReference[]) JSArrays.slice(value
				.getAddedReferences(), 0);
		IReference[] removedReferences = (IReference[]) JSArrays.slice(value
				.getRemovedReferences(), 0);
		for (int j = 0; j < removedReferences.length; j++) {
			for (int i = 0; i < addedReferences.length; i++) {
				boolean same;
				// OSLC reference attributes compare references by URI, others by item.
				if (attr.isOlscReferenceAttribute()) {
					same = ReferenceFactory.INSTANCE.isSameUriReference(
							addedReferences[i], removedReferences[j]);
				} else {
					same = ReferenceFactory.INSTANCE
							.isSameItemReference(addedReferences[i],
									removedReferences[j]);
				}
				// A pair that cancels out is removed from both lists; j is stepped back so the
				// removed reference that shifts into slot j is still checked, e.g. added [X, Y]
				// and removed [X] give added [Y] and removed [].
				if (same) {
					JSArrays.splice(addedReferences, i, 1);
					JSArrays.splice(removedReferences, j, 1);
					j--;
					break;
				}
			}
		}
		return new References(value.getOriginalReferences(), addedReferences,
				removedReferences);
	}

	@Override
	public <A> A getAdapter(Class<A> type) {
		// Callers asking for IBatchLoadingSupport get the shared batch loader; all other types go
		// to the superclass.
		if (type == IBatchLoadingSupport.class) {
			return (A) Types.cast(this.fBatchSupport, type);
		}
		return super.getAdapter(type);
	}
}
