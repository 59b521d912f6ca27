/*
 * Supplies viewer text labels for metadata scanners. A scanner object shows its own label. A
 * scanner name, given as a String or wrapped in an IStringHelper, is looked up in a name-to-label
 * cache. On a cache miss, the subclass-supplied ScannerLabelHelper runs a background job that
 * fetches the scanner from the repository, caches its label and then calls labelAvailable on the
 * display thread, while getText returns a pending message in the meantime.
 */
package com.ibm.team.enterprise.ibmi.internal.definitions.ui.editors;

import com.ibm.team.enterprise.metadata.client.scanner.IMetadataScannerClientLibrary;
import com.ibm.team.enterprise.metadata.common.scanner.IFileMetadataScanner;
import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;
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

public abstract class MetadataScannerLabelProvider extends LabelProvider {

    private ITeamRepository repository;
    /**
     * Maps scanner name to its fetched label; background jobs write to it and getText reads it.
     */
    private Map labelCache;

    protected abstract ScannerLabelHelper getLabelHelper(Object element);

    public MetadataScannerLabelProvider(ITeamRepository repository){
        this.repository = repository;
        if (repository != null) {
            labelCache = new HashMap();
        }
    }

    public Image getImage(Object element) {
        return null;
    }

    public String getText(Object element) {

        if(element instanceof IFileMetadataScanner){
            String label = ((IFileMetadataScanner)element).getLabel();
            return label;
        }

        // Unwraps the helper so its string value takes the name lookup path below.
        if(element instanceof IStringHelper){
            element = ((IStringHelper)element).getValue();
        }
        if(element instanceof String){
            final String scannerName = (String)element;
            String label = (String)labelCache.get(scannerName);
            if(label != null){
                return label;
            }
            // On a cache miss, each call schedules a fresh lookup job until a label is cached, so
            // repeated repaints can start several jobs for the same name.
            ScannerLabelHelper labelHelper = getLabelHelper(element);
            labelHelper.getScannerLabelInBackground(scannerName);
            return Messages.MetadataScannerLabelProvider_Pending;
        }
        return super.getText(element);
    }

    public class ScannerLabelHelper{

        /**
         * Empty hook that runs on the display thread when a lookup finishes, receiving either the
         * scanner label or the not-found message plus the scanner name; subclasses override it to
         * refresh their view.
         */
        public void labelAvailable(String label, String scannerUUID){
        }

        public void getScannerLabelInBackground(final String scannerName){

            Job job = new FoundationJob(Messages.MetadataScannerLabelProvider_JobLabel){
                protected IStatus runProtected(IProgressMonitor monitor)
                        throws Exception {
                    // This fallback is never cached, so a later getText for the same name starts
                    // another lookup.
                    String label = Messages.MetadataScannerLabelProvider_ItemNotFoundLabel;
                    IFileMetadataScanner scanner = fetchScanner(scannerName);
                    if (scanner != null){
                        label = scanner.getLabel();
                        labelCache.put(scannerName, label);
                    }

                    asyncLabelAvailable(label, scannerName);

                    return Status.OK_STATUS;
                }

                private IFileMetadataScanner fetchScanner(String scannerName)
                    throws TeamRepositoryException
                {
                    IMetadataScannerClientLibrary scannerClient = (IMetadataScannerClientLibrary) repository.getClientLibrary(IMetadataScannerClientLibrary.class);
                    return scannerClient.getMetadataScanner(scannerName);
                }
            };

            job.schedule();
        }

        /**
         * Posts the callback to the SWT display thread with asyncExec, because the job runs off
         * the UI thread; this method returns without waiting for the callback.
         */
        protected void asyncLabelAvailable(final String label, final String scannerName){
            Display.getDefault().asyncExec(new Runnable(){
                public void run() {
                    labelAvailable(label, scannerName);
                }
            });
        }
    }
}
