/*
 * Models one property of a meta type: the URI of the type its values take, any other allowed
 * target types, its cardinality bounds, whether it holds literal values or links to other
 * resources, and a set of flags. initialize derives the type, kind and bounds from query triples
 * taken from the property's shape definition, and applyExtension can then override them.
 * processDerivedTargetTypes widens the allowed target types once, adding primary subtypes;
 * getReversibleProperty runs it before matching a target type to an inverse property and falls
 * back to the owner's supertypes. copyMetaData and the two cache methods carry the same fields
 * over. The cache writer skips values that equal the field defaults, and the reader leaves a flag
 * or bound at its default when no value comes back.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model;

import com.hp.hpl.jena.sparql.vocabulary.FOAF;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.common.vocabulary.MergedShape;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaDataExt;
import com.ibm.team.integration.reporting.metamodel.internal.extension.MetaPropertyExt;
import com.ibm.team.integration.reporting.model.validation.ResourceShapeManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Meta model object that represents a single property of a meta type.
 */
public class MetaProperty extends MetaData implements IMetaProperty
{
  /**
   * Result variable holding the language tag of a literal; initialize reads it for labels, titles
   * and descriptions and passes it as the locale.
   */
  private static final String               OBJECT_LANG_VAR             = "value_lang";
  /**
   * Null means no target type is known yet; initialize, applyExtension and
   * processDerivedTargetTypes (when it ends with a single candidate) all overwrite it.
   */
  protected String                          type                        = null;                   // URI
                                                                                                  // identifying
                                                                                                  // the
                                                                                                  // MetaType
  private List<String>                      possibleTypes               = null;                   // URIs
                                                                                                  // identifying
                                                                                                  // the
                                                                                                  // set
                                                                                                  // of
                                                                                                  // MetaTypes
                                                                                                  // allowable
                                                                                                  // for
                                                                                                  // this
                                                                                                  // property
  private int                               lower                       = 1;
  /**
   * Maximum number of values; the code uses -1 for an unbounded, many-valued relationship and 1
   * for a single attribute, so the defaults here and in lower describe exactly one value.
   */
  private int                               upper                       = 1;
  /**
   * True when values are literals (XML Schema datatypes or FOAF Person), false when they link to
   * resources of other meta types.
   */
  private boolean                           isAttribute                 = true;
  /**
   * Only ever switched on, by setIndirectPropertyAccess, and reported through
   * obtainValueIndirectly.
   */
  private boolean                           indirectPropertyAccess      = false;
  private boolean                           defaultProperty             = false;
  /**
   * Filled only from an extension in applyExtension.
   */
  private Object                            computeClass                = null;
  private String                            defaultValue                = null;
  private boolean                           featureMapType              = false;
  private boolean                           multiDomain                 = false;
  /**
   * Shared reference; copyMetaData copies the reference, not the object.
   */
  private IMetaProperty                     idEquivalentProperty        = null;
  protected boolean                         isHierarchicalProperty      = false;
  private boolean                           filterByFQN                 = false;
  /**
   * Parent property name for two-level tree filtering; null means the filter is off.
   */
  private String                            filterByTwoLevels           = null;

  /**
   * Candidate inverse properties; stays null until setReversibleProperty gets a non-null value,
   * holds no duplicates, and a null argument resets it to null.
   */
  private List<IMetaProperty>               reversibleProperties        = null;
  /**
   * One-shot flag: processDerivedTargetTypes clears it on its first run so the subtype expansion
   * happens only once, and the cache writes it only when it is false.
   */
  protected boolean                         includeDerivedTargetTypes   = true;                   // type
                                                                                                  // of
                                                                                                  // the
                                                                                                  // related
                                                                                                  // resource
                                                                                                  // or
                                                                                                  // possible
                                                                                                  // set
                                                                                                  // of
                                                                                                  // types
                                                                                                  // must
                                                                                                  // include
                                                                                                  // all
                                                                                                  // of
                                                                                                  // the
                                                                                                  // primary
                                                                                                  // subTypes.

  private EnumPropertyKind                  enumPropertyKind            = EnumPropertyKind.UNKNOWN;

  /**
   * Worst conflict recorded through setConflict, ranked by enum ordinal; null means none has been
   * seen.
   */
  private PropertyConflict                  conflictIndicator           = null;

  /**
   * Assigned only by copyMetaData and readMetaDataFromCache; there is no setter here.
   */
  private String                            multiValueStringSeparator   = null;

  /**
   * Stored, copied and cached; the setter's parameter is called hide.
   */
  private boolean                           isExcludedFromConditions    = false;

