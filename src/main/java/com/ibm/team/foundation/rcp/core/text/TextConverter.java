package com.ibm.team.foundation.rcp.core.text;

import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.FeaturedTextHandler;

import org.eclipse.jface.text.IDocument;

/**
 * A TextConverter contains utilities to convert an XMLString
 */
public class TextConverter {

	/**
	 * Representation of a string and its associated style and reference positions.
	 */
	public static class FeaturedText {

		/**
		 * The arrays are kept and returned without copying; StyledDocument.replace adds these same
		 * position objects to the document, where later edits move them.
		 */
		private String fText;
		private StylePosition[] fStylePositions;
		private ReferencePosition[] fReferencePositions;

		/**
		 * Creates an styled text object representing the given text and its styles
		 * 
		 * @param text the text
		 * @param stylePositions the styles of the given text
		 * @param referencePositions the references of the given text
		 */
		public FeaturedText(String text, StylePosition[] stylePositions, ReferencePosition[] referencePositions) {
			this.fText= text;
			this.fStylePositions= stylePositions;
			this.fReferencePositions = referencePositions;
		}

		/**
		 * Returns the text of this styled text object
		 * 
		 * @return the text
		 */
		public String getText() {
			return fText;
		}

		/**
		 * Returns the styles of the text contained in this styled text object
		 * 
		 * @return the styles
		 */
		public StylePosition[] getStylePositions() {
			return fStylePositions;
		}
		
		/**
		 * Returns the reference positions of the text contained in this styled text object
		 * 
		 * @return the reference positions
		 * 
		 * @see ReferencePosition
		 */
		public ReferencePosition[] getReferencePositions() {
			return fReferencePositions;
		}
	}

	/**
	 * Parses a string in HTML format and replaces it by an equivalent string containing the HTML tags converted to
	 * styles which are stored separately in {@link StylePosition}s.
	 * 
	 * @param html the string in HTML format
	 * @return the HTML string converted to a string plus styles
	 */
	public static FeaturedText fromHTML2FeaturedText(XMLString html) {
		// With offset 0 the positions are relative to the start of the parsed text.
		return fromHTML2FeaturedText(html, 0);
	}

	/**
	 * Parses a string in HTML format and replaces it by an equivalent string containing the HTML tags converted to
	 * styles which are stored separately in {@link StylePosition}s.<br>
	 * The returned Positions are adapted by the given offset, which denotes the offset of the text in the document.
	 * This must be done during the parsing of the XMLString to get the correct offsets for all parts of the document
	 * 
	 * @param html the string in HTML format
	 * @param offset the offset of the text to be set in the document
	 * @return the HTML string converted to a string plus styles
	 */
	public static FeaturedText fromHTML2FeaturedText(XMLString html, int offset) {
		// The offset goes to the handler so the positions are built in document coordinates during
		// parsing and need no shifting afterwards.
		FeaturedTextHandler handler= new FeaturedTextHandler(offset);
		XMLConverter.parseHTML(html, handler);
		return handler.getFeaturedText();
	}
	

	/**
	 * Returns the given string converted to HTML. All '<' and '>' are replaced by &lt; and &gt;
	 * All '..' and next remaining newlines are replaced with $nbsp and <br>.
	 * After this each line is wrapped with a paragraph &lt;p> .. &lt;/p> tag.
	 * 
	 * @param text the string
	 * @return the given string in HTML format
	 */
	public static String fromText2HTML(String text) {
		// The input is treated as plain text and escaped, unlike fromHTML2FeaturedText(String),
		// which takes its input as XML text.
		return XMLString.createFromPlainText(text).getXMLText();
	}
	
	
	/**
	 * Parses a string in HTML format and replaces it by an equivalent string containing the HTML tags converted to
	 * styles which are stored separately in <code>StylePositions</code>.
	 * 
	 * @param html the string in HTML format
	 * @return the HTML string converted to a string plus styles
	 */
	public static FeaturedText fromHTML2FeaturedText(String html) {
		// The string is taken as XML text as it stands, without escaping.
		return fromHTML2FeaturedText(XMLString.createFromXMLText(html));
	}
	
	/**
	 * Returns the given document converted to HTML.
	 * 
	 * @param document the document which content should be converted
	 * @return the document text converted to HTML
	 */
	public static String fromText2HTML(IDocument document) {
		// Styled documents contribute their style and reference positions to the HTML.
		if (document instanceof IStyledDocument)
			return ((IStyledDocument)document).getHTML().getXMLText();
		
		// Any other document only has plain text, so only the text is converted.
		return XMLString.createFromPlainText(document.get()).getXMLText();
	}
}
