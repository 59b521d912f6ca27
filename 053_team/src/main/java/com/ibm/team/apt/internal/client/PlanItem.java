/*
 * Wraps one work item's working copy as an abstract plan element. Most attributes are read
 * straight from the work item, and owner, category, iteration and type handles are resolved
 * through the owning ResolvedPlan. Writes go through getWorkItem(true), which first connects the
 * working copy locally for writing; startWriteTracking and endWriteTracking nest around edits, and
 * removeWriteAbility keeps write access while that nesting count is above zero. Open, in-progress
 * and resolved flags, parsed tags, the PlanDuration snapshot, the sequence value and the workflow
 * action are cached on the item. processWorkItemChangeEvent keeps those caches in step with work
 * item changes and reports each affected planning attribute to the plan's delta builder, while
 * subclasses supply relevance handling and the attribute map.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.internal.client.planchecker.PlanCheckReport;
import com.ibm.team.apt.internal.client.planchecker.PlanItemPlanCheckReport;
import com.ibm.team.apt.internal.client.testing.IPlanItemTestAccess;
import com.ibm.team.apt.internal.client.util.Tags;
import com.ibm.team.apt.internal.client.util.WorkItems;
import com.ibm.team.apt.internal.common.Timespan;
import com.ibm.team.apt.internal.common.duration.PlanDuration;
import com.ibm.team.apt.internal.common.util.Dates;
import com.ibm.team.apt.internal.common.util.ItemList;
import com.ibm.team.feed.core.FeedManager;
import com.ibm.team.feed.core.model.Channel;
import com.ibm.team.feed.core.model.NewsItem;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.foundation.rcp.core.IReadStateTracker;
import com.ibm.team.foundation.rcp.core.readstate.ReadStateChangeEvent;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Auditable;
import com.ibm.team.repository.common.util.CollatorCache;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.WorkflowUtilities;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Represents a plan item, e.g. a work item of a plan.
 */
@SuppressWarnings("restriction")
public abstract class PlanItem extends PlanElement implements IScheduleItem {
	
    /**
     * Planning attribute identifiers for plan items; processWorkItemChangeEvent and the setters'
     * callers use them as the attribute keys in delta builder notifications.
     */
    public static final IPlanningAttributeIdentifier ID = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.id");
    public static final IPlanningAttributeIdentifier ITEM_TYPE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.itemType");
    public static final IPlanningAttributeIdentifier DESCRIPTION = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.description");
    public static final IPlanningAttributeIdentifier CREATOR = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.creator");
    public static final IPlanningAttributeIdentifier CATEGORY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.filedAgainst");
    public static final IPlanningAttributeIdentifier TARGET = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.plannedFor");
    public static final IPlanningAttributeIdentifier TIMELINE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.timeline");
    public static final IPlanningAttributeIdentifier PRIMARY_TAG = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.primaryTag");
    public static final IPlanningAttributeIdentifier TAGS = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.tags");
    public static final IPlanningAttributeIdentifier STATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.state");
    public static final IPlanningAttributeIdentifier WORKFLOW_ACTION = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.workflowAction");
    public static final IPlanningAttributeIdentifier PRIORITY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.priority");
    public static final IPlanningAttributeIdentifier SEVERITY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.severity");
    public static final IPlanningAttributeIdentifier COMPLEXITY = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.complexity");
    public static final IPlanningAttributeIdentifier ESTIMATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.estimate");
    public static final IPlanningAttributeIdentifier EFFORT = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.effort");
    public static final IPlanningAttributeIdentifier MINIMAL_ESTIMATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.minimalEstimate");
    public static final IPlanningAttributeIdentifier MAXIMAL_ESTIMATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.maximalEstimate");
    public static final IPlanningAttributeIdentifier ORIGINAL_ESTIMATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.originalEstimate");
    public static final IPlanningAttributeIdentifier CORRECTED_ESTIMATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.correctedEstimate");
    public static final IPlanningAttributeIdentifier TIMESPENT = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.timeSpent");
    /**
     * Still used by processWorkItemChangeEvent as the key for PlanDuration deltas, even though it
     * is deprecated.
     */
    @Deprecated
    public static final IPlanningAttributeIdentifier DURATION = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.duration");
    public static final IPlanningAttributeIdentifier DUE_DATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.dueDate");
    public static final IPlanningAttributeIdentifier RESOLUTION_DATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.resolutionDate");
    public static final IPlanningAttributeIdentifier CREATION_DATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.creationDate");
    public static final IPlanningAttributeIdentifier DRAFT_ITEM = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.draftItem");
    public static final IPlanningAttributeIdentifier AUXILIARY_ITEM = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.auxiliaryItem");
    public static final IPlanningAttributeIdentifier PARENT = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.parent");
    public static final IPlanningAttributeIdentifier MARKED_READ = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.markedRead");
    public static final IPlanningAttributeIdentifier NEW_ITEM = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.newItem");
    public static final IPlanningAttributeIdentifier NEW_RANKING = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.newRanking");
    public static final IPlanningAttributeIdentifier TEAM_MEMBER_AREA = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.teamMemberArea");
    public static final IPlanningAttributeIdentifier CONSTRAINT_DATE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.constraintDate");
    public static final IPlanningAttributeIdentifier CONSTRAINT_TYPE = PlanningAttributeIdentifier.create("com.ibm.team.apt.attribute.planitem.constraintType");

	/**
	 * Guards the transition between read-only and writeable, so connectLocal and disconnect are
	 * not run twice for the same item.
	 */
	private final Object fWriteableLock = new Object();
	/**
	 * Volatile so isWriteable and isDirty can read it without taking fWriteableLock; it is only
	 * changed inside that lock.
	 */
	private volatile boolean fIsWriteable;
	/**
	 * Nesting depth of startWriteTracking calls; while it is non-zero, removeWriteAbility returns
	 * without disconnecting.
	 */
	private final AtomicInteger fWriteTrackingCount = new AtomicInteger();

	protected ResolvedPlan fPlan;
	protected PlanElement fParent;
	protected 	SequenceValue fSequenceValue;
	
