/*
 * Builds a FileState snapshot of a shareable's current local state: path segment, modification
 * time, metadata properties and a state id, plus content details for files and link details for
 * symbolic links. The type comes from the shareable, else from its versionable handle, else
 * defaults to folder. The versioned flag is fixed before those fallbacks, so a type found only
 * through the handle still yields a state marked unversioned. Progress runs 25+25+24+1 = 75 units
 * before the branch, then 20+1+4 for files or 15+10 for links, both totalling 100.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IContentProperties;
import com.ibm.team.filesystem.client.IMetadataProperties;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.FileOptions;
import com.ibm.team.filesystem.client.internal.FileStorageInputStreamProvider;
import com.ibm.team.filesystem.client.internal.IFileOptions;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.LinkType;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.gc.ExternalLinks;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class FileStateFactory {
	public static FileState create(IShareable shareable, IProgressMonitor monitor) throws FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		VersionablePathSegment path = CoreShareablesUtil.getSegment(shareable, progress.newChild(25));
		IFileStorage file = CoreShareablesUtil.getFileStorage(shareable);
		// The storage's modification stamp is used as milliseconds for the snapshot date.
		Date date = new Date(file.getModificationStamp());
		ResourceType type = shareable.getResourceType(progress.newChild(25));
		boolean versioned;
		StateId stateId = null;
		// Only a type reported by the shareable itself counts as versioned; the value passed on
		// below is its negation.
		versioned = (type != null);
		IVersionableHandle versionableHandle = shareable.getVersionable(progress.newChild(24));
		if (versionableHandle != null) {
			// A deleted-state id for the versionable's item records the item's identity without a
			// concrete state.
			stateId = StateId.getDeletedState(versionableHandle.getItemType(), versionableHandle.getItemId());
			if (type == null) {
				type = ResourceType.getResourceType(versionableHandle);
			}
		}
		if (stateId == null) {
			// unversioned
			stateId = StateId.getDeletedState(ItemId.getNullItem(ItemId.getNullItemType()));
		}
		if (type == null) {
			// Neither the shareable nor its handle gave a type, so it is treated as a folder; the
			// switch never sees null.
			type = ResourceType.FOLDER;
		}
		IMetadataProperties metadataProperties = shareable.getMetadataProperties(progress.newChild(1));
		switch (type) {
		case FILE:
			boolean executable = shareable.isExecutable(progress.newChild(20));
			IContentProperties contentProperties = SharingManager.getInstance().getContentExaminer(shareable)
					.findStoredProperties(shareable, progress.newChild(1));
			// Stored line delimiter and encoding, combined with the current metadata properties,
			// form the options the stream provider reads the storage with.
			IFileOptions options = new FileOptions(true, contentProperties.getLineDelimiter(),
					contentProperties.getEncoding(), metadataProperties.getCurrentProperties());
			ExternalLinks externalLinks = shareable.getExternalLinks(progress.newChild(4));
			FileStorageInputStreamProvider inputStreamProvider = FileStorageInputStreamProvider
					.create(options, file);
			return FileState.create(path, date, inputStreamProvider, executable, contentProperties.getMimeType(),
					contentProperties.getLineDelimiter(), contentProperties.isText(), contentProperties.getEncoding(),
					!versioned, metadataProperties.getCurrentProperties(), stateId, externalLinks,
					FileState.VERSION_IDS_UNKNOWN);
		case SYMBOLIC_LINK:
			FileStorageInputStreamProvider inputStreamProvider2 = FileStorageInputStreamProvider
					.createLink(file);
			// This cast requires the shareable to be the Shareable implementation class.
			FileItemInfo info = ((Shareable) shareable).getFileItemInfo(progress.newChild(15));
			LinkInfo fileTargetInfo = file.getLinkInfo(progress.newChild(10));
			Map<String, String> currentProperties = metadataProperties.getCurrentProperties();
			// Item info decides when present; otherwise the link info counts. For example, null
			// info with link type DIRECTORY gives true, and null for both gives false.
			boolean directoryLink = false;
			if (info != null) {
				directoryLink = info.isDirectoryLink();
			} else if (fileTargetInfo != null && fileTargetInfo.getType() == LinkType.DIRECTORY) {
				directoryLink = true;
			}
			// Without link info the target is left null.
			String target = fileTargetInfo != null ? fileTargetInfo.getTarget() : null;
			return FileState.create(path, date, inputStreamProvider2, !versioned, currentProperties, stateId, target,
					directoryLink);
		case FOLDER:
		// Folders, and any type not handled above, get a state with no content, executable flag or
		// links.
		default:
			return FileState.create(path, date, !versioned, metadataProperties.getCurrentProperties(), stateId);
		}
	}
}