  /**
   * Convenience form that marks the property as not a default property.
   */
  public MetaProperty(IMetaType owner, String propertyUri, String name, String displayName)
  {
    this(owner, propertyUri, name, displayName, false);
  }

  /**
   * Owner, URI and names go to MetaData; only the default flag is kept here.
   */
  public MetaProperty(IMetaType owner, String propertyUri, String name, String displayName, boolean defaultProperty)
  {
    super(owner, propertyUri, name, displayName);
    this.defaultProperty = defaultProperty;

  }

  @Override
  public IMetaType getType()
  {
    // The URI is resolved through resolveType on each call instead of keeping an IMetaType object.
    return resolveType(type);
  }

  @Override
  public String getTypeURI()
  {
    return type;
  }

  @Override
  public List<String> getPossibleTypes()
  {
    // Returns the stored list itself, so a caller that changes it changes this property.
    return possibleTypes;
  }

  @Override
  public void setPossibleTypes(List<String> pTypes)
  {
    // Stores the reference as given; null clears the candidates.
    possibleTypes = pTypes;
  }

  /**
   * Resolve the URIs for the possible types into the associated meta type
   * objects.
   * 
   * @return List of IMetaType objects for this property (can be empty).
   */
  public List<IMetaType> resolvePossibleTypes()
  {
    // A fresh, modifiable list is returned here because processDerivedTargetTypes adds the
    // property's own type to the result when it is empty.
    if (possibleTypes == null)
      return new ArrayList<IMetaType>(0);
    return resolvesTypes(possibleTypes);
  }

  @Override
  public void setType(String propertyType)
  {
    type = propertyType;
  }

  /**
   * Same effect as setAttribute.
   */
  public void setIsAttribute(boolean newIsAttribute)
  {
    isAttribute = newIsAttribute;
  }

  @Override
  public int getLowerBound()
  {
    return lower;
  }

  public void setLowerBound(int lower)
  {
    this.lower = lower;
  }

  @Override
  public int getUpperBound()
  {
    return upper;
  }

  public void setUpperBound(int upper)
  {
    this.upper = upper;
  }

  @Override
  public boolean isAttribute()
  {
    return isAttribute;
  }

  public void setAttribute(boolean isAttr)
  {
    isAttribute = isAttr;
  }

  @Override
  public boolean isDefaultProperty()
  {
    return defaultProperty;
  }

  /**
   * One-way switch; nothing here turns the flag back off apart from copying or reading the cache.
   */
  public void setAsDefaultProperty()
  {
    defaultProperty = true;
  }

  @Override
  /**
   * Returns a default value for this property if one was explicitly specified.
   * 
   * @return Default value string (can be null).
   */
  public String getDefaultValue()
  {
    // Only copyMetaData's sources and readMetaDataFromCache can supply the value; nothing in this
    // class sets it otherwise.
    return defaultValue;
  }

  @Override
  public boolean isEnumerationProperty()
  {
    // Fixed at false here, and setIsEnumerationProperty ignores its argument, so this class never
    // reports itself as an enumeration.
    return false;
  }
  
  @Override
  public boolean isHierarchicalProperty()
  {
    return isHierarchicalProperty;
  }

  public boolean isRelationshipAsAttribute()
  {
    return false;
  }

  public boolean isLinkTypeProperty()
  {
    return false;
  }

  @Override
  public void setIsEnumerationProperty(boolean isEnumerationProperty)
  {
  }

  @Override
  public void setIsHierarchicalProperty(boolean isHierarchical)
  {
    isHierarchicalProperty = isHierarchical;
  }

  @Override
  public void setIdEquivalentProperty(IMetaProperty property)
  {
    idEquivalentProperty = property;
  }

  @Override
  public IMetaProperty getIdEquivalentProperty()
  {
    return idEquivalentProperty;
  }

  @Override
  public void setFilterByFQN(boolean isCompareByName)
  {
    this.filterByFQN = isCompareByName;
  }

  @Override
  public boolean getIsFilterByFQN()
  {
    return filterByFQN;
  }

  public String getMultiValueStringSeparator()
  {
    return multiValueStringSeparator;
  }

