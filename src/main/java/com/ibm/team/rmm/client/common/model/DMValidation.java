/*
 * Defines a validation vocabulary as Jena constants: resources naming kinds of constraint, and
 * properties for a constraint's expression, its language, a live flag and a result. Each term is
 * the namespace from getURI followed by a local name. The Java field name does not always equal
 * that local name, so code that matches terms by string must use the local name passed to the
 * constructor.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class DMValidation {

	public final static String PREFIX = "dmvalidation";
    /**
     * Protected, so code outside this package that is not a subclass reads the namespace through
     * getURI.
     */
    protected final static String uri = "http://galbenia.net/ns/dm/validation#";

    public static String getURI() {
        return uri;
    }

    /**
     * The field is named Category, but its URI ends in ModelConstraint, so data using
     * ModelConstraint matches this constant.
     */
    public static final Resource Category = new ResourceImpl( DMValidation.getURI() + "ModelConstraint");
    public static final Resource Constraint = new ResourceImpl( DMValidation.getURI() + "Constraint");
    public static final Resource ClassConstraint = new ResourceImpl( DMValidation.getURI() + "ClassConstraint");
    public static final Resource PropertyConstraint = new ResourceImpl( DMValidation.getURI() + "PropertyConstraint");
    public static final Resource PropertyConstraintLanguage = new ResourceImpl( DMValidation.getURI() + "PropertyConstraintLanguage");
    
    public static final Property expression = new PropertyImpl ( DMValidation.getURI()  + "expression");
    public static final Property language = new PropertyImpl ( DMValidation.getURI()  + "language");
    /**
     * Field Live maps to the lower-case local name live.
     */
    public static final Property Live = new PropertyImpl ( DMValidation.getURI()  + "live");
    public static final Property propertyLanguage = new PropertyImpl ( DMValidation.getURI()  + "propertyLanguage");
    /**
     * These four are typed as Property; each local name joins PropertyConstraintLanguage and a
     * hyphenated suffix such as -regex, and the classLanguage pair below follows the same pattern
     * with ClassConstraintLanguage.
     */
    public static final Property propertyLanguageRegex = new PropertyImpl ( DMValidation.getURI()  + "PropertyConstraintLanguage-regex");
    public static final Property propertyLanguageRange = new PropertyImpl ( DMValidation.getURI()  + "PropertyConstraintLanguage-range");
    public static final Property propertyLanguageSparql = new PropertyImpl ( DMValidation.getURI()  + "PropertyConstraintLanguage-sparql");
    public static final Property propertyLanguageJavaScript = new PropertyImpl ( DMValidation.getURI()  + "PropertyConstraintLanguage-javascript");
    public static final Property classLanguage = new PropertyImpl ( DMValidation.getURI()  + "classLanguage");
    public static final Property classLanguageSparql = new PropertyImpl ( DMValidation.getURI()  + "ClassConstraintLanguage-sparql");
    public static final Property classLanguageJavaScript = new PropertyImpl ( DMValidation.getURI()  + "ClassConstraintLanguage-javascript");
    public static final Property result = new PropertyImpl ( DMValidation.getURI()  + "result");
    

}
