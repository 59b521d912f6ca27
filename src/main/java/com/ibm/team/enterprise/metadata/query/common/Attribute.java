package com.ibm.team.enterprise.metadata.query.common;

import com.ibm.team.enterprise.metadata.common.query.util.RdfXmlConverter2;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.List;

public class Attribute implements IAttribute
{
	private UUID attributeId;
	private String displayName;
	private Object value;
	private AttributeType type;
	private List<IAttribute> childAttributes;
	private IAttribute parent;
	private List<Object> predefinedValues;
	private List<AttributeOperator> operators;
	private String namespace;
	private String repositoryUrl;
	
	public Attribute(UUID attributeId, String namespace, String displayName)
	{
		this(attributeId, namespace, displayName, null, AttributeType.STRING, null);
	}
	
	public Attribute(UUID attributeId, String namespace, String displayName, Object value, AttributeType type, List<AttributeOperator> operators)
	{
		this(attributeId, namespace, displayName, value, type, null, operators);
	}

	public Attribute(UUID attributeId, String namespace, String displayName, Object value, AttributeType type, List<Object> predefinedValues, List<AttributeOperator> operators)
	{
		this(attributeId, namespace, displayName, value, type, predefinedValues, operators, null);
	}

	/**
	 * A null id gets a freshly generated UUID. BOOLEAN always gets TRUE and FALSE as predefined
	 * values and ignores the given list. Null operators default to [IS]. Both lists are copied
	 * into new lists, so later changes to the caller's lists do not reach this attribute.
	 */
	public Attribute(UUID attributeId, String namespace, String displayName, Object value, AttributeType type, List<Object> predefinedValues, List<AttributeOperator> operators, String repositoryUrl)
	{
		if (attributeId == null)
		{
			this.attributeId = UUID.generate();
		}
		else
		{
			this.attributeId = attributeId;
		}
		this.displayName = displayName;
		this.value = value;
		this.namespace = namespace;
		this.type = type;
		childAttributes = new ArrayList<IAttribute>();
		this.predefinedValues = new ArrayList<Object>();
		if (type == AttributeType.BOOLEAN)
		{
			this.predefinedValues.add(Boolean.TRUE);
			this.predefinedValues.add(Boolean.FALSE);
		}
		else
		{
			if (predefinedValues != null)
			{
			    this.predefinedValues.addAll(predefinedValues);
			}
		}
		this.operators = new ArrayList<AttributeOperator>();
		if (operators == null)
		{
			this.operators.add(AttributeOperator.IS);
		}
		else
		{
			this.operators.addAll(operators);
		}
		this.repositoryUrl = repositoryUrl;
	}
	
	public String getDisplayName()
	{
		return displayName;
	}
	
	/**
	 * Shows only the direct parent, for example "Member > Name". A grandparent is not included.
	 */
	public String getFullDisplayName()
	{
		if (parent == null)
		{
			return getDisplayName();
		}
		else
		{
			return parent.getDisplayName() + " > " + getDisplayName(); //$NON-NLS-1$
		}
	}
	
	public void setAttributeId(UUID uuid)
	{
		this.attributeId = uuid;
    }
	
	public UUID getAttributeId()
	{
		return attributeId;
	}

	public AttributeType getType()
	{
		return type;
	}
	
	public Object getValue()
	{
	    return value;
	}
	
	public void setValue(Object value)
    {
		this.value = value;
    }
	
	public List<IAttribute> getChildAttributes()
	{
		return childAttributes;
	}

	public List<Object> getPredefinedValues()
	{
		return predefinedValues;
	}

	public List<AttributeOperator> getOperators()
	{
		return operators;
	}
	
	public void addOperator(AttributeOperator operator)
	{
		if (!this.operators.contains(operator))
		{
			this.operators.add(operator);
		}
	}
	
	public void addChildAttribute(IAttribute attribute)
	{
		childAttributes.add(attribute);
		// A child that already has a parent keeps it. Adding the same child twice lists it twice.
		if (attribute.getParent() == null)
		{
			attribute.setParent(this);
		}
	}
	
	public IAttribute getParent()
	{
		return parent;
	}
	
