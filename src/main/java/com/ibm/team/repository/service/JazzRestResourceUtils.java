package com.ibm.team.repository.service;

import com.ibm.juno.server.RestRequest;
import com.ibm.team.repository.common.Version;
import com.ibm.team.repository.common.internal.util.ComponentConfigurationRegistry;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Provides utility methods for derived REST resource
 */
public class JazzRestResourceUtils {

    /**
     * Filled on the first LATEST request and never cleared, so products registered afterwards are
     * not reflected.
     */
    private static Map<String,Version> latestClientVersions;

    /**
     * Returns the requesting configuration versions.
     * @return Returns a map of (configurationKey, configurationVersion).  The result is 
     *         never <code>null</code>.  It is empty if no configuration header is present.
     *         The header has the form
     *  {@code  X-com-ibm-team-configuration-versions: key=version,key=version,<etc.> }
     *         or the value {@code LATEST} for the latest registered versions.
     */
    public static Map<String, Version> getClientVersions(RestRequest req) {
        String header = req.getHeader(
                "X-com-ibm-team-configuration-versions"); //$NON-NLS-1$
        if (header == null) {
            // The shared empty map is immutable, so callers must not add to the result.
            return Collections.EMPTY_MAP;
        } else if (header.equals("LATEST")) { //$NON-NLS-1$
            return getLatestClientVersions();
        }
        String[] configs = header.split(","); //$NON-NLS-1$
        // Sized so the default 0.75 load factor needs no rehash, e.g. 3 entries give capacity 5.
        int hashmapSize = (configs.length * 4)/3 + 1;
        Map<String, Version> configMap = new HashMap<String, Version>(
                hashmapSize);
        for (String config : configs) {
            // Each entry must contain '=', otherwise parts[1] throws. Text after a second '=' is
            // ignored ("a=1=2" uses "1"), and for a repeated key the last entry wins.
            String[] parts = config.split("="); //$NON-NLS-1$
            configMap.put(parts[0].trim(), Version.getVersion(parts[1].trim()));
        }
        return configMap;
    }

    private static Map<String, Version> getLatestClientVersions() {
        if (latestClientVersions == null) {
            Map<String, String> currentVersions = ComponentConfigurationRegistry.INSTANCE
                    .getComponentConfigurationsVersionMap();
            Map<String, Version> parsedVersions = new HashMap<String, Version>(
                    (currentVersions.size() * 4) / 3);
            for (Map.Entry<String, String> entry : currentVersions.entrySet()) {
                parsedVersions.put(entry.getKey(),
                        Version.getVersion(entry.getValue()));
            }
            latestClientVersions = Collections.unmodifiableMap(parsedVersions);
        }
        return latestClientVersions;
    }

}
