package com.ibm.team.enterprise.packaging.toolkit.shiplist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Class containing the core logic implemented by filter.shiplist API.
 * 
 *
 */
public abstract class AbstractFilterXMLShipList extends AbstractXMLShipListTransformer  implements EnterpriseSystemContainerResources
{
	/* Optimization used to resolve Exclude resources from shipList only once , instead of once for every component in ShipList */
	private static final Map<String, List<String>> excludeResContainingAsterixToResolvedResources = new HashMap<String, List<String>>();
	
	/**
	 * Constructor that creates the the API resources.
	 * 
	 * @param shipListPath
	 * @param excludeListPath
	 * @param isZOS
	 * @throws Exception
	 */
	public AbstractFilterXMLShipList(String shipListPath, String excludeListPath, boolean isZOS) throws Exception
	{
		super(shipListPath, excludeListPath, isZOS);
	}

	/**
	 * Constructor that creates the the API resources. In addition to the shiplist location 
	 * and exclude list location, it also takes in a custom location where you want the output 
	 * shiplist to be placed.
	 * 
	 * @param shipListPath
	 * @param excludeListPath
	 * @param filteredShipListPath
	 * @param isZOS
	 * @throws Exception
	 */
	public AbstractFilterXMLShipList(String shipListPath, String excludeListPath, String filteredShipListPath, boolean isZOS) throws Exception
	{
		super(shipListPath, excludeListPath, filteredShipListPath, isZOS);
	}
	
	/**
	 * Method which replaces the given node in docShipList with resolvedContainerNames
	 * @param containerNode
	 * @param resolvedContainerNames
	 * @param docShipList
	 * @throws TransformerException, if it fails to create a resource.
	 */
	protected void replaceWithResolvedContainers(Node containerNode, List<String> resolvedContainerNames, Document docShipList) throws TransformerException
	{
		// Each resolved name gets a new container holding every named resource of the original.
		// Resources without IBMiType are copied with an empty type.
		NodeList resources = containerNode.getChildNodes();
		for (String resolvedContainerName : resolvedContainerNames)
		{
			Node newContainerNode = addContainerToNode(docShipList, resolvedContainerName, containerNode,
					"container", getSystemContainerType());
			for (int j = 0; j < resources.getLength(); j++)
			{
				if (resources.item(j).getNodeName().equals("resource")
						&& resources.item(j).getAttributes().getNamedItem("name") != null)
				{
					Node IBMiTypeNode = resources.item(j).getAttributes().getNamedItem("IBMiType");
					if (IBMiTypeNode != null)
					{
						addIBMiResourceToParentNode(docShipList,
								resources.item(j).getAttributes().getNamedItem("name").getNodeValue(),
								newContainerNode, "resource", getSystemResourceType(), resources.item(j)
										.getAttributes().getNamedItem("IBMiType").getNodeValue());
					} else
					{
						addIBMiResourceToParentNode(docShipList,
								resources.item(j).getAttributes().getNamedItem("name").getNodeValue(),
								newContainerNode, "resource", getSystemResourceType(), "");
					}
				}
			}
		}
		markNodeForRemoval(docShipList, containerNode);
	}

