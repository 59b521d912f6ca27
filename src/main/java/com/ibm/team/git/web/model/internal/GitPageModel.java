/*
 * Holds no state: each method publishes a Dojo topic named in Constants, and subscribers react to
 * it. A null or undefined message is published as a single null argument, so subscribers see one
 * empty value.
 */
package com.ibm.team.git.web.model.internal;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.reflection.Undefined;

public class GitPageModel extends DojoObject {
    
    @Overload
    public static void setCurrentView(String view) {
        // Passes JSConstants.VOID as viewData when no view data is given.
        setCurrentView(view, JSConstants.VOID);
    }
    
    /**
     * Subscribers receive the view and its data as two arguments.
     */
    public static void setCurrentView(String view, Object viewData) {
        dojo.publish(Constants.EVENT_CURRENT_VIEW_UPDATED, new Object[] {view, viewData});
    }
    
    public static void setWorkbenchTitle(String message) {
    	if (Undefined.isDefined(message) && message != null)
    		dojo.publish(Constants.EVENT_WORKBENCH_TITLE, new Object[] {message});
    	else
    		dojo.publish(Constants.EVENT_WORKBENCH_TITLE, new Object[] {null});
    }
    
    public static void setWorkbenchMessage(String message) {
    	if (Undefined.isDefined(message) && message != null)
    		dojo.publish(Constants.EVENT_WORKBENCH_MESSAGE, new Object[] {message});
    	else
    		dojo.publish(Constants.EVENT_WORKBENCH_MESSAGE, new Object[] {null});
    }
    
	/**
	 * With a message, subscribers receive the type then the message; without one, only a single
	 * null, without the type.
	 */
	public static void setStatusMessage(MessageBox.Type type, String message) {
		if (Undefined.isDefined(message) && message != null)
			dojo.publish(Constants.EVENT_STATUS_MESSAGE, new Object[] {type, message});
		else
			dojo.publish(Constants.EVENT_STATUS_MESSAGE, new Object[] {null});
	}
}
