/*
 * Carries one tag as both content and label, plus the begin and end offsets of the word it should
 * replace; it has no description.
 */
package com.ibm.team.build.internal.ui.tags;

import org.eclipse.jface.fieldassist.IContentProposal;

public class TagContentProposal implements IContentProposal
{
  private String fTag;
  private int fBegin;
  private int fEnd;

  public TagContentProposal(String tag, int begin, int end)
  {
    fTag = tag;
    fBegin = begin;
    fEnd = end;
  }

  public String getContent()
  {
    return fTag;
  }

  public String getLabel()
  {
    return fTag;
  }

  public String getDescription()
  {
    return null;
  }

  public int getCursorPosition()
  {
    // When begin equals end, one extra position is added: tag "abc" with begin 0 and end 0 gives
    // 4, but with begin 0 and end 5 gives 3.
    return ((fBegin == fEnd) ? fBegin + 1 : fBegin) + fTag.length();
  }

  public int getBegin()
  {
    return fBegin;
  }

  public int getEnd()
  {
    return fEnd;
  }
}
