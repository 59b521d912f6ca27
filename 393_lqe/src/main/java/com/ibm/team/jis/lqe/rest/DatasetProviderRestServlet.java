/*
 * Serves one dataset provider configuration record from the config key-value store as a JSON
 * resource that can be read and written but not deleted. Reads never fail for a missing record: a
 * default configuration is returned instead, with an etag built from version 0. Patch and replace
 * both go through handlePatchOrReplace. For a patch it merges the request body over the entity
 * that getRequestedResource produces. It then checks the keys against the allowed dataset
 * properties and writes with an optimistic version check, creating the record if it does not exist
 * yet.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.DatasetProviderConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.PropertiesConfigType;
import com.ibm.team.jis.lqe.http.HttpConstants;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.text.MessageFormat;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.Consts;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class DatasetProviderRestServlet extends AbstractJsonResourceServlet {

   private static final long serialVersionUID = 1L;

   private static final Log _logger = LogFactory.getLog(DatasetProviderRestServlet.class);

   /**
    * Returned by getAllowedMethods; DELETE is left out, in line with removeResource always
    * refusing.
    */
   private static final String[] ALLOWED_METHODS = new String[]{
      HttpConstants.HttpMethod.HEAD.name(),
      HttpConstants.HttpMethod.GET.name(),
      HttpConstants.HttpMethod.POST.name(),
      HttpConstants.HttpMethod.PUT.name()
   };


   @Override
   protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {

      try {
         // The store is looked up from the servlet context on every request; null means it is not
         // registered there.
         final IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
         if(kvstore == null) {
            // This throw sits inside the outer try, so the catch-all below rewraps it as a new
            // internal server error carrying its localized message.
            throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
         }
         
         // Stays null when the key is absent; the null checks below then choose version 0 and no
         // timestamp.
         KeyValuePair kvp = null;
         DatasetProviderConfig configPojo;
         try {
            kvp = kvstore.get(DatasetProviderConfig.KEY);
            configPojo = new DatasetProviderConfig(kvp.value);
         } catch(KeyNotFoundException e) {
            // A missing record is not an error here, so GET never answers not found for this
            // resource.
            configPojo = new DatasetProviderConfig();
         }
         // The config is serialized with its defaults and parsed back into the JSONObject form
         // that Resource carries.
         final JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytesWithDefaults()));
         return new Resource(
            entity,
            RestUtils.constructEtag(
               kvp == null ? 0L : kvp.version,
               ContentType.APPLICATION_JSON.toString()
            ),
            DatasetProviderConfig.KEY,
            kvp == null ? null : kvp.timestamp
         );
      } catch(Exception e) {
         // Any failure, including stored bytes that do not parse, is reported as an internal
         // server error.
         throw new HttpInternalServerErrorException(e.getLocalizedMessage());
      }
   }

   /**
    * Returns the etag of the version just written. The body is fully parsed and validated before
    * the store is touched, so a bad request leaves the stored record unchanged.
    */
   protected String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {
      final DatasetProviderConfig pojo;
      try {
         JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
         if(isPatch) {
            // putAll overwrites only top-level keys. For example, current {"a":1,"b":2} patched
            // with {"b":3} gives {"a":1,"b":3}, and a nested object in the body replaces the old
            // one whole.
            final JSONObject patchedJson = getRequestedResource(req).getEntity();
            patchedJson.putAll(jsonEntity);
            jsonEntity = patchedJson;
         }
         // Validation runs on the merged result, so it covers keys carried over from the stored
         // record as well as those in the body.
         ConfigUtil.validateJSONKeys(jsonEntity, ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.DATASET), false);
         pojo = new DatasetProviderConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
         } catch(JSONException e) {
            throw new HttpBadRequestException(
               MessageFormat.format(
                  Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), //$NON-NLS-1$
                  e.getLocalizedMessage()
               )
            ); 
         } catch(IllegalArgumentException e) {
            // IllegalArgumentException raised by validation or by building the config becomes a
            // bad request carrying the exception text.
            throw new HttpBadRequestException(e.toString());
         } catch (IOException e) {
            throw new HttpInternalServerErrorException(e.getLocalizedMessage());
      }
      final IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
      if(kvstore == null) {
         throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
      }
      try {
         KeyValuePair kvp = null;
         long version;
         // The expected version is the one read just now, so a write by someone else between get
         // and set raises VersionMismatchException.
         try {
            kvp = kvstore.get(DatasetProviderConfig.KEY);
            version = kvstore.set(DatasetProviderConfig.KEY, pojo.toStorageBytes(), kvp.version);
         } catch(KeyNotFoundException e) {
            // The first write creates the record with add instead of set.
            version = kvstore.add(DatasetProviderConfig.KEY, pojo.toStorageBytes());
         }
         return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
      } catch(VersionMismatchException e) {
         // A lost version race is reported as a conflict, and the client must retry.
         throw new HttpConflictException(Messages.getClientString("AbstractJsonServlet.OldVersion", req)); //$NON-NLS-1$
      } catch (Exception e) {
         throw new HttpInternalServerErrorException(e.getLocalizedMessage());
      }
   }

   @Override
   protected String patchResource(HttpServletRequest req) throws HttpResponseException {
      return handlePatchOrReplace(req, true);
   }

   @Override
   protected String replaceResource(HttpServletRequest req) throws HttpResponseException {
      return handlePatchOrReplace(req, false);
   }

   @Override
   protected String[] getAllowedMethods() {
      return ALLOWED_METHODS;
   }

   @Override
   protected void removeResource(HttpServletRequest req) throws HttpResponseException {
      // Deletion is always refused.
      throw new HttpMethodNotAllowedException();
   }
   
}
