/*
 * Wraps one artifact element of a publish feed page and reads its fields with XPath expressions
 * evaluated relative to that element. Single-value getters pass one of the path constants to
 * getNodeValue or getNodeAsString, both inherited from ReportNode. List and map getters run
 * XPathParser.findNodes and wrap each match in Link, Participant, ReviewArtifact or
 * ContextBinding. The type checks read the format value: "Collection" and "Module" name those two
 * kinds, and an artifact of any other format with exactly one module context binding counts as a
 * binding.
 */
package com.ibm.rdm.client.api.tests.publish;

import com.ibm.rdm.fronting.server.common.util.XPathParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A wrapper class to read the data in the DOM
 * This allows for reuse of xpath expressions
 *
 */
public class ReportResource extends ReportNode{

	/**
	 * Every path starting with "./" is evaluated against the wrapped artifact node rather than the
	 * document root, so the same constants work for any artifact on a page.
	 */
	protected static final String path_requirementRichtext = "./content/text/richTextBody/div";
	protected static final String path_primaryText = "./primaryText";
	protected static final String path_termRichtext = "./content/term/richTextBody";
	protected static final String path_about = "./about";
	protected static final String path_title = "./title";
	protected static final String path_description = "./description";
	protected static final String path_identifier = "./identifier";
	protected static final String path_format = "./format";
	protected static final String path_revisionsHref = "./revisions/href";
	protected static final String path_commentsHref = "./comments/href";
	protected static final String path_projectUrl = "./location/project/about";
	protected static final String path_projectAltUrl = "./location/project/alternative";
	protected static final String path_folder = "./location/folder/about";
	protected static final String path_alternative = "./alternative"; // Not
																		// currently
																		// used?
	protected static final String path_versionLabel = "./versionLabel";

	/**
	 * The trailing "*" matches every child element of links, whatever its name, so this picks up
	 * more than the Link-only path on the next line.
	 */
	protected static final String path_links = "./traceability/links/*";
	protected static final String path_collection_links = "./traceability/links/Link";
	protected static final String path_relation = "./relation";
	
	protected static final String path_content = "./content";
	protected static final String path_artifactFormat = "./artifactFormat";
	
	//Object Type
	protected static final String path_objectType = "./collaboration/attributes/objectType";
	protected static final String attr_objectTypeItemId = "attribute:itemId";
	protected static final String attr_objectTypeName = "attribute:name";
	protected static final String attr_objectTypeProjectAreaItemId = "attribute:projectAreaItemId";
	protected static final String attr_objectTypeProjectAreaName = "attribute:projectAreaName";

	//Custom attributes
	protected static final String path_objectTypeCustomAttributes = "./customAttribute";
	protected static final String attr_itemId = "attribute:itemId";
	protected static final String attr_name = "attribute:name";
	protected static final String attr_value = "attribute:value";
	protected static final String attr_datatype = "attribute:datatype";
	protected static final String attr_isEnumeration = "attribute:isEnumeration";
	protected static final String attr_isMultiValued = "attribute:isMultiValued";
	protected static final String attr_literalId = "attribute:literalId";
	protected static final String attr_literalName = "attribute:literalName";
	
	protected static final String path_linkType  = "./linkType";

	
	protected static final String path_moduleContext = "./moduleContext";
	protected static final String path_moduleBinding = "./moduleContext/contextBinding";
	protected static final String path_core = "./core";
	protected static final String path_moduleUrl = "./moduleUrl";
	
	protected static final String path_parentbinding = "./parentBindingUrl";
	protected static final String path_section = "./section";
	protected static final String path_bookOrder = "./bookOrder";
	protected static final String path_isHeading = "./isHeading";
	

	
	// Review-specific elements
	protected static final String path_reviewFormal = "./aggregatedContent/formal";
	protected static final String path_reviewDueDate = "./aggregatedContent/dueDate";
	protected static final String path_reviewStartDate = "./aggregatedContent/startDate";
	protected static final String path_reviewState = "./aggregatedContent/state";
	protected static final String path_reviewParticipants = "./aggregatedContent/reviewParticipants/*";
	protected static final String path_reviewArtifacts = "./aggregatedContent/reviewArtifacts/*";
	protected static final String path_reviewComments = "./aggregatedContent/reviewComments/*";
	protected static final String path_reviewParticipantName = "./name";
	protected static final String path_reviewParticipantUrl = "rrm:about"; // Not prefixed
																			// when used
																			// by itself
	protected static final String path_reviewParticipantRole = "./reviewRole";
	protected static final String path_reviewParticipantNotStarted = "./artifactsNotStarted";
	protected static final String path_reviewParticipantApproved = "./artifactsApproved";
	protected static final String path_reviewParticipantDisapproved = "./artifactsDisapproved";
	protected static final String path_reviewParticipantAbstained = "./artifactsAbstained";
	protected static final String path_reviewParticipantReviewed = "./artifactsReviewed";
	protected static final String path_reviewArtifactName = "./name";
	protected static final String path_reviewArtifactStatus = "./status";

	
	/**
	 * The artifact element that all paths are evaluated against. It is set by the constructor and
	 * not checked for null.
	 */
	Node artifactNode;
	
	public ReportResource(Node node){
		this.artifactNode = node;
	}
	
	/**
	 * @return The artifact's url
	 */
	public String getUrl(){
		// PublishSchemasTest uses this URL to look up revisions, to find the core of a binding and
		// to fetch collection members and module artifacts.
		return getNodeValue(artifactNode, path_about);
	}

	/**
	 * @return The artifact's title
	 */
	public String getTitle(){
		return getNodeValue(artifactNode, path_title);
	}

	public String getDescription(){
		return getNodeValue(artifactNode, path_description);
	}
	
