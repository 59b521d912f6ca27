/*
 * Converts work item attribute values in both directions between planning objects and the raw form
 * the work item client uses, choosing the conversion by the attribute's type. planning2Raw wraps a
 * planning value in a ContentDTO, UIItemDTO or WorkItemDTO and writes it to the work item's proxy,
 * but only after the proxy has loaded its attribute descriptors and scripts. raw2Planning returns
 * its result through an IFuture rather than a return value. Unset values get per-type defaults,
 * and primitive values are parsed in place. Reference values are turned into item handles and
 * resolved by the planning item store, which is the only state the class holds.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.number;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.jazz.util.Html;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanningItemStore;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.api.common.workitem.IEnumerationElement;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.api.common.workitem.IWorkItemAttribute;
import com.ibm.team.apt.api.common.workitem.IWorkflowInfo;
import com.ibm.team.apt.api.common.workitem.IWorkflowResolution;
import com.ibm.team.apt.api.common.workitem.WorkItemAttributeType;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.web.client.internal.items.workitem.WorkItemAttribute;
import com.ibm.team.workitem.shared.common.BigDecimal;
import com.ibm.team.workitem.web.cache.internal.WorkItemProxy;
import com.ibm.team.workitem.web.client.dtos.AttributeEntry;
import com.ibm.team.workitem.web.client.dtos.ContentDTO;
import com.ibm.team.workitem.web.client.dtos.ParameterDTO;
import com.ibm.team.workitem.web.client.dtos.WorkItemDTO;
import com.ibm.team.workitem.web.client.dtos.query.UIItemDTO;

/**
 * Converts attribute values between the raw representation used by the Work Item client and the planning
 * representation used by the Planning Item Store.
 */
public class ValueTransformer extends DojoObject {

    /**
     * Used only by raw2PlanningReferenceType, which passes the caller's future to withItem so the
     * resolved item completes it.
     */
    private final IPlanningItemStore fStore;

    public ValueTransformer(IPlanningItemStore store) {
        fStore = store;
    }

