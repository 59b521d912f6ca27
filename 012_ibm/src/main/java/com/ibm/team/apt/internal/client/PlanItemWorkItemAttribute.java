/*
 * Connects a planning attribute to one work item attribute. Values read from a plan item's work
 * item are converted into planning form: durations become Duration objects and enumeration
 * identifiers become literals. Values written back are converted into the work item's stored form:
 * Long, literal identifiers, string lists, or Integer or Long to match the attribute's type.
 * initialize resolves the attribute by identifier in the plan's project area and builds a
 * literal-backed value set for enumerations; getValue calls it again on demand. Work item change
 * events for the attribute become plan delta changes, with old and new values converted the same
 * way.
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
 * Attribute implementation that accesses a work item's attribute.
 */
public class PlanItemWorkItemAttribute extends AbstractPlanningAttribute<PlanItem, Object> implements IWorkItemChangeHandler {

    /**
     * Identifier used by initialize to look up the work item attribute; fixed at construction.
     */
    private final Identifier<IAttribute> fWorkItemAttributeId;
    /**
     * When true, setValue adds the attribute as a custom attribute to work items lacking it; when
     * false, writes to such work items are dropped.
     */
    private final boolean fAddCustomAttribute;
    /**
     * Resolved by initialize; null before that or when the project area has no attribute with
     * fWorkItemAttributeId.
     */
    private IAttribute fAttribute;
    /**
     * Holds the constructor's set until initialize replaces it with an enumeration-backed set, or
     * with an empty set if it is null.
     */
    private IPlanningAttributeValueSet<Object> fValueSet;
    /**
     * Set only by initialize for enumeration attributes, and read by the ENUMERATION conversion
     * and the generated value set, so initialize must have resolved it first.
     */
    private IEnumeration<? extends ILiteral> fEnumeration;
    /**
     * Created lazily; caches placeholder literals per unknown identifier so repeated reads of the
     * same identifier return the same object.
     */
    private Map<Identifier<ILiteral>, ILiteral> fUnknownLiterals;

    /**
     * Creates a new attribute.
     * 
     * @param attributeDescriptor The definition of this attribute.
     * @param workItemAttributeId The identifier of the work item attribute.
     * @param addCustomAttribute Whether the work item attribute should be added as a custom attribute to work items if needed.
     */
    public PlanItemWorkItemAttribute(IAttributeDefinitionDescriptor attributeDescriptor, Identifier<IAttribute> workItemAttributeId,
            boolean addCustomAttribute) {

        // Delegates with an empty value set, so a value set exists even before initialize runs.
        this(attributeDescriptor, workItemAttributeId, addCustomAttribute, (IPlanningAttributeValueSet) new IPlanningAttributeValueSet.EmptyValueSet());

    }

    /**
     * Creates a new attribute.
     * 
     * @param attributeDescriptor The definition of this attribute.
     * @param workItemAttributeId The identifier of the work item attribute.
     * @param addCustomAttribute Whether the work item attribute should be added as a custom attribute to work items if needed.
     * @param valueSet The valid value set of this attribute.
     */
    public PlanItemWorkItemAttribute(IAttributeDefinitionDescriptor attributeDescriptor, Identifier<IAttribute> workItemAttributeId,
            boolean addCustomAttribute, IPlanningAttributeValueSet<Object> valueSet) {

        super(attributeDescriptor);
        fWorkItemAttributeId = workItemAttributeId;
        fAddCustomAttribute = addCustomAttribute;
        fValueSet = valueSet;
    }

    /**
     * Answers the work item attribute.
     * 
     * @return The work item attribute, may be <code>null</code> if there's no attribute with the given identifier.
     */
    public IAttribute getAttribute() {
        return fAttribute;
    }

    public IPlanningAttributeValueSet<Object> getValueSet() {
        return fValueSet;
    }

    public boolean acceptWorkItemChangeEvent(PlanElement planElement, WorkItemChangeEvent event) {
        // Accepts an event only when the attribute is resolved and the event has change details
        // for it; handleWorkItemChangeEvent relies on both, since it dereferences them without
        // checks.
        if (getAttribute()!=null && (ChangeDetails)event.getAttributeChangeDetails(getAttribute().getIdentifier())!=null) {
            return true;
        }
        return false;
    }

