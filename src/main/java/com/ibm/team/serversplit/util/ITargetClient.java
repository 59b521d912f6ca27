package com.ibm.team.serversplit.util;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Content;
import com.ibm.team.serversplit.common.dto.ItemDTO;
import com.ibm.team.serversplit.common.dto.ServerSplitRestResourceBeans;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Calls made against the target server; each failure surfaces as TeamRepositoryException.
 */
public interface ITargetClient {
	/**
	 * Copy ItemDTOs to the server
	 * 
	 * @throws TeamRepositoryException
	 */
	public ServerSplitRestResourceBeans.Status copyItems(List<ItemDTO> itemDTOs) throws TeamRepositoryException;

	/**
	 * copy list of <code>Content</code> items to server
	 * 
	 * @throws TeamRepositoryException
	 */
	public ServerSplitRestResourceBeans.Status copyContents(List<Content> contents, IItemType contentType) throws TeamRepositoryException;

	/**
	 * Set the PLE activation key on the server
	 * 
	 * @throws TeamRepositoryException
	 */
	public ServerSplitRestResourceBeans.Status setPLEActivationKey() throws TeamRepositoryException;

	/**
	 * Cause fix up of links
	 * 
	 * @throws TeamRepositoryException
	 */
	public ServerSplitRestResourceBeans.Status linkFix() throws TeamRepositoryException;

	/**
	 * Retrieve component versions
	 * 
	 * @throws TeamRepositoryException
	 */
	public Map<String, String> getComponentVersions() throws TeamRepositoryException;

	/**
	 * Ask whether the server is active
	 * 
	 * @throws TeamRepositoryException
	 */
	public Boolean isServerActive() throws TeamRepositoryException;

	/**
	 * A set, so each uuid is passed at most once per call.
	 */
	public ServerSplitRestResourceBeans.Status copyContextDetails(Set<String> uuids) throws TeamRepositoryException;

	public ServerSplitRestResourceBeans.Status copyVersionTables(List<String> tables, IItemType type) throws TeamRepositoryException;
}
