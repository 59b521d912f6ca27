/*
 * Models one column or relationship of a data-warehouse metamodel type. The main constructor fills
 * the SQL mapping from a D2rqProperty: column, joins, alias, label, a query expression chosen for
 * the endpoint's database vendor, and the referenced type. It also decides whether the property is
 * an attribute, a relationship or an enumeration. Display names come from a label, from link
 * information or from message keys, each tried in turn. Enumeration values come either from a
 * static value-to-label table or from DWEnumerationExtension. The state can be copied from another
 * instance with copyMetaData and saved to or restored from a MetaModelCache, using the same
 * attribute keys on both sides.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.MetamodelService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.DWEnumerationExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.messages.DWMetaModelMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.ValuesToLocalizedLabelProvider;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DwMetaProperty extends MetaProperty {
	   
	/**
	 * Optional alias taken from the mapping; it is only stored, copied and cached here.
	 */
	private String alias = null;
	/**
	 * Query expression for this property; getFilterQueryExpression also falls back to it.
	 */
	private String sqlExpression = null;
	/**
	 * Separate expression for filtering; while null, filters use sqlExpression.
	 */
	private String sqlFilterExpression = null;
	
	/**
	 * True when the source D2rqProperty was not created by the parser; it is written to the cache
	 * only when true.
	 */
	private boolean updateCreated = false;
	
    /**
     * Maps each project id to a set of type ids; setProjects puts in empty sets, while
     * setProjectsAndTypes swaps in the caller's map.
     */
    private Map<String, Set<String>> projectsIdAndTypes = new HashMap<String, Set<String>>();
    private boolean isCustomProperty = false;
	
	public DwMetaProperty(IMetaType owner, String uri, String name, String displayName, D2rqProperty d2rqProperty) {
		super(owner, uri, name, displayName);
		// Records whether the mapping came from outside the parser, before anything else reads the
		// D2rqProperty.
		updateCreated = !d2rqProperty.isParserCreated();
		oldName = d2rqProperty.getOriginalPropertyUri();
		setD2rqProperty(d2rqProperty);
		// Links the mapping back to this property, so the D2rqProperty and this object can each
		// reach the other.
		d2rqProperty.setDeMetaProperty(this);
		// init runs last because it reads the owner's metamodel and may already query enumeration
		// values through this fully registered object.
		init(d2rqProperty);
	}
	
	/**
	 * Leaves every field of this class at its default; they must be filled later by copyMetaData,
	 * readMetaDataFromCache or the setters.
	 */
	public DwMetaProperty(IMetaType owner, String uri, String name, String displayName) {
		super(owner, uri, name, displayName);
	}
	
	/**
	 * After the superclass stores the type URI, a type that has a static value/label table turns
	 * this property into a static enumeration.
	 */
	public void setType(String type) {
		super.setType(type);
		// check for static enumerations of fixed values
		IMetaProperty.ValuesToLocalizedLabel valuesToLocalizedLabel = ValuesToLocalizedLabelProvider.getValuesToLocalizedLabel(type);
		if(valuesToLocalizedLabel != null) {
			this.setListOfPossibleValues(valuesToLocalizedLabel);
		}
	}
	
	/**
	 * Database vendors for which a vendor specific query expression is used.
	 */
	private static ArrayList<String> sqlExpressionVendors = new ArrayList<String>();
	static {
		// Only these lowercase vendor names are passed to getQueryExpression; for any other
		// vendor, null is passed instead.
		sqlExpressionVendors.add("derby");
		sqlExpressionVendors.add("oracle");
		sqlExpressionVendors.add("sqlserver");
	}
	
	/**
	 * Set for mapped enumerations, by setListOfPossibleValues, or restored from the cache;
	 * isEnumerationProperty() also returns true when isRelationshipAsAttribute is set.
	 */
	protected boolean isEnumerationProperty = false;
	protected boolean isRelationshipAsAttribute = false;
	private boolean isOfUserType = false;
	/**
	 * Copies the mapping data and picks the vendor-specific expression, then classifies the
	 * property; setAttribute is called last, once the referenced type is known.
	 */
	protected void init(D2rqProperty d2rqProperty) {
		this.column = d2rqProperty.getColumn();
		this.joins = d2rqProperty.getJoins();
		this.alias = d2rqProperty.getAlias();
		this.label = d2rqProperty.getLabel();
		String dbVendor = null;
		// A vendor is only looked up when the owner's metamodel is a MetaModel that has an
		// endpoint; otherwise dbVendor stays null.
		if (getOwner().getMetaModel() instanceof MetaModel) {
			EndpointBean ep = ((MetaModel) getOwner().getMetaModel()).getMetamodelType().getEndpoint();
			if (ep != null) {
				// Uses the English locale so that case mapping does not depend on the server
				// locale; for example "Oracle" becomes "oracle", which is in the list and so is
				// kept.
				dbVendor = ep.getDatabaseVendorName().toLowerCase(Locale.ENGLISH);
				if (!sqlExpressionVendors.contains(dbVendor)) {
					dbVendor = null;
				}
			}
		}
		Integer lower = d2rqProperty.getLower();
		// The lower bound is only changed when the mapping gives one.
		if (lower != null) {
			this.setLowerBound(lower.intValue());
		}
		this.sqlExpression = d2rqProperty.getQueryExpression(dbVendor);
		setType(d2rqProperty.getTypeUri());
		D2rqClass d2rqClass = d2rqProperty.getRefersToClass();
		// The referenced type is the DwMetaType of the class this mapping refers to, or null when
		// it refers to no class.
		referencedType = d2rqClass == null ? null : d2rqClass.getDwMetaType();
		boolean isAttribute = true;
		// Only references to a DwMetaType are registered as referencing properties and can turn
		// the property into an enumeration or a relationship.
		if (referencedType instanceof DwMetaType) {
			((DwMetaType) referencedType).getReferencingProperties().add(this);
			DWEnumerationExtension de = DWEnumerationExtension.getInstance();
			if (d2rqProperty.isEnumerationProperty()) {
				isEnumerationProperty = true;
				if (de.populateOnLoad()) {
					// The call passes no projects and no search string, with archived values
					// hidden and no limit on the number of results.
					getListOfPossibleValues(null, null, false, false, null); // populate the cache
				}
			} else {
				// A reference with no query expression is a relationship, not an attribute; every
				// other case, including no reference at all, stays an attribute.
				if (this.sqlExpression == null) {
					isAttribute = false;
				}
			}
		}
		setAttribute(isAttribute);
	}
	
	public String getShortID() {
		// Turns each slash into a colon; for example "a/b/c" becomes "a:b:c".
		return getURI().replace("/", ":");
	}

	@Override
	public String getPrefix() {
		// Returns the text before the first colon. The URI must contain a colon, since otherwise
		// substring(0, -1) throws StringIndexOutOfBoundsException.
		return getURI().substring(0, getURI().indexOf(":"));
	}
	   
	@Override
	public String getDisplayName(Locale locale) {
		String result = null;
		if (label != null && label.length() > 0) {
			return label;
		}
		if (isLinkTypeProperty()) {
			String custom = "";
			if (isCustomProperty) {
				custom = " (" + DWMetaModelMessages.getClientString("custom_attribute_suffix", locale) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
			return linkInfo.getLinkDisplayName(locale) + custom;
		}
		if (isAllRelatedLinkType()) {
			return DWMetaModelMessages.getClientString(DWMetaModelMessages.AllRelated, locale);
		}
		// Builds the message key by replacing slashes, the dot constant and spaces with the
		// underscore constant.
		String key = getURI().replace("/", QueryBuilderConstants.underscore).replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore).replace(" ", QueryBuilderConstants.underscore);
		// A lookup link key also gets the owner's URI appended, because the same link URI can
		// occur on several types.
		if (getURI().toUpperCase(Locale.ENGLISH).endsWith("LOOKUP__LINK")) {
			key += QueryBuilderConstants.underscore + getOwner().getURI().replace("/", QueryBuilderConstants.underscore).replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
		} else
			if (getURI().toUpperCase(Locale.ENGLISH).endsWith("_LINK") && getOwner().getURI().startsWith("RIDW_D")) { //$NON-NLS-1$ //$NON-NLS-2$
				key += "_dim";
		}
		// Custom properties in metamodels whose URI starts with "CM" skip the message lookup and
		// use the superclass name.
		if (isCustomProperty && getMetaModel().getURI().startsWith("CM")) { //$NON-NLS-1$
			result = super.getDisplayName(null);
		} else {
			result = DWMetaModelMessages.getClientString(key, locale);
			// A result that starts with "!" counts as a missing key; for a key K, the key
			// K_ID__ref is tried next.
			if (result == null || result.indexOf("!") == 0) {
				result = DWMetaModelMessages.getClientString(key + "_ID__ref", locale);
				// The superclass name is used only when it is non-null; otherwise the "!" string
				// or null from the lookup is kept.
				if ((result == null || result.indexOf("!") == 0) && super.getDisplayName(null) != null) {
					// still not found, fall back to the display name of the super class
					result = super.getDisplayName(null);
				}
			}
		}
		// Custom properties get a localized suffix, and relationships shown as attributes get a
		// different category suffix.
		if (isCustomProperty) {
			if (isRelationshipAsAttribute) {
				result += " (" + DWMetaModelMessages.getClientString("custom_category_attribute_suffix", locale) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				result += " (" + DWMetaModelMessages.getClientString("custom_attribute_suffix", locale) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		return result;
	}

	@Override
	public List<EnumerationValue> getListOfPossibleValues(List<String> projectIds, String searchString, boolean showArchived, boolean limitNumberOfResults, BaseRestService service) {
		if (!isEnumerationProperty()) {
			return null;
		}
		if (valuesToLocalizedLabel != null) {
			// special code for static values
			List<EnumerationValue> result = new ArrayList<EnumerationValue>();
			// Needs a current servlet request on this thread, because the locale for the labels is
			// taken from it.
			Locale locale = MetamodelService.getLocale(ServletThreadContext.getCurrent().getServletRequest());
			for (String value : valuesToLocalizedLabel.getPossibleValues(locale)) {
				String label = valuesToLocalizedLabel.getLabel(value, locale);
				// Values that have no label in this locale are left out of the list.
				if (label != null) {
					result.add(new EnumerationValue (label, value, null, null));
				}
			}
			return result;
		}

		List<EnumerationValue> result = DWEnumerationExtension.getInstance().getEnumerationValues(this, projectIds, searchString, showArchived, limitNumberOfResults, service);
		if (result != null && !result.isEmpty()) {
			return result;
		}
		return null;
	}
 
	/**
	 * Static value-to-label table set through setListOfPossibleValues; when it is non-null, it
	 * takes the place of the extension lookup.
	 */
	private IMetaProperty.ValuesToLocalizedLabel valuesToLocalizedLabel = null;

	@Override
	public void setListOfPossibleValues(IMetaProperty.ValuesToLocalizedLabel valueToLocalizedLabel) { // overrides the default behaviour for static enumerations
		// A null table is ignored, so an existing table and the enumeration flag stay in place.
		if (valueToLocalizedLabel != null) {
			setIsEnumerationProperty(true);
			// A static enumeration stands for its own id, so it becomes its own id-equivalent
			// property.
			setIdEquivalentProperty(this);
			valuesToLocalizedLabel = valueToLocalizedLabel;
		}
	}

    @Override
    public boolean isEnumerationProperty() {
        // A relationship shown as an attribute also counts as an enumeration, even when
        // isEnumerationProperty is false.
        if (!isEnumerationProperty && !isRelationshipAsAttribute) {
        	return false;
        }
        return true;
    }
    
    @Override
    public boolean isRelationshipAsAttribute() {
		return isRelationshipAsAttribute;
	}

	public void setIsRelationshipAsAttribute(boolean isRelationshipAsAttribute) {
		this.isRelationshipAsAttribute = isRelationshipAsAttribute;
	}
	
    @Override
    public boolean isLinkTypeProperty() {
        // Having link type information is what makes a property a link-type property.
        if (getLinkTypeInfo() != null) {
        	return true;
        }
        return false;
    }
    
    @Override
    public boolean isAllRelatedLinkType() {
    	// attributes and relationships shown as attributes are never "all related" links
		if (isAttribute() || isRelationshipAsAttribute()) {
			return false;
		}
    	// After the attribute check, any one of these tests is enough: an all-related link type, a
    	// reversible property, or a lookup link URI.
    	if (getLinkTypeInfo() != null && getLinkTypeInfo().isAllRelatedlinkType()) {
    		return true;
    	}
    	if (getReversibleProperty(null) != null) {
    		return true;
    	} 
    	// the lookup link property is identified by its URI
        if (getURI().toUpperCase(Locale.ENGLISH).endsWith("LOOKUP__LINK")) {
            return true;
        }
        return false;
    }    
    
	public void setIsEnumerationProperty(boolean isEnumerationProperty) {
		// Stores the flag first. The owner's type property is then set only for an attribute whose
		// display name, with no locale, is exactly "Type" and which is an enumeration.
		this.isEnumerationProperty = isEnumerationProperty;
		// register an enumerated "Type" attribute as the type property of the owner
		if (isAttribute()) {
			// getDisplayName(null) runs the full label and message lookup, so a label or message
			// that differs from "Type" stops the registration.
			if ("Type".equals(getDisplayName(null)) && isEnumerationProperty) {
				IMetaType owner = getOwner();
				if (owner instanceof DwMetaType) {
					((DwMetaType)owner).setTypeProperty(this);
				}
			}
		}
	}
		
	/**
	 * Metatype that this property points to; getType returns it instead of the type URI passed to
	 * setType.
	 */
	private IMetaType referencedType = null;

    @Override
    public IMetaType getType() {
        return referencedType;
    }
	
    /**
     * Describes one end of a link between types: the link table, the columns for the root, source
     * and target ids, and the link type; source picks which end.
     */
    public static class LinkTypeInfo {
       public String rootIDProperty;
       public String linkTableURI;
       public String linkTypeProperty;
       public String sourceIDProperty;
       public String targetIDProperty;
       public String linkType;
       public LinkTypeInfo(String rootIDProperty, String linkTableURI, String linkTypeProperty, String sourceIDProperty, String targetIDProperty, String linkType, boolean source, String linkDisplayName, List<String> projectIds) {
          super();
          this.rootIDProperty = rootIDProperty;
          this.linkTableURI = linkTableURI;
          this.linkTypeProperty = linkTypeProperty;
          this.linkType = linkType;
          this.linkDisplayName = linkDisplayName;
          this.sourceIDProperty = sourceIDProperty;
          this.targetIDProperty = targetIDProperty;
          this.source = source;
          if (projectIds != null) {
             // The given ids are copied into this object's own list; a null list leaves it empty.
             this.projectIds.addAll(projectIds);
          }
       }
       boolean source = false;
       public String linkDisplayName;
       private String getLinkTypeForEnd() {
    	   // For example, a linkType of "Parent Of" at the target end gives "Parent", then the
    	   // underscore constant, then "Of_TRG".
    	   String postFix = source ? "_SRC" : "_TRG";
    	   return linkType.replace(" ", QueryBuilderConstants.underscore) + postFix;
       }
       public String getLinkPropertyURI() {
    	   // Joins the link table URI and the end-specific link type with a dot, for example "T."
    	   // followed by the value from getLinkTypeForEnd.
    	   return linkTableURI + "." + getLinkTypeForEnd();		   
       }
       /**
        * Tries the message for the end-specific key first, then, for all-related links, the
        * message for the property URI or the generic all-related text; after that it uses
        * linkDisplayName and finally the raw linkType.
        */
       public String getLinkDisplayName(Locale locale) {
    	   String linkTypeForEnd = getLinkTypeForEnd();       
    	   String displayName = DWMetaModelMessages.getClientString(linkTypeForEnd, locale);
    	   // A message equal to "!key!" counts as missing, so the next choice is tried.
    	   if (displayName != null && !displayName.equals(new StringBuilder(String.valueOf('!')).append(linkTypeForEnd).append('!').toString())) {
    		   return displayName;    		   
    	   }
    	   if (isAllRelatedlinkType()) {    		   
    		   displayName = DWMetaModelMessages.getClientString(getLinkPropertyURI(), locale);
    		   if (displayName != null && !displayName.equals(new StringBuilder(String.valueOf('!')).append(getLinkPropertyURI()).append('!').toString())) {
    			   return displayName;    			   
    		   }  
    		   return DWMetaModelMessages.getClientString(DWMetaModelMessages.AllRelated, locale);
    	   }
    	   if (this.linkDisplayName != null) {
    		   return this.linkDisplayName;
    	   }
    	   return this.linkType;    	   
       }
       /**
        * The linkType value that marks a link as the all-related link.
        */
       public static String ALL_RELATED_LINK_TYPE = "AllRelatedLinkType";
       public boolean isAllRelatedlinkType() {
    	   return ALL_RELATED_LINK_TYPE.equals(this.linkType);
       }
       public List<String> projectIds = new ArrayList<String>();
       /**
        * Set after construction through setBiDirectional, since the constructor does not take this
        * value.
        */
       public boolean bidirectional = false;
	   public void setBiDirectional(boolean b) {
		   this.bidirectional = b;
	   }
	   public boolean isBiDirectional() {
		   return bidirectional;
	   }
    }
    /**
     * When non-null, the property counts as a link-type property, and getDisplayName uses its
     * display name.
     */
    private LinkTypeInfo linkInfo;

    public LinkTypeInfo getLinkTypeInfo() {
        return linkInfo;
    }

    public void setLinkTypeInfo(LinkTypeInfo linkInfo) {
        this.linkInfo = linkInfo;
    }

	private String column = null;

	public String getColumn() {
		return column;
	}

	public void setColumn(String column) {
		this.column = column;
	}
	
	private List<String[]> joins;

	public List<String[]> getJoins() {
		return joins;
	}

	public void setJoins(List<String[]> joins) {
		this.joins = joins;
	}

	private String label = null;
	public void copyReferenceProp(DwMetaProperty extRefProp) {
		// Copies the mapping and the type data from an external reference property. Query
		// expressions, link information, enumeration flags and projects are not copied. The joins
		// list is shared rather than copied.
		this.column 			= extRefProp.column; 		// Reference to external DB table
		this.joins  			= extRefProp.joins;		 	// Joins used to get to the external DB table
		this.alias  			= extRefProp.alias;		 	// The optional alias from the d2r mapping file
		this.label				= extRefProp.label;			// Direct label from db mapping file, overrides value from messages.properties
		this.type 				= extRefProp.type;
		this.referencedType = extRefProp.referencedType; 
		this.setAttribute    	(extRefProp.isAttribute());
		this.setOfUserType		(extRefProp.isOfUserType());
		this.setIdEquivalentProperty(extRefProp.getIdEquivalentProperty());
	}
	
	public boolean isOfUserType() {
		return isOfUserType;
	}

	public void setOfUserType(boolean isOfUserType) {
		this.isOfUserType = isOfUserType;
	}


	public void setUri(String uri) {
		this.uri = uri;
	}
	
	private D2rqProperty d2rqProperty;
	/**
	 * Original property URI from the mapping, set only by the D2rqProperty constructor; neither
	 * copyMetaData nor the cache carries it.
	 */
	private String oldName;
	
	public D2rqProperty getD2rqProperty() {
		return d2rqProperty;
	}

	public void setD2rqProperty(D2rqProperty d2rqProperty) {
		this.d2rqProperty = d2rqProperty;
	}
	
	
	public String getOldName() {
		return oldName;
	}

	public boolean isUpdateCreated() {
		return updateCreated;
	}
	
	public String getAlias() {
		return alias;
	}
	
	public String getQueryExpression() {
		return sqlExpression;
	}
	
	public void setQueryExpression(String expression) {
		sqlExpression = expression;
	}
	
	public String getFilterQueryExpression() {
		// The filter expression takes priority; without one, the query expression is used.
		if (sqlFilterExpression != null) {
			return sqlFilterExpression;
		}
		return getQueryExpression();
	}
	
	public void setFilterQueryExpression(String expression) {
		sqlFilterExpression = expression;
	}
	
	public void setReferencedType(IMetaType type) {
	    referencedType = type;	
	}

	public void setIsCustomProperty(boolean isCustomProperty) {
		this.isCustomProperty = isCustomProperty;
	}
	
	public boolean isCustomProperty() {
		return isCustomProperty;
	}
	
	@Override
	public boolean isAttribute() {
		// Relationships shown as attributes count as attributes, even when the superclass flag is
		// false.
		if (!super.isAttribute() && !isRelationshipAsAttribute) {
			return false;
		}
		return true;
	}
	
	/**
	 * Adds each id with an empty type set. Existing keys get their set replaced, and other keys
	 * are kept. A null collection throws NullPointerException.
	 */
	public void setProjects(Collection<String> projectIds) {
	    for (Iterator<String> iterator = projectIds.iterator(); iterator.hasNext();) {
			String projectId = iterator.next();
			// Collections.emptySet is immutable, so adding types to it throws
			// UnsupportedOperationException; callers must put in a new set.
			projectsIdAndTypes.put(projectId, Collections.<String> emptySet());
		}
	}
	
	@Override
	public Collection<String> getProjects() {
		// Returns the map's live key view, so it changes whenever the map changes.
		return projectsIdAndTypes.keySet();
	}

	@Override
	public void setProjectsAndTypes(Map<String, Set<String>> projectsAndTypes) {
		// Keeps the caller's map itself, so later changes the caller makes to it show up here.
		projectsIdAndTypes = projectsAndTypes;
	}
	
	@Override
	public Map<String, Set<String>> getProjectsAndTypes() {
		 return projectsIdAndTypes;
	}

	@Override
	protected void copyMetaData(IMetaData srcMetaData) {
		// First copy all the members from srcMetaData into this metamodel property
		if (srcMetaData instanceof DwMetaProperty) {
			DwMetaProperty srcDwProperty = (DwMetaProperty) srcMetaData;
			
			// copy super class attributes
			super.copyMetaData(srcDwProperty);
			
			this.d2rqProperty	= srcDwProperty.d2rqProperty;
			// The joins are copied into a new list only when the source has any; otherwise this
			// property keeps its own joins.
			if (srcDwProperty.joins != null && srcDwProperty.joins.size() > 0) { 
				this.joins	= new ArrayList<String[]>(srcDwProperty.joins);
			}
			this.alias = srcDwProperty.alias;
			this.sqlExpression = srcDwProperty.sqlExpression;
			this.sqlFilterExpression = srcDwProperty.sqlFilterExpression;
			this.updateCreated = srcDwProperty.updateCreated;
			// In the same way, an empty or null source map leaves this property's project map
			// unchanged.
			if (srcDwProperty.projectsIdAndTypes != null && srcDwProperty.projectsIdAndTypes.size() > 0) { 
				this.projectsIdAndTypes = new HashMap<String, Set<String>>(srcDwProperty.projectsIdAndTypes);
			}
			this.isCustomProperty = srcDwProperty.isCustomProperty;
			this.column = srcDwProperty.column;
			this.label = srcDwProperty.label;
			this.referencedType = srcDwProperty.referencedType;
			this.linkInfo = srcDwProperty.linkInfo;
			this.isEnumerationProperty = srcDwProperty.isEnumerationProperty;
			this.isRelationshipAsAttribute = srcDwProperty.isRelationshipAsAttribute;
			this.isOfUserType = srcDwProperty.isOfUserType;
		}
	}
	

	@Override
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
		super.writeMetaDataToCache(cache); // write super class attributes
		
		// write derived class attributes
		if (this.alias != null) {
			cache.writeAttributeValue("alias", this.alias);
		}
		if (this.sqlExpression != null) {
			cache.writeAttributeValue("sqlExpression", this.sqlExpression);
		}
		if (this.sqlFilterExpression != null) {
			cache.writeAttributeValue("sqlFilterExpression", this.sqlFilterExpression);
		}
		if (this.updateCreated) {
			cache.writeAttributeValue("updateCreated", this.updateCreated);
		}
		if (this.isCustomProperty) {
			cache.writeAttributeValue("isCustomProperty", this.isCustomProperty);
		}
		if (this.column != null) {
			cache.writeAttributeValue("column", this.column);
		}
		if (this.label != null) {
			cache.writeAttributeValue("label", this.label);
		}
		if (this.referencedType != null) {
			cache.writeAttributeValue("referencedType", this.referencedType);
		}		
		if (this.projectsIdAndTypes != null && this.projectsIdAndTypes.size() > 0) {
			cache.writeAttributeMap("projectsIdAndTypes", this.projectsIdAndTypes);
		}
		if (this.isEnumerationProperty) {
			cache.writeAttributeValue("isEnumerationProperty", this.isEnumerationProperty);
		}
		if (this.isRelationshipAsAttribute) {
			cache.writeAttributeValue("isRelationshipAsAttribute", this.isRelationshipAsAttribute);
		}
		if (this.isOfUserType) {
			cache.writeAttributeValue("isOfUserType", this.isOfUserType);
		}
		// Each joins array is written as a list; readMetaDataFromCache turns the lists back into
		// arrays.
		if (this.joins != null && joins.size() > 0) {
			List<List<String>> joinsList = new ArrayList<List<String>>();
			for (String[] listEntry : this.joins) {
				List<String> entryList = Arrays.asList(listEntry);
				joinsList.add(entryList);
			}
			cache.writeAttributeList("joins", joinsList);
		}
		if (this.d2rqProperty != null) {
			// Only the mapping's name is cached, and reading builds a new D2rqProperty from it.
			cache.writeAttributeValue("d2rqProperty_name", this.d2rqProperty.getName());
		}
		if (this.linkInfo != null) {
			// Every string field of linkInfo is written only when rootIDProperty is non-null,
			// because reading rebuilds linkInfo only when that key is present.
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.rootIDProperty", this.linkInfo.rootIDProperty);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.linkTableURI", this.linkInfo.linkTableURI);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.linkTypeProperty", this.linkInfo.linkTypeProperty);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.sourceIDProperty", this.linkInfo.sourceIDProperty);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.targetIDProperty", this.linkInfo.targetIDProperty);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.linkType", this.linkInfo.linkType);
			}
			if (this.linkInfo.source) {
				cache.writeAttributeValue("linkInfo.source", this.linkInfo.source);
			}
			if (this.linkInfo.rootIDProperty != null) {
				cache.writeAttributeValue("linkInfo.linkDisplayName", this.linkInfo.linkDisplayName);
			}
			if (this.linkInfo.bidirectional) {
				cache.writeAttributeValue("linkInfo.bidirectional", this.linkInfo.bidirectional);
			}
			if (this.linkInfo.projectIds != null && this.linkInfo.projectIds.size() > 0) {
				cache.writeAttributeList("linkInfo.projectIds", this.linkInfo.projectIds);				
				}
			}
		}

	@Override
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
		super.readMetaDataFromCache(cache); // read super class attributes

		Object value;

		// read derived class attributes
		alias = (String) cache.readAttributeValue("alias", MetaModelCache.Attr_Kind.String);
		sqlExpression = (String) cache.readAttributeValue("sqlExpression", MetaModelCache.Attr_Kind.String);
		sqlFilterExpression = (String) cache.readAttributeValue("sqlFilterExpression", MetaModelCache.Attr_Kind.String);
		value = cache.readAttributeValue("updateCreated", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean) {
			updateCreated = (Boolean) value;
		} // or remain false
		value = cache.readAttributeValue("isCustomProperty", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean) {
			isCustomProperty = (Boolean) value;
		} // or remain false
		column = (String) cache.readAttributeValue("column", MetaModelCache.Attr_Kind.String);
		label = (String) cache.readAttributeValue("label", MetaModelCache.Attr_Kind.String);		
		referencedType = (IMetaType) cache.readAttributeValue("referencedType", MetaModelCache.Attr_Kind.MetaType);
		Map<String, Set<String>> mapSetValue = (Map<String, Set<String>>) cache.readAttributeMap("projectsIdAndTypes", MetaModelCache.Attr_Kind.String);
		if (mapSetValue != null) {
			// Merges the cached entries into the existing map instead of replacing it.
			projectsIdAndTypes.putAll(mapSetValue);
		}
		value = cache.readAttributeValue("isEnumerationProperty", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean) {
			isEnumerationProperty = (Boolean) value;
		} // or remain false
		value = cache.readAttributeValue("isRelationshipAsAttribute", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean) {
			isRelationshipAsAttribute = (Boolean) value;
		} // or remain false
		value = cache.readAttributeValue("isOfUserType", MetaModelCache.Attr_Kind.Bool);
		if (value instanceof Boolean) {
			isOfUserType = (Boolean) value;
		} // or remain false
	
		// Always starts a new list, so joins is never null after a read, even when nothing was
		// cached.
		joins = new ArrayList<String[]>();
		List<List<String>> joinsList = (List) cache.readAttributeList("joins", MetaModelCache.Attr_Kind.String);
		if (joinsList != null && joinsList.size() > 0) {
			for (List<String> listEntry : joinsList) {
				String[] entryArray = new String[listEntry.size()];
				entryArray = listEntry.toArray(entryArray);
				joins.add(entryArray);
			}
		}
		
		String d2rqProperty_name = (String) cache.readAttributeValue("d2rqProperty_name", MetaModelCache.Attr_Kind.String);
		if (d2rqProperty_name != null) {
			// Builds a new D2rqProperty from the cached name alone, not the instance that was
			// written.
			d2rqProperty = new D2rqProperty(d2rqProperty_name);
		}
		
		String rootIDProperty = (String) cache.readAttributeValue("linkInfo.rootIDProperty", MetaModelCache.Attr_Kind.String);
		// Without a cached rootIDProperty, linkInfo is not rebuilt and keeps its current value.
		if (rootIDProperty != null) {
			String linkTableURI = (String) cache.readAttributeValue("linkInfo.linkTableURI", MetaModelCache.Attr_Kind.String);
			String linkTypeProperty = (String) cache.readAttributeValue("linkInfo.linkTypeProperty", MetaModelCache.Attr_Kind.String);
			String sourceIDProperty = (String) cache.readAttributeValue("linkInfo.sourceIDProperty", MetaModelCache.Attr_Kind.String);
			String targetIDProperty = (String) cache.readAttributeValue("linkInfo.targetIDProperty", MetaModelCache.Attr_Kind.String);
			String linkType = (String) cache.readAttributeValue("linkInfo.linkType", MetaModelCache.Attr_Kind.String);
			boolean source = false;
			value = cache.readAttributeValue("linkInfo.source", MetaModelCache.Attr_Kind.Bool);
			if (value instanceof Boolean) {
				source = (Boolean) value;
			}
			String linkDisplayName = (String) cache.readAttributeValue("linkInfo.linkDisplayName", MetaModelCache.Attr_Kind.String);
			List<String> projectIds = (List) cache.readAttributeList("linkInfo.projectIds", MetaModelCache.Attr_Kind.String);
			// The bidirectional flag is set after construction, because the constructor does not
			// take it.
			linkInfo = new LinkTypeInfo(rootIDProperty,linkTableURI, linkTypeProperty, sourceIDProperty, targetIDProperty, linkType, source, linkDisplayName, projectIds);
			boolean bidirectional = false;
			value = cache.readAttributeValue("linkInfo.bidirectional", MetaModelCache.Attr_Kind.Bool);
			if (value instanceof Boolean) {
				bidirectional = (Boolean) value;
			}
			linkInfo.setBiDirectional(bidirectional);
		}
	}

}
