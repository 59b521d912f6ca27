package com.ibm.rational.dataservices;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;

import java.util.List;

/**
 * A cursor over the rows a resource answers with: next() moves to a row, then the values of its
 * fields are read through the keys mapFieldDefinition gives for them.
 */
public interface IResourceSet {

	public boolean next() throws ResourceErrorMessageException;

	public String getCurrentUrl() throws ResourceErrorMessageException;

	public Object mapFieldDefinition(IFieldDefinition field) throws ResourceErrorMessageException;

	public String getFieldValue(Object field) throws ResourceErrorMessageException;

	public IResourceSet getNestedResources(IRequestInfo reqInfo, IFieldDefinition field, IFilter filter, List<IFieldDefinition> nestedFields) throws ResourceErrorMessageException;
}