	/**
	 * Method which removes/deletes the nodes marked for removal in input DOM object
	 * @param docShipList
	 * @throws TransformerException, if it fails to remove the module.
	 */
	protected void removeNodesMarkesForRemoval(Document docShipList) throws TransformerException
	{
		NodeList nodes = docShipList.getChildNodes();
		// The document's first child is taken as the root element whose children are the
		// containers.
		NodeList containerNodes = nodes.item(0).getChildNodes();
		for (int i = 0; i < containerNodes.getLength(); i++)
		{

			String node = containerNodes.item(i).getNodeName();
			if (node.equals("container"))
			{
				// A container carrying the DELETE mark is removed whole. Otherwise only its marked
				// resources go, and the container follows if nothing remains.
				if (containerNodes.item(i).getAttributes().getNamedItem("DELETE") == null)
				{
					NodeList resources = containerNodes.item(i).getChildNodes();
					for (int j = 0; j < resources.getLength(); j++)
					{
						if (resources.item(j).getNodeName().equals("resource")
								&& resources.item(j).getAttributes().getNamedItem("DELETE") != null)
						{
							removeNode(docShipList, resources.item(j));
							// The child list is live, so removing item j shifts the next sibling
							// into slot j. Stepping j back makes the loop look at it.
							j--;
						}
					}
					// This counts every child node, whitespace text included, so only a container
					// left with no children at all is dropped.
					if (containerNodes.item(i).getChildNodes().getLength() < 1)
					{
						removeNode(docShipList, containerNodes.item(i));
						// Same live-list rule: after the container is removed, index i already
						// holds its next sibling.
						i--;
					}
				} else
				{
					removeNode(docShipList, containerNodes.item(i));
					i--;
				}
			}
		}
	}

