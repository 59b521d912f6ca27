/*
 * Collects the files that the selected build results built successfully, so they can be put into a
 * buildable subset. initialize takes the repository from the selected build result records, and
 * getBuildDefinitionAssociatedWithSelection reports a build definition only when all selected
 * records share it. For each result, calculateBuildableFileDescs calls
 * parseBuildableFilesFromBuildReport, which finds the buildReport.xml contribution and hands it to
 * parseBuildReport. That method downloads and parses the report, then adds one subset file
 * descriptor per successful file to a shared set. createNewSubset returns false here, and
 * CreateSubsetFromBuildResultAction overrides it to return true.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportCache;
import com.ibm.team.enterprise.build.common.buildreport.IReportBuildFile;
import com.ibm.team.enterprise.build.ui.editors.result.internal.BuildReportParser;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelFactory;
import com.ibm.team.enterprise.buildablesubset.common.model.ISubsetFileDesc;
import com.ibm.team.enterprise.buildablesubset.common.util.BuildableSubsetUtil;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.process.internal.common.NLS;
import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Adds selected build results to a subset.
 */
public class AddToSubsetFromBuildResultAction extends AbstractSubsetFromArtifactAction {

	/**
	 * Sets the inherited repository field to the origin of the first build result record whose
	 * origin is non-null, skipping selected objects of other types.
	 */
	@Override
	protected void initialize(List selection) throws TeamRepositoryException {
		
		for (Object o : selection) {
			if(!(o instanceof IBuildResultRecord)){
				continue;
			}
			repository = (ITeamRepository) ((IBuildResultRecord)(o)).getBuildResult().getOrigin();
			if(repository != null){
				break;
			}
		}

	}
	
	@Override
	protected boolean createNewSubset() {
		return false;
	}
	
	/**
	 * Returns the build definition shared by every selected build result record, or null when the
	 * records mix definitions or none are selected; for example, two records on definition A and
	 * one on B give null.
	 */
	@Override
	protected IBuildDefinition getBuildDefinitionAssociatedWithSelection() {
		IBuildDefinition currentDef = null;
		for (Object o : selection.toList()) {
			if(!(o instanceof IBuildResultRecord)){
				continue;
			} else {
				if(currentDef == null)
					currentDef = ((IBuildResultRecord)(o)).getBuildDefinition();
				else if (!((IBuildResultRecord)(o)).getBuildDefinition().sameItemId(currentDef)){
					return null; // Different definitions
				}
			}
		}
		
		
		return currentDef;
	}
	
	/**
	 * Expects each element to be an IBuildResultRecord, because the cast is unchecked, and
	 * accumulates the descriptors of all results into one set. Cancellation is checked after each
	 * result, so a cancelled run returns the files gathered so far.
	 */
	protected Set<ISubsetFileDesc> calculateBuildableFileDescs(List<Object> elements, IProgressMonitor monitor) throws Exception {
		Set<ISubsetFileDesc> descs = new HashSet<ISubsetFileDesc>();
		for (Object element : elements) {
			IBuildResult buildResult = ((IBuildResultRecord) element).getBuildResult();
			parseBuildableFilesFromBuildReport(buildResult, repository, descs, monitor);
			if (monitor.isCanceled()) {
				break;
			}
		}
		return descs;
	}

	/**
	 * A null monitor is replaced so the progress calls below need no null checks. Results with no
	 * buildReport.xml contribution add nothing, but still report their one unit of work.
	 */
	public static void parseBuildableFilesFromBuildReport(IBuildResult buildResult, ITeamRepository repository, Set<ISubsetFileDesc> buildableFileDescs, IProgressMonitor monitor)
			throws Exception {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		// Reserves one tick of the caller's monitor for this build result, and the tick is
		// consumed at the end whether or not a report was found.
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, 1);
		subMonitor.beginTask("", 1);
		subMonitor.setTaskName(NLS.bind(Messages.AddToSubsetFromBuildResultAction_ProcessingBuildResult, buildResult.getLabel()));

