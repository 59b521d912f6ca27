package com.ibm.team.build.internal.ui.helper;

import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.events.BuildResultChangeEvent;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.build.internal.ui.BuildResultHyperlinkHandler;
import com.ibm.team.build.internal.ui.BuildUIMessages;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.query.BuildQueryRow;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.nio.charset.Charset;
import java.util.Formatter;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Helper class for Clipboard related tasks such as getting text for copying to
 * the clipboard and copying text.
 * 
 */
public class ClipboardHelper{

	// The platform-specific line separator
	private static final String fLineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
	// the types of data that we will put on the clipboard (text, html)
	protected static final Transfer[] fTransfers = new Transfer[] { TextTransfer.getInstance(), HTMLTransfer.getInstance() };
	/**
	 * Shared instance. The class holds only static state, and its protected methods are the points
	 * a subclass can override.
	 */
	private static final ClipboardHelper fDefault = new ClipboardHelper();

	public static ClipboardHelper getDefault() {
		return fDefault;
	}
	/**
	 * Copies the text to the clipboard.
	 * 
	 * @param text The text to be copied.  Must not be <code>null</code>.
	 * @param display The current display.  Must not be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 */
	public void copyTextToClipboard(String text, Display display) {
		ValidationHelper.validateNotNull("text", text); //$NON-NLS-1$
		ValidationHelper.validateNotNull("display", display); //$NON-NLS-1$
		// Contents and transfers are paired by index, so plain text goes only with the text
		// transfer here.
		copyToClipboard(new String[] { text }, new Transfer[] { fTransfers[0], }, display);
	}
	/**
	 * Copies the specified build selection to the clipboard.
	 * 
	 * @param selection The structured selection.  Must not be <code>null</code>.
	 * @param display The current display.  Must not be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 */
	public void copyBuildSelectionToClipboard(IStructuredSelection selection, Display display) {
		
		ValidationHelper.validateNotNull("selection", selection); //$NON-NLS-1$
		ValidationHelper.validateNotNull("display", display); //$NON-NLS-1$
		
		String plainText = this.getCopyText(selection, false, false);
		// Plain and HTML renderings must stay in the same order as fTransfers (text, then HTML).
		String htmlText = this.getCopyText(selection, true, false);

		copyToClipboard(new String[] { plainText, htmlText }, fTransfers, display);
	}
	/**
	 * Copies the specified build properties to the clipboard.
	 * 
	 * @param buildProperties The list of build properties.  Must not be <code>null</code>.
	 * @param display The current display.  Must not be <code>null</code>.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 */
	public void copyBuildPropertiesToClipboard(List<IBuildProperty> buildProperties, Display display) {
		ValidationHelper.validateNotNull("buildProperties", buildProperties); //$NON-NLS-1$
		ValidationHelper.validateNotNull("display", display); //$NON-NLS-1$
		
		try {
			// An empty list, or one holding anything other than IBuildProperty, produces an empty
			// string to copy.
			copyTextToClipboard(this.getCopyText(buildProperties), display);
		} catch (TeamRepositoryException e) {
			BuildUIPlugin.log(e);
			BuildUIHelper.showErrorDialog(BuildUIHelperMessages.ClipboardHelper_ERROR_DATA_NOT_COPIED, BuildUIHelperMessages.ClipboardHelper_PROBLEM_COPYING_TO_CLIPBOARD, e);
		}
	}
	/**
	 * Retrieve build properties from clipboard.  If <code>buildProperties</code> is empty, no properties were in the clipboard.
	 * @param display The current display.  Must not be <code>null</code>.
	 * @return List<IBuildProperty> the list of build properties we've found from the XML in the clipboard.
	 */
	public List<IBuildProperty> getBuildPropertiesFromClipboard(Display display) {
		ValidationHelper.validateNotNull("display", display); //$NON-NLS-1$
		
		// Stays null when the clipboard text is rejected or parsing fails, so callers must check
		// for null as well as for an empty list.
		List<IBuildProperty> buildProperties = null;

		try {
			String clipboardText = getTextFromClipboard();
			if (XMLBuildObjectHelper.isSanePropertyXML(clipboardText)) {
				buildProperties = XMLBuildObjectHelper.parseBuildPropertiesFromXML(getTextFromClipboard());
			} else {
				BuildUIHelper.showErrorDialog(BuildUIHelperMessages.ClipboardHelper_INVALID_CLIPBOARD_CONTENTS_ERROR_MESSAGE, BuildUIHelperMessages.ClipboardHelper_ERROR_PASTING_BUILD_PROPERTY_DIALOG_TITLE, (Exception) null);
			}
	
		} catch (TeamRepositoryException ex) {
			BuildUIPlugin.log(ex);
			BuildUIHelper.showErrorDialog(BuildUIHelperMessages.ClipboardHelper_ERROR_PASTING_BUILD_PROPERTY, BuildUIHelperMessages.ClipboardHelper_ERROR_PASTING_BUILD_PROPERTY_DIALOG_TITLE, (Exception) null);
		}
		
		return buildProperties;
	}

