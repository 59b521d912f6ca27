/*
 * Builds a CustomAttribute from RDF statements and plain values, translating types and normalizing
 * values along the way. setStatement dispatches each statement on its predicate's local name to
 * the matching setter and ignores names outside Property. setDatatype maps source type URIs onto
 * the XSD types the attribute stores. setValue reads that stored datatype to pick a format, so the
 * datatype must be set before any value. Floats are clamped and rounded to two decimals, and dates
 * and date-times are written as GMT ISO 8601 text into both value fields.
 */
package com.ibm.rational.doors.rrbridge.dataset.view.builder;

import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.rational.doors.rrbridge.util.DateUtils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.galbenia.xmlns.alm.rm.attribute.v0.ObjectType.CustomAttribute;

import org.apache.commons.codec.digest.DigestUtils;

class CustomAttributeBuilder {
    /**
     * Predicate local names that setStatement reacts to; id is compared with the local name of a
     * statement's predicate.
     */
    enum Property {
        TITLE("title"),
        VALUE_TYPE("valueType"),
        PROPERTY_DEFINITION("propertyDefinition"),
        OCCURS("occurs"),
        ALLOWED_VALUE("allowedValue");
        
        public final String id;
        
        Property(final String id) {
            this.id = id;
        }
        
        /**
         * Filled once when the enum loads; resolve returns null for any unlisted name, and
         * setStatement then does nothing.
         */
        private static final Map<String, Property>  propertyMap;
        static {
            propertyMap = new HashMap<>(8);
            for (Property property : Property.values()) {
                propertyMap.put(property.id, property);
            }
        }
        
        public static Property resolve(String id) {
            return propertyMap.get(id);
        }
    }
    
    private final CustomAttribute attribute;

    /**
     * Used when parsing float text: keeps 18 significant digits, with ties rounded toward zero.
     */
    private static final MathContext MATH_CONTEXT_PRECISION_18 = new MathContext(18, RoundingMode.HALF_DOWN);
    /**
     * Upper bound on a stored float's magnitude; larger magnitudes are replaced by this value.
     */
    private static final BigDecimal MAX_DECIMAL = new BigDecimal("9999999999999998");
    private static final BigDecimal MIN_NON_ZERO_DECIMAL = new BigDecimal("0.01");
    /**
     * Keeps at most two decimals and drops trailing zeros, e.g. 2.50 formats as "2.5".
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    private static final String ZERO = "0.0";
    /**
     * Shared across calls; setValue switches it to GMT before each format so the literal Z holds.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"); //ISO8601

    public CustomAttributeBuilder(CustomAttribute attribute) {
        this.attribute = attribute;
    }

    /**
     * The statement's object must be a resource; its URI is compared with the OSLC occurs value.
     */
    boolean isOccursZeroOrMany(Statement statement) {
        return "http://open-services.net/ns/core#Zero-or-many".equals(statement.getResource().getURI());
    }

    boolean isOccursOneOrMany(Statement statement){
        return "http://open-services.net/ns/core#One-or-many".equals(statement.getResource().getURI());
    }
    
    /**
     * For allowedValue only the presence of the statement matters: its object is never read.
     */
    public void setStatement(final Statement statement) {
        final Property property = Property.resolve(statement.getPredicate().getLocalName());
        if (null != property) {
            switch(property) {
            case TITLE: setName(statement); break;
            case VALUE_TYPE: setDatatype(statement); break;
            case PROPERTY_DEFINITION: setItemId(statement); break;
            case OCCURS: setOccurs(statement); break;
            case ALLOWED_VALUE: setIsEnumeration(true); break;
            default: break;
            }
        }
    }
    
    private void setName(Statement statement) {
        setName(statement.getLiteral().getString());
    }

    public void setName(String name) {
        attribute.setName(name);
    }

    private void setDatatype(Statement statement) {
        setDatatype(statement.getResource().getURI());
    }

    /**
     * Example: xsd:double is stored as xsd:float, so later values go through normalizeFloat; an
     * unlisted URI such as xsd:boolean is kept unchanged.
     */
    public void setDatatype(String type){

        //Map source types onto the supported XSD types, other types pass through
        if("http://www.w3.org/1999/02/22-rdf-syntax-ns#XMLLiteral".equals(type)) {
            attribute.setDatatype("http://www.w3.org/2001/XMLSchema#string");
        }
        else if("http://www.w3.org/2001/XMLSchema#integer".equals(type)) {
            attribute.setDatatype("http://www.w3.org/2001/XMLSchema#int");
        }
        else if("http://open-services.net/ns/core#Resource".equals(type)) {
            attribute.setDatatype("http://www.w3.org/2001/XMLSchema#int");
        }
        else if("http://www.w3.org/2001/XMLSchema#double".equals(type)) {
            attribute.setDatatype("http://www.w3.org/2001/XMLSchema#float");
        }
        else{
            attribute.setDatatype(type);
        }
    }

