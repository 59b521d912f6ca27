/*
 * Writes changed models back to the relational store through a single MyBatis session. The batch
 * method loops over the objects, and for each one resolves and checks the security context, issues
 * the row update, then rewrites the object's association tables field by field, and finally
 * updates the shared system record. The session is committed once, after every object succeeds,
 * and it is closed in all cases. Optimistic concurrency rests on the ETag: a row update that
 * matches no row is reported as 409 when the resource still exists and as 404 when it does not.
 */
package com.ibm.team.vvc.server.core.rdb;

import com.google.common.collect.Maps;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.rdf.RdfPair;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentPairs;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentProperties;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUriCollection;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.Embeddable;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

class OperationUpdate extends Operation {

  OperationUpdate(RequestContext context, SqlSession session) {
    super(context, session);    
  }

  <T extends AbstractModel> void update(String securityContext, Collection<T> objects) {
    // The security service is looked up once and reused for every item in the batch.
    SecurityService securityService = (SecurityService) context.getService(SecurityService.class);
    
    try {
      for (AbstractModel item : objects) {
        update(securityService, securityContext, item);
      }
      
      // The commit is reached only after all items are written, so an exception from any item
      // means the batch is never committed here; that exception is wrapped as a
      // ServerRuntimeException.
      session.commit();
      
    } catch (Exception e) {
      throw new ServerRuntimeException(e);
    } finally {
      // The session's connection goes back to the pool whether or not the commit ran, so the
      // session must not be used after this call.
      RdbService.instance.closeSession(session);
    }
    
  }

  <T extends AbstractModel> void update(SecurityService securityService, String securityContext, T item) throws IllegalArgumentException, IllegalAccessException {
    String effectiveSecurityContext = securityContext != null ? securityContext : item.getSecurityContext();
    // Note that securityContext parameter overrides the securityContext attribute of the object
    effectiveSecurityContext = securityService.normalizeSecurityContext(effectiveSecurityContext);
    // The check runs on the normalized context before any statement for this item is issued.
    enforceProjectAreaProtection(effectiveSecurityContext);
    // A fresh ETag is placed on the item before the row update, which receives the item itself as
    // its parameter. It becomes the item's ETag only after that update succeeds, and the temporary
    // field is then cleared.
    item.newETag = Util.genETag();
    update(item, item.getUri());
    
    item.setETag(item.newETag);
    item.newETag = null;
    // One timestamp is shared by the system record and the item, so both report the same
    // modification time.
    Date modified = new Date();
    
    // update RDF system table
    updateSystemRecord(item, modified, effectiveSecurityContext);

    item.setModified(modified);
    
    if (securityContext != null) {
      // The item attribute is only changed after the system record was updated.
      item.setSecurityContext(securityContext);
    }
    
    // Progress is reported only after the item is fully written; this does nothing unless a
    // listener is registered on the current thread.
    RdbService.instance.reportProgress(item, RdbService.ProgressListener.KIND.UPDATE);
  }

  /**
   * Writes the modification time and security context to the system row keyed by the model's URI.
   * A null context falls back to the model's own, and any row count other than one fails the
   * assertion.
   */
  private void updateSystemRecord(AbstractModel model, Date modified, String securityContext) {
    Map<Object, Object> props = Maps.newHashMap();
    props.put("id", model.getUri());
    props.put("modified", modified);
    props.put("securityContext", securityContext != null ? securityContext : model.getSecurityContext());
    int upd = session.update("SystemMapper.update", props);
    Util._assert(1 == upd, "Failed to update system record.");
  }

