package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to create the FILTER or VALUES statements to generate SPARQL
 * from RQL. Support adding multiple equal or condition values for the same variable name
 * or multiple conditions.
 * Generate will automatically choose if to use FILTER or VALUES depending on the data provided.
 * 
 * Support setting an optional field
 *
 */
public class SparqlRqlVisitorFilter
{
   private static final String SPACE = " "; //$NON-NLS-1$
   private static final String ISEQUAL = "=";
   private static final String OR =  " || ";  //$NON-NLS-1$
   private static final String NEWLINE = "\n"; //$NON-NLS-1$
   private static final String VALUES = "VALUES "; //$NON-NLS-1$
   private static final String VALUES_BRACKET_OPEN =  " {"; //$NON-NLS-1$
   private static final String VALUES_BRACKET_CLOSE =  " }"; //$NON-NLS-1$
   private static final String FILTER = "FILTER"; //$NON-NLS-1$
   private static final String FILTER_IN = " IN "; //$NON-NLS-1$
   private static final String FILTER_IN_COMMA = ", "; //$NON-NLS-1$
   private static final String FILTER_OPTIONAL_CHECK1 = "!BOUND("; //$NON-NLS-1$
   private static final String FILTER_OPTIONAL_CHECK2 = ") || (BOUND("; //$NON-NLS-1$
   private static final String FILTER_OPTIONAL_AND = ") && ( ";  //$NON-NLS-1$
   private static final String FILTER_OPTIONAL_END = " ))"; //$NON-NLS-1$
   private static final String BRACKET_OPEN = "( ";  //$NON-NLS-1$
   private static final String BRACKET_CLOSE = " )";  //$NON-NLS-1$
   
   private final String sFieldName;
   private final boolean bCanUseValues;
   
   private Map<String, List<String>> mapIsEquals = null;
   private List<String> listConditions = null;

   private String sIndent = null;
   private String sOptionalField = null;

   public SparqlRqlVisitorFilter(String sFieldName, boolean bCanUseValues) {
	   this.sFieldName = sFieldName;
	   this.bCanUseValues = bCanUseValues;
   }
   
   public void setIndent(String sIndent) {  
	   this.sIndent = sIndent;
   }

   public void setOptional(String sOptionalField) {
	   this.sOptionalField = sOptionalField;
   }

   /**
    * Only an uncast "=" stays eligible for VALUES. Any other operator, or a cast variable, becomes
    * a pure condition, which forces a FILTER. A null operation also becomes a condition.
    */
   public void addOrIs(String sVariable, String sOperation, String sValue, boolean bVariableIsCasted) {
	   if (bVariableIsCasted == false  &&  ISEQUAL.equals(sOperation))
		   addOrIsEqual(sVariable, sValue);
	   else
		   addOrCondition(sVariable + SPACE + sOperation + SPACE + sValue);
   }

   public void addOrIsEqual(String sVariable, String sValue, boolean bVariableIsCasted) {
	   if (bVariableIsCasted)
		   addOrCondition(sVariable + SPACE + ISEQUAL + SPACE + sValue);
	   else
		   addOrIsEqual(sVariable, sValue);
   }

   /**
    * Values are kept in call order and duplicates are kept. The map is created on first use, so
    * null means no equality was added.
    */
   private void addOrIsEqual(String sVariable, String sValue) {

	   List<String> listValues = null;
	   if (mapIsEquals == null) { 
		   mapIsEquals = new HashMap<String, List<String>>();
	   } else { 
		   listValues = mapIsEquals.get(sVariable);
	   }
   	   if (listValues == null) {
		   listValues = new ArrayList<String>();
		   mapIsEquals.put(sVariable, listValues);
	   }
	   listValues.add(sValue);
   }

   public void addOrCondition(String sCondition) {
	   // pure conditions are not suitable for VALUES but for FILTERS
	   if (listConditions == null) { 
		   listConditions = new ArrayList<String>();
	   }
	   listConditions.add(sCondition);
   }

   public void addOrCondition(SparqlFragment sparqlFragment) {
	   // passes on a sparql fragment as a pure condition
	   addOrCondition(sparqlFragment.toString());
   }

   /**
    * With nothing added, the result has only the field set, empty text and neither flag.
    * Generation leaves this object unchanged, so it can be called more than once.
    */
   public SparqlFragment generate() {
	  final SparqlFragment sparqlFragment = new SparqlFragment();
	  sparqlFragment.setField(sFieldName);

	  // add VALUES or FILTER only if there is really data for the condition
	  if (mapIsEquals != null  ||  listConditions != null) {

		  // generate VALUES (only permitted for pure equal conditions without optional variable)
		  if (bCanUseValues && sOptionalField == null && listConditions == null && mapIsEquals != null)
			  generateValues(sparqlFragment);

		  // generate FILTER otherwise instead
		  else 
			  generateFilter(sparqlFragment);
	  }

	  return sparqlFragment;
   }   

