/*
 * Turns a repository Location into a web UI address for a build result, build engine or build
 * definition. getWebUIURI checks hasWebUI and then picks one of three paths. Each path fetches the
 * item, then its process area, then that area's project area to get the project name. It then
 * appends an action fragment and the item's UUID to getWebAppUri. Not-found, permission and other
 * failures are turned into a default-view address that carries a URL-encoded error message.
 */
package com.ibm.team.build.internal.service.webui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.build.internal.service.rest.TeamBuildRestService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractWebUIRedirectService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.UnsupportedEncodingException;

import org.eclipse.osgi.util.NLS;

public class BuildWebUIRedirector extends AbstractWebUIRedirectService {

	/**
	 * Returns null for any location that hasWebUI rejects. hasWebUI only accepts OIDs of the three
	 * build types or build/resultpresentation/ virtual paths.
	 */
	public String getWebUIURI(Location loc) throws TeamRepositoryException {
		if (!hasWebUI(loc))
			return null;

        // A non-OID location that reaches this point is a result-presentation virtual path, so it
        // takes the result branch. The final else is reached only by build definition OIDs.
        if (!loc.isItemOid() || IBuildResult.ITEM_TYPE.equals(loc.getItemType()))
        	return getBuildResultWebUIURI(loc);
        else if (IBuildEngine.ITEM_TYPE.equals(loc.getItemType()))
        	return getBuildEngineWebUIURI(loc);
        else
        	return getBuildDefinitionWebUIURI(loc);
	}

	private String getBuildDefinitionWebUIURI(Location loc) throws TeamRepositoryException {
		try {
			IBuildDefinitionHandle defnHandle = (IBuildDefinitionHandle)loc.getItemHandle();
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			// The definition is fetched with only its process area property. Then null is passed
			// as the property list for the process area, and only "name" for the project area.
			String[] pa = {IBuildDefinition.PROPERTY_PROCESS_AREA};			
			IBuildDefinition defn = (IBuildDefinition) itemService.fetchItem(defnHandle, pa);
			pa = null;			
			IProcessArea processArea = (IProcessArea) itemService.fetchItem(defn.getProcessArea(), pa);
			pa = new String[] {"name"}; //$NON-NLS-1$
			IProjectArea projArea = (IProjectArea) itemService.fetchItem(processArea.getProjectArea(), pa);
			String projAreaName = projArea.getName();
			// String.valueOf yields the text "null" rather than throwing if getWebAppUri returns
			// null.
			StringBuilder sb = new StringBuilder(String.valueOf(getWebAppUri(loc, projAreaName)));		
			sb.append("#action=com.ibm.team.build.viewDefinition&id="); //$NON-NLS-1$
			// The id comes from the handle in the location, giving for example
			// ...#action=com.ibm.team.build.viewDefinition&id=<uuid>.
			sb.append(defnHandle.getItemId().getUuidValue());
			return sb.toString();
		} catch(UnsupportedEncodingException e) {
			// unexpected
			throw new TeamRepositoryException(e);
		} catch(ItemNotFoundException e) {
			// A missing definition, or any item missing along the chain, becomes an error page
			// address instead of an exception.
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_DEFINITION_NOT_FOUND"));  //$NON-NLS-1$
		} catch(PermissionDeniedException e) {
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_DEFINITION_PERMISSION_DENIED"));  //$NON-NLS-1$
		} catch(Exception e) {
			// Other failures are logged on the server with the location and shown to the user with
			// their localized message. An UnsupportedEncodingException is the only one rethrown.
			getLog().error(NLS.bind(Messages.getServerString("BuildWebUIRedirector.SERVER_ERROR"), loc.toString()), e); //$NON-NLS-1$
			return createErrorWebUIURL(loc, NLS.bind(Messages.getClientString("BuildWebUIRedirector.BUILD_DEFINITION_ERROR"), e.getLocalizedMessage())); //$NON-NLS-1$ 
		}
	}
	
	/**
	 * Follows the same fetch chain and error handling as the definition path, but uses the
	 * engine's process area and the viewEngineResults action.
	 */
	private String getBuildEngineWebUIURI(Location loc) throws TeamRepositoryException {
		try {
			IBuildEngineHandle engineHandle = (IBuildEngineHandle)loc.getItemHandle();
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			String[] pa = {IBuildEngine.PROPERTY_PROCESS_AREA};			
			IBuildEngine engine = (IBuildEngine) itemService.fetchItem(engineHandle, pa);
			pa = null;			
			IProcessArea processArea = (IProcessArea) itemService.fetchItem(engine.getProcessArea(), pa);
			pa = new String[] {"name"}; //$NON-NLS-1$
			IProjectArea projArea = (IProjectArea) itemService.fetchItem(processArea.getProjectArea(), pa);
			String projAreaName = projArea.getName();
			StringBuilder sb = new StringBuilder(String.valueOf(getWebAppUri(loc, projAreaName)));		
			sb.append("#action=com.ibm.team.build.viewEngineResults&id="); //$NON-NLS-1$
			sb.append(engineHandle.getItemId().getUuidValue());
			return sb.toString();
		} catch(UnsupportedEncodingException e) {
			// unexpected
			throw new TeamRepositoryException(e);
		} catch(ItemNotFoundException e) {
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_ENGINE_NOT_FOUND"));  //$NON-NLS-1$
		} catch(PermissionDeniedException e) {
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_ENGINE_PERMISSION_DENIED"));  //$NON-NLS-1$
		} catch(Exception e) {
			getLog().error(NLS.bind(Messages.getServerString("BuildWebUIRedirector.SERVER_ERROR"), loc.toString()), e); //$NON-NLS-1$
			return createErrorWebUIURL(loc, NLS.bind(Messages.getClientString("BuildWebUIRedirector.BUILD_ENGINE_ERROR"), e.getLocalizedMessage())); //$NON-NLS-1$ 
		}
	}
			
