/*
 * Makes sure every name in a property map has a definition on a component's version property sheet
 * definition, then writes all the values onto one component version, using REST calls inherited
 * from UDRestClient. setComponentVersionProperties runs the steps in order: it reads the
 * component, reads its existing definitions, creates each missing one with its own PUT, reads the
 * version to find its unnamed property sheet, and finally PUTs all values in one request. Each
 * private helper makes one HTTP call and accepts only a 2xx status. Any other status becomes the
 * exception returned by createException.
 */
package com.torrotix.ds.jenkins.plugins.urbandeploypublisher;

import com.ibm.team.build.internal.engine.Messages;
import com.ibm.team.build.internal.engine.UDeployPostBuildParticipant;
import com.torrotix.ud.client.UDRestClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.eclipse.osgi.util.NLS;

public class PropsHelper extends UDRestClient {

    public PropsHelper(URI url, String clientUser, String clientPassword, int timeout) {
        super(url, clientUser, clientPassword, timeout);
    }

    /**
     * An empty map returns at once without any request. Definitions must exist before values can
     * be written, which is why the steps run in this fixed order. The participant gets debug, info
     * and error messages along the way, and any failing call ends the method with its exception.
     */
    public void setComponentVersionProperties(UDeployPostBuildParticipant participant, String component, String version, 
            String versionId, Map<String,String> properties) throws Exception {

        if (!properties.isEmpty()) {
            participant.debug("Get component properties started");
            JSONObject componentJson = getComponentJson(component);

            if (participant.isDebugEnabled()) {
                participant.debug("Get property sheet definitions started");
            }
            // The definition path comes from the component's versionPropSheetDef object. The same
            // suffixed path is used below both to read and to create definitions.
            String propSheetDefPath = componentJson.getJSONObject("versionPropSheetDef").getString("path");
            propSheetDefPath += ".-1";
            JSONArray propSheetDefsJson = getPropertySheetDefsJson(propSheetDefPath);

            if (participant.isDebugEnabled()) {
                participant.debug("Filter properties to create started");
            }
            // A name counts as existing only on an exact, case-sensitive match with a definition's
            // name. Each name scans the whole definition array, so 5 names against 20 definitions
            // means up to 100 comparisons.
            List<String> propertiesToCreate = new ArrayList<String>();
            for (Object propertyName : properties.keySet()) {
                boolean foundProperty = false;
                for (int psIndex = 0; psIndex < propSheetDefsJson.length(); ++psIndex) {
                    JSONObject propSheetDef = propSheetDefsJson.getJSONObject(psIndex);
                    if (propertyName.equals(propSheetDef.getString("name"))) {
                        foundProperty = true;
                        break;
                    }
                }

                if (!foundProperty) {
                    propertiesToCreate.add((String)propertyName);
                }
            }

            if (!propertiesToCreate.isEmpty()) {
                if (participant.isDebugEnabled()) {
                    participant.debug("Create property definitions started");
                }
                for (String propertyToCreate : propertiesToCreate) {
                    // Each missing name gets a TEXT definition with an empty label, value and
                    // description, marked not required and not inherited.
                    JSONObject propertyCreateJson = new JSONObject();
                    propertyCreateJson.put("name", propertyToCreate);
                    propertyCreateJson.put("label", "");
                    propertyCreateJson.put("type", "TEXT");
                    propertyCreateJson.put("value", "");
                    propertyCreateJson.put("required", false);
                    propertyCreateJson.put("description", "");
                    propertyCreateJson.put("inherited", false);

                    try {
                        putPropertySheetDefs(propSheetDefPath, propertyCreateJson.toString());
                    }
                    catch(Exception e) {
                        participant.error(NLS.bind(Messages.UDeployPostBuildParticipant_CREATE_PROPERTY_DEFINITION_FAILURE, 
                                new Object[] {component, version, propertyToCreate}));
                        throw e;
                    }
                }
                participant.info(Messages.UDeployPostBuildParticipant_CREATE_PROPERTY_DEFINITIONS_SUCCESS);
            }

            if (participant.isDebugEnabled()) {
                participant.debug("Set property values started");
            }

            // The version is looked up by its id rather than its name so that its property sheets
            // can be read.
            JSONObject versionJson = getVersionJson(versionId);
            String propSheetPath = null;
            // This stays 1 only when no sheet without a name is found. Otherwise the sheet's
            // version string is parsed, so "3" becomes 3.
            int propSheetVersion = 1;
            JSONArray versionPropSheetsJson = versionJson.getJSONArray("propSheets");
            for (int vpsIndex = 0; vpsIndex < versionPropSheetsJson.length(); ++vpsIndex) {
                JSONObject versionPropSheetJson = versionPropSheetsJson.getJSONObject(vpsIndex);
                //Looking for the version's unnamed prop sheet
                if (!versionPropSheetJson.has("name")) {
                    propSheetPath = versionPropSheetJson.getString("path");
                    propSheetVersion = Integer.valueOf(versionPropSheetJson.getString("version"));
                    break;
                }
            }

            // Every entry is sent, including those whose definitions already existed, so the PUT
            // carries the whole map as one JSON object.
            JSONObject propertiesJson = new JSONObject();
            for (Object propertyName : properties.keySet()) {
                String propertyValue = properties.containsKey((String)propertyName) ? properties.get((String)propertyName) : "";
                propertiesJson.put((String)propertyName, propertyValue);
            }

            putVersionPropertySheetValues(propSheetPath, String.valueOf(propSheetVersion), propertiesJson.toString());
        }
    }

