/*
 * Labels a patch tree of directories and files. A file is labelled at once with its name and a
 * file-type icon. Directory text is computed in the background by a SlowFunction that maps each
 * PatchedDirectory to a display path, and an inner provider draws that string beside a shared
 * folder image. Until a directory is fetched its text is the empty default. When the fetch
 * completes, the converting provider's change event is re-fired through this provider so viewers
 * relabel.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchFile;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.changes.views.PatchedDirectory;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConvertingLabelProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SlowFunction;
import com.ibm.team.repository.rcp.ui.labelproviders.ListeningLabelProvider;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class PatchLabelProvider extends ListeningLabelProvider {

	private Image patchDirectoryImage;
	private ConvertingLabelProvider directoryLabelProvider;
	/**
	 * Forwards change events from the directory provider, firing the same elements again.
	 */
	private ILabelProviderListener listener = new ILabelProviderListener() {
        public void labelProviderChanged(LabelProviderChangedEvent event) {
			fireChangeEvent(event.getElements());
        }
	};

	public PatchLabelProvider() {
		super();
		// The icon returned for a null file name, shared by every directory.
		patchDirectoryImage = (Image) getResources().get(UiPlugin.getFileSystemImageDescriptor(null));
		final JobRunner jobRunner = new JobRunner(false);
		directoryLabelProvider = new ConvertingLabelProvider(new BaseLabelProvider() {
			@Override
			public void updateLabel(ViewerLabel label, Object element) {
				// Here the element is the string produced by the SlowFunction, not the directory
				// itself.
				label.setText((String)element);
				label.setImage(patchDirectoryImage);
			}
		}, new SlowFunction<PatchedDirectory, String>(getKnownElements(), jobRunner, Display.getCurrent(), true) {
			@Override
			protected String getOperationName() {
				return Messages.PatchLabelProvider_0; 
			}
			
			@Override
			protected Map<PatchedDirectory, String> doFetch(Collection<PatchedDirectory> toFetch, IProgressMonitor reporter) throws OperationFailedException {
				Map<PatchedDirectory, String> result = new HashMap<PatchedDirectory, String>();
				for (PatchedDirectory next : toFetch) {
					IShareable shareable = null;
					try {
						// A failure leaves shareable null, so the raw patch path is used below.
						shareable = CoreShareablesUtil.getShareableFor(next.getPath(), null);
					} catch (TeamRepositoryException e) {
						// do nothing, will result in bad path.
					}
					IResource resource = null;
					if(shareable != null) {
						resource = (IResource) shareable.getAdapter(IResource.class);
					}
					// Order of preference: the workspace resource path made relative, then the
					// shareable's local path, then the patch path itself made relative; a resource
					// at /proj/src yields proj/src.
					if(resource != null) {
						result.put(next, resource.getFullPath().makeRelative().toString());
					} else if (shareable != null) {
						result.put(next, shareable.getLocalPath().toString());
					} else {
						result.put(next, next.getPath().toPath().makeRelative().toString());
					}
				}
				return result;
			}
			
			@Override
			protected String getDefaultValue() {
				return ""; //$NON-NLS-1$
			}
		});
		// Removed again in dispose, before the superclass is disposed.
		directoryLabelProvider.addListener(listener);
    }

	@Override
	public void dispose() {
		directoryLabelProvider.removeListener(listener);
		super.dispose();
	}
	
	@Override
	public void doUpdateLabel(ViewerLabel label, Object element) {
		if (element instanceof PatchedDirectory) {
			directoryLabelProvider.updateLabel(label, element);
			return;
		}
		// Any other element type leaves the label unchanged.
		if(element instanceof PatchFile) {
			PatchFile pf = (PatchFile)element;
			String filename = pf.getVersionablePath().getFileName();
			label.setText(filename);
			label.setImage((Image) getResources().get(UiPlugin.getFileSystemImageDescriptor(filename)));
			return;
		}
	}

}
