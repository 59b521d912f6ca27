/*
 * Turns one attribute condition into a braced SPARQL group pattern and keeps the operator that
 * supplies its comparison part. The predicate comes from a known prefix or, failing that, a full
 * namespace IRI; a child attribute is reached through its parent's predicate, and operator changes
 * are reported to the owning statement.
 */
package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.internal.metadata.query.common.Util;

public class AttributeExpression extends Expression
{
	private IAttribute attribute;
	private AttributeOperator operator;
	
	/**
	 * The attribute's value, when set, becomes this expression's value; with no operator given,
	 * the attribute's first listed operator is used, so that list must not be empty.
	 */
	public AttributeExpression(Term parent, IAttribute attribute, AttributeOperator operator)
	{
		super(parent);
		this.attribute = attribute;
		if (attribute.getValue() != null)
		{
			this.value = attribute.getValue();
		}
		if (operator != null)
		{
			this.operator = operator;
		}
		else
		{
			this.operator = attribute.getOperators().get(0);
		}
	}

	/**
	 * Example for a top-level attribute with namespace ns, display name name and no prefix:
	 * {?index    <ns/name>    ?name        .    followed by the operator's text and }. For a
	 * child, ?index links through the parent's predicate to ?index2, which carries the child's
	 * predicate; the prefix found for the parent's namespace is used for both.
	 */
	@Override
	public String getSPARQLString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append('{');
		if (attribute.getParent() == null)
		{
			buffer.append('?').append("index").append("    ");
			String prefix = Util.getPredefinedPrefix(attribute.getNamespace(), parent.getParent());
			if (prefix != null)
			{
				buffer.append(prefix).append(':').append(attribute.getDisplayName());
			}
			else
			{
				buffer.append('<').append(attribute.getNamespace());
				if (!attribute.getNamespace().endsWith("/"))
				{
					buffer.append('/');
				}
				buffer.append(attribute.getDisplayName()).append('>');
			}
		}
		else
		{
			IAttribute parentAttribute = attribute.getParent();
			buffer.append('?').append("index").append("    ");
			String prefix = Util.getPredefinedPrefix(parentAttribute.getNamespace(), parent.getParent());
			if (prefix != null)
			{
				buffer.append(prefix).append(':').append(parentAttribute.getDisplayName());
			}
			else
			{
				buffer.append('<').append(parentAttribute.getNamespace());
				if (!parentAttribute.getNamespace().endsWith("/"))
				{
					buffer.append('/');
				}
				buffer.append(parentAttribute.getDisplayName()).append('>');
			}
			buffer.append("    ").append('?').append("index2").append("    ").append('.').append("    ");
			buffer.append('?').append("index2").append("    ");
			if (prefix != null)
			{
				buffer.append(prefix).append(':').append(attribute.getDisplayName());
			}
			else
			{
				buffer.append('<').append(attribute.getNamespace());
				if (!attribute.getNamespace().endsWith("/"))
				{
					buffer.append('/');
				}
				buffer.append(attribute.getDisplayName()).append('>');
			}
		}
		buffer.append("    ");
		// For IS the operator's text follows the predicate directly as its object; other operators
		// get a ?displayName variable and a closing dot for their condition to test.
		if (operator != AttributeOperator.IS)
		{
			buffer.append('?').append(attribute.getDisplayName()).append("    ");
			buffer.append("    ").append('.').append("    ");
		}
		buffer.append(operator.generateSPARQL(this)).append('}');
		return buffer.toString();
	}

	public IAttribute getAttribute()
	{
		return attribute;
	}

	@Override
	public boolean equals(Object obj)
	{
		if ((obj != null) && (obj instanceof AttributeExpression))
		{
			return ((AttributeExpression) obj).getAttribute().getAttributeId().equals(attribute.getAttributeId());
		}
		return super.equals(obj);
	}

	public AttributeOperator getOperator()
	{
		return operator;
	}
	
	/**
	 * The operator is stored before the statement is notified, so listeners see the new value;
	 * parent and its parent must be set.
	 */
	public void setOperator(AttributeOperator operator)
	{
		this.operator = operator;
		parent.getParent().notifyExpressionChanged(MetadataQueryChangeEvent.Type.TERM_CHANGED,
				MetadataQueryChangeEvent.SubType.EXPRESSION_OPERATOR_CHANGED, this);
	}

}
