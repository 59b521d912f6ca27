package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import java.util.List;
import org.codehaus.jackson.JsonNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

    /** creates a sparql expression string for a single filter node, choosing the parser by the property's type
     * 
     *  values may contain parameters, e.g. 
     *    var_1: ["someValue"] 
     *    
     *  those parameters are stored as string values in the varValues list.
     *  
     * @param node, json filter node
     * @param metaProperty, meta property to filter
     * @param propertyValueVar, string with variable for the "filtered" properties values
     * @param resourceConceptUri, string with variable for the resource concepts (used for anyURI properties)
     * @param user, passed on only for properties of user type
     * @param varValues, list to add all set variables which should be replaced later on. all set variables must be stored as string
     * @return the filter expression, or null if the node holds no usable filter value
     * @throws ModelHandleException
     */
    private String calculateFilterNodeExpression(
            JsonNode node,
            IMetaProperty metaProperty,
            String propertyValueVar,
            String resourceConceptUri,
            UserAccountBean user,
            List<String> varValues) throws ModelHandleException {
        StringBuilder filterStr = new StringBuilder();

        String range = metaProperty.getTypeURI();
        // Both date and dateTime take the date branch.
        boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
        
        // separator used in multivalue strings
        String multiValueSeparator = metaProperty.getMultiValueStringSeparator();
        
        // Enumeration and user type properties are filtered by their list of values
        if (metaProperty.isEnumerationProperty() || metaProperty.isOfUserType()) {
            // possible values are only loaded for LQE resource and merged shapes
            List<EnumerationValue> possibleValues = null;
            // For every other model kind possibleValues stays null.
            if (metaProperty.getMetaModelKind()==IMetaModel.MetaModelKind.LQE_ResourceShape || metaProperty.getMetaModelKind()==IMetaModel.MetaModelKind.LQE_MergedShape) {
                possibleValues = metaProperty.getListOfPossibleValues(null, null, false, false, null);
            }
            
            JsonNode values = node.get(QueryBuilderConstants.filterValue);
            // A missing or empty value list means no filter, signalled by null.
            if (values == null || values.size()==0) {
                return null;
            }


            parseFilterEnumeration(node, 
                    values, 
                    possibleValues, 
                    propertyValueVar, 
                    metaProperty.isOfUserType()? user : null, 
                    filterStr, 
                    varValues);
        } else {
            // Single value filter e.g. string filter
            JsonNode value = node.get(QueryBuilderConstants.filterValue);
            
            String valueStr = null;
            // Only dates may arrive without a value, because a relative date operator alone can
            // define the filter; every other type needs at least a first array element.
            if (!isDate && (value == null || value.get(0) == null)) {
                return null;
            }
            if (value != null) {
                if (value.get(0) != null) {
                    // Only the first array element is used, with double quotes escaped so the
                    // value can sit inside a quoted SPARQL literal, e.g. a"b becomes a\"b.
                    valueStr = value.get(0).getTextValue().replace("\"", "\\\"");
                } else {
                    // Reached only for dates whose value is not an array; a text node gives its
                    // text, any other node gives null.
                    valueStr = value.getTextValue();
                }
            }
            
            if (range.equals("http://www.w3.org/2001/XMLSchema#string")) {
                parseFilterString(node, propertyValueVar, valueStr, filterStr, varValues, multiValueSeparator, false);
            } else if (range.equals("http://www.w3.org/2001/XMLSchema#anyURI")) {
                // anyURI properties filter on the resource concept variable instead of the
                // property value variable, with the URI flag set.
                parseFilterString(node, resourceConceptUri, valueStr, filterStr, varValues, multiValueSeparator, true);
            } else if (isDate) {
                // no filter if neither a date value nor a relative date operator is given
                JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
                String relativeDateOp = null; 
                if (relativeDateOpNode != null) {
                    relativeDateOp = relativeDateOpNode.getTextValue();
                }
                if (relativeDateOp == null && valueStr == null) {
                    return null;
                } else {
                    parseFilterDate(node, propertyValueVar, filterStr, varValues, valueStr);
                }
            } else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
                parseFilterBoolean(propertyValueVar, valueStr, filterStr, varValues);
            } else if (range.equals("http://www.w3.org/2001/XMLSchema#double") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#float") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#decimal") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#int") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#integer") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#long") || 
                    range.equals("http://www.w3.org/2001/XMLSchema#nonNegativeInteger")) {
                parseFilterNumber(propertyValueVar, valueStr, range, node, "http://www.w3.org/2001/XMLSchema#", filterStr, varValues);
            }
        }

        // A type range matching none of the branches leaves the builder empty, so an empty string
        // is returned rather than null.
        return filterStr.toString();
    }
}
