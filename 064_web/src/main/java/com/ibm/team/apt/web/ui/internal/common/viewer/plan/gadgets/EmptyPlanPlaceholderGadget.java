/*
 * Renders the placeholder shown in a plan that has no work items, and makes that box a drop target
 * for work items dragged from other plans. postCreate builds a short instruction list and puts a
 * drop-down button, built from a work item menu action, inside the second instruction; it then
 * registers drag-over and drop listeners. Both drag events go through canDrop, which asks the
 * viewer's BoardMoveHelper whether the dragged data may land here, and onDrop hands accepted data
 * to that helper. hide toggles a CSS class, and uninitialize destroys the button and the drag
 * helper, expecting postCreate to have created the button.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.common.IServiceProvider;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.AbstractBoardViewer;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.board.BoardMoveHelper;
import com.ibm.team.apt.web.ui.internal.editor.actions.WorkItemMenuAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuManager;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModel;
import com.ibm.team.rtc.foundation.web.ui.actions.AbstractAction;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractWidgetHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.IDropable;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.widgets.DropDownButton;

/**
 * Shows tips for adding work items to an empty plan.
 */
public class EmptyPlanPlaceholderGadget extends AbstractWidgetHTMLGadget implements IDropable {
	
	/**
	 * Styling hook added to the root node in postCreate.
	 */
	private static final String PLAN_PLACEHOLDER_CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-EmptyPlanPlaceholderGadget";
	private static final String GETTING_STARTED_CSS_CLASS = "getting-started";
	/**
	 * Toggled on the root node by hide.
	 */
	private static final String HIDDEN_CSS_CLASS = "hidden";
	
	/**
	 * The plan model is copied from the construction parameters and returned by getModel.
	 */
	private final IPlanModel fPlanModel;
	private final IViewModel fViewModel;
	/**
	 * Supplies the BoardMoveHelper that decides and performs drops.
	 */
	private final AbstractBoardViewer fViewer;
	/**
	 * When null, canDrop always answers false, so the box refuses every drop; it is also passed to
	 * the menu action.
	 */
	private final IPlanningAttributeDependent fPlanningAttributeDependent;
	private final IServiceProvider fServiceProvider;

	/**
	 * Created in postCreate and destroyed in uninitialize.
	 */
	private DropDownButton fWorkItemMenuButton;
	
	/**
	 * Parameters for construction.
	 */
	public static class EmptyPlanPlaceholderGadgetParameters extends _Widget._WidgetParameters{
		public IPlanModel fPlanModel;
		public IViewModel fViewModel;
		public AbstractBoardViewer fViewer;
		public IPlanningAttributeDependent fPlanningAttributeDependent;
		public IServiceProvider fServiceProvider;
		
		/**
		 * Each setter is declared to return the parameters type, so the setters can be chained
		 * while the parameters are filled in.
		 */
		public native EmptyPlanPlaceholderGadgetParameters fPlanModel(IPlanModel planModel);
		
		public native EmptyPlanPlaceholderGadgetParameters fViewModel(IViewModel viewModel);
		
		public native EmptyPlanPlaceholderGadgetParameters fViewer(AbstractBoardViewer viewer);

		public native EmptyPlanPlaceholderGadgetParameters fPlanningAttributeDependent(IPlanningAttributeDependent planningAttributeDependent);
		
		public native EmptyPlanPlaceholderGadgetParameters fServiceProvider(IServiceProvider serviceProvider);
	}
	
	/**
	 * Replaced on every call to addConnectionHandles and destroyed in uninitialize.
	 */
	protected NativeDragHelper fDropHelper;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDragOver;
	protected ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject> onDrop;

	/**
	 * Only copies the parameters; the DOM is built later in postCreate.
	 */
	public EmptyPlanPlaceholderGadget(EmptyPlanPlaceholderGadgetParameters parameters) {
		super(parameters);

		fPlanModel = parameters.fPlanModel;
		fViewModel = parameters.fViewModel;
		fViewer = parameters.fViewer;
		fPlanningAttributeDependent = parameters.fPlanningAttributeDependent;
		fServiceProvider = parameters.fServiceProvider;
	}
	
	/**
	 * Read on every call, so fViewer must be set before any drag reaches this gadget.
	 */
	protected BoardMoveHelper getBoardMoveHelper() {
		return fViewer.getBoardMoveHelper();
	}
	
	public void postCreate() {
		dojo.addClass(domNode, PLAN_PLACEHOLDER_CSS_CLASS);
		
		// Inner box that holds the intro text and the ordered list of tips.
		HTMLElement innerDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(GETTING_STARTED_CSS_CLASS), domNode);
		
