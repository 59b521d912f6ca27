package com.ibm.team.enterprise.packaging.toolkit.shiplist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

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
 * Class containing core logic for merge.List API implementation.
 * It provides implementation for methods in merge.Lists API using
 * the XMLShipListTransformerAPI.
 *
 */
public abstract class AbstractMergeXMLShipLists extends AbstractXMLShipListTransformer
{

	/**
	 * Constructor that creates the the API resources.
	 * 
	 * @param shipListPath
	 * @param referenceListPath
	 * @param isZOS
	 * @throws Exception
	 */
	public AbstractMergeXMLShipLists(String shipListPath, String referenceListPath, boolean isZOS) throws Exception
	{
		super(shipListPath, referenceListPath, isZOS);
	}

	/**
	 * Constructor that creates the the API resources. In addition to the shiplist location 
	 * and reference list location, it also takes in a custom location where you want the output 
	 * shiplist to be placed.
	 * 
	 * @param shipListPath
	 * @param referenceListPath
	 * @param mergedShipListPath
	 * @param isZOS
	 * @throws Exception
	 */
	public AbstractMergeXMLShipLists(String shipListPath, String referenceListPath, String mergedShipListPath, boolean isZOS) throws Exception
	{
		super(shipListPath, referenceListPath, mergedShipListPath, isZOS);
	}

	/**
	 * This merges reference resources into matching ship-list containers, then adds the reference
	 * containers the ship list lacks.
	 */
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
				
					//Check if this container name is present in refTable
					if (referenceTable.containsKey(currentContainerName))
					{
						//resources from the reference list to merge into this component in shipList
						List<String> resourcesToMerge = referenceTable.get(currentContainerName);
						// "*" in the reference list replaces the container's resource nodes with a
						// single "*" resource.
						if (resourcesToMerge.contains("*"))
						{
							//Remove the resource nodes, then add a single * resource
							for (int l = 0; l < containerNodes.item(i).getChildNodes().getLength(); l++) {
							Node resourceNode = containerNodes.item(i).getChildNodes().item(l);
							if (resourceNode.getNodeName().equals("resource")){
								removeNode(docShipList, resourceNode);
								}
							}
							//Append the * resource after the first child node
							appendResourceToNode(docShipList, "*", containerNodes.item(i).getChildNodes()
									.item(0), "resource", getSystemResourceType());
						} 
						else
						{
							NodeList resources = containerNodes.item(i).getChildNodes();
							//Iterate over all the resources present for this component in ShipList file
							for (int j = 0; j < resources.getLength(); j++)
							{
								if (resources.item(j).getNodeName().equals("resource")
										&& resources.item(j).getAttributes().getNamedItem("name") != null)
								{
									String resource = resources.item(j).getAttributes().getNamedItem("name").getNodeValue();
									//Check if the resource node is not equal to *, there are resources to merge
									// for current container and the resource is not one of them
									if (!resource.equals("*") && resourcesToMerge.size() > 0
											&& !resourcesToMerge.contains(resource))
									{
										// The whole merge list goes in once, after the first
										// resource that is neither "*" nor already listed. The
										// empty list then stops further insertion for this
										// container. If every resource is "*" or already listed,
										// nothing is inserted.
										appendResourcesToNode(docShipList, resourcesToMerge, resources.item(j), "resource",
												getSystemResourceType());				
										resourcesToMerge = new ArrayList<String>();
									}
									
								}
							}	
							
						}
						//remove the component from reference table
						referenceTable.remove(currentContainerName);
					}
				}
			}

		
		// add the rest of the components that are present in referenceTable
		Set<String> containers = referenceTable.keySet();
		// Matched containers were removed from referenceTable above, so only containers absent
		// from the ship list remain. Each is appended as a new container with its resources.
		Iterator<String> it = containers.iterator();
		while(it.hasNext()) {
			// The child list is re-read each pass so the last child is the container added in the
			// previous pass.
			nodes = docShipList.getChildNodes();
			containerNodes = nodes.item(0).getChildNodes();
			// lastContainer is null only when the root has no children. The new container is then
			// added directly under the root.
			Node lastContainer = containerNodes.item(containerNodes.getLength()-1);
			String container= it.next();
			List<String> resources = referenceTable.get(container);
			// Append it after the last top node
			if(lastContainer!=null)
				appendContainerToNode(docShipList, container, lastContainer, "container",getSystemContainerType());
			else
				appendContainerToParentNode(docShipList, container, nodes.item(0), "container",getSystemContainerType());
			//re-set the lastConainer node
			lastContainer = containerNodes.item(containerNodes.getLength()-1);
			// add the list of resources to the newly added container
			addResourcesToNode(docShipList, resources, lastContainer, "resource", getSystemResourceType());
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

				// Unlike the filter variant, container names are used as written, not resolved. A
				// later container with the same name replaces the earlier list.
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
					referenceTable.put(containerName, listOfResources);
				}
			}
		
		// The ship list is parsed here only to prune reference entries. Its resource keys are
		// built the same way as above, so "ABC.PGM" compares against "ABC.PGM".
		Document docShipList = docBldr.parse(shipList);
				
		//Get the containers of the ShipList
		containers = docShipList.getElementsByTagName("container");
		for (int i = 0; i < containers.getLength(); i++) // iterate over all the
		// container in ShipList
		{
			//Obtain the name of the Container
			Node container = containers.item(i);
			String containerName = container.getAttributes().getNamedItem("name").getNodeValue();
			// Only containers that also appear in the reference table need pruning.
			if(referenceTable.get(containerName)!=null){
				NodeList resources = container.getChildNodes();
	
				List<String> listOfResources = new ArrayList<String>();
	
				//Get the lists of Resources contained in the Container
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
				//Traverse the list of resources in referenceTable for this container
				List<String> references = referenceTable.get(containerName);
				for(int k=0;k<references.size();k++){
					//if this resource is already present, remove it from the list
					if(listOfResources.contains(references.get(k)))
					{
						/* if the resource is already present in the shiplist,
						 * so not adding it again */
						references.remove(references.get(k));
						k--;
					}
				}
			}
			
			
		}
	}
}
