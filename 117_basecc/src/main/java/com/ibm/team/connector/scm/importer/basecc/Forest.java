package com.ibm.team.connector.scm.importer.basecc;

import com.ibm.team.connector.scm.importer.basecc.TreeNode.PrintNodeVisitor;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.wvcm.WvcmException;

/**
 * A graph of items in which a node may have several parents. Nodes are keyed by item, so equal
 * items share one node.
 */
public class Forest<T> {

	private final Map<T,TreeNode<T>> nodes;

	public Forest( int capacity ) {
		this( capacity, null );
	}

	/**
	 * With a comparator, items(), roots() and print follow its order. Items it ranks equal
	 * collapse into one node.
	 */
	public Forest( int capacity, Comparator<T> c ) {
		// Without a comparator, keep the insertion order
		this.nodes = ( c == null ? new LinkedHashMap<T,TreeNode<T>>()
				: new TreeMap<T,TreeNode<T>>( c ));
	}

	/**
	 * @param predecessors are the items corresponding to the linkage's parents
	 * @param item is the item corresponding to the linkage's child
	 * @param label is the label associated with the linkage
	 */
	public void addLinkage( List<T> predecessors, T item, String label ) {
		// Obtain the item's tree node
		TreeNode<T> node = nodes.get( item );

		// List of parent nodes
		List<TreeNode<T>> parentNodes = new ArrayList<TreeNode<T>>();

		// Construct the parentNodes from the parents
		for ( T predecessor: predecessors ) {
			// A parent first seen here gets a node without parents, so it counts as a root until
			// it is linked as a child itself.
			TreeNode<T> parentNode = nodes.get( predecessor );
			if ( parentNode == null ) {
				parentNode = new TreeNode<T>( predecessor );
				// Register the newly discovered parent node
				nodes.put( predecessor, parentNode );
			}
			parentNodes.add( parentNode );
		}

		if ( node == null ) {
			node = new TreeNode<T>( item, parentNodes, label );
		} else {
			// Update the node that previously was created without a parent.
			node.item = item;
			node.setParents( parentNodes );
			node.label = label;
		}

		for ( TreeNode<T> parentNode: parentNodes ) {
			parentNode.addChild( node );
		}

		nodes.put( item, node );
	}

	/**
	 * @param item is the item corresponding to the linkage's child
	 * @return the {@link TreeNode} corresponding to the item
	 */
	public TreeNode<T> get( T item ) {
		return nodes.get( item );
	}

	public List<T> items() {
		ArrayList<T> results = new ArrayList<T>( nodes.size() );
		Collection<TreeNode<T>> values = nodes.values();
		for ( TreeNode<T> node: values ) {
			results.add( node.item );
		}
		return results;
	}

	/**
	 * Roots are the nodes without predecessors. A cycle with no root above it is never reached by
	 * print or visitTreeRoots.
	 */
	public List<TreeNode<T>> roots() {
		List<TreeNode<T>> results = new ArrayList<TreeNode<T>>();
		Collection<TreeNode<T>> values = nodes.values();
		for ( TreeNode<T> node: values ) {
			if (node.predecessors().isEmpty()) {
				results.add( node );
			}
		}
		return results;
	}

	public int rootCount() {
		int result = 0;
		Collection<TreeNode<T>> values = nodes.values();
		for ( TreeNode<T> node: values ) {
			if (node.predecessors().isEmpty()) {
				result++;
			}
		}
		return result;
	}

	/**
	 * Prints each tree, starting at its root, in dependency order.
	 *
	 * @throws WvcmException
	 */
	public void print( PrintStream stream ) throws WvcmException {
		Traverser<T> traverser = new Traverser<T>();
		List<TreeNode<T>> roots = roots();
		for ( TreeNode<T> node: roots ) {
			traverser.traverseInDependencyOrder( new PrintNodeVisitor<T>( stream ), node );
			stream.println();
		}
	}

	/**
	 * Checks that parent and child uplinks and downlinks are valid.
	 *
	 * @return true if they are
	 */
	public boolean parentAndChildLinkagesAreValid() {
		Collection<TreeNode<T>> values = nodes.values();
		for ( TreeNode<T> node: values ) {
			// Stops at the first node whose links don't check out.
			if ( !node.parentAndChildLinkagesAreValid() ) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Traverses each tree from its root in dependency order, calling the visitor
	 * on the nodes.
	 *
	 * @param visitor is the visitor that visits each node in the tree
	 * @throws Exception
	 */
	public void visitTreeRoots( TreeNode.ITreeNodeVisitor<T> visitor )
			throws Exception {
		Traverser<T> traverser = new Traverser<T>();
		List<TreeNode<T>> roots = this.roots();
		for ( TreeNode<T> node: roots ) {
			traverser.traverseInDependencyOrder( visitor, node );
		}
	}

	/**
	 * @return the number of nodes in the {@link Forest} tree
	 */
	public int nodeCount() {
		return nodes.size();
	}
}
