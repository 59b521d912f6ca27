package com.ibm.team.apt.internal.ide.ui.editor.outliner;

import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.structure.AbstractJavaPlanModelTransformer;
import com.ibm.team.apt.internal.ide.ui.common.structure.GroupElement;
import com.ibm.team.apt.internal.ide.ui.common.structure.ProgressUpdater;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelReader;
import com.ibm.team.rtc.foundation.api.ui.model.IViewModelUpdater;

import java.util.Collection;

import org.eclipse.core.runtime.Assert;

/**
 * A model transformer that is aware of progress information.
 * 
 * @see com.ibm.team.apt.internal.ide.ui.common.structure.ProgressUpdater
 */
public class ProgressAwarePlanModelTransformer<T extends GroupElement>  extends
		AbstractJavaPlanModelTransformer {

	/**
	 * This stays null after the single-argument constructor until setProgressUpdater is called.
	 * Every do* method below dereferences it.
	 */
	private ProgressUpdater<T> fProgressUpdater;

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param structureAttributes	The set of attributes that may actually structure the plan.
	 * @param clazz	The runtime class of the group elements.
	 */
	protected ProgressAwarePlanModelTransformer(Collection<IPlanningAttributeIdentifier> structureAttributes, Class<T> clazz) {
		super(structureAttributes);
		fProgressUpdater = new ProgressUpdater<T>(this, clazz);
	}

	/**
	 * Creates a new instance of this class.
	 * 
	 * @param structureAttributes	The set of attributes that may actually structure the plan.
	 */
	protected ProgressAwarePlanModelTransformer(Collection<IPlanningAttributeIdentifier> structureAttributes) {
		// Subclasses using this constructor must call setProgressUpdater before any delta is
		// processed.
		super(structureAttributes);
	}
	
	/**
	 * Sets the progress updater instance to use.
	 * 
	 * @param updater	The progress updater instance to use.
	 */
	protected void setProgressUpdater(ProgressUpdater<T> updater) {
		// Null is rejected, so once set the updater cannot be cleared.
		Assert.isNotNull(updater);
		this.fProgressUpdater = updater;
	}

	@Override
	protected DeltaKind computeDeltaKind(IPlanElementDelta delta, IViewModelReader readAccessor) {
		// changes of the primary item require a refresh
		if (delta.affectsAttribute(PlanItem.PRIMARY_ITEM)) {
			// A change of the primary item is never handled incrementally and forces a refresh.
			// All other deltas use the inherited classification.
			return DeltaKind.Refresh;
		} else {
			return super.computeDeltaKind(delta, readAccessor);
		}
	}

	@Override
	protected void doElementAdded(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
		// Structural changes go only to the progress updater; none of these methods calls super.
		fProgressUpdater.processElementAdded(delta, updateAccessor);
	}
	
	@Override
	protected void doElementRemoved(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
		fProgressUpdater.processElementRemoved(delta, updateAccessor);
	}
	
	@Override
	protected void doElementMoved(IPlanElementDelta removeDelta, IPlanElementDelta addDelta, IViewModelUpdater updateAccessor) {
		fProgressUpdater.processElementMoved(removeDelta, addDelta, updateAccessor);
	}

	@Override
	protected void doElementChanged(IPlanElementDelta delta, IViewModelUpdater updateAccessor) {
		fProgressUpdater.processElementChanged(delta, updateAccessor);
	}
	
}
