package com.ibm.team.tempo.shared.client;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.Console;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSMap;
import com.ibm.jdojo.util.TypedJSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IWorktimeProvider;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.process.IIteration;
import com.ibm.team.apt.api.common.repository.IContributor;
import com.ibm.team.apt.api.common.repository.IReference;
import com.ibm.team.apt.api.common.repository.IReferences;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IWorkItemType;
import com.ibm.team.apt.shared.client.internal.SequenceValue;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.scheduler.AgileWorkTimeSchedulerAttribute;
import com.ibm.team.apt.shared.client.internal.scheduler.time.WorktimeScheduler;

/**
 * Turns the open plan items into a Monte Carlo graph and reads completion probabilities back from
 * it. Each non-top-level item becomes one node with a triangular estimate and a deadline.
 * Top-level items never become nodes; their probability comes from their descendants' nodes.
 */
public class PlanModelAdapter extends DojoObject{
	/**
	 * Number of simulation runs per call to computeCompletionProbabilities. More runs give
	 * steadier probabilities but take proportionally longer.
	 */
	private static final int NUM_SIMULATION_ITERATIONS = 1000;
	
	/**
	 * Cache to remember already computed deadlines. Key is the owner id and the
	 * iteration id, separated by a comma.
	 */
	private JSMap<Long> deadlineCache;

	/** Maps owner ids to plan elements owned by that owner (map: string -> plan element array) */
	private JSMap<IPlanElement[]> ownerElementMap;
	
	/** List of plan elements that form the top-level of the hierarchy of work items */
	private IPlanElement[] topLevelItems;

	/** Plan model calculations performed by this adapter are based on */
	private IPlanModel planModel;
	/** Worktime scheduler (currently unused) */
	private WorktimeScheduler scheduler;
	/** Optimized graph constructed for the given plan model */
	private GraphOptimization graphOptimization;
	/** List of plan elements resident in the plan model */
	private IPlanElement[] planElements;
	
	/** ID used for all work items with no owner set (this is a fake ID used for internal purposes only) */
	private static final String NO_OWNER_ID = "NoOwner";

	
	/**
	 * The constructor does no work. initialize() must run before computeCompletionProbabilities,
	 * because graphOptimization stays null until createGraph.
	 */
	public PlanModelAdapter(IPlanModel planModel) {
		this.planModel = planModel;

		this.topLevelItems = new IPlanElement[0];
		this.ownerElementMap = new JSMap<IPlanElement[]>();
		this.deadlineCache = new JSMap<Long>();
		this.graphOptimization = null;
	}


