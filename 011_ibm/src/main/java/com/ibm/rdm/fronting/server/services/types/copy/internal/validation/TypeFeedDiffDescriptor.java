/*
 * Holds the before and after RDF models and URIs of a type resource, together with the change
 * list, title and URI mappings and warnings, and exposes them through IResourceDiffDescriptor. A
 * static table that maps predicate URIs to localized display names is built once, when the class
 * loads, from the Messages bundle, and every instance shares it. getChanges filters the stored
 * change list by interface type. removeChange edits that same list, so later getChanges calls no
 * longer return the removed change.
 */
package com.ibm.rdm.fronting.server.services.types.copy.internal.validation;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.ibm.rdm.fronting.server.common.diff.IRDFChange;
import com.ibm.rdm.fronting.server.common.diff.IResourceDiffDescriptor;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.jena.core.Messages;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TypeFeedDiffDescriptor implements IResourceDiffDescriptor
{

	/**
	 * Keys are full predicate URIs, and values are display strings resolved once at class load.
	 * getPropertyNamesMapping returns this same map object, so a caller that edits it changes the
	 * names every descriptor sees.
	 */
	private static Map<String, String>	propertyNamesMap	= new HashMap<String, String>();

	static
	{
		// Display names for the predicates that can appear in a type diff
		Messages m = RRSNLS.getNLS(Messages.class);
		propertyNamesMap.put(RRMType.title.getURI(), m.Title);
		propertyNamesMap.put(RRMType.description.getURI(), m.Description);
		propertyNamesMap.put(DCTerms.creator.getURI(), m.Creator);
		propertyNamesMap.put(DCTerms.created.getURI(), m.Created);
		propertyNamesMap.put(DCTerms.contributor.getURI(), m.Contributor);
		propertyNamesMap.put(DCTerms.modified.getURI(), m.Modified);

		propertyNamesMap.put(RRMType.objectTypeRole.getURI(), m.ObjectTypeRole);
		propertyNamesMap.put(RRMType.hasAttribute.getURI(), m.HasAttribute);
		propertyNamesMap.put(RRMType.hasSystemAttribute.getURI(), m.HasSystemAttribute);
		propertyNamesMap.put(RRMType.defaultFormat.getURI(), m.DefaultFormat);
		propertyNamesMap.put(RRMType.iconReference.getURI(), m.IconReference);

		propertyNamesMap.put(RRMType.attributeOrdering.getURI(), m.AttributeOrdering);
		propertyNamesMap.put(RRMType.range.getURI(), m.Range);
		propertyNamesMap.put(RRMType.defaultValue.getURI(), m.DefaultValue);
		propertyNamesMap.put(RRMType.mandatory.getURI(), m.Mandatory);
		propertyNamesMap.put(RRMType.multiValued.getURI(), m.MultiValued);
		propertyNamesMap.put(RRMType.isSystemMaintained.getURI(), m.IsSystemMaintained);

		propertyNamesMap.put(OWL.sameAs.getURI(), m.SameAs);

		propertyNamesMap.put(RRMType.valueType.getURI(), m.ValueType);
		propertyNamesMap.put(RRMType.enumEntries.getURI(), m.EnumEntries);
		propertyNamesMap.put(RRMType.enumEntry.getURI(), m.EnumEntry);
	}

	private List<String>				warnings;
	private String						updatedResourceUri;
	private Map<String, String>			titleMapping;
	/**
	 * Holds the caller's list itself, not a copy, so removeChange also shrinks the list that the
	 * caller passed in.
	 */
	private List<TypeFeedResourceChange> changes;
	private Map<String, String>			uriMapping;
	private Model						originalResource;
	private String						originalResourceUri;
	private Model						updatedResource;

	public TypeFeedDiffDescriptor(Model originalResource, String originalResourceUri, Model updatedResource,
			String updatedResourceUri, List<TypeFeedResourceChange> changes, Map<String, String> titleMapping,
			Map<String, String> uriMapping, List<String> warnings)
	{
		this.originalResource = originalResource;
		this.originalResourceUri = originalResourceUri;
		this.updatedResource = updatedResource;
		this.updatedResourceUri = updatedResourceUri;
		this.changes = changes;
		this.titleMapping = titleMapping;
		this.uriMapping = uriMapping;
		this.warnings = warnings;
	}

	public Model getOriginalResource()
	{
		return originalResource;
	}

	public Model getUpdatedResource()
	{
		return updatedResource;
	}

	public Map<String, String> getPropertyNamesMapping()
	{
		return propertyNamesMap;
	}

	public Map<String, String> getTitleMapping()
	{
		return titleMapping;
	}

	public Map<String, String> getUriMapping()
	{
		return uriMapping;
	}

	public List<String> getWarnings()
	{
		return warnings;
	}

	public String getOriginalResourceUri()
	{
		return originalResourceUri;
	}

	/**
	 * The match uses only the interfaces that the change's concrete class declares directly,
	 * because getInterfaces leaves out interfaces inherited from superclasses and
	 * super-interfaces. If changeType is a parent interface, or the class inherits changeType from
	 * a superclass, the change is left out. The cast is unchecked and relies on the equality test
	 * above. An empty or unmatched list gives an empty, new, modifiable list.
	 */
	@Override
	public <T extends IRDFChange> List<T> getChanges(Class<T> changeType)
	{
		List<T> requiredChanges = new ArrayList<T>();
		
		for (IRDFChange change : changes)
		{
			for(Class<?> implementedInterface: change.getClass().getInterfaces()) {
				if(implementedInterface.equals(changeType)) {
					requiredChanges.add((T) change);
					break;
				}
			}
		}
		return requiredChanges;
	}

	/**
	 * Returns the updated resource's URI. The URI of the original resource comes from
	 * getOriginalResourceUri.
	 */
	public String getResourceUri()
	{ return updatedResourceUri; }

	/**
	 * Returns null on every call, so callers of the interface have to cope with a null title and
	 * type.
	 */
	public String getResourceTitle()
	{ return null; }

	public String getResourceTypeUri()
	{ return null; }

	/**
	 * List.remove(Object) uses equals, removes only the first matching entry, and returns false
	 * when there is no match.
	 */
	public boolean removeChange(ITypeFeedResourceChange change)
	{ return changes.remove(change); }
	
}