  /**
   * Fill out the meta data for this property from the triples retrieved
   * from the OSLC Property definitions associated with the shape/resource
   * for a given meta type.
   *
   * @param propTriples - list of triples returned from the query
   */
  public void initialize(IQueryResults.QueryResultsList propTriples)
  {
    // Keeps only the last rdf:type seen; it is used after the loop to choose attribute or
    // relationship.
    String rdfType = null;
    // Also receives shape URIs. Being a HashSet, its order is not the query order, so which range
    // later becomes the type is not set by the triples' order.
    Set<String> rangesSet = new HashSet<String>(); // filter out duplicate range values returned by query 
    String valueType = null;

    // Each triple is matched on its predicate; predicates not tested below are ignored.
    for (IQueryResults.QueryResultsEntry triple : propTriples)
    {
      String predicate = (String) triple.get("predicate");
      if ("http://www.w3.org/2000/01/rdf-schema#label".equals(predicate) || DCTerms.title.getURI().equals(predicate))
      {
        // A label or title is added only when it has both a language tag and a value; untagged
        // ones are skipped.
        String localeName = (String) triple.get(OBJECT_LANG_VAR);
        String displayName = (String) triple.get("value");
        if (localeName != null && displayName != null)
          addDisplayName(localeName, displayName);
      }
      else if ("http://www.w3.org/1999/02/22-rdf-syntax-ns#type".equals(predicate))
      {
        rdfType = (String) triple.get("value");
      }
      else if (MergedShape.hidden.getURI().equals(predicate) || ResourceShapeManager.oslchidden.getURI().equals(predicate))
      {
        // Boolean.parseBoolean gives true only for "true" in any letter case; null or anything
        // else leaves the property visible.
        String booleanStr = (String) triple.get("value");
        // Use this as an indicator that the property should be hidden
        if (Boolean.parseBoolean(booleanStr))
        {
          // Besides marking itself hidden, the property asks its owner, cast to IMetaType, to hide
          // it by URI.
          setHidden(true);
          ((IMetaType)getOwner()).hideProperty(getURI());
        }
      }
      else if (MergedShape.valueType.getURI().equals(predicate) || ResourceShapeManager.oslcvalueType.getURI().equals(predicate))
      {
        // The last valueType wins. Local and any-resource values are folded into the plain
        // resource URI so the relationship test after the loop treats all three alike.
        valueType = (String) triple.get("value");
        if (ResourceShapeManager.OslcLocalResource.getURI().equals(valueType) || ResourceShapeManager.OslcAnyResource.getURI().equals(valueType))
        {
          valueType = ResourceShapeManager.OslcResource.getURI();
        }
      }
      else if (MergedShape.valueShape.getURI().equals(predicate) || ResourceShapeManager.oslcvalueShape.getURI().equals(predicate))
      {
        // Range defined as a shape URI
        // Find the shape Uri to use to resolve the type
        String valueShape= (String) triple.get("mergedShapeUri");
        // A merged shape URI in the result is preferred; the raw value is used only when it is
        // absent.
        if (valueShape == null)
          valueShape = (String) triple.get("value");
        rangesSet.add(valueShape);
      }
      else if (MergedShape.range.getURI().equals(predicate) || ResourceShapeManager.oslcrange.getURI().equals(predicate) || "http://www.w3.org/2000/01/rdf-schema#range".equals(predicate))
      {
        // Ranges may come from the merged shape, the OSLC shape or rdfs:range; all feed the same
        // set.
        rangesSet.add((String) triple.get("value"));
      }
      else if (DCTerms.description.getURI().equals(predicate))
      {
        String localeName = (String) triple.get(OBJECT_LANG_VAR);
        String description = (String) triple.get("value");
        // Unlike display names, a description is kept even when its language tag is null.
        if (description != null)
          addDescription(localeName, description);
      }
    }
    // Make sure that all ranges are valid meta types
    if (getOwner() != null)
    {
      // XML Schema types and FOAF Person are kept unchanged; any other URI (type or shape) is
      // replaced by the URI of the meta type it resolves to, or dropped when it resolves to
      // nothing. Example: {xsd:string, shapeX} where shapeX resolves to type T becomes
      // {xsd:string, T}.
      List<String> validRanges = new ArrayList<String>();
      for (String targetTypeUri : rangesSet)
      {
        if (targetTypeUri.startsWith("http://www.w3.org/2001/XMLSchema#") || targetTypeUri.equals(FOAF.Person.getURI()))
        {
          validRanges.add(targetTypeUri);
          continue;
        }
        IMetaType rangeType = resolveType(targetTypeUri);
        if (rangeType != null)
        {
          validRanges.add(rangeType.getURI());
        }
      }
      // Rebuilding the set removes duplicates produced when two shapes resolve to the same meta
      // type.
      rangesSet.clear();
      rangesSet.addAll(validRanges);
    }
    List<String> ranges = new ArrayList<String>(rangesSet);

    // OSLC doesn't preclude there from being multiple range properties
    // but they'd have to points to the same meta type.
    if (ranges.size() > 0)
    {
      // Set before the conflict check; a conflict clears it again below.
      type = ranges.get(0); // Ideally the first type should be the Primary Type

      if (ranges.size() > 1)
      {
        // Because the set already removed duplicates, any list of two or more ranges that contains
        // an XML Schema type is flagged: [xsd:boolean, xsd:string] differs at index 1,
        // [xsd:boolean, T] has a non-XSD entry after an XSD one, and [T, xsd:boolean] has an XSD
        // entry after index 0. Only lists made wholly of meta type URIs pass.
        boolean rangeConflict = false;
        String xsdType = null;
        for (int i = 0; i < ranges.size(); i++)
        {
          final String rangeType = ranges.get(i);
          
          boolean isXsdRange = rangeType.startsWith("http://www.w3.org/2001/XMLSchema#");
          if (isXsdRange)
          {
            // for example, a property with two boolean types is allowed, but
            // a boolean and string would be a conflict
            if ((xsdType != null && !xsdType.equals(rangeType)) || (xsdType == null && i > 0))
            {
              rangeConflict = true;
            }
            xsdType = rangeType;

          }
          else if (xsdType != null)
          {
            // expecting the xsd range types to occur after references to other meta types
            rangeConflict = true;
          }
        }

        if (rangeConflict)
        {
          // The property has multiple range definitions that
          // resolve to two or more different object types and/or types other than xsd
          // datatypes.
          type = null;
          // With type cleared, the fallback at the end of this method turns the property into a
          // single string attribute.
          setConflict(PropertyConflict.PropertyTargets);
        }
        else
        {
          // Every range becomes a candidate, and type stays the first entry.
          possibleTypes = ranges;
        }
      }
    }
    else
    {
      // No range properties found using meta type or meta property in the shape file.  Check to see if just defining the
      // OSLC valueType was enough to describe this property.
      if (valueType != null)
        type = valueType;
    }

    // Treat rdf:XMLLiteral values as plain strings
    if (("http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral".equals((this.type))))
    {
      // rdf:XMLLiteral, from a range or valueType, is treated as xsd:string, which also makes the
      // heuristic below treat it as an attribute.
      this.type = "http://www.w3.org/2001/XMLSchema#string";
    }

    // Checks run in priority order: an explicit datatype property or a FOAF Person type gives an
    // attribute with upper left as it was, an object property or resource valueType gives an
    // unbounded link, and otherwise the XML Schema prefix of the type decides.
    if ("http://www.w3.org/2002/07/owl#DatatypeProperty".equals(rdfType) || FOAF.Person.getURI().equals(type))
    {
      isAttribute = true;
    }
    else if ("http://www.w3.org/2002/07/owl#ObjectProperty".equals(rdfType) || ResourceShapeManager.OslcResource.getURI().equals(valueType))
    {
      isAttribute = false;
      // -1 marks an unbounded, many-valued relationship.
      upper = -1;
    }
    else if (type != null)
    {
      // No clue as to what kind of property this definition represents
      // since we got here ...
      // Use this heuristic to make a guess.
      isAttribute = this.type.startsWith("http://www.w3.org/2001/XMLSchema#");
      // Example: type xsd:int gives an attribute with upper 1; a meta type URI gives a link with
      // upper -1.
      upper = isAttribute? 1 : -1;
    }
    // This runs after the classification above and overrides it: an object property with no usable
    // range or valueType gets isAttribute false and upper -1 at first, then becomes a single
    // string attribute here.
    if (type == null)
    {
      // Without any type information the property becomes a string attribute.
      type = "http://www.w3.org/2001/XMLSchema#string";
      isAttribute = true;
      upper = 1;
    }
  }
  
