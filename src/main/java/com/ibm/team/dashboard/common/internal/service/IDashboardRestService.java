/*
 * Declares the dashboard REST operations: get calls for dashboards, navigation, templates, shared
 * dashboards, viewlets, users, item names, version and init data, plus posts to create or restore
 * a dashboard, generate UUIDs and search. Each operation that needs input receives one final
 * wrapper class whose public fields hold the request values, and it returns a DTO, a string or an
 * array. getDashboard and getDefaultDashboardUrl declare many checked exceptions beyond
 * TeamRepositoryException, so callers of those two must handle more failure types than callers of
 * the rest.
 */
package com.ibm.team.dashboard.common.internal.service;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.InitDataDTO;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplatesDTO;
import com.ibm.team.dashboard.common.internal.dto.ResponseDTO;
import com.ibm.team.dashboard.common.internal.dto.SharedDashboardsDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletDefinitionDTO;
import com.ibm.team.dashboard.common.internal.dto.ViewletHierarchyDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.io.IOException;
import java.net.URISyntaxException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import net.oauth.OAuthException;

import org.apache.http.HttpException;
import org.xml.sax.SAXException;

public interface IDashboardRestService extends ITeamModelledRestService {

	/**
	 * Besides TeamRepositoryException, this declares HTTP, OAuth, I/O, URI, SAX, parser
	 * configuration and transformer exceptions, plus the unchecked IllegalStateException, so a
	 * caller must catch or rethrow each checked one.
	 */
	public ResponseDTO getDashboard(ParamsGetDashboard paramsGetDashboard) 
			throws HttpException, IOException,OAuthException, TeamRepositoryException, URISyntaxException, SAXException, IllegalStateException, ParserConfigurationException, TransformerException ;
	
	/**
	 * Takes no parameters, unlike getDefaultDashboardHref, which is given a project name through
	 * its wrapper.
	 */
	public String getDefaultDashboardUrl()
	throws IllegalStateException, OAuthException, IOException, URISyntaxException, HttpException, ParserConfigurationException, SAXException, TeamRepositoryException;
	 
	public String getDefaultDashboardHref(ParamsGetDefaultDashboardHref defaultDashboardHref) throws TeamRepositoryException;

	public LeftNavDTO getLeftNavInfo(ParamsGetLeftNavInfo paramsGetLeftNavInfo) throws TeamRepositoryException;

	public NamedTemplatesDTO getNamedTemplatesInfo(ParamsGetNamedTemplatesInfo paramsGetNamedTemplatesInfo) throws TeamRepositoryException;

	public SharedDashboardsDTO getSharedDashboards(ParamsGetSharedDashboards paramsGetSharedDashboards) throws TeamRepositoryException;	
	
	public String getVersion() throws TeamRepositoryException;

	/**
	 * Takes the requested ids as an array in the wrapper and answers with an array of definition
	 * DTOs.
	 */
	public ViewletDefinitionDTO[] getViewletDefinitions(
			ParamsGetViewletDefinitions paramsGetViewletDefinitions) throws TeamRepositoryException;

	public ViewletHierarchyDTO getViewletHierarchy(
			ParamsGetViewletHierarchy paramsGetViewletHierarchy) throws TeamRepositoryException;

	public ContributorDTO[] getRelatedUsers(ParamsGetRelatedUsers paramsGetRelatedUsers) throws TeamRepositoryException;

	public InitDataDTO getInitData() throws TeamRepositoryException;

	public String getItemName(ParamsGetItemName paramsGetItemName) throws TeamRepositoryException;

	public ResponseDTO postCreateDashboard(ParamsPostCreateDashboard paramsPostCreateDashboard) throws TeamRepositoryException;

	public String[] postGenerateUUID(ParamsPostGenerateUUID paramsPostGenerateUUID) throws TeamRepositoryException;

	public ResponseDTO postRestoreDashboard(ParamsPostRestoreDashboard paramsPostRestoreDashboard) throws TeamRepositoryException;

	public ResponseDTO postSearch(ParamsPostSearch paramsPostSearch) throws TeamRepositoryException;
	
    /**
     * Fields left unset keep Java defaults: null for the strings and false for showDefault.
     */
    public final class ParamsGetDashboard implements IParameterWrapper {	
    	public String id;	    	
    	public String teamName;	
    	public String projectName;
    	public boolean showDefault;
    	public String templateId;
    	public String revision;    	
    }
    
    /**
     * orderByAscending starts true and excludeOwn starts false; these are the only wrapper fields
     * in this interface with explicit initial values, while startIndex and maxResults are 0 unless
     * set.
     */
    public final class ParamsGetSharedDashboards implements IParameterWrapper {
    	public String filter;
    	public int startIndex;
    	public int maxResults;
    	public String pageUrl;
    	public String orderBy;
    	public boolean orderByAscending = true;
    	public boolean excludeOwn = false;
    }
    
    /**
     * Its booleans save, showWelcome and noSource are false unless set, as are the booleans in the
     * other wrappers that have no initializers.
     */
    public final class ParamsPostCreateDashboard implements IParameterWrapper {		
    	public String projectAreaItemId;	
    	public String scope;
    	public String scopeItemId;
    	public boolean save;
    	public boolean showWelcome;
    	public String template;
    	public String templateId;
    	public boolean noSource;
    	public String url;
    }
    
    public final class ParamsGetLeftNavInfo implements IParameterWrapper {
    	public String projectAreaName;
    	public boolean noSource;
    }
    
    public final class ParamsGetNamedTemplatesInfo implements IParameterWrapper {
    	public String projectAreaName;
    }
    
    public final class ParamsGetViewletDefinitions implements IParameterWrapper {
    	public String[] definitionIds;    
    }
    
    /**
     * remoteOnly is false unless set.
     */
    public final class ParamsGetViewletHierarchy implements IParameterWrapper {
    	public String projectAreaName;
    	public boolean remoteOnly;
    	public String scope;
    	public String scopeItemId;
    }
    
    /**
     * count is an int, so a wrapper sent without setting it carries 0.
     */
    public final class ParamsPostGenerateUUID implements IParameterWrapper {
    	public int count;
    }
    
    /**
     * Uses the same project area, scope and scope item id fields as ParamsPostCreateDashboard,
     * together with a url.
     */
    public final class ParamsPostRestoreDashboard implements IParameterWrapper {
    	public String url;
    	public String projectAreaItemId;
    	public String scope;
    	public String scopeItemId;
    }
    
    /**
     * includeTeams and includeShared are false when not set.
     */
    public final class ParamsPostSearch implements IParameterWrapper {
    	public String query;
    	public String projectAreaItemId;
    	public boolean includeTeams;
    	public boolean includeShared;
    }
    
    public final class ParamsGetUserItemId implements IParameterWrapper {
    	public String userId;
    }
    
    public final class ParamsGetRelatedUsers implements IParameterWrapper {
    	public String projectAreaItemId;
    	public String userId;
    }
    
    public final class ParamsGetDefaultDashboardHref 
		implements IParameterWrapper 
    {
    	public String projectName;    	
    }	

    /**
     * Pairs a scope string with an item id for getItemName.
     */
    public final class ParamsGetItemName 
	implements IParameterWrapper 
    {
    	public String scope;
    	public String itemId;
    }	

}
