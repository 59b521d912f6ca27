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

@SuppressWarnings("restriction")
public class NodeFactory {
	
	private static NodeFactory instance = null;
	
	/**
	 * Allows singleton access to create the model objects.
	 * @return the node factory
	 */
	public static NodeFactory getInstance(){
		if(instance==null) instance=new NodeFactory();
		return instance;
	}
	
	/**
	 * Create work item node
	 * @param parentNode - the parent node of the WI node
	 * @param workItem - the work item
	 * @return the workItemNode that was created 
	 */
	public IWorkItemNode createWorkItemNode(INode parentNode, IWorkItem workItem) {
		// The label is "<id>:<plain summary>", so work item 42 with summary "Fix login" gives
		// "42:Fix login".
		IWorkItemNode workItemNode = new WorkItemNode(parentNode, workItem.getItemId(), new StringBuilder().append(workItem.getId()).append(":").append(workItem.getHTMLSummary().getPlainText()).toString());
		parentNode.addChild(workItemNode);
		return workItemNode;
	}
	
	public IWorkItemNode createWorkItemNode(INode parentNode, String summary ){
		IWorkItemNode workItemNode = new WorkItemNode(parentNode, null, summary);
		parentNode.addChild(workItemNode);
		return workItemNode;
	}
	
	public IAdditionalOutputsNode createAdditionalOutputsNode(INode parentNode) {
		IAdditionalOutputsNode additionalOutputsNode = new AdditionalOutputsNode(parentNode, null);
		parentNode.addChild((INode)additionalOutputsNode);
		return additionalOutputsNode;
	}

	/**
	 * Create Change Set Node
	 * @param parentNode - the parent node for the Change Set Node
	 * @param changeSet - the change set
	 * @return the change set node that was created
	 */
	public IChangeSetNode createChangeSetNode(IWorkItemNode parentNode, IChangeSet changeSet) {
		IChangeSetNode changeSetNode = new ChangeSetNode(parentNode, changeSet.getItemId(), getChangeSetDetail(changeSet));
		parentNode.addChild((INode)changeSetNode);
		return changeSetNode;
	}
	
	public IChangeSetNode createChangeSetNode(IWorkItemNode parentNode, String uuid, String detail) {
		IChangeSetNode changeSetNode = new ChangeSetNode(parentNode, UUID.valueOf(uuid), detail);
		parentNode.addChild((INode)changeSetNode);
		return changeSetNode;
	}
	
	/**
	 * Create Output Node
	 * @param parentNode - the parent of the Output Node
	 * @param dataSetName - the name of the data set
	 * @param memberName - the name of the member
	 * @return the output node
	 */
	public IOutputNode createOutputNode(IWorkItemNode parentNode, String dataSetName, String memberName) {
		// The label is "<data set> (<member>)", so data set "A.LOAD" with member "PROG1" gives
		// "A.LOAD (PROG1)".
		IOutputNode outputNode = new OutputNode(parentNode, new StringBuilder().append(dataSetName).append(" (").append(memberName).append(")").toString());
		parentNode.addChild((INode)outputNode);
		return outputNode;
	}
	
	public IOutputNode createOutputNode(INode parentNode, String label) {
		IOutputNode outputNode = new OutputNode(parentNode, label);
		parentNode.addChild((INode)outputNode);
		return outputNode;
	}
	
	/**
	 * Create's the root object
	 * @return the Summary Node
	 */
	public ISummaryNode createSummaryNode(){
		// The root has an empty label and is not attached to any parent.
		return new SummaryNode("");
	}

	/**
	 * Gets the change set detail string
	 * @param cs - the change set to get the string for
	 * @return the change set detail string
	 */
	private String getChangeSetDetail(IChangeSet cs) {
		String description = cs.getComment();
		// A null or empty comment becomes a placeholder, so the detail never begins with a bare
		// dash.
		if (description == null || description.length() == 0){
			description = "<no comment>";
		}
		// The result is "<comment>-<date and time>", with the date formatted for the default
		// locale.
		return new StringBuilder()
		.append(description)
		.append('-')
		.append(DateFormat.getDateTimeInstance().format(cs.getLastChangeDate())).toString();
	}
	
	
	/**
	 * Only these five types map to elements; any other type yields null. Summary and
	 * additionalOutputs elements carry no label attribute.
	 */
	private Element createElement(INode node, Document doc) {
		Element element=null;
		if(node.getType() == INode.Type.SUMMARY){
			element = doc.createElement("summary");
		} else if (node.getType() == INode.Type.WORKITEM){
			element = doc.createElement("workitem");
			element.setAttribute("label", node.getLabel());
		}
		else if (node.getType() == INode.Type.CHANGESET){
			element = doc.createElement("changeset");
			element.setAttribute("label", node.getLabel());
			// Only change sets keep their id in the XML. Work items rebuilt by toSummary get a
			// null item id.
			element.setAttribute("uuid", node.getNodeId().getUuidValue());
		}
		else if (node.getType() == INode.Type.OUTPUT){
			element = doc.createElement("output");
			element.setAttribute("label", node.getLabel());
		}
		else if (node.getType() == INode.Type.ADDITIONAL_OUTPUTS){
			element = doc.createElement("additionalOutputs");
		}
		return element;
	}
	
