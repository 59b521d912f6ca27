/*
 * Represents a node of a version graph in which a node may have several parents. The first entry
 * of the predecessor list is the primary parent, and any later entries are merge parents. Nodes
 * carry traversal state that Traverser writes during its walks: visited and cycle-checked flags,
 * depth, trace link and back-merge candidates. Visitors plug into those walks: two print the
 * graph, and UpdateLinksVisitor splices filtered-out nodes out by reattaching their neighbours.
 * print and printTopology run a Traverser with this node as root.
 */
package com.ibm.team.connector.scm.importer.basecc;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.wvcm.WvcmException;

/**
 * Node containing elements taken from a multitree - that is a graph with multiple parents
 */
public class TreeNode<T> {
	T item;
	String label;

	/**
	 * Live parent list. removeParent shrinks it during the dependency-order walk, and
	 * restoreParents later refills it from backupPredecessors.
	 */
	private List<TreeNode<T>> predecessors;
	/**
	 * Copy of the parents made on the first removeParent call only; it stays null until then.
	 */
	private List<TreeNode<T>> backupPredecessors;
	private final List<TreeNode<T>> successors = new ArrayList<TreeNode<T>>();
	/**
	 * Primary parent, kept equal to index 0 of predecessors by the constructor, setParents,
	 * addParentAsPrimary and changeMergeParentToPrimary.
	 */
	TreeNode<T> primaryPredecessor;
	/**
	 * Set once a walk has visited the node, so the fallback walk skips it and cycle detection
	 * follows only primary links onward from it.
	 */
	boolean isVisited = false;
	/**
	 * Marks nodes already popped during cycle detection, so each is examined once.
	 */
	boolean isCycleChecked = false;
	boolean filterOut = false;
	/**
	 * Distance from the walk's root along the links followed; the walker sets it before pushing a
	 * child.
	 */
	int depth;
	/**
	 * Node from which cycle detection reached this one; getTraceBetweenNodes follows these links
	 * backwards to rebuild a path.
	 */
	TreeNode<T> tracedFrom;
	/**
	 * Merge links from parents not yet cycle-checked, handed down by the node that pushed this
	 * one; the same list object can be shared with siblings and with that node.
	 */
	List<TreeEdge<T>> backMergeCandidates = new ArrayList<TreeEdge<T>>();
	
	/**
	 * A String item also becomes the label; for other item types the label stays null.
	 */
	TreeNode(T item) {
	    this(item, null, (item instanceof String) ? (String) item : null);
	}

	/**
	 * The given list is kept rather than copied, so later parent edits change the caller's list.
	 * Its first entry becomes the primary parent.
	 */
	TreeNode(T item, List<TreeNode<T>> predecessors, String label) {
		this.item = item;
		this.predecessors =  predecessors == null ? new ArrayList<TreeNode<T>>() : predecessors;
		if(predecessors !=null && !predecessors.isEmpty()){
			this.primaryPredecessor = predecessors.get(0);
		}
		this.label = label == null && item instanceof String ? (String) item : label;
	}
	
	/**
	 * Adds only the downward link. The caller must also add the parent link, as connect does, or
	 * parentAndChildLinkagesAreValid returns false.
	 */
	void addChild(TreeNode<T> aChild) {
		this.successors.add(aChild);
	}

	void addChildren(List<TreeNode<T>> children) {
		this.successors.addAll(children);
	}
	
	/**
	 * Replaces the list by reference. An empty list leaves the previous primaryPredecessor
	 * unchanged.
	 */
	void setParents(List<TreeNode<T>> parents) {
		this.predecessors = parents;
		if(parents !=null && !parents.isEmpty()){
			this.primaryPredecessor = parents.get(0);
		}
	}

	/**
	 * Only the first call saves a backup, so the backup always holds the parents as they were
	 * before any removal.
	 */
	void removeParent(TreeNode<T> aParent) {
		if(backupPredecessors == null&& predecessors !=null){
			backupPredecessors = new ArrayList<TreeNode<T>>(predecessors);
		}
		this.predecessors.remove(aParent);
	}

	/**
	 * Removes the parent permanently, with no backup and no change to primaryPredecessor;
	 * disconnect clears that field once no parents remain.
	 */
	void deleteParent(TreeNode<T> aParent) {
		this.predecessors.remove(aParent);
	}

