package com.ibm.team.repository.common.internal.queryast;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.impl.DynamicEObjectImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A node of a query's syntax tree. Its values are held as the features of its class in
 * {@link QueryastPackage}, so the tree can be walked, copied and compared as EMF objects.
 */
public abstract class AstNode extends DynamicEObjectImpl {

	protected AstNode() {
		super();
		eSetClass(QueryastPackage.eINSTANCE.getEClassFor(getClass()));
	}

	private EStructuralFeature feature(String name) {
		EStructuralFeature f = eClass().getEStructuralFeature(name);
		if (f == null) {
			throw new IllegalArgumentException(eClass().getName() + " has no feature " + name); //$NON-NLS-1$
		}
		return f;
	}

	protected Object get(String name) {
		return eGet(feature(name));
	}

	protected void set(String name, Object value) {
		eSet(feature(name), value);
	}

	protected boolean getBoolean(String name) {
		Object value = get(name);
		return value != null && ((Boolean) value).booleanValue();
	}

	protected int getInt(String name) {
		Object value = get(name);
		return value == null ? 0 : ((Integer) value).intValue();
	}

	@SuppressWarnings("unchecked")
	protected <T> EList<T> getList(String name) {
		return (EList<T>) get(name);
	}

	/**
	 * A node lives in one tree only: a node that already belongs to another tree is copied
	 * before it is put into this one.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends EObject> T adopt(T aNode) {
		if (aNode == null || aNode.eContainer() == null) {
			return aNode;
		}
		return (T) EcoreUtil.copy(aNode);
	}

	@Override
	public String toString() {
		return QueryJavaString.toJavaString(this);
	}
}