    /**
     * Reads the component by name from the deploy REST endpoint and parses the body as a JSON
     * object.
     */
    private JSONObject getComponentJson(String component) throws Exception {
        String componentUrl = String.format("%s/rest/deploy/component/%s", url, encodePath(component));
        HttpGet method = new HttpGet(componentUrl);
        HttpResponse response = invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        // Integer division keeps only 2xx statuses: 204 / 100 is 2 and passes, while 302 / 100 is
        // 3 and throws.
        if (status / 100 == 2) {
            String body = getBody(response);
            JSONObject json = new JSONObject(body);
            return json;
        }
        else {
            throw createException(method, response);
        }
    }

    /**
     * Definitions come back as a JSON array, which the caller scans by name.
     */
    private JSONArray getPropertySheetDefsJson(String propSheetDefPath) throws Exception {
        String propDefsUrl = String.format("%s/property/propSheetDef/%s/propDefs", url, 
                encodePath(propSheetDefPath));
        HttpGet method = new HttpGet(propDefsUrl);
        HttpResponse response = invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            String body = getBody(response);
            JSONArray json = new JSONArray(body);
            return json;
        }
        else {
            throw createException(method, response);
        }
    }

    /**
     * Sends one definition as a JSON body; the caller calls this once for each missing name.
     */
    private void putPropertySheetDefs(String propSheetDefPath, String content) throws Exception {
        String propDefsUrl = String.format("%s/property/propSheetDef/%s/propDefs", url, 
                encodePath(propSheetDefPath));
        HttpPut method = new HttpPut(propDefsUrl);
        StringEntity entity = new StringEntity(content, ContentType.APPLICATION_JSON);
        method.setEntity(entity);
        HttpResponse response = invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            return;
        }
        else {
            throw createException(method, response);
        }
    }

    private JSONObject getVersionJson(String versionId) throws Exception {
        String versionUrl = String.format("%s/rest/deploy/version/%s", url, encodePath(versionId));
        HttpGet method = new HttpGet(versionUrl);
        HttpResponse response = invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            String body = getBody(response);
            JSONObject json = new JSONObject(body);
            return json;
        }
        else {
            throw createException(method, response);
        }
    }

    /**
     * The sheet's path and version are joined with a dot in the URL, and the same version string
     * also goes in a version header. For example, path p with version 3 targets p.3/allPropValues
     * before encoding.
     */
    private void putVersionPropertySheetValues(String propSheetPath, String propSheetVersion, String content) throws Exception {
        String versionPropSheetUrl = String.format("%s/property/propSheet/%s.%s/allPropValues", 
                url, encodePath(propSheetPath), encodePath(propSheetVersion));
        HttpPut method = new HttpPut(versionPropSheetUrl);
        StringEntity entity = new StringEntity(content, ContentType.APPLICATION_JSON);
        method.setEntity(entity);
        method.setHeader("version", propSheetVersion);
        HttpResponse response = invokeMethod(method);
        int status = response.getStatusLine().getStatusCode();
        if (status / 100 == 2) {
            return;
        }
        else {
            throw createException(method, response);
        }
    }
}
