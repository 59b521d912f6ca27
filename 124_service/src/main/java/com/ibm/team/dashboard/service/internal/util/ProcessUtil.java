package com.ibm.team.dashboard.service.internal.util;

import com.ibm.team.dashboard.common.internal.dto.DtoFactory;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.rest.ProcessAreaDTO;
import com.ibm.team.process.internal.common.service.IProcessRestService;
import com.ibm.team.process.internal.service.web.IProcessWebUIService;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessUtil {

	private static final Log LOG = LogFactory.getLog(ProcessUtil.class);
	
	/**
	 * Finds the team area identified by the given URL segments. The first segment should contain the project area name; e.g., {@code http://server/<context>/web/projects/<project name>/iterations/1.0}
	 *  
	 * @param projectName
	 * @param path example URL: {@code http://server/team/web/ProjectArea.namespace/teamAreaA/teamAreaB/teamAreaC}
	 * @param service
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static ITeamAreaHandle findTeamArea(String projectName, String path, AbstractService service) throws TeamRepositoryException {

		// Any failure, including a TeamRepositoryException or a bad URI, is logged and turned into
		// null. Callers therefore cannot tell a lookup error from a missing team area.
		try {
			// Use IProcessServerService to find 
			// TeamArea and catch exceptions.
			StringBuffer buf = new StringBuffer();
			// Each segment is escaped on its own so that the slashes stay path separators. An
			// empty path splits into one empty segment, which gives "<project>/".
			String[] segments = path.split("/"); //$NON-NLS-1$
			buf.append(URLUtil.escapeURLSegment(projectName));
			for (int i = 0; i < segments.length; i++) {
				buf.append('/');
				buf.append(URLUtil.escapeURLSegment(segments[i]));
			}
			URI uri = new URI(buf.toString());
			
			IProcessServerService processService = (IProcessServerService)service.getService(IProcessServerService.class);

			IProcessArea processArea = processService.findProcessArea(uri.toString(), IRepositoryItemService.COMPLETE);
			// A path that resolves to a project area rather than a team area yields null.
			if(processArea != null && processArea instanceof ITeamArea ) {
				return (ITeamArea)processArea;
			}

		} catch (Exception e) {
			String msg = new StringBuilder("Error finding team area from path (\"") //$NON-NLS-1$
				.append(path).append("\" was typed in the URL)").toString(); //$NON-NLS-1$
			LOG.error(msg, e);
		}
		return null;
	}
	
	/**
	 * Finds the project area identified by the given name. The name should be the path to the project area; e.g., {@code http://server/<context>/web/projects/<project name>/iterations/1.0}
	 * 
	 * @param projectName
	 * @param service
	 * @return The matching ProjectArea or null
	 * @throws TeamRepositoryException
	 */
	public static IProjectArea findProjectArea(String projectName, AbstractService service) throws TeamRepositoryException {
		// Use IProcessServerService to find ProjectArea
		// and catch exceptions.
		try {
			// The name is escaped the same way as in findTeamArea. The logged name is the escaped
			// one because the parameter is reassigned.
			projectName = URLUtil.escapeURLSegment(projectName); 
			IProcessServerService processService = (IProcessServerService)service.getService(IProcessServerService.class);
	
			IProcessArea processArea = processService.findProcessArea(projectName, IRepositoryItemService.COMPLETE);
			if(processArea != null && processArea instanceof IProjectArea) {
				return (IProjectArea)processArea;
			}
		} catch (Exception e) {
			String msg = new StringBuilder("Error finding project area \"") //$NON-NLS-1$
				.append(projectName).append("\"").toString(); //$NON-NLS-1$
			LOG.error(msg, e);
		}
		return null;
	}	
	
	/**
	 * Returns the path of the given team area; each element of the list contains the name of a team area; the order of the
	 * elements denotes its order of appearance in the hierarchy. The elements of the result list are escaped.
	 * Example of returned path (list of Strings): [TeamArea1, SubTeamAreasOfTeamArea1, SubTeamAreasOfSubTeamAreasOfTeamArea1]
	 * @param teamArea
	 * @param hierarchy 
	 * @param service
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static List<String> getTeamAreaPath(ITeamArea teamArea, ITeamAreaHierarchy hierarchy, AbstractService service) throws TeamRepositoryException {
		return ProcessUtil.getTeamAreaPath(teamArea, hierarchy, service, true);
	}
	/**
	 * Returns the path of the given team area; each element of the list contains the name of a team area; the order of the
	 * elements denotes its order of appearance in the hierarchy.
	 * Example of returned path (list of Strings): [TeamArea1, SubTeamAreasOfTeamArea1, SubTeamAreasOfSubTeamAreasOfTeamArea1]
	 * @param teamArea
	 * @param hierarchy 
	 * @param service
	 * @param escapeSegments whether the team area names in the result list are escaped
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static List<String> getTeamAreaPath(ITeamArea teamArea, ITeamAreaHierarchy hierarchy, AbstractService service, boolean escapeSegments) throws TeamRepositoryException {
		List<String> result = new ArrayList<String>();
		String segment = teamArea.getName();
		if(escapeSegments) {
			segment = URLUtil.escapeURLSegment(segment);
		}
		
		// The recursion walks up to the root and appends each name after its ancestors. Example: C
		// under B under A gives [A, B, C].
		ITeamAreaHandle parentHandle = hierarchy.getParent(teamArea);
		if(parentHandle != null) {
			IRepositoryItemService itemService = (IRepositoryItemService)service.getService(IRepositoryItemService.class);
			// Only "name" is fetched because the recursive call reads only the name from each
			// ancestor.
			ITeamArea parent = (ITeamArea)itemService.fetchItem(parentHandle, new String[] { "name" }); //$NON-NLS-1$
			List<String> parentPath = ProcessUtil.getTeamAreaPath(parent, hierarchy, service, escapeSegments);
			result.addAll(parentPath);
		}
		result.add(segment);
		return result;
	}
	
	/**
	 * Returns the list of project areas for the given user.
	 * @param userId the authenticated user ID
	 * @param service
	 * @return
	 */
	public static String[] getProjectAreasForUser(String userId, AbstractService service) throws TeamRepositoryException {

		IProcessWebUIService processWebUIService = (IProcessWebUIService)service.getService(IProcessWebUIService.class);
		
		IProcessRestService.ParmsGetProcessAreasForUser parms = new IProcessRestService.ParmsGetProcessAreasForUser();
		parms.userId = userId;
		ProcessAreaDTO[] dtos = processWebUIService.getProcessAreasForUser(parms);
		// Names keep the service's order and are not escaped.
		String[] names = new String[dtos.length];
		for(int i = 0; i < dtos.length; i++) {
			names[i] = dtos[i].getName();
		}
		
		return names;
	}
	
	/**
	 * Converts a collection of team area item handles into a collection of team area DTOs.
	 * @param teamAreaHandles item handles
	 * @param hierarchy hierarchy to be used
	 * @param contributor to be used for determining the membership status
	 * @param service to be used for fetching team area items
	 * @return a new collection of process area DTOs
	 * @throws TeamRepositoryException 
	 * @see ProcessAreaDTO
	 */
	public static Collection<com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO> getProcessAreaDTOs(Collection<ITeamAreaHandle> teamAreaHandles, ITeamAreaHierarchy hierarchy, 
		IContributor contributor, AbstractService service) throws TeamRepositoryException {
    
		// Capacity is sized to the input, but archived areas are skipped, so the result may hold
		// fewer entries.
		Collection<com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO> processAreaDTOs = new ArrayList<com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO>(teamAreaHandles.size());
    	
		for (Iterator<ITeamAreaHandle> iter = teamAreaHandles.iterator(); iter.hasNext();) {
			ITeamArea teamArea = (ITeamArea) ((IRepositoryItemService)service.getService(IRepositoryItemService.class)).fetchItem(iter.next(), IRepositoryItemService.COMPLETE);
			// Skipping an archived area also drops all of its descendants, since its children are
			// never visited.
			if (teamArea.isArchived()) {
				continue;
			}
			com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO dto = DtoFactory.eINSTANCE.createProcessAreaDTO();
			dto.setItemId(teamArea.getItemId().getUuidValue());
			dto.setMember(teamArea.hasMember(contributor));
			dto.setName(teamArea.getName());
			// Children are built first so that membership can propagate upward. A child's flag
			// already includes its own descendants, so an area ends up a member when it or any
			// descendant has the contributor.
			Collection<com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO> children = getProcessAreaDTOs(hierarchy.getChildren(teamArea), 
					hierarchy, contributor, service);
			if (!dto.isMember()) {
				for (Iterator<com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO> iter2 = children.iterator(); iter2.hasNext();) {
					com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO childDto = iter2.next();
					if (childDto.isMember()) {
						dto.setMember(true); // root member if any of its children is member.
						break;
					}
				}
			}
			dto.getChildren().addAll(children);
			processAreaDTOs.add(dto);
		}
    	
		return processAreaDTOs;
	}
	
	/**
	 * Retrieves and returns the project area specified in the given URI. A URI might look the following:<br>
	 * {@code /oslc/projects/123-456UUID}
	 * @param url the URL to a project area
	 * @param properties the properties to be retrieved
	 * @param service the service context 
	 * @return the fetched project area instance or null if the project area is not accessible via the given URI, 
	 * or an invalid URI is given
	 * @throws TeamRepositoryException 
	 */
	public static IProjectArea getProjectAreaForURI(String url, String[] properties, AbstractService service) throws TeamRepositoryException {
		// The item ID is the text after the last '/'. Invalid IDs, denied access and missing items
		// all yield null, while other TeamRepositoryExceptions propagate.
		int index = url.lastIndexOf('/');
		if (index == -1) { // '/' not found
			return null;
		}
		String itemId = url.substring(index + 1);
		IItemType type = IProjectArea.ITEM_TYPE;
		IItem item;
		try {
			IItemHandle itemHandle = type.createItemHandle(UUID.valueOf(itemId), null);
			item = ((IRepositoryItemService) service.getService(IRepositoryItemService.class)).fetchItem(itemHandle, properties);
			// An item of another type also yields null.
			if ((item instanceof IProjectArea)) {
				return (IProjectArea) item;
			} else {
				return null;
			}
		} catch (PermissionDeniedException pd) {
			return null;
		} catch (IllegalArgumentException ia) {
			return null;
		} catch (ItemNotFoundException ie) {
			return null;
		}
	}
	
	/**
	 * Retrieves and returns the team area specified in the given URI. A URI might look the following:<br>
	 * {@code /oslc/teams/123-456UUID}
	 * @param url the URL to a team area
	 * @param properties the properties to be retrieved
	 * @param service the service context 
	 * @return the fetched team area instance or null if the team area is not accessible via the given URI, or
	 * an invalid URI is given
	 * @throws TeamRepositoryException 
	 */
	public static ITeamArea getTeamAreaForURI(String url, String[] properties, AbstractService service) throws TeamRepositoryException {
		// Same rules as getProjectAreaForURI, applied to team areas.
		int index = url.lastIndexOf('/');
		if (index == -1) { // '/' not found
			return null;
		}
		String itemId = url.substring(index + 1);
		IItemType type = ITeamArea.ITEM_TYPE;
		IItem item;
		try {
			IItemHandle itemHandle = type.createItemHandle(UUID.valueOf(itemId), null);
			item = ((IRepositoryItemService) service.getService(IRepositoryItemService.class)).fetchItem(itemHandle, properties);
			if ((item instanceof ITeamArea)) {
				return (ITeamArea) item;
			} else {
				return null;
			}
		} catch (PermissionDeniedException pd) {
			return null;
		} catch (IllegalArgumentException ia) {
			return null;
		} catch (ItemNotFoundException ie) {
			return null;
		}
	}
}
