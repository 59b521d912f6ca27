/*
 * Resolves a list of parser output build files into a tree of output nodes and their sources by
 * querying the build maps of one build definition. runQuery resets the shared caches and seeds the
 * root with holder nodes. internalRun queries all pending holders, and resolveHolderNode turns
 * each matched holder into a ParserOutputNode. It attaches a source child and, when the row names
 * a parser, a new holder child. internalRun then calls itself so those new holders are queried,
 * and stops once no holder remains or a query returns no rows.
 */
package com.ibm.team.enterprise.internal.build.ui.parserOutputs;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.enterprise.build.buildmap.common.model.query.BaseBuildMapQueryModel;
import com.ibm.team.enterprise.build.client.buildmap.IBuildMapClient;
import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.common.client.util.URIUtilities;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildReportUtil;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;
import com.ibm.team.enterprise.internal.buildmap.common.impl.BuildFile;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IUUIDInputArg;
import com.ibm.team.repository.common.service.IQueryService;

import java.net.URI;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Queries the build maps of a build definition for parser outputs, their sources and their parsers,
 * using the build map state that matches the build label.
 *
 * A small Tree is kept:
 * - HolderNode with an IBuildFile.  Is a place holder; whenever the build map is queried the holder node is replaced with a ParserOutputNode.
 * - ParserOutputNode has a ParserOutputData.
 * - ParserOutputSourceNode has a ParserOutputSourceData.  Will be a child of ParserOutputNode.  From a ParserOutputNode it is possible get all the source for an output.
 *   A parser found for an output is added as a new HolderNode child and resolved by a further query.
 */
public class ParserOutputsBuildMapQuery {
    /**
     * Obtained by casting the repository to TeamRepository in the constructor, so any other
     * ITeamRepository implementation throws ClassCastException there.
     */
    private IQueryService queryService;
	private IBuildMapClient buildMapClient;
	private ITeamRepository fTeamRepository;
	private Tree tree;

	/**
	 * Maps the full path of each output resolved in this run to its node. internalRun uses it to
	 * swap a repeated holder for a copy instead of querying that path again.
	 */
	private Map<String, ParserOutputNode> path2ParserOutputNodeMap;
	/**
	 * Maps a build map item id to the state id chosen for buildLabel, so the predecessor walk runs
	 * only once per build map per run.
	 */
	private Map<String, String> buildMapId2StateMap;

	/**
	 * The label that build map states are compared against in retrieveBuildMapCorrectStateId; it
	 * is set by runQuery and read throughout the recursive queries.
	 */
	private String buildLabel;

	private UUID buildDefinitionUuid;
	

	public ParserOutputsBuildMapQuery(ITeamRepository teamRepository) {
        queryService = ((TeamRepository) teamRepository).getQueryService();
        buildMapClient = (IBuildMapClient) teamRepository.getClientLibrary(IBuildMapClient.class);
        this.fTeamRepository = teamRepository;
	}
	
	/**
	 * Runs a query that creates a tree of ParserOutputNode - ParserOutputSourceNode.  Each given parser output starts as a place holder
	 * that is resolved while the method queries the build maps for the build map itemId, stateId, the source details, the output details
	 * (buildPath, buildFile, outputType, sequential, timestamp, type) and the parser details.
	 * The resulting tree is available from {@link #getTree()}.
	 * 
	 * @param buildDefinitionUuid the build definition whose build maps are queried
	 * @param parserOutputs the parser outputs to resolve
	 * @param buildLabel the build label used to select the build map state
	 */
	public void runQuery(UUID buildDefinitionUuid, List<IBuildFile> parserOutputs, String buildLabel) 
			throws TeamRepositoryException {
        // Each call replaces both caches and the tree, so nothing from an earlier call carries
        // over into the new result.
        this.buildDefinitionUuid = buildDefinitionUuid; 
        this.buildLabel = buildLabel;
        path2ParserOutputNodeMap = new HashMap<String, ParserOutputNode>();
        buildMapId2StateMap = new HashMap<String, String>();
        
        tree = new Tree();

        if (Activator.isDebug()) {
        	System.out.println("Number of parser output to retrieve file details: " + parserOutputs.size());
        }
        for (IBuildFile file : parserOutputs) {
        	tree.addToRoot(new HolderNode(file));
        }
        
        internalRun();
	}
	
