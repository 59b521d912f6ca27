/*
 * Turns an XHTML DOM into a tree of ParsedRequirement nodes driven by heading levels. parse strips
 * out the comments, unwraps footer, header and section elements, and creates a root holding the
 * comments. It then walks the block-level siblings under the document element with processSection.
 * Each heading opens a node nested by its level, and each other block becomes a child of the
 * current heading. Every node's range is ended at the next block and extracted before the next
 * node is opened.
 */
package com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing;

import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.RichTextModel;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.RTFOutlineNumberingHelper;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.ParserConfiguration;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;
import org.w3c.dom.traversal.TreeWalker;

public class RequirementsParser {

	/**
	 * Non-block siblings are skipped, so they stay inside the range of the preceding requirement.
	 */
	private static Node advanceToNextBlockTag(Node node, boolean isParsingToModule) {
		Node current = node.getNextSibling();
		while(current!=null) {
			if(isBlock(current, isParsingToModule)) {
				return current;						
			}
			current = current.getNextSibling();
		}		
		return null;
	}
	

	/**
	 * Advances to the next comment whose text starts with "Section", steps one node further, and
	 * returns that node's first child, or null when none is found.
	 */
	private static Node advanceToNextSection(TreeWalker walker) {
		Node current = walker.nextNode();
		while(current!=null) {
			if(isSectionStart(current)) {
				walker.nextNode();
				current = walker.firstChild();
				return current;
			}
			current = walker.nextNode();
		}		
		return null;
	}
	
	
	private static boolean isSectionStart(Node current) {
		if(current.getNodeType() == Node.COMMENT_NODE) {
			// a comment starting with "Section" marks the start of a section
			String c = current.getTextContent();
			if(c!=null && c.startsWith("Section")) { //$NON-NLS-1$
				return true;
			}	
		}			
		return false;		
	}
	
	private static List<String> blocktags = Arrays.asList(new String[]{"p", "div", "h1","h2","h3","h4","h5","h6","blockquote","pre","br","hr","table","ul","ol"});
	//h7-h9 are special tags that are converted from their parent equivalent css
	private static List<String> wordSpecialBlockTags = Arrays.asList("h7","h8","h9");

	//also recognize special word header tags when parsing to module
	public static boolean isBlock(Node n, boolean isParsingToModule) {
		if(isParsingToModule) {
			if(blocktags.contains(n.getNodeName())||wordSpecialBlockTags.contains(n.getNodeName()))
				return true;
			else return false;
		}
		return blocktags.contains(n.getNodeName());
	}
	
	
	
	
	/**
	 * Any exception is rethrown wrapped in a RuntimeException.
	 */
	@SuppressWarnings("unchecked")
	public static ParsedRequirement parse(Node document, ParserConfiguration configuration, IProgressMonitor monitor, boolean parseToModule) {
		
		try {
			
			
			
			Document traversal = null;
			
			if(document instanceof Document) {
				traversal = (Document)document;
			}
			else
			{
				traversal = document.getOwnerDocument();
			}
			
			//remove the comments once while parsing then store them in requirement root for later lookup
			Element comments = RichTextModel.extractComments(traversal);
			
			// Each matching element is replaced by its own children, so its content joins the
			// block sequence that processSection walks.
			removeTagsKeepContents(traversal, "xhtml:footer", "xhtml:header", "xhtml:section");
			
			ParsedRequirement root = new ParsedRequirement();
			
			root.setType(configuration.getHeadingRequirementTypeURI());
			
			root.setComments(comments);
			
			// Relative to the document node, "*" selects the document element, so its children are
			// processed as one sibling sequence.
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("*", traversal));
			
			for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
				Element element = (Element) iterator.next();
				
				processSection(configuration, traversal, element.getFirstChild(), root, parseToModule);				
				
			}
			
			
			
