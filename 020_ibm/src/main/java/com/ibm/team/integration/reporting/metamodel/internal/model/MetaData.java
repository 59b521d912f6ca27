package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaDataExt;
import com.ibm.team.integration.reporting.metamodel.internal.util.FormatUtils;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Identity, hashing and ordering all use the URI string, so the URI must be set before instances
 * go into sets, maps or sorted collections.
 */
public abstract class MetaData implements IMetaData, Comparable<IMetaData> {
	
	private String name = null;
	private IMetaData owner = null;
	private boolean isPublic = true;
	private boolean isHidden = false;
	
	// The locale names are converted to lower case, and hyphens
	// are converted to underscores.  Default entry is for the default name & description
	private String defaultDisplayName = null;
	private final Map<String,String> displayNames = new HashMap<String,String>();
	private String description = null;
	private final Map<String,String> descriptions = new HashMap<String,String>();
	
	protected String uri = null;
	protected String shortId = null;
	private MetamodelType metamodelType;
	
	public MetaData(IMetaData owner, String uri, String name, String displayName) {
		this.owner = owner;
		this.uri = uri;
		this.name = name;
		// With no display name supplied, the name is used.
		this.defaultDisplayName = (displayName != null) ? displayName : name;
	}

	// Returns the default name of the object
	public String getName() {
		return this.name;
	}
	
	// Sets a new value for the default name of the object.  The new name must be usable 
	// within Java code and xml element names (ie. not have spaces or parentheses in it, etc.)
	public void setName(String newName) {
		// A null name stays null; any other name is encoded as an XML element name.
		this.name = convertToUseableName(newName);
	}
	
	public void addDisplayName(String localeName, String displayName) {
		// For the default name case (no L10n), there should be no locale name
		if (localeName != null && localeName.length() > 0) {
			localeName = localeName.toLowerCase(Locale.ENGLISH).replace('-', '_');
			displayNames.put(localeName, displayName);
		}
		// An empty locale name changes neither the map nor the default.
		if (localeName == null)
			defaultDisplayName = displayName;
	}
	
	public void copyDisplayNames(IMetaData typeOrProperty) {
		if (typeOrProperty instanceof MetaData) {
			MetaData sourceMetaData = (MetaData)typeOrProperty;
			defaultDisplayName = sourceMetaData.defaultDisplayName;
			displayNames.clear();
			displayNames.putAll(sourceMetaData.displayNames);
		}
	}

	// Attempts to match on the full locale first, and then progressively
	// removes locale elements, defaulting to the default display name as last resort
	public String getDisplayName(Locale locale) {
		String displayName = this.defaultDisplayName;
		if (locale != null) {
			String language = locale.getLanguage();
			String country = locale.getCountry();
			String variant = locale.getVariant();
			String tmpName = null;
			String sep = "_";  //$NON-NLS-1$
			
			// The most specific key is tried first: language_country_variant, then
			// language_country, then language alone.
			if (language != null && country != null && variant != null)
				tmpName = displayNames.get(language+sep+country+sep+variant);
			if (tmpName == null && language != null && country != null)
				tmpName = displayNames.get(language+sep+country);
			if (tmpName == null && language != null)
				tmpName = displayNames.get(language);
			if (tmpName != null)
				displayName = tmpName;
		}
		return displayName;
	}

	public IMetaData getOwner() {
		return this.owner;
	}
	
	public void setOwner(IMetaData owner) {
		this.owner = owner;
	}

	public boolean isPublic() {
		return this.isPublic;
	}

	public IMetaModel getMetaModel() {
		IMetaData metaModel = this;
		// Walks the owner chain to the root. The result is null when the root is not a MetaModel.
		while (metaModel.getOwner() != null)
			metaModel = metaModel.getOwner();
		return (metaModel instanceof MetaModel) ? (MetaModel)metaModel : null;
	}

	public String getURI() {
		return this.uri;
	}

	public void setPublic(boolean dataIsPublic) {
		this.isPublic = dataIsPublic;
	}

	public void addDescription(String localeName, String descr) {
		// For the default description case, there should be no locale name
		if (localeName != null && localeName.length() > 0) {
			localeName = localeName.toLowerCase(Locale.ENGLISH).replace('-', '_');
			descriptions.put(localeName, descr);
		}
		// The default description is also set by the first localized description added, so a later
		// null-locale call is needed to replace it.
		if (localeName == null || description == null)
			description = descr;
	}
	
	public void copyDescriptions(IMetaData typeOrProperty) {
		if (typeOrProperty instanceof MetaData) {
			MetaData sourceMetaData = (MetaData)typeOrProperty;
			this.description = sourceMetaData.description;
			this.descriptions.clear();
			this.descriptions.putAll(sourceMetaData.descriptions);
		}
	}

