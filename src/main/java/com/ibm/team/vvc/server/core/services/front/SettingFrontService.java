/*
 * Serves per-user setting records over HTTP under /settings; each record holds an id and a
 * jsondata string of JSON. The spaceMap routes find the current user's record by its settingId,
 * create an empty one on first use, and then reuse the generic resource routes. Reads load the
 * stored RDF into a Setting so that identifiers are turned from JPI form into URLs. Writes do the
 * reverse before storing. Both directions go through prepareForResponse, which rewrites the id and
 * the string values nested in jsondata with the JPI mapping service when one is configured.
 */
package com.ibm.team.vvc.server.core.services.front;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Produces;
import com.ibm.team.vvc.server.common.services.jfs.JfsUser;
import com.ibm.team.vvc.server.common.services.query.QOption;
import com.ibm.team.vvc.server.common.services.query.Query;
import com.ibm.team.vvc.server.common.util.ConverterUtil;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.ServerLog;
import com.ibm.team.vvc.server.core.AbstractModelFrontService;
import com.ibm.team.vvc.server.core.metadata.Conf;
import com.ibm.team.vvc.server.core.metadata.MetadataModelManager;
import com.ibm.team.vvc.server.core.services.internal.CounterService;
import com.ibm.team.vvc.server.core.services.internal.SettingService;
import com.ibm.team.vvc.server.core.util.Queries;
import com.ibm.team.vvc.shared.common.rdf.RdfSerializer;
import com.ibm.team.vvc.shared.core.models.Setting;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.eclipse.osgi.util.NLS;

/**
 * The front service point of the setting subsystem.
 * 
 * 
 */
@Path("/settings")
public class SettingFrontService extends AbstractModelFrontService<Setting> {

    private static final ServerLog log = ServerLog.getLog(SettingFrontService.class);

    private static final String SPACE_MAP = "spaceMap";

    public SettingFrontService() {
        super(SettingService.class);
    }

    /**
     * Returns null when no request context has been injected, so callers must handle a missing
     * user.
     */
    private JfsUser getCurrentUser() {
        if (context != null) {
            return context.getCurrentUser();
        }
        return null;
    }

    /**
     * Resolves the current user's setting to a resource name, creating the record if needed. The
     * user URI is first turned into JPI form, because stored setting ids are kept in that form by
     * prepareForResponse. It then queries for a setting with that settingId. Returns null only
     * when creating the record fails.
     */
    private String getSpaceMapResourceName() {
        JfsUser user = getCurrentUser();
        if (user == null) {
            throw new ServerRuntimeException("Could not establish a current user for setting."); //$NON-NLS-1$
        }
        String userUri = user.getUserUri();

        IJPIMappingService jpiMappingService = context.getConfigService().getJPIMappingService();
        if (jpiMappingService != null) {
            try {
                userUri = jpiMappingService.urlToJpi(userUri);
            } catch (TeamRepositoryException e) {
                // The failure is only logged, so the lookup goes on with the unmapped user URI.
                log.error(e, NLS.bind("An error occurred while resolving the VVC User URI for user ", //$NON-NLS-1$
                        userUri));
            }
        }

        //query to find setting id equal to user uri
        @SuppressWarnings("unchecked")
        String resourceUri = (String) context.getQueryService().queryForSingleOptionalValue(
                Query.of(Queries.findSetting, new Object[] { "settingId", userUri }), "uri", new QOption[0]); //$NON-NLS-1$ //$NON-NLS-2$

        // An existing record is found: only the trailing id of its URI is returned, which is the
        // form the resourceName routes expect.
        if (resourceUri != null) {
            return HttpUtils.getIdFromUri(resourceUri);
        } else {
            try {
                SettingService service = (SettingService) context.getService(SettingService.class);
                // Asks the counter service for one new string id in this service's fronting
                // namespace; that id becomes the last segment of the new record's URI.
                String[] names = ((CounterService) context.getService(CounterService.class)).genStringIds(getFrontingName(), 1);
                String frontUri = service.getFrontingUri(names[0]);
                Setting setting = new Setting();
                setting.id = userUri;
                setting.setUri(frontUri);
                // An empty JSON array is the starting state, the same shape prepareForResponse
                // expects to parse.
                setting.jsondata = "[]"; //$NON-NLS-1$
                service.create(null, new Setting[] { setting });
                return HttpUtils.getIdFromUri(setting.getUri());
            } catch (Exception e) {
                log.error(e, NLS.bind("An error occurred while resolving the VVC User Setting URI for user ", //$NON-NLS-1$
                        userUri));
            }
        }
        // Reached only when creation threw; the spaceMap routes then pass null on as the resource
        // name.
        return null;
    }

    @HEAD
    @Path("/spaceMap")
    public void doHead() {
        // Each spaceMap route resolves the caller's own record first and then delegates to the
        // matching resourceName route, so a client never needs to know its setting id.
        doHead(getSpaceMapResourceName());
    }

    @GET
    @Path("/spaceMap")
    @Produces( { "application/rdf+xml", "application/xml", "*/*" })
    public Model doGet() {
        return doGet(getSpaceMapResourceName());
    }