	@Override
	protected void updateShipList(Document docShipList) throws ParserConfigurationException, IOException, SAXException, TransformerFactoryConfigurationError, TransformerException
	{
		NodeList nodes = docShipList.getChildNodes();
		NodeList containerNodes = nodes.item(0).getChildNodes();
		for (int i = 0; i < containerNodes.getLength(); i++)
		{

			String node = containerNodes.item(i).getNodeName();
			if (node.equals("container"))// container
			{
				//Current container name in shiplist
				String currentContainerName = containerNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();
				// Library names are resolved first. Several matches split the container into one
				// per match, a single match renames it in place, and no match drops it. Later
				// referenceTable lookups use the resolved name.
				if (containerNodes.item(i).getAttributes().getNamedItem("type").getNodeValue().equals("IBMiLibrary"))
				{
					List<String> resolvedContainerNames = resolveContainer(currentContainerName);
					if (resolvedContainerNames.size() > 1)
					{
						replaceWithResolvedContainers(containerNodes.item(i), resolvedContainerNames, docShipList);
						continue;
					} else if (resolvedContainerNames.size() == 1)
					{
						containerNodes.item(i).getAttributes().getNamedItem("name").setNodeValue(resolvedContainerNames.get(0));
						currentContainerName = containerNodes.item(i).getAttributes().getNamedItem("name").getNodeValue();

					} else
					{
						//Invalid container name, hence remove it
						markNodeForRemoval(docShipList, containerNodes.item(i));
						continue;
					}
				}
				//Check if this container name is present in refTable
				if (referenceTable.containsKey(currentContainerName))
				{
					//exclude resources from shipList mentioned for this component in shipList
					List<String> resourcesToExclude = referenceTable.get(currentContainerName);
					// "*" in the exclude list drops the whole container, whatever resources it
					// lists.
					if (resourcesToExclude.contains("*"))
					{
						markNodeForRemoval(docShipList, containerNodes.item(i));
						continue; //Remove whole container
					}
	
					//Iterate over all the resources present for this component in ShipList file
					NodeList resources = containerNodes.item(i).getChildNodes();
					for (int j = 0; j < resources.getLength(); j++)
					{
						if (resources.item(j).getNodeName().equals("resource")
								&& resources.item(j).getAttributes().getNamedItem("name") != null)
						{
	
							// IBMiObject resources are matched as NAME.TYPE, all others by name
							// only.
							if (resources.item(j).getAttributes().getNamedItem("type").getNodeValue()
									.equals("IBMiObject"))
							{
								updateShiplistByResourceNameAndType(resources.item(j), currentContainerName,
										resourcesToExclude, docShipList);
							} else
							{
								updateShiplistByResourceName(resources.item(j), currentContainerName,
										resourcesToExclude, docShipList);
	
							}
						}
	
					}
				}
			}
		}
		// Nodes are only marked during the walk above; all deletions happen here, after it ends.
		removeNodesMarkesForRemoval(docShipList);
	}

	
	/**
	 * This applies the exclude list to one non-IBMiObject resource. A starred name is expanded and
	 * filtered; a plain name is removed when excluded literally or by a starred entry.
	 */
	protected void updateShiplistByResourceName(Node resourceNode, String currentContainerName,
			List<String> resourcesToExclude, Document docShipList) throws TransformerException
	{

		List<String> allResources;
		List<String> resourcesToExcludeContainingAsterix = new ArrayList<String>();
		String resource = resourceNode.getAttributes().getNamedItem("name").getNodeValue();

		//Seperate exclude resources containing Astrix 
		for (String res : resourcesToExclude)
		{
			if (res.contains("*"))
				resourcesToExcludeContainingAsterix.add(res);
		}

		//Check if resource name contains asterix
		if (resource.contains("*"))
		{
			// A bare "*" expands to every resource of the container; any other starred name is
			// resolved as a pattern.
			if (resource.equals("*"))
			{
				allResources = getContainerResources(currentContainerName);
			} else
			{
				allResources = resolveContainerResources(currentContainerName, new String[] { resource });
			}
			List<String> filteredResources = new ArrayList<String>();
			for (int k = 0; k < allResources.size(); k++)
			{

				String containerResource = allResources.get(k);
				// A resolved resource is kept only if the exclude list neither lists it literally
				// nor matches it through a starred entry.
				if ((!resourcesToExclude.contains(containerResource))
						&& (!isResourcePartofExcludeResourceContainingAsterix(
								currentContainerName, resourcesToExcludeContainingAsterix,
								excludeResContainingAsterixToResolvedResources, containerResource)))
				{

					filteredResources.add(containerResource);
				}
			}

			if (filteredResources.size() > 0)
			{
				appendResourcesToNode(docShipList, filteredResources, resourceNode, "resource",
						getSystemResourceType());
				// Expanded resources go in after the starred node, which is then marked. If none
				// survive the exclude list, the starred node is simply dropped.
				markNodeForRemoval(docShipList, resourceNode);
			} else if (filteredResources.size() == 0)
			{
				markNodeForRemoval(docShipList, resourceNode);
			}
		} else
		{
			//Check if exclude has this resource mentioned
			if (resourcesToExclude.contains(resource))
			{
				markNodeForRemoval(docShipList, resourceNode);
			}
			// check if this resource is part of exclude list, which contains asterixed-resource names.
			else if (resourcesToExcludeContainingAsterix.size() > 0)
			{
				boolean removeResource = isResourcePartofExcludeResourceContainingAsterix(
						currentContainerName, resourcesToExcludeContainingAsterix,
						excludeResContainingAsterixToResolvedResources, resource);
				if (removeResource) // Mark resource for removal
				{
					markNodeForRemoval(docShipList, resourceNode);
				}
			}
		}
	}

	
	/**
	 * Returns true if the resource equals any name resolved from the starred exclude entries of
	 * this container.
	 */
	private boolean isResourcePartofExcludeResourceContainingAsterix(String currentContainerName,
			List<String> resourcesToExcludeContainingAsterix,
			Map<String, List<String>> excludeResContainingAsterixToResolvedResources, String resource)
	{
		List<String> allResources;
		for (String res : resourcesToExcludeContainingAsterix)
		{
			// Check if it is already resolved
			if (excludeResContainingAsterixToResolvedResources.containsKey(res))
			{
				allResources = excludeResContainingAsterixToResolvedResources.get(res);
			} else // resolve if not already done before
			{
				allResources = resolveContainerResources(currentContainerName, new String[] { res });
				// The cache is a static map keyed by the pattern string alone. Each starred
				// exclude entry is resolved once, against the container that first needs it, and
				// the result is reused for later containers and later instances in the same JVM.
				excludeResContainingAsterixToResolvedResources.put(res, allResources);
			}
			// check if these resolved resources are contained in current resourcename
			for (String resolvedRes : allResources)
			{
				if (resource.equals(resolvedRes))
					return true;
			}
		}
		return false;
	}

