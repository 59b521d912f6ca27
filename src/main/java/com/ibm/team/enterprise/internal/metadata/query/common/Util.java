/*
 * Static helpers for the metadata query code: checking a query name, resolving a namespace to a
 * SPARQL prefix, building fixed SPARQL SELECT texts for query names and attributes, and turning
 * attribute query rows into a tree of IAttribute objects. getAttributeSparql produces the eight
 * variables that parseAttributes reads by name. parseAttributes builds an attribute from every
 * row, keeps rows without a parent id as top-level results and groups the rest by parent, then
 * attaches each group to the matching top-level attribute. The shared instance exists so the
 * static code can create the inner FullyQualifiedName keys.
 */
package com.ibm.team.enterprise.internal.metadata.query.common;

import com.ibm.team.enterprise.metadata.query.common.Attribute;
import com.ibm.team.enterprise.metadata.query.common.IAttribute;
import com.ibm.team.enterprise.metadata.query.common.Statement;
import com.ibm.team.enterprise.rdf.query.common.select.result.Binding;
import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

public class Util
{

	/**
	 * Enclosing object for FullyQualifiedName, which is a non-static inner class and so cannot be
	 * created from static code without one.
	 */
	private static Util instance = new Util();
    
	/**
	 * Returns an error status for a null or blank name, or at the first character that is not a
	 * letter, digit, space character or one of + - . ( ); otherwise OK. For example "Build (v2)"
	 * passes, while "a_b" fails at '_'.
	 */
	public static IStatus verifyQueryName(String queryName)
	{
		if ((queryName == null) || (queryName.trim().length() == 0))
		{
			return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.query.common",
					Messages.QueryNameValidation_NAME_NOT_EMPTY_MESSAGE);
		}
		char ch;
		for (int i = 0; i < queryName.length(); i++)
		{
			ch = queryName.charAt(i);
			if (!(Character.isDigit(ch) || Character.isLetter(ch) || Character.isSpaceChar(ch) || (ch == '+')
					|| (ch == '-') || (ch == '.') || (ch == '(') || (ch == ')')))
			{
				// The offending character and the whole name are bound, in that order, as the
				// message arguments.
				return new Status(IStatus.ERROR, "com.ibm.team.enterprise.metadata.query.common", NLS.bind(
						Messages.QueryNameValidation_NAME_INVALID_CHARACTER, ch, queryName));
			}
		}
		return Status.OK_STATUS;
	}

	/**
	 * The three built-in prefix names match case-insensitively and come back in their canonical
	 * spelling, so "PREFIXSCM" yields "prefixScm". Any other namespace is looked up on the parent
	 * statement, and with no parent the result is null, which AttributeExpression turns into a
	 * full <namespace/name> IRI. namespace must not be null.
	 */
	public static String getPredefinedPrefix(String namespace, Statement parent)
	{
		if (namespace.equalsIgnoreCase("prefixScm"))
		{
			return "prefixScm";
		}
		else if (namespace.equalsIgnoreCase("prefixDep"))
		{
			return "prefixDep";
		}
		else if (namespace.equalsIgnoreCase("prefixDef"))
		{
			return "prefixDef";
		}
		else 
		{
			if (parent == null)
			{
				return null;
			}
			else
			{
			    String prefix = parent.getPrefix(namespace);
			    return prefix;
			}
		}
	}

	/**
	 * Linear search for the attribute whose id string equals name and whose namespace equals
	 * namespace, or null when none matches; parseAttributes passes a parent id as name.
	 */
	private static IAttribute getAttribute(List<IAttribute> attributes, String name, String namespace)
	{
		for (IAttribute attribute : attributes)
		{
			if (attribute.getAttributeId().getUuidValue().equals(name) && attribute.getNamespace().equals(namespace))
			{
				return attribute;
			}
		}
		return null;
	}
	
	/**
	 * The project area id is placed verbatim between double quotes as a literal, so it must not
	 * contain a quote; both patterns share ?zindex, so only subjects with both properties yield a
	 * row.
	 */
	public static String getQueryNameSparql(String projectAreaUUID)
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/query/1.0/> ").append('\n');
		buffer.append("SELECT ?queryName ").append('\n');
		buffer.append("WHERE").append('\n');
		buffer.append('{').append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:queryName").append("   ");
		buffer.append("?queryName").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:projectAreaUUID").append("   ");
		buffer.append('"').append(projectAreaUUID).append('"').append("   ").append(".  ").append('\n');
		buffer.append('}').append('\n');
		return buffer.toString();
	}

	/**
	 * All eight triple patterns share the subject ?zindex, so under SPARQL matching a subject
	 * missing any one property yields no row; the variable names match the binding names
	 * parseAttributes looks for.
	 */
	public static String getAttributeSparql()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/query/1.0/> ").append('\n');
		buffer.append("SELECT ?attributeId ?attributeName ?attributeNamespace ?attributeType ?attributeOperators ")
				.append("?attributeAvailableValues ?attributeInitialValue ?attributeParentId").append('\n');
		buffer.append("WHERE").append('\n');
		buffer.append('{').append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeId").append("     ");
		buffer.append("?attributeId").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeName").append("   ");
		buffer.append("?attributeName").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeNamespace").append("   ");
		buffer.append("?attributeNamespace").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeType").append("   ");
		buffer.append("?attributeType").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeOperators").append("   ");
		buffer.append("?attributeOperators").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeAvailableValues").append("   ");
		buffer.append("?attributeAvailableValues").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeInitialValue").append("   ");
		buffer.append("?attributeInitialValue").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeParentId").append("   ");
		buffer.append("?attributeParentId").append("   ").append(".  ").append('\n');
		buffer.append('}').append('\n');
		return buffer.toString();
	}

	/**
	 * Selects only id, name, namespace and type, so rows from it would leave operators, available
	 * values, initial value and parent id as empty strings in parseAttributes.
	 */
	public static String getAttributeSparql2()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("PREFIX ns1: <http://www.ibm.com/xmlns/prod/rational/rtc/metadata/query/1.0/> ").append('\n');
		buffer.append("SELECT ?attributeId ?attributeName ?attributeNamespace ?attributeType").append('\n');
		buffer.append("WHERE").append('\n');
		buffer.append('{').append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeId").append("     ");
		buffer.append("?attributeId").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeName").append("   ");
		buffer.append("?attributeName").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeNamespace").append("   ");
		buffer.append("?attributeNamespace").append("   ").append(".  ").append('\n');
		buffer.append("  ?zindex").append("   ");
		buffer.append("ns1:attributeType").append("   ");
		buffer.append("?attributeType").append("   ").append(".  ").append('\n');
		buffer.append('}').append('\n');
		return buffer.toString();
	}

	/**
	 * Two passes: the first builds an attribute from each row and either keeps it as top level or
	 * files it under a key of its own namespace plus parent id; the second attaches each group to
	 * the top-level attribute with that id and namespace. Example: rows A (id a, ns N, no parent)
	 * and B (id b, ns N, parent a) give [A] with B as A's child. A child whose parent is itself a
	 * child, or has another namespace, ends up nowhere.
	 */
	public static List<IAttribute> parseAttributes(List<SelectResult> queryResultDescribes, String repositoryURI)
	{
		List<IAttribute> result = new ArrayList<IAttribute>();
		Map<FullyQualifiedName, List<IAttribute>> attributeMap = new HashMap<FullyQualifiedName, List<IAttribute>>();
		for (SelectResult attributeResult : queryResultDescribes)
		{
			List<Binding> bindings = attributeResult.getBindings();
			// Each variable defaults to the empty string, so a row without a binding for it passes
			// "" onward.
			String attributeId = "", attributeName = "", attributeNamespace = "", attributeType = "", attributeOperators = "", attributeAvailableValues = "", attributeInitialValue = "", attributeParentId = "";
			for (Binding binding : bindings)
			{
				if (binding.getName().equals("attributeId"))
				{
					attributeId = binding.getValue();
				}
				else if (binding.getName().equals("attributeName"))
				{
					attributeName = binding.getValue();
				}
				else if (binding.getName().equals("attributeNamespace"))
				{
					attributeNamespace = binding.getValue();
				}
				else if (binding.getName().equals("attributeType"))
				{
					attributeType = binding.getValue();
				}
				else if (binding.getName().equals("attributeOperators"))
				{
					attributeOperators = binding.getValue();
				}
				else if (binding.getName().equals("attributeAvailableValues"))
				{
					attributeAvailableValues = binding.getValue();
				}
				else if (binding.getName().equals("attributeInitialValue"))
				{
					attributeInitialValue = binding.getValue();
				}
				else if (binding.getName().equals("attributeParentId"))
				{
					attributeParentId = binding.getValue();
				}
			}
			// attributeType must be the exact name of an AttributeType constant.
			IAttribute attribute = new Attribute(UUID.valueOf(attributeId), attributeNamespace,
					attributeName, attributeInitialValue, IAttribute.AttributeType.valueOf(attributeType),
					AttributeProviderFactory.stringToObjects(attributeAvailableValues),
					AttributeProviderFactory.stringToAttributeOperators(attributeOperators),
					repositoryURI);
			// A blank or whitespace-only parent id marks a top-level attribute.
			if (attributeParentId.trim().length() == 0)
			{
				result.add(attribute);
			}
			else
			{
				// The key uses the child's namespace, so the parent must share it to be found in
				// the second pass.
				FullyQualifiedName fullyQualifiedName = instance.new FullyQualifiedName(attribute.getNamespace(), attributeParentId);
				List<IAttribute> foundAttributes = attributeMap.get(fullyQualifiedName);
				if (foundAttributes == null)
				{
					foundAttributes = new ArrayList<IAttribute>();
				}
				foundAttributes.add(attribute);
				// Putting the list back only matters the first time a key is seen; later puts
				// store the same list again.
				attributeMap.put(fullyQualifiedName, foundAttributes);
			}
		}
		// HashMap order is unspecified, so groups attach in no fixed order, though children within
		// one group keep row order.
		for (FullyQualifiedName fullyQualifiedName : attributeMap.keySet())
		{
			IAttribute parentAttribute = getAttribute(result, fullyQualifiedName.getName(), fullyQualifiedName.getNamespace());
			// Groups with no top-level parent are left out of the result.
			if (parentAttribute != null)
			{
				List<IAttribute> foundAttributes = attributeMap.get(fullyQualifiedName);
				for (IAttribute foundAttribute : foundAttributes)
				{
					parentAttribute.addChildAttribute(foundAttribute);
				}
			}
		}
		return result;
	}

	/**
	 * Map key pairing a namespace and a name; equality and hash both come from the text
	 * "namespace/name", so ("a/b","c") and ("a","b/c") count as the same key.
	 */
	private class FullyQualifiedName
	{
		private String name;
		private String namespace;
		
		public FullyQualifiedName (String namespace, String name)
		{
			this.namespace = namespace;
			this.name = name;
		}

		public String getName()
		{
			return this.name;
		}

		public String getNamespace()
		{
			return this.namespace;
		}

		@Override
		public String toString()
		{
			StringBuffer fullyQualifiedName = new StringBuffer(this.namespace);
			fullyQualifiedName.append('/');
			fullyQualifiedName.append(name);
			return fullyQualifiedName.toString();
		}

		@Override
		public int hashCode()
		{
			return toString().hashCode();
		}

		@Override
		public boolean equals(Object object)
		{
			return (object instanceof FullyQualifiedName) && toString().equals(object.toString());
		}
	}
}
