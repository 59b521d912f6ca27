package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.hp.hpl.jena.rdf.model.Model;
import com.ibm.team.vvc.server.common.bundle.Messages;
import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.OAuthFrontService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.CONNECT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DELETE;
import com.ibm.team.vvc.server.common.services.fronting.annotation.DefaultValue;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HEAD;
import com.ibm.team.vvc.server.common.services.fronting.annotation.HeaderParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Inject;
import com.ibm.team.vvc.server.common.services.fronting.annotation.NonLocakable;
import com.ibm.team.vvc.server.common.services.fronting.annotation.OPTIONS;
import com.ibm.team.vvc.server.common.services.fronting.annotation.POST;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PUT;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.QueryParam;
import com.ibm.team.vvc.server.common.services.fronting.annotation.TRACE;
import com.ibm.team.vvc.server.common.services.internal.ServiceProviderImpl;
import com.ibm.team.vvc.server.common.throttling.ThrottleHelper;
import com.ibm.team.vvc.server.common.util.HttpUtils;
import com.ibm.team.vvc.server.common.util.JenaUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.eclipse.osgi.util.NLS;

//TODO: Should all this be synchronized?
//TODO: Should we do any isolation here?
public final class AnnotationFrontService extends OAuthFrontService implements Filter {
	
	/**
	 * Shared by all instances. Classes wait here until processClassesToScan registers them in the
	 * path registry and then clears the set.
	 */
	private static final Set<Class<?>> classesToScan = new HashSet<Class<?>>();
	private static final PathRegistry pathRegistry = new PathRegistry();
	
	private final AnnotationDispatchingFilter annotationDispatcher;
	private final ContentNegotiationMethodSelector contentNegotiationMethodSelector;
	
	/**
	 * Handler filters run in the order they are registered here, and the registry is filled before
	 * the first request is served.
	 */
	public AnnotationFrontService() {
		this.annotationDispatcher = new AnnotationDispatchingFilter();
		this.annotationDispatcher.register(new InternalFilter());
		this.annotationDispatcher.register(new RoleFilter());
		this.contentNegotiationMethodSelector = new ContentNegotiationMethodSelector();
		processFrontingServices();
	}
	
