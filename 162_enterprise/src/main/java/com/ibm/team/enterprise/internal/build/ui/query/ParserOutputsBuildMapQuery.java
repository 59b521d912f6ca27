/*
 * Builds a tree of parser output nodes for one build definition by querying its build maps. run
 * reads the definition UUID, the repository and the starting build files from the parameter map.
 * retrieveParserOutputs then pages through a data query that matches those files as build map
 * outputs. computeItem turns each row into a node keyed by full build path, with a source child
 * that points at the build map state chosen for the build label, and records the parser outputs
 * nested in each output. When a pass ends, unmatched files get placeholder nodes, the first pass's
 * nodes become the roots, and the nested files feed a further pass whose nodes are hung under
 * their containers; the maps are shared by all passes and cleared only when run starts.
 */
package com.ibm.team.enterprise.internal.build.ui.query;

import com.ibm.team.enterprise.build.buildmap.client.IBuildMapClient;
import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.build.ui.editors.buildmap.IParserOutputNode;
import com.ibm.team.enterprise.build.ui.editors.buildmap.ParserOutputNode;
import com.ibm.team.enterprise.build.ui.editors.buildmap.ParserOutputSourceNode;
import com.ibm.team.enterprise.build.ui.query.IBuildMapQueryResults;
import com.ibm.team.enterprise.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.buildmap.common.impl.BuildFile;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.service.IQueryService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;

@SuppressWarnings("nls")
public class ParserOutputsBuildMapQuery {

	/**
	 * Key for the List of IBuildFile to match in the first pass; run copies it with new ArrayList,
	 * so the entry must be present.
	 */
	public static final String BUILDFILE_LIST_QUERY_KEY = "buildfileList";

	/**
	 * Key for the build definition item id as a String, which run parses with UUID.valueOf.
	 */
	public static final String BUILDDEF_QUERY_KEY = "buildDef";

	/**
	 * Key for the ITeamRepository; run casts it to TeamRepository to reach the query service and
	 * the build map client.
	 */
	public static final String REPOSITERY_QUERY_KEY = "repository";

	public static final int PARSEROUTPUTSBYNAMEQUERY = 0;

	public static final int OUTPUTSBYNAMEQUERY = 1;

	/**
	 * Build files matched by the current pass: a copy of the parameter list at first, then
	 * replaced by the nested outputs before each deeper pass.
	 */
	private List<IBuildFile> fParserOutputList;

	/**
	 * Full path to type, filled while building the query filter; computeItem falls back to it when
	 * a row has no output type. Cleared before each deeper pass.
	 */
	private Map<String, String> fParserOutputTypeMap = null;

	/**
	 * Every node created in any pass, keyed by full path. It is kept across passes, so a path seen
	 * again reuses its node and deeper passes can find their parents here.
	 */
	private Map<String, ParserOutputNode> fParserOutputParentMap = null;

	/**
	 * Output path to the parser outputs the query reported inside it; the union of its values
	 * becomes the next pass's input.
	 */
	private Map<String, Set<IBuildFile>> fParserOutputNestedOutputMap = null;

	/**
	 * Nested parser output path to the paths of outputs that contain it; filled in one pass and
	 * read in the next by handleParentRealNodes.
	 */
	private Map<String, Set<String>> fParserOutputToContainesMap = null;

	/**
	 * Build map item id to its chosen state id, so each item's predecessor chain is walked at most
	 * once per run.
	 */
	private Map<String, String> fBuildMapItemStateMap = null;

	// Query parameters hashmap
	protected HashMap<String, Object> fParameters = new HashMap<String, Object>();

	// Query Results
	protected IBuildMapQueryResults fResult;

	private IQueryService fQueryService = null;

	private IBuildMapClient fBuildMapClient = null;

	/**
	 * Set only when the first pass ends; if run returns early it keeps its earlier value.
	 */
	private IParserOutputNode[] fRootNodes = null;

