/*
 * Lets callers look up a project's type resources by URL and search types by title or sameAs. It
 * also maps Jena resources or models to and from the well-known enumerations of attribute types,
 * attribute definitions, link types and artifact formats. Lookups give Jena Resource objects,
 * except the two-argument getTypeResource, which gives a whole Model. Apart from setLastModified,
 * each method returns a value.
 */
package com.ibm.rdm.fronting.server.services.types;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.ArtifactFormats;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeDefinition;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownAttributeType;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType.WellKnownLinkType;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * The type system of a project (in a configuration): its artifact types, attribute definitions,
 * attribute types, link types and artifact formats, and the well-known ones among them.
 */
public interface IProjectTypeSystem {

	String getProjectUrl();

	boolean isSystemAttribute(String attributeUrl);

	Set<String> getWellKnownJfsIndexProperties();

	Resource getTypeResource(String typeUri);

	/**
	 * Shares its name with the one-argument lookup but returns a Jena Model rather than a
	 * Resource, so the two overloads are not interchangeable for callers.
	 */
	Model getTypeResource(String typeUri, boolean useCache);

	Resource getAttributeDefinition(String attributeDefinitionUri);

	Resource getTypeSystemResourceByWellKnownUri(String wellKnownResourceUri);

	Resource getAttributeTypeFromAttributeDefinitionRange(String attributeDefinitionUrl);

	boolean attributeDefinitionHasRangeResource(String attributeDefinitionUrl);

	Resource getAttributeType(String attributeTypeUrl);

	/**
	 * This overload goes from the enumeration to its Resource, while the two that follow go the
	 * other way, from a Model or a Resource back to the WellKnownAttributeType.
	 */
	Resource getWellKnownAttributeType(WellKnownAttributeType attributeType);

	WellKnownAttributeType getWellKnownAttributeType(Model attributeTypeModel);

	WellKnownAttributeType getWellKnownAttributeType(Resource attributeType);

	Resource getWellKnownAttributeDefinition(WellKnownAttributeDefinition attributeDef);

	WellKnownAttributeDefinition getWellKnownAttributeDefinition(Model attributeDefinition);

	WellKnownAttributeDefinition getWellKnownAttributeDefinition(Resource attributeDefinition);

	WellKnownAttributeDefinition getWellKnownAttributeDefinition(String attributeDefinitionUrl);

	WellKnownLinkType getWellKnownLinkType(String linkTypeUrl);

	Resource getWellKnownArtifactFormat(ArtifactFormats artifactFormat);

	/**
	 * Goes from an internal format URL to its ArtifactFormats value, the opposite direction to
	 * getWellKnownArtifactFormat.
	 */
	ArtifactFormats findWellKnownArtifactFormat(String internalArtifactFormatURL);

	String findObjectTypeUriByTitle(String objectTypeTitle, boolean caseSensitive);

	List<String> findAllAttributeDefinitionUris();

	String findGenericTypeDefinitionBySameAs(String sameAsURI, Resource resourceType);

	void setLastModified(String lastModified);

	Set<String> getObjectTypeAttributes(Collection<String> ofTypes);
}