   /**
    * Writes one line per variable, for example "VALUES ?v { 1 2 }". The order of variables follows
    * the HashMap and is not defined.
    */
   private void generateValues(SparqlFragment sparqlFragment) {
	   // generate VALUES (only pure equals!)  -  case for no optional field specified
	   sparqlFragment.setValues(true);

       for (Map.Entry<String, List<String>> anIsEqual : mapIsEquals.entrySet()) {
    	   if (sIndent != null)
    		  sparqlFragment.append(sIndent);
    	   sparqlFragment.append(VALUES);
    	   sparqlFragment.append(anIsEqual.getKey());
    	   sparqlFragment.append(VALUES_BRACKET_OPEN);
	    
    	   for (String sValue : anIsEqual.getValue()){
    		   sparqlFragment.append(SPACE);
    		   sparqlFragment.append(sValue);
    	   }
    	   sparqlFragment.append(VALUES_BRACKET_CLOSE);
    	   sparqlFragment.append(NEWLINE);
	   }
   }

   /**
    * With optional field ?o and a single condition c, this produces "FILTER( !BOUND(?o) ||
    * (BOUND(?o) && ( c )) )", so unbound rows still pass.
    */
   private void generateFilter(SparqlFragment sparqlFragment) {
	   // generate FILTER  -  case for an optional field, conditions or no VALUES support
	   sparqlFragment.setFilter(true);

	   if (sIndent != null)
		 sparqlFragment.append(sIndent);
	   sparqlFragment.append(FILTER);
	   sparqlFragment.append(BRACKET_OPEN);
	    
	   if (sOptionalField != null){
		   sparqlFragment.append(FILTER_OPTIONAL_CHECK1);
		   sparqlFragment.append(sOptionalField);
		   sparqlFragment.append(FILTER_OPTIONAL_CHECK2);
		   sparqlFragment.append(sOptionalField);
		   sparqlFragment.append(FILTER_OPTIONAL_AND);		  
	   }

	   // A lone equality or a lone condition is written without extra brackets. Otherwise each
	   // term is bracketed and the terms are joined with " || " in HashMap order, equalities
	   // first.
	   if (mapIsEquals != null && mapIsEquals.size() == 1 && listConditions == null){
		   // just one equals
		   final Map.Entry<String, List<String>> anIsEqual = mapIsEquals.entrySet().iterator().next();
		   appendIsEqualToFilter(anIsEqual, sparqlFragment);
	   }      
	   else if (listConditions != null && listConditions.size() == 1 && mapIsEquals == null){
		   // just one condition
		   sparqlFragment.append(listConditions.get(0));
	   }
	   else {
		   // several equals and conditions joined with OR
		   boolean bNeedOr = false;
		   if (mapIsEquals != null){
			   for (Map.Entry<String, List<String>> anIsEqual : mapIsEquals.entrySet()) {
                   if (bNeedOr) {
                	   sparqlFragment.append(OR);
                   } else {
                       bNeedOr = true;
                   }
                   sparqlFragment.append(BRACKET_OPEN);

                   appendIsEqualToFilter(anIsEqual, sparqlFragment);
                   sparqlFragment.append(BRACKET_CLOSE);
			   }
		   }
		   if (listConditions != null){
			   for (String sCondition : listConditions) {
                   if (bNeedOr) {
                	   sparqlFragment.append(OR);
                   } else {
                       bNeedOr = true;
                   }
                   sparqlFragment.append(BRACKET_OPEN);
                   sparqlFragment.append(sCondition);
                   sparqlFragment.append(BRACKET_CLOSE);
			   }
		   }
	   }

	   // Closes the two brackets opened by the optional prefix before the FILTER's own bracket is
	   // closed.
	   if (sOptionalField != null){
		   sparqlFragment.append(FILTER_OPTIONAL_END);
	   }

	   sparqlFragment.append(BRACKET_CLOSE);
	   sparqlFragment.append(NEWLINE);
   }
   
   /**
    * One value gives "?v = 1". Several values give "?v IN ( 1, 2 )".
    */
   private static void appendIsEqualToFilter(Map.Entry<String, List<String>> anIsEqual, SparqlFragment sparqlFragment) {

	   sparqlFragment.append(anIsEqual.getKey());    	   
	   if (anIsEqual.getValue().size() != 1) {
		   sparqlFragment.append(FILTER_IN);
		   sparqlFragment.append(BRACKET_OPEN);
		      
		   boolean bNeedComma = false;
		   for (String sValue : anIsEqual.getValue()){
		      if (bNeedComma) {
		    	  sparqlFragment.append(FILTER_IN_COMMA); 
		      } else {
		          bNeedComma = true;
		      }
		      sparqlFragment.append(sValue);
		   }

	       sparqlFragment.append(BRACKET_CLOSE);
	   }
	   else
	   {
		   // just one
		   sparqlFragment.append(SPACE);
		   sparqlFragment.append(ISEQUAL);
		   sparqlFragment.append(SPACE);
		   sparqlFragment.append(anIsEqual.getValue().get(0));
	   }
   }
   
   /**
    * Describes the fragment that generate would produce, including its field header.
    */
   @Override
   public String toString()
   {
      final SparqlFragment sparqlFragment = generate();
      return sparqlFragment.toString();
   }
}