	/**
	 * Same as above, but name and type are compared separately, so resolved entries must have
	 * NAME.TYPE form.
	 */
	private boolean isResourceWithTypePartofExcludeResourceContainingAsterix(
			String currentContainerName, List<String> resourcesToExcludeContainingAsterix,
			Map<String, List<String>> excludeResContainingAsterixToResolvedResources,
			String resource, String type)
	{
		List<String> allResources;
		for (String fullRes : resourcesToExcludeContainingAsterix)
		{
			// Each starred entry is split at dots into name and type, e.g. "AB*.PGM" gives "AB*"
			// and "PGM". The entry must contain a dot for parts[1] to exist.
			String parts[] = fullRes.split("[.]");
			String excludeRes = parts[0];
			String excludeType = parts[1];
			// Check if it is already resolved
			if (excludeResContainingAsterixToResolvedResources.containsKey(fullRes))
			{
				allResources = excludeResContainingAsterixToResolvedResources.get(fullRes);
			} else // resolve if not already done before
			{
				allResources = resolveContainerResources(currentContainerName, new String[] {
						excludeRes, excludeType });
				excludeResContainingAsterixToResolvedResources.put(fullRes, allResources);
			}
			// check if these resolved resources are contained in current resourcename
			for (String resolvedRes : allResources)
			{
				parts = resolvedRes.split("[.]");
				String resName = parts[0];
				String resType = parts[1];
				if (resName.equals(resource) && resType.equals(type))
					return true;
			}
		}
		return false;
	}

	
	/**
	 * Same filtering for an IBMiObject resource, matching by name and IBMiType.
	 */
	protected void updateShiplistByResourceNameAndType(Node resourceNode, String currentContainerName,
			List<String> resourcesToExclude, Document docShipList) throws TransformerException
	{
		List<String> allResources;
		// The name is upper-cased to match buildReferenceResources, which upper-cases IBMiObject
		// names and types.
		String resource = resourceNode.getAttributes().getNamedItem("name").getNodeValue()
				.toUpperCase();
		Node IBMitypeNode = resourceNode.getAttributes().getNamedItem("IBMiType");

		List<String> resourcesToExcludeContainingAsterix = new ArrayList<String>();

		for (String res : resourcesToExclude)
		{
			if (res.contains("*"))
				resourcesToExcludeContainingAsterix.add(res);
		}

		//Check if resource name or type contains asterix
		if (resource.contains("*") || IBMitypeNode == null
				|| IBMitypeNode.getNodeValue().equals("*"))
		{
			if (IBMitypeNode != null)
				allResources = resolveContainerResources(currentContainerName, new String[] {
						resource, IBMitypeNode.getNodeValue() });

			else
				allResources = resolveContainerResources(currentContainerName, new String[] {
						resource, "*" });

			List<String> filteredResources = new ArrayList<String>();

			for (int k = 0; k < allResources.size(); k++)
			{
				String containerResource = allResources.get(k);

				// Resolved entries have the form NAME.TYPE. "ABC.PGM" is dropped when the exclude
				// list holds "ABC.PGM", "ABC" or "*.PGM".
				String[] sa = containerResource.split("[.]");
				String containerResourceName = sa[0];
				String containerResourceType = sa[1];

				if ((!resourcesToExclude.contains(containerResource))
						&& (!resourcesToExclude.contains(containerResourceName))
						&& (!resourcesToExclude.contains("*."
								+ containerResourceType)))
				{
					filteredResources.add(containerResource);
				}
			}
			//Update shiplist with new resources list
			if (filteredResources.size() > 0)
			{
				appendResourcesToNode(docShipList, filteredResources, resourceNode, "resource",
						getSystemResourceType());
				markNodeForRemoval(docShipList, resourceNode);
			} else if (filteredResources.size() == 0)
			{
				markNodeForRemoval(docShipList, resourceNode);
			}
		} else
		{
			// check if exclude has this resource
			if ((resourcesToExclude.contains(resource + "."
					+ IBMitypeNode.getNodeValue().toUpperCase()))
					|| (resourcesToExclude.contains("*."
							+ IBMitypeNode.getNodeValue().toUpperCase())))
			{
				// Mark resource for removal
				markNodeForRemoval(docShipList, resourceNode);
			} else if (resourcesToExclude.contains(resource)) // if file name is mentioned in exclude list
			{
				// Mark resource for removal
				markNodeForRemoval(docShipList, resourceNode);
			} else
			{
				// check if this resource is part of exclude list having resources with asterix
				if (resourcesToExcludeContainingAsterix.size() > 0)
				{
					// Starred entries are tried last, only when no literal entry matched.
					boolean removeResource = isResourceWithTypePartofExcludeResourceContainingAsterix(
							currentContainerName, resourcesToExcludeContainingAsterix,
							excludeResContainingAsterixToResolvedResources, resource, IBMitypeNode
									.getNodeValue());

					if (removeResource) // Mark resource for removal
					{
						markNodeForRemoval(docShipList, resourceNode);
					}
				}
			}
		}
	}
	

