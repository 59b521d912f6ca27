/*
 * Creates grid-backed distributed objects for callers. The constructors write the catalog
 * bootstrap address and server settings into the static ServerFactory properties. Each getMap,
 * getValueHolder and getSignal call goes through createDistributedObject. That method connects to
 * the catalog and looks up the grid named "jazz-grid". It then hands the grid and a
 * "jazz."-prefixed name to an ICreator, which builds the object. Maps become Cache instances,
 * value holders wrap such a map, and signals are built from the grid directly.
 */
package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedDataService;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.jfs.app.distributed.IDistributedSignal;
import com.ibm.team.jfs.app.distributed.IDistributedValue;
import com.ibm.team.jfs.app.distributed.MapBasedDistributedValue;
import com.ibm.team.jfs.app.distributed.StringKeySerializer;
import com.ibm.websphere.objectgrid.ClientClusterContext;
import com.ibm.websphere.objectgrid.ConnectException;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridManager;
import com.ibm.websphere.objectgrid.ObjectGridManagerFactory;
import com.ibm.websphere.objectgrid.server.ServerFactory;

public class CacheService implements IDistributedDataService {

    /**
     * Lets createDistributedObject share the connect-and-lookup steps, while each caller decides
     * which object is built from the grid and the prefixed name.
     */
    interface ICreator<V> {
        V create(ObjectGrid grid, String cacheName) throws DistributedOperationException;
    }

    private String catalogServerURL;

    CacheService(String catalogServerURL) {
        this(catalogServerURL, false);
    }

    CacheService(boolean startCatalogServer) {
        this("localhost:2809", startCatalogServer);
    }

    CacheService(String catalogServerURL, boolean startCatalogServer) {
        // These settings go into static ServerFactory properties, so they apply to the whole
        // process. Constructing another CacheService overwrites the values set by an earlier one.
        ServerFactory.getCatalogProperties().setCatalogServer(startCatalogServer);
        this.catalogServerURL = catalogServerURL;
        ServerFactory.getServerProperties().setCatalogServiceBootstrap(catalogServerURL);
        ServerFactory.getServerProperties().setMBeansEnabled(false);
        // Uses the current nanoTime as the server name, so instances built at different moments
        // get different names.
        ServerFactory.getServerProperties().setServerName(Long.toString(System.nanoTime()));

    }

    private <V> V createDistributedObject(String cacheName, ICreator<V> creator)
            throws DistributedOperationException {
        Thread currentThread = Thread.currentThread();
        ClassLoader contextClassLoader = currentThread.getContextClassLoader();
        try {
            // The context class loader is switched to the loader of ServerFactory for the connect
            // and the grid lookup. The finally block restores the caller's loader, even when the
            // connect throws.
            currentThread.setContextClassLoader(ServerFactory.class.getClassLoader());
            ObjectGrid grid = null;
            ObjectGridManager ogMgr = ObjectGridManagerFactory.getObjectGridManager();
            ClientClusterContext ccc;
            try {
                // A new connect is made on every call; no client context is kept between calls.
                ccc = ogMgr.connect(catalogServerURL, null, null);
            } catch (ConnectException e) {
                throw new DistributedOperationException(e);
            }
            grid = ogMgr.getObjectGrid(ccc, "jazz-grid");
            // For example, cacheName "locks" yields the map name "jazz.locks" within the grid
            // "jazz-grid".
            return creator.create(grid, new StringBuilder("jazz.").append(cacheName).toString());
        } finally {
            currentThread.setContextClassLoader(contextClassLoader);
        }
    }

    @Override
    public <K, V> IDistributedMap<K, V, DistributedOperationException> getMap(String cacheName,
            final IDistributedMap.Serializer<K, String> keySerializer,
            final IDistributedMap.Serializer<V, byte[]> valueSerializer)
            throws DistributedOperationException {
        return createDistributedObject(
                cacheName,
                new ICreator<IDistributedMap<K, V, DistributedOperationException>>() {
                    @Override
                    public IDistributedMap<K, V, DistributedOperationException> create(
                            ObjectGrid grid, String cacheName) throws DistributedOperationException {
                        return new Cache<K, V>(grid, cacheName, keySerializer, valueSerializer);
                    }
                });
    }

    @Override
    public <V> IDistributedMap<String, V, DistributedOperationException> getMap(String cacheName,
            final IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
        // The raw cast lets the StringKeySerializer be passed where a Serializer<String, String>
        // is expected.
        return getMap(cacheName, (IDistributedMap.Serializer) new StringKeySerializer(),
                valueSerializer);
    }

    @Override
    public <V> IDistributedValue<V, DistributedOperationException> getValueHolder(String valueName,
            final IDistributedMap.Serializer<V, byte[]> serializer) throws DistributedOperationException {
        // The value holder is backed by a map named after valueName. That map also gets the
        // "jazz." prefix, so it shares a namespace with maps made by getMap.
        IDistributedMap<String, V, DistributedOperationException> map = getMap(valueName, serializer);
        return (IDistributedValue) new MapBasedDistributedValue(map);
    }

    @Override
    public IDistributedSignal<DistributedOperationException> getSignal(String signalName)
            throws DistributedOperationException {
        return createDistributedObject(signalName,
                new ICreator<IDistributedSignal<DistributedOperationException>>() {
                    @Override
                    public IDistributedSignal<DistributedOperationException> create(ObjectGrid grid,
                            String cacheName) throws DistributedOperationException {
                        return new DistributedSignal(grid, cacheName);
                    }
                });
    }

    @Override
    public void shutdown() {
    }

}