	void deleteChild(TreeNode<T> aChild) {
		this.successors.remove(aChild);
	}
	
	
	/**
	 * Inserting at index 0 keeps getMergeParents, which treats every later entry as a merge
	 * parent, in agreement with primaryPredecessor.
	 */
	void addParentAsPrimary(TreeNode<T> primaryPredecessor) {
		this.primaryPredecessor = primaryPredecessor;
		predecessors.add(0, primaryPredecessor);
	}
	/**
	 * primaryPredecessor should be found in predecessors 
	 */
	void changeMergeParentToPrimary(TreeNode<T> primaryPredecessor) {
		this.primaryPredecessor = primaryPredecessor;

		// Moving the entry instead of inserting it keeps each parent listed once. For [A,B]
		// promoting B gives [B,A], so A becomes a merge parent.
		this.predecessors.remove(primaryPredecessor);
		predecessors.add(0, primaryPredecessor);
		
		
	}
	/**
	 * Appends at the end, so the parent counts as a merge parent. primaryPredecessor is not set
	 * even when the list was empty.
	 */
	void addParent(TreeNode<T> aParent) {
		this.predecessors.add(aParent);
		
		
	}
	/**
	 * Undoes every removeParent call. The backup is kept, so origPredecessors still returns it and
	 * later removals do not refresh it.
	 */
	void restoreParents(){
		if(backupPredecessors != null){
			predecessors.clear();
			predecessors.addAll(backupPredecessors);
		}
	}
	
	/**
	 * UpdateLinksVisitor splices out marked nodes, but never the root, even when the root is
	 * marked.
	 */
	public void setFilterOut(boolean filterOut) {
	    this.filterOut = filterOut;
	}

	/**
	 * Returns a live view of the parents after index 0, or null instead of an empty list when
	 * there is at most one parent. For [A,B,C] the result is [B,C].
	 */
	List<TreeNode<T>> getMergeParents(){
		if(predecessors.size() > 1){
			return predecessors.subList(1, predecessors.size());
		}else{
			return null;
		}
	}
	
	/**
	 * Check the parent/child linkages are valid. - That it's parents have the node as a child, and
	 * that it's children have the node as a parent.
	 */
	boolean parentAndChildLinkagesAreValid() {
		// traverse node's parents and check it is in their child list
		// check each of the parents have this node as a child
		boolean thisIsChildOfParent = false;
		boolean thisIsChildOfAllParents = true;
		// Returns false at the first parent whose successor list lacks this node.
		for (TreeNode<T> parent:predecessors()) {
			if (parent.successors().contains(this)) {
				thisIsChildOfParent = true;
			}
			if (!thisIsChildOfParent) {
				thisIsChildOfAllParents = false;
				break;
			}
			thisIsChildOfParent = false;
		}
		if (!thisIsChildOfAllParents) {
			return false;
		}
		
		// traverse node's children - and check each child has this node as a parent
		boolean thisIsParentOfAllChildren = true;
		boolean thisIsParentOftheChild = false;
		// Each child's parent list is searched with equals; one missing back link makes the result
		// false.
		for (TreeNode<T> child:successors()) {
			for (TreeNode<T> parent:child.predecessors()) {
				if (this.equals(parent)) {
					thisIsParentOftheChild = true;
					break;
				}
			}
			if (!thisIsParentOftheChild) {
				thisIsParentOfAllChildren = false;
				break;
			}
			thisIsParentOftheChild = false;
		}
		if (!thisIsParentOfAllChildren) {
			return false;
		}
		
		return true;
	}

	/**
	 * Recursive walk with no visited check. A node reachable by two paths from here is visited
	 * once per path, each time at that path's depth.
	 */
	void traverse(ITreeNodeVisitor<T> visitor, int depth) throws WvcmException {
		visitor.visit(this, depth);
		for (TreeNode<T> child:this.successors()) {
			child.traverse(visitor, depth+1);
		}
	}

	/**
	 * Read-only view; changes go through the package-level methods above.
	 */
	public List<TreeNode<T>> predecessors() {
		return Collections.unmodifiableList(predecessors);
	}
	/**
	 * Gives the parents from before the first removeParent call, or the current list if none was
	 * made.
	 */
	public List<TreeNode<T>> origPredecessors() {
		if(backupPredecessors != null){
			return Collections.unmodifiableList(backupPredecessors);
		}else{
			return predecessors();
		}
	}

	public List<TreeNode<T>> successors() {
		return Collections.unmodifiableList(successors);
	}

