package com.ibm.team.vvc.server.core.rdb;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.core.services.internal.SecurityService;
import com.ibm.team.vvc.server.core.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.ibatis.session.SqlSession;

/**
 * Base for the RDB operations: holds the request context used for access checks and the MyBatis
 * session that subclasses run their statements on.
 */
class Operation {

	protected enum Mapping {
		INSERT, SELECT, UPDATE, DELETE, BLIND_DELETE, EXISTS, HEAD, INSERT_ASSOCIATION, SELECT_ASSOCIATION, DELETE_ASSOCIATION, DELETE_ALL_ASSOCIATIONS, UPDATE_ASSOCIATIONS_CHANGED
	}

	protected final RequestContext context;
	protected final SqlSession session;

	protected Operation(RequestContext context, SqlSession session) {
		this.context = context;
		this.session = session;
	}

	/**
	 * Checks access rights to given project area protection context if service is processing
	 * external request.
	 * 
	 * @param securityContext -- value of pa protection uri.
	 */
	protected void enforceProjectAreaProtection(String securityContext) {
		// A null protection context means the resource is unprotected, so no check is made.
		if (securityContext == null) {
			return;
		}

		// Identity comparison with SYSTEM_CONTEXT: internal requests skip the security service
		// entirely.
		if (context == RequestContext.SYSTEM_CONTEXT) {
			// no security checks
			// we blindly trust internal requests
			return;
		}
		// Any context other than the system one must carry request info before the security
		// service is asked to enforce access.
		Util._assert(context.getRequest() != null, "Context is not SYSTEM_CONTEXT but it does not have HTTP info inside."); //$NON-NLS-1$
		((SecurityService) context.getService(SecurityService.class)).enforceProjectAreaProtection(securityContext);
	}

	/**
	 * Lists recursively all fields in class hierarchy making them accessible (e.g. works for
	 * private fields).
	 * 
	 * @param type
	 */
	protected static Field[] getAllFields(Class<?> type) {
		ArrayList<Field> rv = new ArrayList<Field>();
		Class<?> t = type;
		// Walks from the given class up to, but not including, Object, so subclass fields come
		// before superclass fields. A null type yields an empty array.
		while (t != null && !Object.class.equals(t)) {
			rv.addAll(Arrays.asList(t.getDeclaredFields()));
			t = t.getSuperclass();
		}
		for (Field field : rv) {
			// Made accessible so callers can read private annotated fields through Field.get.
			field.setAccessible(true);
		}
		return rv.toArray(new Field[rv.size()]);
	}

	/**
	 * Builds mapping statement name
	 * 
	 * @param kind
	 * @param o
	 * @return corresponding MyBatis mapping statement name
	 */
	static String getMapping(Mapping kind, Object o) {
		// Statement names follow "<SimpleName>Mapper.<verb>", e.g. an instance of Foo with INSERT
		// gives "FooMapper.insert". Kinds not listed here throw IllegalArgumentException.
		switch (kind) {
		case INSERT:
			return o.getClass().getSimpleName().concat("Mapper.insert"); //$NON-NLS-1$
		case UPDATE:
			return o.getClass().getSimpleName().concat("Mapper.update"); //$NON-NLS-1$
		case DELETE:
			// DELETE is resolved through the class overload so both overloads produce the same
			// name.
			return getMapping(Mapping.DELETE, o.getClass());
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds mapping statement name
	 * 
	 * @param kind
	 * @param pojoClass
	 * @return corresponding MyBatis mapping statement name
	 */
	static String getMapping(Mapping kind, Class<?> pojoClass) {
		switch (kind) {
		case SELECT:
			return pojoClass.getSimpleName().concat("Mapper.select"); //$NON-NLS-1$
		case DELETE:
			return pojoClass.getSimpleName().concat("Mapper.delete"); //$NON-NLS-1$
		case BLIND_DELETE:
			return pojoClass.getSimpleName().concat("Mapper.blind_delete"); //$NON-NLS-1$
		case EXISTS:
			return pojoClass.getSimpleName().concat("Mapper.exists"); //$NON-NLS-1$
		case HEAD:
			return pojoClass.getSimpleName().concat("Mapper.head");
		default:
			throw new IllegalArgumentException();
		}
	}

	/**
	 * Builds mapping statement name for operation on given field.
	 * 
	 * @param kind
	 * @param o
	 * @param f
	 * @return corresponding MyBatis mapping statement name
	 */
	static String getMapping(Mapping kind, Object o, Field f) {
		return getMapping(kind, o.getClass(), f.getName());
	}

	/**
	 * Builds mapping statement name for operation on given field.
	 * 
	 * @param kind
	 * @param pojoClass
	 * @param fieldName
	 * @return corresponding MyBatis mapping statement name
	 */
	static String getMapping(Mapping kind, Class<?> pojoClass, String fieldName) {
		// Association statements append the field name, e.g. INSERT_ASSOCIATION on class Foo with
		// field links gives "FooMapper.insert_links".
		switch (kind) {
		case INSERT_ASSOCIATION:
			return pojoClass.getSimpleName().concat("Mapper.insert_" + fieldName); //$NON-NLS-1$
		case SELECT_ASSOCIATION:
			return pojoClass.getSimpleName().concat("Mapper.select_" + fieldName); //$NON-NLS-1$
		case DELETE_ASSOCIATION:
			return pojoClass.getSimpleName().concat("Mapper.delete_" + fieldName); //$NON-NLS-1$
		case DELETE_ALL_ASSOCIATIONS:
			return pojoClass.getSimpleName().concat("Mapper.deleteAll_" + fieldName); //$NON-NLS-1$
		case UPDATE_ASSOCIATIONS_CHANGED:
			return pojoClass.getSimpleName().concat("Mapper.updateChanged_" + fieldName); //$NON-NLS-1$
		default:
			throw new IllegalArgumentException();
		}
	}
}
