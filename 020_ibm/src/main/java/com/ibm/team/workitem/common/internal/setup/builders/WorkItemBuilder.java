package com.ibm.team.workitem.common.internal.setup.builders;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IAccessGroup;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.AbstractArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.rtc.common.internal.setup.builders.ContributorBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilder;
import com.ibm.team.rtc.common.internal.setup.builders.IArtifactBuilderContext;
import com.ibm.team.rtc.common.internal.setup.builders.ValueKey;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.model.impl.WorkItemImpl;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Builder for Work Items
 *
 */
public class WorkItemBuilder extends AbstractArtifactBuilder<IWorkItem> {
	/**
	 * Each key name is prefixed with this class name, so values stored by different builders do
	 * not collide.
	 */
	protected static final ValueKey<IProjectArea> PROJECT_AREA = new ValueKey<IProjectArea>(WorkItemBuilder.class.getName() + ".projectArea"); //$NON-NLS-1$
	protected static final ValueKey<UUID> CONTEXT = new ValueKey<UUID>(WorkItemBuilder.class.getName() + ".context"); //$NON-NLS-1$
	protected static final ValueKey<String> TYPE = new ValueKey<String>(WorkItemBuilder.class.getName() + ".stringType"); //$NON-NLS-1$
	protected static final ValueKey<Integer> ID = new ValueKey<Integer>(WorkItemBuilder.class.getName() + ".id"); //$NON-NLS-1$
	protected static final ValueKey<UUID> ITEM_ID = new ValueKey<UUID>(WorkItemBuilder.class.getName() + ".itemId"); //$NON-NLS-1$
	protected static final ValueKey<UUID> STATE_ID = new ValueKey<UUID>(WorkItemBuilder.class.getName() + ".stateId"); //$NON-NLS-1$
	protected static final ValueKey<Boolean> RESOLVED = new ValueKey<Boolean>(WorkItemBuilder.class.getName() + ".resolved"); //$NON-NLS-1$
	protected static final ValueKey<Boolean> IN_PROGRESS = new ValueKey<Boolean>(WorkItemBuilder.class.getName() + ".inProgress"); //$NON-NLS-1$
	protected static final ValueKey<XMLString> SUMMARY = new ValueKey<XMLString>(WorkItemBuilder.class.getName() + ".summary"); //$NON-NLS-1$
	protected static final ValueKey<XMLString> DESCRIPTION = new ValueKey<XMLString>(WorkItemBuilder.class.getName() + ".description"); //$NON-NLS-1$
	protected static final ValueKey<String> WORKFLOW_ACTION = new ValueKey<String>(WorkItemBuilder.class.getName() + ".workflowAction"); //$NON-NLS-1$
	protected static final ValueKey<Identifier<IState>> STATE = new ValueKey<Identifier<IState>>(WorkItemBuilder.class.getName() + ".state"); //$NON-NLS-1$
	protected static final ValueKey<Identifier<IResolution>> RESOLUTION = new ValueKey<Identifier<IResolution>>(WorkItemBuilder.class.getName() + ".resolution"); //$NON-NLS-1$
	protected static final ValueKey<ICategoryHandle> FILED_AGAINST = new ValueKey<ICategoryHandle>(WorkItemBuilder.class.getName() + ".category"); //$NON-NLS-1$
	protected static final ValueKey<IContributorHandle> OWNER = new ValueKey<IContributorHandle>(WorkItemBuilder.class.getName() + ".owner"); //$NON-NLS-1$
	protected static final ValueKey<IContributorHandle> CREATOR = new ValueKey<IContributorHandle>(WorkItemBuilder.class.getName() + ".creator"); //$NON-NLS-1$
	protected static final ValueKey<IContributorHandle> MODIFIED_BY = new ValueKey<IContributorHandle>(WorkItemBuilder.class.getName() + ".modifiedBy"); //$NON-NLS-1$
	protected static final ValueKey<List<IContributorHandle>> SUBSCRIBERS = new ValueKey<List<IContributorHandle>>(WorkItemBuilder.class.getName() + ".subscribers"); //$NON-NLS-1$
	protected static final ValueKey<List<ContributorBuilder>> SUBSCRIBER_BUILDERS = new ValueKey<List<ContributorBuilder>>(WorkItemBuilder.class.getName() + ".subscriberBuilders"); //$NON-NLS-1$
	protected static final ValueKey<IIterationHandle> PLANNED_FOR = new ValueKey<IIterationHandle>(WorkItemBuilder.class.getName() + ".target"); //$NON-NLS-1$
	protected static final ValueKey<Timestamp> CREATION_DATE = new ValueKey<Timestamp>(WorkItemBuilder.class.getName() + ".creationDate"); //$NON-NLS-1$
	protected static final ValueKey<Timestamp> DUE_DATE = new ValueKey<Timestamp>(WorkItemBuilder.class.getName() + ".dueDate"); //$NON-NLS-1$
	protected static final ValueKey<Long> DURATION = new ValueKey<Long>(WorkItemBuilder.class.getName() + ".duration"); //$NON-NLS-1$
	protected static final ValueKey<Identifier<IPriority>> PRIORITY = new ValueKey<Identifier<IPriority>>(WorkItemBuilder.class.getName() + ".priority"); //$NON-NLS-1$
	protected static final ValueKey<Identifier<ISeverity>> SEVERITY = new ValueKey<Identifier<ISeverity>>(WorkItemBuilder.class.getName() + ".severity"); //$NON-NLS-1$
	protected static final ValueKey<List<String>> TAGS = new ValueKey<List<String>>(WorkItemBuilder.class.getName() + ".tags"); //$NON-NLS-1$
	protected static final ValueKey<Double> SEQUENCE_VALUE = new ValueKey<Double>(WorkItemBuilder.class.getName() + "sequence"); //$NON-NLS-1$
	protected static final ValueKey<List<CommentBuilderTuple>> COMMENTS = new ValueKey<List<CommentBuilderTuple>>(WorkItemBuilder.class.getName() + "comments"); //$NON-NLS-1$


