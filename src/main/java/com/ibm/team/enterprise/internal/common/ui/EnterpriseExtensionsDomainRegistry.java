package com.ibm.team.enterprise.internal.common.ui;

import com.ibm.team.enterprise.common.ui.IEnterpriseExtensionsNode;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.DomainSubtreeRoot;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

/**
 * This class is responsible for maintaining, per project area, the nodes which will be used to build the domain tree.
 */
public class EnterpriseExtensionsDomainRegistry{
	
	private static EnterpriseExtensionsDomainRegistry instance;
	/**
	 * Keyed by project area item id, then by parent pathId. Each list holds that parent's child
	 * nodes in extension registry order.
	 */
	private Map<UUID,Map<String,List<IEnterpriseExtensionsNode>>> uuidChildrenNodeMap;
	/**
	 * Records the handle behind each cached id. A handle is only added here when its node map is
	 * first built.
	 */
	private Map<UUID,IProjectAreaHandle> uuidProjectAreaMap;
	/**
	 * One listener is created with the singleton and is shared by every caller of
	 * getArchivefilterListener.
	 */
	private final EnterpriseExtensionsArchiveFilterListener archivefilterListener = new EnterpriseExtensionsArchiveFilterListener();
	/**
	 * Constructor
	 */
	private EnterpriseExtensionsDomainRegistry() {
		initialize();
	}
	
	/**
	 * Returns an instance of this class.
	 * 
	 * @return an instance of this class.
	 */
	public static EnterpriseExtensionsDomainRegistry getInstance() {
		if (instance == null) {
			instance = new EnterpriseExtensionsDomainRegistry();
		}

		return instance;

	}
	
	/**
	 * Initialize
	 */
	private void initialize(){
		uuidChildrenNodeMap = new HashMap<UUID,Map<String,List<IEnterpriseExtensionsNode>>>();
		uuidProjectAreaMap = new HashMap<UUID,IProjectAreaHandle>();
	}
	
	/**
	 * Checks to see if an entry associated with the specified UUID exists in the UUID and children nodes
	 * map. If it doesn't exist, iterate through the list of extension points and add them to a list and
	 * then add this list to the map.
	 *  
	 * @param projectAreaHandle project area handle
	 * @param domainSubtreeRoot domain subtree root
	 */
	private void initializeProjectAreaChildrenNodesList(IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot domainSubtreeRoot){
		UUID uuid = projectAreaHandle.getItemId();
		// The map is built once per project area. Later calls reuse the cached nodes even if they
		// pass a different domainSubtreeRoot, so the first root passed stays until
		// clearChildrenNodes drops the entry.
		boolean hasUUID =  uuidChildrenNodeMap.containsKey(uuid);
		
		if(!hasUUID){
			// Build the map
			Map<String,List<IEnterpriseExtensionsNode>> tempMap = new HashMap<String,List<IEnterpriseExtensionsNode>>();
			initializeMap(tempMap, projectAreaHandle, domainSubtreeRoot);
			
			// Keep track of the children nodes map associated with this project area uuid
			uuidChildrenNodeMap.put(uuid, tempMap);
			
			// Keep track the project area associated with this project area uuid
			uuidProjectAreaMap.put(uuid, projectAreaHandle);
		}
	}
	
	/**
	 * Builds a map of parent nodes and their children nodes by iterating over the extension points and storing
	 * each node in the map. The key will be the pathId of the parent node and the value will be the list of
	 * children nodes for the parent. This method will only include visible nodes.
	 * 
	 * @param parentIdChildrenNodeMap map of parent path ID and children nodes
	 * @param projectAreaHandle project area handle
	 * @param domainSubtreeRoot domain subtree root
	 */
	private void initializeMap(Map<String,List<IEnterpriseExtensionsNode>> parentIdChildrenNodeMap, IProjectAreaHandle projectAreaHandle, DomainSubtreeRoot domainSubtreeRoot){
		initializeMap(parentIdChildrenNodeMap, projectAreaHandle, true, domainSubtreeRoot);
	}
	
