package com.ibm.team.process.internal.service.util;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Utility class for constructing URIs related to project and team areas.
 */
public class PublicProcessAreaURIHelper {

	public static final String PROCESS_PROJECT_AREAS_SEGMENT = "/process/project-areas/"; //$NON-NLS-1$
	public static final String TEAM_AREAS_SEGMENT = "team-areas"; //$NON-NLS-1$
	public static final String DASHBOARD_PROJECTS_SEGMENT = "/web/projects/"; //$NON-NLS-1$

    /**
     * All members are static, so this class is not meant to be instantiated.
     */
    private PublicProcessAreaURIHelper() {

	}

	/**
	 * Create the URI of a project area
	 * @param projectHandle
	 * @return the string representation of the uri
	 */
	public static String makeProjectAreasURI(IProjectAreaHandle projectHandle,
			IServiceContext context) {
		// An empty array adds no segments, so the result is just the project area URI.
		return makeProjectAreasURI(projectHandle, new String[0], context);
	}

	/**
	 * Create the URI of a project area plus one addition segment.
	 * @param projectHandle
	 * @return the string representation of the uri
	 */
	public static String makeProjectAreasURI(IProjectAreaHandle projectHandle,
			String segment, IServiceContext context) {
		return makeProjectAreasURI(projectHandle, new String[] { segment }, context);
	}

	/**
	 * Create the URI of a project area plus additional segments.
	 * @param projectHandle
	 * @return the string representation of the uri
	 */
	public static String makeProjectAreasURI(IProjectAreaHandle projectHandle,
			String[] extraSegments, IServiceContext context) {
		return constructProcessAreaURI(context.getTeamRepositoryURL(), projectHandle, null, extraSegments);
	}

	/**
	 * Create the URI of a team area
	 * @param projectAreaHandle
	 * @param teamAreaHandle
	 * @return the URI of a team area
	 */
	public static String makeTeamAreasURI(IProjectAreaHandle projectAreaHandle,
			ITeamAreaHandle teamAreaHandle, IServiceContext context) {
		// With null segments the URI ends at the team area id.
		return constructProcessAreaURI(context.getTeamRepositoryURL(), projectAreaHandle, teamAreaHandle, null);
	}

	/**
	 * Create the URI of a team area
	 * @param projectAreaHandle
	 * @param teamAreaHandle
	 * @param extraSegments
	 * @return the URI of a team area
	 */
	public static String makeTeamAreasURI(IProjectAreaHandle projectAreaHandle,
			ITeamAreaHandle teamAreaHandle, String[] extraSegments, IServiceContext context) {
		return constructProcessAreaURI(context.getTeamRepositoryURL(), projectAreaHandle, teamAreaHandle, extraSegments);
	}

	/**
	 * Build the URI of a project area, or of a team area when a team area handle is given,
	 * followed by the optional extra segments.
	 */
	public static String constructProcessAreaURI(
			String teamRepositoryURL,
			IProjectAreaHandle projectAreaHandle,
			ITeamAreaHandle teamAreaHandle, String[] extraSegments) {
		// For example, URL "R", project id "P", team id "T" and segments {"a","b"} give
		// "R/process/project-areas/P/team-areas/T/a/b". The URL is used as given, so a trailing
		// slash appears twice.
		String processAreaURI = teamRepositoryURL + PROCESS_PROJECT_AREAS_SEGMENT + projectAreaHandle.getItemId().getUuidValue();
		if (teamAreaHandle != null) {
			// A char plus a String concatenates to "/team-areas", because the constant itself
			// holds no slash.
			processAreaURI += '/' + TEAM_AREAS_SEGMENT;
			processAreaURI += '/' + teamAreaHandle.getItemId().getUuidValue();
		}
		if (extraSegments != null) {
			// Segments are appended without encoding, and a null element appends the text "null".
			for (String s : extraSegments) {
				processAreaURI += '/';
				processAreaURI += s;
			}
		}
		return processAreaURI;
	}

	/**
	 * Create the URI of a project area's dashboard page
	 * @param teamRepositoryURI repo uri
	 *
	 * @param projectArea the project area
	 *
	 * @return the URI of the project area's dashboard page
	 * @throws TeamRepositoryException
	 */
	public static String constructProjectAreaDashboardURI(String teamRepositoryURI, IProjectArea projectArea)
			throws TeamRepositoryException {
		String dashboardURI = teamRepositoryURI;
		// Only one trailing slash is removed, so "R/" becomes "R/web/projects/" followed by the
		// encoded name.
		if (dashboardURI.endsWith("/")) {
			dashboardURI = dashboardURI.substring(0, dashboardURI.length() - 1);
		}
		return dashboardURI + DASHBOARD_PROJECTS_SEGMENT + UriUtil.encode(projectArea.getName());
	}

	/**
	 * Make a URI component safe by percent encoding it. space is encoded as
	 * %20, not \+ which is used for query parms.
	 *
	 * @param string the string
	 * @return the safe string
	 * @throws TeamRepositoryException the exception
	 */
	public static String encodeString(String string)
			throws TeamRepositoryException {
		try {
			// There is no null check here, unlike ErrorUtil.encodeString, which returns "<null>".
			return URLEncoder.encode(string, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$
		} catch (UnsupportedEncodingException e) {
			throw new TeamRepositoryException(e);
		}
	}
}
