/*
 * Builds a readable, localized sentence that describes a query expression. A caller constructs the
 * generator with a project area and an expression, then calls resolve, which runs an
 * ExpressionResolver over the expression and may throw TeamRepositoryException. Only after that
 * does getDescription walk the expression once with the nested visitor and cache the text. The
 * visitor keeps a single working string: each attribute, similarity or term visit overwrites it.
 * Term visits fold their children's strings together with the AND or OR pattern and add brackets
 * when more than one counted child is present.
 */
package com.ibm.team.workitem.rcp.ui.internal.queries;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.ClientEvaluationContext;
import com.ibm.team.workitem.common.expression.AttributeExpression;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.ExpressionVisitor;
import com.ibm.team.workitem.common.expression.IQueryableAttribute;
import com.ibm.team.workitem.common.expression.SimilarityExpression;
import com.ibm.team.workitem.common.expression.Term;
import com.ibm.team.workitem.common.expression.VariableAttributeExpression;
import com.ibm.team.workitem.common.internal.query.util.ExpressionResolver;
import com.ibm.team.workitem.common.internal.util.LocalizationContext;
import com.ibm.team.workitem.common.internal.util.QueryableAttributePath;
import com.ibm.team.workitem.rcp.ui.internal.attribute.AttributeLabelProviderFactory;
import com.ibm.team.workitem.rcp.ui.internal.attribute.IAttributeLabelProvider;

import java.util.Iterator;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;

public class ExpressionDescriptionGenerator {

	public static class ExpressionDescriptionVisitor extends ExpressionVisitor {
		
		private static final String PATTERN_UNARY_EXPRESSION = Messages.ExpressionDescriptionGenerator_PATTERN_UNARY_EXPRESSION;
		private static final String PATTERN_BINARY_EXPRESSION = Messages.ExpressionDescriptionGenerator_PATTERN_BINARY_EXPRESSION;
		private static final String PATTERN_AND = Messages.ExpressionDescriptionGenerator_PATTERN_AND;
		private static final String PATTERN_OR = Messages.ExpressionDescriptionGenerator_PATTERN_OR;
		private static final String PATTERN_BRACKETS = Messages.ExpressionDescriptionGenerator_PATTERN_BRACKETS;
		
		private final ExpressionResolver fResolver;
		/**
		 * Text of the most recently visited node; term visits read it right after each child
		 * accepts the visitor.
		 */
		private String fExpressionString;
		
		public ExpressionDescriptionVisitor(ExpressionResolver resolver) {
			fResolver = resolver;
		}
		
		@Override
		public boolean visit(AttributeExpression expression) {
			handleAttributeExpression(expression);
			return super.visit(expression);
		}
		
		@Override
		public boolean visit(VariableAttributeExpression expression) {
			handleAttributeExpression(expression);
			return super.visit(expression);
		}
		
		/**
		 * Unary operations bind attribute path and operation name; binary ones also bind the value
		 * label as a third argument.
		 */
		private void handleAttributeExpression(AttributeExpression expression) {
			IQueryableAttribute attribute = fResolver.getAttribute(expression.getAttributeIdentifier());
			if (expression.getOperation().isUnary()) {
				fExpressionString = NLS.bind(PATTERN_UNARY_EXPRESSION, getDisplayName(attribute), 
						new Object[] { expression.getOperation().getDisplayName(LocalizationContext.getDefault()) });
			} else {
				fExpressionString = NLS.bind(PATTERN_BINARY_EXPRESSION, getDisplayName(attribute), new Object[] {
					expression.getOperation().getDisplayName(LocalizationContext.getDefault()), getLabel(expression)});
			}
		}
		
		/**
		 * Internal terms contribute nothing and leave the working string untouched.
		 */
		public boolean visit(Term term) {
			if (!term.isInternal()) {
				String termPattern = term.getOperator() == Term.Operator.AND ? PATTERN_AND : PATTERN_OR;
				String termString = null;
				
				// Same attribute and operation on every child, for example three "Status is"
				// comparisons under OR: the three value labels are folded into one string and
				// bound once, so the attribute is named only once.
				if (isMultiValueTerm(term)) {
					String valueString = null;
					Iterator<Expression> iterator = term.getExpressions().iterator();
					while(iterator.hasNext()) {
						AttributeExpression aex = (AttributeExpression) iterator.next();
						if (valueString == null) {
							valueString = getLabel(aex);
						} else {
							valueString = NLS.bind(termPattern, valueString, new Object[] { getLabel(aex) });
						}
					}
					// Safe because isMultiValueTerm has confirmed at least two children, all
					// sharing this attribute and operation.
					AttributeExpression aex = (AttributeExpression) term.getExpressions().get(0);
					IQueryableAttribute attribute = fResolver.getAttribute(aex.getAttributeIdentifier());
					termString = NLS.bind(PATTERN_BINARY_EXPRESSION, getDisplayName(attribute), new Object[] {
						aex.getOperation().getDisplayName(LocalizationContext.getDefault()), valueString});
				} else {
					// Otherwise each child is visited in turn, overwriting fExpressionString, and
					// the result is folded left into termString with the term's pattern.
					Iterator<Expression> iterator = term.getExpressions().iterator();
					while(iterator.hasNext()) {
						iterator.next().accept(this);
						if (termString == null) {
							termString = fExpressionString;
						} else {
							termString = NLS.bind(termPattern, termString, new Object[] { fExpressionString });
						}
					}
				}
				
				// With three children of which one is an internal term, getCount gives 2, so the
				// result is bracketed; a single counted child is left bare.
				if (getCount(term) > 1) {
					fExpressionString = NLS.bind(PATTERN_BRACKETS, termString, new Object[0]);
				} else {
					fExpressionString = termString;
				}
			}
			// Children were already visited above, so false is returned.
			return false;
		}
		
