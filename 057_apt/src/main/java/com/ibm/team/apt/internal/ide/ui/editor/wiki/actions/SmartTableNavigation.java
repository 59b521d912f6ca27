/*
 * Replaces the next-word action in a wiki viewer. Inside a table partition with the smart home/end
 * preference on, it moves the caret just past the next '|' on its line. run checks the partition
 * at the caret, reads the current line's text and asks getCellStartPosition for the distance from
 * the caret. When no pipe follows, the partition differs or the preference is off, the inherited
 * next-word move runs instead.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.actions;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiPartitionScanner.Partitions;
import com.ibm.team.apt.internal.ide.ui.editor.wiki.WikiViewer;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.TextNavigationAction;

/**
 * Inside a wiki table, moves the caret to the start of the next cell.
 */
public class SmartTableNavigation extends TextNavigationAction {
	
	private final WikiViewer fViewer;

	public SmartTableNavigation(WikiViewer viewer) {
		super(viewer.getTextWidget(), ST.WORD_NEXT);
		fViewer = viewer;
	}
	
	/*
	 * @see org.eclipse.jface.action.Action#run()
	 */
	public void run() {
		boolean isMatchingPartition = false;
		boolean isSmartHomeEndEnabled = false;
		
		IPreferenceStore store = EditorsUI.getPreferenceStore();
		if (store != null)
			isSmartHomeEndEnabled = store.getBoolean(AbstractTextEditor.PREFERENCE_NAVIGATION_SMART_HOME_END);

		StyledText st = fViewer.getTextWidget();
		if (st == null || st.isDisposed())
			return;
		
		IDocument document = fViewer.getDocument();
		if (document == null)
			return;
		
		final int caretOffset = st.getCaretOffset();
		final int lineNumber = st.getLineAtOffset(caretOffset);
		final int lineOffset = st.getOffsetAtLine(lineNumber);
		int newCaretOffset = -1;
				
		try {
			String type = ((IDocumentExtension3)document).getPartition(
					Partitions.WIKI_PARTITING, caretOffset, /*prefer start partition*/ true).
					getType();
			if (Partitions.TABLE.id.equals(type)) 
			{
				isMatchingPartition = true;
				IRegion line = document.getLineInformation(lineNumber);
				int lineLength = line.getLength();

				if (lineLength > 0) 
				{			
					// This holds the caret's own line; the end passed to getText is inclusive and
					// clamped to the widget's last character.
					String nextLine = st.getText(line.getOffset(), Math.min(line.getOffset() + lineLength, st.getCharCount() - 1));
					// The scan starts at the caret's column in the line, so the result is a
					// distance to add to caretOffset.
					int resultIndex = getCellStartPosition(nextLine, caretOffset - lineOffset, nextLine.length());
					
					if (resultIndex != -1)
						newCaretOffset = caretOffset + resultIndex;
				}
			}
		} catch (BadLocationException e) {
			PlanningUIPlugin.log(e);
		} catch (BadPartitioningException e) {
			PlanningUIPlugin.log(e);
		}
		
		// All three conditions must hold; otherwise the WORD_NEXT navigation given to the
		// superclass constructor runs.
		if (isMatchingPartition && isSmartHomeEndEnabled && newCaretOffset != -1) 
		{
			st.setCaretOffset(newCaretOffset);
		} else {
			super.run();
		}
	}
	
	/**
	 * Scans from offset for the first '|' and returns the distance to the character after it, or
	 * -1 if there is none. For "| a | b |" with offset 2, the pipe at index 4 gives 5 - 2 = 3.
	 */
	protected int getCellStartPosition(String line, int offset, int length) {
		
		for (int i = offset; i < length; i++) {
			if (line.charAt(i) == '|') {
				if (i <= length-1) {
					i += 1;
				}
				
				return i - offset;
			}
		}
		return -1;
	}
}
