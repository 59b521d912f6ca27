/*
 * Adapts the OAuth token storage base class onto IInternalAuthProxy, which it looks up from the
 * OSGi service registry on every call. requestAuthenticationURL creates credentials and returns
 * the proxy's URL. getOAuthAccess later reads those credentials back and swaps in an access token
 * once the verifier matches. Registry and repository failures are rethrown as unchecked
 * exceptions.
 */
package com.ibm.team.repository.service.internal.auth.proxy;

import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthUnauthorizedException;
import com.ibm.team.jfs.app.util.oauth.OAuthAccessTokenStorageService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.internal.auth.model.AppCreds;

import java.io.IOException;

public class OAuthAccessTokenStorageServiceImpl extends OAuthAccessTokenStorageService
{
  public OAuthAccessToken getOAuthAccess(IFriend consumer, String friendId, String appId, String oauth_verifier)
    throws IOException
  {
    try
    {
      IInternalAuthProxy service = (IInternalAuthProxy)OsgiServicesManager.INSTANCE.getServiceByClass(IInternalAuthProxy.class);

      AppCreds appCreds = service.queryAppCreds(consumer.getId(), friendId, appId);
      // No credentials are stored for this consumer, friend and application, so no token is
      // returned.
      if (appCreds == null) {
        return null;
      }

      // No access token yet: exchange the verified request token for one
      if ((appCreds.getAccessToken() == null) && (appCreds.getVerificationToken().equals(oauth_verifier)))
      {
        try
        {
          appCreds = service.updateAccessToken(consumer, appCreds);
        }
        catch (OAuthUnauthorizedException e) {
          // A rejected exchange is reported as no token rather than as an error.
          return null;
        }
      }
      if (appCreds.getAccessToken() == null) {
        return null;
      }
      return new OAuthAccessToken(appCreds.getAccessToken(), appCreds.getTokenSecret());
    }
    catch (TeamServiceRegistryException e) {
      throw new RuntimeException(e);
    } catch (TeamRepositoryException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean removeOauthAccess(String friendId)
  {
    try
    {
      IInternalAuthProxy service = (IInternalAuthProxy)OsgiServicesManager.INSTANCE.getServiceByClass(IInternalAuthProxy.class);

      // Credentials are cleared by friend id alone, and the proxy's boolean is passed through.
      return service.clearAppCreds(friendId);
    } catch (TeamServiceRegistryException e) {
      throw new RuntimeException(e);
    } catch (TeamRepositoryException e) {
      throw new RuntimeException(e);
    }
  }

  public String requestAuthenticationURL(IFriend consumer, String friendId, String appId, String appUrl)
    throws IOException
  {
    try
    {
      IInternalAuthProxy service = (IInternalAuthProxy)OsgiServicesManager.INSTANCE.getServiceByClass(IInternalAuthProxy.class);

      return service.createNewAppCreds(consumer, friendId, appId, appUrl);
    } catch (TeamServiceRegistryException e) {
      throw new RuntimeException(e);
    } catch (TeamRepositoryException e) {
      throw new RuntimeException(e);
    }
  }
}