  public boolean isFeatureMap()
  {
    // featureMapType is set in this class only by copyMetaData and readMetaDataFromCache.
    return featureMapType;
  }

  public boolean applyExtension(MetaPropertyExt metaPropertyExt, BaseRestService rs)
  {
    // MetaData decides whether the extension applies; nothing here changes when it returns false.
    boolean canApply = super.applyExtension(metaPropertyExt, rs);
    if (canApply)
    {
      if (metaPropertyExt.getVisiblility() != null && metaPropertyExt.getVisiblility() == MetaDataExt.Visibility.IGNORE)
      {
        // Only the type is cleared; bounds, flags and possible types stay as they were.
        setType(null);  // Hide
      }
      else
      {
        if (metaPropertyExt.getTypeUri() != null)
        {
          setType(metaPropertyExt.getTypeUri());
          // type is non-null here because it was just set from a non-null extension value.
          isAttribute = type.startsWith("http://www.w3.org/2001/XMLSchema#") || type.equals(FOAF.Person.getURI());
          // The bound implied by the kind is a default only; an explicit upper bound from the
          // extension is applied a few lines below.
          if (metaPropertyExt.getUpperBound() == null)
            upper = isAttribute ? 1 : -1;
        }
        // Supplying only a type URI still replaces possibleTypes with the extension's value, so
        // earlier candidates are cleared when the extension gives none.
        if (metaPropertyExt.getPossibleTypes() != null || metaPropertyExt.getTypeUri() != null)
          setPossibleTypes(metaPropertyExt.getPossibleTypes());
        if (metaPropertyExt.getLowerBound() != null)
          setLowerBound(metaPropertyExt.getLowerBound());
        if (metaPropertyExt.getUpperBound() != null)
          setUpperBound(metaPropertyExt.getUpperBound());
        if (metaPropertyExt.getComputeClass() != null)
          this.computeClass = metaPropertyExt.getComputeClass(); 
        // The extension can only switch multi-domain on, never off.
        if (metaPropertyExt.hasMultiDomains())
          setMultiDomains(true);
      }
    }
    return canApply;
  }
  
