/*
 * Holds one named metadata property: a namespace, a local name, a TransportPropertyValue and a
 * userAdded flag; the value and the flag can change after construction, while the name and
 * namespace cannot.
 */
package com.ibm.team.enterprise.metadata.collection.common.transport;

public class TransportProperty 
{
	private String namespace;
	
	private String localName;
	
	private TransportPropertyValue value;
	
	private boolean userAdded;
	
	public TransportProperty(String namespace, String localName, TransportPropertyValue value)
	{
		this(namespace, localName, value, false);
	}

	public TransportProperty(String namespace, String localName,
	                         TransportPropertyValue value, boolean userAdded)
	{
		super();
		this.namespace = namespace;
		this.localName = localName;
		this.value = value;
		this.userAdded = userAdded;
	}

	/**
	 * Leaves the value null and userAdded false; the value can be set later through setValue.
	 */
	public TransportProperty(String namespace, String localName)
	{
		super();
		this.namespace = namespace;
		this.localName = localName;
	}
	
	/**
	 * This overloads rather than overrides Object.equals, so it runs only when called with a
	 * TransportProperty argument. It returns true only when both local names and both namespaces
	 * are non-null and equal and both values are non-null and equal by
	 * TransportPropertyValue.equals; userAdded is not compared.
	 */
	public boolean equals(TransportProperty prop2)
	{
		if (prop2 != null)
		{
			// check the local name
			if (getLocalName() != null && getLocalName().equals(prop2.getLocalName()) )
			{
				// check the namespace name
				if (getNamespace() != null && getNamespace().equals(prop2.getNamespace()) )
				{
					// check the value
					if (getValue() != null && prop2.getValue() != null)
					{
                        return getValue().equals(prop2.getValue());
					}
				} else
				{
					return false;
				}
			} else
			{
				return false;
			}
		} else
		{
			return false;
		}
		return false;
	}
	
	public String getNamespace()
	{
		return namespace;
	}
	
	public String getLocalName()
	{
		return localName;
	}
	
	public TransportPropertyValue getValue()
	{
		return value;
	}
	
	public void setValue(TransportPropertyValue value)
	{
		this.value = value;
	}
	
	public boolean isUserAdded()
    {
        return userAdded;
    }
	
	public void setUserAdded(boolean userAdded)
    {
        this.userAdded = userAdded;
    }

}
