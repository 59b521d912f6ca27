/*
 * Compiles text into StringTemplate objects, lists the attribute names a template refers to, and
 * renders a template from a map of values. Both getVariables(String) and getTemplateString compile
 * through getTemplate, which turns every parse failure into an STParseException and names the
 * offending $name$ when handleParseException can find one. Listing walks the compiled chunks and
 * then each expression's AST recursively, adding to one shared list. Rendering holds values ending
 * in IS NULL aside as placeholders and splices them into the output afterwards, adjusting the
 * quotes around them.
 */
package com.ibm.team.integration.reporting.common.utils;

import antlr.collections.AST;

import com.ibm.team.integration.reporting.common.exceptions.STParseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.antlr.stringtemplate.StringTemplate;
import org.antlr.stringtemplate.language.ASTExpr;
import org.antlr.stringtemplate.language.ConditionalExpr;

public class StringtemplateUtil {

    /**
     * Parse problems can arrive through the listener instead of as a thrown exception, so the
     * listener is checked and its exception rethrown, and both paths reach the catch;
     * handleParseException always ends in a throw.
     */
    public static StringTemplate getTemplate(String stringTemplate) throws STParseException {
        try {
            StringTemplate template = new StringTemplate();
            MyStringTemplateErrorListener mySTErrorListener = new MyStringTemplateErrorListener();
            template.setErrorListener(mySTErrorListener);
            template.setTemplate(stringTemplate);
            if (mySTErrorListener.getStException() != null) {
                throw mySTErrorListener.getStException();
            }

            return template;
        } catch (Exception e) {
            handleParseException(e, stringTemplate);
        }

        return null;
    }

    /**
     * Scans queryString for $name$ tokens, either bare or filling a whole quoted string, and
     * throws for the first name containing a disallowed character; if every name passes, it throws
     * the generic key with the exception's class name.
     */
    private static void handleParseException(Exception e, String queryString) throws STParseException {
        String errorMsg = "StringtemplateUtil_invalid_template";

        String templateVar = null;

        char ch;
        int index;
        int count = queryString.length();
        for (int i = 0; i < count; i++) {
            ch = queryString.charAt(i);
            // An unmatched $ is ignored; a matched pair moves i to the closing $ so its body is
            // not rescanned, and an empty $$ pair yields an empty name, which passes the check.
            if (ch == '$') {
                int end = queryString.indexOf((int) '$', i + 1);
                if (end > i) {
                    templateVar = queryString.substring(i + 1, end);
                    i = end;
                }
            } else if (ch == '\'' || ch == '"') {
                i++;
                int end = queryString.indexOf(ch, i);
                if (end > i) {
                    // i now points just inside the opening quote, and requiring i+1 < end-1 means
                    // at least three characters between the quotes, enough for a $x$ form.
                    if (i + 1 < end - 1) {
                        char ch1 = queryString.charAt(i);
                        char ch2 = queryString.charAt(end - 1);
                        if (ch1 == '$' && ch2 == '$') {
                            templateVar = queryString.substring(i + 1, end - 1);
                        }
                    }
                    i = end;
                }
            }

            if (templateVar != null) {
                // Letters, underscore and hyphen are allowed anywhere and digits only after the
                // first character; 1x fails at index 0 and a.b fails at the dot, each throwing
                // with that name.
                for (index = 0; index < templateVar.length(); index++) {
                    ch = templateVar.charAt(index);
                    if ((ch >= '0' && ch <= '9')) {
                        // digits are allowed, but not as the first character
                        if (index > 0) {
                            continue;
                        }
                    } else if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || ch == '_' || ch == '-') {
                        continue;
                    }
                    errorMsg = "StringtemplateUtil_invalid_template_variable";
                    throw new STParseException(errorMsg, e, templateVar);
                }
                // Cleared so the same name is not checked again while the scan goes on to later
                // characters.
                templateVar = null;
            }
        }

