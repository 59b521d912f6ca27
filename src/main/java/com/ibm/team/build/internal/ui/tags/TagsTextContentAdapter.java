/*
 * Narrows what content assist sees to the single tag around the caret, where tags are separated by
 * commas or spaces. getControlContents and getCursorPosition give the provider that tag and the
 * caret offset within it, so proposal begin and end offsets are relative to the tag start.
 * proposalAccepted then adds the tag start back to splice the chosen label into the full text and
 * move the caret.
 */
package com.ibm.team.build.internal.ui.tags;

import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class TagsTextContentAdapter extends TextContentAdapter implements IContentProposalListener
{
  private Text fControl;
  private static final String TAG_STRING_SEPARATOR = ","; //$NON-NLS-1$
  private static final String SPACE = " "; //$NON-NLS-1$

  public TagsTextContentAdapter(Text control) 
  {
    fControl = control;
  }

  
  public void proposalAccepted(IContentProposal proposal)
  {
    if(proposal instanceof TagContentProposal) 
    {
      TagContentProposal prop = (TagContentProposal)proposal;

      String text = fControl.getText();
      int cursorPosition = fControl.getCaretPosition();
      
      // The tag start is recomputed from the live caret to turn the relative offsets into absolute
      // ones. For example, in "foo, ba" with the caret at 7 the tag starts at 5, so begin 0 and
      // end 2 replace indices 5 to 7.
      int currentTagStart = getBeginningIndexOfTag(text, cursorPosition);

      int realStart = currentTagStart + ((TagContentProposal)proposal).getBegin();
      int realEnd = currentTagStart + ((TagContentProposal)proposal).getEnd();
      
      String result;
      // A start past the end of the text cannot be passed to substring, so the label is appended
      // instead.
      if(realStart > text.length()) {
        result = text + prop.getLabel();
      } else {
        result = text.substring(0, realStart) + prop.getLabel() + text.substring(realEnd);
      }
      
      // The caret goes one past the end of the first occurrence of the lowercased label in the
      // result.
      int pos = result.indexOf(prop.getLabel().toLowerCase()) + prop.getLabel().length() + 1;
      fControl.setText(result);
      fControl.setSelection(pos, pos);
    }
  }

  
  public int getCursorPosition(Control control) 
  {
    Text textControl = (Text)control;
    
    String text = textControl.getText();
    
    int caretPosition = textControl.getCaretPosition();
    
    // Nothing precedes the caret, so the offset within the tag is 0 without searching.
    if(caretPosition == 0) {
      return 0;
    }
    
    int beginningOfTag = getBeginningIndexOfTag(text, caretPosition);
    return caretPosition - beginningOfTag;
  }

  
  public String getControlContents(Control control) 
  {
    Text textControl = (Text)control;
    
    String text = textControl.getText();
    int caretPosition = textControl.getCaretPosition();
    
    int beginningOfTag = 0;
    
    if(caretPosition != 0) {
      beginningOfTag = getBeginningIndexOfTag(text, caretPosition);
    } 
    
    int endOfTag = getEndIndexOfTag(text, caretPosition);
    
    return text.substring(beginningOfTag, endOfTag);
  }
  
  private int getEndIndexOfTag(String text, int cursorPosition) {
    String str = text.substring(cursorPosition);
    
    int commaIndex = str.indexOf(TAG_STRING_SEPARATOR);
    int spaceIndex = str.indexOf(SPACE);      
    
    if(commaIndex == -1 && spaceIndex == -1) {
      return text.length();
    } else {
      int firstIndex = Math.min(commaIndex, spaceIndex);
      return firstIndex + cursorPosition + 1;
    }
    
  }
  
  private int getBeginningIndexOfTag(String text, int cursorPosition) {
    String str = text.substring(0, cursorPosition);

    int lastCommaIndex = str.lastIndexOf(TAG_STRING_SEPARATOR);
    int lastSpaceIndex = str.lastIndexOf(SPACE);  
    
    // The last comma or space before the caret, plus one. "foo, ba" with the caret at 7 gives
    // max(3, 4) + 1 = 5; with neither present it gives 0.
    int lastIndex = Math.max(lastCommaIndex, lastSpaceIndex);
    
    return lastIndex + 1;
  }
}
