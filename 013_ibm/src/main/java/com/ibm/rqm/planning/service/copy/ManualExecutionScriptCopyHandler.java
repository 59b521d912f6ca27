/*
 * Copies a manual execution script in two phases that share state through a field. During the
 * copy, copyAlways_AfterExecutionScript copies each execution element of the source script's
 * versioned state as a contained item, rebuilds the execution variables and the list of used
 * keywords, and keeps the copied elements. After save, performFinalPostSave recreates the datapool
 * record selection criteria against the datapool linked to the source script and links each copied
 * element to the datapool variables its source element was linked to. The second phase pairs
 * source and copied elements by position, so the first phase must run first on the same instance
 * and both phases must receive the step helpers in the same order.
 */
package com.ibm.rqm.planning.service.copy;

import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.planning.common.IArtifactExecutionVariable;
import com.ibm.rqm.planning.common.IDatapoolParent;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteria;
import com.ibm.rqm.planning.common.IDatapoolRecordSelectionCriteriaHandle;
import com.ibm.rqm.planning.common.IDatapoolVariableHandle;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionElement2Handle;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScript;
import com.ibm.rqm.planning.common.INamedItem;
import com.ibm.rqm.planning.common.model.ManualExecutionScript;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionedExecutionScript;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.IManualExecutionScriptStepLookupService;
import com.ibm.rqm.planning.common.service.rest.IDatapoolRecordSelectionRestService;
import com.ibm.rqm.planning.service.internal.utils.PlanningRestUtil;
import com.ibm.rqm.process.deployment.ICopyContext;
import com.ibm.rqm.process.deployment.ICopyService;
import com.ibm.rqm.process.deployment.ManagedItemCopyHandler;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Copy handler for Test Script
 *
 */
public final class ManualExecutionScriptCopyHandler extends ExecutionScriptCopyHandler<ManualExecutionScript, IManualExecutionScript> {
	
	/**
	 * Copied execution elements in the order of the source step helpers; written by
	 * copyAlways_AfterExecutionScript and read by index in performFinalPostSave, so it holds only
	 * the most recent copy's elements.
	 */
	private List<IExecutionElement2> toItemElement2List;
	
	/**
	 * The script elements are excluded from the generic attribute copy; they are copied separately.
	 * 
	 */
	@Override
	protected boolean isExcludedFromCopy(ICopyContext context, EStructuralFeature attribute) {
		
			// Features are matched by name, so the elements feature never goes through the generic
			// copy; every other feature is decided by the superclass.
			if (PlanningPackage.eINSTANCE.getManualExecutionScript_Elements().getName().equals(attribute.getName())) {
				return true;
			}
		
		return super.isExcludedFromCopy(context, attribute);
	}	
	
	/**
	 * Constructor
	 * 
	 */
	public ManualExecutionScriptCopyHandler() {
		super(IManualExecutionScript.ITEM_TYPE);
		
		// The datapool link from this script, as its source, is registered with conditional
		// behavior; performFinalPostSave later reads the source script's link of the same type to
		// find the datapool.
		this.registerLinkType("com.ibm.rqm.datapool.linkType.executionScript", ManagedItemCopyHandler.Endpoint.SOURCE,ManagedItemCopyHandler.Behavior.CONDITIONAL);
		
		// The script state attribute is registered as deferred with the superclass rather than
		// copied with the other attributes.
		this.registerDeferredAttribute(PlanningPackage.eINSTANCE.getExecutionScript_State());
	}
	
	final String LINK_TYPE_DATAPOOL_VARIALBE_EXECUTION_ELEMENT = "com.ibm.rqm.datapool.linkType.executionElement";
	
