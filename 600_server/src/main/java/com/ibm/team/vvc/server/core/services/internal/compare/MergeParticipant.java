/*
 * Drives one configuration's merge through a remote compare handler, sending the configuration URI
 * and its added and removed concept-version mappings as JSON. The handler URI is found lazily from
 * the mappings' common prefix. The remote calls are skipped when no URI is found, when it points
 * back at this application, or when the pre-commit call cannot connect. The call order the code
 * expects is preCommitMerge, which obtains a token from the Location header, then postCommitMerge,
 * which sends the tokens and clears them on 200, then dispose. Without a remote handler,
 * postCommitMerge instead reports dependency changes to the local DependencyScopeListener.
 */
package com.ibm.team.vvc.server.core.services.internal.compare;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.jfs.JfsHttpService;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.core.services.internal.DependencyResourceService;
import com.ibm.team.vvc.server.core.services.internal.DependencyScopeListener;
import com.ibm.team.vvc.server.core.services.internal.RepositoryService;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.Dependency;
import com.ibm.team.vvc.shared.core.models.Mapping;

import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

public class MergeParticipant {

    private final RequestContext context;
    private ConfigurationResource config;
    private List<Mapping> addDeltaMappings;
    private List<Mapping> deleteDeltaMappings;
    private JSONArray addDeltaMappingArray;
    private JSONArray deleteDeltaMappingArray;
    /**
     * Set both when a connection fails and when the handler turns out to be local; once true,
     * getRemoteHandlerUri returns null for the rest of this object's life.
     */
    private boolean failedToConnect;
    private String remoteHandlerUri;
    /**
     * Tokens taken from the handler's Location header or supplied by callers; they are sent as
     * lockHandlerUri in the post-commit and dispose requests.
     */
    private JSONArray participantTokens;

    public MergeParticipant(RequestContext context, ConfigurationResource config,
            List<Mapping> addDeltaMappings, List<Mapping> deleteDeltaMappings) {
        this.context = context;
        this.config = config;
        this.addDeltaMappings = addDeltaMappings;
        this.deleteDeltaMappings = deleteDeltaMappings;
        this.addDeltaMappingArray = convertMappingToJsonArray(addDeltaMappings);
        this.deleteDeltaMappingArray = convertMappingToJsonArray(deleteDeltaMappings);
        this.participantTokens = new JSONArray();
    }

    /**
     * An explicit URI skips the prefix lookup and the check against this application's own URL,
     * but still yields null once failedToConnect is set.
     */
    public void setRemoteHandlerUri(String handlerUri) {
        this.remoteHandlerUri = handlerUri;
    }

    protected String getRemoteHandlerUri() {
        if (failedToConnect)
            return null;
        // The lookup runs only while no URI is cached; add mappings are tried first, and delete
        // mappings only if the add mappings give no prefix.
        if (remoteHandlerUri == null) {
            if (addDeltaMappings != null) {
                remoteHandlerUri = findCommonPrefixLink(addDeltaMappings);
            }
            if (remoteHandlerUri == null) {
                if (deleteDeltaMappings != null) {
                    remoteHandlerUri = findCommonPrefixLink(deleteDeltaMappings);
                }
            }
            // A handler under this application's own front-side URL means the mappings are local.
            // The participant is marked as not connected and no HTTP call is made, and the flag
            // also makes later calls skip the lookup.
            if (remoteHandlerUri != null && remoteHandlerUri.startsWith(context.getConfigService().getAppFrontSideUrl())) {
                failedToConnect = true;
                remoteHandlerUri = null;
            }
        }
        return remoteHandlerUri;
    }

    /**
     * Appends a compare segment to the mappings' common prefix; returns null when the mappings
     * share no prefix.
     */
    private static String findCommonPrefixLink(List<Mapping> mappings) {
        String prefix = RepositoryService.findCommonPrefix(mappings);
        if (prefix != null) {
            return UrlUtils.appendSegmentToUrl(prefix, "compare");
        }
        return null;
    }

    private JSONObject createDeltaMappingObject() {
        JSONObject deltaMappings = new JSONObject();
        deltaMappings.put("configuration", config.getUri());
        deltaMappings.put("addDeltaMappings", addDeltaMappingArray);
        deltaMappings.put("deleteDeltaMappings", deleteDeltaMappingArray);
        return deltaMappings;
    }