  @Override
  public boolean hasMultiDomains()
  {
    return multiDomain;
  }

  public void setMultiDomains(boolean multiDomain)
  {
    this.multiDomain = multiDomain;
  }

  @Override
  public List<String[]> getJoins()
  {
    // No join information at this level.
    return null;
  }

  /**
   * Checks for a property reference to a user object
   *
   * @return true if this property definition is type 'User'
   */
  @Override
  public boolean isOfUserType()
  {
    // Compares the stored type URI with FOAF Person.
    return(getTypeURI().equals(FOAF.Person.getURI()));
  }
  
  /**
   * Base properties have no column alias.
   * 
   * @return null
   */
  public String getColumn()
  {
    // No column alias at this level.
    return null;
  }

  @Override
  public String getQueryExpression()
  {
    return null;
  }
  
  public String getFilterQueryExpression()
  {
    return null;
  }
  
  /**
   * The argument is ignored and isCustomProperty always answers false.
   */
  @Override
  public void setIsCustomProperty(boolean isProjectSpecific)
  {
    
  }
  
  @Override
  public boolean isCustomProperty()
  {
    return false;
  }

  @Override
  public void setProjects(Collection<String> projectsNames)
  {
  }

  @Override
  public Collection<String> getProjects()
  {
    // Projects are not tracked here: the setters ignore their input, and this getter returns null
    // while getProjectsAndTypes returns an empty map.
    return null;
  }

  @Override
  public void setProjectsAndTypes(Map<String, Set<String>> projectNamesAndTypes)
  {
  }

  @Override
  public Map<String, Set<String>> getProjectsAndTypes()
  {
    // Collections.emptyMap is immutable, so callers must not add to the result.
    return Collections.emptyMap();
  }

  @Override
  public IMetaProperty getReversibleProperty(IMetaType targetType)
  {
    // Looks first in this property's own inverses, then in the same property on each supertype of
    // the owner.
    IMetaProperty theReversibleProperty = null;

    if (reversibleProperties != null)
    {
      // Need to know the target type so we can select the correct one.
      for (IMetaProperty reversibleProperty : reversibleProperties)
      {
        if (targetType == null)
        {
          // Without a target type any stored inverse will do, so the first one is returned.
          theReversibleProperty = reversibleProperty;  // Just take whatever is at hand
          break;
        }
        // Called so that possibleTypes includes primary subtypes before the test; after its first
        // call it does nothing, but that first call can also change type and possibleTypes.
        processDerivedTargetTypes();
        List<String> thisPossibleTypes = getPossibleTypes();
        // The test depends only on this property and targetType, not on the loop variable, so when
        // it passes the first stored inverse is returned and when it fails no other entry can
        // pass.
        final boolean targetTypeValid = getType().equals(targetType) || (thisPossibleTypes != null && thisPossibleTypes.contains(targetType.getURI()));
        if (targetTypeValid)
        {
          theReversibleProperty = reversibleProperty;
          break;
        }
      }
    }
    
    // A match, or an owner that cannot be searched for supertypes, ends the search here.
    if (theReversibleProperty != null || getOwner() == null)
    {
      return theReversibleProperty;
    }
    // Check if the inverse property can be inherited from a supertype so
    // we don't have to define the relationship in all subtypes of the property owner.
    for (IMetaType superType : ((IMetaType)getOwner()).getSuperTypes())
    {
      // The supertype's copy of this property is found by URI and asked the same question, so the
      // search recurses up the type hierarchy.
      IMetaProperty superProperty = superType.getProperty(getURI(), null);
      if (superProperty != null)
      {
        theReversibleProperty = superProperty.getReversibleProperty(targetType);
        if (theReversibleProperty != null)
          return theReversibleProperty;
      }
      
      // A validatedBy property also inherits the inverse of validatedByTestPlan from any
      // supertype.
      if ("http://open-services.net/ns/rm#validatedBy".equals(getURI()))
      {
        // Special rule for RM validated By links.
        superProperty = superType.getProperty("http://open-services.net/ns/rm#validatedByTestPlan", null);
        if (superProperty != null)
        {
          theReversibleProperty = superProperty.getReversibleProperty(targetType);
          if (theReversibleProperty != null)
            return theReversibleProperty;
        }
      }
    }
    // Null when neither this property nor any supertype supplies an inverse.
    return theReversibleProperty;
  }
  
