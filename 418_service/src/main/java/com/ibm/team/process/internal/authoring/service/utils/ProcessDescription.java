/*
 * Resolves the display name of a project or team area from its URL, and lets the shared
 * process-description logic create instances of this concrete class.
 */
package com.ibm.team.process.internal.authoring.service.utils;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IRepositoryItemService;

import org.w3c.dom.Document;

public class ProcessDescription extends AbstractProcessDescription {
	
	public ProcessDescription(Document doc, AbstractProcessAuthoringJfsClient jfsClient) throws ProcessAuthoringException {
		super(doc, jfsClient);
	}

	public ProcessDescription(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang)
			throws ProcessAuthoringException {
		super(resourceId, jfsClient, lang);
	}

	/**
	 * The text after the last slash is taken as the area UUID, so '.../team-areas/ID' yields ID.
	 * The URL counts as a team area only when it contains '/team-areas/', otherwise as a project
	 * area. The item is fetched with just its name property through the repository item service,
	 * which requires jfsClient to be a ProcessAuthoringJfsClient. A missing item, or one that is
	 * not a process area, yields null; other repository errors are wrapped in
	 * ProcessAuthoringException.
	 */
	@Override
	protected String getProcessAreaName(String url) throws ProcessAuthoringException {
		String processAreaId = url.substring(url.lastIndexOf('/')+1);
		IItemType itemType = null;
		if (url.indexOf("/team-areas/") != -1){ //$NON-NLS-1$
			itemType = ITeamArea.ITEM_TYPE;
		} else {
			itemType = IProjectArea.ITEM_TYPE;
		}
		IItemHandle handle = itemType.createItemHandle(UUID.valueOf(processAreaId), null);
		IRepositoryItemService repoItemService = (IRepositoryItemService)((ProcessAuthoringJfsClient)jfsClient).getServiceContext().getPeerService(IRepositoryItemService.class);
		IItem item;
		try {
			item = repoItemService.fetchItem(handle, new String[]{"name"}); //$NON-NLS-1$
		} catch (ItemNotFoundException e){
			return null;
		}catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		if (!(item instanceof IProcessArea))
			return null;
		return ((IProcessArea)item).getName();
	}
	
    @Override
    protected AbstractProcessDescription newInstance(String resourceId, AbstractProcessAuthoringJfsClient jfsClient, String lang)
			throws ProcessAuthoringException {
    	return new ProcessDescription(resourceId, jfsClient, lang);
    }
}
