/*
 * Serves the single application configuration document as a JSON REST resource stored in the
 * Config key-value store under AppConfig.KEY. getRequestedResource reads the stored bytes, or uses
 * a default AppConfig when the key is absent, and builds an etag from the stored version.
 * patchResource and replaceResource both call handlePatchOrReplace. A patch first overlays the
 * request's keys on the current resource; both then validate keys and values and write with a
 * version check. removeResource is always rejected.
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
import com.ibm.team.integration.lqe.lib.utils.LqeJsonObject;
import com.ibm.team.jis.lqe.config.pojo.AppConfig;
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

public class AppConfigRestServlet extends AbstractJsonResourceServlet {
  
  private static final long serialVersionUID = 1L;
    
  private static final Log _logger = LogFactory.getLog(AppConfigRestServlet.class);
  
  /**
   * DELETE is left out, which matches removeResource always answering 405.
   */
  private static final String[] ALLOWED_METHODS = new String[] {
    HttpConstants.HttpMethod.HEAD.name(),
    HttpConstants.HttpMethod.GET.name(),
    HttpConstants.HttpMethod.PUT.name(),
    HttpConstants.HttpMethod.POST.name()
  };
  
  @Override
  protected Resource getRequestedResource(HttpServletRequest req)
      throws HttpResponseException {
    try {
      // The store is looked up on every request and not cached in the servlet.
      IKeyValueStore<ConfigStoreId> kvstore =
          SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
      if( kvstore == null ) {
        throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
      }
      KeyValuePair kvp = null;
      AppConfig configPojo = null;
      
      try {
        // An existing entry is read as raw bytes and parsed into the pojo.
        kvp = kvstore.get( AppConfig.KEY );
        configPojo = new AppConfig( kvp.value );
      } catch(KeyNotFoundException e) {
        //means default values
        configPojo = new AppConfig();
      }
      // The entity is serialized from the pojo, not copied from the stored bytes, so a missing key
      // still yields a full JSON document.
      JSONObject entity = new LqeJsonObject( new ByteArrayInputStream( configPojo.toBytesWithDefaults(false) ));
      // With no stored entry the etag is built from version 0, and the timestamp below is null.
      String etag = RestUtils.constructEtag(kvp == null ? 0 : kvp.version,
            ContentType.APPLICATION_JSON.toString());
      return new Resource(entity, etag, AppConfig.KEY, kvp == null ? null : kvp.timestamp);
    }catch(Exception e) {
      throw new HttpInternalServerErrorException(e.getLocalizedMessage());
    }
  }

  @Override
  protected String[] getAllowedMethods() {
    return ALLOWED_METHODS;
  }

  /**
   * @param isPatch if not replace, is a patch
   * @return the new etag given to the stored object
   */
  private String handlePatchOrReplace(HttpServletRequest req, boolean isPatch)
      throws HttpResponseException {
    
    AppConfig pojo = null; 
    try {
      JSONObject jsonEntity = RestUtils.readJsonFromRequest(req, _logger);
      
      if( isPatch ) {
        // The current resource is either the stored config or the defaults; putAll replaces
        // top-level keys only, so a nested object in the request replaces the whole stored value.
        JSONObject patchedJson = getRequestedResource(req).getEntity();
        patchedJson.putAll(jsonEntity);
        jsonEntity = patchedJson;
      }
      // Validation runs after the merge, so the merged result is checked, not just the request's
      // keys.
      ConfigUtil.validateJSONKeys(jsonEntity, ConfigPropertyFactory.FACTORY.getAllowed(PropertiesConfigType.APP), true);

      pojo = new AppConfig( jsonEntity.toString().getBytes(Consts.UTF_8) );
      // An IllegalArgumentException from here or from key validation becomes a 400 with the
      // exception text.
      AppConfig.validate(pojo, req);
    } catch (JSONException e) {
      throw new HttpBadRequestException(MessageFormat.format(Messages.getClientString("AbstractJsonServlet.InvalidJsonEntity", req), //$NON-NLS-1$
          e.getLocalizedMessage()));
    } catch (IllegalArgumentException e) {
      throw new HttpBadRequestException(e.toString());
    } catch (IOException e) {
      // A failure reading the request body is treated as a server error, not a bad request.
      throw new HttpInternalServerErrorException(e.getLocalizedMessage());
    }

    IKeyValueStore<ConfigStoreId> kvstore =
        SCUtil.lookupStoreByName(getServletContext(), StoreIdFactory.Config);
    if( kvstore == null ) {
      throw new HttpInternalServerErrorException(Messages.getClientString("AbstractJsonServlet.NoKeyValueStore", req)); //$NON-NLS-1$
    }
    long version =0;
    try {
      try {
        KeyValuePair kvp = kvstore.get( AppConfig.KEY );
        // The write passes the version just read, so a change by another writer between the get
        // and the set raises VersionMismatchException, which becomes a 409.
        version = kvstore.set( AppConfig.KEY, pojo.toStorageBytes(), kvp.version );
      } catch(KeyNotFoundException e) {
        // With no stored entry the config is added fresh instead of set.
        version = kvstore.add(AppConfig.KEY, pojo.toStorageBytes() );
      }
      // The returned etag comes from the version the store assigned to the write.
      return RestUtils.constructEtag(version, ContentType.APPLICATION_JSON.toString());
    } catch (VersionMismatchException e) {
      throw new HttpConflictException( Messages.getClientString("AbstractJsonServlet.OldVersion", req)); //$NON-NLS-1$
    } catch (Exception e) {
      throw new HttpInternalServerErrorException(e.getLocalizedMessage());
    }
  }

  @Override
  protected String patchResource(HttpServletRequest req)
      throws HttpResponseException {
    return handlePatchOrReplace(req, true);
  }
  @Override
  protected String replaceResource(HttpServletRequest req)
          throws HttpResponseException {
    return handlePatchOrReplace(req, false);
  }
  @Override
  protected void removeResource(HttpServletRequest req)
          throws HttpResponseException {
    // Configuration removal is never supported.
    throw new HttpMethodNotAllowedException();
  }
}
