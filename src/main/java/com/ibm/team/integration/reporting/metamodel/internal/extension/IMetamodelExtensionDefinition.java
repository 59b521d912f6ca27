package com.ibm.team.integration.reporting.metamodel.internal.extension;

import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.List;
import java.util.Map;

/**
 * An extension of the metamodel of one ontology: the types and properties it adds (as statements,
 * one a line), the values an enumeration may take, what it hides, and the changes it makes in
 * code once all metamodels are loaded. The metamodel manager applies every extension after it has
 * read the endpoints' metamodels.
 */
public interface IMetamodelExtensionDefinition {

	/**
	 * @return the URI of the ontology that this extension extends; the metamodel of that URI is
	 *         the one extended
	 */
	public String getOntologyURI();

	/**
	 * @return the name of the ontology, for a metamodel the extension has to create
	 */
	public String getOntologyName();

	/**
	 * @return the statements that add types, or null when the extension adds none
	 */
	public String getMetaTypes();

	/**
	 * @return the statements that add properties or set their domains and ranges, or null when the
	 *         extension adds none
	 */
	public String getMetaProperties();

	/**
	 * @return the values that an enumeration of the extension may take, or null
	 */
	public List<EnumerationValue> getListOfPossibleValues();

	/**
	 * Makes the changes that can't be given as statements, on all the metamodels loaded (by
	 * ontology URI).
	 */
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService restService);

	/**
	 * @return the URIs of the types that the extension hides
	 */
	public List<String> getHiddenTypes();

	/**
	 * @return the URIs of the properties of the type that the extension hides
	 */
	public List<String> getHiddenProperties(IMetaType metaType);

	/**
	 * Tells the extension the prefixes of the endpoints' metamodels, both ways.
	 */
	public void setUpPrefix(Map<String, String> resourceURLToPrefix, Map<String, String> prefixToResourceURL);
}
