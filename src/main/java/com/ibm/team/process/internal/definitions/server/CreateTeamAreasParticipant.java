package com.ibm.team.process.internal.definitions.server;

import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IItemsResponse;
import com.ibm.team.process.common.advice.IReportInfo;
import com.ibm.team.process.common.advice.runtime.IOperationParticipant;
import com.ibm.team.process.common.advice.runtime.IParticipantInfoCollector;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * A participant that creates a team sub-area
 */
public class CreateTeamAreasParticipant extends AbstractService implements IOperationParticipant {
	/** The tag used for specifying a team sub-area */
	private static final String TAG_TEAM_AREA = "teamArea"; //$NON-NLS-1$

	/** The tag used for specifying the development line attribute of a team sub-area */
	private static final String ATTR_DEVELOPMENT_LINE = "timeline"; //$NON-NLS-1$
	
	/** The tag used for specifying the name attribute of a team sub-area */
	private static final String ATTR_NAME = "name"; //$NON-NLS-1$
	
	/** The ID of the item type for the info to be logged for every team area that is created. */
	public static final String ID_CREATE_TEAM_AREAS_INFO = "com.ibm.team.process.definitions.createTeamAreasInfo";
	
	public CreateTeamAreasParticipant() {
		super();
	}

	/*
	 * @see IOperationParticipant#run
	 */
	public void run(AdvisableOperation operation, IProcessConfigurationElement participantConfig, 
		IParticipantInfoCollector collector, IProgressMonitor monitor) throws TeamRepositoryException {
		
		IProcessServerService processService = (IProcessServerService) getService(IProcessServerService.class);
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		// The operation's process area is cast to a project area, so this participant applies only
		// to operations on a project area.
		IProjectArea projectArea = (IProjectArea) operation.getProcessArea();
		
		// A repository failure anywhere in the tree is reported as an info instead of thrown.
		// Areas saved before the failure remain, and the rest of the tree is not created.
		try {
			createChildTeamAreas(participantConfig, null, projectArea, processService, itemService, collector);
		} catch (TeamRepositoryException e) {
			collector.addInfo(collector.createExceptionInfo(Messages.getClientString("CreateTeamAreasParticipant.4"), e)); //$NON-NLS-1$
		}
	}

	/**
	 * Creates a team hierarchy from the given configuration element
	 * @param participantConfig the root element
	 * @param parent the parent that this node is to be added to
	 * @param projectArea the project area which will be the root
	 * @param processService the process service to use
	 * @param itemService the item service to use
	 * @param collector the collector for the infos
	 * @throws TeamRepositoryException
	 */
	private void createChildTeamAreas(IProcessConfigurationElement participantConfig, ITeamArea parent, IProjectArea projectArea, 
		IProcessServerService processService, IRepositoryItemService itemService, IParticipantInfoCollector collector) throws TeamRepositoryException {

		IProcessConfigurationElement[]  children = participantConfig.getChildren();
		for (int i = 0; i < children.length; i++) {
			IProcessConfigurationElement child = children[i];
			
			// Other child tags are ignored. A teamArea element nested in another becomes a child
			// of it through the recursive call below.
			if (child.getName().equals(TAG_TEAM_AREA)) {
				String name = child.getAttribute(ATTR_NAME);
				String timeline = child.getAttribute(ATTR_DEVELOPMENT_LINE);
				
				String errorDescription = null;
				// When the name is missing, the error is reported and every teamArea nested under
				// this element is skipped too, because recursion only happens on success.
				if (name == null) {
					errorDescription = NLS.bind(Messages.getClientString("CreateTeamAreasParticipant.5"), ATTR_NAME); //$NON-NLS-1$
				}
				
				if (errorDescription != null) {
					IReportInfo newInfoItem = collector.createInfo(Messages.getClientString("CreateTeamAreasParticipant.7"), errorDescription); //$NON-NLS-1$
					newInfoItem.setSeverity(4);
					collector.addInfo(newInfoItem);
				} else {
					ITeamArea teamArea = (ITeamArea) ITeamArea.ITEM_TYPE.createItem();
					teamArea.setName(name);
					teamArea.setProjectArea(projectArea);
					
					// A fresh working copy is fetched before each edit, so every save builds on
					// the state left by the previous one.
					projectArea = (IProjectArea) itemService.fetchItem(projectArea, null).getWorkingCopy();
					ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
					// The timeline is read only for top-level team areas; nested areas are added
					// with addChild, which takes no development line.
					if (parent == null) {
						IDevelopmentLine developmentLine = null;
						if (timeline != null) {
							developmentLine = getDevelopmentLine(timeline, projectArea);
							// An unknown timeline is reported, but the area is still added as a
							// root with no development line.
							if (developmentLine == null) {
								IReportInfo infoItem = collector.createInfo(Messages.getClientString("CreateTeamAreasParticipant.8"), //$NON-NLS-1$
									NLS.bind(Messages.getClientString("CreateTeamAreasParticipant.9"), timeline)); //$NON-NLS-1$
								infoItem.setSeverity(4);
								collector.addInfo(infoItem);
							}
						}

						hierarchy.addRoot(teamArea, developmentLine);
					} else {
						hierarchy.addChild(parent, teamArea);
					}
					
					// The project area is saved together with the new team area because the
					// hierarchy change is made on the project area. Index 0 of the response
					// matches projectArea's position in this array.
					IItemsResponse response = processService.saveProcessItems(new IProcessItem[]{projectArea, teamArea});
					projectArea = (IProjectArea) response.getClientItems()[0];
					// One info is added for each created area, with the area name as its summary
					// and an empty description.
					collector.addInfo(collector.createInfo(name, "")); //$NON-NLS-1$

					createChildTeamAreas(child, teamArea, projectArea, processService, itemService, collector);
				}
			}
		}
	}

	/**
	 * Return the development line from the given project area with a given ID.
	 * @param id the ID of the development line.
	 * @param projectArea the project area containing the development lines.
	 * @return the IDevelopmentLine with the given id, or <code>null</code> if none is found.
	 * @throws TeamRepositoryException 
	 */
	protected IDevelopmentLine getDevelopmentLine(String id, IProjectArea projectArea) throws TeamRepositoryException {
		IRepositoryItemService itemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		IItem[] items = itemService.fetchItems(projectArea.getDevelopmentLines(), IRepositoryItemService.COMPLETE);
		
		// Matches on getId, and the first match wins. Returns null when no development line has
		// that ID.
		for (int i = 0; i < items.length; i++) {
			IDevelopmentLine developmentLine = (IDevelopmentLine) items[i];
			if (developmentLine.getId().equals(id)) {
				return developmentLine;
			}
		}
		
		return null;
	}
}
