package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends ReportNode to provide convenience functions for report artifacts
 *
 */
public class ReportResource extends ReportNode {
	
	/**
	 * Every path starts with "./", so it is evaluated relative to the artifact node passed to the
	 * constructor, not from the document root.
	 */
	protected static final String path_requirementRichtext = "./content/text/richTextBody/div";//$NON-NLS-1$
	protected static final String path_primaryText = "./primaryText";//$NON-NLS-1$
	protected static final String path_termRichtext = "./content/term/richTextBody";//$NON-NLS-1$
	protected static final String path_about = "./about";//$NON-NLS-1$
	protected static final String path_title = "./title";//$NON-NLS-1$
	protected static final String path_description = "./description";//$NON-NLS-1$
	protected static final String path_identifier = "./identifier";//$NON-NLS-1$
	protected static final String path_format = "./format";//$NON-NLS-1$
	protected static final String path_revisionsHref = "./revisions/href";//$NON-NLS-1$
	protected static final String path_commentsHref = "./comments/href";//$NON-NLS-1$
	protected static final String path_projectUrl = "./location/project/about";//$NON-NLS-1$
	protected static final String path_projectAltUrl = "./location/project/alternative";//$NON-NLS-1$
	protected static final String path_folder = "./location/folder/about";//$NON-NLS-1$
	protected static final String path_alternative = "./alternative";//$NON-NLS-1$
	
	/**
	 * The trailing "*" selects every child element of links whatever its element name, so each
	 * child becomes one Link.
	 */
	protected static final String path_links = "./traceability/links/*";//$NON-NLS-1$
	protected static final String path_relation = "./relation";//$NON-NLS-1$
	
	protected static final String path_content = "./content";//$NON-NLS-1$
	protected static final String path_artifactFormat = "./artifactFormat";//$NON-NLS-1$

	protected static final String path_objectType = "./collaboration/attributes/objectType";//$NON-NLS-1$
	/**
	 * These objectType attribute names have the same string values as attr_itemId and attr_name
	 * below, so either constant reads the same attribute.
	 */
	protected static final String attr_objectTypeItemId = "attribute:itemId"; //$NON-NLS-1$
	protected static final String attr_objectTypeName = "attribute:name"; //$NON-NLS-1$
	protected static final String attr_objectTypeProjectAreaItemId = "attribute:projectAreaItemId"; //$NON-NLS-1$
	protected static final String attr_objectTypeProjectAreaName = "attribute:projectAreaName"; //$NON-NLS-1$
	protected static final String path_objectTypeCustomAttributes = "./customAttribute"; //$NON-NLS-1$

	/**
	 * Constants prefixed attr_ hold attribute names carrying the "attribute:" prefix, while those
	 * prefixed path_ hold element paths.
	 */
	protected static final String attr_itemId = "attribute:itemId";//$NON-NLS-1$
	protected static final String attr_name = "attribute:name";//$NON-NLS-1$
	protected static final String attr_value = "attribute:value";//$NON-NLS-1$
	protected static final String attr_datatype = "attribute:datatype";//$NON-NLS-1$
	protected static final String attr_isEnumeration = "attribute:isEnumeration";//$NON-NLS-1$
	protected static final String attr_isMultiValued = "attribute:isMultiValued";//$NON-NLS-1$
	protected static final String attr_literalId = "attribute:literalId";//$NON-NLS-1$
	protected static final String attr_literalName = "attribute:literalName";//$NON-NLS-1$
	
	protected static final String path_linkType = "./linkType";//$NON-NLS-1$
	protected static final String path_moduleContext = "./moduleContext";//$NON-NLS-1$
	protected static final String path_moduleBinding = "./moduleContext/contextBinding";//$NON-NLS-1$
	protected static final String path_moduleUrl = "./moduleUrl";//$NON-NLS-1$
	protected static final String path_parentbinding = "./parentBindingUrl";//$NON-NLS-1$
	
