/*
 * Models a metric's property that can stand in for a property of an ordinary type. initialize
 * captures an equivalent-property URI from the query triples. resolveEquivalentProperty looks that
 * URI up on the metric type's primary related type or its direct subtypes, and
 * setEquivalentProperty stores the chosen target. Once a target is set, each overridden getter
 * forwards to it, so the metric property reports the target's type, bounds, enumeration values and
 * projects. Without a target, each getter falls back to the superclass.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.lqe;

import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;

import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class LqeMetricMetaProperty extends LqeMetaProperty {

   private static final String EQUIV_PROP_URI_PROPERTY = "equivalentProperty";
   private static Logger logger = Logger.getLogger(LqeMetricMetaProperty.class
         .getName());
   /**
    * The property every getter below forwards to once it is set. It is set through
    * setEquivalentProperty, copyMetaData or the cache, never by initialize.
    */
   private IMetaProperty equivalentProperty;
   private String equivPropUri = null;

   public LqeMetricMetaProperty(IMetaType type, String uri,
         String shorthand, String displayName) {
      super(type, uri, shorthand, displayName);
   }

   @Override
   public void initialize(
         IQueryResults.QueryResultsList valuesCol1For1,
         IQueryResults.QueryResultsList valuesCol2For1,
         String propertyUri) {
      super.initialize(valuesCol1For1, valuesCol2For1, propertyUri);
      // Look for the equivalent property predicate
      for (IQueryResults.QueryResultsEntry result: valuesCol1For1) {
         String predicate = (String) result.get("predicate");
         // The loop does not break, so if several equivalent-property triples appear, the last one
         // wins.
         if ("http://galbenia.net/ns/jrs#equivalentProperty".equals(predicate)) {
            equivPropUri = (String) result.get("value");
         }
      }
   }

   /**
    * Returns null without searching when no URI was recorded, when the given type has no related
    * types, or when neither the primary type nor any direct subtype has the property (hidden ones
    * included). The result is not stored here; setEquivalentProperty is the shown way to keep it.
    */
   public IMetaProperty resolveEquivalentProperty(IMetaType type) {
      IMetaProperty resolved = null;
      if (equivPropUri != null) {
         IMetaType primaryType = null;
         // For an LqeMetricMetaType this call builds the related list lazily from its primary and
         // secondary URIs, which puts the primary type at index 0.
         if (!type.getRelatedMetaTypes().isEmpty()) {
            // try the primary related type first
            primaryType = type.getRelatedMetaTypes().get(0);
            resolved = primaryType.getProperty(equivPropUri, null, true);
            if (resolved == null) {
               // Only direct subtypes are searched, one level deep, stopping at the first one that
               // has the property.
               for (IMetaType subtype : primaryType.getSubTypes()) {
                  resolved = subtype.getProperty(equivPropUri, null, true);
                  if (resolved != null)
                     break;
               }
            }
         } else {
            if (logger.isDebugEnabled())
               logger.debug(MessageFormat.format(
                     "Metric type {0} is missing a primary related type",
                     type.getURI()));
         }
         if (resolved == null)
            logger.debug(MessageFormat
                  .format(
                        "Could not resolve equivalent property {0} for metric property {1}",
                        equivPropUri, getURI()));
      }
      return resolved;
   }

   public void setEquivalentProperty(IMetaProperty metaProp) {
      this.equivalentProperty = metaProp;
   }

   @Override
   public boolean isEnumerationProperty() {
      // When set, the equivalent property decides alone. Otherwise any enumeration kind other than
      // UNKNOWN makes this an enumeration before the superclass test is reached.
      if (equivalentProperty != null)
         return equivalentProperty.isEnumerationProperty();
      if ((getEnumPropertyKind() != IMetaProperty.EnumPropertyKind.UNKNOWN))
         return true;
      return super.isEnumerationProperty();
   }

   @Override
   public List<EnumerationValue> getListOfPossibleValues(
         List<String> projectIds, String keyword, boolean includeArchived,
         boolean browseMode, BaseRestService service) {
      // Every getter from here on follows the same rule: the equivalent property answers when set,
      // otherwise the superclass does. One call to setEquivalentProperty therefore switches all of
      // them at once.
      if (equivalentProperty != null) {
         return equivalentProperty.getListOfPossibleValues(projectIds, keyword,
               includeArchived, browseMode, service);
      }
      return super.getListOfPossibleValues(projectIds, keyword,
            includeArchived, browseMode, service);
   }

   @Override
   public Collection<String> getProjects() {
      if (equivalentProperty != null)
         return equivalentProperty.getProjects();
      return super.getProjects();
   }

   @Override
   public IMetaType getType() {
      if (equivalentProperty != null)
         return equivalentProperty.getType();
      return super.getType();
   }

   @Override
   public String getTypeURI() {
      if (equivalentProperty != null)
         return equivalentProperty.getTypeURI();
      return super.getTypeURI();
   }

   @Override
   public List<String> getPossibleTypes() {
      if (equivalentProperty != null)
         return equivalentProperty.getPossibleTypes();
      return super.getPossibleTypes();
   }

   @Override
   public int getLowerBound() {
      if (equivalentProperty != null)
         return equivalentProperty.getLowerBound();
      return super.getLowerBound();
   }

   @Override
   public int getUpperBound() {
      if (equivalentProperty != null)
         return equivalentProperty.getUpperBound();
      return super.getUpperBound();
   }

   @Override
   public boolean isAttribute() {
      if (equivalentProperty != null)
         return equivalentProperty.isAttribute();
      return super.isAttribute();
   }

   @Override
   public boolean isDefaultProperty() {
      if (equivalentProperty != null)
         return equivalentProperty.isDefaultProperty();
      return super.isDefaultProperty();
   }

   @Override
   public String getDefaultValue() {
      if (equivalentProperty != null)
         return equivalentProperty.getDefaultValue();
      return super.getDefaultValue();
   }

   @Override
   public boolean hasMultiDomains() {
      if (equivalentProperty != null)
         return equivalentProperty.hasMultiDomains();
      return super.hasMultiDomains();
   }

   @Override
   public boolean isOfUserType() {
      if (equivalentProperty != null)
         return equivalentProperty.isOfUserType();
      return super.isOfUserType();
   }

   @Override
   public boolean isCustomProperty() {
      if (equivalentProperty != null)
         return equivalentProperty.isCustomProperty();
      return super.isCustomProperty();
   }

   @Override
   public Map<String, Set<String>> getProjectsAndTypes() {
      if (equivalentProperty != null)
         return equivalentProperty.getProjectsAndTypes();
      return super.getProjectsAndTypes();
   }

   @Override
   public IMetaProperty.EnumPropertyKind getEnumPropertyKind() {
      if (equivalentProperty != null)
         return equivalentProperty.getEnumPropertyKind();
      return super.getEnumPropertyKind();
   }

   @Override
   public boolean obtainValueIndirectly() {
      if (equivalentProperty != null)
         return equivalentProperty.obtainValueIndirectly();
      return super.obtainValueIndirectly();
   }

   @Override
   protected void copyMetaData(IMetaData metaData) {
      // Copies only from another metric property. For any other source nothing is copied, not even
      // the superclass data.
      if (metaData instanceof LqeMetricMetaProperty) {
         LqeMetricMetaProperty lqeMetaData = (LqeMetricMetaProperty) metaData;
         super.copyMetaData(metaData);
         // The target object is shared with the source by reference, not duplicated.
         equivalentProperty = lqeMetaData.equivalentProperty;
         equivPropUri = lqeMetaData.equivPropUri;
      }
   }

   @Override
   public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
      super.writeMetaDataToCache(cache);

      if (equivalentProperty != null) {
         // The target goes to the cache as a property object and is read back with the
         // MetaProperty kind, while the URI goes as a string. Reads follow the write order after
         // the superclass data.
         cache.writeAttributeValue("equivalentProperty", equivalentProperty);
      }
      if (equivPropUri != null) {
         cache.writeAttributeValue("equivPropUri", equivPropUri);
      }
   }

   @Override
   public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
      super.readMetaDataFromCache(cache);

      equivalentProperty = (IMetaProperty) cache.readAttributeValue(
            "equivalentProperty", MetaModelCache.Attr_Kind.MetaProperty);
      equivPropUri = (String) cache
            .readAttributeValue("equivPropUri", MetaModelCache.Attr_Kind.String);
   }
}