	/**
	 * Direct work item links and builder links are kept apart because builders are only saved in
	 * buildLinks, when this item is saved.
	 */
	protected Map<IEndPointDescriptor, List<IWorkItem>> fWorkItemLinks = new HashMap<IEndPointDescriptor, List<IWorkItem>>();
	protected Map<IEndPointDescriptor, List<WorkItemBuilder>> fWorkItemBuilderLinks = new HashMap<IEndPointDescriptor, List<WorkItemBuilder>>();
	protected List<AttachmentBuilder> fWorkItemAttachmentBuilders = new ArrayList<AttachmentBuilder>();
	protected Map<IAttribute,Object> fAttributesMap = new HashMap<IAttribute,Object>();

	/**
	 * Tuple of comment text and creator for deferred retrieval
	 *
	 */
	private static class CommentBuilderTuple {
		/**
		 * Holds comment text and creator until fields are applied, when each tuple becomes a
		 * comment on the item.
		 */
		private final XMLString fCommentText;
		private final IContributorHandle fCommentCreator;

		public CommentBuilderTuple(XMLString commentText, IContributorHandle commentCreator) {
			fCommentText = commentText;
			fCommentCreator = commentCreator;
		}
	}

	/**
	 * Creates a new work item builder.
	 */
	public WorkItemBuilder(IArtifactBuilderContext context) {
		super(context);
		// COMMENTS starts as an empty list so that comment() can append without a null check and
		// setWorkItemFields can iterate it even when no comment was added.
		setBuilderValue(COMMENTS, new LinkedList<CommentBuilderTuple>());
	}

