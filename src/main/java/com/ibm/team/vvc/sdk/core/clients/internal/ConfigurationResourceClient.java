/*
 * Sends configuration requests to a REST service and turns the replies into configuration models,
 * URIs and version maps. Each public method checks its arguments, builds a relative URL under
 * "configurations" or "explore" with UrlUtils, and passes it to the inherited doGet or doPost with
 * a handler that reads the reply. Lookups that answer with a single URI first require an OK status
 * and then take the URI from the Location header. Version queries and sync parse a JSON body
 * instead. Creation fills a ConfigurationResource locally and relies on processResponseHeaders,
 * overridden here, to copy headers such as the configuration checksum onto it. The class declares
 * no fields of its own, so all request state lives in the base client and its executor.
 */
package com.ibm.team.vvc.sdk.core.clients.internal;

import com.ibm.team.vvc.sdk.IRequestExecutor;
import com.ibm.team.vvc.sdk.core.http.internal.HttpUtils;
import com.ibm.team.vvc.sdk.core.http.internal.ResponseHandler;
import com.ibm.team.vvc.sdk.core.models.internal.JsonUtils;
import com.ibm.team.vvc.sdk.core.models.internal.VvcRuntimeException;
import com.ibm.team.vvc.sdk.internal.Logger;
import com.ibm.team.vvc.sdk.util.HttpUtil;
import com.ibm.team.vvc.shared.common.json.JSONSerializer;
import com.ibm.team.vvc.shared.common.util.UrlUtils;
import com.ibm.team.vvc.shared.core.models.AbstractModel;
import com.ibm.team.vvc.shared.core.models.ConfigurationInfo;
import com.ibm.team.vvc.shared.core.models.ConfigurationMappings;
import com.ibm.team.vvc.shared.core.models.ConfigurationResource;
import com.ibm.team.vvc.shared.core.models.ModelInfo;
import com.ibm.team.vvc.shared.core.models.Point;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.cookie.DateParseException;
import org.apache.http.impl.cookie.DateUtils;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Client class for the REST service operations relating to configurations.
 */
@SuppressWarnings("nls")
public class ConfigurationResourceClient extends AbstractVvcClient<ConfigurationResource> {

    /**
     * Binds the request executor and the ConfigurationResource model class to the base client,
     * which the inherited get, create and delete calls work through.
     */
    public ConfigurationResourceClient(IRequestExecutor executor) {
        super(executor, ConfigurationResource.class);
    }

    /**
     * @param title
     * @param description
     * @param isMutable
     * @param baseConfigUri
     * @param pointUri
     * @return The {@link ConfigurationResource} instance that was created.
     */
    public ConfigurationResource create(String title, String description, boolean isMutable,
            String baseConfigUri, String pointUri) {
        // Title and point are required, while description and base may be null and are stored as
        // given.
        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }
        if (pointUri == null) {
            throw new IllegalArgumentException("pointUri is null");
        }

        ConfigurationResource configuration = new ConfigurationResource();
        configuration.setTitle(title);
        configuration.setDescription(description);
        configuration.setMutable(isMutable);
        configuration.setBase(baseConfigUri);
        configuration.setPoint(pointUri);

        // The same instance passed to the inherited create is returned, so the caller sees any
        // values that call sets on it.
        create(configuration);