	public String getIdentifier(){
		return getNodeValue(artifactNode, path_identifier);
	}
	
	public String getFormat(){
		return getNodeValue(artifactNode, path_format);
	}
	
	public String getVersionLabel() {
		return getNodeValue(artifactNode, path_versionLabel);
	}
	
	public String getRevisionsHref(){
		return getNodeValue(artifactNode, path_revisionsHref);
	}
	
	public String getCommentsHref(){
		return getNodeValue(artifactNode, path_commentsHref);
	}
	
	public String getProjectUrl(){
		return getNodeValue(artifactNode, path_projectUrl);
	}
	
	public String getProjectAltUrl(){
		return getNodeValue(artifactNode, path_projectAltUrl);
	}
	
	public String getFolder(){
		return getNodeValue(artifactNode, path_folder);
	}
	
	public String getRequirementRichText(){
		// Rich text paths are read with getNodeAsString instead of getNodeValue, like the primary
		// text and term body below; the other single-value getters use getNodeValue.
		return getNodeAsString(artifactNode, path_requirementRichtext);
	}
	
	public String getPrimaryText(){
		return getNodeAsString(artifactNode, path_primaryText);
	}
	
	/**
	 * 
	 * @return RD includes the entire term richtext node and not just the rich text content
	 */
	public String getTermRichText(){
		return getNodeAsString(artifactNode, path_termRichtext);
	}
	
	public List<Link> getLinks(){
		// Returns an empty list when the artifact has no links element. Order follows the document
		// order of the matched nodes.
		NodeList nodes = XPathParser.findNodes(path_links, artifactNode);
		List<Link>links = new ArrayList<Link>();
		for(int i = 0; i<nodes.getLength(); i++){
			links.add(new Link(nodes.item(i)));
		}
		return links;
	}
	
	public List<Participant> getParticipants(){
		NodeList nodes = XPathParser.findNodes(path_reviewParticipants, artifactNode);
		List<Participant>participants = new ArrayList<Participant>();
		for(int i = 0; i<nodes.getLength(); i++){
			participants.add(new Participant(nodes.item(i)));
		}
		return participants;
	}
	
	public List<ReviewArtifact> getReviewArtifacts(){
		NodeList nodes = XPathParser.findNodes(path_reviewArtifacts, artifactNode);
		List<ReviewArtifact>artifacts = new ArrayList<ReviewArtifact>();
		for(int i = 0; i<nodes.getLength(); i++){
			artifacts.add(new ReviewArtifact(nodes.item(i)));
		}
		return artifacts;
	}
	

	
	/**
	 * By convention, the childbindings in the collection have a linktype of ''
	 * @return the links in the collection if the resource is a collection 
	 * with the member artifact URI as the map key, or an empty map if the links are not found
	 */
	public Map<String, Link>getCollectionMembersAsLinks(){
		// Only Link elements whose type is null or empty, according to
		// PublishFixture.isNullOrEmpty, are kept, keyed by their relation. Two such links with the
		// same relation leave only the later one in the map.
		NodeList nodes = XPathParser.findNodes(path_collection_links, artifactNode);
		Map<String, Link>links = new HashMap<String, Link>();
		for(int i = 0; i<nodes.getLength(); i++){
			Link link = new Link(nodes.item(i));
			if(PublishFixture.isNullOrEmpty(link.getType())){
				links.put(link.getRelation(), link);
			}
		}
		return links;
	}
	
	/**
	 * 
	 * @return Contextbindings in the contextBindings element if the resource is a module, an empty list if no bindings were found
	 */
	public List<ContextBinding>getBindings(){
		// Uses the same binding path that isBinding counts. An artifact with no contextBinding
		// elements gives an empty list.
		NodeList nodes = XPathParser.findNodes(path_moduleBinding, artifactNode);
		List<ContextBinding>bindings = new ArrayList<ContextBinding>();
		for(int i = 0; i<nodes.getLength(); i++){
			bindings.add(new ContextBinding(nodes.item(i)));
		}
		return bindings;
	}
	
	public boolean isBinding(){

		// Collections and modules are never bindings, even if they contain contextBinding
		// elements. Any other format counts only with exactly one binding: zero or two bindings
		// both give false.
		String format = getFormat();
		if("Collection".equals(format)){
			return false;
		}
		if("Module".equals(format)){
			return false;
		}
		NodeList nodes = XPathParser.findNodes(path_moduleBinding, artifactNode);
		if(nodes.getLength() == 1){// single binding
			return true;
		}
		return false;
		
	}
	
	public boolean isCollection(){
		// The comparison is written as "Collection".equals(format), so a null format returns false
		// instead of throwing.
		String format = getFormat();
		if("Collection".equals(format)){
			return true;
		}
		return false;
		
	}
	
	public boolean isModule(){
		String format = getFormat();
		if("Module".equals(format)){
			return true;
		}
		return false;
		
	}
	
	public ObjectType getObjectType(){
		// Only the first match is wrapped. With no match, item(0) returns null, so ObjectType is
		// built around a null node.
		NodeList nodes = XPathParser.findNodes(path_objectType, artifactNode);
		return new ObjectType(nodes.item(0));
	}
	
	
	// Review-specific functions
	
	public boolean isReviewFormal() {
		String value = getNodeValue(artifactNode, path_reviewFormal);
		// parseBoolean returns true only for "true" in any letter case. A null value or any other
		// text yields false, so a missing formal element reads as not formal.
		return Boolean.parseBoolean(value);
	}
	
	public String getReviewState() {
		return getNodeValue(artifactNode, path_reviewState);
	}
	
	public String getReviewStartDate() {
		return getNodeValue(artifactNode, path_reviewStartDate);
	}
	
}