	private final WorkItemWorkingCopy fWorkingCopy;

	protected final UUID fWorkItemId;

	protected PlanDuration fDuration;
	protected Boolean fIsOpen;
	protected Boolean fIsInProgress;
	protected Boolean fIsResolved;
	/**
	 * Guards fParsedTags and every read-modify-write of the tags string, so a toggle or primary
	 * tag change works on a consistent parsed list.
	 */
	protected Object fTagsLock = new Object();
	/**
	 * Lazily parsed tag list; null means not parsed yet. It is rebuilt only by ensureTagsParsed
	 * after parseTags clears it during a tags change event.
	 */
	protected List<String> fParsedTags;
	protected IPriority fPriority;
	protected ISeverity fSeverity;
	/**
	 * Collects every planning attribute that processWorkItemChangeEvent has reported as changed,
	 * including PRIMARY_TAG.
	 */
	protected final Set<IPlanningAttributeIdentifier> fChangedAttributes;

	private Identifier<IWorkflowAction> fWorkflowAction;
	
	/**
	 * The plan must be non-null, and fPlan must be assigned before isResolved is evaluated for the
	 * PlanDuration, because isResolved asks fPlan.isClosed(this). The working copy must also be
	 * set before readSequenceValue reads the stored value through getWorkItem(false).
	 */
	public PlanItem(WorkItemWorkingCopy wc, ResolvedPlan plan, PlanElement parent) {
		Assert.isNotNull(plan);
		fPlan = plan;
		fParent = parent;
		fWorkingCopy = wc;
		fWorkItemId = wc.getWorkItem().getItemId();
		WorkItem workItem = (WorkItem) fWorkingCopy.getWorkItem();
		fDuration = new PlanDuration(workItem.getDuration(),workItem.getCorrectedEstimate(),workItem.getTimeSpent(),isResolved());
		fChangedAttributes = new HashSet<IPlanningAttributeIdentifier>();
		// The cached workflow action is taken from the working copy once here; afterwards only
		// internalSetWorkflowAction replaces it.
		fWorkflowAction = wc.getWorkflowAction() == null ? null : Identifier.create(IWorkflowAction.class, wc.getWorkflowAction());
		readSequenceValue();
	}

	/**
	 * Connected means the working copy currently has a work item; getWorkItemHandle returns null
	 * in the opposite case.
	 */
	public boolean isConnected() {
		if(getWorkItem(false) != null) {
			return true;
		}
		return false;
	}
	
	public IWorkItemHandle getWorkItemHandle() {
		IWorkItem workItem = getWorkItem(false);
		return (IWorkItemHandle) (workItem !=null ? workItem.getItemHandle() : null);
	}
	
	/**
	 * With writeable true this has the side effect of connecting the working copy for writing, so
	 * plain reads should pass false.
	 */
	public IWorkItem getWorkItem(boolean writeable) {
		return getWorkItemWorkingCopy(writeable).getWorkItem();
	}
	
	WorkItemWorkingCopy getWorkItemWorkingCopy(boolean writeable) {
		if (writeable)
			ensureWriteable();
		return fWorkingCopy;
	}

	boolean isWriteable() {
		return fIsWriteable;
	}

	/**
	 * Double-checked under fWriteableLock. It connects the work item locally with the plan's work
	 * item profile, and if connectLocal returns false, Assert.isTrue throws before the flag is
	 * set. The subclass hook runs while the lock is held.
	 */
	void ensureWriteable() {
		synchronized(fWriteableLock) {
			if(!isWriteable()) {
				IWorkItemWorkingCopyManager workingCopyManager = fPlan.getWorkingCopyManager(false);
				boolean success = workingCopyManager.connectLocal(getWorkItemHandle(), getPlan().getWorkItemProfile());
				Assert.isTrue(success);
				fIsWriteable =true;
				handleWriteableStateChanged(true);
			}
		}
	}

	/**
	 * Does nothing when the item is not writeable or a write-tracking scope is still open. A dirty
	 * copy is reverted when forceRevert is set or when no other write connection holds it, so
	 * another client's pending edits are kept unless a revert is forced. The item is then always
	 * disconnected. Example: dirty, forceRevert false, other connection present → disconnect only.
	 */
	void removeWriteAbility(boolean forceRevert) {
		synchronized(fWriteableLock) {
			if(!isWriteable() || fWriteTrackingCount.get() != 0) {
				return;
			}

			IWorkItemHandle workItemHandle = getWorkItemHandle();
			if(workItemHandle != null) {
				IWorkItemWorkingCopyManager workingCopyManager = fPlan.getWorkingCopyManager(false);
				WorkItemWorkingCopyImpl workingCopy = (WorkItemWorkingCopyImpl) getWorkItemWorkingCopy(false);
				fIsWriteable = false;
				if(workingCopy.isDirty() && (forceRevert || !workingCopy.hasOtherWriteConnection(workingCopyManager))) {
					workingCopyManager.revert(workItemHandle);
				}
				workingCopyManager.disconnect(workItemHandle);
				handleWriteableStateChanged(false);
			}
		}
	}
	
	/**
	 * Only the first call on a read-only item does anything: it connects for writing and, if the
	 * copy is already dirty at that point, reports the DIRTY change from false to true. Later
	 * calls return early because the item is writeable.
	 */
	public void modified() {
		if(isWriteable()) {
			return;
		}
		ensureWriteable();
		if (isDirty()) {
			try {
				PlanDeltaBuilder deltaBuilder = getPlan().connectDeltaBuilder();
				deltaBuilder.changed(this, DIRTY, false, true);
			} finally {
				getPlan().disconnectDeltaBuilder();
			}
		}
	}
	
	/**
	 * Counts the scope even when the plan is not connected, so each call must be paired with
	 * endWriteTracking; write access is only acquired when the plan is connected.
	 */
	public void startWriteTracking() {
		fWriteTrackingCount.incrementAndGet();
		if (fPlan.isConnected()) {
			ensureWriteable();
		}
	}