	/**
	 * Copies the URLs of the specified build selection to the clipboard.
	 * 
	 * @param selection The structured selection.  Must not be <code>null</code>.
	 * @param display The current display.  Must not be <code>null</code>.
	 */
	public void copyBuildSelectionURLToClipboard(IStructuredSelection selection, Display display) {
		ValidationHelper.validateNotNull("selection", selection); //$NON-NLS-1$
		ValidationHelper.validateNotNull("display", display); //$NON-NLS-1$

		String plainText = this.getCopyText(selection, false, true);
		String htmlText = this.getCopyText(selection, true, true);
		
		copyToClipboard(new String[] { plainText, htmlText }, fTransfers, display);
	}
	
	/**
	 * Copies the provided contents to the system clipboard
	 * 
	 * @param contents The contents to be placed in the clipboard
	 * @param con A non-null constraints
	 * @param display The current display
	 */
	protected void copyToClipboard(String[] contents, Transfer[] con, Display display) {
	
		Clipboard clipBoard = null;
		try {
			// A Clipboard owns native resources, so one is made per copy and disposed in finally
			// even when copying fails.
			clipBoard = new Clipboard(display);	
			doCopy(clipBoard, contents, con);
		} catch (Exception e) {
			BuildUIPlugin.log(e);			
			BuildUIHelper.showErrorDialog(BuildUIHelperMessages.ClipboardHelper_ERROR_DATA_NOT_COPIED, BuildUIHelperMessages.ClipboardHelper_PROBLEM_COPYING_TO_CLIPBOARD, e);
		} finally {			
			if (clipBoard != null && !clipBoard.isDisposed()) {
				clipBoard.dispose();
				clipBoard = null;
			}
		}
	}
	
	/**
	 * Does the actual copying to the clipboard
	 * 
	 * @param clipBoard the clipboard to copy to
	 * @param contents the string to be copied
	 * @param con A non-null constraints 
	 */
	protected void doCopy(Clipboard clipBoard, String[] contents, Transfer[] con) {
		
		try {
			setContentsOnClipboard(clipBoard, contents, con);
		} catch (SWTError err) {
			// Only the "cannot set clipboard" error leads to a retry prompt; any other SWT error
			// is rethrown.
			if (err.code == DND.ERROR_CANNOT_SET_CLIPBOARD) {
				confirmRetry(clipBoard, contents, con);
			} else {
				throw err;
			}
		}
	}

	/**
	 * Set the contents on a given clipboard
	 * @param clipBoard
	 * @param contents
	 * @param con
	 */
	protected void setContentsOnClipboard(Clipboard clipBoard, String[] contents, Transfer[] con) {
		clipBoard.setContents(contents, con);
	}
	
