package com.ibm.team.apt.web.ui.internal.editor.items.planlinks;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.common.planning.ICALMServiceProvider;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.web.client.internal.query.SearchResult;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

/**
 * PlanLinksRootElement is the root element for the PlanLinksTree
 * The PlanLinksTree content comes from this class and the children are
 * PlanLinkTypeElements that represent the different kinds of links 
 * related to the plan
 * PlanLinksRootElement also has exposes the display label of the plan
 * to be used as the root
 * It is also responsible for allowing add and remove Reference functionalities
 * to the plan 
 * 
 */

public class PlanLinksRootElement extends DojoObject implements IMappable {
	
	/**
	 * Receives the element whose update state changed and the new value of the update flag.
	 */
	public interface IUpdateListener extends IJSFunction {
		public void onUpdateChange(IMappable element, boolean isInUpdate);
	}
	
	/**
	 * Icon for the Related Plans link type.
	 */
	@InitializeInPrototype
	private ImageSource ICON = ImageSource.fromBundleImage("com.ibm.team.apt.web.ui", //$NON-NLS-1$
			"internal/page/images/search-planIcon.gif"); //$NON-NLS-1$
		
	private JSArray<PlanLinkTypeElement> fPlanLinkTypeElements;
	private JSArray<PlanLinkElement> fPlanLinkElements;
	private JSArray<IUpdateListener> fUpdateListeners;
	private IPlanModel fPlanModel;
	/**
	 * True while a link is added or removed, or while children load. It is exposed through
	 * isInUpdate.
	 */
	private boolean fIsInUpdate;
	/**
	 * Final, so every call to initialize rebuilds from the same related plans.
	 */
	private final SearchResult fRelatedPlans;
		
	/**
	 * Constructor 
	 * @param planModel	The plan model adapter for this element
	 */
	public PlanLinksRootElement(IPlanModel planModel, SearchResult relatedPlans) {
		fRelatedPlans = relatedPlans;
		// Created here rather than in initialize, so listeners survive re-initialization.
		fUpdateListeners = JSArray.create();
		initialize(planModel);
	}
	
	public boolean isInUpdate() {
		return fIsInUpdate;
	}
	
	/**
	 * Rebuilds both arrays from scratch; link types added through addLinkType are discarded. The
	 * Related Plans type comes first, then one type per distinct provider link type in provider
	 * order.
	 */
	public void initialize(IPlanModel planModel) {
		fPlanModel = planModel;

		fPlanLinkTypeElements = JSArray.create();
		fPlanLinkElements = JSArray.create();
		
		int nRelatedPlans = fRelatedPlans.getResultCount();
		
		// The Related Plans type is created only when there is at least one result.
		if (nRelatedPlans != 0) {
			PlanLinkTypeElement relatedLinkTypeElement = new PlanLinkTypeElement("Related Plans", PlanLinkTypes.ID_RELATED_PLANS, ICON.toUri(), null); //$NON-NLS-1$
			fPlanLinkTypeElements.push(relatedLinkTypeElement);
			
			// For each related plan, a new link object is added.
			for (int i = 0; i < nRelatedPlans; i++) {
				PlanLinkElement planLinkElement = PlanLinkElementsManager.createFromRelatedPlan(relatedLinkTypeElement, fRelatedPlans.getResult(i));
				fPlanLinkElements.push(planLinkElement);
			}		
		}
		
		// Must be a non-null array. An empty array yields no provider link types, and then no
		// reference links either.
		ICALMServiceProvider[] serviceProviders = (ICALMServiceProvider[]) planModel.getAttributeValue(IResolvedPlan.PLAN_CALM_SERVICE_PROVIDERS);
		JSMap<PlanLinkTypeElement> linkTypes = new JSMap<PlanLinkTypeElement>();
		// Create one PlanLinkTypeElement for each distinct link type of the service providers
		for (ICALMServiceProvider serviceProvider : serviceProviders) {
			String linkTypeId = serviceProvider.getLinkType().getItemId();
			// The first provider for a link type wins. Example: with providers A, B and C, where A
			// and C share a type, two elements result, built from A and B.
			if (!linkTypes.contains(linkTypeId)) {
				PlanLinkTypeElement planLinkTypeElement = PlanLinkTypeElement.createFromServiceProvider(serviceProvider);
				fPlanLinkTypeElements.push(planLinkTypeElement);
				linkTypes.put(linkTypeId, planLinkTypeElement);
			}
		}

		// Create a PlanLinkElement for each reference whose link type is known
		IReference[] references = ((IReferences) planModel.getAttributeValue(IResolvedPlan.PLAN_LINKS)).getReferences();
		for (IReference reference : references) {
			// References whose link type matches no provider are left out of the tree but stay in
			// the model.
			PlanLinkTypeElement planLinkTypeElement = linkTypes.get(reference.getLink().getLinkType().getItemId());
			if (planLinkTypeElement != null) {
				PlanLinkElement planLinkElement = PlanLinkElementsManager.createFromReference(planLinkTypeElement, reference);			
				fPlanLinkElements.push(planLinkElement);
			}
		}
	}
	
