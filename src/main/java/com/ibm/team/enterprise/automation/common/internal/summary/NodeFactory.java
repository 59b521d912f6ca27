package com.ibm.team.enterprise.automation.common.internal.summary;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.enterprise.automation.common.summary.IAdditionalOutputsNode;
import com.ibm.team.enterprise.automation.common.summary.IChangeSetNode;
import com.ibm.team.enterprise.automation.common.summary.INode;
import com.ibm.team.enterprise.automation.common.summary.IOutputNode;
import com.ibm.team.enterprise.automation.common.summary.ISummaryNode;
import com.ibm.team.enterprise.automation.common.summary.IWorkItemNode;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Factory for creating nodes and converting data between node objects and node xml.
 *
 */
public class NodeFactory {
	private static NodeFactory instance;
	
	/**
	 * Lazily created single instance shared by all callers.
	 */
	public static NodeFactory getInstance() {
		if (instance == null) {
			instance = new NodeFactory();
		}
		return instance;
	}

	/**
	 * Creates a work item node.
	 * 
	 * @param parentNode is the summary or work item node that will be the parent of this work item node.
	 * @param workItem is the work item.
	 * @return created work item node.
	 */
	public IWorkItemNode createWorkItemNode(INode parentNode, IWorkItem workItem) {
		
		// The label is "<id>:<plain summary>", e.g. "123:Fix login". Only this label is written to
		// XML, so the item id is lost on a round trip.
		IWorkItemNode workItemNode = new WorkItemNode(parentNode, workItem.getItemId(), workItem.getId() + ":" + workItem.getHTMLSummary().getPlainText()); //$NON-NLS-1$
		// Every create method also attaches the new node to its parent, so callers must not add it
		// again.
		parentNode.addChild(workItemNode);		
		return workItemNode;
	}
	/**
	 * Creates a work item node.
	 * 
	 * @param parentNode is the summary or work item node that will be the parent of this work item node.
	 * @param label is the label of the work item node.
	 * @return created work item node.
	 */
	public IWorkItemNode createWorkItemNode(INode parentNode, String label) {
		
		IWorkItemNode workItemNode = new WorkItemNode(parentNode, null, label);
		parentNode.addChild(workItemNode);		
		return workItemNode;
	}
	
	/**
	 * Creates an additional outputs node.
	 * 
	 * @param parentNode is the parent of this node.
	 * @return created additional outputs node.
	 */
	public IAdditionalOutputsNode createAdditionalOutputsNode(INode parentNode) {
		
		IAdditionalOutputsNode additionalOutputsNode = new AdditionalOutputsNode(parentNode, null);
		parentNode.addChild(additionalOutputsNode);
		return additionalOutputsNode;
	}

	/**
	 * Creates a changeset node.
	 * 
	 * @param parentNode is the parent node of this node.
	 * @param changeSet
	 * @return created changeset node.
	 */
	public IChangeSetNode createChangeSetNode(INode parentNode, IChangeSet changeSet) {

		IChangeSetNode changeSetNode = new ChangeSetNode(parentNode, changeSet.getItemId(), getChangeSetDetail(changeSet));
		parentNode.addChild(changeSetNode);
		return changeSetNode;
	}
	/**
	 * Creates a changeset node.
	 * 
	 * @param parentNode is the parent node of this node.
	 * @param uuid is the uuid of the change set.
	 * @param label is the label of the changeset node.
	 * @return created changeset node.
	 */
	public IChangeSetNode createChangeSetNode(IWorkItemNode parentNode, String uuid, String label) {
		// The parent is typed as a work item node because toSummary only places changesets under
		// work items.
		IChangeSetNode changeSetNode = new ChangeSetNode(parentNode, UUID.valueOf(uuid), label);
		parentNode.addChild(changeSetNode);
		return changeSetNode;
	}
	
	/**
	 * Creates an output node.
	 * 
	 * @param parentNode is the default output goes to the Additional Outputs, otherwise, its parent is the change set node.
	 * @param label is the file name of the output file.
	 * @return created output node.
	 */
	public IOutputNode createOutputNode(INode parentNode, String label) {
		// Defaults are not a deletion, an empty deploy type and an exact match.
		return createOutputNode(parentNode, label, false, "", true);
	}	
	/**
	 * Creates an output node.
	 * 
	 * @param parentNode is the default output goes to the Additional Outputs, otherwise, its parent is the change set node.
	 * @param label is the file name of the output file.
	 * @param isDeletion is true if this output will be deleted from LMS.
	 * @return created output node.
	 */	
	public IOutputNode createOutputNode(INode parentNode, String label, boolean isDeletion, String deployType, boolean isExactMatch) {
		IOutputNode outputNode = new OutputNode(parentNode, label, isDeletion, deployType, isExactMatch);
		parentNode.addChild(outputNode);
		return outputNode;
	}
	
