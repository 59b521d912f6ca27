/*
 * Collects the XML namespaces that an EMF object graph needs when it is marshalled, as a map from
 * namespace prefix to namespace URI. getReferencedNamespaces seeds the map with the root object's
 * own package, then walks each reference of its class that MarshallerUtil marks for marshalling.
 * Containment references are followed recursively into the contained objects, while other
 * references only add the package of the objects they point to. One mutable map is passed through
 * all helpers, and prefix clashes are resolved as entries are added, so the prefixes chosen depend
 * on the order of visits. constructNsURIToNsPrefixMap inverts the finished map for lookups by URI.
 */
package com.ibm.team.repository.common.internal.marshal.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

public class XMLNamespaceUtil
{
	public static Map<String, String> getReferencedNamespaces(EObject eObject)
	{
		Map<String, String> referencedNamespaceHashMap = new HashMap<String, String>();
		
		addReferencedNamespaces(eObject, referencedNamespaceHashMap);
		getReferencedNamespacesInEReferences(eObject, referencedNamespaceHashMap);
		
		return referencedNamespaceHashMap;
	}
	
	private static void getReferencedNamespacesInEReferences(EObject eObject, Map<String, String> referencedNamespaceHashMap)
	{
		Iterator i = eObject.eClass().getEAllReferences().iterator();
		
		while(i.hasNext())		
		{
			EReference reference = (EReference) i.next();
			if (MarshallerUtil.shouldBeMarshalled(eObject, reference))
			{
				if (MarshallerUtil.shouldConsiderAsContainment(reference))
				{
					getReferencedNamespacedInContainmentReferences(eObject, reference, referencedNamespaceHashMap);
				}
				else
				{
					getReferencedNamespacedInAssociationReferences(eObject, reference, referencedNamespaceHashMap);
				}
			}	
		}
	}
	
	private static void addReferencedNamespaces(EObject eObject, Map<String,String> nsPrefixToNsURIMap)
	{
		EPackage ePackage = eObject.eClass().getEPackage();
		String namespacePrefix = ePackage.getNsPrefix();
		
		// A prefix already bound to the same URI needs nothing; only a clash with a different URI
		// gets a new numbered prefix.
		if (!nsPrefixToNsURIMap.containsKey(namespacePrefix))
		{
			nsPrefixToNsURIMap.put(namespacePrefix, ePackage.getNsURI());
		}
		else
		{
			String nsURI = nsPrefixToNsURIMap.get(namespacePrefix);
			if (!ePackage.getNsURI().equals(nsURI))
			{
				String newNsPrefix = constructUniqueNsPrefix(namespacePrefix, nsPrefixToNsURIMap);
				nsPrefixToNsURIMap.put(newNsPrefix, ePackage.getNsURI());
			}
		}
	}
	
	private static String constructUniqueNsPrefix(String nsPrefix, Map<String,String> nsPrefixToNsURIMap)
	{
		// Tries suffixes from 1 upward, so "x" with "x1" already taken returns "x2"; the loop ends
		// because the map is finite.
		int i = 1;
		String newNsPrefix;
		
		while (true)
		{
			newNsPrefix = nsPrefix + i;
			if (!nsPrefixToNsURIMap.containsKey(newNsPrefix))
			{
				return newNsPrefix;
			}
			++i;
		}
	}
	
	private static void getReferencedNamespacedInAssociationReferences(EObject eObject, EReference reference, Map<String, String> referencedNamespaceHashMap)
	{
		if (reference.isMany())
		{
			List objectValues = (List)eObject.eGet(reference);
			
			if (objectValues != null)
			{
				Iterator i = objectValues.iterator();
				while(i.hasNext())
				{
					EObject objectValue = (EObject) i.next();
				
					// Only the target's own package is recorded; its references are not walked,
					// unlike containment children.
					addReferencedNamespaces(objectValue, referencedNamespaceHashMap);
				}
			}
		}
		else
		{
			// A single-valued reference yields the target or null; an unset one adds nothing.
			EObject objectValue = (EObject) eObject.eGet(reference);
						
			if (objectValue != null)
			{
				addReferencedNamespaces(objectValue, referencedNamespaceHashMap);
			}
		}
	}
		
	private static void getReferencedNamespacedInContainmentReferences(EObject eObject, EReference reference, Map<String, String> referencedNamespaceHashMap) 
	{
		if (reference.isMany())
		{
			List objectValues = (List)eObject.eGet(reference);
			
			if (objectValues != null)
			{
				Iterator i = objectValues.iterator();
				while(i.hasNext())
				{
					EObject containedObject = (EObject) i.next();
				
					addReferencedNamespaces(containedObject, referencedNamespaceHashMap);
					getReferencedNamespacesInEReferences(containedObject, referencedNamespaceHashMap);
				}
			}
		}
		else
		{
			EObject containedObject = (EObject) eObject.eGet(reference);
			
			if (containedObject != null)
			{
				addReferencedNamespaces(containedObject, referencedNamespaceHashMap);
				getReferencedNamespacesInEReferences(containedObject, referencedNamespaceHashMap);
			}
		}
	}

	public static Map<String, String> constructNsURIToNsPrefixMap(Map<String, String> nsPrefixToNsURIMap) {
		// If several prefixes share a URI, the one iterated last wins, and HashMap iteration order
		// is unspecified.
		Map<String, String> nsURIToNsPrefixMap = new HashMap<String, String>(nsPrefixToNsURIMap.size() * 2);
		for (Map.Entry<String, String> entry : nsPrefixToNsURIMap.entrySet())
			nsURIToNsPrefixMap.put(entry.getValue(), entry.getKey());
		return nsURIToNsPrefixMap;
	}
}
