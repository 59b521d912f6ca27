package com.ibm.team.repository.common.serialize.internal;

import com.ibm.team.repository.common.serialize.IPrimitiveRegistry;
import com.ibm.team.repository.common.serialize.SerializeException;
import com.ibm.team.repository.common.serialize.internal.nls.Messages;
import com.ibm.team.repository.common.util.NLS;

import java.lang.reflect.Array;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

/**
 * Walks an object graph depth first and reports each visited value through one
 * ObjectGraphVisitorInfo. That object is reused and overwritten at every step, so a visitor must
 * copy any field it needs after its visit call returns, and one walker must not run two walks at
 * once.
 */
public class ObjectGraphWalker {
	private final Object root;
	private final ObjectGraphVisitorInfo info;
	
	public static ObjectGraphWalker newInstance(Object root)
	{
		return new ObjectGraphWalker(root);
	}
	
	private ObjectGraphWalker(Object root)
	{
		this.root = root;
		this.info = new ObjectGraphVisitorInfo();
	}
	
	/**
	 * Walk the object graph depth first.
	 * <ul>
	 * 	<li>If object is null, visit will be invoked.</li>
	 *  <li>If object is primitive, or an enumeration, visit will be invoked.</li>
	 *  <li>If object is an EObject, visit will be invoked, then the object graph will be walked further.</li>
	 *  <li>If object is list, then for every element in the list, walk will be invoked. visit will not be invoked on the list itself</li>
	 *  <li>If object is an array, then for every element in the array, walk will be invoked. visit will not be invoked on the array itself</li>
	 * </ul>
	 * 
	 * @param visitor
	 * @throws SerializeException
	 */
	public void walk(ObjectGraphVisitor visitor) throws SerializeException{
		// The root has no container and no feature, and its index is -1.
		walk(visitor, root, null, null, -1);
	}
	
	private void walk(ObjectGraphVisitor visitor, Object object, Object container, EStructuralFeature structuralFeature, int index) throws SerializeException{
		// The position is set before the type test, so null, primitive, EObject and enumerator
		// values all see their own container, feature and index. After walkEObject returns, info
		// holds the last descendant, not this object.
		info.object = object;
		info.container = container;
		info.structuralFeature = structuralFeature;
		info.index = index;
		if (object == null){
			visitor.visit(info);
		}
		else if (IPrimitiveRegistry.INSTANCE.isPrimitive(object.getClass())){
			visitor.visit(info);
		}
		else if (object instanceof EObject){
			// The EObject is visited before its features are walked, so a parent is always
			// reported before its children.
			visitor.visit(info);
			walkEObject(visitor, (EObject)object);
		}
		else if (object instanceof Enumerator){
			visitor.visit(info);
		}
		else if (object instanceof List){
			// A list passes on its owner's container and feature, not itself, so each element
			// reports the feature it belongs to with index 0 to n-1. In a list nested inside a
			// list, the index is the position in the innermost list only.
			walkList(visitor, (List)object, container, structuralFeature);
		}
		else if (object.getClass().isArray()){
			walkArray(visitor, object, container, structuralFeature);
		}
		else{
			// Any other type, such as a Map or an unregistered class, aborts the whole walk.
			throw new SerializeException(
					NLS.bind(Messages.getServerString("ObjectGraphWalker.UnknownType"), object.getClass(), new Object[0]));
		}
	}
	
	/**
	 * @param visitor
	 * @param eObject
	 * @throws SerializeException
	 */
	private void walkEObject(ObjectGraphVisitor visitor, EObject eObject) throws SerializeException{
		// Get the structural features to serialize, skipping transient ones.
		List sfs = Util.getStructuralFeatures(eObject.eClass(),null /* output class */ );
		for (Iterator iter = sfs.iterator(); iter.hasNext();)
		{
			EStructuralFeature sf = (EStructuralFeature)iter.next();
			if (sf.isTransient())continue;
			// Single-valued features report index -1. A many-valued feature returns a list from
			// eGet, and walkList expands that list.
			Object value = eObject.eGet(sf);
			walk(visitor, value, eObject, sf, -1);
		}
	}
	
	private void walkList(ObjectGraphVisitor visitor, List list, Object container, EStructuralFeature structuralFeature) throws SerializeException{
		int index = 0;
		for(Iterator iter = list.iterator(); iter.hasNext(); ){
			Object element = iter.next();
			walk(visitor, element, container, structuralFeature, index);
			index++;
		}
	}
	
	private void walkArray(ObjectGraphVisitor visitor, Object array, Object container, EStructuralFeature structuralFeature) throws SerializeException{
		int length = Array.getLength(array);
		for(int index = 0; index < length; index++){
			// Array.get boxes primitive elements, so the elements of an int[] arrive as Integer
			// and take the primitive branch.
			Object element = Array.get(array, index);
			walk(visitor, element, container, structuralFeature, index);
		}
	}
	
}
