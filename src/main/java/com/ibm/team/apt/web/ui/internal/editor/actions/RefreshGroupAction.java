/*
 * Reloads from the repository the work items found beneath a group entry of a plan view. The
 * constructor reads the view model once and disables the action for a group without children.
 * handle reads the model again and walks the group to collect refreshable plan items. It asks for
 * confirmation when any of them has unsaved changes, then passes them to the planning client.
 * Success publishes a cache refresh, and failure is shown through the message service.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.ui.structure.IGroupElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.ui.internal.StatusUtil;
import com.ibm.team.apt.web.ui.internal.view.plan.PlanImagePool;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntryVisitor;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReadFunction;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;

import java.util.List;

/**
 * Action to retrieve the latest version of all work items in a group.
 */

public class RefreshGroupAction extends AbstractAction {

	private static final String ID = Types.getName(RefreshGroupAction.class);

	private final IPlanModel fPlanModel;
	private final IServiceProvider fProvider; 
	private final IViewEntry<?> fEntry;
	private final IViewModel fViewModel;
	

	public RefreshGroupAction(final IViewEntry<?> entry, final IViewModel model, IServiceProvider provider) {
		fEntry= entry;
		// The view model's input must be a plan model; it is kept for the refresh call.
		fPlanModel= (IPlanModel)model.getInput();
		fViewModel= model;
		fProvider = provider;
		setIcon(PlanImagePool.REFRESH);
		setCanHandle(true);
		setName("Refresh Work Items");

		/*
		 * The user should not be able to refresh a group of work items if the group is empty
		 */
		model.readModel(new IViewModelReadFunction<Void, RuntimeException>() {
			@Override
			public Void run(IViewModelReader readAccessor)
					throws RuntimeException {
				List<IViewEntry<?>> children = readAccessor.getChildren(fEntry);

				// Only direct children are checked here, so a group whose entries hold no
				// refreshable work item stays enabled, and handle then finds nothing to do.
				if (children.isEmpty()) {
					setCanHandle(false);
				}

				return null;	
			}	
		});

	}
	
	

	/**
	 * Collects, from the entries the reader visits for the given entry, the plan elements that
	 * adapt to a plan item whose work item exists and is not new.
	 */
	public JSArray<IPlanElement> getElementsToRefresh(
			IViewModelReader readAccessor, IViewEntry<?> entry) {
		final JSArray<IPlanElement> elements = new JSArray<IPlanElement>();
		readAccessor.accept(new IViewEntryVisitor() {

			public boolean visit(IViewEntry<?> entry) {
				if (entry.getElement() instanceof IPlanElement) {
					IPlanElement element = (IPlanElement) entry.getElement();
					if (canHandleElement(element))
						elements.push(element);	
				}
				// Returns true for every entry, collected or not, so skipped elements never end
				// the walk.
				return true;
			}
		}, entry);
		return elements;
	}

	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 1;
	}
	
	@Override
	public void handle() {
		
		// Only group entries are handled; any other element makes the call do nothing.
		if ( !(fEntry.getElement() instanceof IGroupElement)) {
			return;
		}

		fViewModel.readModel(new IViewModelReadFunction<Void, RuntimeException>() {

			@Override
			public Void run(IViewModelReader readAccessor)
					throws RuntimeException {
				final JSArray<IPlanElement> entries= getElementsToRefresh(readAccessor, fEntry);
				// When nothing in the group is refreshable, there is no prompt and no request.
				if (entries.length == 0) {
					return null;
				}

				// If there are unsaved changes to any of the elements selected, a confirmation before
				// refreshing is required
				String confirmMessage= "You have unsaved changes in one or more of the work items in the group.\nDo you want to refresh and lose your changes?";
				// The prompt appears only when some element is dirty. Cancelling leaves every
				// element untouched, while accepting lets the refresh discard the unsaved changes.
				if (isDirty(entries) && !(BrowserEnvironment.window.confirm(confirmMessage))) {
					return null;
				}

				IFuture.IResultCallback<Void> resultCallback= new IFuture.IResultCallback<Void>() {		
					@Override
					public void call(Void result) {
						dojo.publish("workitem/cache/refresh", new Object[0]);			
					}		
				};

				IFuture.IResultCallback<Object> errCallback= new IFuture.IResultCallback<Object>() {
					@Override
					public void call(Object error) {
						IMessageService service = fProvider.getService(IMessageService.class);
						service.showMessage(StatusUtil.error(error));
					} 
				};

				Future<Void, Object> future= new Future<Void, Object>();
				future.setCallback(resultCallback);
				future.setErrCallback(errCallback);

				// The request starts inside the read function, but its outcome arrives later
				// through the future's callbacks.
				PlanningClient2.getInstance().refreshItemsInPlan(entries, fPlanModel, future);

				return null;
			}

		});


	}
	
	private boolean canHandleElement(IPlanElement element) {
		// Elements without a plan item adapter are left out.
		IPlanItem planItem= (IPlanItem)element.getAdapter(IPlanItem.class);
		if (planItem == null) {
			return false;
		}

		// Can't handle invalid work items or new work item
		IWorkItem workItem= planItem.getWorkItem();
		if(workItem == null || workItem.isNew()) {
			return false;
		}

		return true;
	}
	
	private boolean isDirty(JSArray<IPlanElement> entries) {

		// Dirty state is read only from elements that are plan items with the DIRTY attribute
		// defined, and the first dirty one ends the search.
		for (IPlanElement planElement : (IPlanElement[]) entries.toArray()) {
			if (planElement.getAdapter(IPlanItem.class) != null) {
				if (planElement.isDefined(IPlanItem.DIRTY)) {
					DirtyAttribute.DirtyAttributes dirtyAttributes = (DirtyAttribute.DirtyAttributes) planElement.getAttributeValue(IPlanItem.DIRTY);
					if (dirtyAttributes.isDirty()) {
						return true;
					}
				}
			}
		}

		return false;
	}
}
