/*
 * Reloads the logging configuration on demand through a POST with query string reload=true.
 * log4j's LogManager is reached by reflection, so that class is looked up only at request time.
 * Its configuration is reset and then rebuilt from the context's config location, and the class
 * logger is fetched again so later messages use the new setup. Any other request gets 400, and any
 * failure gets 500 with a JSON error body.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.entity.ContentType;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

public class LoggerServlet extends AbstractServlet {
    
	private static Log logger = LogFactory.getLog(LoggerServlet.class);
	
	private static final long serialVersionUID = 1L;

	@Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		ServletContext sc = getServletContext();
		// get query from request and create hashmap of the params
		String query = request.getQueryString();
		// Unlike the registration servlet, the parameters come from the query string, not the
		// request body.
		final Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(query);
		// Only the exact string "true" triggers a reload; a missing value or "TRUE" leads to a
		// 400.
		boolean reload = "true".equals(params.get("reload"));

		try{
			if( reload){
				//reload log4j properties file
				logger.info(Messages.getServerString("LoggerServlet.log4jReloading"));
				String contextPath = sc.getContextPath();
				Class logManagerClass;
				logManagerClass = Class.forName("org.apache.log4j.LogManager");
				Method m = logManagerClass.getDeclaredMethod("resetConfiguration");
				// resetConfiguration is static, so the method is invoked with a null receiver.
				m.invoke(null);
				LQEFileConfigurationBuilder.configureLogging(contextPath);
				logger = LogFactory.getLog(LoggerServlet.class);
				logger.info(Messages.getServerString("LoggerServlet.log4jReloaded"));
				response.setStatus(HttpServletResponse.SC_OK);
				
			} else {
				// reload not requested
				response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
			}
		} catch (Exception e){
			response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			response.setContentType(ContentType.APPLICATION_JSON.toString());
			final JSONObject errObj = new JSONObject();
			try {
				errObj.put("error", "Failed to reload the log4j.properties file");
				errObj.write(response.getWriter());
			} catch (JSONException jsonEx) {
				jsonEx.printStackTrace();
			}
			e.printStackTrace();
		}
		// Flushing commits the response on every path, including the 400 and 500 cases.
		response.flushBuffer();
	}
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"POST"};
	}
}