    private void setItemId(Statement statement) {
        setItemId(statement.getResource().getURI());
    }

    public void setItemId(String id) {
        attribute.setItemId(id);
    }

    /**
     * Any other occurs value, e.g. Exactly-one or Zero-or-one, marks the attribute single-valued.
     */
    void setOccurs(Statement statement) {
        if (isOccursZeroOrMany(statement) || isOccursOneOrMany(statement)) {
            setIsMultiValued(true);
        } else {
            setIsMultiValued(false);
        }
    }

    /**
     * Stored as the text "true" or "false".
     */
    public void setIsMultiValued(boolean isMultiValued) {
        attribute.setIsMultiValued(String.valueOf(isMultiValued));
    }

    public void setIsEnumeration(boolean isEnumeration) {
        attribute.setIsEnumeration(String.valueOf(isEnumeration));
    }

    public void setValue(String value) {
        // The branch is chosen from the datatype already on the attribute; with no datatype or an
        // unmatched one, the raw text is stored.
        final String dataType = attribute.getDatatype();

        //Match a type
        if ("http://www.w3.org/2001/XMLSchema#float".equals(dataType)) {
            String normalizedFloat = normalizeFloat(value);
            
            attribute.setValue(normalizedFloat);
        }
        //Store the date with minutes, seconds and milliseconds cleared
        else if("http://www.w3.org/2001/XMLSchema#date".equals(dataType)) {
            //parse the incoming date string
            final Date date = DateUtils.parseDate(value);
            
            // If the date cannot be parsed, both value fields are left untouched.
            if( date != null ){
                // The calendar uses the default zone, so the hour kept is the local hour, which is
                // then rendered in GMT.
                final Calendar cal = Calendar.getInstance();

                cal.setTime(date);
                
                //Zero the minutes, seconds and milliseconds
                cal.set(Calendar.MINUTE, 0);
                cal.set(Calendar.SECOND, 0);
                cal.set(Calendar.MILLISECOND, 0);
                
                final Date zeroTimeDate = cal.getTime();

                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String normalizedDate = dateFormat.format(zeroTimeDate);

                //Redundant, store the data twice
                attribute.setValueTS(normalizedDate);
                attribute.setValue(normalizedDate);
            }
        }
        //Store the full timestamp in GMT
        else if("http://www.w3.org/2001/XMLSchema#dateTime".equals(dataType)) {

            //parse the incoming date string
            final Date date = DateUtils.parseDate(value);
            
            if( date != null ){
                // Unlike the date branch, nothing is truncated: the full instant is written in
                // GMT, with milliseconds.
                dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String normalizedDate = dateFormat.format(date);
                
                //Redundant, store the data twice
                attribute.setValueTS(normalizedDate);
                attribute.setValue(normalizedDate);
            }
        }
        else {
            attribute.setValue(value);
        }
    }

    public void setLiteralId(String literalId) {
        //Store a fixed length hex digest of the literal.
        final String shaHex = DigestUtils.shaHex(literalId);
        attribute.setLiteralId(shaHex);
    }

    //Display label for an Enum value
    public void setLiteralName(String literalName) {
        attribute.setLiteralName(literalName);
    }

    public CustomAttribute getPojo() {
        return attribute;
    }
    
    /**
     * Works on the magnitude and restores the sign at the end. Trace: "-3.14159" becomes 3.14159,
     * lies within range, formats as "3.14" and returns "-3.14"; "0.004" gives "0.0"; "1e20" gives
     * "9999999999999998". Null or blank input is returned as is, and non-numeric text throws
     * NumberFormatException from the BigDecimal constructor.
     */
    String normalizeFloat(final String value) {
        if (null == value || 0 == value.trim().length()) {
            return value;
        }
        
        BigDecimal decimal = new BigDecimal(value, MATH_CONTEXT_PRECISION_18);
        
        // The sign is saved so both bounds are compared against a positive value; "-0.004"
        // therefore yields "-0.0".
        final boolean isNegativeNumber = decimal.signum() == -1;
        
        if (isNegativeNumber) {
            decimal = decimal.negate();
        }
            
        String stringValue;
    
        if (-1 == decimal.compareTo(MIN_NON_ZERO_DECIMAL)) {
            stringValue = ZERO;
        } else if (1 == decimal.compareTo(MAX_DECIMAL)) {
            stringValue = MAX_DECIMAL.toPlainString();
        } else {
            // DecimalFormat rounds half-even by default, so 2.345 formats as "2.34" and 2.355 as
            // "2.36".
            stringValue = DECIMAL_FORMAT.format(decimal);
        }
        
        final String result = isNegativeNumber ? "-" + stringValue : stringValue;
    
        return result;
    }
}
