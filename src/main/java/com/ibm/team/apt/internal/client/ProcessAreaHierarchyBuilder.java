/*
 * Builds a process area tree from a flat list of infos that name their parent handles. The
 * constructor first indexes every info by its process area handle, then creates a node for each. A
 * child's parent node is created first, recursively, and memoized in fProcessArea2Node, so each
 * info gets exactly one node whatever the list order.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.common.ProcessAreaInfo;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.Node;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProcessAreaHierarchyBuilder {

	private ItemMap<IProcessAreaHandle, ProcessAreaInfo> fProcessArea2Info;
	private Map<ProcessAreaInfo, Node<IProcessArea>> fProcessArea2Node;
	private Node<IProcessArea> fRoot;
	
	public ProcessAreaHierarchyBuilder(List<ProcessAreaInfo> processAreaInfos) {
		fProcessArea2Info = new ItemHashMap<IProcessAreaHandle, ProcessAreaInfo>();
		fProcessArea2Node = new HashMap<ProcessAreaInfo, Node<IProcessArea>>();
		for(ProcessAreaInfo info : processAreaInfos) {
			fProcessArea2Info.put(info.getProcessArea(), info);
		}
		for(ProcessAreaInfo info : processAreaInfos) {
			makeNode(info);
		}
	}
	
	public Node<IProcessArea> getRoot() {
		return fRoot;
	}
	
	private Node<IProcessArea> makeNode(ProcessAreaInfo info) {
		Node<IProcessArea> result = fProcessArea2Node.get(info);
		if (result != null) {
			return result;
		}
		Node<IProcessArea> parentNode = getParentNode(info);
		// An info with no parent, or whose parent is not in the list, becomes a root. fRoot keeps
		// the last such node, so with roots A then B, getRoot returns B's node.
		if (parentNode == null) {
			result = new Node<IProcessArea>(null, info.getProcessArea());
			fRoot = result;
		} else {
			result = new Node<IProcessArea>(parentNode, info.getProcessArea());
			parentNode.getChildren().add(result);
		}
		fProcessArea2Node.put(info, result);
		return result;
	}
	
	private Node<IProcessArea> getParentNode(ProcessAreaInfo info) {
		if (info.getParent() == null) {
			return null;
		}
		ProcessAreaInfo parentInfo = fProcessArea2Info.get(info.getParent());
		if (parentInfo == null) {
			return null;
		}
		// Reuses an already built parent node; otherwise builds it now, which also links it under
		// its own parent.
		Node<IProcessArea> result = fProcessArea2Node.get(parentInfo);
		if (result != null) {
			return result;
		}
		return makeNode(parentInfo);
	}
}
