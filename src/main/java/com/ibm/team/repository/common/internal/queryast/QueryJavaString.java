/*
 * Renders a query syntax tree as text in one recursive pass that appends to a single
 * StringBuilder. The write method dispatches on the node's class and hands queries to writeQuery,
 * paths to writePath and predicates to writePredicate. These call back into write for their
 * children. Nodes it does not recognise print as their EMF class name. The only state is the
 * dynamic flag, fixed by the entry point, and it changes only how paths are spelled.
 */
package com.ibm.team.repository.common.internal.queryast;

import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.ecore.EObject;

/**
 * Writes a query, or a node of one, as readable text, for logs and messages: paths by name,
 * arguments as ?n, literals quoted, and predicates in the form of the calls that build them.
 */
public final class QueryJavaString {

	/** whether paths are written as the calls of a dynamic query model */
	private final boolean dynamic;

	private QueryJavaString(boolean dynamic) {
		this.dynamic = dynamic;
	}

	/**
	 * Writes paths in dotted form, such as root.owner.name. Each call uses a fresh writer and
	 * buffer.
	 */
	public static String toJavaString(EObject aNode) {
		StringBuilder b = new StringBuilder();
		new QueryJavaString(false).write(aNode, b);
		return b.toString();
	}

	/**
	 * @return the node with its paths written as the calls of a dynamic query model, as in
	 *         root.getReference("owner").getField("name")
	 */
	public static String toDynamicJavaString(EObject aNode) {
		StringBuilder b = new StringBuilder();
		new QueryJavaString(true).write(aNode, b);
		return b.toString();
	}

