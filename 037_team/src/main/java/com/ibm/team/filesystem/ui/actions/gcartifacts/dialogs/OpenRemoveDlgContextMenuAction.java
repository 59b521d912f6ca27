/*
 * A context-menu action that copies the selected file link nodes to the clipboard, either as their
 * link text or as their labels, chosen by the action's id. The owner supplies the selection
 * through setNodes before the action runs, and a null or empty selection disables the action. Each
 * copy puts both plain text and an HTML list of anchors on the clipboard.
 */
package com.ibm.team.filesystem.ui.actions.gcartifacts.dialogs;

import com.ibm.team.filesystem.ui.actions.gcartifacts.FileLinkTypeUtil;
import com.ibm.team.foundation.common.text.XMLString;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;

public class OpenRemoveDlgContextMenuAction extends Action {

	public static String FILELINK_ACTION_COPYLINK_ID = "scmgc.filelink.action.id.copylink";
	public static String FILELINK_ACTION_COPYLABEL_ID = "scmgc.filelink.action.id.copylabel";
			
	private List<FileLinkNode> fileLinkNodes;
	/**
	 * Holds the name of the system property, not the separator itself.
	 */
	private final String lineSeparator = "line.separator";
	
	public OpenRemoveDlgContextMenuAction(){
		 this.fileLinkNodes = new ArrayList<FileLinkNode>();
	}
	
	@Override
	public boolean isEnabled(){
		return enableMenu();
	}

	private boolean enableMenu(){
		if (fileLinkNodes == null || fileLinkNodes.size() <1) {
			return false;
		}
		return true;
		
	}
	
	@Override 
	public void run() {
		// The action's id picks the copy mode; any other id copies nothing.
		if (FILELINK_ACTION_COPYLINK_ID.equals(this.getId())) {
		{
			copyURLToClipboard(fileLinkNodes);
		}
		}
		if (FILELINK_ACTION_COPYLABEL_ID.equals(this.getId())) {
			{
				copyCommentToClipboard(fileLinkNodes);
			}
		}
	}
	
	public void copyCommentToClipboard(List<FileLinkNode> selectedNodes)
	{
		copyToClipboard(selectedNodes, true);
	}
	
	public void copyURLToClipboard(List<FileLinkNode> selectedNodes)
	{
		copyToClipboard(selectedNodes, false);
	}

	/**
	 * Builds two parallel forms. For two nodes labelled A and B with copyComment set, the text is
	 * A, a line separator, then B, with no trailing separator. The HTML is two anchors showing A
	 * and B, each linking to its node's link text, joined by <br/>.
	 */
	private void copyToClipboard(List<FileLinkNode> selectedNodes, boolean copyComment)
	{
		StringBuffer buffer = new StringBuffer();
		StringBuffer htmlBuffer = new StringBuffer();
		int length = selectedNodes.size();
		for (int k=0; k < length; k++)
		{
			FileLinkNode o =  selectedNodes.get(k);
			// Without copyComment the visible text is the link's own string, the same as the href.
			String comment =  o.getOslcFileLink().toString();
			if (copyComment)
			{
				comment = o.getLinkLabel();
			}

			String uri = o.getOslcFileLink().toString();
			
			buffer.append(comment);
			if (k < (length - 1))
			{
				buffer.append(getLineSeparator());
			}
			
			htmlBuffer.append("<a href=\"");
			htmlBuffer.append(uri);
			htmlBuffer.append("\">");
			htmlBuffer.append(XMLString.createFromPlainText(comment).getPlainText());
			htmlBuffer.append("</a>");
			
			if (k < (length -1))
				htmlBuffer.append("<br/>");			
		}

		
		String textContent = buffer.toString();
		String htmlContent = FileLinkTypeUtil.escapeForHTMLTransfer(htmlBuffer.toString());
		// An empty selection leaves both buffers empty, so nothing is copied.
		if (textContent.length() > 0 && htmlContent.length() > 0)
		{
			Display display = Display.getDefault();
			Clipboard cb = new Clipboard(display);
			try
			{
			 	cb.setContents( 
						new Object[] {textContent, htmlContent},
						new Transfer[] {TextTransfer.getInstance(), HTMLTransfer.getInstance()} );
			}
			finally
			{
				// The clipboard is released even when setContents throws.
				cb.dispose();
			}
		}
	}
	
	public String getLineSeparator() {
		return System.getProperty(lineSeparator);
	}
	
	public void setNodes(List<FileLinkNode> nodes)
	{
		// Keeps the caller's list itself, so later changes to that list change what the action
		// copies and whether it is enabled.
		this.fileLinkNodes = nodes;
	}

}
