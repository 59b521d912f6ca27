package com.ibm.team.repository.service.setup;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONObject;

/**
 * Interface for the getScriptableServices method, which returns a JSONObject
 * safe to the serialization to a JSON string which describes services
 * relevant to the configuration of the server's construction
 * pages. Basically, it is any element with a services container (servicesProps,
 * servicesParams, and servicesLabels) in the UI, but this can't be reliably
 * identified or constructed by the UI itself, so we provide it via the
 * extension point instead. Objects of this class also let users determine
 * whether a given page should be displayed based on a conditional statement on
 * a Jazz server custom property.
 * 
 */
public interface ISetupPageDescriptor {
	/**
	 * 
	 * @param stepNumber the setup step number (1,2,3,...)
	 * @return A JSONObject describing a set of services to be included in
	 *         the services container JSON description of the header elements of
	 *         a dialog page. Can be <code>null</code>.  If <code>null</code> then
	 *         the specified services are not added. If the object is returned,
	 *         and the container is in fact added to the services container, then
	 *         it will have the following structure:
	 *         
	 * <pre>
	 * {
	 *     "params": [
	 *         {
	 *             "name": "myServiceParam"
	 *         }
	 *     ],
	 *     "labels": [
	 *         {
	 *             "id": "someLabel"
	 *         }
	 *     ],
	 *     "props": [
	 *         {
	 *             "name": "someProp"
	 *         }
	 *     ]
	 * }
	 * </pre>
	 * 
	 * @throws TeamRepositoryException
	 */
	public JSONObject getScriptableServices(int stepNumber) throws TeamRepositoryException ;
	
	/**
	 * Returns a conditional expression indicating whether the page descriptor
	 * is enabled based on a Jazz server property value. Ideally, all of the
	 * construction page descriptors that need to pick up their enablement
	 * testing from a server property value will use the same utility method to
	 * generate the conditional expression string. Suppose the constant named
	 * "EXPRESSION" contains the conditional expression, then following the code
	 * snippet elsewhere in the descriptor where the services container is
	 * specified:
	 * 
	 * <pre>
	 * descriptor.put(&quot;servicesProps&quot;, new JSONArray(new JSONObject[] {
	 *         new JSONObject().put(&quot;name&quot;, &quot;com.ibm.team.repository.beta&quot;),
	 *         new JSONObject().put(&quot;name&quot;, &quot;com.ibm.team.repository.trial&quot;) }));
	 * descriptor.put(&quot;conditionalExpression&quot;, EXPRESSION);
	 * </pre>
	 * 
	 * <em>Note: since {@link #getScriptableServices(int)} is called on every page
	 * setup step and there is no equivalent for this method, the utility method
	 * which returns the conditional expression <em>must generate the expression in 
	 * all cases</em>. This is true even when no server property is available on
	 * which to base the page's enablement, because returning <code>null</code> will
	 * cause the framework to interpret the page as <em>always enabled</em> which is 
	 * probably not what was had in mind when the page was created.</em>
	 * 
	 * @return The conditional expression of the descriptor, or <code>null</code> if the page is always enabled
	 * @throws TeamRepositoryException
	 */
	public String getConditionalExpression() throws TeamRepositoryException;
}