	@Override
	protected void buildReferenceResources() throws ParserConfigurationException, SAXException,
			IOException
	{

		DocumentBuilderFactory docBldrFactory = DocumentBuilderFactory.newInstance();
		// Keep external entities and DTDs out of parsing
		docBldrFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		docBldrFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		docBldrFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		docBldrFactory.setExpandEntityReferences(false);
		DocumentBuilder docBldr = docBldrFactory.newDocumentBuilder();
		Document shipListDocument = docBldr.parse(referenceList);

		NodeList containers = shipListDocument.getElementsByTagName("container");
		for (int i = 0; i < containers.getLength(); i++) // iterate over all the
		// container in reference list
		{
			Node container = containers.item(i);
			String containerName = container.getAttributes().getNamedItem("name").getNodeValue();

			NodeList resources = container.getChildNodes();

			//Resolve all the args of the container
			List<String> resolvedContainerNames = resolveContainer(containerName);
			//Collect the resources for each resolvedContainerNames
			for (String resolvedContainerName : resolvedContainerNames)
			{
				// The list is rebuilt for every resolved name, so each table entry owns its own
				// list. A later reference container resolving to the same name replaces the
				// earlier entry.
				List<String> listOfResources = new ArrayList<String>();

				//find all the sub-resources listed under this container in reference list
				for (int j = 0; j < resources.getLength(); j++)
				{
					if (resources.item(j).getNodeName().equals("resource"))
					{
						String resourceName = resources.item(j).getAttributes().getNamedItem("name")
								.getNodeValue();
						//if resources has attribute as IBMiObject
						if (resources.item(j).getAttributes().getNamedItem("type").getNodeValue()
								.equals("IBMiObject"))
						{
							Node IBMitypeNode = resources.item(j).getAttributes()
									.getNamedItem("IBMiType");
							// Add the resource name and Type into the list
							if (IBMitypeNode != null
									&& !IBMitypeNode.getNodeValue().equals(
											"*"))
							{
								// For example, name "abc" with IBMiType "pgm" is stored as
								// "ABC.PGM"; a missing or "*" type stores just "ABC". Names of
								// other resource types keep their case.
								listOfResources.add(resourceName.toUpperCase() + "."
										+ IBMitypeNode.getNodeValue().toUpperCase());
							} else
							{
								// add only the resource name
								listOfResources.add(resourceName.toUpperCase());
							}
						} else
						{
							//add only the resource name
							listOfResources.add(resourceName);
						}
					}
				}
				// If list of resources under container is more than 0, then make an entry in ReferenceTable 
				if (listOfResources.size() > 0)
				{
					// Add the container and its resources into the Map
					referenceTable.put(resolvedContainerName, listOfResources);
				}
			}
		}
	}
}
