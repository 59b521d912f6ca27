/*
 * Represents a metric type whose query triples name trends plus a primary and a secondary type by
 * URI. initialize records these values, and getRelatedMetaTypes turns the URIs into related types
 * the first time it finds the list empty. Properties this type creates are LqeMetricMetaProperty
 * instances, which search those related types to find their equivalent properties. Property
 * lookups also consult an optional dimension type set from outside. The short ID is the part of
 * the URI after its ontology, behind that ontology's prefix.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.metamodel.MetricTrends;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModel;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelManager;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetamodelType;

import java.util.List;

//a metric type; its related types are resolved from the primary and
//secondary type URIs
public class LqeMetricMetaType extends LqeMetaType {

   private static final String TREND_PROPERTY = "trend";
   private static final String PRIMARY_TYPE_PROPERTY = "primaryType";
   private static final String SECONDARY_TYPE_PROPERTY = "secondaryType";

   private String primaryMetaTypeUri = null;
   private String secondaryMetaTypeUri = null;
   /**
    * Optional extra type whose properties join this type's lookups. It is set only via
    * setDimensionType, copyMetaData or the cache.
    */
   private IMetaType dimensionType = null;

   public LqeMetricMetaType(IMetaModel model, String uri, String typeId,
         String displayName) {
      super(model, uri, typeId, displayName);
   }

   @Override
   public void initialize(IQueryResults.QueryResultsList results) {
      super.initialize(results);

      for (IQueryResults.QueryResultsEntry result: results) {
         String predicate = (String) result.get("predicate");
         if ("http://galbenia.net/ns/jrs#trend".equals(predicate)) {
            String trend = (String) result.get("value");
            // Enum valueOf throws for a trend string that matches no Trend constant, and for a
            // null value, and the exception leaves initialize.
            this.addMetricTrend(MetricTrends.Trend.valueOf(trend));
         } else if ("http://galbenia.net/ns/jrs#primaryType".equals(predicate)) {
            // Later triples overwrite earlier ones, so the last primary or secondary type URI
            // wins.
            primaryMetaTypeUri = (String) result.get("value");
         } else if ("http://galbenia.net/ns/jrs#secondaryType".equals(predicate)) {
            secondaryMetaTypeUri = (String) result.get("value");
         }
      }
   }

   @Override
   public List<IMetaType> getRelatedMetaTypes() {
      // Synchronized so that two callers cannot both find the list empty and add the related types
      // twice.
      synchronized (this) {
         // The list is built only while it is empty and a primary URI is known. If the primary
         // type does not resolve, nothing is added and the next call tries again. The secondary
         // type is added only after the primary, which keeps the primary at index 0.
         if (super.getRelatedMetaTypes().isEmpty()
               && primaryMetaTypeUri != null) {
            IMetaType primaryMetaType = this.resolveType(primaryMetaTypeUri);
            if (primaryMetaType != null) {
               this.addRelatedMetaType(primaryMetaType);
               if (secondaryMetaTypeUri != null) {
                  // The secondary URI is resolved through the metamodel type, while the primary
                  // one goes through this type's own resolveType.
                  MetamodelType metamodel = this.getMetamodelType();
                  IMetaType secondaryMetaType = metamodel
                        .resolveType(secondaryMetaTypeUri);
                  if (secondaryMetaType != null) {
                     this.addRelatedMetaType(secondaryMetaType);
                  }
               }
            }
         }
      }
      return super.getRelatedMetaTypes();
   }

   @Override
   public String getShortID() {
      MetaModelManager metamodelManger = MetaModelManager.getInstance();
      String ontologyURI = metamodelManger.getOntologyURI(this.getURI());
      MetaModel metaModel = (MetaModel) this.getMetaModel();
      // When the ontology URI starts with this model's URI, the model URI is used as the namespace
      // instead. Example: with model ns/m#, ontology ns/m#x/ and type URI ns/m#x/Cost, the id is
      // x/Cost and the result is the model's prefix followed by :x/Cost.
      if (ontologyURI.startsWith(metaModel.getURI())) {
         ontologyURI = metaModel.getURI();
      }
      // The id is whatever follows the ontology URI's length; a type URI shorter than that makes
      // substring throw.
      String id = getURI().substring(ontologyURI.length());
      MetamodelType metaModelType = getMetamodelType();
      String prefix = metaModelType.getPrefixForURL(ontologyURI);
      return prefix + ":" + id;
   }

   @Override
   protected MetaProperty createPropertyInstance(String metaModelUri,
         String propUri, String displayName) {
      LqeMetricMetaProperty metaProp = new LqeMetricMetaProperty(this,
            metaModelUri, propUri, displayName);
      return metaProp;
   }

   @Override
   // falls back to the dimension type's properties when one is set
   public IMetaProperty getProperty(String uri, BaseRestService service,
         boolean includeHidden) {
      IMetaProperty prop = super.getProperty(uri, service, includeHidden);
      if (prop == null && dimensionType != null) {
         prop = dimensionType.getProperty(uri, service, includeHidden);
      }
      return prop;
   }

   @Override
   public List<IMetaProperty> getProperties(BaseRestService service,
         List<String> projectIds, boolean includeHidden) {
      List<IMetaProperty> properties = super.getProperties(service, projectIds,
            includeHidden);
      if (dimensionType != null) {
         // addAll changes the list the superclass returned, so that list must be modifiable.
         // Properties that appear in both sources are not filtered out.
         properties.addAll(dimensionType.getProperties(service, projectIds,
               includeHidden));
      }
      return properties;
   }

   @Override
   public List<IMetaProperty> getAllProperties(BaseRestService service,
         List<String> projectIds, boolean includeHidden) {
      // Unlike getProperties, this does not add the dimension type's properties; the superclass
      // result is returned unchanged.
      List<IMetaProperty> allProps = super.getAllProperties(service,
            projectIds, includeHidden);
      return allProps;
   }

   @Override
   public IMetaProperty getPropertyForShortId(String shortId,
         BaseRestService service) {
      IMetaProperty prop = super.getPropertyForShortId(shortId, service);
      // Same fallback as getProperty: the dimension type answers only when this type has no
      // property with that short ID.
      if (prop == null && dimensionType != null) {
         prop = dimensionType.getPropertyForShortId(shortId, service);
      }
      return prop;
   }

   public void setDimensionType(IMetaType dimensionType) {
      this.dimensionType = dimensionType;
   }

   @Override
   protected void copyMetaData(IMetaData metaData) {
      // As in the parent types, a source of any other class copies nothing at all.
      if (metaData instanceof LqeMetricMetaType) {
         LqeMetricMetaType lqeMetaData = (LqeMetricMetaType) metaData;
         super.copyMetaData(metaData);
         primaryMetaTypeUri = lqeMetaData.primaryMetaTypeUri;
         secondaryMetaTypeUri = lqeMetaData.secondaryMetaTypeUri;
         // The dimension type reference is shared with the source, not duplicated.
         dimensionType = lqeMetaData.dimensionType;
      }
   }

   @Override
   public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
      super.writeMetaDataToCache(cache);
      if (primaryMetaTypeUri != null) {
         cache.writeAttributeValue("primaryMetaTypeUri", primaryMetaTypeUri);
      }
      if (secondaryMetaTypeUri != null) {
         cache.writeAttributeValue("secondaryMetaTypeUri",
               secondaryMetaTypeUri);
      }
      if (dimensionType != null) {
         // The dimension type goes to the cache as a type object and is read back with the
         // MetaType kind. Keys are read in the order they are written.
         cache.writeAttributeValue("dimensionType", dimensionType);
      }
   }

   @Override
   public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
      super.readMetaDataFromCache(cache);
      primaryMetaTypeUri = (String) cache.readAttributeValue(
            "primaryMetaTypeUri", MetaModelCache.Attr_Kind.String);
      secondaryMetaTypeUri = (String) cache.readAttributeValue(
            "secondaryMetaTypeUri", MetaModelCache.Attr_Kind.String);
      dimensionType = (IMetaType) cache.readAttributeValue("dimensionType",
            MetaModelCache.Attr_Kind.MetaType);
   }

}