    public void handleWorkItemChangeEvent(PlanElement planElement, PlanDeltaBuilder builder, WorkItemChangeEvent event) {
        // Both old and new values go through convertToPlanItem, so the delta carries the same
        // representation that getValue returns.
        ChangeDetails changeDetails = (ChangeDetails)event.getAttributeChangeDetails(getAttribute().getIdentifier());
        builder.changed(planElement, this, convertToPlanItem(changeDetails.getOldValue()), convertToPlanItem(changeDetails.getNewValue()));
    }

    public void initialize(PlanElement planElement, IProgressMonitor monitor) throws TeamRepositoryException {

        IWorkItemClient workItemClient = PlanningClientPlugin.getWorkItemClient(planElement.getPlan().getTeamRepository());
        // Each remote step gets a one-unit SubProgressMonitor only when a monitor was passed in;
        // getValue passes null.
        fAttribute = workItemClient.findAttribute(planElement.getPlan().getProjectAreaHandle(), fWorkItemAttributeId
                .getStringIdentifier(), monitor != null ? new SubProgressMonitor(monitor, 1) : null);

        if (fAttribute != null) {
            // Only enumeration attributes get a literal-backed value set; other types keep the
            // constructor's value set.
            if (AttributeTypes.isEnumerationAttributeType(fAttribute.getAttributeType())) {
                fEnumeration = workItemClient.resolveEnumeration(fAttribute, monitor != null ? new SubProgressMonitor(monitor, 1)
                        : null);
                if (fEnumeration != null) {
                    fValueSet = new IPlanningAttributeValueSet<Object>() {

                        public List<Object> getValues() {
							return fEnumeration.getEnumerationLiterals(false);
                        }

                        @SuppressWarnings("hiding")
						public Object getValue(String valueId) {
                            // Returns the first literal whose string identifier equals valueId, or
                            // null when none matches.
                            List<? extends ILiteral> literals = fEnumeration.getEnumerationLiterals();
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
            // A missing attribute is logged rather than thrown; fAttribute stays null, so getValue
            // retries initialization on later calls, setValue ignores writes and isDefined returns
            // false.
            PlanningClientPlugin.log(new Status(IStatus.ERROR, PlanningClientPlugin.getPluginId(), NLS.bind(
                    Messages.PlanItemWorkItemAttribute_UNKNOWN_WORKITEM_ATTRIBUTE, getId(), new Object[] { fWorkItemAttributeId
                            .getStringIdentifier() })));
        }
        
        // Covers a null value set passed to the second constructor.
        if (fValueSet == null) {
            fValueSet = (IPlanningAttributeValueSet) new IPlanningAttributeValueSet.EmptyValueSet();
        }
        
        List<PlanElement> planElements = PlanElement.collect(planElement);
        // Selects the work items of plan items that have the attribute but no explicit value for
        // it; the mapping returns null for every other element.
        List<IWorkItem> workItems = Collections2.map(planElements, new Collections2.IMapping<PlanElement, IWorkItem>() {
            public IWorkItem map(PlanElement element) {
                if (element instanceof PlanItem) {
                    IWorkItem workItem = ((PlanItem)element).getWorkItem(false);
                    if (workItem.hasAttribute(getAttribute()) && !workItem.isAttributeSet(getAttribute())) {
                        return workItem;
                    }
                }
                return null;
            }
        }, true);
        if (!workItems.isEmpty()) {
            // Connects the selected work items with a profile covering only this attribute's
            // identifier, then disconnects each one at once so no working copy stays held.
            IWorkItemWorkingCopyManager manager = workItemClient.getWorkItemWorkingCopyManager();
            ItemProfile<IWorkItem> profile = ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.singleton(getAttribute().getIdentifier()));
            manager.connectCurrent(workItems, profile, monitor != null ? new SubProgressMonitor(monitor, 1) : null);
            for (IWorkItem workItem : workItems) {
                manager.disconnect(workItem);
            }
        }
    }

    @Override
    public Object getValue(PlanItem receiver) {
        // Reinitializes lazily when the attribute is unresolved or the receiver's work item lacks
        // it, using the receiver as the plan element; a repository failure is rethrown as
        // AttributeNotAvailableException.
        if (fAttribute == null || !receiver.getWorkItem(false).hasAttribute(fAttribute)) {
            try {
                initialize(receiver, null);
            } catch (TeamRepositoryException e) {
                throw new AttributeNotAvailableException(this);
            }
        }
        return convertToPlanItem(receiver.getWorkItem(false).getValue(fAttribute));
    }

    @Override
    public void setValue(PlanItem receiver, Object value) {
        // Writes are silently ignored while the attribute is unresolved.
        if (fAttribute != null) {
            if (!receiver.getWorkItem(false).hasAttribute(fAttribute)) {
                // Work items missing the attribute get it added only when fAddCustomAttribute
                // allows; otherwise the value is discarded.
                if (fAddCustomAttribute) {
                    receiver.getWorkItem(true).addCustomAttribute(fAttribute);
                } else {
                    return;
                }
            }
            receiver.getWorkItem(true).setValue(fAttribute, convertToWorkItem(value));
        }
    }

    public boolean isSupported(Class<?> receiverType) {
        return PlanItem.class.isAssignableFrom(receiverType);
    }

    @Override
    public boolean isDefined(PlanItem receiver) {
        // Defined means the work item holds an explicit value, not merely that it has the
        // attribute.
        if (fAttribute != null && receiver.getWorkItem(false).isAttributeSet(fAttribute)) {
            return true;
        }
        return false;
    }

    private Object convertToPlanItem(Object value) {
        switch (getAttributeType()) {
        case DURATION:
            // The stored Long becomes a Duration; a null value maps to Duration.UNSPECIFIED
            // instead of null.
            return (value!=null) ? new Duration(((Long)value).longValue()) : Duration.UNSPECIFIED;
        case ENUMERATION:
            if (value != null) {
                IEnumeration<? extends ILiteral> enumeration = fEnumeration;
                // Stored enumeration values are literal identifiers, resolved here to literals of
                // fEnumeration.
                Identifier<ILiteral> identifier = (Identifier<ILiteral>)value;
				Object result = enumeration.findEnumerationLiteral(identifier);
                if (result == null) {
                    // literal not found in the enumeration: use a cached placeholder item
                    if (fUnknownLiterals == null) {
                        fUnknownLiterals = new HashMap<Identifier<ILiteral>, ILiteral>();
                    }
                    result = fUnknownLiterals.get(identifier);
                    if (result == null) {
                        URL unknownLiteralUrl = FileLocator.find(Platform.getBundle("com.ibm.team.apt.common"), new Path("icons/obj16/unknown.png"), null); //$NON-NLS-1$ //$NON-NLS-2$
                        // The placeholder uses the identifier string twice, the unknown icon from
                        // the common bundle, and a number counting down with the cache size: the
                        // first unknown identifier gets 2147483647, the second 2147483646.
                        result = new ConfigurationItem(null, identifier.getStringIdentifier(), identifier.getStringIdentifier(),
                                unknownLiteralUrl, Integer.MAX_VALUE - fUnknownLiterals.size());
                        fUnknownLiterals.put(identifier, (ILiteral)result);
                    }
                }
                return result;
            }
            return null;
        }
        // All other types, and INTEGER and TAGS in this direction, pass through unchanged.
        return value;
    }

    private Object convertToWorkItem(Object value) {
        switch (getAttributeType()) {
        case INTEGER:
            // Number values are converted to the attribute's stored type, e.g. a Long 5 for an
            // "integer" attribute becomes Integer 5 (intValue truncates larger longs); any other
            // type string falls through unchanged.
            if (value instanceof Number) {
                // Match the numeric type of the work item attribute
                String workItemType = fAttribute.getAttributeType();
                if ("integer".equals(workItemType)) { //$NON-NLS-1$
                    return new Integer(((Number)value).intValue());
                } else if ("long".equals(workItemType)) { //$NON-NLS-1$
                    return new Long(((Number)value).longValue());
                }
            }
            break;
        case DURATION:
            // Inverse of the DURATION case in convertToPlanItem; null stays null.
            return value!=null ? Long.valueOf(((Duration)value).longValue()) : null;
        case TAGS:
        	// Array values become a List of their String elements only, e.g. {"a", 3, "b"} becomes
        	// [a, b]; non-array values pass through unchanged.
        	if (value!=null && value.getClass().isArray()) {
        		List<String> result = new ArrayList<String>();
        		for (int i=0; i<Array.getLength(value); i++) {
        			Object element = Array.get(value, i);
        			if (element instanceof String) {
        				result.add((String)element);
        			}
        		}
        		return result;
        	}
        	break;
        case ENUMERATION:
        	// Inverse of the ENUMERATION read: a literal is stored as its identifier, null stays
        	// null.
        	return value!=null ? ((ILiteral)value).getIdentifier2() : null;
        }
        return value;
    }

}