  void update(Object obj, String id) throws IllegalArgumentException, IllegalAccessException {
    assert id != null;
    
    // The update mapping is chosen from the object's class; a count other than one means the row
    // was not matched.
    int upd = session.update(getMapping(Mapping.UPDATE, obj), obj);
    if (upd != 1) {
      // Existence decides the error: a row that exists but was not matched is treated as an ETag
      // conflict (409); otherwise the result is 404.
      if (new OperationExists(session).exists(null, obj.getClass(), id)) {
        throw new ServerRuntimeException(409, "ETag does not match for resource " + id);
      } else {
        throw new ServerRuntimeException(404, "Not found: " + id);
      }
    }
    
    // Each field is checked against four persistence annotations. A null field value skips the
    // remaining checks for that field through continue.
    Field[] allFields = getAllFields(obj.getClass());
    
    for (Field f : allFields) {
      RdfPersistentUriCollection uriCollectionAnnotation = f.getAnnotation(RdfPersistentUriCollection.class);
      if (uriCollectionAnnotation != null) { 
        @SuppressWarnings("unchecked")
        List<String> content = (List<String>) f.get(obj);
        
        if (content == null) {
          continue;
        }
        
        // A DeltaList carries only the changes: removals are deleted first and additions are
        // inserted after, leaving other links alone. For example, removals [b] and additions [c]
        // issue one delete and one insert.
        if (content instanceof DeltaList<?>) {
          @SuppressWarnings("unchecked")
          DeltaList<String> deltaList = (DeltaList<String>) content;
          for (String target : deltaList.getRemovals()) {
            session.delete(getMapping(Mapping.DELETE_ASSOCIATION, obj, f), new Link(id, target));
          }
          for (String target : deltaList.getAdditions()) {
            session.insert(getMapping(Mapping.INSERT_ASSOCIATION, obj, f), new Link(id, target));
          }
        } else {
          // Any other list replaces the whole set: every link for this id is deleted, then each
          // element is inserted again.
          session.delete(getMapping(Mapping.DELETE_ALL_ASSOCIATIONS, obj, f), id);
          for (String target : content) {
           session.insert(getMapping(Mapping.INSERT_ASSOCIATION, obj, f), new Link(id, target));
          }
        }
      }
      
      RdfPersistentProperties propAnnotation = f.getAnnotation(RdfPersistentProperties.class);
      if (propAnnotation != null) {
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>) f.get(obj);
        
        if (content == null) {
          continue;
        }
        
        // Properties always replace the whole set. Each entry becomes a Property row, whose
        // constructor accepts only BigInteger, String or URI values.
        session.delete(getMapping(Mapping.DELETE_ALL_ASSOCIATIONS, obj, f), id);
        
        for (Map.Entry<String, Object> entry : content.entrySet()) {
          session.insert(getMapping(Mapping.INSERT_ASSOCIATION, obj, f), new Property(id, entry.getKey(), entry.getValue()));
        }
      }
      
      RdfPersistentPairs pairsAnnotation = f.getAnnotation(RdfPersistentPairs.class);
      if (pairsAnnotation != null) {
        @SuppressWarnings("unchecked")
        Collection<RdfPair> pairs = (Collection<RdfPair>) f.get(obj);
        
        if (pairs == null) {
          continue;
        }
       
        // Pairs are likewise replaced as a whole, with one row per predicate and target.
        session.delete(getMapping(Mapping.DELETE_ALL_ASSOCIATIONS, obj, f), id);
        
        for (RdfPair pair : pairs) {
          session.insert(getMapping(Mapping.INSERT_ASSOCIATION, obj, f), new Pair(id, pair.predicate, pair.target));
        }
      }
      
      RdfPersistentCollection collectionAnnotation = f.getAnnotation(RdfPersistentCollection.class);
      if (collectionAnnotation != null) {
        @SuppressWarnings("unchecked")
        List<Embeddable> content = (List<Embeddable>) f.get(obj);
        
        if (content == null) {
          continue;
        }
        
        // Embedded objects are full records rather than link rows. Removals therefore go through a
        // delete operation and additions through a create on the same session, with the owner set
        // to this id first.
        if (content instanceof DeltaList<?>) {
          @SuppressWarnings("unchecked")
          DeltaList<Embeddable> deltaList = (DeltaList<Embeddable>) content;
          for (Embeddable embeddable : deltaList.getRemovals()) {
            new OperationDelete(context, session).delete(embeddable);
          }
          for (Embeddable embeddable : deltaList.getAdditions()) {
            embeddable.owner = id;
            new OperationCreate(context, session).create(embeddable, embeddable.getId());
          }
        } else {
        
          // Without change tracking, the field's delete-all mapping clears the existing embedded
          // records for this id, and then every element is created again with its owner set.
          session.delete(getMapping(Mapping.DELETE_ALL_ASSOCIATIONS, obj, f), id);
          for (Embeddable embeddable : content) {
            embeddable.owner = id;        
            new OperationCreate(context, session).create(embeddable, embeddable.getId()); 
          }
        }
      }
    }
  }
  
}
