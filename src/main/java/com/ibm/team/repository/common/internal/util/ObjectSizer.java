package com.ibm.team.repository.common.internal.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;

/**
 * Estimates the memory held by a value, in bytes, for size-bounded caches. The estimate counts
 * the object itself and what it holds: the elements of arrays, collections and maps, and for an
 * EMF object the values of its set features and the objects it contains or references without a
 * container (such as item handles). Shared model metadata (Ecore classes and features) is not
 * counted, and each object is counted once.
 */
public final class ObjectSizer {

	/**
	 * A value that works out its own size, counting what it holds through the sizer it is given.
	 */
	public interface Sizeable {

		/**
		 * @return the estimated number of bytes held by this value, counting what it holds through
		 *         the given sizer
		 */
		long getObjectSize(ObjectSizer objectSizer);

		/**
		 * @return the estimated number of bytes held by this value
		 */
		long getObjectSize();
	}

	private static final long OBJECT_HEADER = 16;
	private static final long REFERENCE = 8;
	private static final long ARRAY_HEADER = 16;

	private final Map<Object, Object> visited = new IdentityHashMap<Object, Object>();

	private ObjectSizer() {
	}

	/**
	 * @return the estimated number of bytes held by the value; 0 for <code>null</code>
	 */
	public static long getSize(Object value) {
		return new ObjectSizer().sizeOf(value);
	}

	/**
	 * @return the estimated number of bytes held by the value, plus the given bytes of the field
	 *         that holds it; a value this sizer has counted before adds nothing but the field
	 */
	public long getSize(Object value, long fieldSize) {
		return fieldSize + sizeOf(value);
	}

	private long sizeOf(Object value) {
		if (value == null || visited.containsKey(value)) {
			return 0;
		}
		visited.put(value, value);
		if (value instanceof Sizeable) {
			return ((Sizeable) value).getObjectSize(this);
		}
		if (value instanceof String) {
			return OBJECT_HEADER + 8 + ARRAY_HEADER + 2L * ((String) value).length();
		}
		if (value instanceof Number || value instanceof Boolean || value instanceof Character) {
			return OBJECT_HEADER + 8;
		}
		if (value instanceof Date) {
			return OBJECT_HEADER + 16;
		}
		if (value instanceof Enum) {
			return 0; // shared constant
		}
		if (value.getClass().isArray()) {
			return sizeOfArray(value);
		}
		if (value instanceof EObject) {
			return sizeOfEObject((EObject) value);
		}
		if (value instanceof Map) {
			long size = OBJECT_HEADER + 32;
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				size += OBJECT_HEADER + 3 * REFERENCE + sizeOf(entry.getKey()) + sizeOf(entry.getValue());
			}
			return size;
		}
		if (value instanceof Collection) {
			long size = OBJECT_HEADER + 16 + ARRAY_HEADER;
			for (Object element : (Collection<?>) value) {
				size += REFERENCE + sizeOf(element);
			}
			return size;
		}
		// another value object (such as a UUID): its header and one field
		return OBJECT_HEADER + REFERENCE;
	}

	private long sizeOfArray(Object array) {
		int length = Array.getLength(array);
		Class<?> componentType = array.getClass().getComponentType();
		if (componentType.isPrimitive()) {
			return ARRAY_HEADER + (long) length * primitiveSize(componentType);
		}
		long size = ARRAY_HEADER + (long) length * REFERENCE;
		for (int i = 0; i < length; i++) {
			size += sizeOf(Array.get(array, i));
		}
		return size;
	}

	private static long primitiveSize(Class<?> type) {
		if (type == long.class || type == double.class) {
			return 8;
		}
		if (type == int.class || type == float.class) {
			return 4;
		}
		if (type == short.class || type == char.class) {
			return 2;
		}
		return 1;
	}

	private long sizeOfEObject(EObject eObject) {
		EClass eClass = eObject.eClass();
		if (eClass.getEPackage() == EcorePackage.eINSTANCE) {
			return 0; // model metadata, shared by all values
		}
		List<EStructuralFeature> features = eClass.getEAllStructuralFeatures();
		long size = OBJECT_HEADER + (long) features.size() * REFERENCE;
		for (EStructuralFeature feature : features) {
			if (feature.isDerived() || feature.isTransient() || !eObject.eIsSet(feature)) {
				continue;
			}
			Object featureValue = eObject.eGet(feature, false);
			if (feature instanceof EAttribute) {
				size += sizeOf(featureValue);
			} else if (feature.isMany()) {
				size += OBJECT_HEADER + 16 + ARRAY_HEADER;
				for (Object element : (Collection<?>) featureValue) {
					size += REFERENCE + sizeOfReferenced((EReference) feature, element);
				}
			} else {
				size += sizeOfReferenced((EReference) feature, featureValue);
			}
		}
		return size;
	}

	/**
	 * Contained objects belong to the value; a referenced object counts only when nothing else
	 * contains it, as with the handles an item holds.
	 */
	private long sizeOfReferenced(EReference reference, Object target) {
		if (!(target instanceof EObject)) {
			return sizeOf(target);
		}
		if (reference.isContainment() || ((EObject) target).eContainer() == null) {
			return sizeOf(target);
		}
		return 0;
	}
}
