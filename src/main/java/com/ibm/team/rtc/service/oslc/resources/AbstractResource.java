/*
 * Base class for read-only OSLC resources, which describe their RDF properties as a map from
 * property to evaluator. The constructor registers an rdf type evaluator, and subclass
 * constructors add their own evaluators afterwards. getRepresentation first asks the
 * redirectRepresentation hook, then runs every evaluator against the request, builds a Jena model
 * from the results and lets MediaExtensionRegistry render it with the current status code and the
 * response headers. Update and POST calls return 403 ErrorResources, and delete throws a 403
 * OslcException.
 */
package com.ibm.team.rtc.service.oslc.resources;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.service.internal.oslc.representations.JenaModelBuilder;
import com.ibm.team.rtc.service.internal.oslc.resources.Messages;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcRepresentation;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.IPropertyEvaluator;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Properties;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.SimplePropertyEvaluator;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.extension.MediaExtensionRegistry;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.Pair;

import java.net.URI;
import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AbstractResource implements IOslcResource {

    /**
     * Copies the map before adding the value, so the caller's map is left unchanged.
     */
    protected static Map<IOslcProperty,Object> addPropertyValue(Map<IOslcProperty, Object> properties, IOslcProperty property, Object value) {
        Map<IOslcProperty,Object> updatedProperties = Factories.hashMap(properties);
        updatedProperties.put(property, value);
        return updatedProperties;
    }
    
    protected static Map<IOslcProperty,Object> createPropertyMap(Entry<IOslcProperty,Object>... properties) {
        return Factories.hashMap(properties);
    }

    protected static Entry<IOslcProperty,Object> entry(IOslcProperty key, Object value) {
        return Factories.entry(key, value);
    }
    
    private final URI uri;
    private final IOslcResourceType resourceType;
    /**
     * Shared by the base and subclass constructors, and by evaluation, which reads every entry on
     * each representation request.
     */
    private final Map<IOslcProperty, IPropertyEvaluator> propertyEvaluators = Factories.hashMap();
    private final Collection<Pair<String,String>> additionalHeaders = Factories.arrayList();
    /**
     * Starts at 200 and is used by every later getRepresentation call until setStatusCode changes
     * it.
     */
    private int statusCode = HttpServletResponse.SC_OK;

    protected AbstractResource(URI uri, IOslcResourceType resourceType) {
        this.uri = uri;
        this.resourceType = resourceType;
        // This method is private, so a subclass's own private addEvaluators does not replace it;
        // both run, the base one first.
        addEvaluators();
    }
    
    @Override
    public String toString() {
        // A resource without a URI prints only "(namespace:typeName)"; otherwise the URI comes
        // first.
        if (getResourceUri() == null)
            return String.format("(%s:%s)", getResourceType().getTypeNamespace(), getResourceType().getTypeName()); //$NON-NLS-1$
        else
            return String.format("%s (%s:%s)", getResourceUri(), getResourceType().getTypeNamespace(), getResourceType().getTypeName()); //$NON-NLS-1$
    }
    
    @Override
    public URI getResourceUri() {
        return uri;
    }

    protected Map<IOslcProperty, IPropertyEvaluator> getPropertyEvaluators() {
        return propertyEvaluators;
    }

    protected abstract String getETag();
    
    protected String getCoreVersion() {
        return "2.0"; //$NON-NLS-1$
    }
    
    /**
     * Hook for subclasses: any non-null result is returned by getRepresentation in place of the
     * generated model.
     */
    protected IOslcRepresentation redirectRepresentation(HttpServletRequest request) throws OslcException {
        return null;
    }
    
    @Override
    public Object getPropertyValue(IOslcProperty property, HttpServletRequest request) throws OslcException {
        IPropertyEvaluator evaluator = getPropertyEvaluators().get(property);
        // Null is returned both for a property with no evaluator and for an evaluator that yields
        // null, so callers cannot tell these cases apart.
        if (evaluator == null)
            return null;
        
        IEvaluatedProperty value = evaluator.getPropertyValue(request);
        if (value == null)
            return value;
        
        return value.getValue();
    }
    
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
    
    @Override
    public IOslcRepresentation getRepresentation(HttpServletRequest request) throws OslcException {
        IOslcRepresentation redirect = redirectRepresentation(request);
        if (redirect != null)
            return redirect;
        
        Model model = ModelFactory.createDefaultModel();
        asJenaResource(model, request);
        return MediaExtensionRegistry.getRepresentation(model, request, statusCode, getAdditionalHeaders());
    }
    
    protected Iterable<Pair<String,String>> getAdditionalHeaders() {
        // Works on a copy, so the ETag and version headers are not added to the stored list again
        // on each call; they follow any headers added through addAdditionalHeader.
        Collection<Pair<String,String>> result = Factories.arrayList(additionalHeaders);
        result.add(Pair.create("ETag", getETag())); //$NON-NLS-1$
        result.add(Pair.create("OSLC-Core-Version", getCoreVersion())); //$NON-NLS-1$
        return result;
    }

    public void addAdditionalHeader(String name, String value) {
        additionalHeaders.add(Pair.create(name, value));
    }

    @Override
    public Resource asJenaResource(Model model, HttpServletRequest request) throws OslcException {
        return JenaModelBuilder.buildModel(model, getResourceUri(), createPropertyValues(request));
    }

    public IOslcResourceType getResourceType() {
        return resourceType;
    }

    
    private Map<IOslcProperty,IEvaluatedProperty> createPropertyValues(HttpServletRequest request) throws OslcException {
        // Presized to twice the evaluator count, for example 16 for a CompactResource with its 8
        // evaluators.
        Map<IOslcProperty,IEvaluatedProperty> result = Factories.hashMap(2 * getPropertyEvaluators().size());
        for (Entry<IOslcProperty, IPropertyEvaluator> entry : getPropertyEvaluators().entrySet()) {
            // Each evaluator runs once per call against the current request, so values are
            // computed fresh for every representation.
            result.put(entry.getKey(), entry.getValue().getPropertyValue(request));
        }
        return result;
    }

    @Override
    public IOslcResource update(HttpServletRequest request) throws OslcException {
        // Refusals here come back as an ErrorResource with status 403, while delete, which returns
        // nothing, throws instead.
        return new ErrorResource(HttpServletResponse.SC_FORBIDDEN, NLS.bind(Messages.AbstractResource_CANT_UPDATE, getResourceUri()));
    }

    @Override
    public IOslcResource post(HttpServletRequest request) throws OslcException {
        return new ErrorResource(HttpServletResponse.SC_FORBIDDEN, NLS.bind(Messages.AbstractResource_NOT_ALLOWED, "POST", getResourceUri())); //$NON-NLS-1$
    }

    @Override
    public void delete() throws OslcException {
        throw new OslcException(NLS.bind(Messages.AbstractResource_CANT_DELETE, getResourceUri()), HttpServletResponse.SC_FORBIDDEN);
    }
    
    private void addEvaluators() {
        getPropertyEvaluators().put(Properties.TYPE, new SimplePropertyEvaluator() {
            @Override
            public IEvaluatedProperty getPropertyValue() {
                return EvaluatedProperty.create(ValueTypes.RESOURCE, Representation.Reference, getResourceType());
            }
        });
    }
    
}
