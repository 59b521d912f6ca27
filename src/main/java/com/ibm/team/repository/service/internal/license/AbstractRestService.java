/*
 * Routes HTTP requests to methods of the concrete subclass, chosen by a verb annotation plus
 * @Path. The constructor scans methods once and stores them under a "VERB - /path" key. Each
 * perform_ call looks up that key and invokes the handler reflectively with the uri, request and
 * response. Handler failures and unmatched routes become HTTP error statuses.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.service.TeamRawService;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AbstractRestService extends TeamRawService {

  @Retention(RetentionPolicy.RUNTIME)
  public @interface Path {
	public String value() default "";
}
  
@Retention(RetentionPolicy.RUNTIME)
public @interface GET {
	  //no-op
}
  
@Retention(RetentionPolicy.RUNTIME)
public @interface PUT {
	//no-op
}
  
@Retention(RetentionPolicy.RUNTIME)
public @interface POST {
	//no-op
}
  
@Retention(RetentionPolicy.RUNTIME)
public @interface DELETE {
	//no-op
}
	
  public AbstractRestService() {
	  super();
	  registerHandlers();
  }
	
  /**
   * A leading slash is added when missing, so "status" and "/status" both give "GET - /status".
   */
  private String getKey(Class httpMethod, String requestUri) {
	return httpMethod.getSimpleName() + " - " + (requestUri.startsWith("/") ? "" : "/") + requestUri;
  }
  
  /**
   * Only methods declared directly on the runtime class are scanned, and the first annotation
   * found in the order GET, PUT, POST, DELETE decides the verb.
   */
  private void registerHandlers() {
	  Method[] methods = getClass().getDeclaredMethods();
	  for (Method m : methods) {
		  GET g = m.getAnnotation(GET.class);
		  if (g != null) 
			  registerHandler(GET.class, m);
		  else {
			  PUT p = m.getAnnotation(PUT.class);
			  if (p != null)
				  registerHandler(PUT.class, m);
			  else {
				  POST ps = m.getAnnotation(POST.class);
				  if (ps != null)
					  registerHandler(POST.class, m);
				  else {
					  DELETE d = m.getAnnotation(DELETE.class);
					  if (d != null)
						  registerHandler(DELETE.class, m);
				  }
			  }
		  }
	  }	  
  }
  
  /**
   * The uri must equal a registered path exactly; with no match the client gets 501.
   */
  private void dispatch(Class httpMethod, String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
	String key = getKey(httpMethod, uri);
	Method method = methodMap.get(key);
	if (method != null) {
		try {
			// Handlers must accept (String, HttpServletRequest, HttpServletResponse); a mismatched
			// signature makes invoke throw IllegalArgumentException, which is answered with 400.
			method.invoke(this, uri, req, resp);
		} catch (InvocationTargetException ex) {
			// Unwrapping lets an exception thrown by the handler itself choose the status code.
			Throwable cause = ex.getCause();
			sendError(cause, resp);
		} catch (Exception ex) {
			sendError(ex, resp);
		}
	} else {
		sendError(HttpServletResponse.SC_NOT_IMPLEMENTED, resp);
	}
  }
  
  @Override
  public void perform_GET(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
	  dispatch(GET.class, uri, req, resp);
  }

  @Override
  public void perform_DELETE(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
	  dispatch(DELETE.class, uri, req, resp);
  }
  
  @Override
  public void perform_POST(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
	  dispatch(POST.class, uri, req, resp);
  }

  @Override
  public void perform_PUT(String uri, HttpServletRequest req, HttpServletResponse resp) throws IOException {
	  dispatch(PUT.class, uri, req, resp);
  }

	@SuppressWarnings({ "unchecked", "cast" })
	private void registerHandler(Class httpMethod, Method m) {
      Path p = m.getAnnotation(Path.class);
      if (p != null) {
		String key = getKey(httpMethod, p.value());
		methodMap.put(key, m);
      }
	}
	
	private Map<String,Method> methodMap = new HashMap<String,Method>(); 
	
    /**
     * IllegalArgumentException maps to 400 and everything else to 500, with the exception message
     * sent as the error text.
     */
    protected void sendError(Throwable cause, HttpServletResponse resp) throws IOException {
		if (cause instanceof IllegalArgumentException)
			sendError(HttpServletResponse.SC_BAD_REQUEST, cause.getMessage(), resp);
		else
			sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, cause.getMessage(), resp);
	}

	protected void sendError(int returnCode, HttpServletResponse resp) throws IOException {
		resp.sendError(returnCode);
	}

	protected void sendError(int returnCode, String msg, HttpServletResponse resp) throws IOException {
		resp.sendError(returnCode, msg);
	}

  }
