package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.OAuthSecretType;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.ConsumerRegistrationStatus;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.OAuthConsumerRegistrationDTO;
import com.ibm.team.repository.service.internal.util.HttpClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.UnresolvedAddressException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class OAuthRestService extends AbstractService implements IOAuthRestService {
  private static final String USER_ID = "userId";

  public OAuthRestService() {
    super();
  }

  public String postRegisterNewConsumer(ParmsConsumerRegistration registration) throws TeamRepositoryException {
    IInternalOAuthServiceProvider internalPrivider = internalOauthProviderService();
    IOAuthProviderService service = oauthProviderService();
    // We pre-supplied a key (and maybe a secret)
    String secret = null;
    secret = registration.consumerSecret;
    OAuthSecretType secretType = OAuthSecretType.STRING_LITERAL;
    if ( OAuthSecretType.RSA_PUBLIC_KEY_LITERAL.getName().equals(registration.secretType) ) {
      secretType = OAuthSecretType.RSA_PUBLIC_KEY_LITERAL; 
    }
    // Now register the consumer; the resulting key is returned
    final String consumerKey = internalPrivider.registerConsumer(registration.consumerKey, secretType, secret);
    if ( registration.name != null && registration.name.trim().length() != 0 ) {
      service.setConsumerName(consumerKey, registration.name);
    }
    if ( registration.preAuthorizedUserId != null && registration.preAuthorizedUserId.trim().length() != 0 ) {
      service.setConsumerPreAuthorizationId(consumerKey, registration.preAuthorizedUserId.trim()); 
    }
    return consumerKey;
  }

  public String getGenerateNewSecret() throws TeamRepositoryException {
    final SecureTokenGenerator stg = new SecureTokenGenerator();
    return stg.getNextToken();
  }

  public void postSetConsumerTrusted(ParmsConsumerTrust parms) throws TeamRepositoryException {
    IOAuthProviderService service = oauthProviderService();
    service.setConsumerTrust(parms.consumerKey, parms.trusted);
  }

  public void postSetConsumerName(ParmsConsumerName parms) throws TeamRepositoryException {
    IOAuthProviderService service = oauthProviderService();
    service.setConsumerName(parms.consumerKey, parms.name);
  }


  public OAuthConsumerRegistrationDTO[] getProvisionalRegistrations() throws TeamRepositoryException {
    return internalOauthProviderService().getProvisionalRegistrations();
  }

  public OAuthConsumerRegistrationDTO[] getConsumers() throws TeamRepositoryException {
    return internalOauthProviderService().getConsumers();
  }

  public void postDeleteConsumer(ParmsConsumerKey params) throws TeamRepositoryException {
    if ( params.consumerKey == null ) {
      throw new IllegalArgumentException("The consumerKey must not be null");
    }
    internalOauthProviderService().deleteConsumer(params.consumerKey);
  }
  
  public String[] getReasonsToDenyDeletion(ParmsConsumerKey params) throws TeamRepositoryException {
    if (params.consumerKey == null) {
      throw new IllegalArgumentException("The consumerKey must not be null");
    }
    IInternalOAuthConsumerRegistrationService registrationService = (IInternalOAuthConsumerRegistrationService)getService(IInternalOAuthConsumerRegistrationService.class);
    List<String> reasonsToDenyDeletion = registrationService.getReasonsToDenyDeletion(params.consumerKey);
    return reasonsToDenyDeletion.toArray(new String[reasonsToDenyDeletion.size()]);
  }

  public OAuthConsumerRegistrationDTO getProvisionalRegistration(ParmsConsumerKey params) throws TeamRepositoryException {
    if ( params.consumerKey == null ) {
      throw new IllegalArgumentException("The consumerKey must not be null");
    }
    return internalOauthProviderService().getProvisionalRegistration(params.consumerKey);
  }

  public void postSetConsumerSecret(ParmsSetSecret params) throws TeamRepositoryException {
    if ( params.consumerKey == null ) {
      throw new IllegalArgumentException("The consumerKey must not be null");
    }
    if ( params.consumerSecret == null ) {
      throw new IllegalArgumentException("The consumerSecret must not be null");
    }
    final OAuthSecretType secretType;
    if ( params.consumerSecretType != null ) {
      secretType = OAuthSecretType.getByName(params.consumerSecretType);
    } else {
      secretType = OAuthSecretType.STRING_LITERAL;
    }
    internalOauthProviderService().setConsumerSecret(params.consumerKey, secretType, params.consumerSecret);
  }

  public void postAcceptProvisionalRegistration(ParmsApprovalProvisional parms) throws TeamRepositoryException {
    if ( parms.consumerKey == null ) {
      throw new IllegalArgumentException("The consumerKey parameter must not be null");
    }
    internalOauthProviderService().approveProvisionalRegistration(parms.consumerKey, parms.accept, parms.trusted);
    if ( parms.accept && parms.name != null ) { 
      oauthProviderService().setConsumerName(parms.consumerKey, parms.name);
    }
  }

  public OAuthConsumerRegistrationDTO[] getRemoteProvisionalKeyStatus(ParmsRemoteRequestProvisionalStatus params) throws TeamRepositoryException {
    HttpClient client = new DefaultHttpClient();
    final String fullUri;
    try {
      URI uri = new URI(params.url); //$NON-NLS-1$
      
      List<NameValuePair> p = new ArrayList<NameValuePair>();
      p.add(new BasicNameValuePair("status", Boolean.toString(true)));
      p.add(new BasicNameValuePair(USER_ID, params.userId));
      for ( String key : params.consumerKey.split(",") ) {
        p.add(new BasicNameValuePair("key", key));
      }

      URI newUri = UriUtil.fromComponents(uri.getScheme(), 
                                          uri.getHost(), 
                                          uri.getPort(), 
                                          uri.getRawPath(), 
                                          URLEncodedUtils.format(p, "UTF-8"), 
                                          uri.getRawFragment());
      fullUri = newUri.toString();
    }
    catch (URISyntaxException use) {
      throw new TeamRepositoryException(use);
    }
    HttpGet method = new HttpGet(fullUri); 

    JSONObject response;

    try {
      HttpResponse httpResponse = client.execute(method);
      HttpEntity responseEntity = httpResponse.getEntity();
      try {
        int rc = httpResponse.getStatusLine().getStatusCode();
        if ( rc != 200 ) {
          String message = NLS.bind(Messages.getClientString("OAuthRestService.RemoteServerProvisionKeyHttpError"), rc);
          throw new TeamRepositoryException(message);
        }
        try {
          InputStream input = responseEntity.getContent();
          try {
            Reader reader = new InputStreamReader(input, HttpUtil.CharsetEncoding.UTF8.toCharset());
            response = JSONObject.parse(reader);
          } finally {
            input.close();
          }
        } catch ( IOException e ) {
          throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.ErrorParsingProvisionalKeyResponse"));
        }
      } finally {
        HttpClientUtil.cleanupResponse(httpResponse);
      }
    } catch (IOException e) {
      String message = NLS.bind(Messages.getClientString("OAuthRestService.IOErrorRequestingProvisionalKey"), params.url);
      throw new TeamRepositoryException(message, e);
    } catch ( UnresolvedAddressException exp ) {
      String message = NLS.bind(Messages.getClientString("OAuthRestService.UnresolvedRemoteServerAddress"), params.url);
      throw new TeamRepositoryException(message, exp);
    } finally {
      client.getConnectionManager().shutdown();
    }

    List<OAuthConsumerRegistrationDTO> result = new ArrayList<OAuthConsumerRegistrationDTO>();
    
    JSONArray statuses = (JSONArray) response.get("statuses");

    for ( Iterator iterator = statuses.iterator(); iterator.hasNext(); ) {
      JSONObject o = (JSONObject) iterator.next();
      OAuthConsumerRegistrationDTO registration = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
      registration.setKey((String) o.get("key"));
      registration.setRegistrationStatus(ConsumerRegistrationStatus.get((String)o.get("status")));
      result.add(registration);
    }
    return result.toArray(new OAuthConsumerRegistrationDTO[result.size()]);
  }

  private void assertJazzAdmins() throws PermissionDeniedException {
    IPermissionService permissionService = (IPermissionService)getService(IPermissionService.class);
    permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
  }

  public OAuthConsumerRegistrationDTO postRequestRemoteProvisionalKey(ParmsRemoteRequestProvisional params) throws TeamRepositoryException {
    assertJazzAdmins();
    // Validate the URI before using it
    try {
      new URI(params.url);
    }
    catch (URISyntaxException e1) {
      String message = NLS.bind(Messages.getClientString("OAuthRestService.InvalidURI"), params.url);
      throw new TeamRepositoryException(message, e1);
    }
    
    HttpClient client = new DefaultHttpClient();
    HttpPost method = new HttpPost(params.url); 

    // build the JSONObject to POST to the remote server
    JSONObject request = new JSONObject();
    request.put("secretType", "string");
    request.put("secret", params.consumerSecret);
    request.put("trusted", params.trusted);
    request.put("name", params.name);
    request.put(USER_ID, params.userId);

    StringEntity requestEntity;
    try {
      requestEntity = new StringEntity(request.toString(), HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$ //$NON-NLS-2$
      String contentType = HttpUtil.contentTypeHeader(HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString()); //$NON-NLS-1$ //$NON-NLS-2$
      requestEntity.setContentType(contentType);
    } catch (UnsupportedCharsetException e) {
      throw new TeamRepositoryException("The request could not be encoded.", e);
    }
    method.setEntity(requestEntity);

    JSONObject response;

    try {
      HttpResponse httpResponse = client.execute(method);
      HttpEntity responseEntity = httpResponse.getEntity();
      try {
        int rc = httpResponse.getStatusLine().getStatusCode();
          if ( rc != 200 ) {
            String message = NLS.bind(Messages.getClientString("OAuthRestService.RemoteServerProvisionKeyHttpError"), rc);
            throw new TeamRepositoryException(message);
          }
        try {
          InputStream input = responseEntity.getContent();
          try {
            Reader reader = new InputStreamReader(input, HttpUtil.CharsetEncoding.UTF8.toCharset());
            response = JSONObject.parse(reader);
          } finally {
            input.close();
          }
        } catch ( IOException e ) {
          throw new TeamRepositoryException(Messages.getClientString("OAuthRestService.ErrorParsingProvisionalKeyResponse"));
        }
      } finally {
        HttpClientUtil.cleanupResponse(httpResponse);
      }
    } catch (IOException e) {
      String message = NLS.bind(Messages.getClientString("OAuthRestService.IOErrorRequestingProvisionalKey"), params.url);
      throw new TeamRepositoryException(message, e);
    } catch ( UnresolvedAddressException exp ) {
      String message = NLS.bind(Messages.getClientString("OAuthRestService.UnresolvedRemoteServerAddress"), params.url);
      throw new TeamRepositoryException(message, exp);
    } finally {
      client.getConnectionManager().shutdown();
    }
    
    OAuthConsumerRegistrationDTO registration = DtoFactory.eINSTANCE.createOAuthConsumerRegistrationDTO();
    registration.setKey((String) response.get("key"));
    registration.setTrusted(params.trusted);
    return registration;
  }

  public void postSetConsumerAttributes(ParmsSetAttributes params) throws TeamRepositoryException {
    if ( params.consumerKey == null ) {
      throw new IllegalArgumentException("The consumerKey must not be null");
    }
    IOAuthProviderService svc = oauthProviderService();
    svc.setConsumerTrust(params.consumerKey, params.trusted);
    if ( params.consumerSecret != null ) {
      ParmsSetSecret secret = new ParmsSetSecret();
      secret.consumerKey = params.consumerKey;
      secret.consumerSecret = params.consumerSecret;
      secret.consumerSecretType = params.consumerSecretType;
      postSetConsumerSecret(secret);
    }
    if ( params.name != null ) {
      svc.setConsumerName(params.consumerKey, params.name);
    }
    if ( params.userId != null ) {
      String trimmedId = params.userId.trim();
      if ( trimmedId.length() == 0 ) {
        svc.unsetConsumerPreAuthorizationId(params.consumerKey);
      } else {
        svc.setConsumerPreAuthorizationId(params.consumerKey, trimmedId);
      }
    }
  }
  
  private IInternalOAuthServiceProvider internalOauthProviderService() {
    return (IInternalOAuthServiceProvider) getService(IInternalOAuthServiceProvider.class);  
  }
  
  private IOAuthProviderService oauthProviderService() {
    return (IOAuthProviderService) getService(IOAuthProviderService.class);
  }
}
