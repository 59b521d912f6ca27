/*
 * Checks every configured friend by fetching its root services and service catalog documents as
 * RDF over HTTP and comparing the OAuth domains they advertise with the domains stored in the
 * friend configuration and with this server's public URL. Each friend and each check returns an
 * OK, WARN or ERROR status, and the worst one becomes the test result. All messages go into one
 * shared StringBuilder as HTML fragments, which becomes the long status description. The HTTP
 * client is built in activate and shut down in deactivate, so tests only run between those two
 * calls. When exactly two domains are discovered and they differ from the stored ones, the friend
 * configuration is rewritten with them.
 */
package com.ibm.team.repository.service.internal.discovery.diagnostics;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.jfs.app.friendsconfig.FriendsConfig;
import com.ibm.team.jfs.app.friendsconfig.IFriend;
import com.ibm.team.jfs.app.friendsconfig.IFriendFactory;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendEx;
import com.ibm.team.jfs.app.friendsconfig.internal.IFriendFactoryEx;
import com.ibm.team.jfs.app.http.util.HttpResponseUtil;
import com.ibm.team.jfs.app.resource.entity.RDFEntity;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.diagnostic.AbstractDiagnostic;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.internal.IInternalFriendsService;
import com.ibm.team.repository.service.internal.discovery.DiscoveryUtils;
import com.ibm.team.repository.service.internal.discovery.nls.Messages;
import com.ibm.team.repository.service.internal.oauth.IInternalOAuthConsumerRegistrationService;


import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.eclipse.core.runtime.IProgressMonitor;

public class FriendsDiagnostic extends AbstractDiagnostic {

    /**
     * Constants are ordered from best to worst, and callers keep the worst status by comparing
     * ordinals, so reordering them changes which status wins.
     */
    private enum ResultStatus {
        OK("OK"),
        WARN("WARN"),
        ERROR("ERROR");

        private final String status;

        public String getStatus() {
            return status;
        }

        ResultStatus(String status) {
            this.status = status;
        }
    };

    /**
     * Both timeouts are 60000 ms, one minute.
     */
    private static final int DEFAULT_CONNECTION_TIMEOUT = 1 * 60 * 1000;
    private static final int DEFAULT_SOCKET_TIMEOUT = 1 * 60 * 1000;

    /**
     * Redirect handling is turned off, so a 3xx reply comes back as a response and
     * testDiscoveryResource reports it as a status that is not 200.
     */
    @Override
    protected void activate() {
        super.activate();
        httpClient = new DefaultHttpClient();
        HttpParams httpParams = httpClient.getParams();
        HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
        httpParams.setBooleanParameter(ClientPNames.HANDLE_REDIRECTS, Boolean.FALSE);    
    }

    @Override
    protected void deactivate() {
        // The null check lets a second deactivate pass without touching a client that was already
        // shut down.
        if (null != httpClient) {
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
        }
        super.deactivate();
    }

    protected void executeTest(IDiagnosticTestResult resultWorkingCopy, IProgressMonitor monitor)
            throws TeamRepositoryException {

        // Cancelling returns before any status is set on the result.
        if (monitor.isCanceled())
            return;

        FriendsConfig friendsConfig = friendService().getFriendsConfig();
        List<IFriend> friends = friendsConfig.getFriends(true);

        // Holds the consumer keys that were already checked, across all friends and both discovery
        // documents of each friend, so each key's registration is checked at most once per run.
        Set<String> checkedConsumers = new HashSet<String>();

        StringBuilder sb = new StringBuilder();
        ResultStatus result = ResultStatus.OK;
        for (IFriend friend : friends) {
            if (monitor.isCanceled())
                return;

            ResultStatus friendResult = validateFriend(friend, checkedConsumers, sb);
            // Keeps the worst status: friends returning OK, ERROR, WARN leave the result at ERROR.
            if (friendResult.ordinal() > result.ordinal())
                result = friendResult;
        }
        resultWorkingCopy.setStatus(result.getStatus());
        if (result != ResultStatus.OK) {
            String statusDescription = sb.toString();
            try {
                // The description is limited to 32768 bytes of UTF-8; longer text is cut at that
                // byte count and decoded again. If the encoding is unsupported, the full text is
                // kept.
                byte[] bytes = statusDescription.getBytes(HttpUtil.CharsetEncoding.UTF8.toString());
                if (bytes.length > 32 * 1024) {
                    statusDescription = new String(bytes, 0, 32 * 1024, HttpUtil.CharsetEncoding.UTF8.toString());
                }
            } catch (UnsupportedEncodingException e) {
            }

            resultWorkingCopy.setLongStatusDescription(statusDescription);
        }
    }

