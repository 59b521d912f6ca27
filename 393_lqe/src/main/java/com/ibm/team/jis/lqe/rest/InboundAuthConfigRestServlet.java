/*
 * Serves the inbound authentication configuration stored under one key in the config key-value
 * store as a JSON resource. It can be read, patched and replaced but not deleted. The record must
 * already exist: reading or writing an absent record answers not found, and no write path creates
 * it. Writes merge the body over the current entity for a patch, and check the keys against the
 * allowed auth properties. They then pass the built config through ReleaseConfigFileHelper and
 * store it with an optimistic version check.
 */
package com.ibm.team.jis.lqe.rest;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpBadRequestException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpConflictException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpInternalServerErrorException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpMethodNotAllowedException;
import com.ibm.team.integration.lqe.lib.httpclient.error.HttpNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyNotFoundException;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValuePair;
import com.ibm.team.integration.lqe.lib.kvstore.VersionMismatchException;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.config.props.ConfigPropertyFactory;
import com.ibm.team.jis.lqe.config.props.PropertiesConfigType;
import com.ibm.team.jis.lqe.config.utils.ReleaseConfigFileHelper;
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

public class InboundAuthConfigRestServlet extends AbstractJsonResourceServlet {

   private static final long serialVersionUID = 1L;

   private static final Log _logger = LogFactory.getLog(InboundAuthConfigRestServlet.class);

   /**
    * Returned by getAllowedMethods; DELETE is absent, matching removeResource.
    */
   private static final String[] ALLOWED_METHODS = new String[]{
      HttpConstants.HttpMethod.HEAD.name(),
      HttpConstants.HttpMethod.GET.name(),
      HttpConstants.HttpMethod.PUT.name(),
      HttpConstants.HttpMethod.POST.name()
   };


   @Override
   protected Resource getRequestedResource(HttpServletRequest req) throws HttpResponseException {

      try {
         final IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
         if(kvstore == null) {
            // Thrown inside the try, so the final catch rewraps it as a new internal server error.
            throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
         }
         // An absent key throws KeyNotFoundException, which is caught before the general catch and
         // becomes not found.
         final KeyValuePair kvp = kvstore.get(InboundAuthConfig.KEY);
         final InboundAuthConfig configPojo = new InboundAuthConfig(kvp.value);
         final JSONObject entity = new JSONObject(new ByteArrayInputStream(configPojo.toBytesWithDefaults()));
         // The etag comes from the stored version, so every successful write changes it.
         return new Resource(entity, RestUtils.constructEtag(kvp.version, ContentType.APPLICATION_JSON.toString()), kvp.key, kvp.timestamp);
      } catch(KeyNotFoundException e) {
         throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
      } catch(Exception e) {
         throw new HttpInternalServerErrorException(e.getLocalizedMessage());
      }
   }

   /**
    * Returns the etag of the new version. All parsing and validation finish before the store is
    * opened, so a rejected body leaves the stored record as it was.
    */
   protected String handlePatchOrReplace(HttpServletRequest req, boolean isPatch) throws HttpResponseException {
      final InboundAuthConfig pojo;
      try {
         JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
         if(isPatch) {
            final JSONObject patchedJson = getRequestedResource(req).getEntity();
            // Only top-level keys are replaced: current {"a":1,"b":2} patched with {"b":3} becomes
            // {"a":1,"b":3}.
            patchedJson.putAll(jsonEntity);
            jsonEntity = patchedJson;
         }
         // Keys are checked on the merged object, so keys already stored are validated along with
         // the body.
         ConfigUtil.validateJSONKeys(jsonEntity, ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.AUTH), false);
         pojo = new InboundAuthConfig(jsonEntity.toString().getBytes(Consts.UTF_8));
         // This second check runs on the built config after the key check; an
         // IllegalArgumentException from either becomes a bad request.
         ReleaseConfigFileHelper.validateInboundAuthConfig(pojo);
      } catch(JSONException e) {
         throw new HttpBadRequestException(
            MessageFormat.format(
               Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), //$NON-NLS-1$
               e.getLocalizedMessage()
            )
         );
      } catch(IllegalArgumentException e) {
         throw new HttpBadRequestException(e.toString()); 
      } catch (IOException e) {
         throw new HttpInternalServerErrorException(e.getLocalizedMessage());
      }
      final IKeyValueStore<ConfigStoreId> kvstore = SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
      if(kvstore == null) {
         throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
      }
      try {
         // The record must already exist; unlike a create, an absent key ends in not found.
         final KeyValuePair kvp = kvstore.get(InboundAuthConfig.KEY);
         // The version read just above is passed as the expected one, so a concurrent change in
         // between makes set fail with VersionMismatchException.
         final long version = kvstore.set(InboundAuthConfig.KEY, pojo.toStorageBytes(), kvp.version);
         return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
      } catch(KeyNotFoundException e) {
         throw new HttpNotFoundException(Messages.getClientString("AbstractJsonServlet.ResourceNotFound", req)); //$NON-NLS-1$
      } catch(VersionMismatchException e) {
         // A lost version race is reported as a conflict rather than overwriting the other change.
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
