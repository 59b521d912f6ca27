/*
 * Builds the HTML advice detail for a work item state rule from XML carried in the advice's data
 * field. The long text opens a table for the advice severity and adds a colored title. It then
 * writes the problem section, quick fixes and an explain link before closing the table. The
 * problem section lists each error element's message with a bullet list of work item links. Each
 * link runs an OpenWorkItemRunnable, which resolves the item in the repository whose root id
 * matches the XML's repositoryRoot uuid and opens it in the active workbench page.
 */
package com.ibm.team.enterprise.internal.process.ui.advice;

import com.ibm.team.enterprise.internal.process.ui.advice.nls.Messages;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RequireWorkItemStatesDetailProvider extends AdviceElementDetailProvider {

	public RequireWorkItemStatesDetailProvider(IAdvisorInfo element) {
		super(element);
	}
	
	public boolean requiresLongOp() {
		// True only when there is an element and it carries data, since that data is what the long
		// text parses.
		if(fElement != null && ((IAdvisorInfo)fElement).getData() != null) {
			return true;
		}
		return false;
	}

	/*
	 * returns a short description of this element
	 */
	protected String createDetailText() {
		if (fElement != null) {
			return ((IAdvisorInfo) fElement).getSummary();
		} else {
			return ""; //$NON-NLS-1$
		}
	}

	/*
	 * returns a long description of this element
	 */
	protected String createDetailText(IProgressMonitor monitor) {
		IAdvisorInfo adviceElement = (IAdvisorInfo) fElement;
		StringBuffer message = new StringBuffer();

		// Here we are opening the main table in the window
		appendBodyAndTableStart(message, adviceElement.getSeverity());

		// The bound pattern puts the localized problem label inside the bold font tag, so the line
		// shows the label in the title color followed by a break.
		message.append("<b><font color=\"").append(getTitleFontColor()).append(NLS.bind("\">{0}</font></b><br>", Messages.AdviceDetailProvider_PROBLEM)); //$NON-NLS-1$ //$NON-NLS-2$

		appendProblem(adviceElement, message, monitor);

		// Add quick fix actions
		appendQuickFixes(adviceElement, message);

		// Add explain link
		appendExplainOperationLink(adviceElement, message);

		message.append("</td></tr></table></body>"); //$NON-NLS-1$
		return message.toString();
	}

	protected void appendProblem(IAdvisorInfo adviceElement, final StringBuffer message, IProgressMonitor monitor) {
		
		// A null or unparsable data string throws inside toElement and gives a null root, in which
		// case this section adds nothing.
		Element root = toElement((String)adviceElement.getData());

		if(root != null) {
			// Looked up once and shared by every link in the message; it is null when the XML has
			// no repositoryRoot element or no connected repository matches it.
			ITeamRepository repo = getTeamRepository(root);
			
			// getElementsByTagName matches descendants at any depth in document order, so each
			// error, and each workItem under it, is emitted in the order it appears in the XML.
			NodeList nodelist = root.getElementsByTagName("error"); //$NON-NLS-1$
			for(int i = 0; i < nodelist.getLength(); i++) {
				Element error = (Element) nodelist.item(i);
				message.append(error.getAttribute("value")).append("<p>"); //$NON-NLS-1$ //$NON-NLS-2$
				
				message.append("<ul>"); //$NON-NLS-1$
				NodeList nodes = error.getElementsByTagName("workItem"); //$NON-NLS-1$
				for(int j = 0; j < nodes.getLength(); j++) {
					message.append("<li>"); //$NON-NLS-1$
					Element workItem = (Element) nodes.item(j);
					String label =workItem.getAttribute("label"); //$NON-NLS-1$
					// The label attribute serves as both the link text and its second argument;
					// the uuid attribute becomes a work item handle as soon as the runnable is
					// built.
					appendHyperlink(label, label, message, new OpenWorkItemRunnable(
							UUID.valueOf(workItem.getAttribute("uuid")), repo)); //$NON-NLS-1$
					message.append("</li>"); //$NON-NLS-1$
				}
				message.append("</ul>"); //$NON-NLS-1$
			}
		}
	}
	
	private ITeamRepository getTeamRepository(Element root) {
		NodeList nodelist = root.getElementsByTagName("repositoryRoot"); //$NON-NLS-1$
		// Only the first repositoryRoot element is consulted; any later ones are ignored.
		if (nodelist.getLength() == 0) return null;
		Element rootelement = (Element)nodelist.item(0);
		final UUID rrootuuid = UUID.valueOf(rootelement.getAttribute("uuid")); //$NON-NLS-1$
		
		ITeamRepository[] repos = (ITeamRepository[]) TeamPlatform.getTeamRepositoryService().getTeamRepositories();
		for (int i = 0; i < repos.length; i++) {
			ITeamRepository repo = repos[i];
			IRepositoryRoot rroot = repo.root();
			// Repositories without a root object are skipped, and the first one whose root item id
			// equals the uuid is returned.
			if (rroot != null && rroot.getItemId().equals(rrootuuid)) {
				return repo;
			}
		}
		return null;
	}
	
	class OpenWorkItemRunnable implements Runnable {
		
		private final IWorkItemHandle fHandle;
		private final ITeamRepository fRepo;
		
		public OpenWorkItemRunnable(UUID uuid, ITeamRepository repo){
			// Only a handle is built here; the work item itself is fetched when run is called.
			this.fHandle = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(uuid, null);
			this.fRepo = repo;
		}

		public void run() {
			try{
				// The item is resolved with the full profile before opening, and any exception
				// along the way is swallowed, so a failed click does nothing.
				IWorkItemClient irtcclient = (IWorkItemClient) fRepo.getClientLibrary(IWorkItemClient.class);
				IWorkItem workItem = (IWorkItem)irtcclient.getAuditableCommon().resolveAuditable(fHandle,
						IWorkItem.FULL_PROFILE, null);
				IWorkbenchPage page = getWorkbenchPage();
				if (page != null)
					WorkItemUI.open(page, workItem);
				
			} catch (Exception t){
				// ignore
			}
		}		
	}
	
    private Element toElement(String xml) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // reject DOCTYPE declarations so no external entities are resolved
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
            Document doc = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
            return doc.getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }
    
    private IWorkbenchPage getWorkbenchPage(){
    	IWorkbenchWindow win= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		// PlatformUI gives no active window when called off the UI thread or when no window is
		// active, which yields a null page and no editor is opened.
		if (win != null) {
			return win.getActivePage();
		}
		return null;
    }	
}
