package com.ibm.rdm.fronting.server.common.types;

import com.hp.hpl.jena.datatypes.xsd.XSDDatatype;
import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DC;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.OWL;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.rdm.fronting.server.common.jena.core.RRMType;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries an attribute definition and maps it to and from an RDF model, using the common metadata
 * fields inherited from BaseType.
 */
@SuppressWarnings("deprecation")
public class AttributeDefinition extends BaseType {
    
	private String range;
	private boolean mandatory;
	private boolean multiValued;
	private List<DefaultValue> defaultValues = new ArrayList<DefaultValue>();
	private String sameAs; 
	private String matchingProperty; 
	private String actionId ;
	
	
	/**
	 * One default value. A null xsdDataType means an untyped value, and isResource marks a value
	 * that is read and written as a resource URI.
	 */
	public static class DefaultValue {

        public final String value;
        public final XSDDatatype xsdDataType;
        public boolean isResource = false;
        
        public DefaultValue(String value, XSDDatatype xsdDataType){
            this.value=value;
            this.xsdDataType = xsdDataType;
        }
        public DefaultValue(String value, boolean isResource){
            this.value=value;
            this.xsdDataType = null;
            this.isResource = isResource;
        }
        /**
         * Prints only value and datatype, not isResource.
         */
        public String toString(){
            String s = new String();
            s+="\n   value: "+value;
            s+="   xsdDataType: "+xsdDataType;
            return s;
        }
    }
	
	public AttributeDefinition() {
		super();
		
	}
	/**
	 * sets the range of the Attribute, as a URI, e.g.
	 * "http://www.w3.org/2001/XMLSchema#dateTime" or
	 * "http://open-services.net/ns/rm#RdfResource".
	 *
	 * @param r
	 */
	public void setRange(String r) {
		range = r;
	}
	/**
	 * gets the range of the Attribute.
	 * 
	 * @return	String	
	 */
	public String getRange(){
		return range;
	}
	
	/**
	 * If true, specifies that this Attribute is mandatory for members of the Class it belongs to. 
	 * 
	 * @param m     True if this Attribute is to be mandatory.
	 */
	public void setMandatory(boolean m){
		mandatory = m;
	}
	/**
	 * If true, specifies that this Attribute is mandatory for members of the Class it belongs to. 
	 * 
	 * @return	True if this Attribute is mandatory.
	 */
	public boolean isMandatory(){
		return mandatory;
	}
	
	/**
	 * Specify whether or not it can have multiple values.
	 * 
	 * @param m     True if it is multi valued.
	 */
	public void setMultiValued(boolean m){
		multiValued = m;
	}
	/**
	 * Specify whether or not it can have multiple values.
	 * 
	 * @return	True if it is multi valued, false otherwise.
	 */
	public boolean isMultiValued(){
		return multiValued;
	}
	
	/**
	 * sets the defaultValue of this AttributeDefinition.
	 * Only one default value (multi-value attributes may have many different values) 
	 * 
	 * @param dv  The default value for this Attribute.
	 * @deprecated do not use
	 * @see setDefaultValues()
	 */
	@Deprecated
	public void setDefaultValue(String dv){
		// Replaces every existing default with a single untyped value. A null argument still adds
		// one entry whose value is null.
		defaultValues.clear();
		String[] defVal = new String [] { dv };
		addDefaultValues(defVal);
	}
	
	/**
	 * The null literal can only match the XSDDatatype constructor, so each value is untyped and
	 * isResource stays false. Calling with no arguments adds nothing.
	 */
	public void addDefaultValues(String... defVals) {
		for(String defVal : defVals){
			DefaultValue define = new DefaultValue(defVal, null);
			defaultValues.add(define);
		}
	}

	/** 
	 * Clears the default values set earlier on this AttributeDefinition
	 */
	public void clearDefaultValues() {
		defaultValues.clear();
	}
	
	/**
	 * adds a default value to this AttributeDefinition.
	 * 
	 * @param dv  The default value for this Attribute.
	 * @deprecated do not use
	 * @see setDefaultValues()
	 */
	@Deprecated
	public void setDefaultValue(DefaultValue dv){
		defaultValues.add(dv);
	}
	
