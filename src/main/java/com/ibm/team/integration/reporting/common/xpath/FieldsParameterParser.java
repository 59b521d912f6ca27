/*
 * Parses a fields parameter into a tree of XPathElement nodes under an unnamed root. The input is
 * split on / [ ] ( ) | with the delimiters returned as tokens, and all methods consume that one
 * shared tokenizer in order. '/' nests the next name under the previous one, and '|' starts a
 * sibling list under the same parent. '(' and ')' group alternatives under one parent, and text
 * inside [ ] becomes the filter of the preceding element through FieldsConditionParser. Example:
 * a/b|c gives root children a and c, with b under a.
 */
package com.ibm.team.integration.reporting.common.xpath;

import com.ibm.team.integration.reporting.common.utils.Utils;
import com.ibm.team.integration.reporting.common.xpath.interfaces.IPropertyType;

import java.util.StringTokenizer;

/**
 * @jazz.internal
 */
public class FieldsParameterParser 
{
	/**
	 * The tokenizer returns these as one-character tokens, and a bare one where a name is expected
	 * is rejected.
	 */
	static private final String fieldsParamDelimiters = "/[]()|";
	private StringTokenizer tokenizer;

	public FieldsParameterParser(String fieldsParameterValue)
	{
		tokenizer = new StringTokenizer(fieldsParameterValue, fieldsParamDelimiters, true);
	}
	
	/**
	 * Each element list returns the token that stopped it. While tokens remain, only '|' starts
	 * another list under the root; any other token raises ILLEGAL_SYNTAX.
	 */
	public XPathElement parse() throws XPathException
	{
		 XPathElement  rootElement = new XPathElement(null, null, IPropertyType.XMLPropertyGenerationType.ChildElement);
		 String nextToken = parseElementList(rootElement);
		
		 while (tokenizer.hasMoreTokens()) 
		 {
			 if (nextToken.length() == 1) 
			 {
				 switch (nextToken.charAt(0)) 
				 {
				 case '|':
				 {
					 nextToken = parseElementList(rootElement);
					 continue;
				 }
				 case ')':
					{
						break;
					}
				 }
			 }
		 
			 throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX", nextToken);
		 }
		 return rootElement;
	}
	
	/**
	 * Returns the first token not consumed ('|' or ')'), or null at end of input. '(' hands off to
	 * parseGroup, and the token after the group is returned. A name creates a child element. An
	 * optional [condition] attaches a filter to it, and then '/' recurses with the child as the
	 * parent, so deeper names nest.
	 */
	protected String parseElementList(XPathElement parentElement) throws XPathException
	{
		String nextToken = null;
		if (!tokenizer.hasMoreTokens()) 
		{
			throw new XPathException("FieldsParameterParser_ELEMENT_NAME_EXPECTED");
		}
		
		nextToken = tokenizer.nextToken();
		
		// An XML attribute cannot have nested fields
		if (parentElement.getIsXMLAttribute())
		{
			throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX", nextToken);
		}
		
		if (nextToken.length() == 1 && nextToken.charAt(0) == '(')
		{
			nextToken = parseGroup(parentElement);
			
			if (!tokenizer.hasMoreTokens()) 
			{
				return null;
			}
			nextToken = tokenizer.nextToken();
			return nextToken;
			
		}
		else
		{
			// The name is trimmed because spaces are not delimiters. A lone delimiter here, such
			// as a leading '/' or the empty segment in a//b, is a syntax error.
			final String fieldName = nextToken.trim();
			
			if (fieldName.length() == 1) {
				CharSequence sequence = fieldName.subSequence(0,1);
				if (fieldsParamDelimiters.contains(sequence )) {
					
					throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX", fieldName);	
				}			
			}

			

			ParsedFieldName parsedField = new ParsedFieldName(fieldName);
			XPathElement childElement = new XPathElement(parentElement, parsedField.fieldName, parsedField.generationType);
			parentElement.addNestedField(childElement);
	
			if (!tokenizer.hasMoreTokens()) 
			{
				return null;
			}
			
			nextToken = tokenizer.nextToken();
			
			// A name is a maximal run of non-delimiter text, so the token after it is always a
			// single delimiter.
			if (nextToken.length() == 1) 
			{
				if (nextToken.charAt(0) == '[')
				{
					parseCondition(childElement);
					nextToken = getNextOptionalToken();
					if (nextToken == null)
					{
						return null;
					}
					
				}
				
				switch (nextToken.charAt(0)) 
				{
					case '/':
					{
						return parseElementList(childElement);
					}
					case '|':
					case ')':
					{
						return nextToken;
					}
				}
				
				throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX", nextToken);
			}
		}
		
		return nextToken;
	}

	private String getNextOptionalToken()
	{
		 String nextToken;
		 if (!tokenizer.hasMoreTokens()) {
				return null;
			}
		 
		 nextToken = tokenizer.nextToken();
		
		 return nextToken;
	}
	
	/**
	 * Joins raw tokens up to the first ']', so parentheses inside a condition are kept as text.
	 * Running out of tokens first raises END_BRACKET_EXPECTED, naming the element.
	 */
	private String parseConditionValue(XPathElement parentElement) throws XPathException 
	{
		StringBuffer condition = new StringBuffer();
		
		while(true) {
			if (tokenizer.hasMoreTokens() == false) {
				throw new XPathException("FieldsParameterParser_END_BRACKET_EXPECTED", parentElement.getFullyQualifiedElementName());
			}
			
			String nextToken = tokenizer.nextToken();
			
			if (nextToken.equals("]")) {
				break;
			}

			/*
			 * Decode HTML-encoded characters in the condition text
			 */
			condition.append(Utils.decodeForHTML(nextToken));
		}
		
		return condition.toString();
	}
	
	private void parseCondition(XPathElement parentElement) throws XPathException {
		String condition = parseConditionValue(parentElement);
		
		FieldsConditionParser conditionParser = new FieldsConditionParser(condition);
		XPathCondition filterCondition = conditionParser.parse();
		
		parentElement.setFilterCondition(filterCondition);
	}
	
	/**
	 * Parses '|'-separated lists under the same parent until one stops on ')', which is consumed.
	 * End of input raises MISSING_RPAREN, and any other stopping token is rejected.
	 */
	private String parseGroup(XPathElement parentElement) throws XPathException {		
		String nextToken;
		
		do 
		{
			nextToken = parseElementList(parentElement);
			if (nextToken == null) 
			{
				throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX_MISSING_RPAREN");
			}
			
			if (!nextToken.equals("|") && !nextToken.equals(")")) 
			{
				throw new XPathException("FieldsParameterParser_ILLEGAL_SYNTAX_UNEXPECTED_SYMBOL", nextToken);
			}
		} while (!nextToken.equals(")"));

		return nextToken;
	}
	
	/**
	 * Matches only the exact string *; the name is not trimmed first.
	 */
	public boolean fieldNameIsWildcard(String fieldName) {
		return fieldName.equals("*");
	}
}
