package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.Dependency;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpEntity;

/**
 * Client class for the REST service operations relating to dependency resources.
 */
@SuppressWarnings("nls")
public class DependencyResourceClient extends AbstractVvcClient<Dependency> {

    /**
     * The $ placeholders are replaced by literal text, with no JSON escaping of the inserted
     * values.
     */
    private static String OPERATION_REQUEST = "{  \"configuration\" : \"$configuration\",   " +
                                              "\"operation\" : \"$operation\",   " +
                                              "\"dependencies\" : [ $dependencies ] }";

    public DependencyResourceClient(IRequestExecutor executor) {
        super(executor, Dependency.class);
    }

    public void setDependencies(String confUri, String... dependancyUris) {
        postOperationRequest("SET", confUri, dependancyUris);
    }

    public void addDependencies(String confUri, String... dependancyUris) {
        postOperationRequest("ADD", confUri, dependancyUris);
    }

    public void removeDependencies(String confUri, String... dependancyUris) {
        postOperationRequest("REMOVE", confUri, dependancyUris);
    }


    /**
     * Posts a JSON string expected by the Dependency Resource Web Service
     *
     * @param operation       The operation for the request ("SET", "ADD", "REMOVE")
     * @param confUri         A configuration
     * @param dependancyUris  The list of configurations to set/add/remove
     */
    @SuppressWarnings("deprecation")
    private void postOperationRequest(String operation, String confUri, String... dependancyUris) {
        String body = createOperationRequest(confUri, dependancyUris, operation);

        HttpEntity entity = setRequestBody(body, "application/json", "UTF-8");

        // SET, ADD and REMOVE all post to the same dependencies endpoint and differ only in the
        // operation field.
        doPost("dependencies", true /*encode*/, entity, null);
    }

    /**
     * Create the JSON string expected by the Dependency resource web service. The JSON will look like this...
     * {
     *    "configuration" : <URI>,
     *    "operation" : <"SET" | "ADD" | "REMOVE">,
     *    "dependencies" : [<URI list>]
     *
     * }
     * @param confUri
     * @param dependancyUri
     * @param operation
     * @return
     */
    private String createOperationRequest(String confUri, String[] dependancyUri, String operation) {
        // Each URI is quoted without escaping and joined by " , ". For a and b this gives "a" ,
        // "b". No URIs leave the array empty.
        StringBuffer buf = new StringBuffer();

        for(int i=0; i<dependancyUri.length; i++) {
            String dependancy = dependancyUri[i];
            buf.append('"').append(dependancy).append('"');
            if (i != dependancyUri.length -1) {
                buf.append(" , ");
            }
        }

        // A null confUri or a null operation makes replace throw NullPointerException.
        return OPERATION_REQUEST.replace("$configuration", confUri)
                                .replace("$operation", operation)
                                .replace("$dependencies", buf.toString());
    }

    /**
     * @param configurationUri
     * @return The URIs of the configurations upon which the given one depends.
     */
    public List<String> getDependencies(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }
        // The URL is already made full and encoded here, so the model request below is sent with
        // encode off.
        String uri = UrlUtils.appendSegmentToUrl(getFullUrl("dependencies", true /*encode*/), "query");//$NON-NLS-1$//$NON-NLS-2$
        uri = UrlUtils.appendParamToUrl(uri, "configurationUri", configurationUri, true);

        Dependency dependency = getModel(uri, false /*encode*/, Dependency.class);

        // A missing dependency model gives an immutable empty list.
        if (dependency != null) {
            return dependency.getDependencies();
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * @param configurationUri
     * @return The URIs of the configurations upon which the given one depends.
     */
    public List<String> getDependenciesRecursively(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }
        // The walk is depth-first and shares one result list and one visited set across all calls.
        return getDependenciesRecursively(configurationUri, new ArrayList<String>(), new HashSet<URI>());
    }

    /**
     * @param configurationUri
     * @return The URIs of the configurations upon which the given one depends.
     */
    private List<String> getDependenciesRecursively(String configurationUri, List<String> dependencies, Set<URI> visited) {
        // Visited is keyed by java.net.URI, so a cycle stops here, and a malformed URI string
        // throws IllegalArgumentException. Each configuration is fetched once, but one reached by
        // several paths is listed each time: A→B, A→C, B→C gives [B, C, C].
        if (!visited.add(URI.create(configurationUri))) {
            return dependencies;
        }

        List<String> tempDependencies = getDependencies(configurationUri);
        for (String dependency : tempDependencies) {
            dependencies.add(dependency);
            getDependenciesRecursively(dependency, dependencies, visited);
        }
        return dependencies;
    }
}
