package com.ibm.team.jfs.resource;

import com.ibm.team.repository.common.ISimpleItem;

import java.util.List;

/**
 * Schema entry that groups index descriptions. The indexer XML is stored as an ordinary resource
 * and is referenced through a handle.
 */
public abstract interface IXMLSchema extends IXMLSchemaHandle, ISimpleItem {

	/**
	 * Gets the namespace value.
	 * 
	 * @return namespace value
	 */
	public abstract String getNamespace();

	/**
	 * Gets the namespace value uri-friendly.
	 * 
	 * @return uri-friendly namespace value
	 */
	public abstract String getUriFriendlyNamespace();

	/**
	 * Gets the uri value to identify a type of XML the index descriptions in this entry can only apply to
	 * 
	 * @return resource type value
	 */
	public abstract String getOnlyForType();

	/**
	 * Gets the immutable list with index descriptions embedded in this XML schema entry.
	 * 
	 * @return immutable list of index descriptions
	 */
	public abstract List<IIndexDescription> getIndexDescriptions();

	/**
	 * Gets the indexer.xml as XML.
	 * 
	 * @return document handle
	 */
	public abstract IResourceHandle getIndexerXml();

}
