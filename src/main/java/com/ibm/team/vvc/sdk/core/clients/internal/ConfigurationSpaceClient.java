package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.util.HttpUtil;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.ConfigurationSpace;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.codehaus.jackson.JsonNode;

/**
 * Client class for the REST service operations relating to configuration
 * spaces.
 */
public class ConfigurationSpaceClient extends AbstractVvcClient<ConfigurationSpace> {

    /**
     * This is a fixed relative path, requested without query parameters.
     */
    private static final String FrontingAllSpaces = "spaces/allspaces"; //$NON-NLS-1$

	public ConfigurationSpaceClient(IRequestExecutor executor) {
        super(executor, ConfigurationSpace.class);
    }

    /**
     * @param title
     * @param description
     * @param dimensionUris
     * @return The {@link ConfigurationSpace} instance that was created.
     */
    public ConfigurationSpace create(String title, String description, List<String> dimensionUris) {
        // Title and a non-empty dimension list are required. A null description is skipped,
        // leaving the model's own default.
        if (title == null) {
            throw new IllegalArgumentException("title is null");//$NON-NLS-1$
        }
        if (dimensionUris == null) {
            throw new IllegalArgumentException("dimensionUris is null");//$NON-NLS-1$
        }
        if (dimensionUris.isEmpty()) {
            throw new IllegalArgumentException("dimensionUris is empty");//$NON-NLS-1$
        }

        ConfigurationSpace space = new ConfigurationSpace();
        space.setTitle(title);
        if (description != null) {
            space.setDescription(description);
        }
        space.setDimensions(dimensionUris);

        create(space);

        return space;
    }

    @Override
    public String toString(ConfigurationSpace space) {
        return String.format("space %s %s",
                toStringTitle(space.getTitle()), toStringUri(space.getUri()));
    }

    /**
     * Retrieve a space based on a Configuration URI. If a space doesn't exist
     * that is associated with the configuration, return null. Otherwise, return
     * the Configuration Space.
     *
     * @param configurationUri
     * @return
     */
    public ConfigurationSpace queryWithConfigurationResourceUri(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }
        return query("configurationUri", configurationUri);//$NON-NLS-1$
    }

    /**
     * Process the configuration space query based on a single query parameter
     * and the paramter value i.e. atomName=myName or projectUri=blah.
     *
     * @param paramName
     * @param paramValue
     * @return
     */
    private ConfigurationSpace query(String paramName, String paramValue) {
        String url = UrlUtils.appendSegmentToUrl("spaces", "query");//$NON-NLS-1$//$NON-NLS-2$
        // Only one parameter is sent per query, encoded.
        url = UrlUtils.appendParamToUrl(url, paramName, paramValue, true);

        // Get the Web Service response back from the Location header. This will either
        // be a refernce to a space, or NULL meaning the space doesn't exist.
        String spaceUri = doGet(url, true /*encode*/, "*/*", //$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });

        // A missing Location header means no space is associated, giving null. Otherwise a second
        // GET fetches the full space.
        if (spaceUri != null) {
            return get(spaceUri);
        } else {
            return null;
        }
    }

    /**
     * Returns a string containing the project information 'thinned' for use
     * within the context of change management
     *
     * @return The JSON containing the data for all spaces
     */
	public String getAllSpaces() {
		return doGet(FrontingAllSpaces, true /*encode*/, "*/*", //$NON-NLS-1$
				new ResponseHandler<String>() {
					@Override
					public String handle(HttpRequest request,
							HttpResponse response) {
						HttpUtils.insistOk(request, response);
						// The body is returned as a raw string and is not parsed.
						return HttpUtils.entityToString(response);
					}
				});
	}

    public List<String> getByTitle(String title) {
        String uri = UrlUtils.appendSegmentToUrl("spaces", "search");//$NON-NLS-1$//$NON-NLS-2$
        // The title is not null-checked before being used as the search term.
        uri = UrlUtils.appendParamToUrl(uri, "searchTerm", title, true);

        @SuppressWarnings("deprecation")
        JsonNode json = getJson(uri, true /*encode*/);

        if (json != null) {
            json = json.get("resultUris");
            if (json != null && json.size() > 0) {
                List<String> uris = new ArrayList<String>(json.size());
                for (JsonNode node : json) {
                    uris.add(node.getTextValue());
                }
                return uris;
            }
        }

        // This covers no JSON, no resultUris, or an empty array. The returned list is immutable.
        // Non-text entries in resultUris are added as null.
        return Collections.emptyList();
    }
}
