/*
 * Renders an info icon that shows, on hover, which work item types a board setting applies to. The
 * root span and its hover popup are built on the first getHTMLElement call and returned on later
 * calls. The popup opens to the right with no open or close delay. Its content, an "Applies to:"
 * label followed by one list item per type with label and icon, is built on the first open and
 * reused.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ui.HoverPopup;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.CommonPlanImagePool;
import com.ibm.team.rtc.foundation.web.ui.gadgets.AbstractDojoObjectHTMLGadget;
import com.ibm.team.rtc.foundation.web.ui.gadgets.LabelGadget;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;

public class BoardConfigWorkItemsGadget extends AbstractDojoObjectHTMLGadget {

	private static final String CLASS_NAME_HOVER_CONTAINER = "board-config-state-info-container";
	private static final String CLASS_NAME_HOVER_LABEL = "board-config-state-info-label";
	private static final String CLASS_NAME_HOVER_LIST = "board-config-state-info";
	
	private static final String CLASS_NAME = "com-ibm-team-apt-web-ui-internal-editor-config-BoardConfigWorkItemsGadget";

	/**
	 * Types listed in the hover, in array order; an empty array gives the label over an empty
	 * list.
	 */
	private final IWorkItemType[] fTypes; 
	private HTMLElement fTypesContent;
	
	public BoardConfigWorkItemsGadget(IWorkItemType[] types){
		fTypes = types;
	}
	
	@Override
	public HTMLElement getHTMLElement() {
		 // Built once; later calls return the same span, so only one hover popup is attached to
		 // it.
		 if (fRootElement == null){
			 fRootElement = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME));
			 
			dojo.place(Sprites.create(CommonPlanImagePool.INFO_ICON_URL), fRootElement);
			
			HoverPopup.HoverPopupConstructorParameters hoverParameters = new HoverPopup.HoverPopupConstructorParameters()
					.around(new Node[] { fRootElement })
					.orientation(HoverPopup.Orientation.RIGHT)
					.openDelay(0)
					.closeDelay(0)
					.createContents(new HoverPopup.ICreateContentsCallback() {
				
				@Override
				public Node invoke(HoverPopup hover) {
					
					// Built on first display and cached, so every later hover shows the same list
					// without rebuilding it.
					if (fTypesContent == null){
						fTypesContent = createContent();
					}
										
					return fTypesContent;
				}
			});
			 
			// The popup binds itself to the root span through the around parameter, so the
			// instance is not stored.
			new HoverPopup(hoverParameters);
			 
		 }
		return fRootElement;
	}    

	private  HTMLElement createContent(){
		HTMLElement container = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME_HOVER_CONTAINER));
		
		dojo.place(createLabelElement(), container);
		
		HTMLElement list = (HTMLElement) dojo.create(HTMLTags.UL , new HTMLElement.HTMLElementAttrs().className(CLASS_NAME_HOVER_LIST), container);
		
		for (IWorkItemType type : fTypes){
			HTMLElement item = (HTMLElement) dojo.create(HTMLTags.LI, new HTMLElement.HTMLElementAttrs(), list);
			dojo.place(new LabelGadget(type.getLabel(), type.getIconUri()).getHTMLElement(), item);			 
		}
						
		return container;
	}
	
	private HTMLElement createLabelElement(){
		HTMLElement label = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className(CLASS_NAME_HOVER_LABEL));
		dojo.place(dojo.doc.createTextNode("Applies to:"), label);		
		return label;
	}
}