	/**
	 * Sets the project area of this work item.
	 *
	 * @param projectArea
	 *            the project area
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder projectArea(IProjectArea projectArea) {
		setBuilderValue(PROJECT_AREA, projectArea);
		return this;
	}
	
	/**
	 * Sets the context of this work item.
	 *
	 * @param accessGroup
	 *            the access group
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder context(IAccessGroup accessGroup) {
		// accessGroup must be non-null; only its group context id is kept.
		setBuilderValue(CONTEXT, accessGroup.getGroupContextId());
		return this;
	}	

	/**
	 * Sets the type of this work item. If not specified, a default type is used.
	 *
	 * @param type
	 *            the type
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder type(String type) {
		setBuilderValue(TYPE, type);
		return this;
	}

	/**
	 * Sets the type of this work item. If not specified, a default type is used.
	 *
	 * @param type
	 *            the type
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder type(IWorkItemType type) {
		setBuilderValue(TYPE, type.getIdentifier());
		return this;
	}

	/**
	 * Sets the type of this work item. If not specified, a default type is used.
	 *
	 * @param typeBuilder
	 *            the type builder
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder type(WorkItemTypeBuilder typeBuilder) {
		// The type builder is built right away, at the time of this call, only to read its
		// identifier; it is not saved here.
		setBuilderValue(TYPE, typeBuilder.build().getIdentifier());
		return this;
	}

	/**
	 * Sets the id of this work item. If not specified, a default is used.
	 *
	 * @param id
	 *            the id
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder id(int id) {
		setBuilderValue(ID, id);
		return this;
	}

	/**
	 * Sets the itemId of this work item. If not specified, a randomly generated UUID is used.
	 *
	 * @param itemId
	 *            the itemId
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder itemId(UUID itemId) {
		// A null itemId stores a freshly generated UUID rather than clearing the value. ITEM_ID
		// then counts as set, so a later save is rejected.
		setBuilderValue(ITEM_ID, itemId != null ? itemId : UUID.generate());
		return this;
	}

	/**
	 * Sets the stateId of this work item. If not specified, a randomly generated UUID is used.
	 *
	 * @param stateId
	 *            the stateId
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder stateId(UUID stateId) {
		setBuilderValue(STATE_ID, stateId);
		return this;
	}

	/**
	 * Sets the HTMLSummary of this work item. If not specified, a default summary is used.
	 *
	 * @param summary
	 *            the HTMLsummary
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder summary(String summary) {
		// A null summary is stored as an empty plain-text summary rather than null.
		return summary(XMLString.createFromPlainText((summary!=null)?summary:"")); //$NON-NLS-1$
	}

	/**
	 * Sets the HTMLSumamry of this work item. If not specified, a default summary is used.
	 *
	 * @param summary
	 *            the summary
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder summary(XMLString summary) {
		setBuilderValue(SUMMARY, summary);
		return this;
	}

	/**
	 * Sets the HTMLDescription of this work item. If not specified, the current description is kept.
	 *
	 * @param description
	 *            the HTMLDescription described in plain text
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder description(String description) {
		// A null description is stored as an empty plain-text description rather than null.
		return description(XMLString.createFromPlainText((description!=null)?description:"")); //$NON-NLS-1$
	}

	/**
	 * Sets the HTMlDescription of this work item. If not specified, the current description is kept.
	 *
	 * @param description
	 *            the description
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder description(XMLString description) {
		setBuilderValue(DESCRIPTION, description);
		return this;
	}

	/**
	 * Adds a comment. If not specified, no comments will be added to the work
	 * item.
	 * 
	 * @param commentText
	 *            the comment document
	 * @param commentCreator
	 *            the creator of the comment
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder comment(String commentText, IContributorHandle commentCreator) {
		// Comments are queued in call order and are only added to the item in setWorkItemFields.
		getBuilderValue(COMMENTS).add(new CommentBuilderTuple(XMLString.createFromPlainText(commentText), commentCreator));
		return this;
	}

	/**
	 * Sets the State in the state cycle. If not specified, the current state is kept.
	 *
	 * @param state the state
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder state(Identifier<IState> state) {
		setBuilderValue(STATE, state);
		return this;
	}

	/**
	 * Sets the name of the workflow action that caused the captured state change.
	 * @param workflowAction
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder workflowAction(String workflowAction) {
		setBuilderValue(WORKFLOW_ACTION, workflowAction);
		return this;
	}

	/**
	 * Sets the Resolution for this work item.
	 * If not specified, the current resolution is kept.
	 * @param resolution
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder resolution(Identifier<IResolution> resolution) {
		setBuilderValue(RESOLUTION, resolution);
		return this;
	}

	/**
	 * Sets the Category that this work item was filed against.  If not
	 * specified, the category from the build context is used if there is one.
	 *
	 * @param category the category or null for unassigned work item
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder filedAgainst(ICategoryHandle category) {
		setBuilderValue(FILED_AGAINST, category);
		return this;
	}

	/**
	 * Sets the contributor that owns the work item
	 *
	 * @param owner the contributor that owns the work item, or null for
	 * unassigned work item
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder owner(IContributorHandle owner) {
		setBuilderValue(OWNER, owner);
		return this;
	}

	/**
	 * Sets the subscribed contributors to the work item.
	 *
	 * @param subscribers
	 *            the subscribers contributors
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder subscribers(IContributorHandle... subscribers) {
		setBuilderValue(SUBSCRIBERS, Arrays.asList(subscribers));
		return this;
	}

	/**
	 * Sets the subscribed contributor builders to the work item.
	 *
	 * @param subscribers
	 *            the subscribers contributor builders
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder subscribers(ContributorBuilder... subscribers) {
		setBuilderValue(SUBSCRIBER_BUILDERS, Arrays.asList(subscribers));
		return this;
	}

	/**
	 * Sets iteration for work item planned for. If not specified, the iteration
	 * from the build context is used if there is one.
	 *
	 * @param target the iteration for which for which the work item is planned, or null.
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder plannedFor(IIterationHandle target) {
		setBuilderValue(PLANNED_FOR, target);
		return this;
	}

	/**
	 * Sets the creator of the work item
	 *
	 * @param creator creator or null for no creator
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder creator(IContributorHandle creator) {
		setBuilderValue(CREATOR, creator);
		return this;
	}

	/**
	 * Sets the person who made the last modifications
	 *
	 * @param modifier the modifier or null for no modifier
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder modifiedBy(IContributorHandle modifier) {
		setBuilderValue(MODIFIED_BY, modifier);
		return this;
	}

	/**
	 * Sets the creation date of the work item. If not specified, the current time will be used.
	 *
	 * @param creationDate the creation date
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder creationDate(Timestamp creationDate) {
		setBuilderValue(CREATION_DATE, creationDate);
		return this;
	}

	/**
     * Sets the due date for the work item.
     *
     * @param dueDate - the date
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder dueDate(Timestamp dueDate) {
    	setBuilderValue(DUE_DATE, dueDate);
    	return this;
    }

	/**
     * Sets the duration for the work item.
     *
     * @param duration - the duration
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder duration(long duration) {
    	setBuilderValue(DURATION, duration);
    	return this;
    }

	/**
	 * Sets the priority for this work item. If not set, the current priority is kept.
	 * @param priority
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder priority(IPriority priority) {
		// priority must be non-null here because its identifier is read immediately. Use the
		// Identifier overload to pass null.
		setBuilderValue(PRIORITY, priority.getIdentifier2());
		return this;
	}

	/**
	 * Sets the priority for this work item. If not set, the current priority is kept.
	 * @param priority
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder priority(Identifier<IPriority> priority) {
		setBuilderValue(PRIORITY, priority);
		return this;
	}

	/**
	 * Sets the severity for this work item. If not set, the current severity is kept.
	 * @param severity
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder severity(ISeverity severity) {
		// severity must be non-null here because its identifier is read immediately. Use the
		// Identifier overload to pass null.
		setBuilderValue(SEVERITY, severity.getIdentifier2());
		return this;
	}

	/**
	 * Sets the severity for this work item. If not set, the current severity is kept.
	 * @param severity
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder severity(Identifier<ISeverity> severity) {
		setBuilderValue(SEVERITY, severity);
		return this;
	}

	/**
	 * Sets an attribute value for this work item based on IAttribute
	 * @param attribute
	 * @param value
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder attribute(IAttribute attribute, Object value) {
		// A repeated attribute replaces the earlier value.
		fAttributesMap.put(attribute, value);
		return this;
	}

	/**
	 * Sets an attribute value for this work item based on IAttribute
	 * @param attributes
	 * @param values
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder attributes(IAttribute[] attributes, Object[] values) {
		// The equal-length check keeps every index valid for both arrays. If an attribute appears
		// twice, the later value wins because values are stored in a map.
		if (attributes == null || values == null || attributes.length != values.length) {
			throw new IllegalArgumentException("attributes and values must be non-null and of same length"); //$NON-NLS-1$
		}
		for (int i = 0; i < values.length; i++) {
			attribute(attributes[i], values[i]);
		}
		return this;
	}

	/**
	 * Sets the tags for this work item.
	 * @param tags
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder tags(List<String> tags) {
		setBuilderValue(TAGS, tags);
		return this;
	}

	/**
	 * Sets the tags for this work item.
	 * @param tags
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder tags(String...tags) {
		setBuilderValue(TAGS, Arrays.asList(tags));
		return this;
	}

	/**
	 * Sets the approvals for this work item.
	 * @param approvalsBuilder
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder approvals(ApprovalsBuilder approvalsBuilder) {
		// Approvals are built as a child builder in setWorkItemFields, where they receive the
		// unsaved work item through the context.
		addChildBuilder(approvalsBuilder);
		return this;
	}

	/**
	 * Sets the sequence value (relative location within a list) of the work item.
	 * An owner must be specified as well.
	 * @param value The sequence value of the work item.
	 * @see SequenceValue
	 *
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder sequenceValue(double value) throws Exception {
		// The value is only stored here. The owner requirement is enforced later in
		// setWorkItemFields, so calling this before owner() is allowed.
		setBuilderValue(SEQUENCE_VALUE, Double.valueOf(value));
		return this;
	}

     /**
     * Set the resolved boolean flag for this work item.  If resolved is true, inProgress is set to false.
     *
     * @param resolved new resolved value
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder resolved(boolean resolved) {
        // Setting resolved to true clears inProgress. Setting it to false leaves inProgress as it
        // was.
        setBuilderValue(RESOLVED, resolved);
        if (resolved)
            setBuilderValue(IN_PROGRESS, false);
        return this;
    }

    /**
     * Set the inProgress boolean flag for this work item. If inProgress is true, resolved is set to false.
     *
     * @param inProgress new inProgress value
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder inProgress(boolean inProgress) {
        // Setting inProgress to true clears resolved. Setting it to false leaves resolved as it
        // was.
        setBuilderValue(IN_PROGRESS, inProgress);
        if (inProgress)
            setBuilderValue(RESOLVED, false);
        return this;
    }

    /**
     * Sets a link to a child work item.
     *
     * @param workItem child work item
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder child(IWorkItem workItem) {
        // Links accumulate per endpoint; calling this again adds another link and does not replace
        // the earlier one.
        addWorkItemLink(workItem, WorkItemEndPoints.CHILD_WORK_ITEMS);
        return this;
    }

    /**
     * Sets a link to a parent work item.
     *
     * @param workItem parent work item
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder parent(IWorkItem workItem) {
        addWorkItemLink(workItem, WorkItemEndPoints.PARENT_WORK_ITEM);
        return this;
    }

    /**
     * Sets a link to a related work item.
     *
     * @param workItem related work item
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder related(IWorkItem workItem) {
        addWorkItemLink(workItem, WorkItemEndPoints.RELATED_WORK_ITEM);
        return this;
    }

    /**
     * Sets a link to a duplicate work item.
     *
     * @param workItem duplicate work item
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder duplicate(IWorkItem workItem) {
        addWorkItemLink(workItem, WorkItemEndPoints.DUPLICATE_WORK_ITEM);
        return this;
    }

    /**
     * Sets a link to a work item that this work item blocks.
     *
     * @param workItem work item that this work item blocks
     * @return the builder for semi-fluent interface
     */
    public WorkItemBuilder blocks(IWorkItem workItem) {
        addWorkItemLink(workItem, WorkItemEndPoints.BLOCKS_WORK_ITEM);
        return this;
    }

