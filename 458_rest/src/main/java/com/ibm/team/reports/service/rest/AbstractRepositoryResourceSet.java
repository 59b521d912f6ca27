/*
 * Base for result sets that read from a repository resource. It keeps the resource given at
 * construction and turns the value a subclass returns for a field into the string the data service
 * asks for. The field object returned by mapFieldDefinition is passed back into
 * getFieldValue(Object). That method casts it to IFieldDefinition, calls the subclass's typed
 * getFieldValue and converts the result by its runtime type.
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
	private final T resource;
	
	public AbstractRepositoryResourceSet(T resource) {
		this.resource = resource;
	}
	
	public String getCurrentUrl() throws ResourceErrorMessageException {
		return null;
	}

	/**
	 * Returns the definition unchanged, so the later cast to IFieldDefinition in
	 * getFieldValue(Object) holds for any object produced here.
	 */
	public final Object mapFieldDefinition(IFieldDefinition field) throws ResourceErrorMessageException {
		return field;
	}

	public final String getFieldValue(Object field) throws ResourceErrorMessageException {
		// Null stays null. A UUID becomes its UUID string and a Date goes through
		// ResourceUtil.dateToString. A String or Character is passed through as text, and any
		// other type uses toString.
		Object value = getFieldValue((IFieldDefinition)field);
		if (value == null) {
			return null;
		} else if (value instanceof UUID) {
			return ((UUID)value).getUuidValue();
		} else if (value instanceof Date) {
			return ResourceUtil.dateToString((Date) value);
		} else if (value instanceof String) {
			return (String)value;
		} else if (value instanceof Character) {
			return Character.toString(((Character)value).charValue()); 
		} else {
			return value.toString();
		}
	}
	
	public abstract Object getFieldValue(IFieldDefinition field) throws ResourceErrorMessageException;
	
	public T getResource() {
		return resource;
	}
		
	/**
	 * Delegates to the resource, so subclasses load items through the same repository services as
	 * the rest of the set.
	 */
	protected IItem fetchItem(IItemHandle itemHandle, String[] properties) throws TeamRepositoryException {
		return getResource().fetchItem(itemHandle, properties);
	}
}
