/*
 * Produces the default HTML detail text for a process report: header and state, then an optional
 * titled description, the explain-operation link, and the closing tags that end the table cell and
 * body.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;

import org.eclipse.osgi.util.NLS;

public class ProcessReportDetailProvider extends AdviceElementDetailProvider {
	
	public ProcessReportDetailProvider(IProcessReport element) {
		super(element);
	}
	
	protected String createDetailText() {
		IProcessReport report= (IProcessReport)fElement;
		StringBuffer buffer= new StringBuffer();
		
		appendBodyAndTableStart(buffer, report);
		
		appendReportState(report, buffer);
						
		String description= report.getDescription();
		// A null or empty description writes no section at all, not even the title.
		if (description != null && description.length() > 0) {
			buffer.append("<br><br>"); //$NON-NLS-1$
			String descriptionTitle = Messages.ProcessReportDetailProvider_0;
			buffer.append("<b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", descriptionTitle)); //$NON-NLS-1$ //$NON-NLS-2$
			buffer.append(convertToHtml(description));
		}				
		
		appendExplainOperationLink(report, buffer);
		
		buffer.append("</td></tr></table></body>"); //$NON-NLS-1$
		return buffer.toString();
	}

}