	/**
	 * Build map states whose label compares greater than this one with String.compareTo are
	 * replaced by a predecessor state.
	 */
	private String fBuildLabel = null;

	/**
	 * The maps are created here and only cleared later, so they are never null afterwards.
	 */
	public ParserOutputsBuildMapQuery(String buildLabel) {
		fBuildLabel = buildLabel;
		fParserOutputParentMap = new HashMap<String, ParserOutputNode>();
		fParserOutputNestedOutputMap = new HashMap<String, Set<IBuildFile>>();
		fParserOutputToContainesMap = new HashMap<String, Set<String>>();
		fParserOutputTypeMap = new HashMap<String, String>();
		fBuildMapItemStateMap = new HashMap<String, String>();
	}

	/**
	 * Set the query parameters hashmap
	 * 
	 * @param queryParams
	 *            HashMap of query parameters
	 */
	public void setQueryParameters(HashMap<String, Object> queryParams) {
		// Keeps the caller's map itself, so entries the caller changes later are seen by the next
		// run.
		fParameters = queryParams;
	}

	/**
	 * Return the query parameters hashmap
	 * 
	 * @return HashMap of query parameters
	 */
	public HashMap<String, Object> getQueryParameters() {
		if (fParameters == null) {
			fParameters = new HashMap<String, Object>();
		}
		return fParameters;
	}

	/**
	 * Returns OK on every path, including a missing repository and a logged repository or clone
	 * error; results are read through getRootParserNodes.
	 */
	public IStatus run(IProgressMonitor monitor)
			throws OperationCanceledException {

		SubMonitor progress = SubMonitor.convert(monitor, IProgressMonitor.UNKNOWN);
		progress.beginTask(Messages.OutputsByNameBuildMapQuery_TASKLABEL,
				IProgressMonitor.UNKNOWN);

		clearMaps();

		try {
			String buildDefinition = (String) fParameters
					.get(BUILDDEF_QUERY_KEY);
			UUID buildDefUUID = UUID.valueOf(buildDefinition);
			ITeamRepository repository = (ITeamRepository) fParameters
					.get(REPOSITERY_QUERY_KEY);
			List<IBuildFile> tempPOList = (List<IBuildFile>) fParameters
					.get(BUILDFILE_LIST_QUERY_KEY);
			// Copied so later passes can clear and refill the list without changing the caller's
			// list.
			fParserOutputList = new ArrayList<IBuildFile>(tempPOList);

			// With no repository nothing is queried and the root nodes keep their earlier value.
			if (repository == null) {
				return Status.OK_STATUS;
			}

			fQueryService = ((TeamRepository) repository).getQueryService();
			fBuildMapClient = (IBuildMapClient) ((TeamRepository) repository)
					.getClientLibrary(IBuildMapClient.class);

			// The single argument binds the UUID argument created in getParserOutputDataQuery;
			// every pass reuses it.
			Object[] parameters = { buildDefUUID };

			progress.worked(100);

			retrieveParserOutputs(parameters, progress, true);
		} catch (TeamRepositoryException e) {
			Activator.getDefault().logError(e);
		} catch (CloneNotSupportedException e) {
			Activator.getDefault().logError(e);
		} finally {
			if (monitor != null) {
				monitor.done();
			}
		}

		return Status.OK_STATUS;

	}

	private void clearMaps() {
		if (fParserOutputParentMap != null) {
			fParserOutputParentMap.clear();
		}
		if (fParserOutputNestedOutputMap != null) {
			fParserOutputNestedOutputMap.clear();
		}
		if (fParserOutputToContainesMap != null) {
			fParserOutputToContainesMap.clear();
		}
		if (fParserOutputTypeMap != null) {
			fParserOutputTypeMap.clear();
		}
		if (fBuildMapItemStateMap != null) {
			fBuildMapItemStateMap.clear();
		}
	}

