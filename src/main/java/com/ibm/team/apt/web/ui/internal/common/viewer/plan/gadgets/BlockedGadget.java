/*
 * Adds a blocked-reason editor to the checkbox gadget for the blocked flag. After the checkbox and
 * label are built, a button-like link is added to the label with the reason as its tooltip, and a
 * hidden container holding a BlockedReasonGadget is added below. Ticking the checkbox or clicking
 * the link expands the container and starts editing. When editing finishes, the container
 * collapses and focus returns to the checkbox, and each new reason value is copied into the link's
 * title.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.apt.web.ui.internal.util.AccessibilityHelper;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.web.ui.gadgets.table.ListenerCollection;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.animations.Animations;

public class BlockedGadget extends BooleanGadget {
    private static final String BLOCKED_GADGET_CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-BlockedGadget";
    public static final String REASON_ICON_CLASS_NAME = "reasonIcon";
    public static final String REASON_ICON_IMG_CLASS_NAME = "reasonIconImg";
    private static final String REASON_CLASS_NAME = "reason";
    private static final String SHOW_CLASS = "show";
    
	private HTMLElement fReasonIconContainer;
	private HTMLElement fReasonContainer;
	private final AttributeGadgetParameters _args;
	private BlockedReasonGadget fReasonEditable;
	private IPlanningAttribute<String> fReasonAttribute;
	private final AccessibilityHelper fAccessibilityHelper = new AccessibilityHelper();
	
	public BlockedGadget(AttributeGadgetParameters args) {
		super(args);
		_args = args;
	}

	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, BLOCKED_GADGET_CLASS_NAME);
	}

	@Override
	protected void _doFillGadgetHTML() {
		// The superclass call must come first, because it creates fLabelContainer and fCheckbox,
		// which the link and the finish listener use. fReasonAttribute must also be set before
		// _getReasonValue and _createReasonParameters read it.
		super._doFillGadgetHTML();
	    fReasonAttribute = fElement.getPlanModel().findAttribute(IPlanItem.BLOCKED_REASON);
		//Add the reason part for modifying the blocked reason text
		fReasonIconContainer = (HTMLElement)dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().href("#").tabIndex(0).className(REASON_ICON_CLASS_NAME).title(_getReasonValue()).role("button"), fLabelContainer);
		fAccessibilityHelper.setAriaLabel(fReasonIconContainer, "Blocked reason");
		// In high contrast mode the link holds plain text instead of the sprite image.
		if (fAccessibilityHelper.isHighContrastMode()){
			fReasonIconContainer.appendChild(dojo.doc.createTextNode("Blocked reason"));
		} else {
			HTMLElement iconImg = Sprites.create(CommonPlanImagePool.DISCUSSION_ICON);
			dojo.addClass(iconImg, REASON_ICON_IMG_CLASS_NAME);
			fReasonIconContainer.appendChild(iconImg);
		}
		fReasonContainer = (HTMLElement)dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(REASON_CLASS_NAME), domNode);
		//Create BlockedReasonGadget and use it as editable
		fReasonEditable = new BlockedReasonGadget(_createReasonParameters());
		fReasonEditable.addListener(EditableGadgetListenerType.EDIT_FINISH, new ListenerCollection.IListener<Void, EditableGadget<String>>() {
			public Void handle(EditableGadget<String> newValue) {
				_endEditReason();
				fCheckbox.focus();
				return null;
			}
		});
		own(fReasonEditable.fOnGadgetValue.addListener(new CallBacks.ICallback<String>() {
            public void invokeCallback(String newValue) {
                _updateReasonIcon(newValue);
            }
        }));
		fReasonContainer.appendChild(fReasonEditable.domNode);		
	}

    private AttributeGadgetParameters _createReasonParameters() {
	    return new AttributeGadgetParameters().fElement(_args.fElement).fAttribute(fReasonAttribute).fAttributeLabel(fReasonAttribute.getDescription().getLabel());
    }
	
	private String _getReasonValue() {
	    String value = (String) fReasonAttribute.getValue(fElement);
	    // A missing reason falls back to the default label, so the first tooltip is never null.
	    return value == null ? getDefaultLabel() : value;
	}
	
	@Override
	protected void onCheckboxChange() {
		super.onCheckboxChange();
		// Runs after the superclass has written the new value. Only checking the box opens the
		// reason editor; unchecking leaves the container as it is.
		if (fCheckbox.isChecked()) {
		    _editReason();
		}
	}
	
	@Override
	public ListenerCollection.IListenerHandle addListener(EditableGadgetListenerType type,
	        ListenerCollection.IListener<Void, EditableGadget<Boolean>> listener) {
	    // Listeners registered on this gadget are attached to the reason gadget instead; the raw
	    // double cast bridges the two listener types, which differ in their value type.
	    return fReasonEditable.addListener(type, (ListenerCollection.IListener<Void, EditableGadget<String>>) (ListenerCollection.IListener)listener);
	}

	@Override
	public void initializeEventHandlers() {
		super.initializeEventHandlers();
		own(connect(fReasonIconContainer, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
			    // A click while the container is already shown starts no new edit; stopEvent keeps
			    // the link's "#" href from navigating and stops the click from bubbling up.
			    if (!dojo.hasClass(fReasonContainer, SHOW_CLASS)) {
			        _editReason();
			    }
				dojo.stopEvent(event);
			}
		}));
	}

    private void _editReason() {
        _showReasonContainer(true);
        fReasonEditable.startEditing();
    }

    private void _endEditReason() {
        _showReasonContainer(false);
    }

    private void _updateReasonIcon(String newValue) {
        dojo.attr(fReasonIconContainer, "title", newValue);
    }
	
	private void _showReasonContainer(boolean show) {
        // The show class is set before the height expands and cleared after it collapses,
        // following the chain order, so the class is present whenever the container is open.
        if (show) { 
    	    Animations.fx().toggleClass(SHOW_CLASS, true).expand(CSSAttributeName.HEIGHT).play(fReasonContainer);
    	} else {
    	    Animations.fx().collapse(CSSAttributeName.HEIGHT).toggleClass(SHOW_CLASS, false).play(fReasonContainer);
    	}
	}
	
}
