/*
 * Removes a predecessor or depends-on link between two selected plan elements in a plan view,
 * where one of the two must be the row element this action was built for. canHandle re-reads the
 * selection into fSelectedElements and records in fAttributeDefined whether the link attribute is
 * already loaded, and handle relies on both, so canHandle must run before handle. The process
 * nature's "processType" property picks schedule predecessors for "traditional" and depends-on for
 * "agile". A loaded attribute is edited at once; otherwise the plan model initializes it first and
 * the removal runs in a future callback.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IProjectConfiguration;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IProcessNature;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.util.References;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.ImageClient;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

public class RemoveDependencyAction extends AbstractAction { 	
	
	/**
	 * Module-relative icon path, turned into the action's icon URL by ImageClient in the
	 * constructor.
	 */
	@InitializeInPrototype
	private String fIconUrl = dojo.moduleUrl(
					"com.ibm.team.apt.web.ui", 
					"internal/view/plan/images/delete-dependency.gif");		
	
	public static final String ID = Types.getName(RemoveDependencyAction.class);	   
    private IViewModel fViewModel;
	private IPlanElement fPlanElement;
	private IViewEntry<?> fViewEntry;
	/**
	 * Set by _updateActionTitle during construction and read again by every later processType
	 * check.
	 */
	IProjectConfiguration  fProjConfig;
	IProcessNature fProcNature;
	private int fSelectedWorkitemNum = 0;	
	private List<IViewEntry<?>> fSelectedElements;
	/**
	 * Written by checkForExistingDependency during canHandle and read by removeDependency to
	 * choose between direct removal and loading first.
	 */
	private boolean fAttributeDefined = false;
	
	/**
	 * The row element is cast to IPlanElement here and kept as the reference point for matching
	 * the selection by ID.
	 */
	public RemoveDependencyAction(IViewEntry<?> rowEntry) {
		fViewEntry = rowEntry;
		fViewModel = rowEntry.getModel();
		fPlanElement = (IPlanElement)fViewEntry.getElement();
		this.setIconUrl(ImageClient.getImageUrl(fIconUrl));
		_updateActionTitle();
	}	
	
    /**
     * The title is fixed once at construction; a processType other than the two known values
     * leaves the name unset.
     */
    private void _updateActionTitle() {
		fProjConfig = PlanningClient2.getInstance().getProjectConfiguration();
		fProcNature =  fProjConfig.getProcessNature();
		if (fProcNature.getProperty("processType") == "traditional")
			this.setName("Delete Predecessor Link");
		else if (fProcNature.getProperty("processType") == "agile")    
			this.setName("Delete Depends On Link");	
    }

	@Override
	public boolean canHandle() {
		if(!(this.fViewEntry.getElement() instanceof IPlanElement)) {
			return false;
		}else{
			return !disableRemoveAction();
		}
			
	}

	@Override
	public String getId() {
		return ID;
	}

	/**
	 * Whichever selected element has the row element's ID is treated as the successor and the
	 * other as its predecessor, e.g. selection [row item, item B] calls removeDependency(B, row
	 * item); if neither matches, nothing happens.
	 */
	public void handle() {
		IPlanElement firstElement = (IPlanElement) fSelectedElements.get(0).getElement();
		IPlanElement secondElement = (IPlanElement) fSelectedElements.get(1).getElement();
		if (firstElement.getAttributeValue(IPlanItem.ID) ==
			fPlanElement.getAttributeValue(IPlanItem.ID)) {
			removeDependency(secondElement, firstElement);
		}
		else if (secondElement.getAttributeValue(IPlanItem.ID) ==
				 fPlanElement.getAttributeValue(IPlanItem.ID)) {
			removeDependency(firstElement, secondElement);
		}			
	}
	
	/**
	 * Any processType besides "traditional" or "agile" removes nothing.
	 */
	private void removeDependency(final IPlanElement predecessor, final IPlanElement successor) {
        if (fProcNature.getProperty("processType") == "traditional") {
        	if (fAttributeDefined) {		
        		removeReference (IPlanItem.SCHEDULE_PREDECESSORS, predecessor, successor);
        	}
        	else {
	        	loadAndRemoveReference (IPlanItem.SCHEDULE_PREDECESSORS, predecessor, successor);
        	}
        }
        else if (fProcNature.getProperty("processType") == "agile") {
        	if (fAttributeDefined) {		
        		removeReference (IPlanItem.DEPENDS_ON_WORKITEM, predecessor, successor);
        	}
        	else {
	        	loadAndRemoveReference (IPlanItem.DEPENDS_ON_WORKITEM, predecessor, successor);
        	} 		 	
        }
	}

	private void removeReference (final IPlanningAttributeIdentifier reference, 
									 final IPlanElement predecessor, 
									 final IPlanElement successor) {
		// The link is stored on the successor's attribute; a null value is treated as an empty
		// reference set so the lookup below still works.
		IReferences predRef = (IReferences) successor.getAttributeValue(reference);
		if (predRef == null) {
			predRef = new References(null, null, null);
		}
		// The model is updated only when a link to the predecessor's item was found; otherwise the
		// user is alerted instead.
		IReference oldReference  = predRef.findReference(((PlanElement)predecessor).getItem());
		IReferences newReferences = predRef.remove(oldReference);
		
		// now update the model.
		if (oldReference != null)
			successor.setAttributeValue(reference, newReferences);
		else
			BrowserEnvironment.window.alert("No Predecessor or Depends On link found for the work item.");			
	}
	
	private void loadAndRemoveReference (final IPlanningAttributeIdentifier reference, 
										 final IPlanElement predecessor, 
										 final IPlanElement successor) {
		// Both callbacks are attached before initialize is called so the result or error is
		// handled once loading finishes.
		IFuture<Void, Object> future= new Future();
		future.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result){
				removeReference(reference, predecessor, successor);
				
			}
		});
		future.setErrCallback(new IFuture.IResultCallback<Object>() {
			public void call(Object result){
				BrowserEnvironment.window.alert("Failed to delete dependency.");
			}
		});
		// load the attribute first; the reference is removed in the callback
		IPlanElement elementsToBeInitialized[] = new IPlanElement[]{predecessor, successor};
		((IPlanElement)fPlanElement).getPlanModel().initialize(new IPlanningAttributeIdentifier[]{reference}, elementsToBeInitialized, future, new Flag[0]);
	}	

	public int getStyle () {
		return 1;
	}		
	
	private boolean disableRemoveAction() {
		return !metTwoItemsCriteria() ;
	}
	
	private boolean metTwoItemsCriteria() {
		
		// The selection is refreshed on every canHandle call and cached for handle, which reads
		// the same two entries.
		fSelectedElements = fViewModel.getSelectedEntries();
		fSelectedWorkitemNum = fSelectedElements.size();
		if(fSelectedElements == null || fSelectedWorkitemNum !=2)
			return false;
			
		IPlanElement firstElement = (IPlanElement) fSelectedElements.get(0).getElement();
		IPlanElement secondElement = (IPlanElement) fSelectedElements.get(1).getElement();
		// Uses the same ID matching as handle, so enabling and executing agree on which element is
		// the successor.
		if (firstElement.getAttributeValue(IPlanItem.ID) ==
			fPlanElement.getAttributeValue(IPlanItem.ID)) {
			return checkForExistingDependency (secondElement, firstElement);
		}
		else if (secondElement.getAttributeValue(IPlanItem.ID) ==
				 fPlanElement.getAttributeValue(IPlanItem.ID)) {
			return checkForExistingDependency (firstElement, secondElement);
		}
		else
			return false;
	}
	
		//check if there is an existing dependency before enabling the delete button
	private boolean checkForExistingDependency (final IPlanElement predecessor, final IPlanElement successor) {
        if (fProcNature.getProperty("processType") == "traditional") {
        	// An attribute that is not loaded yet enables the action without checking;
        	// removeReference later alerts if no link turns out to exist.
        	if (!successor.isDefined(IPlanItem.SCHEDULE_PREDECESSORS)) {
        		fAttributeDefined = false; // need to populate the attribute later on
        		return true;			//continue if SchedulePredecessors not yet defined
        	}
        	else {
        		fAttributeDefined = true;
				IReferences predRef = (IReferences) successor.getAttributeValue(IPlanItem.SCHEDULE_PREDECESSORS);
				if (predRef == null) {
					predRef = new References(null, null, null);
				}
				IReference oldReference  = predRef.findReference(((PlanElement)predecessor).getItem());
				if (oldReference != null) {
					return true;
				}
			}
		}
        else if (fProcNature.getProperty("processType") == "agile") {
        	if (!successor.isDefined(IPlanItem.DEPENDS_ON_WORKITEM)) {
        		fAttributeDefined = false; // need to populate the attribute later on
        		return true;			//continue if DependsOn not yet defined
        	}
        	else {
        		fAttributeDefined = true;
				IReferences predRef = (IReferences) successor.getAttributeValue(IPlanItem.DEPENDS_ON_WORKITEM);
				if (predRef == null) {
					predRef = new References(null, null, null);
				}
				IReference oldReference  = predRef.findReference(((PlanElement)predecessor).getItem());
				if (oldReference != null) {
					return true;
				}
			}					
		}
        // Reached when the attribute is loaded but holds no link to the predecessor, or when
        // processType is unrecognized, which disables the action.
        return false;			
	}
}
