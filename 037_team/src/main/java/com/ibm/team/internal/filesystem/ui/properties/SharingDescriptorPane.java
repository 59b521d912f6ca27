/*
 * Shows the sharing details of one shareable item in a properties pane. The constructor builds
 * pairs of labels and read-only values. The local path and the sandbox root are filled in at once.
 * The other values start with a placeholder message and are filled in by populatePane.
 * populatePane queues a RepositoryOperation on the JobRunner that gathers the share, state, remote
 * path and web URL. It then hands the widget updates to SWTUtil.greedyExec. The web URL becomes a
 * FormText hyperlink: clicking it opens the URL in a workbench browser, and a context-menu item
 * copies it to the clipboard.
 */
package com.ibm.team.internal.filesystem.ui.properties;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IAncestorReport;
import com.ibm.team.scm.common.dto.INameItemPair;
import com.ibm.team.scm.common.location.SCMLocationUtil;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.forms.events.HyperlinkEvent;
import org.eclipse.ui.forms.events.IHyperlinkListener;
import org.eclipse.ui.forms.widgets.FormText;

public class SharingDescriptorPane {

	/**
	 * Runs the operation that loads the remote details, so the constructor returns before any
	 * repository work is done.
	 */
	private final JobRunner jobRunner;

	public SharingDescriptorPane(Composite parent, final IShareable target, JobRunner jobRunner) {
		this.jobRunner = jobRunner;

		createLabel(parent, Messages.SourceControlPropertyPage_5);
		// The link widget starts with the same placeholder message as the other values. It gets
		// its final text and link only after populatePane's operation completes.
		FormText remoteLinkText = createLink(parent,
			Messages.SourceControlPropertyPage_6, null, 1);

		createLabel(parent, Messages.SourceControlPropertyPage_7);
		createReadOnlyText(parent, target.getLocalPath().toString());

		createLabel(parent, Messages.SourceControlPropertyPage_8);
        Text remotePathText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);

