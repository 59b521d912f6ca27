/*
 * Builds a tree of work items and relations in which node types alternate: an Element holding T
 * has children holding S, so a work item node's children are relation nodes and their children are
 * work item nodes. The structure owns the root list and an index from identifier to every
 * registered node with that identifier, which lets one work item appear at several places. Nodes
 * are created with createElement(s) and attached with addChildren or setParent, which register
 * each attached child in the owning structure's index. Roots are added with addRoots or taken from
 * another structure with merge.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.ui.internal.viewer.IRelation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The work breakdown structure (WBS) is used to express a hierarchy of work items and their relations.
 * 
 *
 */
public class WorkBreakDownStructure {
	
	/**
	 * The structure is composed by a number of elements of type {@link IWorkItem} or {@link IRelation}.
	 * 
	 */
	static public class Element<T, S> {
		/**
		 * Children attached through addChildren are registered in this structure's index, not in
		 * their own.
		 */
		private final WorkBreakDownStructure fWbs;
		private final T fData;
		private final List<Element<S, T>> fChildren;
		private Element<S, T> fParent;
		/**
		 * Starts true and becomes false only through setLoaded.
		 */
		private boolean fIsUnloaded = true;
		
		private Element(T data, WorkBreakDownStructure wbs) throws IllegalArgumentException {
			fWbs = wbs;
			if(data == null) {
				throw new IllegalArgumentException();
			}
			fData = data;
			fChildren = new ArrayList<Element<S, T>>();
		}
		
		public T getData() {
			return fData;
		}
		
		public boolean isRelation() {
			if(fData != null && fData instanceof IRelation) {
				return true;
			}
			return false;
		}
		
		/**
		 * Work items use their numeric id and relations use their hashCode, and both share one key
		 * space in the index. Since the constructor rejects null data, the -1 branch is not
		 * reached for constructed elements.
		 */
		public int getIdentifier() {
			if(fData == null) {
				return -1;
			}
			if(isRelation()) {
				return fData.hashCode();
			} else {
				return ((IWorkItem)fData).getId();
			}
		}
		
		public void addChildren(List<Element<S, T>> elements) {
			if(elements != null && !elements.isEmpty()) {
				addChildren(elements.toArray(new Element[elements.size()]));
			}
		}
		
		/**
		 * The child is added to fChildren before setParent is called, and that order stops the
		 * mutual recursion: setParent finds the child already present and does not call back.
		 * Children already present are skipped, and only the direct child, not its subtree, is
		 * registered in the index.
		 */
		public void addChildren(Element<S, T>... elements) {
			if(elements != null) {
				for(Element<S, T> cur : elements) {
					if(cur != null && !fChildren.contains(cur)) {
						fChildren.add(cur);
						fWbs.addDuplicates(cur);
						cur.setParent(this);
					}
				}
			}
		}
		
		public boolean hasChildren() {
			return !fChildren.isEmpty();
		}
		
		public boolean isUnloaded() {
			return fIsUnloaded;
		}
		
		public List<Element<S, T>> getChildren() {
			return Collections.unmodifiableList(fChildren);
		}
		
		public void setParent(final Element<S, T> parent) {
			fParent = parent;
			// Calling setParent directly also attaches this node to the parent through
			// addChildren. Passing null only clears the link and leaves this node in the old
			// parent's child list.
			if(parent != null && !parent.getChildren().contains(this)) {
				parent.addChildren(this);
			}
		}
		
		public Element<S, T> getParent() {
			return fParent;
		}
		
		/**
		 * Returns every registered node that shares this node's identifier, this one included if
		 * it is registered.
		 */
		public List<Element> getDuplicates() {
			return fWbs.getDuplicates(this);
		}
		
		public void setLoaded() {
			fIsUnloaded = false;
		}
	}
	
	/**
	 * Maps an identifier to all registered elements with it. removeElement can empty a list while
	 * its key remains in the map.
	 */
	private final Map<Integer, List<Element>> fDuplicates;
	private final List<Element<IWorkItem, IRelation>> fRoots = new ArrayList<Element<IWorkItem, IRelation>>();
	private boolean fIsFullyLoaded;
	