	/**
	 * Queries end-user to see if retrying the copy to clipboard is OK
	 * 
	 * @param clipBoard the clipboard to copy to
	 * @param contents the string to be copied
	 * @param con A non-null constraints
	 */
	protected void confirmRetry(Clipboard clipBoard, String[] contents, Transfer[] con) {
		// Each accepted retry re-enters doCopy, so retries continue for as long as the user keeps
		// agreeing, and a refusal ends the copy silently.
		if (queryUserForRetry())
			doCopy(clipBoard, contents, con);
	}
	
	/**
	 * Helper method displays a confirmation box asking the user if re-trying the
	 * copy operation is OK or not
	 * 
	 * @return <code>true</code> only if the user wants to retry the copy operation
	 */
	protected boolean queryUserForRetry() {
		return BuildUIHelper.showQueryDialog(BuildUIHelperMessages.ClipboardHelper_PROBLEM_COPYING_TO_CLIPBOARD, BuildUIHelperMessages.ClipboardHelper_CLIPBOARD_PROBLEM_RETRY, 4);
	}	
	
	/**
	 * Returns text representing the selected items.
	 * 
	 * @param selection The selected items.  Must not be <code>null</code>.
	 * @param htmlText <code>true</code> if the text should be HTML formatted, <code>false</code> otherwise.
	 * @return The text representing the selected items.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 */
	protected String getCopyText(IStructuredSelection selection, boolean htmlText) {

		return getCopyText(selection, htmlText, false);
	}
	
	protected String getCopyText(IStructuredSelection selection, boolean htmlText, boolean urlOnly) {
		
		ValidationHelper.validateNotNull("selection", selection); //$NON-NLS-1$
				
		StringBuilder selectionTextBuffer = new StringBuilder();
		// Items of other types are skipped, and an empty selection gives an empty string.
		for (Iterator iter = selection.iterator(); iter.hasNext(); ) {
			
			Object item = iter.next();
			if (item instanceof BuildResultChangeEvent) {
				BuildResultChangeEvent changeEvent = (BuildResultChangeEvent)item;
				String buildResultLabel = changeEvent.getBuildLabel();
				String buildDefinitionId = changeEvent.getBuildDefinitionId();	
				IBuildResultHandle buildResultHandle = (IBuildResultHandle)changeEvent.getChangeEvent().getItem();
				ITeamRepository teamRepository = (ITeamRepository)changeEvent.getChangeEvent().getOrigin();
				
				this.appendBuildResultText(buildResultLabel, buildDefinitionId, buildResultHandle, teamRepository, selectionTextBuffer, htmlText, urlOnly);
			} else if (item instanceof BuildQueryRow) {
				BuildQueryRow buildQueryRow = (BuildQueryRow)item;
				IBuildResult buildResult = buildQueryRow.getBuildResult();
				String buildResultLabel = buildResult.getLabel();
				String buildDefinitionId = buildQueryRow.getBuildDefinition().getId();
				ITeamRepository teamRepository = buildQueryRow.getTeamRepository();
				
				this.appendBuildResultText(buildResultLabel, buildDefinitionId, buildResult, teamRepository, selectionTextBuffer, htmlText, urlOnly);
			} else if (item instanceof IBuildResultRecord) {
				IBuildResultRecord buildResultRecord = (IBuildResultRecord)item;
				IBuildResult buildResult = buildResultRecord.getBuildResult();
				String buildResultLabel = BuildResultTextHelper.getLabel(buildResult);
				String buildDefinitionId = buildResultRecord.getBuildDefinition().getId();
				ITeamRepository teamRepository = (ITeamRepository)buildResult.getOrigin();
				
				this.appendBuildResultText(buildResultLabel, buildDefinitionId, buildResult, teamRepository, selectionTextBuffer, htmlText, urlOnly);
			}
		}

		return (selectionTextBuffer.toString());
	}
	