	protected void doAnnotatedService(Class<? extends Annotation> httpMethod, RequestContext context) throws ServerRuntimeException {
		// Registers any classes added through addClassToScan since the last scan, before the path
		// lookup below.
		processClassesToScan();
		//NOTE: we typically only validate service ability once, but given that
		//we do the servicing differently, we need to do a check here as well.
		//Its okay though, its just a check and not an expensive one at that.
		ThrottleHelper.validateVVCServiceablity();

		String path = (String) context.getRequest().getParams().getParameter("com.ibm.team.jfs.request.path.info");
		RestMethodCall methodCall = AnnotationFrontService.pathRegistry.getMethod(httpMethod, path);
		if (methodCall == null) {
			// An unknown path is answered with 403 and UNKNOWN_SERVICE.
			throw new ServerRuntimeException(HttpStatus.SC_FORBIDDEN, ServerRuntimeException.ServerErrorCodes.UNKNOWN_SERVICE, 
					"There is no REST service handler registered for the path " + path);
		}
		// During lock-down only the first compatible method's NonLocakable flag decides. If no
		// method is compatible, the request is not throttled here.
		if (ThrottleHelper.throttleAll || ThrottleHelper.awaitRestart) {
			//We are locked-down, only the test infrastructure should really be using the service during this
			//The actual methods should be marked as non-lockable
			Collection<RestMethod> compatibleMethods = methodCall.getCompatibleMethods();
			//if the first compatible method is marked non-lockable, the caller may still use it
			if (compatibleMethods.size() > 0) {
				RestMethod restMethod = compatibleMethods.iterator().next();
				Method method = restMethod.getMethod();
				NonLocakable annotation = method.getAnnotation(NonLocakable.class);
				if (annotation == null || !annotation.value()) {
					//throttle
					HttpResponse response = context.getResponse();
					//we add the failure reason header, not the regular throttle headers
					response.addHeader("X-ibm-cm-failureReason", "Migration Incomplete");
					ServerRuntimeException e = new ServerRuntimeException(HttpStatus.SC_SERVICE_UNAVAILABLE, Messages.Temporary_Offline);
					e.setMinimalErrorReporting(true);
					throw e;
				}
			}
		}
		
		//Create the chain that selects which method we will call
		FilterChainImpl methodSelectorChain = new FilterChainImpl();
		// This chain holds only the selector, so the selector's inner chain call returns null
		// straight away.
		methodSelectorChain.push(this.contentNegotiationMethodSelector);
		//The annotation dispatching filter will dispatch to the appropriate annotation handlers,
		//and then it will dispatch to our filter end point
		FilterChainImpl filterChain = new FilterChainImpl();
		// A FilterChainImpl runs filters in reverse push order: ContentNegotiationFilter first,
		// then the annotation dispatcher, then this class, which calls the service. Both chains
		// are used up as they run, so they are built fresh for each request.
		filterChain.push(this);
		filterChain.push(this.annotationDispatcher);
		//Handle content negotiation before anything else
		filterChain.push(new ContentNegotiationFilter());
		//Find the method we will dispatch to
		try {
			methodSelectorChain.doFilter(context, methodCall);
			//We should have selected just 1 method
			if (methodCall.getRestMethod() == null) {
				throw new ServerRuntimeException("Filter chain unable to select single method, narrowed down to: " + methodCall.getCompatibleMethods());
			}
			// Arguments depend on the parameters of the selected method, so they can only be
			// gathered after selection.
			gatherArgumentValues(context, methodCall);
			filterChain.doFilter(context, methodCall);
			// The entity is cleared after the filters have built it, so headers such as
			// Content-Length and Content-Type stay as a GET would send them.
			if (httpMethod == HEAD.class) {
				// remove body content for HEAD method only
				// TODO: this prevents any subclasses of verbs from honoring the HEAD method (which is valid if we don't delete this)
				context.getResponse().setEntity(null);
			}
		} catch (ServerRuntimeException e) {
			//already is a server exception, probably good to go
			throw e;
		} catch (Exception e) {
			Method method = methodCall.getRestMethod().getMethod();
			throw new ServerRuntimeException("Exception occurred while calling service method "
					+ method.getDeclaringClass().getCanonicalName() + '.' + method.getName() + "()" + " registered to path " + path,
					e);
		}
	}

	public void doFilterMethod(RequestContext context, RestMethodCall methodCall, FilterChain chain) {
		//do nothing
	}

	/**
	 * Last filter in the chain. It never calls the chain again, and its return value is what
	 * ContentNegotiationFilter turns into the response entity.
	 */
	@Override
	public Object doFilter(RequestContext context, RestMethodCall methodCall, FilterChain chain) {
		Method method = methodCall.getRestMethod().getMethod();
		//get an instance of the service to call
		Object serviceInstance = getInstance(context, method.getDeclaringClass());
		// Returns null without invoking anything when no service instance is found.
		if (serviceInstance == null) {
			//TODO: do we throw exception here?
			return null;
		}
		//call the service
		Object returnValue = null;
		try {
			// Records the method before invoking it, so the metrics show it even when the call
			// fails.
			context.getSessionMetricsInfo().setInfo(method.toString());
			returnValue = method.invoke(serviceInstance, methodCall.getArguments());
		} catch (InvocationTargetException e) {
			Throwable targetException = e.getTargetException();
			// A ServerRuntimeException from the service is rethrown unwrapped, so its status and
			// error code reach the client unchanged.
			if (targetException instanceof ServerRuntimeException) {
				//simply rethrow this particular exception
				throw (ServerRuntimeException)targetException;
			}
			//Simply wrap invocation target exceptions, rely on the normal
			//exception handling mechanisms to convey the details (response code, code, etc.)
			throw new ServerRuntimeException(targetException);
		} catch (IllegalAccessException e) {
			//TODO: how to best represent this?
			throw new ServerRuntimeException(e);
		}
		return returnValue;
	}
	
