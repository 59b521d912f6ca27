/*
 * Handles calls on a dynamic proxy for a configuration interface. A getter annotated with
 * PropertyKey reads its value from IConfigurationProperties and converts it to the getter's return
 * type. A setter finds the matching getter's annotation and writes through to the same store.
 * getRegistrationName, isRegistered and setRegistered are answered from the handler's own fields
 * instead, and a method with no resolvable annotation returns null.
 */
package com.ibm.team.server.monitoring.config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class PropertiesInvocationHandler implements InvocationHandler {

    private final IConfigurationProperties properties;
    private final String registrationName;
	private boolean registered = false;
	private final Class<?> boundInterface;

	/**
     * @param properties The IConfigurationProperties from which to get/put values
     * @param registrationName The registration name that will be used for this instance 
     * @param boundInterface - the interface we are backing the properties for
     */
    public PropertiesInvocationHandler(IConfigurationProperties properties, String registrationName, Class<?> boundInterface) {
        this.properties = properties;
        this.registrationName = registrationName;
        this.boundInterface = boundInterface;
    }

    /**
     * Maps setFoo to getFoo, then to isFoo for boolean-style getters, and returns null when
     * neither exists as a public no-argument method of the bound interface.
     */
    private Method findGetter(Object proxy, Method setter) {
    	String setterName = setter.getName();
    	String getterName = setterName.replaceFirst("set", "get");
    	Method m = null;
		try {
			m = boundInterface.getMethod(getterName);
		} catch (SecurityException e) {
		} catch (NoSuchMethodException e) {
			// try it with isXXX.. was probably a boolean property
			getterName = setterName.replaceFirst("set", "is");
			try {
				m = boundInterface.getMethod(getterName);
			} catch (SecurityException e1) {
			} catch (NoSuchMethodException e1) {
			}
		}
    	return m;
    }
    
    public Object invoke(Object object, Method method, Object[] args) throws Throwable {
    	
    	if(method.getName().equals("getRegistrationName"))
    		return getRegistrationName();
    	if(method.getName().equals("isRegistered"))
    		return registered;
    	if(method.getName().equals("setRegistered")){
    		// Registration state lives only in this handler, not in the properties store, so it is
    		// never persisted.
    		registered = (Boolean) args[0];
    		return null;
    	}
    	
    	boolean isSetter = false;
    	PropertyKey key = null;
    	String propertyKey;
    	// Any name starting with set counts as a setter. The annotation sits on the getter, so the
    	// setter and getter share one key.
    	isSetter = method.getName().startsWith("set");
    	if (isSetter)  {
        	Method getter = findGetter(object, method);
    		if(getter != null)
    			key = getter.getAnnotation(PropertyKey.class);
    	} else {
            key = method.getAnnotation(PropertyKey.class);
    	}

    	if(key != null) {
    		propertyKey = key.name();
    		if(isSetter && propertyKey != null){
           		// The value is stored through toString(), so setThreshold(500L) stores "500", and
           		// the setter returns null.
           		properties.put(propertyKey, args[0].toString());
         	} else {
        		final String defaultValue = key.defaultValue();
        		// An empty annotation default counts as no default, so a missing key returns null
        		// instead of trying to convert an empty string.
        		Object value = properties.get(propertyKey, (defaultValue == null || defaultValue.length() == 0) ? null : defaultValue);
         		Object converted = null;
         		if(value != null)
         			converted = convertToReturnType(method, value.toString());
         		return converted;
          	}
    	}
    	
		return null;
    }

    private Object getRegistrationName() {
		return registrationName;
	}

	/**
	 * Handles boxed and primitive boolean, int, long and float. Any other return type, String
	 * included, gets the text unchanged. A non-numeric value for a numeric type throws
	 * NumberFormatException to the proxy caller.
	 */
	private Object convertToReturnType(Method m, String value) {
		Class<?> returnType = m.getReturnType();
		if(returnType == Boolean.class) {
			return Boolean.valueOf(value);
		}
		else if(returnType ==  boolean.class) {
			return Boolean.parseBoolean(value);
		}
		else if(returnType == Integer.class) {
			return new Integer(value);
		}
		else if(returnType == int.class) {
			return Integer.parseInt(value);
		} else if(returnType == Long.class){
			return Long.valueOf(value);
		} else if(returnType == long.class) {
			return Long.parseLong(value);
		} else if(returnType == Float.class) {
			return Float.valueOf(value);
		} else if (returnType == float.class) {
			return Float.parseFloat(value);
		}
		
		return value;
	}

}
