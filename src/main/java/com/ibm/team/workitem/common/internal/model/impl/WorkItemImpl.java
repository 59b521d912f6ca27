/*
 * Stores a work item's single-valued features in one array, with an int bit mask recording which
 * of them are set, and its multi-valued features in EMF unsettable lists created on first use. The
 * reflective eGet, eSet, eUnset and eIsSet overrides send each feature id to one of these stores
 * and pass any other id to the superclass. Typed wrappers turn the internal strings into
 * Identifiers, XMLString values and tag lists. getValue, setValue and isAttributeSet look up an
 * attribute's identifier as a feature name; when no feature matches, they use an extension map
 * chosen by the attribute type. Comments, subscriptions and approvals are exposed through views
 * built on each call that read and edit the live lists, and approval changes keep their
 * descriptor's cumulative state current.
 */
package com.ibm.team.workitem.common.internal.model.impl;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.workitem.common.internal.model.Approval;
import com.ibm.team.workitem.common.internal.model.ApprovalDescriptor;
import com.ibm.team.workitem.common.internal.model.Comment;
import com.ibm.team.workitem.common.internal.model.ModelFactory;
import com.ibm.team.workitem.common.internal.model.ModelPackage;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.IApproval;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IApprovals;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IComments;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.IResolution;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.ISubscriptions;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.TagsAttributeType;
import com.ibm.team.workitem.common.model.WorkItemApprovals;

/**
 * A work item. Its single-valued features are kept in one array, indexed from the first feature
 * of the class; its comments, approval descriptors and approvals are contained lists. The values
 * of its custom attributes stand in the item's extension map of the attribute's type.
 */
public class WorkItemImpl extends AuditableImpl implements WorkItem {
	/**
	 * Subtracting FIRST from a feature id gives both its array index and its bit in eSetFlags.
	 * Because the mask is an int, the ids from FIRST to WORK_ITEM__INTERNAL_SEQUENCE_VALUE may
	 * span at most 32 features.
	 */
	private static final int FIRST = ModelPackage.WORK_ITEM__ID;

	/** The single-valued features, from {@link ModelPackage#WORK_ITEM__ID} on. */
	private final Object[] values = new Object[ModelPackage.WORK_ITEM__INTERNAL_SEQUENCE_VALUE - FIRST + 1];

	/** One bit a single-valued feature: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Each list field stays null until its getter creates it; isSetList reads null as not set, so
	 * eIsSet never has to create a list.
	 */
	protected EList<Comment> internalComments;

	/**
	 * Holds references to contributors, not contained objects; subscription checks compare entries
	 * by item id.
	 */
	protected EList<IContributorHandle> internalSubscriptions;

	protected EList<ApprovalDescriptor> internalApprovalDescriptors;

	protected EList<Approval> internalApprovals;

	/**
	 * Records which non-built-in attributes this item carries; the values themselves live in the
	 * extension maps.
	 */
	protected EList<IAttributeHandle> customAttributes;