	/**
	 * When the outermost scope closes on a connected plan, write access is dropped only if nothing
	 * was changed. A dirty item stays connected until a save or revert.
	 */
	public void endWriteTracking() {
		if (fWriteTrackingCount.decrementAndGet() == 0 && fPlan.isConnected()) {
			if (!isDirty()) {
				removeWriteAbility(false);
			}
		}
	}

	/**
	 * Hook for subclasses; called with fWriteableLock held after each switch between writeable and
	 * read-only.
	 */
	protected void handleWriteableStateChanged(boolean isWriteable) {
	}

	public UUID getWorkItemId() {
		return fWorkItemId;
	}
	
	public int getId() {
		return getWorkItem(false).getId();
	}

	/**
	 * A read-only item is never dirty, even if the underlying working copy reports changes from
	 * another connection.
	 */
	public boolean isDirty() {
		if(isWriteable() && getWorkItemWorkingCopy(false).isDirty()) {
			return true;
		}
		return false;
	}

	/**
	 * An item whose working copy has no predecessor state is treated as a draft, that is, not yet
	 * saved.
	 */
	public boolean isDraftItem() {
		if(((Auditable) getWorkItem(false)).getWorkingCopyPredecessor() == null) {
			return true;
		}
		return false;
	}
	
	public IWorkflowInfo getWorkflowInfo() {
		return WorkflowUtilities.findCachedWorkflowInfo(getWorkItem(false));
	}
	
	public void setItemType(String type) {
		getWorkItem(true).setWorkItemType(type);
	}
	
	public IWorkItemType getItemType() {
		return fPlan.getResolvedWorkItemType(getWorkItem(false).getWorkItemType());
	}

	
	public String getSummary() {
		return getHTMLSummary().getXMLText();
	}

	public XMLString getHTMLSummary() {
		return getWorkItem(false).getHTMLSummary();
	}
	
	public void setSummary(String summary) {
		setHTMLSummary(XMLString.createFromXMLText(summary));
	}
	
	public void setHTMLSummary(XMLString summary) {
		getWorkItem(true).setHTMLSummary(summary);
	}
	
	public String getDescription() {
		return getHTMLDescription().getXMLText();
	}

	public XMLString getHTMLDescription() {
		return getWorkItem(false).getHTMLDescription();
	}
	
	public void setDescription(String description) {
		setHTMLDescription(XMLString.createFromXMLText(description));
	}
	
	public void setHTMLDescription(XMLString description) {
		getWorkItem(true).setHTMLDescription(description);
	}
	
	public IContributor getOwner() {
		IContributorHandle handle = getWorkItem(false).getOwner();
		return fPlan.getResolvedContributor(handle);
	}
	
	public IContributorHandle getOwnerHandle() {
		return getWorkItem(false).getOwner();
	}
	
	public IContributor getCreator() {
		IContributorHandle handle = getWorkItem(false).getCreator();
		return fPlan.getResolvedContributor(handle);
	}
	
	/**
	 * For saved items, the base state's modification date wins over the working copy's. Drafts, or
	 * a base state without a date, fall back to the working copy's own work item.
	 */
	public Date getModificationDate() {
		Date modified = null;
		WorkItemWorkingCopyImpl workigCopy = (WorkItemWorkingCopyImpl) getWorkItemWorkingCopy(false);
		if(workigCopy != null) {
			if(!isDraftItem() && workigCopy.getBaseState() != null) {
				modified = workigCopy.getBaseState().modified();
			}
			if(modified == null) {
				modified = workigCopy.getWorkItem().modified();
			}
		}
		return modified;
	}

	public Timestamp getResolutionDate() {
		return getWorkItem(false).getResolutionDate();
	}
	
	public Timestamp getCreationDate() {
		return getWorkItem(false).getCreationDate();
	}

	/**
	 * The owner must not be null. It is registered with the plan's resolved contributors before
	 * its handle is written, and the write makes the item writeable.
	 */
	public void setOwner(IContributor owner) {
		fPlan.addResolvedOwner(owner);
		getWorkItem(true).setOwner((IContributorHandle) owner.getItemHandle());
	}

	/**
	 * Writes the action string to the working copy only; the value returned by getWorkflowAction
	 * is not changed here.
	 */
	public void setWorkflowAction(Identifier<IWorkflowAction> action) {
		WorkItemWorkingCopy workItem = getWorkItemWorkingCopy(true);
		if(action == null) {
			workItem.setWorkflowAction((String) null);
		} else {
			workItem.setWorkflowAction(action.getStringIdentifier());
		}
	}
	
	/**
	 * Updates only the cached action returned by getWorkflowAction; it does not touch the working
	 * copy.
	 */
	void internalSetWorkflowAction(Identifier<IWorkflowAction> action) {
		fWorkflowAction =action;
	}
	
	public Identifier<IWorkflowAction> getWorkflowAction() {
		return fWorkflowAction;
	}

	public ICategory getCategory() {
		ICategoryHandle handle = getWorkItem(false).getCategory();
		return fPlan.getResolvedCategory(handle);
	}

	public ICategoryHandle getCategoryHandle() {
		return getWorkItem(false).getCategory();
	}
	
	public void setCategory(ICategory category) {
		fPlan.addResolvedCategory(category);
		getWorkItem(true).setCategory(category);
	}
	
	/**
	 * A work item without a planned-for iteration yields null instead of a plan lookup.
	 */
	public IIteration getTarget() {
		IIterationHandle handle = getWorkItem(false).getTarget();
		if(handle == null) {
			return null;
		}
		return fPlan.getResolvedIteration(handle);
	}

	/**
	 * Derives the timeline from the target iteration's development line, so an unplanned item has
	 * no timeline.
	 */
	public IDevelopmentLine getTimeline() {
		IIteration target = getTarget();
		if (target == null) {
			return null;
		}
		return fPlan.getResolvedDevelopmentLine(target.getDevelopmentLine());
	}
	
	public IIterationHandle getTargetHandle() {
		return getWorkItem(false).getTarget();
	}

	/**
	 * Null clears the target; only a non-null iteration is registered with the plan.
	 */
	public void setTarget(IIteration target) {
		if(target != null) {
			fPlan.addResolvedIteration(target);
		}
		getWorkItem(true).setTarget(target);
	}
	
