package com.ibm.team.enterprise.common.common;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Validator is a general utility class for validating the correctness and
 * appropriateness of site configuration and user-entered metadata values,
 * deployment requests, build plans/rules, etc.
 * 
 */
public interface IValidator {
	/**
	 * Validates entire local metadata object
	 * 
	 * @param localMetadata contains a set of property values which may be individually referenced by a call to validate on a property
	 * @return status object which can contain multiple reasons for why the validation failed, or be valid
	 */
	public IStatus validate(IMetadata localMetadata);
	
	/**
	 * Validates a property value in the context of the entire metadata
	 * 
	 * @param localMetadata Cannot be null/empty
	 * @param propName Cannot be null/empty
	 * @return status object which can contain multiple reasons for why the validation failed, or be valid
	 */
	public IStatus validate(IMetadata localMetadata, String propName);

	/**
	 * Validates a value in the context of this validator
	 * which assumes there is are no cross-property Contexts, these cases would have to be handled by
	 * a less generic interface and rely on the calling application to enforce them
	 * 
	 * @param propValue
	 * @return status object which can contain multiple reasons for why the validation failed, or be valid
	 */
	public IStatus validate(String propValue);
	
	/**
	 * Get the list of values that can be used
	 * @param propName
	 * @return null if no recognized values
	 */
	public List<String> getValidValues(String propName);
}
