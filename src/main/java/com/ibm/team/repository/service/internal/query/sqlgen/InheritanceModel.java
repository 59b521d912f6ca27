/*
 * Builds an in-memory inheritance tree over the EClasses of the registered item types and answers
 * subclass and superclass queries against it. The constructor collects the concrete auditable and
 * simple item classes and creates one GenericTreeNode per class name. It links each node to its
 * first qualifying supertype, creating ancestor nodes as needed, and then records the parentless
 * nodes as roots. Every lookup goes through fNodes by class name, so the queries only work for
 * classes placed in the tree at construction.
 */
package com.ibm.team.repository.service.internal.query.sqlgen;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.service.internal.query.crud.util.GenericTreeNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.emf.ecore.EClass;

public class InheritanceModel {

	private static final Log logger = LogFactory.getLog(InheritanceModel.class);

	/**
	 * Nodes reported as roots by gatherRoots, in whatever order fNodes iterates.
	 */
	private List fRoots = new ArrayList();
	/**
	 * Maps class name to GenericTreeNode; because names are the keys, two EClasses with the same
	 * name share one node.
	 */
	private Map fNodes = new HashMap();
	
	
	/**
	 * Builds the whole tree eagerly; the tree strings are only built when debug logging is on.
	 */
	public InheritanceModel() {
		super();
		initialize(allClasses());
		if (logger.isDebugEnabled()) {
			for (Iterator i = getRoots().iterator(); i.hasNext();) {
				logger.debug(((GenericTreeNode)i.next()).asFullTreeString());
			}
		}
	}
	
	
	public List getRoots() {
		return fRoots;
	}
	
	
	public Map allNodes() {
		return fNodes;
	}

	
	public List withSubclassesFor(EClass aClass) {
		Iterator i = getNode(aClass).iterator();
		List aList = new ArrayList();
		while (i.hasNext()) {
			aList.add(((GenericTreeNode) i.next()).context());
		}
		return aList;
	}
	
	
	/**
	 * Direct children only; allSubclassesFor walks the whole subtree.
	 */
	public List subclassesFor(EClass aClass) {
		List aList = new ArrayList();
		subclassesFor(aClass, aList);
		return aList;
	}
	
	
	private void subclassesFor(EClass aClass, List aList) {
		Iterator i = getNode(aClass).children().iterator();
		while (i.hasNext()) {
			aList.add(((GenericTreeNode) i.next()).context());
		}
	}
	
	
	/**
	 * Depth-first and pre-order: each child is added before its own descendants.
	 */
	private void allSubclassesFor(EClass aClass, List aList) {
		Iterator i = getNode(aClass).children().iterator();
		GenericTreeNode each = null;
		while (i.hasNext()) {
			each = (GenericTreeNode) i.next();
			aList.add(each.context());
			allSubclassesFor((EClass) each.context(), aList);
		}
	}
	

	public List allSubclassesFor(EClass aClass) {
		List aList = new ArrayList();
		allSubclassesFor(aClass, aList);
		return aList;
	}
	
	
	public List withAllSubclassesFor(EClass aClass) {
		List aList = new ArrayList();
		aList.add(aClass);
		allSubclassesFor(aClass, aList);
		return aList;
	}
	

	/**
	 * Returns null for a root node.
	 */
	public EClass superclassFor(EClass aClass) {
		GenericTreeNode aNode = (GenericTreeNode) getNode(aClass).parent();
		if (aNode != null) {
			return (EClass)aNode.context();
		}
		return null;
	}
	
	
	/**
	 * Looks up by name. A class that is not in the model gives null, and the public queries that
	 * use the node then throw NullPointerException.
	 */
	private GenericTreeNode getNode(EClass aClass) {
		return (GenericTreeNode) allNodes().get(aClass.getName());
	}
	
	/**
	 * Classes already present, for example created earlier as the ancestor of another class, are
	 * skipped, so each name gets exactly one node.
	 */
	private void initialize(Map allClasses) {
		Iterator i = allClasses.values().iterator();
		while (i.hasNext()) {
			EClass nextClass = (EClass) i.next();
			if (!allNodes().containsKey(nextClass.getName())) {
				setParentNode(createNewNode(nextClass));
			}
		}
		gatherRoots();
	}
	
	private void gatherRoots() {
		Iterator i = allNodes().values().iterator();
		while (i.hasNext()) {
			GenericTreeNode aNode = (GenericTreeNode) i.next();
			if (aNode.isRoot()) {
				getRoots().add(aNode);
			}
		}
	}
	
