package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.util.JSArray;
import com.ibm.jdojo.util.JSMap;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanElementDelta;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanModelDeltaBuilder;
import com.ibm.team.apt.api.client.IPlanModificationRunnable;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeDelta;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.IPlanningAttributeListener;
import com.ibm.team.apt.api.client.internal.IExecutionEnvironment;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.api.common.planning.IProgressMonitor;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.shared.client.internal.SequenceValue;

/**
 * Ranking attribute whose values are derived from the sequence attribute of the plan elements.
 */

public class NewRankingAttribute extends SharedPlanningAttribute<NewRankingAttribute.Value>
		implements IPlanningAttributeDependent, IPlanningAttributeListener {

	private final String fSequenceAttributeLegacyScope;

	/**
	 * Rank value wrapping a sequence value; a null or new sequence means the element is unranked.
	 */
	public static class Value extends DojoObject {

		public static final Value UNRANKED = new Value(SequenceValue.NEW);

		private SequenceValue fSequenceValue = null;

		public Value(SequenceValue sequenceValue) {
			fSequenceValue = sequenceValue;
		}

		public boolean canRank() {
			return true;
		}

		public boolean isSpecified() {
			if (fSequenceValue == null || fSequenceValue.isNew()) {
				return false;
			}
			return true;
		}

		public SequenceValue getSequenceValue() {
			return fSequenceValue;
		}

		/**
		 * Ascending by sequence. A null sequence on either side sorts after any non-null one, and
		 * two null sequences compare equal.
		 */
		public int compareTo(Value other) {
			SequenceValue otherSeq = other == null ? null : other.fSequenceValue;
			return compareSequence(fSequenceValue, otherSeq, 1);
		}

		@Override
		public boolean equals(Object other) {
			if (this == other) {
				return true;
			} else if (other == null || this.getClass() != other.getClass()) {
				return false;
			}

			// Equality follows compareTo, so two values with equal sequences are equal even when
			// they are different objects.
			if (this.compareTo((Value) other) == 0)
				return true;
			else
				return false;
		}

		/**
		 * An unranked value never falls between, so callers always assign it a new rank. A null
		 * bound counts as open on that side. With both bounds null, a ranked value compares below
		 * the null successor and so counts as falling between.
		 */
		public boolean fallsBetween(Value predecessor, Value successor) {
			if (isSpecified()) {
				if (predecessor == null) {
					if (this.compareTo(successor) < 0)
						return true;
					return false;
				}
				if (successor == null) {
					if (this.compareTo(predecessor) > 0)
						return true;
					return false;
				}
				if (this.compareTo(predecessor) > 0 && this.compareTo(successor) < 0)
					return true;
				return false;
			}
			return false;
		}
	}

	private IPlanningAttribute<?> fSequenceAttribute = null;

	private IPlanningAttributeIdentifier fSequenceAttributeId = null;

	private int fDirection;

	private static final String PARAM_REVERSE = "reverse"; //$NON-NLS-1$

	public NewRankingAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient,
			IPlanContext planContext) {
		super(description, planningClient, planContext);
		int direction = -1;
		if (description.getParameter(PARAM_REVERSE) != null
				|| String.valueOf(description.getParameter(PARAM_REVERSE)).toLowerCase() == "false") { //$NON-NLS-1$
			direction = -1;
		}
		fDirection = direction;
		fSequenceAttributeLegacyScope = description.getId();
		// The sequence attribute is looked up under this attribute's id plus a fixed suffix, and
		// serialized values are scoped by the plain id.
		fSequenceAttributeId = new PlanningAttributeIdentifierImpl(description.getId() + "." //$NON-NLS-1$
				+ "_pm7NmRYUEd6L1tNIGdz5qQ"); //$NON-NLS-1$

	}

	public void unRankIfRanked(IPlanElement element) {
		if (isRanked(element))
			unrank(element);
	}

	public boolean isRanked(IPlanElement element) {
		Value value = getValue(element);
		if (value != null && value.isSpecified())
			return true;
		return false;
	}

	/**
	 * Neighbours whose sequence is new are treated as absent, so an element is never placed
	 * relative to an unranked one. With no usable neighbour the result is the initial sequence.
	 */
	public Value calculateRank(Value predecessor, Value successor) {
		if (predecessor == null && successor == null) {
			return createRank(SequenceValue.INITIAL);
		}
		SequenceValue predecessorSeq = predecessor != null ? predecessor.getSequenceValue() : null;
		SequenceValue successorSeq = successor != null ? successor.getSequenceValue() : null;
		if (predecessorSeq != null && predecessorSeq.isNew()) {
			predecessorSeq = null;
		}
		if (successorSeq != null && successorSeq.isNew()) {
			successorSeq = null;
		}
		SequenceValue targetSeq = null;
		if (predecessorSeq != null && successorSeq == null) {
			targetSeq = calculateSeq(predecessorSeq, null);
		} else if (predecessorSeq == null && successorSeq != null) {
			targetSeq = calculateSeq(null, successorSeq);
		} else {
			targetSeq = calculateSeq(predecessorSeq, successorSeq);
		}
		return createRank(targetSeq);
	}

	/**
	 * Applies the ranks in batches of BATCHSIZE, one batch per worker run, and calls done after
	 * the last batch. An empty map creates no batches, so the first run calls done right away.
	 */
	public void updateItemsInModel(final JSMap<ElementWithRank> elementsWithRank, final IPlanModel planModel,
			final IDoneCallback done) {
		final JSArray<JSArray<ElementWithRank>> batches = getBatches(elementsWithRank);
		final int totalBatches = batches.length;

		fPlanningClient.getExecutionEnvironment().newWorkerWithProgress(new IExecutionEnvironment.ICallableWithProgress<Integer>() {
			@Override
			public Integer run(IProgressMonitor monitor) {
				// The batch count is unchanged only before the first shift, so the task is begun
				// exactly once.
				if (batches.length > 0 && batches.length == totalBatches)
					monitor.beginTask(Messages.NewRankCalculator_STATUS_MESSAGE, totalBatches);
				JSArray<ElementWithRank> elements = batches.shift();
				if (elements != null) {
					setBatchAttributeValue(elements, planModel);
					monitor.worked(1);
				}

				if (batches.length > 0) {
					// There are more batches left
					return 100;
				} else {
					monitor.done();
					if (done != null) {
						done.done();
					}
					return -1; // all batches applied, stop the worker
				}
			}
		}).schedule(100);
	}

	private static final int BATCHSIZE = 125;

	/**
	 * Splits the map values in iteration order, for example 300 entries into batches of 125, 125
	 * and 50.
	 */
	private JSArray<JSArray<ElementWithRank>> getBatches(final JSMap<ElementWithRank> elementsWithRank) {
		JSArray<JSArray<ElementWithRank>> batches = new JSArray<JSArray<ElementWithRank>>();
		JSArray<ElementWithRank> batch = new JSArray<ElementWithRank>();
		for (ElementWithRank item : elementsWithRank.values()) {
			batch.push(item);
			if (batch.length == BATCHSIZE) {
				batches.push(batch);
				batch = new JSArray<ElementWithRank>();
			}
		}

		if (batch.length > 0) {
			batches.push(batch);
		}
		return batches;
	}

	/**
	 * Each batch is one compound change. A null rank sets this attribute to UNRANKED directly. Any
	 * other rank is written to the underlying sequence attribute, which this attribute declares as
	 * its dependency, and the rank is redefined from it in onChange.
	 */
	protected void setBatchAttributeValue(final JSArray<ElementWithRank> elements, final IPlanModel planModel) {
		final IPlanningAttributeIdentifier attributeId = this;
		planModel.compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				for (ElementWithRank elementObj : elements.toArray()) {
					IPlanElement element = elementObj.element;
					Value newRank = elementObj.newRank;
					if (newRank == null) {
						element.setAttributeValue(attributeId, Value.UNRANKED);
					} else {
						element.setAttributeValue(fSequenceAttribute, toNativeValue(newRank.getSequenceValue()));
					}
				}
				return null;
			}
		});
	}

	public static class ElementWithRank {
		public ElementWithRank(IPlanElement element, Value newRank) {
			this.element = element;
			this.newRank = newRank;
		}

		public IPlanElement element;

		public Value newRank;
	}

	// ---------------------------------------------------------------------------
	// IPlanningAttributeDependent methods
	// ---------------------------------------------------------------------------

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { fSequenceAttributeId };
	}

	// ---------------------------------------------------------------------------
	// IPlanningAttribute methods
	// ---------------------------------------------------------------------------

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future,
			Flag... flags) {
		// Must run before any element is read, because every other method reads the sequence
		// through fSequenceAttribute.
		fSequenceAttribute = planModel.findAttribute(fSequenceAttributeId);
		for (IPlanElement planElement : planElements) {
			String nativeSequence = (String) planElement.getAttributeValue(fSequenceAttribute);
			SequenceValue sequenceValue = fromNativeValue(nativeSequence);
			planElement.define(this, createRank(sequenceValue));
		}
		future.callback(null);
	}

	// ---------------------------------------------------------------------------
	// IPlanningAttributeListener methods
	// ---------------------------------------------------------------------------

	@Override
	public void onChange(IPlanModelDeltaBuilder deltaBuilder, IPlanElementDelta planElementDelta) {
		SequenceValue newSeq;
		// When the delta holds no sequence change, the element's current sequence is reread, so
		// the rank is always rebuilt from the stored value.
		IPlanningAttributeDelta seqDelta = planElementDelta.getAttributeDelta(fSequenceAttribute);
		if (seqDelta != null) {
			newSeq = fromNativeValue((String) seqDelta.getNewValue());
		} else {
			String rawSeq = (String) planElementDelta.getPlanElement().getAttributeValue(fSequenceAttribute);
			newSeq = fromNativeValue(rawSeq);
		}
		Value newValue = createRank(newSeq);
		// define returns the previous value, which the delta needs as its old value.
		Value oldValue = (Value) planElementDelta.getPlanElement().define(this, newValue);
		deltaBuilder.changed(planElementDelta.getPlanElement(), this, oldValue, newValue);
	}

	public Object getAttributeType() {
		return PlanningAttributeType.NEW_RANKING;
	}

	@Override
	public void setValue(final IPlanElement receiver, final Value value) {
		final IPlanningAttributeIdentifier attributeId = this;
		receiver.getPlanModel().compoundChange(new IPlanModificationRunnable<Void, RuntimeException>() {
			@Override
			public Void run(IPlanModelDeltaBuilder deltaBuilder) throws RuntimeException {
				if (value == null) {
					receiver.setAttributeValue(attributeId, Value.UNRANKED);
				} else {
					receiver.setAttributeValue(fSequenceAttribute, toNativeValue(value.getSequenceValue()));
				}
				return null;
			}
		});

	}

	public IPlanningAttribute<?> getSequenceAttribute() {
		return this.fSequenceAttribute;
	}

	/**
	 * Rewrites the rank only when the current one is not strictly between the neighbours. Returns
	 * the new rank, or null if nothing changed. The element must already have a value defined by
	 * initialize.
	 */
	public Value setRankIfNecessary(Value predecessor, Value successor, IPlanElement element) {
		Value source = getValue(element);
		if (!source.fallsBetween(predecessor, successor)) {
			Value newRank = calculateRank(predecessor, successor);
			this.setValue(element, newRank);
			return newRank;
		}
		return null;
	}

	private void unrank(IPlanElement receiver) {
		setValue(receiver, Value.UNRANKED);
	}

	private SequenceValue fromNativeValue(String value) {
		// A missing native sequence reads as NEW, which makes the element unranked.
		if (value == null) {
			return SequenceValue.NEW;
		}
		return SequenceValue.FACTORY.valueOf(value, fSequenceAttributeLegacyScope);
	}

	/**
	 * value must be non-null; an unranked value still carries SequenceValue.NEW.
	 */
	public String toNativeValue(SequenceValue value) {
		return value.serializeSequenceValue(fSequenceAttributeLegacyScope);
	}

	private Value createRank(SequenceValue seqValue) {
		return new Value(seqValue);
	}

	public SequenceValue calculateSeq(SequenceValue predecessorSeq, SequenceValue successorSeq) {
		if (predecessorSeq != null) {
			if (successorSeq != null) {
				return SequenceValue.FACTORY.between(predecessorSeq, successorSeq);
			} else {
				return SequenceValue.FACTORY.successor(predecessorSeq);
			}
		} else {
			if (successorSeq != null) {
				return SequenceValue.FACTORY.predecessor(successorSeq);
			} else {
				return SequenceValue.INITIAL;
			}
		}
	}

	/**
	 * direction is 1 or -1 and flips the whole ordering, including where null sequences sort.
	 */
	private static int compareSequence(SequenceValue a, SequenceValue b, int direction) {
		if (a == null || b == null) {
			return ((a == null ? 1 : 0) - (b == null ? 1 : 0)) * direction;
		}
		return a.compareTo(b) * direction;
	}

	public static interface IDoneCallback extends IJSFunction {
		void done();
	}

}
