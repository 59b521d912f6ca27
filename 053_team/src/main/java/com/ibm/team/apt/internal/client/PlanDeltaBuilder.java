package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.planchecker.PlanItemPlanCheckReport;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.Assert;

/**
 * Builder for the deltas of a plan.
 */
public class PlanDeltaBuilder {
	private ResolvedPlan fPlanRoot;	
	private PlanElementDelta fDeltaRoot;
	private PlanElement fOldParent, fNewParent; // used for move operations
	private List<Runnable> fPostRunnables;
	private int fGeneration = 0;

	public PlanDeltaBuilder(ResolvedPlan root) {
		fPlanRoot = root;
		fDeltaRoot = new PlanElementDelta(null, fPlanRoot);
		fPostRunnables = new ArrayList<Runnable>();
	}

	
	/**
	 * Move up to the next generation
	 * 
	 * @return The generation number before the increment
	 */
	public synchronized int newGeneration() {
		// Post-increment. The first call returns 0, and deltas recorded afterwards carry
		// generation 1.
		return fGeneration++;
	}
	
	/**
	 * Returns true if no changes where made to the plan.
	 * @return <code>true</code> if no changes where made to the plan.
	 */
	public synchronized boolean isEmpty() {
		if (fDeltaRoot.isNoChange() && !fDeltaRoot.hasChildren())
			return true;
		else
			return false;
	}
	
	public synchronized IPlanElementChangeEvent getEvent() {
		return new PlanElementChangeEvent(fDeltaRoot);
	}
	
	/**
	 * Runs runnables in insertion order without locking. A runnable must not call
	 * addPostNotification here, because the ArrayList iterator would then fail.
	 */
	public void sendPostNotifications() {
		for (Iterator<Runnable> iter = fPostRunnables.iterator(); iter.hasNext();) {
			Runnable runnable = iter.next();
			runnable.run();
		}
	}
	
	/**
	 * Add a runnable to be executed after the deltas are fired during notification
	 * @param runnable
	 */
	public synchronized void addPostNotification(Runnable runnable) {
		Assert.isNotNull(runnable);
		fPostRunnables.add(runnable);
	}
	
	/**
	 * The builder is in the move operation stage when the aboutToMove is called,
	 * but the moved method has not yet been called.
	 * 
	 * @return <code>true</code> if the builder has not yet been progressed 
	 * to the moved stage. If it has progressed to that stage then <code>false</code> is returned.
	 */
	public synchronized boolean isInMove() {
		// The move state is set by aboutToMove. It is cleared by moved, or by removed when it
		// cancels an added delta.
		return (fOldParent != null && fNewParent != null);
	}
	
	public synchronized void aboutToMove(PlanElement oldParent, PlanElement newParent) {
		Assert.isNotNull(oldParent);
		Assert.isNotNull(newParent);
		fOldParent = oldParent;
		fNewParent = newParent;
	}
	
	public synchronized void moved() {
		fOldParent = null;
		fNewParent = null;
	}
	
	public synchronized void changed(PlanElement element, IPlanningAttributeIdentifier attribute, Object oldValue, Object newValue) {
		PlanElementDelta delta = getDelta(element);
		// Only a no-change delta becomes changed, so an existing added or removed mark survives.
		if (delta.isNoChange())
			delta.setChanged();
		delta.setContentChange();
		delta.addAttribute(new PlanAttributeDelta(attribute, oldValue, newValue,fGeneration));
	}
	

	public synchronized void planCheckerChanged(PlanCheckReport oldReport, PlanCheckReport newReport) {
		// The root report must belong to this plan. oldReport may be null, but newReport is
		// dereferenced below and must not be null.
		Assert.isTrue((oldReport != null?fPlanRoot == oldReport.getPlanElement():fPlanRoot == newReport.getPlanElement()));
		
		// set the new report on the plan root
		fDeltaRoot.addAttribute(new PlanAttributeDelta(PlanElement.PLANCHECK_REPORT, oldReport, newReport,fGeneration));

		// set the new report on all changed plan items
		PlanItemPlanCheckReport[] reports = newReport.getPlanItemCheckReports();
		for (int i = 0; i < reports.length; i++) {
			PlanItemPlanCheckReport newItemReport = reports[i];
			PlanItem planItem = (PlanItem)newItemReport.getPlanElement();
			PlanItemPlanCheckReport oldItemReport = (oldReport != null ? oldReport.getReport(planItem) : null);

			// An item delta is recorded when a new report has problems or differs from the old
			// one. Items that appear only in the old report get no delta.
			if (( oldItemReport == null && newItemReport.hasProblems())
					||
				( oldItemReport != null && !oldItemReport.equals(newItemReport))) {
				PlanElementDelta delta = getDelta(planItem);
				delta.setChanged();
				delta.addAttribute(new PlanAttributeDelta(PlanElement.PLANCHECK_REPORT, oldItemReport, newItemReport,fGeneration));
			}

		}
	}	