	/**
	 * sets the default values of this AttributeDefinition.
	 */
	public void setDefaultValues(List<DefaultValue> dvs){
		// Keeps the given list itself, so later add and clear calls change the caller's list. A
		// null list makes getModel write no default values.
		defaultValues = dvs;
	}
	/**
	 * gets the defaultValue of this AttributeDefinition.
	 * Only one default value (multi-value attributes may have many different values) and this returns the "first" one. 
	 *
	 *@deprecated do not use
     *@see Use getDefaultValues()
	 * @return DefaultValue  The default value for this Attribute, or null if there is none.
	 */
	@Deprecated
	public DefaultValue getDefaultValue() {
		// With several defaults this returns the first one in list order, which after deserialize
		// is whatever order the model iterator gave.
		return defaultValues.size() == 0 ? null: defaultValues.get(0);
	}

	
	/**
	 * gets the defaultValues of this AttributeDefinition, potentially multiple default values.
	 *
	 * @return List<DefaultValue>  The default values for this Attribute definition.
	 */
	public List<DefaultValue> getDefaultValues() {
		// Returns the stored list, not a copy, so changes made through it change this definition.
		return defaultValues;
	}
	
	/**
	 * sets the sameAs (owl:sameAs) for the attribute definition
	 * 
	 * @param sa  The sameAs value for the attribute definition 
	 */
	public void setSameAs(String sa){
		sameAs = sa;
	}
	
	/**
	 * gets the sameAs (owl:sameAs) for the attribute definition
	 * @return String
	 */
	public String getSameAs() {
		return sameAs;
	}
	
	/**
	 * sets the matchingProperty for the attribute definition 
	 * 
	 * @param mp  The matchingProperty value for the attribute definition
	 */
	public void setMatchingProperty(String mp){
		matchingProperty = mp;
	}
	
	/**
	 * gets the matchingProperty for the attribute definition
	 * @return String
	 */
	public String getMatchingProperty() {
		return matchingProperty;
	}
	
	/**
	 * sets the actionId for the attribute definition
	 * 
	 * @param t  The actionId for the attribute definition
	 */
	public void setActionId(String t){
		actionId = t;
	}
	/**
	 * gets the actionId for the attribute definition
	 * @return String  
	 */
	public String getActionId() {
		return actionId;
	}
	
	
	/**
	 * Builds a fresh model holding one resource typed as AttributeDefinition. Range, mandatory and
	 * multiValued are always written, with the booleans as xsd:boolean literals such as "true" so
	 * that deserialize can read them with getBoolean. Every other property is written only when it
	 * is non-null.
	 */
	public Model getModel() {
		
		Model model = RRMType.initialiseRRMModel();
		
		Resource resource = model.createResource(url, RRMType.RmType.AttributeDefinition.getResource())
		.addProperty(RRMType.range, model.createResource(range))
		.addProperty(RRMType.mandatory, String.valueOf(mandatory), XSDDatatype.XSDboolean)
		.addProperty(RRMType.multiValued, String.valueOf(multiValued), XSDDatatype.XSDboolean);
		
		if (creator != null){
			resource.addProperty(DC.creator, creator);
		}
		if (created != null){
			resource.addProperty(DCTerms.created, created);
		}	
		if (contributor != null){
			resource.addProperty(DC.contributor, contributor);
		}		
		if (modified != null){
			resource.addProperty(DCTerms.modified, modified);
		}
		if (title != null){
			resource.addProperty(RRMType.title, title);
		}
		if (description != null){
			resource.addProperty(RRMType.description, description);
		}		
		// Each default becomes its own blank node, linked by defaultValue, with the actual value
		// under rdf:value. Null entries in the list are skipped.
		if (defaultValues != null){
			for (DefaultValue dv : defaultValues) {
				
				if(dv != null){ 
					// A null value yields a blank node with no rdf:value. deserialize skips such
					// nodes, so this entry is not read back.
					if (dv.value == null ) {
						// add it as a blank node
						Resource defVal = model.createResource();
						resource.addProperty(RRMType.defaultValue, defVal);
					} else if ( dv.value.startsWith("https://") || dv.value.startsWith("#") || dv.isResource ){
						// the value should be interpreted as a resource.
					    Resource defValRes = model.createResource();
				        defValRes.addProperty(RDF.value, model.createResource(dv.value) );
				        resource.addProperty(RRMType.defaultValue, defValRes);	
												
					} else if (dv.xsdDataType == null) {
						// the XSD data type is not specified, just add it as a literal. 
						Resource defValRes = model.createResource();
						defValRes.addProperty(RDF.value, dv.value);
						resource.addProperty(RRMType.defaultValue, defValRes);				
					} else {
						// we have an XSD data type
						Resource defValRes = model.createResource();
						defValRes.addProperty(RDF.value, dv.value, dv.xsdDataType);
						resource.addProperty(RRMType.defaultValue, defValRes);	
					}
				}
			}
		}
		if (sameAs != null){
			resource.addProperty(OWL.sameAs, model.createResource(sameAs));
		}		
		if (matchingProperty != null){
			resource.addProperty(RRMType.matchingProperty, model.createResource(matchingProperty));
		}
		if (actionId != null){
			resource.addProperty(RRMType.actionId, actionId);
		}

		return model;
		
	}

