/*
 * Finds the logical dependencies and impacts of one file by running dependency queries against its
 * repository and parsing the returned result feeds. A public entry point first stores the file's
 * team repository in fTeamRepository. A protected worker then runs a first query for the file's
 * own data and a second query per dependency, or one for the impacts, and parses each reply into
 * SelectResult rows. The entry point drops rows with a repeated file name and path, tags each kept
 * row with the repository id and passes the rows to SCMUtil.addComponentNameBinding. Whether file
 * types are ignored is fetched once and cached.
 */
package com.ibm.team.enterprise.metadata.ui.query.util;

import com.ibm.team.enterprise.build.client.dependencyset.ClientFactory;
import com.ibm.team.enterprise.build.client.dependencyset.IDependencySetClient;
import com.ibm.team.enterprise.rdf.query.client.IDependencyQueryClient;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResultFeedParser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Calculates the impacts or dependencies for a particular file in the system.
 * Caches whether file types are ignored for dependency search.
 */
public class ImpactAnalysisCalculator {

	/**
	 * The file whose dependencies or impacts are computed; it supplies the stream id, file item id
	 * and team repository used by the queries.
	 */
	protected JazzFile jazzFile;

	/**
	 * Repository used to get the query and dependency set clients; each public calculate method
	 * assigns it from jazzFile before the protected workers run, and those workers rely on it
	 * being set first.
	 */
	protected ITeamRepository fTeamRepository;

	/**
	 * Cached answer to whether file types are ignored in dependency searches; null means it has
	 * not yet been fetched or set.
	 */
	private Boolean ignoreFileTypes = null;

	/**
	 * Builds the JazzFile from a workspace resource, passing the monitor to
	 * JazzFile.createJazzFile.
	 */
	public ImpactAnalysisCalculator (IResource resource, IProgressMonitor monitor) throws TeamRepositoryException {
		jazzFile = JazzFile.createJazzFile(resource, monitor);
	}

	public ImpactAnalysisCalculator (JazzFile jazzFile) {
		this.jazzFile = jazzFile;
	}

	/**
	 * Asks the dependency set client only on the first call; later calls, and calls after
	 * setIgnoreFileTypes, return the cached value with no server request. When no calculate method
	 * has run yet, the repository is taken from jazzFile here.
	 */
	public boolean isIgnoreFileTypes (IProgressMonitor monitor) throws TeamRepositoryException {
		if ( ignoreFileTypes == null ) {
			//figure out what the flag should be
			if ( fTeamRepository == null) {
				fTeamRepository = jazzFile.getTeamRepository();
			}
			IDependencySetClient dependencySetClient = ClientFactory.getDependencySetClient(fTeamRepository);
			ignoreFileTypes = dependencySetClient.isIgnoreFileTypeForDependencySearch(monitor);
		}

		return ignoreFileTypes;
	}

	/**
	 * Sets the cached flag directly, so isIgnoreFileTypes returns this value without querying the
	 * server.
	 */
	public void setIgnoreFileTypes(boolean ignore){
		ignoreFileTypes = ignore;
	}

	/**
	 * Returns the direct dependencies of jazzFile, one row per distinct file name and path. A null
	 * searchStreamUUID makes the metadata queries search the file's own stream.
	 */
	public List<SelectResult> calculateLogicalDependencies(String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		// Must come before the worker call, which builds its query client from fTeamRepository.
		fTeamRepository = jazzFile.getTeamRepository();

		List<SelectResult> results = calculateLogicalDependencies(
				this.jazzFile, searchStreamUUID,  monitor);

		// filter dependencies results

		List<SelectResult> dependenciesResults = new ArrayList<SelectResult>();
		// Only the keys are used; the map acts as a set of name-and-path keys already seen.
		HashMap<String, String> dependenciesMap = new HashMap<String, String>();

		for (SelectResult result : results) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {
				if (dependencyField.getName().equals("fileName")) {
					// Uses the same name mapping as the queries, so a subclass override also
					// changes the dedupe key.
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) {
					filePath = dependencyField.getValue();
				}
			}
			// The key is the string concatenation of name and path, and a missing binding becomes
			// "null" in it; for example two rows with fileName A and filePath /src both give
			// A/src, and only the first is kept.
			if (!dependenciesMap.containsKey(fileName + filePath)) {
				// Only kept rows get the repositoryId binding; skipped duplicates are left
				// unchanged.
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				dependenciesResults.add(result);
				dependenciesMap.put(fileName + filePath, null);
			}
		}

		// Passes the unfiltered list, which holds the same SelectResult objects as the kept rows,
		// so the kept rows are covered too.
		SCMUtil.addComponentNameBinding(fTeamRepository, results);

