/*
 * Maps the GEF selection and focus callbacks onto the selected and focus flags of the host
 * NodeFigure. Each callback fetches the figure through one helper and skips the update when the
 * host figure is not a NodeFigure.
 */
package com.ibm.team.links.rcp.ui.internal.gef.controller;

import com.ibm.team.links.rcp.ui.internal.gef.view.NodeFigure;

import org.eclipse.draw2d.IFigure;
import org.eclipse.gef.editpolicies.SelectionEditPolicy;

/**
 * Class for highlight of nodes when they are selected.
 */
public class NodeSelectionEditPolicy extends SelectionEditPolicy {

	/**
	 * Yields null for any other figure type, so no callback here can fail on a cast.
	 */
	private NodeFigure getNodeLabel() {
		NodeFigure nodeLabel = null; 
        IFigure figure = getHostFigure();
        if (figure instanceof NodeFigure) { 
        	nodeLabel = (NodeFigure) figure; 
        }
        return nodeLabel; 
    }
	
    protected void hideFocus(){ 
    	NodeFigure nodeLabel = getNodeLabel(); 
        if (nodeLabel != null) {
			nodeLabel.setFocus(false);  
		}
    }
    
    protected void hideSelection(){ 
    	NodeFigure nodeLabel = getNodeLabel(); 
        if (nodeLabel != null) {
			nodeLabel.setSelected(false);
			nodeLabel.setFocus(false); 
		}
    }
    
    protected void showFocus(){ 
    	NodeFigure nodeLabel = getNodeLabel(); 
        if (nodeLabel != null) {
			nodeLabel.setFocus(true); 
		}
    }
    
    /**
     * The primary selection is the only state that shows both the selected and the focus marks
     * together.
     */
    protected void showPrimarySelection(){ 
    	NodeFigure nodeLabel = getNodeLabel(); 
        if(nodeLabel != null){			
			nodeLabel.setSelected(true);
			nodeLabel.setFocus(true);  
		}
    }
    
    protected void showSelection(){ 
    	NodeFigure nodeLabel = getNodeLabel(); 
        if(nodeLabel != null){			
			nodeLabel.setSelected(true);
			nodeLabel.setFocus(false);  
		}
    }
}
