/*
 * On the application server, activation replaces the storage of the local friends configuration
 * with a wrapper. Reads from that wrapper merge the local friends with friends fetched over HTTP
 * from the Jazz Team Server, and all writes go to the wrapped local storage. Query methods first
 * force a merged read, which refreshes the remote cache, and then delegate to the local friends
 * service; mutations delegate directly. The remote list is held in an atomic reference and
 * re-fetched only after a short freshness window lapses and the friends service ETag differs from
 * the last one recorded. A shared flag stops a fetch from starting while another is running.
 */
package com.ibm.team.repository.service.compatibility.discovery.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.jfs.app.discovery.utils.RootServicesUtil;
import com.ibm.team.jfs.app.friendsconfig.AbstractFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendsConfigStorage;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.InMemoryFriendsConfigStorage;
import com.ibm.team.jfs.app.http.util.HttpParseUtil;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.compatibility.util.http.ICrossServerHttpClientService;
import com.ibm.team.repository.service.discovery.ILocalInternalFriendsService;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.FriendsConfigEx;
import com.ibm.team.repository.service.internal.discovery.util.FriendsUtil;
import com.ibm.team.repository.service.internal.dto.FriendDTO;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.logging.Log;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.params.HttpConnectionParams;

public class CompatibilityFriendsService extends AbstractService implements IInternalFriendsService {

  /**
   * Wraps the original local storage: each read rebuilds a merged in-memory view, and every write
   * passes straight through, so remote friends are never persisted locally.
   */
  private class MergedFriendsConfigStorage extends AbstractFriendsConfigStorage {

    MergedFriendsConfigStorage(IFriendsConfigStorage localStorage) {
      fLocalStorage = localStorage;
    }

    @Override
    public List<IFriend> getFriends() {
      try {
        // The checked exception is wrapped because this override declares none; a failed first
        // fetch with no cached state surfaces to callers as a RuntimeException.
        return mergeLocalAndRemoteFriends().getFriends();
      } catch (TeamRepositoryException e) {
        throw new RuntimeException(e);
      }
    }

    @Override
    public void addNewFriend(IFriend friend) {
      // All updates go to local storage
      fLocalStorage.addNewFriend(friend);
    }

    @Override
    public void applyUpdatesToFriend(IFriend updatedfriend) {
      // All updates go to local storage
      fLocalStorage.applyUpdatesToFriend(updatedfriend);
    }

    @Override
    public void removeFriend(IFriend friend) {
      // All updates go to local storage
      fLocalStorage.removeFriend(friend);
    }

    @Override
    public String getETag() {
      return super.getETag();
    }

