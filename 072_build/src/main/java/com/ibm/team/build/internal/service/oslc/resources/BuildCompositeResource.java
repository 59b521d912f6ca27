package com.ibm.team.build.internal.service.oslc.resources;

import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.internal.oslc.mappings.AttributeRegistry;
import com.ibm.team.workitem.common.internal.oslc.mappings.IAttributeDescriptor;
import com.ibm.team.workitem.common.model.AttributeTypes;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IAttributeResource;
import com.ibm.team.workitem.service.internal.oslc.ICompositeResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.RequestCache;
import com.ibm.team.workitem.service.internal.oslc.RequestParameters;
import com.ibm.team.workitem.service.internal.oslc.ResourceAttributeType;
import com.ibm.team.workitem.service.internal.oslc.ResourceContext;
import com.ibm.team.workitem.service.internal.oslc.ResourceHandlerRegistry;
import com.ibm.team.workitem.service.internal.oslc.resources.ValueResource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 
 * This class represents all the fields of a resource split it into attributes 
 * 
 *
 */
public abstract class BuildCompositeResource extends BuildResource implements ICompositeResource {

    public BuildCompositeResource(ResourceContext context, String type) {
        super(context, type);
    }
    
    /**
     * The attribute list comes from the per-request cached attribute type for getType().
     */
    public List<IAttributeResource> getAttributes() throws TeamRepositoryException, BadRequestException {
        ResourceAttributeType resourceAttributeType = getResourceAttributeType();
        return resourceAttributeType.getAttributes();
    }
    
    
    /**
     * Built once per request and type string, then kept in RequestCache. Only resources the
     * registry returns as IAttributeResource are kept; null or other results are dropped.
     */
    private ResourceAttributeType getResourceAttributeType() throws TeamRepositoryException, BadRequestException {
        // first check to see if this variant is cached
        RequestCache cache = RequestCache.getCache();
        ResourceAttributeType resourceAttributeType = cache.getType(getType());
        if (resourceAttributeType == null) {
            // this is the first time this variant have been requested
            Collection<IAttributeDescriptor> attributes = AttributeRegistry.getInstance().getAttributeDescriptor(getType());
            ResourceHandlerRegistry registry = ResourceHandlerRegistry.getInstance();
            List<IAttributeResource> resources = new ArrayList<IAttributeResource>();
            for (IAttributeDescriptor attributeDescriptor : attributes) {
                IResource resource = registry.getResource("attribute", attributeDescriptor); //$NON-NLS-1$
                if (resource instanceof IAttributeResource) {
                    resources.add((IAttributeResource) resource);
                }
            }
            resourceAttributeType = new ResourceAttributeType(resources, getType());
            // Later lookups for the same type in this request reuse this instance and skip the
            // registry.
            cache.setType(getType(), resourceAttributeType); // cache for subsequent requests in this request
            return resourceAttributeType;
        } else {
            return resourceAttributeType;
        }
    }
    
    public IResource getChildResource(Property property, RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        ResourceAttributeType resourceAttributeType = getResourceAttributeType();
        // Null when the property maps to no attribute for the requested OSLC version.
        IAttributeResource attribute = resourceAttributeType.getAttribute(property, parameters.getOSLCVersion());
        if( attribute == null) {
            return null;
        }
        return getChildResource(attribute, parameters);
    }
    
    /**
     * Creates an current resource based on the value and type.
     * 
     * @param id id of the property
     * @param type type of the property
     * @param value value of the property
     * @return the child resource for the value
     */
    protected IResource getResource(String id, String type, Object value) {
        // Check order matters: an existing IResource is passed through before any type check, and
        // item types go to the handler registry. A duration value must be a Long. An unspecified
        // or invalid duration gives a value resource holding null, not a null resource. A UUID is
        // written as its string.
        if (value == null) {
            return null;
        } else if (value instanceof IResource) {
            return (IResource) value;
        } else if (AttributeTypes.isItemAttributeType(type)) {
            return ResourceHandlerRegistry.getInstance().getResource(type, value);
        } else if ("duration".equals(type) ) { //$NON-NLS-1$
            Duration duration = new Duration((Long) value);
            if (duration.isSpecified() && duration.isValid() ) {
                return createValue(id, type, duration);
            } else {
                return createValue(id, type, null);
            }
        } else if (value instanceof UUID) {
            // do not write the representation of the UUID object to the feed
            // use the UUID string
            return createValue(id, type, ((UUID) value).getUuidValue());
        } else {
            return createValue(id, type, value);
        }
    }

    /**
     * Generates a child {@link IResource} for the given value. The resulting
     * resource is of type {@link ValueResource}.
     * 
     * @param valueType
     *            type of the given value. {@link IResource}
     * @param value
     *            the value
     * @return the current resource. Always an instance of
     *         {@link ValueResource}.
     */
    private IResource createValue(String id, String valueType, Object value) {
        // The child context is derived from this resource's context and keyed by the property id.
        ResourceContext context = getContext().createChildContext(id);
        return new ValueResource(context, valueType, value);
    }

    public String getReferenceTitle() {
        return null;
    }
    
    /**
     * Composite build resources are read-only.
     */
    public ICompositeResource update(RequestParameters parameters, boolean validate) throws TeamRepositoryException, BadRequestException {
        throw new UnsupportedOperationException();
    }

    public boolean hasPagedResponse(RequestParameters parameters) throws TeamRepositoryException, BadRequestException {
        return false;
    }
}