    public void preCommitMerge() {
        String handlerUri = getRemoteHandlerUri();
        if (handlerUri == null)
            return;
        // Tokens already present, from an earlier call or added by the caller, mean the pre-commit
        // step is done, so the POST is not repeated.
        if (this.participantTokens.size() > 0) {
            return;
        }

        JSONObject deltaMappings = createDeltaMappingObject();
        deltaMappings.put("operation", "preCommitMerge");

        JfsHttpService service = context.getHttpService();
        HttpResponse response = null;
        try {
            HttpEntity entity = HttpUtils.createStringEntity(deltaMappings.toString());
            response = service.postResource(handlerUri, null, null, entity, "application/json", null, null);
            // Only the Location header is read; a response without it leaves the token list empty,
            // so a later preCommitMerge would post again.
            Header header = response.getFirstHeader("Location");
            if (header != null) {
                this.participantTokens.add(header.getValue());
            }
        } catch (ServerRuntimeException e) {
            Throwable cause = e.getCause();
            // Only a ConnectException two levels down marks the handler unreachable and is
            // swallowed; postCommitMerge and dispose then take their no-handler paths. Any other
            // failure propagates.
            if (cause != null && cause.getCause() instanceof ConnectException) {
                failedToConnect = true;
                return;
            }
            throw e;
        } finally {
            service.cleanup(response);
        }
    }

    public void postCommitMerge() {
        String handlerUri = getRemoteHandlerUri();
        if (handlerUri == null) {

            // With no remote handler, if the merge touched this configuration's dependency
            // concept, the listener is given the current dependencies with an empty second list.
            Dependency dep = getDependencyFromMappings();
            if (dep != null) {

                DependencyScopeListener.INSTANCE
                .handleDependencyChange(config, dep.getDependencies(),
                        new ArrayList<>(), context);
            }

            return;
        }

        JSONObject deltaMappings = createDeltaMappingObject();
        deltaMappings.put("operation", "postCommitMerge");
        // Sends whatever tokens were gathered, even an empty array when preCommitMerge got no
        // Location header.
        deltaMappings.put("lockHandlerUri", this.participantTokens);

        JfsHttpService service = context.getHttpService();
        HttpResponse response = null;
        try {
            HttpEntity entity = HttpUtils.createStringEntity(deltaMappings.toString());
            response = service.postResource(handlerUri, null, null, entity, "application/json", null, null);

            // Tokens are kept unless the handler answers exactly 200, so a later dispose still
            // sends them.
            if (response.getStatusLine().getStatusCode() == 200) {
                this.participantTokens.clear();
            }
        } finally {
            service.cleanup(response);
        }
    }

    /**
     * Returns the configuration's dependency resource when any add or delete mapping has the
     * dependency concept, checking additions first. The first element of the service lookup is
     * taken, so that lookup must return at least one item in this case.
     */
    private Dependency getDependencyFromMappings() {
        DependencyResourceService service = (DependencyResourceService) context.getService(DependencyResourceService.class);

        String depConceptUri = service.getDependencyConceptUriForConfiguration(config.getUri());
        String depUri = service.findDependencyResource(config.getUri());

        String concept;
        if (addDeltaMappings != null) {
            for (Mapping m : addDeltaMappings) {
                concept = m.getConcept();
                if (depConceptUri.equals(concept)) {
                    return (Dependency) service.get(depUri).get(0);
                }
            }
        }

        if (deleteDeltaMappings != null) {
            for (Mapping m : deleteDeltaMappings) {
                concept = m.getConcept();
                if (depConceptUri.equals(concept)) {
                    return (Dependency) service.get(depUri).get(0);
                }
            }
        }

        return null;
    }

    public void dispose() {
        String handlerUri = getRemoteHandlerUri();
        if (handlerUri == null)
            return;

        // Only the configuration and tokens are sent; the delta mappings are not part of the
        // dispose request.
        JSONObject resourceMappings = new JSONObject();
        resourceMappings.put("operation", "disposeMergeSession");
        resourceMappings.put("configuration", config.getUri());
        resourceMappings.put("lockHandlerUri", this.participantTokens);

        JfsHttpService service = context.getHttpService();
        HttpResponse response = null;
        try {
            HttpEntity entity = HttpUtils.createStringEntity(resourceMappings.toString());
            response = service.postResource(handlerUri, null, null, entity, "application/json", null, null);
        } finally {
            service.cleanup(response);
        }
    }

    /**
     * A null list yields an empty array, so the JSON payloads always carry both mapping arrays.
     */
    private JSONArray convertMappingToJsonArray(List<Mapping> mappings) {
        JSONArray addMappingArray = new JSONArray();
        if (mappings != null) {
            for (Mapping mapping : mappings) {
                JSONObject m = new JSONObject();
                m.put("concept", mapping.getConcept());
                m.put("version", mapping.getVersion());
                addMappingArray.add(m);
            }
            return addMappingArray;
        } else {
            return addMappingArray;
        }
    }

    /**
     * Adding tokens before preCommitMerge makes it skip its own request.
     */
    public void addParticipantToken(String participantToken) {
        this.participantTokens.add(participantToken);
    }

    /**
     * Appends without removing duplicates.
     */
    public void addParticipantTokens(JSONArray array) {
        this.participantTokens.addAll(array);
    }

    public void clearParticipantTokens() {
        this.participantTokens.clear();
    }

    public boolean isFailedToConnect() {
        return failedToConnect;
    }
}
