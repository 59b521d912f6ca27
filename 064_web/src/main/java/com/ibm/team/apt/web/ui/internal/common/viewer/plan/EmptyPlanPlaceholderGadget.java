/*
 * Builds the placeholder shown in a plan grid that has no work items: a box with getting-started
 * text and a drop-down button for a work item menu action, placed inside the second list item. It
 * also acts as a drop target, so native drag data dropped on the box is applied to the plan model
 * and the view model. The button is only assigned in doCreate, so doDestroy expects doCreate to
 * have run first. The plan model, the planning attribute dependent and the service provider are
 * shared by the button's action and the drop handling.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.api.common.planning.IProgressService;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.web.ui.internal.common.viewer.dnd.PlanEditorNativeReferenceDropResponse;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.essentials.IModificationPolicy;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.DropEvent;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropTarget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.NativeDragData;
import com.ibm.team.rtc.foundation.web.ui.model.ViewModel;
import com.ibm.team.rtc.foundation.web.ui.widgets.DropDownButton;

public class EmptyPlanPlaceholderGadget extends GridGadget implements
		IDropTarget {

	/**
	 * Element the placeholder div is appended to; the gadget builds its DOM inside this node, not
	 * inside its own node.
	 */
	private final HTMLElement fParent;
	private final IPlanModel fPlanModel;
	/**
	 * May be null; canDrop accepts nothing when it is.
	 */
	private final IPlanningAttributeDependent fPlanningAttributeDependent;
	private final IServiceProvider fServiceProvider;
	private final DropStatusNotifier fDropStatusNotifier;

	private HTMLElement fPlaceholderDiv;
	/**
	 * Assigned in doCreate and destroyed in doDestroy.
	 */
	private DropDownButton fWorkItemMenuButton;

	public EmptyPlanPlaceholderGadget(HTMLElement parent,
			GridViewer gridViewer, IPlanModel planModel,
			IServiceProvider serviceProvider,
			IPlanningAttributeDependent planningAttributeDependent,
			DropStatusNotifier dropStatusNotifier) {
		super(gridViewer);
		fParent = parent;
		fPlanModel = planModel;
		fPlanningAttributeDependent = planningAttributeDependent;
		fServiceProvider = serviceProvider;
		fDropStatusNotifier = dropStatusNotifier;
	}

	@Override
	protected HTMLElement doCreate() {
		fPlaceholderDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs()
						.className("empty-plan-placeholder"), fParent); //$NON-NLS-1$

		HTMLElement innerDiv = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElement.HTMLElementAttrs().className("getting-started"), //$NON-NLS-1$
				fPlaceholderDiv);

		innerDiv.appendChild(dojo.doc.createTextNode("There are no work items in the plan. To get started:")); //$NON-NLS-1$

		HTMLElement ol = (HTMLElement) dojo.create(HTMLTags.OL, null, innerDiv);

		HTMLElement li = (HTMLElement) dojo.create(HTMLTags.LI, null, ol);
		li.appendChild(dojo.doc
				.createTextNode("Drag work items from another plan and drop them in this box.")); //$NON-NLS-1$

		li = (HTMLElement) dojo.create(HTMLTags.LI, null, ol);
		li.innerHTML = NLS
				.bind("Click ${0} directly from the menu.", //$NON-NLS-1$
						"<span dojoattachpoint='_emptyPlanAddWorkItemsAction'></span>"); //$NON-NLS-1$

		WorkItemMenuAction action = new WorkItemMenuAction(
				fPlanningAttributeDependent, fServiceProvider,
				fViewer.getViewModel(), null, false, null);
		fWorkItemMenuButton = createDropDownButon(action);

		// Child 0 is the text before the placeholder, so item(1) is the injected span that hosts
		// the button.
		li.childNodes.item(1).appendChild(fWorkItemMenuButton.domNode);

		return fPlaceholderDiv;
	}

	/**
	 * A click runs the action's default action when the action is a popup menu item, and otherwise
	 * runs the action itself. Only popup menu items get a menu creator, and it asks the action for
	 * its menu each time the menu is requested.
	 */
	private static DropDownButton createDropDownButon(
			final AbstractAction action) {
		DropDownButton.DropDownButtonParams params = new DropDownButton.DropDownButtonParams(
				action.getName(), action.getIconUrl());

		params.fOnActionClick = (action instanceof IPopupMenuItem) ? ((IPopupMenuItem) action)
				.getDefaultAction() : action;

		if (action instanceof IPopupMenuItem) {
			params.fPopupMenuCreator = new DropDownButton.IPopupMenuCreator() {
				@Override
				public IPopupMenuManager getPopupMenu() {
					return ((IPopupMenuItem) action).getPopupMenu();
				}
			};
		}

		params.fLabel = action.getName();

		return new DropDownButton(params);
	}

	@Override
	public IDropResponse canDrop(DropEvent event) {
		// The Object casts are needed to apply instanceof to dragData. Any other drag data, or a
		// missing planning attribute dependent, yields null.
		if (((Object) event.dragData instanceof NativeDragData)
				&& fPlanningAttributeDependent != null) {
			return new PlanEditorNativeReferenceDropResponse(
					(NativeDragData) (Object) event.dragData, IModificationPolicy.Location.Child,
					fDropStatusNotifier);
		}
		return null;
	}

	@Override
	public boolean drop(IDropResponse dropResponse) {
		// Only responses created by canDrop are applied. The plan model and the view model are
		// cast to their concrete classes, so other implementations would throw ClassCastException
		// here. The progress service is null when there is no service provider.
		if (dropResponse instanceof PlanEditorNativeReferenceDropResponse)
			return ((PlanEditorNativeReferenceDropResponse) dropResponse)
					.apply(null, (PlanModel) fPlanModel, null,
							(ViewModel) fViewer.getViewModel(),
							fPlanningAttributeDependent,
							getService(IProgressService.class), null);
		return false;
	}

	/**
	 * Null-safe lookup that returns null when no service provider was given.
	 */
	private <T> T getService(Class<T> service) {
		return fServiceProvider == null ? null : fServiceProvider
				.getService(service);
	}

	@Override
	protected void doDestroy() {
		// The button is created in doCreate rather than the constructor, so it is released here
		// before the superclass teardown.
		fWorkItemMenuButton.destroy(false);
		super.doDestroy();
	}
}
