package com.ibm.team.jrs.service.indexing;

import com.ibm.team.jrs.IIndexDescription;
import com.ibm.team.jrs.IIndexer;
import com.ibm.team.jrs.IIndexerHandle;
import com.ibm.team.jrs.IXMLSchema;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

/**
 * <p>
 * Maintains the collection of XML Schemas available for indexing in the JRS
 * system and keeps an inventory on which XML namespaces have indexing rules
 * associated with them.
 * </p>
 */
public interface IXMLIndexingSchemaService {

	/**
	 * @return the handle to the indexer that will index all the resources
	 *         associated with the provided {@link IXMLSchema}
	 */
	public IIndexerHandle getIndexerHandleFor(IXMLSchema schema) throws TeamRepositoryException;

	/**
	 * Returns the index descriptions for the given schema. The bootstrap attaches these
	 * descriptions to the schema's own description list.
	 */
	public List<IIndexDescription> getIndexDescriptionsFor(IXMLSchema schema) throws TeamRepositoryException;

	/**
	 * The bootstrap stores the full namespace URI in namespace and an underscore-quoted copy in
	 * uriFriendlyNamespace.
	 */
	public IXMLSchema getSchemaByNS(String namespace) throws TeamRepositoryException;

	public IXMLSchema saveXMLSchema(IXMLSchema schema) throws TeamRepositoryException;
	
	/**
	 * The bootstrap names each schema's indexer "/jazz/indexing-rules/" followed by the schema
	 * namespace.
	 */
	public IIndexer saveXmlIndexer(IIndexer indexer, IXMLSchema schema) throws TeamRepositoryException;

	public void deleteXMLSchema(IXMLSchema schema) throws TeamRepositoryException;

	public void deleteIndexerFor(IXMLSchema schema) throws TeamRepositoryException;

}
