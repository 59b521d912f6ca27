/*
 * Reads the coverage reports attached to a build result and stores, for each named component, the
 * summed coverable and covered line counts as rows of the coverage fact table.
 * updateSnapshot(long, ...) fetches each contribution that has the coverage id. For each one,
 * getCoverageReport downloads its content into a temporary report file, which
 * updateBuildCoverageSnapshot then walks, adding each component's counts into a map shared by all
 * contributions. After every contribution is read, insertBuildCoverageResult writes one row per
 * map entry, numbering the rows up from a single starting fact id.
 */
package com.ibm.team.datawarehouse.service.coverage.internal;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.internal.common.ITeamBuildService;
import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.common.report.CoverageReportException;
import com.ibm.team.coverage.common.report.ICoverableComponent;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.service.AbstractSnapshotService;
import com.ibm.team.datawarehouse.service.IWritableDataRow;
import com.ibm.team.datawarehouse.service.coverage.ICoverageSnapshotService;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.TeamContent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * 
 * A snapshot service to track and store Test Coverage results
 * 
 */
@SuppressWarnings("restriction")
public class CoverageSnapshotService extends AbstractSnapshotService implements ICoverageSnapshotService {
	/**
	 * Running totals for one component name; one instance is shared across all contributions of a
	 * build, so a repeated name adds up rather than producing a second row.
	 */
	private static class BuildCoverageResults {
		public long coverableLines = 0;
		public long coveredLines = 0;
	}

	/**
	 * Contribution type id used to pick only coverage contributions out of a build result.
	 */
	private static final String ID_COVERAGE_CONTRIBUTION = "com.ibm.team.build.coverage";//$NON-NLS-1$

	public CoverageSnapshotService() {
	}

	protected String getSnapshotName() {
		return SNAPSHOT_NAME;
	}

	/**
	 * Maps the stored version to a level: "0.8" gives 1, "1.0" gives 2, anything else gives 0.
	 * Only level 0 returns false, so "0.9" is refused, while both known versions pass without the
	 * row being touched.
	 */
	@Override
	public boolean migrateData(String tableName, IWritableDataRow dataRow,
			Map<String, Object> dataMap, String version)
					throws TeamRepositoryException {
		int v = 0;
		if (version.equals("0.8"))
			v = 1; //$NON-NLS-1$
		else if (version.equals("1.0")) //$NON-NLS-1$
			v = 2;

		if (v < 1) return false;

		return true;
	}

	public void updateSnapshot() throws TeamRepositoryException {
		// Intentionally empty.
	}

	/**
	 * The previous build result is not read. An empty contributions array leaves the map empty,
	 * and insertBuildCoverageResult then writes no rows.
	 */
	public void updateSnapshot(long buildResultFactId, IBuildResult buildResult, IBuildResult previousBuildResult) throws TeamRepositoryException {
		ITeamBuildService buildService = (ITeamBuildService) getService(ITeamBuildService.class); 

		IBuildResultContribution[] contributions = buildService.getBuildResultContributions(buildResult, new String[]{ID_COVERAGE_CONTRIBUTION});
		Map<String, BuildCoverageResults> buildResultsMap = new HashMap<String, BuildCoverageResults>();  
		for (IBuildResultContribution contribution : contributions)
			updateBuildCoverageSnapshot(contribution, buildResultsMap);
		insertBuildCoverageResult(buildResultFactId, buildResultsMap);
	}

	private void updateBuildCoverageSnapshot(IBuildResultContribution contribution,
			Map<String, BuildCoverageResults> buildResultsMap)
					throws TeamRepositoryException {

		File reportFile = null;
		try {
			// Each contribution gets a fresh temp file to hold its fetched report; the finally
			// block removes it whether parsing succeeds or throws.
			reportFile = File.createTempFile("report", ".analysis");
			CoverageReport coverageReport = getCoverageReport(contribution, reportFile);
			// A null report adds nothing for this contribution.
			if (coverageReport != null) {

				for (ICoverableComponent c : coverageReport.getComponents(new NullProgressMonitor())) {
					if (c == null) 
						continue;

					String component = c.getName();
					// Components with a null or empty name are dropped, because the name is both
					// the map key and the stored COMPONENT value.
					if (component == null || component.length() == 0) 
						continue;

					// If two contributions each report component "core" with 100 coverable and 40
					// covered lines, both calls get the same totals object, which ends at 200 and
					// 80.
					BuildCoverageResults buildResults = getBuildCoverageResults(component, buildResultsMap);
					// aggregate 0: coverable lines, aggregate 4: covered lines
					buildResults.coverableLines += (long) c.getAggregate(0, new NullProgressMonitor());
					buildResults.coveredLines += (long) c.getAggregate(4, new NullProgressMonitor());

				}
			}
		} catch (IOException e) {
			// IO and report failures are wrapped, so callers only ever see
			// TeamRepositoryException.
			throw new TeamRepositoryException(e);
		} catch (CoverageReportException e) {
			throw new TeamRepositoryException(e);
		} finally {
			if (reportFile != null && reportFile.exists())
				reportFile.delete();
		}
	}