	/**
	 * Initializes this instance.
	 */
	public void initialize() {
		// The order matters: createGraph builds nodes from ownerElementMap, which
		// processPlanElements fills and sorts.
		processPlanElements();
		createGraph();
	}

	
	/**
	 * Computes the probability of completion for all graph nodes and for all top-level items,
	 * start-to-finished style from the beginning of the iteration.
	 */
	public TypedJSMap<IPlanElement, Double> computeCompletionProbabilities() {
		final TypedJSMap<IPlanElement, Double> result = new TypedJSMap<IPlanElement, Double>();
		
		// Each call runs a fresh simulation, so repeated calls can give slightly different values.
		final OptimizationResults optimizationResults = this.graphOptimization.simulate(NUM_SIMULATION_ITERATIONS);
		
		final JSMap<MonteCarloGraphNode> graphNodeTable = optimizationResults.getMonteCarloNodeTbl();
		// Node table keys are plan element identifiers, the same ids createGraphNode passes to
		// GraphNode.
		String[] planItemIds = graphNodeTable.keys();
		for (int i = 0; i < planItemIds.length; i++) {
			String planItemId = planItemIds[i];
			IPlanElement planItem = this.planModel.getPlanElement(planItemId);
			MonteCarloGraphNode graphNode = graphNodeTable.get(planItemId);

			final Double probOfCompletion = graphNode.getProbabilityToComplete();
			result.put(planItem, probOfCompletion);
		}

		
		// Top-level items have no node of their own, so they are handled after all node
		// probabilities are in the result.
		computeTopLevelItemProbabilities(result, graphNodeTable);
		
		return result;
	}

	
	/**
	 * Determines the amount of work time left between the reference time and the iteration end (for the given owner).
	 */
	protected long getRemainingWorkTime(IContributor owner, IIteration iteration) {
		// A zero result becomes a zero deadline for every node of that owner and iteration.
		if (owner == null || iteration == null) {
			return 0;
		}
		
		IInstant start = iteration.getStartDate();
		// Adjust start time (don't count in worktime from before current date)
		IInstant referenceTime = (IInstant)this.planModel.getAttributeValue(IPlanModel.REFERENCE_TIME);
		// Reference time not available; use current time
		if (referenceTime == null) {
			referenceTime = Instant.currentTime();
		}
		
		// Set start time to reference time if it is not yet set or if it lies before the reference time
		if (start == null || start.before(referenceTime)) {
			start = referenceTime;
		}
		IInstant end = iteration.getEndDate();
		
		// An iteration that ends before the adjusted start is already over, so no work time is
		// left.
		if (end == null || end.before(start)) {
			return 0;
		}
		
		Timespan iterationDuration = new Timespan(start, end); 

		AgileWorkTimeSchedulerAttribute attribute = (AgileWorkTimeSchedulerAttribute)this.planModel.<WorktimeScheduler> findAttribute(IPlanModel.AGILE_WORKTIME_SCHEDULER);	    	
    	IWorktimeProvider worktimeProvider = (IWorktimeProvider)attribute.getAdapter(IWorktimeProvider.class);

		return worktimeProvider.getWorktime(UIItemHandle.itemHandleFor(owner), iterationDuration);
	}

	
	/**
	 * Skips elements that are not plan items or are resolved. Top-level items go to topLevelItems
	 * only. Every other item is grouped under its owner's id, or under NO_OWNER_ID if it has no
	 * owner.
	 */
	protected void processPlanElements() {
		this.planElements = this.planModel.getAllPlanElements();
		for (int i = 0; i < planElements.length; i++) {
			final IPlanElement planElement = planElements[i];
			if (planElement.getAdapter(IPlanItem.class) == null || isResolved(planElement)) {
				continue;
			}
			
			if (isTopLevelItem(planElement)) {
				JSArrays.push(this.topLevelItems, planElement);
				continue;
			}
			
			final IContributor owner = getOwner(planElement);
			final String ownerId = (owner == null) ? NO_OWNER_ID : owner.getItemId();
						
			 /*
			  * Create an entry for every owner.
			  */
			IPlanElement[] ownerElts = this.ownerElementMap.get(ownerId);
			if (ownerElts == null) {
				ownerElts = new IPlanElement[0];
				// The empty array is stored first; the push below appends to that same stored
				// array, so no second put is needed.
				this.ownerElementMap.put(ownerId, ownerElts);
			}
			JSArrays.push(ownerElts, planElement);			
		}
		// Sorting after grouping lets findLastDescendants treat an element's index in its owner's
		// array as its rank in that owner's sequence.
		sortOwnerElements();
	}
	
	
	protected void sortOwnerElements() {
		String[] ownerIds = this.ownerElementMap.keys();
		for (int i = 0; i < ownerIds.length; i++) {
			String ownerId = ownerIds[i];
			IPlanElement[] ownerElts = this.ownerElementMap.get(ownerId);
			JSArrays.sort(ownerElts, new JSArrays.IComparator<IPlanElement>() {					
				@Override
				public int compare(IPlanElement left, IPlanElement right) {
					SequenceValue leftValue = getSequenceValue(left);
					SequenceValue rightValue = getSequenceValue(right);
					
					// This also makes two elements without a sequence value compare as equal.
					if (leftValue == rightValue) {
						return 0;
					}
					
					/*
					 * Unspecified work item order goes at the end.
					 */
					if (leftValue == null) {
						return rightValue.compareTo(leftValue);
					} else {
						return leftValue.compareTo(rightValue);							
					}
				}
			});
		}
	}
	
	
	/**
	 * Nodes are added owner by owner in each owner's sequence order. The schedule built from that
	 * list relies on that order.
	 */
	protected void createGraph() {
		/*
		 * Create graph nodes.
		 */
		final Graph graph = new Graph();
		String[] ownerIds = this.ownerElementMap.keys();
		for (int i = 0; i < ownerIds.length; i++) {
			String ownerId = ownerIds[i];
			IPlanElement[] ownerElts = this.ownerElementMap.get(ownerId);
			createGraphNodes(graph, ownerElts);
		}
		
		/*
		 * Sort nodes in the graph by owners.
		 */
		OwnerScheduledGraph ownerScheduledGraph = new OwnerScheduledGraph(graph.getOrigNodeLst());
		
		ScheduleByOwner scheduleGenerator = new ScheduleByOwner(ownerScheduledGraph);
		
		scheduleGenerator.load();
		
		this.graphOptimization = new GraphOptimization(scheduleGenerator);
	}


