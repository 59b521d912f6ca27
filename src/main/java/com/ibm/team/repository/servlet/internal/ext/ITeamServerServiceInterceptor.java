package com.ibm.team.repository.servlet.internal.ext;

/**
 * An interceptor that is invoked before and after a service request is handled.
 * 
 * A class implementing this interface:
 * <pre>
 * {@code
 * 	public class ReportsAPICacheInterceptor implements ITeamServerServiceInterceptor {
 *
 * 		public ReportsAPICacheInterceptor(HttpServletRequest request, HttpServletResponse response) {
 *			::
 *		}
 *
 * 		public boolean preServiceIntercept() {
 *			::
 *			return true;
 *		}
 *
 * 		public boolean postServiceIntercept() {
 *			::
 *			return true;
 *		}
 * 	}
 * 
 * }
 *  </pre>
 *  
 * The {@link AbstractTeamServerServiceInterceptor} provides some default implementations.
 */
public interface ITeamServerServiceInterceptor {

	/**
	 * This is invoked on the HttpServlet as the first thing
	 */
	public boolean preServiceIntercept();
	
	/**
	 * This is invoked on the HttpServlet as the last thing
	 */
	public boolean postServiceIntercept();
	
}
