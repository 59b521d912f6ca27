// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.filter;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import com.ibm.juno.core.BeanContext;
import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.parser.ParseException;
import com.ibm.juno.core.serializer.SerializeException;

/**
 * Converts objects of a normal class T into objects of a class S that serialise more simply, and back.
 */
public abstract class PojoFilter<T,S> {

	private BeanContext beanContext = BeanContext.DEFAULT;
	private Class<?> normalClass, filteredClass;

	/** The form that is written out. */
	public abstract S filter(T o) throws SerializeException;

	/**
	 * The object that a parsed value stands for. A filter that only writes objects out leaves this
	 * as it is, and parsing into its class then fails.
	 */
	public T unfilter(S o, ClassMeta<?> hint) throws ParseException {
		throw new ParseException("Filter {0} cannot turn parsed values back into objects", getClass().getName());
	}

	public BeanContext getBeanContext() {
		return beanContext;
	}

	public void setBeanContext(BeanContext beanContext) {
		this.beanContext = beanContext;
	}

	public Class<?> getNormalClass() {
		if (normalClass == null)
			normalClass = typeArgument(0);
		return normalClass;
	}

	public Class<?> getFilteredClass() {
		if (filteredClass == null)
			filteredClass = typeArgument(1);
		return filteredClass;
	}

	private Class<?> typeArgument(int i) {
		// Walk up to PojoFilter<T,S>, resolving type variables that subclasses bound on the way.
		java.util.Map<TypeVariable<?>,Type> bound = new java.util.HashMap<TypeVariable<?>,Type>();
		Class<?> c = getClass();
		while (c != null && c != PojoFilter.class) {
			Type t = c.getGenericSuperclass();
			Class<?> sc = c.getSuperclass();
			if (t instanceof ParameterizedType) {
				Type[] args = ((ParameterizedType)t).getActualTypeArguments();
				TypeVariable<?>[] vars = sc.getTypeParameters();
				for (int j = 0; j < vars.length; j++) {
					Type a = args[j];
					while (a instanceof TypeVariable && bound.containsKey(a))
						a = bound.get(a);
					bound.put(vars[j], a);
				}
			}
			c = sc;
		}
		Type t = bound.get(PojoFilter.class.getTypeParameters()[i]);
		if (t instanceof ParameterizedType)
			t = ((ParameterizedType)t).getRawType();
		return t instanceof Class ? (Class<?>)t : Object.class;
	}
}