		// search for buildReport.xml
		ITeamBuildClient client = ClientFactory.getTeamBuildClient(repository);
		IBuildResultContribution[] contributions = client.getBuildResultContributions(buildResult,
				new String[] { IBuildResultContribution.ARTIFACT_EXTENDED_CONTRIBUTION_ID }, monitor);
		if (contributions.length > 0) {
			// Find the IContent associated with buildReport.xml
			for (IBuildResultContribution contribution : contributions) {
				String fileName = contribution.getExtendedContributionProperty(IBuildResultContribution.PROPERTY_NAME_FILE_NAME);
				// Only the first contribution with this file name is parsed; any others are
				// ignored.
				if ("buildReport.xml".equals(fileName)) {
					parseBuildReport(buildResult, contribution, buildableFileDescs, repository, monitor);
					break;
				}
			}
		}
		subMonitor.worked(1);
	}

	/**
	 * Reads the whole report into memory, parses it into a BuildReportCache, and then walks only
	 * the successfully built files, adding a descriptor for each file whose component and file
	 * UUIDs are both known.
	 */
	protected static void parseBuildReport(IBuildResult buildResult, IBuildResultContribution contribution, Set<ISubsetFileDesc> descs, ITeamRepository repository,
			IProgressMonitor monitor) throws Exception {
		// retrieve data from artifact contribution
		IContent content = contribution.getExtendedContributionData();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IContentManager contentManager = repository.contentManager();
		contentManager.retrieveContent(content, baos, monitor);

		// setup parser
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		ByteArrayInputStream bais = new ByteArrayInputStream(baos.toByteArray());

		// parse the file
		BuildReportCache cache = new BuildReportCache();
		BuildReportParser parser = new BuildReportParser(repository, false, null, false, true);
		parser.parseXMLFromInputStream(bais, cache, false, null);

		// process the results
		int length = cache.getSuccessBuildFileSize();
		if (length > 0) {
			Map<String, String> componentNameToUUID = new HashMap<String, String>();
			for (int i = 0; i < length; i++) {
				IReportBuildFile file = cache.getSuccessReportBuildFile(i);
				String fileUUID = file.getUUID();
				String componentUUID = file.getComponentUUID();
				// Reports that carry no component UUID for a file fall back to the file's
				// component name, which is resolved through the build map below.
				if (componentUUID == null || componentUUID.isEmpty()) {
					String componentName = file.getComponent();
					// only do the query the 1st time, then cache the result
					componentUUID = componentNameToUUID.get(componentName);
					if (componentUUID == null) {

						// query the build map for the component of the buildable file
						BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
						IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
						// Matches build maps that are neither temporary nor archived, belong to
						// this result's build definition, and record this buildable file; the two
						// UUID arguments are bound in that order below.
						IPredicate filter = model.temporary()._isFalse()._and(model.archived()._isFalse())._and(model.buildDefinition().itemId()._eq(query.newUUIDArg()));
						filter = filter._and(model.buildableFile().itemId()._eq(query.newUUIDArg()));
						query.filter(filter);
						query.select(model.self().component().itemId());

						IQueryService queryService = ((TeamRepository) repository).getQueryService();
						// Fetches up to 512 rows, but only the component item id in the first row
						// is used.
						IDataQueryPage page = queryService.queryData(query,
								new Object[] { buildResult.getBuildDefinition().getItemId(), UUID.valueOf(fileUUID) }, 512);
						if (page.getSize() > 0) {
							IDataRow row = page.getRow(0); // should only be one column (component.id)
							componentUUID = row.getString(0);
							componentNameToUUID.put(componentName, componentUUID);
						}
					}
				}
				// Files whose component cannot be resolved, or that have no UUID, are left out of
				// the subset.
				if (componentUUID != null && fileUUID != null) {
					ISubsetFileDesc desc = ModelFactory.eINSTANCE.createSubsetFileDesc();
					desc.setComponent(BuildableSubsetUtil.createComponentHandle(componentUUID));
					desc.setFileItem(BuildableSubsetUtil.createFileItemHandle(fileUUID));
					descs.add(desc);
				}
			}
		}
	}

}
