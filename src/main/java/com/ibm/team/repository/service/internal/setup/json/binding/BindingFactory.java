/*
 * Turns a JSONObject into an implementation of a Java interface by creating a dynamic proxy whose
 * handler answers each call from the JSON. Getters name the JSON key, or a slash-separated path of
 * keys, through a JPathLocation annotation. Their values are converted to the declared return
 * type, with nested objects bound again as proxies and lists and maps converted element by
 * element. A void method with one argument writes that argument at the path of the matching
 * getter. The handler holds the JSONObject itself, so reads see later edits and writes change it.
 */
package com.ibm.team.repository.service.internal.setup.json.binding;

import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.service.internal.setup.processor.JSONUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class BindingFactory {

	public static <T> T bind(JSONObject object, Class<T> interfaceToBind){
		// The interface must be visible to BindingFactory's class loader; Proxy.newProxyInstance
		// rejects classes that are not interfaces.
		Object proxy = Proxy.newProxyInstance(BindingFactory.class.getClassLoader(), computeClassHeirarchy(interfaceToBind), new JSONInvocationHandler(object));
		return interfaceToBind.cast(proxy);
	}
	
	/**
	 * For an interface argument getSuperclass returns null, so the loop runs once and the array
	 * holds just that interface. The proxy still implements its superinterfaces, so calls like
	 * IParameter.getName resolve.
	 */
	private static Class<?>[] computeClassHeirarchy(Class<?> claz){
		List<Class<?>> classes = new ArrayList<Class<?>>();
		computeClassHeirarchy(claz, classes);
		return classes.toArray(new Class[classes.size()]);
	}
	
	private static void computeClassHeirarchy(Class<?> claz, List<Class<?>> classes){
		Class<?> parent = claz;
		while(parent != null){
			if(!classes.contains(parent))
				classes.add(parent);
			for(Class<?> iFace : claz.getInterfaces())
				computeClassHeirarchy(iFace);
			parent = parent.getSuperclass();
		}
	}
	
	/**
	 * Dispatches by method shape: toString returns the JSON text, a void return is treated as a
	 * setter, and anything else as a getter. Every call other than toString must therefore map to
	 * an annotated getter or a setter.
	 */
	static class JSONInvocationHandler implements InvocationHandler{

		private JSONObject jObj = null;
		public JSONInvocationHandler(JSONObject jObj){
			this.jObj = jObj;
		}
		
		@Override
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			
			if(method.getName().equals("toString"))
				return doToString();
			
			Type returnType = method.getGenericReturnType();
			if(void.class.equals(returnType))
				return doSet(method, args);
			return doGet(method);
		}
		
		private Object doToString(){
			return jObj.toString();
		}
		
		/**
		 * Example: path "args/updates" splits into ["args", "updates"] and JSONUtil walks both
		 * keys. A declared List or Map return type must carry its type arguments, because the
		 * generic return type is cast to ParameterizedType.
		 */
		private Object doGet(Method method) throws Throwable{
			JPathLocation location = method.getAnnotation(JPathLocation.class);
			if(location == null)
				throw new IllegalArgumentException(String.format("The method \"%s\" is not annotated with a json path expression", method.getName()));
			String path = location.path();
			
			Object obj = JSONUtil.getJSONValue(jObj, path.split("/"));
			Class<?> returnClass = method.getReturnType();
			Type returnType = method.getGenericReturnType();
			
			if(Collection.class.isAssignableFrom(returnClass))
				return getReturnValueList((ParameterizedType)returnType, obj);
			else if(Map.class.isAssignableFrom(returnClass))
				return getReturnValueMap((ParameterizedType)returnType, obj);
			else
				return getReturnValue(returnClass, obj);
		}
		
		/**
		 * Each value is converted by the second type argument. For Map<String, Object>, as in
		 * IService.getArguments, the values come back unchanged, since Object.isInstance accepts
		 * any of them.
		 */
		private Object getReturnValueMap(ParameterizedType returnType, Object value){
			if(value == null)
				return null;
			Type[] typeArgs = returnType.getActualTypeArguments();
			if(typeArgs.length == 2 && value instanceof JSONObject){
				Map map = new HashMap();
				JSONObject jsonObj = (JSONObject)value;
				for(Iterator<?> ii = jsonObj.keySet().iterator(); ii.hasNext();){
					String key = (String)ii.next();
					Object rv = getReturnValue(typeArgs[1], jsonObj.get(key));
					map.put(key, rv);
				}
				return map;
			}
			throw new IllegalStateException("Expected a json array as the value");
		}
		
		/**
		 * A null value returns null; a getter declared with a primitive type such as int then
		 * fails when the proxy unboxes it.
		 */
		private Object getReturnValue(Type returnType, Object value){
			if(value == null)
				return null;
			// JSON strings are parsed to numbers or booleans: "42" becomes 42 for an int getter.
			// Malformed text throws NumberFormatException, and Boolean.parseBoolean gives false
			// for anything but "true", ignoring case.
			if(value instanceof String){
				String sValue = (String)value;
				if(returnType.equals(int.class) || returnType.equals(Integer.class))
					return Integer.parseInt(sValue);
				if(returnType.equals(boolean.class) || returnType.equals(Boolean.class))
					return Boolean.parseBoolean(sValue);
				if(returnType.equals(long.class) || returnType.equals(Long.class))
					return Long.parseLong(sValue);
			}
			if(returnType.equals(String.class))
				return value.toString();
			
			// isInstance is always false for primitive classes, so boxed Boolean and Long values
			// are matched against boolean and long by hand.
			if(returnType instanceof Class<?>){
				Class<?> returnClass = (Class<?>)returnType;
				if(returnClass.isInstance(value))
					return value;
				if(returnClass.equals(boolean.class) && value instanceof Boolean)
					return value;
				if(returnClass.equals(long.class) && value instanceof Long)
					return value;
				if(returnClass.isInterface() && value instanceof JSONObject)
					//bind a nested json object to the returned interface
					return bind((JSONObject)value, returnClass);
			}
			//if it's not a type we understand, throw an error
			throw new IllegalStateException(String.format("Could not convert the json value to the appropriate return type.  Value: %s, Return type: %s", value, returnType.getClass().getName()));
		}
		
		/**
		 * The list is a new ArrayList; adding to or removing from it does not change the JSON.
		 * Elements bound as interfaces are proxies over the original objects, so their setters
		 * still write through.
		 */
		private Object getReturnValueList(ParameterizedType returnType, Object value){
			if(value == null)
				return null;
			Type[] typeArgs = returnType.getActualTypeArguments();
			if(typeArgs.length == 1 && value instanceof JSONArray){
				List list = new ArrayList();
				JSONArray array = (JSONArray)value;
				for(Object obj : array)
					list.add(getReturnValue(typeArgs[0], obj));
				return list;
			}
			throw new IllegalStateException("Expected a json array as the value");
		}
		
		
		/**
		 * Example: setValue("x") looks up getValue, reads its path "value", and puts "x" under
		 * that key. The path comes from the getter, so an annotation on the setter itself is not
		 * read. getMethod throws NoSuchMethodException if no such no-argument getter exists.
		 */
		private Object doSet(Method method, Object[] args) throws Throwable{
			String name = method.getName();
			String getName = name.replace("set", "get");
			Method getter = method.getDeclaringClass().getMethod(getName);
			if(getter == null)
				throw new IllegalStateException(String.format("Could not find the json path location for method: %s.  The related method was not found", method.getName()));
			
			JPathLocation location = getter.getAnnotation(JPathLocation.class);
			if(location == null)
				throw new IllegalStateException(String.format("The method: \"%s\" did not contain a json path location", getter.getName()));
			String path = location.path();
			if(args.length != 1) //not a valid setter method signature, just ignore the set
				return null;
			// Every segment but the last must already hold a JSON object, so a missing
			// intermediate key fails. Only the last key is created or replaced, and it stores the
			// argument object as given.
			String[] segments = path.split("/");
			//first find the appropriate JSON object to set
			if(segments.length > 0){
				JSONObject parent = jObj;
				int i = 0;
				for(i = 0; i < segments.length - 1; ++i){
					Object value = parent.get(segments[i]);
					if(!(value instanceof JSONObject))
						throw new IllegalStateException("The json path is invalid.  An unexpected value was received that was not a json object");
					parent = (JSONObject)value;
				}
				parent.put(segments[i], args[0]);
			}
			return null;
		}
	}
}
