/*
 * Translates resource URIs between the internal storage service and the front-facing RMPS service,
 * using two maps between storage-area names and service ids. The maps are filled once, lazily,
 * from the storageAreaMappings extension point in the Eclipse extension registry. The two base
 * URLs are read lazily from RmpxConfig. A storage URI has the form
 * storageServiceUrl/storageArea/id and a front-side URI the form rmpsFrontSideUrl/serviceId/id.
 * split keeps only the last two path segments, so the rest of an input URI is ignored.
 */
package com.ibm.team.rmm.client.common.util;

import com.ibm.team.rmm.client.common.config.RmpxConfig;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class StorageAreaUtil {

    /**
     * Both maps are built together by initStorageAreaMaps and hold the same registered pairs in
     * opposite directions.
     */
    private static Map<String, String> storageAreaToServiceIdMap;
    private static Map<String, String> serviceIdToStorageAreaMap;

    /**
     * @returns the service id for a given storage area
     */
    public static String getServiceId(String storageArea) {
        return getStorageAreaToServiceIdMap().get(storageArea);
    }

    /**
     * {@link getFrontSideUri} with given storageArea and id
     */
    public static String getFrontSideUri(String id, String storageArea) {
        // Returns null when the storage area has no registered service id, instead of building a
        // URI.
        String serviceId = getFrontServiceId(storageArea);
        if (serviceId == null) {
            return null;
        }

        String uri = getRmpsFrontSideUrl() + '/' + serviceId + '/' + id;
        return uri;
    }

    /**
     * @returns if a storage area is provided by RMPS
     */
    public static boolean isPublicStorageArea(String storageArea) {
        return getStorageAreaToServiceIdMap().containsKey(storageArea);
    }

    /**
     * converts the internal storage uri provided by storage service to the frontside uri provided by the
     * front facing RMPS
     */
    public static String getFrontSideUri(String storageUri) {
        // Example: ".../areaA/123" yields storage area "areaA" and id "123", which become
        // rmpsFrontSideUrl/serviceA/123 if areaA maps to serviceA.
        String[] parts = split(storageUri);
        String storageArea = parts[0];
        String id = parts[1];

        return getFrontSideUri(id, storageArea);
    }

    /**
     * converts the external facing front side uri to the storage area key
     */
    public static String getStorageArea(String frontSideUri) {
        String[] parts = split(frontSideUri);
        String serviceId = parts[0];
        return serviceIdToStorageArea(serviceId);
    }

    /**
     * converts the external facing frontside uri to the internal storage uri provided by the storage service
     */
    public static String getStorageUri(String frontSideUri) {
        // Any query string is dropped by split, so it does not carry over into the storage URI.
        String[] parts = split(frontSideUri);
        String serviceId = parts[0];
        String id = parts[1];

        String storageArea = serviceIdToStorageArea(serviceId);

        String uri = getStorageServiceUrl() + '/' + storageArea + '/' + id;
        return uri;
    }

    private static String serviceIdToStorageArea(String serviceId) {
        return getServiceIdToStorageAreaMap().get(serviceId);
    }

    /**
     * Cached after the first read from a non-null config; while RmpxConfig.instance() is null it
     * stays null, and the next call tries again.
     */
    private static String rmpsFrontSideUrl = null;

    private static String getRmpsFrontSideUrl() {
        if (rmpsFrontSideUrl == null && RmpxConfig.instance() != null) {
            rmpsFrontSideUrl = RmpxConfig.instance().getRmpsFrontSideUrl();
        }
        return rmpsFrontSideUrl;
    }

    private static String storageServiceUrl = null;

    private static String getStorageServiceUrl() {
        if (storageServiceUrl == null && RmpxConfig.instance() != null) {
            storageServiceUrl = RmpxConfig.instance().getStorageServiceUrl();
        }
        return storageServiceUrl;
    }

    private static String getFrontServiceId(String storageArea) {
        return getStorageAreaToServiceIdMap().get(storageArea);
    }

    private static Map<String, String> getServiceIdToStorageAreaMap() {
        if (serviceIdToStorageAreaMap == null) {
            initStorageAreaMaps();
        }
        return serviceIdToStorageAreaMap;
    }

    private static Map<String, String> getStorageAreaToServiceIdMap() {
        if (storageAreaToServiceIdMap == null) {
            initStorageAreaMaps();
        }
        return storageAreaToServiceIdMap;
    }

    /**
     * Being synchronized and rechecking for null, this method builds the maps only once even when
     * several threads make the first call. The unsynchronized getters skip it once the maps exist.
     */
    private synchronized static void initStorageAreaMaps() {
        if (storageAreaToServiceIdMap == null) {
            storageAreaToServiceIdMap = new HashMap<String, String>();
            serviceIdToStorageAreaMap = new HashMap<String, String>();

            String extensionPoint = "com.ibm.team.rmm.client.common.storageAreaMappings";
            IExtensionRegistry registry = Platform.getExtensionRegistry();

            IConfigurationElement[] elements = registry.getConfigurationElementsFor(extensionPoint);

            // If two elements register the same storage area or the same service id, the later put
            // replaces the earlier one in that map, so the two maps can stop being exact inverses.
            for (IConfigurationElement element : elements) {
                String storageArea = element.getAttribute("storageArea");
                String serviceId = element.getAttribute("service");
                storageAreaToServiceIdMap.put(storageArea, serviceId);
                serviceIdToStorageAreaMap.put(serviceId, storageArea);
            }
        }
    }

    /**
     * Returns the last two "/"-separated segments of uri, after any query string has been dropped.
     */
    private static String[] split(String uri) {

        int end = uri.indexOf('?');
        // A '?' at index 0 is not treated as the start of a query, because end must be greater
        // than zero.
        if (end > 0) {
            uri = uri.substring(0, end);
        }

        // String.split drops trailing empty strings, so "a/b/" still yields "a" and "b".
        String[] parts = uri.split("/");

        String[] res = new String[2];
        // A uri with fewer than two segments, such as "abc", makes parts.length - 2 equal -1 and
        // throws ArrayIndexOutOfBoundsException.
        res[0] = parts[parts.length - 2];
        res[1] = parts[parts.length - 1];
        return res;
    }

}
