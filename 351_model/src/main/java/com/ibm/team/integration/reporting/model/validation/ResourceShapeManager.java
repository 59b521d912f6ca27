/*
 * Loads an OSLC resource-shape RDF model and answers per-property constraint questions about it,
 * such as how often a property may occur and which values it may take. The model is read from a
 * URL in the given format on first use and cached. ensureData then walks every oslc:ResourceShape
 * once. It maps the resource each shape describes to the set of property definitions the shape
 * lists, and maps each property definition back to the oslc:Property node that holds its
 * constraints. The occurrence and allowed-value checks look up these lazily built maps, so callers
 * need no setup call before using them.
 */
package com.ibm.team.integration.reporting.model.validation;

import com.hp.hpl.jena.datatypes.xsd.XSDDateTime;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Selector;
import com.hp.hpl.jena.rdf.model.SimpleSelector;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.model.utils.FileUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResourceShapeManager {

    /**
     * OSLC core namespace. Each n-prefixed string below is a local name, and its paired Resource
     * or Property joins namespace and name into one URI, so oslc plus "occurs" gives oslc:occurs.
     */
    public static final String oslc = "http://open-services.net/ns/core#";

    public static final String process = "http://galbenia.net/ns/process#";
    public static final String process_shapes = "http://galbenia.net/ns/process/shapes/";

    public static final String nOslcResourceShape = "ResourceShape";
    public static final Resource OslcResourceShape = new ResourceImpl(oslc, nOslcResourceShape);
    public static final String nOslcProperty = "Property";
    public static final Resource OslcProperty = new ResourceImpl(oslc, nOslcProperty);

    public static final String nOslcResource = "Resource";
    public static final Resource OslcResource = new ResourceImpl(oslc, nOslcResource);
    public static final String nOslcReference = "Reference";
    public static final Resource OslcReference = new ResourceImpl(oslc, nOslcReference);
    public static final String nOslcLocalResource = "LocalResource";
    public static final Resource OslcLocalResource = new ResourceImpl(oslc, nOslcLocalResource);
    public static final String nOslcAllowedValues = "AllowedValues";
    public static final Resource OslcAllowedValues = new ResourceImpl(oslc, nOslcAllowedValues);
    public static final String nOslcAnyResource = "AnyResource";
    public static final Resource OslcAnyResource = new ResourceImpl(oslc, nOslcAnyResource);

    /**
     * Occurrence values of oslc:occurs, compared by isZeroOrOne, isExactlyOne and isOneOrMany.
     */
    public static final String nOslcZero_or_one = "Zero-or-one";
    public static final Resource OslcZero_or_one = new ResourceImpl(oslc, nOslcZero_or_one);
    public static final String nOslcZero_or_many = "Zero-or-many";
    public static final Resource OslcZero_or_many = new ResourceImpl(oslc, nOslcZero_or_many);
    public static final String nOslcExactly_one = "Exactly-one";
    public static final Resource OslcExactly_one = new ResourceImpl(oslc, nOslcExactly_one);
    public static final String nOslcOne_or_many = "One-or-many";
    public static final Resource OslcOne_or_many = new ResourceImpl(oslc, nOslcOne_or_many);

    /**
     * Predicates read from shape and property nodes, such as oslc:describes, oslc:property,
     * oslc:propertyDefinition, oslc:occurs and oslc:allowedValue.
     */
    public static final String noslcallowedValue = "allowedValue";
    public static final Property oslcallowedValue = new PropertyImpl(oslc, noslcallowedValue);
    public static final String noslcallowedValues = "allowedValues";
    public static final Property oslcallowedValues = new PropertyImpl(oslc, noslcallowedValues);
    public static final String noslcdescribes = "describes";
    public static final Property oslcdescribes = new PropertyImpl(oslc, noslcdescribes);
    public static final String noslchidden = "hidden";
    public static final Property oslchidden = new PropertyImpl(oslc, noslchidden);
    public static final String noslcinstanceShape = "instanceShape";
    public static final Property oslcinstanceShape = new PropertyImpl(oslc, noslcinstanceShape);
    public static final String noslcname = "name";
    public static final Property oslcname = new PropertyImpl(oslc, noslcname);
    public static final String noslcproperty = "property";
    public static final Property oslcproperty = new PropertyImpl(oslc, noslcproperty);
    public static final String noslcpropertyDefinition = "propertyDefinition";
    public static final Property oslcpropertyDefinition = new PropertyImpl(oslc, noslcpropertyDefinition);
    public static final String noslcoccurs = "occurs";
    public static final Property oslcoccurs = new PropertyImpl(oslc, noslcoccurs);
    public static final String noslcserviceProvider = "serviceProvider";
    public static final Property oslcserviceProvider = new PropertyImpl(oslc, noslcserviceProvider);
    public static final String noslcvalueType = "valueType";
    public static final Property oslcvalueType = new PropertyImpl(oslc,noslcvalueType);
    public static final String noslcvalueShape = "valueShape";
    public static final Property oslcvalueShape = new PropertyImpl(oslc,noslcvalueShape);
    public static final String noslcrange = "range";
    public static final Property oslcrange = new PropertyImpl(oslc,noslcrange);

    public static final String nprocess_projectArea = "projectArea";
    public static final Property process_projectArea = new PropertyImpl(process, nprocess_projectArea);

    /**
     * XML Schema datatype resources, matched against an oslc:valueType value.
     */
    public static final String xsd="http://www.w3.org/2001/XMLSchema#";
    public static final String nXsdstring = "string";
    public static final Resource Xsdstring = new ResourceImpl(xsd,nXsdstring);
    public static final String nXsdinteger = "integer";
    public static final Resource Xsdinteger = new ResourceImpl(xsd,nXsdinteger);
    public static final String nXsddateTime = "dateTime";
    public static final Resource XsddateTime = new ResourceImpl(xsd,nXsddateTime);
    public static final String nXsdboolean = "boolean";
    public static final Resource Xsdboolean = new ResourceImpl(xsd,nXsdboolean);


    private String format;
    private String resourceShapeFileUrl;
    /**
     * Cached parsed model, filled by getResourceShapeModel.
     */
    private Model resourceShapeModel;
    /**
     * Resources named by oslc:describes, not the shape nodes themselves, in the order the shapes
     * were visited.
     */
    private List<Resource> shapeResources;
    /**
     * Described resource to the property definitions its shape lists.
     */
    private Map<Resource,Set<Property>> shapeToPropertiesMap;
    /**
     * Property definition to its oslc:Property node, where occurs and allowedValue are read.
     */
    private Map<Property,Resource> propertyToMetaMap;

    /**
     * Only stores the location and format; nothing is read until a model or map is first needed.
     */
    public ResourceShapeManager (String resourceShapeFileUrl, String format) {
        this.format = format;
        this.resourceShapeFileUrl = resourceShapeFileUrl;
    }

    public Model getResourceShapeModel() {
        // The file is read once; later calls return the same Model instance.
        if (this.resourceShapeModel == null) {
            this.resourceShapeModel = FileUtils.readModel(this.resourceShapeFileUrl, null, this.format);
        }
        return this.resourceShapeModel;
    }

    private void ensureData() {
        // The three maps are created together, so checking two of them is enough to tell that
        // indexing already ran.
        if ((this.shapeResources != null) && (this.shapeToPropertiesMap != null)) return;
        this.shapeResources = new ArrayList<Resource>();
        this.shapeToPropertiesMap = new HashMap<Resource, Set<Property>>();
        this.propertyToMetaMap = new HashMap<Property, Resource>();
        // Matches every subject typed oslc:ResourceShape anywhere in the model.
        Selector s1 = new SimpleSelector(null,RDF.type, this.OslcResourceShape);
        Selector s2 = new SimpleSelector(null,RDF.type, this.OslcProperty);
        StmtIterator iter1 = getResourceShapeModel().listStatements(s1);
        StmtIterator iter2 = getResourceShapeModel().listStatements(s2);
        for (StmtIterator iter: new StmtIterator[]{iter1, iter2}) {
            while (iter.hasNext()) {
                Statement typeStatement = iter.next();
                Resource subject = typeStatement.getSubject();
                if (iter == iter1) {
                    // A shape with no oslc:describes, or whose describes value is a literal, is
                    // skipped entirely, so none of its properties get indexed.
                    Statement describesStatement = subject.getProperty(this.oslcdescribes);
                    RDFNode describesValue = (describesStatement != null) ? describesStatement.getObject() : null;
                    if ((describesStatement != null) && (describesValue instanceof Resource)) {
                        Resource shape = (Resource)describesValue;
                        // If two shapes describe the same resource, that resource is listed twice,
                        // and the later shape's property set replaces the earlier one in the map.
                        this.shapeResources.add(shape);
                        Set<Property> propSet = new HashSet<Property>();
                        StmtIterator propIter = subject.listProperties(this.oslcproperty);
                        while (propIter.hasNext()) {
                            Statement propSt = propIter.next();
                            RDFNode obj = propSt.getObject();
                            // Literal oslc:property values are ignored; only nodes that can carry
                            // a propertyDefinition are used.
                            if (obj instanceof Resource) {
                                Resource propMeta = (Resource)obj;
                                Resource value = propMeta.getPropertyResourceValue(oslcpropertyDefinition);
                                // Property nodes without a resource-valued oslc:propertyDefinition
                                // are dropped.
                                if (value != null) {
                                    // Turning the definition URI into a Property lets callers look
                                    // up metadata with the predicate of an ordinary data
                                    // statement.
                                    Property proValue = new PropertyImpl(value.toString());
                                    propSet.add(proValue);
                                    // The map is keyed by definition alone, so when several shapes
                                    // list the same definition, the node seen last supplies its
                                    // constraints for all of them.
                                    this.propertyToMetaMap.put(proValue, propMeta);
                                }
                            }
                        }
                        FileUtils.debug("propSet: " +  propSet.size());
                        this.shapeToPropertiesMap.put(shape, propSet);
                    }
                }
            }
        }
        FileUtils.debug("shapeResources: ");
        for (Resource res: this.shapeResources) {
            FileUtils.debug(res);
        }
    }

    public List<Resource> getShapeResources() {
        // Each getter runs ensureData, so the first call to any of them triggers reading and
        // indexing.
        this.ensureData(); // lazy
        return this.shapeResources;
    }

    private Map<Resource,Set<Property>> getShapeToPropertiesMap() {
        this.ensureData(); // lazy
        return this.shapeToPropertiesMap;
    }

    private Map<Property,Resource> getPropertyToMetaMap() {
        this.ensureData(); // lazy
        return this.propertyToMetaMap;
    }

    /**
     * Returns null for a resource no indexed shape describes; otherwise returns the cached set
     * itself.
     */
    public Set<Property> getProperties(Resource shape) {
        return getShapeToPropertiesMap().get(shape);
    }

    /**
     * Returns null when no indexed shape lists this property.
     */
    public Resource getMeta(Property prop) {
        return getPropertyToMetaMap().get(prop);
    }

    /**
     * Yields null when the property has no metadata node or the node has no resource value for
     * oslcProp, so callers treat null as "unconstrained" or "not this case".
     */
    private RDFNode getMetaOslcPropValue(Property prop, Property oslcProp) {
        Resource meta = getMeta(prop);
        if (meta == null) return null;
        return meta.getPropertyResourceValue(oslcProp);
    }

    /**
     * Returns false for an unknown property, a missing oslc:occurs, or any other occurs value. A
     * false answer therefore does not imply that another cardinality applies.
     */
    public boolean isZeroOrOne(Property prop) {
        RDFNode value = getMetaOslcPropValue(prop,this.oslcoccurs);
        return (value == null)? false: value.equals(this.OslcZero_or_one);
    }

    /**
     * Same lookup as isZeroOrOne, true only when oslc:occurs is oslc:Exactly-one.
     */
    public boolean isExactlyOne(Property prop) {
        RDFNode value = getMetaOslcPropValue(prop,this.oslcoccurs);
        return (value == null)? false: value.equals(this.OslcExactly_one);
    }

    public boolean isOneOrMany(Property prop) {
        if (prop.toString().contains("reportQueryDataItem")) {
            FileUtils.debug("prop: " + prop);
            FileUtils.debug();
        }
        // True only when oslc:occurs is oslc:One-or-many; a missing meta node or occurs value
        // gives false.
        RDFNode value = getMetaOslcPropValue(prop,this.oslcoccurs);
        return (value == null)? false: value.equals(this.OslcOne_or_many);
    }

    public boolean valueIsValidType(Property prop, RDFNode propValue) {
        // type checking is disabled; every value is accepted
        boolean thisMethodIsNotReady = true;
        if (thisMethodIsNotReady) return true;
        RDFNode value = getMetaOslcPropValue(prop,this.oslcvalueType);
        if (value == null) return true;
        if (propValue instanceof Resource) {
            if (value.equals(this.OslcAnyResource)) return true;
            if (value.equals(this.OslcResource)) return true;
            if (value.equals(this.OslcLocalResource)) return true;
            return false;
        }
        if (propValue instanceof Literal) {
            Literal literal = (Literal)propValue;
            Object rawPropValue = literal.getValue();
            if (rawPropValue == null) return true;
            if (value.equals(this.Xsdstring)) {
                return (rawPropValue instanceof String);
            }
            else if (value.equals(this.Xsdinteger)) {
                return (rawPropValue instanceof Integer);
            }
            else if (value.equals(this.Xsdboolean)) {
                return (rawPropValue instanceof Boolean);
            }
            else if (value.equals(this.XsddateTime)) {
                return (rawPropValue instanceof XSDDateTime);
            }
            else {
                return true;
            }
        }
        return true;
    }

    /**
     * Checks the value against the oslc:allowedValue entries on the property's metadata node,
     * using RDFNode equality.
     */
    public boolean valueIsAllowed(Property prop, RDFNode propValue) {
        Resource meta = getMeta(prop);
        // Properties with no metadata node accept any value.
        if (meta == null) return true;
        StmtIterator iter = meta.listProperties(this.oslcallowedValue);
        // A property node with no allowedValue entries accepts any value.
        if (iter.hasNext() == false) return true;
        while (iter.hasNext()) {
            Statement st = iter.next();
            RDFNode allowedValue = st.getObject();
            // With allowedValue entries A and B, A is accepted, while C falls through the loop and
            // is rejected.
            if (allowedValue.equals(propValue)) return true;
        }
        return false;
    }
    public boolean valueIsInRange(Property prop, RDFNode propValue) {
        // range checking is disabled; every value is accepted
        boolean thisMethodIsNotReady = true;
        if (thisMethodIsNotReady) return true;
        RDFNode value = getMetaOslcPropValue(prop,this.oslcrange);
        if (value == null) return true;
        if (propValue instanceof Resource == false) return false;
        RDFNode propValueType = ((Resource)propValue).getPropertyResourceValue(RDF.type);
        if (value.equals(propValueType) == false) return false;
        return true;
    }

}
