package com.ibm.team.connector.scm.importer.basecc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;

import javax.wvcm.WvcmException;

/**
 * Walks a TreeNode graph with explicit stacks rather than recursion, so deep version histories do
 * not grow the call stack.
 */
public class Traverser<T> {
	
	private static final String FILTERING_OUT_VERSION_WITH_LABEL ="filtering out version: {0}"; //$NON-NLS-1$

	/**
	 * Traverse the graph depth first, visiting a node before any of its
	 * children. A child that has more than one predecessor is not visited
	 * from here; instead the current node is removed from its parents.
	 * Afterwards the graph is checked for cyclic merges, and if any are found
	 * the remaining nodes are visited along primary links and a
	 * CycleInGraphException is thrown.
	 * 
	 * @param visitor
	 * @param rootNode
	 * @throws WvcmException
	 */
	public void traverseInDependencyOrder(TreeNode.ITreeNodeVisitor<T> visitor, TreeNode<T> rootNode) throws WvcmException {
		Stack<TreeNode<T>> stack = new Stack<TreeNode<T>>();
		stack.push(rootNode);
		rootNode.depth = 0;
		TreeNode<T> node = null;
		while (!stack.isEmpty()) {
			node = stack.pop();
			visitor.visit(node, node.depth);
			node.isVisited = true;
			List<TreeNode<T>> children = node.successors();
			// Children are pushed in reverse so that the first successor is popped, and visited,
			// first.
			for (int i = children.size() - 1; i >= 0; i--) {
				TreeNode<T> child = children.get(i);
				// A child with several parents is pushed only by the last parent to reach it,
				// after the others have removed themselves from its list. A merge node is
				// therefore visited after all of its parents, and nodes on a cycle never get down
				// to one parent and stay unvisited.
				if (child.predecessors().size() == 1) {
					child.depth = node.depth + 1;
					stack.push(child);
				}else{
					//if child has merge parent, remove node from child's predecessors(parents)
					//The removed parent of child should be recovered in  method 'detectCyclicMergeLinks' 
					//if node is not merge parent but cycle parent of child.
					child.removeParent(node);
				}
			}
		}

		// Must run after the first pass: it restores the parents removed above and relies on the
		// isVisited flags set there.
		List<TreeEdges<T>> cycleMerges = detectCyclicMergeLinks(rootNode);
		if(!cycleMerges.isEmpty()){
			StringBuffer sb = new StringBuffer();
			
			for(TreeEdges<T> cycleMerge : cycleMerges){
				sb.append("{");
				for(TreeEdge<T> edge : cycleMerge.edges){
					sb.append("[");sb.append(edge.from.label);sb.append("]");sb.append("->");sb.append("[");sb.append(edge.to.label);sb.append("]");sb.append(",");
				}
				// Drops the comma after the last edge of this cycle; line 63 drops the comma after
				// the last cycle.
				sb.deleteCharAt(sb.length()-1);
				sb.append("},");
			}
			sb.deleteCharAt(sb.length()-1);
			
			// Visits, along primary links, the nodes the first pass left unvisited, so the visitor
			// has seen every node before the exception is thrown.
			traverseUnvisitedByIgnoringMergeHLink(visitor, rootNode);
			
			throw new CycleInGraphException(sb.toString(), cycleMerges.size(), WvcmException.ReasonCode.FORBIDDEN, null);
		}
	}
	/**
	 * Follows only links where the node is the child's primary predecessor, so merge links are
	 * ignored and depth is the depth in the primary tree. Already visited nodes are not visited
	 * again, but their children are still explored.
	 */
	void traverseUnvisitedByIgnoringMergeHLink(TreeNode.ITreeNodeVisitor<T> visitor, TreeNode<T> rootNode) throws WvcmException {
		Stack<TreeNode<T>> stack = new Stack<TreeNode<T>>();
		stack.push(rootNode);
		rootNode.depth = 0;
		TreeNode<T> node = null;
		while (!stack.isEmpty()) {
			node = stack.pop();
			if (!node.isVisited) {
				visitor.visit(node, node.depth);
				node.isVisited = true;
			}
			List<TreeNode<T>> children = node.successors();
			for (int i = children.size() - 1; i >= 0; i--) {
				TreeNode<T> child = children.get(i);
				if (node.equals(child.primaryPredecessor)) {
					child.depth = node.depth + 1;
					stack.push(child);
				}
			}
		}
	}
	