	private void insertBuildCoverageResult(long buildResultFactId,
			Map<String, BuildCoverageResults> buildResultsMap) throws TeamRepositoryException {
		if (buildResultsMap.isEmpty()) 
			return;

		ITableDescriptor table = getTableDescriptor(COVERAGE_RESULTS_FACT);
		// A one-element array serves as a shared counter: each insertBuildCoverageResultsFact call
		// stores the current value and then increments it, so three components starting at id 10
		// get 10, 11 and 12.
		long[] nextComponentFactId = {getNextFactId(table)};
		for (Map.Entry<String, BuildCoverageResults> entry : buildResultsMap.entrySet()) {
			String component = entry.getKey();
			BuildCoverageResults buildResults = entry.getValue();
			insertBuildCoverageResultsFact(nextComponentFactId, buildResultFactId, component, buildResults.coverableLines, buildResults.coveredLines);
		}
	}

	private void insertBuildCoverageResultsFact(long[] nextFactId, long buildResultFactId, String component,  long coverableLines, long coveredLines) throws TeamRepositoryException {
		ITableDescriptor table = getTableDescriptor(COVERAGE_RESULTS_FACT);
		IWritableDataRow record = createTableRecord(table);
		record.setLong("FACT_ID", nextFactId[0]); //$NON-NLS-1$
		record.setLong(BUILD_RESULT_ID_COLUMN, buildResultFactId);
		record.setString(COMPONENT_COLUMN, component);
		record.setLong(COVERABLE_LINES_COUNT_COLUMN, coverableLines);
		record.setLong(COVERED_LINES_COUNT_COLUMN, coveredLines);
		storeTableRecord(table, record);
		// Advancing after the store keeps ids distinct across the loop in
		// insertBuildCoverageResult.
		nextFactId[0]++;
	}

	/**
	 * Follows the contribution's extended data to its stored content and throws with a distinct
	 * message at the first null along the way. It then parses the stream into reportFile, using
	 * the content size.
	 */
	private CoverageReport getCoverageReport(
			IBuildResultContribution contribution, File reportFile)
					throws TeamRepositoryException {
		IContent content = contribution.getExtendedContributionData();
		if (content == null)  
			throw new TeamRepositoryException("Invalid content");//$NON-NLS-1$

		UUID contentId = content.getContentId();
		if (contentId == null)  
			throw new TeamRepositoryException("Invalid content id");//$NON-NLS-1$

		String uuidString = contentId.getUuidValue();

		TeamContent teamContent = null;
		try {
			teamContent = getContentService().get(uuidString);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}  

		if (teamContent == null)  
			throw new TeamRepositoryException("Invalid team content");//$NON-NLS-1$

		InputStream inputStream = teamContent.getInputStream();
		if (inputStream == null)  
			throw new TeamRepositoryException("Invalid content stream");//$NON-NLS-1$

		try {
			return CoverageCommon.fetchCoverageReport(teamContent.getInputStream(), reportFile, teamContent.getSize(), null);
		} catch (IOException e) {
			throw new TeamRepositoryException(e);
		}
	}

	/**
	 * Get-or-create lookup, so the first time a component is seen its counts start at zero.
	 */
	private BuildCoverageResults getBuildCoverageResults(String component,
			Map<String, BuildCoverageResults> buildResultsMap) {
		BuildCoverageResults buildResults = buildResultsMap.get(component);
		if (buildResults == null) {
			buildResults = new BuildCoverageResults();
			buildResultsMap.put(component, buildResults);
		}

		return buildResults;
	}

}