		innerDiv.appendChild(dojo.doc.createTextNode("There are no work items in the plan. To get started:"));
		
		final HTMLElement ol = (HTMLElement) dojo.create(HTMLTags.OL, null, innerDiv);
		
		HTMLElement li = (HTMLElement) dojo.create(HTMLTags.LI, null, ol);
		li.appendChild(dojo.doc.createTextNode("Drag work items from another plan and drop them in this box."));
		
		li = (HTMLElement) dojo.create(HTMLTags.LI, null, ol);
		// NLS.bind puts the span in place of ${0}, so the item's children are the text "Click ",
		// the span and the text " directly from the menu."; childNodes.item(1) below relies on
		// this order to find the span.
		li.innerHTML = NLS.bind("Click ${0} directly from the menu.",
				"<span dojoattachpoint='_emptyPlanAddWorkItemsAction'></span>", new Object[0]);

		// The menu action becomes the button's click and popup source in createDropDownButon.
		WorkItemMenuAction action = new WorkItemMenuAction(fPlanningAttributeDependent, fServiceProvider, fViewModel, null, false, null);
		fWorkItemMenuButton = createDropDownButon(action);
		li.childNodes.item(1).appendChild(fWorkItemMenuButton.domNode );
		
		// Registered last, after the DOM is built.
		addConnectionHandles();
	}
	
	protected void addConnectionHandles() {
		// Destroys any earlier helper, so calling this again does not leave two helpers listening.
		if (fDropHelper != null) {
			fDropHelper.destroy();
		}
		fDropHelper = new NativeDragHelper(this);
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DRAG_OVER,
				(ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, this.onDragOver));
		fDropHelper.addListener(NativeDragHelper.NativeDragHelperEvents.ELEMENT_DROP,
				(ListenerCollection.IListener<Boolean, NativeDragHelper.DragObject>)dojo.hitch(this, this.onDrop));
	}

	/**
	 * When the action is an IPopupMenuItem, a click runs its default action and the popup menu
	 * comes from the action through a creator; otherwise a click runs the action itself and no
	 * popup creator is set.
	 */
	private static DropDownButton createDropDownButon(final AbstractAction action) {
		final DropDownButton.DropDownButtonParams params = new DropDownButton.DropDownButtonParams(action.getName(), action.getIconUrl());
		params.fOnActionClick = action instanceof IPopupMenuItem ? ((IPopupMenuItem)action).getDefaultAction() : action;
		if (action instanceof IPopupMenuItem) {		
			params.fPopupMenuCreator = new DropDownButton.IPopupMenuCreator() {
				public IPopupMenuManager getPopupMenu() {
					return ((IPopupMenuItem)action).getPopupMenu();
				}
			};
		}
		// The action's name is used both as the constructor's first argument and as the label.
		params.fLabel = action.getName();
		final DropDownButton button = new DropDownButton(params);
		return button;
	}

	/**
	 * A null result from canDropPlan means the drop is allowed; any non-null string refuses it.
	 */
	public boolean canDrop(NativeDragHelper.DragObject data) {
		if (fPlanningAttributeDependent != null) {
			String str = this.getBoardMoveHelper().canDropPlan(this, data);
			return (str == null) ? true : false;
		}
		return false;
	}

	/**
	 * The drag-over answer is the same check a drop uses.
	 */
	public boolean onDragOver(NativeDragHelper.DragObject data) {
		return canDrop(data);
	}

	/**
	 * Performs the move only when canDrop passes, and returns true whether or not the drop was
	 * accepted.
	 */
	public boolean onDrop(NativeDragHelper.DragObject data) {
		if (canDrop(data)) {
			this.getBoardMoveHelper().onDropPlan(this, data);
		}
		return true;
	}


	public IPlanModel getModel() {
		return fPlanModel;
	}

	/**
	 * Passing true adds the hidden class and passing false removes it.
	 */
	public void hide(boolean shouldHide) {
		dojo.toggleClass(domNode, HIDDEN_CSS_CLASS, shouldHide);
	}
	
	public void uninitialize() {
		super.uninitialize();
		// Assumes postCreate has run, since the button is created only there.
		fWorkItemMenuButton.destroy(false);
		if (fDropHelper != null) {
			fDropHelper.destroy();
		}
	}

	/**
	 * Returns the root node, so the whole placeholder box is the drop area.
	 */
	public HTMLElement getDropHTMLElement() {
		return domNode;
	}

}