  @Override
  public void setReversibleProperty(IMetaProperty rProperty)
  {
    // The list is created lazily on the first non-null argument.
    if (reversibleProperties == null && rProperty != null)
      reversibleProperties = new ArrayList<IMetaProperty>();

    if (rProperty == null)
    {
      reversibleProperties = null; // reset
    }
    else if (!reversibleProperties.contains(rProperty)) 
    {
      reversibleProperties.add(rProperty);
    }
  }

  @Override
  public EnumPropertyKind getEnumPropertyKind()
  {
    return enumPropertyKind;
  }

  @Override
  public void setEnumPropertyKind(EnumPropertyKind enumKind)
  {
    this.enumPropertyKind = enumKind;
  }

  @Override
  public List<EnumerationValue> getListOfPossibleValues(List<String> projectIds, String searchString, boolean showArchived, boolean limitNumberOfResults, BaseRestService rs)
  {
    // No value list at this level.
    return null;
  }
  
  /**
   * The argument is ignored.
   */
  public void setListOfPossibleValues(ValuesToLocalizedLabel listOfValues)
  {
  }
  
  @Override
  public void setTreeFilterByTwoLevels(String parentProperty)
  {
    // Null turns two-level tree filtering off.
    this.filterByTwoLevels = parentProperty;
  }

  @Override
  public String getTreeFilterByTwoLevels()
  {
    return this.filterByTwoLevels;
  }

  @Override
  public void setIsExcludedFromConditions(boolean hide)
  {
    isExcludedFromConditions = hide;
  } 

  @Override
  public boolean isExcludedFromConditions()
  {
    return isExcludedFromConditions;
  } 
  
  @Override
  public boolean isAllRelatedLinkType()
  {
    // Fixed at false here.
    return false;
  } 

  public void setIndirectPropertyAccess()
  {
    indirectPropertyAccess = true;
  }
  
  @Override
  public boolean obtainValueIndirectly()
  {
    return indirectPropertyAccess;
  }

  /**
   * Decide how serious a conflict detected during processing of this property is.
   * 
   * @param conflict The PropertyConflict detected.
   */
  public void setConflict(PropertyConflict conflict)
  {
    if (conflictIndicator == null)
      conflictIndicator = conflict;
    else if (conflict != null)
    {
      // Set to the worst kind of conflict. 
      if (conflict.ordinal() > conflictIndicator.ordinal())
      {
        conflictIndicator = conflict;
      }
    }
  }

  @Override
  public PropertyConflict getConflict()
  {
    return conflictIndicator;
  }
  
  public void processDerivedTargetTypes()
  {
    // Runs at most once per object, since the flag is cleared first; a copy or cache read that
    // brings the flag back as true allows it to run again.
    if (includeDerivedTargetTypes)
    {
      includeDerivedTargetTypes = false;
      IMetaType targetType = getType();
      List<IMetaType> targetTypes = resolvePossibleTypes();
      // With no candidates the property's own type is the only starting point.
      if (targetTypes.size() == 0 && targetType != null)
        targetTypes.add(targetType);
      Set<String> possibleTypes = new HashSet<String>();
      for (IMetaType type : targetTypes)
      {
        // A hidden type is left out itself, but its primary subtypes are still added. Example:
        // type T with primary subtype S1 and non-primary S2 gives {T, S1}, or {S1} if T is hidden.
        if (!type.isHidden())
          possibleTypes.add(type.getURI());
        for (IMetaType derivedType : type.getAllSubTypes())
        {
          if (derivedType.isPrimary())
          {
            possibleTypes.add(derivedType.getURI());
          }
        }
      }
      // Write back the results
      setPossibleTypes(new ArrayList<String>(possibleTypes));
      // A single remaining candidate also becomes the type, so a hidden type with one primary
      // subtype is replaced by that subtype.
      if (possibleTypes.size() == 1)
      {
        setType(possibleTypes.iterator().next());
      }
    }
  }
  