	/**
	 * Unknown element names yield null.
	 */
	private INode createNode(Element element, INode parentNode){
		INode node=null;
		if(element.getNodeName().equals("summary")){
			node = createSummaryNode();
		}
		else if(element.getNodeName().equals("workitem")){
			node = createWorkItemNode(parentNode, element.getAttribute("label"));
		}
		else if(element.getNodeName().equals("changeset")){
			// A changeset element must sit directly under a workitem element, or this cast fails.
			node = createChangeSetNode((IWorkItemNode)parentNode, element.getAttribute("uuid"), element.getAttribute("label"));
		}
		else if(element.getNodeName().equals("output")){
			node = createOutputNode(parentNode, element.getAttribute("label"));
		}
		else if(element.getNodeName().equals("additionalOutputs")){
			node = (INode)createAdditionalOutputsNode(parentNode);
		}
		
		return node;
	}
	
	public String toXML(ISummaryNode summaryNode) throws Exception{
		
		//get and empty document
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		
		//segment the summaryNode into document
		Element summaryElement = createElement(summaryNode, doc);
		doc.appendChild(summaryElement);
			
		recursivelyCreateElements(summaryNode.getChildren(), summaryElement, doc);
	
		//make the document into a string.
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(1024);
		Result result = new StreamResult(outputStream);
		Source source = new DOMSource(doc);
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// This output property key is specific to Xalan; it sets the indent width to 3 spaces.
		transformer.setOutputProperty("{http://xml.apache.org/xalan}indent-amount", "3");
		transformer.transform(source, result);
		
		return outputStream.toString("UTF-8");
	}
	
	private void recursivelyCreateElements(List<INode> nodes, Element parentElement, Document doc){
		for (INode node:nodes){  //go over the node's list for a given parent node.			
			Element element = createElement(node, doc); //create the element	
			parentElement.appendChild(element);			  //add it to the parent element.
			List<INode> childrenNode = node.getChildren();
			if(childrenNode.size()>0) recursivelyCreateElements(childrenNode, element, doc);
		}
	}
	
	public ISummaryNode toSummary(String xmlContent) throws Exception{
		
		//create a document object reference from the xml, refusing DOCTYPE declarations
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Parsing fails on any document with a DOCTYPE declaration. This feature name is
		// Xerces-specific, and setFeature throws if the parser does not support it.
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xmlContent.getBytes("UTF-8")));
		
		//create the SummaryNode version of the document and return an INode version.
		Element summaryElement = (Element)doc.getElementsByTagName("summary").item(0);
		ValidationHelper.validateNotNull("summary", summaryElement);
		ISummaryNode summaryNode = createSummaryNode();
		// One additional outputs node is created before any work item, so it is always the
		// summary's first child. Every additionalOutputs section at any depth is merged into it.
		IAdditionalOutputsNode node = createAdditionalOutputsNode(summaryNode);
		NodeList nodeList = summaryElement.getChildNodes();
		List<Element> elements = new ArrayList<Element>();
		for(int i=0;i<nodeList.getLength();i++){
			// Only direct workitem and additionalOutputs children are read. Text nodes, such as
			// the whitespace left by indentation, are skipped by name.
			if(nodeList.item(i).getNodeName().equals("workitem")){
				elements.add((Element)nodeList.item(i));
			}
			else if(nodeList.item(i).getNodeName().equals("additionalOutputs")){
				addElementsToAdditionalOutputsNode(((Element)nodeList.item(i)).getChildNodes(), (INode)node);
			}
		}
		recursivelyCreateNodes(elements, summaryNode, (INode)node);
		
		//remove the additional outputs node when it is empty.
		if(!((INode)node).hasChildren()){
			List<INode> nodes = summaryNode.getChildren();
			nodes.remove(node);
		}
		return summaryNode;
	}
	
	private void recursivelyCreateNodes(List<Element> elements, INode parentNode, INode additionalOutputsNode){		
		for (Element element:elements){
			INode node = createNode(element, parentNode);	
			List<Element> wiElements = new ArrayList<Element>();
			NodeList nodeList = element.getChildNodes();
			for(int i=0;i<nodeList.getLength();i++){
				Node childNode = nodeList.item(i);
				// Change sets and outputs are attached right away, while nested work items are
				// deferred until after the loop. A work item's change sets and outputs therefore
				// come before its sub work items among its children.
				if(childNode.getNodeName().equals("changeset") || childNode.getNodeName().equals("output")){
					createNode((Element)childNode, node);
				}
				else if(childNode.getNodeName().equals("workitem")){
					wiElements.add((Element)childNode);
				}
				else if(childNode.getNodeName().equals("additionalOutputs")){
					// Nested additionalOutputs sections are flattened into the single top-level
					// node, not kept under their work item.
					addElementsToAdditionalOutputsNode(((Element)childNode).getChildNodes(), additionalOutputsNode);
				}
			}
			recursivelyCreateNodes(wiElements, node, additionalOutputsNode);
		}
	} 
	
	private void addElementsToAdditionalOutputsNode(NodeList nodeList, INode additionalOutputsNode)
	{		
		for (int i=0; i<nodeList.getLength(); i++)
		{
			Node childNode = nodeList.item(i);
			// Only output children are kept; anything else inside additionalOutputs is ignored.
			if(childNode.getNodeName().equals("output"))
			{
				createNode((Element)childNode, additionalOutputsNode);
			}
		}
	}
	
}
