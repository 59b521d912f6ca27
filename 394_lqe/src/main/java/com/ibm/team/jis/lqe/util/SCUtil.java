/*
 * Looks up a named database configuration in a map kept on the servlet context under the
 * "lqe.db.configurations" attribute, returning null when the name is null or not in the map.
 */
package com.ibm.team.jis.lqe.util;

import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.util.Map;

import javax.servlet.ServletContext;

public class SCUtil {
    public static ILQEDatabaseConfiguration lookupConfigByName(ServletContext sc, String configName) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }

        if (configName == null) {
            //No config name, so there is nothing to look up
            return null;
        }

        // The attribute must already hold this map when this runs; the cast is unchecked.
        Map<String, ILQEDatabaseConfiguration> configs =
            (Map<String, ILQEDatabaseConfiguration>) sc.getAttribute("lqe.db.configurations");

        if (configs.containsKey(configName)) {
            return configs.get(configName);
        }

        return null;
    }
}