	public String getDescription(Locale locale) {
		String descr = this.description;
		if (locale != null) {
			String language = locale.getLanguage();
			String country = locale.getCountry();
			String variant = locale.getVariant();
			String tmpName = null;
			String sep = "_";  //$NON-NLS-1$
			
			if (language != null && country != null && variant != null)
				tmpName = descriptions.get(language+sep+country+sep+variant);
			if (tmpName == null && language != null && country != null)
				tmpName = this.descriptions.get(language+sep+country);
			if (tmpName == null && language != null)
				tmpName = this.descriptions.get(language);
			if (tmpName != null)
				descr = tmpName;
		}
		return descr;
	}
	
	/**
	 * The type is read from the root metamodel, not from this object's own field.
	 */
	public MetamodelType getMetamodelType() {
		MetamodelType theMetamodelType = null;
		MetaData metamodel = (MetaData)this.getMetaModel();
		if (metamodel != null) {
			theMetamodelType = metamodel.metamodelType;
		}
		return theMetamodelType;
	}
	
	protected void setMetamodelType(MetamodelType metamodelType) {
		this.metamodelType = metamodelType;
	}
	
	protected IMetaType resolveType(String typeUri) {
		IMetaType type = null;
		if (typeUri != null) {
			// Types in this metamodel take precedence. The metamodel type is asked only when the
			// local lookup finds nothing.
			type = getMetaModel().getTypeByURI(typeUri);
			if (type == null) {
				MetamodelType metaModelType = getMetamodelType();
				type = metaModelType.resolveType(typeUri);
			}
		}
		return type;
	}
	
	/*
	 * Return a URI prefix for this type or property in the metamodel, looked up
	 * from its ontology URI.  If the prefix is undefined, the URI is returned.
	 */
	public String getPrefix() {
		MetamodelType metaModelType = getMetamodelType();
		String prefix = metaModelType.getPrefixForURL(MetaModelManager.getInstance().getOntologyURI(this.getURI()));
		return (prefix != null) ? prefix : this.getURI();
	}
	
	/*
	 * Return a short form of the URI using the prefix for this type or property.
	 */
	public String getShortID() {
		if (this.shortId == null) {
			String ontologyURI = MetaModelManager.getInstance().getOntologyURI(this.getURI());
			MetaModel metaModel = (MetaModel)getMetaModel();
			// When the ontology URI lies under the metamodel URI, the ID becomes everything after
			// the metamodel URI instead.
			if (ontologyURI.startsWith(metaModel.getURI()))
				ontologyURI = metaModel.getURI();
			String id = this.getURI().substring(ontologyURI.length());
			MetamodelType metaModelType = getMetamodelType();
			String prefix = metaModelType.getPrefixForURL(ontologyURI);
			// For the resource shape prefix the name is used in place of the URI tail.
			if (prefix.equals(metaModel.getResourceShapePrefix()))
				id = getName();
			this.shortId = prefix + ":" + id; //$NON-NLS-1$
		}
		return shortId;
	}
	
	public boolean isHidden() {
		return this.isHidden;
	}
	
	public void setHidden(boolean h) {
		this.isHidden = h;
	}
	
	public IMetaModel.MetaModelKind getMetaModelKind() {
		MetaModel metaModel = (MetaModel)getMetaModel();
		// Objects not under a MetaModel report the Unknown kind.
		return (metaModel != null) ? metaModel.metaModelKind : IMetaModel.MetaModelKind.Unknown;
	}
	
	public Set<String> getRequiredProjectTypes() {
		Set<String> projectTypes = null;
		MetaModel metaModel = (MetaModel)getMetaModel();
		if (metaModel != null)
			projectTypes = metaModel.getRequiredProjectTypes();
		// Never null: an empty set is returned when there is no metamodel or it lists no project
		// types.
		return (projectTypes != null) ? projectTypes : new HashSet<String>();
	}
	
	public boolean applyExtension(MetaDataExt ext, BaseRestService service) {
		boolean validExt = false;
		// Any non-null extension counts as valid. Visibility changes only when the extension
		// states one.
		if (ext != null) {
			validExt = true;
			MetaDataExt.Visibility vis = ext.getVisiblility();
			if (vis != null)
				this.setPublic(vis == MetaDataExt.Visibility.PUBLIC);
		}
		return validExt;
	}

	protected List<IMetaType> resolvesTypes(List<String> typeUris) {
		List<IMetaType> resolved = new ArrayList<IMetaType>(typeUris.size());
		for (String typeUri : typeUris) {
			IMetaType type = resolveType(typeUri);
			if (type != null)
				resolved.add(type);
		}
		return resolved;
	}

