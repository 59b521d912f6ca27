/*
 * Shows a plan element's scheduled accumulated-time span as read-only text. As in the timespan
 * accessor, the constructor points the delegate identifier at the scheduler named in the plan
 * context configuration. getValue asks that scheduler for the ACCUMULATED_TIME timespan and
 * formats its start and end as medium-length dates joined by " - ". Writes are ignored.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.DelegateAttribute;

public class SchedulerAccessorReadOnlyAttribute extends DelegateAttribute<String> {

    /**
     * Returned by getDependentAttributes; ACCUMULATED_TIME is the one attribute whose scheduled
     * span getValue reads.
     */
    private static final IPlanningAttributeIdentifier[] ATTRIBUTES = new IPlanningAttributeIdentifier[]{IPlanItem.ACCUMULATED_TIME};
    
    public SchedulerAccessorReadOnlyAttribute(IPlanningAttributeDescription attrDescription, IPlanningClient planningClient,
            IPlanContext planContext) {
        super(attrDescription, planningClient, planContext);
        
        // configuration value MUST be set by the time we reach here.
        IConfigurationElement fSchedulerConfiguration = 
                (IConfigurationElement) planContext.getValue("configuration.scheduler"); //$NON-NLS-1$
        
        // Relies on "configuration.scheduler" being present, as the element is used without a null
        // check.
        fDelegateId = new PlanningAttributeIdentifierImpl(fSchedulerConfiguration.getImplementationName());
    }
    
    @Override
    public IPlanningAttributeIdentifier[] getDependentAttributes() {
        return ATTRIBUTES;
    }

    @Override
    public String getValue(IPlanElement receiver) {
        // Passes ACCUMULATED_TIME as the key rather than this, so the text shows that attribute's
        // span and not one scheduled for this attribute.
        ITimespan timeSpan = ((AbstractSchedulerAttribute)Types.cast(fDelegate, AbstractSchedulerAttribute.class)).getScheduledValue(receiver, IPlanItem.ACCUMULATED_TIME);
        String timeSpanStr = null;
        // When the scheduler has no span for the element, the result stays null rather than
        // becoming an empty string.
        if (timeSpan != null) {
            String startDateStr = formatDateWithOptions(timeSpan.getStart(), "date", "medium"); //$NON-NLS-1$ //$NON-NLS-2$
            String endDateStr = formatDateWithOptions(timeSpan.getEnd(), "date", "medium"); //$NON-NLS-1$ //$NON-NLS-2$

            timeSpanStr = startDateStr + " - " + endDateStr; //$NON-NLS-1$
        }
        return timeSpanStr;
    }
    
    /**
     * Writes are ignored because the text is only derived from the scheduled span.
     */
    @Override
    public void setValue(IPlanElement receiver, String newValue) {
    }

    /**
     * Start and end both go through this method, so they share the same selector and format
     * length.
     */
    private String formatDateWithOptions(IInstant sDate, String selector, String formatLength) {
        IInstant.InstantFormatOptions formatOptions = new IInstant.InstantFormatOptions();
        formatOptions.selector = selector;
        formatOptions.formatLength = formatLength;
        return sDate.format(formatOptions);
    }
}
