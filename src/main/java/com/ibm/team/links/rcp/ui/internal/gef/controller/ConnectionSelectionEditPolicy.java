/*
 * Maps the GEF selection and focus callbacks onto the selected and focus flags of the host
 * ConnectionFigure. Each callback looks up the host figure through one helper and does nothing
 * when it is not a ConnectionFigure. Primary selection sets both flags, plain selection sets
 * selected but clears focus, and hiding the selection clears both.
 */
package com.ibm.team.links.rcp.ui.internal.gef.controller;

import com.ibm.team.links.rcp.ui.internal.gef.view.ConnectionFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

/**
 * Class for highlight of edges when they are selected.
 */
public class ConnectionSelectionEditPolicy extends SelectionEditPolicy {

	/**
	 * Returns null instead of failing on a cast when the host figure is of another type, so every
	 * caller checks for null first.
	 */
	private ConnectionFigure getConnectionEditPart() {
		ConnectionFigure nodeLabel = null; 
        IFigure figure = getHostFigure();
        if (figure instanceof ConnectionFigure) { 
        	nodeLabel = (ConnectionFigure) figure; 
        }
        return nodeLabel; 
    }
	
    protected void hideFocus(){ 
    	ConnectionFigure nodeLabel = getConnectionEditPart(); 
        if (nodeLabel != null) {
			nodeLabel.setFocus(false);  
		}
    }
    
    protected void hideSelection(){ 
    	ConnectionFigure nodeLabel = getConnectionEditPart(); 
        if (nodeLabel != null) {
			nodeLabel.setSelected(false);
			nodeLabel.setFocus(false); 
		}
    }
    
    protected void showFocus(){ 
    	ConnectionFigure nodeLabel = getConnectionEditPart(); 
        if (nodeLabel != null) {
			nodeLabel.setFocus(true); 
		}
    }
    
    protected void showPrimarySelection(){ 
    	ConnectionFigure nodeLabel = getConnectionEditPart(); 
        if(nodeLabel != null){			
			nodeLabel.setSelected(true);
			nodeLabel.setFocus(true);  
		}
    }
    
    /**
     * Clearing focus here means a connection that drops from primary to secondary selection no
     * longer shows the focus mark.
     */
    protected void showSelection(){ 
    	ConnectionFigure nodeLabel = getConnectionEditPart(); 
        if(nodeLabel != null){			
			nodeLabel.setSelected(true);
			nodeLabel.setFocus(false);  
		}
    }
}