        throw new STParseException(errorMsg, e, e.getClass().getName());
    }

    /**
     * Compiles first, so an invalid template throws before any names are collected; names come
     * back in first-seen order without duplicates.
     */
    public static List<String> getVariables(String stringTemplate) throws STParseException {
        StringTemplate template = getTemplate(stringTemplate);
        List<String> variables = new ArrayList<String>();
        getVariables(template, variables);

        return variables;
    }

    /**
     * For a conditional only the subtemplate from getSubtemplate is walked, not the conditional's
     * own expression, so names used only in the condition are not collected here.
     */
    @SuppressWarnings({ "deprecation", "unchecked" })
    public static void getVariables(StringTemplate template, List<String> variables) {
        // get the AST from the StringTemplate instance
        List chunks = template.getChunks();
        // A template with no chunks contributes nothing.
        if (chunks == null) {
            return;
        }

        Iterator iter = chunks.iterator();
        while (iter.hasNext()) {
            Object c = iter.next();
            if (c instanceof ConditionalExpr) {
                ConditionalExpr ce = (ConditionalExpr) c;
                StringTemplate subTemplate = ce.getSubtemplate();
                if (subTemplate != null) {
                    // iterate over the chunks of the sub-template
                    getVariables(subTemplate, variables);
                }
            } else if (c instanceof ASTExpr) {
                ASTExpr e = (ASTExpr) c;
                getVariables(e.getAST(), variables);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private static void getVariables(AST ast, List<String> variables) {
        // Recursion ends at a missing child or sibling.
        if (ast == null) {
            return;
        }

        // token types of the StringTemplate action parser
        int astType = ast.getType();
        // A type 20 node adds its trimmed text, and because the next test is separate the walk
        // still goes on into its children and siblings.
        if (20 == astType) {
            String variable = ast.getText().trim();
            if (!variables.contains(variable)) {
                variables.add(variable);
            }
        }
        // A type 25 node adds its first child's text and stops there: neither its children's
        // subtrees nor its later siblings are visited.
        if (25 == astType) {
            AST firstChildAST = ast.getFirstChild();
            String variable = firstChildAST.getText();
            if (!variables.contains(variable)) {
                variables.add(variable);
            }

        } else {
            getVariables(ast.getFirstChild(), variables);
            getVariables(ast.getNextSibling(), variables);
        }
    }

    /**
     * Returns null when attributesMap is null. A String value ending in " IS NULL" in any case is
     * replaced by a $key$ placeholder for rendering, so the output holds that literal text, and
     * the placeholder is then swapped back for the original value.
     */
    public static String getTemplateString(String templateString, Map<String, Object> attributesMap)
            throws STParseException {
        StringTemplate template = getTemplate(templateString);
        if (template != null && attributesMap != null) {
            Map<String, String> unassignedMap = new HashMap<String, String>();
            String unassigned = " IS NULL"; //$NON-NLS-1$

            // Check for any parameters assigned the value of IS NULL
            Map<String, Object> tempValueMap = new HashMap<String, Object>();
            for (String key : attributesMap.keySet()) {
                Object value = attributesMap.get(key);

                if (value instanceof String) {
                    String paramValue = (String) value;

                    // test for the unassigned construct
                    if (paramValue.toUpperCase().endsWith(unassigned)) {
                        // create a temp variable which can then be removed
                        String tempVarName = '$' + key + '$';

                        // add an IS NULL to the unassigned map using the temp variable name to identify the key
                        unassignedMap.put(tempVarName, paramValue);

                        // replace the parameter value now as the temp variable
                        value = tempVarName;
                    }
                }

                // Other values, including non-strings, go to the template as they are.
                tempValueMap.put(key, value);
            }

            // Assign the parameters to the template
            template.setAttributes(tempValueMap);

            // With no IS NULL values the rendered text is already final.
            if (unassignedMap.isEmpty()) {
                return template.toString();
            }

            // post process fix up for unassigned parameters
            StringBuffer sb = new StringBuffer(template.toString());
            int i;
            int end;
            String value;
            // Only the first occurrence of each placeholder is replaced, and only when a character
            // precedes it, because the quote check reads position i-1; a placeholder at position 0
            // stays as rendered.
            for (String name : unassignedMap.keySet()) {
                i = sb.indexOf(name);
                if (i > 0) {
                    value = unassignedMap.get(name);
                    end = i + name.length();
                    char ch1 = sb.charAt(i - 1);

                    // Check for embedded apostrophe
                    if (i + name.length() < sb.length()) {
                        char ch2 = sb.charAt(end);
                        // Between matching quotes, an odd count of that quote in the value
                        // swallows the closing quote too: with col = '$p$' and p = a' OR b IS
                        // NULL, one apostrophe is counted, end moves past the closing quote, and
                        // the result is col = 'a' OR b IS NULL.
                        if (ch1 == ch2 && (ch1 == '\'' || ch1 == '"')) {
                            if (value.toUpperCase().endsWith(unassigned)) {
                                int quoteCount = 0;
                                for (int j = 0; j < value.length(); j++) {
                                    if (ch1 == value.charAt(j)) {
                                        quoteCount++;
                                    }
                                }

                                // If there is an uneven number of quotes, then
                                // we need to replace the closing quote as well,
                                // otherwise leave it as is.
                                if (quoteCount % 2 == 1) {
                                    ++end;
                                }
                            }
                        }
                    }
                    // With an even count, both surrounding quotes stay around the value.
                    sb.replace(i, end, value);
                }
            }

            return sb.toString();
        }

        return null;
    }

}