	/**
	 * Get the plan model from this adapter
	 */
	public IPlanModel getPlanModel() {
		return fPlanModel;
	}
	
	/**
	 * Defined by parent interface.
	 */
	@Override
	public String getIdentifier() {
		return "PlanLinksRootElement"; //$NON-NLS-1$
	}

	/**
	 * Get Label for the root of the tree 
	 */
	public String getLabel() {
		// the label is taken from the resolved plan
		return  ((IResolvedPlan)fPlanModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getLabel();
	}
	
	/**
	 * Add the given PlanlinkTypeElement instance to be the list of root elements
	 * @param linkType	The PlanLinkTypeElement that represents a kind of link
	 */
	public void addLinkType(PlanLinkTypeElement linkType) {
		fPlanLinkTypeElements.push(linkType);
	}
	
	/**
	 * 
	 * @param link	The PlanLinkElement that represents a reference to add to the plan and to the model
	 * @return 	true if the link was added to the plan and the plan model 
	 * 			and false if the link instance already exists in the plan
	 */
	public boolean addLink(PlanLinkElement link) {
		// The finally block clears the flag on every exit, including early returns and exceptions.
		// Listeners are not notified.
		try {
			fIsInUpdate = true;
			// A link without a reference is never added.
			if (link.getReference() == null) {
				return false;
			}
			for (int i = 0; i< fPlanLinkElements.length; i++) {
				PlanLinkElement curr = fPlanLinkElements.get(i);
				// Duplicates are found with isEqual by a linear scan of the current links.
				if (link.isEqual(curr)) {
					return false;
				}
			}
			
			fPlanLinkElements.push(link);
			
			IReferences references = (IReferences) fPlanModel.getAttributeValue(IResolvedPlan.PLAN_LINKS);
			// The result of add is written back as the new attribute value.
			IReferences newReferences = references.add(link.getReference());
			fPlanModel.setAttributeValue(IResolvedPlan.PLAN_LINKS, newReferences);
			
			return true;
		} finally {
			fIsInUpdate = false;
		}
	}
	
	/**
	 * Remove the given PlanLinkElement instance from the array of PlanLinkElements
	 * @param link	The PlanLinkElement that represents  a reference to remove from the plan and from the model
	 * 
	 */
	public void removeLink(PlanLinkElement link) {
		try {
			fIsInUpdate = true;
			if (link.getReference() == null) {
				return;
			}
			
			// Identity lookup. A link not in the array leaves the model unchanged.
			int indexOf = fPlanLinkElements.indexOf(link);
			if (indexOf != -1) {
				IReferences references = (IReferences) fPlanModel.getAttributeValue(IResolvedPlan.PLAN_LINKS);
				IReferences newReferences = references.remove(link.getReference());
				fPlanModel.setAttributeValue(IResolvedPlan.PLAN_LINKS, newReferences);
	
				// The model is updated first, then the element is removed from the local array.
				fPlanLinkElements.splice(indexOf, 1);
			}
		} finally {
			fIsInUpdate = false;
		}
	}
	
	/**
	 * 
	 * @return 	An array of all the PlanLinkTypeElements that exists in the plan
	 */
	public PlanLinkTypeElement[] getLinkTypes() {
		return fPlanLinkTypeElements.toArray();
	}
	
	/**
	 * 
	 * @return The search result holding the related plans
	 */
	public SearchResult getRelatedPlans() {
		return fRelatedPlans;
	}
	
	/**
	 * 
	 * @return 	An array of all the PlanLinkElements that exists on the plan
	 */
	public PlanLinkElement[] getLinks() {
		return fPlanLinkElements.toArray();
	}
	
	/**
	 * 
	 * @param linkTypeId 	The link type ID of the link type requested
	 * @return	The PlanLinkTypeElement instance that matches the link type ID 
	 * 			or null if no link type has that ID
	 */
	public PlanLinkTypeElement getLinkType (String linkTypeId) {
		for (int i = 0; i < fPlanLinkTypeElements.length; i++) {
			// Returns the first link type whose identifier matches.
			if (fPlanLinkTypeElements.get(i).getIdentifier() == linkTypeId) {
				return fPlanLinkTypeElements.get(i);
			}
		}
		
		return null;
	}

	/**
	 * Actually loads children under the link element passed in, generating 
	 * appropriate events to both trigger and untrigger the update listeners 
	 * 
	 * @param planLinkElement PlanLinkElement indicating which parent should load
	 * @param loadCallBack callback implementation
	 * @param errCallBack error callback implementation
	 */
	public void loadChildren(final PlanLinkElement planLinkElement,
			PlanLinkElement.ILoadChildrenCallback loadCallBack, PlanLinkElement.ILoadChildrenErrCallback errCallBack) {
		
		// The flag is raised and listeners are told before loading starts.
		fIsInUpdate = true;
		triggerUpdateListeners(planLinkElement);
		
		PlanLinkElement.ILoadChildrenCallback completeUpdate = new PlanLinkElement.ILoadChildrenCallback() {
			
			@Override
			public void onLoadChildrenCompleted(PlanLinkElement parent) {
				fIsInUpdate = false;
				triggerUpdateListeners(planLinkElement);
			}
		};
		
		PlanLinkElement.ILoadChildrenErrCallback cancelUpdate = new PlanLinkElement.ILoadChildrenErrCallback() {
			
			@Override
			public void onError(TeamRepositoryException error) {
				fIsInUpdate = false;
				triggerUpdateListeners(planLinkElement);
			}
		};

		// Both the caller's callbacks and the ones that clear the flag are passed, so listeners
		// are notified on success and on error.
		planLinkElement.loadChildren(new PlanLinkElement.ILoadChildrenCallback[]{loadCallBack,completeUpdate},
				new PlanLinkElement.ILoadChildrenErrCallback[]{errCallBack,cancelUpdate});
	}
	
	/**
	 * Clears the flag and notifies listeners whether or not loading had finished.
	 */
	public void stopLoadingChildren(PlanLinkElement planLinkElement) {
		planLinkElement.stopLoading();
		fIsInUpdate = false;
		triggerUpdateListeners(planLinkElement);
	}
	
	public void addUpdateListener(IUpdateListener updateListener) {
		fUpdateListeners.push(updateListener);
	}
	
	private void triggerUpdateListeners(IMappable element) {
		// Listeners receive the current flag, so fIsInUpdate must be set before this call.
		for (IUpdateListener listener : fUpdateListeners.toArray()) {
			listener.onUpdateChange(element, fIsInUpdate);
		}
	}
}