    @GET
    @Path("/spaceMap")
    @Produces( { "application/json", "text/json" })
    public HttpEntity doGetJson() {
        return doGetJson(getSpaceMapResourceName());
    }

    @PUT
    @Path("/spaceMap")
    public void doUpdate() {
        doUpdate(getSpaceMapResourceName());
    }

    @DELETE
    @Path("/spaceMap")
    public void doDelete() {
        // Calls the superclass directly, skipping this class's doDelete override, which itself
        // only delegates to super.
        super.doDelete(getSpaceMapResourceName());
    }

    @Override
    @HEAD
    @Path("/{resourceName}")
    public void doHead(@PathParam("resourceName") String resourceName) {
        super.doHead(resourceName);
    }

    @Override
    @GET
    @Path("/{resourceName}")
    @Produces( { "application/rdf+xml", "application/xml", "*/*" })
    public Model doGet(@PathParam("resourceName") String resourceName) {
        // A null name or the literal name stubsetting gets a placeholder for the current user,
        // with an empty array and no stored record. Nothing is created or read.
        if ((resourceName == null) || "stubsetting".equals(resourceName)) { //$NON-NLS-1$
            Setting stubSetting = new Setting();
            stubSetting.id = getCurrentUser().getUserUri();
            stubSetting.jsondata = "[]"; //$NON-NLS-1$
            stubSetting.setUri(getCrudService().getFrontingUri("stubsetting")); //$NON-NLS-1$
            return stubSetting.serialize();
        }
        if (!getCrudService().exists(getCrudService().getFrontingUri(resourceName))) {
            // A missing record is reported as status 204 with an empty body rather than as an
            // error.
            throw new ServerRuntimeException(204, ""); //$NON-NLS-1$
        }
        Model model = super.doGet(resourceName);
        // Passes true so that JPI identifiers in the stored record are turned back into URLs
        // before the model is returned.
        return mapJsonDataToJpi(model, true);
    }

    @Override
    @GET
    @Path("/{resourceName}")
    @Produces( { "application/json", "text/json" })
    public HttpEntity doGetJson(@PathParam("resourceName") String resourceName) {
        return super.doGetJson(resourceName);
    }

    @POST
    public void doPost(@Inject HttpRequest request, @Inject HttpResponse response) {
        // Creating through POST is refused with status 405; records are made only through PUT or
        // the spaceMap lookup.
        throw new ServerRuntimeException(405, ""); //$NON-NLS-1$
    }

    @PUT
    @Path("/{resourceName}")
    @Override
    public void doUpdate(@PathParam("resourceName") String resourceName) {
        // PUT both creates and updates: whether the fronting URI built from resourceName exists
        // decides which branch runs.
        SettingService crudService = (SettingService) context.getService(SettingService.class);
        try {
            if (!crudService.exists(crudService.getFrontingUri(resourceName))) {
                Model rdf = extractRdf(context.getRequest());
                Setting setting = new Setting();
                RdfSerializer.load(setting, rdf);
                // False selects the incoming direction, so URLs in the request body are stored in
                // JPI form.
                prepareForResponse(setting, false);
                crudService.create(null, new Setting[] { setting });
                // The Location header carries the URI from the request body, because the create
                // branch keeps whatever URI the loaded RDF gave.
                context.getResponse().setHeader("Location", setting.getUri()); //$NON-NLS-1$
            } else {
                Model rdf = extractRdf(context.getRequest());
                // Only the first record with this id is updated; when none is found the request
                // does nothing.
                List<Setting> settings = crudService.getFromId(resourceName);
                if ((settings != null) && (settings.size() > 0)) {
                    Setting setting = settings.get(0);
                    String uri = setting.getUri();
                    RdfSerializer.load(setting, rdf);
                    // Puts the stored record's URI back after loading the request body, so the
                    // update targets this record even if the body carried a different URI.
                    setting.setUri(uri);
                    prepareForResponse(setting, false);
                    crudService.update(null, new Setting[] { setting });
                }
            }
        } catch (Exception e) {
            // Any failure in either branch is logged here and not rethrown.
            log.error(e, NLS.bind("An error occurred while saving the VVC setting with resource name ", resourceName)); //$NON-NLS-1$
        }
    }

    @Override
    @DELETE
    @Path("/{resourceName}")
    public void doDelete(@PathParam("resourceName") String resourceName) {
        super.doDelete(resourceName);
    }

    /**
     * Loads the model into a new Setting, rewrites its identifiers in the chosen direction and
     * serializes the result. The caller gets a new model, not the one passed in.
     */
    private Model mapJsonDataToJpi(Model model, boolean isOutgoingResponse) {
        Setting setting = new Setting();
        RdfSerializer.load(setting, model);
        prepareForResponse(setting, isOutgoingResponse);
        Model result = setting.serialize();
        return result;
    }