	public abstract ItemList<IIteration> getRelatedIterations();

	/**
	 * Returns a fresh array, so callers cannot alter the cached parsed list.
	 */
	public String[] getTags() {
		synchronized(fTagsLock) {
			ensureTagsParsed();
			return fParsedTags.toArray(new String[fParsedTags.size()]);
		}
	}

	/**
	 * Writes the printed tag string only; the cached parsed list is refreshed when the resulting
	 * tags change event reaches processWorkItemChangeEvent.
	 */
	public void setTags(String[] tags) {
		synchronized(fTagsLock) {
			getWorkItem(true).setTags(Tags.printTags(Arrays.asList(tags)));
		}
	}

	public boolean hasTag(String tag) {
		synchronized(fTagsLock) {
			ensureTagsParsed();
			return fParsedTags.contains(tag);
		}
	}

	/**
	 * Works on a copy of the parsed list, so the cache stays untouched until the change event
	 * re-parses. List.remove drops the first matching entry.
	 */
	public void toggleTag(String tag) {
		synchronized(fTagsLock) {
			ensureTagsParsed();
			List<String> newTags = new ArrayList<String>(fParsedTags);
			if(fParsedTags.contains(tag)) {
				newTags.remove(tag);
			} else {
				newTags.add(tag);
			}
			setTags(newTags.toArray(new String[newTags.size()]));
		}
	}

	/**
	 * The first parsed tag is the primary one; with no tags, Tags.NO_TAGS is returned.
	 */
	public String getPrimaryTag() {
		synchronized(fTagsLock) {
			ensureTagsParsed();
			return fParsedTags.size() > 0 ? fParsedTags.get(0) : Tags.NO_TAGS;
		}
	}
	
	/**
	 * The NO_TAGS check uses collator equality rather than String.equals. Example: tags [a, b];
	 * setting "c" gives [c, b], setting NO_TAGS gives [b]; with no tags, NO_TAGS leaves the list
	 * empty and "c" gives [c].
	 */
	public void setPrimaryTag(String tag) {
		synchronized(fTagsLock) {
			boolean isNoTag = CollatorCache.getInstance().equals(Tags.NO_TAGS, tag);
			ensureTagsParsed();
			List<String> newTags = new ArrayList<String>(fParsedTags);
			if(newTags.size() > 0) {
				if(isNoTag) {
					newTags.remove(0);
				} else {
					newTags.set(0, tag);
				}
			} else {
				if(!isNoTag) {
					newTags.add(tag);
				}
			}
			setTags(newTags.toArray(new String[newTags.size()]));
		}
	}

	/**
	 * May be null; schedule, getScheduledTime and markAsNewItem then do nothing or return null.
	 */
	public ItemSequenceManager getSequenceManager() {
		return fPlan.getItemSequenceManager(this);
	}
	
	public Timespan getScheduledTime() {
		ItemSequenceManager sequenceManager = getSequenceManager();
		return sequenceManager != null ? sequenceManager.getScheduledTime(this) : null;
	}

	public void schedule(PlanItem before, PlanItem after) {
		ItemSequenceManager sequenceManager = getSequenceManager();
		if(sequenceManager != null) {
			sequenceManager.schedule(this, before, after);
		}
	}

	public void schedule(Date when) {
		ItemSequenceManager sequenceManager = getSequenceManager();
		if(sequenceManager != null) {
			sequenceManager.schedule(this, when);
		}
	}

	public PlanDuration getDuration() {
		return fDuration;
	}

	/**
	 * Routes a single duration by state: a resolved item records it as time spent, an unresolved
	 * one as its estimate.
	 */
	public void setDuration(Duration duration) {
		if(isResolved()) {
			setTimeSpent(duration);
		} else {
			setEstimate(duration);
		}
	}

	/**
	 * Uses the cached PlanDuration to decide whether a corrected estimate exists, then reads the
	 * chosen value from the work item.
	 */
	public Duration getEstimate() {
		return isEstimateCorrected() ? getCorrectedEstimate() :	getOriginalEstimate();
	}

	/**
	 * The plan's estimate mode picks the figure: remaining time in TimeRemaining mode, otherwise
	 * time spent, both taken from the cached PlanDuration.
	 */
	public Duration getEffort() {
		if(getPlan().getDurationSupport().getEstimateMode() == EstimateMode.TimeRemaining) {
			return new Duration(getDuration().getTimeRemainingDuration());
		} else {
			return new Duration(getDuration().getTimeSpentDuration());
		}
	}

    /**
     * Reads the PlanDuration snapshot, which is refreshed only when a duration, estimate, time
     * spent or resolved-state change is processed.
     */
    public boolean isEstimateCorrected() {
		return fDuration.isOriginalEstimateFixed();
	}

	/**
	 * An unspecified duration clears both the original and the corrected estimate. Otherwise, once
	 * the cached original estimate is specified, the value goes to the corrected estimate; before
	 * that it becomes the original estimate. Example: original 4h, set 6h → corrected 6h and
	 * original stays 4h.
	 */
	public void setEstimate(Duration duration) {
		WorkItem workItem = (WorkItem) getWorkItem(true);
		if(!duration.isSpecified()) {
			workItem.setDuration(Duration.UNSPECIFIED.longValue());
			workItem.setCorrectedEstimate(Duration.UNSPECIFIED.longValue());
		} else {
			IDuration originalEstimate = fDuration.getOriginalEstimate();
			if(originalEstimate != null && originalEstimate.isSpecified()) {
				workItem.setCorrectedEstimate(duration.longValue());
			} else {
				workItem.setDuration(duration.longValue());
			}
		}
	}

	/**
	 * The plan's duration support decides which work item field holds the value, given the current
	 * resolved state.
	 */
	public void setEffort(Duration effort) {
		getPlan().getDurationSupport().setCurrentDuration(getWorkItem(true), isResolved(), effort.longValue());
	}

 	/**
 	 * Get the original estimate value. 
 	 * May return {@link Duration#UNSPECIFIED}.
 	 * 
 	 * @return the original estimate value or {@link Duration#UNSPECIFIED}
 	 */
	public Duration getOriginalEstimate() {
		return new Duration(getWorkItem(false).getDuration());
	}

