/*
 * Attribute gadget whose value is picked from a drop-down. It renders an icon, a label and a menu
 * cue inside one container, and a click or an F2/Return key press opens a DropDownMenu, built
 * lazily, in a popup around that container. Subclasses supply the icon rendering and the menu
 * entries, and a chosen value passes through onSelectionChange into both the display and the
 * model. Edit start and finish are sent to fListeners, the finish from the popup's close callback.
 * When the gadget is read-only or isDropDownEnabled returns false, mouse and key input do not open
 * the menu or change hover styling.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.KeyboardEventType;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;

/**
 * Base for attribute gadgets whose value is picked from a drop-down menu.
 */

public abstract class AbstractDropDownGadget<T> extends EditableGadget<T> {
	/**
	 * Wrapper div that holds the icon, label and menu-cue spans; it also anchors the popup and
	 * receives the hover class.
	 */
	protected HTMLElement fContainer;
	protected HTMLElement fIconContainer;
	/**
	 * Created on the first startEditing, reused by later edits and destroyed in uninitialize.
	 */
	private DropDownMenu fDropDownMenu;
	protected HTMLElement fMenuContainer;
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-AbstractDropDownGadget"; //$NON-NLS-1$
	protected static final String ICON_CONTAINER_CLASS = "iconContainer"; //$NON-NLS-1$
	protected static final String DROP_DOWN_CONTAINER_CLASS = "dropdown"; //$NON-NLS-1$
	protected static final String MENU_CUE_CONTAINER_CLASS = "menu-cue"; //$NON-NLS-1$
	
	public AbstractDropDownGadget(AttributeGadgetParameters args) {
		super(args);
	}
	
	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, CLASS_NAME);
	}

	@Override
	public void initializeEventHandlers() {
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				onMouseClick(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				onMouseEnter(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				onMouseLeave(event);
			}
		});
		connect(domNode, KeyboardEventType.KEY_DOWN, new IEventHandler<KeyboardEvent>() {
			@Override
			public void handle(KeyboardEvent event) {
				onKeyDown(event);
			}
		});
	}

	protected abstract void fillIconContainer(T value);

	@Override
	protected void fillGadgetHTML(T value) {
		// The DOM is built only on the first fill; because fLabelContainer is created here inside
		// fContainer, the base class never creates its own label span.
		if (fLabelContainer == null) {
			fContainer = (HTMLElement) dojo.create(HTMLTags.DIV, null, domNode);
			if (isDropDownEnabled()) {
				dojo.addClass(fContainer, DROP_DOWN_CONTAINER_CLASS);
			}
			fIconContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(ICON_CONTAINER_CLASS), fContainer);
			fLabelContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(LABEL_CLASS_NAME), fContainer);
			fMenuContainer = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(MENU_CUE_CONTAINER_CLASS), fContainer);
		}
		if (value == null) {
			// A null value is replaced by the value set's null value, which may itself be null,
			// before the icon and label are drawn.
			value = _getModelNullValueFunction() ;
		}
		fillIconContainer(value);
		fillLabelContainer(value);
	}

	/**
	 * Returns null when the attribute has no value set for this element, as
	 * _getModelValueSetFunction also does.
	 */
	protected T _getModelNullValueFunction() {
		IPlanningAttributeValueSet valueSet = fAttribute.getValueSet(fElement);
		if (valueSet != null) {
			return (T) valueSet.getNullValue();
		}
		return null;
	}

	@SuppressWarnings("rawtypes")
	protected T[] _getModelValueSetFunction() {
		IPlanningAttributeValueSet valueSet = fAttribute.getValueSet(fElement);
		if (valueSet != null) {
			return  (T[]) valueSet.getAllValues();
		}
		return null;
	}

	protected void onSelectionChange(T newValue) {
		// Values are compared by reference, so an equal but distinct object still triggers an
		// update; the display is updated before the model is written.
		if (_getGadgetValue() != newValue) {
			_setGadgetValue(newValue);
			_setModelValue(newValue);
		}
	}

	protected abstract void addMenuEntry(DropDownMenu menu, T value);

	protected abstract void fillDropDownMenu(DropDownMenu menu);
	
	public boolean isDropDownEnabled() {
		return true;
	}

	@Override
	public void startEditing() {
		final AbstractDropDownGadget<T> self = this;
		// fillDropDownMenu runs only on the first open; later opens reuse the same menu and its
		// entries.
		if (fDropDownMenu == null) {
			fDropDownMenu = new DropDownMenu();
			fillDropDownMenu(fDropDownMenu);
		}
		popup.PopupArgs popupArgs = new popup.PopupArgs().around(fContainer);
		// EDIT_FINISH fires from the popup's close callback, so it follows EDIT_START, which is
		// sent right after the menu opens.
		popupArgs.onClose = new popup.IPopupCallback() {
			public void run() {
				self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
			}
		};
		fDropDownMenu.open(popupArgs);
		fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}

	public void stopEditing() {
		// Does nothing if the menu was never created.
		if (fDropDownMenu != null) {
			fDropDownMenu.close();
		}
	}

	public boolean isEditing() {
		if (fDropDownMenu != null && fDropDownMenu.isOpen()) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the click started an edit, and only then is the default action
	 * suppressed.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (!isReadOnly() && isDropDownEnabled()) {
			event.preventDefault();
			startEditing();
			return true;
		}
		return false;

	}

	public boolean onMouseEnter(MouseEvent event) {
		if (!isReadOnly() && isDropDownEnabled()) {
			event.preventDefault();
			dojo.addClass(fContainer, "hover");  //$NON-NLS-1$
		}
		return true;
	}

	public boolean onMouseLeave(MouseEvent event) {
		if (!isReadOnly() && isDropDownEnabled()) {
			event.preventDefault();
			dojo.removeClass(fContainer, "hover"); //$NON-NLS-1$
		}
		return true;
	}

	public boolean onKeyDown(KeyboardEvent event) {
		if (!isReadOnly() && isDropDownEnabled()) {
			// Only F2 and Return open the menu; any other key returns false without preventing its
			// default.
			if (event.charCode != event.F2 && event.charCode != event.RETURN) {
				return false;
			}
			event.preventDefault();
			startEditing();
			return true;
		}
		return false;
	}

	@Override
	public void uninitialize() {
		super.uninitialize();
		if (fDropDownMenu != null) {
			fDropDownMenu.destroy();
		}
	}
}
