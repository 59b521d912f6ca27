/*
 * Builds an XML Schema document as one string from a QueryBean. The schema declares a "results"
 * element that holds any number of "result" elements. Each "result" is a sequence of optional
 * references, one per variable. Each variable also gets its own global declaration with its XSD
 * type. The helpers return an empty string for null or empty input, so generateXSD can append
 * their output without checks.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;

import java.util.List;

public class XSDGenerateUtil {
	   /**
	    * Wraps the label in an annotation block, or returns "" when the label is null or empty, so
	    * callers can append the result unconditionally.
	    */
	   private static String getLabelAnnotation(String label){
	    	if(label!=null && label.length()>0)
	            return new StringBuilder("<xsd:annotation>")   
	    	    .append("    <xsd:appinfo>")
	    	    .append("\t     <label>").append(label).append("</label>")
	    	    .append("\t</xsd:appinfo>")
	    	    .append("</xsd:annotation>")
	    	    .toString();
	    	else return "";
	    }
	    
	    private static String getVariableElement(QueryBean queryBean)
	    {
	    	String elements = "";
	    	List<VariableBean> varList = queryBean.getDataTypes();
	    	if(varList != null && varList.size() > 0)
	    	{
	    		for(VariableBean variable : varList)
	    		{
	    			// Each reference uses the tns prefix and must match a name declared by
	    			// getVariableElementType; minOccurs 0 makes the element optional. For
	    			// variables "id" and "owner", this yields refs to tns:id and tns:owner in list
	    			// order.
	    			elements += "<xsd:element ref=\"tns:"+variable.getName()+"\" minOccurs=\"0\" ></xsd:element>";  
	    		}
	    		return elements;
	    	}
	    	return elements;
	    	
	    }
	    private static String getVariableElementType(QueryBean queryBean)
	    {
	    	String elementTypes = "";
	    	List<VariableBean> varList = queryBean.getDataTypes();
	    	if(varList != null && varList.size() > 0)
	    	{
	    		for(VariableBean variable : varList)
	    		{
	    			// Declares a global element named by getName with the type from getXSDType,
	    			// and adds the label annotation when a label is present.
	    			elementTypes +="<xsd:element name=\""+ variable.getName()+"\" type=\"" + variable.getXSDType() + "\">" 
	    			    +getLabelAnnotation(variable.getLabel())+ "</xsd:element>";     			
	    		}
	    		return elementTypes;
	    	}
	    	return elementTypes;
	    	
	    }
	    
	    public static String generateXSD(QueryBean queryBean, String encoding, String targetNameSpace){
	    	String  xsdStr = new StringBuilder("<?xml version=\"1.0\" encoding=\"").append(encoding).append("\"?>")
	    	        .append("<xsd:schema xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" ")
	    	        .append("            xmlns:tns=\"").append(targetNameSpace).append("\" ")
	    	        .append("            targetNamespace=\"").append(targetNameSpace).append("\" >")
	    	        .append("   <xsd:element name=\"results\"> ")
	    	        .append(getLabelAnnotation(queryBean.getResultsLabel()))
	    	        .append("         <xsd:complexType>")
	    	        .append("            <xsd:sequence>")
	    	        .append("               <xsd:element ref=\"tns:result\" minOccurs=\"0\" maxOccurs=\"unbounded\"></xsd:element>")                  
	    	        .append("            </xsd:sequence>")
	    	        .append("         </xsd:complexType>")
	    	        .append("   </xsd:element>")
	    	        .append("   <xsd:element name=\"result\">") 
	    	        .append(getLabelAnnotation(queryBean.getResultLabel()))  
	    	        .append("         <xsd:complexType>")
	    	        .append("            <xsd:sequence>")
	    	        .append(getVariableElement(queryBean))
	    	        .append("            </xsd:sequence>")
	    	        .append("         </xsd:complexType>")
	    	        .append("   </xsd:element>")				        
	    	        .append(getVariableElementType(queryBean))	
	    	        .append("</xsd:schema>")
	    	        .toString();    				
	    return xsdStr;	
	    }
}
