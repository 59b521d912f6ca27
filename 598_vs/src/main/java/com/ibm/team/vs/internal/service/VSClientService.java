/*
 * Exposes repository items (project areas, team areas, development lines, iterations, contributors
 * and compact renderings) to clients as DTOs built through DtoFactory. Each public method builds
 * an item handle from the UUID string in its parameter object, fetches the complete item through
 * IRepositoryItemService and passes it to a private converter that copies its fields. Descriptions
 * are read from stored content and decoded as UTF-8. Iteration and team trees are built by
 * recursion, while a user's team areas are placed by walking upward toward the root, with a map of
 * nodes already placed so no node is added twice. Contributor search builds a data query whose
 * positional argument values must follow the order in which their placeholders were created, and
 * it pages by fetching up to the end of the page and skipping the leading rows.
 */
package com.ibm.team.vs.internal.service;

import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingRepresentation;
import com.ibm.team.calm.foundation.common.internal.preview.ICompactRenderingService;
import com.ibm.team.calm.foundation.common.preview.IResolutionError;
import com.ibm.team.process.common.IDescription;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IDevelopmentLineHandle;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.ITeamAreaHierarchy;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.process.internal.common.query.BaseProjectAreaQueryModel;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.query.ast.IUUID;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.vs.internal.service.dto.CompactRenderingRepresentationDTO;
import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoFactory;
import com.ibm.team.vs.internal.service.dto.IterationDTO;
import com.ibm.team.vs.internal.service.dto.ProcessAreaDTO;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;
import com.ibm.team.vs.internal.service.dto.ResolutionErrorDTO;
import com.ibm.team.vs.internal.service.dto.ResultSetDTO;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;
import com.ibm.team.vs.internal.util.ItemHandleAwareHashMap;
import com.ibm.team.vs.service.IVSClientService;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Holds no state apart from the two constants, so each call looks up the services it needs through
 * getService.
 */
public class VSClientService extends AbstractService implements IVSClientService{
	/**
	 * Charset name for ByteArrayOutputStream.toString; because that overload throws the checked
	 * UnsupportedEncodingException, every converter carries a fallback to the platform default
	 * charset.
	 */
	private static final String UTF8="UTF-8";
	/**
	 * Written to summary and description fields when a description or its details are missing, so
	 * clients get empty text instead of an unset field.
	 */
	private static final String EMPTY_STRING = "";

	/**
	 * Filters are applied after the query runs: with both hideArchivedProjects and
	 * onlyArchivedProjects set, archived projects fail the first test and the rest fail the
	 * second, so the result is an empty array.
	 */
	public ProjectAreaDTO[] getAllProjectAreas(ParmsGetAllProjectAreas parms) throws TeamRepositoryException {
		IProjectArea[] allProjects = null;
		// A null or whitespace-only filter falls through to the unfiltered query; a non-blank
		// filter is trimmed and matched ignoring case as a like pattern.
		if (parms.nameFilter != null && parms.nameFilter.trim().length()>0) {
			allProjects = getProjectAreas(parms.nameFilter.trim());
		} else {
			allProjects = getProjectAreas();
		}

		List<ProjectAreaDTO> projectAreaDTOs = new ArrayList<ProjectAreaDTO>();
		for (IProjectArea curProject : allProjects) {
			if (parms.hideArchivedProjects && curProject.isArchived()) {
				continue;
			}
			if (parms.onlyArchivedProjects && !curProject.isArchived()) {
				continue;
			}
			// Each kept project is fully converted, including a fetch for every member and its
			// description content, so this costs one round of fetches per project.
			projectAreaDTOs.add(projectAreaToDTO(curProject));
		}

		return projectAreaDTOs.toArray(new ProjectAreaDTO[projectAreaDTOs.size()]);
	}
	