	/**
	 * Walks the graph once per node, restoring parents and passing a list of merge links down each
	 * path. A merge link whose source turns up below its target closes a cycle. Each cycle found
	 * is returned as the list of merge edges that form it.
	 */
	private List<TreeEdges<T>> detectCyclicMergeLinks(TreeNode<T> rootNode) throws WvcmException{
		List<TreeEdges<T>> cycleMerges = new ArrayList<TreeEdges<T>>();
		
		Stack<TreeNode<T>> stack = new Stack<TreeNode<T>>();
		stack.push(rootNode);
		rootNode.depth = 0;
		TreeNode<T> node = null;
		
		while (!stack.isEmpty()) {
			node = stack.pop();
			// A node reachable by several paths is checked only once.
			if(node.isCycleChecked){
				continue;
			}
			node.isCycleChecked = true;
			// Undoes the removeParent calls of the first pass, so that getMergeParents sees every
			// parent.
			node.restoreParents();
			
			List<TreeEdge<T>> backMergeCandidates = node.backMergeCandidates;
			
			if(node.isVisited){
				//Node was already visited in dependency order: only follow primary links onward
				List<TreeNode<T>> children = node.successors();
				for (int i = children.size() - 1; i >= 0; i--) {
					TreeNode<T> child = children.get(i);
					if (node.equals(child.primaryPredecessor) && 
						!child.isCycleChecked) {
						child.tracedFrom = node;
						// The parent's list is handed on by reference, so a removal at line 150
						// affects every node that shares it.
						child.backMergeCandidates = backMergeCandidates;
						stack.push(child);
					}
				}
				continue;
			}
			
			if(!backMergeCandidates.isEmpty()){
				// A back merge candidate starting at this node closes a cycle: record it together
				// with the merge links found on the traced path back to its target.
				List<TreeEdge<T>> removedBackMergeCandidates = new ArrayList<TreeEdge<T>>();   
				for(TreeEdge<T> backMergeCandidate: backMergeCandidates){
					if(node.equals(backMergeCandidate.from)){
						TreeNode<T> backMergeTo = backMergeCandidate.to;
						TreeEdges<T> cycleMerge = new TreeEdges<T>();
						cycleMerge.add(backMergeCandidate);
						removedBackMergeCandidates.add(backMergeCandidate);
		                
						// Trace runs from the merge target down to this node through tracedFrom.
						// It is empty if the target is not an ancestor on the traced path.
						List<TreeNode<T>> trace = getTraceBetweenNodes(node, backMergeTo);
						for(int index=0; index < (trace.size()-1); index++){
							TreeNode<T> predecessor = trace.get(index); 
							TreeNode<T> child = trace.get(index+1);
							// Steps that are not primary links are the forward merges that,
							// together with the back merge, make up the cycle.
							if(!predecessor.equals(child.primaryPredecessor))
							{
								TreeEdge<T> forwardMerge = new TreeEdge<T>(predecessor,child);
								cycleMerge.add(forwardMerge);
							}
						}
						cycleMerges.add(cycleMerge);
					}
				}
				if(!removedBackMergeCandidates.isEmpty()){
					backMergeCandidates.removeAll(removedBackMergeCandidates);
				}
			}

			List<TreeEdge<T>> tmpBackMergeCandidates = null;
			List<TreeNode<T>> mergeParents = node.getMergeParents();
			if(mergeParents !=null){
				// Copied so that merge links added here reach only this node's descendants, not
				// its siblings.
				tmpBackMergeCandidates = new ArrayList<TreeEdge<T>>();
				tmpBackMergeCandidates.addAll(backMergeCandidates);
				
				//check for cycle merges caused by cyclic back merge links
				for(TreeNode<T> mergeParent : mergeParents){
					//Here, merge parent means the parent which is not primary predecessor
					if(node.equals(mergeParent)){
						// A node listed as its own merge parent is reported as a one-edge cycle.
						TreeEdges<T> cycleMerge = new TreeEdges<T>();
						cycleMerge.add(new TreeEdge<T>(node, mergeParent));
						cycleMerges.add(cycleMerge);
					}else if(!mergeParent.isCycleChecked){
						//collect merge links from not yet checked parents as back merge candidates
						//for the nodes below this one.
						tmpBackMergeCandidates.add(new TreeEdge(mergeParent, node));
					}
				}
			}else{
				tmpBackMergeCandidates = backMergeCandidates;
			}
			
			List<TreeNode<T>> children = node.successors();
			for (int i = children.size() - 1; i >= 0; i--) {
				TreeNode<T> child = children.get(i);
				if(!child.isCycleChecked){
					child.tracedFrom = node;
					child.backMergeCandidates = tmpBackMergeCandidates;
					stack.push(child);
				}else if (node.equals(child.primaryPredecessor)) {
					//Child was already checked although this node is its primary parent:
					//collect the merge links on the traced path as a cycle
					List<TreeNode<T>> trace = getTraceBetweenNodes(node, child); 
					if(!trace.isEmpty()){
						TreeEdges<T> cycleMerge = new TreeEdges<T>();
						for(int count = 0; count < trace.size()-1; count++){
							TreeNode<T> tmpNode1 = trace.get(count);
							TreeNode<T> tmpNode2 = trace.get(count+1);
							TreeNode<T> parentNode = null;
							TreeNode<T> childNode = null;
							
							// Linked in both directions: the merge direction is the one whose
							// child does not have the other node as primary parent. If neither or
							// both are primary, parentNode stays null.
							if(tmpNode1.successors().contains(tmpNode2) && tmpNode2.successors().contains(tmpNode1)){
								// The nodes are linked both ways: take the direction that is the
								// merge link rather than the primary link.
								if(tmpNode1.equals(tmpNode2.primaryPredecessor) && 
		                			!tmpNode2.equals(tmpNode1.primaryPredecessor)){
									parentNode = tmpNode2;
									childNode = tmpNode1;
								}else if(tmpNode2.equals(tmpNode1.primaryPredecessor) && 
		                				!tmpNode1.equals(tmpNode2.primaryPredecessor)){
									parentNode = tmpNode1;
									childNode = tmpNode2;
								}
							}else if(tmpNode1.successors().contains(tmpNode2)) {
								parentNode = tmpNode1;
								childNode = tmpNode2;
							}else if(tmpNode2.successors().contains(tmpNode1)){
								parentNode = tmpNode2;
								childNode = tmpNode1;
							}else{
								throw new IllegalStateException(String.format("There is no parent-child relations between TreeNode:%s, TreeNode:%s.", tmpNode1.label, tmpNode2.label)); //$NON-NLS-1$
							}
							
							if(!parentNode.equals(childNode.primaryPredecessor)){
								TreeEdge<T> merge = new TreeEdge<T>(parentNode, childNode);
								cycleMerge.add(merge);
								
								// Removed so that the same link is not reported a second time as a
								// back merge further down.
								removeMergeLinkFromCandidateIfItIsBackMerge(merge, tmpBackMergeCandidates);
							}
						}
						cycleMerges.add(cycleMerge);
					}
				}
			}
		}
		return cycleMerges;
	}
    private void removeMergeLinkFromCandidateIfItIsBackMerge(TreeEdge<T> edge, List<TreeEdge<T>> backMergeCandidates){
        TreeEdge<T> target = null;
        for(TreeEdge<T> backMergeCandidate : backMergeCandidates){
            if(edge.from.equals(backMergeCandidate.from)&&
                    edge.to.equals(backMergeCandidate.to)){
                target = backMergeCandidate;
                break;
            }
        }
        if(target !=null){
            backMergeCandidates.remove(target);
        }
    }
	/**
	 * Returns the nodes from startNode down to endNode, found by following tracedFrom upward from
	 * endNode. Returns an empty list if the chain ends before startNode, and throws if a node
	 * repeats.
	 */
	private List<TreeNode<T>> getTraceBetweenNodes(TreeNode<T> endNode, TreeNode<T> startNode){
		List<TreeNode<T>> trace = new ArrayList<TreeNode<T>>();
		trace.add(endNode);
		TreeNode<T> tmpNode = endNode;
		while(!tmpNode.equals(startNode)){
			tmpNode = tmpNode.tracedFrom;
			if(tmpNode == null){
				trace.clear();
				break;
			}else if(trace.contains(tmpNode)){
				throw new IllegalStateException("Failed to detect cyclic merges. Trace includes cycle by mistake."); //$NON-NLS-1$
			}else{
				trace.add(tmpNode);
			}
		}
		
		Collections.reverse(trace);
		
		return trace;
	}
	
	public void traverseFilteredTree(TreeNode.ITreeNodeVisitor<T> visitor, TreeNode<T> rootNode) throws WvcmException{
		Stack<TreeNode<T>> stack = new Stack<TreeNode<T>>();
		
		stack.push(rootNode);
		TreeNode<T> node = null;
		while (!stack.isEmpty()) {
			node = stack.pop();
			List<TreeNode<T>> children = node.successors();
			for (int i = children.size() - 1; i >= 0; i--) {
				TreeNode<T> child = children.get(i);
				if (node.equals(child.primaryPredecessor)) {
					stack.push(child);
				}
			}
			
			visitor.visit(node, node.depth);
			
			if(node.filterOut && !node.equals(rootNode)){
				ImporterUtils.logDebug(FILTERING_OUT_VERSION_WITH_LABEL, node.label);
			}
		}
	}
}
