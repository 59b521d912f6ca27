/*
 * Pairs text content with a link array that getRichTextLinks returns directly and addRichTextLink
 * grows in place.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;

public class WorkItemRichText extends DojoObject {
  protected String _content;
  protected RichTextLink[] _richTextLinks;
  
  @Overload
  public WorkItemRichText(String content) {
    // Delegates with JSConstants.VOID in place of a link array.
    this(content, (RichTextLink[]) JSConstants.VOID);
  }

  public WorkItemRichText(String content, RichTextLink[] richTextLinks) {
    this._content = content;
    // A null array becomes a new empty one, giving addRichTextLink an array to push onto.
    this._richTextLinks = richTextLinks != null ? richTextLinks : JSArrays.<RichTextLink>create();
  }

  public String getContent() {
    return _content;
  }

  public RichTextLink[] getRichTextLinks() {
    return _richTextLinks;
  }

  public void addRichTextLink(RichTextLink richTextLink) {
    // Pushes onto the stored array itself, so arrays earlier returned by getRichTextLinks also
    // show the new link.
    JSArrays.<RichTextLink>push(this._richTextLinks, richTextLink);
  }
}
