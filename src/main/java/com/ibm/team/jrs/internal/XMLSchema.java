/*
 * Associates an XML namespace with indexing details: a single type it can be limited to, a list of
 * index descriptions, a URI-friendly form of the namespace and a handle to an indexer XML
 * resource.
 */
package com.ibm.team.jrs.internal;

import com.ibm.team.jrs.IResourceHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.repository.common.model.SimpleItem;

import java.util.List;

/**
 * Represents information about how to associate a schema with a particular namespace
 *
 * @jsbindclass *
 * @generate
 */
public interface XMLSchema extends SimpleItem, XMLSchemaHandle, IXMLSchema {
	String getNamespace();
	void setNamespace(String value);
	void unsetNamespace();
	boolean isSetNamespace();
	
	String getOnlyForType();
	void setOnlyForType(String value);
	void unsetOnlyForType();
	boolean isSetOnlyForType();
	
	List getIndexDescriptions();
	void unsetIndexDescriptions();
	boolean isSetIndexDescriptions();
	
	String getUriFriendlyNamespace();
	void setUriFriendlyNamespace(String value);
	void unsetUriFriendlyNamespace();
	boolean isSetUriFriendlyNamespace();
	
	/**
	 * Held as a resource handle rather than as the full resource.
	 */
	IResourceHandle getIndexerXml();
	void setIndexerXml(IResourceHandle indexerXml);
	void unsetIndexerXml();
	boolean isSetIndexerXml();
}