	private String getBuildResultWebUIURI(Location loc) throws TeamRepositoryException {
		try {
			// The handle may come from an OID or be parsed from a virtual path. A path with no
			// usable UUID yields null here, and null is then returned to the caller.
			IBuildResultHandle buildResultHandle = getBuildResultHandle(loc);
			if (buildResultHandle == null)
				return null;
			IRepositoryItemService itemService = getService(IRepositoryItemService.class);
			// A build result has no process area of its own, so the chain goes result, then
			// definition, then process area, then project area.
			IBuildResult result = (IBuildResult) itemService.fetchItem(buildResultHandle, new String[] {
					IBuildResult.PROPERTY_BUILD_DEFINITION
				});
			IBuildDefinition defn = (IBuildDefinition) itemService.fetchItem(
					result.getBuildDefinition(), new String[] { IBuildDefinition.PROPERTY_PROCESS_AREA });
			IProcessArea processArea = (IProcessArea) itemService.fetchItem(defn.getProcessArea(), null);
			IProjectArea projArea = (IProjectArea) itemService.fetchItem(processArea.getProjectArea(),
					new String[] { "name" }); //$NON-NLS-1$
			String projAreaName = projArea.getName();
			StringBuilder sb = new StringBuilder(String.valueOf(getWebAppUri(loc, projAreaName)));
			sb.append("#action=com.ibm.team.build.viewResult&id="); //$NON-NLS-1$
			// The id is taken from the fetched result, so it is the same UUID whether the location
			// was an OID or a virtual path.
			sb.append(result.getItemId().getUuidValue());
			return sb.toString();
		} catch(UnsupportedEncodingException e) {
			// unexpected
			throw new TeamRepositoryException(e);
		} catch(ItemNotFoundException e) {
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_RESULT_NOT_FOUND"));  //$NON-NLS-1$
		} catch(PermissionDeniedException e) {
			return createErrorWebUIURL(loc, Messages.getClientString("BuildWebUIRedirector.BUILD_RESULT_PERMISSION_DENIED"));  //$NON-NLS-1$
		} catch(Exception e) {
			getLog().error(NLS.bind(Messages.getServerString("BuildWebUIRedirector.SERVER_ERROR"), loc.toString()), e); //$NON-NLS-1$
			return createErrorWebUIURL(loc, NLS.bind(Messages.getClientString("BuildWebUIRedirector.BUILD_RESULT_ERROR"), e.getLocalizedMessage())); //$NON-NLS-1$ 
		}
	}

	/**
	 * Builds the default-view address with an empty project name. The message is URL-encoded so
	 * that spaces and '&' cannot break the fragment. This is called from catch blocks, so an
	 * encoding failure here escapes the caller as a TeamRepositoryException.
	 */
	private String createErrorWebUIURL(Location loc, String errorMessage) throws TeamRepositoryException {
		try {
			StringBuilder sb = new StringBuilder();
			sb.append(getWebAppUri(loc,""));
			sb.append("#action=com.ibm.team.build.viewDefault&error="); //$NON-NLS-1$
			sb.append(TeamBuildRestService.urlEncode(errorMessage));
			return sb.toString();
		} catch(UnsupportedEncodingException e) {
			// unexpected
			throw new TeamRepositoryException(e);
		}		
	}
	
	/**
	 * For a virtual path, splits on "/" and parses the third segment as a UUID. For example,
	 * "build/resultpresentation/<uuid>" splits into ["build", "resultpresentation", "<uuid>"], and
	 * fields[2] is parsed. Fewer than three segments, or an IllegalArgumentException from parsing,
	 * leaves the handle null.
	 */
	private IBuildResultHandle getBuildResultHandle(Location loc) {
		IBuildResultHandle buildResultHandle = null;
		if (loc.isItemOid()) {
			buildResultHandle = (IBuildResultHandle)loc.getItemHandle();
		} else if (loc.isVirtualPath()) {
			try {
				String[] fields = loc.getVirtualPath().split("/"); //$NON-NLS-1$
				if (fields.length > 2) {
					UUID id = UUID.valueOf(fields[2]);
					buildResultHandle = (IBuildResultHandle)IBuildResult.ITEM_TYPE.createItemHandle(id, null);
				}
			} catch (IllegalArgumentException e) {
				// unable to get UUID from virtual location
			}
		}
		return buildResultHandle;
	}

	/**
	 * True for OIDs whose type is build result, engine or definition. Also true for
	 * build/resultpresentation/ virtual paths without a "rendering" query parameter. Everything
	 * else gets no web UI.
	 */
	public boolean hasWebUI(Location loc) {
		if (loc.isItemOid() && 
				( IBuildResult.ITEM_TYPE.equals(loc.getItemType()) 
					|| IBuildEngine.ITEM_TYPE.equals(loc.getItemType())
					|| IBuildDefinition.ITEM_TYPE.equals(loc.getItemType())
				) )
			return true;
		if (loc.isVirtualPath() && loc.getVirtualPath().startsWith("build/resultpresentation/") && loc.getQueryParms().get("rendering") == null) //$NON-NLS-1$ //$NON-NLS-2$
			return true;		
		return false;
	}
}
