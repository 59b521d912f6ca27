/*
 * Compiles XPath expressions and keeps them in a static map keyed by the expression text, so
 * repeated requests for the same string return one compiled object. getExpression always uses the
 * shared namespace context, while buildExpression accepts any context and caches nothing.
 */
package com.ibm.team.jrs.internal.xml;

import java.util.HashMap;

import javax.xml.namespace.NamespaceContext;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

/**
 * This class provides a cache for XPath expressions.
 */
public class XPathExpressions {

	private static final HashMap<String, XPathExpression> EXPRESSIONS = new HashMap<String, XPathExpression>();
	private static final NamespaceContext NAMESPACE_CONTEXT = new DefaultNamespaceContext();

	public static final XPathExpression getExpression(String expression) {
		XPathExpression ret = EXPRESSIONS.get(expression);
		if (ret == null) {
			ret = buildExpression(NAMESPACE_CONTEXT, expression);
			EXPRESSIONS.put(expression, ret);
		}
		return ret;
	}

	public static final XPathExpression buildExpression(NamespaceContext context, String expression) {
		XPathFactory factory = XPathFactory.newInstance();
		XPath xpath = factory.newXPath();
		xpath.setNamespaceContext(context);
		XPathExpression expr = null;
		try {
			expr = xpath.compile(expression);
		} catch (XPathExpressionException e) {
			// A syntax error yields null. getExpression stores that null, which reads back as a
			// miss, so the text is compiled again on every later call.
			return null;
		}
		return expr;
	}
}