	/**
	 * Creates a root summary node.
	 * 
	 * @return created summary node.
	 */
	public ISummaryNode createSummaryNode() {
		
		// The root is never attached to a parent. Its empty label is not written by toXML.
		return new SummaryNode("");
	}
	
	private String getChangeSetDetail(IChangeSet changeSet) {

		String comment = changeSet.getComment();
		// A null or empty comment becomes a placeholder, e.g. "<no comment>-" followed by the
		// formatted date. The date format follows the JVM's default locale.
		if (comment == null || comment.length() == 0) {
			comment = "<no comment>"; //$NON-NLS-1$
		}
		
		return comment + "-" + DateFormat.getDateTimeInstance().format(changeSet.getLastChangeDate()); //$NON-NLS-1$
	}

	/**
	 * Summary and additionalOutputs elements carry no attributes. Any other node type returns
	 * null.
	 */
	private Element createElement(INode node, Document doc) {
		Element element = null;
		
		if (node.getType() == INode.Type.SUMMARY) {

			element = doc.createElement("summary"); //$NON-NLS-1$
			
		} else if (node.getType() == INode.Type.WORKITEM) {

			element = doc.createElement("workitem"); //$NON-NLS-1$
			element.setAttribute("label", node.getLabel()); //$NON-NLS-1$
		
		} else if (node.getType() == INode.Type.CHANGESET) {
	
			element = doc.createElement("changeset"); //$NON-NLS-1$
			element.setAttribute("label", node.getLabel()); //$NON-NLS-1$
			// Change set nodes built by this factory always have an id, either from the change set
			// or parsed from the uuid attribute.
			element.setAttribute("uuid", node.getNodeId().getUuidValue()); //$NON-NLS-1$
	
		} else if (node.getType() == INode.Type.OUTPUT) {
			
			element = doc.createElement("output"); //$NON-NLS-1$
			element.setAttribute("label", node.getLabel()); //$NON-NLS-1$
			element.setAttribute("isDeletion", Boolean.toString(((IOutputNode) node).isDeletion())); //$NON-NLS-1$
			element.setAttribute("isExactMatch", Boolean.toString(((IOutputNode) node).isExactMatch())); //$NON-NLS-1$
			element.setAttribute("deployType", ((IOutputNode) node).deployType()); //$NON-NLS-1$
			
		} else if (node.getType() == INode.Type.ADDITIONAL_OUTPUTS) {
			
			element = doc.createElement("additionalOutputs"); //$NON-NLS-1$
		} 
		return element;
	}	

	/**
	 * Inverse of createElement. Except for summary, each call also attaches the new node to
	 * parentNode. Unknown element names return null.
	 */
	private INode createNode(Element element, INode parentNode) {
		
		INode node = null;
		
		if (element.getNodeName().equals("summary")) { //$NON-NLS-1$
			
			node = createSummaryNode();
			
		} else if (element.getNodeName().equals("workitem")) { //$NON-NLS-1$
			
			node = this.createWorkItemNode(parentNode, element.getAttribute("label")); //$NON-NLS-1$
			
		} else if (element.getNodeName().equals("changeset")) { //$NON-NLS-1$
			
			node = this.createChangeSetNode((IWorkItemNode) parentNode, element.getAttribute("uuid"), element.getAttribute("label")); //$NON-NLS-1$ //$NON-NLS-2$
			
		} else if (element.getNodeName().equals("output")) { //$NON-NLS-1$
			
			// A missing attribute reads as "", so both flags parse as false and the deploy type is
			// empty. A missing isExactMatch therefore differs from the true default of the short
			// overload.
			node = this.createOutputNode(parentNode, element.getAttribute("label"), Boolean.parseBoolean(element.getAttribute("isDeletion")), element.getAttribute("deployType"), Boolean.parseBoolean(element.getAttribute("isExactMatch"))); //$NON-NLS-1$  //$NON-NLS-2$
			
		} else if (element.getNodeName().equals("additionalOutputs")) { //$NON-NLS-1$
			
			node = this.createAdditionalOutputsNode(parentNode);
		}
		return node;
	}	
	
	/**
	 * Converts a summary object to xml content.
	 * 
	 * @param summaryNode is the root summary node.
	 * @return xml content which has hierarchical nodes starting from this summary node.
	 * @throws Exception
	 */
	public String toXML(ISummaryNode summaryNode) throws Exception {
		
		final Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
	
		// root element
		final Element summaryElement = createElement(summaryNode, doc);
		doc.appendChild(summaryElement);
		
		// Children are written depth-first in the order of each node's child list.
		recursivelyCreateElements(summaryNode.getChildren(), summaryElement, doc);
		
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
		Result result = new StreamResult(outputStream);
		Source source = new DOMSource(doc);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// indented xml content
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// Sets an indent width of three spaces through the Xalan-specific output property.
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");
		transformer.transform(source, result);		

		// Decoded as UTF-8, which is the transformer's default encoding for XML output.
		return outputStream.toString("UTF-8"); //$NON-NLS-1$
	}
	