	/**
	 * Sets an attachment for this work item
	 * @param attachment
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder attachment(AttachmentBuilder attachment) {
		fWorkItemAttachmentBuilders.add(attachment);
		return this;
	}

	/**
	 * Sets a link to a work item builder will be built when this
	 * this workitem is saved
	 * .
	 * @param workItem Workitem builder
	 * @return the builder for semi-fluent interface
	 */
	public WorkItemBuilder child(WorkItemBuilder workItem) {
		addWorkItemLink(workItem, WorkItemEndPoints.CHILD_WORK_ITEMS);
		return this;
	}

	/**
     * Sets a link to a work item builder will be built when this
     * this workitem is saved
     *
     * @param workItem Workitem builder
     * @return the builder for semi-fluent interface
     */
	public WorkItemBuilder parent(WorkItemBuilder workItem) {
		addWorkItemLink(workItem, WorkItemEndPoints.PARENT_WORK_ITEM);
		return this;
	}

	/**
     * Sets a link to a work item builder will be built when this
     * this workitem is saved
     *
     * @param workItem Workitem builder
     * @return the builder for semi-fluent interface
     */
	public WorkItemBuilder related(WorkItemBuilder workItem) {
		addWorkItemLink(workItem, WorkItemEndPoints.RELATED_WORK_ITEM);
		return this;
	}

