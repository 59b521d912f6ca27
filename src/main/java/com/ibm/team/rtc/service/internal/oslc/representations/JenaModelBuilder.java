/*
 * Builds the RDF description of one resource in a Jena model from a map of evaluated OSLC
 * properties. buildModel creates a named or blank subject, then each property is converted to a
 * Jena property and passed to a PropertyAdder picked by the value's type from a static table, with
 * the string adder as fallback. Collection values are split so each element becomes its own
 * statement. Resource values are written either as a link to a URI or as an inline node whose
 * statements are merged into the target model, and namespace prefixes are registered on the model
 * as properties and type values are met.
 */
package com.ibm.team.rtc.service.internal.oslc.representations;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.rtc.service.oslc.EvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IEvaluatedProperty;
import com.ibm.team.rtc.service.oslc.IOslcProperty;
import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.IOslcResourceType;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.Representation;
import com.ibm.team.rtc.service.oslc.ValueTypes;
import com.ibm.team.rtc.service.oslc.util.Factories;
import com.ibm.team.rtc.service.oslc.util.JenaUtils;

import java.net.URI;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public final class JenaModelBuilder {
    
    private JenaModelBuilder() {
        // Throwing here keeps the class a static-only utility, even if the constructor is reached
        // through reflection.
        throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString());
    }
    
    /**
     * Writes the value's text as a plain literal; a null element inside a collection would become
     * the text "null".
     */
    private static final PropertyAdder DEFAULT_LITERAL_ADDER = new PropertyAdder() {
        @Override
        public Resource addProperty(Resource resource, Property property,
                IEvaluatedProperty eval) {
            return resource.addProperty(property, String.valueOf(eval.getValue()));
        }};
        
    /**
     * Filled once at class load and keyed by eval.getValueType(); addProperty reads it without
     * changing it.
     */
    private static final Map<IOslcResourceType, PropertyAdder> adderMap = getAdderMap();
    
    private static Map<IOslcResourceType, PropertyAdder> getAdderMap() {
        Map<IOslcResourceType, PropertyAdder> result = Factories.hashMap();
        result.put(ValueTypes.BOOLEAN, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.DATE_TIME, new PropertyAdder() {

            public Resource addProperty(Resource resource, Property property,
                    IEvaluatedProperty eval) {
                Object value = eval.getValue();
                // Date objects are written as ISO 8601 text; any other value, such as an already
                // formatted string, falls through to the plain literal adder.
                if( value instanceof Date) {
                    return resource.addProperty(property, DateUtils.formatTimeISO8601((Date)value));
                } else {
                    return DEFAULT_LITERAL_ADDER.addProperty(resource, property, eval);
                }
            }});
        result.put(ValueTypes.DECIMAL, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.DOUBLE, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.FLOAT, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.INTEGER, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.STRING, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.XML_LITERAL, DEFAULT_LITERAL_ADDER);
        result.put(ValueTypes.RESOURCE, new PropertyAdder() {

            public Resource addProperty(Resource resource, Property property,
                    IEvaluatedProperty eval) {
                // Inline embeds the value's statements in this model; Reference, and any other
                // representation, links to it only by URI.
                switch(eval.getRepresentation()) {
                case Inline:
                    Resource inlineNode = createLocalResourceNode(resource.getModel(), eval);
                    return resource.addProperty(property, inlineNode);
                case Reference: 
                default:
                    Resource node = makeResourceValue(resource.getModel(), eval);
                    return resource.addProperty(property, node);

                }
            }});
        // Local resources are handled exactly as RESOURCE values: inline or by reference,
        // depending on the representation.
        result.put(ValueTypes.LOCAL_RESOURCE, new PropertyAdder() {

            public Resource addProperty(Resource resource, Property property,
                    IEvaluatedProperty eval) {
                switch(eval.getRepresentation()) {
                case Inline:
                    Resource inlineNode = createLocalResourceNode(resource.getModel(), eval);
                    return resource.addProperty(property, inlineNode);
                case Reference: 
                default:
                    Resource node = makeResourceValue(resource.getModel(), eval);
                    return resource.addProperty(property, node);

                }
            }});
        return result;
    }

    /**
     * Gives a node to link to: an IOslcResource by its resource URI, a Jena resource by its own
     * URI, and any other value by its String.valueOf text used as a URI.
     */
    protected static Resource makeResourceValue(Model model,
            IEvaluatedProperty eval) {
        Object value = eval.getValue();
        if(value instanceof IOslcResource) {
            IOslcResource r = (IOslcResource)value;
            return model.createResource(r.getResourceUri().toString());    
        } else if(value instanceof Resource) {
            Resource r = (Resource)value;
            String uriStr = r.getURI();
            // A blank node has no URI to link by, so its whole model is copied into the target and
            // the original node is returned, keeping its statements reachable.
            if(uriStr == null) {
                model.add(r.getModel());
                return r;
            }
            return model.createResource(String.valueOf(uriStr));
        } else {
            return model.createResource(String.valueOf(value));
        }
    }

    /**
     * An IOslcResource writes its own statements into the model; a Jena resource has its model
     * merged; any other value becomes a resource named by its text.
     */
    protected static Resource createLocalResourceNode(Model model, IEvaluatedProperty eval){
        try {
            Object value = eval.getValue();
            if(value instanceof IOslcResource) {
                IOslcResource r = (IOslcResource)value;
                return r.asJenaResource(model, null);
            } else if(value instanceof Resource) {
                Resource r = (Resource)value;
                model.add(r.getModel());
                return r;
            } else {
                Resource r = model.createResource(String.valueOf(value));
                return r;
            }
        } catch (OslcException e) {
            // On failure the exception's own resource form is embedded in place of the value; if
            // that also fails, the trace is printed and null is returned.
            try {
                return e.asResource().asJenaResource(model, null);
            } catch (OslcException e1) {
                e1.printStackTrace();
                return null;
            }
        }
    }

    /**
     * A null URI yields a blank node; the subject resource is returned so callers can link to it.
     */
    public static Resource buildModel(Model model, URI resourceUri, Map<IOslcProperty, IEvaluatedProperty> properties) {
        Resource resource;
        if(resourceUri == null) {
            resource = model.createResource();
        } else {
            resource = model.createResource(resourceUri.toString());
        }
        addPropertiesToResource(resource, properties);
        return resource;
    }

    private static void addPropertiesToResource(Resource resource,
            Map<IOslcProperty, IEvaluatedProperty> props) {
        Model model = resource.getModel();
        for(Map.Entry<IOslcProperty, IEvaluatedProperty> entry : props.entrySet()) {
            IOslcProperty p = entry.getKey();
            String namespace = p.getPropertyNamespace().getNamespaceUri().toString();
            addProperty(resource, p, entry.getValue());
            // Each property namespace is registered under its prefix; a prefix seen again is
            // simply set again on the model.
            model.setNsPrefix(p.getPropertyNamespace().getNamespacePrefix(), namespace);
        }
    }

    private static void addProperty(Resource resource, IOslcProperty p, IEvaluatedProperty eval) {
        Property property = JenaUtils.toJena(resource.getModel(), p);
        // Value types with no entry in the table are written as string literals.
        PropertyAdder adder = adderMap.get(eval.getValueType());
        if(adder == null) {
            adder = adderMap.get(ValueTypes.STRING);
        }
        Object value = eval.getValue();
        // Each element is rewrapped with the same type and representation so the adder sees one
        // value; an empty collection adds no statement.
        if( value instanceof Collection) {
            Collection<?> values = (Collection<?>)value;
            for(Object v : values) {
                adder.addProperty(resource, property, EvaluatedProperty.create(eval.getValueType(), eval.getRepresentation(), v));
            }
        } else if (value != null) {
            // A resource type value also has its namespace registered, so its type URI can be
            // written with a prefix.
            if (value instanceof IOslcResourceType) {
                IOslcResourceType type =(IOslcResourceType)value;
                resource.getModel().setNsPrefix(type.getTypeNamespace().getNamespacePrefix(), type.getTypeNamespace().getNamespaceUri().toString());
            }
            adder.addProperty(resource, property, EvaluatedProperty.create(eval.getValueType(), eval.getRepresentation(), value));
        }
    }


    /**
     * One strategy per value type: it adds a single statement to the resource and returns the
     * resource it was given.
     */
    private static interface PropertyAdder {
        Resource addProperty(Resource resource, Property property,IEvaluatedProperty eval);
    }

}