	protected static final String path_section = "./section";//$NON-NLS-1$
	protected static final String path_bookOrder = "./bookOrder";//$NON-NLS-1$
	protected static final String path_isHeading = "./isHeading";//$NON-NLS-1$
	
	/**
	 * Context node for every lookup in this class. It is stored as given, and the constructor does
	 * not check it for null.
	 */
	Node artifactNode;
	public ReportResource (Node node){
		artifactNode = node;
	}
	
	/**
	 * @return the url from the reporting about element
	 */
	public String getUrl(){
		return getNodeValue(artifactNode,path_about);
	}
	
	/**
	 * @return the text from the title element
	 */
	public String getTitle(){
		return getNodeValue(artifactNode,path_title);
	}
	
	/**
	 * @return the text from the description element
	 */
	public String getDescription(){
		return getNodeValue(artifactNode,path_description);
	}
	
	/**
	 * @return the text from the identifier element
	 */
	public String getIdentifier(){
		return getNodeValue(artifactNode,path_identifier);
	}

	public String getFormat(){
		return getNodeValue(artifactNode,path_format);
	}
	/**
	 * @return the href from the reporting revisions element
	 */
	public String getRevisionsHref(){
		return getNodeValue(artifactNode,path_revisionsHref);
	}

	/**
	 * @return the href from the reporting comments element
	 */
	public String getCommentsHref(){
		return getNodeValue(artifactNode,path_commentsHref);
	}
	/**
	 *  @return the url from the reporting project about element
	 */
	public String getProjectUrl(){
		return getNodeValue(artifactNode,path_projectUrl);
	}
	
	/**
	 * @return the alternative rdf url 
	 */
	public String getProjectAltUrl(){
		return getNodeValue(artifactNode,path_projectAltUrl);
	}
	
	/**
	 * @return the url from the reporting requirement folder about element
	 */
	public String getFolder(){
		return getNodeValue(artifactNode,path_folder);
	}
	
	/**
	 * @return the xml string contents of the reporting requirement rich text element
	 */
	public String getRequirementRichText(){
		return getNodeAsString(artifactNode,path_requirementRichtext);
	}
	
	/**
	 * @return the xml string contents of the reporting primary text element
	 */
	public String getPrimaryText(){
		return getNodeAsString(artifactNode,path_primaryText);
	}
	
	/**
	 * @return the xml string contents of the reporting term rich text element
	 */
	public String getTermRichText(){
		return getNodeAsString(artifactNode,path_termRichtext);
	}
	
	/**
	 * @return a list of the reporting links
	 */
	public List<Link> getLinks(){	
		// Builds a fresh list with one Link per matched node, in the order findNodes returns them.
		// When nothing matches, the list is empty.
		NodeList nodes = XPathParser.findNodes(path_links,artifactNode);
		List <Link> links = new ArrayList<Link>();
		for (int i=0;i<nodes.getLength();i++){
			links.add(new Link(nodes.item(i)));
		}
		return links;
	}

	/**
	 * @return a list of the reporting module bindings
	 */
	public List<ContextBinding> getBindings(){	
		// Only contextBinding elements nested under moduleContext are collected, one
		// ContextBinding each. With no bindings the result is an empty list.
		NodeList nodes = XPathParser.findNodes(path_moduleBinding,artifactNode);
		List <ContextBinding> bindings = new ArrayList<ContextBinding>();
		for (int i=0;i<nodes.getLength();i++){
			bindings.add(new ContextBinding(nodes.item(i)));
		}
		return bindings;
	}

	/**
	 * @return returns Report Object type from the artifact node
	 */
	public ObjectType getObjectType(){
		// Only the first match is used. With no match, the DOM NodeList returns null from item(0),
		// so the ObjectType is built around null and no exception is thrown here.
		NodeList nodes = XPathParser.findNodes(path_objectType, this.artifactNode);

		return new ObjectType(nodes.item(0));
	}
}