    /**
     * Local friends are copied in first, so on a conflict the local entry wins. With no remote
     * state, for example before any successful fetch, the result holds only the local friends.
     */
    private InMemoryFriendsConfigStorage mergeLocalAndRemoteFriends() throws TeamRepositoryException {
      LOGGER.debug("Merging local and remote friends");

      List<IFriend> localFriends = fLocalStorage.getFriends();
      InMemoryFriendsConfigStorage mergedStorage = new InMemoryFriendsConfigStorage(localFriends);
      InMemoryFriendsConfigStorage remoteFriends = getRemoteFriends();

      // Add non-conflicting remote friends
      if (remoteFriends != null) {

        // Read once per merge and reused for every remote entry.
        String myPublicUrl = getPublicRepositoryURL();

        for (IFriend remoteFriend : remoteFriends.getFriends()) {
          URI rootServicesURL = remoteFriend.getRootServicesLocation();

          if (rootServicesURL != null) {

            // Skip remote friend if the rootServicesURL matches an existing friend URL
            if (mergedStorage.getFriendMatchForRootServicesLocation(rootServicesURL) != null) {
              continue;
            }

            // Skip the remote URL that matches our own public URL
            try {
              // Drops entries whose root services URL has this server's public URL as a strict
              // path prefix, so the server is not merged in as its own friend.
              if (UriUtil.isStrictPathPrefix(myPublicUrl, rootServicesURL.toString())) {
                continue;
              }
            } catch (URISyntaxException e) {
              // Skip friends whose URL cannot be parsed
              continue;
            }
          }

          // Skip the remote friend with OAuth2 if it's disabled
          if (!AppModeUtil.isOidcEnabled() && remoteFriend.getAuthType() == IFriend.AuthType.OAUTH2) {
            continue;
          }

          // Add remote friend to the merged storage
          mergedStorage.addNewFriend(remoteFriend);
        }
      }

      return mergedStorage;
    }
    
 
    /**
     * Returns the cached remote storage, possibly null, unless it is stale. Example: a fetch at
     * t=1000 ms returning three friends uses the 10 s window, so a call at 9000 returns the cache,
     * while a call at 11500 checks the ETag and may re-fetch.
     */
    private InMemoryFriendsConfigStorage getRemoteFriends() throws TeamRepositoryException {

      // Recursive calls return the current remote state
      if (remoteFetchInProgress) {
        LOGGER.debug("Returning from recursive call to getRemoteFriends()");
        return remoteStorage.get();
      }
      
      // Are cached remote friends still fresh?
      if (remoteStorage.get() != null && lastRemoteFetchTime != 0) {
        long currentTime = System.currentTimeMillis();

        long expirationInterval =
            (remoteStorage.get().getFriends().size() == 0) ? SHORT_REMOTE_STORAGE_EXPIRATION_INTERVAL : LONG_REMOTE_STORAGE_EXPIRATION_INTERVAL;

        if (currentTime < lastRemoteFetchTime + expirationInterval) {
          LOGGER.debug(MessageFormat.format("Using cached remote friends since less than {0}ms old", expirationInterval));
          return remoteStorage.get();
        }
      }

      // Get the cross-server HTTP client service
      ICrossServerHttpClientService cshcService = httpClientService();
      // The merge treats a null result as having no remote friends.
      if (cshcService == null) {
        LOGGER.debug("Not fetching remote friends since ICrossServerHttpClientService is not available");
        return remoteStorage.get();
      }
      
      // Set before any network call and cleared in the finally block, so an exception cannot leave
      // it stuck.
      remoteFetchInProgress = true;
      try {

        // Has the ETag value changed since we last recorded it?
        String currentEtag = getFriendsEtag();
        // A null or empty ETag always forces a full fetch; a matching one only renews the
        // freshness window.
        if (lastRemoteFetchEtag != null && !lastRemoteFetchEtag.isEmpty() && lastRemoteFetchEtag.equals(currentEtag)) {
          lastRemoteFetchTime = System.currentTimeMillis();
          LOGGER.debug("Not fetching remote friends because the ETag value has not changed");
          return remoteStorage.get();
        }

        LOGGER.debug("Fetching remote friends from the Jazz Team Server");
        

        // Snapshot used by the compare-and-set below: if another thread replaced the storage
        // meanwhile, this fetch is discarded and the time and ETag stay unchanged.
        InMemoryFriendsConfigStorage lastRemoteStorage = remoteStorage.get();

        // Request all remote friends (including internal friends and friends with secrets) from JTS
        String requestUri = serverDescriptionService().getJazzTeamServerURI() + GET_FRIENDS_SERVICE;
        HttpGet request = new HttpGet(requestUri);
        HttpConnectionParams.setSoTimeout(request.getParams(), FETCH_SOCKET_TIMEOUT);

        // Decode the remote friends
        FriendDTO[] remoteFriendsDTOs = httpClientService().sendAndDeserialize(request, FriendDTO[].class);

        // Convert the remote friends to IFriend instances
        List<IFriend> remoteFriends = new ArrayList<>(remoteFriendsDTOs.length);
        // Each entry is marked remote and not internal, and its host consumer key is cleared. The
        // outer lookups rely on isRemote to tell these entries from local ones.
        for (FriendDTO dto : remoteFriendsDTOs) {
          dto.setRemote(true);
          dto.setInternal(false);
          dto.setHostConsumerKey(null);
          remoteFriends.add(FriendsUtil.createFriend(dto, true));
        }

        // Update the remote storage
        InMemoryFriendsConfigStorage newRemoteStorage = new InMemoryFriendsConfigStorage(remoteFriends);
        if (remoteStorage.compareAndSet(lastRemoteStorage, newRemoteStorage)) {
          lastRemoteFetchTime = System.currentTimeMillis();
          lastRemoteFetchEtag = currentEtag;
        }
      } catch (TeamRepositoryException e) {
        // With the override property set, the error is only logged and the current cache, possibly
        // null, is returned. Otherwise it is rethrown only when nothing was ever fetched, and a
        // stale cache is kept.
        if (jtsConfigValidOverridePropertySet()) {
          LOGGER.warn(String.format("Ignoring error from fetching remote friends because the JTS configuration validity "
              + "check is disabled by the \"%s\" property", "com.ibm.team.repository.service.internal.valid.jts.state"));
        } else if (remoteStorage.get() == null){
          throw e;
        }
        else {
          LOGGER.warn("Unable to update remote friends,  so using the last fetched state", e);
        }
      } finally {
        remoteFetchInProgress = false;
      }
      
      return remoteStorage.get();
    }