    /**
     * Nothing is returned: the DTO built here is stored on the work item's proxy by a deferred
     * callback, so the change shows up only after loadAttributeDescriptorsAndScripts succeeds.
     */
    public void planning2Raw(IWorkItem workItem, IWorkItemAttribute attribute, Object planningValue) {
        Object value;
        // Null is handled before the switch so that the casts in each case never receive null.
        if (planningValue == null) {
            value = toWorkItemsNullValue(attribute);
        } else {
            WorkItemAttributeType type = attribute.getAttributeType();
            switch (type) {
            case STRING:
                value = new ContentDTO().content(String.valueOf(planningValue));
                break;
            case HTML:
                // HTML text is escaped and marked with isHTML; raw2PlanningPrimitiveType unescapes
                // HTML values when reading them back.
                value = new ContentDTO().content(Html.escape((String) planningValue)).isHTML(true);
                break;
            case INTEGER:
                value = new UIItemDTO().id(JSNumbers.toString(((Integer) planningValue).intValue()));
                break;
            case FLOAT:
                value = new UIItemDTO().id(JSNumbers.toString(((Float) planningValue).floatValue()));
                break;
            case DECIMAL:
                value = new UIItemDTO().id(((BigDecimal) planningValue).getStringRepresentation());
                break;
            case BOOLEAN:
                // Booleans travel as the literal strings, which raw2PlanningPrimitiveType compares
                // against "true" when reading back.
                value = new UIItemDTO().id(((Boolean) planningValue).booleanValue() ? "true" : "false"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
            case DATE:
                // Dates are sent as epoch milliseconds in the id; raw2PlanningPrimitiveType
                // accepts that form as well as an ISO string.
                value = new UIItemDTO().id(JSNumbers.toString(((IInstant) planningValue).getTime()));
                break;
            case TAGS:
                // Tags are joined with commas, for example {"a","b"} becomes "a,b";
                // raw2PlanningPrimitiveType splits on the same separator.
                value = new ContentDTO().content(JSArrays.join((String[]) planningValue, ","));
                break;
            case DURATION:
                long duration = ((IDuration) planningValue).getMilliseconds();
                // The id always holds the raw milliseconds, and positive durations also get an
                // hours label: 7200000 ms gives id "7200000" and label "2". Zero or negative
                // values use the millisecond number for both id and label.
                if (duration > 0) {
                    number.FormatOptions options = new number.FormatOptions();
                    options.pattern = "#.##"; //$NON-NLS-1$
                    // label shows the duration in hours
                    value = new UIItemDTO().id(JSNumbers.toString(duration)).label(number.format((duration / (1000L * 60 * 60)), options));
                } else {
                    value = new UIItemDTO().id(JSNumbers.toString(duration)).label(JSNumbers.toString(duration));
                }
                break;
            case ITEM:
                IUIItem uiItem = (IUIItem) planningValue;
                // An item without an id becomes an empty id rather than a null one.
                if (uiItem.getItemId() == null) {
                    value = new UIItemDTO().id(""); //$NON-NLS-1$
                } else {
                    // Work item lookups need a WorkItemDTO that carries the label as its "summary"
                    // attribute, while other items use a plain id and label.
                    if (attribute instanceof WorkItemAttribute && ((WorkItemAttribute) attribute).isWorkItem()) { // lookup of type work item
                        AttributeEntry summaryEntry = new AttributeEntry().key("summary").value(uiItem.getLabel());  //$NON-NLS-1$
                        value = new WorkItemDTO().itemId(uiItem.getItemId()).attributes(
                                new AttributeEntry[] { summaryEntry });
                    } else {
                        value = new UIItemDTO().id(uiItem.getItemId()).label(uiItem.getLabel());
                    }
                }
                break;
            case ENUMERATION:
                IEnumerationElement enumElem = (IEnumerationElement) planningValue;
                value = new UIItemDTO().id(enumElem.getLiteralId()).label(enumElem.getLabel()).iconUrl(
                        enumElem.getIconUri());
                break;
            case RESOLUTION:
                IWorkflowResolution resolution = (IWorkflowResolution) planningValue;
                // The resolution's item id is a combined identifier, and only its second part is
                // sent as the raw id.
                value = new UIItemDTO().id(new CombinedIdentifier(resolution.getItemId()).second()).label(resolution.getLabel()).iconUrl(
                        resolution.getIconUri());
                break;
            default:
                // Any type not listed above falls back to the value's string form as the id.
                value = new UIItemDTO().id(String.valueOf(planningValue));
            }
        }

        /*
         * The value is set on the proxy once its attribute descriptors and scripts have been loaded.
         */

        final WorkItemProxy proxy = (WorkItemProxy) workItem.getWorkingCopyObject(WorkItemProxy.class);
        // This assertion is the only check. A null proxy is not handled before the fields below
        // are filled and loadAttributeDescriptorsAndScripts is called.
        assert proxy != null;
        final WorkItemProxy.Attribute args = new WorkItemProxy.Attribute();
        // The internal id serves both as the last step of the attribute path and as attributeId.
        args.path = new String[] { "attributes", attribute.getInternalId() };
        args.attributeId = attribute.getInternalId();
        args.value = value;
        args.caller = this;
        WorkItemProxy.FetchArgs loadAttributeDescriptorArgs = new WorkItemProxy.FetchArgs();
        // setValue sits inside the success callback so the value is applied only once the
        // descriptors and scripts are loaded.
        loadAttributeDescriptorArgs.onSuccess = new WorkItemProxy.IFetchSuccessCallback() {
            public void invoke(Object params) {
                proxy.setValue(args);
            }
        };
        proxy.loadAttributeDescriptorsAndScripts(loadAttributeDescriptorArgs);
    }

    /**
     * Per-type raw "empty" values: content types get empty content, numbers an empty id, booleans
     * "false", dates a null id, durations "0", and reference types an empty UIItemDTO.
     */
    private static ParameterDTO toWorkItemsNullValue(IWorkItemAttribute attribute) {
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        switch (attributeType) {
        case STRING:
        case HTML:
        case TAGS:
            return new ContentDTO().content("");
        case INTEGER:
        case FLOAT:
        case DECIMAL:
            return new UIItemDTO().id("");
        case BOOLEAN:
            return new UIItemDTO().id("false");
        case DATE:
            return new UIItemDTO().id(null);
        case DURATION:
            return new UIItemDTO().id("0");
        case ENUMERATION:
        case ITEM:
        case RESOLUTION:
        default:
            return new UIItemDTO();
        }
    }

    /**
     * Each path completes the future exactly once: unset values get the type's planning default,
     * the unsupported literal goes to errback, and everything else is converted.
     */
    public void raw2Planning(IWorkItem workItem, IWorkItemAttribute attribute, Object rawValue,
            IFuture<Object, Object> future) {

        // The unset check runs before the unsupported check, so null and the empty string never
        // reach isUnsupported.
        if (isNullOrUnset(rawValue)) {
            future.callback(toPlanningNullValue(attribute));
            return;
        }
        if (isUnsupported(rawValue)) {
            future.errback("UNSUPPORTED ENUMERATION LITERAL");
            return;
        }
        // A null reference type marks a primitive attribute, which is parsed locally; otherwise
        // the value names an item that the store must resolve.
        if (attribute.getReferenceType() == null) {
            raw2PlanningPrimitiveType(workItem, attribute, rawValue, future);
        } else {
            raw2PlanningReferenceType(workItem, attribute, rawValue, future);
        }
    }

    private void raw2PlanningReferenceType(IWorkItem workItem, IWorkItemAttribute attribute, Object rawValue,
            IFuture<Object, Object> future) {
        // handleFor returns null when a workflow attribute's work item has no workflow info, and
        // the future then completes with null.
        IUIItemHandle<IUIItem> itemHandle = handleFor(workItem, attribute, rawValue);
        if (itemHandle != null) {
            // The store completes the same future with the resolved item; the cast only adapts its
            // generic type.
            fStore.withItem(itemHandle, (IFuture) Types.cast(future, IFuture.class), new Flag[0]);
        } else {
            future.callback(null);
        }
    }

    /**
     * Builds the handle id by the reference type. Workflow state and resolution combine the
     * project area id, the second part of the workflow id and the raw value. Enumeration elements
     * combine the project area id, the attribute's internal id and the raw value. Any other type
     * uses the raw value as the id.
     */
    private IUIItemHandle<IUIItem> handleFor(IWorkItem workItem, IWorkItemAttribute attribute, Object rawValue) {
        ItemType type = attribute.getReferenceType();
        switch (type) {
        case WorkflowResolution:
            // fall through
        case WorkflowState:
            IUIItemHandle<IWorkflowInfo> workflowInfo = workItem.getWorkflowInfo();
            // Without workflow info, no state or resolution id can be built.
            if (workflowInfo != null) {
                String workflowId = new CombinedIdentifier(workflowInfo.getItemId()).second();
                String itemId = CombinedIdentifier.of(workItem.getProjectArea().getItemId(), workflowId,
                        rawValue);
                return UIItemHandle.itemHandleFrom(type, itemId);
            }
            return null;
        case EnumerationElement:
            String itemId = CombinedIdentifier.of(workItem.getProjectArea().getItemId(), attribute.getInternalId(),
                    String.valueOf(rawValue));
            return UIItemHandle.itemHandleFrom(type, itemId);
        default:
            return UIItemHandle.itemHandleFrom(type, String.valueOf(rawValue));
        }
    }

    private void raw2PlanningPrimitiveType(IWorkItem workItem, IWorkItemAttribute attribute, Object rawValue,
            IFuture<Object, Object> future) {
        // Types not handled in the switch, such as STRING, keep the raw value unchanged.
        Object planningValue = rawValue; // String is sufficient for most primitive types
        WorkItemAttributeType type = attribute.getAttributeType();
        switch (type) {
        case HTML:
            planningValue = Html.unescape((String) rawValue);
            break;
        case INTEGER:
            planningValue = JSNumbers.parseInt((String) rawValue);
            break;
        case FLOAT:
            planningValue = JSNumbers.parseFloat((String) rawValue);
            break;
        case DECIMAL:
            planningValue = new BigDecimal((String) rawValue);
            break;
        case BOOLEAN:
            // Only the string "true" yields true; any other raw string yields false.
            planningValue = String.valueOf(true) == (String) rawValue;
            break;
        case DATE:
            // The value may be an ISO date string or milliseconds as a String.
            JSDate date = Stamp.fromISOString(String.valueOf(rawValue));
            long timeValue;
            // The ISO parse is tried first, and when it gives null the raw value is read as
            // integer milliseconds, for example "86400000" becomes an Instant at 86400000.
            if (date != null) {
                timeValue = date.getTime();
            } else {
                timeValue = JSNumbers.parseInt(String.valueOf(rawValue));
            }
            planningValue = Instant.time(timeValue);
            break;
        case TAGS:
            // A blank value yields no tags rather than a single empty tag.
            String strValue = (String)rawValue;
            // A blank string such as "  " yields no tags rather than one empty tag.
            if (dojo.trim(strValue).length()==0) {
                planningValue = new String[0];
            } else {
                // Each comma-separated piece is trimmed, so "a, b ,c" becomes {"a","b","c"}.
                planningValue = dojo.map(JSStrings.split((String)rawValue, ","), new dojo.Mapper<String, String>() {
                    @Override
                    public String map(String tag, int index, String[] array) {
                        return dojo.trim(tag);
                    }
                });
            }
            break;
        case DURATION:
            // The raw duration is whole milliseconds, the same number that planning2Raw puts in
            // the id.
            planningValue = new Duration(JSNumbers.parseInt((String) rawValue));
            break;
        default:
            break;
        }
        // The single callback covers every primitive case, including the ones that pass the value
        // through unchanged.
        future.callback(planningValue);
    }

    /**
     * Planning defaults for unset raw values: zero for numbers, BigDecimal.ZERO, false, an empty
     * tag array, Duration.UNSPECIFIED for durations, and null for text, dates and references.
     */
    private Object toPlanningNullValue(IWorkItemAttribute attribute) {
        WorkItemAttributeType attributeType = attribute.getAttributeType();
        switch (attributeType) {
        case STRING:
        case HTML:
        case DATE:
        case ENUMERATION:
        case ITEM:
            return null;
        case INTEGER:
            return 0;
        case FLOAT:
            return 0;
        case DECIMAL:
            return BigDecimal.ZERO;
        case BOOLEAN:
            return false;
        case TAGS:
            return new String[0];
        case RESOLUTION:
            return null;
        case DURATION:
            return Duration.UNSPECIFIED;
        default:
            return null;
        }
    }

    /**
     * Null, the empty string and the two literals all count as unset.
     */
    private boolean isNullOrUnset(Object value) {
        // the two literal ids stand for an unset value
        return value == null || value == "_yJkARv9bEd2L6dd7tp2HxA"
                || value == "_sM_UI_9bEd24fuo2IY3YYw" || value == "";
    }

    private boolean isUnsupported(Object value) {
        // Only this one literal is reported as unsupported, which raw2Planning turns into an
        // errback.
        if (value == "_qqX1ZP9cEd2KEOAL-50s4g") {
            return true;
        } else {
            return false;
        }
    }

}