	public WorkBreakDownStructure() {
		fDuplicates = new HashMap<Integer, List<Element>>();
	}
	
	/**
	 * A null array entry reaches the Element constructor and throws IllegalArgumentException.
	 */
	public List<Element<IRelation, IWorkItem>> createElements(IRelation... data) throws IllegalArgumentException {
		List<Element<IRelation, IWorkItem>> result = new ArrayList<Element<IRelation,IWorkItem>>();
		if(data != null) {
			for(IRelation cur : data) {
				if(result != null) {
					result.add(createElement(cur));
				}
			}
		}
		return result;
	}
	
	public List<Element<IWorkItem, IRelation>> createElements(IWorkItem... data) throws IllegalArgumentException {
		List<Element<IWorkItem, IRelation>> result = new ArrayList<Element<IWorkItem,IRelation>>();
		if(data != null) {
			for(IWorkItem cur : data) {
				if(result != null) {
					result.add(createElement(cur));
				}
			}
		}
		return result;
	}
	
	/**
	 * Objects that are neither IWorkItem nor IRelation, null included, are skipped without error,
	 * unlike in the varargs versions.
	 */
	public List<Element> createElements(List<?> data) throws IllegalArgumentException {
		List<Element> result = new ArrayList<Element>();
		if(data != null) {
			for(Object cur : data) {
				if(result != null) {
					if(cur instanceof IWorkItem) {
						result.add(createElement((IWorkItem) cur));
					} else if(cur instanceof IRelation) {
						result.add(createElement((IRelation) cur));
					}
				}
			}
		}
		return result;
	}
	
	public Element<IRelation, IWorkItem> createElement(IRelation data) throws IllegalArgumentException {
		return new Element<IRelation, IWorkItem>(data, this);
	}
	
	public Element<IWorkItem, IRelation> createElement(IWorkItem data) throws IllegalArgumentException {
		return new Element<IWorkItem, IRelation>(data, this);
	}
	
	/**
	 * A root is skipped when an existing root has the same identifier. Only the root itself is
	 * registered in the index, not its subtree.
	 */
	public void addRoots(Element<IWorkItem, IRelation>... roots) {
		if(roots != null && roots.length > 0) {
			for(Element<IWorkItem, IRelation> curNew : roots) {
				if(curNew != null && !hasSameRoot(curNew)) {
					addDuplicates(curNew);
					fRoots.add(curNew);
				}
			}
		}
	}
	
	public boolean isFullyLoaded() {
		return fIsFullyLoaded;
	}
	
	public void setFullyLoaded(boolean value) {
		fIsFullyLoaded = value;
	}
	
	/**
	 * Returns null for a null argument and this otherwise. Each incoming root not already present
	 * replaces the existing roots that occur below it. For example, if this has root 5 and the
	 * other has root 1 with relation, then item 5, gathering yields [5]; root 5 and its subtree
	 * are deregistered, then root 1 and its whole subtree are registered and appended.
	 */
	public WorkBreakDownStructure merge(WorkBreakDownStructure other) {
		if(other == null) {
			return other;
		}
		List<Element<IWorkItem, IRelation>> roots = other.getRoots();
		if(roots == null || roots.isEmpty()) {
			return this;
		}
		
		for(Element<IWorkItem, IRelation> curNew : roots) {
			if(curNew != null && !hasSameRoot(curNew)) {
				// gather all children of this new element
				List<Integer> curNewChilds = new ArrayList<Integer>();
				gatherAllChildrenIDs(curNew, curNewChilds);
				
				// validate the existent roots for inclusion in the new element and
				// therefore needs to be removed
				Iterator<Element<IWorkItem, IRelation>> it = fRoots.iterator();
				while(it.hasNext()) {
					Element<IWorkItem, IRelation> curRoot = it.next();
					if(curNewChilds.contains(curRoot.getIdentifier())) {
						it.remove();
						removeElement(curRoot);
					}
				}
				// add new element with all children
				addElement(curNew);
				fRoots.add(curNew);
			}
		}
		return this;
	}
	
	/**
	 * Registers the element and, recursively, all its descendants; merge needs this because
	 * addRoots registers only the root.
	 */
	private void addElement(Element<?, ?> elem) {
		addDuplicates(elem);
		for(Element<?, ?> curChild : elem.getChildren()) {
			addElement(curChild);
		}
	}
	
