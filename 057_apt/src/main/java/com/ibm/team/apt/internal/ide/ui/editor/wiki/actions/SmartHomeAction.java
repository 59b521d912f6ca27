/*
 * Replaces the Home action in a wiki source viewer. When the smart home/end preference is on and
 * the caret is in a heading, bullet list or numbered list partition, Home first jumps past the
 * leading markup characters and one following whitespace. run reads the partition at the caret,
 * picks the marker character, fetches the line text and asks getLineStartPosition where the
 * content starts. Pressing again from there, or pressing outside those partitions, goes to the
 * line start.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.TextNavigationAction;

/**
 * Extends default action with smart positioning based on wiki syntax
 */
public class SmartHomeAction extends TextNavigationAction {
	
	private static final char BEGIN_HEADING = '=';
	private static final char BEGIN_BULLET = '*';
	private static final char BEGIN_NUMBERED = '#';
	private final ISourceViewer fViewer;

	public SmartHomeAction(ISourceViewer viewer) {
		super(viewer.getTextWidget(), ST.LINE_START);
		fViewer = viewer;
	}
	
	/**
	 * Counts leading copies of ch, then skips one whitespace character if present. For "== Title"
	 * with length 8 and '=', this returns 3, the index of 'T'.
	 */
	protected int getLineStartPosition(String line, int length, char ch) {
		int index = 0;
		
		while (index < length && line.charAt(index) == ch) {
			index++;
		}
		
		if (index < length && Character.isWhitespace(line.charAt(index))) {
			index++;
		}
		
		return index;
	}

	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean isMatchingPartition = false;
		boolean isSmartHomeEndEnabled = false;
		char ch = '\0';

		IPreferenceStore store = EditorsUI.getPreferenceStore();
		if (store != null)
			isSmartHomeEndEnabled = store.getBoolean(AbstractTextEditor.PREFERENCE_NAVIGATION_SMART_HOME_END);

		StyledText st = fViewer.getTextWidget();
		if (st == null || st.isDisposed())
			return;
		
		IDocument document = fViewer.getDocument();
		final int caretOffset = st.getCaretOffset();
		final int lineNumber = st.getLineAtOffset(caretOffset);
		final int lineOffset = st.getOffsetAtLine(lineNumber);
		final int lineOffsetInLine = caretOffset - lineOffset;
		// This stays -1 if the partition or line lookup throws, which leaves line empty; the smart
		// branch then returns index 0 and the caret goes to the line start.
		int lineLength = -1;
				
		try {
			String type = ((IDocumentExtension3)document).getPartition(
					Partitions.WIKI_PARTITING, caretOffset, true/*prefer start partition*/).
					getType();
			if (Partitions.HEADING.id.equals(type)) {
				isMatchingPartition = true;
				ch = BEGIN_HEADING;
			}
			else if (Partitions.BULLET_LIST.id.equals(type)) {
				isMatchingPartition = true;
				ch = BEGIN_BULLET;
			}
			else if (Partitions.NUMBERED_LIST.id.equals(type)) {
				isMatchingPartition = true;
				ch = BEGIN_NUMBERED;
			}
			IRegion line = document.getLineInformation(lineNumber);
			lineLength = line.getLength();
		} catch (BadLocationException e) {
			PlanningUIPlugin.log(e);
		} catch (BadPartitioningException e) {
			PlanningUIPlugin.log(e);
		}
		
		String line = ""; //$NON-NLS-1$
		if (lineLength > 0) {
			// StyledText.getText takes an inclusive end, hence the -1; the clamp keeps that end
			// inside the widget's text.
			int end = lineOffset + lineLength - 1;
			end = Math.min(end, st.getCharCount() - 1);
			line = st.getText(lineOffset, end);
		}
		
		int newCaretOffset = -1;
		if (isSmartHomeEndEnabled && isMatchingPartition) {
			// This acts as a toggle: with the caret at column 5 and i = 3, the caret moves to
			// column 3, and from column 3 or earlier it goes to column 0.
			int i = getLineStartPosition(line, lineLength, ch);
			if (i < lineOffsetInLine)
				newCaretOffset = lineOffset + i;
			else
				newCaretOffset = lineOffset;
		} 
		else 
		{
			newCaretOffset = lineOffset;
		}
		
		st.setCaretOffset(newCaretOffset);
	}
}
