package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.metadata.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.metadata.scanner.client.IMetadataScannerClientLibrary;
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
 * Class to fetch metadata scanner labels in the background so we never block the SWT thread on repository
 * traffic in a label provider.
 */
public abstract class MetadataScannerLabelProvider extends LabelProvider {
	
	/**
	 * Helper object to get labels in the background and update the UI when they are available.  
	 * Subclasses use this by implementing a 
	 * {@link #labelAvailable(String, String)} method. The current implementation uses async update,
	 * which means we don't update the UI until all other messages in the queue have been processed.
	 */
	public class ScannerLabelHelper {
		
		/**
		 * Constructor
		 */
		public ScannerLabelHelper() {
			
		}
		
		/**
		 * Called to set the appropriate label on the object whose fetch has completed.
		 * 
		 * @param label
		 * 					the scanner label
		 * @param scannerUUID
		 * 					the scanner name whose label was fetched
		 */
		public void labelAvailable(String label, final String scannerUUID) {}
		
		/**
		 * Get the metadata scanner's label in the background but only on request.
		 * 
		 * @param  scannerName
		 *            the scanner name (Note: not the label)
		 */
		public void getScannerLabelInBackground(final String scannerName) {
			
			// The fetch runs in a background job, so label lookups never wait on repository
			// traffic on the SWT thread.
			Job job = new FoundationJob(Messages.ScannerLabelHelper_JOB_LABEL) {

				protected IStatus runProtected(IProgressMonitor monitor) throws Exception {

					// If no scanner is returned, the not-found message is cached and shown. That
					// name is then never fetched again by this provider.
					String label = Messages.ScannerLabelHelper_ITEM_NOT_FOUND;
					
					IFileMetadataScanner scanner = fetchScanner(scannerName);	
					if (scanner != null)
					{
						label = scanner.getLabel();							
					}
					
					// The label is cached before the UI is told. A getText call made from
					// labelAvailable then finds it and does not schedule another fetch.
					labelCache.put(scannerName, label);
					// Inform the UI that the label can be updated;
					
					asyncLabelAvailable(label, scannerName);
					return Status.OK_STATUS;
				}

				/**
				 * Fetch the scanner.
				 * 
				 * @param scannerName the scanner name
				 * @return the scanner
				 * @throws TeamRepositoryException 
				 */
				private IFileMetadataScanner fetchScanner(final String scannerName) throws TeamRepositoryException {
					
					IMetadataScannerClientLibrary scannerClient = (IMetadataScannerClientLibrary) repository
					.getClientLibrary(IMetadataScannerClientLibrary.class);
					return scannerClient.getMetadataScanner(scannerName);
				}
			};
			job.schedule();
		}
		
		/**
		 * Let the label provider know that a label is now available so any cached information can 
		 * be updated.  Note that this is done asynchronously and thus does not occur until all 
		 * UI activity that is already queued is processed.
		 * 
		 * @param label the label value, may be null.
		 * @param scannerUUID the scanner name whose label is now available.
		 */
		protected void asyncLabelAvailable(final String label, final String scannerUUID) {
			
			// labelAvailable always runs on the UI thread, after events already queued, so
			// subclasses may update widgets there.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					labelAvailable(label, scannerUUID);
				}
			});
		}
		
	}
	
	/**
	 * Maps scanner name to its label, or to the not-found message. It is created only when a
	 * repository is given.
	 */
	private Map labelCache;
	/**
	 * The Team Repository.
	 */
	private ITeamRepository repository;	
	
	/**
	 * @param repo the TeamRepository to use for connections.
	 */
	public MetadataScannerLabelProvider(ITeamRepository repo) {
		repository = repo;
		if (repository != null) {
			labelCache = new HashMap();
		}
	}
	
	/**
	 * Get the ScannerLabelHelper for use by this provider.
	 * 
	 * @param object the object that needs to have its label set
	 * @return the ScannerLabelHelper to use.
	 */
	protected abstract ScannerLabelHelper getLabelHelper(Object object);
	
	public Image getImage(Object element) {
		// no images at this time
		return null;
	}

	/**
	 * A scanner object shows its own label. For a name given as a String or IStringHelper, a
	 * cached label is returned at once. On a cache miss, a background fetch is scheduled and the
	 * pending label is returned until labelAvailable reports the result.
	 */
	public String getText(Object element) {

		// Determine what type of object we have
		if (element instanceof IFileMetadataScanner) {
			String scannerName = ((IFileMetadataScanner)element).getLabel();
			return scannerName;
		} else if (element instanceof String) {
			String scannerName = (String)element; 
			String label = (String) labelCache.get(scannerName); 
			if (label != null) {
				return label;
			}
			
			// Get the label but in the background so we don't block the UI
			
			ScannerLabelHelper labelHelper = getLabelHelper(element);
			labelHelper.getScannerLabelInBackground(scannerName);
			/*
			 *  Return the still fetching label so that the caller is guaranteed
			 *  we will call labelAvailable() at some point for when it is ready.
			 */
			return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
		} else if(element instanceof IStringHelper){
			IStringHelper strHelper = (IStringHelper) element;
			String scannerName = strHelper.getValue(); 
			String label = (String) labelCache.get(scannerName); 
			if (label != null) {
				return label;
			}
			ScannerLabelHelper labelHelper = getLabelHelper(element);
			labelHelper.getScannerLabelInBackground(scannerName);
			/*
			 *  Return the still fetching label so that the caller is guaranteed
			 *  we will call labelAvailable() at some point for when it is ready.
			 */
			return Messages.TranslatorEntryLabelProvider_FETCH_PENDING_LABEL;
		}
		// Any other element falls back to LabelProvider's text for it.
		return super.getText(element);
		
	}

}