			return root;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}

	private static void removeTagsKeepContents(Document document, String ... tags) throws Exception {
		for (String tagName : tags) {
			List<Element> sections = XPathParser.nodeListToList(XPathParser.findNodes("//" + tagName, document.getDocumentElement()));
		
			for (Iterator iterator = sections.iterator(); iterator.hasNext();) {
				final Element element = (Element) iterator.next();
				final Range r = ((DocumentRange)element.getOwnerDocument()).createRange();
				r.setStartBefore(element.getFirstChild());
				r.setEndAfter(element.getLastChild());
				final DocumentFragment fragment = r.extractContents();
				element.getParentNode().replaceChild(fragment, element);
			}
		}
	}

	/**
	 * currentLevel tracks the heading depth of currentReq, with 0 meaning the section root. The
	 * node returned is currentReq after the final ranges are closed.
	 */
	private static ParsedRequirement processSection(ParserConfiguration configuration,
			Document traversal, Node start, ParsedRequirement sectionRoot, boolean isParsingToModule) {
		Node last = start;
		ParsedRequirement currentReq=sectionRoot;
		// 0-original level
		int currentLevel=0;

		Node current=start;
		while(current!=null) {

			// -1 marks a non-heading block; positive values are heading depths.
			int level = RTFOutlineNumberingHelper.getHeadingLevel(current);

			if(level==-1){
				currentReq.setEndBefore(current);

				currentReq.extract();
				ParsedRequirement child = new ParsedRequirement(currentReq, current);
				child.setType(configuration.getRequirementTypeURI());
				// currentReq stays on the heading, whose range is already extracted, so the next
				// setEndBefore goes to this newest child.
				currentReq.getChildren().add(child);
				
			} else{

				String typeURI = configuration.getHeadingRequirementTypeURI();

				// Level 0 gets delta 0 and is handled by the level <= 0 branch, which only extends
				// the current range.
				int delta = level!=0?level-currentLevel:0;

				if(level <=0) {
					currentReq.setEndAfter(current);
				}
				else if(delta!=0) {
					if(delta<0) {
						currentReq.setEndBefore(current);
						currentReq.extract();

						int i = 0;
						// Climbs -delta + 1 parents, stopping at the root. Example: current level
						// 3, new level 1, delta -2: three steps from the level-3 node reach the
						// root, which then gets the new level-1 heading.
						while(i<=-delta && currentReq.getParent()!=null) {
							currentReq = currentReq.getParent();
							i++;
						}

						ParsedRequirement child = new ParsedRequirement(currentReq, current);
						child.setType(typeURI);
						currentReq.getChildren().add(child);
						currentReq = child;
						currentLevel=level;
					} else{
						currentReq.setEndBefore(current);
						currentReq.extract();

						// Creates delta nested nodes, and only the last one starts at the heading.
						// Example: level 1 to level 3 gives delta 2: i = 0 makes a placeholder
						// with no range, and i = 1 starts at current.
						for(int i=0; i<delta; i++) {

							Document d = XMLUtil.createDocument("http://www.w3.org/1999/xhtml", "h1");
							
							final ParsedRequirement child;
							
							if(i==delta-1) {
								child = new ParsedRequirement(currentReq, current);						
							} else {
								
								final Node c = d.getDocumentElement();								
								// The placeholder's only text is a non-breaking space, which
								// isEmpty treats as empty.
								c.setTextContent("\u00A0");
								
								child = new ParsedRequirement(currentReq, null);		
								if(i<delta-1) {
									child.setContent(c);
								}
							}
						
							child.setType(typeURI);

							currentReq.getChildren().add(child);
							currentReq =child;				
						}
						currentLevel=level;
					}
				} else {

					// Same nonzero level: the new heading becomes a sibling under currentReq's
					// parent.
					currentReq.setEndBefore(current);
					currentReq.extract();
					final ParsedRequirement parent = currentReq.getParent();
					final ParsedRequirement child = new ParsedRequirement(parent, current);

					child.setType(typeURI);

					parent.getChildren().add(child);
					currentReq = child;

				}
			}
			last = current;

			current = advanceToNextBlockTag(current, isParsingToModule);
		}

		Node n = last;

		// Ends and extracts each still-open heading level at the last block, climbing toward the
		// root. The final setEndAfter closes whatever range is still open beneath the section
		// root.
		while(currentLevel>0) {
			ParsedRequirement lasReq= currentReq.getParent();						
			currentReq.setEndAfter(n);
			currentReq.extract();
			if(lasReq!=null) {
				currentReq = lasReq;
			}
			currentLevel--;
		}
		currentReq.setEndAfter(n);
		currentReq.extract();
		return currentReq;
	}
	
}