        return configuration;
    }

    /**
     * @param title
     * @param description
     * @param isMutable
     * @param oneGreaterThanConfigResourceUri
     * @return The {@link ConfigurationResource} instance that was created.
     */
    public ConfigurationResource createChild(final String title, String description, boolean isMutable,
            String oneGreaterThanConfigResourceUri) {
        if (title == null) {
            throw new IllegalArgumentException("title is null");
        }
        if (oneGreaterThanConfigResourceUri == null) {
            throw new IllegalArgumentException("oneGreaterThanConfigResourceUri is null");
        }

        // The request body keys are "name", "description" and "mutable", and "space" is added
        // below once the parent's space is known.
        Map<String, Object> jsonObject = new HashMap<String, Object>(3);
        jsonObject.put("name", title);
        jsonObject.put("description", description);
        jsonObject.put("mutable", isMutable);

        // Attempt to retrieve ConfigurationResource associated w/ oneGreaterThanConfigResourceUri
        // in order to share the space from that workspace with the new workspace being created
        if (oneGreaterThanConfigResourceUri != null) {
            // Three lookups run before the POST: the parent configuration, then its point through
            // a PointClient sharing this executor, then that point's configuration space. The
            // child is given this space so that both share it. A failure in any lookup stops the
            // method before anything is created.
            ConfigurationResource parent = get(oneGreaterThanConfigResourceUri);
            String point_Url = parent.getPoint();
            // Query the point to get at the space and then set it in jsonObject.
            PointClient p = new PointClient(executor);
            Point point = p.get(point_Url);
            jsonObject.put("space", point.getConfigurationSpace());
        }

        // The target is configurations/child, with the parent URI sent as the encoded
        // oneGreaterThan query parameter.
        String postUri = "configurations";
        postUri = UrlUtils.appendSegmentToUrl(postUri, "child");
        postUri = UrlUtils.appendParamToUrl(postUri, "oneGreaterThan", //$NON-NLS-1$
                oneGreaterThanConfigResourceUri, true /*encode*/);

        StringWriter stringWriter = new StringWriter();
        ByteArrayEntity requestEntity;

        try {
            // The map is serialized to JSON text and sent as UTF-8 bytes, and an IOException from
            // serialization is rethrown wrapped in VvcRuntimeException.
            JSONSerializer.serialize(stringWriter, jsonObject);
            requestEntity = new ByteArrayEntity(stringWriter.toString().getBytes("UTF-8")); //$NON-NLS-1$
        } catch (IOException exception) {
            throw new VvcRuntimeException(exception);
        }

        requestEntity.setContentType("application/json");

        // Only title, description and mutability are set locally. Anything else on the returned
        // object can only come from processResponseHeaders in the handler below, which at least
        // copies the checksum headers.
        ConfigurationResource configuration = new ConfigurationResource();
        configuration.setTitle(title);
        configuration.setDescription(description);
        configuration.setMutable(isMutable);

        doPost(postUri, true /*encode*/, requestEntity,
                new PostResponseHandler<Object>() {
                    @Override
                    public Object getValue(HttpRequest request, HttpResponse response) {
                        // The handler ignores the response body and returns null, so its only
                        // effect is filling configuration from the headers.
                        processResponseHeaders(request, response, configuration);
                        return null;
                    }
                });

        // The debug message uses the same workspace/snapshot wording as toString, and all of its
        // string building is skipped when debug logging is off.
        if (Logger.isDebugEnabled()) {
            String kind = isMutable ? "workspace" : "snapshot";
            Logger.debug("Created child %s %s %s, parent %s", kind, toStringTitle(title),
                    toString(configuration), toStringUri(oneGreaterThanConfigResourceUri));
        }

        return configuration;
    }

    @Override
    public String toString(ConfigurationResource configuration) {
        // Mutable configurations are described as workspaces and immutable ones as snapshots,
        // giving for example "workspace <title> <uri>, base config <base>, point <point>".
        String kind = configuration.isMutable() ? "workspace" : "snapshot";
        return String.format("%s %s %s, base config %s, point %s", kind,
                toStringTitle(configuration.getTitle()), toStringUri(configuration.getUri()),
                toStringUri(configuration.getBase()), toStringUri(configuration.getPoint()));
    }

    /**
     * Retrieves the version of the specified resource that contributes to the
     * specified configuration.
     *
     * @param conceptUri
     * @param configurationUri
     * @return The URI of the version (can be null).
     */
    public String getVersion(String conceptUri, String configurationUri) {
        if (conceptUri == null) {
            throw new IllegalArgumentException("conceptUri is null");
        }
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");
        }

        // Both URIs are sent as encoded query parameters, as in
        // configurations/query?concept=...&configuration=....
        String uri = UrlUtils.appendSegmentToUrl("configurations", "query");//$NON-NLS-1$//$NON-NLS-2$
        uri = UrlUtils.appendParamToUrl(uri, "concept", conceptUri, true); //$NON-NLS-1$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", configurationUri, true); //$NON-NLS-1$

        return doGet(uri, true /*encode*/, "*/*", //$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        // The answer is carried in the Location header rather than in the body,
                        // and it is read only after insistOk accepts the status.
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });
    }

    /**
     * Retrieves the workspace URI corresponding to the specified purpose.
     *
     * @param purposeEnum
     *
     * @return the workspace URI (cannot be null).
     */
    public String getWorkspaceFromPurposeEnum(String purposeEnum) {
        if (purposeEnum == null) {
            throw new IllegalArgumentException("purposeEnum is null"); //$NON-NLS-1$
        }
        // The purpose string is sent as the encoded purposeEnum parameter, and the workspace URI
        // is read back from the Location header after an OK check.
        String uri = UrlUtils.appendSegmentToUrl("configurations", "workspaceFromPurpose"); //$NON-NLS-1$
        uri = UrlUtils.appendParamToUrl(uri, "purposeEnum", purposeEnum, true);

        return doGet(uri, true /*encode*/, "*/*", //$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });
    }

    /**
     * Retrieves the snapshot URI corresponding to the specified purpose and
     * time.
     *
     * @param purposeUri
     * @param time
     * @return The snapshot URI (cannot be null).
     */
    public String getSnapshotFromPurposeEnum(String purposeUri, Number time) {
        if (purposeUri == null) {
            throw new IllegalArgumentException("purposeUri is null"); //$NON-NLS-1$
        }
        if (time == null) {
            throw new IllegalArgumentException("time is null"); //$NON-NLS-1$
        }
        String uri = UrlUtils.appendSegmentToUrl("configurations", "snapshotFromPurpose"); //$NON-NLS-1$
        uri = UrlUtils.appendParamToUrl(uri, "purposeEnum", purposeUri, false);
        // time is sent as its Number.toString text, so a Long of 1000 becomes time=1000.
        uri = UrlUtils.appendParamToUrl(uri, "time", time.toString(), true);

        return doGet(uri, true /*encode*/, "*/*", //$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });
    }

    /**
     * Retrieves the snapshot URI of the snapshot from which the specified
     * workspace was branched.
     *
     * @param workspaceUri
     * @return The snapshot URI (cannot be null).
     */
    public String getSnapshot(String workspaceUri) {
        if (workspaceUri == null) {
            throw new IllegalArgumentException("workspaceUri is null"); //$NON-NLS-1$
        }
        // Unlike the configurations queries, this lookup goes to explore/parentSnapshot and is
        // keyed by the workspace URI.
        String uri = UrlUtils.appendSegmentToUrl("explore", "parentSnapshot"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", workspaceUri, true); //$NON-NLS-1$

        return doGet(uri, true /*encode*/, "*/*", //$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });
    }

    /**
     * Given a list of VVC Concept URIs, return the version URI for the
     * configuration provided. Return the results in a Map where the String key
     * is the URI for the VVC Content and the String value is the associated
     * version URI from the configuration.
     *
     * @param vvcConcepts
     * @param configurationUri
     * @return
     */
    @SuppressWarnings("deprecation")
    public Map<String, String> getVersions(List<String> vvcConcepts, String configurationUri) {
        if (vvcConcepts == null) {
            throw new IllegalArgumentException("vvcConcepts is null"); //$NON-NLS-1$
        }
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }

        // The configuration goes in the query string, while the concept URIs travel in the POST
        // body built below.
        String uri = UrlUtils.appendSegmentToUrl("configurations", "query");//$NON-NLS-1$//$NON-NLS-2$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", configurationUri, true); //$NON-NLS-1$

        // Builds a JSON array of quoted strings by hand: two concepts c1 and c2 give ["c1", "c2"],
        // and an empty list gives [].
        StringBuffer buf = new StringBuffer("[");
        for (int i = 0; i < vvcConcepts.size(); i++) {
            if (i != 0) {
                buf.append(", ");
            }
            buf.append("\"");
            buf.append(vvcConcepts.get(i));
            buf.append("\"");
        }
        buf.append("]");

        // The body is labelled text/json and encoded as UTF-8.
        HttpEntity entity = setRequestBody(buf.toString(), "text/json", "UTF-8");

        ObjectNode rootNode = doPost(uri, true /*encode*/, entity,
                new PostResponseHandler<ObjectNode>() {
                    @Override
                    public ObjectNode getValue(HttpRequest request, HttpResponse response) {
                        try {
                            // The reply is read as a JSON object keyed by concept URI, and parse
                            // or IO failures are rethrown wrapped in VvcRuntimeException.
                            return (ObjectNode) JsonUtils.parseJson(response);
                        } catch (JsonParseException e) {
                            throw VvcRuntimeException.wrap(e);
                        } catch (IOException e) {
                            throw VvcRuntimeException.wrap(e);
                        }
                    }
                });

        // Each input concept becomes a key mapped to the text of the matching field in the reply,
        // so a concept listed twice yields a single key.
        Map<String, String> map = new HashMap<String, String>(vvcConcepts.size());

        for (String concept : vvcConcepts) {
            map.put(concept, rootNode.get(concept).getTextValue());
        }
        return map;
    }

    /**
     * Return the list of versions associated with a given configuration.
     *
     * @param configurationUri
     * @return
     */
    @SuppressWarnings("deprecation")
    public List<String> getVersions(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }

        String uri = UrlUtils.appendSegmentToUrl("configurations", "query");//$NON-NLS-1$//$NON-NLS-2$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", configurationUri, true); //$NON-NLS-1$

        // Posts with no body and reads the reply as a JSON array, wrapping parse and IO failures
        // in VvcRuntimeException.
        ArrayNode rootNode = doPost(uri, true /*encode*/, null,
                new PostResponseHandler<ArrayNode>() {
                    @Override
                    public ArrayNode getValue(HttpRequest request, HttpResponse response) {
                        try {
                            return (ArrayNode) JsonUtils.parseJson(response);
                        } catch (JsonParseException e) {
                            throw VvcRuntimeException.wrap(e);
                        } catch (IOException e) {
                            throw VvcRuntimeException.wrap(e);
                        }
                    }
                });

        // Keeps the array order, adding the text value of each element in turn.
        List<String> versionUris = new LinkedList<String>();
        for (JsonNode node : rootNode) {
            versionUris.add(node.getTextValue());
        }

        return versionUris;
    }

    /**
     * Given a configuration, bring the configuration up to the current moment
     * of time. This will update the ConfigurationResource to point at the
     * latests <version URI, Resource URI> mappings.
     *
     * @param uri
     * @return An object that maps versions to resources, representing the state
     *         of the configuration after it has been synced.
     */
    @SuppressWarnings("deprecation")
    public ConfigurationMappings sync(String uri) {
        if (uri == null) {
            throw new IllegalArgumentException("uri is null"); //$NON-NLS-1$
        }
        // Appends "/sync" directly to the given configuration URI, so the request targets a
        // sub-resource of that URI rather than a path under "configurations".
        uri = new StringBuilder(uri).append("/sync").toString();

        // The event receiver URI is fetched from ScopeEventLogClient on every call and attached as
        // an encoded query parameter.
        String eventReceiver = ScopeEventLogClient.getEventReceiverUri(executor);
        uri = UrlUtils.appendParamToUrl(uri, "eventReceiver", eventReceiver, true);

        // Encoding is switched off for this request, and the eventReceiver value was already
        // encoded when it was appended above.
        return doGet(uri, false /*encode*/, "application/json",
                new ResponseHandler<ConfigurationMappings>() {
                    @Override
                    public ConfigurationMappings handle(HttpRequest request,
                            HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        try {
                            // Binds the JSON body to ConfigurationMappings, and parse, state and
                            // IO errors are all rethrown wrapped in VvcRuntimeException.
                            return JsonUtils.readValue(response, ConfigurationMappings.class);
                        } catch (JsonParseException e) {
                            throw VvcRuntimeException.wrap(e);
                        } catch (IllegalStateException e) {
                            throw VvcRuntimeException.wrap(e);
                        } catch (IOException e) {
                            throw VvcRuntimeException.wrap(e);
                        }
                    }
                });
    }

    /**
     * Given a configuration URI, return the URI of its parent configuration if it has one, otherwise return null.
     * @param configurationUri
     * @return
     */
    public String getParent(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null");//$NON-NLS-1$
        }

        // The parent lookup uses explore/parent and, like the other lookups, returns the Location
        // header value after an OK check.
        String uri = UrlUtils.appendSegmentToUrl("explore", "parent");//$NON-NLS-1$//$NON-NLS-2$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", configurationUri, true); //$NON-NLS-1$
        return doGet(uri, true /*encode*/, "*/*",//$NON-NLS-1$
                new ResponseHandler<String>() {
                    @Override
                    public String handle(HttpRequest request, HttpResponse response) {
                        HttpUtils.insistOk(request, response);
                        return HttpUtil.getHeaderValue(response, "Location", request);
                    }
                });
    }

    /**
     * Move the configuration to an archived state.
     *
     * @param configurationUri
     */
    public void archive(String configurationUri) {
        // Archiving is carried out by the inherited delete on the configuration URI, and unlike
        // unarchive no null check is made here.
        delete(configurationUri);
    }

    /**
     * Move the configuration out of the archived state.
     *
     * @param configurationUri
     */
    public void unarchive(String configurationUri) {
        if (configurationUri == null) {
            throw new IllegalArgumentException("configurationUri is null"); //$NON-NLS-1$
        }

        String uri = UrlUtils.appendSegmentToUrl("configurations", "unarchive"); //$NON-NLS-1$ //$NON-NLS-1$
        uri = UrlUtils.appendParamToUrl(uri, "configuration", configurationUri, true); //$NON-NLS-1$

        // Posts with neither a body nor a response handler, so nothing is read back from the
        // reply.
        doPost(uri, true /*encode*/, null, null);
    }

    @Override
    protected void processResponseHeaders(HttpRequest request, HttpResponse response,
            AbstractModel model) {
        // Base processing runs first, and the configuration checksum headers are then added on
        // top. Any other model type passes through with only the base processing.
        super.processResponseHeaders(request, response, model);

        if (model instanceof ConfigurationResource) {
            ConfigurationResource config = (ConfigurationResource)model;
            Header header;

            header = response.getFirstHeader("X-vvc-configuration-checksum");
            if (header != null) {
                // The checksum header is hexadecimal, so "1f" becomes 31, and a missing header
                // leaves the checksum untouched.
                config.setChecksum(new BigInteger(header.getValue(), 16));
            }

            header = response.getFirstHeader("X-vvc-configuration-checksum-modified");
            if (header != null) {
                try {
                    // The modified time is read as milliseconds since the epoch, so "1000" means
                    // one second after it. A non-numeric value is logged as a warning and the
                    // field is left as it was.
                    config.setChecksumModified(new Date(Long.valueOf(header.getValue())));
                } catch (NumberFormatException exception) {
                    Logger.warn("Could not parse \"%s\" header value (\"%s\") " +
                            "in response to %s: %s",
                            "X-vvc-configuration-checksum-modified", header.getValue(),
                            request.getRequestLine(), exception);
                }
            }
        }
    }

    @Override
    public ConfigurationInfo getInfo(String uri) {
        // Returns header metadata typed as ConfigurationInfo so that processHeadResponseHeaders
        // below can fill in its checksum fields.
        return getInfo(uri, ConfigurationInfo.class);
    }

    @Override
    protected void processHeadResponseHeaders(HttpRequest request, HttpResponse response,
            ModelInfo info) {
        super.processHeadResponseHeaders(request, response, info);

        if (info instanceof ConfigurationInfo) {
            Header header;

            // Reads the same hexadecimal checksum header as processResponseHeaders, this time into
            // the info object's checksum field.
            header = response.getFirstHeader("X-vvc-configuration-checksum");
            if (header != null) {
                ((ConfigurationInfo)info).checksum =
                    new BigInteger(header.getValue(), 16);
            }

            header = response.getFirstHeader("X-vvc-configuration-checksum-modified");
            if (header != null) {
                // Here the modified header is parsed as an HTTP date string with DateUtils rather
                // than as a millisecond count, and an unparseable value is only logged.
                try {
                    ((ConfigurationInfo)info).checksumModified =
                        DateUtils.parseDate(header.getValue());
                } catch (DateParseException exception) {
                    Logger.warn("Could not parse \"%s\" header value (\"%s\") " +
                            "in response to %s: %s",
                            "X-vvc-configuration-checksum-modified", header.getValue(),
                            request.getRequestLine(), exception);
                }
            }
        }
    }
}
