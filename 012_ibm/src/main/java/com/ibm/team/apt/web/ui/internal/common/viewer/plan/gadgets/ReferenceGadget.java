/*
 * Renders a reference-valued plan attribute as a cell whose content depends on how many references
 * the value holds: a placeholder endpoint icon with "--", a single icon plus labelled link, or a
 * numbered list of links. The icon area doubles as a dropdown trigger. Mouse handlers wired in
 * initializeEventHandlers route clicks inside fIconContainer to startEditing and toggle a hover
 * class. startEditing builds a DropDownMenu of add and manage-link actions on its first call,
 * reuses it afterwards, and reports EDIT_START and EDIT_FINISH to the gadget listeners. The link
 * and menu objects it creates are released in uninitialize.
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

public class ReferenceGadget extends EditableGadget<IReferences> {

	/**
	 * Link widget for the single-reference layout; it is kept so it can be destroyed before a
	 * re-render replaces it and again in uninitialize.
	 */
	private ResourceLink fResourceLink;
	/**
	 * Span holding the icon and menu cue; clicks inside it open the dropdown and hover adds the
	 * "hover" class.
	 */
	private HTMLElement fIconContainer;
	/**
	 * Outer div rebuilt on each fill; the dropdown popup is positioned around it.
	 */
	private HTMLElement fContentContainer;
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-common-viewer-plan-gadgets-ReferenceGadget";
	
	protected static final String MENU_CUE_CONTAINER_CLASS = "menu-cue";
	private static final String CLASS_LABEL = "label";
	private static final String CLASS_LABEL_ENDPOINT = "label-endpoint";
	
	private static final String CLASS_ICON = "icon";
	private static final String CLASS_DROPDOWN = "dropdown";
	/**
	 * Created lazily by the first startEditing call and reused on every later call.
	 */
	private DropDownMenu fDropDownMenu;
	
	public ReferenceGadget(AttributeGadgetParameters args) {
		super(args);
	}
	
	@Override
	protected void addGadgetClass(HTMLElement domNode) {
		super.addGadgetClass(domNode);
		dojo.addClass(domNode,CLASS_NAME);
	}
	
	/**
	 * All three handlers are attached to the gadget's whole domNode, so each handler narrows the
	 * event itself (the click handler checks the target against fIconContainer).
	 */
	public void initializeEventHandlers() {
		connect(domNode, MouseEventType.CLICK, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				onMouseClick(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OVER, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				onMouseEnter(event);
			}
		});
		connect(domNode, MouseEventType.MOUSE_OUT, new IEventHandler<MouseEvent>(){
			public void handle(MouseEvent event) {
				onMouseLeave(event);
			}
		});
	}
	
    protected String getDefaultLabel() {
        return "--"; //$NON-NLS-1$
    }
	
	@Override
	protected String getLabelTextValue(IReferences value) {
		ScopeVariable<IReferences> references = new ScopeVariable<IReferences>(value);
		final IReference firstReference = references.value.getReferences()[0];
	    int len = references.value.getReferences().length;
	    
	    if(len ==0)return getDefaultLabel();
	    
	    if(len==1){
	        String comment = firstReference.getComment();
	        if (comment == null || dojo.trim(comment).length() == 0){
	        	return String.valueOf(len);
	        }
	        else
	        	return dojo.trim(comment);
	    }
	    
	    return String.valueOf(len);
	}
	
	@Override
	protected void fillLabelContainer(IReferences value) {
	    // The node is emptied first so repeated fills replace the previous content instead of
	    // appending to it.
	    this.emptyDomNode();
	    
	    ScopeVariable<IReferences> references = new ScopeVariable<IReferences>(value);
	    final IReference firstReference = references.value.getReferences()[0];
	    int len = references.value.getReferences().length;
	    HTMLElement img = null;
	    
        // Fresh containers are built for every fill, so the old fIconContainer and fLabelContainer
        // references are replaced here.
        this.fContentContainer = (HTMLElement)dojo.create(HTMLTags.DIV, null);
        this.fIconContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs()
            .className(CLASS_DROPDOWN), this.fContentContainer);
        this.fLabelContainer = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs(), this.fContentContainer);
        
        if (len == 0) {
        	// With no references there is no icon to borrow, so the icon comes from the link
        	// type's far endpoint: a source-side attribute shows the Target descriptor's icon and
        	// any other attribute shows the Source one.
        	ReferenceAttribute referenceAttribute = (ReferenceAttribute) Types.cast(this.fAttribute, ReferenceAttribute.class);
        	Endpoint endPoint = (referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source);
        	String iconUri = referenceAttribute.getLinkType().getEndpointDescriptor(endPoint).getIconUri();
        	
            img = Sprites.create(ImageSource.fromIconUri(iconUri), new HTMLElement.HTMLElementAttrs()
                .className(CLASS_ICON), this.fIconContainer);
        	
            HTMLElement label = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL_ENDPOINT), this.fLabelContainer);
            
            label.appendChild(dojo.doc.createTextNode("--"));
        	
        } else if (len != 1) {
        	// Several references: one icon from the first reference, a "Links (n):" caption, then
        	// one numbered link per reference. For three references the label reads "Links (3):"
        	// followed by "1, 2, 3".
        	img = Sprites.create(ImageSource.fromIconUri(firstReference.getIconUri()), new HTMLImageElement.HTMLImageElementAttrs()
        		.className(CLASS_ICON), this.fIconContainer);
        	
        	HTMLElement label = (HTMLElement)dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_LABEL_ENDPOINT), this.fLabelContainer);
        	label.appendChild(dojo.doc.createTextNode(NLS.bind("Links (${0}):", len)));
        	
            final IReference[] allReferences = references.value.getReferences();
            for (int i = 0; i < allReferences.length; i++) {
                IReference reference = allReferences[i];
                HTMLAnchorElement anchor = (HTMLAnchorElement)dojo.create(HTMLTags.A, null, this.fLabelContainer);
                ResourceLink.ResourceLinkParameters linkParams = new ResourceLink.ResourceLinkParameters();
                // retainLinkText keeps the "1", "2", ... labels on the anchors.
                linkParams.retainLinkText = true;
                linkParams.uri = reference.getUri();
                linkParams.label = "" + (i + 1); //$NON-NLS-1$
                linkParams.isExternalContent = false;
                new ResourceLink(linkParams, anchor);
                // The separator is skipped after the final link, so n links get n - 1 commas.
                if (i + 1 != allReferences.length) {
                    this.fLabelContainer.appendChild(dojo.doc.createTextNode(", ")); //$NON-NLS-1$
                }
            }
            
        } else {  
            // Exactly one reference: a plain img element is used here and passed to the
            // ResourceLink as its icon node.
            img = (HTMLElement)dojo.create(HTMLTags.IMG, new HTMLImageElement.HTMLImageElementAttrs()
                .src(firstReference.getIconUri())
                .className(CLASS_ICON), this.fIconContainer);
        	
            HTMLAnchorElement link = (HTMLAnchorElement)dojo.create(HTMLTags.A, new HTMLAnchorElement.HTMLAnchorElementAttrs().className(CLASS_LABEL), this.fLabelContainer);            

            renderReferenceElement(firstReference, link);
            
           
            ResourceLink.ResourceLinkParameters params = new ResourceLink.ResourceLinkParameters();
            params.uri = firstReference.getUri();
            params.iconNode = img;
            // Destroying the previous link widget first stops a re-render from leaving an old one
            // attached to the same gadget.
            if (this.fResourceLink != null) {
                this.fResourceLink.destroy(false);
            }
            params.isExternalContent = false;
            this.fResourceLink = new ResourceLink(params, link);
        }
        
        // The menu cue is added in all three layouts, after the icon, so it always sits last
        // inside the icon container.
        dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs()
        	.className(MENU_CUE_CONTAINER_CLASS), this.fIconContainer);
        this.domNode.appendChild(this.fContentContainer);
        
	}

	/**
	 * Fills parent with the best available text for a reference, in order of precedence: a
	 * non-blank comment, then a label-only FutureLabel built from the item handle, then a
	 * non-blank URI. If none of these is available, parent is left empty.
	 */
	protected void renderReferenceElement(IReference reference, final HTMLElement parent) {
	        String comment = reference.getComment();
	        IUIItemHandle<IUIItem> handle = reference.getItemHandle();
	        String uri = reference.getUri();

	        if (comment != null && dojo.trim(comment).length() != 0) {        	
	            parent.appendChild(dojo.doc.createTextNode(comment));         
	        } else if (handle != null) {
	            final FutureLabel.FutureLabelParameters<IUIItem> params = new FutureLabel.FutureLabelParameters<IUIItem>(
	                handle);
	            params.fStyles = new FutureLabel.Style[] { FutureLabel.Style.LabelOnly };
	            params.fDomNode = parent;
	            new FutureLabel<IUIItem>(params);
	        } else if (uri != null && dojo.trim(uri).length() != 0) {
	            parent.appendChild(dojo.doc.createTextNode(uri));
	        }
    }

	
    //Actions
	public boolean onMouseClick(MouseEvent event) {
		if(!isDropDownEnabled()) return false;
		
		if (!dojo.isDescendant(event.target, this.fIconContainer)) {
			return false;
		}
		
		if (!(this.fAttribute instanceof ReferenceAttribute)) {
			return false;
		}
		startEditing();
		return true;
	}

	public boolean onMouseEnter(MouseEvent event) {
		// The hover class is applied only when a click on the icon would open the menu.
		if (isDropDownEnabled()) {
			event.preventDefault();
			dojo.addClass(this.fIconContainer, "hover");
			return true;
		}
		return false;
	}

	public boolean onMouseLeave(MouseEvent event) {
		if (isDropDownEnabled()) {
			event.preventDefault();
			dojo.removeClass(this.fIconContainer, "hover");
			return true;
		}
		return false;
	}

	/**
	 * Builds the menu on the first call only: when the gadget is editable it starts with an "Add
	 * ..." picker action for the opposite endpoint and a separator, then one ManageLinkAction for
	 * each reference present at that time. It then opens the menu and fires EDIT_START;
	 * EDIT_FINISH fires from the popup's close callback.
	 */
	public void startEditing() {
		// The popup callback runs later, so it reaches the gadget through this captured reference.
		final ReferenceGadget self = this;
		if (this.fDropDownMenu == null) {

			ReferenceAttribute referenceAttribute = (ReferenceAttribute) Types.cast(this.fAttribute, ReferenceAttribute.class);
			
			this.fDropDownMenu = new DropDownMenu();
			
			if(!isReadOnly()){
		       OpenPickerAction addLinkAction = new OpenPickerAction(referenceAttribute.getLinkType(),referenceAttribute.isSource() ? Endpoint.Target : Endpoint.Source,null,new IPlanElement[]{fElement});
		       addLinkAction.setName(NLS.bind("Add ${0}...", addLinkAction.getName()));
			   this.fDropDownMenu.addAction(addLinkAction);
			   this.fDropDownMenu.addMenuItem(new Separator(fAttribute.getId()));
			}
			    
		    IReferences references = (IReferences)_getModelValue();
		    for (IReference reference : references.getReferences()) {
		        ManageLinkAction action = new ManageLinkAction(fElement, referenceAttribute, reference);
		        fDropDownMenu.addAction(action);
		    }
		    	
		}

		popup.PopupArgs popupArgs = new popup.PopupArgs()
		    .around(this.fContentContainer);
		popupArgs.onClose = new popup.IPopupCallback(){
		    public void run() {
		        self.fListeners.callListeners(EditableGadgetListenerType.EDIT_FINISH.name(), self);
		    }
		};
        this.fDropDownMenu.open(popupArgs);
		
		this.fListeners.callListeners(EditableGadgetListenerType.EDIT_START.name(), this);
	}

	public void stopEditing() {
		   if (this.fDropDownMenu != null) {
	            this.fDropDownMenu.close();
	        }
	}
	
	public boolean isEditing() {
		if(this.fDropDownMenu!=null && this.fDropDownMenu.isOpen()) return true;
		return false;
	}
	
	/**
	 * The menu is offered when the gadget is editable, or when it is read-only but still has
	 * references to manage. A read-only gadget with zero references has no dropdown.
	 */
	public boolean isDropDownEnabled() {
		return !isReadOnly() || ((IReferences) _getModelValue()).getReferences().length > 0;
	}
	
    /**
     * Undefined.INT() is the "no swap pending" sentinel; any other value is a live setTimeout id.
     */
    private int fTimeoutHandle = Undefined.INT();
    /**
     * Schedules oldElement to be replaced by newElement after delay ms, with negative delays
     * clamped to 0. Any pending swap is cancelled first, even if the method then returns early
     * because newElement is already in the DOM.
     */
    protected void toogleUI(final HTMLElement newElement, final HTMLElement oldElement, int delay) {
        if (this.fTimeoutHandle != Undefined.INT()) {
            BrowserEnvironment.window.clearTimeout(this.fTimeoutHandle);
        }
        if (newElement.parentNode != null) {
            return;
        }
        Window.IDeferredRunnable runnable = new Window.IDeferredRunnable() {
            public void run() {
                oldElement.parentNode.replaceChild(newElement, oldElement);
                ReferenceGadget.this.fTimeoutHandle = Undefined.INT();
            }
        };
        this.fTimeoutHandle = BrowserEnvironment.window.setTimeout(runnable, JSMath.max(0, delay));
    }
	
    /**
     * Sends the status to the client's IMessageService; when that service is absent, the status is
     * written to the console with a warning instead.
     */
    protected void showStatus(Status status){
        //status message service
        IMessageService service = (IMessageService) PlanningClient2.getInstance().getService(IMessageService.class);
        if(service!=null)
            service.showMessage(status);
        else {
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
		if (fDropDownMenu != null) {
		    fDropDownMenu.destroy();
		}
	}

}