	/**
	 * Reads the query in pages of 512 rows, feeding each row to computeItem, and after the last
	 * page closes the pass. If the pass found nested parser outputs it recurses with them as the
	 * new file list; recursion stops once a pass finds none.
	 */
	private void retrieveParserOutputs(Object[] parameters,
			SubMonitor progress, boolean isRoot)
			throws TeamRepositoryException, CloneNotSupportedException {

		IDataQueryPage queryResults = fQueryService.queryData(
				getParserOutputDataQuery(isRoot), parameters,
				512);
		progress.worked(500);
		while (true) {
			for (int j = 0; j < queryResults.getSize(); j++) {
				computeItem(queryResults.getRow(j), isRoot);
				progress.worked(1000);
			}
			if (!queryResults.hasNext()) {
				// Files the query did not match still get nodes, built from the IBuildFile itself,
				// before any roots are taken.
				verifyParserOutput(isRoot);
				if (isRoot) {
					// Only the first pass fixes the roots; they include the placeholder nodes
					// added just above.
					fRootNodes = fParserOutputParentMap.values().toArray(
							new ParserOutputNode[fParserOutputParentMap.size()]);
				}
				Set<String> parentKeys = fParserOutputNestedOutputMap
						.keySet();
				if (parentKeys.size() > 0) {
					Set<IBuildFile> childBuildFiles = new HashSet<IBuildFile>();
					for (String parentKey : parentKeys) {
						Set<IBuildFile> child = fParserOutputNestedOutputMap
								.get(parentKey);
						if (child != null) {
							if (child.size() > 0) {
								childBuildFiles.addAll(child);
							}
						}
					}
					// The type map is cleared because the next filter refills it; the parent and
					// container maps are kept so the next pass can attach children to this pass's
					// nodes.
					if (childBuildFiles.size() > 0) {
						fParserOutputList.clear();
						fParserOutputList.addAll(childBuildFiles);
						fParserOutputNestedOutputMap.clear();
						fParserOutputTypeMap.clear();
						retrieveParserOutputs(parameters, progress, false);
					}
				}
				return;
			}
			// Continues the same query from its token and next start position.
			queryResults = (IDataQueryPage) fQueryService.fetchPage(
					queryResults.getToken(), queryResults.getNextStartPosition(),
					512);
			progress.worked(500);
		}
	}

	/**
	 * Adds a node without a source child for each current file whose full path has no node yet; in
	 * deeper passes it is also attached under its containers.
	 */
	private void verifyParserOutput(boolean isRoot) throws CloneNotSupportedException {
		if (fParserOutputList == null || fParserOutputList.size() <= 0) {
			return;
		}
		for (IBuildFile parserOutput : fParserOutputList) {
			String outputFullPath = BuildReportUtil
					.generateBuildFileFullPath(
							parserOutput.getBuildPath(),
							parserOutput.getBuildFile(),
							parserOutput.getOutputType(),
							parserOutput.getSequential(),
							parserOutput.isHFS());
			if (fParserOutputParentMap.containsKey(outputFullPath)) {
				continue;
			}
			ParserOutputNode node = new ParserOutputNode(outputFullPath, null);
			node.setModifiedTime(new Timestamp(parserOutput.getTimestamp()));
			node.setType(parserOutput.getType());
			fParserOutputParentMap.put(outputFullPath, node);

			if (!isRoot) {
				handleParentRealNodes(outputFullPath, node);
			}
		}
	}

	public IParserOutputNode[] getRootParserNodes() {
		return fRootNodes;
	}