	/**
 	 * Set the original estimate value 
 	 * 
 	 * @param duration the estimate value
 	 */
	public void setOriginalEstimate(Duration duration) {
		// Once a corrected estimate exists, the original estimate is frozen and this throws
		// IllegalStateException.
		if(isEstimateCorrected()) {
			throw new IllegalStateException("Can't change original estimate anymore");
		}
		getWorkItem(true).setDuration(duration.longValue());
	}
	
	/**
 	 * Get the corrected estimate value. 
 	 * May return {@link Duration#UNSPECIFIED}.
 	 * 
 	 * @return the corrected estimate value or {@link Duration#UNSPECIFIED}
 	 */
	public Duration getCorrectedEstimate() {
		return new Duration(((WorkItem) getWorkItem(false)).getCorrectedEstimate());
	}

	/**
	 * Writes the corrected estimate directly, without the original-estimate check that setEstimate
	 * does.
	 */
	public void setCorrectedEstimate(Duration duration) {
		WorkItem workItem = (WorkItem) getWorkItem(true);
		workItem.setCorrectedEstimate(duration.longValue());
	}

	/**
	 * Get the time spent value. Will return {@link Duration#UNSPECIFIED} if not specified.
	 * @return the time spent value or {@link Duration#UNSPECIFIED}
	 */
 	public Duration getTimeSpent() {
		return new Duration(((WorkItem) getWorkItem(false)).getTimeSpent());
	}

	public void setTimeSpent(Duration duration) {
		((WorkItem) getWorkItem(true)).setTimeSpent(duration.longValue());
	}
	
	public Timestamp getDueDate() {
		return getWorkItem(false).getDueDate();
	}

	public void setDueDate(Timestamp dueDate) {
		getWorkItem(true).setDueDate(dueDate);
	}
	
	/**
	 * Items without a read state tracker count as read.
	 */
	public boolean isMarkedRead() {
		IReadStateTracker readStateTracker = getReadStateTracker();
		return readStateTracker != null ? readStateTracker.isMarkedRead() : true;
	}

	public void markRead() {
		IReadStateTracker readStateTracker = getReadStateTracker();
		if (readStateTracker != null) {
			readStateTracker.markRead();
		}
	}

	public void markUnread() {
		IReadStateTracker readStateTracker = getReadStateTracker();
		if (readStateTracker != null) {
			readStateTracker.markUnread();
		}
	}

	/**
	 * Not new when it is resolved and already saved, or when its sequence value is no longer NEW.
	 * Example: a resolved draft with a NEW sequence value is still new.
	 */
	public boolean isNewItem() {
		if ((isResolved() && ! isDraftItem()) || !getSequenceValue().isNew()) {
			return false;
		}
		return true;
	}
	
	/**
	 * Unscheduling is how the new flag is set; the sequence manager receives the inverse of the
	 * requested flag. Without a sequence manager nothing happens.
	 */
	public void markAsNewItem(boolean isNewItem) {
		ItemSequenceManager sequenceManager = getSequenceManager();
		if(sequenceManager != null) {
			sequenceManager.unschedule(this, !isNewItem);
		}
	}

	/**
	 * Computed once from the plan and cached until resetCachedState runs after resolve, reopen or
	 * a state change event.
	 */
	public boolean isOpen() {
		if(fIsOpen == null) {
			fIsOpen = fPlan.isOpen(this) ? Boolean.TRUE : Boolean.FALSE;
		}
		return fIsOpen;
	}

	public boolean isInProgress() {
		if(fIsInProgress == null) {
			fIsInProgress = fPlan.isInProgress(this) ? Boolean.TRUE : Boolean.FALSE;
		}
		return fIsInProgress;
	}
	
	public boolean isResolved() {
		if(fIsResolved == null) {
			fIsResolved = fPlan.isClosed(this) ? Boolean.TRUE : Boolean.FALSE;
		}
		return fIsResolved;
	}

	/**
	 * Auxiliary items never count as open, whatever their state.
	 */
	public boolean countAsOpen() {
		if (isAuxiliaryPlanItem()) {
			return false;
		}
		if (isOpen() || isInProgress()) {
			return true;
		}
		return false;
	}

	/**
	 * If not exactly the primary plan item of this item, the handled item is
	 * usually used to help to resolve this item.
	 * 
	 * @return <code>false</code> if the state of this item should not be used
	 *         for counting
	 */
	public boolean countAsResolved() {
		if (isAuxiliaryPlanItem()) {
			return false;
		}
		return isResolved();
	}

	public Identifier<IState> getState() {
		return getWorkItem(false).getState2();
	}

	/**
	 * Without workflow info or a resolve action, the working copy's workflow action is set to
	 * null. The cached open and resolved flags are cleared afterwards so the next query asks the
	 * plan again.
	 */
	public void resolve() {
		String resolveAction = null;
		IWorkflowInfo workflowInfo = getWorkflowInfo();
		if (workflowInfo != null) {
			Identifier<IWorkflowAction> resolveActionId = workflowInfo.getResolveActionId();
			if (resolveActionId != null) {
				resolveAction = resolveActionId.getStringIdentifier();
			}
		}
		getWorkItemWorkingCopy(true).setWorkflowAction(resolveAction);

		//to assure that caching of data regarding resolved state is reset
		resetCachedState();
	}
	
	/**
	 * Mirrors resolve with the reopen action; a null action is written when the workflow has none.
	 */
	public void reopen() {
		String reopenAction = null;
		IWorkflowInfo workflowInfo = getWorkflowInfo();
		if (workflowInfo != null) {
			Identifier<IWorkflowAction> reopenActionId = workflowInfo.getReopenActionId();
			if (reopenActionId != null) {
				reopenAction = reopenActionId.getStringIdentifier();
			}
		}
		getWorkItemWorkingCopy(true).setWorkflowAction(reopenAction);

		//to assure that caching of data regarding resolved state is reset
		resetCachedState();
	}
	
	public boolean isGroupItem() {
		return hasChildren();
	}
	
