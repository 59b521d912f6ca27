package com.ibm.team.enterprise.internal.build.ui.browser;

import java.net.URI;

/**
 * Base class of browser integration actions/handlers
 * 
 *
 */
public abstract class AbstractBrowserAction implements IBrowserAction {
    
	private String id;
    
    /**
     * Returns the schema names {@link URI#getScheme()} that this action handler supports.
     * 
     * @return the schema names
     */
    public abstract String[] getSchema();

    public boolean canSupport(URI uri) {
        
        if(uri==null)
            return false;

        for(String name:getSchema()) {
            if(name.equalsIgnoreCase(uri.getScheme())) {
                return true;
            }
        }
        return false;
    }


    public void setId(String id) {
	    this.id = id;
	}
	
	public String getId() {
	    return id;
	}
}