	/**
	 * ORs one predicate per file (build file, build path and sequential flag, plus output type
	 * when non-empty), so files A and B give A or B. Returns null for a null or empty list,
	 * leaving the query unrestricted by output. Also records each file's type in the type map.
	 */
	private IPredicate getParserOutputsFilter(
			BaseBuildMapQueryModel.BuildMapQueryModel model,
			Collection<IBuildFile> parserOutputs) {
		IPredicate result = null;

		if (model == null || parserOutputs == null
				|| parserOutputs.size() == 0) {
			return result;
		}
		for (IBuildFile parserOutput : parserOutputs) {
			String parserBuildFile = parserOutput.getBuildFile();
			String parserBuildPath = parserOutput.getBuildPath();
			String outputType = parserOutput.getOutputType();
			String parserSeq = parserOutput.getSequential();
			String parserType = parserOutput.getType();
			// The sequential string goes through Boolean.valueOf, so any value other than "true"
			// in any case matches false.
			IPredicate filter = model.outputs().buildFile()
					._eq(parserBuildFile)
					._and(model.outputs().buildPath()._eq(parserBuildPath))
					._and(model.outputs().sequential()
							._eq(Boolean.valueOf(parserSeq)));
			if (outputType != null && !outputType.isEmpty()) {
				filter = filter._and(model.outputs().outputType()
						._eq(parserOutput.getOutputType()));
			}
			String outputFullPath = BuildReportUtil
					.generateBuildFileFullPath(parserBuildPath,
							parserBuildFile, outputType, parserSeq,
							parserOutput.isHFS());
			fParserOutputTypeMap.put(outputFullPath, parserType);
			if (result == null) {
				result = filter;
			} else {
				result = result._or(filter);
			}
		}
		return result;
	}

	/**
	 * Query parameters for parser outputs query by name.
	 */

	public IDataQuery getParserOutputDataQuery(boolean isRoot) {
		BaseBuildMapQueryModel.BuildMapQueryModel model = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);

		// Bound by position to the UUID passed to queryData.
		IUUIDInputArg uuidArg = query.newUUIDArg();
		IPredicate filter = model.buildDefinition().itemId()._eq(uuidArg)
				._and(model.temporary()._isFalse())
				._and(model.archived()._isFalse());

		IPredicate outputFilter = getParserOutputsFilter(model, fParserOutputList);
		if (outputFilter != null) {
			filter = filter._and(outputFilter);
		}
		query.filter(filter);

		// The select order fixes the column indices that computeItem reads: 0 and 1 build map item
		// and state, 2 to 7 source file, 8 to 13 output, 14 to 19 parser output.
		query.select(model.itemId());
		query.select(model.stateId());
		query.select(model.self().buildFile());
		query.select(model.self().buildPath());
		query.select(model.self().file().itemId());
		query.select(model.self().fileStateUUID());
		query.select(model.self().SCMLocation());
		query.select(model.self().component().name());

		query.select(model.outputs().buildFile());
		query.select(model.outputs().buildPath());
		query.select(model.outputs().outputType());
		query.select(model.outputs().sequential());
		query.select(model.outputs().timestamp());
		query.select(model.outputs().type());
		
		query.select(model.parserOutputs().buildFile());
		query.select(model.parserOutputs().buildPath());
		query.select(model.parserOutputs().outputType());
		query.select(model.parserOutputs().sequential());
		query.select(model.parserOutputs().type());
		query.select(model.parserOutputs().timestamp());

