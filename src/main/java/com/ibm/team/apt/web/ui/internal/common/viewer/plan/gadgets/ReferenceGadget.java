/*
 * Renders a plan element's link attribute as an icon plus label, and opens a menu of link actions
 * when the icon is clicked. fillLabelContainer rebuilds the DOM under domNode in one of three
 * ways, chosen by how many references the value holds. Mouse handlers on the whole node filter on
 * isDropDownEnabled and on the icon container before acting. startEditing builds a DropDownMenu on
 * its first call and then reuses it. Opening the menu fires EDIT_START, and closing it fires
 * EDIT_FINISH. uninitialize releases the single-reference ResourceLink and the menu.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.popup;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLImageElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Window;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.dom.events.MouseEventType;
import com.ibm.jdojo.jazz.ui.ResourceLink;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.ScopeVariable;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.jdojo.util.JSMath;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.common.IMessageService;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.Status;
import com.ibm.team.apt.api.common.repository.Endpoint;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.model.attributes.ReferenceAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.OpenPickerAction;
import com.ibm.team.apt.web.ui.internal.editor.actions.ManageLinkAction;
import com.ibm.team.apt.web.ui.internal.widgets.FutureLabel;
import com.ibm.team.rtc.foundation.web.ui.toolbar.Separator;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.util.sprite.ImageSource;

public class ReferenceGadget extends EditableGadget<IReferences>{
	
	/**
	 * Holds the link built in the single-reference case. It is destroyed before a replacement is
	 * made, and again in uninitialize.
	 */
	private ResourceLink fResourceLink;
	/**
	 * Rebuilt on each fill. Clicks count as drop-down clicks only when their target lies inside
	 * this span, and hover styling is applied to it.
	 */
	private HTMLElement fIconContainer;
	/**
	 * Rebuilt on each fill. The drop-down popup is placed around this element.
	 */
	private HTMLElement fContentContainer;
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-ReferenceGadget";
	protected static final String MENU_CUE_CONTAINER_CLASS = "menu-cue";
	
	private static final String CLASS_LABEL = "label";
	private static final String CLASS_LABEL_ENDPOINT = CLASS_LABEL + "-endpoint";
	private static final String CLASS_ICON = "icon";
	private static final String CLASS_DROPDOWN = "dropdown";
	
	/**
	 * Created lazily by the first startEditing call and reused afterwards. It is therefore null
	 * until the menu has been opened once.
	 */
	private DropDownMenu fDropDownMenu;
	
	public ReferenceGadget(AttributeGadgetParameters args) { 
		super(args);
	}
	
	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode, CLASS_NAME);
	}
	
	@Override
	public void initializeEventHandlers(){
		// All three handlers listen on the whole domNode, so each handler method does its own
		// filtering.
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ReferenceGadget.this.onMouseClick(event);
			}
		});

		connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ReferenceGadget.this.onMouseEnter(event);
			}
		});

		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				ReferenceGadget.this.onMouseLeave(event);
			}
		});
	}
	
	@Override
	protected String getDefaultLabel() {
		return "--";
	}
	
	@Override
	protected String getLabelTextValue(IReferences value) {
		// A single reference with a non-blank comment yields the trimmed comment, and any other
		// count yields the number. For example, one reference commented "  Fix  " gives "Fix", one
		// with a blank comment gives "1", and three references give "3".
		ScopeVariable<IReferences> references = new ScopeVariable<IReferences>(value);
		IReference firstReference = references.value.getReferences()[0];
		
		int len = references.value.getReferences().length;
		if (len == 0) {
			return getDefaultLabel();
		} else if (len == 1) {
			String comment = firstReference.getComment();
			if (comment == null || dojo.trim(comment).length() == 0) {					
				return String.valueOf(len);
			} else {
				return dojo.trim(comment);
			}
		} else {
			return String.valueOf(len);
		}
	}
	
	@Override
	protected void fillLabelContainer(IReferences value) {
		// Clearing first keeps repeated fills from stacking old content under domNode.
		this.emptyDomNode();		
		ScopeVariable<IReferences> references = new ScopeVariable<IReferences>(value);
		IReference firstReference = references.value.getReferences()[0];
		int len = references.value.getReferences().length;
		
		// The layout is a div holding an icon span (class dropdown) followed by a label span.
		fContentContainer = dojo.create(HTMLTags.DIV, null);
		fIconContainer = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().
				className(CLASS_DROPDOWN), fContentContainer);
		fLabelContainer = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), fContentContainer);
		
		HTMLElement img = null;
		
		if (len == 0) {
			ReferenceAttribute referenceAttribute = Types.cast(fAttribute, ReferenceAttribute.class);
			// For an empty value, the icon shown is the one for the opposite endpoint of the link
			// type. A source-side attribute shows the Target endpoint icon.
			Endpoint endPoint = referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source;
			
			String iconUri = referenceAttribute.getLinkType().getEndpointDescriptor(endPoint).getIconUri();
			
	    	img = Sprites.create(ImageSource.fromIconUri(iconUri),
	    			new HTMLElement.HTMLElementAttrs().className(CLASS_ICON), fIconContainer);
	    	
	    	
	    	HTMLElement label = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL_ENDPOINT),
					fLabelContainer);
			label.appendChild(dojo.doc.createTextNode("--"));
		} else if (len == 1) {
			// For one reference, the icon is a plain img of the reference's icon URI. The same
			// node is handed to the ResourceLink as its icon.
			img = dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs().src(firstReference.getIconUri()).className(CLASS_ICON),
					fIconContainer);			
			
			HTMLAnchorElement link = dojo.create(HTMLTags.A, 
					new HTMLAnchorElement.HTMLAnchorElementAttrs().
					className(CLASS_LABEL), 
					fLabelContainer);
		
			// The anchor text comes from renderReferenceElement: the comment, then the item label,
			// then the URI.
			renderReferenceElement(firstReference, link);
			
			ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
			params.uri = firstReference.getUri();
			params.iconNode = img;
			
			// Any previous single-reference link is released before the field is overwritten.
			if (fResourceLink != null) {
				fResourceLink.destroy(false);
			}
			fResourceLink = new ResourceLink(params, link);
		} else {
			
			// For several references, the label reads "Links (n):" followed by anchors numbered
			// from 1 and separated by commas. Three references render as "Links (3):1, 2, 3".
			img = Sprites.create(ImageSource.fromIconUri(firstReference.getIconUri()),
					new HTMLImageElement.HTMLImageElementAttrs().className(CLASS_ICON), fIconContainer);
			HTMLElement label = dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL_ENDPOINT),
					fLabelContainer);
			
			label.appendChild(dojo.doc.createTextNode(NLS.bind("Links (${0}):", len, new Object[]{})));
			
			IReference[] allReferences = references.value.getReferences();
			for (int i=0; i<allReferences.length; i++) {
				
				IReference reference = allReferences[i];
				HTMLAnchorElement anchor = (HTMLAnchorElement) dojo.create(HTMLTags.A, null, fLabelContainer);
				
				ResourceLink.ResourceLinkParameters linkParams = new ResourceLink.ResourceLinkParameters();
				linkParams.retainLinkText = true;
				linkParams.uri = reference.getUri();
				linkParams.label = String.valueOf((i+1));
				
				new ResourceLink(linkParams, anchor);
				
				// No separator is added after the last anchor.
				if ((i+1) != allReferences.length) {
					fLabelContainer.appendChild(dojo.doc.createTextNode(", "));
				}
			}
		}
		
		// The menu cue sits inside the icon container, so a click on the cue also passes the
		// descendant test in onMouseClick.
		dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().
				className(MENU_CUE_CONTAINER_CLASS), 
				fIconContainer);
		
		domNode.appendChild(fContentContainer);
	}
	
	/**
	 * Fills the parent from the first usable source, in this order: a non-blank comment, then a
	 * FutureLabel (label-only style) built on the item handle, then a non-blank URI. If none of
	 * these applies, nothing is appended.
	 */
	protected void renderReferenceElement(IReference reference, HTMLElement parent) {
		String comment = reference.getComment();
		IUIItemHandle<IUIItem> handle = reference.getItemHandle();
		String uri = reference.getUri();
		
		if (comment != null && (dojo.trim(comment).length() != 0)) {			
			parent.appendChild(dojo.doc.createTextNode(comment));
		} else if (handle != null) {
			FutureLabel.FutureLabelParameters<IUIItem> params = new FutureLabel.FutureLabelParameters<IUIItem>(handle);
			
			params.fStyles = new FutureLabel.Style[] { FutureLabel.Style.LabelOnly };
			params.fDomNode = parent;
			new FutureLabel(params);
		} else if (uri != null && (dojo.trim(uri).length()) != 0) {
			parent.appendChild(dojo.doc.createTextNode(uri));
		}
	}
	
	/**
	 * Returns true and opens the menu only when all three checks pass. Clicks on the label anchors
	 * fall outside fIconContainer, so they return false and are left to the link.
	 */
	public boolean onMouseClick(MouseEvent event) {
		if (!isDropDownEnabled())
			return false;
	
		if (!dojo.isDescendant(event.target, fIconContainer))
			return false;
		
		if (!(fAttribute instanceof ReferenceAttribute))
			return false;
		startEditing();
		return true;
	}
	
	/**
	 * Adds the hover class to the icon container, and only when the drop-down is enabled.
	 * onMouseLeave removes it under the same condition.
	 */
	public boolean onMouseEnter(MouseEvent event) {
		if (isDropDownEnabled()) {
			event.preventDefault();
			dojo.addClass(fIconContainer, "hover");	
			return true;
		}
		
		return false;
	}
	
	public boolean onMouseLeave(MouseEvent event) {
		if (isDropDownEnabled()) {
			event.preventDefault();
			dojo.removeClass(fIconContainer, "hover");
			return true;
		}
		
		return false;
	}
	
	@Override
	public void startEditing() {		
		// self lets the onClose callback reach this gadget's listeners.
		final ReferenceGadget self = this;
		
		if (fDropDownMenu == null) {
			ReferenceAttribute referenceAttribute = Types.cast(fAttribute, ReferenceAttribute.class);
			
			fDropDownMenu = new DropDownMenu();
			
			// For read-only attributes the menu holds only the per-reference actions. Otherwise an
			// "Add …" picker action for the opposite endpoint comes first, followed by a
			// separator.
			if (!isReadOnly()) {
				OpenPickerAction addLinkAction = new OpenPickerAction(referenceAttribute.getLinkType(),
						referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source,
						null,
						new IPlanElement[] {fElement}
				);
				
				addLinkAction.setName(NLS.bind("Add ${0}...", addLinkAction.getName(), new Object[0]));
				fDropDownMenu.addAction(addLinkAction);
				fDropDownMenu.addMenuItem(new Separator(fAttribute.getId()));
			}
			
			IReferences references = _getModelValue();
							
			// One ManageLinkAction is added for each reference present at the time the menu is
			// built.
			for (IReference reference : references.getReferences()) {
				ManageLinkAction action = new ManageLinkAction(fElement, referenceAttribute, reference);
				fDropDownMenu.addAction(action);
			}
		}
		
		// The popup is anchored to the content container. EDIT_START fires right after the menu
		// opens, and EDIT_FINISH fires from the close callback.
		popup.PopupArgs popupArgs = new popup.PopupArgs().
				around(fContentContainer);
		popupArgs.onClose = new popup.IPopupCallback()
		{
			public void run()
			{
				self.fListeners.callListeners(EditableGadget.EditableGadgetListenerType.EDIT_FINISH.name(), self);					
			}
		};
		fDropDownMenu.open(popupArgs);
		fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}
	
	public void stopEditing() {
		if (fDropDownMenu != null) {
			fDropDownMenu.close();
		}
	}
	
	/**
	 * True only while the menu exists and reports itself open.
	 */
	public boolean isEditing() {
		if (fDropDownMenu != null && fDropDownMenu.isOpen()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Enabled when the attribute is editable or at least one link exists. A read-only attribute
	 * with zero references disables the drop-down.
	 */
	public boolean isDropDownEnabled() {
		return (!isReadOnly() || _getModelValue().getReferences().length > 0);
	}
	
	/**
	 * Holds Undefined.INT() when no replacement is pending.
	 */
	private int fTimeoutHandle = Undefined.INT();
	
	/**
	 * Cancels any pending replacement, then returns early if newElement is already attached.
	 * Otherwise it schedules oldElement to be swapped for newElement. A negative delay is clamped,
	 * so -5 schedules with 0.
	 */
	protected void toogleUI(final HTMLElement newElement, final HTMLElement oldElement, int delay) {
		
		if (fTimeoutHandle != Undefined.INT()) {
			BrowserEnvironment.window.clearTimeout(fTimeoutHandle);
		}
		
		if (newElement.parentNode != null) {
			return;
		}
		Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {
			
			public void run() {
				oldElement.parentNode.replaceChild(newElement, oldElement);
				fTimeoutHandle = Undefined.INT();
			}
		};
		fTimeoutHandle = BrowserEnvironment.window.setTimeout(runnable, JSMath.max(0, delay));
	}
	
	/**
	 * Shows the status through the planning client's IMessageService when one is registered.
	 * Otherwise it writes a warning and the status to the console.
	 */
	protected void showStatus(Status status) {
		IMessageService service = (IMessageService)PlanningClient2.getInstance().getService(IMessageService.class);

		if (service != null) {
        	service.showMessage(status);
        } else {
        	Console.warn("NO MESSAGE SERVICE FOUND");
        	Console.log(status);
        }
	}
	
	@Override
	public void uninitialize() {
		super.uninitialize();
		
		if (fResourceLink != null) {
			fResourceLink.destroy(false);
		}
		
		if (fDropDownMenu != null)
		{
			fDropDownMenu.destroy();
		}
	}
}