	/**
	 * Returns the whole hierarchy of the project that owns the team, not a subtree rooted at the
	 * given team.
	 */
	public ProcessAreaDTO getHierarchyForTeamArea(ParmsUUID teamAreaId) throws TeamRepositoryException {
		ITeamAreaHandle teamHandle = (ITeamAreaHandle)ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaId.uuid), null);
		ITeamArea team = (ITeamArea)getService(IRepositoryItemService.class).fetchItem(teamHandle, IRepositoryItemService.COMPLETE);
		return getHierarchyForTeamObj(team);
	}
	
	/**
	 * The uuid in parms names a development line; its top-level iterations become the array
	 * entries and their descendants are nested inside each entry by processIteration.
	 */
	public IterationDTO[] getIterations(ParmsGetIterations parms) throws TeamRepositoryException{
		List<IterationDTO> iterationDTOs = new ArrayList <IterationDTO>();
		IDevelopmentLineHandle developmentLineHandle = (IDevelopmentLineHandle) IDevelopmentLine.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.uuid), null);
		IDevelopmentLine developmentLine = (IDevelopmentLine) getService(IRepositoryItemService.class).fetchItem(developmentLineHandle,IRepositoryItemService.COMPLETE);
        IIteration[] currentIterations = getService(IProcessServerService.class).getCurrentIterations(developmentLineHandle);
        boolean includeArchived = parms.includeArchived;
		for (IIterationHandle handle : developmentLine.getIterations()) {
			
			IterationDTO iterationDTO= DtoFactory.eINSTANCE.createIterationDTO();
			IIteration iteration = (IIteration) getService(IRepositoryItemService.class).fetchItem(handle,IRepositoryItemService.COMPLETE); 

			// When archived iterations are excluded, an archived iteration is dropped together
			// with its entire subtree, because processIteration is never reached for it, so even
			// non-archived children under it are left out.
			if(!includeArchived && iteration.isArchived()) continue;
			iterationDTO.setId(iteration.getId());
			iterationDTO.setItemId(iteration.getItemId().getUuidValue());
			iterationDTO.setStateId(iteration.getStateId().getUuidValue());
			iterationDTO.setLabel(iteration.getLabel());
			iterationDTO.setStartDate(iteration.getStartDate());
			iterationDTO.setEndDate(iteration.getEndDate());
			iterationDTO.setArchived(iteration.isArchived());

			// Adding the DTO before its children are filled is fine, since processIteration adds
			// to this same object.
			iterationDTOs.add(iterationDTO);
			processIteration(iteration, iterationDTO, currentIterations, includeArchived);
		}
		
		return iterationDTOs.toArray(new IterationDTO[iterationDTOs.size()]);
	}

	/**
	 * A non-blank userId takes precedence and is resolved through the contributor service; only
	 * when it is blank or null is itemId read as a contributor UUID string.
	 */
	public ProcessAreaDTO[] getProcessAreasForUser(ParmsGetProcessAreasForUser parms) throws TeamRepositoryException {
		
		IContributorHandle contribHandle = null;
		if(parms.userId != null && parms.userId.trim().length()>0){
			IContributorService contributorService = (IContributorService)this.getService(IContributorService.class);
			contribHandle = contributorService.fetchContributorByUserId(parms.userId);
			// An unknown user ID is reported as an IllegalArgumentException rather than a
			// TeamRepositoryException.
			if(contribHandle==null){
				throw new IllegalArgumentException(NLS.bind("The server was unable to find user for the user ID: {0}", parms.userId));
			}
		}
		else{
			contribHandle = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.itemId), null);
		}
		List projectAreaDTOs = getUserProjectAreaHierarchy(contribHandle);
		// The raw list holds ProjectAreaDTOs, which are assigned to ProcessAreaDTO elsewhere, so
		// copying them into a ProcessAreaDTO array succeeds.
		return (ProcessAreaDTO[]) projectAreaDTOs.toArray(new ProcessAreaDTO[projectAreaDTOs.size()]);
	}
	
	public ProjectAreaDTO getProjectAreaByUUID(ParmsUUID projectAreaId) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaId.uuid), null);
		IProjectArea projectArea = (IProjectArea)getService(IRepositoryItemService.class).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		return projectAreaToDTO(projectArea);
	}
	
	/**
	 * The project timeline is moved to the front with addFirst, and the other lines keep the order
	 * given by getDevelopmentLines; for lines [A, T, B] with T as the timeline, the result is [T,
	 * A, B].
	 */
	public DevelopmentLineDTO[] getProjectDevelopmentLines(ParmsGetDevelopmentLines parms) throws TeamRepositoryException{
		LinkedList developmentLineDTOs = new LinkedList ();
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.uuid), null);
		IProjectArea projectArea = (IProjectArea) getService(IRepositoryItemService.class).fetchItem(projectAreaHandle,IRepositoryItemService.COMPLETE);
		IDevelopmentLineHandle[] developmentLineHandles = projectArea.getDevelopmentLines();
		IDevelopmentLineHandle projectTimeline = projectArea.getProjectDevelopmentLine();
		for (IDevelopmentLineHandle handle : developmentLineHandles) {
			boolean includeArchived = parms.includeArchived;
			// With archived lines excluded, each line is fetched once here to test the flag and
			// again in createDevelopmentLineDTO.
			if(!includeArchived && isArchived(handle)) continue;
			
			DevelopmentLineDTO developmentLineDTO = createDevelopmentLineDTO(handle);
			// Handles are compared through their UUID strings, because the DTO stores its itemId
			// as that string value.
			if(projectTimeline != null && projectTimeline.getItemId().getUuidValue().equals(developmentLineDTO.getItemId())){
                developmentLineDTO.setProjectTimeline(true);
                developmentLineDTOs.addFirst(developmentLineDTO);
            }else{
                developmentLineDTO.setProjectTimeline(false);
                developmentLineDTOs.add(developmentLineDTO);
            }
		}
		
		return (DevelopmentLineDTO[]) developmentLineDTOs.toArray(new DevelopmentLineDTO[developmentLineDTOs.size()]);
	}
	
	public ProcessAreaDTO getProjectHierarchy(ParmsUUID projectAreaId) throws TeamRepositoryException {
		IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(projectAreaId.uuid), null);
		IProjectArea projectArea = (IProjectArea)getService(IRepositoryItemService.class).fetchItem(projectAreaHandle, IRepositoryItemService.COMPLETE);
		return getProjectObjHierarchy(projectArea);
	}
	
	/**
	 * The resulting DTO also carries the team's members and, if one is assigned, its development
	 * line.
	 */
	public TeamAreaDTO getTeamAreaByUUID(ParmsUUID teamAreaId) throws TeamRepositoryException{
		ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(teamAreaId.uuid), null);
		ITeamArea teamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(teamAreaHandle,IRepositoryItemService.COMPLETE);
		return teamAreaToDTO(teamArea);
	}
	
	/**
	 * Resolves the team's development line and delegates to getIterations with a fresh parameter
	 * object that carries the line's UUID and the caller's includeArchived flag; a team with no
	 * line yields an empty array.
	 */
	public IterationDTO[] getTeamAreaIterations(ParmsGetIterations parms) throws TeamRepositoryException{
		ITeamAreaHandle teamAreaHandle = (ITeamAreaHandle) ITeamArea.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.uuid), null);
		ITeamArea teamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(teamAreaHandle,IRepositoryItemService.COMPLETE);
		IDevelopmentLineHandle developmentLineHandle = getService(IProcessServerService.class).getDevelopmentLine(teamArea);
		if(developmentLineHandle != null){
			ParmsGetIterations getIterationsParms = new ParmsGetIterations();
			getIterationsParms.uuid = developmentLineHandle.getItemId().getUuidValue();
			getIterationsParms.includeArchived = parms.includeArchived;
			return getIterations(getIterationsParms);
		}else{
			return new IterationDTO[0];
		}
	}
	
	/**
	 * pageNum may be null and then counts as page 0, while pageSize is required; both must be
	 * non-negative or an IllegalArgumentException is thrown before any query runs.
	 */
	public ResultSetDTO getContributors(ParmsGetContributors parms) throws TeamRepositoryException{
		
		if (parms.pageNum != null && parms.pageNum < 0){
			throw new IllegalArgumentException("The pageNum field cannot be a negative number.");
		}
		if (parms.pageSize == null || parms.pageSize < 0){
			throw new IllegalArgumentException("The pageSize field must be a non-negative number.");
		}
		
		BaseContributorQueryModel.ContributorQueryModel contributorQueryModel = BaseContributorQueryModel.ContributorQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(contributorQueryModel);
		
		// itemId is selected first because fetchContributorInfo reads the contributor UUID from
		// column 0 of each row.
		query.select(contributorQueryModel.itemId(), contributorQueryModel.name());
		// One argument placeholder is shared by all three predicates, so the single value inserted
		// at position 0 of argList feeds whichever of them end up in the filter.
		IStringInputArg searchTerm = query.newStringArg();
		IPredicate namePredicate = contributorQueryModel.name()._ignoreCaseLike(searchTerm);
		IPredicate mailPredicate = contributorQueryModel.emailAddress()._ignoreCaseLike(searchTerm);
		IPredicate idPredicate = contributorQueryModel.userId()._ignoreCaseLike(searchTerm);

		IPredicate compositePredicate = null;
		// A null searchField ORs name, email and user ID; otherwise the value must match exactly
		// and with case, so "emailaddress" is all lowercase while "userId" is mixed case.
		if (parms.searchField == null){
			compositePredicate = namePredicate._or(mailPredicate._or(idPredicate));
		}
		else if (parms.searchField.equals("name")){
			compositePredicate = namePredicate;
		}
		else if (parms.searchField.equals("userId")){
			compositePredicate = idPredicate;
		}
		else if (parms.searchField.equals("emailaddress")){
			compositePredicate = mailPredicate;
		}
		else{
			throw new IllegalArgumentException("The searchField field must be one of 'name', 'userId', or 'emailaddress'");
		}

		// Each optional filter below is ANDed onto the chosen search predicate, so they narrow the
		// result and never widen it.
		if (parms.hideArchivedUsers){
			IPredicate archivedPredicate = contributorQueryModel.archived()._isFalse();
			compositePredicate = compositePredicate._and(archivedPredicate);
		}
		
		if (parms.hideAdminGuest){
			// These comparisons are exact and case-sensitive, unlike the ignore-case matching used
			// for the search term.
			IPredicate notAdmin = contributorQueryModel.userId()._notEq("ADMIN");
			IPredicate notGuest = contributorQueryModel.userId()._notEq("GUEST");
			
			compositePredicate = compositePredicate._and(notAdmin._and(notGuest));
		}
		
		if (parms.hideUnassigned){
			IPredicate notUnassigned = contributorQueryModel.userId()._notEq("unassigned");
			compositePredicate = compositePredicate._and(notUnassigned);
		}
		
		List argList = new ArrayList();
		
		// filterOutUsers is a JSON array of objects; an object with an itemId key is excluded by
		// item ID even if it also has userId, and objects with neither key are ignored.
		if (parms.filterOutUsers != null){
			try {
				List itemIdList = new ArrayList();
				List userIdList = new ArrayList();
				JSONArray filterArray = JSONArray.parse(new StringReader(parms.filterOutUsers));
				JSONObject filterObjects[] = (JSONObject[])filterArray.toArray(new JSONObject[filterArray.size()]);
				for (int i = 0; i < filterObjects.length && i < 250; i++){   // only the first 250 filter entries are used
					JSONObject filterObj = filterObjects[i];
					
					if (filterObj.containsKey("itemId")){
						itemIdList.add(UUID.valueOf((String)filterObj.get("itemId")));
					}
					else if (filterObj.containsKey("userId")){
						userIdList.add(filterObj.get("userId"));
					}
				}
				
				// One UUID placeholder is created per excluded item ID, after the search-term
				// placeholder, so the ID values are appended to argList in the same order.
				if (itemIdList.size() > 0){
					List iUuidArgs = new ArrayList();
					for (int i = 0; i < itemIdList.size(); i++){
						iUuidArgs.add(query.newUUIDArg());
					}
					
					// The IN list is negated, so matching contributors are removed from the
					// results.
					IPredicate itemIdFilter = (contributorQueryModel.itemId()._in(((IUUID[])iUuidArgs.toArray(new IUUID[iUuidArgs.size()])))._not());
					compositePredicate = compositePredicate._and(itemIdFilter);
					
					argList.addAll(itemIdList);
				}
				
				// User ID placeholders are created after the UUID ones and their values are
				// appended after the item IDs, which keeps values and placeholders aligned; for
				// [{"itemId":X},{"userId":"bob"}] the final argList is [searchTerm, X, "bob"].
				if (userIdList.size() > 0){
					List iStringInputArgs = new ArrayList();
					for (int i = 0; i < userIdList.size(); i++){
						iStringInputArgs.add(query.newStringArg());
					}
					
					IPredicate userIdFilter = (contributorQueryModel.userId()._in(((IStringInputArg[])iStringInputArgs.toArray(new IStringInputArg[iStringInputArgs.size()])))._not());
					compositePredicate = compositePredicate._and(userIdFilter);
					
					argList.addAll(userIdList);
				}			
			}
			catch (IOException ex){
				throw new TeamRepositoryException(ex);
			}
		}
		
		ResultSetDTO resultSet = DtoFactory.eINSTANCE.createResultSetDTO();
		IServerQueryService serverQueryService = (IServerQueryService)getService(IServerQueryService.class);
		// Rows come back ordered by name using the locale, which is what makes page boundaries
		// stable between calls.
		query.orderByAscUsingLocale(contributorQueryModel.name());
		query.filter(compositePredicate);
		// The search term goes to index 0 because its placeholder was created before every filter
		// placeholder.
		argList.add(0, parms.searchTerm);
		// The query fetches everything up to the end of the requested page and the leading rows
		// are skipped afterward; for pageNum 2 and pageSize 25, startIndex is 50, the limit is 75
		// and rows 50 to 74 are returned, while page 0 or null gives a limit of 25 and no
		// skipping.
		int startIndex = (parms.pageNum==null?0:parms.pageNum) * parms.pageSize;
		int resultLimit = parms.pageSize;
		if (parms.pageNum!=null && parms.pageNum>0) {
			resultLimit += startIndex;
		}
		query.setResultLimit(resultLimit);
		IDataQueryResult contributorByNameResult = serverQueryService.queryData(query, argList.toArray());
		IContributor[] contributors = null;
		try {
			contributors = fetchContributorInfo(contributorByNameResult, startIndex);
		} finally {
			contributorByNameResult.close();
		}

		// count is the number of contributors on this page, not the total number of matches.
		resultSet.setCount(contributors.length);
		for (IContributor curContrib : contributors) {
			ContributorDTO contribDTO = contribToDTO(curContrib);
			// One findTeamAreas call is made per contributor; each team becomes a ProcessAreaDTO
			// holding only its item ID and name.
			ITeamArea[] teamAreas = getService(IProcessServerService.class).findTeamAreas(curContrib, null, null);
			for (ITeamArea teamArea: teamAreas){
				ProcessAreaDTO processArea = DtoFactory.eINSTANCE.createProcessAreaDTO();
				processArea.setItemId(teamArea.getItemId().getUuidValue());
				processArea.setName(teamArea.getName());
				contribDTO.getProcessAreas().add(processArea);
			}
			
			resultSet.getElements().add(contribDTO);
		}
		return resultSet;
	}
	
	/**
	 * Queries every project area with the largest page size and keeps only the items returned by
	 * the permission-aware fetch.
	 */
	private IProjectArea[] getProjectAreas() throws TeamRepositoryException {
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		IItemQueryPage page = (IItemQueryPage)getService(IQueryService.class).queryItems(query, IQueryService.EMPTY_PARAMETERS, Integer.MAX_VALUE);
		List results = getAllItemsForPages(page);
		return (IProjectArea[]) results.toArray( new IProjectArea[results.size()]);
	}
	
	/**
	 * The first page is limited to 512 rows; any later pages are requested by getAllItemsForPages
	 * without that limit.
	 */
	private IProjectArea[] getProjectAreas(String nameFilter) throws TeamRepositoryException {
		BaseProjectAreaQueryModel.ProjectAreaQueryModel model = BaseProjectAreaQueryModel.ProjectAreaQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(model);
		query.filter(model.name()._ignoreCaseLike(query.newStringArg()));
		IItemQueryPage page = (IItemQueryPage) getService(IQueryService.class).queryItems(query, new Object[]{nameFilter}, 512);		
		List results = getAllItemsForPages(page);
		return (IProjectArea[]) results.toArray( new IProjectArea[results.size()]);
	}
	
	/**
	 * Each page's handles are fetched in a single call and pages are followed until hasNext is
	 * false; the list is presized from the total result size.
	 */
	private List getAllItemsForPages(IItemQueryPage page) throws TeamRepositoryException{
		List results = new ArrayList(page.getResultSize());

		while (true){
			IItemHandle[] handles = (IItemHandle[])page.getItemHandles().toArray(new IItemHandle[page.getItemHandles().size()]);
			IFetchResult fetchResult = getService(IRepositoryItemService.class).fetchItemsPermissionAware(handles, IRepositoryItemService.COMPLETE);
			results.addAll(fetchResult.getRetrievedItems());
			
			if (page.hasNext()){
				page = (IItemQueryPage) getService(IQueryService.class).fetchPage(page.getToken(), page.getNextStartPosition(), Integer.MAX_VALUE);
			}
			else{
				break;
			}
		}

		return results;
	}
	
	/**
	 * Copies the identity, state, archive flag and name, reads the description details from
	 * content storage, then fetches each member one at a time to add a ContributorDTO.
	 */
	private ProjectAreaDTO projectAreaToDTO(IProjectArea projectArea) throws TeamRepositoryException {
		ProjectAreaDTO projectAreaDTO = DtoFactory.eINSTANCE.createProjectAreaDTO();
		projectAreaDTO.setItemId(projectArea.getItemId().getUuidValue());
		projectAreaDTO.setStateId(projectArea.getStateId().getUuidValue());
		projectAreaDTO.setArchived(projectArea.isArchived());
		projectAreaDTO.setName(projectArea.getName());
		IDescription projectAreaDescription = projectArea.getDescription();
		if (projectAreaDescription!=null) {
			projectAreaDTO.setSummary(projectAreaDescription.getSummary());
			IContent details = projectAreaDescription.getDetails();
			if (details!=null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				getService(IContentService.class).retrieveContent(details, stream);
				try {
					// UTF-8 is a charset every Java platform must support, so the fallback to the
					// platform default is not expected to run.
					projectAreaDTO.setDescription(stream.toString(UTF8));
				} catch (UnsupportedEncodingException e) {
					projectAreaDTO.setDescription(stream.toString());
				}
			} else {
				projectAreaDTO.setDescription(EMPTY_STRING);
			}
		} else {
			projectAreaDTO.setSummary(EMPTY_STRING);
			projectAreaDTO.setDescription(EMPTY_STRING);
		}
		
		// One fetch is made per member, so a large project costs one repository call per
		// contributor.
		IContributorHandle[] members = projectArea.getMembers();
		for(int i=0; i<members.length; i++){
			IContributor contributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(members[i], IRepositoryItemService.COMPLETE);
			projectAreaDTO.getMembers().add(contribToDTO(contributor));
		}
		return projectAreaDTO;
	}
	
	/**
	 * Mirrors projectAreaToDTO for a team and also attaches a DevelopmentLineDTO when the process
	 * service reports a line for the team.
	 */
	private TeamAreaDTO teamAreaToDTO(ITeamArea teamArea) throws TeamRepositoryException{
		TeamAreaDTO teamAreaDTO = DtoFactory.eINSTANCE.createTeamAreaDTO();
		teamAreaDTO.setItemId(teamArea.getItemId().getUuidValue());
		teamAreaDTO.setStateId(teamArea.getStateId().getUuidValue());
		teamAreaDTO.setName(teamArea.getName());
		teamAreaDTO.setArchived(teamArea.isArchived());
		IDescription teamAreaDescription = teamArea.getDescription();
		if (teamAreaDescription!=null) {
			teamAreaDTO.setSummary(teamAreaDescription.getSummary());
			IContent details = teamAreaDescription.getDetails();
			if (details!=null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				getService(IContentService.class).retrieveContent(details, stream);
				try {
					teamAreaDTO.setDescription(stream.toString(UTF8));
				} catch (UnsupportedEncodingException e) {
					teamAreaDTO.setDescription(stream.toString());
				}
			} else {
				teamAreaDTO.setDescription(EMPTY_STRING);
			}
		} else {
			teamAreaDTO.setSummary(EMPTY_STRING);
			teamAreaDTO.setDescription(EMPTY_STRING);
		}
		
		for (IContributorHandle curHandle : teamArea.getMembers()) {
			IContributor contributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(curHandle, IRepositoryItemService.COMPLETE);
			
			teamAreaDTO.getMembers().add(contribToDTO(contributor));
		}
		
		IDevelopmentLine developmentLine = getService(IProcessServerService.class).getDevelopmentLine(teamArea);
		if (developmentLine!=null) {
			// The line is passed as a handle and fetched again inside createDevelopmentLineDTO.
			DevelopmentLineDTO developmentLineDTO = createDevelopmentLineDTO(developmentLine);
			teamAreaDTO.setDevelopmentLine(developmentLineDTO);
		}
		
		return teamAreaDTO;
	}

	/**
	 * Resolves the owning project and builds that project's full team tree.
	 */
	private ProcessAreaDTO getHierarchyForTeamObj(ITeamArea team) throws TeamRepositoryException{
		IProjectAreaHandle projectHandle = team.getProjectArea();
		IProjectArea project = (IProjectArea)getService(IRepositoryItemService.class).fetchItem(projectHandle, IRepositoryItemService.COMPLETE);
		return getProjectObjHierarchy(project);
	}

	/**
	 * The root node is a plain ProcessAreaDTO holding only the project's ID, name and archive
	 * flag; archived teams are not filtered out but flagged through their archived field.
	 */
	private ProcessAreaDTO getProjectObjHierarchy(IProjectArea projectArea) throws TeamRepositoryException {
		ProcessAreaDTO processAreaDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
		processAreaDTO.setItemId(projectArea.getItemId().getUuidValue());
		processAreaDTO.setName(projectArea.getName());
		processAreaDTO.setArchived(projectArea.isArchived());
		
		ITeamAreaHierarchy hierarchy = projectArea.getTeamAreaHierarchy();
		Iterator rootTeamIterator = hierarchy.getRoots().iterator();
		while (rootTeamIterator.hasNext()) {
			ITeamAreaHandle teamHandle = (ITeamAreaHandle)rootTeamIterator.next();
			ITeamArea teamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(teamHandle, IRepositoryItemService.COMPLETE);

			ProcessAreaDTO teamAreaDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
			teamAreaDTO.setItemId(teamArea.getItemId().getUuidValue());
			teamAreaDTO.setName(teamArea.getName());
			teamAreaDTO.setArchived(teamArea.isArchived());
			
			// Each root team's subtree is built recursively before the team is attached under the
			// project node.
			teamAreaDTO.getChildren().addAll(getHierarchyChildren(hierarchy, teamHandle));
			
			processAreaDTO.getChildren().add(teamAreaDTO);
		}
		
		return processAreaDTO;
	}

	/**
	 * Recurses as deep as the team hierarchy goes, fetching each child in full; siblings appear in
	 * the iteration order of the set returned by getChildren.
	 */
	private List getHierarchyChildren (ITeamAreaHierarchy hierarchy, ITeamAreaHandle teamAreaHandle) throws TeamRepositoryException {
		List processAreaDTOList = new ArrayList();
		Set children= hierarchy.getChildren(teamAreaHandle);
		Iterator childIterator = children.iterator();
		while (childIterator.hasNext()) {
			ITeamAreaHandle childHandle = (ITeamAreaHandle)childIterator.next();
			ITeamArea childTeamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(childHandle, IRepositoryItemService.COMPLETE);
			
			ProcessAreaDTO processAreaDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
			processAreaDTO.setItemId(childTeamArea.getItemId().getUuidValue());
			processAreaDTO.setName(childTeamArea.getName());
			processAreaDTO.getChildren().addAll(getHierarchyChildren(hierarchy, childHandle));
			processAreaDTO.setArchived(childTeamArea.isArchived());
			
			processAreaDTOList.add(processAreaDTO);
		}
		return processAreaDTOList;
	}
	
	/**
	 * Returns one ProjectAreaDTO per project in which the user belongs to a non-archived process
	 * area; under a project it places only the user's non-archived team areas and their ancestors,
	 * and a project where the user has no team area gets no children.
	 */
	private List getUserProjectAreaHierarchy(IContributorHandle contribHandle) throws TeamRepositoryException{
		IContributor user = (IContributor) getService(IRepositoryItemService.class).fetchItem(contribHandle, IRepositoryItemService.COMPLETE);
		// true excludes archived process areas, and null leaves out the owning-application filter.
		HashSet<String> userProjectAreaUUIDS = getProjectAreasUUIDsIncludeTeamAreaMembers(true,user,null);
		
		// The array is sized exactly to the set, so every slot is filled by the loop below.
		IItemHandle[] projectAreaHandles = new IItemHandle[userProjectAreaUUIDS.size()];
		int handleIndex = 0;
		
		Iterator<String> uuidIterator = userProjectAreaUUIDS.iterator();
		while (uuidIterator.hasNext()){
			String uuid = uuidIterator.next();
			// Project order comes from the HashSet, so it is not defined.
			projectAreaHandles[handleIndex] = IProjectArea.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null);
			handleIndex++;
		}
		
		IItem[] projectItems = getService(IRepositoryItemService.class).fetchItems(projectAreaHandles, IRepositoryItemService.COMPLETE);
		List projectAreaDTOs = new ArrayList();
		for(int i=0;i<projectItems.length;i++){
			IProjectArea currentProject = (IProjectArea) projectItems[i];
			ITeamArea[] usersTeamAreas = getService(IProcessServerService.class).findTeamAreas(user,currentProject,IRepositoryItemService.COMPLETE);
			if(usersTeamAreas.length != 0){
				//Add root node for project area
				ProcessAreaDTO projectDTO = projectAreaToDTO(currentProject);
				projectAreaDTOs.add(projectDTO);
				// Entries are put with full ITeamArea objects but looked up with parent handles
				// from the hierarchy, so finding an already-placed parent depends on this map
				// matching those by item.
				ItemHandleAwareHashMap placedTeamAreas = new ItemHandleAwareHashMap();
				ITeamAreaHierarchy hierarchy = currentProject.getTeamAreaHierarchy();
				for(int j=0; j < usersTeamAreas.length; j++){
					ITeamArea currentTeamArea = usersTeamAreas[j];
					if(currentTeamArea.isArchived()){
						continue;
					}
					// A team already placed as the ancestor of an earlier team is skipped, so it
					// is not added a second time.
					if(placedTeamAreas.containsKey(currentTeamArea)){
						continue;
					}
					ProcessAreaDTO currentDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
					//Build the hierarchy by traversing towards the root.
					for(;;){
						placedTeamAreas.put(currentTeamArea, currentDTO);
						
						currentDTO.setItemId(currentTeamArea.getItemId().getUuidValue());
						currentDTO.setName(currentTeamArea.getName());
						ITeamAreaHandle parentTeamArea = hierarchy.getParent(currentTeamArea);
						if(parentTeamArea == null){
							//reached the root of the project
							projectDTO.getChildren().add(currentDTO);
							break;
						}
						
						ProcessAreaDTO parentDTO = (ProcessAreaDTO) placedTeamAreas.get(parentTeamArea);
						if(parentDTO != null){
							parentDTO.getChildren().add(currentDTO);
							break;
						}else{
							// The new parent node gets its ID and name on the next pass, after the
							// parent team is fetched and becomes currentTeamArea.
							parentDTO = DtoFactory.eINSTANCE.createProcessAreaDTO();
							parentDTO.getChildren().add(currentDTO);
							currentTeamArea = (ITeamArea) getService(IRepositoryItemService.class).fetchItem(parentTeamArea, IRepositoryItemService.COMPLETE);
							currentDTO = parentDTO;					
						}
					}
				}
			}else{
				projectAreaDTOs.add(projectAreaToDTO(currentProject));
			}
		}
		
		return projectAreaDTOs;
	}
	
	/**
	 * Finds project areas in which the contributor belongs to any process area, whether the
	 * project itself or one of its teams, and selects each project's item ID once with distinct;
	 * pages are read 512 rows at a time.
	 */
	private HashSet<String> getProjectAreasUUIDsIncludeTeamAreaMembers(boolean excludeArchived, IContributorHandle contributorHandle, String owningApplicationKey) throws TeamRepositoryException {
		IQueryService queryService = (IQueryService) getService(IQueryService.class);
		BaseProcessAreaQueryModel.ProcessAreaQueryModel queryModel = BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(queryModel);
		IPredicate filter = queryModel.contributors().itemId()._eq(contributorHandle.getItemId());
		if (owningApplicationKey != null) {
			IPredicate ownedByApplication = queryModel.projectArea().owningApplicationKey()._eq(owningApplicationKey);
			filter = filter._and(ownedByApplication);
		}
		if (excludeArchived) {
			IPredicate isNotArchived = queryModel.archived()._isFalse();
			filter = filter._and(isNotArchived);
		}
		query.filter(filter);
		query.select(queryModel.projectArea().itemId());
		query.distinct();
		
		HashSet<String> projectAreaUUIDs = new HashSet<String>();
		IDataQueryPage page = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS, 512);
				
		// With no results the set is returned empty; otherwise the first page is read and later
		// pages are followed until hasNext is false, reading the UUID from column 0 of each row.
		if (page.getResultSize() > 0){
			int size = page.getSize();
			for (int i = 0; i < size; ++i) {
				projectAreaUUIDs.add(page.getRow(i).getUUID(0).getUuidValue());
			}
			
			while (page.hasNext()){
				page = (IDataQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
				
				size = page.getSize();
				for (int i = 0; i < size; ++i) {
					projectAreaUUIDs.add(page.getRow(i).getUUID(0).getUuidValue());
				}				
			}
		}
		
		return projectAreaUUIDs;
	}
	
	/**
	 * Depth-first copy of the iteration tree; when archived iterations are excluded, an archived
	 * child is skipped along with all of its descendants.
	 */
	private void processIteration(IIteration iteration, IterationDTO iterationDTO, IIteration[] currentIterations, boolean includeArchived) throws TeamRepositoryException{
		for (IIterationHandle subIterationHandle: iteration.getChildren()) {
			IIteration subIteration = (IIteration) getService(IRepositoryItemService.class).fetchItem(subIterationHandle, IRepositoryItemService.COMPLETE);
			if(!includeArchived && subIteration.isArchived()) continue;
			IterationDTO subIterationDTO = DtoFactory.eINSTANCE.createIterationDTO();
			subIterationDTO.setId(subIteration.getId());
			subIterationDTO.setItemId(subIteration.getItemId().getUuidValue());
			subIterationDTO.setStateId(subIteration.getStateId().getUuidValue());
			subIterationDTO.setLabel(subIteration.getLabel());
			subIterationDTO.setStartDate(subIteration.getStartDate());
			subIterationDTO.setEndDate(subIteration.getEndDate());
			subIterationDTO.setArchived(subIteration.isArchived());
			
			iterationDTO.getIterations().add(subIterationDTO);
			
			processIteration(subIteration, subIterationDTO, currentIterations, includeArchived);
		}
	}
	
	/**
	 * Fetches the full development line just to read its archive flag.
	 */
	private boolean isArchived (IDevelopmentLineHandle developmentLineHandle) throws TeamRepositoryException{
		IDevelopmentLine developmentLine = (IDevelopmentLine) getService(IRepositoryItemService.class).fetchItem(developmentLineHandle, IRepositoryItemService.COMPLETE);
        return developmentLine.isArchived();
	}
	
	/**
	 * The current iteration ID is set only when the line has one; when there is no description,
	 * only the summary is set to empty and the description stays at the DTO's default.
	 */
	private DevelopmentLineDTO createDevelopmentLineDTO (IDevelopmentLineHandle handle) throws TeamRepositoryException{
		DevelopmentLineDTO developmentLineDTO = DtoFactory.eINSTANCE.createDevelopmentLineDTO();
		IDevelopmentLine developmentLine = (IDevelopmentLine) getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
		developmentLineDTO.setId(developmentLine.getId());
		developmentLineDTO.setItemId(developmentLine.getItemId().getUuidValue());
        developmentLineDTO.setStateId(developmentLine.getStateId().getUuidValue());
		developmentLineDTO.setLabel(developmentLine.getLabel());
		developmentLineDTO.setStartDate(developmentLine.getStartDate());
		developmentLineDTO.setEndDate(developmentLine.getEndDate());
		developmentLineDTO.setArchived(developmentLine.isArchived());
		IIterationHandle currentIterationHandle = developmentLine.getCurrentIteration();
		if(currentIterationHandle != null){
			developmentLineDTO.setCurrentIterationItemId(currentIterationHandle.getItemId().getUuidValue());
		}
		IDescription desc = developmentLine.getDescription();
		if (desc != null ) {
			developmentLineDTO.setSummary(desc.getSummary());
			IContent details = desc.getDetails();
			if (details!=null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				getService(IContentService.class).retrieveContent(details, stream);
				try {
					developmentLineDTO.setDescription(stream.toString(UTF8));
				} catch (UnsupportedEncodingException e) {
					developmentLineDTO.setDescription(stream.toString());
				}
			} else {
				developmentLineDTO.setDescription(EMPTY_STRING);
			}
		} else {
			developmentLineDTO.setSummary(EMPTY_STRING);
		}
		return developmentLineDTO;
	}	
	
	/**
	 * Walks every row the query returned, up to its result limit, and fetches a full contributor
	 * only for rows at or after startIndex; with startIndex 50 and 75 rows it returns 25
	 * contributors, and with fewer rows than startIndex it returns an empty array.
	 */
	private IContributor[] fetchContributorInfo(IDataQueryResult queryResult, int startIndex) throws TeamRepositoryException {
		List results = new ArrayList();

		int i = 0;
		while (queryResult.hasNext()) {
			IDataRow row = queryResult.nextDataRow();
			if (i >= startIndex) {
				UUID contributorItemId = (UUID) row.getUUID(0);
				IContributorHandle contributorHandle=(IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorItemId,null);
				IContributor currentContributor = (IContributor) getService(IRepositoryItemService.class).fetchItem(contributorHandle, IRepositoryItemService.COMPLETE);
				results.add(currentContributor);
			}
			i++;
		}
			
		return (IContributor[]) results.toArray( new IContributor[results.size()] );
	}	
	
	/**
	 * Copies name, email, user ID, item ID and the archive flag, fetching nothing further.
	 */
	private ContributorDTO contribToDTO(IContributor contrib) throws TeamRepositoryException {
		ContributorDTO contribDTO = DtoFactory.eINSTANCE.createContributorDTO();
		contribDTO.setName(contrib.getName());
		contribDTO.setEmailAddress(contrib.getEmailAddress());
		contribDTO.setUserId(contrib.getUserId());
		contribDTO.setItemId(contrib.getItemId().getUuidValue());
		contribDTO.setArchived(contrib.isArchived());
		
		return contribDTO;
	}

	public CompactRenderingRepresentationDTO[] getCompactRenderingRepresentations(
			ParamsGetCompactRenderingRepresentrations parms) throws TeamRepositoryException {
		// A null parameter object, a null URI array or an empty URI array is rejected before the
		// rendering service is called.
		if(parms == null || parms.uri == null || parms.uri.length == 0){
			throw new IllegalArgumentException("Atleast one URI should be specified");
		}
		List<CompactRenderingRepresentationDTO> comptRepDTOs = new ArrayList <CompactRenderingRepresentationDTO>();
		ICompactRenderingService compactRenderingService = (ICompactRenderingService)getService(ICompactRenderingService.class);
		ICompactRenderingRepresentation[] compactReps = compactRenderingService.loadCompactRenderingRepresentations(parms.uri);
		// A null result from the service gives an empty array; otherwise there is one DTO per
		// representation, in the order the service returned them.
		if(compactReps != null){
			for(ICompactRenderingRepresentation compactRep : compactReps){
				CompactRenderingRepresentationDTO compactDTO = DtoFactory.eINSTANCE.createCompactRenderingRepresentationDTO();
				// A representation with an error yields a DTO that carries only the error details,
				// and none of the title or preview fields are copied.
				if(compactRep.getError() != null){
					ResolutionErrorDTO rErrorDTO = DtoFactory.eINSTANCE.createResolutionErrorDTO();
					IResolutionError rError = compactRep.getError() ;
					rErrorDTO.setAuthenticationError(rError.isAuthenticationError());
					rErrorDTO.setErrorCode(rError.getErrorCode());
					rErrorDTO.setErrorMessage(rError.getErrorMessage());
					compactDTO.setError(rErrorDTO);
				}else{
					compactDTO.setAbout(compactRep.getAbout());
					compactDTO.setIconLocation(compactRep.getIconLocation());
					compactDTO.setLargePreviewHeight(compactRep.getLargePreviewHeight());
					compactDTO.setLargePreviewInitialHeight(compactRep.getLargePreviewInitialHeight());
					compactDTO.setLargePreviewLocation(compactRep.getLargePreviewLocation());
					compactDTO.setLargePreviewWidth(compactRep.getLargePreviewWidth());
					compactDTO.setShortTitle(compactRep.getShortTitle());
					compactDTO.setSmallPreviewHeight(compactRep.getSmallPreviewHeight());
					compactDTO.setSmallPreviewInitialHeight(compactRep.getSmallPreviewInitialHeight());
					compactDTO.setSmallPreviewLocation(compactRep.getSmallPreviewLocation());
					compactDTO.setSmallPreviewWidth(compactRep.getSmallPreviewWidth());
					compactDTO.setTitle(compactRep.getTitle());
				}
				comptRepDTOs.add(compactDTO);
			}
		}
		return comptRepDTOs.toArray(new CompactRenderingRepresentationDTO[comptRepDTOs.size()]);
	}
}
