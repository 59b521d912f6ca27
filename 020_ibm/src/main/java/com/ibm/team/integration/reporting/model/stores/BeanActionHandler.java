/*
 * Loads queries, endpoints and report definitions from the resource store and returns only those
 * the current request's user may see. Each getter fetches its list once and passes the members
 * through convertToList, which keeps members of the wanted class that pass isVisibile. The result
 * is cached for later calls on the same handler. Query and endpoint entries that arrive without
 * their endpoint or URL are re-read one by one by index.
 */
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

public class BeanActionHandler extends HttpActionHandler
{
	/**
	 * Per-handler caches that stay null until a list is fetched; a failed or null fetch leaves
	 * them null, so the next call tries again.
	 */
	private List<IndividualResourceBean> queryBeans;
	private List<IndividualResourceBean> endpointBeans;
	private List<IndividualResourceBean> reportDefinitionBeans;
	private boolean isAdminUser;

	public BeanActionHandler(ServletContext servletContext, HttpServletRequest req, HttpServletResponse resp)
	{
		super(servletContext, req, resp);
		if (req != null)
		{
			// Either role is enough; with a null request the flag keeps its default of false, so
			// visibility rules apply.
			isAdminUser = req.isUserInRole("ReportManager") || req.isUserInRole("JazzAdmins");
		}
	}

	/**
	 * Keeps, in array order, the members that are instances of type and visible to this handler,
	 * in a new list that the getters later modify in place; notifyExistence sees every member of
	 * the type, hidden ones too. Example: for non-admin owner X, a query created by X plus a query
	 * from Y whose visibility is not public give a one-element list.
	 */
	private List<? extends ResourceBean> convertToList(ResourceBean[] members, Class type)
	{
		List<ResourceBean> resultList = new ArrayList<ResourceBean>();
		if (members != null && members.length != 0)
		{
			for (ResourceBean member : members)
			{
				if (type.isInstance(member))
				{
					notifyExistence(member);
					if (addToList((IndividualResourceBean) member))
					{
						resultList.add(member);
					}
				}
			}
		}
		return resultList;
	}

	protected List<IndividualResourceBean> getQueryBeans()
	{
		// Returns an empty list without caching while hasModelAndOwner() is false.
		if (!hasModelAndOwner())
			return Collections.emptyList();
		if (queryBeans == null)
		{
			ListBean listBean = null;
			try
			{
				listBean = getModel2().getQueryList(null);
			}
			catch (Exception e)
			{
				getLogger().error(e);
				listBean = null;
			}
			if (listBean == null)
				return Collections.emptyList();
			queryBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), QueryBean.class);
			for (int i = 0; i < queryBeans.size(); i++)
			{
				QueryBean queryBean = (QueryBean) queryBeans.get(i);
				// A member with no endpoint is replaced at the same position by the query fetched
				// by its index; if that fetch returns null or throws, the member stays as it was.
				if (queryBean.getEndpoint() == null)
				{
					try
					{
						queryBean = getModel2().getQuery(queryBean.getIndex());
						if (queryBean != null)
							queryBeans.set(i, queryBean);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return queryBeans;
	}

	protected List<IndividualResourceBean> getEndpointBeans()
	{
		if (!hasModelAndOwner())
			return Collections.emptyList();
		if (endpointBeans == null)
		{
			ListBean listBean = null;
			try
			{
				listBean = getModel2().getEndpointList(null);
			}
			catch (Exception e)
			{
				getLogger().error(e);
				listBean = null;
			}
			if (listBean == null)
				return Collections.emptyList();
			endpointBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), EndpointBean.class);
			for (int i = 0; i < endpointBeans.size(); i++)
			{
				EndpointBean endpointBean = (EndpointBean) endpointBeans.get(i);
				// The same in-place refill as for queries, triggered here by a missing endpoint
				// URL.
				if (endpointBean.getEndpointURL() == null)
				{
					try
					{
						endpointBean = getModel2().getEndpoint(endpointBean.getIndex());
						if (endpointBean != null)
							endpointBeans.set(i, endpointBean);
					}
					catch (Exception e)
					{
					}
				}
			}
		}
		return endpointBeans;
	}

	protected List<IndividualResourceBean> getReportDefinitionBeans()
	{
		if (!hasModelAndOwner())
			return Collections.emptyList();
		if (reportDefinitionBeans == null)
		{
			ReportDefinitionListBean listBean = null;
			try
			{
				ServletContext sc = getServletContext();
				// Reads the store from the servlet context attribute model2 instead of calling
				// getModel2().
				ITDBResourceStore model2 = (ITDBResourceStore) sc.getAttribute("model2");
				listBean = TDBReportDefinitionResourceOperations.getReportDefinitionList(model2, sc, "", null, null, null);
			}
			catch (Exception e)
			{
				getLogger().error(e);
				listBean = null;
			}
			if (listBean == null)
				return Collections.emptyList();
			reportDefinitionBeans = (List<IndividualResourceBean>) convertToList(listBean.getMembers(), ReportDefinitionReferenceBean.class);
		}
		return reportDefinitionBeans;
	}

	private boolean addToList(ResourceBean bean)
	{
		return isVisibile(this.getOwnerURL(), bean, isAdminUser());
	}

	/**
	 * Checks run in order: admins see everything, a null owner sees nothing more, creators see
	 * their own beans, and everyone else sees only IndividualResourceBeans whose visibility is
	 * exactly public. Example: non-admin owner X and a bean created by Y with visibility public
	 * give true.
	 */
	public static boolean isVisibile(String ownerURL, ResourceBean bean, boolean isAdminUser)
	{
		if (isAdminUser)
		{
			return true;
		}
		if (ownerURL == null)
		{
			return false;
		}

		if (ownerURL.equals(bean.getCreator()))
		{
			return true;
		}

		if (!(bean instanceof IndividualResourceBean))
		{
			return false;
		}

		IndividualResourceBean iBean = (IndividualResourceBean) bean;
		return iBean.getVisibility().equals("public"); //$NON-NLS-1$
	}

	/**
	 * Hook called once for each member of the requested type before visibility filtering; it does
	 * nothing here.
	 */
	protected void notifyExistence(ResourceBean existingBean)
	{
	}

	/**
	 * addToList reads the flag through this method, so an override changes filtering.
	 */
	protected boolean isAdminUser()
	{
		return isAdminUser;
	}
}