	/**
     * Sets a link to a work item builder will be built when this
     * this workitem is saved
     *
     * @param workItem Workitem builder
     * @return the builder for semi-fluent interface
     */
	public WorkItemBuilder duplicate(WorkItemBuilder workItem) {
		addWorkItemLink(workItem, WorkItemEndPoints.DUPLICATE_WORK_ITEM);
		return this;
	}

	/**
     * Sets a link to a work item builder will be built when this
     * this workitem is saved.
     *
     * @param workItem Workitem builder
     * @return the builder for semi-fluent interface
     */
	public WorkItemBuilder blocks(WorkItemBuilder workItem) {
		addWorkItemLink(workItem, WorkItemEndPoints.BLOCKS_WORK_ITEM);
		return this;
	}

	/**
	 * Creates a new {@link WorkItem} based on this builder's state.
	 *
	 * If no work item exists yet and neither the builder nor the context provides a project area,
	 * an exception is thrown.
	 *
	 * @param saveContext entity defining values from context to be used if not specified in builder
	 * @return the saved item
	 * @throws TeamRepositoryException if an error occurs
	 */
	@Override
	protected IWorkItem doSave(BuildContext saveContext) throws TeamRepositoryException {

		//when saving, require projectArea if creating work item
		if (!artifactExists() && !isBuilderValueSet(PROJECT_AREA) && !saveContext.isPropertySet(BuildContext.PROJECT_AREA)) {
			throw new IllegalArgumentException("Cannot create a work item without specifying the project area"); //$NON-NLS-1$
		}

		// itemId, stateId and modifiedBy are given by the repository on save, so builder values
		// for them are rejected. These setters are only usable with build().
		if (isBuilderValueSet(ITEM_ID)) {
			throw new IllegalArgumentException("Cannot specify itemId when item is saved in repository."); //$NON-NLS-1$
		}
		if (isBuilderValueSet(STATE_ID)) {
			throw new IllegalArgumentException("Cannot specify stateId when item is saved in repository."); //$NON-NLS-1$
		}

		if (isBuilderValueSet(MODIFIED_BY)) {
			throw new IllegalArgumentException("Cannot specify modifiedBy when item is saved in repository."); //$NON-NLS-1$
		}

		//ensure type is specified
		if (!isBuilderValueSet(TYPE)) {
			// Saving defaults the type to "defect", while doBuild falls back to "task". Because
			// TYPE is set here before createWorkItem runs, the "task" fallback only applies to
			// items that are built without being saved.
			this.setBuilderValue(TYPE, "defect"); //$NON-NLS-1$
		}

		// The project area is stored in the save context so that builders saved later with a copy
		// of this context inherit it. An existing context value is never overwritten, even if this
		// builder has its own project area.
		if (!saveContext.isPropertySet(BuildContext.PROJECT_AREA)) {
			//persist a project area in the context so that other
			//builders have it as well
			IAuditableCommon auditableCommon = (IAuditableCommon)getContext().getLibrary(IAuditableCommon.class);

			IProjectArea projectArea = null;
			if (artifactExists()) {
				IWorkItem workItem = (IWorkItem)getExistingArtifact();

				// Only the default project area profile is needed, since the area is merely stored
				// in the context.
				projectArea = (IProjectArea)auditableCommon.resolveAuditable(workItem.getProjectArea(), ItemProfile.PROJECT_AREA_DEFAULT, null);
			}

			// This is never null here. A new item passed the first check, so PROJECT_AREA is set
			// on the builder. An existing item falls back to its resolved project area.
			saveContext.setProperty(BuildContext.PROJECT_AREA, getBuilderValue(PROJECT_AREA, projectArea));
		}

		// Subscriber builders are saved, not just built, and their handles are appended after any
		// subscribers given directly. The merged list is written back to SUBSCRIBERS so that
		// setWorkItemFields sees one list.
		if (isBuilderValueSet(SUBSCRIBER_BUILDERS)) {
			List<IContributorHandle> subscribers = (List<IContributorHandle>)chooseValue(SUBSCRIBERS, new LinkedList<IContributorHandle>());
			for (ContributorBuilder cur : chooseValue(SUBSCRIBER_BUILDERS, Collections.<ContributorBuilder>emptyList())) {
				subscribers.add(cur.save());
			}
			setBuilderValue(SUBSCRIBERS, subscribers);
		}

		return createWorkItem(saveContext);
	}

