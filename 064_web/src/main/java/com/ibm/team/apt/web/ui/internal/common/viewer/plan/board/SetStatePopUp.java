/*
 * Builds the pop-up that appears when a work item is dropped on a board cell, lists the workflow
 * actions that can be applied, and hands the chosen one to a BoardMoveHelper. postCreate builds
 * two menus once: one holding the action chosen by getDefaultAction, and one holding every other
 * action plus a cancel item. open shows the widget at X,Y through PopupMenuManager. Its close
 * callback destroys every tracked item and both menus, then clears fPopup so the pop-up can be
 * opened again. Picking an action or cancel calls close, while the pop-up's cancel callback
 * applies the default action.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.board;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.MenuSeparator;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.Menu;
import com.ibm.jdojo.jazz.ui.MenuItem;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.PlanElement;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowInfoAttribute;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.NativeDragHelper;
import com.ibm.team.rtc.foundation.web.ui.util.PopupMenuManager;

/**
 * A pop-up that allows the user to select a new state when the user drops a work item onto the board.
 */
public class SetStatePopUp extends _Widget {

	private static final String OTHER_OPTIONS_MENU = "other-options-menu";

	private static final String DEFAULT_MENU = "default-menu";

	public static final String CSS_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-SetStatePopUp";

	public static final String CSS_DIALOG_CLASS = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-board-SetStatePopUp-DialogHolder";

	/**
	 * Screen position passed to the pop-up manager in open; this field and the ones below it are
	 * filled from the same-named constructor parameters.
	 */
	private int X;

	private int Y;
	private Menu fMenu;
	private Menu fDefaultMenu;
	private PopupMenuManager.PopupHandle fPopup;
	/**
	 * Every menu item and separator this widget creates is pushed here so the close callback and
	 * uninitialize can destroy them; afterwards it is replaced with an empty array.
	 */
	private JSArray<_Widget> fMenuItems = new JSArray<_Widget>();
	/**
	 * Choices offered on drop; an entry may be null, and a null entry is shown with the current
	 * state's label and icon.
	 */
	private IWorkflowAction fActions[];
	private IWorkflowAction fDefaultAction;
	private PlanElement fPlanElement;
	private BoardMoveHelper fMoveHelper;
	private AbstractBoardCellGadget fDropGadget;
	private NativeDragHelper.DragObject fDragData;

	/**
	 * Constructor argument object whose property names match the fields above; the native methods
	 * are chainable setters for those properties.
	 */
	public static class SetStatePopUpParameters extends _Widget._WidgetParameters {
		// These are the properties for the constructor.
		public int X;
		public int Y;
		public IWorkflowAction[] fActions;
		public PlanElement fPlanElement;
		public BoardMoveHelper fMoveHelper;
		public AbstractBoardCellGadget fDropGadget;
		public NativeDragHelper.DragObject fDragData;

		public native SetStatePopUpParameters X(int x);

		public native SetStatePopUpParameters Y(int y);

		public native SetStatePopUpParameters fActions(IWorkflowAction[] actions);

		public native SetStatePopUpParameters fPlanElement(PlanElement planElement);

		public native SetStatePopUpParameters fMoveHelper(BoardMoveHelper moveHelper);

		public native SetStatePopUpParameters fDropGadget(AbstractBoardCellGadget dropGadget);

		public native SetStatePopUpParameters fDragData(NativeDragHelper.DragObject dragData);
	}

	public SetStatePopUp(final SetStatePopUpParameters parameters) {
		super(parameters);
	}

	@Override
	public void postCreate() {
		dojo.addClass(domNode, CSS_CLASS);

		// Builds the content only while fMenu is null; the close callback and uninitialize set it
		// back to null.
		if (fMenu == null) {
			domNode.appendChild(createDialogLabel());

			// Must be computed before the loop below, which skips this exact entry by identity.
			fDefaultAction = getDefaultAction();
			
			fDefaultMenu = new Menu(new com.ibm.jdojo.dijit.Menu.MenuAttrs());
			{
				fDefaultMenu.addChild(createActionButton(fDefaultAction, false));
				
				fDefaultMenu.addChild(createSeparator());

				final HTMLElement defaultMenuContainer = dojo.<HTMLElement>create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className(DEFAULT_MENU),domNode);
				defaultMenuContainer.appendChild(fDefaultMenu.domNode);

			}

			domNode.appendChild(createOtherOptionsLabel());

			final HTMLElement otherOptionsMenuContainer = 
				dojo.<HTMLElement>create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className(OTHER_OPTIONS_MENU),domNode);
			
			fMenu = new Menu(new com.ibm.jdojo.dijit.Menu.MenuAttrs());
			{
				//Add all the actions
				for (int i = 0; i < fActions.length; i++) {
					if (fDefaultAction != fActions[i]) { // The default action is already shown in the default menu.
						fMenu.addChild(createActionButton(fActions[i], false));
					}
				}
				fMenu.addChild(createSeparator());
				fMenu.addChild(createCancelButton());
			}

			// Started only after all children have been added to both menus.
			fDefaultMenu.startup();
			fMenu.startup();

