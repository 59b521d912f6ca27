/*
 * Maps a service class, an HTTP method and a path segment onto one public method of that class,
 * caching valid matches in a shared static map. The get factory builds the key, and on a cache
 * miss it constructs an instance whose analyze step derives a method name and searches the class's
 * public methods. A match counts only if it takes no parameters or a single parameter implementing
 * IParameterWrapper. Instances that find no such method report invalid, and get returns null for
 * them without caching.
 */
package com.ibm.team.repository.servlet.internal;

import com.ibm.team.repository.common.transport.IParameterWrapper;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ModelledRestServiceMethodInfo
{
    private static final Log logger = LogFactory.getLog(ModelledRestServiceMethodInfo.class);
	
	// The goal is to map an HTTP method and a context path (after the suffix) to a modelled method.
	// Only methods which have no parameter or a single parameter wrapper are considered.
	
	private static Map infoMap = new HashMap();
	
	private Class clazz;
	private String httpMethod;
	private String uri;
	private Class parameterClass;
	private Method method;
	
	public static ModelledRestServiceMethodInfo get(Class clazz, String httpMethod, String uri)
	{
	    // Example key: "com.example.Svc - GET - items". Because invalid lookups are never stored,
	    // each repeat of a failing lookup runs the reflection search again.
	    String key = new StringBuilder(String.valueOf(clazz.getName())).append(" - ").append(httpMethod).append(" - ").append(uri).toString();
		synchronized (infoMap)
		{
			ModelledRestServiceMethodInfo result = (ModelledRestServiceMethodInfo)infoMap.get(key);
			if (result != null)
				return result;
			
			result = new ModelledRestServiceMethodInfo(clazz, httpMethod, uri);
			if (!result.isValid())
				return null;
			
			infoMap.put(key, result);
			
			return result;
		}
	}
	
	/**
	 * Private so that instances are created only through get.
	 */
	private ModelledRestServiceMethodInfo(Class clazz, String httpMethod, String uri)
	{
		this.clazz = clazz;
		this.httpMethod = httpMethod;
		this.uri = uri;
		
		// Runs in the constructor, so validity is fixed once the object exists.
		this.analyze();
	}
	
	public boolean isValid()
	{
		// Valid exactly when analyze left a method set.
		if (this.method != null)
			return true;
		else
			return false;
	}
	
	public Class getParameterClass()
	{
		return this.parameterClass;
	}
	
	public Method getMethod()
	{
		return this.method;
	}
	
	@SuppressWarnings("unchecked")
	private void analyze()
	{
		if (this.httpMethod == null || this.httpMethod.length() == 0)
			return;
		if (this.uri == null || this.uri.length() == 0)
			return;
		
		// Lowercases the HTTP method and capitalizes the first letter of the uri. For example,
		// "GET" with "items" gives "getItems", and "POST" with "itemList" gives "postItemList".
		String methodName = this.httpMethod.toLowerCase(Locale.ENGLISH) + this.uri.substring(0, 1).toUpperCase(Locale.ENGLISH) + this.uri.substring(1);
		
		Method targetMethod = null;
		Method meth;
		Method[] methods = this.clazz.getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			meth = methods[i];
			// Takes the first public method, inherited ones included, with this name and at most
			// one parameter, in the order getMethods returns them.
			if ( (meth.getParameterTypes().length <= 1) && meth.getName().equals(methodName))
			{
				targetMethod = meth;
				break;
			}
		}
		
		if (targetMethod == null)
		{
			logger.warn(Messages.getServerString("ModelledRestServiceMethodInfo.UnableToFindMatchingMethod") + this.clazz.getName() + ", " + this.httpMethod + ", " + this.uri);
			return;
		}
		if (targetMethod.getParameterTypes().length > 1)
			return;
		
		this.method = targetMethod;
		
		// With one parameter, the method is kept only if that parameter type is an
		// IParameterWrapper. Otherwise method and parameterClass are both cleared, and the info
		// becomes invalid.
		if (targetMethod.getParameterTypes().length == 1)
		{
			this.parameterClass = targetMethod.getParameterTypes()[0];
			if (!IParameterWrapper.class.isAssignableFrom(this.parameterClass))
			{
				this.method = null;
				this.parameterClass = null;
			}
		}
	}
}