		return dependenciesResults;
	}

	/**
	 * 
	 * @param searchStreamUUID
	 * @param monitor
	 * @return All level dependencies
	 * @throws TeamRepositoryException
	 */
	public List<SelectResult> calculateLogicalDependencies2(String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		// Works like calculateLogicalDependencies but also follows each dependency that has a file
		// item id, collecting every level before the dedupe below.
		fTeamRepository = jazzFile.getTeamRepository();

		List<SelectResult> allDependencies = new ArrayList<SelectResult>();
		// Fills allDependencies depth-first: each dependency is added before its own dependencies.
		calculateLogicalDependenciesRecursively(this.jazzFile, searchStreamUUID, allDependencies, monitor);

		// filter dependencies results

		List<SelectResult> dependenciesResults = new ArrayList<SelectResult>();
		HashMap<String, String> dependenciesMap = new HashMap<String, String>();

		for (SelectResult result : allDependencies) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {
				if (dependencyField.getName().equals("fileName")) {
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) {
					filePath = dependencyField.getValue();
				}
			}
			// A file reached along several paths appears once in the output, as its first
			// occurrence in depth-first order.
			if (!dependenciesMap.containsKey(fileName + filePath)) {
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				dependenciesResults.add(result);
				dependenciesMap.put(fileName + filePath, null);
			}
		}

		SCMUtil.addComponentNameBinding(fTeamRepository, allDependencies);

		return dependenciesResults;
	}

	/**
	 * Appends every resolved dependency whose file has a file item id, then recurses into that
	 * file with the same search stream. Rows without an item id are neither added nor followed.
	 */
	private void calculateLogicalDependenciesRecursively(JazzFile jazzFile, String searchStreamUUID, List<SelectResult> allDependencies, IProgressMonitor monitor) throws TeamRepositoryException {
		List<SelectResult> logicalDependencies = calculateLogicalDependencies(jazzFile, searchStreamUUID, monitor);
		for (SelectResult logicalDependency : logicalDependencies) {
			// Each resolved row is turned into a JazzFile so the next level can query that file's
			// own dependencies.
			JazzFile logicalFile = JazzFile.createJazzFile(logicalDependency, monitor);
			//Only add the logical dependency if it has a fileItemId associated with it. Otherwise it is not physical and can't be a dependency.
			if (logicalFile.getFileItemId() != null) {
				allDependencies.add(logicalDependency);
				calculateLogicalDependenciesRecursively(logicalFile, searchStreamUUID, allDependencies, monitor);
			}
		}
	}

	/**
	 * Runs the logical dependencies query for jazzFile in its own stream, then for each returned
	 * row runs a metadata query by logical name and file type in the search stream, and
	 * concatenates all parsed metadata rows. Returns an empty list when the first query gives null
	 * or no rows. Parse failures are rethrown as TeamRepositoryException carrying only the
	 * message. fTeamRepository must be assigned beforehand.
	 */
	protected List<SelectResult> calculateLogicalDependencies(JazzFile jazzFile, String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		List<SelectResult> resolvedDependencies = new ArrayList<SelectResult>();

		IDependencyQueryClient dependencyQueryClient = com.ibm.team.enterprise.rdf.query.client.ClientFactory.getDependencyQueryClient(fTeamRepository);

		// The first query always uses the file's own stream; only the second query uses
		// searchStreamUUID.
		String results = dependencyQueryClient.executeLogicalDependenciesQuery(UUID.valueOf(jazzFile.getStreamId()), UUID.valueOf(jazzFile.getFileItemId()), monitor);

		if (results == null) {
			return resolvedDependencies;
		}
		List<SelectResult> logicalDependencies = null;

		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			logicalDependencies = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$

			if (logicalDependencies.size() == 0) {
				return resolvedDependencies;
			}
		} catch (Exception e) {
			// rethrow the message as a TRE
			throw new TeamRepositoryException(e.getMessage());
		}

		for (SelectResult logicalDependency : logicalDependencies) {
			List<Binding> dependencyFields = logicalDependency.getBindings();
			String dependencyLogicalName = null;
			String dependencyFileType = null;
			String dependencyReferenceType  = null;
			for (Binding dependencyField : dependencyFields) {
				if (dependencyField.getName().equals("dependencyLogicalName")) {
					dependencyLogicalName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("dependencyFileType") && !isIgnoreFileTypes(monitor) ) {
					dependencyFileType = dependencyField.getValue();
				} else if ("dependencyReferenceType".equals(dependencyField.getName())) {
					dependencyReferenceType = dependencyField.getValue();
				}
			}
			// Reuses results for this second reply; a null reply skips this dependency without
			// error.
			results = dependencyQueryClient.executeDependenciesMetadataQuery(UUID.valueOf(searchStreamUUID != null ? searchStreamUUID : jazzFile.getStreamId()), dependencyLogicalName, dependencyFileType, monitor);
			if (results != null) {
				try {
					SelectResultFeedParser parser = new SelectResultFeedParser();
					List<SelectResult> dependencyResults = parser.parse(new ByteArrayInputStream(results.getBytes("UTF-8"))); //$NON-NLS-1$
					// The one binding object is added to every row from this query, carrying the
					// reference type of the dependency that produced them.
					if (dependencyReferenceType != null) {
						Binding binding = new Binding("dependencyReferenceType", dependencyReferenceType);
						for (SelectResult dependencyResult : dependencyResults) {
							dependencyResult.add(binding);
						}
					}
					resolvedDependencies.addAll(dependencyResults);
				} catch (Exception e) {
					// rethrow the message as a TRE
					throw new TeamRepositoryException(e.getMessage());
				}
			}
		}
		return resolvedDependencies;
	}

	/**
	 * third party users can return a different value, versus the default, which is to return the same value.
	 * @param rawDependencyLogicName
	 * @return
	 */
	protected String computeDependencyLogicName(String rawDependencyLogicName) {
		// The base mapping returns the name unchanged; it is applied to query names and dedupe
		// keys alike.
		return rawDependencyLogicName;//this is the default implementation
	}

	/**
	 * Returns the files impacted by jazzFile, one row per distinct file name and path, each tagged
	 * with the repository id. A null searchStreamUUID searches the file's own stream.
	 */
	public List<SelectResult> calculateLogicalImpacts(String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		// Must precede the worker call, which reads fTeamRepository.
		fTeamRepository = jazzFile.getTeamRepository();

		List<SelectResult> results = calculateLogicalImpacts(
				this.jazzFile, searchStreamUUID,  monitor);

		// filter impact results

		List<SelectResult> impactResults = new ArrayList<SelectResult>();
		HashMap<String, String> logicImpactMap = new HashMap<String, String>();

		for (SelectResult result : results) {
			List<Binding> dependencyFields = result.getBindings();
			String fileName = null;
			String filePath = null;
			for (Binding dependencyField : dependencyFields) {
				if (dependencyField.getName().equals("fileName")) {
					fileName = computeDependencyLogicName(dependencyField.getValue());
				} else if (dependencyField.getName().equals("filePath")) {
					filePath = dependencyField.getValue();
				}
			}
			// Same name-plus-path key as the dependency methods; later rows with an equal key are
			// dropped.
			if(!logicImpactMap.containsKey(fileName + filePath)){
				result.add(new Binding("repositoryId", fTeamRepository.getId().getUuidValue())); //$NON-NLS-1$
				impactResults.add(result);
				logicImpactMap.put(fileName + filePath, null);
			}
		}

		SCMUtil.addComponentNameBinding(fTeamRepository, results);

		return impactResults;
	}

	/**
	 * Fetches the file's dependency data in its own stream, takes the logical name and file type
	 * from it, then runs the impacts query in the search stream. Returns an empty list when the
	 * data query gives null or no rows, when the logical name is missing or empty, or when the
	 * impacts query returns null.
	 */
	protected List<SelectResult> calculateLogicalImpacts(JazzFile jazzFile, String searchStreamUUID, IProgressMonitor monitor) throws TeamRepositoryException {

		List<SelectResult> impacts = new ArrayList<SelectResult>();

		IDependencyQueryClient dependencyQueryClient = com.ibm.team.enterprise.rdf.query.client.ClientFactory
		.getDependencyQueryClient(fTeamRepository);

		String results = dependencyQueryClient.executeFileDependencyDataQuery(
				UUID.valueOf(jazzFile.getStreamId()), UUID
				.valueOf(jazzFile.getFileItemId()), monitor);

		if (results == null) {
			return impacts;
		}

		List<SelectResult> fileDependencyData = null;

		try {
			SelectResultFeedParser parser = new SelectResultFeedParser();
			fileDependencyData = parser.parse(new ByteArrayInputStream(
					results.getBytes("UTF-8"))); //$NON-NLS-1$
			if (fileDependencyData.size() == 0) {
				return impacts;
			}
		} catch (Exception e) {
			// rethrow the message as a TRE
			throw new TeamRepositoryException(e.getMessage());
		}

		// Only the first row is read; any further rows are ignored.
		List<Binding> bindings = fileDependencyData.get(0).getBindings();

		String logicalName = null;
		String fileType = null;

		for (Binding binding : bindings) {
			if (binding.getName().equals("logicalName")) {
				logicalName = binding.getValue();
			} else if (binding.getName().equals("fileType") && !isIgnoreFileTypes(monitor) ) {
				fileType = binding.getValue();
			}
		}

		// Without a logical name there is nothing to search on, so the impacts query is not run.
		if (logicalName == null || logicalName.length() == 0) {
			return impacts;
		}

		results = dependencyQueryClient.executeImpactsQuery(UUID.valueOf(searchStreamUUID != null ? searchStreamUUID : jazzFile.getStreamId()), logicalName, fileType, monitor);

		if (results != null) {
			try {
				SelectResultFeedParser parser = new SelectResultFeedParser();
				impacts.addAll(parser.parse(new ByteArrayInputStream(results
						.getBytes("UTF-8")))); //$NON-NLS-1$
			} catch (Exception e) {
				// rethrow the message as a TRE
				throw new TeamRepositoryException(e.getMessage());
			}
		}

		return impacts;
	}
}
