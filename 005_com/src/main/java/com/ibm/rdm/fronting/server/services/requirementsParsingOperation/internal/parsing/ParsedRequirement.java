/*
 * Holds one node of a parsed requirements tree: an XHTML content fragment, a type URI, source
 * data, ordered children and a link back to the parent. While the parser runs, a node records a
 * DOM Range that starts before a block of the source document. setEndBefore or setEndAfter closes
 * that range, and extract moves the covered nodes into content. After that the node has no range,
 * so it forwards those calls to its last child. The root keeps the extracted comment element, and
 * any node reaches it through getCommentList. handleEmptyRequirementsAndExcluded prunes the
 * finished tree, and the Externalizable methods carry content as an XHTML string that getContent
 * parses back on first access.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing;

import com.google.common.collect.Lists;
import com.ibm.rdm.fronting.server.common.XmlNamespaces;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;

public final class ParsedRequirement implements Externalizable{
	
	private static final long serialVersionUID = 1L;

	private String title;
	
	private Node content;
	
	/**
	 * Kept in document order; the parser appends to this list directly through getChildren(), so
	 * the returned list is the live one.
	 */
	private List<ParsedRequirement> children = new ArrayList<ParsedRequirement>();
	
	/**
	 * Open range into the source document while the node is being built; it is null on the root
	 * and after extract.
	 */
	private Range range;
	
	private ParsedRequirement parent;
	
	private String typeURI;
	private String src;
	
	/**
	 * Becomes null when the start node carries no such user data; getIsEmbeddedArtifact treats
	 * null as false.
	 */
	private Boolean isEmbeddedArtifact = Boolean.FALSE;
	
	/**
	 * Set on the root by the parser; getCommentList reads it from the topmost ancestor.
	 */
	private Element comments = null;
	
	private transient ParserConfiguration.KeywordConfig keyword;
	
	private transient ParserConfiguration.DelimiterConfig dc;

	/**
	 * Transient and checked before comments, so a list set here takes priority over the stored
	 * comment element.
	 */
	private transient List<Element> commentListTmp;
	
	/**
	 * Set once getContent has rebuilt content from domString.
	 */
	private transient boolean inPersistStage = false;
	
	private String srcName;
	
	/**
	 * True after readExternal, meaning content has not yet been rebuilt from domString.
	 */
	private boolean isSerialized = false;
	
	private String domString;
	
	/**
	 * Used for the tree root and by deserialization, which needs a public no-arg constructor.
	 * content starts as an empty XHTML div element; readExternal relies on its owner document to
	 * adopt comments. If document creation throws, content stays null.
	 */
	public ParsedRequirement() {
		Node fragment;
		try {			
			Document domDocument = XMLUtil.createDocument("http://www.w3.org/1999/xhtml", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			fragment = domDocument.getDocumentElement();

			content = fragment;		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only opens the range: its end stays unset until the parser calls setEndBefore or
	 * setEndAfter, and content stays null until extract. The src and isEmbeddedArtifact values
	 * come from user data attached to the start node.
	 */
	public ParsedRequirement(ParsedRequirement parent, Node start) {
		
		this.parent = parent;
		
		if(start!=null) {
			range = ((DocumentRange)start.getOwnerDocument()).createRange();
			range.setStartBefore(start);
			src = (String) start.getUserData("src"); //$NON-NLS-1$
			isEmbeddedArtifact = (Boolean) start.getUserData("isEmbeddedArtifact"); //$NON-NLS-1$
		}
		
	}
	
	/**
	 * Builds content from a detached node: c is adopted into a new XHTML document under a wrapper
	 * div. The wrapper's children are then extracted, so content ends up as a DocumentFragment
	 * rather than the div.
	 */
	public ParsedRequirement(Node c) {
		try {
			Document domDocument = XMLUtil.createDocument("http://www.w3.org/1999/xhtml", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			content = domDocument.getDocumentElement();
			// a fragment wrapping a single div contributes only the div's children
			if (c.getNodeType() == Node.DOCUMENT_FRAGMENT_NODE && c.getFirstChild() == c.getLastChild()
					&& "div".equals(c.getFirstChild().getNodeName())) { //$NON-NLS-1$
				Range r = ((DocumentRange) c.getOwnerDocument()).createRange();
				r.setStartBefore(c.getFirstChild().getFirstChild());
				r.setEndAfter(c.getFirstChild().getLastChild());
				content.appendChild(domDocument.adoptNode(r.cloneContents()));
			} else {
				content.appendChild(domDocument.adoptNode(c));
			}
			// Extracting from first to last child of the wrapper leaves the div empty and makes
			// content a fragment holding the nodes themselves.
			Range r = ((DocumentRange) content.getOwnerDocument()).createRange();
			r.setStartBefore(content.getFirstChild());
			r.setEndAfter(content.getLastChild());
			content = r.extractContents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads fields in exactly the order writeExternal writes them. Content text is only kept in
	 * domString; getContent parses it later. The comments are adopted into the document of the
	 * empty div made by the no-arg constructor.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		
		src = (String) input.readObject();
		isEmbeddedArtifact =  (Boolean) input.readObject();
		parent = (ParsedRequirement) input.readObject();
		children = (List<ParsedRequirement>) input.readObject();
		typeURI = (String) input.readObject();
		isSerialized = (boolean) input.readBoolean();
		int num = input.readInt();
		if (num > 0) {
			domString = (String) input.readObject();
		}
		
		String comentsString = (String) input.readObject();
		
		if (comentsString != null) {
			comments = XMLUtil.parse(new StringReader(comentsString),true).getDocumentElement();
			// writeExternal wraps the comment element in a div, so the first child of the parsed
			// root is the original comment element.
			comments = (Element) comments.getOwnerDocument().getDocumentElement().getFirstChild();
			content.getOwnerDocument().adoptNode(comments);
		}
		
		srcName = (String) input.readObject();
	}
	
	/**
	 * Writes parent and children too, so serializing any node writes every node reachable through
	 * those links. Range, title and the transient fields are not written.
	 */
	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		
		output.writeObject(src);
		output.writeObject(isEmbeddedArtifact);
		output.writeObject(parent);
		output.writeObject(children);
		output.writeObject(typeURI);
		// Always true, so the reading side defers parsing the content string until getContent.
		output.writeBoolean(true);
		
		// The int is a presence flag: 1 is followed by the content string, 0 means nothing
		// follows.
		if(content != null && content.getChildNodes().getLength() != 0) {
			output.writeInt(1);
			Node root = content.getOwnerDocument().createElementNS("http://www.w3.org/1999/xhtml", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			// A deep clone is serialized, so content itself is not moved into the wrapper div.
			root.appendChild(content.cloneNode(true));
			String domString = XMLUtil.serializeXHTML(root); 
			output.writeObject(domString);
		} else {
			output.writeInt(0);
		}
		
		
		if (comments == null) {
			output.writeObject(null);
		} else {
			Node root = content.getOwnerDocument().createElementNS("http://www.w3.org/1999/xhtml", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			// Moves comments into content's owner document before cloning, so the clone can be
			// appended to the new div.
			root.getOwnerDocument().adoptNode(comments);
			root.appendChild(comments.cloneNode(true));
			String contentString = XMLUtil.serializeXHTML(root);
			output.writeObject(contentString);
		}
		
		output.writeObject(srcName);
		
	}
	
	public void setParent(ParsedRequirement parent) {
		this.parent =parent;
	}
	
	public String getSrc() {
		return src;	
	}
	
	public boolean getIsEmbeddedArtifact() {
		return Boolean.TRUE.equals(isEmbeddedArtifact);	
	}
	
	
	public void setType(String typeURI) {
		this.typeURI = typeURI;
	}
	
	public String getType() {
		return typeURI;
	}
	
	
	public ParsedRequirement getParent() {
		return parent;
	}

	/**
	 * A node with no range (the root, or one already extracted) passes the end to its newest
	 * child. This lets the parser close the latest body block without tracking which node owns the
	 * open range.
	 */
	public void setEndBefore(Node end) {
		if(range==null) {
			if(!children.isEmpty())
				children.get(children.size()-1).setEndBefore(end);
			
		} else {
			range.setEndBefore(end);
		}
	}

	public void setEndAfter(Node end) {
		if(range==null) {
			if(!children.isEmpty())
				children.get(children.size()-1).setEndAfter(end);
		} else
			range.setEndAfter(end);
	}

	private Range getRange() {
		return range;
	}

	/**
	 * Same forwarding as setEndBefore when there is no range. Otherwise the covered nodes are
	 * removed from the source document into a fragment adopted by a fresh document. The range is
	 * then cleared, so later end or extract calls go to the last child.
	 */
	public void extract() {
		if (range==null) {
			if(!children.isEmpty()) {
				children.get(children.size()-1).extract();
			}
		} else {
			
			Document domDocument = XMLUtil.createDocument("http://www.w3.org/1999/xhtml", "div"); //$NON-NLS-1$ //$NON-NLS-2$
			
			content = domDocument.adoptNode(getRange().extractContents());
			
			range = null;
		}
	}
	
	/**
	 * Check if this requirement is empty. Empty means the content of the requirement does not have any text and does not have comments against it.
	 */
	public boolean isEmpty() {
		
		if((content.getTextContent() != null && content.getTextContent().trim().replace("\u00a0", "").length() == 0)  //$NON-NLS-1$//$NON-NLS-2$
				&& !anElementHasAComment(content))
			return true;
		
		return false;
	}

	private boolean anElementHasAComment(Node content) {
		// Every element with an id attribute is checked against the comment list through its id.
		List<Element> contentElements = XPathParser.findNodesAsList("//*[@id]", content, XPathParser.RRCXMLNamespace.RRC);
		
		for (Element currentElement : contentElements) {
			String currentElementID = currentElement.getAttribute("id"); //$NON-NLS-1$
			Collection<Element> commentForRichTextId = getCommentForRichTextId(currentElementID);
			if (commentForRichTextId != null && commentForRichTextId.size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * Removes empty ParsedRequirements from the tree.
	 * - This method also removes a child excluded ParsedRequirement and replaces it with its children
	 * 
	 * @param currentParsedRequirement
	 * @param replaceEmptyParentWithChildren
	 * @param isRecursive
	 */
	public static void handleEmptyRequirementsAndExcluded(ParsedRequirement currentParsedRequirement, boolean replaceEmptyParentWithChildren, boolean isRecursive, ParserConfiguration config) {
		/*
		 * Go through all the elements in the tree in a depth first search fashion to find the empty parsedRequirements.
		 * Elements in the tree can have more than one child. All children need to checked too.
		 */
		if (isRecursive) {
			// Iterates over a snapshot because pruning a child splices or removes entries in this
			// node's live children list.
			final Object[] currentChildRequirementsArray = currentParsedRequirement.getChildren().toArray();
			for (int i = 0; i < currentChildRequirementsArray.length; i++) {
				final ParsedRequirement currentChildRequirement = (ParsedRequirement) currentChildRequirementsArray[i];
				handleEmptyRequirementsAndExcluded(currentChildRequirement,  replaceEmptyParentWithChildren, isRecursive, config);
			}
		}

		/* 
		 * The current ParsedRequirement is empty so check if it has children or not. If it does not have children then we should remove it, 
		 * otherwise it should be replaced with its children
		 */
		if (currentParsedRequirement != null && currentParsedRequirement.isEmpty() && !"http://www.ibm.com/xmlns/rdm/types#EXCLUDE".equals(currentParsedRequirement.getType())) { //$NON-NLS-1$
			final ParsedRequirement parentRequirement = currentParsedRequirement.getParent();
			if (parentRequirement != null) {
				if (replaceEmptyParentWithChildren && currentParsedRequirement.getChildren().size() > 0) {
					/*
					 * At this point, the empty parent has atleast one child, so we want to replace the parent with its child.
					 */
					/* First get the current child's position in the parent's children list. */
					int childPosition = parentRequirement.removeChild(currentParsedRequirement);

					final List<ParsedRequirement> parentsChildrenReqs = parentRequirement.getChildren();
					
					currentParsedRequirement.setContent(null);
					List<ParsedRequirement> children = currentParsedRequirement.getChildren();
					for (ParsedRequirement currentRequirement : children) {
						currentRequirement.setParent(parentRequirement);
						// Children are inserted where the removed node stood. Example: parent
						// children [X, E, Y], E has [a, b]; E's index is 1, so the result is [X,
						// a, b, Y].
						parentsChildrenReqs.add(childPosition, currentRequirement);
						childPosition++;
					}
				}
				else if (currentParsedRequirement.getChildren().size() == 0) {
					/* Remove this childless element as it is empty. */
					parentRequirement.removeChild(currentParsedRequirement);
				}
			}
		}
		else if (currentParsedRequirement!=null && "http://www.ibm.com/xmlns/rdm/types#EXCLUDE".equals(currentParsedRequirement.getType())) { //$NON-NLS-1$
			ParsedRequirement parentRequirement = currentParsedRequirement.getParent();
			if(parentRequirement!=null) {
				if(currentParsedRequirement.getChildren().size() > 0) {
					
					/* First get the current child's position in the parent's children list. */
					int childPosition = parentRequirement.removeChild(currentParsedRequirement);

					final List<ParsedRequirement> parentsChildrenReqs = parentRequirement.getChildren();
					
					currentParsedRequirement.setContent(null);
					List<ParsedRequirement> children = currentParsedRequirement.getChildren();
					for (ParsedRequirement currentRequirement : children) {
						currentRequirement.setParent(parentRequirement);
						parentsChildrenReqs.add(childPosition, currentRequirement);
						childPosition++;
					}
				} else if (currentParsedRequirement.getChildren().size() == 0) {
					/* Remove this childless element as it is excluded. */
					parentRequirement.removeChild(currentParsedRequirement);
				}
			}
		}
	}

	/**
	 * Pre-order walk: children are pushed to the front of the work list. Example: A with children
	 * B and C, B with child D, gives A, B, D, C.
	 */
	public static List<ParsedRequirement> getDocumentOrderOfParsedRequirements(Collection<ParsedRequirement> reqs) {
		final List<ParsedRequirement> inOrder = Lists.newArrayList();
		
		List<ParsedRequirement> req = Lists.newLinkedList(reqs);
		
		while (!req.isEmpty()) {
			ParsedRequirement r = req.remove(0);
			inOrder.add(r);
			req.addAll(0, r.getChildren());
		}
		
		return inOrder;
	}
	
	public List<ParsedRequirement> getChildren() {
		
		return getChildren(false);
	}
	
	/**
	 * Deep mode is breadth-first and excludes this node. Example: from A above it returns B, C, D.
	 * Non-deep mode returns the live children list.
	 */
	public List<ParsedRequirement> getChildren(boolean deep) {
		if(deep == true ) {
			ArrayList<ParsedRequirement> all = new ArrayList<ParsedRequirement>();
			ArrayList<ParsedRequirement> tmp = new ArrayList<ParsedRequirement>(getChildren());
			while(!tmp.isEmpty()) {
				ParsedRequirement r = tmp.remove(0);
				all.add(r);
				tmp.addAll(r.getChildren());
			}
			return all;
		}
		return children;
	}

	/**
	 * Returns the removed child's index so callers can insert replacements at the same position;
	 * the removed child loses its parent link.
	 */
	public int removeChild(ParsedRequirement child) {
		int i = children.indexOf(child);
		final ParsedRequirement c = children.remove(i);
		if (c != null) {
			c.setParent(null);
		}

		return i;
	}

	public void addChild(int index, ParsedRequirement child) {
		child.setParent(this);
		children.add(index, child);
	}

	public void addAllChildren(int index, List<ParsedRequirement> newChildren) {
		for (ParsedRequirement c : newChildren) {
			c.setParent(this);
		}
		children.addAll(index, newChildren);
	}
	
	/**
	 * The deep count sums embedded images over descendants only; this node's own content is not
	 * included.
	 */
	public int getImages(boolean deep) {
		if(deep == true ) {
			int images=0;
			List<ParsedRequirement> reqs = getChildren(deep);
			for (Iterator<ParsedRequirement> iterator = reqs.iterator(); iterator
					.hasNext();) {
				ParsedRequirement r = iterator.next();
				images+=r.getImages(false);
			}
			return images;			
		}
		return XPathParser.findNodes("//xhtml:embeddedImage", getContent()).getLength(); //$NON-NLS-1$
	}
	
	/**
	 * After deserialization the first call parses domString and drops the string. It returns the
	 * wrapper div written by writeExternal, not the original fragment.
	 */
	public Node getContent() {
		if(isSerialized == true) {
			Document doc = XMLUtil.parse(new StringReader(domString), true);
			domString = null;
			content = doc.getDocumentElement();
			isSerialized = false;
			inPersistStage = true;
			return content;
		}
		return content;
	}
	
	
	private static final List<String> xhtmlHeadingNodeList = Arrays.asList("h1", "h2", "h3", "h4", "h5", "h6"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	
	//h7-h9 are special tags that are converted from their parent equivalent css
	private static final List<String> fakexhtmlHeadingNodeList = Arrays.asList("h7", "h8", "h9"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	
	
	/**
	 * 
	 * @return true if this requirement's content is a heading node.
	 */
	
	public boolean isContentNodeAHeading(boolean isParsingToModule){
		
		// True only when content has exactly one child, and that child is an XHTML-namespace
		// element named h1 to h6, or h7 to h9 when parsing to a module.
		final Node content = getContent();
		Node firstChild = content.getFirstChild();
		int numberChildren = content.getChildNodes().getLength();
		
		if(firstChild.getNodeType() == Node.ELEMENT_NODE && numberChildren == 1 && 
				(xhtmlHeadingNodeList.contains(firstChild.getNodeName()) || (isParsingToModule && fakexhtmlHeadingNodeList.contains(firstChild.getNodeName()))) 
				&& XmlNamespaces.XHTML.getURL().equals(firstChild.getNamespaceURI()) ){
			return true;
		}
		return false;
		
	}
	
	public String getTitle() {
		return title;
	}

	public void setComments(Element comments) {
		this.comments = comments;		
	}
	
	/**
	 * used to read/store comments already extracted from document before roots created 
	 */
	public void setCommentsListTmp(List<Element> elements) {
		this.commentListTmp = elements;
	}
	
	/**
	 * return all comments associated with this requirement
	 */
	public List<Element> getCommentList() {
		// raw comment list set
		if(commentListTmp!=null) {
			return commentListTmp;			
		}
		// access to document
		if(getParent()==null) {
			if(comments == null) {
				return Collections.emptyList();
			}
			return XPathParser.nodeListToList(XPathParser.findNodes("//xhtml:comment",comments)); //$NON-NLS-1$
		}
		// access via the root requirement
		ParsedRequirement parent= getParent();
		// Climbs to the topmost ancestor, the root, which holds the tree's comments.
		while(parent!=null) {
			ParsedRequirement p = parent.getParent();
			if(p==null) {
				break;
			}
			parent = p;
		}
		
		if(parent.commentListTmp!=null) {
			return parent.commentListTmp;
		}
		
		if(parent.comments == null) {
			return Collections.emptyList();
		}
		return XPathParser.nodeListToList(XPathParser.findNodes("//xhtml:comment",parent.comments)); //$NON-NLS-1$
	}
	
	/**
	 * return the comments that match the id attribute of the root node of the rich text component
	 * uses forRichTextId attribute and containerId attribute in comment
	 */
	
	public Collection<Element> getCommentForRichTextId(String richTextId) {
		Collection<Element> rElements = new ArrayList<Element>();  
		// A null id yields null rather than an empty collection; anElementHasAComment checks for
		// both.
		if(richTextId==null) {
			return null;
		}

		Collection<Element> elements = getCommentList();

		for (Element element : elements) {

			// A comment is taken when either forRichTextId or containerId matches, and it is added
			// once even if both match.
			if(richTextId.equals(element.getAttribute("forRichTextId"))) { //$NON-NLS-1$
				rElements.add(element);				
			}else if(richTextId.equals(element.getAttribute("containerId"))) { //$NON-NLS-1$
				rElements.add(element);
			}

		}
		return rElements;
	}

	/**
	 * Prefers extracted content; before extraction it serializes a clone of the range so the
	 * source document is left intact.
	 */
	@Override
	public String toString() {
		if(content != null) {
			return XMLUtil.serializeXHTML(content);
		} else if(range != null) {
			return XMLUtil.serializeXHTML(range.cloneContents());
		}
		return "empty";
	}
	
	
	public void setKeywordConfig(ParserConfiguration.KeywordConfig keyword) {
		this.keyword = keyword;
		
	}
	
	public void setDelimeterConfig(ParserConfiguration.DelimiterConfig dc) {
		this.dc=dc;
	}
	
	public ParserConfiguration.KeywordConfig getKeywordConfig() {
		return keyword;
	}
	
	public ParserConfiguration.DelimiterConfig getDelimeterConfig() {
		return dc;
	}
	
	public String getSourceName() {
		return srcName;
	}
	
	public void setSourceName(String name) {
		srcName = name;
	}

	/**
	 * Set to null when a node is spliced out of the tree, and to a placeholder heading for
	 * intermediate levels created by the parser.
	 */
	public void setContent(Node c) {
		this.content = c;
		
	}

}