	public abstract boolean canHaveChildren();

	public abstract boolean isAuxiliaryPlanItem();

	public abstract boolean isPrimaryPlanItem();
	
	public List<String> getAuxiliaryPlanItemReasons(IProgressMonitor monitor) throws TeamRepositoryException {
		return getPlan().getUnrelevantWorkItemReasons(getWorkItem(false), monitor);
	}

	public abstract boolean isProgressPlanItem();
	
	public abstract boolean isTopLevelPlanItem();
	
	/**
	 * Forces a revert of local changes, unless a write-tracking scope is still open, in which case
	 * nothing happens.
	 */
	public void revert() {
		removeWriteAbility(true);
	}
	
	public ResolvedPlan getPlan() {
		return fPlan;
	}

	public PlanItemPlanCheckReport getPlanCheckReport() {
		final PlanCheckReport checkerReport = fPlan.getPlanCheckReport();
		return checkerReport != null ? checkerReport.getReport(this) : null;
	}

	public PlanElement getParent() {
		return fParent;
	}

	protected void doChildAdded(PlanElement parent, PlanElement child) {
		fPlan.doChildAdded(parent, child);
	}

	protected void doChildRemoved(PlanElement parent, PlanElement child) {
		fPlan.doChildRemoved(parent, child);
	}

	/**
	 * A root item without a parent cannot be moved and throws IllegalStateException. Moving to the
	 * current parent, compared by identity, is a no-op. aboutToMove must precede the child list
	 * changes and moved must follow them, and the builder is released even if one of them throws.
	 */
	public void moveTo(PlanElement newParent) {
		PlanElement parent = getParent();
		if(parent == null) {
			throw new IllegalStateException();
		} 
		if(newParent != fParent) {
			PlanDeltaBuilder builder = fPlan.connectDeltaBuilder();
			try {
				builder.aboutToMove(parent, newParent);
				parent.removeChild(this);
				fParent = newParent;
				newParent.addChild(this);
				builder.moved();
			} finally {
				fPlan.disconnectDeltaBuilder();
			}
		}
	}

	/**
	 * Adapter requests return the read-only work item and working copy, so adapting never makes
	 * the item writeable.
	 */
	public Object getAdapter(Class adapter) {
		if(IWorkItem.class.equals(adapter)) {
			return getWorkItem(false);
		} else if(WorkItemWorkingCopy.class.equals(adapter)) {
			return getWorkItemWorkingCopy(false);
		} else {
			return super.getAdapter(adapter);
		}
	}

	@Deprecated 
	public IPlanningAttribute getPlanningAttribute(String workItemAttributeId) {
		return getPlan().findAttribute(getRelevantAttributes().get(workItemAttributeId));
	}
	
	protected abstract void doProcessWorkItemChangeEvent(PlanDeltaBuilder builder, WorkItemChangeEvent event);
	protected abstract void doHandleWorkItemBecomesIrrelevant(PlanDeltaBuilder builder, WorkItemChangeEvent event);

	protected abstract Map<String, IPlanningAttributeIdentifier> getRelevantAttributes();
	
	/**
	 * Equality requires the exact same runtime class and the same work item id, so two different
	 * subclasses wrapping one work item are not equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj) {
			return true;
		} else if(obj == null || !getClass().equals(obj.getClass())) {
			return false;
		}
		return fWorkItemId.equals(((PlanItem) obj).fWorkItemId);
	}
	
	@Override
	public int hashCode() {
		return fWorkItemId.hashCode();
	}

	/**
	 * Saved items are adapted through their base state so read state follows the repository
	 * version; drafts, or a missing base state, use the working copy's item. The result may be
	 * null.
	 */
	protected IReadStateTracker getReadStateTracker() {
		IWorkItem workItem = null;
		if (!isDraftItem()) {
			workItem = ((WorkItemWorkingCopyImpl) getWorkItemWorkingCopy(false)).getBaseState();
		}
		if (workItem == null) {
			workItem = getWorkItem(false);
		}
		return (IReadStateTracker) Adapters.getAdapter(workItem, IReadStateTracker.class);
	}

	/**
	 * Returns the news items for this plan item.
	 *
	 * @return the news items for this plan item.
	 */
	public Collection<NewsItem> getNewsItems() {

		// Sorted by publish date, then by collated title. Distinct items with the same date and
		// title compare as 0, so the set keeps only the first of them.
		Set<NewsItem> result = new TreeSet<NewsItem>(new Comparator<NewsItem>() {
			public int compare(NewsItem o1, NewsItem o2) {
				if(o1.equals(o2)) {
					return 0;
				}
				
				int result = Dates.compareTo(o1.getPublishDate(), o2.getPublishDate());
				if(result == 0) {
					result = CollatorCache.getInstance().compare(o1.getTitle(), o2.getTitle());
				}
				return result;
			}});
		// Scans every news item of every feed channel and keeps those whose item id attribute
		// equals this work item's UUID string.
		for (Channel channel : FeedManager.getDefault().getChannels()) {
			for (NewsItem newsItem : channel.getAllItems()) {
				String newsWorkItemId = newsItem.getCustomAttribute("http://www.ibm.com/jazz/0.1.0/syndication", "itemId");
				if (getWorkItemId().getUuidValue().equals(newsWorkItemId)) {
					result.add(newsItem);
				}
			}
		}

		return result;
	}

	/**
	 * Clearing to null makes isOpen, isInProgress and isResolved query the plan again on their
	 * next call.
	 */
	protected void resetCachedState() {
		fIsOpen = null;
		fIsInProgress = null;
		fIsResolved = null;
	}
	
	/**
	 * An item with no stored sequence value reports SequenceValue.NEW.
	 */
	public SequenceValue getSequenceValue() {
		return fSequenceValue != null ? fSequenceValue : SequenceValue.NEW;
	}

