/*
 * Base for repository resource sets that keeps the owning resource and turns typed field values
 * into strings. Subclasses supply getFieldValue for a field definition, the final string form
 * wraps it, and item fetches go through to the resource.
 */
package com.ibm.team.reports.service.rest;

import com.ibm.rational.dataservices.IResourceSet;
import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.team.reports.service.rest.internal.util.ResourceUtil;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Date;

public abstract class AbstractRepositoryResourceSet<T extends IRepositoryResource> implements IResourceSet {
	final private T resource;
	
	public AbstractRepositoryResourceSet(T resource) {
		super();
		this.resource = resource;
	}

	public String getCurrentUrl() throws ResourceErrorMessageException {
		return null;
	}

	/**
	 * Each field definition is its own mapped form, which is why the string form of getFieldValue
	 * can cast the object it receives back to IFieldDefinition.
	 */
	public final Object mapFieldDefinition(IFieldDefinition aField)
			throws ResourceErrorMessageException  {
		return aField;
	}

	/**
	 * Null stays null, a UUID gives its uuid value, a Date goes through ResourceUtil.dateToString,
	 * a Character becomes a one-character string, and anything else uses toString, so an Integer
	 * 42 becomes "42".
	 */
	public final String getFieldValue(Object field) throws ResourceErrorMessageException  {
		Object value = getFieldValue((IFieldDefinition)field);
		if (value == null) {
			return null;
		} else if (value instanceof UUID) {
			return ((UUID)value).getUuidValue();
		} else if (value instanceof Date) {
			return ResourceUtil.dateToString((Date)value);
		} else if (value instanceof String) {
			return (String)value;
		} else if (value instanceof Character) {
			return Character.toString(((Character)value).charValue());
		} else {
			return value.toString();
		}
	}
	
	public abstract Object getFieldValue(IFieldDefinition fieldDefinition) throws ResourceErrorMessageException;

	/**
	 * @return the resource associated with this ResourceSet
	 */
	public T getResource() {
		return resource;
	}
	
	protected IItem fetchItem(IItemHandle itemHandle, String[] properties, boolean ignoreErrors) throws TeamRepositoryException {
		return getResource().fetchItem(itemHandle, properties, ignoreErrors);
	}
}