	/**
	 * Logs every owner's nodes, one per line, as "id [lower, middle, upper]".
	 */
	private void dumpGraph(OwnerScheduledGraph graph) {
		JSMap<GraphNode[]> ownerGraphNodeTbl = graph.getOwnerGraphNodeTbl();
		String buf = "";
		
		String[] ownerIds = ownerGraphNodeTbl.keys();
		for (int i = 0; i < ownerIds.length; i++) {
			String ownerId = ownerIds[i];
			GraphNode[] ownerNodes = ownerGraphNodeTbl.get(ownerId); 
			
			buf += "Nodes for owner: " + ownerId + "\n";
			for (int j = 0; j < ownerNodes.length; j++) {
				GraphNode node = ownerNodes[j];
				
				TriangularEstimate triangular = node.getEstimate();

				buf += node.getId() + " ["
					+ triangular.getLowerBound() + ", " 
					+ triangular.getMiddle() + ", " 
					+ triangular.getUpperBound() + "]\n" ;
			}
			buf += "\n";
		}
		
		Console.log(buf);
	}
	
	/**
	 * Creates graph nodes for given plan elements.
	 * 
	 * @param graph graph object that gathers all nodes
	 * @param elts elements to be added
	 */
	protected void createGraphNodes(Graph graph, IPlanElement[] elts) {
		for (IPlanElement e : elts) {
			/*
			 * Create node and add it to the graph.
			 */
			GraphNode graphNode = createGraphNode(e);			
			graph.add(graphNode);
		}
	}

	
	/**
	 * Missing estimates are filled in from the ones present. The rule is that the estimate is
	 * twice the minimum and half the maximum. Examples: min 2h only gives 4h and 8h. Max 8h only
	 * gives 2h and 4h. Min 2h with max 6h gives an estimate of 4h. Estimate 4h only gives 2h and
	 * 8h.
	 */
	protected GraphNode createGraphNode(IPlanElement e	) {
		/*
		 * Extract time estimates from the plan element.
		 * A couple of validation checks will be performed below, so there's no
		 * use to do that first for the triangular distribution alone.
		 */
		IDuration minimalEstimate = getMinimalEstimate(e);
		IDuration estimate = getEstimate(e);
		IDuration maximalEstimate = getMaximalEstimate(e);

		/*
		 * Check and fix specified time estimates.
		 * On exit time estimates will be all specified.
		 */
		if (!estimate.isSpecified()
			|| !minimalEstimate.isSpecified()
			|| !maximalEstimate.isSpecified()) {
			
			if (!estimate.isSpecified()) {
				if (!minimalEstimate.isSpecified() && !maximalEstimate.isSpecified()) {
					// With nothing specified, all three values end up 0.
					estimate = new Duration(0);
				}
				else if (minimalEstimate.isSpecified() && maximalEstimate.isSpecified()) {
					estimate = new Duration((minimalEstimate.getMilliseconds() + maximalEstimate.getMilliseconds())/2);					
				}
				else if(minimalEstimate.isSpecified()){
					estimate = new Duration(minimalEstimate.getMilliseconds()*2);					
				}
				else {
					estimate = new Duration(maximalEstimate.getMilliseconds()/2);
				}
				
			}
			
			if (!minimalEstimate.isSpecified()) {
				minimalEstimate = new Duration(estimate.getMilliseconds()/2);
			}
			if (!maximalEstimate.isSpecified()) {
				maximalEstimate = new Duration(estimate.getMilliseconds()*2);
			}
		}
		
		/*
		 * Check and fix time estimate to satisfy the following constraint:
		 * 		minimal estimate <= estimate <= maximal estimate
		 */
		if (minimalEstimate.getMilliseconds() > estimate.getMilliseconds()) {
			minimalEstimate = estimate;
		}
		if (maximalEstimate.getMilliseconds() < estimate.getMilliseconds()) {
			maximalEstimate = estimate;
		}
		
		/*
		 * Now get the time estimates in a triangular distribution format.
		 */
		TriangularEstimate triangularEstimate = new TriangularEstimate(
						minimalEstimate.getMilliseconds(), 
						estimate.getMilliseconds(), 
						maximalEstimate.getMilliseconds(),
						ProbabilityDistributionType.TRIANGULAR);

		GraphNode result = new GraphNode(e.getIdentifier(), triangularEstimate);
	
		IContributor owner = getOwner(e);
		String ownerId = (owner == null) ? NO_OWNER_ID : owner.getItemId(); 

		result.setOwner(ownerId);

		// Get iteration of plan element
		IIteration targetIteration = getTarget(e);
		// Items with the same owner and target iteration share one cached deadline.
		long deadline = getDeadline(owner, targetIteration);
		
		result.setTargetCost(deadline);
		// The effective target cost starts equal to the target cost.
		result.setEffectiveTargetCost(deadline);
		
		IPlanElement parent = getParent(e);
		// Only a parent that is an IPlanItem is recorded.
		if (parent != null && parent instanceof IPlanItem) {
			IPlanItem p = (IPlanItem)parent;
			result.setParent(p);
		}
		
		return result;
	}
	
	
	/**
	 * The cache key is "ownerId,iterationId", with placeholders for a missing owner or iteration.
	 * An entry, including 0, is computed once per key and kept for the adapter's lifetime.
	 */
	protected long getDeadline(IContributor owner, IIteration targetIteration) {
		String cacheKey = (owner == null) ? NO_OWNER_ID : owner.getItemId();
		cacheKey = cacheKey + "," + ((targetIteration != null) ? targetIteration.getItemId() : "NoIteration");
		
		Long result = this.deadlineCache.get(cacheKey);

		if (result == null) {
			result = getRemainingWorkTime(owner, targetIteration);
			this.deadlineCache.put(cacheKey, result);			
		}
		
		return result;
	}