		/**
		 * True only when more than one child is counted and every child is an AttributeExpression
		 * with the same operation and an equal attribute identifier as the first one.
		 */
		private boolean isMultiValueTerm(Term term) {
			if (getCount(term) <= 1) {
				return false;
			}
			AttributeExpression master = null;
			Iterator iterator = term.getExpressions().iterator();
			while (iterator.hasNext()) {
				Expression expression = (Expression) iterator.next();
				if (!(expression instanceof AttributeExpression)) {
					return false;
				}
				
				AttributeExpression aex = (AttributeExpression) expression;
				if (master == null) {
					master = aex;
				}
				
				// Operations are compared by reference, not with equals.
				if (aex.getOperation() != master.getOperation()) {
					return false;
				}
				
				if (!aex.getAttributeIdentifier().equals(master.getAttributeIdentifier())) {
					return false;
				}
			}
			return true;
		}
		
		/**
		 * Resets the working string so the visitor can start a fresh description.
		 */
		protected void clearDescription() {
			fExpressionString = null;
		}
		
		@Override
		public boolean visit(SimilarityExpression similarityExpression) {
			String summary = similarityExpression.getSummary();
			fExpressionString = NLS.bind(Messages.ExpressionDescriptionGenerator_PATTERN_SIMILAR, summary, new Object[0]);
			return super.visit(similarityExpression);
		}
		
		/**
		 * A null or blank working string, meaning nothing produced any text, falls back to the
		 * all-work-items message.
		 */
		public String getDescription() {
			String description = fExpressionString == null ? "" : fExpressionString.trim(); //$NON-NLS-1$
			if ("".equals(description)) { //$NON-NLS-1$
				description = Messages.ExpressionDescriptionGenerator_ALL_WORKITEMS;
			}
			return description;
		}
		
		private String getDisplayName(IQueryableAttribute attribute) {
			return QueryableAttributePath.createPathLabel(attribute, Messages.ExpressionDescriptionGenerator_ATTRIBUTE_PATH_SEPARATOR);
		}
		
		/**
		 * Counts direct children, minus internal terms; for example four children with one
		 * internal term gives 3.
		 */
		private int getCount(Term term) {
			int count = term.getExpressions().size();
			for (Expression expression : term.getExpressions()) {
				if (expression instanceof Term && ((Term) expression).isInternal()) {
					count -= 1;
				}
			}
			return count;
		}
		
		/**
		 * Variable expressions show the variable's name; plain values go through a freshly created
		 * label provider, which is disposed in finally even if getText throws.
		 */
		private String getLabel(AttributeExpression aex) {
			if (aex instanceof VariableAttributeExpression) {
				VariableAttributeExpression vaex = (VariableAttributeExpression) aex;
				return vaex.getVariable().getDisplayName();
			}
			
			IAttributeLabelProvider labelProvider = null;
			IQueryableAttribute attribute = fResolver.getAttribute(aex.getAttributeIdentifier());
			try {
				labelProvider = AttributeLabelProviderFactory.createLabelProvider(attribute, false);
				return labelProvider.getText(aex.getValue());
			} finally {
				if (labelProvider != null) {
					labelProvider.dispose();
				}
			}
		}
		
	}
	
	private final IProjectAreaHandle fProjectArea;
	private final Expression fExpression;
	/**
	 * Null until resolve completes; it is assigned only after accept returns, so a failed resolve
	 * leaves the generator unresolved.
	 */
	private ExpressionResolver fResolver;
	/**
	 * Cached result; once set, later resolve calls do not change what getDescription returns.
	 */
	private String fDescription;
	
	public ExpressionDescriptionGenerator(IProjectAreaHandle projectArea, Expression expression) {
		Assert.isNotNull(projectArea);
		Assert.isNotNull(expression);
		
		fProjectArea = projectArea;
		fExpression = expression;
	}
	
	public void resolve(IProgressMonitor monitor) throws TeamRepositoryException {
		ExpressionResolver resolver = new ExpressionResolver(new ClientEvaluationContext(fProjectArea));
		fExpression.accept(resolver, monitor);
		fResolver = resolver;
	}
	
	public boolean isResolved() {
		if (fResolver != null) {
			return true;
		}
		return false;
	}
	
	public String getDescription() {
		if (fDescription == null) {
			// Fails the assertion unless resolve has already succeeded.
			Assert.isNotNull(fResolver); // must call resolve() first
			ExpressionDescriptionVisitor visitor = new ExpressionDescriptionVisitor(fResolver);
			fExpression.accept(visitor);
			fDescription = visitor.getDescription();
		} 
		return fDescription;
	}
	
}
