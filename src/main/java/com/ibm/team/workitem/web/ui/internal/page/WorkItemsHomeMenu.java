package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.jazz.app._ComponentMenu;
import com.ibm.jdojo.lang.annotations.ImplementationRequires;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.team.calm.foundation.web.client.ProcessClient;
import com.ibm.team.workitem.web.ui.internal.module.WindowContext;

import jazz.opensocial.Gadget;

/**
 * A component menu that fronts the work item tools.
 * 
 */
@ImplementationRequires("com.ibm.team.workitem.web.client.util")
public class WorkItemsHomeMenu extends WorkItemsComponentMenu {

    /**
     * Parent view. It supplies the gadget flag on click and the fallback project area.
     */
    private WorkItemPageView fParentWidget;
    
    public String serviceProviderName;
    
    /**
     * Parameters
     *
     */
    static class HomeMenuParameters implements Gadget.IParameters {
        public WorkItemPageView parentWidget;
        public String serviceProviderName;  
    }    

    /**
     * Create a new instance of the menu
     * 
     * @param {homeMenuParameters} parms
     */
    public WorkItemsHomeMenu(HomeMenuParameters parms) {
        fParentWidget = parms.parentWidget;        
        serviceProviderName = parms.serviceProviderName;         
    }
            
    /** 
     * @see com.ibm.jdojo.dijit._Widget#postCreate()
     */
    public void postCreate() {
        super.postCreate();
    }
      
    /**
     * Sets the click handler for the menu items.
     * 
     * @see com.ibm.jdojo.jazz.app._ComponentMenu#setClickHandler()
     */
    protected void setClickHandler() {
        // A click navigates to the item's href and passes on the parent view's isGadget flag.
        // fParentWidget must be set by the time a click arrives.
        clickHandler = new _ComponentMenu.IOnClickCallback() {
            public void onClick(Object href) {
                WindowContext.setWindowLocation(((WorkItemPageView)fParentWidget).isGadget, false, (String) href, "", "");
            }
        };
    }
    
    /**
     * The window context wins whenever its project area has an itemId. Only otherwise is the
     * parent view asked.
     */
    protected ProcessClient.ProjectAreaDTO getCurrentProjectArea() {
        // try the local context first, fall back to the parent widget's project area
        return (WindowContext.getCurrentProjectArea().itemId != null) ? WindowContext.getCurrentProjectArea() : fParentWidget.getCurrentProjectArea();
    }       
    
    /**
     * Shows the about dialog
     * 
     * @param {String} productName
     */
    @Inline("new com.ibm.team.repository.web.ui.internal.about.AboutJazzTeamServer({dialogTitle: ${productName}})")    
    private static native void _showJazzAboutDialog(String productName);

}
