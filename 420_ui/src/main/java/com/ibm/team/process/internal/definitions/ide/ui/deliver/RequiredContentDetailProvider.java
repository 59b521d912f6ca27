/*
 * Builds the detail text for a missing-content problem: a header giving the number of files, links
 * to the first ten files sorted by name, and a link that shows all the files when there are more.
 * getFiles supplies the files in one of two ways. When the problem object is a List, it is used
 * directly. Otherwise the file, component and workspace item ids stored in the problem's data are
 * resolved back to local workspace files.
 */
package com.ibm.team.process.internal.definitions.ide.ui.deliver;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.process.common.advice.IAdvisorInfo;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Detail provider listing the files that are missing required content.
 */
public class RequiredContentDetailProvider extends AbstractFileAdvisorDetailProvider {
	
	/**
	 * Element and attribute names of the per-file entries that getFiles reads from the problem
	 * data.
	 */
	public static final String DATA_TAG_FILE= "file";	 //$NON-NLS-1$
	public static final String DATA_ATTR_FILE_ITEMID= "fileItemId";//$NON-NLS-1$
	public static final String DATA_ATTR_FILE_NAME= "fileName";//$NON-NLS-1$
	public static final String DATA_ATTR_COMPONENT_ITEMID= "componentItemId";//$NON-NLS-1$
	public static final String DATA_ATTR_WORKSPACE_ITEMID= "workspaceItemId";//$NON-NLS-1$

	public RequiredContentDetailProvider(IAdvisorInfo info) {
		super(info);
	}
	
	/**
	 * Sorts the list in place, so when getFiles returned the problem object itself, that list is
	 * reordered too. Names are compared with the default locale's Collator, and any pair that is
	 * not two IFiles compares as equal. Example: with 13 files, the plural header with 13 is
	 * written, 10 file links follow, and a final link offers the remaining 3 and opens the full
	 * sorted list when clicked.
	 */
	protected void appendProblem(IAdvisorInfo info, final StringBuffer buffer) {
		final List filesMissingContent= getFiles(info);
		Collections.sort(filesMissingContent, new Comparator() {
			public int compare(Object o1, Object o2) {
				if (o1 instanceof IFile && o2 instanceof IFile) {
					Collator c= Collator.getInstance();
					return c.compare(((IFile)o1).getName(), ((IFile)o2).getName());
				}
				return 0;
			}
		});
		
		final int numFiles= filesMissingContent.size();
		if (numFiles > 0) {
			int maxFilesToShow= 10;
			if (numFiles == 1) {
				buffer.append(Messages.RequiredContentDetailProvider_0); 
			} else {
				buffer.append(NLS.bind(Messages.RequiredContentDetailProvider_1,Integer.valueOf(numFiles)));  
			}
			for (int i=0;i<filesMissingContent.size() && i<maxFilesToShow;i++) {
				IFile file= (IFile)filesMissingContent.get(i);
				// Each entry starts on its own line, indented by two non-breaking spaces.
				buffer.append("<br>&nbsp;&nbsp;");//$NON-NLS-1$
				appendFileLink(buffer, file);
			}
			if (numFiles > maxFilesToShow) {
				buffer.append("<br>&nbsp;&nbsp;");//$NON-NLS-1$
				appendHyperlink(NLS.bind(Messages.RequiredContentDetailProvider_2, Integer.valueOf(numFiles-maxFilesToShow)),Messages.RequiredContentDetailProvider_3, buffer, new Runnable() {  
					public void run() {
						showAllFiles(filesMissingContent);
					}
				});
			}
		}
	}

	/**
	 * Always returns a non-null list. A List problem object is returned as is, without copying or
	 * checking its elements. Otherwise each file entry in the data element becomes item handles
	 * built from its three UUID attributes and is looked up under the sharing manager's default
	 * root. Entries that cannot be found, do not adapt to IFile, or make the lookup throw are left
	 * out, so the result can be shorter than the number of entries. With no data element the list
	 * is empty.
	 */
	public static List getFiles(IAdvisorInfo info) {
		List files= new ArrayList();
		Object problemObject= info.getProblemObject();
		if (problemObject instanceof List) {
			return (List) problemObject;
		} else {		
			Element dataElement= AbstractFileAdvisorDetailProvider.getDataElement(info.getData());
			if (dataElement != null) {
				NodeList fileElements= dataElement.getElementsByTagName(DATA_TAG_FILE);
				for (int i=0;i<fileElements.getLength();i++) {
					Element fileElement= (Element) fileElements.item(i);
					UUID workspaceItemId= UUID.valueOf(fileElement.getAttribute(DATA_ATTR_WORKSPACE_ITEMID));
					IWorkspaceHandle workspaceHandle= (IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(workspaceItemId, null);
					UUID componentItemId= UUID.valueOf(fileElement.getAttribute(DATA_ATTR_COMPONENT_ITEMID));
					IComponentHandle componentHandle= (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(componentItemId, null);
					UUID fileItemId= UUID.valueOf(fileElement.getAttribute(DATA_ATTR_FILE_ITEMID));
					IFileItemHandle fileItemHandle= (IFileItemHandle) IFileItem.ITEM_TYPE.createItemHandle(fileItemId, null);
					ISharingManager sharingManager= FileSystemCore.getSharingManager();
					// A lookup failure only drops this entry; the loop continues with the next
					// one.
					try {
						IShareable shareable = sharingManager.findShareable(sharingManager.getDefaultCFARoot(), fileItemHandle, componentHandle, workspaceHandle, null);
						if (shareable != null) {
							IFile file= (IFile) shareable.getAdapter(IFile.class);
							if (file != null) {
								files.add(file);
							}
						}
					} catch (FileSystemClientException e) {
					}
				}
				return files;
			}
		}
		return files;		
	}
}
