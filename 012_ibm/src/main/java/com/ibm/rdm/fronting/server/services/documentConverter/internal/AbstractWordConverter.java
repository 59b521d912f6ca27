/*
 * Defines the shared base for converters that build a DOM document from an input and expose its
 * content, images, warnings, comments, bookmarks, table-of-contents ranges and any conversion
 * failure through abstract accessors. Subclasses supply those accessors plus createNewElement,
 * which BookmarkData.replaceContent calls to build a link element. Nested value types carry
 * comment bodies, bookmark ranges and warnings, and both CommentData and BookmarkData turn their
 * DOM content into text through serializeDocument, which delegates to XMLUtil.serializeXHTML.
 * Warning and ConversionWarning resolve their display text from the localized ServerMessages
 * bundle.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.internal;

import com.ibm.rdm.fronting.server.ServerMessages;
import com.ibm.rdm.fronting.server.common.globalization.RRSNLS;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.impl.ConvertVisitor;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

public abstract class AbstractWordConverter implements ElementFactory {

	public AbstractWordConverter(){
		super();
	}

	/**
	 * Empty in this base class; because it is public and not final, subclasses can override it.
	 */
	public void dipose(){
		
	}

    /**
     * Holds one comment whose body is its own DOM Document; getContent serializes that body as
     * XHTML each time it is called.
     */
    public static final class CommentData {
        public int id;
        public String locationId;
        public String initials;
        public String author;
        public Date created;
        public Document document;

        public CommentData(int id, String locationId, String initials, String author, Date created, Document document) {
            this.id = id;
            this.locationId = locationId;
            this.initials = initials;
            this.author = author;
            this.created = created;
            this.document = document;
        }

        public Document getDocument() {
            return document;
        }
        public String getContent() {
            return serializeDocument(getDocument());
        }

    }
    /**
     * Wraps a live DOM Range, so changes to the document show up in getContent. Ordering uses only
     * the name.
     */
    public static final class BookmarkData implements Comparable<BookmarkData> {
        public String name;
        public Range range;
        private String plainText;
        /**
         * Typed as Object and compared only by identity in replaceContent, so callers must pass
         * the same instance for the same cell.
         */
        private Object startAncestorCell;
		private Object endAncestorCell;
		/**
		 * Set to the first node passed to replaceContent; reset to null when a range that spans
		 * cells is replaced by a link instead.
		 */
		private Node replaced;

        public BookmarkData(String name, String plainText, Range range) {
            this.name = name;
            this.plainText = plainText;
            this.range = range;
        }

        public String getContent() {
            return serializeDocument(getRange().cloneContents());
        }

        public Object getStartAncestorCell() {
			return startAncestorCell;
		}

        public void setStartAncestorCell(Object startCell) {
        	startAncestorCell=startCell;
		}

        public Object getEndAncestorCell() {
			return endAncestorCell;
		}

        public void setEndAncestorCell(Object endCell) {
        	endAncestorCell=endCell;
		}

        public Node getReplaced() {
			return replaced;
		}

        public void setReplaced(Node node) {
        	replaced=node;
		}

        /**
         * Swaps the bookmarked range for the given nodes. The node array needs at least one
         * element, or node[0] throws. Returns null when only a link was inserted; otherwise
         * returns a clone of the removed content with empty ol/ul elements dropped.
         */
        public DocumentFragment replaceContent(String reqURI, String name, AbstractWordConverter converter, Node... node) {
            replaced=node[0];
            Node insertNode = null;
            Range cleanupRange = getRange();
            boolean createHardLink=false;
            // Link decision: both cells null means no link, exactly one set means link, and both
            // set means link only if they are different objects. For example, a start cell A with
            // end cell B inserts a link, while A with A falls through to normal replacement.
            if (startAncestorCell!=null || endAncestorCell!=null){
            	if (startAncestorCell!=null && endAncestorCell!=null){
                    if (startAncestorCell!=endAncestorCell){
                    	createHardLink=true;
                    }
            	}
            	else{
                	createHardLink=true;
            	}
            }
         
            // Any exception from the link branch is swallowed, and processing continues with the
            // normal replacement below.
            try{
	            if (createHardLink){
	    	            	// Ranges spanning different table cells only get a link inserted
	    	            	replaced=null;
	    	                Element link = converter.createNewElement("a");
			          	    link.setAttribute("href", reqURI);
			            // A null or blank name uses the localized default label; a name of "Req 1"
			            // gives the text "[Req 1]".
			            if (name==null || name.trim().length()==0){
			            	link.setTextContent("["+((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_Linked_To_Requirement+"]");
			            }
			            else{
			            	link.setTextContent("["+name+"]");
			            }
		                cleanupRange.insertNode(link);                	
	                	return null;
	            }
            }
            catch(Exception ex){
            }
                          	    
            
            
            
            // This is the parent of the range's start container. It decides the list handling
            // below and names the list element used to wrap a cloned fragment that starts with li.
            Node start = getRange().getStartContainer().getParentNode();
            Node singleLiNode=null;
            Node moveTo=null;
            // When the range sits inside a list and its common ancestor is that list, the cleanup
            // range widens to cover every child of the list. The new nodes go into one
            // block-styled li, so the list still holds only list items after extraction.
            if (start.getNodeName().equals("ol") || start.getNodeName().equals("ul")){

                Node commonAnchestor=cleanupRange.getCommonAncestorContainer();
                if (commonAnchestor == start){
                    DocumentRange documentRange = (DocumentRange) start.getOwnerDocument();
                    Range range1 = documentRange.createRange();
                    range1.setStartBefore(start.getFirstChild());
                    range1.setEndAfter(start.getLastChild());
                    cleanupRange=range1;
                    
                    ConvertVisitor.CssHelper styleHelper = new ConvertVisitor.CssHelper();
                    styleHelper.addStyle("display", "block");//$NON-NLS-1$ //$NON-NLS-2$
                    styleHelper.addStyle("position: relative"); //$NON-NLS-1$
                    singleLiNode = styleHelper.addCSS(start.getOwnerDocument().createElement("li")); //$NON-NLS-1$

                    for (int i=0; i<node.length; i++){
                    	singleLiNode.appendChild(node[i]);
                    }
                    insertNode = singleLiNode;
                }
            }
            else
            {
                // Here the start container itself is a list, so the new nodes are wrapped in an li
                // as well, but the cleanup range keeps its original bounds.
                if (cleanupRange.getStartContainer().getNodeName().equals("ol") || cleanupRange.getStartContainer().getNodeName().equals("ul")) { //$NON-NLS-1$ //$NON-NLS-2$
                ConvertVisitor.CssHelper styleHelper = new ConvertVisitor.CssHelper();
                styleHelper.addStyle("display", "block");//$NON-NLS-1$ //$NON-NLS-2$
                styleHelper.addStyle("position: relative"); //$NON-NLS-1$
                singleLiNode = styleHelper.addCSS(start.getOwnerDocument().createElement("li")); //$NON-NLS-1$

                for (int i = 0; i < node.length; i++) {
                	singleLiNode.appendChild(node[i]);
                    }
                insertNode = singleLiNode;
                }
                else
                {
                	// item() returns null when the offset has no child, for example when the start
                	// container is a text node. If the child before the insertion point is a span,
                	// the new nodes go after that span instead of at the range.
                	Node item = getRange().getStartContainer().getChildNodes().item(getRange().getStartOffset());
                	if (item!=null){
	                	Node previous = item.getPreviousSibling();
	                	if (previous!=null && "span".equals(previous.getNodeName())){
	                		moveTo=previous;
	                	}
                	}
                }
            }

            // Cloning before extraction keeps a copy of the original content to return. If the
            // clone starts with li, it is wrapped in a new element named like start (for example
            // "ul"), so the items are not left without a list parent.
            DocumentFragment fragment = getRange().cloneContents();
            if (fragment.getFirstChild()!=null && fragment.getFirstChild().getNodeName().equals("li")){
            	Element ol = fragment.getOwnerDocument().createElement(start.getNodeName());
            	ol.appendChild(fragment);
            	fragment = fragment.getOwnerDocument().createDocumentFragment();
            	fragment.appendChild(ol);
            }
            // Removes the content from the live document; the returned fragment is discarded
            // because the clone above is what gets returned.
            cleanupRange.extractContents();
            if (moveTo!=null){
                // With a following sibling, the nodes are batched into one fragment and inserted
                // before that sibling, which keeps their order; otherwise they are appended to the
                // span's parent.
                if (moveTo.getNextSibling()!=null){
                	DocumentFragment frag = fragment.getOwnerDocument().createDocumentFragment();
                     for(int i=0; i<node.length; i++){
                     	frag.appendChild(node[i]);
                     }
                     moveTo.getParentNode().insertBefore(frag,moveTo.getNextSibling());
                }
                else {
                    for(int i=0; i<node.length; i++){
                    	moveTo.getParentNode().appendChild(node[i]);
                    }
                }
            }
            else {
                // Without a wrapper li, each node is inserted at the cleanup range one call at a
                // time.
                if (insertNode==null){
                	for (int i=0; i<node.length; i++){
                		cleanupRange.insertNode(node[i]);
                	}
                }
                else {
                	cleanupRange.insertNode(insertNode);
                }
            }
            /*cleanup empty ul and ol*/
            TreeWalker walker = ((DocumentTraversal)fragment.getOwnerDocument()).createTreeWalker(fragment, NodeFilter.SHOW_ELEMENT, null, true);
            Node nextNode = walker.nextNode();
            while (nextNode!=null){
            	if ((nextNode.getNodeName().equals("ol") || nextNode.getNodeName().equals("ul")) &&
            			nextNode.getChildNodes().getLength()==0){
            		nextNode.getParentNode().removeChild(nextNode);
            	}
            	nextNode=walker.nextNode();
            }
            return fragment;
        }

        public Range getRange() {
            return range;
        }

        @Override
        public String toString() {
            return getContent();
        }

        @Override
        public int compareTo(BookmarkData o) {
            // Compares names lexicographically; a null name on this object throws
            // NullPointerException.
            return name.compareTo(o.name);
        }

        public String getPlainText() {
            return plainText;
        }
    }

    /**
     * Shared by CommentData and BookmarkData so that both serialize the same way.
     */
    protected static String serializeDocument(Node node) {
        return XMLUtil.serializeXHTML(node);
    }
    /**
     * A warning kind plus an optional detail string; equality and hashing take both into account.
     */
    public static class Warning{

    	private ConversionWarning warning;
    	private String detail;

		public Warning(ConversionWarning warning){
    		this(warning, null);
    	}
		
    	public Warning(ConversionWarning warning, String detail){
    		this.warning=warning;
    		this.detail=detail;
    	}
    	
    	
    	public ConversionWarning getConversionWarning(){
    		return warning;
    	}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			// Standard prime-31 combination in which a null field contributes 0, so two Warnings
			// that are equal under equals get the same hash.
			result = prime * result + ((detail == null) ? 0 : detail.hashCode());
			result = prime * result
					+ ((warning == null) ? 0 : warning.hashCode());
			return result;
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final Warning other = (Warning) obj;
			if (detail == null) {
				if (other.detail != null)
					return false;
			} else if (!detail.equals(other.detail))
				return false;
			if (warning == null) {
				if (other.warning != null)
					return false;
			} else if (!warning.equals(other.warning))
				return false;
			return true;
		}
		/**
		 * {@inheritDoc}
		 */
		@Override
		public String toString() {
			// Prefers the detail text; without it the localized text of the warning kind is used,
			// which throws if the warning is null too.
			if (detail==null){
				return warning.toString();
			}
			return detail;
		}
    	
    	
    }
    
    public static enum ConvertOptions
    {
        IMAGES, BOOKMARKS, COMMENTS, LIMITED_STYLES
    }
    
    public static enum ConversionWarning
    {
    	WORD_ART,
    	GROUP_SHAPE,
    	OLE,
    	SHAPE,
    	IMAGE_CONVERTED,
    	OFFICE_MATH,
   		IMAGE_TYPE_UNKNOWN,
   		TABLE_NON_RECTANGULAR;
    	
    	@Override
    	public String toString() {
    		// All eight constants have a case, so the default branch is reached only by a constant
    		// added later without its own case.
    		switch (this) {
    		case WORD_ART:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_WordArt;
    		case GROUP_SHAPE:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_Drawings;
    		case OLE:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_OLE;
    		case SHAPE:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_Shape;
    		case IMAGE_CONVERTED:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_Picture;
    		case OFFICE_MATH:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_OfficeMath;
    		case IMAGE_TYPE_UNKNOWN:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_ImageTypeUnknown;
    		case TABLE_NON_RECTANGULAR:
    			return ((ServerMessages)RRSNLS.getNLS(ServerMessages.class)).AbstractWordConverter_TableNonRectangular;
    		default:
    			return "unknown error"; //$NON-NLS-1$
    		}
    	}
    }

    /**
     * Abstract accessors filled in by each concrete converter; createNewElement must create
     * elements that replaceContent can insert into the bookmark's document.
     */
    public abstract Document getDocument();
    public abstract Element createNewElement(String name);
    public abstract String getDocumentContent();
    public abstract Collection<Element> getImages();
    public abstract Collection<Warning> getWarnings();
    public abstract Element getComments();
    public abstract Collection<BookmarkData> getBookmarks();
    public abstract List<Range> getTableOfContents();
    public abstract Exception getConversionException();
}
