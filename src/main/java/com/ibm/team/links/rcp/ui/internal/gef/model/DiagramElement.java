/*
 * Serves as the root node of a diagram and indexes its children by the repository item id of their
 * handle. Several nodes may share one item, and each id keeps its nodes in the order they were
 * added, so lookups can return all of them or the latest one.
 */
package com.ibm.team.links.rcp.ui.internal.gef.model;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;

public class DiagramElement extends NodeElement {

	private ArrayList<IItemHandle> fUniqueItemHandles = new ArrayList<IItemHandle>();
	private HashMap<UUID, ArrayList<NodeElement>> fItemUuidToNodeElementsMap = new HashMap<UUID, ArrayList<NodeElement>>();

	public DiagramElement() {
		super();
	}

	/**
	 * Both addChild overloads end up here, because the one-argument form delegates with index -1.
	 * The child must carry an item handle, and only the first node seen for an id records its
	 * handle as unique.
	 */
	@Override
	public void addChild(NodeElement child, int index) {
		super.addChild(child, index);
		IItemHandle itemHandle = child.getItemHandle();
		UUID key = itemHandle.getItemId();
		ArrayList<NodeElement> nodeElements = fItemUuidToNodeElementsMap.get(key);
		if (nodeElements == null) {
			nodeElements = new ArrayList<NodeElement>();
			fItemUuidToNodeElementsMap.put(key, nodeElements);
			fUniqueItemHandles.add(itemHandle);
		}
		nodeElements.add(child);
	}

	public ArrayList<NodeElement> getNodeElements(UUID itemId) {
		// Returns null for an id that has never been added.
		return fItemUuidToNodeElementsMap.get(itemId);
	}

	public NodeElement getNewestNodeElement(UUID itemId) {
		NodeElement newestNodeElement = null;
		ArrayList<NodeElement> nodeElements = fItemUuidToNodeElementsMap.get(itemId);
		if (nodeElements != null && nodeElements.size() > 0) {
			// Newest means the last one added for this id, whatever its position in the child
			// list.
			newestNodeElement = nodeElements.get(nodeElements.size() - 1);
		}
		return newestNodeElement;
	}

	public IItemHandle[] getAllUniqueNodeElementItemHandles() {
		return fUniqueItemHandles.toArray(new IItemHandle[fUniqueItemHandles.size()]);
	}

}
