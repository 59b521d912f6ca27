/*
 * Holds text content plus an array of links that can grow through addRichTextLink. The array
 * passed in, or the one created here, is stored and returned directly rather than copied.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;

public class RichText extends DojoObject {

	protected String _content;

	protected RichTextLink[] _richTextLinks;

	@Overload
	public RichText(String content) {
		this(content, (RichTextLink[]) JSConstants.VOID);
	}

	public RichText(String content, RichTextLink[] richRichTextLinks) {
		this._content = content;
		// A null link array is replaced by a new empty one, so addRichTextLink has an array to
		// push onto.
		this._richTextLinks = (richRichTextLinks != null) ? richRichTextLinks : (RichTextLink[]) JSArrays.create();
	}

	public String getContent() {
		return this._content;
	}

	public RichTextLink[] getRichTextLinks() {
		return this._richTextLinks;
	}
	
	public void addRichTextLink(RichTextLink richTextLink) {
		JSArrays.push(this._richTextLinks, richTextLink);
	}
}
