package com.ibm.team.integration.reporting.common.utils;

import antlr.collections.AST;

import com.ibm.team.integration.reporting.common.exceptions.STParseException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.ASTExpr;
import org.antlr.stringtemplate.language.ConditionalExpr;

public class StringtemplateUtil {

	/**
	 * Create a StringTemplate from the given String template
	 * @param StringTemplate
	 * @return StringTemplate
	 * @throws STParseException
	 */
	public static StringTemplate getTemplate(String stringTemplate) throws STParseException {
		try {
			StringTemplate template = new StringTemplate();
			// Parse errors go to the listener instead of being thrown, so they are rethrown here
			// to reach handleParseException.
			MyStringTemplateErrorListener mySTErrorListener = new MyStringTemplateErrorListener();
			template.setErrorListener(mySTErrorListener);

			template.setTemplate(stringTemplate);

			if(mySTErrorListener.getStException() != null){
				throw mySTErrorListener.getStException();
			}

			return template;
		}catch(Exception e) {
			// handleParseException always throws, so the return below is never reached.
			handleParseException(e,stringTemplate); //throws exception all the time
			return null;
		}
	}

	/**
	 * This always throws. If a $name$ or quoted '$name$' in the text is invalid, the first such
	 * name gets the variable-specific message; otherwise the generic one is used.
	 */
	private static void handleParseException(Exception e, String queryString) throws STParseException {
		String errorMsg = "StringtemplateUtil_invalid_template";   //$NON-NLS-1$
		String templateVar = null;
		int count = queryString.length();
		for (int i = 0; i < count; i++) {
			char ch = queryString.charAt(i);
			if (ch == '$') {
				int end = queryString.indexOf('$', i+1);
				// An unmatched '$' gives -1 and is ignored. A matched one moves i to the closing
				// '$'.
				if (end > i) {
					templateVar = queryString.substring(i+1, end);
					i = end;
				}
			} else if (ch == '\'' || ch == '"'){
				i++;
				int end = queryString.indexOf(ch, i);
				if (end > i) {
					// A name needs at least one character between the dollars: in '$ab$', i=1 and
					// end=5 give "ab". In '$$', 2 < 2 fails.
					if (i+1 < end-1) {
						char ch1 = queryString.charAt(i);
						char ch2 = queryString.charAt(end-1);
						if ((ch1 == '$') && (ch2 == '$')) {
							templateVar = queryString.substring(i+1, end-1);
						}
					}
					i = end;
				}
			}
			if (templateVar != null) {
				// check if templateVar is valid
				for (int index = 0; index < templateVar.length(); index++) {
					ch = templateVar.charAt(index);
					// A digit is allowed anywhere but first: "a1" passes, "1a" fails. Only
					// letters, '_' and '-' pass otherwise. An empty name passes.
					if ((ch >= '0') && (ch <= '9')) {
						if (index <= 0) {
							errorMsg = "StringtemplateUtil_invalid_template_variable";   //$NON-NLS-1$
							throw new STParseException(errorMsg, e, templateVar);
						}
					} else if (((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')) ||
							(ch == '_') || (ch == '-')) {
						continue;
					} else {
						errorMsg = "StringtemplateUtil_invalid_template_variable";   //$NON-NLS-1$
						throw new STParseException(errorMsg, e, templateVar);
					}
				}
				// This is reset so the next name found starts a fresh check.
				templateVar = null;
			}
		}

		throw new STParseException(errorMsg, e, e.getClass().getName());
	}

	/**
	 * 将字符串文字转换成StringTemplate，并返回这个StringTemplate解析后的变量名列表
	 * @param StringTemplate
	 * @return StringTemplate变量名列表
	 * @throws STParseException
	 */
	public static List<String> getVariables(String stringTemplate)
							throws STParseException
	{
		StringTemplate template = getTemplate(stringTemplate);

		// Names are kept in first-seen order without duplicates.
		List<String> variables = new ArrayList<String>();
		getVariables(template,variables);
		return variables;
	}

	/**
	 * 给定一个已有的StringTemplate，获取这个StringTemplate解析后的变量名列表
	 * @param StringTemplate
	 * @param List
	 */
	public static void getVariables(StringTemplate template,List<String> variables) {
		List chunks = template.getChunks();

		Iterator iterator = chunks.iterator();
		while (iterator.hasNext())
		{
			Object c = iterator.next();

			// ConditionalExpr must be tested first because it is also an ASTExpr. Only
			// getSubtemplate is scanned, not the condition or any else part.
			if (c instanceof ConditionalExpr) {
				ConditionalExpr ce = (ConditionalExpr) c;
				StringTemplate subTemplate = ce.getSubtemplate();
				if (subTemplate != null) {
					getVariables(subTemplate,variables);
				}
			} else if (c instanceof ASTExpr) {
				ASTExpr e = (ASTExpr)c;
				getVariables(e.getAST(), variables);
			}
		}
	}

	/* AST types collected here:
	 * 20 : An attribute or $X$
	 * 25 : An action whose single argument (the first child ast) is the attribute
	 */
	private static void getVariables(AST ast,List<String> variables) {
		if (ast == null) {
			return;
		}
		int astType = ast.getType();
		if ((20 == astType))
		{
			String variable = ast.getText().trim();
			//Remove surrounding whitespace..
			//like "< testName >"
			if (!variables.contains(variable)) {
				variables.add(variable);
			}
		}
		// A type-20 node also falls into the else branch, so its children and siblings are still
		// walked. A type-25 node stops the walk for its own siblings.
		if ((25 == astType))
		{
			AST firstChildAST = ast.getFirstChild();
			String variable = firstChildAST.getText();
			//the function arguments can only be one attribute (one child ast)
			if (!variables.contains(variable)) {
				variables.add(variable);
			}
		} else {
			getVariables(ast.getFirstChild(),variables);
			getVariables(ast.getNextSibling(),variables);
		}
	}

	/**
	 * Get a String from parsed String Template using the given Attributes Map.
	 * @param stringTemplate
	 * @param attributesMap
	 * @return String from parsed Template.
	 * @throws STParseException
	 */
	public static String getTemplateString(String stringTemplate, Map<String,Object> attributesMap) throws STParseException{

		StringTemplate template = getTemplate(stringTemplate);
		if (template != null) {
			if (attributesMap != null) {
				template.setAttributes(attributesMap);
			}
			return template.toString();
		} else {
			return null;
		}
	}

}
