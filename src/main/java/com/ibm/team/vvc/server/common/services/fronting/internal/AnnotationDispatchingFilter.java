/*
 * Before passing a REST method call on down the filter chain, lets registered handlers act on each
 * annotation of the target Java method. Handlers are looked up by exact annotation type in a map
 * that register fills lazily.
 */
package com.ibm.team.vvc.server.common.services.fronting.internal;

import com.ibm.team.vvc.server.common.services.RequestContext;

import java.lang.annotation.Annotation;
import java.util.HashMap;
import java.util.Map;

public class AnnotationDispatchingFilter implements Filter
{
	/**
	 * Null until the first register call. A later handler for the same annotation type replaces
	 * the earlier one.
	 */
	private Map<Class<? extends Annotation>, AnnotationHandler>	handlers;

	public AnnotationDispatchingFilter()
	{
		super();
	}

	@Override
	public Object doFilter(RequestContext context, RestMethodCall methodCall, FilterChain chain)
	{
		if(handlers != null)
		{
			// Hand each annotation of the called method to its registered handler
			for(Annotation annotation : methodCall.getRestMethod().getMethod().getAnnotations())
			{
				AnnotationHandler handler = handlers.get(annotation.annotationType());
				if(handler != null)
				{
					handler.handleAnnotation(context, methodCall, annotation);
				}
			}
		}

		// Reached once every matching handler has returned, whether or not any matched.
		return chain.doFilter(context, methodCall);
	}

	public void register(AnnotationHandler handler)
	{
		if(handlers == null)
		{
			handlers = new HashMap<Class<? extends Annotation>, AnnotationHandler>();
		}
		for(Class<? extends Annotation> klass : handler.getAnnotationClasses())
		{
			handlers.put(klass, handler);
		}
	}

}
