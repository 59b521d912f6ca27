/*
 * Keeps, on each plan element, the inverse of a forward reference attribute named by the
 * "attribute" parameter, meaning the references pointing back from elements that refer to it.
 * initialize groups the forward attribute's values by target item and stores the back-references
 * on each target element. It then fetches links of the configured type for the plan's work items
 * and adds those whose far end lies outside the plan. onChange follows later changes of the
 * forward attribute, removing the old back-references and adding the new ones on the target
 * elements.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.ILink;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.repository.Reference;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

public class InversReferenceAttribute extends AbstractWebClientAttribute<IReferences> implements IPlanningAttributeListener {

	private static final String PARAM_REFERENCE_ATTR= "attribute";

	private final PlanningAttributeIdentifierImpl fReferenceAttributeIdentifier;
	private final String fLinkType;
	/**
	 * Taken from the "isSource" parameter; it picks which end of each fetched link is the plan
	 * element's own side.
	 */
	private final boolean fSource;

	/**
	 * Looked up from the plan model in initialize and read again by onChange.
	 */
	private ReferenceAttribute fReferenceAttribute;

	public InversReferenceAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
		fReferenceAttributeIdentifier= new PlanningAttributeIdentifierImpl(description.getParameter(PARAM_REFERENCE_ATTR));
		fLinkType= description.getParameter("linkType"); //$NON-NLS-1$
		fSource= description.getParameter("isSource") == "true"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The forward reference attribute is the only dependency; onChange reads its delta.
	 */
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { fReferenceAttributeIdentifier };
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, final IFuture<Void, Object> future, Flag... flags) {
		// With the Refresh flag, each initial value is also reported to the delta builder;
		// otherwise values are only defined.
		final boolean refresh= Flag.contains(flags, Flag.Refresh);
		final InversReferenceAttribute attribute= this;
		// Maps a referenced item id to every forward reference pointing at that item.
		final JSMap<IReference[]> referenceMap= new JSMap<IReference[]>();
		fReferenceAttribute= Types.cast(planModel.findAttribute(fReferenceAttributeIdentifier), ReferenceAttribute.class);
		// If the forward attribute is not found, the map stays empty and every element starts with
		// an empty inverse value.
		if (fReferenceAttribute != null) {
			IPlanningAttributeValueSet valueSet= fReferenceAttribute.getValueSet(null);
			for (final IReference reference : valueSet.<IReference> getAllValues()) {
				IUIItemHandle<IUIItem> handle= reference.getItemHandle();
				if (handle != null) {
					IReference[] value= referenceMap.get(handle.getItemId());
					if (value == null) {
						value= new IReference[0];
						referenceMap.put(handle.getItemId(), value);
					}
					JSArrays.push(value, reference, new IReference[0]);
				}
			}
		}
		final JSArray<IUIItemHandle<IWorkItem>> handles= new JSArray<IUIItemHandle<IWorkItem>>();
		for (final IPlanElement planElement : planElements) {
			// For example, if A and B both reference C, C's entry holds two references, and C gets
			// the other ends pointing back to A and B.
			IReference[] references= referenceMap.get(planElement.getIdentifier());
			final IReference[] otherReferences= new IReference[0];
			if (references != null) {
				for (final IReference reference : references) {
					IReference otherReference= reference.getOtherRef();
					JSArrays.push(otherReferences, otherReference, new IReference[0]);
				}
			}
			// Each element's value is defined inside its own compound change.
			planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
				public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
					References newValue= new References(otherReferences, null, null);
					Object oldValue= planElement.define(attribute, newValue);
					if (refresh) {
						deltaBuilder.changed(planElement, attribute, oldValue, newValue);
					}
					return null;
				}
			});
			// Only elements that adapt to IPlanItem contribute a work item handle to the link
			// fetch.
			IPlanItem planItem= (IPlanItem)planElement.getAdapter(IPlanItem.class);
			if (planItem != null) {
				IWorkItem workItem= planItem.getWorkItem();
				handles.push(UIItemHandle.<IWorkItem> fromItem(workItem));
			}
		}
		// The caller's future completes only at the end of the link fetch chain.
		resolveAdditionalLinks(planModel, handles, future);
	}

	/**
	 * Chains three asynchronous steps: fetchLinks returns link handles to onLinks, the item store
	 * resolves them into links for onItems, and onItems updates the elements. A fetch error
	 * reaches future.errback, and an item resolution error reaches the future's own error
	 * callback.
	 */
	private void resolveAdditionalLinks(final IPlanModel planModel, final JSArray<IUIItemHandle<IWorkItem>> handles, final IFuture<Void, Object> future) {
		final InversReferenceAttribute attribute= this;
		Future<ILink[], Object> onItems= new Future<ILink[], Object>();
		onItems.setErrCallback(future.getErrCallback());
		onItems.setCallback(new IFuture.IResultCallback<ILink[]>() {
			public void call(ILink[] links) {
				final JSMap<IReferences> planElement2References= new JSMap<IReferences>();
				// The near end is the element's own side and the other end is the item it links
				// to.
				Endpoint endpoint= fSource ? Endpoint.Source : Endpoint.Target;
				Endpoint otherEndpoint= endpoint.other();
				for (ILink link : links) {
					IUIItemHandle<IUIItem> fromHandle= link.getItemHandle(endpoint);
					IUIItemHandle<IUIItem> toHandle= link.getItemHandle(otherEndpoint);
					if (fromHandle != null && toHandle != null) {
						IPlanElement fromPlanElement= planModel.getPlanElement(fromHandle.getItemId());
						IPlanElement toPlanElement= planModel.getPlanElement(toHandle.getItemId());
						// Only links from a plan element to an item that is not in the plan model
						// are added.
						if (fromPlanElement != null && toPlanElement == null) {
							// The map is checked first, so several links on one element build on
							// each other instead of each starting from the value initialize set.
							IReferences references= planElement2References.get(fromPlanElement.getIdentifier());
							if (references == null) {
								references= fromPlanElement.<IReferences> getAttributeValue(attribute);
							}
							if (references == null) {
								references= new References(null, null, null);
							}
							IReferences newReferences= references.add(new Reference(link, otherEndpoint));
							planElement2References.put(fromPlanElement.getIdentifier(), newReferences);
						}
					}
				}
				// All updates go into one compound change, and the future is completed inside it
				// after every element is defined.
				planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
					public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
						for (String identifier : planElement2References.keys()) {
							IPlanElement planElement= planModel.getPlanElement(identifier);
							IReferences newValue= planElement2References.get(identifier);
							Object oldValue= planElement.define(attribute, newValue);
							deltaBuilder.changed(planElement, attribute, oldValue, newValue);
						}
						future.callback(null);
						return null;
					}
				});
			}
		});
		Future<IUIItemHandle<ILink>[], TeamRepositoryException> onLinks= new Future<IUIItemHandle<ILink>[], TeamRepositoryException>();
		onLinks.setErrCallback(new IFuture.IResultCallback<TeamRepositoryException>() {
			public void call(TeamRepositoryException error) {
				future.errback(error);
			}
		});
		onLinks.setCallback(new IFuture.IResultCallback<IUIItemHandle<ILink>[]>() {
			public void call(IUIItemHandle<ILink>[] result) {
				getPlanningClient().getItemStore().withItems(result, onItems);
			}
		});
		getPlanningClient().fetchLinks(fLinkType, fSource, handles.<IUIItemHandle[]> toArray(), onLinks);
	}

	/**
	 * Removes the back-references of the old value and then adds those of the new value. For
	 * example, a change from [X] to [Y] drops the back-reference on X's element and adds one on
	 * Y's; references in both lists are removed and then added again.
	 */
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta delta) {
		IPlanningAttributeDelta attributeDelta= delta.getAttributeDelta(fReferenceAttribute);
		IPlanModel planModel= delta.getPlanElement().getPlanModel();
		IReferences oldReferences= attributeDelta.<IReferences> getOldValue();
		IReferences newReferences= attributeDelta.<IReferences> getNewValue();
		onReferencesChange(deltaBuilder, planModel, oldReferences.getReferences(), false);
		onReferencesChange(deltaBuilder, planModel, newReferences.getReferences(), true);
	}

	private void onReferencesChange(IPlanModelDeltaBuilder deltaBuilder, IPlanModel planModel, IReference[] references, boolean add) {
		for (IReference reference : references) {
			IReference otherReference= reference.getOtherRef();
			// A reference without an other end fails the assertion and is skipped.
			if (otherReference == null) {
				assert false : "IReference.getOtherRef() returned null";
				continue;
			}
			IUIItemHandle<IUIItem> handle= reference.getItemHandle();
			if (handle != null) {
				IPlanElement planElement= planModel.getPlanElement(handle.getItemId());
				// Targets that are not plan elements are ignored, and a missing value starts from
				// an empty References.
				if (planElement != null) {
					IReferences references1= planElement.<IReferences> getAttributeValue(this);
					if (references1 == null) {
						references1= new References(null, null, null);
					}
					if (add) {
						references1= references1.add(otherReference);
					} else {
						references1= references1.remove(otherReference);
					}
					Object oldValue= planElement.define(this, references1);
					// Every individual update is reported, so listeners see one delta per target
					// reference.
					deltaBuilder.changed(planElement, this, oldValue, references1);
				}
			}
		}
	}

}
