/*
 * Migration hook that runs before each item is saved: resources and application storage areas with
 * no context URI get the public context, and every other item passes through unchanged.
 */
package com.ibm.team.jfs.migration;

import com.ibm.team.jfs.resource.IApplicationStorageArea;
import com.ibm.team.jfs.resource.IResource;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.AbstractMigrationHandler;
import com.ibm.team.repository.migration.blackboard.IUnknownProperties;

public class JFSMigrationHandler extends AbstractMigrationHandler {

    @Override
    protected void initializeMapping() {
    }

    @Override
    public IItem preSave(IItem item, boolean newObject, IUnknownProperties unknownProps) throws TeamRepositoryException {		
    	if (isResource(item)){
    		// Matching items are changed in place, and the same instance is returned to the save.
    		return setContextURI((IResource) item);
    	}		
    	return item;
    }
    
    private boolean isResource(IItem item){
    	IItemType itemType = item.getItemType();
    	if (itemType.equals(IResource.ITEM_TYPE) || itemType.equals(IApplicationStorageArea.ITEM_TYPE)){
    		return true;
    	}
    	return false;
    }
    
    
    private IResource setContextURI(IResource item){
    	String contextUri = item.getContextUri();
    	// Only a null URI is replaced; any existing value, even an empty one, is kept, so a
    	// repeated save leaves it unchanged.
    	if (contextUri == null){
    		item.setContextUri("_PUBLIC_CONTEXT"); //$NON-NLS-1$
    	}
    	return item;
    }
}
