/*
 * Base for detail panes of file-related advisor problems, producing the HTML shown for an advisor
 * info and the actions to open the files it mentions. createDetailText lays out a fixed frame and
 * calls the abstract appendProblem for the problem-specific part. getDataElement parses the XML
 * data string stored on a problem back into its root element. File links and the file selection
 * dialog both end in openFile, which opens an editor on the UI thread.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.process.common.advice.IParticipantReport;
import com.ibm.team.process.common.advice.IProcessReport;
import com.ibm.team.process.ide.ui.advice.AdviceElementDetailProvider;
import com.ibm.team.process.internal.definitions.ide.ui.DefinitionsIdeUIPlugin;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListSelectionDialog;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public abstract class AbstractFileAdvisorDetailProvider extends AdviceElementDetailProvider {

	/**
	 * Resizable list dialog that shows a List of files with workbench labels and icons.
	 */
	private class FileSelectionDialog extends ListSelectionDialog {

		public FileSelectionDialog(Shell parent, List fileList) {
			super(parent, fileList, new IStructuredContentProvider() {

				public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				}

				public void dispose() {
				}

				// Only a List input yields elements; any other input shows an empty dialog.
				public Object[] getElements(Object inputElement) {
					if (inputElement instanceof List) {
						return ((List) inputElement).toArray();
					}
					return new Object[0];
				}
			}, new WorkbenchLabelProvider(), Messages.AbstractFileAdvisorDetailProvider_0);			
			setShellStyle(getShellStyle() | SWT.RESIZE);
		}
	}

	public AbstractFileAdvisorDetailProvider(IAdvisorInfo info) {
		super(info);
	}

	/**
	 * The fragments are appended in order inside one table cell, so the closing tags at the end
	 * rely on appendBodyAndTableStart having opened body, table, row and cell.
	 */
	protected String createDetailText() {
		IAdvisorInfo info= (IAdvisorInfo) fElement;

		StringBuffer buffer= new StringBuffer();
		appendBodyAndTableStart(buffer, info.getSeverity());

		String problemTitle= Messages.AbstractFileAdvisorDetailProvider_1;
		buffer.append("<b><font color=\"").append(getTitleFontColor()).append(//$NON-NLS-1$
			NLS.bind("\">{0}</font></b><br>", problemTitle)); //$NON-NLS-1$
		appendProblem(info, buffer);

		IProcessReport parentReport= info.getProcessReport();
		// A reason section appears only for participant reports with a non-empty description;
		// otherwise the detail text goes straight to quick fixes.
		if (parentReport instanceof IParticipantReport) {
			String parentDescription= parentReport.getDescription();
			if (parentDescription != null && parentDescription.length() > 0) {
				String reasonTitle= Messages.AbstractFileAdvisorDetailProvider_2;
				buffer.append("<br><br><b><font color=\"").append(getTitleFontColor()).append( //$NON-NLS-1$
					NLS.bind("\">{0}</font></b><br>", reasonTitle)); //$NON-NLS-1$
				buffer.append(convertToHtml(parentDescription));
			}
		}

		appendQuickFixes(info, buffer);
		appendExplainOperationLink(info, buffer);

		buffer.append("</td></tr></table></body>"); //$NON-NLS-1$		
		return buffer.toString();		
	}

	protected abstract void appendProblem(IAdvisorInfo info, StringBuffer buffer);

	/**
	 * Returns null for null data or for any parse or configuration failure, which is logged, so
	 * callers must handle null.
	 */
	public static Element getDataElement(String data) {
		if (data == null) {
			return null;
		}

		try {
			DocumentBuilderFactory factory= DocumentBuilderFactory.newInstance();
			// Any DOCTYPE declaration makes parsing fail, which ends in a logged error and a null
			// result.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			// getBytes uses the platform default charset, so the parser sees the string as encoded
			// on this machine.
			Document doc= factory.newDocumentBuilder().parse(new
				ByteArrayInputStream(data.getBytes()));
			Element rootElement= doc.getDocumentElement();
			return rootElement;
		} catch (SAXException e) {
			DefinitionsIdeUIPlugin.getDefault().log(e);
		} catch (IOException e) {
			DefinitionsIdeUIPlugin.getDefault().log(e);
		} catch (ParserConfigurationException e) {
			DefinitionsIdeUIPlugin.getDefault().log(e);
		}

		return null;
	}

	/**
	 * The link text is the file name and its target the workspace full path; clicking runs
	 * openFile on the captured file.
	 */
	protected void appendFileLink(StringBuffer buffer, final IFile file) {
		appendHyperlink(file.getName(), file.getFullPath().toString(), buffer,
			new Runnable() {
				public void run() {
					openFile(file);
				}				
			});
	}

	/**
	 * Does nothing when there is no active window or page; otherwise every file the user selects
	 * and confirms is opened, so the list must contain only IFile elements.
	 */
	protected void showAllFiles(List allFiles) {
		IWorkbenchWindow workbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			return;
		}
		IWorkbenchPage workbenchPage= workbenchWindow.getActivePage();
		if (workbenchPage == null) {
			return;
		}

		FileSelectionDialog dialog= new FileSelectionDialog(workbenchWindow.getShell(), allFiles);
		dialog.setTitle(Messages.AbstractFileAdvisorDetailProvider_3);
		if (dialog.open() != Window.OK) {
			return;
		}

		Object[] selectedFiles= dialog.getResult();
		for (int i= 0; i < selectedFiles.length; i++) {
			openFile((IFile) selectedFiles[i]);
		}
	}

	/**
	 * The path is resolved against the workspace root; a missing member or one that is not a file
	 * is ignored.
	 */
	public void openFile(String entryPath) {
		IResource resource= ResourcesPlugin.getWorkspace().getRoot().findMember(new Path(entryPath));
		if (resource == null || !(resource instanceof IFile)) {
			return;
		}

		openFile((IFile) resource);
	}

	public void openFile(final IFile file) {
		IWorkbenchWindow workbenchWindow= PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (workbenchWindow == null) {
			// Falls back to the first open window when none is active, for example when called
			// while no workbench window has focus.
			IWorkbenchWindow[] windows= PlatformUI.getWorkbench().getWorkbenchWindows();
			if (windows.length > 0) {
				workbenchWindow= windows[0];
			}
		}
		if (workbenchWindow == null) {
			return;
		}

		final IWorkbenchPage workbenchPage= workbenchWindow.getActivePage();
		if (workbenchPage == null) {
			return;
		}

		// The editor is opened later on the display thread, so this method may be called from any
		// thread; an editor that fails to open is only logged.
		workbenchWindow.getShell().getDisplay().asyncExec(new Runnable() {
			public void run() {
				try {
					IDE.openEditor(workbenchPage, file);
				} catch (PartInitException e) {
					DefinitionsIdeUIPlugin.getDefault().log(e);
				}
			}			
		});
	}
}
