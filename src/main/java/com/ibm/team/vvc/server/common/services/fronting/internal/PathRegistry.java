/*
 * Builds and queries the routing table for annotated REST services. `scanClass` reads the
 * class-level `@Path` and hands each declared method to `scanMethod`, which collects the method's
 * HTTP verb annotations and validates them. It then stores the combined path in a
 * `PathLanguageRouter` kept per verb annotation in `routers`, creating each router lazily.
 * `getMethod` later looks up the router for a verb and maps a request path to a `RestMethodCall`.
 * `getRouters` exposes the same map so the discovery service can walk each routing tree.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.fronting.annotation.CONNECT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.TRACE;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.MatchResult;

import org.apache.log4j.Logger;

public class PathRegistry {
	private static final Logger logger = Logger
			.getLogger(PathRegistry.class);

	/**
	 * The eight verb annotations recognised by `scanMethod`; any other annotation type is not
	 * treated as an HTTP method.
	 */
	private static final List<Class<? extends Annotation>> HTTP_METHODS = new ArrayList<Class<? extends Annotation>>();
	static {
		HTTP_METHODS.add(HEAD.class);
		HTTP_METHODS.add(GET.class);
		HTTP_METHODS.add(POST.class);
		HTTP_METHODS.add(PUT.class);
		HTTP_METHODS.add(DELETE.class);
		HTTP_METHODS.add(OPTIONS.class);
		HTTP_METHODS.add(CONNECT.class);
		HTTP_METHODS.add(TRACE.class);
	}

	/**
	 * keys are HTTP method annotations e.g. GET, POST, etc...
	 */
	private final Map<Class<? extends Annotation>, PathLanguageRouter> routers = new HashMap<Class<? extends Annotation>, PathLanguageRouter>();

	/**
	 * Scans a class for REST methods and stores paths for those methods
	 * 
	 * @param clazz
	 */
	public void scanClass(Class<?> clazz) {
		Path pathAnnotation = clazz.getAnnotation(Path.class);
		// A class without a class-level `@Path` is skipped entirely, so none of its methods are
		// registered, even ones carrying `@GET` or `@POST`.
		if (pathAnnotation == null) {
			return;
		}
		String path = pathAnnotation.value();
		// `getDeclaredMethods` covers the class's own methods of every visibility but not
		// inherited ones.
		for (Method method : clazz.getDeclaredMethods()) {
			scanMethod(path, method);
		}
	}

	/**
	 * Scans a method for REST methods (e.g. HEAD, GET, POST, etc...)
	 * 
	 * @param rootPath Prefix path for the method if there is an @Path on the
	 *            service container
	 * @param method Method to scan
	 */
	public void scanMethod(String rootPath, Method method) {
		// A method may carry several verb annotations; each one gets its own route entry in its
		// own router below.
		List<Class<? extends Annotation>> httpMethods = new ArrayList<Class<? extends Annotation>>();
		Path methodPathAnnotation = null;
		for (Annotation annotation : method.getAnnotations()) {
			Class<? extends Annotation> annotationType = annotation
					.annotationType();
			if (HTTP_METHODS.contains(annotationType)) {
				httpMethods.add(annotationType);
			} else if (annotation instanceof Path) {
				methodPathAnnotation = method.getAnnotation(Path.class);
			}
		}
		// Validation only requires at least one verb annotation; the missing-path and
		// primitive-parameter checks just log warnings.
		if (isValidRestMethod(method, httpMethods, methodPathAnnotation,
				rootPath)) {
			String fullPath = null;
			if (methodPathAnnotation != null) {
				// No separator is inserted, so the method path must start with "/". For example,
				// "/ApiDiscoveryService" + "/all" gives "/ApiDiscoveryService/all".
				fullPath = rootPath + methodPathAnnotation.value();
			} else {
				// use root path because there is no method path
				fullPath = rootPath;
			}
			for (Class<? extends Annotation> httpMethod : httpMethods) {
				PathLanguageRouter router = routers.get(httpMethod);
				if (router == null) {
					router = new PathLanguageRouter();
					routers.put(httpMethod, router);
				}
				// A fresh `RestMethod` is made per verb because `storePath` records path-parameter
				// indexes on it, so one instance is never shared between routers.
				RestMethod serviceMethod = new RestMethod();
				serviceMethod.setMethod(method);
				router.storePath(fullPath, serviceMethod);
			}
		}
	}

	private boolean isValidRestMethod(Method method,
			List<Class<? extends Annotation>> httpMethods,
			Path pathAnnotation, String rootPath) {
		boolean isValid = false;

		if (httpMethods.size() > 0) {
			// A null root path cannot come from `scanClass`; it only arises when `scanMethod` is
			// called directly.
			if (pathAnnotation == null && rootPath == null) {
				logger.warn("No @Path annotation found on REST method: "
						+ method);
			}
			isValid = true;
		} else if (pathAnnotation != null) {
			// no REST method attached to method with a path
			logger.warn("No REST method (@GET, @POST, etc...) attached to method with @Path annotation: "
					+ method + " has path but no http method");
		}

		if (isValid) {
			// Primitive parameters only produce a warning; the method is still reported valid and
			// gets registered.
			for (Class<?> paramType : method.getParameterTypes()) {
				if (paramType.isPrimitive()) {
					logger.warn("Primitive types not supported on REST methods, please use boxed versions e.g. Integer, Double, etc...: "
							+ method);
				}
			}
		}

		return isValid;
	}

	/**
	 * Returns null when no method was registered for this verb or when the path matches no stored
	 * route.
	 */
	public RestMethodCall getMethod(Class<? extends Annotation> httpMethod,
			String path) {
		PathLanguageRouter router = routers.get(httpMethod);
		RestMethodCall methodCall = null;
		if (router != null) {
			Route<MatchResult, Collection<RestMethod>> route = router.mapPath(path);
			if (route != null) {
				methodCall = new RestMethodCall(route);
			}
		}
		return methodCall;
	}

	/**
	 * Returns the live map, not a copy; `RestRoutingService` reads it to dump the routing trees.
	 */
	public Map<Class<? extends Annotation>, PathLanguageRouter> getRouters() {
		return routers;
	}
}
