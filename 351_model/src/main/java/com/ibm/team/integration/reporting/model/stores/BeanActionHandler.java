package com.ibm.team.integration.reporting.model.stores;

import com.ibm.team.integration.reporting.common.beans.IndividualResourceBean;
import com.ibm.team.integration.reporting.common.beans.ListBean;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionListBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionReferenceBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class BeanActionHandler extends HttpActionHandler {

	private List<IndividualResourceBean> queryBeans;
	private List<IndividualResourceBean> endpointBeans;
	private List<IndividualResourceBean> reportDefinitionBeans;
	private boolean isAdminUser;
	
	public BeanActionHandler(ServletContext servletContext,
			HttpServletRequest request, HttpServletResponse response) {
		super(servletContext, request, response);
		
		// The role check runs once per handler; either role grants visibility of every bean.
		isAdminUser = request.isUserInRole("ReportManager") || request.isUserInRole("JazzAdmins");
	}

	/**
	 * Keeps only members that are instances of type. notifyExistence fires for every such member,
	 * including those later dropped by the visibility filter. Every type passed must be an
	 * IndividualResourceBean subtype, or the cast below throws ClassCastException. Null or empty
	 * input gives a new mutable empty list.
	 */
	private List<? extends ResourceBean> convertToList(ResourceBean[] members, Class type)
	{
		List<ResourceBean> resultList = new ArrayList<ResourceBean>();

		if (members == null || members.length == 0)
			return resultList;

		// Convert the result to a list and filter the results as we go.
		for (ResourceBean member : members) {
			if (type.isInstance(member)) {
				notifyExistence(member);
				
				if (addToList((IndividualResourceBean) member))
					resultList.add(member);
			}
		}
		return resultList;
	}
	
	/**
	 * Return the queries associated with the logged in user.
	 * 
	 * @return A list of queries. 
	 */
	protected List<IndividualResourceBean> getQueryBeans() {

		// Nothing is cached on this path, so a later call with a model and owner still loads.
		if (!hasModelAndOwner())
			return Collections.emptyList();
		
		// The list is cached for the life of this handler. A failed or null fetch is not cached,
		// so the next call fetches again.
		if (queryBeans == null) {
			ListBean listBean = null;
			try {
				listBean = getModel2().getQueryList(null);
			} catch (Exception ex) {
				getLogger().error(ex);
				listBean = null;
			}
			if (listBean == null) {
				return Collections.emptyList();
			}
			
			queryBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), QueryBean.class);
			
			for (int i = 0; i < queryBeans.size(); i++) {
				QueryBean queryBean = (QueryBean) queryBeans.get(i);
				// Entries lacking an endpoint are refetched one by one by index. If the refetch
				// throws or returns null, the partial bean stays in the list. A refetched bean
				// does not pass through addToList again.
				if (queryBean.getEndpoint() == null) { // resource beans must not have been completely populated
					try {
						queryBean = getModel2().getQuery(queryBean.getIndex());
						if (queryBean != null)
							queryBeans.set(i, queryBean);
					} catch (Exception error) { 
						 
					}
				} 
			}
		}
		
		return queryBeans;
	}

	/**
	 * Return the endpoints associated with the logged in user.
	 * 
	 * @return A list of endpoints. 
	 */
	protected List<IndividualResourceBean> getEndpointBeans() {

		if (!hasModelAndOwner()) {
			return Collections.emptyList();
		}
		
		if (endpointBeans == null) {
			ListBean listBean = null;
			try {
				listBean = getModel2().getEndpointList(null);
			} catch (Exception ex) {
				getLogger().error(ex);
				listBean = null;
			}
			if (listBean == null) {
				return Collections.emptyList();
			}
			
			// Convert the result to a list and filter the results as we go.
			endpointBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), EndpointBean.class);

			
			for (int i = 0; i < endpointBeans.size(); i++) {
				EndpointBean endpointBean = (EndpointBean) endpointBeans.get(i);
				// Same refetch as for queries, keyed on a missing endpoint URL.
				if (endpointBean.getEndpointURL() == null) { // resource beans must not have been completely populated
					try {
						endpointBean = getModel2().getEndpoint(endpointBean.getIndex());
						if (endpointBean != null)
							endpointBeans.set(i, endpointBean);
					} catch (Exception e) { 
						 
					} 
				}
			}
		}
		
		return endpointBeans;
	}
	
	/**
	 * Return the report definitions associated with the logged in user.
	 * 
	 * @return A list of report templates. 
	 */
	protected List<IndividualResourceBean> getReportDefinitionBeans() {
		if (!hasModelAndOwner()) {
			return Collections.emptyList();
		}
		
		if (reportDefinitionBeans == null) {
			ReportDefinitionListBean listBean = null;
			try {
				listBean = TDBReportDefinitionResourceOperations.getReportDefinitionList(getModel2(), getServletContext(), "");
			} catch (Exception e) {
				getLogger().error(e);
				listBean = null;
			}
			
			if (listBean == null)
				return Collections.emptyList();
			
			// Report definitions are filtered but never refetched individually.
			reportDefinitionBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), ReportDefinitionReferenceBean.class);
		}
		
		return reportDefinitionBeans;
	}
	
	/**
	 * Hook that is called when the bean is known to exist in the data store.
	 * 
	 * Subclasses can override this method to carry out specific actions.
	 * 
	 * @param existingBean the bean that is known to exist.
	 */
	protected void notifyExistence(ResourceBean existingBean) {}

	/**
	 * Additional filtering for the resource bean. 
	 * 
	 * This method is called before the bean added to the member list.
	 * 
	 * @param bean the resource bean
	 * @return true if the bean may be added to the member list
	 */
	private boolean addToList(ResourceBean bean) {
		return isVisibile(getOwnerURL(), bean, isAdminUser());
	}
	
	/**
	 * Visibility rules in this order: admin sees everything, a null owner sees nothing (not even
	 * public beans), the creator always sees the bean, and anyone else only sees an
	 * IndividualResourceBean whose visibility is exactly "public", case-sensitive.
	 */
	public static boolean isVisibile(String ownerURL, ResourceBean bean, boolean isAdminUser)
	{
		// admin users can see everything
		if(isAdminUser)
		{
			return true;
		}
		
		if(ownerURL == null) //unauthenticated user - safest to allow nothing
		{
			return false;
		}
		
		// users can always see their own items whatever they are
		if(ownerURL.equals(bean.getCreator()))
		{
			return true;
		}
		
		// must be public then
		if(!(bean instanceof IndividualResourceBean)) 
		{
			// don't allow unknown types
			return false;
		}
		
		IndividualResourceBean iBean = (IndividualResourceBean) bean;
		
		return iBean.getVisibility().equals("public");
	}
		
	protected boolean isAdminUser() {
		return isAdminUser;
	}
}