	/**
	 * Interface for nodes to call back to a visitor when traversing a tree of TreeNode's
	 */
	public static interface ITreeNodeVisitor<T> {
	    /**
	     * Visits a node in a Simple Ancestry Tree.
	     */
	    void visit(TreeNode<T> node, int level) throws WvcmException;
	}
	
	/**
	 * A node visitor that processes the nodes printing the label of each node
	 */
	public static class PrintNodeVisitor<T> implements ITreeNodeVisitor<T> {
		private final PrintStream printStream;
		public final static String SPACE = String.valueOf(' ');
		public final static String VERTICAL_BAR = String.valueOf('|');
		PrintNodeVisitor(PrintStream printStream) {
			this.printStream = printStream;
		}
		/**
		 * Indents with a bar plus four spaces per level, so depth 2 prints "|", eight spaces, then
		 * "+----label". Depth 0 gets no bar.
		 */
		public void visit(TreeNode<T> node, int depth) throws WvcmException {
			if (depth >0) {
				printStream.append(VERTICAL_BAR);
				int width = 4*depth;
				for (int i = 0; i< width; i++) {
					printStream.append(SPACE);
				}
			}
			printStream.print("+----"); //$NON-NLS-1$
			printStream.print(node.label);
			printStream.println();
		}
	}
	public static class PrintNodeTopologyVisitor<T> implements ITreeNodeVisitor<T> {
		private final PrintStream printStream;
		PrintNodeTopologyVisitor(PrintStream printStream) {
			this.printStream = printStream;
		}
		/**
		 * Prints lines such as "b,predecessors[a,c],successors[d]". The trailing comma is removed
		 * only from a non-empty list, so an empty list shows as "[]".
		 */
		public void visit(TreeNode<T> node, int depth) throws WvcmException {
			
			StringBuffer sb = new StringBuffer();
			sb.append(node.label);
			sb.append(",predecessors[");
			for(TreeNode<T> parent : node.predecessors()){
				sb.append(parent.label);sb.append(",");
			}
			if(!node.predecessors().isEmpty()){
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("]");
			sb.append(",successors[");
			for(TreeNode<T> child : node.successors()){
				sb.append(child.label);sb.append(",");
			}
			if(!node.successors().isEmpty()){
				//delete final comma 
				sb.deleteCharAt(sb.length()-1);
			}
			sb.append("]");
			printStream.print(sb.toString());
			printStream.println();
		}
	}
	
	/**
	 * Splices each node marked filterOut, except the root, out of the graph as it is visited. Its
	 * children are reattached to its primary parent, its merge parents are linked to its primary
	 * children, and the removed nodes are counted.
	 */
	public static class UpdateLinksVisitor<T> implements ITreeNodeVisitor<T> {
	    private final TreeNode<T> rootNode;
	    /**
	     * Count of nodes spliced out; it is only ever incremented.
	     */
	    int theNumberOfFilteredOut;
	    
	    public UpdateLinksVisitor(TreeNode<T> rootNode) {
	        this.rootNode = rootNode;
        }
        
        public void visit(TreeNode<T> node, int depth) throws WvcmException {
            List<TreeNode<T>> children = node.successors();
            List<TreeNode<T>> primarySuccessors = new ArrayList<TreeNode<T>>();
            // Primary children are collected before any relinking, because
            // connectChildrenToPrimaryPredecessor moves them to another primary parent. The list
            // is in reverse successor order.
            for (int i = children.size() - 1; i >= 0; i--) {
                TreeNode<T> child = children.get(i);
                if (node.equals(child.primaryPredecessor)) {
                    primarySuccessors.add(child);
                }
            }
            
            // attach the current node's children to the current node's parent
            if (node.filterOut && !node.equals(rootNode)) {
                // primary successors get the primary parent as their primary parent; other successors
                // get a merge link from it unless it is already their primary ancestor
                connectChildrenToPrimaryPredecessor(node);

                // all merge parent need to connect to primary successor by merge links
                connectMergeParentsToPrimarySuccessors(node, primarySuccessors);
                theNumberOfFilteredOut++;
            }
        }
        
        public int getNumberOfFilteredOut() {
            return theNumberOfFilteredOut;
        }
        
