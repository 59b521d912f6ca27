/*
 * Read-only XML schema record: the namespace in plain and URI-friendly forms, an only-for-type
 * string, its index descriptions and a handle to an indexer XML resource.
 */
package com.ibm.team.jrs;

import com.ibm.team.repository.common.ISimpleItem;

import java.util.List;

public interface IXMLSchema extends IXMLSchemaHandle, ISimpleItem {

	public abstract String getNamespace();

	public abstract String getUriFriendlyNamespace();

	public abstract String getOnlyForType();

	public abstract List<IIndexDescription> getIndexDescriptions();

	public abstract IResourceHandle getIndexerXml();

}
