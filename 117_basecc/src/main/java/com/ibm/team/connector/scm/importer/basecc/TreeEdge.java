/*
 * Holds one directed link between two TreeNodes, stored as given.
 */
package com.ibm.team.connector.scm.importer.basecc;

public class TreeEdge<T>{
	TreeNode<T>	from;
	TreeNode<T> to;
	
	TreeEdge(TreeNode<T> from, TreeNode<T> to){
		this.from = from;
		this.to = to;
	};
}
