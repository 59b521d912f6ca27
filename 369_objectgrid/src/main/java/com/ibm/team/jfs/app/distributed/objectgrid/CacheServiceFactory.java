package com.ibm.team.jfs.app.distributed.objectgrid;

import java.io.IOException;
import java.net.InetAddress;

public class CacheServiceFactory {

    /**
     * This method will scan the local network to discover a cache grid hosting a catalog server for the
     * provided cluster.
     */
    public static CacheService createCacheServiceFromClusterId(String clusterId,
            String multicastAddress) throws IOException {
        if (multicastAddress == null) {
            multicastAddress = "239.255.255.250";
        }
        InetAddress inetAddress = InetAddress.getByName(multicastAddress);
        final CacheDiscoveryService discoveryService = new CacheDiscoveryService(clusterId,
                inetAddress);
        String catalogURL = discoveryService.getCatalogURL();
        LocalContainerCacheService service;
        if (catalogURL != null) {
            discoveryService.stop();
            service = createLocalContainerCacheServiceFromCatalogURLWithoutStart(catalogURL);
        } else {
            discoveryService.start();
            service = new LocalContainerCacheService(true);
            service.setListener(new ICacheServiceListener() {
                public void cacheServerStopping() {
                    discoveryService.setLocalCatalogState(CacheDiscoveryService.CatalogState.STOPPED);
                    discoveryService.stop();
                }

                public void cacheServerStopped() {
                }

                public void cacheServerStarting() {
                    discoveryService.setLocalCatalogState(CacheDiscoveryService.CatalogState.STARTING);
                }

                public void cacheServerStarted() {
                    discoveryService.setLocalCatalogState(CacheDiscoveryService.CatalogState.STARTED);
                }
            });
        }
        service.start();
        return service;
    }

    /**
     * Returns a CacheService handling the given catalog URL as its catalog server for the cache grid
     * 
     * @return The cache service bound to the given URL.
     * @see LocalContainerCacheService#LocalContainerCacheService(String)
     */
    public static CacheService createCacheServiceFromCatalogURL(String catalogURL) {
        return createCacheServiceFromCatalogURL(catalogURL, true);
    }

    /**
     * Returns a CacheService handling the given catalog URL as its catalog server for the cache grid,
     * starting a local container if createLocalContainer is set.
     * 
     * @return The cache service bound to the given URL.
     * @see LocalContainerCacheService#LocalContainerCacheService(String)
     */
    public static CacheService createCacheServiceFromCatalogURL(String catalogURL,
            boolean createLocalContainer) {
        if (createLocalContainer) {
            LocalContainerCacheService service = createLocalContainerCacheServiceFromCatalogURLWithoutStart(catalogURL);
            service.start();
            return service;
        } else {
            return new CacheService(catalogURL, false);
        }
    }

    private static LocalContainerCacheService createLocalContainerCacheServiceFromCatalogURLWithoutStart(
            String catalogURL) {
        return new LocalContainerCacheService(catalogURL);
    }

}
