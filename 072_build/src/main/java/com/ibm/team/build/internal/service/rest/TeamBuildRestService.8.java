/*
 * Answers build-result requests from the team build REST API by reading repository items and
 * wrapping them in DTOs from BuildRestDtoFactory. Most methods turn a UUID string into an item
 * handle and ask ITeamBuildService for that build's compile contributions. They then fetch only
 * the properties they need through the item service and filter each contribution, package or
 * source with shouldInclude, using the includeSuccessful and includeWarnings flags read from the
 * query parameters. Lists are sorted with the collator from getCollator. The previous-snapshot
 * lookup runs a data query instead, and it and the error/warning data lookup throw
 * ItemNotFoundException when nothing matches.
 */
package com.ibm.team.build.internal.service.rest;

import com.ibm.icu.text.Collator;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.build.internal.common.model.BuildResultContribution;
import com.ibm.team.build.internal.common.model.query.BaseBuildResultContributionsQueryModel;
import com.ibm.team.build.internal.common.rest.dto.BuildNonAttachmentContentDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoFactory;
import com.ibm.team.build.internal.common.rest.dto.BuildResultContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileComponentDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileContributionDTO;
import com.ibm.team.build.internal.common.rest.dto.CompilePackageChildrenDTO;
import com.ibm.team.build.internal.common.rest.dto.CompileSummaryDTO;
import com.ibm.team.build.internal.service.Messages;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractCrudService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Service that provides support for the team build REST API.
 */
public class TeamBuildRestService extends AbstractCrudService {

	/**
	 * Get the snapshot contribution of the most recent earlier build result
	 * of the same build definition.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @return the snapshot contribution
	 * @throws TeamRepositoryException
	 */
	private BuildResultContributionDTO getPreviousSnapshotContribution(String buildResultUUID) throws TeamRepositoryException {

		// get parent build
		UUID itemId = UUID.valueOf(buildResultUUID);
		// The handle carries only the item id, so the build result is fetched next; its definition
		// and start time become the query arguments.
		IBuildResultHandle parentHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);

		// A complete fetch is used because both getBuildDefinition and getBuildStartTime are read
		// from this item when the query runs.
		final IBuildResult result = (IBuildResult) getItemService().fetchItem(parentHandle, IRepositoryItemService.COMPLETE);

		// Model query
		BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel model = BaseBuildResultContributionsQueryModel.BuildResultContributionsQueryModel.ROOT;
		// The query runs over build result contributions, so one build can match only through a
		// contribution that passes every predicate.
		IDataQuery itemIdQuery = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

		// Only the owning build result's item id is selected, which is why the row is read with
		// getUUID(0) below.
		itemIdQuery.select(model.buildResult().itemId());
		// Three arguments are created here, in this order: the definition handle, this build's
		// handle and the start time as a long. The values passed to uncommittedQueryData must
		// follow the same order.
		IPredicate requiredSameDef = model.buildResult().buildDefinition()._eq(itemIdQuery.newItemHandleArg());
		// The current build is excluded because its own start time would otherwise pass the
		// less-or-equal test.
		IPredicate requiredNotMe = model.buildResult()._eq(itemIdQuery.newItemHandleArg())._not();
		// Less-or-equal rather than less-than, so an earlier build that started at exactly the
		// same time can still match.
		IPredicate requiredLessThanEqual = model.buildResult().buildStartTime()._ltOrEq(itemIdQuery.newLongArg());
		// Restricts matches to builds that have a contribution of the snapshot extended type.
		IPredicate requiredSnapShot = model.contributions().extendedContributionTypeId()._eq("buildSnapshot"); //$NON-NLS-1$

		// Descending start time with a limit of one keeps only the latest qualifying build. For
		// example, with builds started at times 100, 200 and 300 and the current one at 300, the
		// build at 200 is returned.
		itemIdQuery.orderByDsc(model.buildResult().buildStartTime());
		IPredicate filter = requiredSameDef._and(requiredLessThanEqual)._and(requiredSnapShot)._and(requiredNotMe);

		itemIdQuery.filter(filter);
		itemIdQuery.setResultLimit(1);

