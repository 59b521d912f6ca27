/*
 * Builds a data-warehouse meta type from a D2rqClass mapping and exposes its table, key columns,
 * labels, properties and link relationships to the reporting metamodel. The constructor copies the
 * mapping's table name, key and URI-pattern columns, metamodel name, label and metric labels, then
 * registers the type back on the class. initProperties runs once: it folds enumeration reference
 * properties onto their name columns, creates a DwMetaProperty for each remaining mapping
 * property, marks user-name properties, and collects associated types from the classes the mapping
 * refers to. createRelationship builds link properties whose two join groups run through a link
 * table. copyMetaData and the cache read and write methods carry the same fields between instances
 * and the metamodel cache.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.sql;

import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.extension.dw.Rational_DWExtension;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.model.messages.DWMetaModelMessages;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class DwMetaType extends com.ibm.team.integration.reporting.metamodel.internal.model.MetaType {

    /**
     * Suffix of enumeration reference property names; initProperties strips it to find the
     * matching name property, so "P_ID__ref" is looked up as "P" and then as "P_NAME".
     */
    public  static String refStr = "_ID__ref";
	/*
	 * suffixes of user properties, used to derive the name of the associated user name property
	 */
	private static String[] userPropSufixStrs = { "_ID__ref", "_LOOKUP__link", "__ref" };
	
    /**
     * Mapping this type was built from; initProperties(BaseRestService) reads its properties and
     * referred classes from here.
     */
    private D2rqClass               d2rqClass;
    private String[]                primaryKeyColumns;
    private String[]                uriPatternColumns;
    /**
     * Created lazily by getReferencingProperties, so it stays null until then unless copied or
     * read from the cache.
     */
    private Set<DwMetaProperty>    referencingProperties;
    private String                  dbTableName;
    private String                  metaModelName;
    private String                  label;
    private String[]               	metricLabels;
    /**
     * Null until initProperties, copyMetaData or a cache read fills it; getAssociatedArtifactTypes
     * turns null into an empty array.
     */
    private List<DwMetaType>    associatedArtifactTypes;

    /**
     * Keys are reference property names after the refStr suffix has been removed; values are keys
     * into the D2rq property map.
     */
    private static Map<String, String>  refPropertyToNameProperty = new HashMap<String, String>();
    
    static {
    	/* reference properties whose name property does not follow the default naming
    	 */

    	refPropertyToNameProperty.put("http://dwse#RIDW_VW_EXECUTION_WORKITEM_TEST_PRIORITY","http://dwse#RIDW_VW_EXECUTION_WORKITEM_PRIORITY");
    }
    
    /**
     * d2rqClass must not be null. Registering this type on the mapping lets other types find it
     * through getDwMetaType when they collect their associated types.
     */
    public DwMetaType(IMetaModel owner, String uri, String name, String displayName, D2rqClass d2rqClass) {
        super(owner, uri, name, displayName);
        this.dbTableName          = d2rqClass.getMetaTypeUri();
        this.uriPatternColumns    = d2rqClass.getUriPatternColumns();
        this.primaryKeyColumns    = d2rqClass.getPrimaryKeyColumns();
        this.metaModelName        = d2rqClass.getMetaModelName();
        this.label                = d2rqClass.getLabel();
        this.metricLabels         = d2rqClass.getMetricLabels();       
        this.d2rqClass            = d2rqClass;
        this.d2rqClass.setDwMetaType(this);
    }

    public String getDbTableName() {
        return this.dbTableName;
    }

    public String getMetaModelName() {
        return this.metaModelName;
    }

    public String[] getMetricLabels() {
        return metricLabels;
    }

    /**
     * Callers get a fresh array, never null, so changing it does not touch the stored list.
     */
    public DwMetaType[] getAssociatedArtifactTypes() {
        if (this.associatedArtifactTypes == null) {
            return new DwMetaType[] {};
        }
        return this.associatedArtifactTypes.toArray(new DwMetaType[this.associatedArtifactTypes.size()]);
    }

    /** 
     * Initializes the properties and the associated metadata
     */
    @Override
    public void initProperties(BaseRestService restService) {
        // Uses the mapping stored at construction; the rest service is not consulted.
        initProperties(getD2rqClass());
    };
    
    @Override
    protected com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty createPropertyInstance(String uri, String name, String displayName) {
        return new DwMetaProperty(this, uri, name, displayName);
    }

    @Override
    public void setTypeProperty(IMetaProperty typeProperty) {
    	// Only the first assignment takes effect, so in initProperties the first enumeration
    	// attribute shown as "Type" wins and later candidates are ignored.
    	if (getTypeProperty() == null) {
    		super.setTypeProperty(typeProperty);
    	}
    }

    /*
     * Returns the display name for the meta type
     */
    @Override
    public String getDisplayName(Locale locale) {
      
        // A non-empty label from the mapping takes precedence over any localized message lookup.
        if ((this.label != null) && (this.label.length() > 0)) {
            return label;
        }
        // The message key is the type URI with each slash, dot constant and space replaced by the
        // underscore constant. Alias views with related types fall back to the superclass name
        // instead.
        if(getRelatedMetaTypes().isEmpty()) { //regular view, not alias view,  prop name is based on type name
        	String propKey = getURI().replace("/", QueryBuilderConstants.underscore)
        			.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore)
        			.replace(" ", QueryBuilderConstants.underscore);
        	return DWMetaModelMessages.getClientString(propKey, locale);
        } else {
        	return super.getDisplayName(locale);
        }
    }

    @Override
    public String getDescription(Locale locale) {
        // Uses the same key as getDisplayName with "_DESC" appended.
        String propKey = new StringBuilder()
                .append(getURI().replace("/", QueryBuilderConstants.underscore)
                                .replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore)
                                .replace(" ", QueryBuilderConstants.underscore))
                .append("_DESC").toString();
        String properText = DWMetaModelMessages.getClientString(propKey, locale);
        // A result wrapped in exclamation marks is handled as a missing key, so the superclass
        // description is used instead.
        if ((properText == null) || (properText.startsWith("!") && properText.endsWith("!"))) {
            properText = super.getDescription(locale);
        }
        return properText;
    }
    
    public void initProperties(D2rqClass d2rqClass) 
    {
        // One-shot guard: the inherited flag is cleared before the null check, so a later call
        // returns at once even when the first call had no mapping.
        if (!initProperties) {
            return;
        } else {
            initProperties = false;
            if (d2rqClass == null) {
                return;
            }
        }       
        
        /* 
         * while we are initializing, some property names may have their names changed
         * to make things neater, for user name properties
         */
        Set<D2rqProperty> nameProperties = new HashSet<D2rqProperty>(); 

        // First pass: repoints enumeration reference properties at their name columns, so a result
        // shows a name rather than an ID. The second pass then relies on nameProperties to skip
        // the folded name properties.
        for (D2rqProperty d2rqProp : d2rqClass.getD2rqPropertyList(true)) {
        	String propertyName = d2rqProp.getName();
            // Console output of the debug calls is switched off for each iteration and the saved
            // setting is put back at its end.
            boolean savedDebugConsole = FileUtils.debugConsole;
            FileUtils.debugConsole = false;

            if(d2rqProp.isEnumerationProperty() && propertyName.endsWith(refStr)) {
            	FileUtils.debug("LD> d2rqProperty: " + d2rqProp.getPropertyUri());
            	propertyName = propertyName.substring(0, (propertyName.length()-refStr.length()));
            	D2rqProperty nameProp = null;
            	// Lookup order: the override map, then the stripped name, then the stripped name
            	// plus "_NAME". For "P_ID__ref" that means "P" and then "P_NAME".
            	if(refPropertyToNameProperty.containsKey(propertyName)) {
            		nameProp = d2rqClass.getD2rqPropertyMap().get(refPropertyToNameProperty.get(propertyName));
            	} else {
            		nameProp = d2rqClass.getD2rqPropertyMap().get(propertyName);
                	if (nameProp == null) {
                		propertyName = propertyName + "_NAME";
                		nameProp = d2rqClass.getD2rqPropertyMap().get(propertyName);
                	}
            	}
            	
            	String propertyUri = d2rqProp.getPropertyUri();
            	// A found name property is kept out of the second pass, and the reference property
            	// takes its URI and column, so the two become one meta property. Without one, the
            	// URI loses the same suffix length as the name.
            	if(nameProp != null) {
            		FileUtils.debug("LD> nameProperty: " + nameProp.getPropertyUri());
            		nameProperties.add(nameProp);
            		propertyUri = nameProp.getPropertyUri();
            		d2rqProp.setColumn(nameProp.getColumn());
            	} else {
            		propertyUri = propertyUri.substring(0, (propertyUri.length()-refStr.length()));
            	}
            	d2rqProp.setPropertyUri(propertyUri);
            }     
            FileUtils.debugConsole = savedDebugConsole;
        }

       /*
         * 1. create the type properties
         * 2. determine user properties and their associated user name properties if they exist
         * 3. add those user name properties
         */
        Set<DwMetaProperty> userProperties = new HashSet<DwMetaProperty>();
        Map<String, DwMetaProperty> nameToPropMap = new HashMap<String, DwMetaProperty>();
        
        // Second pass: creates one meta property for each mapping property that survives the
        // filters below, and gathers user properties and the name index for the third pass.
        for (D2rqProperty d2rqProp : d2rqClass.getD2rqPropertyList(true)) {
        	// this rule represents an enum, but ignore the name property
        	if(nameProperties.contains(d2rqProp)) {
        		continue;
        	}
           	String propertyUri = d2rqProp.getPropertyUri();
           	// hide label and access control properties if exposed
            if (propertyUri.endsWith("__label") 
            		|| propertyUri.endsWith("__access") 
            		|| d2rqProp.getName().endsWith("_access")) {
                continue;
            }
            // Aliased properties that need two or more joins are dropped.
            if(d2rqProp.getAlias() != null && (d2rqProp.getJoins().size() >= 2)) {
            	// aliased property with multiple joins - not wanted
            	continue;
            }
            // The URI is the owner URI plus the property URI; name and display name are both the
            // bare property URI.
            DwMetaProperty metaProperty =
                    new DwMetaProperty(this, getOwner().getURI() + propertyUri, propertyUri, propertyUri, d2rqProp);
            this.properties.put(metaProperty.getURI(), metaProperty);
            // Keyed by meta name so that getNameProperty can find an existing "<base>_NAME"
            // property.
            nameToPropMap.put( d2rqProp.getMetaName(), metaProperty);
            // names or links to user properties won't be added to user property set
            if(!d2rqProp.getMetaName().endsWith("link") && d2rqProp.joinsContain("RIDW.VW_RESOURCE.RESOURCE_ID")) {
                userProperties.add(metaProperty);
            }
            /*
             * make the Type property the "type" to use when encoding
             * relationship extended properties on relationships and in connectors
             */
            if (metaProperty.isAttribute() && ("Type".equals(metaProperty.getDisplayName(null))) && metaProperty.isEnumerationProperty()) {
            	setTypeProperty(metaProperty);            	
            }
        }
        

        // Third pass: marks each user property's name property as user typed, and getNameProperty
        // creates one when none exists.
        for(DwMetaProperty dwMetaProperty : userProperties) {
            // find any name property and set the user property flag on it
            DwMetaProperty nameProperty = getNameProperty(dwMetaProperty, nameToPropMap);
            if(nameProperty != null) {
            	nameProperty.setOfUserType(true);
            }
            FileUtils.debug("LD1> " + (nameProperty != null) + ", " + dwMetaProperty.getName());
        }
        
        // Only referred classes that already have a DwMetaType are added, so the list can be
        // shorter than refClassList and depends on the order in which types are built.
        List<D2rqClass> refClassList = d2rqClass.getD2rqRefersToClassList();
        this.associatedArtifactTypes = new ArrayList<DwMetaType>(refClassList.size());
        for (D2rqClass refClass : refClassList) {
            DwMetaType refType = refClass.getDwMetaType();
            if (refType == null) {
                continue;
            }
            this.associatedArtifactTypes.add(refType);
        }
    }
    
    /*
     * Finds (or creates) the user name property belonging to the given user property
     */
    private DwMetaProperty getNameProperty(DwMetaProperty userProperty, Map<String, DwMetaProperty> nameToPropMap) {
    	// Derives "<base>_NAME" from the first matching suffix. The order matters: "OWNER_ID__ref"
    	// matches "_ID__ref" before "__ref" and gives "OWNER_NAME", not "OWNER_ID_NAME", and
    	// "X_LOOKUP__link" gives "X_NAME". Without a match the result is null.
    	String userPropertyMetaName = userProperty.getD2rqProperty().getMetaName();
    	if(userPropertyMetaName == null) {
    		return null;
    	}
    	String namePropertyName = null;
    	for(String sufixStr : userPropSufixStrs) {
    		if(userPropertyMetaName.endsWith(sufixStr)) {
    			namePropertyName = userPropertyMetaName.substring(0, (userPropertyMetaName.length()-sufixStr.length()));
    			namePropertyName = namePropertyName + "_NAME";
    			break;
    		}
    	}
    	if(namePropertyName == null) {
    		return null;
    	}
    	// The manager is used only to create the D2rq property for a synthesized name property.
    	DwMetaManager manager = DwMetaManager.getInstance(getEndpoint());
    	String namePropertyUri = namePropertyName; 
        DwMetaProperty rc = nameToPropMap.get(namePropertyName);
        // A name property is synthesized only when none exists and the extension does not list
        // this user property. It reuses the user property's joins and is registered on this type;
        // otherwise rc can stay null.
        if(rc == null && !Rational_DWExtension.haveUserNameProperty.contains(userPropertyMetaName)) {
        	// create a D2rqProperty
        	D2rqProperty d2rqProp = manager.createD2RqProperty();
        	d2rqProp.setPropertyUri(namePropertyUri);
            rc = new DwMetaProperty(this,  getOwner().getURI() + namePropertyUri, namePropertyUri, namePropertyUri, d2rqProp);
            // assume the same joins as for the userProperty 
            rc.setJoins(userProperty.getJoins());
            this.properties.put(rc.getURI(), rc);
        }
        /*
         * We ideally want the column for the name property to end in "__ref" so it displays the 
         * expected data (i.e. person name, not id) on a results view, but are limited in what SQL
         * can be generated for multiple joins.  This is attempting to workround this to get what we really want.
         */
        if(rc != null && userProperty.getJoins() != null && userProperty.getJoins().size() > 0) {
        	String[] join = userProperty.getJoins().get(0);
        	// take the name of the column from the first join
        	if(join.length > 0) {
        		String aliasedcolumn = join[0].replace(".", "_") + "__ref";

        		// whenever we see the first join pointing towards the original "__ref" property, choose it 
        		if(aliasedcolumn.equals(userProperty.getURI())) {
            		rc.setColumn(join[0]);
        		} else {
        			// else choose the second join in the group
        			if(join.length > 1) {
                		rc.setColumn(join[1]);
        			}
        		}
        	}
    	}
        return rc;
    }


    
    /*
     * TODO : is this the one? should use URI or shortId? Should URI be marked for this type?
     */
    @Override
    public String getShortID() {
    	// Slashes become colons, so "a/b" gives "a:b".
    	return  getURI().replace("/",":");
    }

    @Override
    public String getPrefix() {
        // The text before the first colon of the URI; getPrefixFromUri below cuts at the first
        // slash instead, so "dw/T" gives "dw".
        return getURI().substring(0, getURI().indexOf(":"));
    }

    public String getPrefixFromUri() {
        return getURI().substring(0, getURI().indexOf("/"));
    }

    public String[] getUriPatternColumns() {
        return uriPatternColumns;
    }

    public String[] getPrimaryKeyColumns() {
        return primaryKeyColumns;
    }

    /**
     * Returns the live set, so callers add referencing properties to it directly.
     */
    public Set<DwMetaProperty> getReferencingProperties() {
        if (referencingProperties == null) {
            referencingProperties = new HashSet<DwMetaProperty>();
        }
        return referencingProperties;
    }

    /**
     * A null or empty list changes nothing; each property is stored under its own URI.
     */
    public void addProperties(List<IMetaProperty> properties) {
        if ((properties == null) || (properties.isEmpty())) {
            return;
        }
        for (IMetaProperty property: properties) {
            this.properties.put(property.getURI(), property);
        }
    }

    public D2rqClass getD2rqClass() {
        return this.d2rqClass;
    }

    public void setD2rqClass(D2rqClass d2rqClass) {
    	this.d2rqClass = d2rqClass;
    }
 
    
    /*
     * (non-Javadoc)
     * @see com.ibm.team.integration.reporting.common.metamodel.IMetaType#getProjectProperty()
     *  tries the "__ref" one first if it exists
     */
    @Override
    public IMetaProperty getProjectProperty() {
    	// First tries the "__ref" form, the table name with the dot constant replaced plus the
    	// project ID column, directly after the metamodel URI; then "<metamodel
    	// URI>/<table>.<project ID column>".
    	String projectPropertyName = dbTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore) + QueryBuilderConstants.underscore + QueryBuilderConstants.projectIdColumn + "__ref";
        IMetaProperty property = getProperty(getMetaModel().getURI() + projectPropertyName, null, true);
        if (property == null) {
        	projectPropertyName = dbTableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn;
        	property = getProperty(getMetaModel().getURI() +  "/" + projectPropertyName, null, true);
        }
        return property;
    }

	@Override
	public IMetaProperty getProjectNameProperty() {

		// The project name property URI is the type URI, the dot constant and "PROJECT_NAME".
		String projectPropertyName = getURI() + QueryBuilderConstants.dot + "PROJECT_NAME";

        return getProperty(projectPropertyName, null);
	}

    @Override
    public boolean hasCustomProperties() {
        // Stops at the first custom property; with no properties the result is false.
        for (IMetaProperty property: this.properties.values()) {
            if (property.isCustomProperty()) {
                return true;
            }
        }
        return false;
    }

	/**
	 * With no target, the relationship points back at this type and its second join ends on the
	 * "__alias" copy of this table.
	 */
	public IMetaProperty createSameTypeRelationship(DwMetaProperty.LinkTypeInfo linkInfo) {
		return createRelationship(linkInfo, null, null);
	}

	
	/**
	 * Not derived from an extension property, so the source column is sourceIDProperty.
	 */
	public IMetaProperty createRelationship(DwMetaProperty.LinkTypeInfo linkInfo, IMetaType targetType,String targetIDProperty) {
		return createRelationship(linkInfo, targetType, targetIDProperty,false);
		
	}

	/**
	 * @param isDerivedRelationshipFromExtensionProperty is true if the relationship is derived
	 * from an extension property: the root ID property is then used for the
	 * source side of the link table.
	 */
	
	public IMetaProperty createRelationship(DwMetaProperty.LinkTypeInfo linkInfo, IMetaType targetType,
			String targetIDProperty, boolean isDerivedRelationshipFromExtensionProperty) {
		// The link property is a non-attribute with lower bound 0, stored under the link property
		// URI, so a second call for the same link replaces the first.
		DwMetaProperty relProperty = (DwMetaProperty) this.createPropertyInstance(linkInfo.getLinkPropertyURI(), linkInfo.linkType, null);
		relProperty.setLinkTypeInfo(linkInfo);
		relProperty.setAttribute(false);	
		relProperty.setLowerBound(0);
		/*
		 * if the project information is available, associate it with the link type
		 */
		if (linkInfo.projectIds != null && !linkInfo.projectIds.isEmpty()) {
			relProperty.setProjects(linkInfo.projectIds);
		}
		if(targetType != null) {
			relProperty.setType(targetType.getURI());
			relProperty.setReferencedType(targetType);
		} else {
			relProperty.setType(getURI());
			relProperty.setReferencedType(this);
		}
		this.properties.put(linkInfo.getLinkPropertyURI(), relProperty);
		
		
		// The type URI must contain a slash; its second segment is used as the table name in the
		// joins.
		String thisTableName = getURI().split("/")[1];
		String linkTableName = linkInfo.linkTableURI;
		/*
		 * associate the columns that need joins
		 */
		List<String[]> joins = new ArrayList<String[]>();
		// First join group: this table's root ID, the link table's near-end column, and, when a
		// link type column exists, that column and the quoted link type; otherwise slots 2 and 3
		// stay null. With source true, not derived, not bidirectional: ["T.ROOT", "L.SRC"], and
		// with source false the near end is "L.TGT".
		String[] join = new String[4];
		join[0] = new StringBuilder(thisTableName).append(".").append(linkInfo.rootIDProperty).toString();
		
		// For a derived relationship the root ID column replaces sourceIDProperty wherever the
		// source column would be used.
		join[1] = new StringBuilder(String.valueOf(linkTableName)).append(".").append(
				linkInfo.source ? isDerivedRelationshipFromExtensionProperty ? linkInfo.rootIDProperty : linkInfo.sourceIDProperty : linkInfo.targetIDProperty).toString();
		// For bidirectional links the other end column is added with " OR ", so the join matches
		// either direction.
		if(linkInfo.isBiDirectional()) {
			join[1] += new StringBuilder(" OR ").append(linkTableName).append(".").append(
					linkInfo.source ? linkInfo.targetIDProperty: linkInfo.sourceIDProperty).toString();	
		}
		if(linkInfo.linkTypeProperty != null) {
			join[2] = linkTableName + "." + linkInfo.linkTypeProperty;
			join[3] = QueryBuilderConstants.quote + linkInfo.linkType + QueryBuilderConstants.quote ;
		}
		joins.add(join);
		// Second join group: the link table's far-end column to the target's ID; in the example
		// above ["L.TGT", "R.TID"].
		join = new String[2];
		join[0] = new StringBuilder(String.valueOf(linkTableName)).append(".").append(linkInfo.source ? linkInfo.targetIDProperty : 
			isDerivedRelationshipFromExtensionProperty ? linkInfo.rootIDProperty : linkInfo.sourceIDProperty).toString();
		if(linkInfo.isBiDirectional()) {
			join[0] += new StringBuilder(" OR ").append(linkTableName).append(".").append(
					linkInfo.source ? linkInfo.sourceIDProperty: linkInfo.targetIDProperty).toString();	
		}
		if(targetType != null) {
			String refTableName = targetType.getURI().split("/")[1];
			join[1] = new StringBuilder(refTableName).append(".").append(targetIDProperty).toString();
		} else {
			join[1] = new StringBuilder(thisTableName).append("__alias").append(".").append(linkInfo.rootIDProperty).toString();
		}

		joins.add(join);
		relProperty.setJoins(joins);

		return relProperty;
	}

	@Override
	protected void copyMetaData(IMetaData source) {
		// Only DwMetaType sources are copied, superclass data included. Arrays and collections get
		// new copies while the mapping reference is shared.
		if(source instanceof DwMetaType) {
			DwMetaType srcDWType = (DwMetaType)source;
			super.copyMetaData(srcDWType);
			this.d2rqClass = srcDWType.d2rqClass;
			this.dbTableName = srcDWType.dbTableName;
			this.metaModelName = srcDWType.metaModelName;
			this.label = srcDWType.label;
			if(srcDWType.primaryKeyColumns != null) {
				this.primaryKeyColumns = Arrays.copyOf(srcDWType.primaryKeyColumns,srcDWType.primaryKeyColumns.length);
			}
			if(srcDWType.uriPatternColumns != null) {
				this.uriPatternColumns = Arrays.copyOf(srcDWType.uriPatternColumns,srcDWType.uriPatternColumns.length);
			}
			if(srcDWType.metricLabels != null) {
				this.metricLabels = Arrays.copyOf(srcDWType.metricLabels,srcDWType.metricLabels.length);
			}
			if(srcDWType.referencingProperties != null) {
				this.referencingProperties = new HashSet<DwMetaProperty>(srcDWType.referencingProperties);
			}
			if(srcDWType.associatedArtifactTypes != null) {
				this.associatedArtifactTypes = new ArrayList<DwMetaType>(srcDWType.associatedArtifactTypes);
			}
		}
	}

	@Override
	public void writeMetaDataToCache(MetaModelCache cache) throws Exception {

		// Arrays and collections are written only when non-empty and strings only when non-null;
		// the attribute names must match those in readMetaDataFromCache.
		super.writeMetaDataToCache(cache);
		
		if(primaryKeyColumns != null && primaryKeyColumns.length > 0) {
        	cache.writeAttributeList("primaryKeyColumns", Arrays.asList(primaryKeyColumns) );
        }
        if(uriPatternColumns != null && uriPatternColumns.length > 0) {
        	cache.writeAttributeList("uriPatternColumns", Arrays.asList(uriPatternColumns) );
        }
        if(metricLabels != null && metricLabels.length > 0) {
            cache.writeAttributeList("metricLabels", Arrays.asList(metricLabels));
        }
        if(referencingProperties != null && referencingProperties.size() > 0) {
        	cache.writeAttributeList("referencingProperties", referencingProperties);
        }
        if(associatedArtifactTypes != null && associatedArtifactTypes.size() > 0) {
        	cache.writeAttributeList("associatedArtifactTypes", associatedArtifactTypes);
        }
        
        if(dbTableName != null) {
        	cache.writeAttributeValue("dbTableName", dbTableName);
        }
        if(metaModelName != null) {
        	cache.writeAttributeValue("metaModelName", metaModelName);
        }
        if(label != null) {
        	cache.writeAttributeValue("label", label);
        }
    }
	
	@Override
	public void readMetaDataFromCache(MetaModelCache cache) throws Exception {

		super.readMetaDataFromCache(cache);

        // Array fields are replaced only when the cached list is non-empty, so otherwise their
        // current values stay.
        List<String> strings = (List) cache.readAttributeList("primaryKeyColumns",MetaModelCache.Attr_Kind.String);
        if(strings != null && strings.size() > 0) {
        	primaryKeyColumns = new String[strings.size()];
        	primaryKeyColumns = strings.toArray(primaryKeyColumns);
        }
        strings = (List) cache.readAttributeList("uriPatternColumns",MetaModelCache.Attr_Kind.String);
        if(strings != null && strings.size() > 0) {
        	uriPatternColumns = new String[strings.size()];
        	uriPatternColumns = strings.toArray(uriPatternColumns);
        }
        strings = (List) cache.readAttributeList("metricLabels",MetaModelCache.Attr_Kind.String);
        if(strings != null && strings.size() > 0) {
        	metricLabels = new String[strings.size()];
        	metricLabels = strings.toArray(metricLabels);
        }
        // These and the string fields below are assigned whatever the cache returns, which
        // replaces the current value.
        referencingProperties = (Set) cache.readAttributeList("referencingProperties",MetaModelCache.Attr_Kind.MetaProperty);
        associatedArtifactTypes = (List) cache.readAttributeList("associatedArtifactTypes",MetaModelCache.Attr_Kind.MetaType);

        dbTableName = (String)cache.readAttributeValue("dbTableName",MetaModelCache.Attr_Kind.String);
        metaModelName = (String)cache.readAttributeValue("metaModelName",MetaModelCache.Attr_Kind.String);
        label = (String)cache.readAttributeValue("label",MetaModelCache.Attr_Kind.String);
        
    }
}