	protected void computeTopLevelItemProbabilities(
			TypedJSMap<IPlanElement, Double> result,
			JSMap<MonteCarloGraphNode> graphNodeTable) {
		TypedJSMap<IPlanElement, MonteCarloGraphNode[]> parentToLastChildMap  = createParentToLastChildMap(graphNodeTable);
		
		String[] parentIds = parentToLastChildMap.keys();
		for (int i = 0; i < parentIds.length; i++) {
			String planItemId = parentIds[i];
			IPlanElement topLevelItem = this.planModel.getPlanElement(planItemId);
			
			MonteCarloGraphNode[] children = parentToLastChildMap.get(planItemId);
			
			/*
			 * Compute the probability of completion for every top-level item as if started at the beginning
			 * of iteration and given milestone start-to finish dependencies between child items.
			 * The probability of completion of a given top-level item is then the product of the probabilities
			 * of completion of all of its children.
			 */
			Double probOfAllChildrenCompleting = computeProbabilityOfCompletionOfAll(children);
			
			result.put(topLevelItem, probOfAllChildrenCompleting);
		}		
	}

	
	protected TypedJSMap<IPlanElement, MonteCarloGraphNode[]> createParentToLastChildMap(
			JSMap<MonteCarloGraphNode> graphNodeTable) {
		TypedJSMap<IPlanElement, MonteCarloGraphNode[]> result = new TypedJSMap<IPlanElement, MonteCarloGraphNode[]>();
		
		for (int i = 0; i < this.topLevelItems.length; i++) {
			IPlanElement topLevelItem = this.topLevelItems[i];
			MonteCarloGraphNode[] children = findLastDescendants(topLevelItem, graphNodeTable);
			result.put(topLevelItem, children);
		}
		
		return result;
	}

	
	/**
	 * For each owner, picks the descendant at the highest index in that owner's sorted array, i.e.
	 * the last one in that owner's sequence. The result holds at most one node per owner.
	 */
	protected MonteCarloGraphNode[] findLastDescendants(IPlanElement topLevelItem, JSMap<MonteCarloGraphNode> graphNodeTable) {
		/*
		 * Map that maps owner ids to graph nodes corresponding to a top-level descendant
		 * with the highest sequence value of the owner. There is presumably no point in having
		 * that map sorted by sequence value, because each element should have a different
		 * owner.
		 */
		JSMap<MonteCarloGraphNode> ownerToLastDescendantMap = new JSMap<MonteCarloGraphNode>();
		JSMap<Integer> ownerToLastDescendantIndexMap = new JSMap<Integer>();
		
		IPlanElement[] descendants = new IPlanElement[0];
		findNonTopLevelDescendants(topLevelItem, descendants);
		
		for (int i = 0; i < descendants.length; i++) {
			IPlanElement descendant = descendants[i];
			IContributor owner = getOwner(descendant);
			String ownerId = (owner == null) ? NO_OWNER_ID : owner.getItemId();
			IPlanElement[] ownersChildren = this.ownerElementMap.get(ownerId);
			
			Integer currIndex = ownerToLastDescendantIndexMap.get(ownerId);
			// The position is only meaningful because sortOwnerElements has already ordered
			// ownersChildren.
			Integer newIndex = dojo.indexOf(ownersChildren, descendant);
			assert (newIndex != -1);
			
			if (currIndex == null || newIndex > currIndex) {
				ownerToLastDescendantIndexMap.put(ownerId, newIndex);
				
				IPlanElement newChild = ownersChildren[newIndex];
				MonteCarloGraphNode newChildNode = graphNodeTable.get(newChild.getIdentifier());
				ownerToLastDescendantMap.put(ownerId, newChildNode);
			}
		}
		
		MonteCarloGraphNode[] result = new MonteCarloGraphNode[0];
		String[] ownerIds = ownerToLastDescendantMap.keys();
		for (int i = 0; i < ownerIds.length; i++) {
			String ownerId = ownerIds[i];
			MonteCarloGraphNode lastChildNode = ownerToLastDescendantMap.get(ownerId);
			JSArrays.push(result, lastChildNode);
		}
		
		return result;
	}
	
	
	/**
	 * Searches descendants of a top-level plan item which are non-top level items.
	 * Once a top-level item is reached in the hierarchy path, its children are
	 * looked for in a recursive manner.
	 * 
	 * @param item
	 * @param descendants
	 */
	protected void findNonTopLevelDescendants(IPlanElement item, IPlanElement[] descendants) {
		// Resolved items and elements not in planElements are pruned together with their subtrees.
		// The walk goes through nested top-level items and stops at the first non-top-level item
		// on each path, without visiting its children.
		if (!isPlanItem(item) || isResolved(item)) {
			  return;
		}
		
		if (!isTopLevelItem(item)) {
			JSArrays.push(descendants, item);
			return;
		}

		IPlanElement[]	children = getChildren(item);
		// getChildren returns null rather than an empty array when there are no child references.
		if (children == null) {
			return;
		}
		
		for (int j = 0; j < children.length; j++) {
			final IPlanElement child = children[j];
			findNonTopLevelDescendants(child, descendants);
		}		
	}
	
	
	/**
	 * Multiplies the probabilities as if they were independent. For example, 0.9 and 0.8 give
	 * 0.72. An empty array gives 1.0.
	 */
	protected Double computeProbabilityOfCompletionOfAll(MonteCarloGraphNode[] nodes) {
		double result = 1.0;
		for (int i = 0; i < nodes.length; i++) {
			MonteCarloGraphNode child = nodes[i];
			double childProb = child.getProbabilityToComplete();
			result *= childProb;
		}
		
		return result;
	}
	