		IServerQueryService serverQueryService = getService(IServerQueryService.class);
		// The argument values follow the creation order of the arguments: definition, then this
		// result, then its start time.
		IDataQueryResult queryResult = serverQueryService.uncommittedQueryData(itemIdQuery, result.getBuildDefinition(), result, result.getBuildStartTime());
		try {
			if (queryResult.hasNext()) {
				IDataRow row = queryResult.nextDataRow();
				IBuildResultHandle  buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(row.getUUID(0), null);
				ITeamBuildService contributionService = getService(ITeamBuildService.class);
				// The snapshot contributions are requested again for the build that was found,
				// because the query returned only its id. Only the first one is used.
				IBuildResultContribution contribs[] = contributionService.getBuildResultContributions(buildResultHandle, new String[] {
						"buildSnapshot" }); //$NON-NLS-1$

				// When the found build has no snapshot contribution, control drops out of the try
				// block and reaches the throw below.
				if ((contribs.length > 0) && (buildResultHandle != null)) {
					BuildResultContributionDTO data = createContributionDTO(buildResultHandle, (BuildResultContribution) contribs[0]);
					return data;
				}
			}
		} finally {
			// Closing in finally releases the query result both on return and when fetching or DTO
			// creation throws.
			queryResult.close();
		}

