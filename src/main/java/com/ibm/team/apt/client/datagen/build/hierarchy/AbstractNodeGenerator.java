package com.ibm.team.apt.client.datagen.build.hierarchy;

import java.util.LinkedList;
import java.util.List;

/**
 * Generator to help traverse and generate data items in hierarchies. At 
 * any given time, this generator can provide references to the root item,
 * the currently created item, as well as the parent of the current item
 * in the hierarchy.
 * <P>
 * To navigate the hierarchy, use
 * {@link INodeGenerator#child()} to create a child of the current node,
 * {@link INodeGenerator#sibling()} to create another node on the same level,
 * {@link INodeGenerator#up()} to move back up to the node just above the 
 * current node.
 * <p>
 * The <tt>current</tt> node is analoogous to a directory, the <tt>parent</tt> 
 * node is analgous to the parent directory, and the <tt>root</tt> is analogous
 * to the virtual root directory. The <tt>current</tt> node can never be the
 * root, but may be null if there is no <tt>current</tt> directory (for instance,
 * just after the generation strategy has been initialized)
 *
 * @param <Type> The type of item that this nodeGenerator generates.
 * @param <Root> The type of the root for items created by this nodeGenerator.
 */
public abstract class AbstractNodeGenerator<Type, Root> implements INodeGenerator<Type, Root> {
	private final Root fRoot;
	/**
	 * Ancestors of fCurrent, nearest last, so the last entry is what parent() returns. The root is
	 * never stored here, and nodes directly under the root have an empty path.
	 */
	private final List<Type> fPath = new LinkedList<Type>();
	private Type fCurrent;
	
	public AbstractNodeGenerator(Root root) {
		fRoot = root;
	}

	/**
	 * Abstract method to handle adding a child to the root of
	 * the hierarchy used by this nodeGenerator.
	 *
	 * @param child
	 */
	protected abstract void addChildToRoot(Type child);
	
	/**
	 * Abstract method to handle adding a child to the parent
	 * node this nodeGenerator. Note that the parent is the node
	 * <b>before</b> the current node, not necessarily the node referenced
	 * by {@link INodeGenerator#parent()}.  
	 * 
	 * @param child
	 */
	protected abstract void addChildToNode(Type child, Type parent);
	
	/**
	 * Abstract method to handle creation of an item within this
	 * the hierarchy used by the nodeGenerator.
	 *
	 * @return A non-null item to be used by the generator.
	 */
	protected abstract Type doCreateNode();
	
	@Override
	public void child() {
		// With no current node the child goes straight under the root and the path stays empty.
		if (current() == null) {
			createFromRoot();
		} else {
			createFromCurrent();
		}
	}

	@Override
	public Type current() {
		return fCurrent;
	}

	@Override
	public Type parent() {
		if (fPath.isEmpty()) {
			return null;
		}
		return fPath.get(fPath.size() - 1);
	}

	/**
	 * @return the root
	 */
	@Override
	public Root root() {
		return fRoot;
	}

	@Override
	public void sibling() {
		// An empty path means the current node sits directly under the root, so its sibling also
		// goes under the root. This also covers the very first node, when current is still null.
		if (parent() == null) {
			createFromRoot();
		} else {
			createFromParent();
		}
	}

	@Override
	public void up() {
		if (fPath.isEmpty()) {
			// Nodes directly under the root cannot move up, because the root is never current.
			throw new IllegalStateException(); 
		}
		fCurrent = fPath.remove(fPath.size() - 1);
	}

	private void createFromRoot() {
		Type child = doCreateNode();
		addChildToRoot(child);
		fCurrent = child;
	}
	
	private void createFromCurrent() {
		Type child = doCreateNode();
		addChildToNode(child, fCurrent);
		
		// The old current must be pushed before it is replaced, or parent() would not return it.
		fPath.add(fCurrent);
		fCurrent = child;
	}
	
	private void createFromParent() {
		Type child = doCreateNode();
		addChildToNode(child, parent());

		// The path is left unchanged, so the new node keeps the same parent as the one it
		// replaces.
		fCurrent = child;
	}
}
