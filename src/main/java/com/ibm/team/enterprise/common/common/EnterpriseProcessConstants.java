package com.ibm.team.enterprise.common.common;

import com.ibm.team.repository.common.IItemType;

import org.eclipse.emf.ecore.EClass;

/**
 * Process operation constants for enterprise configurations.
 */
public class EnterpriseProcessConstants {
	
   private static EnterpriseProcessConstants instance = null;

	/**
	 * Synchronized so that concurrent first calls create a single instance. The class holds no
	 * instance state; the instance only gives access to the two lookup methods.
	 */
	public static final synchronized EnterpriseProcessConstants instance(){
		if(instance==null){
			instance = new EnterpriseProcessConstants();
		}
		return instance;
	}

	// operation ids
	final public static String SAVE_CONFIGURATION_OPERATION_ID = "com.ibm.teamz.langdef.configuration.save";  //$NON-NLS-1$
    // operation actions
	final public static String[] SAVE_CONFIGURATION_OPERATION_CREATE_ACTION = new String[] { "create" }; //$NON-NLS-1$    
    final public static String[] SAVE_CONFIGURATION_OPERATION_MODIFY_ACTION = new String[] { "modify" }; //$NON-NLS-1$

    // operation ids
	final public static String DELETE_CONFIGURATION_OPERATION_ID = "com.ibm.teamz.langdef.configuration.delete";  //$NON-NLS-1$
    // operation actions
	final public static String[] DELETE_CONFIGURATION_OPERATION_DELETE_ACTION = new String[] { "delete" }; //$NON-NLS-1$


    public enum ProcessAction {
    	CREATE,
    	MODIFY,
    	DELETE
    }
    
	
	/**
	 * Get the ProcessOperation Id (operationId) associated with the IItemType (itemtype) to be 
	 * operated on.
	 * 
	 * @param itemType
	 *            the item type being operating on
	 * @param action
	 *            the operation being performed on the item type
	 * @return
	 *            the operation id of an predefined operation or "" if there is no operation
	 */
	public String getOperationId(IItemType itemType, ProcessAction action) {

		// Only the enterprise configuration item type, compared by its EClass, has operations; any
		// other type gets "".
		if (((EClass) itemType.getAdapter(EClass.class)).equals(IEnterpriseConfiguration.ITEM_TYPE.getAdapter(EClass.class))) {
			switch (action) {
			case MODIFY:
			case CREATE:
				return SAVE_CONFIGURATION_OPERATION_ID;
			case DELETE:
				return DELETE_CONFIGURATION_OPERATION_ID;
			}
		}
		return "";  //$NON-NLS-1$
	}
	
	
	/**
	 * Get the ProcessOperation Actions (operationActions) associated with a particular operation(operationId).
	 * 
	 * @param operationId
	 *            the id of the operation
	 * @param action
	 *            the operation being performed on the id
	 * @return
	 *            the list of string actions associated with the operation or an empty list if no action is available
	 */
	public String[] getOperationActions(String operationId, ProcessAction action)
	{
		// operationId must not be null. The save operation has no delete action, so DELETE with
		// the save id returns an empty array. The delete id returns "delete" whatever the action.
		if(operationId.equals(EnterpriseProcessConstants.SAVE_CONFIGURATION_OPERATION_ID))
		{
			switch (action) {
				// These are fresh arrays rather than the public constant arrays, so a caller
				// altering the result cannot change those shared constants.
				case MODIFY: return new String[] { "modify" }; //$NON-NLS-1$
				case CREATE: return new String[] { "create" }; //$NON-NLS-1$
			}
		} else if(operationId.equals(EnterpriseProcessConstants.DELETE_CONFIGURATION_OPERATION_ID)) {
			return new String[] { "delete" }; //$NON-NLS-1$
		}
		return new String[0];  
	}
}