    /**
     * Defaults to false when the property is absent.
     */
    private boolean jtsConfigValidOverridePropertySet() {
      return RepositoryServiceProperties.INSTANCE.
          getBooleanProperty("com.ibm.team.repository.service.internal.valid.jts.state", Boolean.FALSE);
    }
    

    /**
     * The root services reference is built once and cached. Only the HEAD request and header read
     * are guarded, so any failure there yields null, which forces a full fetch. The response is
     * finalized even when sending fails.
     */
    private String getFriendsEtag() throws TeamRepositoryException {

      // Initialize JTS root services
      if (jtsRootServices == null) {
        String jtsRootServicesUri = UriUtil.trimTrailingSlash(serverDescriptionService().getJazzTeamServerURI()) + "/rootservices";
        jtsRootServices = RootServicesUtil.instance(jtsRootServicesUri);
      }

      // Get the ETag from the IFriendsAdminRestService
      String friendsRestServiceUri = jtsRootServices.getFriendsService();
      HttpHead request = new HttpHead(friendsRestServiceUri);
      HttpConnectionParams.setSoTimeout(request.getParams(), ETAG_SOCKET_TIMEOUT);

      HttpResponse response = null;
      try {
        response = httpClientService().send(request);
        return HttpParseUtil.getHeaderValue("ETag", response);
      } catch (Exception e) {
        // Ignore failure to fetch the ETag
        return null;
      } finally {
        HttpResponseUtil.finalize(response);
      }
    }

    private final IFriendsConfigStorage fLocalStorage;
    /**
     * Null until the first successful fetch; replaced only through compareAndSet.
     */
    private AtomicReference<InMemoryFriendsConfigStorage> remoteStorage = new AtomicReference<>();
    private volatile String lastRemoteFetchEtag;
    /**
     * Zero until a fetch or an ETag match succeeds.
     */
    private volatile long lastRemoteFetchTime;
    private volatile boolean remoteFetchInProgress;

    private volatile RootServicesUtil jtsRootServices;
  }

  @Override
  protected void activate() {
    super.activate();

    // Uses the same guards as updateMergedStorage, which casts the storage to the wrapper type and
    // so depends on this replacement having happened.
    if (serverDescriptionService().isThisApplication() && !isRunningLocalRepotoolsCommand()){

      // Replace the storage of the local FriendsConfig with a merged storage implementation
      try {
        FriendsConfigEx friendsConfigEx = (FriendsConfigEx) localFriendsService().getFriendsConfig();
        // The current storage becomes the write target of the wrapper.
        friendsConfigEx.setStorage(new MergedFriendsConfigStorage(friendsConfigEx.getStorage()));
      } catch (TeamRepositoryException e) {
        throw new RuntimeException(e);
      }
    }
  }

  @Override
  protected void deactivate() {
    super.deactivate();
  }

  /**
   * Refresh first so the delegated call sees up-to-date remote friends.
   */
  @Override
  public FriendDTO[] getFriends(boolean includeInternal) throws TeamRepositoryException, IOException {
    updateMergedStorage();
    return localFriendsService().getFriends(includeInternal);
  }
  
  @Override
  public FriendDTO[] getAllFriends() throws TeamRepositoryException, IOException {
    updateMergedStorage();
    return localFriendsService().getAllFriends();
  }

  @Override
  public FriendsConfig getFriendsConfig() throws TeamRepositoryException {
    updateMergedStorage();
    return localFriendsService().getFriendsConfig();
  }

  /**
   * Returns the local configuration without refreshing remote friends.
   */
  @Override
  public FriendsConfig getLocalFriendsConfig() throws TeamRepositoryException {
    return localFriendsService().getLocalFriendsConfig();
  }