	/**
	 * Returns XML text representing a list of build properties
	 * 
	 * @param buildProperties The list of build properties
	 * @return The XML text representing a list of build properties.
	 * 
	 * @throws IllegalArgumentException if any of the parameters are <code>null</code>
	 */
	protected String getCopyText(List<IBuildProperty> buildProperties) throws TeamRepositoryException{

		String propertyText = ""; //$NON-NLS-1$
		// Non-property elements cause an empty result rather than partial XML.
		if (!buildProperties.isEmpty() && isValidCopy(buildProperties)) {
			propertyText = XMLBuildObjectHelper.getXMLFromBuildProperties(buildProperties);
		}

		return propertyText;
	}
	
	/**
	 * Returns <code>true</code> if the list of build properties can be copied
	 * @param propertiesToCopy The list of objects to check
	 * @return <code>true</code> if the list is not <code>null</code> and contains only build properties
	 */
	public static boolean isValidCopy(List propertiesToCopy) {
		// A null list is not copyable, while an empty list is.
		if (propertiesToCopy != null) {
			for (Iterator iterator = propertiesToCopy.iterator(); iterator.hasNext();) {
				Object element = (Object) iterator.next();	
				if (!(element instanceof IBuildProperty))
					return false;
			}
			return true;
		} else
			return false;
	}
	
	/**
	 * Appends the build result text to the supplied text buffer.
	 * 
	 * @param buildResultLabel The build result label.
	 * @param buildResultHandle The build result handle.
	 * @param textBuffer The text buffer to which text is appended.
	 * @param htmlText <code>true</code> if the text should be HTML formatted, <code>false</code> otherwise.
	 * 
	 * @throws IllegalArgumentException if <code>textBuffer</code> is <code>null</code>
	 */
	protected void appendBuildResultText(String buildResultLabel, String buildDefinitionId, IBuildResultHandle buildResultHandle, ITeamRepository teamRepository, StringBuilder textBuffer, boolean htmlText) {
		appendBuildResultText(buildResultLabel, buildDefinitionId, buildResultHandle, teamRepository, textBuffer, htmlText, false);
	}
	
	protected void appendBuildResultText(String buildResultLabel, String buildDefinitionId, IBuildResultHandle buildResultHandle, ITeamRepository teamRepository, StringBuilder textBuffer, boolean htmlText, boolean urlOnly) {
		
		ValidationHelper.validateNotNull("textBuffer", textBuffer); //$NON-NLS-1$

		// A separator goes in only when the buffer already holds text, so entries are joined with
		// no leading or trailing separator.
		if (textBuffer.length() != 0) {
			if (htmlText)
				textBuffer.append(BuildUIMessages.BUILD_RESULT_HTML_LABEL_SEPARATOR);
			else
				textBuffer.append(fLineSeparator);
		}
		
		URI uri = null;
		// The URI is resolved only when HTML or URL output needs it. If it stays null, the plain
		// label text is used even in URL-only mode.
		if ((htmlText || urlOnly) && buildResultHandle != null)
			uri = BuildResultHyperlinkHandler.getAbsoluteURI(buildResultHandle, teamRepository);

		// A null or empty label is replaced so the output never shows a blank label.
		if ((buildResultLabel == null) || (buildResultLabel.length() == 0)) {
			buildResultLabel = BuildUIMessages.BUILD_RESULT_LABEL_UNLABELED;
		}
		
		if (uri == null) {
			textBuffer.append(NLS.bind(BuildUIMessages.BUILD_RESULT_LABEL, buildDefinitionId, buildResultLabel));
		} else {
			if (htmlText) {
				// All three values are escaped because they are placed inside HTML markup.
				Object[] hrefArgs =
					new String[]
					                 { encodeForHTMLTransfer(uri.toString()), encodeForHTMLTransfer(buildDefinitionId),
						encodeForHTMLTransfer(buildResultLabel) };
				textBuffer.append(NLS.bind(BuildUIMessages.BUILD_RESULT_HTML_LABEL, hrefArgs));
			} else {
				textBuffer.append(uri.toString());
			}
		}
	}