	/**
	 * Removes this exact node from its identifier group, since Element keeps Object's equality,
	 * and then recurses into its children.
	 */
	private void removeElement(Element<?, ?> elem) {
		List<Element> duplicates = fDuplicates.get(elem.getIdentifier());
		if(duplicates != null) {
			duplicates.remove(elem);
		}
		for(Element<?, ?> curChild : elem.getChildren()) {
			removeElement(curChild);
		}
	}
	

	
	/**
	 * Compares identifiers, so a different node for the same work item counts as an existing root.
	 */
	private boolean hasSameRoot(Element<IWorkItem, IRelation> itemElem) {
		if(itemElem != null) {
			int identifier = itemElem.getIdentifier();
			for(Element<IWorkItem, IRelation> cur : fRoots) {
				if(cur.getIdentifier() == identifier) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Depth-first walk that collects each work item id once while still descending through
	 * relation nodes.
	 */
	private void gatherAllChildrenIDs(Element<?, ?> element, List<Integer> result) {
		for(Element<?, ?> curChild : element.getChildren()) {
			if(!curChild.isRelation()) {
				int curID = curChild.getIdentifier();
				if(!result.contains(curID)) {
					result.add(curID);
				}
			}
			gatherAllChildrenIDs(curChild, result);
		}
	}

	public void addRoots(List<Element<IWorkItem, IRelation>> roots) {
		if(roots != null && !roots.isEmpty()) {
			addRoots(roots.toArray(new Element[roots.size()]));
		}
	}
	
	@SuppressWarnings("unchecked")
	private void addDuplicates(Element elem) {
		// Groups nodes by identifier; adding two nodes for work item 42 gives the key 42 a list of
		// two.
		int id = elem.getIdentifier();
		if(!fDuplicates.containsKey(id)) {
			fDuplicates.put(id, new ArrayList<Element>());
		}
		fDuplicates.get(id).add(elem);
	}
	
	public List<Element<IWorkItem, IRelation>> getRoots() {
		return Collections.unmodifiableList(fRoots);
	}
	
	public List<IWorkItem> getRootItems() {
		List<IWorkItem> result = new ArrayList<IWorkItem>(fRoots.size());
		for(Element<IWorkItem, IRelation> root : fRoots) {
			result.add(root.getData());
		}
		return result;
	}
	
	/**
	 * Returns an empty list for null or unknown elements and otherwise a read-only view of the
	 * live list.
	 */
	public List<Element> getDuplicates(Element element) {
		List<Element> result = null;
		if(element != null) {
			result = fDuplicates.get(element.getIdentifier());
		} 
		return (result != null) ? Collections.unmodifiableList(result) : Collections.<Element> emptyList();
	}
	
	/**
	 * Membership is by identifier, so any node with the same work item id counts, even a different
	 * one.
	 */
	public boolean contains(Element<IWorkItem, IRelation> element) {
		if(element != null) {
			return fDuplicates.containsKey(element.getIdentifier());
		}
		
		return false;
	}
	
	public boolean isEmpty() {
		return fDuplicates.isEmpty();
	}
	
	/**
	 * Counts every registered node, relations included, so a work item placed twice counts twice.
	 */
	public int getSize() {
		int result = 0;
		Collection<List<Element>> values = fDuplicates.values();
		for(List<Element> cur : values) {
			result+=cur.size();
		}
		return result;
	}
	
	/**
	 * Each identifier group is classified by its first element, and work item groups add all their
	 * nodes. Element uses identity equality, so duplicates of one work item stay separate members
	 * of the set.
	 */
	public Set<Element<IWorkItem, IRelation>> getWorkItems() {
		Set<Element<IWorkItem, IRelation>> result = new HashSet<Element<IWorkItem, IRelation>>();
		
		for (List<Element> elems : fDuplicates.values()) {
			if(!elems.isEmpty() && !elems.get(0).isRelation()) {
				for (Element<IWorkItem, IRelation> cur : elems) {
					result.add(cur);
				}
			}
		}
		return result;
	}
}