	@SuppressWarnings("unchecked")
	@Override
	protected void copyAlways_AfterExecutionScript(ICopyContext context, ManualExecutionScript fromItem, ManualExecutionScript toItem) throws TeamRepositoryException {
		
		ICopyService cpSvc = context.getCopyService();

		List<IExecutionElement2> outputList = new ArrayList<IExecutionElement2>();	
		outputList.clear();

		List<IExecutionElement2> executionElementList = new ArrayList<IExecutionElement2>();
		

		// Each helper gives an element's item id and the state id it had in the source script's
		// versioned state.
		List<IExecutionElement2Helper> currentElem2Helpers = getExecutionElement2HelperByManualScript(
				context, fromItem);
		for (IExecutionElement2Helper currElem2helper : currentElem2Helpers) {
			IExecutionElement2Handle elem2handle = currElem2helper.getElement2();
			UUID elem2StateId = currElem2helper.getElement2StateIdentifier();
			// A state handle fetches the element as it was in that script version, not its current
			// state; getStateHandle returns null when either id string is empty.
			IExecutionElement2Handle elem2StateHandle = (IExecutionElement2Handle)getStateHandle(IExecutionElement2.ITEM_TYPE, elem2handle.getItemId().getUuidValue(), elem2StateId.getUuidValue());
			IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
			IExecutionElement2 element = (IExecutionElement2)rSvc.fetchState(elem2StateHandle, null);
			
			// keyword elements are copied with an empty context element list, which is restored afterwards
			if(element.getKeyword()!=null && (!context.isSameProjectArea()||context.isDeepCopy())){
				// Only for keyword elements in a cross-project or deep copy: the context list is
				// saved and emptied, and after the copy the saved entries are put back in front.
				// Example: the context list holds [A, B] and copying adds C, giving [C] and then
				// [A, B, C].
				executionElementList.addAll(context.getExecutionElement2List());
				context.getExecutionElement2List().clear();
			}
			// Appending in helper order lets performFinalPostSave pair each copy with its source
			// by index.
			IExecutionElement2 output = (IExecutionElement2) cpSvc.copyContainedItem(element, context);
			if(element.getKeyword()!=null && (!context.isSameProjectArea()||context.isDeepCopy())){
				context.getExecutionElement2List().addAll(0, executionElementList);
			}
			outputList.add(output);
		}
		// The target's variables are always cleared; only a copy within the same project area gets
		// copies of the source variables, so a cross-project copy ends with none.
		List<IArtifactExecutionVariable> copiedExecutionVariables = toItem.getExecutionVariables();
		copiedExecutionVariables.clear();
		if (context.isSameProjectArea()) {
			for (Object variable : fromItem.getExecutionVariables()) {
				copiedExecutionVariables.add((IArtifactExecutionVariable)cpSvc.copyHelper((IArtifactExecutionVariable)variable, context));
			}
		}
		// For cross-project or deep copies the used keywords are rebuilt from the copied elements,
		// one entry per keyword item id. Example: elements using keywords K1, K2, K1 give [K1,
		// K2].
		if (!context.isSameProjectArea() || context.isDeepCopy()) {
			List<IItemHandle> usedKeywords = toItem.getUsedKeywords();
			usedKeywords.clear();
			boolean keywordAlreadyAdded;
			for (IExecutionElement2Handle handle : outputList) {
				IExecutionElement2 elemI = (IExecutionElement2)handle.getFullState();
				// A handle without full state is fetched complete from the repository before its
				// keyword is read.
				if(elemI == null){
					elemI = (IExecutionElement2) context.getRepoService().fetchItem(handle,IRepositoryItemService.COMPLETE);
				}
				IItemHandle keyword = elemI.getKeyword();
				if (keyword != null){
					keywordAlreadyAdded = false;
					for(IItemHandle keywordHandle: usedKeywords){
						if (keyword.getItemId().equals(keywordHandle.getItemId())){
							keywordAlreadyAdded = true;
							break;
						}
					}					
					if(!keywordAlreadyAdded){
						usedKeywords.add(keyword);
					}
				}
				
			}
		}
		
		toItemElement2List = outputList;
		
	}
	
