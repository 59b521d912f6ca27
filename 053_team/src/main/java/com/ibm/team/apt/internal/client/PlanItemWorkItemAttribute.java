/*
 * Maps one work item attribute onto plan items, converting its values between the work item form
 * and the plan form whenever they are read, written or changed. initialize must run first. It
 * looks up the attribute in the plan's project area, and for enumeration attributes it swaps in a
 * value set backed by the enumeration. It then loads the attribute into plan work items that have
 * it but hold no value. After that, getValue, setValue and isDefined go through the resolved
 * attribute with convertToPlanItem and convertToWorkItem, and the two change-event methods turn
 * work item edits into plan deltas.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.util.Collections2;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemChangeEvent;
import com.ibm.team.workitem.common.internal.model.ConfigurationItem;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.ChangeDetails;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.lang.reflect.Array;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * An attribute of a plan item that is mapped to a work item attribute.
 * 
 */
public class PlanItemWorkItemAttribute extends AbstractPlanningAttribute<PlanItem, Object> implements IWorkItemChangeHandler {

	/**
	 * Looked up in the plan's project area by its string identifier during initialize.
	 */
	private final Identifier<IAttribute> fWorkItemAttributeId;
	/**
	 * Null until initialize runs, and it stays null if the lookup finds nothing; getValue,
	 * setValue and isDefined then treat the attribute as not available.
	 */
	private IAttribute fAttribute;
	/**
	 * Starts as the set given to the constructor; initialize replaces it with an
	 * enumeration-backed set for enumeration attributes.
	 */
	private IPlanningAttributeValueSet<Object> fValueSet;
	/**
	 * When true, setValue adds the attribute as a custom attribute to a work item that lacks it,
	 * instead of dropping the write.
	 */
	private final boolean fAddCustomAttribute;

	/**
	 * Set only for enumeration attributes; convertToPlanItem uses it to turn stored literal
	 * identifiers back into literals.
	 */
	private IEnumeration<? extends ILiteral> fEnumeration;
	/**
	 * Created lazily. It caches placeholder literals for identifiers the enumeration cannot find,
	 * so one identifier always maps to the same placeholder instance.
	 */
	private Map<Identifier<ILiteral>, ILiteral> fUnknownLiterals;

	/**
	 * Create a plan item work item attribute with an empty value set.
	 * 
	 * @param attributeDescriptor
	 *            the associated attribute definition descriptor
	 * @param workItemAttributeId
	 *            the work item attribute ID
	 * @param addCustomAttribute
	 *            flag to automatically add the custom attribute if it does not exist
	 */
	public PlanItemWorkItemAttribute(IAttributeDefinitionDescriptor attributeDescriptor, Identifier<IAttribute> workItemAttributeId,
			boolean addCustomAttribute) {
		// Delegates with an empty value set, which initialize may later replace.
		this(attributeDescriptor, workItemAttributeId, addCustomAttribute, new IPlanningAttributeValueSet.EmptyValueSet<Object>());
	}

	/**
	 * Create a plan item work item attribute.
	 * 
	 * @param attributeDescriptor
	 *            the associated attribute definition descriptor
	 * @param workItemAttributeId
	 *            the work item attribute ID
	 * @param addCustomAttribute
	 *            flag to automatically add the custom attribute if it does not exist
	 * @param valueSet
	 *            the value set for the attribute
	 */
	public PlanItemWorkItemAttribute(IAttributeDefinitionDescriptor attributeDescriptor, Identifier<IAttribute> workItemAttributeId,
			boolean addCustomAttribute, IPlanningAttributeValueSet<Object> valueSet) {
		super(attributeDescriptor);
		fWorkItemAttributeId= workItemAttributeId;
		fAddCustomAttribute= addCustomAttribute;
		fValueSet= valueSet;
	}

	/**
	 * Return the actual work item attribute that is mapped by this mapping.
	 * 
	 * @return The work item attribute that is mapped by this mapping, or <code>null</code> if the work item attribute ID could not be
	 *         resolved.
	 */
	public IAttribute getAttribute() {
		return fAttribute;
	}

	@Override
	public IPlanningAttributeValueSet<Object> getValueSet() {
		return fValueSet;
	}

	/**
	 * True only when the attribute was resolved and the event carries change details for that
	 * attribute.
	 */
	public boolean acceptWorkItemChangeEvent(PlanElement planElement, WorkItemChangeEvent event) {
		if (getAttribute() == null) {
			return false;
		}
		ChangeDetails changeDetails= (ChangeDetails) event.getAttributeChangeDetails(getAttribute().getIdentifier());
		if (changeDetails == null) {
			return false;
		}
		return true;
	}

