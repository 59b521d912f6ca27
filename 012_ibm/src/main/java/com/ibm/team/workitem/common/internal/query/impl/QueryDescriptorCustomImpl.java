/*
 * Keeps a query's expression in two forms: a serialized internal string with a serialization
 * version, and an Expression deserialized lazily and cached in fExpression. Reading may strip
 * leading wildcard and whitespace characters from full-text terms before the cached expression is
 * built; writing always stores XML and refreshes the has-parameters flag. Parameter values are
 * held apart and applied only to a copy in getResolvedExpression, which throws if any variable
 * stays unbound. Associations are wrapped once on demand, and the query counts as shared when it
 * has any.
 */
package com.ibm.team.workitem.common.internal.query.impl;

import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SerializationException;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.expression.variables.IAttributeVariable;
import com.ibm.team.workitem.common.expression.variables.ParameterVariableContext;
import com.ibm.team.workitem.common.internal.expression.ExpressionSerializerFactory;
import com.ibm.team.workitem.common.internal.expression.IExpressionSerializer;
import com.ibm.team.workitem.common.internal.expression.ISerializationContext;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.query.IAssociations;
import com.ibm.team.workitem.common.query.UnboundQueryParameterException;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class QueryDescriptorCustomImpl extends QueryDescriptorImpl {

    /**
     * Inside the character class, '|' is literal, so this matches a leading run of '?', '*', '|'
     * or whitespace; e.g. "**foo" becomes "foo" and "? bar" becomes "bar".
     */
    private static final String FULL_TEXT_SEARCH_REPLACE_REGEX = "^[\\?|\\*|\\s]*";
    /**
     * Serialized form of one string value; binding a term gives the exact text to find and replace
     * in the internal expression string.
     */
    private static final String FULL_TEXT_VALUE_NODE = "<value content=\"{0}\" type=\"string\"/>";

	private Expression fExpression;

	private Associations fAssociations;

	private ParameterVariableContext fParameterVariableContext;

	public QueryDescriptorCustomImpl() {
		super();
	}
	
	/**
	 * Clears only the cached expression, so the next getExpression deserializes again;
	 * associations and parameter values are kept.
	 */
	public void reset() {
		fExpression = null;
	}

	@Override
	public Expression getExpression() throws SerializationException {
		return getExpression(Boolean.valueOf(true));
	}
	
	@Override
    public Expression getExpression(Boolean isFullTextSearchPrefixAllowed) throws SerializationException {
        String internalExpression = null;
        IExpressionSerializer serializer = null;
        ISerializationContext serializationContext = null;
        
		if (getInternalExpression() == null)
			return null;
		// The cache is filled once, so the prefix flag only takes effect on the call that fills
		// it; later calls with another flag get the cached expression until reset or
		// setExpression.
		if (fExpression == null) {
		    serializer = ExpressionSerializerFactory.getSerializer(getSerializationVersion());
		    internalExpression = getInternalExpression();
		    serializationContext = new DefaultSerializationContext(this);
		    fExpression = serializer.deserialize(internalExpression, serializationContext);
            // Strip leading wildcard and whitespace characters from full text terms
			if (!isFullTextSearchPrefixAllowed && QueryUtils.containsAttribute(fExpression, "all")) {
			    List<String> fulltextTerms = QueryUtils.getFulltextTerms(fExpression);
			    String serializedValueNode = "";
			    
			    if (internalExpression == null) {
			        internalExpression = getInternalExpression();
			        serializer = ExpressionSerializerFactory.getSerializer(getSerializationVersion());
			        serializationContext = new DefaultSerializationContext(this);
			    }
			    for (String fulltextTerm : fulltextTerms) {
			        // Null and one-character terms are left as they are, so a lone "*" is not
			        // rewritten.
			        if (fulltextTerm != null && fulltextTerm.length() > 1) {
			            // E.g. term "*abc": the node with content "*abc" is replaced by one with
			            // content "abc" in the local copy of the string only; String.replace
			            // changes every occurrence and getInternalExpression stays unchanged.
			            serializedValueNode = NLS.bind(FULL_TEXT_VALUE_NODE, fulltextTerm.replaceFirst(FULL_TEXT_SEARCH_REPLACE_REGEX, ""));
				    	fulltextTerm = NLS.bind(FULL_TEXT_VALUE_NODE, fulltextTerm);
				    	
				    	internalExpression = internalExpression.replace(fulltextTerm, serializedValueNode);
				    }
				}
			    // The node text is non-empty once any term was rewritten, so the string is
			    // deserialized again and replaces the first result even when nothing was actually
			    // stripped.
			    if (serializedValueNode.length() > 0) {
			        fExpression = serializer.deserialize(internalExpression, serializationContext);
			    }
			}
        }
        return fExpression;
	}

	@Override
	public void setExpression(Expression newExpression) throws SerializationException {
		// The given instance is cached as is, so later reads return it without deserializing.
		fExpression = newExpression;
		if (fExpression != null) {
			// Always set internal expression to XML
			IExpressionSerializer xmlSerializer = ExpressionSerializerFactory.getSerializer("XML"); //$NON-NLS-1$
			String expressionText = xmlSerializer.serialize(fExpression);
			Assert.isNotNull(expressionText);
			// The setters are skipped when text and version already match.
			if (!expressionText.equals(getInternalExpression()))
				setInternalExpression(expressionText);
			if (!"XML".equals(getSerializationVersion())) //$NON-NLS-1$
				setSerializationVersion("XML"); //$NON-NLS-1$
		} else {
			setInternalExpression(null);
		}
		// getParameterVariables reads the expression just cached, or gets null and yields an empty
		// map when it was cleared.
		setInternalHasParameters(!getParameterVariables().isEmpty());
	}

	@Override
	public IAssociations getAssociations() {
		if (fAssociations == null)
			fAssociations = new Associations(getInternalAssociations());
		return fAssociations;
	}

	@Override
	public boolean isShared() {
		// Shared means having at least one internal association.
		return !getInternalAssociations().isEmpty();
	}

	@Override
	public void setParameterValues(ParameterVariableContext values) {
		fParameterVariableContext = values;
	}

	@Override
	public ParameterVariableContext getParameterValues() {
		return fParameterVariableContext;
	}

	@Override
	public boolean hasParameterVariables() {
		// Reads the stored flag rather than scanning the expression; setExpression keeps it
		// current.
		return isInternalHasParameters();
	}

	@Override
	public Map<String, VariableAttributeExpression> getParameterVariables() {
		// Keyed by variable name, so two uses of one variable leave only the last one found.
		Map<String, VariableAttributeExpression> result = new HashMap<String, VariableAttributeExpression>();
		Expression expression = getExpression();
		List<VariableAttributeExpression> variables = expression != null ? QueryUtils.getParameterVariables(expression) : Collections.<VariableAttributeExpression> emptyList();
		for (VariableAttributeExpression cur : variables) {
			IAttributeVariable<?> curVar = cur.getVariable();
			result.put(curVar.getName(), cur);
		}
		return result;
	}

	@Override
	public Expression getResolvedExpression() throws UnboundQueryParameterException {
	    return getResolvedExpression(Boolean.valueOf(true));
	}
	
	@Override
    public Expression getResolvedExpression(Boolean isFullTextSearchPrefixAllowed) throws UnboundQueryParameterException {
		// Resolves a copy so the cached expression keeps its variables for later calls.
		Expression result = getExpression(isFullTextSearchPrefixAllowed).copy();
		ParameterVariableResolver resolver = new ParameterVariableResolver(fParameterVariableContext);
		result.accept(resolver);
		Collection<IAttributeVariable<?>> unresolvedVariables = resolver.getUnresolvedVariables();
		// Otherwise the exception lists every variable the resolver left unbound.
		if (unresolvedVariables.isEmpty())
			return result;
		throw new UnboundQueryParameterException(unresolvedVariables);
	}
}