	private void internalRun() throws TeamRepositoryException {
		// Collects holders anywhere in the tree, including parser holders that the previous round
		// added under output nodes.
		List<TreeNode> holderNodes = tree.getHolderNodes();
		if (Activator.isDebug()) {
			System.out.println("Number of holder nodes: " + holderNodes.size());
			for (TreeNode node : holderNodes) {
				System.out.println("   "+node);
			}
		}
		
		// check if there are duplicated  holder nodes
		Iterator<TreeNode> iterator = holderNodes.iterator();
		while (iterator.hasNext()) {
			TreeNode holderNode = iterator.next();
			IBuildFile holderData = ((HolderNode)holderNode).getData();
			String holderPath = BuildReportUtil.generateBuildFileFullPath(holderData);
			ParserOutputNode parserOutputNodeToReplace = path2ParserOutputNodeMap.get(holderPath);
			if (parserOutputNodeToReplace != null) {
				if (Activator.isDebug()) {
					System.out.println("Holder node " + holderNode + " is removing from the list to query.");
				}
				TreeNode newParserOutputNode = new ParserOutputNode(parserOutputNodeToReplace.getData());
				tree.replaceHolderNode((HolderNode)holderNode, newParserOutputNode);
				iterator.remove();
			}
		}
			
		if (Activator.isDebug()) {
			System.out.println("***  Tree structure before query   ****");
			tree.print();
			System.out.println("************");
		}
		
		// When every holder was served from the cache, nothing is queried and the recursion ends.
		if (holderNodes.size() > 0) {
			boolean hasNext = false;
			
			// The only argument; it fills the UUID argument that getParserOutputDataQuery binds to
			// the build definition item id.
			Object[] params = new Object[] {buildDefinitionUuid};
			IDataQuery query = getParserOutputDataQuery(holderNodes);

	        // Rows arrive in pages of 512. The loop follows the page token until hasNext is false,
	        // so all rows are handled before the next round.
	        IDataQueryPage page = queryService.queryData(query, params, 512);
			if (Activator.isDebug()) {
				System.out.println("Number of Results returned from the query: " + page.getSize());
			}
			
			// Holders matched by no row stay holders and are queried again in the recursive call,
			// together with the new parser holders. Only a query that returns no rows at all
			// converts them from their own data.
			if (page.getSize() > 0) {
				do {
					for (int i = 0; i < page.getSize(); i++) {
						IDataRow row = page.getRow(i);
						// Several rows can name the same output, one per source, and each adds a
						// source child to that output's node.
						resolveHolderNode(row, holderNodes);
					}
					hasNext = page.hasNext();
					if (hasNext) { 
						page = (IDataQueryPage)queryService.fetchPage(page.getToken(), page.getNextStartPosition(), 512);
					}
				} while (hasNext);
				
				// resolving may have added new holder nodes for parsers, so query again
				internalRun();
			} else {
				// no rows: the remaining holder nodes become output nodes built from their own data
				for (TreeNode node : holderNodes) {
					HolderNode holderNode = (HolderNode)node;
					String fullPath = BuildReportUtil.generateBuildFileFullPath(holderNode.getData());
					// Path, type and timestamp come from the holder's own build file. These nodes
					// are not put into path2ParserOutputNodeMap, and no further query follows.
					ParserOutputData data = new ParserOutputData(fullPath, holderNode.getData().getType(), new Timestamp(holderNode.getData().getTimestamp()));
					ParserOutputNode parserOutputNode = new ParserOutputNode(data);
					tree.replaceHolderNode(holderNode, parserOutputNode);
				}
			}
		}
	}
	
