/*
 * Scans a whole component by walking its folder tree from the root, fetching every file found, and
 * handing each file to whatever scanner the scan context creates for it. A component listed in the
 * excluded-components property is only logged and reported to the handler as skipped. Deleting a
 * component removes the stream's references to it by UUID.
 */
package com.ibm.team.enterprise.scd.internal.service.scan;

import com.ibm.team.enterprise.scd.internal.service.nls.Messages;
import com.ibm.team.enterprise.scd.internal.service.resource.ComponentHelper;
import com.ibm.team.enterprise.services.common.utils.ConfigurationUtility;
import com.ibm.team.enterprise.services.common.utils.IConfigurationUtility;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class ComponentScan extends AbstractScan<IComponent> implements IScan<IComponent> {

	@Override
	protected void performDelete(IComponent object, ScanProperties scanProperties) throws TeamRepositoryException {
		scanContext.getStreamHelper().deleteComponentReferences(object.getItemId().getUuidValue());
	}

	@Override
	protected void performScan(IComponent component, final ScanProperties scanProperties, final IScanHandler scanHandler) throws TeamRepositoryException
	{
		Map<UUID, IComponent> excludedComponents = scanProperties.getMapProperty("IScanProperty.ExcludedComponents");
		// The excluded map is keyed by UUID, so membership is tested with the component's item id
		// rather than its UUID string.
		boolean isExcludedComponent = excludedComponents.containsKey(component.getItemId());
		if (!isExcludedComponent) {
			List<IVersionableHandle> fileHandles = new ArrayList<IVersionableHandle>();

			IConfigurationUtility configurationUtility =  new ConfigurationUtility(component, 
					scanContext.getServiceProvider().getScmService(), scanContext.getServiceProvider().getServerSideVersionedContentService(), 
					scanContext.getStream());

			Map<String, IVersionableHandle> children = configurationUtility.childEntriesForRoot();
			for (IVersionableHandle child : children.values()) {
				// Only folder entries under the root are descended; non-folder entries at the root
				// level are not added to the file list.
				if (child instanceof IFolderHandle)	{
					gatherFilesFromFolder((IFolderHandle) child, configurationUtility, fileHandles);
				}
			}
			
			// Opened once here and passed to each file scan through the properties.
			ComponentHelper componentHelper = scanContext.getStreamHelper().openComponent(component.getItemId().getUuidValue());
			
			List<IVersionable> fileItems = configurationUtility.fetchCompleteItems(fileHandles);
			// Paths come back as an array parallel to fileItems, so filePaths[i] belongs to
			// fileItems.get(i).
			String[] filePaths = ScanUtil.calculateFilePaths(fileItems.toArray(new IVersionableHandle[fileItems.size()]), configurationUtility, scanContext.getServiceProvider().getScmService());
			for (int i=0; i < fileItems.size(); i++) {
				// The same ScanProperties object is reused and its path overwritten for each file,
				// so each file scan sees its own path while component and helper stay the same.
				scanProperties.put("IScanProperty.FilePath", filePaths[i]);
				scanProperties.put("IScanProperty.Component", component);
				scanProperties.put("IScanProperty.ComponentHelper", componentHelper);
				IScan scan = scanContext.createScan(fileItems.get(i));
				// An item with no scanner is passed over without any report.
				if (scan != null) {
					scan.scan(fileItems.get(i), scanProperties, scanHandler);
				}
			}	
			// Reported with a null model after all files, so the handler learns of the component
			// last.
			scanHandler.itemScanned(component, null);
		} else {
			this.getScanLog().log(NLS.bind(Messages.getCommonString("ComponentScan.EXCLUDED_COMPONENT"), component.getName()));
			scanHandler.itemSkipped(component);
		}
	}
	
	/**
	 * Depth-first: nested folders are expanded recursively and each non-folder entry is appended
	 * to fileHandles.
	 */
	private void gatherFilesFromFolder(IFolderHandle folderHandle, IConfigurationUtility configurationUtility, List<IVersionableHandle> fileHandles) throws TeamRepositoryException
	{
		Map<String, IVersionableHandle> children = configurationUtility.childEntries(folderHandle);
		for (IVersionableHandle child : children.values()) {
			if (child instanceof IFolderHandle)	{
				gatherFilesFromFolder((IFolderHandle) child, configurationUtility, fileHandles);
			} else {
				fileHandles.add(child);
			}
		}
	}
	
	public boolean canScan(Object object) {
		return IComponent.class.isAssignableFrom(object.getClass());
	}
	
}
