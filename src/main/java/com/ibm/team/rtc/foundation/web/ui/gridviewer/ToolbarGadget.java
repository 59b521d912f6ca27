/*
 * Renders a row of toolbar controls inside a grid viewer, one widget per added action, and routes
 * mouse, keyboard and property-change events to those widgets. addAction records actions in order
 * and subscribes to their property changes. It builds a widget at once only if the gadget's DOM
 * node already exists; otherwise doCreate builds widgets for every recorded action. Widgets are
 * kept in a map under their own id, and DOM events reach a widget by walking up from the event
 * target to an element carrying the actionId attribute. Keyboard focus is an index into the action
 * array, and each widget may offer zero, one or two focus stops.
 */
package com.ibm.team.rtc.foundation.web.ui.gridviewer;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.Menu;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLAnchorElement.HTMLAnchorElementAttrs;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLElement.HTMLElementAttrs;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.JSMath;
import com.ibm.team.rtc.foundation.api.ui.actions.IAbstractItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IAction;
import com.ibm.team.rtc.foundation.api.ui.actions.IPopupMenuItem;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyChangeEventProvider;
import com.ibm.team.rtc.foundation.api.ui.actions.IPropertyListener;
import com.ibm.team.rtc.foundation.api.ui.actions.IToolBarItem;
import com.ibm.team.rtc.foundation.api.ui.actions.Property;
import com.ibm.team.rtc.foundation.web.ui.toolbar.PopupMenu;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ToolbarGadget extends GridGadget implements
		IPropertyListener<IAction, Property>, IMouseClickHandler,
		IMouseOverListener, IFocusElementProvider, IKeyboardHandler {

	/**
	 * CSS class prefix; every element class here is derived from it, e.g. "toolbarGadget-button",
	 * so changing it renames all styling hooks.
	 */
	private static final String CLASSNAME = "toolbarGadget";

	/**
	 * Plain push button: a div carrying the actionId attribute wraps an anchor holding the icon
	 * sprite and, optionally, a text label; the div is its single focus stop.
	 */
	private static class ButtonGadget extends
			com.ibm.team.rtc.foundation.web.ui.actions.ActionItem implements
			IToolBarGadget {

		private static final String HOVER = "hover";

		private static final String HOVER_ON_PART = "hoverOnPart";

		/**
		 * When true, a span with the action name follows the icon inside the link.
		 */
		protected boolean fIncludeLabel;

		protected HTMLElement fButton;

		private HTMLAnchorElement fActionLink;

		private HTMLElement fActionIcon;

		private HTMLElement fActionLabel;

		public ButtonGadget(IAction action, boolean includeLabel) {
			super(action);
			fIncludeLabel = includeLabel;
		}

		@Override
		public void createContent(HTMLElement parent) {
			String name = getName();
			// Concatenating with "" forces a string, so a null icon URL becomes the text "null"
			// rather than null.
			String iconUrl = getIconUrl() + "";
			HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElementAttrs().className(CLASSNAME + "-item"));
			fButton = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElementAttrs().className(CLASSNAME + "-button"),
					container);
			// findToolBarGadget looks for this attribute to map a DOM event back to this widget.
			fButton.setAttribute(ACTION_ID, getId());
			// The "#" href keeps the anchor focusable; updateEnabled removes it while the action
			// is disabled.
			fActionLink = (HTMLAnchorElement) dojo.create(HTMLTags.A,
					new HTMLAnchorElementAttrs().href("#").title(name)
							.className(CLASSNAME + "-action"), fButton);
			fActionIcon = Sprites.create(ImageSource.fromIconUri(iconUrl),
					new HTMLElementAttrs().title(name), fActionLink);
			if (fIncludeLabel) {
				fActionLabel = (HTMLElement) dojo.create(HTMLTags.SPAN,
						new HTMLElementAttrs().className(CLASSNAME + "-label"),
						fActionLink);
				dojo.place(dojo.doc.createTextNode(name), fActionLabel);
			}
			// Appending last makes widgets appear in creation order, which matches the order of
			// fActions.
			dojo.place(container, parent, dojo.Position.last);
		}

		@Override
		public boolean onMouseEnter(HTMLElement element) {
			dojo.addClass(fButton, HOVER);
			dojo.addClass(fActionLink, HOVER_ON_PART);
			return true;
		}

		@Override
		public boolean onMouseLeave(HTMLElement element) {
			dojo.removeClass(fButton, HOVER);
			dojo.removeClass(fActionLink, HOVER_ON_PART);
			return true;
		}

		@Override
		public boolean onMouseClick(MouseEvent event) {
			// The action runs only when canHandle allows it, but true is returned either way, so a
			// click on a disabled button still counts as handled.
			if (canHandle()) {
				handle();
			}
			return true;

		}

		@Override
		public void updateEnabled() {
			// Mirrors canHandle three ways: a disabled CSS class, the ARIA disabled state, and
			// whether the anchor has an href at all.
			boolean isEnabled = canHandle();
			dojo.toggleClass(fButton, CLASSNAME + "-button-disabled",
					!isEnabled);
			dijit.setWaiState(fButton, "disabled", String.valueOf(!isEnabled));
			if (isEnabled) {
				fActionLink.href = "#";
			} else {
				fActionLink.removeAttribute("href");
			}
		}

		@Override
		public void updateName() {
			String name = getName();
			fActionLink.title = name;
		}

		@Override
		public void updateIconUrl() {
		}

		@Override
		public boolean nextFocusElement(boolean reset, boolean leftToRight) {
			return reset;
		}

		@Override
		public HTMLElement getFocusElement() {
			return fButton;
		}

		@Override
		public boolean onKeyDown(KeyboardEvent event) {
			// Enter (13) suppresses the anchor's default "#" navigation and runs the action; Space
			// (32) is reported handled without acting; other keys return false.
			switch (event.keyCode) {
			case 13:
				event.preventDefault();
				handle();
				return true;
			case 32:
				return true;
			}
			return false;
		}

		public void destroy() {
		}

	}

	/**
	 * Same button plus a "-button-pressed" class that follows isChecked, set at creation and
	 * refreshed through updateChecked on Checked property changes.
	 */
	private static class CheckedButtonGadget extends ButtonGadget {

		public CheckedButtonGadget(IAction action, boolean includeLabel) {
			super(action, includeLabel);
		}

		@Override
		public void createContent(HTMLElement parent) {
			super.createContent(parent);
			dojo.toggleClass(fButton,
					CLASSNAME + "-button-pressed", isChecked());
		}

		public void updateChecked() {
			dojo.toggleClass(fButton,
					CLASSNAME + "-button-pressed", isChecked());
		}

	}

	/**
	 * Split button: the action link runs the default action and an arrow link opens the popup
	 * menu. When the action is a popup menu without a default action, the widget works as a single
	 * button where both links open the menu.
	 */
	private static class ButtonDropDownGadget extends
			com.ibm.team.rtc.foundation.web.ui.actions.ActionItem implements
			IToolBarGadget {

		private static final String CLASS_SINGLE_ACTION = "single";

		private static final String HOVER = "hover";

		private boolean fIncludeLabel;

		private HTMLElement fButton;

		private HTMLAnchorElement fActionLink;

		private HTMLElement fActionIcon;

		private HTMLElement fActionLabel;

		private HTMLAnchorElement fDropDownLink;

		private GridViewer fGridViewer;

		/**
		 * Which of the two focus stops is current: false means the action link, true the arrow
		 * link.
		 */
		private boolean fDropDownFocus;

		/**
		 * True only for a popup menu item whose default action is null; computed in createContent,
		 * so it stays false before rendering.
		 */
		private boolean fIsSingleButton;

		private static final String HOVER_ON_PART = "hoverOnPart";

		public ButtonDropDownGadget(IAction action, GridViewer gridViewer,
				boolean includeLabel) {
			super(action);
			fGridViewer = gridViewer;
			fIncludeLabel = includeLabel;
			fIsSingleButton = false;
		}

		@Override
		public void createContent(HTMLElement parent) {

			if (getAction() instanceof IPopupMenuItem) {
				fIsSingleButton = ((IPopupMenuItem) getAction())
						.getDefaultAction() == null;
			}

			String name = getName();
			String iconUrl = getIconUrl() + "";
			HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElementAttrs().className(CLASSNAME + "-item"));
			fButton = (HTMLElement) dojo.create(HTMLTags.DIV,
					new HTMLElementAttrs().className(CLASSNAME + "-button"),
					container);
			fButton.setAttribute(ACTION_ID, getId());
			fActionLink = (HTMLAnchorElement) dojo.create(HTMLTags.A,
					new HTMLAnchorElementAttrs().href("#").title(name)
							.className(CLASSNAME + "-action"), fButton);
			fActionIcon = Sprites.create(ImageSource.fromIconUri(iconUrl),
					new HTMLElementAttrs().title(name), fActionLink);
			if (fIncludeLabel) {
				fActionLabel = (HTMLElement) dojo.create(HTMLTags.SPAN,
						new HTMLElementAttrs().className(CLASSNAME + "-label"),
						fActionLink);
				dojo.place(dojo.doc.createTextNode(name), fActionLabel);
			}
			fDropDownLink = (HTMLAnchorElement) dojo.create(HTMLTags.A,
					new HTMLAnchorElementAttrs().href("#").className(
							CLASSNAME + "-dropDown "), fButton);
			dojo.place(Sprites.create(ImagePool.DROPDOWN_MENU_ARROW),
					fDropDownLink);
			// The "single" class on the container marks the single-button variant for styling.
			dojo.toggleClass(container, CLASS_SINGLE_ACTION, fIsSingleButton);
			dojo.place(container, parent, dojo.Position.last);

		}

		@Override
		public boolean onMouseEnter(HTMLElement element) {
			dojo.addClass(fButton, HOVER);
			dojo.addClass(fDropDownLink, HOVER);
			// hoverOnPart marks only the half under the pointer, and only in split mode; in single
			// mode neither half gets it.
			dojo.toggleClass(fActionLink, HOVER_ON_PART, !fIsSingleButton
					&& dojo.isDescendant(element, fActionLink));
			dojo.toggleClass(fDropDownLink, HOVER_ON_PART, !fIsSingleButton
					&& dojo.isDescendant(element, fDropDownLink));
			return true;
		}

		@Override
		public boolean onMouseLeave(HTMLElement element) {
			dojo.removeClass(fButton, HOVER);
			dojo.removeClass(fActionLink, HOVER_ON_PART);
			dojo.removeClass(fDropDownLink, HOVER);
			dojo.removeClass(fDropDownLink, HOVER_ON_PART);
			return true;
		}

		@Override
		public boolean onMouseClick(MouseEvent event) {
			// Walks up from the click target toward the button div, and the first link met decides
			// the action. Example: a click on the arrow sprite has fDropDownLink as its parent, so
			// the menu opens.
			Node target = event.target;
			while (target != null && target != fButton) {
				if (!fIsSingleButton && target == fActionLink) {
					// Returns true even when disabled, so the click on the action half is consumed
					// without running anything.
					if (canHandle()) {
						handleWithEvent(fGridViewer, event, fActionLink);
						return true;
					} else {
						return true;
					}
				} else if (target == fDropDownLink
						|| (fIsSingleButton && target == fActionLink)) {
					// A menu opens only for a popup menu item; otherwise the walk continues upward
					// and ends by returning false.
					if (getAction() instanceof IPopupMenuItem) {
						// Stopping the event keeps the "#" link from navigating. The menu is
						// anchored at the action link even when the arrow was clicked, and focus
						// moves into it for keyboard use.
						dojo.stopEvent(event);
						Menu menu = new PopupMenu(((IPopupMenuItem) getAction())
								.getPopupMenu()).create();
						fGridViewer.showMenu(menu, fActionLink, true);
						menu.focus();
						return true;
					}
				}
				target = target.parentNode;
			}
			return false;
		}

		@Override
		public void updateEnabled() {
		}

		@Override
		public void updateName() {
			String name = getName();
			fActionLink.title = name;
		}

		@Override
		public void updateIconUrl() {
			// Swaps the icon node in place, or inserts it first in the link when there was none,
			// so any label stays after the icon.
			HTMLElement newIconElement = Sprites.create(ImageSource
					.fromIconUri(getIconUrl()), new HTMLElementAttrs()
					.title(getName()));
			if (fActionIcon != null) {
				fActionLink.replaceChild(newIconElement, fActionIcon);
			} else {
				dojo.place(newIconElement, fActionLink, dojo.Position.first);
			}
			fActionIcon = newIconElement;
		}

		@Override
		public boolean nextFocusElement(boolean reset, boolean leftToRight) {
			// Entering left-to-right lands on the action link, and right-to-left on the arrow.
			if (reset) {
				fDropDownFocus = !leftToRight;
				return true;
			}
			// A move succeeds only toward the other stop. Example: on the action link (false),
			// moving right gives true == !false, so focus goes to the arrow; moving right again
			// gives true == !true, false, so the toolbar moves on.
			if (leftToRight == !fDropDownFocus) {
				fDropDownFocus = !fDropDownFocus;
				return true;
			}
			return false;
		}

		@Override
		public HTMLElement getFocusElement() {
			return fDropDownFocus ? fDropDownLink : fActionLink;
		}

		@Override
		public boolean onKeyDown(KeyboardEvent event) {
			switch (event.keyCode) {
			case 13:
				event.preventDefault();
				// Enter on the arrow opens the popup menu as a click would. If the arrow is
				// focused but the action is no popup menu item, control reaches break and false is
				// returned.
				if (fDropDownFocus) {
					if (getAction() instanceof IPopupMenuItem) {
						IPopupMenuItem item = (IPopupMenuItem) getAction();
						Menu menu = new PopupMenu(item.getPopupMenu())
								.create();
						fGridViewer.showMenu(menu, fActionLink, true);
						menu.focus();
						return true;
					}
				} else {
					handle();
					return true;
				}
				break;
			case 32:
				return true;
			}
			return false;
		}

		public void destroy() {
		}

	}

	/**
	 * Visual divider div with no actionId attribute and no focus stop, so mouse lookups and
	 * keyboard traversal never settle on it.
	 */
	private static class Separator extends DojoObject implements IToolBarGadget {

		private final String fId;

		/**
		 * Static counter shared by all separators of all toolbars, giving ids such as
		 * "...Separator.0" then "...Separator.1".
		 */
		private static long fIdPool = 0;

		public Separator() {
			fId = "com.ibm.team.rtc.foundation.web.ui.gridviewer.Separator."
					+ fIdPool++;
		}

		@Override
		public String getId() {
			return fId;
		}

		@Override
		public String getName() {
			return fId;
		}

		@Override
		public String getIconUrl() {
			return null;
		}

		@Override
		public boolean canHandle() {
			return true;
		}

		@Override
		public void handle() {
		}

		@Override
		public int getStyle() {
			// 16 is the separator bit tested in createWidgetForAction.
			return 16;
		}

		@Override
		public boolean isChecked() {
			return false;
		}

		@Override
		public void createContent(HTMLElement parent) {
			dojo.create(HTMLTags.DIV, new HTMLElementAttrs().className(CLASSNAME
					+ "-separator"), parent, dojo.Position.last);
		}

		@Override
		public boolean onMouseEnter(HTMLElement element) {
			return true;
		}

		@Override
		public boolean onMouseLeave(HTMLElement element) {
			return true;
		}

		@Override
		public boolean onMouseClick(MouseEvent event) {
			return true;
		}

		@Override
		public void updateEnabled() {
		}

		@Override
		public void updateName() {
		}

		@Override
		public void updateIconUrl() {
		}

		@Override
		public boolean nextFocusElement(boolean reset, boolean leftToRight) {
			return false;
		}

		@Override
		public HTMLElement getFocusElement() {
			return null;
		}

		@Override
		public boolean onKeyDown(KeyboardEvent event) {
			return false;
		}

		public void destroy() {
		}

	}

	/**
	 * Contract between the toolbar and each widget: render into the toolbar node, react to routed
	 * mouse and key events, refresh on property changes, and report focus stops.
	 */
	private interface IToolBarGadget extends IToolBarItem,
			IFocusElementProvider, IKeyboardHandler {
		boolean onMouseEnter(HTMLElement element);

		boolean onMouseLeave(HTMLElement element);

		boolean onMouseClick(MouseEvent event);

		void createContent(HTMLElement parent);

		void updateEnabled();

		void updateName();

		void updateIconUrl();

		void destroy();
	}

	private static final String ACTION_ID = "actionId";

	/**
	 * Order here defines both render order and keyboard traversal order.
	 */
	private JSArray<IAction> fActions = new JSArray<IAction>();

	/**
	 * Widgets by their own id, used for event routing and property-change lookup.
	 */
	private JSMap<IToolBarGadget> fToolBarGadgets = new JSMap<IToolBarGadget>();

	/**
	 * Index into fActions of the widget that owns focus; during traversal it may briefly be -1 or
	 * fActions.length.
	 */
	private int fCurrentActionIndex = 0;

	public ToolbarGadget(GridViewer viewer) {
		super(viewer);
	}

	public void addAction(IAction action) {
		// Ids must be unique; a duplicate would overwrite the earlier widget's map entry.
		assert fToolBarGadgets.get(action.getId()) == null;
		fActions.push(action);
		if (action instanceof IPropertyChangeEventProvider) {
			((IPropertyChangeEventProvider) action).addPropertyListener(this);
		}
		// Once the gadget is rendered, the new widget is appended at once; before that, doCreate
		// builds it.
		if (fGadgetNode != null) {
			createWidgetForAction(action, fGadgetNode);
		}
	}

	/**
	 * Linear scan that returns the first action with a matching id, or null.
	 */
	public IAction getAction(String id) {
		for (int i = 0; i < fActions.length; i++) {
			IAction action = (IAction) fActions.get(i);
			if (action.getId() == id) {
				return action;
			}
		}
		return null;
	}

	public boolean nextFocusElement(boolean reset, boolean leftToRight) {
		// Reset parks the index just outside the array on the entry side (-1 going right, length
		// going left), so the loop's first step lands on the first or last action.
		if (reset) {
			fCurrentActionIndex = leftToRight ? -1 : fActions.length;
		} else {
			// Without reset, the current widget first gets a chance to move focus within itself,
			// as the split button does.
			IToolBarGadget focusGadget = getFocusGadget();
			if (focusGadget != null
					&& focusGadget.nextFocusElement(false, leftToRight)) {
				return true;
			}
		}
		// Steps action by action until a widget accepts focus on reset; it ends when the index
		// leaves the array or reaches an action with no widget in the map.
		while (true) {
			fCurrentActionIndex += leftToRight ? 1 : -1;
			IToolBarGadget focusGadget = getFocusGadget();
			if (focusGadget == null) {
				break;
			}
			if (focusGadget.nextFocusElement(true, leftToRight)) {
				return true;
			}
		}
		// On failure the index is clamped back into range. Example: with 3 actions, running off
		// the right end leaves 3, clamped to 2.
		fCurrentActionIndex = JSMath.max(0, JSMath.min(fActions.length - 1,
				fCurrentActionIndex));
		return false;
	}

	public HTMLElement getFocusElement() {
		IToolBarGadget focusGadget = getFocusGadget();
		return focusGadget != null ? focusGadget.getFocusElement() : null;
	}

	public boolean onKeyDown(KeyboardEvent event) {
		IToolBarGadget focusGadget = getFocusGadget();
		return focusGadget != null ? focusGadget.onKeyDown(event) : false;

	}

	/**
	 * Null when the index is out of range or no widget is stored under the action's id.
	 */
	private IToolBarGadget getFocusGadget() {
		if (fCurrentActionIndex >= 0 && fCurrentActionIndex < fActions.length) {
			IAction action = (IAction) fActions.get(fCurrentActionIndex);
			return (IToolBarGadget) fToolBarGadgets.get(action.getId());
		}
		return null;
	}

	public boolean onMouseEnter(HTMLElement element) {
		IToolBarGadget item = findToolBarGadget(element);
		if (item != null) {
			return item.onMouseEnter(element);
		}
		return false;
	}

	public boolean onMouseLeave(HTMLElement element) {
		IToolBarGadget item = findToolBarGadget(element);
		if (item != null) {
			return item.onMouseLeave(element);
		}
		return false;
	}

	public boolean onMouseClick(MouseEvent event) {
		IToolBarGadget gadget = findToolBarGadget((HTMLElement) event.target);
		if (gadget != null) {
			return gadget.onMouseClick(event);
		}
		return false;
	}

	/**
	 * Climbs element nodes (nodeType 1) up to but not including the toolbar root, returning the
	 * first ancestor whose actionId names a stored widget; empty or unknown ids are passed over.
	 */
	private IToolBarGadget findToolBarGadget(HTMLElement element) {
		Node target = element;
		while (target != fGadgetNode && target != null
				&& target.nodeType == 1) {
			String actionId = ((Element) target).getAttribute(ACTION_ID);
			if (actionId != null && actionId.length() > 0) {
				IToolBarGadget result = fToolBarGadgets.get(actionId);
				if (result != null) {
					return result;
				}
			}
			target = target.parentNode;
		}
		return null;
	}

	/**
	 * Builds the root div and a widget for each action recorded before rendering.
	 */
	protected HTMLElement doCreate() {
		HTMLElement result = (HTMLElement) dojo.create(HTMLTags.DIV,
				new HTMLElementAttrs().className(CLASSNAME));
		for (int i = 0; i < fActions.length; i++) {
			IAction action = (IAction) fActions.get(i);
			createWidgetForAction(action, result);
		}
		return result;
	}

	protected void doDestroy() {
		// Listeners are removed before the widgets are destroyed, and super.doDestroy runs last.
		for (int i = 0; i < fActions.length; i++) {
			IAction action = (IAction) fActions.get(i);
			if (action instanceof IPropertyChangeEventProvider) {
				((IPropertyChangeEventProvider) action)
						.removePropertyListener(this);
			}
		}
		String[] keys = fToolBarGadgets.keys();
		for (int i = 0; i < keys.length; i++) {
			IToolBarGadget gadget = fToolBarGadgets.get(keys[i]);
			gadget.destroy();
		}
		super.doDestroy();
	}

	/**
	 * Style bits are tested in a fixed order (button, check, separator, drop-down), and the first
	 * match wins; e.g. style 1|8 gives a plain button. Bit 32 only adds a label.
	 */
	private void createWidgetForAction(IAction action, HTMLElement gadgetNode) {
		IToolBarGadget item = null;
		// style bits: 32 text, 1 button, 4 check, 16 separator, 8 drop down
		boolean hasTextStyle = hasStyle(action, 32);
		if (hasStyle(action, 1)) {
			item = new ButtonGadget(action, hasTextStyle);
		} else if (hasStyle(action, 4)) {
			item = new CheckedButtonGadget(action, hasTextStyle);
		} else if (hasStyle(action, 16)) {
			item = new Separator();
		} else if (hasStyle(action, 8)) {
			item = new ButtonDropDownGadget(action, fViewer, hasTextStyle);
		} else {
			// With assertions off, an unsupported style creates no widget while the action stays
			// in fActions.
			assert false : "Button Style not supported";
		}
		if (item != null) {
			item.createContent(gadgetNode);
			// Stored after createContent and before updateEnabled, so the initial enabled state is
			// applied to the rendered DOM.
			fToolBarGadgets.put(item.getId(), item);
			item.updateEnabled();
		}
	}

	/**
	 * Bitwise test for IAbstractItem actions; any other action reports only the button bit, so it
	 * renders as a plain button without a label.
	 */
	protected boolean hasStyle(IAction action, int style) {
		if (action instanceof IAbstractItem) {
			if ((((IAbstractItem) action).getStyle() & style) != 0) {
				return true;
			}
			return false;
		} else {
			if (style == 1)
				return true;
		}
		return false;
	}

	public void onPropertyChange(IAction source, Property property,
			Object newValue) {
		// Changes from sources with no stored widget are ignored; Checked affects only checked
		// buttons, and other properties fall through to default.
		IToolBarGadget gadget = fToolBarGadgets.get(source.getId());
		if (gadget != null) {
			switch (property) {
			case Name:
				gadget.updateName();
				break;
			case IconUrl:
				gadget.updateIconUrl();
				break;
			case Enabled:
				gadget.updateEnabled();
				break;
			case Checked:
				if (gadget instanceof CheckedButtonGadget) {
					((CheckedButtonGadget) gadget).updateChecked();
				}
				break;
			default:
			}
		}
	}
}