	/**
	 * Returns text representing the selections in the provided table
	 * 
	 * @param table the table in question
	 * @param firstColumnOnly <code>true</code> if only data from the first column is required to be copied
	 * @return the selected columns as a <code>String</code>
	 */
	public String getCopyTextForTable(Table table, boolean firstColumnOnly) {

		ValidationHelper.validateNotNull("focusTable", table); //$NON-NLS-1$
		
		TableColumn[] columns = table.getColumns();
		TableItem[] items = table.getSelection();

		String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

		StringBuffer copyBuffer = new StringBuffer();

		// If only the first column is selected for copy or
		// the table itself has only one column
		if (   (items.length == 1)
			|| (columns.length == 1)
			|| firstColumnOnly) {
			for (int i = 0; i < items.length; i++) {
				TableItem item = items[i];
				for (int j = 0; j < columns.length; j++) {
					copyBuffer.append(item.getText(j));
					// Stops after column 0 so that only the first column is copied.
					if (firstColumnOnly) break;
					if (j < columns.length - 1)
						copyBuffer.append('\t');
				}
				if (i < items.length - 1)
					copyBuffer.append(lineSeparator);
			}
		} else {
			// More than one selection and more than one column

			// Examine the contents of the text in the table and column by column
			// compose the copy string
			String[][] stringTable = new String[items.length][columns.length];
			for (int i = 0; i < items.length; i++) {
				for (int j = 0; j < columns.length; j++) {
					stringTable[i][j] = items[i].getText(j);
				}
			}

			copyBuffer = formatColumnData(stringTable);
		}

		return copyBuffer.toString();
	}

	/**
	 * Returns text representing the selections in the provided tree
	 * 
	 * @param focusTree the tree in question
	 * @param firstColumnOnly <code>true</code> if only data from the first column is required to be copied
	 * @return the selected columns as a <code>String</code>
	 */
	public String getCopyTextForTree(Tree focusTree, boolean firstColumnOnly) {
		
		ValidationHelper.validateNotNull("focusTree", focusTree); //$NON-NLS-1$
		
		TreeColumn[] columns = focusTree.getColumns();
		TreeItem[] items = focusTree.getSelection();

		String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$

		StringBuffer copyBuffer = new StringBuffer();

		// If only the first column is selected for copy or
		// the tree itself has only one column
		if (   (items.length == 1)
			|| (columns.length == 1)
			|| firstColumnOnly) {
			for (int i = 0; i < items.length; i++) {
				TreeItem item = items[i];
				for (int j = 0; j < columns.length; j++) {
					copyBuffer.append(item.getText(j));
					if (firstColumnOnly) break;
					if (j < columns.length - 1)
						copyBuffer.append('\t');
				}
				if (i < items.length - 1)
					copyBuffer.append(lineSeparator);
			}
		} else {
			// More than one selection and more than one column

			// Examine the contents of the text in the tree and column by column
			// compose the copy string
			String[][] stringTable = new String[items.length][columns.length];
			for (int i = 0; i < items.length; i++) {
				for (int j = 0; j < columns.length; j++) {
					stringTable[i][j] = items[i].getText(j);
				}
			}

			copyBuffer = formatColumnData(stringTable);
		}

		return copyBuffer.toString();

	}

