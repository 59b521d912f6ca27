package com.ibm.team.qp.server.internal;

import com.ibm.team.json.JSONObject;
import com.ibm.team.qp.transport.IServiceProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface for a service that provides initialization data
 */
public interface IInitializationService {

	/**
	 * class for returning data from services
	 *
	 */
	public class Data {
		/**
		 * Pairs a name with a JSON value. Both fields are final and set only here.
		 */
		public Data(String dataName, JSONObject data){
			this.name = dataName;
			this.value = data;
		}
		/**
		 * Either field may be null, because this constructor does not check them.
		 */
		public final String name;
		public final JSONObject value;
	}

	/**
	 * Returns a eTag for initialization data
	 * @param contextPath the context from servlet
	 * @param request
	 * @return a string that can identify sufficient information to determine if the data extracted from
	 * should be reloaded.
	 * 
	 * If this data is unknown, null should be returned; returning null is functionally equivalent
	 * to returning a new UUID()
	 */
	public abstract String getETag(String contextPath, HttpServletRequest request);

	/**
	 * Gets data that is specific to a single service. 
	 * @param contextPath
	 * @param request
	 * @returns a single data object to be returned to the client, or null to omit from the response
	 * @param provider
	 */
	public abstract Data getInitializationData(String contextPath, HttpServletRequest request,
	        IServiceProvider provider);

}