	/**
	 * Without saving, only the in-memory value changes. With saving, a SEQUENCE_VALUE delta is
	 * reported, the value is written into the work item, which makes it writeable, and the plan is
	 * marked dirty.
	 */
	void setSequenceValue(SequenceValue sequenceValue, boolean saveSequenceValue) {
		fSequenceValue = sequenceValue;
		if(saveSequenceValue) {
			PlanDeltaBuilder builder = getPlan().connectDeltaBuilder();
			try {
				builder.changed(this, SEQUENCE_VALUE, null, null);
				writeSequenceValue();
				getPlan().markAsDirty();
			} finally {
				getPlan().disconnectDeltaBuilder();
			}
		}
	}

	/**
	 * Serialized against the resolved owner, the same owner that change events use to parse
	 * sequence values.
	 */
	void writeSequenceValue() {
		((WorkItem) getWorkItem(true)).setInternalSequenceValue(getSequenceValue().serializeSequenceValue(getOwner()));
	}

	/**
	 * Parses the stored sequence string against the owner handle; called from the constructor to
	 * seed fSequenceValue.
	 */
	void readSequenceValue() {
		fSequenceValue = (SequenceValue) SequenceValue.FACTORY.valueOf(((WorkItem) getWorkItem(false)).getInternalSequenceValue(), getOwnerHandle());
	}

	/**
	 * The builder is connected inside the try so disconnectDeltaBuilder always runs, including on
	 * the early return below.
	 */
	protected void processWorkItemChangeEvent(WorkItemChangeEvent event) {
		final ResolvedPlan resolvedPlan = getPlan();
		try {
			PlanDeltaBuilder builder = resolvedPlan.connectDeltaBuilder();

			// An item that no longer matches the plan's rules is handed to the subclass and
			// removed from sequencing first.
			if(!resolvedPlan.isRelevantForPlan(event.getWorkItem())) {
				doHandleWorkItemBecomesIrrelevant(builder, event);
				ItemSequenceManager sequenceManager = getSequenceManager();
				if(sequenceManager != null) {
					sequenceManager.itemRemoved(this);
				}
			}
			// If the plan has dropped this item, attribute deltas are skipped, but the finally
			// block still disconnects the builder.
			if(resolvedPlan.getPlanItem(getWorkItemHandle()) == null) {
				return;
			}

			final Map<String, IPlanningAttributeIdentifier> attributes = getRelevantAttributes();
			// For each relevant work item attribute with change details, raw old and new values
			// are turned into planning values before they are reported.
			for (Iterator<String> iter = attributes.keySet().iterator(); iter.hasNext();) {
				final String attribute = iter.next();
				IAdaptable details = event.getAttributeChangeDetails(attribute);
				if(details instanceof ChangeDetails) {
					final ChangeDetails changeDetails = (ChangeDetails) details;
					IPlanningAttributeIdentifier planAttribute = (IPlanningAttributeIdentifier) attributes.get(attribute);
					// Estimate and time-spent changes arrive as longs and are wrapped as Duration.
					if(ORIGINAL_ESTIMATE.equals(planAttribute) ||
							CORRECTED_ESTIMATE.equals(planAttribute) ||
							TIMESPENT.equals(planAttribute)) {
						final Duration oldValue = new Duration((Long) changeDetails.getOldValue());
						final Duration newValue = new Duration((Long) changeDetails.getNewValue());
						builder.changed(this, planAttribute, oldValue, newValue);
						// ESTIMATE also changes when the corrected estimate changes, or when the
						// original changes while no corrected estimate is set. Example: original
						// 2h to 3h with corrected unspecified → ESTIMATE reported as 2h to 3h.
						if((ORIGINAL_ESTIMATE.equals(planAttribute) && !getCorrectedEstimate().isSpecified()) 
								|| CORRECTED_ESTIMATE.equals(planAttribute)) {
							builder.changed(this, ESTIMATE, oldValue, newValue);
						}
					} else if(OWNER.equals(planAttribute)) {
						// Handles in the change details are resolved through the plan so listeners
						// receive full items rather than handles.
						IContributor oldOwner = getPlan().getResolvedContributor((IContributorHandle) changeDetails.getOldValue());
						IContributor newOwner = getPlan().getResolvedContributor((IContributorHandle) changeDetails.getNewValue());
						builder.changed(this, planAttribute, oldOwner, newOwner);
					} else if(CATEGORY.equals(planAttribute)) {
						ICategory oldCategory = getPlan().getResolvedCategory((ICategoryHandle) changeDetails.getOldValue());
						ICategory newCategory = getPlan().getResolvedCategory((ICategoryHandle) changeDetails.getNewValue());
						builder.changed(this, planAttribute, oldCategory, newCategory);
					} else if(TARGET.equals(planAttribute)) {
						IIteration oldTarget = getPlan().getResolvedIteration((IIterationHandle) changeDetails.getOldValue());
						IIteration newTarget = getPlan().getResolvedIteration((IIterationHandle) changeDetails.getNewValue());
						builder.changed(this, planAttribute, oldTarget, newTarget);					
					} else if(STATE.equals(planAttribute)) {
						builder.changed(this, planAttribute, 
							WorkItems.createState((String) changeDetails.getOldValue()), 
							WorkItems.createState((String) changeDetails.getNewValue()));
					} else {
						builder.changed(this, planAttribute, changeDetails.getOldValue(), changeDetails.getNewValue());
					}
					fChangedAttributes.add(planAttribute);
				}
			}

			// Registered change handlers each decide via acceptWorkItemChangeEvent whether they
			// process this event.
			final List<IWorkItemChangeHandler> handlers = getPlan().getAttributeRegistry().getAttributes(IWorkItemChangeHandler.class);
			for (IWorkItemChangeHandler handler : handlers ) {
				if(handler.acceptWorkItemChangeEvent(this, event)) {
					handler.handleWorkItemChangeEvent(this, builder, event);
				}
			}


			// handle specific attributes
			ChangeDetails changeDetails = null;

			// draft attribute
			changeDetails = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.ID_PROPERTY);
			// An id change away from -1 is reported as the item leaving the draft state.
			if (changeDetails != null && ((Integer) changeDetails.getOldValue()).intValue() == -1 && ((Integer) changeDetails.getNewValue()).intValue() != -1) {
				builder.changed(this, DRAFT_ITEM, Boolean.TRUE, Boolean.FALSE);
			}
			
			// tags and primary tag
			changeDetails = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.TAGS_PROPERTY);
			if (changeDetails != null) {
				// The primary tag is read before the forced re-parse, which refreshes the cache
				// from the new tags string. A delta is reported only if the first tag differs.
				String oldValue = getPrimaryTag();
				parseTags();
				String newValue = getPrimaryTag();
				if (!oldValue.equals(newValue)) {
					builder.changed(this, PRIMARY_TAG, oldValue, getPrimaryTag());
					fChangedAttributes.add(PRIMARY_TAG);
				}
			}

