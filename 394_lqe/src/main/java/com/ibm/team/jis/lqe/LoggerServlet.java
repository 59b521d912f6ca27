/*
 * Reloads the logging setup on request: a POST whose query has reload=true resets log4j and runs
 * the same logging setup the startup listener uses for this context path. Any other POST gets
 * status 400. Any failure gives status 500 with a small JSON error body.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.utils.LQEFileConfigurationBuilder;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class LoggerServlet extends AbstractServlet {

	private static Log logger = LogFactory.getLog(LoggerServlet.class);

	private static final long serialVersionUID = 1L;

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		ServletContext sc = getServletContext();
		String query = request.getQueryString();
		Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(query);
	
		// Only the exact lowercase string "true" counts, so a missing parameter or "TRUE" gives
		// 400.
		boolean reload = "true".equals(params.get("reload"));
	
		try{
			if(reload){
				// reload log4j
				logger.info(Messages.getServerString("LoggerServlet.log4jReloading"));
				String contextPath = sc.getContextPath();
				// log4j is looked up by name at run time, so if its class is absent, Class.forName
				// throws and the request ends with status 500.
				Class logManagerClass = Class.forName("org.apache.log4j.LogManager");
				Method m = logManagerClass.getDeclaredMethod("resetConfiguration");
				// just make the static call (hence, pass null for the receiver object!)
				m.invoke(null);				
				LQEFileConfigurationBuilder.configureLogging(contextPath);
				// The static logger is fetched again after the reset; being static, the new
				// reference is shared by every instance of this servlet.
				logger = LogFactory.getLog(LoggerServlet.class);
				logger.info(Messages.getServerString("LoggerServlet.log4jReloaded"));
				response.setStatus(200);
			}else{
				response.setStatus(400);
			}
		}catch (Exception e){
			response.setStatus(500);
			response.setContentType("text/json");
			JSONObject errObj = new JSONObject();
			errObj.put("error", "Failed to reload the log4j.properties file");
			response.getWriter().write(errObj.toString(false));
			e.printStackTrace();
		}
		
		response.flushBuffer();
		
	}

	@Override
	protected String[] getAllowedMethods() {
		// POST is the only method listed, matching doPost, the only handler overridden here.
		return new String[]{"POST"};
	}

}