	/**
	 * Creates a {@link WorkItem} based on this builder.
	 * <p>
	 * This method performs no database updates.
	 *
	 * @param buildContext identifying a default project area
	 * @return a new workitem
	 */
	@Override
	protected IWorkItem doBuild(BuildContext buildContext) {

		WorkItem workItem = (WorkItem)artifact(IWorkItem.ITEM_TYPE);

		// Precedence for the project area is the builder value, then the build context, then the
		// area already on the item.
		workItem.setProjectArea((IProjectAreaHandle)getBuilderValue(PROJECT_AREA,
				buildContext.isPropertySet(BuildContext.PROJECT_AREA)
				? (IProjectArea)buildContext.getProperty(BuildContext.PROJECT_AREA)
				: (IProjectArea)workItem.getProjectArea()));

		workItem.setWorkItemType(chooseValue(TYPE, workItem.getWorkItemType(), "task")); //$NON-NLS-1$

		// New item and state ids are generated only when neither the builder nor the item provides
		// one.
		workItem.setItemId(chooseValue(ITEM_ID, workItem.getItemId(), UUID.generate()));

		workItem.setStateId(chooseValue(STATE_ID, workItem.getStateId(), UUID.generate()));

		workItem.setId(chooseValue(ID, Integer.valueOf(workItem.getId()), Integer.valueOf(1)));

		workItem.setState2(chooseValue(STATE, workItem.getState2()));

		workItem.setResolution2(chooseValue(RESOLUTION, workItem.getResolution2()));

		// Custom attributes are declared before setWorkItemFields runs, so the item carries every
		// attribute that will later receive a value.
		for (IAttribute cur : fAttributesMap.keySet()) {
			if (!workItem.hasAttribute(cur)) {
				workItem.addCustomAttribute(cur);
			}
		}

		// Unlike doSave, subscriber builders are only built here and not persisted, which keeps
		// doBuild free of repository updates.
		if (isBuilderValueSet(SUBSCRIBER_BUILDERS)) {
			List<IContributorHandle> subscribers = (List<IContributorHandle>)chooseValue(SUBSCRIBERS, new LinkedList<IContributorHandle>());
			for (ContributorBuilder cur : chooseValue(SUBSCRIBER_BUILDERS, Collections.<ContributorBuilder>emptyList())) {
				subscribers.add(cur.build());
			}
			setBuilderValue(SUBSCRIBERS, subscribers);
		}

		return setWorkItemFields(workItem, buildContext);
	}