	private void resolveHolderNode(IDataRow row, List<TreeNode> holderNodes) throws TeamRepositoryException {
		
		// Column indices follow the select order in getParserOutputDataQuery: 0-1 are the build
		// map, 2-7 the source, 8-13 the output and 14-19 the parser. Column 13 is not read, and
		// the parser type is column 18 while its timestamp is 19.
		String buildMapItemId = row.getUUID(0).getUuidValue();
		String buildMapStateId = row.getUUID(1).getUuidValue();
		String sourceProducedByFile = row.getString(2);
		String sourceProducedByPath = row.getString(3);
		String sourceFileItemId = row.getUUID(4).getUuidValue();
		String sourceFileStateId = row.getUUID(5).getUuidValue();
		String sCMLocation = row.getString(6);
		String componentName = row.getString(7);
		String outputBuildFile = row.getString(8);
		String outputBuildPath = row.getString(9);
		String outputType = row.getString(10);
		boolean sequential = row.getBoolean(11);
		Timestamp outputTimestamp = row.getTimestamp(12);
		String parserBuildFile = row.getString(14);
		String parserBuildPath = row.getString(15);
		String parserOutputType = row.getString(16);
		boolean parserSequential = row.getBoolean(17);
		Timestamp parserOutputTimestamp = row.getTimestamp(19);
		String type = row.getString(18);
		

		// The output key includes the output type, which findNode and the cache both match on. The
		// source key passes null for the type and reuses the output's sequential flag.
		String key = BuildReportUtil.generateBuildFileFullPath(outputBuildPath, outputBuildFile, outputType, Boolean.toString(sequential), false);
		String prodByKey = BuildReportUtil.generateBuildFileFullPath(sourceProducedByPath, sourceProducedByFile, 
				null, Boolean.toString(sequential), false);
		
				
		if (Activator.isDebug()) {
			System.out.println("Resolve holder node for: " + key);
			System.out.println("   SourceFullPath="+prodByKey);
			System.out.println("   ParserBuildPath="+ (parserBuildPath==null ? "null" : BuildReportUtil.generateBuildFileFullPath(parserBuildPath,  parserBuildFile,  parserOutputType, Boolean.toString(parserSequential), false)));
		}
		
		// Returns the pending holder for the first row about an output. For later rows about the
		// same output it returns the ParserOutputNode that replaced the holder.
		TreeNode node = findNode(key, holderNodes);
		
		if (node instanceof HolderNode) {
			// The type is taken from the holder's build file, while the timestamp comes from the
			// row's output column.
			ParserOutputData data = new ParserOutputData(key, ((HolderNode)node).getData().getType(), outputTimestamp);
			ParserOutputNode parserOutputNode = new ParserOutputNode(data);
			tree.replaceHolderNode((HolderNode)node, parserOutputNode);
			
			// The holder is also swapped in place within holderNodes, keeping the list order, so
			// later rows find the resolved node by its path.
			int index = holderNodes.indexOf(node);
			holderNodes.remove(index);
			holderNodes.add(index, parserOutputNode);
			node = parserOutputNode;
			
			path2ParserOutputNodeMap.put(key, parserOutputNode);
		}
		
	
		//get the correct build map state
		String tempBuildMapState = buildMapId2StateMap.get(buildMapItemId);
		if (tempBuildMapState != null && tempBuildMapState.length() > 0) {
			buildMapStateId = tempBuildMapState;
		} else {
			buildMapStateId = retrieveBuildMapCorrectStateId(buildMapItemId, buildMapStateId);
			buildMapId2StateMap.put(buildMapItemId, buildMapStateId);
		}
		
		//source details
		IItemHandle theBMItemHandle = IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(buildMapItemId), UUID.valueOf(buildMapStateId));
		java.net.URI baseURL = URIUtilities.createItemURI(fTeamRepository, theBMItemHandle);
		ParserOutputSourceData parserOutputSourceData = new ParserOutputSourceData(prodByKey, baseURL, sCMLocation, componentName,
				sourceFileItemId, sourceFileStateId);
		
		ParserOutputSourceNode parserOutputSourceNode = new ParserOutputSourceNode(parserOutputSourceData);
		node.addChild(parserOutputSourceNode);
		
		// check if there is a parser; if so it is added as a holder node to be resolved by the next query
		IBuildFile theHolderNode = null;
		if (parserBuildFile != null && parserBuildPath != null) {
			theHolderNode = new BuildFile();
			theHolderNode.setBuildFile(parserBuildFile);
			theHolderNode.setBuildPath(parserBuildPath);
			theHolderNode.setOutputType(parserOutputType);
			theHolderNode.setSequential(Boolean.toString(parserSequential));
			theHolderNode.setTimestamp(parserOutputTimestamp.getTime());
			theHolderNode.setType(type);
			node.addChild(new HolderNode(theHolderNode));
		}

