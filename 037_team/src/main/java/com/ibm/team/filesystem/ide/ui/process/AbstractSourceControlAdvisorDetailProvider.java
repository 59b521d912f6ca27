/*
 * Builds the HTML detail text shown for source control advisor results. The no-argument
 * createDetailText returns a short placeholder when requiresLongOp reports that the full text is
 * costly; otherwise it builds the full text with a null monitor. The full text is a title, the
 * problem body supplied by subclasses through appendProblem, the participant report description as
 * a reason, then quick fixes and an explain link, closed with tags that match
 * appendBodyAndTableStart. getDataElement lets subclasses parse XML advisor data into a DOM
 * element.
 */
package com.ibm.team.filesystem.ide.ui.process;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.common.internal.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractSourceControlAdvisorDetailProvider extends AdviceElementDetailProvider {

    /**
     * Null input, or a parse, I/O or parser configuration error, gives null, so callers must
     * handle null; errors are logged to the UI plugin. The string is turned into bytes with the
     * platform default charset.
     */
    public static Element getDataElement(String data) {
        if (data == null)
            return null;
        try {
            DocumentBuilderFactory factory = XMLUtil.getSecureDocumentBuilderFactory();
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data.getBytes()));
            return doc.getDocumentElement();
        } catch (SAXException e) {
            StatusUtil.log(UiPlugin.getDefault(), e);
            return null;
        } catch (IOException e) {
            StatusUtil.log(UiPlugin.getDefault(), e);
            return null;
        } catch (ParserConfigurationException e) {
            StatusUtil.log(UiPlugin.getDefault(), e);
            return null;
        }
    }
    
    public AbstractSourceControlAdvisorDetailProvider(Object element) {
        super(element);
    }
    
    /**
     * Placeholder body used when the full text needs a long operation; subclasses may override it.
     */
    protected String getShortOpDetailText() {
        return Messages.AbstractSourceControlAdvisorDetailProvider_LOCAL_PROCESSING_MESSAGE; 
    }
    
    /**
     * Create the detailed text for the advisor
     * @return the detailed text
     */
    protected String createDetailText() {
        // The placeholder is wrapped in the same opening and closing markup as the full text, so
        // both render the same way.
        if (requiresLongOp()) { 
            StringBuffer buf = new StringBuffer();
            IAdvisorInfo info = (IAdvisorInfo)fElement;
            appendBodyAndTableStart(buf, info.getSeverity());  
            buf.append(getShortOpDetailText()); 
            buf.append("</td></tr></table></body>"); //$NON-NLS-1$
            return buf.toString();
        } else {
            return createDetailText(new NullProgressMonitor());
        }
    }

    /**
     * Creates the detailed text for the advice element
     * @param monitor the progress monitor for long running operations
     * @return the detailed text
     */
    protected String createDetailText(IProgressMonitor monitor) {
        IAdvisorInfo info = (IAdvisorInfo)fElement;
        StringBuffer buffer= new StringBuffer();
        
        appendBodyAndTableStart(buffer, info.getSeverity());
        String problemTitle = Messages.AbstractFileAdvisorDetailProvider_1; 
        // NLS.bind puts the title into {0}, which closes the font color attribute and the bold
        // span.
        buffer.append("<b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", problemTitle)); //$NON-NLS-1$  //$NON-NLS-2$
        
        appendProblem(info, buffer, monitor);
        
        IProcessReport parentReport = info.getProcessReport();
        // A reason section appears only for participant reports whose description is not empty,
        // and the description is converted to HTML first.
        if (parentReport instanceof IParticipantReport) {  
            String parentDescription = parentReport.getDescription();
            if (parentDescription != null && parentDescription.length() > 0) {
                String reasonTitle = Messages.AbstractFileAdvisorDetailProvider_2;
                buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", reasonTitle)); //$NON-NLS-1$ //$NON-NLS-2$
                buffer.append(convertToHtml(parentDescription));  
            }
        }
        
        appendQuickFixes(info, buffer);
        appendExplainOperationLink(info, buffer);
        
        buffer.append("</td></tr></table></body>");//$NON-NLS-1$ 
        return buffer.toString();
    }
     
    
    /**
     * Subclasses append the HTML describing the problem and may use the monitor for slow lookups.
     */
    protected abstract void appendProblem(IAdvisorInfo info, StringBuffer buffer, IProgressMonitor monitor); 

   
}
