package com.ibm.team.workitem.web.ui.internal.view.richtext.plugins;

import com.ibm.jdojo.dom.HTMLAnchorElement;
import com.ibm.jdojo.dom.HTMLTags;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.workitem.web.richtext.editor.stubs.EditorProxy;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.DetectedLink;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetectionDomModifierStrategy;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetectorModel;
import com.ibm.team.workitem.web.ui.internal.view.linkdetection.Segment;

import com.fenmevo.stubs.CkEditor;
import com.fenmevo.stubs.dom.Document;
import com.fenmevo.stubs.dom.DocumentFragment;
import com.fenmevo.stubs.dom.Element;
import com.fenmevo.stubs.dom.Range;
import com.fenmevo.stubs.dom.Text;

public class CKEditorDomModifier extends DojoObject implements 
	LinkDetectionDomModifierStrategy{
	
	/// link creation requests so far
	/// data structure LinkData[]
	private LinkData[] _linksToCreate= new LinkData[]{};
	
	/// the editor instance
	private EditorProxy _editor;
	
	public void init(EditorProxy editor){
		
		this._editor = editor;	
	}

	/**
	 * Adds a link
	 * @param detectedLink the link to be created
	 * @param linkDetectorModel the model for the dommodifier
	 */
	@Override
	public boolean addLink(DetectedLink detectedLink, LinkDetectorModel linkDetectorModel){
		/*
		 * the link may start and end inside the nodes of its segments,
		 * so the start and end positions are stored relative to those nodes.
		 * */
		int index=detectedLink.index;
		// Offsets are absolute positions in the text of the whole model. Each one is turned into
		// an offset inside the node of its segment.
		int linkRange= detectedLink.length;
		Segment startSegment=linkDetectorModel.getSegment(index);
		Segment endSegment=linkDetectorModel.getSegment(index+linkRange);
		
		// Example: the segment starts at 10 and the link at 14, so the start offset is 4. If the
		// link has length 5, the end index is 19. If that falls in a segment starting at 17, the
		// end offset is 2.
		int startPosition=index-linkDetectorModel.getPosition(index);
		int endPosition=index+linkRange-linkDetectorModel.getPosition(index+linkRange);
		
		String linkName= linkDetectorModel.getTextForLink(detectedLink);
		
		LinkData l=new LinkData()
				.url(detectedLink.url)
				.linkName(linkName)	
				.startSegment(startSegment)
				.endSegment(endSegment)
				.startPosition(startPosition)
				.endPosition(endPosition);
		
		// Links are only queued here. The DOM is not touched until complete(), so offsets of later
		// detected links still refer to the unmodified text.
		JSArrays.push(this._linksToCreate, l);
	
		// False tells the caller that nothing was changed yet.
		return false; // the links are only created in complete()
	}


	/**
	 * Replaces the text of the given text node
	 * @param sourceObj the text node to replace
	 * @param newText the new text
	 */
	@Override
	public boolean replaceText(com.ibm.jdojo.dom.Text sourceObj, String newText) {
		//nothing to do if the text is unchanged
		if(sourceObj.nodeValue== newText){
			return false;
		}
		
		// The new text node is inserted into the range over the old node's contents and then the
		// old node is removed, so the new text takes its place.
		Range r=this._editor.createRange();
		Text source=new Text(sourceObj);
		r.selectNodeContents(source);
		Element text=CkEditor.document.createText(newText);
		
		r.insertNode(text);
		source.remove();
			
		return true; 
	}

	/**
	 * Wraps the text between the stored start and end offsets in a new anchor. Any markup inside
	 * that span is moved into the anchor.
	 */
	private boolean _createLink(LinkData link){
		/*
		 * the start and end positions are relative to the
		 * nodes startSegment.node and endSegment.node
		 */
		
		Text start=new Text(link.startSegment.node);
		Text end=new Text(link.endSegment.node);

		/*
		 * get the link range from given start and endposition
		 */
		Range r=this._createLinkRange(link.startPosition, 
						link.endPosition, 
						start, 
						end);
		
		/*
		 * extract the link-contents
		 * and use them to create a link
		 */	
		DocumentFragment t=r.extractContents(true);	
	
		// After extraction the range is collapsed where the contents were, so the anchor is
		// inserted in their place.
		Element linkElement=this._createLinkElement(link.url, link.linkName, t);
		
		//insert the link into the given range w/ extracted link-contents
		r.insertNode(linkElement);
		
		return true;
	}
	
	
	private Element _createLinkElement(String url, String linkName, DocumentFragment text){
		
		/*
		 * create and set the required link attributes
		 * the data-cke-... attributes are needed to feed back the related values
		 */	
		Document.AttributesAndStyles attrs=new Document.AttributesAndStyles().attributes(
				new HTMLAnchorElement.HTMLAnchorElementAttrs().href(url)
				);
		// The url is written both as href and as a data attribute. The link text is stored
		// separately from the extracted contents.
		Element linkElement=CkEditor.document.createElement(HTMLTags.A, attrs);		
		linkElement.setAttribute("data-cke-rtc-autolink", true);			// marks the element as automatically created link
		linkElement.setAttribute("data-cke-rtc-autolink-text", linkName); //text of the link
		linkElement.setAttribute("data-cke-rtc-autolink-url", url);      //url of the link

	
		//the extracted contents are inserted as they are into the new link, so the dom-structure is kept
		linkElement.append(text, false);
		
		return linkElement; 
	}

	/**
	 * The start offset counts within the start node and the end offset within the end node, which
	 * may be a different node.
	 */
	private Range _createLinkRange(int startPosition, int endPosition, Text start, Text end) {

		// create a range from the starting point of the link, to the end
		Range r=this._editor.createRange();
		r.setStart(start, startPosition);
		r.setEnd(end, endPosition);
		
		// optimize it
		r.optimize();
		return r; 
	}
	
	
	/**
	 * Each setter assigns its field and returns the same object so calls can be chained.
	 */
	private static class LinkData{
		public native LinkData url(String u);
		public String url;
		
		public native LinkData linkName(String lN);
		public String linkName;
		
		public native LinkData startSegment(Segment sS);
		public Segment startSegment;
		
		public native LinkData endSegment(Segment eS);
		public Segment endSegment;
		
		public native LinkData startPosition(int s);
		public int startPosition;
		
		public native LinkData endPosition(int e);
		public int endPosition;
	}
	/* 
	 * call this to make ckeditor perform the changes on the html-model
	 * (
	 * returns true if any changes where made on the model (boolean alterations) 
	 * returns false if no changes where made on the model (boolean alterations)
	 * )
	 * @see com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetectionDomModifierStrategy#complete()
	 * 
	 */
	
	@Override
	public boolean complete(){
		// Stays false when no links were queued. Every queued link makes it true.
		boolean alterations=false;
		
		// Links are applied last to first. Changing the DOM after a position does not shift
		// earlier offsets in a shared text node, so the stored offsets stay valid.
		JSArrays.reverse(this._linksToCreate);			//workaround: parsing from end to start avoids to fix offsets within start/end.
		
		for(final LinkData link: this._linksToCreate){
			
			alterations|=this._createLink(link); 
		}
		
		/* we have to reset the linkstorage,
		 * otherwise the next complete-event would write down the same links twice
		 * to the dom
		 */
		this._linksToCreate=new LinkData[]{};		
			
		
		return alterations;
	}
	
	/**
	 * Removes the anchor element but keeps its content
	 */
	 @Override
	 public boolean removeAnchorElement(final com.ibm.jdojo.dom.Element anchor){
	    	
			// The children of the anchor stay in place; only the anchor element itself is removed.
			Element a_CK=new Element(anchor,null);
			a_CK.remove(true); //preserve content
			
			return true;
	   }

	   /**
	    * Sets the attribute on the given element.
	    */
	   @Override
	   public boolean addAttribute(final com.ibm.jdojo.dom.Element anchor, final String attribute, final String value){
	        
			Element a_CK=new Element(anchor, null);
		 
	        a_CK.setAttribute(attribute, value);
	        
	        // Attribute changes do not count as model changes here, unlike removeAnchorElement,
	        // which returns true.
	        return false; // no modifications to the model
	        
	    }
	   
	   @Override
	   public boolean removeAttribute(final com.ibm.jdojo.dom.Element anchor, final String attribute){
	       
		   Element a_CK=new Element(anchor, null);
		   
	       a_CK.removeAttribute(attribute);
	        
	        return false; // no modifications to the model
	        
	    }

	/*
	 * @see com.ibm.team.workitem.web.ui.internal.view.linkdetection.LinkDetectionDomModifierStrategy#normalizeElement(com.ibm.jdojo.dom.Element)
	 */
	@Override
	public boolean normalizeElement(com.ibm.jdojo.dom.Element element) {
		// do nothing
		return false;
	}
}
