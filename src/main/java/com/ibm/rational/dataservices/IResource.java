/*
 * Sets out what a data service resource must do: declare its types, properties and relationships
 * on an IResourceRegistrar, then answer a request, known through its IRequestInfo, with an
 * IResourceSet cursor narrowed by an IFilter tree and a list of field definitions.
 */
package com.ibm.rational.dataservices;

import com.ibm.rational.dataservices.exceptions.ResourceErrorMessageException;
import com.ibm.rational.dataservices.interfaces.IFieldDefinition;
import com.ibm.rational.dataservices.interfaces.IRequestInfo;
import com.ibm.rational.dataservices.interfaces.IResourceRegistrar;
import com.ibm.rational.dataservices.interfaces.IResourceType;
import com.ibm.rational.dataservices.interfaces.IResourceTypeRegistry;
import com.ibm.rational.dataservices.interfaces.filter.IFilter;

import java.util.List;

/**
 * A resource an adapter serves: it declares its types, then answers a request with a result set.
 */
public interface IResource {

	/**
	 * Gets the request's root field and the registry that holds the types declared for the
	 * request.
	 */
	public void onLoad(IRequestInfo reqInfo, IFieldDefinition rootField, IResourceTypeRegistry typeContainer) throws ResourceErrorMessageException;

	public void onPrepare(IRequestInfo reqInfo) throws ResourceErrorMessageException;

	public void onClose(IRequestInfo reqInfo);

	public String getDefaultFieldsExpression(IRequestInfo reqInfo);

	public String getFieldValue(IRequestInfo reqInfo, IFieldDefinition field) throws ResourceErrorMessageException;

	public String getResourceTypeName();

	public void register(IResourceRegistrar registrar, IResourceType rootResourceType, IRequestInfo reqInfo) throws ResourceErrorMessageException;

	/**
	 * Returns a cursor over the rows that match the filter, each carrying the given fields.
	 */
	public IResourceSet getResources(IRequestInfo reqInfo, IFieldDefinition rootField, IFilter filter, List<IFieldDefinition> fields) throws ResourceErrorMessageException;
}
