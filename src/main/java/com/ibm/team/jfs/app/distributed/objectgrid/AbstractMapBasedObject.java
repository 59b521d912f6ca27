/*
 * Holds the grid, map name and value serializer shared by grid-backed objects. It gives subclasses
 * a session, the named map within that session, and a lookup that deserializes stored bytes.
 * Subclasses must begin and commit the session themselves, around calls to getMap and get.
 */
package com.ibm.team.jfs.app.distributed.objectgrid;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.websphere.objectgrid.ObjectGrid;
import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.ObjectMap;
import com.ibm.websphere.objectgrid.Session;

public class AbstractMapBasedObject<V> {

    private final ObjectGrid grid;
    private final String mapName;
    private final IDistributedMap.Serializer<V, byte[]> valueSerializer;

    AbstractMapBasedObject(ObjectGrid grid, String mapName, IDistributedMap.Serializer<V, byte[]> valueSerializer) {
        this.grid = grid;
        this.mapName = mapName;
        this.valueSerializer = valueSerializer;
    }

    protected Session getSession() throws ObjectGridException {
        Session session = grid.getSession();
        // Each call gets a new session from the grid and sets isolation level 2 on it before
        // returning it.
        session.setTransactionIsolation(2);
        return session;
    }

    protected ObjectMap getMap(Session session) throws ObjectGridException {
        return session.getMap(mapName);
    }

    protected V get(ObjectMap map, String keyString, boolean forUpdate)
            throws DistributedOperationException {
        try {
            // The forUpdate flag picks getForUpdate over get. An absent key returns null without
            // calling the deserializer, so a null result cannot tell an absent key from a
            // deserializer that returned null.
            byte[] valueBytes = (byte[]) (forUpdate ? map.getForUpdate(keyString) : map.get(keyString));
            if (valueBytes == null)
                return null;
            return valueSerializer.deserialize(valueBytes);
        } catch (ObjectGridException e) {
            throw new DistributedOperationException(e);
        }
    }

    public void destroy() {
    }

    protected IDistributedMap.Serializer<V, byte[]> getValueSerializer() {
        return valueSerializer;
    }

    protected String getMapName() {
        return mapName;
    }

}