    /**
     * Runs the root services check, then the service catalog check, then the host consumer key
     * check. A failure in one step does not stop the later steps, so the messages cover every
     * problem found for the friend.
     */
    private ResultStatus validateFriend(IFriend friend, Set<String> checkedConsumers, StringBuilder sb)
            throws TeamRepositoryException {

        ResultStatus result = ResultStatus.OK;

        String friendName = getFriendName(friend);
        String friendType = getFriendType(friend);

        URI rootServicesUri = friend.getRootServicesLocation();

        // A friend without a root services location is an ERROR, but its service catalog and host
        // key are still checked.
        if (rootServicesUri == null) {
            addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.RootServicesNotDefined"), friendType,
                    new Object[] { friendName }));
            result = ResultStatus.ERROR;
        } else {
            try {
                result = testDiscoveryResource(rootServicesUri, true, friend, checkedConsumers, sb);
            } catch (IOException e) {
                addDiagnostic(
                        sb,
                        NLS.bind(Messages.getClientString("FriendsDiagnostic.RootServicesNotAccessible"), rootServicesUri,
                                new Object[] { friendType, friendName }));
                addDiagnosticInfo(sb, e);
                result = ResultStatus.ERROR;
            }
        }

        // Only friends of the IFriendEx type carry a service catalog location; for any other
        // friend it stays null.
        URI scrUri = ((friend instanceof IFriendEx) ? ((IFriendEx) friend).getScrLocation() : null);

        // Internal friends must define a service catalog location, while external friends without
        // one skip this check.
        if (friend.isInternal() && scrUri == null) {
            addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.SCRNotDefined"), friendType,
                    new Object[] { friendName }));
            result = ResultStatus.ERROR;
        } else if (scrUri != null) {
            try {
                ResultStatus scrResult = testDiscoveryResource(scrUri, false, friend, checkedConsumers, sb);
                if (scrResult.ordinal() > result.ordinal()) {
                    result = scrResult;
                }
            } catch (IOException e) {
                addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.SCRNotAccessible"), scrUri,
                        new Object[] { friendType, friendName }));
                addDiagnosticInfo(sb, e);
                result = ResultStatus.ERROR;
            }
        }

        ResultStatus hostConsumerResult = testHostConsumerKey(friend, sb);
        if (hostConsumerResult.ordinal() > result.ordinal()) {
            result = hostConsumerResult;
        }

        return result;
    }

    /**
     * Returns ERROR at once for a reply that is not 200 or for a body that does not parse as RDF.
     * Otherwise it returns the worst result of the domain comparison, the prefix check and the
     * consumer check. The finally block releases the response and closes the model on every path,
     * including the early returns.
     */
    private ResultStatus testDiscoveryResource(URI discoveryUri, boolean isRootServices, IFriend friend,
            Set<String> checkedConsumers, StringBuilder sb) throws IOException, TeamRepositoryException {

        HttpGet request = new HttpGet(discoveryUri);
        request.addHeader("Accept", "application/rdf+xml");

        HttpResponse response = null;
        Model model = null;
        ResultStatus result = ResultStatus.OK;
        try {
            response = httpClient.execute(request);
            int status = response.getStatusLine().getStatusCode();
            if (status != HttpURLConnection.HTTP_OK) {
                String body = null;
                if (response.getEntity() != null) {
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                addDiagnostic(
                        sb,
                        NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveryResourceNotAccessible"),
                                discoveryUri, new Object[] { getFriendType(friend), getFriendName(friend) }));
                // The HTTP status and, when present, the response body are added to help explain
                // the failure.
                addDiagnosticInfo(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.ReturnedHTTPStatus"), status,
                        new Object[] {}));
                if (body != null) {
                    addDiagnostic(sb,
                            NLS.bind(Messages.getClientString("FriendsDiagnostic.ReturnedResponseBody"), body,
                                    new Object[] {}));
                }

                return ResultStatus.ERROR;
            }

            try {
                model = RDFEntity.getModel(response);
            } catch (Exception e) {
                addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveryResourceNotValid"),
                        discoveryUri, new Object[] { getFriendType(friend), getFriendName(friend) }));
                addDiagnosticInfo(sb, e);
                return ResultStatus.ERROR;
            }

            // This server's public URL without a trailing slash, used to drop our own domain from
            // the comparison and to detect delegation further down.
            String thisDomain = UriUtil.trimTrailingSlash(getPublicRepositoryURL());

            Set<String> friendOAuthDomains = new HashSet<String>();
            friendOAuthDomains.addAll(friend.getOauthDomainURIs());

            Set<String> discoveredOAuthDomains = new HashSet<String>();
            if (isRootServices) {
                List<String> value = DiscoveryUtils.getRootServicePropertyFromModel(model, RS_PROP_OAUTH_DOMAIN);
                if (value != null) {
                    discoveredOAuthDomains.addAll(value);
                }
            } else {
                List<String> value = DiscoveryUtils.getSCRPropertyFromModel(model,
                        "http://galbenia.net/xmlns/foundation/1.0/OAuth", SCR_PROP_OAUTH_DOMAIN);
                if (value != null) {
                    discoveredOAuthDomains.addAll(value);
                }
            }

            // Root services are always compared, even when they list no domains, which then yields
            // OK. A service catalog is compared only when it lists at least one domain.
            if (isRootServices || discoveredOAuthDomains.size() != 0) {
                result = testOAuthDomains(friend, discoveryUri, discoveredOAuthDomains, friendOAuthDomains,
                        thisDomain, sb);
            }

            if (discoveredOAuthDomains.size() != 0) {

                // one of the discovered OAuth domains must be a path prefix of the discovery resource
                boolean foundPrefix = false;
                try {
                    NormalizedUri normalizedDiscoveryUri = new NormalizedUri(discoveryUri.toString());

                    for (String domain : discoveredOAuthDomains) {
                        NormalizedUri normalizedDomain = new NormalizedUri(domain);
                        int length = normalizedDomain.toString().length();

                        if (normalizedDiscoveryUri.startsWith(normalizedDomain) &&
                                normalizedDiscoveryUri.toString().length() > length &&
                                normalizedDiscoveryUri.toString().charAt(length) == '/') {
                            foundPrefix = true;
                            break;
                        }
                    }
                } catch (URISyntaxException e) {
                    addDiagnostic(
                            sb,
                            NLS.bind(Messages.getClientString("FriendsDiagnostic.InvalidOAuthDomainURI"), discoveryUri,
                                    new Object[] { getFriendType(friend), getFriendName(friend) }));
                    addDiagnosticInfo(
                            sb,
                            NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveredOAuthDomains"),
                                    discoveredOAuthDomains, new Object[] {}));

                    return ResultStatus.ERROR;
                }
                if (!foundPrefix) {
                    addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.NoDomainIsPrefix"),
                            discoveryUri, new Object[] { getFriendType(friend), getFriendName(friend) }));
                    addDiagnosticInfo(sb, Messages.getClientString("FriendsDiagnostic.PublicURIChanged"));
                    addDiagnosticInfo(
                            sb,
                            NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveredOAuthDomains"),
                                    discoveredOAuthDomains, new Object[] {}));
                    result = ResultStatus.ERROR;
                }
            }

            // Runs once per consumer key, and only when the document lists domains. Delegation
            // means some discovered domain string starts with our own public URL, so this check is
            // a plain string prefix test with no normalizing.
            if (friend.getOauthConsumerKey() != null && !checkedConsumers.contains(friend.getOauthConsumerKey())
                    && discoveredOAuthDomains.size() != 0) {
                boolean delegatesAuth = false;
                for (String domain : discoveredOAuthDomains) {
                    if (domain.startsWith(thisDomain)) {
                        delegatesAuth = true;
                        break;
                    }
                }
                if (!delegatesAuth) {
                    // A friend that does not delegate but whose key was issued by this server only
                    // raises the result to WARN, never lowering an ERROR.
                    if (internalOAuthConsumerRegistrationService().isRegisteredConsumer(
                            friend.getOauthConsumerKey())) {
                        addDiagnostic(
                                sb,
                                NLS.bind(
                                        Messages.getClientString("FriendsDiagnostic.ConsumerAllocatedByServer"),
                                        friend.getOauthConsumerKey(), new Object[] { getFriendType(friend),
                                                getFriendName(friend) }));
                        addDiagnosticInfo(sb, Messages.getClientString("FriendsDiagnostic.SetupNotFinalized"));
                        if (result.ordinal() < ResultStatus.WARN.ordinal()) {
                            result = ResultStatus.WARN;
                        }
                    }
                }
                // The key is marked as checked whatever the outcome, so later friends sharing it
                // are not reported again.
                checkedConsumers.add(friend.getOauthConsumerKey());
            }
        } finally {
            HttpResponseUtil.finalize(response);
            if (model != null) {
                model.close();
            }
        }

        return result;
    }

    private ResultStatus testOAuthDomains(IFriend friend, URI discoveryUri, Set<String> discoveredOAuthDomains,
            Set<String> friendOAuthDomains, String thisDomain, StringBuilder sb) {

        Set<NormalizedUri> differentOAuthDomains = new HashSet<NormalizedUri>();

        try {
            for (String uri : discoveredOAuthDomains) {
                differentOAuthDomains.add(new NormalizedUri(uri));
            }
            for (String uri : friendOAuthDomains) {
                differentOAuthDomains.remove(new NormalizedUri(uri));
            }

            differentOAuthDomains.remove(new NormalizedUri(thisDomain));

        } catch (URISyntaxException e) {
            addDiagnostic(sb,
                    NLS.bind(Messages.getClientString("FriendsDiagnostic.InvalidOAuthDomainURI"), discoveryUri,
                            new Object[] { getFriendType(friend), getFriendName(friend) }));
            addDiagnosticInfo(
                    sb,
                    NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveredOAuthDomains"),
                            discoveredOAuthDomains, new Object[] {}));

            addDiagnosticInfo(
                    sb,
                    NLS.bind(Messages.getClientString("FriendsDiagnostic.FriendOAuthDomains"), getFriendType(friend),
                            new Object[] { friendOAuthDomains }));
            return ResultStatus.ERROR;
        }

        if (differentOAuthDomains.size() != 0) {

            // If the friend is rewritten with the discovered domains, OK is returned and no
            // message is added.
            if (!fixupFriendOAuthDomains(friend, discoveredOAuthDomains)) {
                addDiagnostic(sb, NLS.bind(Messages.getClientString("FriendsDiagnostic.OAuthDomainsDifferent"),
                        discoveryUri, new Object[] { getFriendType(friend), getFriendName(friend) }));
                addDiagnosticInfo(
                        sb,
                        NLS.bind(Messages.getClientString("FriendsDiagnostic.DiscoveredOAuthDomains"),
                                discoveredOAuthDomains, new Object[] {}));
                addDiagnosticInfo(
                        sb,
                        NLS.bind(Messages.getClientString("FriendsDiagnostic.FriendOAuthDomains"), getFriendType(friend),
                                new Object[] { friendOAuthDomains }));
                return ResultStatus.ERROR;
            }
        }

        return ResultStatus.OK;
    }

    /**
     * Acts only when exactly two domains were discovered. It rebuilds the friend with those
     * domains in place of the stored ones, in HashSet iteration order, and copies every other
     * field. The IFriendEx path also keeps the service catalog location and host consumer key. Any
     * failure in the update gives false.
     */
    private boolean fixupFriendOAuthDomains(IFriend friend, Set<String> discoveredOAuthDomains) {
        if (discoveredOAuthDomains.size() != 2) {
            return false;
        }

        List<String> oauthDomains = new ArrayList<String>(discoveredOAuthDomains);

        IFriend updatedFriend;
        if (friend instanceof IFriendEx) {
            IFriendEx friendEx = (IFriendEx) friend;
            updatedFriend = IFriendFactoryEx.FACTORY.createFriend(friendEx.getId(), friendEx.getTitle(),
                    oauthDomains, friendEx.getRootServicesLocation(), friendEx.getScrLocation(),
                    friendEx.getOauthConsumerKey(), friendEx.getOauthConsumerSecret(), friendEx.isInternal(),
                    friendEx.getHostConsumerKey(), friendEx.isTrustedConsumer());
        } else {
            updatedFriend = IFriendFactory.INSTANCE.createFriend(friend.getId(), friend.getTitle(),
                    oauthDomains, friend.getRootServicesLocation(), friend.getOauthConsumerKey(),
                    friend.getOauthConsumerSecret(), friend.isInternal(), friend.isTrustedConsumer());
        }

        try {
            friendService().updateFriend(updatedFriend);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private ResultStatus testHostConsumerKey(IFriend friend, StringBuilder sb) throws TeamRepositoryException {

        // Only IFriendEx friends with a host consumer key are checked; the result is ERROR when
        // that key is no longer a registered consumer on this server.
        if (friend instanceof IFriendEx && ((IFriendEx) friend).getHostConsumerKey() != null) {

            String hostConsumerKey = ((IFriendEx) friend).getHostConsumerKey();

            if (!internalOAuthConsumerRegistrationService().isRegisteredConsumer(hostConsumerKey)) {
                addDiagnostic(
                        sb,
                        NLS.bind(Messages.getClientString("FriendsDiagnostic.MissingHostConsumerKey"),
                                getFriendType(friend), new Object[] { getFriendName(friend), hostConsumerKey }));
                addDiagnosticInfo(sb, Messages.getClientString("FriendsDiagnostic.DeletedConsumer"));
                return ResultStatus.ERROR;
            }
        }

        return ResultStatus.OK;
    }

    private String getFriendType(IFriend friend) {
        return friend.isInternal() ? FRIEND_TYPE_APPLICATION : FRIEND_TYPE_FRIEND;
    }

    private String getFriendName(IFriend friend) {
        // An empty or null title falls back to the friend id.
        if (friend.getTitle() == null || friend.getTitle().length() == 0) {
            return friend.getId();
        }
        return friend.getTitle();
    }

    /**
     * A headline diagnostic is shown bold, and the lines from addDiagnosticInfo follow it as plain
     * detail lines.
     */
    private void addDiagnostic(StringBuilder sb, String diagnostic) {
        sb.append(BOLD_START);
        sb.append(diagnostic);
        sb.append(BOLD_END);
        sb.append(BREAK);
    }

    private void addDiagnosticInfo(StringBuilder sb, String info) {
        sb.append(info);
        sb.append(BREAK);
    }

    private void addDiagnosticInfo(StringBuilder sb, Throwable t) {
        // Walks the cause chain and writes one "ClassName: message" line for each throwable.
        for (; t != null; t = t.getCause()) {
            sb.append(NLS.bind("{0}: {1}", t.getClass().getName(), new Object[] { t.getLocalizedMessage() }));
            sb.append(BREAK);
        }
    }

    /**
     * Both service lookups go through AbstractDiagnostic.getService on each call, and nothing is
     * cached here.
     */
    private IInternalFriendsService friendService() {
        return (IInternalFriendsService) getService(IInternalFriendsService.class);
    }

    private IInternalOAuthConsumerRegistrationService internalOAuthConsumerRegistrationService() {
        return (IInternalOAuthConsumerRegistrationService) getService(IInternalOAuthConsumerRegistrationService.class);
    }

    /**
     * Wraps a normalized URI with its trailing slash removed, so equals and hashCode make set
     * operations ignore those differences. The constructor throws URISyntaxException for input it
     * cannot normalize.
     */
    private static class NormalizedUri {
        private final String uri;

        public NormalizedUri(String uri) throws URISyntaxException {
            this.uri = UriUtil.trimTrailingSlash(UriUtil.normalize(uri, false));
        }

        public boolean equals(Object o) {
            if (o == null) {
                return false;
            }
            if (!(o instanceof NormalizedUri)) {
                return false;
            }

            return uri.equals(o.toString());
        }

        public int hashCode() {
            return uri.hashCode();
        }

        public String toString() {
            return uri;
        }

        /**
         * A plain string prefix test; callers check for the following '/' themselves.
         */
        public boolean startsWith(NormalizedUri nuri) {
            return uri.startsWith(nuri.toString());
        }
    }

    /**
     * Labels for the two friend types, read once from the message bundle when the class loads.
     */
    private static final String FRIEND_TYPE_APPLICATION = Messages
            .getClientString("FriendsDiagnostic.ApplicationTypeName"); //$NON-NLS-1$
    private static final String FRIEND_TYPE_FRIEND = Messages.getClientString("FriendsDiagnostic.FriendTypeName"); //$NON-NLS-1$

    private static final String NS_URI_JFS_RS = "http://galbenia.net/xmlns/prod/jazz/jfs/1.0/"; //$NON-NLS-1$
    /**
     * The RDF property read from root services documents, built from a namespace and a local name;
     * the service catalog property is built from one full URI.
     */
    private static final Property RS_PROP_OAUTH_DOMAIN = ResourceFactory.createProperty(NS_URI_JFS_RS, "oauthDomain"); //$NON-NLS-1$
    private static final Property SCR_PROP_OAUTH_DOMAIN = ResourceFactory
            .createProperty("http://galbenia.net/xmlns/foundation/1.0/oauthDomain"); //$NON-NLS-1$  

    /**
     * HTML fragments used to mark up the long status description.
     */
    private static final String BOLD_START = "<b>"; //$NON-NLS-1$
    private static final String BOLD_END = "</b>"; // NON-NLS-1$
    private static final String BREAK = "<br>"; // NON-NLS-1$

    /**
     * Set in activate and set to null in deactivate; shared by every discovery request.
     */
    private HttpClient httpClient;
}