	/**
	 * Builds a definition from one resource in a model. Single-valued properties are read with
	 * getProperty, so if a property occurs more than once, only one of its statements is used.
	 * Missing booleans stay false and missing strings stay null.
	 */
	public static AttributeDefinition deserialize(Resource resource) {
		
		AttributeDefinition attrDef = new AttributeDefinition();
		attrDef.setUrl(resource.getURI());
		
		Statement stmt;
		stmt = resource.getProperty(RRMType.range);
		if (stmt != null) {
			attrDef.setRange(stmt.getResource().getURI());
		}
		stmt = resource.getProperty(RRMType.mandatory);
		if (stmt != null) {
			attrDef.setMandatory(stmt.getBoolean());
		}
		stmt = resource.getProperty(RRMType.multiValued);
		if (stmt != null) {
			attrDef.setMultiValued(stmt.getBoolean());
		}
		stmt = resource.getProperty(DC.creator);
		if (stmt != null) {
			attrDef.setCreator(stmt.getString());
		}
		stmt = resource.getProperty(DCTerms.created);
		if (stmt != null) {
			attrDef.setCreated(stmt.getString());
		}	
		stmt = resource.getProperty(DC.contributor);
		if (stmt != null) {
			attrDef.setContributor(stmt.getString());
		}		
		stmt = resource.getProperty(DCTerms.modified);
		if (stmt != null) {
			attrDef.setModified(stmt.getString());
		}
		stmt = resource.getProperty(RRMType.title);
		if (stmt != null) {
			attrDef.setTitle(stmt.getString());
		}	
		stmt = resource.getProperty(RRMType.description);
		if (stmt != null) {
			attrDef.setDescription(stmt.getString());
		}
		
		
        // Only resource objects are considered here. Literal objects of defaultValue, and nodes
        // without rdf:value, are skipped, so the resulting list can be shorter than the number of
        // statements.
        StmtIterator i = resource.listProperties(RRMType.defaultValue);
        List<DefaultValue> defaultValues = new ArrayList<DefaultValue>();
        while (i.hasNext()) {
            stmt = (Statement) i.next();
            if(stmt.getObject().isResource()){ 
            	
                stmt = stmt.getResource().getProperty(RDF.value);
                DefaultValue defaultVal = null; 
                
                if (stmt != null) {
                	
                	if(stmt.getObject().isResource()){ 
                		// isResource is set so that a later getModel writes the value back as a
                		// resource whatever its prefix is.
                		defaultVal = new DefaultValue(stmt.getResource().getURI(), null); // the resource is the value
                		defaultVal.isResource = true;
                	} else {
                		
                		Literal literalVal = stmt.getLiteral();
                		  if (literalVal.getDatatype() != null) {
                			  // Uses the lexical form, so "1" typed as xsd:int comes back as value
                			  // "1" together with its datatype.
                			  defaultVal = new DefaultValue(literalVal.getLexicalForm(), (XSDDatatype) literalVal.getDatatype());
                		  } else {
                			  // no data type ... the literal is the value. 
                			  defaultVal = new DefaultValue(literalVal.getString(), null);
                		  }
                	}
                	
                	defaultValues.add(defaultVal);
                }                    
            }

        }
        // Always replaces the default list, so a resource without defaults gives an empty list
        // rather than null.
        attrDef.setDefaultValues(defaultValues);
		
		stmt = resource.getProperty(OWL.sameAs);
		if (stmt != null) {
			attrDef.setSameAs(stmt.getResource().getURI());
		}		
		stmt = resource.getProperty(RRMType.matchingProperty);
		if (stmt != null) {
			attrDef.setMatchingProperty(stmt.getResource().getURI());
		}
		stmt = resource.getProperty(RRMType.actionId);
		if (stmt != null) {
			attrDef.setActionId(stmt.getString());
		}
        
        return attrDef;
	}

	@Override
	public String toString(){
		// Multi-line dump followed by the BaseType fields. Each default value adds its own
		// indented lines.
		String objectStr =  new String ("AttributeDefinition:");
		objectStr+="\nUrl:        "+url;
		objectStr+="\nTitle:      "+title;
		objectStr+="\nDescriptn:  "+description;
		objectStr+="\nrange:      "+range;
		objectStr+="\nmandatory:  "+mandatory;
		objectStr+="\nsameAs:     "+sameAs;
		objectStr+="\nmultiValued:"+multiValued;
		objectStr+="\nmatchingProperty: "+matchingProperty;
		objectStr+="\nactionId:   "+actionId;
		
		objectStr+="\nDefaultValues:  ";
		for (DefaultValue dv : defaultValues) {
			objectStr+=dv.toString();
		}
		objectStr+=super.toString();
		return objectStr;
	}
}
