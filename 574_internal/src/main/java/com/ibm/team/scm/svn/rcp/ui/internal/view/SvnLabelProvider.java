/*
 * Renders viewer labels for SVN repository elements and refreshes them when a client library
 * reports repository changes. doUpdateLabel unwraps an SvnRepositoryWrapper to its ISvnRepository
 * and builds text from the URL, the revision and, when present, the last scan time. elementAdded
 * registers this provider once as a "repositories" listener on the client library behind each
 * added wrapper, and dispose removes those registrations. handleEvents moves to the display
 * thread, rebuilds wrappers for the repositories in each RepositoryEvent and fires a change only
 * for those the viewer already shows.
 */
package com.ibm.team.scm.svn.rcp.ui.internal.view;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.ISetWithListeners;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.client.internal.RepositoryEvent;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.rcp.ui.internal.ImagePool;
import com.ibm.team.scm.svn.rcp.ui.internal.SVNRCPMessages;
import com.ibm.team.scm.svn.rcp.ui.internal.Utils;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public class SvnLabelProvider extends ListeningLabelProvider implements IListener {

	/**
	 * Client libraries this provider listens on, one entry per library, kept so dispose can remove
	 * every registration it made.
	 */
	private List<ISvnClientLibrary> libraries;

	public SvnLabelProvider() {
		libraries = new ArrayList<ISvnClientLibrary>();
	}

	protected void doUpdateLabel(ViewerLabel label, Object element) {
		if (element instanceof SvnRepositoryWrapper) {
			element = ((SvnRepositoryWrapper)element).getModelInstance();
		}
		if (element instanceof ISvnRepository) {
			ISvnRepository repo = (ISvnRepository)element;
			Timestamp lastScan = repo.getLastScan();
			// A null scan time selects the two-argument message; otherwise the scan time is passed
			// as a third argument.
			if (lastScan == null) {
				label.setText(NLS.bind(SVNRCPMessages.SvnLabelProvider_0, repo.getUrl(), repo.getRevision()));
			} else {
				label.setText(NLS.bind(SVNRCPMessages.SvnLabelProvider_1, new Object[] { repo.getUrl(), repo.getRevision(), lastScan.toString() }));
			}
			label.setImage(getImage(ImagePool.SVN_REPO));
		}
	}

	protected void elementAdded(Object element) {
		super.elementAdded(element);
		if (element instanceof SvnRepositoryWrapper) {
			ITeamRepository repository = ((SvnRepositoryWrapper)element).getRepository();
			ISvnClientLibrary clientLibrary = Utils.getClientLibrary(repository);
			// Many wrappers can share one team repository and so one library; the check keeps the
			// listener from being registered twice on it.
			if (!libraries.contains(clientLibrary)) {
				libraries.add(clientLibrary);
				clientLibrary.addGenericListener("repositories", this); //$NON-NLS-1$
			}
		}
		
	}

	public void dispose() {
		super.dispose();
		for (ISvnClientLibrary library : libraries) {
			library.removeGenericListener("repositories", this); //$NON-NLS-1$
		}
	}

	public void handleEvents(final List events) {
		// Events may arrive off the UI thread, so the lookup and the change event run later on the
		// display thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				List elements = new ArrayList();
				ISetWithListeners knownElements = getKnownElements();
				for (Iterator iter = events.iterator(); iter.hasNext();) {
					Object event = iter.next();
					if (event instanceof RepositoryEvent) {
						RepositoryEvent re = (RepositoryEvent)event;
						ISvnRepository[] repositories = re.getRepositories();
						for (int i = 0; i < repositories.length; i++) {
							ISvnRepository repository = repositories[i];
							SvnRepositoryWrapper wrappedElement = new SvnRepositoryWrapper(re.getTeamRepository(), repository);
							// Matching relies on a freshly built wrapper being equal to the one
							// the viewer holds for the same pair of repositories.
							if (knownElements.toCollection().contains(wrappedElement)) {
								elements.add(wrappedElement);
							}
						}
					}
				}
				// Fired even when no event matched, in which case the list is empty.
				fireChangeEvent(elements);
			}
		});
	}

}
