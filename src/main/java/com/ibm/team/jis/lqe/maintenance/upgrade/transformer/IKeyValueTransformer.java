package com.ibm.team.jis.lqe.maintenance.upgrade.transformer;

import java.io.ByteArrayInputStream;

/**
 * Turns a key-value pair of an older store layout into the pair of the newer one, while an upgrade
 * copies a store's table. Both transforms are given the pair's original key.
 */
public interface IKeyValueTransformer {

	/**
	 * @param nodeId the id of the node the pair belongs to ("" for pairs of no node)
	 * @param name the name of the store the pair is copied from
	 * @param key the original key of the pair
	 * @return the key of the pair in the newer layout
	 * @throws TransformException when the key cannot be transformed
	 */
	public String transformKey(String nodeId, String name, String key) throws TransformException;

	/**
	 * @param nodeId the id of the node the pair belongs to ("" for pairs of no node)
	 * @param name the name of the store the pair is copied from
	 * @param key the original key of the pair
	 * @param value the original value of the pair
	 * @return the value of the pair in the newer layout
	 * @throws TransformException when the value cannot be transformed
	 */
	public byte[] transformValue(String nodeId, String name, String key, ByteArrayInputStream value) throws TransformException;
}
