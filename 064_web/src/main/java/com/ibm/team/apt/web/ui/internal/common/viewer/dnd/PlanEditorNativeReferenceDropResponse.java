/*
 * Turns a native browser drop of work item links into a plan change. The drop data's URL list is
 * parsed into a DragAndDropCollection, which is kept in a field so getCollection can hand it out
 * afterwards. apply then runs a chain of checks, and any failed check stops the drop with a user
 * notification. Only when every check passes does apply hand the plan model, target entry,
 * location, callbacks and this response itself to NativeDropReferenceWorkItemCreator.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.dnd;

import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.IMappable;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.planning.IPlanRecord;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.api.common.process.IProjectArea;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.web.client.PlanningUtil;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.DropStatusNotifier;
import com.ibm.team.apt.web.ui.internal.util.DragAndDropCollection;
import com.ibm.team.apt.web.ui.internal.util.DragAndDropContentsException;
import com.ibm.team.apt.web.ui.internal.util.DragDropUtil;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.tags.PrimaryLocationTag;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.util.JsonIO;

public class PlanEditorNativeReferenceDropResponse extends DojoObject implements IDropResponse {

    private final NativeDragData fDragData;
    private final IModificationPolicy.Location fLocation;
    /**
     * Null until apply has parsed the drop data, and left null if parsing throws.
     */
    private DragAndDropCollection fDragAndDropCollection;
	private final DropStatusNotifier fNotifier;

    public PlanEditorNativeReferenceDropResponse(NativeDragData dragData, IModificationPolicy.Location location, DropStatusNotifier dropStatusNotifier) {
        fDragData = dragData;
        fLocation = location;
        fNotifier = dropStatusNotifier;
    }

    /**
     * The same constant for every drop, whatever the location or data.
     */
    public int getOperation() {
        return 1;
    }

    /**
     * Maps the drop location to a feedback code: After gives 4, Before 2, Child 1, and any other
     * location 0.
     */
    public int getFeedback() {
        switch (fLocation) {
            case After: {
                return 4;
            }
            case Before: {
                return 2;
            }
            case Child: {
                return 1;
            }
            default: {
                return 0;
            }
        }
    }

    public Object getData() {
        return fDragData;
    }

    public IModificationPolicy.Location getLocation() {
        return fLocation;
    }

    public boolean apply(final IViewEntry<? extends IMappable> viewEntry, PlanModel planModel, IModificationPolicy modificationPolicy,
            ViewModel model, IPlanningAttributeDependent planningAttributeDependent, IProgressService progressService, IFuture.IResultCallback<Void> finishedCallback) {
    	// These casts run before the try block, so a failure here propagates instead of becoming a
    	// drop notification.
    	IPlanRecord planRecord = (IPlanRecord) planModel.getItem();
    	IProjectArea localProjectArea = (IProjectArea) planRecord.getProjectArea();
    	try {
			// Parsing can throw; a DragAndDropContentsException carries its own user message,
			// which the catch block below shows as is.
			fDragAndDropCollection =  DragAndDropCollection.initializeFromMozUrls(DragDropUtil.getUrlListString(fDragData.getDataTransfer()));
			// Checks run in a fixed order and the first failure wins, so a dirty item from another
			// project area reports only the project area message.
			if (!localProjectArea.getItemId().equals(fDragAndDropCollection.getCommonProjectAreaId())) {
				fNotifier.showDropNotification("Work items from different project areas cannot be moved to the plan.");
				return false;
			} else if (fDragAndDropCollection.containsDirtyItems()) {
				fNotifier.showDropNotification("Work items with unsaved changes cannot be moved to the plan.");
				return false;
			} else if (fDragAndDropCollection.containsOutplacedItems()) {
				fNotifier.showDropNotification("Outplaced items cannot be moved to the plan.");
				return false;
			} else if (viewEntry != null && isDropToOutplaced(viewEntry, model)) {
	        	fNotifier.showDropNotification("Children cannot be added to outplaced items."); 
	        	return false;
	        }
			// Passing this gives the creator access to the parsed collection and the drag data
			// through this response's getters.
			NativeDropReferenceWorkItemCreator.create(planModel,
				viewEntry,
				model, 
				planningAttributeDependent, 
				this, 
				modificationPolicy, 
				getLocation(),
				progressService,
				finishedCallback,
				fNotifier);
			
	        // True means every check passed and the work, together with finishedCallback, was
	        // handed to the creator.
	        return true;
		} catch (Exception e) {
			if (PlanningUtil.isDebugMode()) {
				Console.debug(NLS.bind("Error handling native drop: ${0}", JsonIO.stringify(e))); 
			}
			// Any exception other than DragAndDropContentsException shows a generic message
			// instead of its own text.
			String message = e instanceof DragAndDropContentsException ? e.getMessage()
					: "Only work items from plans can be moved to a plan.";
			fNotifier.showDropNotification(message);
			return false;
		}
    }
    
    /**
     * Checks whether the drop targets an outplaced plan element: the entry itself for
     * child drops, otherwise the entry's parent.
     */
    private boolean isDropToOutplaced(final IViewEntry<? extends IMappable> viewEntry, ViewModel model) {
    	boolean value = false;
		if (getLocation() == IModificationPolicy.Location.Child) {
			// For a Child drop the target row itself is checked: it counts as outplaced when it
			// holds a plan element without the primary location tag.
			return viewEntry.getElement() instanceof IPlanElement && !viewEntry.hasTag(PrimaryLocationTag.INSTANCE);  
		} else {
			// Before and After drops land under the row's parent, which is only reachable through
			// a model read.
			value = (Boolean) model.readModel(new IViewModelReadFunction<Boolean,RuntimeException>() {
				public Boolean run(IViewModelReader readAccessor) throws RuntimeException {
					IViewEntry<?> parentEntry = readAccessor.getParent(viewEntry);
					// A row without a parent is never reported as outplaced.
					if (parentEntry != null && parentEntry.getElement() instanceof IPlanElement && !parentEntry.hasTag(PrimaryLocationTag.INSTANCE)) {
						return true;
					}
					return false;
				}
			});
		}
		return value;
	}

	public DragAndDropCollection getCollection() {
		return fDragAndDropCollection; 
	}

}
