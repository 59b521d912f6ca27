/*
 * Turns HTML into styled document text through a handler that drops colours and inserts line
 * breaks after closing paragraph tags.
 */
package com.ibm.team.workitem.ide.ui.internal.editor;

import com.ibm.team.foundation.common.internal.text.HTML2TextReader;
import com.ibm.team.foundation.common.internal.text.SubstitutionTextReader;
import com.ibm.team.foundation.common.text.XMLConverter;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.foundation.rcp.core.internal.text.FeaturedTextHandler;
import com.ibm.team.foundation.rcp.core.text.StyledDocument;
import com.ibm.team.foundation.rcp.core.text.TextConverter;

import org.eclipse.jface.text.BadLocationException;

public class WorkItemStyledDocument extends StyledDocument {
	
	/**
	 * Each tag resets the flag, which is set only by a closing p tag. The next text that is not a
	 * lone space gets a line delimiter in front. For example, text a, tag /p, then text b gives a
	 * followed by the delimiter and b.
	 */
	public class WorkItemFeaturedTextHandler extends FeaturedTextHandler {

		private boolean fEndParagraph= false;
		public WorkItemFeaturedTextHandler(int insert) {
			super(insert);
		}
		
		/**
		 * Added to remove color from HTML conversion
		 */
		@Override
        public void beginStyle(int[] f, int[] b, int s, String fam, String size) {
			// Both colour arrays are passed as null, so the converted text keeps only its style,
			// family and size.
			super.beginStyle(null, null, s, fam, size);
		}
		
		@Override
		public void text(CharSequence text) {
			if (fEndParagraph) {
				if (text.length() != 1 || text.charAt(0) != ' ') {
					text = new StringBuilder(String.valueOf(SubstitutionTextReader.LINE_DELIM)).append(text).toString();
					fEndParagraph= false;
				}
			}
			super.text(text);
		}
		
		@Override
        public String substituteHtml(String html) {
			String tag= HTML2TextReader.tagName(html);
			fEndParagraph= "p".equals(tag) && html.charAt(0) == '/'; //$NON-NLS-1$
			return super.substituteHtml(html);
		}
		
	}

	@Override
	public int replaceHTML(int offset, int length, XMLString htmlText) throws BadLocationException {
		// The handler starts at offset; the parsed result replaces length characters there, and
		// the value from replace is returned.
		WorkItemFeaturedTextHandler handler = new WorkItemFeaturedTextHandler(offset);
		XMLConverter.parseHTML(htmlText, handler);
		TextConverter.FeaturedText newText = handler.getFeaturedText();
		return replace(offset, length, newText);
	}
}