	public synchronized void added(PlanElement element) {
		PlanElement parent = element.getParent();
		Assert.isNotNull(parent);
		
		PlanElementDelta parentDelta = getDelta(parent);
		if (parentDelta.isNoChange())
			parentDelta.setChanged();
		parentDelta.setStructuralChange();

		// The element is already in the parent, so the count includes it. A count of 1 means the
		// first child, so CHILDREN goes from false to true.
		int childrenCount = parent.getChildrenCount();
		changed(parent, PlanElement.CHILDREN_COUNT, childrenCount-1, childrenCount);		
		if (childrenCount == 1)
			changed(parent, PlanElement.CHILDREN, Boolean.FALSE, Boolean.TRUE);

		PlanElementDelta delta = getDelta(element);
		delta.setAdded();
		// During a move, the added delta is linked to the element's delta under the old parent.
		// getDelta creates that delta if it is absent.
		if (fOldParent != null) {
			// link this delta with the corresponding delta below the old parent
			delta.setMoveParent(fOldParent);
			delta.setOtherMoveDelta(getDelta(getPath(fOldParent,element)));
		}
	}

	
	public synchronized void removed(PlanElement element) {
		PlanElement parent = element.getParent();
		Assert.isNotNull(parent);

		PlanElementDelta parentDelta = getDelta(parent);
		if (parentDelta.isNoChange())
			parentDelta.setChanged();
		parentDelta.setStructuralChange();
		// The element is already gone from the parent, so a count of 0 means the last child was
		// removed.
		int childrenCount = parent.getChildrenCount();
		changed(parent, PlanElement.CHILDREN_COUNT, childrenCount+1, childrenCount);		
		if (childrenCount==0)
			changed(parent, PlanElement.CHILDREN, Boolean.TRUE,Boolean.FALSE);

		PlanElementDelta delta = getDelta(element);
		if (delta.isAdded()) {
			// if there is already a delta for this one and it was added (i.e. added followed by remove)
			// then kill the delta and return (no need to take the old and new parent cases into account
			// they will be the same, there are never more than two steps for a move operation).
			PlanElementDelta parentDel = (PlanElementDelta)delta.getParentDelta();
			parentDel.removeChild(delta);
			fOldParent = null;
			fNewParent = null;
		} else {
			// if we are not in the middle of a move operation remove the children as well,
			// otherwise link the delta to the new parent
			delta.setRemoved();
			if (fNewParent == null) {
				// going to remove all children, this is latter hack to catch
				// the removal if the children had been added by this client
				PlanElement[] children = element.getChildren();
				for (int i = 0; i < children.length; i++)
					removed(children[i]);	
			} else {
				// link this delta with the corresponding delta below the new parent
				delta.setMoveParent(fNewParent);
				delta.setOtherMoveDelta(getDelta(getPath(fNewParent,element)));
			}
		}
	}
	
	/**
	 * The element must belong to this builder's plan. Otherwise the assertion fails.
	 */
	private PlanElementDelta getDelta(PlanElement element) {
		Assert.isTrue(fPlanRoot == element.getPlan());
		return getDelta(getPath(element, null));
	}
	
	private PlanElementDelta getDelta(PlanElement[] path) {
		// Note: path is from element to fPlanRoot (in that order)
		// we want to traverse down from fPlanRoot to element. Missing
		// deltas along the way are created.
		if (path.length==1)
			return fDeltaRoot;
		
		PlanElementDelta current = fDeltaRoot;
		// The last path entry is the plan root and matches fDeltaRoot, so the walk starts one
		// below it. For the path [item, folder, root], the folder delta is created first, then the
		// item delta.
		for (int i=path.length-2;i>=0;i--) {
			PlanElementDelta child = current.getChild(path[i]);
			if (child==null) {
				child = new PlanElementDelta(current, path[i]);
				current.addChild(child);
			}				
			current = child;
		}		
		
		return current;		
	}
	
	/**
	 * Builds [child, element, ancestors up to the root]. The optional child lets a caller address
	 * an element's delta under another parent, such as the old or new parent in a move.
	 */
	private PlanElement[] getPath(PlanElement element, PlanElement child) {
		List<PlanElement> result = new ArrayList<PlanElement>();
		if (child != null)
			result.add(child);
		result.add(element);
		PlanElement parent = element.getParent();
		while (parent != null) {
			result.add(parent);
			parent = parent.getParent();
		}
		return result.toArray(new PlanElement[result.size()]);
	}
}