	protected String formatResourceURI(String ontologyUri, String typeName, String propertyName) {
		StringBuffer uri = new StringBuffer(ontologyUri);
		int lastUriChar = ontologyUri.codePointAt(ontologyUri.length()-1);
		if (lastUriChar != '/' && lastUriChar != '#')
			uri.append('#');
		uri.append(typeName);
		if (propertyName != null)
			uri.append('-'+propertyName);
		return uri.toString();
	}
	
	/* 
	 * Returns a displayable name from a Java camel case or simple name
	 */
	public static String formatForDisplay(String displayName) {
		// Return unmodified input if null, or if no match
		if (displayName == null)
			return null;
		
		// Parse name and convert to a display name if not already a multi-word name
		String result =  "";      //$NON-NLS-1$
		if (displayName.indexOf(" ") == -1) { //$NON-NLS-1$
			int start = 0;
			// Starting at index 1 keeps a leading capital from producing an empty word.
			// "workItemType" splits to "work Item Type", and "URLValue" to "U R L Value".
			for (int i = 1; i < displayName.length(); i++) {
				if (Character.isUpperCase(displayName.charAt(i))) {
					result = result + displayName.substring(start, i) + " "; //$NON-NLS-1$
					start = i;
				}
			}
			if (start < displayName.length()) {
				// Add the last word (or single character word)
				result = result + displayName.substring(start);
			}
		}
		
		// Return unmodified (or single character) string if no match
		if (result.equals("")) //$NON-NLS-1$
			result = displayName;
		
		// Enforce a capital only on the start of each word in the display name.  
		// Make sure first character is in upper case
		if( Character.isLetter(result.charAt(0)) && !Character.isUpperCase(result.charAt(0))) {
			result = result.replaceFirst(String.valueOf(result.charAt(0)), String.valueOf(Character.toUpperCase(result.charAt(0))));
		}
		
		// Make sure chracter after any space is in upper case
		int i = 0;
		do {
			if( Character.isLetter(result.charAt(i)) && !Character.isUpperCase(result.charAt(i))) {
				result = result.substring(0, i) + Character.toUpperCase(result.charAt(i)) + result.substring(i+1);
			}
			// Moves to the character after the next space. indexOf gives -1 when no space remains,
			// which makes i 0 and ends the loop.
			i = result.indexOf(" ", i+1) + 1; //$NON-NLS-1$
		} while (i > 0 && i < result.length());
		
		return result;
	}

	// Interface methods

	public boolean equals(Object obj) {
		boolean result = false;
		if (obj instanceof IMetaData) {
			IMetaData that = (IMetaData)obj;
			String thisURI = this.getURI();
			String thatURI = that.getURI();
			// Any IMetaData with the same URI is equal, whatever its class. This must stay
			// consistent with hashCode and compareTo.
			result = thisURI.equals(thatURI);
		}
		return result;
	}
	
	public int hashCode() {
		return this.getURI().hashCode();
	}

	/*
	 * Compares types and properties by their URI strings and returns comparator result
	 */
	public int compareTo(IMetaData that) {
		String thisURI = this.getURI();
		String thatURI = that.getURI();
		return thisURI.compareTo(thatURI);
	}
	
	protected String convertToUseableName(String someName) {
		String useableName = null;
		if (someName != null) {
			useableName = FormatUtils.encodeForXMLElementName(someName);
		}
		return useableName;
	}
	
	protected String getPredicateValue(IQueryResults.QueryResultsList triples, String ...predicates) {
		for (String predicate : predicates) {
			// Predicate order sets priority: every triple is checked for the first predicate
			// before the next predicate is tried.
			for (IQueryResults.QueryResultsEntry triple : triples) {
				if (predicate.equals(triple.get("predicate"))) //$NON-NLS-1$
					return (String)triple.get("value"); //$NON-NLS-1$
			}
		}
		return null;
	}
	
	protected IQueryResults.QueryResultsList filterTriples(IQueryResults.QueryResultsList triples, String varName, String ...varValues) {
		IQueryResults.QueryResultsList filteredTriples = new IQueryResults.QueryResultsList();
		// Order of the kept triples is preserved, and the input list is not changed. A null value
		// never matches.
		for (IQueryResults.QueryResultsEntry triple : triples) {
			String value = (String)triple.get(varName);
			boolean match = false;
			for (String varValue : varValues) {
				if (varValue.equals(value)) {
					match = true;
					break;
				}
			}
			
			// Keep only the matching triples
			if (match) {
				filteredTriples.add(triple);
			}
		}
		
		return filteredTriples;
	}
	