	/**
	 * Walks upward and creates missing ancestors. For classes C, B and A, where C extends B, B
	 * extends A and A has no qualifying supertype: processing C creates B, adds C under it and
	 * recurses; B then creates A and adds itself; A stops. An existing parent ends the walk,
	 * because its own ancestors were linked when it was created.
	 */
	private void setParentNode(GenericTreeNode aNode) {
		EClass aClass = (EClass) aNode.context();
		EClass aSuper = getSuper(aClass);
		if (aSuper == null) {return;}
		
		GenericTreeNode aParent = (GenericTreeNode) allNodes().get(aSuper.getName());
		if (aParent != null) {
			aParent.addChild(aNode);
		} else {
			aParent = createNewNode(aSuper);
			aParent.addChild(aNode);
			setParentNode(aParent);
		}
	}
	
	
	private GenericTreeNode createNewNode(EClass aClass) {
		GenericTreeNode aNode = new GenericTreeNode(aClass);
		allNodes().put(aClass.getName(), aNode);
		return aNode;
	}
	
	
	/**
	 * Takes the first direct supertype that passes isNonHandleClass and ignores the rest, so each
	 * node has at most one parent.
	 */
	private EClass getSuper(EClass aClass) {
		Iterator i = aClass.getESuperTypes().iterator();
		EClass each = null;
		while (i.hasNext()) {
			each = (EClass) i.next();
			if (isNonHandleClass(each)) {
				return each;
			}
		}
		return null;
	}
	

	private final static EClass AUDITABLE = RepositoryPackage.eINSTANCE.getAuditable();
	private final static EClass SIMPLE_ITEM = RepositoryPackage.eINSTANCE.getSimpleItem();
	private final static EClass VERSIONABLE = RepositoryPackage.eINSTANCE.getUnmanagedItem();
	
	
	/**
	 * True for the classes held in AUDITABLE, SIMPLE_ITEM and VERSIONABLE, and for any class that
	 * has one of them among all its supertypes.
	 */
	public boolean isNonHandleClass(EClass aClass) {
		if (aClass.equals(AUDITABLE) || aClass.getEAllSuperTypes().contains(AUDITABLE)) {
			return true;
		}
		if (aClass.equals(SIMPLE_ITEM) || aClass.getEAllSuperTypes().contains(SIMPLE_ITEM)) {
			return true;
		}
		if (aClass.equals(VERSIONABLE) || aClass.getEAllSuperTypes().contains(VERSIONABLE)) {
			return true;
		}
		return false;
	}
	
	
	public boolean isGenericRoot(EClass aClass) {
		if (aClass.equals(AUDITABLE)) {
			return true;
		}
		if (aClass.equals(SIMPLE_ITEM)) {
			return true;
		}
		if (aClass.equals(VERSIONABLE)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Collects only concrete classes; abstract ones enter the tree only as ancestors, through
	 * setParentNode.
	 */
	private List allAuditables() {
		Iterator i = Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes()).iterator();
		List aList = new ArrayList();
		while(i.hasNext()) {
			IItemType itemType = (IItemType) i.next();
			if (!itemType.isAuditable()) {continue;}
			EClass aClass = (EClass) itemType.getAdapter(EClass.class);
			if (!aClass.isAbstract()) {
				aList.add(aClass);
			}
		}
		return aList;
	}
	
	
	private List allSimpleItems() {
		Iterator i = Arrays.asList(IItemType.IRegistry.INSTANCE.getAllItemTypes()).iterator();
		List aList = new ArrayList();
		while(i.hasNext()) {
			IItemType itemType = (IItemType) i.next();
			if (!itemType.isSimple()) {continue;}
			EClass aClass = (EClass) itemType.getAdapter(EClass.class);
			if (!aClass.isAbstract()) {
				aList.add(aClass);
			}
		}
		return aList;
	} 
	
	
	/**
	 * Keyed by name, so an item type that is both auditable and simple is counted once; on a name
	 * clash the simple item entry replaces the auditable one.
	 */
	private Map allClasses() {
		Map aMap = new HashMap();
		List aList = new ArrayList();
		aList.addAll(allAuditables());
		aList.addAll(allSimpleItems());
		Iterator i = aList.iterator();
		EClass each = null;
		while(i.hasNext()) {
			each = (EClass) i.next();
			aMap.put(each.getName(), each);
		}
		return aMap;
	}
	
	
	/**
	 * True when aClass has a parent or at least one direct subclass; a root with no children gives
	 * false.
	 */
	public boolean isMemberOfInheritanceHierarchy(EClass c) {
		if (superclassFor(c) == null && subclassesFor(c).isEmpty()) {
			return false;
		} else {
			return true;
		}
	}
	
} //end InheritanceModel