  @Override
  public IFriend getFriendByHostConsumerKey(String hostConsumerKey) throws TeamRepositoryException {
    IFriend friend = localFriendsService().getFriendByHostConsumerKey(hostConsumerKey);
    // A local, non-remote match is returned without network traffic. No match, a remote match or a
    // friend that is not IFriendEx triggers a refresh and a second lookup.
    if (friend != null && friend instanceof IFriendEx && !((IFriendEx)friend).isRemote()) {
      return friend;
    }

    // Look in friends from JTS
    updateMergedStorage();
    return localFriendsService().getFriendByHostConsumerKey(hostConsumerKey);
  }

  @Override
  public List<IFriend> getFriendsWithFilter(String filter, boolean filterHostname, boolean includeInternal, boolean includeJts) throws TeamRepositoryException {
    updateMergedStorage();
    return localFriendsService().getFriendsWithFilter(filter, filterHostname, includeInternal, includeJts);
  }

  @Override
  public IFriend getFriendMatchForOauthDomain(String url) throws TeamRepositoryException {
    IFriend friend = localFriendsService().getFriendMatchForOauthDomain(url);
    if (friend != null && friend instanceof IFriendEx && !((IFriendEx)friend).isRemote()) {
      return friend;
    }

    // Look in friends from JTS
    updateMergedStorage();
    return localFriendsService().getFriendMatchForOauthDomain(url);
  }

  // The following methods forward calls to the local service
  
  @Override
  public void addNewFriend(IFriend friendDescription) throws IOException, TeamRepositoryException, URISyntaxException {
    localFriendsService().addNewFriend(friendDescription);
  }

  @Override
  public void testAddFriend(IFriend newFriend) throws TeamRepositoryException, IOException {
    localFriendsService().testAddFriend(newFriend);
  }

  @Override
  public void removeFriend(String title) throws IOException, TeamRepositoryException {
    localFriendsService().removeFriend(title);
  }

  @Override
  public void updateFriend(IFriend friend) throws TeamRepositoryException, IOException {
    localFriendsService().updateFriend(friend);
  }
  
  /**
   * Called only for its side effect: the merged read refreshes the remote cache and its result is
   * discarded. The delegated call that follows merges again but usually finds the cache fresh.
   */
  private void updateMergedStorage() {

    // Return early if not running on the app server
    if (!serverDescriptionService().isThisApplication()) {
      return;
    }

    if (isRunningLocalRepotoolsCommand()) {
      return;
    }

    try {
      FriendsConfigEx friendsConfig = (FriendsConfigEx) localFriendsService().getFriendsConfig();
      MergedFriendsConfigStorage storage = (MergedFriendsConfigStorage) friendsConfig.getStorage();
      storage.getFriends();
    } catch (TeamRepositoryException e) {
      throw new RuntimeException(e);
    }
  }

  private boolean isRunningLocalRepotoolsCommand() {
    return RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.executingLocalRepotoolsCommand", Boolean.FALSE);
  }

  private ILocalInternalFriendsService localFriendsService() {
    return (ILocalInternalFriendsService) getService(ILocalInternalFriendsService.class);
  }

  private IServerDescriptionService serverDescriptionService() {
    return (IServerDescriptionService) getService(IServerDescriptionService.class);
  }

  /**
   * Null when the registry lookup fails; getRemoteFriends then keeps its current cache.
   */
  private ICrossServerHttpClientService httpClientService() {
    try {
      return OsgiServicesManager.INSTANCE.getServiceByClass(ICrossServerHttpClientService.class);
    } catch (TeamServiceRegistryException e) {
      return null;
    }
  }

  /**
   * Relative path with no leading slash, appended directly to the JTS URI; it asks for internal
   * friends and secrets.
   */
  private static final String GET_FRIENDS_SERVICE =
      "service/com.ibm.team.repository.service.internal.discovery.IFriendsAdminRestService/friends?includeInternal=true&includeSecrets=true";
  
  /**
   * An empty remote list is rechecked after 5 s and a non-empty one after 10 s.
   */
  private static final long SHORT_REMOTE_STORAGE_EXPIRATION_INTERVAL = 5 * 1000; // 5 seconds
  private static final long LONG_REMOTE_STORAGE_EXPIRATION_INTERVAL = 10 * 1000; // 10 seconds
  
  /**
   * Socket read timeouts: short for the HEAD request, long for the full friends download.
   */
  private static final int ETAG_SOCKET_TIMEOUT = 10 * 1000; // 10 seconds
  private static final int FETCH_SOCKET_TIMEOUT = 60 * 1000; // 60 seconds
  
  private static final Log LOGGER = LogFactory.getLog(CompatibilityFriendsService.class.getName());
}
