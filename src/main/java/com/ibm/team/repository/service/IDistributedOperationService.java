package com.ibm.team.repository.service;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Service for managing distributed maps and signals.
 * 
 */
public interface IDistributedOperationService {

    /**
     * A distributed map.
     * 
     * 
     * @param <K>
     *            The type of key
     * @param <V>
     *            The type of value
     */
    public static interface IDistributedMap<K, V> extends
			com.ibm.team.jfs.app.distributed.IDistributedMap<K, V, TeamRepositoryException> {
    }

    /**
     * A distributed signal
     * 
     * 
     */
    public static interface IDistributedSignal extends
			com.ibm.team.jfs.app.distributed.IDistributedSignal<TeamRepositoryException> {
    }

    /**
     * A distributed value holder.
     * 
     * @param <V>
     *            The type of value
     */
    public static interface IDistributedValue<V> extends 
            com.ibm.team.jfs.app.distributed.IDistributedValue<V, TeamRepositoryException> {
}
    /**
     * Retrieve a distributed between KEY and VALUE mapping having the given
     * name. If the map doesn't currently exist, an empty map is created.
     * 
     * If nodes being clustered, the map contents will be transported between
     * node instances if needed and ensure that changes to the map are seen by
     * all participating nodes.
     * 
     * @param name
     *            The name of the map to retrieve or create
     * @param keySerializer
     *            The serializer used to transform each KEY value into its string form
     * @param valueSerializer
     *            The serializer used to transform each VALUE value into its
     *            binary form
     * @return The map, never <code>null</code>
     * @throws TeamRepositoryException
     *             on any problem retrieving the map.
     */
	public <K, V> IDistributedMap<K, V> getMap(String name,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<K, String> keySerializer,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
			throws TeamRepositoryException;

    /**
     * Retrieve a distributed map having the given name. If the map doesn't
     * currently exist, an empty map is created.
     * 
     * If nodes being clustered, the map contents will be transported between
     * node instances if needed and ensure that changes to the map are seen by
     * all participating nodes.
     * 
     * @param name
     *            The name of the map to retrieve or create
     * @param valueSerializer
     *            The serializer used to transform each VALUE value into its
     *            binary form
     * @return The map, never <code>null</code>
     * @throws TeamRepositoryException
     *             on any problem retrieving the map.
     */
	public <V> IDistributedMap<String, V> getStringKeyedMap(String name,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
			throws TeamRepositoryException;

    /**
     * Retrieve a value holder having the given name.
     * 
     * If nodes being clustered, the map contents will be transported between
     * node instances if needed and ensure that changes to the map are seen by
     * all participating nodes.
     * 
     * @param name
     *            The name of the map to retrieve or create
     * 
     * @param valueSerializer
     *            The serializer used to transform each VALUE value into its
     *            binary form
     * @return The map, never <code>null</code>
     * @throws TeamRepositoryException
     *             on any problem retrieving the map.
     */
	public <V> IDistributedValue<V> getValueHolder(String name,
			com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer<V, byte[]> valueSerializer)
    throws TeamRepositoryException;

    /**
     * Retrieve a signal having the given name.
     * 
     * @param name
     *            The name of the signal to retrieve. Currently there is no
     *            serialization support for the name, so best to restict it too
     *            a simple string.
     * @return The map, never <code>null</code>
     * @throws TeamRepositoryException
     *             on any problem retrieving the signal.
     */
    public IDistributedSignal getSignal(String name) throws TeamRepositoryException;

    /**
     * Does the current environment support distribution?
     * 
     * @return <code>true</code> if the current environment supports data
     *         sharing/distributing between node instances, <code>false</code>
     *         if values retrieved will only work in a single node
     *         environment.
     */
	public boolean isInCluster();

    /**
     * @return a human readable node-id, or <code>null</code> if not in a
     *         cluster or the id is not known
     */
	public String humanReadableNodeId();

}
