/*
 * Reads OSLC resource shape definitions from an RDF file and answers per-property constraint
 * questions used during validation. The file is parsed lazily on first access. ensureData then
 * indexes, for each oslc:ResourceShape that has a resource-valued oslc:describes, the described
 * type, its set of properties and a map from each property to its property-description node. The
 * occurs and allowed-value queries read those description nodes, and they treat a property with no
 * node as unconstrained. The static Resources and Properties name the OSLC and XSD terms that
 * these lookups match against.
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
	 * Namespace shared by all the OSLC constants below.
	 */
	public static final String oslc = "http://open-services.net/ns/core#";

    public static final String nOslcResourceShape = "ResourceShape";

    public static final Resource OslcResourceShape = new ResourceImpl(
            oslc, nOslcResourceShape);

    public static final String nOslcProperty = "Property";

    public static final Resource OslcProperty = new ResourceImpl(
            oslc, nOslcProperty);

    public static final String nOslcResource = "Resource";

    public static final Resource OslcResource = new ResourceImpl(
            oslc, nOslcResource);

    public static final String nOslcLocalResource = "LocalResource";

    public static final Resource OslcLocalResource = new ResourceImpl(
            oslc, nOslcLocalResource);

    public static final String nOslcAnyResource = "AnyResource";

    public static final Resource OslcAnyResource = new ResourceImpl(
            oslc, nOslcAnyResource);

    public static final String nOslcZero_or_one = "Zero-or-one";

    public static final Resource OslcZero_or_one = new ResourceImpl(
            oslc, nOslcZero_or_one);

    public static final String nOslcZero_or_many = "Zero-or-many";

    public static final Resource OslcZero_or_many = new ResourceImpl(
            oslc, nOslcZero_or_many);

    public static final String nOslcExactly_one = "Exactly-one";

    public static final Resource OslcExactly_one = new ResourceImpl(
            oslc, nOslcExactly_one);

    public static final String nOslcOne_or_many = "One-or-many";

    public static final Resource OslcOne_or_many = new ResourceImpl(
            oslc, nOslcOne_or_many);

    public static final String noslcdescribes = "describes";

    public static final Property oslcdescribes = new PropertyImpl(
            oslc, noslcdescribes);

    public static final String noslcproperty = "property";

    public static final Property oslcproperty = new PropertyImpl(
            oslc, noslcproperty);

    public static final String noslcpropertyDefinition = "propertyDefinition";

    public static final Property oslcpropertyDefinition = new PropertyImpl(
            oslc, noslcpropertyDefinition);

    public static final String noslcoccurs = "occurs";

    public static final Property oslcoccurs = new PropertyImpl(
            oslc, noslcoccurs);

    public static final String noslcvalueType = "valueType";

    public static final Property oslcvalueType = new PropertyImpl(
            oslc, noslcvalueType);

    public static final String noslcrange = "range";

    public static final Property oslcrange = new PropertyImpl(
            oslc, noslcrange);

    public static final String noslcallowedValue = "allowedValue";

    public static final Property oslcallowedValue = new PropertyImpl(
            oslc, noslcallowedValue);

    public static final String xsd = "http://www.w3.org/2001/XMLSchema#";

    public static final String nXsdstring = "string";

    public static final Resource Xsdstring = new ResourceImpl(
            xsd, nXsdstring);

    public static final String nXsdinteger = "integer";

    public static final Resource Xsdinteger = new ResourceImpl(
            xsd, nXsdinteger);

    public static final String nXsddateTime = "dateTime";

    public static final Resource XsddateTime = new ResourceImpl(
            xsd, nXsddateTime);

    public static final String nXsdboolean = "boolean";

    public static final Resource Xsdboolean = new ResourceImpl(
            xsd, nXsdboolean);
    
    
    /**
     * RDF syntax name passed to FileUtils.readModel, for example "TURTLE".
     */
    private String format;
	private String resourceShapeFileUrl;
    private Model resourceShapeModel;
	/**
	 * Holds the oslc:describes values rather than the shape nodes, in the order the iterator
	 * yields them.
	 */
	private List<Resource> shapeResources;
	/**
	 * Keyed by the described type, like shapeResources.
	 */
	private Map<Resource, Set<Property>> shapeToPropertiesMap;
	/**
	 * One entry per property URI: if two shapes define the same property, the later one's
	 * description replaces the earlier one for every shape.
	 */
	private Map<Property, Resource> propertyToMetaMap;
	
	public ResourceShapeManager(String resourceShapeFileUrl, String format) {
		this.format = format;
		this.resourceShapeFileUrl = resourceShapeFileUrl;
	}

	/**
	 * Reads the file once and caches the model for all later queries.
	 */
	public Model getResourceShapeModel() {
		if (resourceShapeModel == null) {
			resourceShapeModel = FileUtils.readModel(resourceShapeFileUrl, null, format);
		}
		return resourceShapeModel;
	}
	
	/**
	 * Builds the three indexes together and only once; all three are created before filling, so
	 * checking two of them is enough.
	 */
	private void ensureData() {
		if (shapeResources != null && shapeToPropertiesMap != null) {
			return;
		}
		shapeResources = new ArrayList<Resource>();
		shapeToPropertiesMap = new HashMap<Resource, Set<Property>>();
		propertyToMetaMap = new HashMap<Property, Resource>();
		// Null subject and object patterns select every resource typed as a shape or as a
		// property.
		Selector shapeTypeSelector = new SimpleSelector(null, RDF.type, OslcResourceShape);
		Selector porpertyTypeSelector = new SimpleSelector(null, RDF.type, OslcProperty);
		
		StmtIterator shapeIter = getResourceShapeModel().listStatements(shapeTypeSelector);
		StmtIterator propertyIter = getResourceShapeModel().listStatements(porpertyTypeSelector);
		
		StmtIterator[] iterArray = { shapeIter, propertyIter };
		for (StmtIterator iter : iterArray) {
			while (iter.hasNext()) {
				Statement typeStatement = iter.next();
				Resource subject = typeStatement.getSubject();
				if (iter == shapeIter) {
					// A shape without oslc:describes, or with a literal value for it, is skipped
					// together with all its properties.
					Statement describesStatement = subject.getProperty(oslcdescribes);
					Object describesValue = describesStatement == null ? null : describesStatement.getObject();
					if (describesStatement != null && describesValue instanceof Resource) {
						Resource shape = (Resource) describesValue;
						// Two shapes describing the same type add that type twice to the list, and
						// the later property set replaces the earlier one in the map.
						shapeResources.add(shape);
						
						Set<Property> propSet = new HashSet<Property>();
						StmtIterator propIter = subject.listProperties(oslcproperty);
						while (propIter.hasNext()) {
							Statement propSt = propIter.next();
							Object obj = propSt.getObject();
							if (obj instanceof Resource) {
								Resource propMeta = (Resource)obj;
								
								// Property description nodes without a resource-valued
								// oslc:propertyDefinition are ignored.
								Resource value = propMeta.getPropertyResourceValue(oslcpropertyDefinition);
								if (value != null) {
									// The Property is rebuilt from the definition's URI so that it
									// matches predicates of the validated model, which compare by
									// URI.
									Property proValue = new PropertyImpl(value.toString());
									propSet.add(proValue);
									propertyToMetaMap.put(proValue, propMeta);
								
								}
							}
						}
						FileUtils.debug("propSet: " + propSet.size());
						shapeToPropertiesMap.put(shape, propSet);
					}
				}
			}
		}
		FileUtils.debug("shapeResources: ");
		for (Resource res : shapeResources) {
			FileUtils.debug(res);
		}
	}
	
	public List<Resource> getShapeResources() {
		ensureData();
		return shapeResources;
	}

	private Map<Resource, Set<Property>> getShapeToPropertiesMap() {
		ensureData();
		return shapeToPropertiesMap;
	}

	private Map<Property, Resource> getPropertyToMetaMap() {
		ensureData();
		return propertyToMetaMap;
	}

	/**
	 * Returns null when the resource is not a described type.
	 */
	public Set<Property> getProperties(Resource shape){
		return getShapeToPropertiesMap().get(shape);
	}
	
	public Resource getMeta(Property prop) {
		return getPropertyToMetaMap().get(prop);
	}
	
	/**
	 * Returns null when the property has no description node or that node lacks the requested OSLC
	 * property.
	 */
	private RDFNode getMetaOslcPropValue(Property prop, Property oslcProp) {
		Resource meta = getMeta(prop);
		if (meta == null) {
			return null;
		}
		return meta.getPropertyResourceValue(oslcProp);
	}
	
	/**
	 * The occurs tests return false when no constraint is found. Example: with oslc:occurs
	 * oslc:Exactly-one, only isExactlyOne returns true.
	 */
	public boolean isZeroOrOne(Property prop) {
		RDFNode value = getMetaOslcPropValue(prop, oslcoccurs);
		return value == null? false : value.equals(OslcZero_or_one);
	}

	public boolean isExactlyOne(Property prop) {
		RDFNode value = getMetaOslcPropValue(prop, oslcoccurs);
		return value == null? false : value.equals(OslcExactly_one);
	}

	public boolean isOneOrMany(Property prop) {
		if (prop.toString().contains("reportQueryDataItem")) {
			FileUtils.debug("prop: " + prop);
			FileUtils.debug();
		}
		RDFNode value = getMetaOslcPropValue(prop, oslcoccurs);
		return value == null? false : value.equals(OslcOne_or_many);
	}

	public boolean valueIsValidType(Property prop, RDFNode propValue) {
		boolean thisMethodIsNotReady = true;
		if (thisMethodIsNotReady) {
			return true;
		}
		RDFNode value = getMetaOslcPropValue(prop, oslcvalueType);
		if (value == null) {
			return true;
		}
		
		if (propValue instanceof Resource) {
			if (value.equals(OslcAnyResource)) {
				return true;
			}
			if (value.equals(OslcResource)) {
				// any resource can be accepted
				// we could check that the resource's type is a shape
				// we could also check the resource has a resource meta model
				return true;
			}
			if (value.equals(OslcLocalResource)) {
				// any resource can be accepted
				// we could check that the resource's type is a shape
				// we could also check the resource has a resource meta model
				return true;
			}
			return false;
		}
		else if (propValue instanceof Literal) {
			Literal literal = (Literal)propValue;
			Object rawPropValue = literal.getValue();

			if (rawPropValue == null ) {
				// empty raw values passed
				return true;
			}
			
			if (value.equals(Xsdstring)) {
				return rawPropValue instanceof String;
			}
			else if (value.equals(Xsdinteger)) {
				return rawPropValue instanceof Integer;
			}
			else if (value.equals(Xsdboolean)) {
				return rawPropValue instanceof Boolean;
			}
			else if (value.equals(XsddateTime)) {
				return rawPropValue instanceof XSDDateTime;
			}
		}
		return true;
	}
	
	/**
	 * A value passes when the property has no description node or has no oslc:allowedValue.
	 * Otherwise it must equal one of the listed values; example: allowed {A, B} and value C
	 * returns false.
	 */
	public boolean valueIsAllowed(Property prop, RDFNode propValue) {
		Resource meta = getMeta(prop);
		if (meta == null) {
			// no meta model for this property, no constraints
			return true;
		}
		StmtIterator iter = meta.listProperties(oslcallowedValue);
		// An empty list of allowed values means the value is unconstrained, not that no value is
		// permitted.
		if (!iter.hasNext()) {
			// this property has not constraints on its value
			return true;
		}
		while (iter.hasNext()) {
			Statement st = iter.next();
			RDFNode allowedValue = st.getObject();
			if (allowedValue.equals(propValue)) {
				return true;
			}
		}
		// value not in list of allowed values
		return false;
	}
	
	public boolean valueIsInRange(Property prop, RDFNode propValue) {
		boolean thisMethodIsNotReady = true;
		if (thisMethodIsNotReady) {
			return true;
		}
		RDFNode value = getMetaOslcPropValue(prop, oslcrange);
		if (value == null) {
			// this property has no range constraint
			return true;
		}
		
		if (!(propValue instanceof Resource)) {
			// value must be a resource (: no literals)
			return false;
		}
		
		RDFNode propValueType = ((Resource)propValue).getPropertyResourceValue(RDF.type);
		if (!value.equals(propValueType)) {
			return false;
		}
		
		return true;
	}

}
