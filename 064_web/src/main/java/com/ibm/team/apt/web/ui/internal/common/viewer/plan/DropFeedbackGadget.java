/*
 * Shows a drop hint bar along the bottom of a grid's parent element while something is dragged
 * over it. doCreate builds a "feedback" div holding a "content" span inside the parent.
 * setFeedBack pulls a text out of the drop response, puts it in the span, adds the "visible" class
 * and sizes the bar to the parent's width. removeFeedBack hides the bar again by dropping that
 * class. A window scroll listener, connected in the constructor and disconnected in doDestroy,
 * keeps the bar's left edge in line with the parent.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.ConnectHandle;
import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit.dijit;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.CSS2Properties;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.UIEvent;
import com.ibm.team.apt.shared.ui.internal.viewmodes.BoardCardMoveHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridGadget;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.dnd.IDropResponse;

public class DropFeedbackGadget extends GridGadget {
    
    private final HTMLElement fParent;
    private ConnectHandle fOnScrollHandler;
    private HTMLElement fFeedbackDiv;
    private HTMLElement fFeedbackContent;
    
    public DropFeedbackGadget(HTMLElement parent, GridViewer viewer) {
        super(viewer);
        fParent = parent;
        
        // The listener is hooked up as soon as the gadget is constructed, and its handle is kept
        // so doDestroy can disconnect it later.
        fOnScrollHandler = dojo.connect(BrowserEnvironment.window, "onscroll", new IEventHandler<UIEvent>(){ //$NON-NLS-1$
            @Override
            public void handle(UIEvent event) {
                updateFeedbackPositionOnScroll();
            }
        });
    }

    protected HTMLElement doCreate() {
        fFeedbackDiv = (HTMLElement) dojo.create(HTMLTags.DIV, new HTMLElement.HTMLElementAttrs().className("feedback"), fParent); //$NON-NLS-1$
        fFeedbackContent = (HTMLElement) dojo.create(HTMLTags.SPAN, new HTMLElement.HTMLElementAttrs().className("content"), fFeedbackDiv); //$NON-NLS-1$
        return fFeedbackDiv;
    }

    public void setFeedBack(IDropResponse dropResponse) {
        String feedback = getFeedback(dropResponse.getData());
        // When no text is found the bar is not touched, so a hint that is already showing stays
        // visible.
        if (feedback != null) {
            dojo.addClass(fFeedbackDiv,"visible"); //$NON-NLS-1$
            // The text is set as HTML markup, not as plain text.
            fFeedbackContent.innerHTML =  feedback;
            setFeedbackPosition();
        }
        
    }
    
    /**
     * Searches the data depth first: arrays, including nested ones, are walked in order and the
     * first non-null text wins. Only MoveFeedback objects yield text; anything else, and null,
     * gives null.
     */
    private String getFeedback(Object responseData) {
        if (responseData != null) {
            if (dojo.isArray(responseData)) {
                for (Object object : (Object[]) responseData) {
                    String feedback = getFeedback(object);
                    if (feedback != null) {
                        return feedback;
                    }
                }  
                return null;          
            } 
            if (responseData instanceof BoardCardMoveHandler.MoveFeedback) {
                return ((BoardCardMoveHandler.MoveFeedback)responseData).getFeedBack();
            }
        }
        return null;        
    }

    private void setFeedbackPosition(){
        CSS2Properties.CSS2Attrs style = new CSS2Properties.CSS2Attrs();
        dojo.Coordinates position = dojo.position(fParent);
        dijit.ViewportDescription viewport = dijit.getViewport();
        // The bar's reference line is the parent's bottom or the viewport height, whichever is
        // smaller. For example, with parent y 100, h 500 and viewport h 400, 600 is not below 400,
        // so feedBackPos is 400 and top becomes 372px.
        int feedBackPos = (position.y+position.h)<viewport.h ?(position.y + position.h) : viewport.h;        
        style.top((feedBackPos - 28) + "px");   //$NON-NLS-1$ 
        style.width(position.w + "px"); //$NON-NLS-1$
        style.left(position.x + "px"); //$NON-NLS-1$
        dojo.style(fFeedbackDiv, style);
    }
    

    private void updateFeedbackPositionOnScroll(){
        CSS2Properties.CSS2Attrs style = new CSS2Properties.CSS2Attrs();
        // Only left changes on scroll; top and width keep the values set by the last setFeedBack.
        // This relies on fFeedbackDiv having been built by doCreate.
        dojo.Coordinates position = dojo.position(fParent);      
        style.left(position.x + "px"); //$NON-NLS-1$
        dojo.style(fFeedbackDiv, style);
    }
    

    public void removeFeedBack() {
        dojo.removeClass(fFeedbackDiv,"visible"); //$NON-NLS-1$
    }

    @Override
    protected void doDestroy() {
        // Disconnecting before super.doDestroy keeps the window listener from outliving the
        // gadget.
        dojo.disconnect(fOnScrollHandler);
        fOnScrollHandler = null;
        super.doDestroy();
    }
}
