/*
 * Exposes a plan element's scheduled timespan as an attribute by forwarding reads to a scheduler
 * attribute. The constructor takes the scheduler configuration from the plan context and sets the
 * delegate identifier from its implementation name. getValue casts the delegate to
 * AbstractSchedulerAttribute and asks it for the value keyed by this attribute.
 */
package com.ibm.team.apt.shared.client.internal.scheduler;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.planning.IConfigurationElement;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.DelegateAttribute;

public class SchedulerAccessorAttribute extends DelegateAttribute<ITimespan> {
    
    public SchedulerAccessorAttribute(IPlanningAttributeDescription attrDescription, IPlanningClient planningClient,
            IPlanContext planContext) {
        super(attrDescription, planningClient, planContext);
        
        // configuration value MUST be set by the time we reach here.
        IConfigurationElement fSchedulerConfiguration = 
                        (IConfigurationElement) planContext.getValue("configuration.scheduler"); //$NON-NLS-1$
        
        // Fails if "configuration.scheduler" was not put into the plan context first, because the
        // element is used without a null check.
        fDelegateId = new PlanningAttributeIdentifierImpl(fSchedulerConfiguration.getImplementationName());
    }

    @Override
    public ITimespan getValue(IPlanElement receiver) {
        return ((AbstractSchedulerAttribute)Types.cast(fDelegate, AbstractSchedulerAttribute.class)).getScheduledValue(receiver, this);
    }
    
    /**
     * Writes are ignored, since the value comes only from the scheduler.
     */
    @Override
    public void setValue(IPlanElement receiver, ITimespan newValue) {
    }

}
