/*
 * Converts between ScopeEventLog models and a flat stored form made of plain fields plus the log's
 * RDF written as RDF/XML bytes. fromScopeEventLog serializes the model, maps it to JPI form when a
 * rename mapping service is configured, and generates a new ETag. toScopeEventLog parses the
 * bytes, maps them back to URL form, caches the parsed model, and loads it into a fresh
 * ScopeEventLog. Restrictions are read from the database by uri on first request and then cached.
 */
package com.ibm.team.vvc.server.core.services.events;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.resource.format.IRdfJPIMappingService;
import com.ibm.team.vvc.server.common.services.ConfigService;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.rdb.RdbService;
import com.ibm.team.vvc.server.core.util.Util;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventLog;
import com.ibm.team.vvc.shared.core.models.events.ScopeEventRestriction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.List;

import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.Logger;

public class SerializedEventLog {
  private static final Logger Log = Logger.getLogger(SerializedEventLog.class);
  public String uri;
  public String eTag;
  public String eventReceiverUrl;
  public boolean globalConfigurationListener;
  public byte[] data;
  /**
   * Parsed and mapped model, filled on the first toScopeEventLog and reused afterwards, so a later
   * change to data is not picked up.
   */
  protected Model renamedData;
  protected Collection<ScopeEventRestriction> spaces;
  /**
   * A new ETag generated at serialization, kept apart from eTag, which carries the model's current
   * one.
   */
  public String newETag;

  public static SerializedEventLog fromScopeEventLog(ScopeEventLog eventLog) {
      SerializedEventLog serializedEventLog = new SerializedEventLog();
      ConfigService configService = RequestContext.SYSTEM_CONTEXT.getConfigService();
      // If mapping throws, the error is logged and the object is returned with data still null,
      // because the bytes are written only after mapping; the fields set above stay set.
      try {
        serializedEventLog.uri = eventLog.getUri();
        serializedEventLog.eventReceiverUrl = eventLog.getEventReceiverUrl();
        serializedEventLog.globalConfigurationListener = eventLog.isGlobalConfigurationListener();
        serializedEventLog.eTag = eventLog.getETag();
        serializedEventLog.newETag = Util.genETag();

        Model model = RdfSerializer.serialize(eventLog);
        IRdfJPIMappingService rdfMappingService = configService.getRdfMappingService();
        // Without a mapping service the model is written exactly as serialized.
        if (rdfMappingService != null) {
          rdfMappingService.convertRdfModel(model,
              com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection.TO_JPI, null, false);
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        model.write(baos, "RDF/XML");
        serializedEventLog.data = baos.toByteArray();
      } catch (TeamRepositoryException e) {
        Log.error("Unable to apply server rename to events: ", e);
      }
      return serializedEventLog;
  }

  public Collection<ScopeEventRestriction> getRestrictions() {
    if (spaces == null) {
      // The query runs at most once while it returns a non-null result; an empty result is cached
      // like any other.
      spaces = RdbService.instance.readAccess(new RdbService.SqlSessionAccessor<Collection<ScopeEventRestriction>>() {
        public List<ScopeEventRestriction> access(SqlSession session) {
          return session.selectList("ScopeEventRestriction.select", uri);
        }
      });
    }
    return spaces;
  }

  public ScopeEventLog toScopeEventLog() {
    ScopeEventLog eventLog = new ScopeEventLog();
    if (renamedData == null) {
      Model model = ModelFactory.createDefaultModel();
      // Parses data as RDF/XML with no base URI, so data must already be set.
      model.read(new ByteArrayInputStream(data), null);
      ConfigService configService = RequestContext.SYSTEM_CONTEXT.getConfigService();
      IRdfJPIMappingService rdfMappingService = configService.getRdfMappingService();
      try {
        if (rdfMappingService != null) {
          rdfMappingService.convertRdfModel(model,
              com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService.MappingDirection.TO_URL, null, false);
        }
      } catch (TeamRepositoryException e) {
        // When mapping fails, the unmapped model is still cached and loaded below.
        Log.error("Error mapping server rename: ", e);
      }
      renamedData = model;
    }
    RdfSerializer.load(eventLog, renamedData);
    // The stored uri and eTag replace whatever the RDF load set.
    eventLog.setUri(uri);
    eventLog.setETag(eTag);
    return eventLog;
  }
}
