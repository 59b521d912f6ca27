/*
 * Builds proposals for iterations, ordered by resolved path, each with a nesting depth. convert
 * asks the attribute type service provider for the values resolver registered for interval,
 * resolves the iterations to labels, and normalizes each label into a path with
 * ParserUtil.asNormalValue. Labels and paths line up with the iterations by position.
 * iterationToLabelMap keys the labels by iteration item id, and getSortedIterationsMap keys the
 * iterations by path in a TreeMap whose order fixes the proposal order and whose keys getDepth
 * consults. The proposal text is set here directly from the resolved label.
 */
package com.ibm.team.qp.cql.workitem.services.internal.proposals.converters;

import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.qp.cql.workitem.internal.utils.ParserUtil;
import com.ibm.team.qp.cql.workitem.proposals.IProposal;
import com.ibm.team.qp.cql.workitem.services.IProposalConverter;
import com.ibm.team.qp.cql.workitem.services.internal.valueresolvers.IValuesResolver;
import com.ibm.team.qp.cql.workitem.web.dtos.DtosFactory;
import com.ibm.team.qp.cql.workitem.web.dtos.Proposal;
import com.ibm.team.qp.server.ISessionContext;
import com.ibm.team.qp.workitem.services.types.IAttributeTypeServiceProvider;
import com.ibm.team.qp.workitem.services.types.IterationTypeService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.util.IterationsHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class IterationProposalConverter extends IterationTypeService implements IProposalConverter<IIteration> {

	private static final String DEPTH = "depth";

	@SuppressWarnings("unchecked")
	public List<IProposal> convert(
			String attributeId,
			List<IIteration> values, 
			IProjectAreaHandle projectArea,
			ISessionContext sessionContext) throws TeamRepositoryException {

		List<IProposal> result = new ArrayList<IProposal>();

		IValuesResolver<IIterationHandle> valuesResolver = (IValuesResolver<IIterationHandle>) ((IAttributeTypeServiceProvider)getService(IAttributeTypeServiceProvider.class)).getServiceFor("interval", IValuesResolver.class, this, sessionContext);
		
		// A copy of values is passed, and the later steps pair the labels with the iterations by
		// position, one label per iteration.
		List<String> labels = valuesResolver.resolveValuesToLabels(attributeId, new ArrayList<IIteration>(values), projectArea, sessionContext);
		List<String> paths = getPaths(labels);
		
		Map<UUID, String> iterationToLabelMap = iterationToLabelMap(values, labels);
		TreeMap<String, IIteration> sortedIterationsMap = getSortedIterationsMap(values, paths);

		for (Map.Entry<String, IIteration> entry : sortedIterationsMap.entrySet()) {
			Proposal proposal = createProposal(entry, sortedIterationsMap, iterationToLabelMap);
			result.add(proposal);
		}

		return Collections.unmodifiableList(result);
		}

	/**
	 * Pairs the n-th iteration with the n-th label. The loop runs while labels remain, so labels
	 * must not outnumber iterations; an iteration without a label gets a null text from the later
	 * map lookup.
	 */
	private Map<UUID, String> iterationToLabelMap(List<IIteration> iterations,
			List<String> labels) {
		Map<UUID, String> map = new HashMap<UUID, String>();
		Iterator<IIteration> iterationsItr = iterations.iterator();
		Iterator<String> labelsItr = labels.iterator();
		while (labelsItr.hasNext()) {
			map.put(iterationsItr.next().getItemId(), labelsItr.next());
		}

		return map;
	}

	private List<String> getPaths(List<String> labels) {
		List<String> paths = new ArrayList<String>();
		for (String label : labels) {
			paths.add(ParserUtil.asNormalValue(label));
		}
		return paths;
	}

	private TreeMap<String, IIteration> getSortedIterationsMap(
			List<IIteration> iterations, List<String> paths) {
		TreeMap<String, IIteration> map = new TreeMap<String, IIteration>();
		Iterator<IIteration> iterationsItr = iterations.iterator();
		Iterator<String> pathsItr = paths.iterator();
		// Paths are the keys, so two iterations with the same normalized path collapse into one
		// entry, and the later one wins.
		while (pathsItr.hasNext()) {
			map.put(pathsItr.next(), iterationsItr.next());
		}

		return map;
	}

	private Proposal createProposal(Map.Entry<String, IIteration> entry,
			TreeMap<String, IIteration> sortedIterationsMap, Map<UUID, String> iterationToLabelMap) {
		String path = entry.getKey();
		IIteration iteration = entry.getValue();
		Proposal proposal = DtosFactory.eINSTANCE.createProposal();
		// The display string is the iteration's own label, while the text is the label the values
		// resolver produced for it.
		proposal.setDisplayString(iteration.getLabel());
		proposal.setText(iterationToLabelMap.get(iteration.getItemId()));
		proposal.setType("interval");
		proposal.getAdditionalInfo().put(DEPTH,
				Integer.toString(getDepth(path, sortedIterationsMap)));
		proposal.getAdditionalInfo().put(
				"valueId",
				iteration.getItemId().getUuidValue());

		return proposal;
	}

	/**
	 * Counts the ancestors of path that are among the proposed iterations, walking parent paths up
	 * to a root iteration. Example: with a root iteration R, its child S and S's child T all
	 * present, R gives 0, S gives 1 and T gives 2; without S, T gives 1.
	 */
	private int getDepth(String path,
			TreeMap<String, IIteration> sortedIterationsMap) {
		int depth = 0;

		IterationsHelper.IterationPath iterationPath = new IterationsHelper.IterationPath(path);
		if (iterationPath.isRootIteration()) {
			return depth;
			}

		String parentPath = iterationPath.getParentPath();
		depth = getDepth(parentPath, sortedIterationsMap);
		if (sortedIterationsMap.containsKey(parentPath)) {
			depth++;
		}

		return depth;
	}
}