	/**
	 * Looks up the service by the declaring class first, then by each interface it declares
	 * directly, in declaration order. Superclasses and inherited interfaces are never tried, and
	 * null means nothing was found.
	 */
	@SuppressWarnings("unchecked")
	private <T> T getInstance(RequestContext context, Class<T> clazz) {
		Class<?> currentClass = clazz;
		
		Class<?>[] interfaces = clazz.getInterfaces();
		List<Class<?>> interfaceList = new ArrayList<Class<?>>();
		if (interfaces != null && interfaces.length > 0) {
			interfaceList.addAll(Arrays.asList(interfaces));
		}
		Iterator<Class<?>> interfaceItr = interfaceList.iterator();
		
		while (currentClass != null) {
			Object service = context.getService(currentClass);
			if (service != null) {
				return (T) service;
			} else if (interfaceItr.hasNext()) {
				currentClass = interfaceItr.next();
				interfaceItr.remove(); // prevent infinite loop
			} else {
				currentClass = null;
			}
		}
		return null;
	}
	
	/**
	 * Annotations on each parameter are handled in declaration order. DefaultValue only fills a
	 * slot that is still null, and a value found later overwrites it. So a default acts as a
	 * fallback whichever side of QueryParam, PathParam or HeaderParam it is written on. Parameters
	 * with no recognised annotation stay null.
	 */
	@SuppressWarnings("unchecked")
	private void gatherArgumentValues(RequestContext context, RestMethodCall callDefinition) {
		Method method = callDefinition.getRestMethod().getMethod();
		Annotation[][] paramaterAnnotations = method.getParameterAnnotations();
		Class<?>[] parameterTypes = method.getParameterTypes();
		int parameterCount = parameterTypes.length;
		Object[] args = new Object[parameterCount];
		// Fetched lazily and at most once per call, only if some parameter needs them.
		Map<String, String[]> queryParams = null;
		Header[] headers = null;
		for (int i = 0; i < parameterCount; i++) {
			Annotation[] annotations = paramaterAnnotations[i];
			Class<?> type = parameterTypes[i];
			for (int j = 0; j < annotations.length; j++) {
				Annotation annotation = annotations[j];
				if (annotation instanceof DefaultValue) {
					//Apply the default value if none has been set
					if (args[i] == null) {
						DefaultValue defaultAnn = (DefaultValue)annotation;
						if (type.isArray()) {
							Class<?> componentType = type.getComponentType();
							// An array parameter gets a one-element array holding the default.
							Object array = Array.newInstance(componentType, 1);
							Array.set(array, 0, convertValue(componentType, defaultAnn.value()));
							args[i] = array;
						} else {
							args[i] = convertValue(type, defaultAnn.value());
						}
					}
				} 
				if (annotation instanceof QueryParam) {
					if (queryParams == null) {
						queryParams = (Map<String, String[]>)context.getRequest().getParams().getParameter("com.ibm.team.jfs.request.parameter.map");
					}
					String paramName = ((QueryParam)annotation).value();
					String[] paramValues = queryParams.get(paramName);
					if (paramValues != null) {
						// An array takes every value in request order. For ?id=3&id=5 an Integer[]
						// becomes {3, 5}.
						if (type.isArray()) {
							Class<?> componentType = type.getComponentType();
							Object array = Array.newInstance(componentType, paramValues.length);
							int index = 0;
							for (String paramValue : paramValues) {
								Array.set(array, index++, convertValue(componentType, paramValue));
							}
							args[i] = array;
						} else {
							//simply take the first value as the argument			
							args[i] = convertValue(type, paramValues[0]); 
						}
					}
				} else if (annotation instanceof PathParam) {
					//should always be a match at this point
					String paramName = ((PathParam)annotation).value();
					String paramValue = callDefinition.getPathParam(paramName);
					if (paramValue != null) {
						args[i] = convertValue(type, paramValue);
					}
				} else if (annotation instanceof Inject) {
					//special injection types
					//TODO: more robust injection
					if (type.equals(RequestContext.class)) {
						args[i] = context;
					} else if (type.equals(HttpRequest.class)) {
						args[i] = context.getRequest();
					} else if (type.equals(HttpResponse.class)) {
						args[i] = context.getResponse();
					} else if (type.equals(Model.class)) {
						//TODO: better Jena support
						args[i] = JenaUtils.parseJenaModelRequest((HttpEntityEnclosingRequest)context.getRequest());
					} else if (type.equals(PathRegistry.class)) {
						args[i] = AnnotationFrontService.pathRegistry;
					} else if (type.equals(Locale.class)) {
						args[i] = HttpUtils.getLocaleOfRequest(context.getRequest());
					} else {
						//if we got this far, the developers forgot to add an injection operator
						//We simply don't know the context available for this injection type, so
						//we can't simply provide the value.
						throw new ServerRuntimeException("No injection handler for type " + type);
					}
				} else if (annotation instanceof HeaderParam) {
					if (headers == null) {
						headers = context.getRequest().getAllHeaders();
					}
					String headerName = ((HeaderParam)annotation).value();
					for (Header header : headers) {
						// Header names are compared ignoring case, and the first matching header
						// wins.
						if (headerName.equalsIgnoreCase(header.getName())) {
							args[i] = convertValue(type, header.getValue());
							break;
						}
					}
				}
			}
			
		}
		callDefinition.setArguments(args);
	}
	