	protected boolean isPlanItem(IPlanElement item) {
		// Matches by identity against the array loaded in processPlanElements, using a linear
		// scan.
		if (dojo.indexOf(this.planElements, (Object)item) != -1) {
			return true;
		}
		
		return false;
	}


	private SequenceValue getSequenceValue(final IPlanElement planElement) {
		final Object value = planElement.getAttributeValue(IPlanItem.SEQUENCE_VALUE);
		return Types.cast(value, SequenceValue.class);
	}

	private IContributor getOwner(IPlanElement planElement) {
		final Object value = planElement.getAttributeValue(IPlanItem.OWNER);
		return Types.cast(value, IContributor.class);
	}
	
	private boolean isTopLevelItem(IPlanElement planElement) {
		final IWorkItemType itemType = (IWorkItemType)planElement.getAttributeValue(IPlanItem.ITEM_TYPE);
		// An element without a work item type is treated as non-top-level.
		if (itemType == null) {
			return false;
		}
		
		return itemType.isTopLevel();
	}

	private boolean isResolved(IPlanElement planElement) {
		return (Boolean)planElement.getAttributeValue(IPlanItem.RESOLVED);
	}

	private IIteration getTarget(IPlanElement planElement) {
		if (planElement == null)
			return null;
		
		return (IIteration)planElement.getAttributeValue(IPlanItem.TARGET);
	}
	
