package com.ibm.team.calm.foundation.common.internal.linking;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.internal.RDFUtils;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.StringWriter;

/**
 * Core backlink operation that stores the back links as a partial
 * update.<br/>
 * Only the rdf:type and the back links are kept in the sent resource,
 * and the request parameters name the back link property.
 */
public class CoreBackLinkOperationV2Partial extends CoreBackLinkOperationV2 {

	@Override
	protected void prepareResource(Resource source, Property linkProperty) {
		// Every property of the source is removed, not only the links. Only one rdf:type statement
		// is restored, so the body sent holds that type plus the new links.
		Property rdfTypeProperty = RDFUtils.toJena(RDFIdentifiers.TYPE, source.getModel());
		Statement rdfType = source.getProperty(rdfTypeProperty);
		source.removeProperties();
		if (rdfType != null) {
			source.addProperty(rdfType.getPredicate(), rdfType.getObject());
		}
	}

	@Override
	protected void store(Model document) throws TeamRepositoryException {
		Resource source = document.getResource(getBackLink().getSourceURL());
		// The parameters name the back link property, so that only it is updated on the server.
		String parameters = createParameters(source);
		super.storeResource(writeToString(document), parameters);
	}

	/**
	 * Creates the parameters for the request, which identify
	 * the weak-backlinks.
	 * 
	 * @param source
	 *            The source resource as Jena model.
	 * 
	 * @return The parameter string.
	 */
	private String createParameters(Resource source) {
		// Prefixes come from the model's own prefix map. This keeps the parameter names consistent
		// with the serialized body.
		CustomNamespaceContext context = new CustomNamespaceContext(source.getModel().getNsPrefixMap());
		CALMLinkTypeInformation.BackLinkElement property = getBackLinkElement();
		// Create qualified name
		String properties = context.qualify(property.getNamespaceURI(), property.getTypeId());
		// Create the ns prefix declaration for the back link property
		StringBuilder prefixBuilder = new StringBuilder();
		prefixBuilder.append(context.getPrefix(property.getNamespaceURI()));
		prefixBuilder.append("=<");
		prefixBuilder.append(property.getNamespaceURI());
		prefixBuilder.append('>');
		// Combine to request parameters
		StringBuilder parameterBuilder = new StringBuilder();
		parameterBuilder.append(OSLCCoreIdentifiers.PARAM_PROPERTIES);
		parameterBuilder.append('=');
		// Both values contain characters such as ':' '<' '>' '#' and are URL-encoded.
		parameterBuilder.append(UriUtil.encode(properties));
		parameterBuilder.append('&');
		parameterBuilder.append(OSLCCoreIdentifiers.PARAM_PREFIX);
		parameterBuilder.append('=');
		parameterBuilder.append(UriUtil.encode(prefixBuilder.toString()));
		return parameterBuilder.toString();
	}

	/**
	 * Serializes the given model as String by using the writer
	 * implementation of Jena framework for abbreviated RDF/XML.
	 * 
	 * @param document
	 *            The given document
	 * @return The serialized model as String
	 */
	private String writeToString(Model document) {
		StringWriter result = new StringWriter();
		// Abbreviated RDF/XML is used here, whereas the base class uses Jena's default writer.
		document.write(result, "RDF/XML-ABBREV");
		return result.getBuffer().toString();
	}

	@Override
	public CALMBackLinkOperation clone() {
		// Must construct this subclass so clones keep the partial update behaviour.
		CALMBackLinkOperation result = new CoreBackLinkOperationV2Partial();
		result.setVersion(this.getVersion());
		result.setContentType(this.getContentType());
		result.setElementName(this.getElementName());
		result.setHttpHeaders(this.getHttpHeaders());
		return result;
	}
}
