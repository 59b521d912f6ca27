/*
 * Builds a page header from a template: an overlay icon, a label, optional hover help and an
 * optional toolbar. postCreate reads the constructor parameters once, fills the template nodes and
 * then drops the parameters. Later changes go through updateOverlay and updateLabel. destroy
 * empties each node and destroys the child widgets the header created or was handed.
 */
package com.ibm.team.scm.web.ui.internal.widgets;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dijit._Templated;
import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.jazz.ajax.ui.PlatformUI;
import com.ibm.jdojo.jazz.app.ua.PageHoverHelp;
import com.ibm.jdojo.jazz.ui.Toolbar;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
import com.ibm.jdojo.lang.reflection.Undefined;
import com.ibm.team.scm.web.client.util;

public class HeaderView extends _Widget implements _Templated {
    @InitializeInPrototype
    private String templatePath = dojo.moduleUrl(
            "com.ibm.team.scm.web", "ui/internal/widgets/templates/HeaderView.html");
    
    public static class HeaderViewParams extends _WidgetParameters {
        public util.CreateOverlayIconParams createOverlayIconParams;
        public String label;
        public String uaKey;
        public Toolbar toolbar;
	}
        
    /**
     * Held only from the constructor to the end of postCreate, which sets it to null.
     */
    private HeaderViewParams params;
    
    private HTMLElement icon;
    private HTMLElement label;
    private HTMLElement csHelpNode;
    private PageHoverHelp csPageHelp;    
    private OverlayIcon32 overlayIcon;
    
    private HTMLElement toolbarContainer;
    private Toolbar toolbar;
    
    /**
     * Only stores the parameters, because the template nodes are filled in postCreate.
     */
    public HeaderView (HeaderViewParams params) {
        this.params = params;
    }
    
    public void postCreate() {
    	super.postCreate();
    	
    	if (this.params != null) {
	        if (this.params.createOverlayIconParams != null) {
	        	createOverlayIcon (this.params.createOverlayIconParams);
	        }
	
	        if (this.params.label != null) {
	        	updateLabel (this.params.label);
	        }
	        
	        // Hover help is added only when a help key is given, and its node goes into the help
	        // node.
	        if (this.params.uaKey != null) {
	        	// add usability advocate help
	        	PageHoverHelp.PageHoverHelpParameters parms = new PageHoverHelp.PageHoverHelpParameters();
	        	parms.uaKey = this.params.uaKey;
	        	this.csPageHelp = new PageHoverHelp(parms);
	        	
	        	this.csHelpNode.appendChild(this.csPageHelp.domNode);
	        }
	        
	        // The header takes over the given toolbar, and destroy later destroys it.
	        if (this.params.toolbar != null) {
		        this.toolbar = this.params.toolbar;
	        	this.toolbarContainer.appendChild(this.toolbar.domNode);
	        }
    	}
        
        // Clearing the parameters keeps later calls from reusing them.
        this.params = null;
   }
    
    private void createOverlayIcon (util.CreateOverlayIconParams coiParams) {
    	this.overlayIcon = util.createOverlayIcon32(coiParams);
    	this.icon.appendChild(this.overlayIcon.domNode);    	
    }
    
    /**
     * The old icon is destroyed first, so the icon node never holds more than one overlay icon.
     */
    public void updateOverlay (util.CreateOverlayIconParams coiParams) {
    	destroyOverlayIcon();
    	createOverlayIcon(coiParams);
    }
    
    /**
     * The label node must already hold a child node. item(0) returns null when it is empty, and
     * replaceChild then throws, so this must not run after destroy has emptied the node.
     */
    public void updateLabel (String label) {    	
		Node textNode = this.label.childNodes
			.item(0);
		this.label
			.replaceChild(
					BrowserEnvironment.window.document.createTextNode(label),
					textNode);
    
		// The workbench title is set too, so the page title follows the header text.
		PlatformUI.getWorkbench().setTitle(label);
    }
    
    /**
     * Each node is emptied before its widget is destroyed, and each reference is cleared so the
     * widget is not destroyed twice.
     */
    public void destroy(boolean preserveDom) {
    	dojo.empty (this.label);
    	
    	dojo.empty(this.csHelpNode);
        if (this.csPageHelp != null) {
            this.csPageHelp.destroy(preserveDom);
            this.csPageHelp = null;
        }

        destroyOverlayIcon();
    	
        dojo.empty(this.toolbarContainer);
        if (this.toolbar != null){
            this.toolbar.destroy(preserveDom);
            this.toolbar = null;
        }
        
        super.destroy(preserveDom);

    }
    
    private void destroyOverlayIcon() {
    	dojo.empty(this.icon);
        if (this.overlayIcon != null) {
            // Undefined is passed for preserveDom, so the widget's own default applies.
            this.overlayIcon.destroy(Undefined.BOOLEAN());
            this.overlayIcon = null;
        }
    }
}