	/*
	 * Returns a unique key for this type or property which can be used in message properties.
	 */
	protected String getUriAsMessageKey () {
		MetaModel metaModel = (MetaModel)getMetaModel();
		// Keys are "<metaModelPrefix>_<name>" when the metamodel has a prefix. Otherwise the URI,
		// minus any scheme and "://", has separator characters replaced by underscores.
		if (metaModel != null && metaModel.metaModelPrefix != null) {
			return metaModel.metaModelPrefix + '_' + this.getName();
		} else {
			String key = this.getURI();
			int index = key.indexOf("://"); //$NON-NLS-1$
			if (index > 0) {
				key = key.substring(index + 3);
			}
			key = key.replace("/", QueryBuilderConstants.underscore); //$NON-NLS-1$
			key = key.replace(QueryBuilderConstants.dash, QueryBuilderConstants.underscore);
			key = key.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			key = key.replace("#", QueryBuilderConstants.underscore); //$NON-NLS-1$
			key = key.replace(" ", QueryBuilderConstants.underscore); //$NON-NLS-1$
			return key;
		}
	}

	public String toString() {
		return getName() + " (" + getURI() + ")";  //$NON-NLS-1$//$NON-NLS-2$
	}
	
	protected void copyMetaData(IMetaData srcMetaData) {
		if (srcMetaData instanceof MetaData) {
			MetaData srcData = (MetaData) srcMetaData;
			// Name, URI, owner and default display name are kept from this object.
			this.isHidden = srcData.isHidden;
			this.isPublic = srcData.isPublic;
			this.displayNames.clear();
			this.displayNames.putAll(srcData.displayNames);
			this.description = srcData.description;
			this.descriptions.putAll(srcData.descriptions);
			this.metamodelType = srcData.metamodelType;
		}
	}
	
	/* ---------------------------------------------------------------------------------------
	 * The following code is related to the MetaModelCache of metamodel info.
	 * 
	 * For space efficiency, these methods only persist attributes when they are not
	 * the normal default values, so we must check for null/false values as part
	 * of reading what was persisted.
	 */
	
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
		// Only non-default values are written. The attribute names here must match those read in
		// readMetaDataFromCache.
		if (!this.isPublic) {
			cache.writeAttributeValue("isPublic", this.isPublic); //$NON-NLS-1$
		}
		
		if (this.isHidden) {
			cache.writeAttributeValue("isHidden", this.isHidden); //$NON-NLS-1$
		}
		
		if (this.defaultDisplayName != null) {
			cache.writeAttributeValue("defaultDisplayName", this.defaultDisplayName); //$NON-NLS-1$
		}
		if (this.displayNames.size() > 0) {
			cache.writeAttributeMap("displayNames", this.displayNames); //$NON-NLS-1$
		}
		
		if (this.description != null) {
			cache.writeAttributeValue("description", this.description); //$NON-NLS-1$
		}
		if (this.descriptions.size() > 0) {
			cache.writeAttributeMap("descriptions", this.descriptions); //$NON-NLS-1$
		}
	}
	
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception {

		Object value = cache.readAttributeValue("isPublic", MetaModelCache.Attr_Kind.Bool); //$NON-NLS-1$
		// A flag is changed only when present in the cache, so an absent entry leaves the default
		// in place.
		if (value instanceof Boolean) {
			this.isPublic = ((Boolean)value).booleanValue();
		}
		
		value = cache.readAttributeValue("isHidden", MetaModelCache.Attr_Kind.Bool); //$NON-NLS-1$
		if (value instanceof Boolean) {
			this.isHidden = ((Boolean)value).booleanValue();
		}
		
		// Assigned directly from whatever the cache returns for this attribute.
		this.defaultDisplayName = (String)cache.readAttributeValue("defaultDisplayName", MetaModelCache.Attr_Kind.String); //$NON-NLS-1$
		Map<String,String> mapValue = null;
		mapValue = (Map<String,String>)cache.readAttributeMap("displayNames", MetaModelCache.Attr_Kind.String); //$NON-NLS-1$
		if (mapValue != null) {
			// Cached entries are merged into any already present.
			displayNames.putAll(mapValue);
		}
		
		this.description = (String)cache.readAttributeValue("description", MetaModelCache.Attr_Kind.String); //$NON-NLS-1$
		mapValue = (Map<String,String>)cache.readAttributeMap("descriptions", MetaModelCache.Attr_Kind.String); //$NON-NLS-1$
		if (mapValue != null) {
			descriptions.putAll(mapValue);
		}
	}
}