  @Override
  protected void copyMetaData(IMetaData srcMetaData)
  {
    // Only another MetaProperty is copied; for any other source nothing is copied, not even the
    // MetaData part.
    if (srcMetaData instanceof MetaProperty)
    {
      MetaProperty srcProperty = (MetaProperty) srcMetaData;
      super.copyMetaData(srcProperty);

      type = srcProperty.type;
      // An empty or null source list leaves this object's list unchanged rather than clearing it;
      // a non-empty one is copied into a new list.
      if (srcProperty.possibleTypes != null && srcProperty.possibleTypes.size() > 0)
      {
        possibleTypes = new ArrayList<String>(srcProperty.possibleTypes);
      }
      lower = srcProperty.lower;
      upper = srcProperty.upper;
      isAttribute = srcProperty.isAttribute;
      indirectPropertyAccess = srcProperty.indirectPropertyAccess;
      defaultProperty = srcProperty.defaultProperty;
      featureMapType = srcProperty.featureMapType;
      multiDomain = srcProperty.multiDomain;
      idEquivalentProperty = srcProperty.idEquivalentProperty;
      isHierarchicalProperty = srcProperty.isHierarchicalProperty;
      filterByFQN = srcProperty.filterByFQN;
      filterByTwoLevels = srcProperty.filterByTwoLevels;
      // Same rule as possibleTypes: only a non-empty source list replaces the current one, with a
      // new list.
      if (srcProperty.reversibleProperties != null && srcProperty.reversibleProperties.size() > 0)
      {
        reversibleProperties = new ArrayList<IMetaProperty>(srcProperty.reversibleProperties);
      }
      includeDerivedTargetTypes = srcProperty.includeDerivedTargetTypes;
      enumPropertyKind = srcProperty.enumPropertyKind;
      conflictIndicator = srcProperty.conflictIndicator;
      multiValueStringSeparator = srcProperty.multiValueStringSeparator;
      isExcludedFromConditions = srcProperty.isExcludedFromConditions;
    }
  }
  
  // Serialization
  
  @Override
  public void writeMetaDataToCache(MetaModelCache metaModelCache) throws Exception
  {
    // Each value is written only when it differs from its field default, which keeps cache entries
    // small and relies on the reader keeping defaults for missing attributes.
    super.writeMetaDataToCache(metaModelCache);
    if (type != null)
      metaModelCache.writeAttributeValue("type", type);
    if (possibleTypes != null && possibleTypes.size() > 0)
      metaModelCache.writeAttributeList("possibleTypes", possibleTypes);
    if (lower != 1)
      metaModelCache.writeAttributeValue("lower", lower);
    if (upper != 1)
      metaModelCache.writeAttributeValue("upper", upper);
    if (!isAttribute)
      metaModelCache.writeAttributeValue("isAttribute", isAttribute);
    if (indirectPropertyAccess)
      metaModelCache.writeAttributeValue("indirectPropertyAccess", indirectPropertyAccess);
    if (defaultProperty)
      metaModelCache.writeAttributeValue("defaultProperty", defaultProperty);
    if (defaultValue != null)
      metaModelCache.writeAttributeValue("defaultValue", defaultValue);
    if (featureMapType)
      metaModelCache.writeAttributeValue("featureMapType", featureMapType);
    if (multiDomain)
      metaModelCache.writeAttributeValue("multiDomain", multiDomain);
    if (idEquivalentProperty != null)
      metaModelCache.writeAttributeValue("idEquivalentProperty", idEquivalentProperty);
    if (isHierarchicalProperty)
      metaModelCache.writeAttributeValue("isHierarchicalProperty", isHierarchicalProperty);
    if (filterByFQN)
      metaModelCache.writeAttributeValue("filterByFQN", filterByFQN);
    if (filterByTwoLevels != null)
      metaModelCache.writeAttributeValue("filterByTwoLevels", filterByTwoLevels);
    // Written only when false, since true is the field's default.
    if (includeDerivedTargetTypes == false)  // This takes true as the default
      metaModelCache.writeAttributeValue("includeDerivedTargetTypes", includeDerivedTargetTypes);
    if (multiValueStringSeparator != null)
      metaModelCache.writeAttributeValue("multiValueStringSeparator", multiValueStringSeparator);
    if (isExcludedFromConditions)
      metaModelCache.writeAttributeValue("isExcludedFromConditions", isExcludedFromConditions);
    if (reversibleProperties != null && reversibleProperties.size() > 0)
      metaModelCache.writeAttributeList("reversibleProperties", reversibleProperties);
    if (enumPropertyKind != EnumPropertyKind.UNKNOWN)
      metaModelCache.writeAttributeValue("enumPropertyKind", enumPropertyKind.name());
    if (conflictIndicator != null)
      metaModelCache.writeAttributeValue("conflictIndicator", conflictIndicator.name());
  }