	/**
	 * Recreates the datapool record selection criteria for the copied script and links
	 * the copied execution elements to the matching datapool variables.
	 */
	@Override
	protected void performFinalPostSave(ICopyContext context, ManualExecutionScript fromItem, ManualExecutionScript toItem) throws TeamRepositoryException {
		
		IRepositoryItemService rSvc = context.getRepoService();
		ILinkService lnSvc = context.getLinkService();
		ILinkServiceLibrary lnSvcLib = context.getLinkServiceLibrary();
		String dpVarName = null;
		ILink link;
		ILinkQueryPage page;
		ILinkQueryPage dpVarLinkspage;
		// Nothing is recreated unless the copy has selection criteria set and non-null; the source
		// criteria supply both the variable name and the value.
		if (toItem.isSetDatapoolRecordSelectionCriteria()) {
			IDatapoolRecordSelectionCriteriaHandle toDrsHandle = toItem.getDatapoolRecordSelectionCriteria();
			if(toDrsHandle!=null){
				IDatapoolRecordSelectionCriteriaHandle fromDrsHandle = fromItem.getDatapoolRecordSelectionCriteria();
				IDatapoolRecordSelectionCriteria fromDrs = (IDatapoolRecordSelectionCriteria) rSvc.fetchItem(fromDrsHandle, null);

				// The variable is carried over by name, because the copy is matched to a variable
				// of the datapool by name, not by id.
				dpVarName = PlanningRestUtil.getDatapoolvariableName(rSvc, fromDrs.getDatapoolVariable());
				
				IReference sourceRef = IReferenceFactory.INSTANCE.createReferenceToItem(fromItem.getItemHandle());
				page = lnSvcLib.findLinks("com.ibm.rqm.datapool.linkType.executionScript",sourceRef);
				
				Iterator<ILink> iter = page.getAllLinksFromHereOn().iterator();
				// Only the first datapool link of the source script is used.
				if ( iter.hasNext() ) {
					link = iter.next();
					IItemHandle dpHandle = (IItemHandle)link.getTargetRef().resolve();
					if (dpHandle != null) {
						
						// A null result, no same-named variable, leaves the copied criteria and
						// element links unchanged.
						UUID dpVarID = findDatapoolVariableByDPAndName(rSvc, dpHandle, dpVarName);						
						if(dpVarID != null){
						IDatapoolRecordSelectionRestService drsSvc = (IDatapoolRecordSelectionRestService)getService(IDatapoolRecordSelectionRestService.class);
						// New criteria are posted for the datapool and the matched variable with
						// the source value, then set on the copy.
						IDatapoolRecordSelectionCriteriaHandle drsc = drsSvc.postDatapoolRecordSelectionCriteria(dpHandle.getItemId(), dpVarID, fromDrs.getValue());
							if(drsc!=null){
								toItem.setDatapoolRecordSelectionCriteria(drsc);
									
								// Helpers are fetched again from the source; their order must
								// match toItemElement2List, since elemIndex pairs them.
								List<IExecutionElement2Helper> fromElemHelpers = getExecutionElement2HelperByManualScript(
										context, fromItem);
								int elemIndex =0;
								for (IExecutionElement2Helper fromElemHelper:fromElemHelpers){
				 					IReference fromElemRef = IReferenceFactory.INSTANCE.createReferenceToItem(fromElemHelper.getElement2());
				 					dpVarLinkspage = lnSvcLib.findLinksBySource("com.ibm.rqm.datapool.linkType.executionElement",fromElemRef);
									Iterator<ILink> dpVarIter = dpVarLinkspage.getAllLinksFromHereOn().iterator();			
				 					while(dpVarIter.hasNext()){
				 						ILink dpVarLink = dpVarIter.next();
										IItemHandle dpVarHandle = (IItemHandle) dpVarLink.getTargetRef().resolve();
										if (dpVarHandle != null) {
											// Each variable linked to a source element is resolved
											// by name within the same datapool, and the copied
											// element at the same index gets a new link to it,
											// saved in the current transaction.
											dpVarName = PlanningRestUtil.getDatapoolvariableName(rSvc, dpVarHandle);
											dpVarID = findDatapoolVariableByDPAndName(rSvc, dpHandle, dpVarName);
											IItemHandle dpVarH = IKeyword.ITEM_TYPE.createItemHandle(dpVarID,null);
											IReference dpVarRef = IReferenceFactory.INSTANCE.createReferenceToItem(dpVarH);
				 							IReference toElemRef = IReferenceFactory.INSTANCE.createReferenceToItem(toItemElement2List.get(elemIndex));
											ILink newLnk = lnSvcLib.createLink("com.ibm.rqm.datapool.linkType.executionElement",toElemRef, dpVarRef);
											lnSvc.saveAuditableLinkInTxn(newLnk);
										}
				 					}
				 				// The index advances for every source element, linked or not,
				 				// keeping the pairing aligned.
				 				elemIndex++;
				 				}
				 				
				 			}
				 		}
					}
				}
			} 
		}
	}