	private IDuration getMinimalEstimate(IPlanElement planItem) {
		IDuration result = (IDuration)planItem.getAttributeValue(IPlanItem.MINIMAL_ESTIMATE);
		
		// Mapping null to UNSPECIFIED lets createGraphNode call isSpecified without a null check.
		return (result != null) ? result : Duration.UNSPECIFIED;
	}
	
	private IDuration getEstimate(IPlanElement planItem) {
		IDuration result = (IDuration)planItem.getAttributeValue(IPlanItem.ESTIMATE);
		
		return (result != null) ? result : Duration.UNSPECIFIED;
	}

	private IDuration getMaximalEstimate(IPlanElement planItem) {
		IDuration result = (IDuration)planItem.getAttributeValue(IPlanItem.MAXIMAL_ESTIMATE);
		
		return (result != null) ? result : Duration.UNSPECIFIED;
	}

	private IPlanElement getParent(IPlanElement planElement) {
		final IReferences parentrfs = (IReferences)planElement.getAttributeValue(IPlanItem.PARENT);
		
		if (parentrfs == null)
			return null;
		
		final IReference[] references = parentrfs.getReferences();

		if (references == null || references.length == 0)
			return null;
		
		// At most one parent is expected; only the first reference is used.
		assert(references.length <= 1);
		
		if (references[0] == null)
			return null;
		
		return this.planModel.getPlanElement(references[0].getItemHandle().getItemId());
	}
	
	private IPlanElement[] getChildren(final IPlanElement planElement) {
		IPlanElement[] children = new IPlanElement[0];
		final IReferences childrenrfs = (IReferences)planElement.getAttributeValue(IPlanItem.CHILDREN);
		
		if (childrenrfs == null)
			return null;
		
		final IReference[] references = childrenrfs.getReferences();

		if (references == null || references.length == 0)
			return null;
		
		for(int i=0; i< references.length; i++){
			children[i] = this.planModel.getPlanElement(references[i].getItemHandle().getItemId());
		}
		
		return children;
	}

}