			otherOptionsMenuContainer.appendChild(fMenu.domNode);
		}

	}

	/**
	 * Returns the currently selected action or the first null action if found earlier, otherwise the first action. 
	 */
	private IWorkflowAction getDefaultAction(){
		final IWorkflowAction currentAction = (IWorkflowAction) fPlanElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
		for (int i = 0; i < this.fActions.length; i++) {
			
			if (currentAction == fActions[i]) {
				return fActions[i];
			} else if (fActions[i] == null) {
				return fActions[i];
			}
		}
		return fActions[0];
	}

	protected MenuSeparator createSeparator() {
		final MenuSeparator separator = new MenuSeparator();
		fMenuItems.push(separator);
		return separator;
	}

	protected HTMLElement createDialogLabel() {
		final HTMLElement labelElement = dojo.<HTMLElement>create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("title")); //$NON-NLS-1$
		labelElement.appendChild(dojo.doc.createTextNode(Messages.SetStatePopUp_NEW_STATE));

		return labelElement;
	}

	protected HTMLElement createOtherOptionsLabel() {
		final HTMLElement otherOptionsElement = dojo.<HTMLElement>create(HTMLTags.DIV,new HTMLElement.HTMLElementAttrs().className("other-options")); //$NON-NLS-1$
		otherOptionsElement.appendChild(dojo.doc.createTextNode(Messages.SetStatePopUp_OTHER_STATE_OPTIONS));
		return otherOptionsElement;
	}

	/**
	 * A null action maps to the work item's current state; otherwise the action's end state is
	 * resolved through the plan model's WORKFLOW_INFO attribute.
	 */
	private IWorkflowState stateForAction(final IWorkflowAction action) {
		WorkflowInfoAttribute infoAttribute = (WorkflowInfoAttribute) fPlanElement.getPlanModel().findAttribute(
				IPlanItem.WORKFLOW_INFO);
		if (action == null) {
			return (IWorkflowState) fPlanElement.getAttributeValue(IPlanItem.WORKFLOW_STATE);
		}
		return infoAttribute.getResolvedState(action.getEndState());
	}

	protected MenuItem createCancelButton() {
		final MenuItem.JazzMenuItemAttrs attr = new MenuItem.JazzMenuItemAttrs(Messages.SetStatePopUp_CANCEL_DRAG_BUTTON);
		attr.onClick = (IEventHandler) dojo.hitch(this, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				close();
			}
		});
		final MenuItem label = new MenuItem(attr);
		dojo.addClass(label.domNode, "CancelButton"); //$NON-NLS-1$

		fMenuItems.push(label);
		return label;
	}

	/**
	 * Label and icon come from the action, or from the current state when the action is null;
	 * every caller shown passes false for isSelected.
	 */
	protected MenuItem createActionButton(final IWorkflowAction action, final boolean isSelected) {
		final IWorkflowState state = stateForAction(action);
		final String actionName = action == null ? state.getLabel() : action.getLabel();
		final MenuItem.JazzMenuItemAttrs attr = new MenuItem.JazzMenuItemAttrs(actionName);

		attr.icon = action == null ? state.getIconUri() : action.getIconUri();
		attr.selected = isSelected;

		// Applies the action with the drop gadget and drag data captured at construction, then
		// closes, which runs the onClose cleanup.
		attr.onClick = (IEventHandler) dojo.hitch(this, new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
				fMoveHelper.onWorkflowSet(fDropGadget, action, fDragData);
				close();
			}
		});
		final MenuItem label = new MenuItem(attr);

		fMenuItems.push(label);

		return label;
	}

	/**
	 * A pop-up is created only when none is open, so repeated calls do not stack pop-ups; the
	 * dialog class is added on every call.
	 */
	public void open() {

		if (fPopup == null) {

			final popup.PopupArgs attrs = new popup.PopupArgs().popup(this).x(X).y(Y);
			// Tears down all widgets and clears fPopup so that a later open creates a fresh
			// pop-up.
			attrs.onClose = new popup.IPopupCallback() {

				@Override
				public void run() {

					if (fMenuItems != null) {
						for (_Widget item : (_Widget[]) fMenuItems.toArray()) {
							if (item != null)
								item.destroy(false);
						}
					}
					fMenuItems = new JSArray<_Widget>();

					if (fMenu != null) {
						fMenu.destroy(false);
					}
					fMenu = null;

					if (fDefaultMenu != null) {
						fDefaultMenu.destroy(false);
					}
					fDefaultMenu = null;

					fPopup = null;
				}
			};
			// Cancelling the pop-up still completes the drop, using the default action.
			attrs.onCancel = new popup.IPopupCallback() {

				@Override
				public void run() {
					fMoveHelper.onWorkflowSet(fDropGadget, fDefaultAction, fDragData);
				}
			};

			fPopup = PopupMenuManager.INSTANCE.show(attrs);

		}

		// Adds the dialog class to whatever node now holds the widget, if it has been attached to
		// one.
		if (domNode.parentNode != null) {
			dojo.addClass((HTMLElement) domNode.parentNode, CSS_DIALOG_CLASS);
		}

	}

	public void close() {
		if (fPopup != null) {
			fPopup.close();
		}

	}

	/**
	 * Closes any open pop-up, then destroys the tracked items and fMenu directly, so it works
	 * whether or not a pop-up is showing.
	 */
	public void uninitialize() {

		if (fPopup != null) {
			fPopup.close();
		}
		fPopup = null;

		if (fMenuItems != null) {
			for (_Widget item : (_Widget[]) fMenuItems.toArray()) {
				if (item != null)
					item.destroy(false);
			}
		}
		fMenuItems = new JSArray<_Widget>();

		if (fMenu != null) {
			fMenu.destroy(false);
		}
		fMenu = null;
	}
}