	/**
	 * Scans the datapool's variables in order, fetching each one, and returns the item id of the
	 * first whose name equals the given name; returns null for a null handle, a datapool that is
	 * not fetched, or no match.
	 */
	private UUID findDatapoolVariableByDPAndName(IRepositoryItemService rSvc,
			IItemHandle dpHandle, String name) throws TeamRepositoryException {

		if (dpHandle == null) {
			return null;
		}

		IDatapoolParent dp = (IDatapoolParent) rSvc.fetchItem(dpHandle, null);
		if (dp != null) {

			for (Object variable : dp.getVariables()) {
				IDatapoolVariableHandle dpVarHandle = (IDatapoolVariableHandle) variable;

				INamedItem dpVar = (INamedItem) rSvc.fetchItem(dpVarHandle,
						null);
				if (dpVar.getName().equals(name)) {
					return dpVarHandle.getItemId();
				}
			}
		}
		return null;
	}
	
	/**
	 * Step helpers must come from the versioned script's state id. The versioned script being
	 * copied is taken from the copy context; if that throws any exception, the current versioned
	 * state of the script is looked up through the execution script service instead.
	 */
	private List<IExecutionElement2Helper> getExecutionElement2HelperByManualScript(
			ICopyContext context, ManualExecutionScript script) throws TeamRepositoryException {
		Object vesObj = null;
		List<IExecutionElement2Helper> currentElem2Helpers = null;
		try {
			vesObj = context.getCurrentSourceItemCopy(VersionedExecutionScript.class);
			// the state id is important here, use the state id of versioned script. 
			currentElem2Helpers = ((IManualExecutionScriptStepLookupService)getService(IManualExecutionScriptStepLookupService.class)).getScriptStepHelpers(script, ((VersionedExecutionScript)vesObj).getVersionStateId());
		} catch (Exception e) {
			IExecutionScriptService service = (IExecutionScriptService)getService(IExecutionScriptService.class);
			vesObj = service.findVersionedTestScriptCurrentState((IExecutionScriptHandle)script.getItemHandle(), false);			
			currentElem2Helpers =  ((IManualExecutionScriptStepLookupService)getService(IManualExecutionScriptStepLookupService.class)).getScriptStepHelpers(script, ((VersionedExecutionScript)vesObj).getVersionStateId());
		}	
		return currentElem2Helpers;
	}
	
	/**
	 * Builds a handle of the given type carrying both item and state ids, parsed from their string
	 * forms; returns null when either string is null or empty, and no handle is built then.
	 */
	private IItemHandle getStateHandle(IItemType itemType, String itemId, String stateId) {
		IItemHandle stateHandle = null;
		if (itemId != null && itemId.length() != 0 && stateId != null && stateId.length() != 0) {
			UUID _itemId = UUID.valueOf(itemId);
			UUID _stateId = UUID.valueOf(stateId);
			stateHandle = itemType.createItemHandle(
					_itemId, _stateId);		
		}
		
		return stateHandle;
	}
}