			// state
			boolean isResolvedStateChange = false;
			changeDetails = (ChangeDetails) event.getAttributeChangeDetails(IWorkItem.STATE_PROPERTY);
			if (changeDetails != null) {
				//make sure to reset cache regarding state
				resetCachedState();
				IWorkflowInfo wfInfo = getWorkflowInfo();
				if (wfInfo != null) {
					Identifier<IState> oldState = WorkItems.createState((String) changeDetails.getOldValue());
					Identifier<IState> newState = WorkItems.createState((String) changeDetails.getNewValue());
					if (oldState != null && newState != null) {
						// 2 is the state group of resolved states
						boolean wasResolved = wfInfo.stateGroupContains(2, oldState);
						boolean isResolved = wfInfo.stateGroupContains(2, newState);
						// Only a move into or out of the resolved group counts, and it forces the
						// PlanDuration to be rebuilt below, because the snapshot depends on the
						// resolved flag.
						if (wasResolved != isResolved) {
							builder.changed(this, IScheduleItem.RESOLVED, wasResolved, isResolved);
							isResolvedStateChange = true;
						}
					}
				}
			}

			// duration
			if(event.affects(WorkItem.DURATION_PROPERTY) ||
					event.affects(WorkItem.CORRECTED_ESTIMATE_PROPERTY) ||
					event.affects(WorkItem.TIME_SPENT_PROPERTY) || 
					isResolvedStateChange) {
				// Rebuilt from the live work item values; the cache is replaced and DURATION
				// reported only if the snapshot actually differs.
				final PlanDuration oldValue = fDuration;
				final long newOriginalEstimate = ((WorkItem) getWorkItem(false)).getDuration();
				final long newCorrectedEstimate = ((WorkItem) getWorkItem(false)).getCorrectedEstimate();
				final long newTimeSpentEstimate = ((WorkItem) getWorkItem(false)).getTimeSpent();
				final boolean newIsResolved = isResolved();
				final PlanDuration newValue = new PlanDuration(newOriginalEstimate, newCorrectedEstimate, newTimeSpentEstimate, newIsResolved);
				if(!oldValue.equals(newValue)) {
					fDuration = newValue;
					builder.changed(this, PlanItem.DURATION, oldValue, newValue);
				}
			}
			// Any owner change resets a stored sequence value to NEW. A stored value in the same
			// event's sequence property is applied just below and overrides this reset.
			if(event.affects(IWorkItem.OWNER_PROPERTY) && fSequenceValue != null) {
				SequenceValue oldValue = fSequenceValue;
				fSequenceValue = SequenceValue.NEW;
				builder.changed(this, PlanItem.SEQUENCE_VALUE, oldValue, SequenceValue.NEW);
			}
			if(event.affects(WorkItem.SEQUENCE_VALUE_PROPERTY)) {
				final ChangeDetails valueChange = (ChangeDetails) event.getAttributeChangeDetails(WorkItem.SEQUENCE_VALUE_PROPERTY);
				final SequenceValue oldValue = (SequenceValue) SequenceValue.FACTORY.valueOf((String) valueChange.getOldValue(), getOwner());
				final SequenceValue newValue = (SequenceValue) SequenceValue.FACTORY.valueOf((String) valueChange.getNewValue(), getOwner());
				if(!oldValue.equals(newValue)) {
					builder.changed(this, PlanItem.SEQUENCE_VALUE, oldValue, newValue);
				}
				// NEW_ITEM is reported only when exactly one of the old and new values is NEW.
				if(oldValue.isNew() ^ newValue.isNew()) {
					builder.changed(this, PlanItem.NEW_ITEM, oldValue.isNew(), newValue.isNew());
				}
				fSequenceValue = newValue;
			}
			
			// The subclass hook and the sequence manager run last, after the cached duration,
			// tags, state and sequence value are up to date.
			doProcessWorkItemChangeEvent(builder, event);
			ItemSequenceManager sequenceManager = getSequenceManager();
			if(sequenceManager != null) {
				sequenceManager.processWorkItemChangeEvent(this, event);
			}
		} finally {
			resolvedPlan.disconnectDeltaBuilder();
		}
	}

	protected void processReadStateChangeEvent(ReadStateChangeEvent event) {
		final ResolvedPlan resolvedPlan = getPlan();
		try {
			PlanDeltaBuilder builder = resolvedPlan.connectDeltaBuilder();
			// The previous read state is taken as the opposite of the new one.
			builder.changed(this, MARKED_READ, !event.isRead(), event.isRead());
		} finally {
			resolvedPlan.disconnectDeltaBuilder();
		}
	}

	/**
	 * Forces a fresh parse by dropping the cache first; used when the tags string changed.
	 */
	private void parseTags() {
		synchronized(fTagsLock) {
			fParsedTags = null;
			ensureTagsParsed();
		}
	}
	
	/**
	 * Lazy parse of the work item's tags string; callers already hold fTagsLock, and the lock is
	 * reentrant.
	 */
	private void ensureTagsParsed() {
		synchronized(fTagsLock) {
			if(fParsedTags == null) {
				fParsedTags = Tags.parseTags(getWorkItem(false).getTags());
			}
		}
	}

	/**
	 * Both accessors make the item writeable before returning.
	 */
	public IPlanItemTestAccess getTestingAccessor() {
		return new IPlanItemTestAccess() {

			public IWorkItem getWorkItem() {
				return PlanItem.this.getWorkItem(true);
			}

			public WorkItemWorkingCopy getWorkingCopy() {
				return PlanItem.this.getWorkItemWorkingCopy(true);
			}};
	}
}
