/*
 * Turns the configuration property metadata from AppConfig into JSON arrays for the client, one
 * pair of methods per group: query and authorization, HTTP, internal, and all properties. Each
 * non-default method keeps the entries of its group and passes them to populateJsonArray. That
 * method filters by visibility against the application state and writes a full descriptor for each
 * property, with the value read from the supplied Configuration. Each default method reads from
 * DefaultAppConfig.instance() instead and emits only "uid" and "value". Both paths mask non-empty
 * passwords the same way.
 */
package com.ibm.team.jis.lqe.web;

import com.ibm.team.jis.lqe.config.impl.AppConfig;
import com.ibm.team.jis.lqe.config.impl.AppConfig.ConfigPropertyInfo;
import com.ibm.team.jis.lqe.config.impl.DefaultAppConfig;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;
import com.ibm.team.jis.lqe.util.Constants;
import com.ibm.team.jis.lqe.util.Constants.AppState;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.configuration.Configuration;

/**
 * Utility methods for configuration. 
 */
public class ConfigUtil {
    
    /**
     * Generates a JSONArray for Query configuration properties.
     * 
     * @param req
     *            A Servlet request.
     * @param config
     *            The Configuration object to use for properties.
     */
    static public JSONArray getQueryConfig(HttpServletRequest req, Configuration config, AppState state) {
        JSONArray arr = new JSONArray();
    
        // Only CONFIGURATION_MODE counts as configuration mode, and this flag picks which
        // visibility populateJsonArray admits.
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        List<ConfigPropertyInfo> meta = AppConfig.getConfigMetadata();
        List<ConfigPropertyInfo> appConfig = new ArrayList<ConfigPropertyInfo>();
        for (ConfigPropertyInfo ci : meta) {
            // INTERNAL entries are dropped before the visibility filter runs. So out of
            // configuration mode only NORMAL query and authorization properties are emitted, and
            // in configuration mode only CONFIG_MODE ones.
            if (ci.visibility != ConfigPropertyInfo.Visibility.INTERNAL) {
                if ("AppConfig.category.lqeQuery".equals(ci.categoryNlsKey)) {
                    appConfig.add(ci);
                } else if ("AppConfig.category.authorization".equals(ci.categoryNlsKey)) {
                    appConfig.add(ci);
                }
            }
        }
    
        // The array is filled in place, in the order the metadata list gives.
        populateJsonArray(appConfig, config, configMode, arr, req);
    
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray populated with default query configuration property
     * values.
     * 
     * @param state
     *            The current state.
     */
    static public JSONArray getDefaultQueryConfig(AppState state) {
        JSONArray arr = new JSONArray();
    
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        List<ConfigPropertyInfo> appConfig = new ArrayList<ConfigPropertyInfo>();
        List<ConfigPropertyInfo> meta = AppConfig.getConfigMetadata();
        // INTERNAL entries are not excluded here, but the state check below admits only NORMAL or
        // CONFIG_MODE, so they are skipped anyway.
        for (ConfigPropertyInfo ci : meta) {
            if ("AppConfig.category.lqeQuery".equals(ci.categoryNlsKey)) {
                appConfig.add(ci);
            }
            if ("AppConfig.category.authorization".equals(ci.categoryNlsKey)) {
                appConfig.add(ci);
            }
        }
    
        // Values come from the default configuration, not from a caller-supplied one, so the
        // result shows what each visible property would be reset to.
        Configuration iniProps = DefaultAppConfig.instance();
        for (ConfigPropertyInfo prop : appConfig) {
            // Out of configuration mode only NORMAL passes, and in configuration mode only
            // CONFIG_MODE passes. Any other combination skips the property.
            if (prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.NORMAL && !configMode) {
                // Valid property.
            } else if (configMode && prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.CONFIG_MODE) {
                // Valid property.
            } else {
                // Invalid property for current state.
                continue;
            }
    
            JSONObject propJson = new JSONObject();
            propJson.put("uid", prop.id);
            // A null or empty password is passed through unchanged; any other password becomes
            // eight asterisks, so the stored text never reaches the client.
            if (prop.type == AppConfig.ConfigPropertyInfo.Type.PASSWORD) {
                String pass = (String) iniProps.getProperty(prop.id);
                if (pass == null || "".equals(pass)) {
                    propJson.put("value", pass);
                } else {
                    propJson.put("value", "********");
                }
            } else {
                propJson.put("value", iniProps.getProperty(prop.id));
            }
    
            arr.add(propJson);
        }
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray for advanced configuration properties.
     * 
     * @param req
     *            A Servlet request.
     * @param config
     *            The Configuration object to use for properties.
     */
    static public JSONArray getAdvancedConfig(HttpServletRequest req, Configuration config, AppState state) {
        JSONArray arr = new JSONArray();
    
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        List<ConfigPropertyInfo> meta = AppConfig.getConfigMetadata();
        List<ConfigPropertyInfo> appConfig = new ArrayList<ConfigPropertyInfo>();
        for (ConfigPropertyInfo ci : meta) {
            // Unlike the query group, only the "AppConfig.category.lqeHttp" category is selected.
            if ("AppConfig.category.lqeHttp".equals(ci.categoryNlsKey) && ci.visibility != ConfigPropertyInfo.Visibility.INTERNAL)
                appConfig.add(ci);
        }
    
        populateJsonArray(appConfig, config, configMode, arr, req);
    
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray populated with default advanced configuration
     * property values.
     * 
     * @param state
     *            The current state.
     */
    static public JSONArray getDefaultAdvancedConfig(AppState state) {
        JSONArray arr = new JSONArray();
    
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        List<ConfigPropertyInfo> appConfig = AppConfig.getConfigMetadata();
        List<ConfigPropertyInfo> httpConfig = new ArrayList<ConfigPropertyInfo>();
        for (ConfigPropertyInfo ci : appConfig) {
            // INTERNAL HTTP entries are kept in this list but fall out at the visibility check
            // below.
            if ("AppConfig.category.lqeHttp".equals(ci.categoryNlsKey))
                httpConfig.add(ci);
        }
    
        Configuration iniProps = DefaultAppConfig.instance();
        for (ConfigPropertyInfo prop : httpConfig) {
            if (prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.NORMAL && !configMode) {
                // Valid property.
            } else if (prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.CONFIG_MODE && configMode) {
                // Valid property.
            } else {
                // Invalid property for current state.
                continue;
            }
    
            JSONObject propJson = new JSONObject();
            propJson.put("uid", prop.id);
            if (prop.type == AppConfig.ConfigPropertyInfo.Type.PASSWORD) {
                String pass = (String) iniProps.getProperty(prop.id);
                if (pass == null || "".equals(pass)) {
                    propJson.put("value", pass);
                } else {
                    propJson.put("value", "********");
                }
            } else {
                propJson.put("value", iniProps.getProperty(prop.id));
            }
    
            arr.add(propJson);
        }
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray for internal configuration properties.
     * 
     * @param req
     *            A Servlet request.
     * @param config
     *            The Configuration object to use for properties.
     */
    static public JSONArray getInternalConfig(HttpServletRequest req, Configuration config, AppState state) {
        JSONArray arr = new JSONArray();
    
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        List<ConfigPropertyInfo> meta = AppConfig.getConfigMetadata();
        List<ConfigPropertyInfo> appConfig = new ArrayList<ConfigPropertyInfo>();
        for (ConfigPropertyInfo ci : meta) {
            // Selection here is by visibility alone, across every category.
            if (ConfigPropertyInfo.Visibility.INTERNAL == ci.visibility)
                appConfig.add(ci);
        }
    
        // Because populateJsonArray admits INTERNAL only when not in configuration mode, this
        // returns an empty array in configuration mode.
        populateJsonArray(appConfig, config, configMode, arr, req);
    
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray populated with default internal configuration
     * property values.
     */
    static public JSONArray getDefaultInternalConfig() {
        JSONArray arr = new JSONArray();
    
        List<ConfigPropertyInfo> appConfig = AppConfig.getConfigMetadata();
        List<ConfigPropertyInfo> internalConfig = new ArrayList<ConfigPropertyInfo>();
        // Unlike the other default methods, no state is taken and no visibility check follows, so
        // every INTERNAL property's default is listed.
        for (ConfigPropertyInfo ci : appConfig) {
            if (ConfigPropertyInfo.Visibility.INTERNAL == ci.visibility)
                internalConfig.add(ci);
        }
    
        Configuration iniProps = DefaultAppConfig.instance();
        for (ConfigPropertyInfo prop : internalConfig) {
            JSONObject propJson = new JSONObject();
            propJson.put("uid", prop.id);
            if (prop.type == AppConfig.ConfigPropertyInfo.Type.PASSWORD) {
                String pass = (String) iniProps.getProperty(prop.id);
                if (pass == null || "".equals(pass)) {
                    propJson.put("value", pass);
                } else {
                    propJson.put("value", "********");
                }
            } else if (prop.id.equalsIgnoreCase("lqe.metrics.maxAge")
                    || prop.id.equalsIgnoreCase("lqe.metrics.scrubberPeriod") || prop.id.equalsIgnoreCase("lqe.metrics.graphCountPeriod")) {
                // Stored in milliseconds, shown in seconds.
                long lval = Long.parseLong(iniProps.getProperty(prop.id).toString());
                // Integer division truncates: a stored 90500 becomes 90. A stored value that is
                // not a whole number makes Long.parseLong throw NumberFormatException.
                propJson.put("value", lval / 1000);
            } else {
                propJson.put("value", iniProps.getProperty(prop.id));
            }
    
            arr.add(propJson);
        }
        return arr;
    }
    
    
    
    /**
     * Generates a JSONArray for application configuration properties.
     * 
     * @param req
     *            A Servlet request.
     * @param config
     *            The Configuration object to use for properties.
     */
    static public JSONArray getAppConfig(HttpServletRequest req, Configuration config, AppState state) {
        JSONArray arr = new JSONArray();
    
        boolean configMode = state == Constants.AppState.CONFIGURATION_MODE;
    
        // No category or visibility preselection is done here, so populateJsonArray's state filter
        // alone decides what is emitted.
        List<ConfigPropertyInfo> appConfig = AppConfig.getConfigMetadata();
    
        populateJsonArray(appConfig, config, configMode, arr, req);
    
        return arr;
    }

    /**
     * Appends one descriptor per admitted property to arr. Each descriptor holds "id", the
     * localized "category" and "name", the type name and the value, plus optional validation, enum
     * and dependency fields.
     */
    private static void populateJsonArray(List<ConfigPropertyInfo> appConfig, Configuration config, boolean configMode, JSONArray arr, HttpServletRequest req) {
        for (ConfigPropertyInfo prop : appConfig) {
            // Outside configuration mode both NORMAL and INTERNAL pass, and in configuration mode
            // only CONFIG_MODE passes. This is why getInternalConfig is empty in configuration
            // mode.
            if ((prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.NORMAL
                    || prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.INTERNAL) && !configMode) {
                // Valid property.
            } else if (configMode && prop.visibility == AppConfig.ConfigPropertyInfo.Visibility.CONFIG_MODE) {
                // Valid property.
            } else {
                // Invalid property for current state.
                continue;
            }
            
            JSONObject propJson = new JSONObject();
            propJson.put("id", prop.id);
            // Category and name are resolved as message keys for the request, so labels follow the
            // client's language.
            propJson.put("category", Messages.getClientString(prop.categoryNlsKey, req));
            propJson.put("name", Messages.getClientString(prop.nameNlsKey, req));
            propJson.put("type", prop.type.name());
            if (prop.type == AppConfig.ConfigPropertyInfo.Type.PASSWORD) {
                // The password is read with getString here, while the default methods cast the raw
                // property.
                String pass = config.getString(prop.id);
                if (pass == null || "".equals(pass)) {
                    propJson.put("value", pass);
                } else {
                    propJson.put("value", "********");
                }
            } else if (prop.id.equalsIgnoreCase("lqe.metrics.maxAge")
                    || prop.id.equalsIgnoreCase("lqe.metrics.scrubberPeriod") || prop.id.equalsIgnoreCase("lqe.metrics.graphCountPeriod")) {
                // Stored in milliseconds, shown in seconds.
                long lval = Long.parseLong(config.getProperty(prop.id).toString());
                // The three metrics periods are converted from milliseconds to seconds, for
                // example 3600000 becomes 3600.
                propJson.put("value", lval / 1000);
            } else {
                propJson.put("value", config.getProperty(prop.id));
            }
            
            String regex = prop.regex;
            // Any "disable-check" parameter, even an empty one, suppresses the regex, min and max
            // hints for every property in the array.
            String disable_check = req.getParameter("disable-check");
            if (disable_check == null) {
                // An empty regex is treated as absent, while min and max are sent whenever they
                // are non-null.
                if (regex != null && !"".equals(regex)) {
                    propJson.put("regex", regex);
                }

                if(prop.min != null) {
                    propJson.put("min", prop.min);
                }

                if(prop.max != null) {
                    propJson.put("max", prop.max);
                }
            }

            // Valid values are sent only for ENUM properties that declare them; an ENUM with a
            // null list gets neither field.
            if (prop.type == AppConfig.ConfigPropertyInfo.Type.ENUM) {
                if (prop.validValues != null) {

                    JSONArray valuesJson = new JSONArray();
                    JSONObject labelsJson = new JSONObject();
                    for (String val : prop.validValues) {
                        valuesJson.add(val);
                        // Each value doubles as its own message key, so labels maps the raw value
                        // to its localized text.
                        labelsJson.put(val, Messages.getClientString(val, req));
                    }
                    propJson.put("validValues", valuesJson);
                    propJson.put("validValuesLabels", labelsJson);
                }
            }
            if (prop.dependsOn != null) {
                JSONObject dependsOnJson = new JSONObject();
                // Each dependency is copied entry by entry into a JSON object keyed by the
                // property id it depends on.
                for (String depId : prop.dependsOn.keySet()) {
                    dependsOnJson.put(depId, prop.dependsOn.get(depId));
                }
                propJson.put("dependsOn", dependsOnJson);
            }

            arr.add(propJson);
        }
    }

}
