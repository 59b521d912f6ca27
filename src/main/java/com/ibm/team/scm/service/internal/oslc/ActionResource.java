/*
 * Presents one action as an OSLC resource whose title is the action's name and whose type is
 * Action in the OSLC configuration namespace. Instances are made only through get, which
 * ActionResourceHandler calls with the full requested URL. A POST to the resource is passed to the
 * action's perform method together with the service getter captured when the resource was built.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.Namespaces;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.ResourceType;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.resources.AbstractResource;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;

import java.net.URI;

import javax.servlet.http.HttpServletRequest;

public final class ActionResource extends AbstractResource {
    /**
     * The superclass constructor and the type property evaluator both use this constant, so the
     * two always report the same type.
     */
    public static final IOslcResourceType ACTION_RESOURCE_TYPE = ResourceType.create("Action", //$NON-NLS-1$
            Namespaces.OSLC_CONFIG);

    private final IServiceGetter serviceGetter;
    private final ActionOp action;

    public static ActionResource get(URI uri, ActionOp action, IServiceGetter serviceGetter) {
        return new ActionResource(uri, action, serviceGetter);
    }

    private ActionResource(URI uri, ActionOp action, IServiceGetter serviceGetter) {

        super(uri, ACTION_RESOURCE_TYPE);
        this.serviceGetter = serviceGetter;
        this.action = action;
        // The evaluators capture the action passed in, so the title and type this resource reports
        // stay fixed for its whole life.
        addEvaluators(action);
    }

    @Override
    protected String getETag() {
        // Returns no entity tag; the only state is the final action and service getter.
        return null;
    }

    @Override
    public IOslcResource post(HttpServletRequest request) throws OslcException {
        // Whatever the action returns, or any OslcException it throws, passes straight back to the
        // caller.
        return action.perform(request, serviceGetter);
    }

    private void addEvaluators(final ActionOp action) {
        getPropertyEvaluators().put(Properties.TITLE, new SimplePropertyEvaluator() {

            @Override
            public IEvaluatedProperty getPropertyValue() {
                // The title is an XML literal such as BASELINE, the same string that getValue
                // matches against the last path segment.
                return EvaluatedProperty.create(ValueTypes.XML_LITERAL, action.getTitle());
            }
        });

        getPropertyEvaluators().put(Properties.TYPE, new SimplePropertyEvaluator() {

            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, ACTION_RESOURCE_TYPE);
            }
        });
    }

}
