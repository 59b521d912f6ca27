/*
 * Wraps a property change detail for display in the ports model, giving a change-type label, the
 * property name and before and after values, and a one-line summary. The summary picks its message
 * by the detail's numeric type code and cuts the name and values to length limits, filling the
 * truncated-text message with the kept prefix. With no arguments, the summary uses the
 * 40-character defaults.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.ports.model;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IPropertyChangeDetail;

import org.eclipse.osgi.util.NLS;

public class PropertyChangeDetailNode extends AbstractChangeDetailNode {
	
	/**
	 * Default name and value limits used by the no-argument getChangeDetailSummary(); the public
	 * getters let callers pass them on or choose other limits.
	 */
	private final int MAX_PROPERTY_NAME_LENGTH        = 40; 
    private final int MAX_PROPERTY_VALUE_LENGTH       = 40;

	public PropertyChangeDetailNode(IWorkspaceConnection workspace, IComponent component,
			IPropertyChangeDetail changeDetail) {
		super(workspace, component, changeDetail);
	}
	
	public IPropertyChangeDetail getPropertyChangeDetail() {
		return (IPropertyChangeDetail)getChangeDetail();
	}
	
	@Override
	public String getChangeType(boolean titleCase) {
		if (titleCase) {
			return Messages.PropertyChangeDetailNode_CHANGE_TYPE_CAPS;
		}
		else {
			return Messages.PropertyChangeDetailNode_CHANGE_TYPE;
		}
	}
	
	public int getDefaultMaxPropertyNameLength() {
		return MAX_PROPERTY_NAME_LENGTH;
	}
	
	public String getPropertyName() {
		return getPropertyChangeDetail().getPropertyName();
	}
	
    public String getPropertyName(int maxPropertyNameLength) {
        String propertyName = getPropertyName();
        
        // A negative limit turns truncation off. For example, a 50-character name with a limit of
        // 40 keeps its first 40 characters, which are then bound into the truncated-text message.
        if (maxPropertyNameLength >= 0 && propertyName.length() > maxPropertyNameLength) {
        	propertyName = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_DETAIL_SUMMARY_TRUNCATED_TEXT, propertyName.substring(0, maxPropertyNameLength)); 
        }
        
        return propertyName;
    }
    
    public int getDefaultMaxPropertyValueLength() {
    	return MAX_PROPERTY_VALUE_LENGTH;
  	}
    			
	public String getBeforeValue() {
		return getPropertyChangeDetail().getBeforeValue();
	}
	
    public String getBeforeValue(int maxPropertyValueLength) {
        String beforeValue = getBeforeValue();
        
        // A null value comes back as null, and a value at or under the limit comes back unchanged.
        if (beforeValue != null && maxPropertyValueLength >= 0 && beforeValue.length() > maxPropertyValueLength) {
        	beforeValue = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_DETAIL_SUMMARY_TRUNCATED_TEXT, beforeValue.substring(0, maxPropertyValueLength));
        }
        
        return beforeValue;
    }
    
	public String getAfterValue() {
		return getPropertyChangeDetail().getAfterValue();
	}
	
    public String getAfterValue(int maxPropertyValueLength) {
        String afterValue = getAfterValue();
        
        if (afterValue != null && maxPropertyValueLength >= 0 && afterValue.length() > maxPropertyValueLength) {
        	afterValue = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_DETAIL_SUMMARY_TRUNCATED_TEXT, afterValue.substring(0, maxPropertyValueLength));
        }
        
        return afterValue;
    }
    
    /**
     * Type code 1 counts as added, 2 as deleted and 0 as modified; any other code makes all three
     * checks false.
     */
    public boolean isAdded() {
   		if (getPropertyChangeDetail().getType() == 1) {
    		return true;
    	}
    	return false;
    }

    public boolean isDeleted() {
   		if (getPropertyChangeDetail().getType() == 2) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isModified() {
    	if (getPropertyChangeDetail().getType() == 0) {
    		return true;
    	}
    	return false;
    }
    
	@Override
	public String getChangeDetailSummary() {
		return getChangeDetailSummary(getDefaultMaxPropertyNameLength(), getDefaultMaxPropertyValueLength());	
	}
	
    public String getChangeDetailSummary(int maxPropertyNameLength, int maxPropertyValueLength) {
    	String propertyName = getPropertyName(maxPropertyNameLength);
    	
		// This label, which names only the property, is kept when the type code matches none of
		// the three checks below.
		String label = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_SUMMARY_DETAIL_DEFAULT, propertyName); 

		// Only the modified case shows values: the before and after values are each cut to
		// maxPropertyValueLength, and the name is the same truncated form used in every branch.
		if (isModified()) {
    		String propertyBeforeValue = getBeforeValue(maxPropertyValueLength);
    		String propertyAfterValue = getAfterValue(maxPropertyValueLength);
    		label = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_SUMMARY_DETAIL_MODIFIED, new String[]{propertyName, propertyBeforeValue, propertyAfterValue}); 
    	}
    	else if (isAdded()) {
    		label = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_SUMMARY_DETAIL_ADDED, propertyName); 
    	}
    	else if (isDeleted()) {
    		label = NLS.bind(Messages.PropertyChangeDetailNode_CHANGE_SUMMARY_DETAIL_REMOVED, propertyName); 
    	}
    	return label;
    }
	
}