	/**
	 * Every path starts with root, and a null or empty path is the root item itself, which prints
	 * as just root.
	 */
	private void writePath(FeaturePath aPath, StringBuilder b) {
		String path = aPath.getPath();
		b.append("root"); //$NON-NLS-1$
		if (path == null || path.length() == 0) {
			return;
		}
		if (!dynamic) {
			b.append('.').append(path);
			return;
		}
		String[] names = path.split("\\."); //$NON-NLS-1$
		// Only the last name can be a field, and only when the path has a kind other than item
		// handle. For the path owner.name with kind STRING this gives
		// root.getReference("owner").getField("name"). With kind ITEM_HANDLE or no kind, every
		// name prints as getReference.
		boolean endsInField = aPath.getKind() != null && aPath.getKind() != ElementType.ITEM_HANDLE_LITERAL;
		for (int i = 0; i < names.length; i++) {
			boolean field = endsInField && i == names.length - 1;
			b.append(field ? ".getField(\"" : ".getReference(\"").append(names[i]).append("\")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	/**
	 * Separates elements with a comma and a space and puts none after the last one; an empty list
	 * writes nothing.
	 */
	private void writeList(List<? extends EObject> nodes, StringBuilder b) {
		for (Iterator<? extends EObject> it = nodes.iterator(); it.hasNext();) {
			write(it.next(), b);
			if (it.hasNext()) {
				b.append(", "); //$NON-NLS-1$
			}
		}
	}

	/**
	 * Literal and argument subclasses such as NumericLiteral or EnumInputArg fall into the Literal
	 * and InputArg branches, so they print like their base types.
	 */
	private void write(EObject aNode, StringBuilder b) {
		// A child that is not set, such as an empty side of a comparison, prints as null instead
		// of failing.
		if (aNode == null) {
			b.append("null"); //$NON-NLS-1$
		} else if (aNode instanceof AstQuery) {
			writeQuery((AstQuery) aNode, b);
		} else if (aNode instanceof FeaturePath) {
			writePath((FeaturePath) aNode, b);
		} else if (aNode instanceof InputArg) {
			// Arguments print by number, for example ?1 for the first one.
			b.append('?').append(((InputArg) aNode).getNum());
		} else if (aNode instanceof Literal) {
			Literal literal = (Literal) aNode;
			// String, UUID, date-time and item-type literals are quoted; other kinds, and a
			// literal with no kind, print bare. For example, "abc" is quoted but 42 is not.
			if (literal.getKind() == ElementType.STRING_LITERAL || literal.getKind() == ElementType.UUID_LITERAL || literal.getKind() == ElementType.DATE_TIME_LITERAL
					|| literal.getKind() == ElementType.ITEM_TYPE_LITERAL) {
				b.append('"').append(literal.getStringValue()).append('"');
			} else {
				b.append(literal.getStringValue());
			}
		} else if (aNode instanceof ScalarFunction) {
			ScalarFunction function = (ScalarFunction) aNode;
			b.append(function.getFunction()).append('(');
			writeList(function.getArgs(), b);
			b.append(')');
		} else if (aNode instanceof AggregateFunction) {
			AggregateFunction function = (AggregateFunction) aNode;
			b.append(function.getFunction()).append('(');
			// An aggregate without a field prints as its function name followed by empty
			// parentheses.
			if (function.getField() != null) {
				write(function.getField(), b);
			}
			b.append(')');
		} else if (aNode instanceof ItemTypePseudoVariable) {
			// The pseudo variable prints after its path, as in root.owner._itemType().
			write(((ItemTypePseudoVariable) aNode).getFeature(), b);
			b.append("._itemType()"); //$NON-NLS-1$
		} else if (aNode instanceof Predicate) {
			writePredicate((Predicate) aNode, b);
		} else if (aNode instanceof OrderBy) {
			OrderBy orderBy = (OrderBy) aNode;
			b.append(orderBy.isAsc() ? "orderByAsc(" : "orderByDsc("); //$NON-NLS-1$ //$NON-NLS-2$
			write(orderBy.getField(), b);
			if (orderBy instanceof OrderByStateExtensions) {
				b.append(", "); //$NON-NLS-1$
				write(((OrderByStateExtensions) orderBy).getKey(), b);
			}
			b.append(')');
		} else {
			// This is the fallback for any other node: only its EMF class name, with none of its
			// children.
			b.append(aNode.eClass().getName());
		}
	}

	private void writeQuery(AstQuery q, StringBuilder b) {
		// A query with no root item type prints ? in its place. The target path, if there is one,
		// follows as a second argument.
		b.append("query(").append(q.getRootItemType() == null ? "?" : q.getRootItemType().getName()); //$NON-NLS-1$ //$NON-NLS-2$
		if (q.getTargetPath() != null) {
			b.append(", "); //$NON-NLS-1$
			write(q.getTargetPath(), b);
		}
		b.append(')');
		// Each clause appears only when it is set, in a fixed order: select, filter, groupBy,
		// having, each orderBy as its own call, distinct, and then the limit.
		if (!q.getSelectList().isEmpty()) {
			b.append(".select("); //$NON-NLS-1$
			writeList(q.getSelectList(), b);
			b.append(')');
		}
		if (q.getFilter() != null) {
			b.append(".filter("); //$NON-NLS-1$
			write(q.getFilter(), b);
			b.append(')');
		}
		if (!q.getGroupBys().isEmpty()) {
			b.append(".groupBy("); //$NON-NLS-1$
			writeList(q.getGroupBys(), b);
			b.append(')');
		}
		if (q.getHaving() != null) {
			b.append(".having("); //$NON-NLS-1$
			write(q.getHaving(), b);
			b.append(')');
		}
		for (OrderBy each : q.getOrderBys()) {
			b.append('.');
			write(each, b);
		}
		if (q.isDistinct()) {
			b.append(".distinct()"); //$NON-NLS-1$
		}
		// A limit of zero or below counts as no limit and is left out.
		if (q.getResultLimit() > 0) {
			b.append(".setResultLimit(").append(q.getResultLimit()).append(')'); //$NON-NLS-1$
		}
	}

	/**
	 * Writes a predicate as the call that would build it on its target, such as
	 * root.name._like("a%"). With no arguments it prints empty parentheses.
	 */
	private void call(EObject aTarget, String aName, StringBuilder b, EObject... args) {
		write(aTarget, b);
		b.append('.').append(aName).append('(');
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				b.append(", "); //$NON-NLS-1$
			}
			write(args[i], b);
		}
		b.append(')');
	}

	private void writePredicate(Predicate p, StringBuilder b) {
		// The key goes in brackets between the left side and the operator, as in root.ext["k"] =
		// 5.
		if (p instanceof BasicComparisonStateExtension) {
			BasicComparisonStateExtension c = (BasicComparisonStateExtension) p;
			write(c.getLhs(), b);
			b.append('[');
			write(c.getKey(), b);
			b.append("] ").append(c.getOperator().getMathematicalOperator()).append(' '); //$NON-NLS-1$
			write(c.getRhs(), b);
		} else if (p instanceof BasicComparison) {
			BasicComparison c = (BasicComparison) p;
			write(c.getLhs(), b);
			b.append(' ').append(c.getOperator().getMathematicalOperator()).append(' ');
			write(c.getRhs(), b);
		} else if (p instanceof BinaryConditionalExpression) {
			BinaryConditionalExpression e = (BinaryConditionalExpression) p;
			b.append('(');
			write(e.getLhs(), b);
			b.append(' ').append(e.getOperator().getOperatorName()).append(' ');
			write(e.getRhs(), b);
			b.append(')');
		} else if (p instanceof Not) {
			b.append("not "); //$NON-NLS-1$
			write(((Not) p).getPredicate(), b);
		} else if (p instanceof UnaryConditonalExpression) {
			b.append('(');
			write(((UnaryConditonalExpression) p).getPredicate(), b);
			b.append(')');
		} else if (p instanceof SimplePredicate) {
			if (((SimplePredicate) p).isNot()) {
				b.append("not "); //$NON-NLS-1$
			}
			if (p instanceof InList) {
				InList in = (InList) p;
				write(in.getField(), b);
				if (in instanceof InListStateExtension) {
					b.append('[');
					write(((InListStateExtension) in).getKey(), b);
					b.append(']');
				}
				b.append(" in ("); //$NON-NLS-1$
				// A list backed by a value source prints as ..., because its values are not held
				// in the node.
				if (in.getInputValueSource() != null) {
					b.append("..."); //$NON-NLS-1$
				} else {
					writeList(in.getValues(), b);
				}
				b.append(')');
			} else if (p instanceof IsNullStateExtension) {
				call(((IsNull) p).getFeature(), "_isNullValue", b, ((IsNullStateExtension) p).getKey()); //$NON-NLS-1$
			} else if (p instanceof IsNull) {
				call(((IsNull) p).getFeature(), "_isNull", b); //$NON-NLS-1$
			} else if (p instanceof IsEmpty) {
				call(((IsEmpty) p).getFeature(), "_isEmpty", b); //$NON-NLS-1$
			} else if (p instanceof IsMissing) {
				call(((IsMissing) p).getFeature(), "_isMissing", b); //$NON-NLS-1$
			} else if (p instanceof IsTypeOf) {
				call(((IsTypeOf) p).getFeature(), "_isTypeOf", b, ((IsTypeOf) p).getType()); //$NON-NLS-1$
			} else if (p instanceof IsMemberOf) {
				call(((IsMemberOf) p).getCollectionPath(), "_contains", b, ((IsMemberOf) p).getElementPath()); //$NON-NLS-1$
			} else if (p instanceof Like) {
				Like like = (Like) p;
				// The escape is printed only when one is set, as a second argument after the
				// pattern.
				if (like.getEscape() != null) {
					call(like.getExpression(), like.isIgnoreCase() ? "_ignoreCaseLike" : "_like", b, like.getPattern(), like.getEscape()); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					call(like.getExpression(), like.isIgnoreCase() ? "_ignoreCaseLike" : "_like", b, like.getPattern()); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} else if (p instanceof KeyExists) {
				call(((KeyExists) p).getFeature(), "_keyExists", b, ((KeyExists) p).getKey()); //$NON-NLS-1$
			} else if (p instanceof InConfiguration) {
				call(((InConfiguration) p).getFeature(), "_inConfiguration", b, ((InConfiguration) p).getConfiguration()); //$NON-NLS-1$
			} else if (p instanceof Exists) {
				Exists e = (Exists) p;
				b.append("_exists("); //$NON-NLS-1$
				write(e.getLhs(), b);
				b.append(", "); //$NON-NLS-1$
				write(e.getRhs(), b);
				b.append(", "); //$NON-NLS-1$
				write(e.getPredicate(), b);
				b.append(')');
			} else {
				// Simple predicates of any other kind print only their class name.
				b.append(p.eClass().getName());
			}
		} else {
			b.append(p.eClass().getName());
		}
	}
}
