/*
 * Exposes one contribution of a configuration as an OSLC resource of the contribution type that
 * reports no ETag. The constructor registers two property evaluators on the inherited evaluator
 * map: the configuration property as a fixed reference to the configuration's resource URI, and
 * the contribution order as a string holding the UUID of the item handle that ScmUtils resolves
 * from the configuration's context.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.FixedPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.AbstractResource;
import com.ibm.team.scm.service.internal.oslc.utils.ScmUtils;

public final class ContributionResource extends AbstractResource {

    public ContributionResource(final ConfigurationManagementResource<?> configuration) {
        super(null, ConfigurationManagementResource.CONTRIBUTION_TYPE);
        addEvaluators(configuration);
    }

    @Override
    protected String getETag() {
        return null;
    }

    private void addEvaluators(final ConfigurationManagementResource<?> configuration) {
        // The configuration URI is read once, when the constructor runs, and stored in the fixed
        // evaluator.
        getPropertyEvaluators().put(ConfigurationManagementResource.CONFIGURATION, new FixedPropertyEvaluator(ValueTypes.RESOURCE, Representation.Reference, configuration.getResourceUri()));
        getPropertyEvaluators().put(ConfigurationManagementResource.CONTRIBUTION_ORDER, new SimplePropertyEvaluator() {
            @Override
            protected IEvaluatedProperty getPropertyValue() throws OslcException {
                // The context is fetched when the evaluator is asked for its value, not at
                // construction time.
                final IResourceContext context = configuration.getContext();
                final IItemHandle handle = ScmUtils.getItemHandle(context);
                return EvaluatedProperty.create(ValueTypes.STRING, handle.getItemId().getUuidValue());
            }
        });
    }

}
