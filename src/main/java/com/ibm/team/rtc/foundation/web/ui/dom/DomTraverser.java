/*
 * Walks a DOM subtree depth-first, calling a visitor's enter method for each node before its
 * children and its leave method after them. _dispatch picks the pair of visitor methods that
 * matches the node's type and wraps them in a DomVisitorFunctionSet; _accept drives the recursion
 * with the results of those calls. An enter that returns false skips the node's children. A leave
 * that returns false stops the walk over that node's remaining siblings, though its ancestors
 * still get their leave calls. The same arg is passed unchanged to every call.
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
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSUtil;

public class DomTraverser extends DojoObject {

	/**
	 * The node the walk starts from; it is visited itself, not only its descendants.
	 */
	protected Node _root;

	public DomTraverser(Node root) {
		_root = root;
	}

	/**
	 * Nothing is returned, so any result must come from the visitor's own state or from arg.
	 */
	public void accept(DomVisitor visitor, Object arg) {
		_accept(this._root, visitor, arg);
	}
	
	@Overload
	public void accept(DomVisitor visitor) {
		// Without an argument, the visitor methods receive undefined as arg.
		accept(visitor, JSConstants.VOID);
	}

	/**
	 * Returns the leave result, which tells the parent's loop whether to go on to the next
	 * sibling; accept drops the root's result.
	 */
	protected boolean _accept(Node node, DomVisitor visitor, Object arg) {
		DomVisitorFunctionSet visitorFunctions = _dispatch(node, visitor);
		
		// Leave is called even when enter returns false, so every entered node gets a matching
		// leave.
		if (visitorFunctions.enterFunction.call(node, arg)) {
			// The next sibling is read before visiting, and a false result from a child stops its siblings
			Node nextSibling;
			// The visit happens in the loop's update step, after the body has saved nextSibling.
			// For children a, b and c, a leave of false on b ends the loop before c, and the
			// parent's leave still runs.
			for (Node child = node.firstChild; JSUtil.isTruthy(child); child = _accept(child, visitor, arg) ? nextSibling : null) {
				nextSibling = child.nextSibling;
			}
		}
		return visitorFunctions.leaveFunction.call(node, arg);
	}

	/**
	 * Builds fresh closures on every call, one pair per node visited; each casts the node to the
	 * type its switch case matched.
	 */
	protected DomVisitorFunctionSet _dispatch(Node node, final DomVisitor visitor) {
		// A missing or zero nodeType skips the switch and falls through to the default pair.
		if (JSUtil.isTruthy(node.nodeType)) {
			switch (node.nodeType) {
			case Node.ELEMENT_NODE:
				// Every case returns, so no case falls through to the next.
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterElementNode((Element)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveElementNode((Element)node, arg);
					}
				});
			// Attribute nodes are not children in the DOM tree, so this case is reached only when
			// an attribute is the root.
			case Node.ATTRIBUTE_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterAttrNode((Attr)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveAttrNode((Attr)node, arg);
					}
				});
			case Node.TEXT_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterTextNode((Text)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveTextNode((Text)node, arg);
					}
				});
			case Node.CDATA_SECTION_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterCdataSectionNode((CDATASection)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveCdataSectionNode((CDATASection)node, arg);
					}
				});
			case Node.ENTITY_REFERENCE_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterEntityReferenceNode(node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveEntityReferenceNode(node, arg);
					}
				});
			case Node.ENTITY_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterEntityNode(node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveEntityNode(node, arg);
					}
				});
			case Node.PROCESSING_INSTRUCTION_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterProcessingInstructionNode(node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveProcessingInstructionNode(node, arg);
					}
				});
			case Node.COMMENT_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterCommentNode((Comment)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveCommentNode((Comment)node, arg);
					}
				});
			case Node.DOCUMENT_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterDocumentNode((Document)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveDocumentNode((Document)node, arg);
					}
				});
			case Node.DOCUMENT_TYPE_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterDocumentTypeNode((DocumentType)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveDocumentTypeNode((DocumentType)node, arg);
					}
				});
			case Node.DOCUMENT_FRAGMENT_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterDocumentFragmentNode((DocumentFragment)node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveDocumentFragmentNode((DocumentFragment)node, arg);
					}
				});
			case Node.NOTATION_NODE:
				return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.enterNotationNode(node, arg);
					}
				}, new DomVisitor.IVisitorFunction() {
					@Override
					public boolean call(Node node, Object arg) {
						return visitor.leaveNotationNode(node, arg);
					}
				});
			}
		}
		// Also reached for nodeType values outside the listed cases; these go straight to
		// enterDefault and leaveDefault.
		return new DomVisitorFunctionSet(new DomVisitor.IVisitorFunction() {
			@Override
			public boolean call(Node node, Object arg) {
				return visitor.enterDefault(node, arg);
			}
		},new DomVisitor.IVisitorFunction() {
			@Override
			public boolean call(Node node, Object arg) {
				return visitor.leaveDefault(node, arg);
			}
		});
	}

}
