/*
 * Builds one fixed set of query attributes in a static initializer and hands them out as lists of
 * attributes, display columns and sort columns for a metadata query. String attributes are made
 * from a shared operator list. List attributes get their allowed values from the constant arrays.
 * A complex dependency attribute gets child attributes through addChildAttribute. The column
 * builders turn any attribute with children into one column per child. Static helpers convert
 * operator lists and value lists to and from comma-separated strings, and instance methods are
 * reached through getInstance.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.AttributeColumn;
import com.ibm.team.enterprise.metadata.query.common.AttributeOperator;
import com.ibm.team.enterprise.metadata.query.common.AttributeSortColumn;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The factory for providing attributes used to construct a metadata query.
 *
 */
public class AttributeProviderFactory implements IAttributeConstants {

	/**
	 * FILE_TYPEs supported
	 */
    private static Object[] FILE_TYPES = { "DBD", "INCL", "MAC", "MAIN", "MAP", "MFS", "PROC", "PSP", "UNKN" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
    
    /**
     * LANGUAGE_CODEs supported
     */
    private static final String LANGUAGE_CODE_EMPTY = "EMP";
    /**
     * Short codes offered as the allowed values of the language attribute; the order users see
     * comes from LANGUAGE_CODES, not from the order of these declarations.
     */
    private static final String LANGUAGE_CODE_LINKEDIT = "LNK";
    private static final String LANGUAGE_CODE_BIND = "BND";
    private static final String LANGUAGE_CODE_COBOL = "COB";
    private static final String LANGUAGE_CODE_PLI = "PLI";
    private static final String LANGUAGE_CODE_C = "C";
    private static final String LANGUAGE_CODE_CPP = "CPP";
    private static final String LANGUAGE_CODE_ASSEMBLER = "ASM";
    private static final String LANGUAGE_CODE_BINARY = "BIN";
    private static final String LANGUAGE_CODE_JCL = "JCL";
    private static final String LANGUAGE_CODE_CAEASYTRIEVE = "EASY";
    private static final String LANGUAGE_CODE_OTHER = "OTH";
    private static final String LANGUAGE_CODE_UNKNOWN = "UNK";
   
    /**
     * order for showing LANGUAGES
     */
    private static final Object[] LANGUAGE_CODES = {LANGUAGE_CODE_ASSEMBLER,
    												LANGUAGE_CODE_BINARY,
    												LANGUAGE_CODE_BIND,
    												LANGUAGE_CODE_C,
    												LANGUAGE_CODE_COBOL,
    												LANGUAGE_CODE_CPP,
    												LANGUAGE_CODE_CAEASYTRIEVE,
    												LANGUAGE_CODE_EMPTY,
    												LANGUAGE_CODE_JCL,
    												LANGUAGE_CODE_LINKEDIT,
    												LANGUAGE_CODE_PLI,
    												LANGUAGE_CODE_OTHER,
    												LANGUAGE_CODE_UNKNOWN};
    
    /**
     * REFERENCE_TYPEs supported
     */
    private static Object[] REFERENCE_TYPES = { "++INCLUDE", "-INC", "COPY", "MACRO", "MACRO_DEF", "PROC", "SQL INCLUDE", "UNKN" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$

    /**
     * default attributes
     */
    private static IAttribute FILE_NAME_ATTRIBUTE;
    /**
     * Built once by the static block below and shared by every list and column that the factory
     * methods return.
     */
    private static IAttribute FILE_TYPE_ATTRIBUTE;
    private static IAttribute FILE_PATH_ATTRIBUTE;
    private static IAttribute LANGUAGE_ATTRIBUTE;
    private static IAttribute LOGICAL_NAME_ATTRIBUTE;    
    private static IAttribute DEPENDENCY_ATTRIBUTE;
    private static IAttribute DEPENDENCY_LOGICAL_NAME_ATTRIBUTE;
    private static IAttribute DEPENDENCY_FILE_TYPE_ATTRIBUTE;
    private static IAttribute DEPENDENCY_REF_TYPE_ATTRIBUTE;
    private static IAttribute DEPENDENCY_PATH_ATTRIBUTE;
    private static IAttribute STREAM_ATTRIBUTE;
    private static IAttribute STREAM_NAME_ATTRIBUTE;
    /**
     * Together with the two stream attributes, this is not among the default attributes; it only
     * shows up in default display columns and available display columns.
     */
    private static IAttribute COMPONENT_NAME_ATTRIBUTE;
    
    // the unique instance of this factory
    private static AttributeProviderFactory instance;
    
    static {
        // One list object is used for every string attribute and is later cleared and refilled
        // before the list attributes are built, so the order of the steps below matters.
        List<AttributeOperator> operators = new ArrayList<AttributeOperator>();
        operators.add(AttributeOperator.IS);
        operators.add(AttributeOperator.IS_NOT);
        operators.add(AttributeOperator.CONTAINS);
        operators.add(AttributeOperator.DOES_NOT_CONTAIN);
        
        FILE_NAME_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_SCM, 
        		IAttributeConstants.ATTRIBUTE_ID_FILE_NAME, "", IAttribute.AttributeType.STRING, operators);
        FILE_PATH_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_SCM, 
        		IAttributeConstants.ATTRIBUTE_ID_FILE_PATH, "", IAttribute.AttributeType.STRING, operators);
        LOGICAL_NAME_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, 
        		IAttributeConstants.ATTRIBUTE_ID_LOGICAL_NAME, "", IAttribute.AttributeType.STRING, operators);
        // The dependency attribute is COMPLEX and gets null operators; it is only a parent, and
        // its four children added below are what becomes columns and matchable fields.
        DEPENDENCY_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, IAttributeConstants.ATTRIBUTE_ID_DEPENDENCY, 
        		"", IAttribute.AttributeType.COMPLEX, null);
        DEPENDENCY_LOGICAL_NAME_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, IAttributeConstants.ATTRIBUTE_ID_DEPENDENCY_LOGICAL_NAME, 
        		"", IAttribute.AttributeType.STRING, operators);
        DEPENDENCY_ATTRIBUTE.addChildAttribute(DEPENDENCY_LOGICAL_NAME_ATTRIBUTE);
        DEPENDENCY_PATH_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, IAttributeConstants.ATTRIBUTE_ID_DEPENDENCY_PATH, 
        		"", IAttribute.AttributeType.STRING, operators);
        DEPENDENCY_ATTRIBUTE.addChildAttribute(DEPENDENCY_PATH_ATTRIBUTE);
        // From here the same list holds only IS and IS_NOT, for the attributes whose values come
        // from a fixed list.
        operators.clear();
        operators.add(AttributeOperator.IS);
        operators.add(AttributeOperator.IS_NOT);

        // Both file type attributes take their allowed values from FILE_TYPES through
        // getDefaultFileTypes, so the two lists always show the same choices.
        FILE_TYPE_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, 
        		IAttributeConstants.ATTRIBUTE_ID_FILE_TYPE, "", IAttribute.AttributeType.LIST, getDefaultFileTypes(), operators);
        // The language values follow the LANGUAGE_CODES order, ASM through PLI and then OTH and
        // UNK last, not the order of the constant declarations.
        LANGUAGE_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, 
        		IAttributeConstants.ATTRIBUTE_ID_LANGUGAE, "", IAttribute.AttributeType.LIST, getDefaultLanguages(), operators);
        DEPENDENCY_FILE_TYPE_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, IAttributeConstants.ATTRIBUTE_ID_DEPENDENCY_FILE_TYPE, 
        		"", IAttribute.AttributeType.LIST, getDefaultFileTypes(), operators);
        DEPENDENCY_ATTRIBUTE.addChildAttribute(DEPENDENCY_FILE_TYPE_ATTRIBUTE);
        DEPENDENCY_REF_TYPE_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_DEP, IAttributeConstants.ATTRIBUTE_ID_DEPENDENCY_REF_TYPE, 
        		"", IAttribute.AttributeType.LIST, getDefaultReferenceTypes(), operators);
        DEPENDENCY_ATTRIBUTE.addChildAttribute(DEPENDENCY_REF_TYPE_ATTRIBUTE);
        
        // Built with the three-argument constructor, so no type, values or operators are passed;
        // these are only added to the pick lists by the available-column methods.
        STREAM_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_SCM,
        		ATTRIBUTE_ID_STREAM);
        STREAM_NAME_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_SCM,
        		ATTRIBUTE_ID_STREAM_NAME);
        COMPONENT_NAME_ATTRIBUTE = new Attribute(null, IAttributeConstants.ATTRIBUTE_PREFIX_SCM,
        		ATTRIBUTE_ID_COMPONENT_NAME);
    }
    
    /**
     * Private so that instances only come from getInstance.
     */
    private AttributeProviderFactory() {}
    
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AttributeProviderFactory getInstance() {
		if (instance == null) {
			instance = new AttributeProviderFactory();
		}
		return instance;
	}
    
	/**
	 * 
	 * @return a list of available attributes
	 */
    public List<IAttribute> getDefaultAttributes() {
        // A new list is built on each call, so callers such as getAvailableAttributeColumns can
        // append to it without changing what later calls return.
        List<IAttribute> attributes = new ArrayList<IAttribute>();
        attributes.add(FILE_NAME_ATTRIBUTE);
        attributes.add(FILE_TYPE_ATTRIBUTE);
        attributes.add(FILE_PATH_ATTRIBUTE);
        attributes.add(LANGUAGE_ATTRIBUTE);
        attributes.add(LOGICAL_NAME_ATTRIBUTE);
        attributes.add(DEPENDENCY_ATTRIBUTE);
        
        return attributes;
    }
    
    /**
     * 
     * @return A default list of attribute columns for display
     */
	public List<AttributeColumn> getDefaultAttributeColumns() {
		List<AttributeColumn> columns = new ArrayList<AttributeColumn>();
		// The default display columns list the file name, file type, file path, language and
		// component name, and leave out the logical name and the dependency.
		columns.add(new AttributeColumn(FILE_NAME_ATTRIBUTE));
        columns.add(new AttributeColumn(FILE_TYPE_ATTRIBUTE));
        columns.add(new AttributeColumn(FILE_PATH_ATTRIBUTE));
        columns.add(new AttributeColumn(LANGUAGE_ATTRIBUTE));
        columns.add(new AttributeColumn(COMPONENT_NAME_ATTRIBUTE));
		return columns;
	}
	
	/**
	 * 
	 * @return A default list of attribute sort columns for display
	 */
	public List<AttributeSortColumn> getDefaultAttributeSortColumns() {
		// Returns a new empty list, so by default there is no sort order.
		List<AttributeSortColumn> columns = new ArrayList<AttributeSortColumn>();
		return columns;
	}
    
    /**
     * 
     * @return A default list of available attribute columns for picking
     */
    public List<AttributeColumn> getAvailableAttributeColumns() {
        // Adds three SCM attributes to the six defaults and then flattens the dependency; where
        // only the dependency has children, as set up above, that gives 5 + 4 + 3 = 12 columns.
        List<IAttribute> defaultAttributes = getDefaultAttributes();
        defaultAttributes.add(STREAM_ATTRIBUTE);
        defaultAttributes.add(STREAM_NAME_ATTRIBUTE);
        defaultAttributes.add(COMPONENT_NAME_ATTRIBUTE);
        return createAttributeColumn(defaultAttributes);
    }
    
    /**
     * 
     * @param attributes
     * @return create list of available attribute columns from specified attributes
     */
    public List<AttributeColumn> createAttributeColumn(List<IAttribute> attributes) {
    	// The size is only a capacity hint, and the list grows when a parent adds more than one
    	// child column. Only one level is flattened, and a parent with children gets no column of
    	// its own.
    	List<AttributeColumn> columns = new ArrayList<AttributeColumn>(attributes.size());
        for (IAttribute attribute : attributes) {
        	if (attribute.hasChildAttributes()) {
        		List<IAttribute> childAttributes = attribute.getChildAttributes();
        		for (IAttribute childAttribute : childAttributes) {
        			columns.add(new AttributeColumn(childAttribute));
        		}
        	} else {
        		columns.add(new AttributeColumn(attribute));
        	}
        }
        return columns;
    }
    
    /**
     * 
     * @return A default list of available attribute sort columns for picking
     */
    public List<AttributeSortColumn> getAvailableAttributeSortColumns() {
        // Sorting offers the stream but not the stream name or the component name, which gives 5 +
        // 4 + 1 = 10 sort columns under the setup above.
        List<IAttribute> defaultAttributes = getDefaultAttributes();
        defaultAttributes.add(STREAM_ATTRIBUTE);
        List<AttributeColumn> defaultAttributeColumns = createAttributeColumn(defaultAttributes);
        return createAttributeSortColumn(defaultAttributeColumns);
    }
    
    /**
     * 
     * @param attributeColumns
     * @return the list of sort columns based on specified list of attribute columns
     */
    public List<AttributeSortColumn> createAttributeSortColumn(List<AttributeColumn> attributeColumns) {
    	// Makes one sort column for each given column, in the same order.
    	List<AttributeSortColumn> sortColumns = new ArrayList<AttributeSortColumn>(attributeColumns.size());
    	for (AttributeColumn attributeColumn : attributeColumns) {
    		sortColumns.add(new AttributeSortColumn(attributeColumn));
    	}
    	return sortColumns;
    }
    
    /**
     * 
     * @param attributes
     * @return the list of sort columns based on specified list of attributes
     */
    public List<AttributeSortColumn> createAttributeSortColumn2(List<IAttribute> attributes) {
    	// Flattens the attributes the same way createAttributeColumn does, but wraps each
    	// resulting column straight into a sort column.
    	List<AttributeSortColumn> columns = new ArrayList<AttributeSortColumn>(attributes.size());
    	for (IAttribute attribute : attributes) {
    		if (attribute.hasChildAttributes()) {
    			List<IAttribute> childAttributes = attribute.getChildAttributes();
    			for (IAttribute childAttribute : childAttributes) {
    				columns.add(new AttributeSortColumn(new AttributeColumn(childAttribute)));
    			}
    		} else {
    			columns.add(new AttributeSortColumn(new AttributeColumn(attribute)));
    		}
    	}
    	return columns;
    }
    
    /**
     * Arrays.asList returns a fixed-size view backed by the array, so add or remove on the
     * returned list throws UnsupportedOperationException.
     */
    private static List<Object> getDefaultFileTypes() {
    	return Arrays.asList(FILE_TYPES);
    }
    
    private static List<Object> getDefaultLanguages() {
    	return Arrays.asList(LANGUAGE_CODES);
    }
    
    private static List<Object> getDefaultReferenceTypes() {
    	return Arrays.asList(REFERENCE_TYPES);
    }
    
    /**
     * Returns true when the name equals the display name of a child of any COMPLEX default
     * attribute. Names are compared by exact, case-sensitive equals, and top-level attributes
     * never match.
     */
    public boolean isParentComplexAttribute(String attributeName) {
    	List<IAttribute> attributes = AttributeProviderFactory.getInstance().getDefaultAttributes();
    	for (IAttribute attribute : attributes) {
    		if (attribute.getType() == IAttribute.AttributeType.COMPLEX) {
    			List<IAttribute> children = attribute.getChildAttributes();
	    		for(IAttribute child : children) {
	    			if (child.getDisplayName().equals(attributeName)) {
	    				return true;
	    			}
	    		}
    		}
    	}
    	return false;
    }
    
    /**
     * Joins the operator identifiers with commas and puts no comma after the last one; an empty
     * list gives an empty string.
     */
    public static String attributeOperatorsToString(List<AttributeOperator> operators) {
    	StringBuffer buffer = new StringBuffer();
    	for (Iterator<AttributeOperator> iterator = operators.iterator(); iterator.hasNext();) {
    		AttributeOperator operator = iterator.next();
    		buffer.append(operator.getIdentifier());
    		if (iterator.hasNext()) {
    			buffer.append(',');
    		}
    	}
    	return buffer.toString();
    }
    
    public static List<AttributeOperator> stringToAttributeOperators(String string) {
    	// StringTokenizer skips empty tokens and does not trim, so "a,,b" gives two tokens and "
    	// a" keeps its leading space before the lookup.
    	StringTokenizer st = new StringTokenizer(string, ",");
    	List<AttributeOperator> operators = new ArrayList<AttributeOperator>(st.countTokens());
    	while (st.hasMoreTokens()) {
    		String token = st.nextToken();
    		operators.add(AttributeOperator.getAttributeOperator(token));
    	}
    	return operators;
    }
    
    /**
     * append(Object) writes a null element as "null", and the values are joined like the operators
     * above.
     */
    public static String objectsToString(List<Object> objects) {
    	StringBuffer buffer = new StringBuffer();
    	for (Iterator<Object> iterator = objects.iterator(); iterator.hasNext();) {
    		Object object = iterator.next();
    		buffer.append(object);
    		if (iterator.hasNext()) {
    			buffer.append(',');
    		}
    	}
    	return buffer.toString();
    }
    
    /**
     * Every token comes back as a String whatever type it had before. A value that itself held a
     * comma does not round-trip: ["a,b"] becomes "a,b" and then ["a", "b"].
     */
    public static List<Object> stringToObjects(String string) {
    	StringTokenizer st = new StringTokenizer(string, ",");
    	List<Object> objects = new ArrayList<Object>(st.countTokens());
    	while (st.hasMoreTokens()) {
    		String token = st.nextToken();
    		objects.add(token);
    	}
    	return objects;
    }
    
}
