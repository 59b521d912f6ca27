/*
 * Builds a dynamic Open With menu listing the editors registered for a process container's
 * content, one radio item per editor, sorted by label. fill derives a temporary file name for the
 * content and asks the editor registry for editors matching that name and content type; choosing
 * an item schedules a job that opens the content in that editor. Editor icons are created once per
 * image descriptor, cached, and disposed together when this contribution item is disposed.
 */
package com.ibm.team.process.internal.ide.ui.views;

import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessContainer;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.internal.ide.ui.editors.support.TemporaryContentFileManager;

import java.text.Collator;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.content.IContentTypeManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class OpenWithMenu extends ContributionItem {

	private static final String ID = "com.ibm.team.process.ide.ui.openWithMenu"; //$NON-NLS-1$
	private IProcessContainer fProcessContainer;
	private IWorkbenchPage fPage;
	private String fContentKey;
	private IContentType fContentType;
	private IEditorRegistry fRegistry;
	private IContentTypeManager fContentTypeManager;
	/**
	 * Maps image descriptors to the images created from them, so each icon is built once and
	 * released in dispose.
	 */
	private HashMap fImageCache;
	
	/**
	 * Orders editor descriptors by label with the default-locale collator, so sorting follows
	 * language rules rather than raw character codes.
	 */
	private static final Comparator comparer = new Comparator() {
		private Collator collator = Collator.getInstance();
        public int compare(Object arg0, Object arg1) {
            String name1 = ((IEditorDescriptor)arg0).getLabel();
            String name2 = ((IEditorDescriptor)arg1).getLabel();            
            return collator.compare(name1,name2);
        }
	};

	public OpenWithMenu(IWorkbenchPage page, IProcessContainer processContainer, String contentKey, String contentTypeId) {
		super(ID);
		fRegistry = PlatformUI.getWorkbench().getEditorRegistry();
		fContentTypeManager = Platform.getContentTypeManager();
		fImageCache = new HashMap();
		fPage = page;
		fProcessContainer = processContainer;
		fContentKey = contentKey;
		// If the content type id is unknown this is null, and fill then adds no items.
		fContentType = fContentTypeManager.getContentType(contentTypeId);
	}

	public void fill(final Menu menu, int index) {
		if (fContentKey == null || fContentType == null) return;
		// The file path supplies a name whose extension the registry can match together with the
		// content type.
		IPath pathForContentFile = TemporaryContentFileManager.getDefault().getPathForContentFile(fProcessContainer, fContentKey);
		String fileName =  pathForContentFile.toOSString();
		IEditorDescriptor[] editors = fRegistry.getEditors(fileName, fContentType);
		
		// Arrays.asList is backed by the array, so this sorts the editors array itself in place.
		Collections.sort(Arrays.asList(editors),comparer);
		
		// Remove duplicates
		HashSet descriptorIds = new HashSet();
		for (int i = 0; i < editors.length; i++) {
			IEditorDescriptor descriptor = editors[i];
			// Membership uses the descriptor's equals, so a descriptor listed twice yields one
			// item; the first copy in sorted order is the one shown.
			if (!descriptorIds.contains(descriptor)) {
				createMenuItem(menu, descriptor, fileName);
				descriptorIds.add(descriptor);
			}
		}
	}

	private void createMenuItem(final Menu menu, final IEditorDescriptor descriptor, final String fileName) {
		// For radio items SWT also sends a Selection event to the item being deselected, which the
		// getSelection check in the listener ignores.
		final MenuItem menuItem = new MenuItem(menu, SWT.RADIO);
		menuItem.setText(descriptor.getLabel());
		Image image = getImage(descriptor);
		if (image != null) {
			menuItem.setImage(image);
		}
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				Job openEditorJob = null;
				switch (event.type) {
				case SWT.Selection:
					if (menuItem.getSelection()) {
						// The job is chosen by content key and container type; a key matching none
						// of the three branches, or a container of the wrong type, leaves the job
						// null and nothing opens.
						if (fContentKey.equals("com.ibm.team.internal.process.settings.xml") && fProcessContainer instanceof IProcessArea) { //$NON-NLS-1$
							openEditorJob = new OpenWithProcessCustomizationJob(fPage, (IProcessArea)fProcessContainer, descriptor.getId());
						} else if (fContentKey.equals("com.ibm.team.internal.process.state.xml") && fProcessContainer instanceof IProcessDefinition) { //$NON-NLS-1$
							openEditorJob = new OpenWithProcessStateJob(fPage, (IProcessDefinition)fProcessContainer, descriptor.getId());
						} else if (fContentKey.equals("com.ibm.team.internal.process.40.compiled.xml")) { //$NON-NLS-1$
							openEditorJob = new OpenWithProcessSpecificationJob(fPage, fProcessContainer, descriptor.getId());
						}
						if (openEditorJob != null) {
							openEditorJob.schedule();
						}
					}
					break;
				}
			}
		};
		menuItem.addListener(SWT.Selection, listener);

	}

	private Image getImage(IEditorDescriptor descriptor) {
		Image image = null;
		ImageDescriptor imageDescriptor = descriptor.getImageDescriptor();
		if (imageDescriptor != null) {
			image = (Image)fImageCache.get(imageDescriptor);
			if (image == null) {
				image = imageDescriptor.createImage();
				fImageCache.put(imageDescriptor, image);
			}
		}
		return image;
	}

	/**
	 * Being dynamic makes the menu call fill each time it is shown, so the editor list is rebuilt
	 * every time.
	 */
	public boolean isDynamic() {
		return true;
	}

	public void dispose() {
		if (!fImageCache.isEmpty()) {
			Collection collection = fImageCache.values();
			Iterator iter = collection.iterator();
			while (iter.hasNext()) {
				Image image = (Image)iter.next();
				image.dispose();
				// Removing through the iterator empties the cache as each image is disposed.
				iter.remove();
			}
		}		
		super.dispose();
	}
}
