/*
 * Renders a plan group as a grid row that also accepts references dragged in from outside the
 * viewer, turning them into children of the group through the plan model. canDrop decides whether
 * such a native drop applies and returns a special response. drop recognizes that response and
 * applies it, and hands every other drag and drop to GridRow.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IEntryColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridRow;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IGridGadgetFactory;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;

public class PlanGroupRow extends GridRow {

	/**
	 * May be null; native drops are then refused here and left to GridRow.
	 */
	private final IPlanModel fPlanModel;
    /**
     * Source of the progress service used when applying a drop; may be null.
     */
    private final IServiceProvider fServiceProvider;
    private final IPlanningAttributeDependent fAttributeDependent;
    private final DropStatusNotifier fDropStatusNotifier;
	
	public PlanGroupRow(IViewEntry<IGroupElement> entry,
						IEntryColumn entryColumn,
						IViewModelReader readAccessor,
						IGridGadgetFactory gadgetFactory,
						GridViewer viewer, IPlanModel planModel, IServiceProvider serviceProvider, IPlanningAttributeDependent attributeDependent, DropStatusNotifier dropStatusNotifier)
	{
		super(entry, entryColumn, readAccessor, gadgetFactory, viewer);
		fPlanModel = planModel;
        fServiceProvider = serviceProvider;
        fAttributeDependent = attributeDependent;
		fDropStatusNotifier = dropStatusNotifier;
	}
	
	@Override
	public IDropResponse canDrop(DropEvent event)
	{		
		// A drag counts as external when it carries native drag data and this viewer did not start
		// a native drag itself; internal drags take the regular GridRow path.
		boolean externalNativeDrag = ((event.dragData instanceof NativeDragData) && !((GridViewer)fViewer).isPerformingNativeDrag());
		if (externalNativeDrag && fPlanModel != null) {
		    // The response targets the child location, so dropped references become children of
		    // this group, and it reports status through the notifier passed in.
		    return new PlanEditorNativeReferenceDropResponse((NativeDragData) event.dragData, IModificationPolicy.Location.Child, fDropStatusNotifier);
		} 
		
		return super.canDrop(event);
	}
	
	@Override
    public boolean drop(IDropResponse dropResponse)
    {
        // Only responses produced by canDrop above take this path; the plan model and view model
        // are cast to the concrete classes handed to apply.
        if(dropResponse instanceof PlanEditorNativeReferenceDropResponse) {
            PlanModel thisPlanModel = (PlanModel)fPlanModel;
            return ((PlanEditorNativeReferenceDropResponse) dropResponse).apply(fViewEntry, thisPlanModel, getModificationPolicy(), 
                                                                                (ViewModel) ((GridViewer) fViewer).getViewModel(), 
                                                                                fAttributeDependent, getService(IProgressService.class),
                                                                                null);
        } 
            
        return super.drop(dropResponse);
    }
	
	/**
	 * Returns null instead of failing when no provider was given, so apply then receives a null
	 * progress service.
	 */
	private <T> T getService(Class<T> service){        
        return fServiceProvider == null ? null : (T) fServiceProvider.getService(service);
    }

}