    /**
     * The parameter chooses the direction: true turns JPI identifiers into URLs with jpiToUrl,
     * false turns URLs into JPI with urlToJpi. With no mapping service, jsondata is still parsed
     * and rebuilt, and the values keep their text.
     */
    private void prepareForResponse(Setting setting, boolean isOutgoingResponse) {
        IJPIMappingService jpiMappingService = context.getConfigService().getJPIMappingService();

        try {

            if (jpiMappingService != null) {
                if (isOutgoingResponse) {
                    setting.id = jpiMappingService.jpiToUrl(setting.id);
                } else {
                    setting.id = jpiMappingService.urlToJpi(setting.id);
                }
            }

            String jsondata = setting.jsondata;

            // Parses jsondata from its UTF-8 bytes. If the result is not a JSON array, jsondata is
            // left as it was and only the id has been mapped.
            Object jsonArray = ConverterUtil.toJson(new ByteArrayInputStream(jsondata.getBytes("UTF-8"))); //$NON-NLS-1$
            if (jsonArray instanceof JSONArray) {
                JSONArray newJsonArray = new JSONArray();
                for (Object json : (JSONArray) jsonArray) {
                    // One new object is added for every array element, so an element that is not
                    // an object comes out as an empty object.
                    JSONObject newJson = new JSONObject();
                    newJsonArray.add(newJson);
                    if (json instanceof JSONObject) {
                        Iterator entriesIter = ((JSONObject) json).entrySet().iterator();
                        while (entriesIter.hasNext()) {
                            Map.Entry entry = (Map.Entry) entriesIter.next();
                            // String values are mapped directly: for example {"k":"u"} becomes
                            // {"k":m(u)}, where m is jpiToUrl or urlToJpi.
                            if ((entry.getKey() instanceof String) && (entry.getValue() instanceof String)) {
                                String key = (String) entry.getKey();
                                String value = (String) entry.getValue();

                                if (jpiMappingService != null) {
                                    if (isOutgoingResponse) {
                                        value = jpiMappingService.jpiToUrl(value);
                                    } else {
                                        value = jpiMappingService.urlToJpi(value);
                                    }
                                }
                                newJson.put(key, value);
                            } else if ((entry.getKey() instanceof String) && (entry.getValue() instanceof JSONArray)) {
                                String key = (String) entry.getKey();
                                JSONArray value = new JSONArray();

                                List oldValue = (List) entry.getValue();
                                for (Object valueEntry : oldValue) {
                                    if (valueEntry instanceof JSONObject) {
                                        Iterator iterator = ((JSONObject) valueEntry).entrySet().iterator();
                                        JSONObject newObj = new JSONObject();
                                        while (iterator.hasNext()) {
                                            Map.Entry e = (Map.Entry) iterator.next();
                                            // Inside nested objects, keys and values are cast to
                                            // String, and null values are kept but not mapped.
                                            String key2 = (String) e.getKey();
                                            String value2 = (String) e.getValue();

                                            if ((jpiMappingService != null) && (value2 != null)) {
                                                if (isOutgoingResponse) {
                                                    value2 = jpiMappingService.jpiToUrl(value2);
                                                } else {
                                                    value2 = jpiMappingService.urlToJpi(value2);
                                                }
                                            }
                                            newObj.put(key2, value2);
                                        }
                                        value.add(newObj);
                                        // Clears the element so that the common add below does not
                                        // append the original object after its rebuilt copy.
                                        valueEntry = null;
                                    } else if (valueEntry instanceof String) {
                                        //somewhat ugly special case filtering
                                        if ("recentlyUsedUris".equals(key)) { //$NON-NLS-1$
                                            Conf conf = MetadataModelManager.getConf((String) valueEntry);
                                            if ((conf == null) || (conf.state == Conf.STATE.ARCHIVED)) {
                                                valueEntry = null;
                                            }
                                        }
                                        if ((valueEntry != null) && (jpiMappingService != null)) {
                                            if (isOutgoingResponse) {
                                                valueEntry = jpiMappingService.jpiToUrl((String) valueEntry);
                                            } else {
                                                valueEntry = jpiMappingService.urlToJpi((String) valueEntry);
                                            }
                                        }
                                    }

                                    // Dropped or already handled elements are null by now and are
                                    // left out of the new array.
                                    if (valueEntry != null) {
                                        value.add(valueEntry);
                                    }

                                }

                                newJson.put(key, value);
                            } else {
                                // Entries with non-string keys or other value types, such as
                                // numbers or booleans, are copied without mapping.
                                newJson.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }

                // The rebuilt array replaces the original text only when the parsed data was an
                // array.
                setting.jsondata = newJsonArray.toString(false);
            }

        } catch (UnsupportedEncodingException e) {
            // Mapping and encoding errors are wrapped as runtime errors, so the caller's request
            // fails; doUpdate catches and logs them.
            throw new ServerRuntimeException("An error occurred while JPI mapping JSON data for settings.", e); //$NON-NLS-1$
        } catch (TeamRepositoryException e) {
            throw new ServerRuntimeException("An error occurred while JPI mapping JSON data for settings.", e); //$NON-NLS-1$
        }
    }
}
