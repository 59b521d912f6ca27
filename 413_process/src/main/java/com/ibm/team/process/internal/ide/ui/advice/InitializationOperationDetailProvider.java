/*
 * Builds the HTML detail text for a project-area initialization report. createDetailText appends
 * the shared header and report state, a colored bold title, text chosen by whether the operation
 * id is the server or the client initialization, the explain-operation link and the closing tags.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.internal.ide.ui.EditorUtilities;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class InitializationOperationDetailProvider 
	extends AdviceElementDetailProvider {

	InitializationOperationDetailProvider(Object element) {
		super(element);
	}
	
	protected String createDetailText() {
	    IOperationReport report = (IOperationReport) fElement;
	    StringBuffer buffer = new StringBuffer();
	    
	    appendBodyAndTableStart(buffer, report);
	    appendReportState(report, buffer);

	    String detailsTitle = Messages.InitializationOperationDetailProvider_5;
	    // Appends two line breaks, the title in bold inside a font element colored with
	    // getTitleFontColor, then a break; NLS.bind puts the title in place of {0}.
	    buffer.append("<br><br><b><font color=\"") //$NON-NLS-1$
	    	.append(getTitleFontColor())
    		.append(NLS.bind("\">{0}</font></b><br>", detailsTitle)); //$NON-NLS-1$
	    
	    
	    if ("com.ibm.team.process.server.initializeProjectArea".equals(report.getOperationId())) //$NON-NLS-1$
	    {
	        buffer.append(Messages.InitializationOperationDetailProvider_6);
	    } else if ("com.ibm.team.process.client.initializeProjectArea".equals(report.getOperationId())) { //$NON-NLS-1$
	        // For the client operation the operation data is the project area itself, and its name
	        // is HTML-escaped before it becomes the link text.
	        final IProjectArea projectArea = (IProjectArea) report.getOperation().getOperationData();
		    StringBuffer projectNameBuffer = new StringBuffer();
	    	appendHyperlink(convertToHtml(projectArea.getName()), Messages.InitializationOperationDetailProvider_7, projectNameBuffer, new Runnable() {
				public void run() {
					// asyncExec moves the editor opening onto the display thread, and the checks
					// below skip it while the workbench is closing or has no active window or
					// page.
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
						    IWorkbench wb = PlatformUI.getWorkbench();
						    if (!wb.isClosing()) {
								IWorkbenchWindow win = wb.getActiveWorkbenchWindow();
								if (win != null) {
								    IWorkbenchPage page = win.getActivePage();
								    if (page != null) {
								    	EditorUtilities.openProjectAreaEditor(page, projectArea, "processAreaOverview"); //$NON-NLS-1$
								    }
								}
						    }
						}
					});
				}});
	        // The bound message receives the finished hyperlink text as {0}.
	        buffer.append(NLS.bind(Messages.InitializationOperationDetailProvider_8, projectNameBuffer));
	    }
	    
	    // Any other operation id gets only the title before the explain link.
	    appendExplainOperationLink(report, buffer);
	    
		buffer.append("</table></body>"); //$NON-NLS-1$

	    return buffer.toString();
	}
}