		// Drops duplicate rows, which the joins to outputs and parser outputs can produce.
		query.distinct();
		return query;
	}

	/**
	 * One row describes one output of one build map, optionally paired with one parser output
	 * nested in it. The first row for an output path creates its node; every row may add a nested
	 * output for the next pass.
	 */
	private void computeItem(IDataRow dataRow, boolean isRoot)
			throws CloneNotSupportedException, TeamRepositoryException {

		String outputBuildFile = (String) dataRow.getString(8);
		String outputBuildPath = (String) dataRow.getString(9);
		String outputType = (String) dataRow.getString(10);
		boolean outputSeq = dataRow.getBoolean(11);

		// Keys are built with the HFS flag set to false.
		String outputFullPath = BuildReportUtil.generateBuildFileFullPath(
				outputBuildPath, outputBuildFile, outputType, Boolean.toString(outputSeq), false);

		// A later row for the same output only adds its parser output; the node and its source
		// child are built once.
		ParserOutputNode node = fParserOutputParentMap.get(outputFullPath);
		if (node == null) {
			String buildMapItemId = dataRow.getUUID(0).getUuidValue();
			String buildMapStateId = dataRow.getUUID(1).getUuidValue();

			String tempBuildMapState = fBuildMapItemStateMap
					.get(buildMapItemId);
			// A cached state id skips the repository lookup for a build map item already resolved
			// in this run.
			if (tempBuildMapState != null && tempBuildMapState.length() > 0) {
				buildMapStateId = tempBuildMapState;
			} else {
				buildMapStateId = retrieveBuildMapCorrectStateId(buildMapItemId, buildMapStateId);
				fBuildMapItemStateMap.put(buildMapItemId, buildMapStateId);
			}

			// Address of the chosen build map state, made of the item id and state id.
			String buildMapURL = new StringBuilder(
					"itemOid/com.ibm.team.enterprise.build.buildmap.BuildMap/")
					.append(buildMapItemId).append("/").append(buildMapStateId)
					.toString();
			String sourceBuildFile = dataRow.getString(2);
			String sourceBuildPath = dataRow.getString(3);
			String sourceFullPath = BuildReportUtil
					.generateBuildFileFullPath(sourceBuildPath,
							sourceBuildFile, null, null, false);
			String sourceFileItemId = dataRow.getUUID(4).getUuidValue();
			String sourceFileStateId = dataRow.getUUID(5).getUuidValue();
			String fileSCMLocation = dataRow.getString(6);
			String componentName = dataRow.getString(7);
			node = new ParserOutputNode(outputFullPath, null);

			ParserOutputSourceNode sourceNode = new ParserOutputSourceNode(
					componentName);
			sourceNode.setBuildMapURL(buildMapURL);
			sourceNode.setOutputFullBuildPath(outputFullPath);
			sourceNode.setSourceFullBuildPath(sourceFullPath);
			sourceNode.setSourceSCMLocation(fileSCMLocation);
			sourceNode.setSourceFileItemUUID(sourceFileItemId);
			sourceNode.setSourceFileStateUUID(sourceFileStateId);
			(node.getChildren()).add(sourceNode);
			Timestamp parserModified = dataRow.getTimestamp(12);
			node.setModifiedTime(parserModified);
			String type = dataRow.getString(13);
			// When the row has no type, the type taken from the matching input file while building
			// the filter is used.
			if (type == null || type.isEmpty()) {
				type = fParserOutputTypeMap.get(outputFullPath);
			}
			node.setType(type);
			fParserOutputParentMap.put(outputFullPath, node);
		}

		// In deeper passes each row re-attaches the node; handleParentRealNodes skips parents that
		// already hold it.
		if (!isRoot) {
			handleParentRealNodes(outputFullPath, node);
		}
		
		String parserBuildFile = dataRow.getString(14);
		String parserBuildPath = dataRow.getString(15);
		String parserType = dataRow.getString(16);
		boolean parserSeq = dataRow.getBoolean(17);
		// When the row carries no parser output, only the output node is recorded.
		if (parserBuildFile != null) {
			String parserOutputFullPath = BuildReportUtil
					.generateBuildFileFullPath(parserBuildPath,
							parserBuildFile, parserType,
							Boolean.toString(parserSeq), false);
			// Records this output as a container of the parser output, for the pass that will
			// query it.
			Set<String> containerSet = fParserOutputToContainesMap
					.get(parserOutputFullPath);
			if (containerSet == null) {
				containerSet = new HashSet<String>();
				fParserOutputToContainesMap
						.put(parserOutputFullPath, containerSet);
			}
			containerSet.add(outputFullPath);
			String type = dataRow.getString(18);
			Timestamp parserModified = dataRow.getTimestamp(19);

			Set<IBuildFile> nestedOutputs = fParserOutputNestedOutputMap
					.get(outputFullPath);
			if (nestedOutputs == null) {
				nestedOutputs = new HashSet<IBuildFile>();
				fParserOutputNestedOutputMap.put(outputFullPath, nestedOutputs);
			}
			IBuildFile buildFile = (IBuildFile) new BuildFile();
			buildFile.setBuildFile(parserBuildFile);
			buildFile.setBuildPath(parserBuildPath);
			buildFile.setOutputType(parserType);
			buildFile.setSequential(Boolean.toString(parserSeq));
			buildFile.setTimestamp(parserModified.getTime());
			buildFile.setType(type);
			if (!nestedOutputs.contains(buildFile)) {
				nestedOutputs.add(buildFile);
			}
		}

	}

	/**
	 * Starts from the state the query returned and walks predecessor states until one's label is
	 * not greater than the build label or none is left. For example, with build label B2, a state
	 * labelled B3 is passed over for its predecessor; if that one is labelled B1 its state id is
	 * returned.
	 */
	private String retrieveBuildMapCorrectStateId(String buildMapItemId,
			String buildMapStateId) throws TeamRepositoryException {
		String result = null;

		IBuildMapHandle stateHandle = (IBuildMapHandle) BuildMap.ITEM_TYPE
				.createItemHandle(UUID.valueOf(buildMapItemId),
						UUID.valueOf(buildMapStateId));
		IBuildMap buildMap = fBuildMapClient.getBuildMapState(stateHandle,
				null);
		if (buildMap != null) {
			String buildLabel = buildMap.getBuildLabel();
			// Labels are compared as strings, character by character.
			if (buildLabel.compareTo(fBuildLabel) > 0) {
				IAuditableHandle predeBuildMapHandle = buildMap
						.getPredecessorState();
				if (predeBuildMapHandle != null) {
					result = retrieveBuildMapCorrectStateId(predeBuildMapHandle
							.getItemId().getUuidValue(),
							predeBuildMapHandle.getStateId().getUuidValue());
				} else {
					result = buildMap.getStateId().getUuidValue();
				}

			} else {
				result = buildMap.getStateId().getUuidValue();
			}
		} else {
			// If the state cannot be read, the state id from the query row is kept.
			result = buildMapStateId;
		}

		return result;
	}

	/**
	 * Hangs the node under every container node recorded for its path. One output can sit in
	 * several containers, and each parent needs its own child object to hold that parent link.
	 */
	private void handleParentRealNodes(String outputFullPath,
			ParserOutputNode node) throws CloneNotSupportedException {
		if (outputFullPath == null || outputFullPath.isEmpty() || node == null) {
			return;
		}
		Set<ParserOutputNode> parentRealNodes = null;
		Set<String> containerKeys = fParserOutputToContainesMap
				.get(outputFullPath);
		if (containerKeys != null) {
			if (containerKeys.size() > 0) {
				if (parentRealNodes == null) {
					parentRealNodes = new HashSet<ParserOutputNode>();
				}
				for (String containerKey : containerKeys) {
					ParserOutputNode parentNode = fParserOutputParentMap
							.get(containerKey);
					if (parentNode != null) {
						parentRealNodes.add(parentNode);
					}
				}
			}
		}
		if (parentRealNodes != null) {
			if (parentRealNodes.size() > 0) {
				boolean isFirst = true;
				// The first parent from the HashSet, in no set order, gets the node itself; each
				// other parent gets a clone whose parent is set to that parent.
				for (ParserOutputNode parent : parentRealNodes) {
					ParserOutputNode realNode = null;
					if (isFirst) {
						isFirst = false;
						realNode = node;
						node.setParentNode(parent);
					} else {
						ParserOutputNode clonedNode = (ParserOutputNode)node.clone();
						clonedNode.setParentNode(parent);
						realNode = clonedNode;
					}
							
					List<IParserOutputNode> children = parent
							.getChildren();
					// Avoids adding the same child twice when several rows or passes reach the
					// same path.
					if (!children.contains(realNode)) {
						children.add(realNode);
					}
				}
			}
		}
	}

}
