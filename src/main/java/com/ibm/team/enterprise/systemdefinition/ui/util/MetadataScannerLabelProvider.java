/*
 * Labels metadata scanners given either as scanner objects, as scanner names, or as string helpers
 * holding a name. A scanner object is labelled at once from its own label. A name is looked up in
 * a per-provider cache; on a miss, the subclass-supplied helper starts a background job that
 * fetches the scanner from the repository's client library, caches its label, and then calls the
 * helper's labelAvailable on the UI thread. Until then getText returns a pending message, so
 * subclasses are expected to refresh the viewer from labelAvailable, and the next getText call is
 * answered from the cache.
 */
package com.ibm.team.enterprise.systemdefinition.ui.util;

import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Provides labels for a IFileMetadataScanner or its corresponding name asynchronously.
 */
public abstract class MetadataScannerLabelProvider extends LabelProvider {

	/**
	 * Subclasses override labelAvailable to react once a label has been fetched.
	 */
	public class ScannerLabelHelper {

		/**
		 * Called on the UI thread when a label becomes available.
		 * @param label
		 */
		public void labelAvailable(String label, String scannerUUID) {}

		/**
		 * Returns at once; the lookup runs in a job, and the result reaches labelAvailable later
		 * on the UI thread.
		 */
		public void getScannerLabelInBackground(final String scannerName) {
			Job job = new FoundationJob(Messages.ScannerLabelHelper_JOB_LABEL) {
				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
					// A name with no matching scanner is labelled with the not-found message, and
					// that message is cached too, so the name is not looked up again.
					String label = Messages.ScannerLabelHelper_ITEM_NOT_FOUND;
					IFileMetadataScanner scanner = fetchScanner(scannerName);
					if (scanner != null) {
						label = scanner.getLabel();
					}
					// The label is cached before the UI is notified, so a getText call made from
					// labelAvailable finds it.
					labelCache.put(scannerName, label);
					asyncLabelAvailable(label, scannerName);
					return Status.OK_STATUS;
				}

				private IFileMetadataScanner fetchScanner(String scannerName) throws TeamRepositoryException {
					IMetadataScannerClientLibrary scannerClient =
							(IMetadataScannerClientLibrary)repository.getClientLibrary(IMetadataScannerClientLibrary.class);
					return scannerClient.getMetadataScanner(scannerName);
				}
					
			};
			job.schedule();
		}

		/**
		 * Runs asyncExec on labelAvailable
		 */
		protected void asyncLabelAvailable(final String label, final String scannerName) {
			// asyncExec queues the call and returns, so the job thread does not wait for the UI
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					labelAvailable(label, scannerName);					
				}
			});
		}
	}

	private final ITeamRepository repository;
	/**
	 * Maps a scanner name to its fetched label; it is created only when a repository is given.
	 */
	private Map<String, String> labelCache;

	public MetadataScannerLabelProvider(ITeamRepository repository) {
		this.repository = repository;
		if (repository != null) {
			this.labelCache = new HashMap<String, String>();
		}
	}

	/** Retrieves a scanner label helper for the element passed in getText(). */
	protected abstract ScannerLabelHelper getLabelHelper(Object element);

	public Image getImage(Object element) {
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof IFileMetadataScanner) {
			String label = ((IFileMetadataScanner)element).getLabel();
			return label;
		}

		if (element instanceof String) {
			String scannerName = (String)element;
			String label = labelCache.get(scannerName);
			if (label != null) {
				return label;
			}

			ScannerLabelHelper labelHelper = getLabelHelper(element);
			// Until some job has cached a label for this name, each call for it schedules another
			// job.
			labelHelper.getScannerLabelInBackground(scannerName);
			return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
		}
		// Same flow as for a plain name, keyed by the helper's string value.
		if (element instanceof IStringHelper) {
			IStringHelper helper = (IStringHelper)element;
			String scannerName = helper.getValue();
			String label = labelCache.get(scannerName);
			if (label != null) {
				return label;
			}

			ScannerLabelHelper labelHelper = getLabelHelper(element);
			labelHelper.getScannerLabelInBackground(scannerName);
			return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
		}
		// JFace's default gives the element's toString, or an empty string for null.
		return super.getText(element);
	}
}