	//TODO: add bean style constructor for type
	//TODO: this might have to be a specialized method selector or what not?
	private static Object convertValue(Class<?> type, String paramValue) {
		if (paramValue != null) {
			if (type.equals(String.class)) {
				return paramValue;
			} else if (type.equals(Integer.class)) {
				return Integer.valueOf(paramValue);
			} else if (type.equals(Double.class)) {
				return Double.valueOf(paramValue);
			} else if (type.equals(Long.class)) {
				return Long.valueOf(paramValue);
			} else if (type.equals(Boolean.class)) {
				return Boolean.valueOf(paramValue);
			} else {
				throw new ServerRuntimeException("Unhandled argument type " + type);
			}
		}
		return null;
	}

	/**
	 * Only service classes that implement FrontingService are queued for scanning.
	 */
	private synchronized static void processFrontingServices() {
		Collection<Class<?>> services = ServiceProviderImpl.getServiceClasses();
		for (Class<?> service : services) {
			if (FrontingService.class.isAssignableFrom(service)) {
				classesToScan.add(service);
			}
		}
		processClassesToScan();
	}
	
	/**
	 * The set is cleared even when a class fails, so a bad class is logged once and never retried.
	 */
	private synchronized static void processClassesToScan() {
		if (!AnnotationFrontService.classesToScan.isEmpty()) {
			for (Class<?> service : AnnotationFrontService.classesToScan) {
				try {
					AnnotationFrontService.pathRegistry.scanClass(service);
				} catch (IllegalArgumentException e) {
					//catch (and log) if we somehow get a bad class here, to the point that
					//it obviously can't be processed.
					LOG.error(e, NLS.bind("An error occurred while scanning the following front service for annotations: {0}", service));
				}
			}
			AnnotationFrontService.classesToScan.clear();
		}
	}

	@Override
	protected void appGet(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(GET.class, context);
	}
	@Override
	protected void appHead(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(HEAD.class, context);
	}
	@Override
	protected void appPut(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(PUT.class, context);
	}
	@Override
	protected void appPost(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(POST.class, context);
	}
	@Override
	protected void appDelete(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(DELETE.class, context);
	}	
	/**
	 * Everything is let through here, because unknown paths are rejected in doAnnotatedService.
	 */
	@Override
	protected void isRegisteredOperation(HttpRequest request) {
		//let everything through
		return;
	}
	@Override
	protected void appOptions(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(OPTIONS.class, context);
	}
	@Override
	protected void appConnect(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(CONNECT.class, context);
	}
	@Override
	protected void appTrace(RequestContext context) throws ServerRuntimeException {
		doAnnotatedService(TRACE.class, context);
	}

	//TODO: Adding classes to this static list is a bit messy, developers and test developers
	//would have to touch this... rethink how services should be initialized?
	/**
	 * This adds a given class to be scanned, prior to normal scanning mechanisms.  This is to handle tests
	 * or dynamic applications that must introduce front end service under certain circumstance.  The existence
	 * of this method is not to allow for services to be introduced under normal circumstance.  If you don't 
	 * know why you would be using this, you are probably doing it all wrong.
	 * 
	 * NOTE: this method exists for dynamic test or application usage.  Do not use this
	 * method to introduce service into the application.  You probably don't need to
	 * use this ever.
	 */
	public static synchronized void addClassToScan(final Class<? extends FrontingService> serviceClass) {
		// The class is registered by the next request or the next construction, whichever runs
		// processClassesToScan first.
		AnnotationFrontService.classesToScan.add(serviceClass);
	}

}
