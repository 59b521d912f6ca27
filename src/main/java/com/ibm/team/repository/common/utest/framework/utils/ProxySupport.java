package com.ibm.team.repository.common.utest.framework.utils;

import java.io.Serializable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Provides a Proxy implementation that routes all calls made to the proxy over to another
 * instance that provides the implementation at run-time.  This is handy when testing code that refers
 * to interfaces, but for a test suite only a few methods are really needed from the interface, so we 
 * broker the implementation to what we need.
 * <br>
 * <br>
 * <br>
 * <b>Below is a self contained example.</b>
 * <code>
 * <pre>
 * public class ProxyExample {
 *   public static interface Foo{
 *     public void foo(String foo);
 *     public String getName();
 *   }
 *   public static void main(String[] args){
 *     // Create an instance of the interface that hosts the implementation.
 *     Object o = new Object(){
 *         public void foo(String foo){
 *           System.out.println("Foo says: " + foo); //$NON-NLS-1$
 *         }    
 *         
 *         public String getName() {
 *           return "Sample"; //$NON-NLS-1$
 *         }
 *       };
 *       // Create a proxy for the interface
 *       Foo foo = (Foo) ProxySupport.getInstance(Foo.class, o);
 *       
 *       // Call the one of the methods
 *       foo.foo("was here!"); //$NON-NLS-1$
 *       
 *       // Call the second method.
 *       String name = foo.getName(); 
 *       
 *       // Use the return value from the second method.
 *       System.out.println("name = " + name);
 *   }
 * }
 * </pre>
 * </code>
 */
public class ProxySupport {

	/**
	 * Wraps an object behind a proxy for an interface.	The object to wrap is explicitly passed in and
	 * is expected to implement the methods of the passed in Class.	 To get an instance of the interface,
	 * use ProxySupport.getInstance() or ICProxy.getProxy().
	 */
	public static class ICProxy implements Serializable {
		
		private static final long serialVersionUID = 3978988764766679857L;
		
		private Object proxy;
		private InvocationHandler ih;
		
		/**
		 * Implements InvocationHandler to support the ICProxy
		 */
		class ICInvHandler implements InvocationHandler, Serializable{
			private static final long serialVersionUID = 3257567300080318004L;
			
			private Class<?> clazz;
			/**
			 * Constructs and ICInvHandler with the passed in obj.  The object must implement the
			 * interface used to make calls to this handler.
			 * @param obj The object to do the real work.
			 */
			public ICInvHandler(Object obj){
				// Methods are looked up on the runtime class of obj, so obj need not implement the
				// interface, e.g. an anonymous Object subclass. A null obj throws
				// NullPointerException here.
				this(obj.getClass());
				// The "= null" initializer on obj runs inside the delegated constructor, before
				// this line, so the value set here is kept.
				this.obj = obj;
			}
			
			/**
			 * Leaves obj null, so only static methods of clazz can be called through this handler.
			 */
			public ICInvHandler(Class<?> clazz) {
				this.clazz = clazz;
			}

			/**
			 * Every proxy call ends up here, including equals, hashCode and toString, and the
			 * target method is looked up again each time. Errors thrown by the target arrive
			 * wrapped in InvocationTargetException; unless the interface method declares it, the
			 * proxy caller receives UndeclaredThrowableException.
			 */
			public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
				Method m = ReflectionUtils.findMethod(clazz, method.getName(), method.getParameterTypes(), method.getReturnType() );
				return m.invoke(obj, args);
			}
			private Object obj = null;
		}
		
		/**
		 * Constructs an ICProxy with the interface it will proxy and the object that implements the interface to which the proxy
		 * should defer requests.
		 * @param iface The interface the proxy will plug to.
		 * @param obj The object the proxy will delegate work to.
		 */
		public ICProxy(Class<?> iface, Object obj) {
			this (iface, obj, false);
		}
				
		/**
		 * With isStatic, no instance is kept. A Class argument names the class to search, and any
		 * other object just supplies its class.
		 */
		public ICProxy(Class<?> iface, Object obj, boolean isStatic) {
			Class<?>[] proxyInterfaces = { iface };
			
			if (isStatic) {
				if (obj instanceof Class) {
					ih = new ICInvHandler((Class<?>) obj);
				} else {
					ih = new ICInvHandler(obj.getClass());
				}			
			} else {
				ih = new ICInvHandler(obj);
			}
			// The proxy class is defined in iface's class loader, so iface must be visible from
			// it. The class loader of obj is not used.
			proxy = Proxy.newProxyInstance(iface.getClassLoader(), proxyInterfaces, ih); 
		}
		
		/**
		 * Returns the proxy that can be used.
		 * @return The proxy to use.
		 */
		public Object getProxy(){
			return proxy;
		}
		
		/**
		 * Convenenience method that creates an ICProxy under the hood and returns the proxy to the implementer.
		 * @param iface The interface being proxied.
		 * @param obj The object to forward requests for execution to.
		 * @return The proxy that implements the desired interface.
		 */
		public static Object getProxy(Class<?> iface, Object obj){
			return new ICProxy( iface, obj ).getProxy();
		}
		
		public static Object getProxy(Class<?> iface, Object obj, boolean isStatic) {
			return new ICProxy(iface, obj, isStatic).getProxy();
		}
		
	}
	
	/**
	 * Creates a proxy for the specified interface that routes requests over to the object passed in.
	 * @param iface The interface the proxy will implement for users of the proxy.
	 * @param impl The object to whom the proxy will defer requests.
	 * @return An instance of the proxy.
	 */
	public static Object getInstance(Class<?> iface, Object impl){
		// Instance mode: calls go to methods of impl itself.
		return ICProxy.getProxy(iface, impl);
	}
	
	public static Object getInstance(Class<?> iface, Class<?> clazz) {
		// Static mode: calls go to static methods of clazz.
		return ICProxy.getProxy(iface, clazz, true);
	}
	
	public static Object getInstance(Class<?> iface, Object impl, boolean isStatic){
		return ICProxy.getProxy(iface, impl, isStatic);
	}
	
}
