package com.ibm.rational.doors.rrbridge.util.transformer;

import com.ibm.rational.doors.rrbridge.logging.Logger;
import com.ibm.rational.doors.rrbridge.util.transformer.DrmlConstants.DrmlElement;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

/**
 * With suppressAllMarkup set, the transform loop skips tag lookups. Text passes through and every
 * element is dropped. Tab, newline and space conversions stay off, so that whitespace is copied
 * unchanged.
 */
public class HtmlToPlainTextConverter extends BaseXmlTransformer {
	
	private ElementTranslationMap translationMap = new ElementTranslationMap (
			
			new ElementTranslation[] {
					new ElementTranslation( DrmlElement.STRONG,           new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.PARAGRAPH,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.LINEBREAK,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.STRIKETHRU,       new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.UNDERLINE,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.BLOCKQUOTE,       new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.UNORDEREDLIST,    new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.LISTENTRY,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.SUPERSCRIPT,      new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.SUBSCRIPT,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.EMPHASIS,         new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.RESOURCE,         new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.HYPERLINK,        new RemoveTagElementProcessor()),
					new ElementTranslation( DrmlElement.INTERNAL_DRML_WRAPPER,  ( ElementTag )null) // When the 'drml' tag is reached simply ignore it
			}
			);

	// A translator that removes the associated tag from the output.
	private class RemoveTagElementProcessor implements ElementProcessor {

		@Override
		public void transformElement(XMLStreamReader in, XMLStreamWriter out) throws XMLStreamException {
			// Don't do anything with the tag in question, so effectively remove it from the output.
		}
	}
	
	/**
	 * Constructs HtmlToPlainText converter
	 * */
	public HtmlToPlainTextConverter (Logger logger) {
		
		// The translationMap field initializer runs after this call, so setTranslationMap below
		// receives the built map.
		super(logger);
		
		// Always uses the same translation map
		super.setTranslationMap(this.translationMap);
		
		// Suppress all markup so that only the text is output
		suppressAllMarkup = true;
		
	}

	
	/**
	 * Takes Html (formatted within a div tag) and transforms to Text 
	 * operating on the String directly
	 * @param htmlFragment the html formatting string
	 * @return a plain text string
	 */	
	public String transform (String htmlFragment) throws Exception {
		
		// A single root lets fragments with several top-level elements or bare text parse. For
		// example, "a<b>x</b>" becomes "<div>a<b>x</b></div>". Unescaped "&" or unbalanced tags
		// still fail.
		String html="<div>"+htmlFragment+"</div>"; //must enclose the tag fragments in a div
          
		try {
			// The result is serialized by the stream writer, so "<" and "&" in the text come back
			// escaped.
			return transformInternal(html);
		}
		catch (Exception e) {
			throw e;
		}

	}

}