	public void handleWorkItemChangeEvent(PlanElement planElement, PlanDeltaBuilder builder, WorkItemChangeEvent event) {
		// Relies on acceptWorkItemChangeEvent having returned true for the same event, because
		// neither the attribute nor the change details are null-checked here. Both old and new
		// values are converted, so the delta holds plan-side values.
		ChangeDetails changeDetails= (ChangeDetails) event.getAttributeChangeDetails(getAttribute().getIdentifier());
		builder.changed(planElement, this, convertToPlanItem(changeDetails.getOldValue()), convertToPlanItem(changeDetails.getNewValue()));
	}

	@Override
	public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient= PlanningClientPlugin.getWorkItemClient(planElement.getPlan().getTeamRepository());
		fAttribute= workItemClient.findAttribute(planElement.getPlan().getProjectAreaHandle(), fWorkItemAttributeId.getStringIdentifier(),
				new SubProgressMonitor(monitor, 1));
		if (fAttribute != null) {
			if (AttributeTypes.isEnumerationAttributeType(fAttribute.getAttributeType())) {
				fEnumeration= workItemClient.resolveEnumeration(fAttribute, new SubProgressMonitor(monitor, 1));
				fEnumeration= workItemClient.resolveEnumeration(fAttribute, new SubProgressMonitor(monitor, 1));
				if (fEnumeration != null) {
					// Replaces the constructor's value set and reads fEnumeration on every call.
					// getValue matches a literal by its string identifier and returns null when
					// none matches; getAllValues returns the same list as getValues.
					fValueSet= new IPlanningAttributeValueSet<Object>() {

						@Override
						public List<Object> getValues() {
							return (List) fEnumeration.getEnumerationLiterals(false);
						}

						@Override
						public Object getValue(String valueId) {
							List<? extends ILiteral> literals= fEnumeration.getEnumerationLiterals();
							for (ILiteral literal : literals) {
								if (literal.getIdentifier2().getStringIdentifier().equals(valueId)) {
									return literal;
								}
							}
							return null;
						}

						public Object getNullValue() {
							return fEnumeration.findNullEnumerationLiteral();
						}

						public Collection<Object> getAllValues() {
							return getValues();
						}

					};
				}
			}
		} else {
			// Logs the unresolved identifier and carries on, leaving fAttribute null and the
			// original value set in place.
			PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(
					Messages.PlanItemWorkItemAttribute_UNKNOWN_WORKITEM_ATTRIBUTE, getId(), new Object[] { fWorkItemAttributeId.getStringIdentifier() })));
		}
		if (fValueSet == null) {
			fValueSet= new IPlanningAttributeValueSet.EmptyValueSet<Object>();
		}

		List<PlanElement> planElements= PlanElement.collect(planElement);
		// Only plan items whose work item has the attribute but no value set for it are mapped to
		// a work item; every other element maps to null.
		List<IWorkItem> workItems= Collections2.map(planElements, new Collections2.IMapping<PlanElement, IWorkItem>() {
			public IWorkItem map(PlanElement planElement) {
				if (planElement instanceof PlanItem) {
					IWorkItem workItem= ((PlanItem) planElement).getWorkItem(false);
					return workItem.hasAttribute(getAttribute()) && !workItem.isAttributeSet(getAttribute()) ? //
							workItem : null;
				} else {
					return null;
				}
			}
		}, true);
			
		if (!workItems.isEmpty()) {
			// make sure the attribute is in the work item profile
			IWorkItemWorkingCopyManager manager= workItemClient.getWorkItemWorkingCopyManager();
			final ItemProfile<IWorkItem> profile= ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.singleton(getAttribute().getIdentifier()));
			// Each connected work item is disconnected straight after, so no working copy stays
			// connected once the attribute has been loaded.
			manager.connectCurrent(workItems, profile, monitor);
			for (IWorkItem workItem : workItems) {
				manager.disconnect(workItem);
			}
		}
	}

	public Object getValue(PlanItem receiver) {
		// Throws AttributeNotAvailableException both when the attribute was never resolved and
		// when this work item lacks it.
		if (fAttribute != null && receiver.getWorkItem(false).hasAttribute(fAttribute)) {
			return convertToPlanItem(receiver.getWorkItem(false).getValue(fAttribute));
		}
		throw new AttributeNotAvailableException(this);
	}

	@SuppressWarnings("unchecked")
	public void setValue(PlanItem receiver, Object value) {
		if (fAttribute != null) { // if not available, then ignore
			IWorkItem workItem;
			if (receiver.getWorkItem(false).hasAttribute(fAttribute)) {
				// getWorkItem(true) is requested only on paths that go on to change the work item.
				workItem= receiver.getWorkItem(true);
			} else {
				// A work item without the attribute gets it added as a custom attribute only when
				// fAddCustomAttribute is set; otherwise the write is silently dropped.
				if (fAddCustomAttribute) {
					workItem= receiver.getWorkItem(true);
					workItem.addCustomAttribute(fAttribute);
				} else {
					return;
				}
			}
			workItem.setValue(fAttribute, convertToWorkItem(value));
		}
	}

	@Override
	public boolean isSupported(Class<?> receiverType) {
		// Accepts PlanItem and any subclass of it.
		return PlanItem.class.isAssignableFrom(receiverType);
	}

	public boolean isDefined(PlanItem receiver) {
		// True only when the attribute is resolved and the work item has a value set for it.
		if (fAttribute != null && receiver.getWorkItem(false).isAttributeSet(fAttribute)) {
			return true;
		}
		return false;
	}

	/**
	 * Convert from work item attribute type to plan item attribute type
	 */
	private Object convertToPlanItem(Object value) {
		switch (getAttributeType()) {
		case ENUMERATION:
			if (value != null) {
				// Work items store enumeration values as literal identifiers. An identifier the
				// enumeration cannot find is replaced by a cached placeholder literal.
				Identifier<ILiteral> identifier= (Identifier<ILiteral>) value;
				ILiteral literal= fEnumeration.findEnumerationLiteral(identifier);
				if (literal == null) {
					if (fUnknownLiterals == null) {
						fUnknownLiterals= new HashMap<Identifier<ILiteral>, ILiteral>();
					}
					literal= fUnknownLiterals.get(identifier);
					if (literal == null) {
						URL imageUrl= FileLocator.find(Platform.getBundle("com.ibm.team.apt.common"), new Path("icons/obj16/unknown.png"), null);
						// The placeholder passes the identifier string twice and uses an icon from
						// the com.ibm.team.apt.common bundle. Its last argument counts down: the
						// first unknown identifier gets Integer.MAX_VALUE and the second gets
						// Integer.MAX_VALUE - 1.
						literal= new ConfigurationItem(null, identifier.getStringIdentifier(), identifier.getStringIdentifier(), imageUrl,
								Integer.MAX_VALUE - fUnknownLiterals.size());
						fUnknownLiterals.put(identifier, literal);
					}
				}
				return literal;
			}
			return null;
		case DURATION:
			// Stored longs become Duration objects; a missing value becomes Duration.UNSPECIFIED
			// rather than null.
			return value != null ? new Duration((Long) value) : Duration.UNSPECIFIED;
		default:
		}
		// Values of every other attribute type pass through unchanged.
		return value;
	}

	/**
	 * Convert from plan item attribute type to work item attribute type
	 */
	private Object convertToWorkItem(Object value) {
		switch (getAttributeType()) {
		case INTEGER:
			// Non-numbers, including null, pass through unchanged.
			if (!(value instanceof Number)) {
				return value;
			}
			String workItemType= fAttribute.getAttributeType();
			// The number is narrowed or widened to match the work item attribute type; for
			// example, a Long 5 bound for an "integer" attribute is stored as Integer 5. Other
			// type strings keep the value as given.
			if ("integer".equals(workItemType)) {
				return new Integer(((Number) value).intValue());
			} else if ("long".equals(workItemType)) {
				return new Long(((Number) value).longValue());
			} else {
				return value;
			}
		case DURATION:
			// Reverses the Duration wrapping done in convertToPlanItem; null stays null.
			return value != null ? ((Duration) value).longValue() : null;
		case TAGS:
			// Arrays become lists of only their String elements, so {"a", 3, "b"} becomes ["a",
			// "b"]. Values that are not arrays pass through.
			if (value != null && value.getClass().isArray()) {
				List<String> result= new ArrayList<String>();
				for (int i= 0; i < Array.getLength(value); i++) {
					Object element= Array.get(value, i);
					if (element instanceof String) {
						result.add((String) element);
					}
				}
				return result;
			}
			return value;
		case ENUMERATION:
			// Reverses the enumeration case in convertToPlanItem by storing the literal as its
			// identifier.
			return value != null ? ((ILiteral) value).getIdentifier2() : null;
		default:
		}
		return value;
	}
}