		// Reached when no earlier build of the same definition has a snapshot, or the one found
		// returned no contributions. The message names the requested path with this build's UUID.
		throw new ItemNotFoundException(NLS.bind(Messages.getClientString("TeamBuildRestService.0"),
				"build/previousSnapshot/" + buildResultUUID)); //$NON-NLS-1$
	}

	/**
	 * Parse query parameters into a map.
	 * 
	 * @return The query parameters.
	 */
	private Map<String, String[]> getQueryParms() {
		// A null or empty query string yields Collections.emptyMap(), which cannot be modified, so
		// callers only read from the result.
		String queryString = getQueryString();
		if (queryString == null || queryString.length() == 0)
			return Collections.emptyMap();

		Map<String, String[]> queryParms = new HashMap<String, String[]>();
		// Pairs are split on '&'. For example "a=1&b=x&a=2" becomes a -> [1, 2] and b -> [x].
		StringTokenizer strTok = new StringTokenizer(queryString, "&"); //$NON-NLS-1$
		while (strTok.hasMoreTokens()) {
			String parm = strTok.nextToken();
			int equalsIndex = parm.indexOf('=');
			// A token with no '=' is skipped, and so is one starting with '=' because its name
			// would be empty. "a=" keeps name a with an empty value.
			if (equalsIndex > 0) {
				String name = decodeURIComponent(parm.substring(0, equalsIndex));
				String value = decodeURIComponent(parm.substring(equalsIndex + 1));
				String values[] = queryParms.get(name);
				if (values == null) {
					values = new String[] { value };
					queryParms.put(name, values);
				} else {
					// A repeated name grows its array by one, so values stay in the order they
					// appeared.
					String newValues[] = new String[values.length + 1];
					System.arraycopy(values, 0, newValues, 0, values.length);
					newValues[newValues.length - 1] = value;
					queryParms.put(name, newValues);
				}
			}
		}
		return queryParms;
	}

	/**
	 * Get the compile summary for a build result.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @return the compile summary
	 * @throws TeamRepositoryException
	 */
	private CompileSummaryDTO getBuildCompileSummary(String buildResultUUID) throws TeamRepositoryException {
		// Get all the compile contributions
		UUID itemId = UUID.valueOf(buildResultUUID);
		// The handle is built from the id alone. It is used to look up contributions and is echoed
		// into the summary DTO.
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResultHandle,
				new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
		// One is added for each contribution with a non-empty component name. Two contributions of
		// the same component therefore count as two.
		int componentCount = 0;
		List<ICompileContributionHandle> compileContributionHandles = new ArrayList<ICompileContributionHandle>();
		for (IBuildResultContribution contribution : contributions) {
			// Only extended contributions that are compile contribution handles are fetched. The
			// others still take part in the component count above.
			if (contribution.getExtendedContribution() instanceof ICompileContributionHandle)
				compileContributionHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
			String componentName = contribution.getComponentName();
			if (componentName != null && componentName.length() > 0)
				componentCount++;
		}
		// Fetch the required properties
		String[] compileContributionProperties = new String[] { ICompileContribution.PROPERTY_ERROR_COUNT,
				ICompileContribution.PROPERTY_WARNING_COUNT, ICompileContribution.PROPERTY_CLASS_COUNT };
		// Only the error, warning and class counts are fetched, because those are the only
		// properties the totals read.
		IItem[] compileContributions = getItemService().fetchItems(
				compileContributionHandles.toArray(new IItemHandle[compileContributionHandles.size()]), compileContributionProperties);
		int errorCount = 0;
		int warningCount = 0;
		int classCount = 0;
		for (IItem item : compileContributions) {
			ICompileContribution compileContribution = (ICompileContribution) item;
			// Null entries in the fetched array are skipped, so they add nothing to the totals.
			if (compileContribution != null) {
				errorCount += compileContribution.getErrorCount();
				warningCount += compileContribution.getWarningCount();
				classCount += compileContribution.getClassCount();
			}
		}
		// Create the DTO
		CompileSummaryDTO summary = BuildRestDtoFactory.eINSTANCE.createCompileSummaryDTO();
		summary.setBuildResult(buildResultHandle);
		summary.setComponentCount(componentCount);
		summary.setErrorCount(errorCount);
		summary.setWarningCount(warningCount);
		summary.setClassCount(classCount);
		// Return the compile summary
		return summary;
	}

	/**
	 * Get the compile contributions for a build result.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @param queryParms
	 *            the query parameters
	 * @return the compile contributions
	 * @throws TeamRepositoryException
	 */
	private List<CompileContributionDTO> getBuildCompileContributions(String buildResultUUID, Map queryParms) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);
		// Both flags are read with a default of true and passed to shouldInclude for each
		// contribution.
		boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$
		boolean includeWarnings = getBoolean(queryParms, "includeWarnings", true); //$NON-NLS-1$
		// Get all the compile contributions
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>(Arrays.asList(buildService
				.getBuildResultContributions(buildResultHandle, new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID })));
		List<ICompileContributionHandle> compileContributionHandles = new ArrayList<ICompileContributionHandle>();
		// Contributions whose extended contribution is not a compile handle are removed from the
		// list. This keeps the list index-aligned with the handle list, which the loop below
		// relies on.
		for (Iterator<IBuildResultContribution> iterator = contributions.iterator(); iterator.hasNext();) {
			IBuildResultContribution contribution = iterator.next();
			if (contribution.getExtendedContribution() instanceof ICompileContributionHandle)
				compileContributionHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
			else
				iterator.remove();
		}
		// Fetch all the required properties
		IItem[] compileContributions = getItemService().fetchItems(
				compileContributionHandles.toArray(new IItemHandle[compileContributionHandles.size()]), ICompileContribution.PROPERTIES_COMPLETE);
		// Process the compile contributions
		List<CompileContributionDTO> result = new ArrayList<CompileContributionDTO>();
		// The loop walks the fetched array by index and uses the same index into contributions.
		// This assumes fetchItems returns one entry per handle in input order.
		for (int index = 0; index < compileContributions.length; index++) {
			ICompileContribution compileContribution = (ICompileContribution) compileContributions[index];
			if ((compileContribution != null)
					&& shouldInclude(includeSuccessful, includeWarnings, compileContribution.getErrorCount(), compileContribution.getWarningCount())) {
				IBuildResultContribution contribution = contributions.get(index);
				String componentName = contribution.getComponentName();
				// A null component name is sent as an empty string.
				if (componentName == null)
					componentName = ""; //$NON-NLS-1$
				CompileContributionDTO contributionDTO = BuildRestDtoFactory.eINSTANCE.createCompileContributionDTO();
				contributionDTO.setCompileContribution(compileContribution);
				contributionDTO.setComponentName(componentName);
				contributionDTO.setLabel(contribution.getLabel());
				// The package count is the number of package handles on the contribution; the
				// packages themselves are not fetched.
				contributionDTO.setPackageCount(compileContribution.getCompilePackages().size());
				contributionDTO.setErrorCount(compileContribution.getErrorCount());
				contributionDTO.setWarningCount(compileContribution.getWarningCount());
				// These flags tell the client whether getBuildCompileContributionData can return
				// error or warning content for this contribution.
				contributionDTO.setHasErrorData(compileContribution.getErrors() != null);
				contributionDTO.setHasWarningData(compileContribution.getWarnings() != null);
				result.add(contributionDTO);
			}
		}
		// Return the compile contributions
		return result;
	}

	/**
	 * Get the compile components for a build result.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @param queryParms
	 *            the query parameters
	 * @return the compile components
	 * @throws TeamRepositoryException
	 */
	private List<CompileComponentDTO> getBuildCompileComponents(String buildResultUUID, Map queryParms) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);
		boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$
		boolean includeWarnings = getBoolean(queryParms, "includeWarnings", true); //$NON-NLS-1$
		// Get all the compile contributions
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		List<IBuildResultContribution> contributions = new ArrayList<IBuildResultContribution>(Arrays.asList(buildService
				.getBuildResultContributions(buildResultHandle, new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID })));
		List<ICompileContributionHandle> compileContributionHandles = new ArrayList<ICompileContributionHandle>();
		// As in the contributions listing, non-compile contributions are removed so the indexes
		// into contributions match the fetched array.
		for (Iterator<IBuildResultContribution> iterator = contributions.iterator(); iterator.hasNext();) {
			IBuildResultContribution contribution = iterator.next();
			if (contribution.getExtendedContribution() instanceof ICompileContributionHandle)
				compileContributionHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
			else
				iterator.remove();
		}
		// Fetch all the required properties
		String[] compileContributionProperties = new String[] { ICompileContribution.PROPERTY_ERROR_COUNT, ICompileContribution.PROPERTY_WARNING_COUNT,
				ICompileContribution.PROPERTY_CLASS_COUNT };
		IItem[] compileContributions = getItemService().fetchItems(
				compileContributionHandles.toArray(new IItemHandle[compileContributionHandles.size()]), compileContributionProperties);
		// Process the compile contributions
		Map<String, CompileComponentDTO> componentDTOs = new HashMap<String, CompileComponentDTO>();
		// Contributions are merged by component name, and a null name falls into the same group as
		// "". For example, two contributions of one component with 3 and 2 errors give one DTO
		// with 5 errors.
		for (int index = 0; index < compileContributions.length; index++) {
			ICompileContribution compileContribution = (ICompileContribution) compileContributions[index];
			if ((compileContribution != null)
					&& shouldInclude(includeSuccessful, includeWarnings, compileContribution.getErrorCount(), compileContribution.getWarningCount())) {
				IBuildResultContribution contribution = contributions.get(index);
				String componentName = contribution.getComponentName();
				if (componentName == null)
					componentName = ""; //$NON-NLS-1$
				// The first contribution seen for a name creates the DTO; later ones add their
				// counts to it.
				CompileComponentDTO componentDTO = componentDTOs.get(componentName);
				if (componentDTO == null) {
					componentDTO = BuildRestDtoFactory.eINSTANCE.createCompileComponentDTO();
					componentDTO.setBuildResult(buildResultHandle);
					componentDTO.setName(componentName);
					componentDTOs.put(componentName, componentDTO);
				}
				componentDTO.setClassCount(componentDTO.getClassCount() + compileContribution.getClassCount());
				componentDTO.setErrorCount(componentDTO.getErrorCount() + compileContribution.getErrorCount());
				componentDTO.setWarningCount(componentDTO.getWarningCount() + compileContribution.getWarningCount());
			}
		}
		// Build the result list sorted by component name
		List<CompileComponentDTO> result = new ArrayList<CompileComponentDTO>(componentDTOs.values());
		final Collator collator = getCollator();
		// Named components are ordered by the collator, and the unnamed group ("") always sorts
		// last. For example "b", "" and "a" sort as "a", "b", "".
		Collections.sort(result, new Comparator<CompileComponentDTO>() {
			public int compare(CompileComponentDTO c1, CompileComponentDTO c2) {
				// A named component placed before an unnamed one returns -1.
				if (c1.getName().length() > 0 && c2.getName().length() == 0)
					return -1;
				// When c1 is unnamed, it ties with another unnamed one and otherwise sorts after
				// it.
				if (c1.getName().length() == 0)
					return c2.getName().length() == 0 ? 0 : 1;
				return collator.compare(c1.getName(), c2.getName());
			}
		});
		// Return list of compile components
		return result;
	}

	/**
	 * Get the compile packages for a build result.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @param queryParms
	 *            the query parameters
	 * @return the compile packages
	 * @throws TeamRepositoryException
	 */
	private List<ICompilePackage> getBuildCompilePackages(String buildResultUUID, Map queryParms) throws TeamRepositoryException {
		UUID itemId = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);
		// When this is null, contributions of every component are kept. Otherwise only
		// contributions whose component name is in the set are kept.
		Set<String> componentNames = getComponentNames(queryParms);
		boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$
		boolean includeWarnings = getBoolean(queryParms, "includeWarnings", true); //$NON-NLS-1$
		// Get the relevant compile contributions
		ITeamBuildService buildService = getService(ITeamBuildService.class);
		IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResultHandle,
				new String[] { ICompileContribution.EXTENDED_CONTRIBUTION_TYPE_ID });
		List<ICompileContributionHandle> compileContributionHandles = new ArrayList<ICompileContributionHandle>();
		// Here the contribution array is not pruned, because the loop below reads only the fetched
		// items and never indexes back into contributions.
		for (IBuildResultContribution contribution : contributions)
			if (componentNames == null || componentNames.contains(contribution.getComponentName()))
				if (contribution.getExtendedContribution() instanceof ICompileContributionHandle)
					compileContributionHandles.add((ICompileContributionHandle) contribution.getExtendedContribution());
		// Fetch all the required properties
		String[] compileContributionProperties = new String[] { ICompileContribution.PROPERTY_ERROR_COUNT, ICompileContribution.PROPERTY_WARNING_COUNT,
				ICompileContribution.PROPERTY_COMPILE_PACKAGES };
		// The package handle list is fetched with the counts so each contribution can be filtered
		// before any of its packages are loaded.
		IItem[] compileContributions = getItemService().fetchItems(
				compileContributionHandles.toArray(new IItemHandle[compileContributionHandles.size()]), compileContributionProperties);
		String[] packageProperties = new String[] { ICompilePackage.PROPERTY_CLASS_COUNT, ICompilePackage.PROPERTY_ERROR_COUNT, ICompilePackage.PROPERTY_PACKAGE_NAME,
				ICompilePackage.PROPERTY_PACKAGE_TYPE, ICompilePackage.PROPERTY_WARNING_COUNT };
		List<ICompilePackage> packages = new ArrayList<ICompilePackage>();
		// Process all the included compile contributions
		for (IItem item : compileContributions) {
			ICompileContribution compileContribution = (ICompileContribution) item;
			// Filtering applies at two levels: a contribution that is excluded skips all its
			// packages, and each kept package is then tested on its own counts.
			if ((compileContribution != null)
					&& shouldInclude(includeSuccessful, includeWarnings, compileContribution.getErrorCount(), compileContribution.getWarningCount())) {
				// Process the packages
				List<ICompilePackageHandle> packageHandles = compileContribution.getCompilePackages();
				// Each included contribution costs one more fetchItems call for its packages,
				// using only the listed package properties.
				IItem[] packageItems = getItemService().fetchItems(packageHandles.toArray(new ICompilePackageHandle[packageHandles.size()]),
						packageProperties);
				for (IItem packageItem : packageItems) {
					ICompilePackage compilePackage = (ICompilePackage) packageItem;
					if ((compilePackage != null)
							&& shouldInclude(includeSuccessful, includeWarnings, compilePackage.getErrorCount(), compilePackage.getWarningCount()))
						packages.add(compilePackage);
				}
			}
		}
		// Sort the packages and return them
		final Collator collator = getCollator();
		// Packages from all contributions end up in one list sorted by package name.
		Collections.sort(packages, new Comparator<ICompilePackage>() {
			public int compare(ICompilePackage p1, ICompilePackage p2) {
				return collator.compare(p1.getPackageName(), p2.getPackageName());
			}
		});
		return packages;
	}

	/**
	 * Get the child packages and sources for a compile package.
	 * 
	 * @param buildResultUUID
	 *            the UUID of the build result
	 * @param packageItemId
	 *            the compile package itemId
	 * @param queryParms
	 *            the query parameters
	 * @return the children packages and sources
	 * @throws TeamRepositoryException
	 */
	private CompilePackageChildrenDTO getBuildCompilePackageChildren(String buildResultUUID, String packageItemId, Map queryParms) throws TeamRepositoryException {
		// The build result id is only echoed into the DTO; the children are read from the package
		// item alone.
		UUID itemId = UUID.valueOf(buildResultUUID);
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemId, null);
		itemId = UUID.valueOf(packageItemId);
		ICompilePackageHandle packageHandle = (ICompilePackageHandle) ICompilePackage.ITEM_TYPE.createItemHandle(itemId, null);
		boolean includeSuccessful = getBoolean(queryParms, "includeSuccessful", true); //$NON-NLS-1$
		boolean includeWarnings = getBoolean(queryParms, "includeWarnings", true); //$NON-NLS-1$
		// Get the required packages
		ICompilePackage compilePackage = (ICompilePackage) getItemService().fetchItem(packageHandle, ICompilePackage.PROPERTIES_COMPLETE);
		String[] packageProperties = new String[] { ICompilePackage.PROPERTY_CLASS_COUNT, ICompilePackage.PROPERTY_ERROR_COUNT, ICompilePackage.PROPERTY_PACKAGE_NAME,
				ICompilePackage.PROPERTY_PACKAGE_TYPE, ICompilePackage.PROPERTY_WARNING_COUNT };
		List<ICompilePackage> packages = new ArrayList<ICompilePackage>();
		// fetch the sub-packages
		List<ICompilePackageHandle> packageHandles = compilePackage.getSubCompilePackages();
		// Sub-packages are fetched with the same limited properties as the package listing, and
		// null entries are skipped.
		IItem[] packageItems = getItemService().fetchItems(packageHandles.toArray(new ICompilePackageHandle[packageHandles.size()]),
				packageProperties);
		for (IItem item : packageItems) {
			ICompilePackage subCompilePackage = (ICompilePackage) item;
			if ((subCompilePackage != null)
					&& shouldInclude(includeSuccessful, includeWarnings, subCompilePackage.getErrorCount(), subCompilePackage.getWarningCount()))
				packages.add(subCompilePackage);
		}
		// Sort the packages
		final Collator collator = getCollator();
		// The same collator instance is used for the sub-package sort and the source sort below.
		Collections.sort(packages, new Comparator<ICompilePackage>() {
			public int compare(ICompilePackage p1, ICompilePackage p2) {
				return collator.compare(p1.getPackageName(), p2.getPackageName());
			}
		});
		// Get the sources
		List<ICompileSource> sources = new ArrayList<ICompileSource>();
		// Sources come straight from the fetched package rather than as handles, so no second
		// fetch is made. They are filtered with the same two flags.
		for (Iterator<ICompileSource> iterator = compilePackage.getCompileSources().iterator(); iterator.hasNext();) {
			ICompileSource source = iterator.next();
			if (shouldInclude(includeSuccessful, includeWarnings, source.getErrorCount(), source.getWarningCount()))
				sources.add(source);
		}
		// Sort the sources
		Collections.sort(sources, new Comparator<ICompileSource>() {
			public int compare(ICompileSource s1, ICompileSource s2) {
				return collator.compare(s1.getSourceName(), s2.getSourceName());
			}
		});
		// Return the packages and sources
		CompilePackageChildrenDTO result = BuildRestDtoFactory.eINSTANCE.createCompilePackageChildrenDTO();
		// The DTO pairs the build and package handles with the filtered, sorted sub-packages and
		// sources.
		result.setBuildResult(buildResultHandle);
		result.setPackage(packageHandle);
		result.getSubPackages().addAll(packages);
		result.getSources().addAll(sources);
		return result;
	}

	/**
	 * Get compile contribution error or warning data.
	 * 
	 * @param compileContributionUUID
	 *            the UUID of the compile contribution
	 * @param errorData
	 *            true for error data, or false for warning data
	 * @return the compile error or warning data
	 * @throws TeamRepositoryException
	 */
	private BuildNonAttachmentContentDTO getBuildCompileContributionData(String compileContributionUUID, boolean errorData) throws TeamRepositoryException {
		// Only the contribution id is used; no build result is involved in this lookup.
		UUID itemId = UUID.valueOf(compileContributionUUID);
		ICompileContributionHandle compileContributionHandle = (ICompileContributionHandle) ICompileContribution.ITEM_TYPE.createItemHandle(itemId, null);
		// Fetch the compile contribution
		ICompileContribution compileContribution = (ICompileContribution) getItemService().fetchItem(compileContributionHandle,
				new String[] { ICompileContribution.PROPERTY_ERRORS, ICompileContribution.PROPERTY_WARNINGS });
		// Both properties are fetched and the flag picks one, so a single fetch serves either
		// request.
		IContent data = errorData ? compileContribution.getErrors() : compileContribution.getWarnings();
		if (data != null) {
			BuildNonAttachmentContentDTO contentDTO = BuildRestDtoFactory.eINSTANCE.createBuildNonAttachmentContentDTO();
			contentDTO.setContent(data);
			return contentDTO;
		}
		// Absent content raises ItemNotFoundException naming "errordata" or "warningdata" with the
		// contribution handle, rather than returning an empty DTO.
		throw new ItemNotFoundException(errorData ? "errordata" : "warningdata", compileContributionHandle);//$NON-NLS-1$ //$NON-NLS-2$
	}

}