  @Override
  public void readMetaDataFromCache(MetaModelCache metaModelCache) throws Exception
  {
    super.readMetaDataFromCache(metaModelCache);
    // String and list fields are assigned straight from the cache without a type check, unlike the
    // int and boolean fields below.
    type = (String) metaModelCache.readAttributeValue("type", MetaModelCache.Attr_Kind.String);
    possibleTypes = (List<String>) metaModelCache.readAttributeList("possibleTypes", MetaModelCache.Attr_Kind.String);
    // The instanceof check keeps the default of 1 when the cache returns no Integer.
    Object value = metaModelCache.readAttributeValue("lower", MetaModelCache.Attr_Kind.Int);
    if (value instanceof Integer)
      lower = (Integer)value;
    value = metaModelCache.readAttributeValue("upper", MetaModelCache.Attr_Kind.Int);
    if (value instanceof Integer)
      upper = (Integer)value;
    value = metaModelCache.readAttributeValue("isAttribute", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      isAttribute = (Boolean) value;
    value = metaModelCache.readAttributeValue("indirectPropertyAccess", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      indirectPropertyAccess = (Boolean) value;
    value = metaModelCache.readAttributeValue("defaultProperty", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      defaultProperty = (Boolean) value;
    defaultValue = (String) metaModelCache.readAttributeValue("defaultValue", MetaModelCache.Attr_Kind.String);
    value = metaModelCache.readAttributeValue("featureMapType", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      featureMapType = (Boolean) value;
    value = metaModelCache.readAttributeValue("multiDomain", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      multiDomain = (Boolean) value;
    // Read back as a meta property reference rather than a plain value.
    idEquivalentProperty = (IMetaProperty) metaModelCache.readAttributeValue("idEquivalentProperty", MetaModelCache.Attr_Kind.MetaProperty);
    value = metaModelCache.readAttributeValue("isHierarchicalProperty", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      isHierarchicalProperty = (Boolean) value;
    value = metaModelCache.readAttributeValue("filterByFQN", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      filterByFQN = (Boolean) value;
    filterByTwoLevels = (String) metaModelCache.readAttributeValue("filterByTwoLevels", MetaModelCache.Attr_Kind.String);
    value = metaModelCache.readAttributeValue("includeDerivedTargetTypes", MetaModelCache.Attr_Kind.Bool);
    // Stays true, the default, unless the cache holds false.
    if (value instanceof Boolean)
      includeDerivedTargetTypes = (Boolean) value;
    
    multiValueStringSeparator = (String) metaModelCache.readAttributeValue("multiValueStringSeparator", MetaModelCache.Attr_Kind.String);
    value = metaModelCache.readAttributeValue("isExcludedFromConditions", MetaModelCache.Attr_Kind.Bool);
    if (value instanceof Boolean)
      isExcludedFromConditions = (Boolean) value;
    reversibleProperties = (List<IMetaProperty>) metaModelCache.readAttributeList("reversibleProperties", MetaModelCache.Attr_Kind.MetaProperty);
    value = metaModelCache.readAttributeValue("enumPropertyKind", MetaModelCache.Attr_Kind.String);
    // valueOf throws IllegalArgumentException if the stored name matches no constant of the enum.
    if (value instanceof String)
      enumPropertyKind = EnumPropertyKind.valueOf((String)value);
    value = metaModelCache.readAttributeValue("conflictIndicator", MetaModelCache.Attr_Kind.String);
    if (value instanceof String)
      conflictIndicator = PropertyConflict.valueOf((String)value);
  }

}
