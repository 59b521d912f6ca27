/*
 * Base visitor for DomTraverser, with one enter and one leave method per DOM node type. Each of
 * these only delegates to enterDefault or leaveDefault, and both defaults return true. A subclass
 * can override the defaults to handle every type alike, or override one typed method for one kind
 * of node; left as is, the traversal visits the whole tree.
 */
package com.ibm.team.rtc.foundation.web.ui.dom;

import com.ibm.jdojo.dom.Attr;
import com.ibm.jdojo.dom.CDATASection;
import com.ibm.jdojo.dom.Comment;
import com.ibm.jdojo.dom.Document;
import com.ibm.jdojo.dom.DocumentFragment;
import com.ibm.jdojo.dom.DocumentType;
import com.ibm.jdojo.dom.Element;
import com.ibm.jdojo.dom.Node;
import com.ibm.jdojo.dom.Text;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.IJSFunction;

public class DomVisitor extends DojoObject {

	/**
	 * Returning false here skips the children of every node type whose own enter method is not
	 * overridden.
	 */
	public boolean enterDefault(Node node, Object arg) {
		return true;
	}
	
	/**
	 * Returning false here stops the walk over the remaining siblings of any node whose leave
	 * method is not overridden.
	 */
	public boolean leaveDefault(Node node, Object arg) {
		return true;
	}

	public boolean enterElementNode(Element node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterAttrNode(Attr node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterTextNode(Text node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterCdataSectionNode(CDATASection node, Object arg) {
		return enterDefault(node, arg);
	}

	/**
	 * Entity, entity reference, processing instruction and notation nodes are passed as plain
	 * Node, since no narrower type is used for them.
	 */
	public boolean enterEntityReferenceNode(Node node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterEntityNode(Node node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterProcessingInstructionNode(Node node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterCommentNode(Comment node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterDocumentNode(Document node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterDocumentTypeNode(DocumentType node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterDocumentFragmentNode(DocumentFragment node, Object arg) {
		return enterDefault(node, arg);
	}

	public boolean enterNotationNode(Node node, Object arg) {
		return enterDefault(node, arg);
	}
	
	public boolean leaveElementNode(Element node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveAttrNode(Attr node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveTextNode(Text node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveCdataSectionNode(CDATASection node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveEntityReferenceNode(Node node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveEntityNode(Node node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveProcessingInstructionNode(Node node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveCommentNode(Comment node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveDocumentNode(Document node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveDocumentTypeNode(DocumentType node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveDocumentFragmentNode(DocumentFragment node, Object arg) {
		return leaveDefault(node, arg);
	}

	public boolean leaveNotationNode(Node node, Object arg) {
		return leaveDefault(node, arg);
	}
	
	/**
	 * Signature of the closures DomTraverser wraps around these methods: given a node and the
	 * walk's arg, it returns whether to continue.
	 */
	public static interface IVisitorFunction extends IJSFunction {
		boolean call(Node node, Object arg);
	}
}