	/**
	 * Copies the workitem links from an in-memory hierarchy to a set of
	 * relationships with the source work item
	 *
	 * @param workItemReferences relationship to work item
	 * @param links the in-memory hierarchy to transfer
	 */
	protected void addLinks(IWorkItemReferences workItemReferences, Map<IEndPointDescriptor,List<IWorkItem>> links) {
		for (IEndPointDescriptor desc : links.keySet()) {
			List<IWorkItem> list = links.get(desc);
			for (IWorkItem targetWorkItem : list) {
			    // Each target becomes its own reference. Within an endpoint the insertion order is
			    // kept; across endpoints the order is unspecified.
			    workItemReferences.add(desc, WorkItemLinkTypes.createWorkItemReference(targetWorkItem));
			}
		}
	}

	/**
	 * Adds attachment references to the references of the source work item
	 *
	 * @param workItemReferences relationship to work item
	 * @param attachments the attachments to add
	 */
	protected void addAttachments(IWorkItemReferences workItemReferences, List<IAttachment> attachments) {
		for (IAttachment attachment : attachments) {
			workItemReferences.add(WorkItemEndPoints.ATTACHMENT, WorkItemLinkTypes.createAttachmentReference(attachment));
		}
	}

	/**
	 * Sets the unsaved state of the work item based upon the values in the builder and
	 * build context.  This method is used to initialize a workitem before it is persisted
	 * or to update a workitem's state after changes are made in the repository.
	 *
	 * @param workItem workitem to update
	 * @param buildContext context containing default values
	 * @return the updated workitem
	 */
	protected IWorkItem setWorkItemFields(IWorkItem workItem, BuildContext buildContext) {
		// The "default summary" text applies only when neither the builder nor the item supplies a
		// summary.
		workItem.setHTMLSummary(chooseValue(SUMMARY, workItem.getHTMLSummary(), XMLString.createFromPlainText("default summary"))); //$NON-NLS-1$

		workItem.setHTMLDescription(chooseValue(DESCRIPTION, workItem.getHTMLDescription()));

		// Category precedence is the builder value, then the context's CATEGORY property, then the
		// item's current category.
		workItem.setCategory(chooseValue(buildContext, FILED_AGAINST, WorkItemBuilderContext.CATEGORY, workItem.getCategory()));

		workItem.setOwner(chooseValue(OWNER, workItem.getOwner()));

		// Subscribers are added to the item's existing subscriptions and never replace them.
		for (IContributorHandle cur : chooseValue(SUBSCRIBERS, Collections.<IContributorHandle>emptyList())) {
			workItem.getSubscriptions().add(cur);
		}

		workItem.setCreator(chooseValue(CREATOR, workItem.getCreator()));

		((WorkItemImpl)workItem).setModifiedBy(chooseValue(MODIFIED_BY, workItem.getModifiedBy()));

		// Planned-for precedence is the builder value, then the context's ITERATION property, then
		// the item's current target.
		workItem.setTarget(chooseValue(buildContext, PLANNED_FOR, BuildContext.ITERATION, workItem.getTarget()));

		// The creation date falls back to the time of this call when neither the builder nor the
		// item supplies one.
		workItem.setCreationDate(chooseValue(CREATION_DATE, workItem.getCreationDate(), new Timestamp(System.currentTimeMillis())));

		workItem.setDueDate(chooseValue(DUE_DATE, workItem.getDueDate()));

		workItem.setDuration(chooseValue(DURATION, Long.valueOf(workItem.getDuration())));

		workItem.setPriority(chooseValue(PRIORITY, workItem.getPriority()));

		workItem.setSeverity(chooseValue(SEVERITY, workItem.getSeverity()));

		workItem.setTags2(chooseValue(TAGS, workItem.getTags2()));

		// The queued comments are not removed here, so every call of this method appends all of
		// them again to the item's comments.
		for (CommentBuilderTuple commentTuple : getBuilderValue(COMMENTS)) {
			workItem.getComments().append(workItem.getComments().createComment(commentTuple.fCommentCreator, commentTuple.fCommentText));
		}

		// The context id is changed only when one was given explicitly; otherwise the item keeps
		// its own.
		if(isBuilderValueSet(CONTEXT)) {
			workItem.setContextId(getBuilderValue(CONTEXT));
		}

		// The sequence value is serialized relative to the owner handle, so an owner is required.
		// This is checked only when fields are applied, not when sequenceValue() is called.
		if (isBuilderValueSet(SEQUENCE_VALUE)) {
			if (!isBuilderValueSet(OWNER)) {
				throw new IllegalArgumentException("Cannot set sequence value without specifying the owner"); //$NON-NLS-1$
			}
			String sequenceValue = SequenceValue.FACTORY.valueOf(getBuilderValue(SEQUENCE_VALUE)).serializeSequenceValue((IItemHandle)getBuilderValue(OWNER));
			((WorkItem)workItem).setInternalSequenceValue(sequenceValue);
		}

		// setValue needs the attribute to be present on the item, so custom attributes are added
		// first. HashMap order means attributes are applied in no fixed order.
		for (IAttribute attribute : fAttributesMap.keySet()) {
			if (!workItem.hasAttribute(attribute)) {
				workItem.addCustomAttribute(attribute);
			}
			workItem.setValue(attribute, fAttributesMap.get(attribute));
		}

		//build child builders with the unsaved work item in their context
		for (IArtifactBuilder<?> childBuilder : getChildBuilders()) {

			// Each child gets its own copy of the context, so the WORKITEM property does not leak
			// into the caller's context. Children see the unsaved item, not a repository copy.
			BuildContext childContext = new BuildContext(buildContext).setProperty(WorkItemBuilderContext.WORKITEM, workItem);

			childBuilder.build(childContext);
		}

		return workItem;
	}