	public void setParent(IAttribute attribute)
	{
		this.parent = attribute;
	}
	
	/**
	 * Returns null only if clone throws, which the override below never does.
	 */
	public IAttribute newAttribute()
	{
		try
		{
			return (IAttribute) clone();
		}
		catch (CloneNotSupportedException e)
		{
			return null;
		}
	}
	
	/**
	 * The copy has no children. It points at the same parent without being added to that parent's
	 * children. The constructor copies the lists, and for BOOLEAN it resets the predefined values
	 * to TRUE and FALSE.
	 */
	protected Object clone() throws CloneNotSupportedException {
		IAttribute attribute = new Attribute(attributeId, namespace, displayName, value,
				type, predefinedValues, operators, repositoryUrl);
		attribute.setParent(parent);
		return attribute;
	}

	public String getNamespace()
	{
		return namespace;
	}
	
	public boolean hasChildAttributes()
	{
		if (childAttributes.size() > 0)
		{
			return true;
		}
		return false;
	}
	
	public String getRepositoryUrl()
	{
		return repositoryUrl;
	}

	/**
	 * For example "abc" gives "_attributeId=abc".
	 */
	public static String generateSlug(String id)
	{
		StringBuffer slugBuffer = new StringBuffer("_attributeId="); //$NON-NLS-1$
		slugBuffer.append(id);
		return slugBuffer.toString();
	}

	public String getSlug()
	{
		return generateSlug(attributeId.getUuidValue());
	}

	/**
	 * Any failure in conversion yields null rather than an exception.
	 */
	public String getStoragePresentation()
	{
		try
        {
			String result = RdfXmlConverter2.toRdfXml(this);
			return result;
        }
        catch (Exception e)
        {
	        return null;
        }
	}

	public static String getTypeLabel(AttributeType attributeType)
	{
		if (attributeType == AttributeType.STRING)
		{
			return Messages.getString("ATTRIBUTE_TYPE_STRING"); //$NON-NLS-1$
		}
		else if (attributeType == AttributeType.NUMBER)
		{
			return Messages.getString("ATTRIBUTE_TYPE_INT"); //$NON-NLS-1$
		}
		else if (attributeType == AttributeType.BOOLEAN)
		{
			return Messages.getString("ATTRIBUTE_TYPE_BOOLEAN"); //$NON-NLS-1$
		}
		else if (attributeType == AttributeType.LIST)
		{
			return Messages.getString("ATTRIBUTE_TYPE_LIST"); //$NON-NLS-1$
		}
		else if (attributeType == AttributeType.COMPLEX)
		{
			return Messages.getString("ATTRIBUTE_TYPE_COMPLEX"); //$NON-NLS-1$
		}
		else
		{
			return Messages.getString("ATTRIBUTE_TYPE_UNKNOWN"); //$NON-NLS-1$
		}
	}

	 /**
	  * Recurses into the children, each one preceded by a row of asterisks.
	  */
	 @Override
    public String toString()
    {
		StringBuffer buffer = new StringBuffer("Name: "); //$NON-NLS-1$
		buffer.append(this.attributeId.getUuidValue()).append('\n');
		buffer.append("Namespace: ").append(this.namespace).append('\n'); //$NON-NLS-1$
		buffer.append("Type: ").append(this.type.name()).append('\n'); //$NON-NLS-1$
		buffer.append("Operators: "); //$NON-NLS-1$
		for (AttributeOperator operator : operators)
		{
		    buffer.append(operator.getIdentifier()).append(',');
		}
		buffer.append('\n');
		buffer.append("Available Values: "); //$NON-NLS-1$
		for (Object value : predefinedValues)
		{
			buffer.append(value).append(',');
		}
		buffer.append('\n');
		buffer.append("Initial Value: ").append(this.value).append('\n'); //$NON-NLS-1$
		buffer.append("RepositoryURL: ").append(this.repositoryUrl).append('\n'); //$NON-NLS-1$
		for (IAttribute attribute : getChildAttributes())
		{
			buffer.append("*******"); //$NON-NLS-1$
			buffer.append(attribute);
		}

		return buffer.toString();
    }
}
