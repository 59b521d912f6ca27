package com.ibm.team.repository.service.internal.invoke;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Iterator;

/**
 *
 * A dynamic reflective proxy for services. This class should be used in
 * conjunction with an invocation handler factory when wrapping service
 * implementations that return service instances.
 */
class DynamicInvocationHandler implements InvocationHandler{

	/** the target for invoking methods */
	private Object target;

	/** invocation handler factory */
	private InvocationHandlerFactory factory;

	/**
	 * Wraps each element lazily as next() returns it, so items of an iterator result are wrapped
	 * like plain results; remove() passes straight through to the target iterator.
	 */
	class ProxyIterator implements Iterator {

		/** the target iterator */
		private Iterator targetIterator;

		public ProxyIterator(Iterator target) {
			this.targetIterator = target;
		}

		public boolean hasNext() {
			return targetIterator.hasNext();
		}

		public Object next() {
			Object result = targetIterator.next();
			return doWrap(result);
		}

		public void remove() {
			targetIterator.remove();
		}
	}

	/**
	 * Create a dynamic invocation handler, given an object to use as the target and
	 * an invocation handler factory that can provide additional handlers.
	 *
	 * @param target the invocation target
	 * @param loader invocation hander factory
	 */
	public DynamicInvocationHandler(Object target, InvocationHandlerFactory loader) {
		this.target = target;
		this.factory = loader;
	}

	/*
	 * InvocationHandler
	 * @see java.lang.reflect.InvocationHandler#invoke(java.lang.Object, java.lang.reflect.Method, java.lang.Object[])
	 */
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {

		// Proxies from this handler are replaced by their targets, so the target only ever
		// receives the underlying objects. A null array (no-argument call) stays null.
		Object[] unwrappedArgs = unwrap(args);
		// The lookup uses the proxy method's name with the parameter types mapped for the target,
		// so it resolves even when the interface and target signatures differ.
		Method targetMethod = findTargetMethod(method);
		Object invocationResult;

		invocationResult = targetMethod.invoke(target, unwrappedArgs);

		return wrapResult(invocationResult);
	}

	/**
	 * Wrap the specified result if it is of a type that requires wrapping
	 *
	 * @param result the result to be wrapped
	 */
	private Object doWrap(Object result){
		return factory.wrap(result);
	}

	/**
	 * Wrap the specified result if necessary.
	 *
	 * @param invocationResult
	 * @return method invocation result
	 */
	private Object wrapResult(Object invocationResult) {
		// Iterators are wrapped element by element rather than passed whole to the factory.
		if(invocationResult instanceof Iterator) {
			return new ProxyIterator((Iterator)invocationResult);
		}
		return doWrap(invocationResult);
	}

	/**
	 * Get the method of the target class with the name of the given method and
	 * the parameter types mapped to the target's argument types.
	 *
	 * @param method the method that caused the invocation
	 * @return the target method
	 */
	private Method findTargetMethod(Method method)
		throws SecurityException, NoSuchMethodException, ClassNotFoundException {

		Class[] parameterTypes = getTargetArgTypes(method.getParameterTypes());
		// getMethod finds only public methods, so the target method must be public.
		return target.getClass().getMethod(method.getName(), parameterTypes);
	}

	/**
	 * Get the target arg types given one or more argument types; the correct class to
	 * return depends on the target object and the factory that was used to create
	 * this proxy.
	 *
	 * @param argTypes the argument types to be mapped to the coresponding target argument types
	 */
	private Class[] getTargetArgTypes(Class[] argTypes) throws ClassNotFoundException{
		Class[] result = new Class[argTypes.length];
		for(int i = 0; i < result.length; i++){
			// A null from the factory means no mapping, and the interface parameter type is kept
			// unchanged.
			Class instanceClass = factory.getInstanceClass(argTypes[i], target);
			result[i] = (instanceClass == null) ? argTypes[i] : instanceClass;
		}
		return result;
	}

	/**
	 * Unwrap arguments before making the method invocation
	 *
	 * @param args argument array
	 * @return unwrapped array
	 */
	private Object[] unwrap(Object[] args) {
		if(args == null)
			return null;

		Object[] result = new Object[args.length];
		for(int i = 0; i < result.length; i++)
			result[i] = unwrap(args[i]);
		return result;
	}

	/**
	 * Unwrap a single argument before making the method invocation
	 *
	 * @param arg the argument
	 * @return unwrapped argument
	 */
	private Object unwrap(Object arg) {
		// Only one level is removed, and only for proxies whose handler is a
		// DynamicInvocationHandler; other proxies pass through unchanged.
		if(arg instanceof Proxy) {
			InvocationHandler handler = Proxy.getInvocationHandler(arg);
			if(handler instanceof DynamicInvocationHandler)
				return ((DynamicInvocationHandler)handler).getTarget();
		}
		return arg;
	}

	public Object getTarget() {
		return target;
	}
}
