package com.ibm.team.enterprise.build.ui.metadata.api;

import com.ibm.team.enterprise.build.ui.metadata.nls.Messages;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * An abstract representation of metadata.
 */
public abstract class AbstractMetadata implements IMetadata {

	/**
	 * Shared by all setters of this instance. A three-argument call leaves its value in place, and
	 * later two-argument calls reuse it.
	 */
	protected boolean allowBlank = false;

	/**
	 * Joins the values with ", ". For example ["a", "b"] becomes "a, b", which the comma split in
	 * getProperties turns back into the list. An empty list yields an empty string.
	 */
	public IStatus setProperties(String metadataKey, List<String> metadataValues) {
		String compositeMetadataValue = new String();
		Iterator<String> valueIterator = metadataValues.iterator();
		while(valueIterator.hasNext()) {
			compositeMetadataValue += valueIterator.next();
			if(valueIterator.hasNext()) {
				compositeMetadataValue += ", "; //$NON-NLS-1$
			}
		}
		return setProperty(metadataKey,compositeMetadataValue);
	}



	public IStatus setProperties(Properties propertyMap) {
		return setClientProperties(propertyMap);
	}



	/*
	 * param allowBlank is used to remove a key from a property list when the
	 * corresponding value is blank
	 */
	public IStatus setProperties(Properties propertyMap, boolean allowBlank) {
		// Stored on the instance before delegating, so that setClientProperties sees this value.
		this.allowBlank = allowBlank;
        return setProperties(propertyMap);
	}



	public IStatus setProperty(String metadataKey, String metadataValue) {
        IValidator metadataValidator = getValidator(metadataKey);
        
        // Validate, set the client property unless validation failed, and return the validation status
        if(metadataValidator != null) {
            IStatus setStatus = metadataValidator.validate(metadataValue);
            // Any severity below ERROR, warnings included, still stores the value. The validator's
            // status is returned either way.
            if(setStatus.getCode() != IStatus.ERROR) {
            	setClientProperty(metadataKey, metadataValue);
            }
            return setStatus;
        }
        // If no validator was retrieved, return a status error
        return new Status(IStatus.ERROR, "com.ibm.team.enterprise.build.ui", Status.OK, Messages.AbstractMetadata_NO_VALIDATOR, null); //$NON-NLS-1$
	}


	/*
	 * param allowBlank is used to remove a key from a property list when the
	 * corresponding value is blank
	 */
	public IStatus setProperty(String metadataKey, String metadataValue, boolean allowBlank) {
		this.allowBlank = allowBlank;
        return setProperty(metadataKey,metadataValue);
	}



	protected abstract void setClientProperty(String metadataKey, String metadataValue);
	
	protected abstract IStatus setClientProperties(Properties propertyMap);
	
	/**
	 * Utility method to remove versionable properties in a single call. Intended for users
	 * of the metadata to simply aid in creating new metadata that may not require properties
	 * from previous metadata sets.
	 * @param propertyMap Only the keys are used; every key found is removed.
	 */
	public abstract void removeVersionableClientProperties(Properties propertyMap);
}