		if (Activator.isDebug()) {
			System.out.println("***   Tree structure after resolving holder node   ***");
			tree.print();
			System.out.println("************");
		}
	}
	
	/**
	 * Holders match on the path generated from their build file, and resolved nodes on their
	 * stored full path. Returns the first match in list order, or null if none matches.
	 */
	private TreeNode findNode(String nodeRepresentation, List<TreeNode> nodeList) {
		for (TreeNode node : nodeList) {
			if (node instanceof HolderNode) {
				IBuildFile file = ((HolderNode)node).getData();
				String path = BuildReportUtil.generateBuildFileFullPath(file);
				if (nodeRepresentation.equals(path)) {
					return node;
				} 
			} else if (node instanceof ParserOutputNode) {
				ParserOutputData data = ((ParserOutputNode)node).getData();
				if (data.getFullPath().equals(nodeRepresentation)) {
					return node;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Selects distinct rows from build maps of one build definition that are neither temporary nor
	 * archived and that have an output matching at least one given holder.
	 */
	private IDataQuery getParserOutputDataQuery(Collection<TreeNode> parserOutputSource) {
		BaseBuildMapQueryModel.BuildMapQueryModel ROOT = BaseBuildMapQueryModel.BuildMapQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(ROOT);
		
		IUUIDInputArg buildDefUuidArg = query.newUUIDArg();
		IPredicate expression = ROOT.buildDefinition().itemId()._eq(buildDefUuidArg)
				._and(ROOT.temporary()._isFalse())
				._and(ROOT.archived()._isFalse());
		
		IPredicate parserOutputsFilter = getParserOutputsFilter(ROOT, parserOutputSource);
		if (parserOutputsFilter != null) {
			expression = expression._and(parserOutputsFilter);
		}
		
		query.filter(expression);

		query.select(ROOT.itemId());
		query.select(ROOT.stateId());
		query.select(ROOT.self().buildFile());
		query.select(ROOT.self().buildPath());
		query.select(ROOT.self().file().itemId());
		query.select(ROOT.self().fileStateUUID());
		query.select(ROOT.self().SCMLocation());
		query.select(ROOT.self().component().name());
		query.select(ROOT.outputs().buildFile());
		query.select(ROOT.outputs().buildPath());
		query.select(ROOT.outputs().outputType());
		query.select(ROOT.outputs().sequential());
		query.select(ROOT.outputs().timestamp());
		query.select(ROOT.outputs().type());
		//parser output from the Parser Output Relationship
		query.select(ROOT.parserOutputs().buildFile());
		query.select(ROOT.parserOutputs().buildPath());
		query.select(ROOT.parserOutputs().outputType());
		query.select(ROOT.parserOutputs().sequential());
		query.select(ROOT.parserOutputs().type());
		query.select(ROOT.parserOutputs().timestamp());
		query.distinct();
		return query;
	}
	
	/**
	 * ORs together one predicate per holder, each requiring equal build file, build path and
	 * sequential flag. Output type is added only when it is non-null and non-empty.
	 * Boolean.valueOf yields false for null or anything other than "true", ignoring case. Every
	 * element is cast to HolderNode, and a null or empty collection returns null.
	 */
	private IPredicate getParserOutputsFilter(BaseBuildMapQueryModel.BuildMapQueryModel ROOT, Collection<TreeNode> parserOutputToRelate) {
		IPredicate filter = null;
		if (ROOT == null || parserOutputToRelate == null || parserOutputToRelate.size() == 0) {
			return filter;
		}
		
		for (TreeNode node : parserOutputToRelate) {
			IBuildFile buildFile = ((HolderNode)node).getData();

			String buildFileName = buildFile.getBuildFile();
			String buildPath = buildFile.getBuildPath();
			String outputType = buildFile.getOutputType();
			String isSeq = buildFile.getSequential();
			
			IPredicate createdFilter = ROOT.outputs().buildFile()._eq(buildFileName)
										._and(ROOT.outputs().buildPath()._eq(buildPath))
										._and(ROOT.outputs().sequential()._eq(Boolean.valueOf(isSeq)));
			if (outputType != null && !outputType.isEmpty()) {
				createdFilter = createdFilter._and(ROOT.outputs().outputType()._eq(buildFile.getOutputType()));
			}
			
			if (filter == null) {
				filter = createdFilter;
			} else {
				filter = filter._or(createdFilter);
			}
			
		} //end foreach
		
		return filter;
	}
	
	/**
	 * Moves to the predecessor while buildLabel sorts after the state's label by String.compareTo.
	 * With buildLabel "B", a state labelled "A" moves back, and one labelled "C" is returned.
	 * Returns the oldest state when predecessors run out, and the passed id when the state cannot
	 * be fetched.
	 */
	private String retrieveBuildMapCorrectStateId(String buildMapItemId, String buildMapStateId) throws TeamRepositoryException {
		String buildMapCorrectId = null;
		
		IBuildMapHandle stateHandle = (IBuildMapHandle)BuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(buildMapItemId), UUID.valueOf(buildMapStateId));
		IBuildMap theBuildMap = (IBuildMap)buildMapClient.getBuildMapState(stateHandle, null);
		
		if (theBuildMap != null) {
			String buildLabel = theBuildMap.getBuildLabel();
			if (this.buildLabel.compareTo(buildLabel) > 0) {
				//need to get the next predecessor
				IAuditableHandle predeBuildMapHandle = theBuildMap.getPredecessorState();
				if (predeBuildMapHandle != null) {
					buildMapCorrectId = retrieveBuildMapCorrectStateId(predeBuildMapHandle.getItemId().getUuidValue(), 
							predeBuildMapHandle.getStateId().getUuidValue());
				} else {
					buildMapCorrectId = theBuildMap.getStateId().getUuidValue();
				}
				
			} else {
				buildMapCorrectId = theBuildMap.getStateId().getUuidValue();
			}
		} else {
			buildMapCorrectId = buildMapStateId;
		}
		
		return buildMapCorrectId;
	}

	/**
	 * Null until runQuery has been called.
	 */
	public Tree getTree() {
		return tree;
	}
	
}