        /**
         * For a removed node N with primary parent P, each child whose primary parent is N gets P
         * as its primary parent. Any other child gets a merge link from P, unless P is already on
         * its primary chain. The link from N is dropped only after reconnecting. The loop iterates
         * over a copy because disconnect edits N's successors.
         */
        private void connectChildrenToPrimaryPredecessor(TreeNode<T> node) {
            List<TreeNode<T>> children = new ArrayList<TreeNode<T>>(node.successors());
            for (int i = children.size() - 1; i >= 0; i--) {
                TreeNode<T> child = children.get(i);
                if (node.equals(child.primaryPredecessor)) {
                    connect(node.primaryPredecessor, child, true);
                } else if (!isPrimaryAncestor(node.primaryPredecessor, child)){
                    connect(node.primaryPredecessor, child, false);
                }
                
                disconnect(node, child);
            }
        }

        /**
         * Each non-primary parent gets a merge link to every former primary child, and every
         * parent loses its link to the node. node.primaryPredecessor becomes null only when the
         * last parent is disconnected, after that parent's check.
         */
        private void connectMergeParentsToPrimarySuccessors(TreeNode<T> node,
                List<TreeNode<T>> primarySuccessors) {
            List<TreeNode<T>> parents = new ArrayList<TreeNode<T>>(node.predecessors());
            for (TreeNode<T> parent : parents) {
                if (!node.primaryPredecessor.equals(parent)) {
                    for (TreeNode<T> primarySuccessor : primarySuccessors) {
                        connect(parent, primarySuccessor, false);
                    }
                }
                disconnect(parent, node);
            }
        }
        
        /**
         * If the nodes are already linked in either direction, nothing is added; a primary request
         * then only moves the parent to index 0. Otherwise both links are added, with the parent
         * placed first when primary and last otherwise.
         */
        private void connect(TreeNode<T> parent, TreeNode<T> child, boolean isPrimary) {
            if (parent.successors().contains(child) || child.predecessors().contains(parent)) {
                if (isPrimary && !parent.equals(child.primaryPredecessor)) {
                    child.changeMergeParentToPrimary(parent);
                }
            } else {
                parent.addChild(child);
                if (isPrimary) {
                    child.addParentAsPrimary(parent);
                } else {
                    child.addParent(parent);
                }
            }
        }
        
        /**
         * Only removes a link that exists in both directions. A child left with no parents gets a
         * null primary parent, which ends the chain walk in isPrimaryAncestor.
         */
        private void disconnect(TreeNode<T> parent, TreeNode<T> child) {
            if (parent.successors().contains(child) && child.predecessors().contains(parent)) {
                parent.deleteChild(child);
                child.deleteParent(parent);
                if(child.predecessors().isEmpty()){
                    child.primaryPredecessor = null;
                }
            }
        }
        
        /**
         * Climbs primary parents from the descendant. For the chain D to C to B to A, asking about
         * B returns true, while a merge-only parent returns false. A node is not its own ancestor.
         */
        private boolean isPrimaryAncestor(TreeNode<T> ancestor, TreeNode<T> descendant) {
            if (ancestor.equals(descendant)) {
                return false;
            }
            
            TreeNode<T> node = descendant;
            boolean isPrimaryAncestor = false;
            while ((node = node.primaryPredecessor) != null) {
                if (ancestor.equals(node)) {
                    isPrimaryAncestor = true;
                    break;
                }
            }
            
            return isPrimaryAncestor;
        }
	}

	public interface IItemPrinter<T> {
		public void printItem(PrintStream stream, T item) throws WvcmException;
	}
	
	
	/**
	 * Uses the dependency-order walk, which sets visited flags and removes and restores parent
	 * links. A cyclic merge raises CycleInGraphException after the output, skipping the final
	 * blank line.
	 */
	public void print(PrintStream aPS) throws WvcmException {
		Traverser<T> traverser = new Traverser<T>();
		
		traverser.traverseInDependencyOrder(new PrintNodeVisitor<T>(aPS), this);
		aPS.println();
	}
	
	/**
	 * Follows only primary links. Nodes already flagged visited by an earlier walk are not
	 * printed.
	 */
	public void printTopology(PrintStream aPS) throws WvcmException {
		Traverser<T> traverser = new Traverser<T>();
		
		traverser.traverseUnvisitedByIgnoringMergeHLink(new PrintNodeTopologyVisitor<T>(aPS), this);
	}
	
	public TreeNode<T> getPrimaryPredecessor(){
		return primaryPredecessor;
	}
	public String getLabel(){
		return label;
	}
	
}