	private void recursivelyCreateElements(List<INode> nodes, Element parentElement, Document doc) {
		
		for (INode node : nodes) {
			Element element = createElement(node, doc);
			parentElement.appendChild(element);
			
			List<INode> childrenNode = node.getChildren();
			if (childrenNode.size() > 0) {
				recursivelyCreateElements(childrenNode, element, doc);
			}
		}
	}
	
	// parser factory that does not resolve external entities
	private DocumentBuilderFactory createParserFactory() throws ParserConfigurationException {
		// hasOutputs and toSummary both parse through this factory, so stored content is read
		// without loading DTDs or external entities.
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
		factory.setXIncludeAware(false);
		factory.setExpandEntityReferences(false);
		return factory;
	}
	
	public boolean hasOutputs(String xmlContent) throws Exception {

		// Counts output elements at any depth, including those under additionalOutputs.
		Document doc = createParserFactory().newDocumentBuilder().parse(new ByteArrayInputStream(xmlContent.getBytes("UTF-8"))); //$NON-NLS-1$
		NodeList nodeList = doc.getElementsByTagName("output"); //$NON-NLS-1$
		if (nodeList.getLength() == 0) {
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * Converts xml content to a summary object.
	 * 
	 * @param xmlContent is the xml content to be converted.
	 * @return root summary node.
	 * @throws Exception
	 */
	public ISummaryNode toSummary(String xmlContent) throws Exception {
		
		Document doc = createParserFactory().newDocumentBuilder().parse(new ByteArrayInputStream(xmlContent.getBytes("UTF-8"))); //$NON-NLS-1$
		// Only the first summary element is used. Content without one fails validation.
		Element summaryElement = (Element) doc.getElementsByTagName("summary").item(0); //$NON-NLS-1$
		ValidationHelper.validateNotNull("summary", summaryElement); //$NON-NLS-1$
		
		ISummaryNode summaryNode = createSummaryNode();
	
		// A single additional outputs node collects the output children of every additionalOutputs
		// element, at any depth of the document.
		INode additionalOutputsNode = createAdditionalOutputsNode(summaryNode);
		
		NodeList nodeList = summaryElement.getChildNodes();
		List<Element> elements = new ArrayList<Element>();
		// Only workitem and additionalOutputs children are read. Other elements and the whitespace
		// text nodes from indenting are skipped.
		for (int i = 0; i < nodeList.getLength(); i++) {
			if (nodeList.item(i).getNodeName().equals("workitem")) { //$NON-NLS-1$
				elements.add((Element)nodeList.item(i));
			} else if (nodeList.item(i).getNodeName().equals("additionalOutputs")) { //$NON-NLS-1$
				
				// get the additional outputs nodes
				addElementsToAdditionalOutputsNode(((Element)nodeList.item(i)).getChildNodes(), additionalOutputsNode);
			}
		}
		recursivelyCreateNodes(elements, summaryNode, additionalOutputsNode);
		
		// An empty group is dropped from the root, so the result only contains it when at least
		// one output was found.
		if (!additionalOutputsNode.hasChildren()) {
			List<INode> nodes = summaryNode.getChildren();
			nodes.remove(additionalOutputsNode);
		}
		
		return summaryNode; 
	}
	
	/**
	 * Only the direct changeset and output children of a workitem are attached to it. The children
	 * of a changeset element are not visited. Nested workitems are built after their parent's own
	 * children.
	 */
	private void recursivelyCreateNodes(List<Element> elements, INode parentNode, INode additionalOutputsNode) {
		
		for (Element element : elements) {
			INode node = createNode(element, parentNode);
			List<Element> wiElements = new ArrayList<Element>();
	
			NodeList nodeList = element.getChildNodes();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node childNode = nodeList.item(i);
				if (childNode.getNodeName().equals("changeset") || childNode.getNodeName().equals("output")) { //$NON-NLS-1$ //$NON-NLS-2$
					createNode((Element)childNode, node);
						
				} else if (childNode.getNodeName().equals("workitem")) { //$NON-NLS-1$
					wiElements.add((Element) childNode);	
				
				} else if (childNode.getNodeName().equals("additionalOutputs")) { //$NON-NLS-1$
					
					// get the additional outputs nodes
					addElementsToAdditionalOutputsNode(((Element)childNode).getChildNodes(), additionalOutputsNode);
				}
			}
			recursivelyCreateNodes(wiElements, node, additionalOutputsNode);
		}
	}
	
	private void addElementsToAdditionalOutputsNode(NodeList nodeList, INode additionalOutputsNode) {
		
		for (int i = 0; i < nodeList.getLength(); i++) {
			Node childNode = nodeList.item(i);
			
			if (childNode.getNodeName().equals("output")) { //$NON-NLS-1$
				// Only output elements are kept. All of them attach to the same shared node.
				createNode((Element)childNode, additionalOutputsNode);
			}
		}
	}
}