	/**
	 * Formats string data in a table format.
	 * @param stringTable 2D array of strings, where inner array is horizontal/columns
	 * @return formatted text
	 */
	protected StringBuffer formatColumnData(String[][] stringTable) {

		int itemCount = stringTable.length;
		// Expects at least one row; the column count is taken from the first row.
		int columnCount = stringTable[0].length;

		// Find out the max length of every element in a column
		int[] longestLength = new int[columnCount];
		boolean[] justifyLeft = new boolean[columnCount];
		for (int i = 0; i < itemCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				String text = stringTable[i][j];
				longestLength[j] = Math.max(longestLength[j], text.length());
				if (   text.length() > 0
					&& !Character.isDigit(text.charAt(0))) {
					// A column is left-justified if any non-empty cell starts with a non-digit;
					// otherwise it is right-justified. For example, ["12","7"] formats with "%2s"
					// as "12" and " 7", while ["abc","x"] formats with "%-3s" as "abc" and "x  ".
					justifyLeft[j] = true;
				}
			}
		}

		String lineSeparator = System.getProperty("line.separator"); //$NON-NLS-1$
		StringBuffer text = new StringBuffer();
		Formatter fmt = new Formatter(text);

		for (int i = 0; i < itemCount; i++) {
			for (int j = 0; j < columnCount; j++) {
				String leftJustifyString = justifyLeft[j] ? "-" : ""; //$NON-NLS-1$ //$NON-NLS-2$
				// The width is omitted when every cell in the column is empty, because Formatter
				// would read a width of 0 as the '0' flag. Cell text is passed as an argument, so
				// a '%' inside it is not interpreted.
				fmt.format("%" + leftJustifyString + (longestLength[j] == 0 ? "" : longestLength[j]) + "s", stringTable[i][j]); //$NON-NLS-1$ //$NON-NLS-2$
				if (j < columnCount - 1)
					text.append('\t');
			}
			if (i < itemCount - 1)
				text.append(lineSeparator);
		}
		return text;
	}

	/**
	 * Null passes through unchanged. Each of & < > " ' is replaced by its entity, so "a<b" becomes
	 * "a&lt;b".
	 */
	protected String encodeForHTMLTransfer(String string) {
		if (string == null) {
			return null;
		}
		StringBuilder encoded = new StringBuilder(string.length());
		for (int i = 0; i < string.length(); i++) {
			char c = string.charAt(i);
			switch (c) {
			case '&':
				encoded.append("&amp;"); //$NON-NLS-1$
				break;
			case '<':
				encoded.append("&lt;"); //$NON-NLS-1$
				break;
			case '>':
				encoded.append("&gt;"); //$NON-NLS-1$
				break;
			case '"':
				encoded.append("&quot;"); //$NON-NLS-1$
				break;
			case '\'':
				encoded.append("&#39;"); //$NON-NLS-1$
				break;
			default:
				encoded.append(c);
			}
		}
		return encoded.toString();
	}

	protected Charset getDefaultCharset() {
		return Charset.defaultCharset();
	}
	
	protected boolean isWindows() {
		return SWT.getPlatform().equals("win32"); //$NON-NLS-1$
	}

	private boolean clipboardContainsText(Clipboard clipboard) {
		TransferData[] data = clipboard.getAvailableTypes();
		for (int i = 0; i < data.length; i++) {
			// Only the plain-text transfer is checked, so HTML-only clipboard content counts as no
			// text.
			if (fTransfers[0].isSupportedType(data[i]))
				return true;
		}
		return false;
	}
	
	/**
	 * Checks the contents of the clipboard to see if it contains text contents
	 * 
	 * @return the contents of the Clipboard as a string, or <code>null</code> if it contains no text
	 */
	private String getTextFromClipboard() {

		Clipboard clipBoard = null;
		String clipboardText = null;
		try {
			// Relies on Display.getCurrent(), which is null off the UI thread, rather than on the
			// display the public caller passed in.
			clipBoard = new Clipboard(Display.getCurrent());
			// Returning here still runs the finally block, so the clipboard is disposed.
			if (!clipboardContainsText(clipBoard))
				return null;
			clipboardText = (String) clipBoard.getContents(fTransfers[0]);
		} finally {
			if (clipBoard != null && !clipBoard.isDisposed()) {
				clipBoard.dispose();
				clipBoard = null;
			}
		}
		return clipboardText;
	}
}