	/**
	 * Builds a map of parent nodes and their children nodes by iterating over the extension points and storing
	 * each node in the map. The key will be the pathId of the parent node and the value will be the list of
	 * children nodes for the parent. The boolean indicates whether this method should check the nodes' visibility.
	 * 
	 * @param parentIdChildrenNodeMap map of parent path ID and children nodes
	 * @param projectAreaHandle project area handle
	 * @param checkVisibility boolean to determine whether visibility will be checked 
	 * @param domainSubtreeRoot domain subtree root
	 */
	private void initializeMap(Map<String,List<IEnterpriseExtensionsNode>> parentIdChildrenNodeMap, IProjectAreaHandle projectAreaHandle, boolean checkVisibility, DomainSubtreeRoot domainSubtreeRoot){

		IExtensionRegistry reg = Platform.getExtensionRegistry();
		// Every registered element is instantiated again on each build, so node instances are
		// never shared between project areas or between rebuilds.
		IConfigurationElement[] conf = reg.getConfigurationElementsFor("com.ibm.team.enterprise.common.ui.enterpriseExtensionsNode"); //$NON-NLS-1$
		
		for (int i=0; i<conf.length; i++) {
			
			IConfigurationElement currentConf = conf[i];
			try {
				
				// A CoreException from one element is printed and only that element is skipped.
				// Created objects that do not implement IEnterpriseExtensionsNode are ignored
				// without notice.
				Object obj = currentConf.createExecutableExtension("class"); //$NON-NLS-1$
				
				if(obj instanceof IEnterpriseExtensionsNode){
					IEnterpriseExtensionsNode currentNode = (IEnterpriseExtensionsNode)obj;
					
					// Project area and subtree root are set before isVisible is asked, so a node's
					// visibility can depend on them.
					currentNode.setProjectAreaHandle(projectAreaHandle);
					currentNode.setDomainSubtreeRoot(domainSubtreeRoot);
					
					// Determine whether to check the visibility of the node
					boolean isVisible = true;
					if(checkVisibility){
						isVisible = currentNode.isVisible();
					}
					
					if(isVisible){
						// Populate node
						currentNode.setId(currentConf.getAttribute("id")); //$NON-NLS-1$
						// Each extension must declare pathId. A null value fails in
						// getParentPathId with a NullPointerException, which the CoreException
						// handler does not catch.
						String pathId = currentConf.getAttribute("pathId"); //$NON-NLS-1$
						currentNode.setPathId(pathId);
						
						// Retrieve the parent path Id from the node
						String parentPathId = getParentPathId(pathId);

						// Check to see if a list has already been mapped to this parent path id. 
						boolean hasParentPathId = parentIdChildrenNodeMap.containsKey(parentPathId);
						// Siblings share one list. For example, "a/b" and "a/c" are both appended
						// to the list stored under "a".
						List<IEnterpriseExtensionsNode> childrenNodesList = null;
						if(hasParentPathId){
							// Has parent path Id so retrieve the list
							childrenNodesList = parentIdChildrenNodeMap.get(parentPathId);
						}else{
							// Node does not have parent path Id so create a list and add node to it
							childrenNodesList = new ArrayList<IEnterpriseExtensionsNode>();

							// Map the parent path ID to the new list that will store its children
							parentIdChildrenNodeMap.put(parentPathId, childrenNodesList);
						}

						// Add the node to the list of children nodes
						childrenNodesList.add(currentNode);
					}
				}
			} catch(CoreException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns a boolean whether the specified project area has children nodes that are associated with
	 * the specified parent node.
	 *   
	 * @param projectAreaHandle project area handle
	 * @param parentNode parent node
	 * @param domainSubtreeRoot domain subtree root
	 * 
	 * @return a boolean whether the specified project area has children nodes
	 */
	public boolean hasChildrenNodes(IProjectAreaHandle projectAreaHandle, IEnterpriseExtensionsNode parentNode, DomainSubtreeRoot domainSubtreeRoot){
		return hasChildrenNodes(projectAreaHandle, parentNode.getPathId(), domainSubtreeRoot);
	}
	
	/**
	 * Returns a boolean whether the specified project area has children nodes that are associated with
	 * a parent node with the specified pathId. If the project area is not registered yet, a temporary map
	 * is built without checking the nodes' visibility.
	 *   
	 * @param projectAreaHandle project area handle
	 * @param pathId path ID of the parent node
	 * @param domainSubtreeRoot domain subtree root
	 * 
	 * @return a boolean whether the specified project area has children nodes
	 */
	public boolean hasChildrenNodes(IProjectAreaHandle projectAreaHandle, String pathId, DomainSubtreeRoot domainSubtreeRoot){
		
		Map<String,List<IEnterpriseExtensionsNode>> tempMap = null;
		
		UUID uuid = projectAreaHandle.getItemId();
		boolean hasUUID = uuidChildrenNodeMap.containsKey(uuid);
		if(hasUUID){
			// Retrieve the map
			tempMap = uuidChildrenNodeMap.get(uuid);
		}else{
			// Build the map
			tempMap = new HashMap<String,List<IEnterpriseExtensionsNode>>();
			// For an area that is not yet cached, the map is built without visibility checks and
			// is not stored. Hidden nodes therefore count here, and the map is rebuilt on every
			// call until getChildrenNodes caches the area.
			initializeMap(tempMap, projectAreaHandle, false, domainSubtreeRoot);
		}
		
		if(tempMap != null){
			// A list is only created when a node is added to it, so stored lists are never empty;
			// the null and size checks are only guards.
			boolean hasParentPathId = tempMap.containsKey(pathId);
			if(hasParentPathId){
				List<IEnterpriseExtensionsNode> childrenNodesList = tempMap.get(pathId);
				if(childrenNodesList != null){
					int numOfChildren = childrenNodesList.size();
					if(numOfChildren > 0){
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Gets a list of Enterprise Extension nodes that are children node of the specified parent node.
	 * 
	 * @param projectAreaHandle project area handle
	 * @param parentNode parent node
	 * @param domainSubtreeRoot domain subtree root
	 * 
	 * @return list of Enterprise Extensions
	 */
	public Iterator<IEnterpriseExtensionsNode> getChildrenNodes(IProjectAreaHandle projectAreaHandle, IEnterpriseExtensionsNode parentNode, DomainSubtreeRoot domainSubtreeRoot){
		return getChildrenNodes(projectAreaHandle, parentNode.getPathId(), domainSubtreeRoot);
	}
	
	/**
	 * Gets a list of Enterprise Extension nodes that are children node of a specified pathId. The
	 * domain subtree root is assigned to the nodes when the project area's map is first built.
	 * 
	 * @param projectAreaHandle project area handle
	 * @param pathId pathId of the parent node
	 * @param domainSubtreeRoot domain subtree root
	 * 
	 * @return list of Enterprise Extensions
	 */
	public Iterator<IEnterpriseExtensionsNode> getChildrenNodes(IProjectAreaHandle projectAreaHandle, String pathId, DomainSubtreeRoot domainSubtreeRoot){
		
		// Update the map
		initializeProjectAreaChildrenNodesList(projectAreaHandle, domainSubtreeRoot);
		
		Map<String,List<IEnterpriseExtensionsNode>> tempMap;
		
		// initializeProjectAreaChildrenNodesList always stores an entry for this id, so this check
		// always passes here.
		boolean hasUUID =  uuidChildrenNodeMap.containsKey(projectAreaHandle.getItemId());
		
		if(hasUUID){
			tempMap = uuidChildrenNodeMap.get(projectAreaHandle.getItemId());
			
			if(tempMap != null){
				boolean hasParentPathId = tempMap.containsKey(pathId);
				if(hasParentPathId){
					List<IEnterpriseExtensionsNode> childrenNodesList = tempMap.get(pathId);
					if(childrenNodesList != null){
						int numOfChildren = childrenNodesList.size();
						if(numOfChildren > 0){
							// The iterator runs over the cached list itself, so removing through
							// it changes the registry's stored children.
							return childrenNodesList.iterator();
						}
					}
				}
			}
		}
		
		// No children nodes so return an empty list iterator
		List<IEnterpriseExtensionsNode> childrenNodesList = new ArrayList<IEnterpriseExtensionsNode>();
		return childrenNodesList.iterator();
	}
	
	/**
	 * Gets the enterprise extension nodes correlated to the passed-in path id
	 * @param projArea project area
	 * @param pathId path ID of the node
	 * @return the matching node, or null if none is found
	 */
	public IEnterpriseExtensionsNode getEnterpriseExtensionsNode(IProjectAreaHandle projArea, String pathId){
		// Searches the siblings under the parent path for an exact pathId match. For example,
		// "a/b/c" is searched among the children of "a/b". If this call is the first to cache the
		// area, its nodes get a null subtree root.
		Iterator<IEnterpriseExtensionsNode> iterator = getChildrenNodes(projArea, getParentPathId(pathId), null);
		IEnterpriseExtensionsNode parentNode = null;
		IEnterpriseExtensionsNode nextNode = null;
		
		while(parentNode == null && iterator.hasNext()){
			nextNode = iterator.next();
			if(nextNode.getPathId().equals(pathId)){
				return nextNode;
			}
		}
		
		return null;
	}
	
	/**
	 * Gets the enterprise extensions node correlated to the passed-in node type in the domain tree
	 * @param projArea project area
	 * @param nodeType node type
	 * @return enterprise extensions node
	 */
	public IEnterpriseExtensionsNode getEnterpriseExtensionsNode(IProjectAreaHandle projArea, IEnterpriseExtensionsNode nodeType){
		// Only top-level nodes are searched. Matching uses the exact runtime class, so an instance
		// of a subclass does not match.
		Iterator<IEnterpriseExtensionsNode> iterator = getChildrenNodes(projArea, "EnterpriseExtensions", null); //$NON-NLS-1$
		IEnterpriseExtensionsNode parentNode = null;
		IEnterpriseExtensionsNode nextNode = null;
		
		while(parentNode == null && iterator.hasNext()){
			nextNode = iterator.next();
			if(nextNode.getClass() == nodeType.getClass()){
				return nextNode;
			}
		}
		return null;
	}
	
	/**
	 * Gets the parent path Id of the specified path Id. This assumes that the separator used
	 * between node id's is forward slash.
	 * 
	 * @param pathId path ID
	 * @return the parent path Id of the specified path Id
	 */
	private String getParentPathId(String pathId){

		// Find last index of forward slash
		int separatorIndex = pathId.lastIndexOf('/');
		
		// Store upto the last separator of pathId
		String parentPathId = null;
		// Ids without a slash hang under the fixed root key. For example, "build" maps to
		// "EnterpriseExtensions", "build/defs" maps to "build", and "a/" maps to "a".
		if(separatorIndex == -1){
			parentPathId = "EnterpriseExtensions"; //$NON-NLS-1$
		}else{
			parentPathId = pathId.substring(0, separatorIndex);
		}
		return parentPathId;
	}
	
	/**
	 * Clears the children nodes map of the specified project area.
	 * 
	 * @param projectAreaHandle
	 *            project area handle
	 */
	public void clearChildrenNodes(IProjectAreaHandle projectAreaHandle) {
		// Only the node map is dropped; the next getChildrenNodes call rebuilds it with fresh
		// instances. The handle stays in uuidProjectAreaMap and is still returned by
		// getAllProjectAreaUUIDs.
		uuidChildrenNodeMap.remove(projectAreaHandle.getItemId());
	}
	
	/**
	 * Gets all the project area handles
	 * @return all the project area handles
	 */
	public Iterator<IProjectAreaHandle> getAllProjectAreaUUIDs(){
		// Iterates over the map's values view in HashMap order, which is unspecified.
		return uuidProjectAreaMap.values().iterator();
	}

	/**
	 * Get the archive filter listener
	 * @return the archive filter listener
	 */
	public EnterpriseExtensionsArchiveFilterListener getArchivefilterListener() {
		return archivefilterListener;
	}
}