        createLabel(parent, Messages.SourceControlPropertyPage_10);
        Text stateText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);

		createLabel(parent, Messages.SourceControlPropertyPage_11);
        Text repositoryURIText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);

		createLabel(parent, Messages.SharingDescriptorPane_SandboxLabel);
		createReadOnlyText(parent, target.getSandbox().getRoot().toOSString());
		
		createLabel(parent, Messages.SourceControlPropertyPage_13);
        Text sharePathText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);

		// The label is kept so it can be relabelled later, depending on whether the share is
		// connected to a baseline or to something else.
		Label connectionName = createLabel(parent, Messages.SharingDescriptorPane_0);
        Text connectionText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);

		createLabel(parent, Messages.SourceControlPropertyPage_16);
		Text componentText = createReadOnlyText(parent, Messages.SourceControlPropertyPage_6);
		
		// Must run after every widget above exists, because the queued operation writes to all of
		// them.
		populatePane(remotePathText, remoteLinkText, stateText, repositoryURIText, sharePathText, connectionName, connectionText, componentText, target);
	}
	
	/**
	 * Appends one message for each of bits 1, 8 and 2 that is set, in that order, then drops the
	 * last character of the joined text. For example, state 9 gives message 59 plus message 60,
	 * minus its final character. When none of those bits is set (e.g. 0 or 4), it returns message
	 * 52 instead.
	 */
	private String getStateString(int state) {
        StringBuffer result = new StringBuffer();
        if ((state & 1) != 0)
            result.append(Messages.SourceControlPropertyPage_59);
        if ((state & 8) != 0)
            result.append(Messages.SourceControlPropertyPage_60);
        if ((state & 2) != 0)
            result.append(Messages.SourceControlPropertyPage_61);
        if (result.length() == 0)
            return Messages.SourceControlPropertyPage_52;
        return result.deleteCharAt(result.length()-1).toString();
    }

    private Text createReadOnlyText(Composite parent, String text) {
		return SourceControlPropertyPage.createReadOnlyText(parent, text);
	}

	private Label createLabel(Composite parent, String text) {
		return SourceControlPropertyPage.createLabel(parent, text);
	}	

	/**
	 * All widget arguments are final because the anonymous operation and the Runnable inside it
	 * capture them.
	 */
	private void populatePane(final Text remotePathText,
			final FormText formText, final Text stateText, final Text repositoryURIText, 
			final Text sharePathText, final Label connectionName, final Text connectionText, 
			final Text componentText, final IShareable target) {
		Display display = remotePathText.getDisplay();
		jobRunner.enqueue(Messages.SourceControlPropertyPage_28, new RepositoryOperation(){
			@Override
			public void repositoryRun(IProgressMonitor monitor,
					IStatusCollector problems) throws TeamRepositoryException,
					OperationFailedException {
				// The work is split into children of 33, 66 and 5 ticks: share lookup, remote path
				// resolution and state query.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				String rPath = null;
				String wURL = null;
				IShare s = null;
				// A FileSystemException here is reported, and the operation continues. Share and
				// path may then stay null, and the UI shows the "no share" or "unknown" text.
				try {
					s = target.getShare(progress.newChild(33));
					rPath = getRemoteFullPath(target, s, progress.newChild(66));
					if (rPath != null) {
						wURL = getWebURL(target, new Path(rPath), s);
					}
				} catch (FileSystemException e) {
					problems.reportProblem(StatusUtil.newStatus(this, e));
				}
				// Kept separate from the block above so that a failed share lookup still lets the
				// state be queried, and the reverse.
				int st = 0;
				try {
					st = target.getState(progress.newChild(5));
				} catch (FileSystemException e) {
					problems.reportProblem(StatusUtil.newStatus(this, e));
				}
				// Copied into final locals so the Runnable below can capture the values gathered
				// in this method.
				final String remotePath = rPath;
				final String webURL = wURL;
				final IShare share = s;
				final int state = st;
				// Every widget write happens inside this Runnable, which SWTUtil.greedyExec
				// receives along with the display and remotePathText.
				SWTUtil.greedyExec(display, remotePathText, new Runnable() { public void run() {
					// Without a share, every value field, including the link, shows the same
					// message.
					if (share == null) {
						stateText.setText(Messages.SharingDescriptorPane_1);
						repositoryURIText.setText(Messages.SharingDescriptorPane_1);
						sharePathText.setText(Messages.SharingDescriptorPane_1);
						connectionText.setText(Messages.SharingDescriptorPane_1);
						componentText.setText(Messages.SharingDescriptorPane_1);
						remotePathText.setText(Messages.SharingDescriptorPane_1);
						formText.setText(Messages.SharingDescriptorPane_1, false, false);
					} else {
						stateText.setText(getStateString(state));
						
						ISharingDescriptor desc = share.getSharingDescriptor();
						ITeamRepository teamRepository = RepositoryUtils.getTeamRepositoryById(desc.getRepositoryId());
						// A repository id that isn't known locally gives no repository, so the
						// field shows message 9 instead of a URI.
						if (teamRepository != null)
							repositoryURIText.setText(teamRepository.getRepositoryURI());
						else
							repositoryURIText.setText(Messages.SourceControlPropertyPage_9);
						sharePathText.setText(share.getPath().toString());
						// The label before the connection name depends on the handle type: message
						// 14 for a baseline handle, message 15 for anything else.
						String typeLabel = desc.getConnectionHandle() instanceof IBaselineHandle ? Messages.SourceControlPropertyPage_14
								: Messages.SourceControlPropertyPage_15;
						connectionName.setText(typeLabel);
						connectionText.setText(desc.getConnectionName());
						componentText.setText(desc.getComponentName());

						// A share with no resolvable remote path leaves the link as plain
						// message-9 text instead of a hyperlink.
						if (remotePath == null) {
							remotePathText.setText(Messages.SourceControlPropertyPage_9);
							formText.setText(Messages.SourceControlPropertyPage_9, false, false);
						} else {
							remotePathText.setText(remotePath);
							fetchWebURL(formText, webURL);
						}
					}
				}});
			}

			// Builds the remote path by asking the configuration for the ancestors of the item's
			// remote handle. The root entry is skipped, and the remaining names are joined with
			// '/'. For example, ancestors [root, src, Main.java] give "/src/Main.java", and an
			// item whose only ancestor is the root gives "/". It returns null if there is no
			// share, no remote handle, no known repository, no configuration or an empty ancestor
			// list. A TeamRepositoryException also gives null.
			private String getRemoteFullPath(IShareable target, IShare share, IProgressMonitor monitor) throws FileSystemException {
			    String remotePath = null;
			    // Ticks are split 1 / 9 / 90 across remote lookup, configuration fetch and
			    // ancestor search.
			    SubMonitor progress = SubMonitor.convert(monitor, 100);
                if (share != null) {
                    IVersionableHandle h = target.getRemote(progress.newChild(1));
                    if (h != null) {
                        ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
                        try {
                            ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(sharingDescriptor.getRepositoryId());
                            if (repo != null) {
                                ConfigurationFacade descriptor = new ConfigurationFacade(repo, 
                                        sharingDescriptor.getConnectionHandle(), 
                                        sharingDescriptor.getComponent());
                                IConfiguration configuration = descriptor.getConfiguration(progress.newChild(9));
                                if (configuration != null) {
                                    // Only one handle is passed in, so the report list has one
                                    // entry, taken at index 0.
                                    IAncestorReport ancestors = configuration.locateAncestors(Collections
                                            .singletonList(h), progress.newChild(90)).get(0);
                                    if (!ancestors.getNameItemPairs().isEmpty()) {
                                        StringBuilder builder = new StringBuilder();
                                        Iterator<INameItemPair> iterator = ancestors
                                                .getNameItemPairs().iterator();
                                        // skip the root entry
                                        iterator.next();
                                        while (iterator.hasNext()) {
                                            INameItemPair nameItemPair = iterator.next();
                                            builder.append('/');
                                            builder.append(nameItemPair.getName());
                                        }
                                        if (builder.length() != 0) {
                                            remotePath = builder.toString();
                                        } else {
                                            remotePath = "/"; //$NON-NLS-1$
                                        }
                                    }
                                }
                            }
                        } catch (TeamRepositoryException e) {
                            // ignore and continue with no remote path
                        }
                    }
                }
                return remotePath;
            }
		});
		
	}
	
	/**
	 * A null webURL gives plain message-35 text with no hyperlink and no menu item. Otherwise the
	 * URL is XML-escaped before it goes into the link markup, so characters like '&' don't break
	 * FormText parsing.
	 */
	private void fetchWebURL(final FormText formText, final String webURL) {
		final String convertedURL = webURL == null ? null : XMLString.createFromPlainText(webURL).getXMLText();
		String webURLText = webURL == null ? Messages.SourceControlPropertyPage_35
				: Messages.SourceControlPropertyPage_66;
		setLinkText(formText, webURLText, convertedURL);
		// Called after the link text changes so that a subclass can recompute the size of its
		// scrolled container.
		resetScrollableMinSize();
		final Display display = formText.getDisplay();
		if (webURL != null) {
			formText.setToolTipText(webURL);
			// Inserts the copy item at position 0 of formText's existing menu, so formText must
			// already have a menu by this point.
			MenuItem menuItem = new MenuItem(formText.getMenu(), SWT.NONE, 0);
			menuItem.setText(Messages.SourceControlPropertyPage_36);
			menuItem.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					copyToClipboard(display, webURL);
				}
			});
		}
	}

	/**
	 * A hook that subclasses override. The base class has nothing to resize.
	 */
	protected void resetScrollableMinSize() {
		//do nothing in the default case
	}
	
	/**
	 * The Clipboard is disposed straight after use so its native resources are freed.
	 */
	private void copyToClipboard(Display display, String text) {
		Clipboard clipboard = new Clipboard(display);
		Object[] o = new Object[] { text };
		Transfer[] t = new Transfer[] { TextTransfer.getInstance() };
		clipboard.setContents(o, t);
		clipboard.dispose();
	}
	
	/**
	 * Builds the item's versionable Location from the repository's public URI, the connection
	 * handle, the component and the remote path. It returns null if the path is null or the
	 * repository id isn't known locally.
	 */
	private String getWebURL(IShareable target, IPath remotePath, IShare share) {
		if (remotePath == null) return null;
		ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
		ITeamRepository repo = RepositoryUtils.getTeamRepositoryById(sharingDescriptor.getRepositoryId());
		if (repo == null) return null;
		String repoURI = Repositories.getPublicURI(repo);
		IContextHandle connectionHandle = sharingDescriptor.getConnectionHandle();
		IComponentHandle component = sharingDescriptor.getComponent();
		Location versionableLoc = SCMLocationUtil.getVersionableLocation(repoURI,
				(IWorkspaceHandle) connectionHandle, component, remotePath);
		URI uri = versionableLoc.toAbsoluteUri();
		String asciid = uri.toASCIIString();
		// Turns encoded slashes (%2F or %2f) from the URI back into '/', so the path segments read
		// as a normal path. For example, "…%2Fsrc%2FMain.java" becomes "…/src/Main.java".
		String result = asciid.replaceAll("%2[fF]", "/");
		return result;
	}

	/**
	 * With a url, the text is XML-escaped and wrapped as an anchor whose href is the url. The url
	 * itself is inserted as given, so callers pass it already escaped. If FormText rejects the
	 * markup, the raw url is shown as plain text instead. Without a url, the text is shown as
	 * plain text.
	 */
	public static void setLinkText(FormText formText, String text, String url) {
		if (url != null) {
			String xmlText = XMLString.createFromPlainText(text).getXMLText();
			try {
				// Text needs to be wrapped in <form> tags to let FormText parse it properly
				formText.setText("<form><p><a href=\"" + url + "\">" + xmlText + "</a></p></form>", true, false);
			} catch (IllegalArgumentException e) {
				formText.setText(url, false, false);
			}
		} else {
			formText.setText(text, false, false);
		}
	}
	
	/**
	 * The hyperlink listener reacts only to activation and opens the link's href. The layout fills
	 * the cell and grabs extra width from a 200-pixel hint, spanning the given number of columns.
	 */
	protected FormText createLink(Composite parent, String text, String url, int span) {
		FormText formText = new FormText(parent, SWT.NONE);
		formText.addHyperlinkListener(new IHyperlinkListener() {
			public void linkEntered(HyperlinkEvent e) {
				// no action
			}

			public void linkExited(HyperlinkEvent e) {
				// no action
			}

			public void linkActivated(HyperlinkEvent e) {
				openURL((String) e.getHref());
			}
		});
		setLinkText(formText, text, url);
		GridData data = new GridData();
		data.horizontalSpan = span;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.TOP;
		data.widthHint = 200;
		data.grabExcessHorizontalSpace = true;
		formText.setLayoutData(data);
		return formText;
	}

	/**
	 * Opens the URL in a workbench browser. A browser that can't be created or a malformed URL is
	 * logged, not thrown.
	 */
	private void openURL(String url) {
		try {
			PlatformUI.getWorkbench().getBrowserSupport().createBrowser(null)
					.openURL(new URL(url));
		} catch (PartInitException e) {
			StatusUtil.log(this, e);
		} catch (MalformedURLException e) {
			StatusUtil.log(this, e);
		}
	}
}
