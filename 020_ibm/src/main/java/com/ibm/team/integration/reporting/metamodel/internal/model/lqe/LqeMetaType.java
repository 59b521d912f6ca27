/*
 * Specializes the metadata type for query-backed resource shapes. initialize scans the query
 * result triples for a merged-shape URI and derives a work item type URI from the super types.
 * Both strings are kept across copies by copyMetaData and saved and restored by the cache
 * write/read pair. Properties this type creates are LqeMetaProperty instances. Display names come
 * first from a message bundle keyed by the URI, and root visibility is decided against a fixed
 * work item base type looked up by URI, so that hierarchy is offered only through its root.
 */
package com.ibm.team.integration.reporting.metamodel.internal.model.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.vocabulary.MergedShape;
import com.ibm.team.integration.reporting.data.query.IQueryResults;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaModelCache;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaType;
import com.ibm.team.integration.reporting.model.messages.LQEMetaModelMessages;

import java.util.List;
import java.util.Locale;

public class LqeMetaType extends MetaType {

   protected String rtcInternalWorkItemTypeUri = null; //customized RTC work item type URI that inherits from a corresponding base work item type
   /**
    * URI of the merged shape, taken from a mergeShape triple in initialize and stored as a plain
    * string until getMergedType resolves it.
    */
   protected String mergedTypeUri = null;

   public LqeMetaType(IMetaModel model, String uri, String shorthand,
         String displayName) {
      super(model, uri, shorthand, displayName);
   }

   @Override
   protected MetaProperty createPropertyInstance(String metaModelUri,
         String propUri, String displayName) {
      LqeMetaProperty metaProp = new LqeMetaProperty(this, metaModelUri,
            propUri, displayName);
      return metaProp;
   }

   @Override
   public void initialize(IQueryResults.QueryResultsList results) {
      // The superclass runs first; the checks below read the model kind and superTypes, neither of
      // which this class sets itself.
      super.initialize(results);

      if (this.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape) {
         // looks for mergedshape property
         for (IQueryResults.QueryResultsEntry triple: results) {
            if (MergedShape.mergeShape.getURI().equals(triple.get("predicate"))) {
               mergedTypeUri = (String) triple.get("value");//$NON-NLS-1$
               // Only the first matching triple counts, and any later mergeShape triples are
               // ignored.
               break;
            }
         }
      }

      // Attempt to resolve the base RTC work item type that this resource shape
      // inherits from
      if (this.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape
            || this.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape) {
         /*
          * Note:: Looks through all the parent types to get RTC
          * workItemType from URI; any better way?
          */
         if (superTypes.contains("http://open-services.net/ns/cm#ChangeRequest")
               && superTypes.size() > 1) {
            // Takes the first super type URI that contains the fragment past index 0, in
            // superTypes' iteration order. For example, a shape whose super types are the change
            // request type plus one such URI gets that URI. If the change request type is the only
            // super type (size 1), the field stays null.
            for (String uri : superTypes) {
               if (uri.indexOf("/oslc/types/") > 0) {
                  rtcInternalWorkItemTypeUri = uri;
                  break;
               }
            }
         }
      }
   }

   @Override
   public String getDisplayName(Locale locale)
   {
      String id = getUriAsMessageKey();
      String displayName;
      displayName = LQEMetaModelMessages.getClientString(id,
            locale);
      // A null lookup, or a value starting with '!', is treated as having no usable bundle text,
      // so the superclass display name is used instead.
      if (displayName == null || displayName.indexOf("!") == 0)
      {
         displayName = super.getDisplayName(locale);
      }
      return displayName;
   }

   @Override
   // a hidden project area property is treated as absent
   public IMetaProperty getProjectNameProperty() {
      IMetaProperty propertyForShortId = getPropertyForShortId(
            "process:projectArea", null);
      if (propertyForShortId != null && propertyForShortId.isHidden()) {
         return null;
      }
      return propertyForShortId;
   }

   // The merged type is kept as a URI and resolved on demand.
   public IMetaType getMergedType()
   {
      return mergedTypeUri != null ? resolveType( mergedTypeUri) : null;
   }

   public String getRtcInternalWorkItemType() {
      return rtcInternalWorkItemTypeUri;
   }

   @Override
   public boolean isGenericType() {
      return "http://open-services.net/ns/core#Resource".equals(this.getURI());
   }

   @Override
   // Use the RTC work item "hidden base type" as the root type so only
   // provide the root of each
   // hierarchy
   public boolean isVisibleRootType() {
      // The base work item type is looked up by URI on every call. If it cannot be resolved, the
      // superclass rule decides.
      IMetaType baseWI = resolveType("http://galbenia.net/xmlns/prod/jazz/rtc/cm/1.0/WorkItem");
      if (baseWI != null) {
         // The base type counts as a visible root only when its first super type is hidden. get(0)
         // throws if the base type has no super types.
         if ((this.equals(baseWI)) && (this.getSuperTypes().get(0).isHidden())) {
            return true; // always return Work item
         } else {
            List<IMetaType> workItemTypes = baseWI.getAllSubTypes();
            // Every subtype of the base type is refused as a root, so the whole hierarchy appears
            // once, under its root.
            if (workItemTypes.contains(this)) {
               return false;
            }
         }
      }
      return super.isVisibleRootType();
   }

   @Override
   protected void copyMetaData(IMetaData metaData) {
      // If the source is not an LqeMetaType, nothing is copied, not even the superclass fields.
      if (metaData instanceof LqeMetaType) {
         LqeMetaType lqeMetaData = (LqeMetaType) metaData;
         super.copyMetaData(metaData);
         rtcInternalWorkItemTypeUri = lqeMetaData.rtcInternalWorkItemTypeUri;
         mergedTypeUri = lqeMetaData.mergedTypeUri;
      }
   }

   @Override
   public void writeMetaDataToCache(MetaModelCache cache) throws Exception {
      super.writeMetaDataToCache(cache);
      // Null URIs are skipped. readMetaDataFromCache reads the same two keys, after the superclass
      // data, in the same order they are written here.
      if (rtcInternalWorkItemTypeUri != null) {
         cache.writeAttributeValue("rtcInternalWorkItemTypeUri",
               rtcInternalWorkItemTypeUri);
      }
      if (mergedTypeUri != null) {
         cache.writeAttributeValue("mergedTypeUri", mergedTypeUri);
      }
   }

   @Override
   public void readMetaDataFromCache(MetaModelCache cache) throws Exception {
      super.readMetaDataFromCache(cache);
      rtcInternalWorkItemTypeUri = (String) cache.readAttributeValue(
            "rtcInternalWorkItemTypeUri", MetaModelCache.Attr_Kind.String);
      mergedTypeUri = (String) cache.readAttributeValue("mergedTypeUri",
            MetaModelCache.Attr_Kind.String);
   }

}