	protected WorkItemImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ModelPackage.Literals.WORK_ITEM;
	}

	/**
	 * @return the default of a single-valued feature: 0 for the id, -1 for the estimates and the
	 *         time spent, else null
	 */
	private static Object defaultValue(int featureID) {
		// get returns these values for an unset feature, and unset reports them as the new value.
		// The id and the three long features need non-null defaults, because their getters cast
		// and unbox the result.
		switch (featureID) {
		case ModelPackage.WORK_ITEM__ID:
			return 0;
		case ModelPackage.WORK_ITEM__DURATION:
		case ModelPackage.WORK_ITEM__CORRECTED_ESTIMATE:
		case ModelPackage.WORK_ITEM__TIME_SPENT:
			return -1L;
		}
		return null;
	}

	private Object get(int featureID) {
		// Shift binds looser than subtraction, so this tests bit (featureID - FIRST). For example,
		// with the id's bit clear the result is 0 even when a stale value sits in the slot.
		return (eSetFlags & 1 << featureID - FIRST) != 0 ? values[featureID - FIRST] : defaultValue(featureID);
	}

	private void set(int featureID, Object newValue) {
		// The old value is read before the store, so the notification reports the previous
		// effective value, which is the default if the feature was unset.
		Object old = get(featureID);
		boolean oldESet = (eSetFlags & 1 << featureID - FIRST) != 0;
		values[featureID - FIRST] = newValue;
		// The bit is set even when newValue is null, so a feature set to null counts as set, and
		// get then returns null rather than the default.
		eSetFlags |= 1 << featureID - FIRST;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, featureID, old, newValue, !oldESet));
	}

	private void unset(int featureID) {
		Object old = get(featureID);
		boolean oldESet = (eSetFlags & 1 << featureID - FIRST) != 0;
		// Clearing the slot drops the old reference; get would ignore the slot anyway once the bit
		// is cleared.
		values[featureID - FIRST] = null;
		eSetFlags &= ~(1 << featureID - FIRST);
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, featureID, old, defaultValue(featureID), oldESet));
	}

	public int getId() {
		// An unset id unboxes the default 0.
		return (Integer) get(ModelPackage.WORK_ITEM__ID);
	}

	public void setId(int value) {
		set(ModelPackage.WORK_ITEM__ID, value);
	}

	public String getWorkItemType() {
		return (String) get(ModelPackage.WORK_ITEM__WORK_ITEM_TYPE);
	}

	public void setWorkItemType(String value) {
		set(ModelPackage.WORK_ITEM__WORK_ITEM_TYPE, value);
	}

	public String getSummary() {
		return (String) get(ModelPackage.WORK_ITEM__SUMMARY);
	}

	public void setSummary(String value) {
		set(ModelPackage.WORK_ITEM__SUMMARY, value);
	}

	public String getDescription() {
		return (String) get(ModelPackage.WORK_ITEM__DESCRIPTION);
	}

	public void setDescription(String value) {
		set(ModelPackage.WORK_ITEM__DESCRIPTION, value);
	}

	public IProjectAreaHandle getProjectArea() {
		return (IProjectAreaHandle) get(ModelPackage.WORK_ITEM__PROJECT_AREA);
	}

	public void setProjectArea(IProjectAreaHandle value) {
		set(ModelPackage.WORK_ITEM__PROJECT_AREA, value);
	}

	public IContributorHandle getOwner() {
		return (IContributorHandle) get(ModelPackage.WORK_ITEM__OWNER);
	}

	public void setOwner(IContributorHandle value) {
		set(ModelPackage.WORK_ITEM__OWNER, value);
	}

	public IContributorHandle getCreator() {
		return (IContributorHandle) get(ModelPackage.WORK_ITEM__CREATOR);
	}

	public void setCreator(IContributorHandle value) {
		set(ModelPackage.WORK_ITEM__CREATOR, value);
	}

	public Timestamp getCreationDate() {
		return (Timestamp) get(ModelPackage.WORK_ITEM__CREATION_DATE);
	}

	public void setCreationDate(Timestamp value) {
		set(ModelPackage.WORK_ITEM__CREATION_DATE, value);
	}

	public String getInternalState() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_STATE);
	}

	public void setInternalState(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_STATE, value);
	}

	public String getInternalResolution() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_RESOLUTION);
	}

	public void setInternalResolution(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_RESOLUTION, value);
	}

	/**
	 * No typed setter exists; this value can be stored only through eSet with
	 * WORK_ITEM__RESOLUTION_DATE.
	 */
	public Timestamp getResolutionDate() {
		return (Timestamp) get(ModelPackage.WORK_ITEM__RESOLUTION_DATE);
	}

	public IContributorHandle getResolver() {
		return (IContributorHandle) get(ModelPackage.WORK_ITEM__RESOLVER);
	}

	public void setResolver(IContributorHandle value) {
		set(ModelPackage.WORK_ITEM__RESOLVER, value);
	}

	public String getInternalSeverity() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_SEVERITY);
	}

	public void setInternalSeverity(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_SEVERITY, value);
	}

	public String getInternalPriority() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_PRIORITY);
	}

	public void setInternalPriority(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_PRIORITY, value);
	}

	public ICategoryHandle getCategory() {
		return (ICategoryHandle) get(ModelPackage.WORK_ITEM__CATEGORY);
	}

	public void setCategory(ICategoryHandle value) {
		set(ModelPackage.WORK_ITEM__CATEGORY, value);
	}

	public IIterationHandle getTarget() {
		return (IIterationHandle) get(ModelPackage.WORK_ITEM__TARGET);
	}

	public void setTarget(IIterationHandle value) {
		set(ModelPackage.WORK_ITEM__TARGET, value);
	}

	public IDeliverableHandle getFoundIn() {
		return (IDeliverableHandle) get(ModelPackage.WORK_ITEM__FOUND_IN);
	}

	public void setFoundIn(IDeliverableHandle value) {
		set(ModelPackage.WORK_ITEM__FOUND_IN, value);
	}

	public Timestamp getDueDate() {
		return (Timestamp) get(ModelPackage.WORK_ITEM__DUE_DATE);
	}

	public void setDueDate(Timestamp value) {
		set(ModelPackage.WORK_ITEM__DUE_DATE, value);
	}

	public long getDuration() {
		// Returns -1 while the feature is unset; the same holds for the corrected estimate and the
		// time spent.
		return (Long) get(ModelPackage.WORK_ITEM__DURATION);
	}

	public void setDuration(long value) {
		set(ModelPackage.WORK_ITEM__DURATION, value);
	}

	public long getCorrectedEstimate() {
		return (Long) get(ModelPackage.WORK_ITEM__CORRECTED_ESTIMATE);
	}

	public void setCorrectedEstimate(long value) {
		set(ModelPackage.WORK_ITEM__CORRECTED_ESTIMATE, value);
	}

	public long getTimeSpent() {
		return (Long) get(ModelPackage.WORK_ITEM__TIME_SPENT);
	}

	public void setTimeSpent(long value) {
		set(ModelPackage.WORK_ITEM__TIME_SPENT, value);
	}

	public String getInternalTags() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_TAGS);
	}

	public void setInternalTags(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_TAGS, value);
	}

	public String getInternalSequenceValue() {
		return (String) get(ModelPackage.WORK_ITEM__INTERNAL_SEQUENCE_VALUE);
	}

	public void setInternalSequenceValue(String value) {
		set(ModelPackage.WORK_ITEM__INTERNAL_SEQUENCE_VALUE, value);
	}

	public List<Comment> getInternalComments() {
		// Containment list: adding a comment makes this item its container. When a comment moves
		// to another container, EMF calls eInverseRemove here to take it out of this list.
		if (internalComments == null)
			internalComments = new EObjectContainmentEList.Unsettable<Comment>(Comment.class, this, ModelPackage.WORK_ITEM__INTERNAL_COMMENTS);
		return internalComments;
	}

	public List<IContributorHandle> getInternalSubscriptions() {
		// Resolving list: proxy entries are resolved when they are read, and the list does not own
		// its entries.
		if (internalSubscriptions == null)
			internalSubscriptions = new EObjectResolvingEList.Unsettable<IContributorHandle>(IContributorHandle.class, this, ModelPackage.WORK_ITEM__INTERNAL_SUBSCRIPTIONS);
		return internalSubscriptions;
	}

	public boolean isSetInternalSubscriptions() {
		// False while the list has never been created or changed. Once changed, it stays true even
		// after the list is emptied, until the feature is unset.
		return isSetList(internalSubscriptions);
	}

	public List<ApprovalDescriptor> getInternalApprovalDescriptors() {
		if (internalApprovalDescriptors == null)
			internalApprovalDescriptors = new EObjectContainmentEList.Unsettable<ApprovalDescriptor>(ApprovalDescriptor.class, this, ModelPackage.WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS);
		return internalApprovalDescriptors;
	}

	public List<Approval> getInternalApprovals() {
		if (internalApprovals == null)
			internalApprovals = new EObjectContainmentEList.Unsettable<Approval>(Approval.class, this, ModelPackage.WORK_ITEM__INTERNAL_APPROVALS);
		return internalApprovals;
	}

	public List<IAttributeHandle> getCustomAttributes() {
		if (customAttributes == null)
			customAttributes = new EObjectResolvingEList.Unsettable<IAttributeHandle>(IAttributeHandle.class, this, ModelPackage.WORK_ITEM__CUSTOM_ATTRIBUTES);
		return customAttributes;
	}

	private static boolean isSetList(EList<?> list) {
		// The cast holds because every list this class creates is an Unsettable variant.
		return list != null && ((InternalEList.Unsettable<?>) list).isSet();
	}

	public XMLString getHTMLSummary() {
		// A null summary gives XMLString.EMPTY, not null, so callers always get an object. The
		// stored string is taken as XML text.
		return getSummary() == null ? XMLString.EMPTY : XMLString.createFromXMLText(getSummary());
	}

	public void setHTMLSummary(XMLString summary) {
		// A null argument stores null, which leaves the feature set rather than unsetting it.
		setSummary(summary == null ? null : summary.getXMLText());
	}

	public XMLString getHTMLDescription() {
		return getDescription() == null ? XMLString.EMPTY : XMLString.createFromXMLText(getDescription());
	}

	public void setHTMLDescription(XMLString description) {
		setDescription(description == null ? null : description.getXMLText());
	}

	public Identifier<IState> getState2() {
		// A null internal state gives a null identifier, not an identifier wrapping null.
		return identifier(IState.class, getInternalState());
	}

	public void setState2(Identifier<IState> state) {
		setInternalState(stringOf(state));
	}

	public Identifier<IResolution> getResolution2() {
		return identifier(IResolution.class, getInternalResolution());
	}

	public void setResolution2(Identifier<IResolution> resolution) {
		setInternalResolution(stringOf(resolution));
	}

	public Identifier<ISeverity> getSeverity() {
		return identifier(ISeverity.class, getInternalSeverity());
	}

	public void setSeverity(Identifier<ISeverity> severity) {
		setInternalSeverity(stringOf(severity));
	}

	public Identifier<IPriority> getPriority() {
		return identifier(IPriority.class, getInternalPriority());
	}

	public void setPriority(Identifier<IPriority> priority) {
		setInternalPriority(stringOf(priority));
	}

	private static <T> Identifier<T> identifier(Class<T> type, String value) {
		// Together with stringOf, this keeps null as null in both directions, so a state read and
		// written back unchanged stays null.
		return value == null ? null : Identifier.create(type, value);
	}

	private static String stringOf(Identifier<?> identifier) {
		return identifier == null ? null : identifier.getStringIdentifier();
	}

	public List<String> getTags2() {
		// Tags are stored as a single string; TagsAttributeType does the parsing.
		return TagsAttributeType.parseTags(getInternalTags());
	}

	public void setTags2(List<String> tags) {
		// The list is joined with single spaces and then normalized; a null list makes String.join
		// throw NullPointerException.
		setInternalTags(TagsAttributeType.normalizeTags(String.join(" ", tags))); //$NON-NLS-1$
	}

	public boolean hasAttribute(IAttributeHandle attribute) {
		// Only a handle that is a full IAttribute can be recognized as built-in. A bare handle is
		// checked against the custom list by item id alone.
		if (attribute instanceof IAttribute && ((IAttribute) attribute).isBuiltIn())
			return true;
		for (IAttributeHandle each : getCustomAttributes()) {
			if (each.sameItemId(attribute))
				return true;
		}
		return false;
	}

	public void addCustomAttribute(IAttributeHandle attribute) {
		// Comparing by item id keeps a second handle to the same attribute out of the list, and
		// built-in attributes are never added.
		if (!hasAttribute(attribute))
			getCustomAttributes().add(attribute);
	}

	public void removeCustomAttribute(IAttributeHandle attribute) {
		// Iterating over a copy lets entries be removed from the live list without a
		// ConcurrentModificationException; every entry with a matching item id is removed.
		for (IAttributeHandle each : new ArrayList<IAttributeHandle>(getCustomAttributes())) {
			if (each.sameItemId(attribute))
				getCustomAttributes().remove(each);
		}
	}

	/**
	 * A built-in attribute is the feature of its id; its enumeration values are identifiers, its
	 * tags a list, its HTML text the XML text. A custom attribute's value stands in the extension
	 * map of its type.
	 */
	public Object getValue(IAttribute attribute) {
		String id = attribute.getIdentifier();
		// The attribute identifier doubles as the EMF feature name; when no feature has that name,
		// the attribute is treated as custom.
		EStructuralFeature feature = eClass().getEStructuralFeature(id);
		if (feature == null) {
			Object value = extensions(attribute.getAttributeType()).get(id);
			// Enumeration values are stored as strings and come back as ILiteral identifiers; for
			// example, a stored enumeration string is wrapped by Identifier.create. Other stored
			// values are returned unchanged.
			return value instanceof String && AttributeTypes.isEnumerationAttributeType(attribute.getAttributeType()) ? Identifier.create(ILiteral.class, (String) value) : value;
		}
		// These built-ins are stored in a different form than the API exposes, so their typed
		// wrappers are used instead of the raw feature.
		switch (id) {
		case STATE_PROPERTY:
			return getState2();
		case RESOLUTION_PROPERTY:
			return getResolution2();
		case SEVERITY_PROPERTY:
			return getSeverity();
		case PRIORITY_PROPERTY:
			return getPriority();
		case TAGS_PROPERTY:
			return getTags2();
		case COMMENTS_PROPERTY:
			return getComments();
		case SUBSCRIPTIONS_PROPERTY:
			return getSubscriptions();
		}
		return eGet(feature);
	}

	@SuppressWarnings("unchecked")
	public void setValue(IAttribute attribute, Object value) {
		String id = attribute.getIdentifier();
		// Identifiers and XML strings are reduced to their stored strings first, so both the
		// built-in path and the custom path receive plain strings.
		if (value instanceof Identifier)
			value = ((Identifier<?>) value).getStringIdentifier();
		else if (value instanceof XMLString)
			value = ((XMLString) value).getXMLText();
		EStructuralFeature feature = eClass().getEStructuralFeature(id);
		if (feature == null) {
			((Map<String, Object>) extensions(attribute.getAttributeType())).put(id, value);
		} else if (TAGS_PROPERTY.equals(id) && value instanceof List) {
			setTags2((List<String>) value);
		} else if (feature.isMany()) {
			// A many-valued feature has its contents replaced, so value must be a Collection,
			// otherwise a ClassCastException is thrown.
			List<Object> list = (List<Object>) eGet(feature);
			list.clear();
			list.addAll((Collection<?>) value);
		} else {
			eSet(feature, value);
		}
	}

	public boolean isAttributeSet(IAttribute attribute) {
		String id = attribute.getIdentifier();
		EStructuralFeature feature = eClass().getEStructuralFeature(id);
		// For a custom attribute, set means the key is present in the map, whatever its value.
		return feature == null ? extensions(attribute.getAttributeType()).containsKey(id) : eIsSet(feature);
	}

	/**
	 * @return the extension map that holds the values of custom attributes of the given type
	 * @throws IllegalArgumentException for a type that no custom attribute has
	 */
	private Map<String, ?> extensions(String attributeType) {
		// Several attribute types share one map; for example, "html", "wiki" and "eSignature" all
		// use the large string extensions.
		switch (attributeType) {
		case "smallString": //$NON-NLS-1$
			return getStringExtensions();
		case "mediumString": //$NON-NLS-1$
		case "mediumHtml": //$NON-NLS-1$
			return getMediumStringExtensions();
		case "string": //$NON-NLS-1$
		case "html": //$NON-NLS-1$
		case "wiki": //$NON-NLS-1$
		case "eSignature": //$NON-NLS-1$
			return getLargeStringExtensions();
		case "integer": //$NON-NLS-1$
			return getIntExtensions();
		case "long": //$NON-NLS-1$
		case "duration": //$NON-NLS-1$
			return getLongExtensions();
		case "boolean": //$NON-NLS-1$
			return getBooleanExtensions();
		case "timestamp": //$NON-NLS-1$
			return getTimestampExtensions();
		case "decimal": //$NON-NLS-1$
			return getBigDecimalExtensions();
		}
		// Enumeration types are stored as strings in the small string map, and getValue converts
		// them back into ILiteral identifiers.
		if (AttributeTypes.isEnumerationAttributeType(attributeType))
			return getStringExtensions();
		// Any other type throws, so getValue, setValue and isAttributeSet throw for it as well.
		throw new IllegalArgumentException("No custom attribute has the type " + attributeType); //$NON-NLS-1$
	}

	public IComments getComments() {
		// A new view is built on each call; it holds no state of its own and reads the live list
		// every time.
		return new IComments() {
			public IComment[] getContents() {
				return getInternalComments().toArray(new IComment[0]);
			}

			public IComment createComment(IContributorHandle creator, XMLString content) {
				// The comment is only created, not attached; it appears on the item only after
				// append. The content must not be null, since getXMLText is called on it, and the
				// creation date comes from the current clock.
				Comment comment = ModelFactory.eINSTANCE.createComment();
				Utils.initNew(comment);
				comment.setCreator(creator);
				comment.setContent(content.getXMLText());
				comment.setCreationDate(new Timestamp(System.currentTimeMillis()));
				return comment;
			}

			public void append(IComment comment) {
				// The cast requires a Comment instance. Because the list is a containment list,
				// adding the comment also takes it out of any container it had before.
				getInternalComments().add((Comment) comment);
			}
		};
	}

	public ISubscriptions getSubscriptions() {
		return new ISubscriptions() {
			public IContributorHandle[] getContents() {
				return getInternalSubscriptions().toArray(new IContributorHandle[0]);
			}

			public boolean contains(IContributorHandle contributor) {
				// Subscribers are matched by item id, so two different handles to the same
				// contributor count as the same subscriber.
				for (IContributorHandle each : getInternalSubscriptions()) {
					if (each.sameItemId(contributor))
						return true;
				}
				return false;
			}

			public void add(IContributorHandle contributor) {
				if (!contains(contributor))
					getInternalSubscriptions().add(contributor);
			}

			public void remove(IContributorHandle contributor) {
				// getContents returns an array snapshot, so entries can be removed from the live
				// list during the loop; every match is removed.
				for (IContributorHandle each : getContents()) {
					if (each.sameItemId(contributor))
						getInternalSubscriptions().remove(each);
				}
			}
		};
	}

	public IApprovals getApprovals() {
		// The view keeps no state, so each call returns a new instance that works on the same
		// lists.
		return new Approvals();
	}

	/**
	 * The approvals of this work item: a vote names its approval by the descriptor's id, and each
	 * change of the votes updates the cumulative state of their approval.
	 */
	private class Approvals implements IApprovals {
		public List<IApprovalDescriptor> getDescriptors() {
			// The copy isolates callers: changing the returned list does not change the item.
			return new ArrayList<IApprovalDescriptor>(getInternalApprovalDescriptors());
		}

		public List<IApproval> getContents() {
			return new ArrayList<IApproval>(getInternalApprovals());
		}

		public List<IApproval> getContents(IApprovalDescriptor descriptor) {
			List<IApproval> result = new ArrayList<IApproval>();
			for (Approval approval : getInternalApprovals()) {
				// Votes are matched to a descriptor by its numeric id, so the argument must be an
				// ApprovalDescriptor.
				if (approval.getDescriptorId() == ((ApprovalDescriptor) descriptor).getId())
					result.add(approval);
			}
			return result;
		}

		public IApprovalDescriptor createDescriptor(String typeIdentifier, String name) {
			// The new id is one more than the largest existing id, or 0 if there is none. For
			// example, with ids 0 and 3 the new id is 4, so a gap left by a removed descriptor is
			// not refilled.
			int id = 0;
			for (ApprovalDescriptor each : getInternalApprovalDescriptors())
				id = Math.max(id, each.getId() + 1);
			ApprovalDescriptor descriptor = ModelFactory.eINSTANCE.createApprovalDescriptor();
			Utils.initNew(descriptor);
			descriptor.setId(id);
			descriptor.setTypeIdentifier(typeIdentifier);
			descriptor.setName(name);
			descriptor.setCumulativeStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());
			// Unlike createApproval, the descriptor is attached to the item at once.
			add(descriptor);
			return descriptor;
		}

		public IApproval createApproval(IApprovalDescriptor descriptor, IContributorHandle approver) {
			// The vote is created in the pending state and is not attached; add(IApproval)
			// attaches it after checking it.
			Approval approval = ModelFactory.eINSTANCE.createApproval();
			Utils.initNew(approval);
			approval.setDescriptorId(((ApprovalDescriptor) descriptor).getId());
			approval.setApprover(approver);
			approval.setStateIdentifier(WorkItemApprovals.PENDING_STATE.getIdentifier());
			return approval;
		}

		public void add(IApprovalDescriptor descriptor) {
			// contains works on the same instance, so the same descriptor object is never added
			// twice.
			if (!getInternalApprovalDescriptors().contains(descriptor))
				getInternalApprovalDescriptors().add((ApprovalDescriptor) descriptor);
		}

		/**
		 * @throws IllegalArgumentException where the work item has no descriptor of the vote's id,
		 *             or the approver has voted on that approval already
		 */
		public void add(IApproval approval) {
			// The order matters: the descriptor is checked first, then a second vote by the same
			// approver is rejected, and only after the vote is stored is the cumulative state
			// recomputed.
			ApprovalDescriptor descriptor = descriptorOf((Approval) approval);
			if (descriptor == null)
				throw new IllegalArgumentException("No approval descriptor of id " + ((Approval) approval).getDescriptorId()); //$NON-NLS-1$
			for (IApproval each : getContents(descriptor)) {
				if (each.getApprover().sameItemId(approval.getApprover()))
					throw new IllegalArgumentException("The approver has an approval of this descriptor already"); //$NON-NLS-1$
			}
			getInternalApprovals().add((Approval) approval);
			updateCumulativeState(descriptor);
		}

		public boolean remove(IApprovalDescriptor descriptor) {
			// The descriptor's votes are removed first, so no vote is left pointing at an id that
			// no longer exists. The result reports only whether the descriptor itself was in the
			// list.
			getInternalApprovals().removeAll(getContents(descriptor));
			return getInternalApprovalDescriptors().remove(descriptor);
		}

		public boolean remove(IApproval approval) {
			ApprovalDescriptor descriptor = descriptorOf((Approval) approval);
			// The descriptor is looked up before the vote is removed. Because && short-circuits,
			// the result is true only when the vote was removed and the cumulative state changed;
			// a removal that leaves the state unchanged returns false.
			return getInternalApprovals().remove(approval) && descriptor != null && updateCumulativeState(descriptor);
		}

		private ApprovalDescriptor descriptorOf(Approval approval) {
			// Returns the first descriptor with a matching id, or null if none matches.
			for (ApprovalDescriptor each : getInternalApprovalDescriptors()) {
				if (each.getId() == approval.getDescriptorId())
					return each;
			}
			return null;
		}

		/**
		 * Rejected when one vote rejects; else pending when one is pending or there are none;
		 * else approved.
		 *
		 * @return whether the state changed
		 */
		private boolean updateCumulativeState(ApprovalDescriptor descriptor) {
			// For example, votes approved and pending give pending; approved and rejected give
			// rejected and end the loop; no votes give pending. A vote in any other state counts
			// like an approved one.
			String state = WorkItemApprovals.PENDING_STATE.getIdentifier();
			List<IApproval> votes = getContents(descriptor);
			if (!votes.isEmpty()) {
				state = WorkItemApprovals.APPROVED_STATE.getIdentifier();
				for (IApproval vote : votes) {
					if (WorkItemApprovals.REJECTED_STATE.getIdentifier().equals(vote.getStateIdentifier())) {
						state = vote.getStateIdentifier();
						break;
					}
					if (WorkItemApprovals.PENDING_STATE.getIdentifier().equals(vote.getStateIdentifier()))
						state = vote.getStateIdentifier();
				}
			}
			// Storing is skipped when the state is unchanged, which avoids a redundant set on the
			// descriptor.
			if (state.equals(descriptor.getCumulativeStateIdentifier()))
				return false;
			descriptor.setCumulativeStateIdentifier(state);
			return true;
		}
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// EMF calls this when a contained comment, descriptor or approval moves to another
		// container. basicRemove drops the object from the list without calling back into it.
		switch (featureID) {
		case ModelPackage.WORK_ITEM__INTERNAL_COMMENTS:
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS:
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVALS:
			// eGet goes through list(), which creates the list if it does not exist yet.
			return ((InternalEList<?>) eGet(featureID, false, false)).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Creates the requested list on first use. It returns null for any id that is not one of these
	 * multi-valued features, and callers then fall back to the superclass.
	 */
	private List<?> list(int featureID) {
		switch (featureID) {
		case ModelPackage.WORK_ITEM__INTERNAL_COMMENTS:
			return getInternalComments();
		case ModelPackage.WORK_ITEM__INTERNAL_SUBSCRIPTIONS:
			return getInternalSubscriptions();
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS:
			return getInternalApprovalDescriptors();
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVALS:
			return getInternalApprovals();
		case ModelPackage.WORK_ITEM__CUSTOM_ATTRIBUTES:
			return getCustomAttributes();
		}
		return null;
	}

	private static boolean isSingle(int featureID) {
		// These are exactly the features stored in the values array and tracked in eSetFlags.
		return featureID >= FIRST && featureID <= ModelPackage.WORK_ITEM__INTERNAL_SEQUENCE_VALUE;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For the features handled here, resolve and coreType are not consulted; the stored value
		// or the list is returned as it is.
		if (isSingle(featureID))
			return get(featureID);
		List<?> list = list(featureID);
		return list != null ? list : super.eGet(featureID, resolve, coreType);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		// For a list feature, newValue must be a Collection. The old contents are cleared and
		// replaced, which also marks the list as set.
		List<Object> list = (List<Object>) list(featureID);
		if (isSingle(featureID)) {
			set(featureID, newValue);
		} else if (list != null) {
			list.clear();
			list.addAll((Collection<?>) newValue);
		} else {
			super.eSet(featureID, newValue);
		}
	}

	@Override
	public void eUnset(int featureID) {
		List<?> list = list(featureID);
		if (isSingle(featureID))
			unset(featureID);
		else if (list != null)
			((InternalEList.Unsettable<?>) list).unset();
		else
			super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// The fields are read directly instead of through the getters, so asking whether a feature
		// is set never creates a list.
		if (isSingle(featureID))
			return (eSetFlags & 1 << featureID - FIRST) != 0;
		switch (featureID) {
		case ModelPackage.WORK_ITEM__INTERNAL_COMMENTS:
			return isSetList(internalComments);
		case ModelPackage.WORK_ITEM__INTERNAL_SUBSCRIPTIONS:
			return isSetList(internalSubscriptions);
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVAL_DESCRIPTORS:
			return isSetList(internalApprovalDescriptors);
		case ModelPackage.WORK_ITEM__INTERNAL_APPROVALS:
			return isSetList(internalApprovals);
		case ModelPackage.WORK_ITEM__CUSTOM_ATTRIBUTES:
			return isSetList(customAttributes);
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// For a proxy, only the superclass form is printed, without the work item's own values.
		if (eIsProxy()) return super.toString();
		return super.toString() + " (id: " + getId() + ", summary: " + getSummary() + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