	/**
	 * Retrieves the freshest workitem from the repository.
	 *
	 * @param workItemHandle
	 * @return freshest work item
	 * @throws TeamRepositoryException
	 */
	protected IWorkItem fetchWorkItem(IWorkItemHandle workItemHandle)
			throws TeamRepositoryException {
		IAuditableCommon auditableCommon = (IAuditableCommon)getContext().getLibrary(IAuditableCommon.class);

		// The full profile is requested so that all work item attributes are available to the
		// caller.
		return (IWorkItem)auditableCommon.resolveAuditable(workItemHandle, IWorkItem.FULL_PROFILE, null);
	}

	/**
	 * Creates and saves a new work item.  This default implementation
	 * throws {@link UnsupportedOperationException}; subclasses provide
	 * the actual creation.
	 *
	 * @param saveContext context for save values
	 * @return freshest work item
	 * @throws TeamRepositoryException if an error occurs
	 */
	protected IWorkItem createWorkItem(BuildContext saveContext) throws TeamRepositoryException {
		// doSave always ends here, so saving requires a subclass that overrides this method.
		throw new UnsupportedOperationException();
	}

	/**
	 * Saves the linked work item builders and merges the results with the
	 * directly linked work items.
	 *
	 * @param saveContext context for save properties
	 */
	protected HashMap<IEndPointDescriptor,List<IWorkItem>> buildLinks(BuildContext saveContext) throws TeamRepositoryException {

		// Merge WorkItemBuilder Links with WorkItem Links
		HashMap<IEndPointDescriptor,List<IWorkItem>> map = new HashMap<IEndPointDescriptor,List<IWorkItem>>(fWorkItemLinks);
		// The copied map shares its lists with fWorkItemLinks, so saved builder items added to an
		// endpoint that already has direct links also land in the list held by fWorkItemLinks.
		for (Map.Entry<IEndPointDescriptor,List<WorkItemBuilder>> entry : fWorkItemBuilderLinks.entrySet()) {
			IEndPointDescriptor key = entry.getKey();
			List<IWorkItem> list = map.get(key);
			if (list == null) {
				list = new ArrayList<IWorkItem>();
				map.put(key, list);
			}
			for (WorkItemBuilder builder : entry.getValue()) {
				// Each linked builder is saved with its own copy of the context, so properties it
				// sets do not reach this builder's context or its siblings.
				list.add(builder.save(new BuildContext(saveContext)));
			}
		}
		return map;
	}

	/**
	 * Saves and returns attachments to be added to this work item.
	 *
	 * @param saveContext context for save properties
	 */
	protected List<IAttachment> buildAttachments(BuildContext saveContext) throws TeamRepositoryException {

		List<IAttachment> result = new ArrayList<IAttachment>();
		for (AttachmentBuilder builder : fWorkItemAttachmentBuilders) {
			// Each attachment builder gets its own copy of the context, so properties it sets do
			// not reach other attachments.
			result.add(builder.save(new BuildContext(saveContext)));
		}
		return result;
	}

    private void addWorkItemLink(IWorkItem workItem, IEndPointDescriptor desc) {
		getList(fWorkItemLinks, desc).add(workItem);
    }

    private void addWorkItemLink(WorkItemBuilder workItem, IEndPointDescriptor desc) {
    	getList(fWorkItemBuilderLinks, desc).add(workItem);
    }

    /**
     * The per-endpoint list is created on first use. Repeated links to the same target are kept,
     * not merged.
     */
    private <T> List<T> getList(Map<IEndPointDescriptor,List<T>> links, IEndPointDescriptor desc) {
		List<T> value = links.get(desc);
		if (value == null) {
			value = new ArrayList<T>();
			links.put(desc,value);
		}
		return value;
    }
}
