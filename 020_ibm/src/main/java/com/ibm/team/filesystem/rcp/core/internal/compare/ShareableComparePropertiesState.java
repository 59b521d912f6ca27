/*
 * Editable compare-properties state for a local shareable. updateState applies content type, line
 * delimiter, executable flag and properties in one change-properties operation. For a symbolic
 * link it then retargets the link on disk when the target or the directory kind differs. Finally
 * it rebuilds the left state from the shareable so the compare shows the result.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileItemInfo;
import com.ibm.team.filesystem.client.internal.IFileStorage;
import com.ibm.team.filesystem.client.internal.LinkInfo;
import com.ibm.team.filesystem.client.internal.LinkType;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ShareableComparePropertiesState extends ComparePropertiesState {

    /**
     * Never null; the constructor asserts it.
     */
    private final IShareable shareable;
    
	protected ShareableComparePropertiesState(IShareable shareable, FileState original, FileState left, FileState right, FileState ancestor) {
        super(original, left, right, ancestor);
        // Fails at construction, not later during updateState.
        Assert.isNotNull(shareable);
        this.shareable = shareable;
    }

	@Override
    public boolean isEditable() {
        return true;
    }
    
	@Override
    public void updateState(Boolean executable, String contentType, FileLineDelimiter lineDelimiter, String linkTarget, boolean directoryLink, Map<String, String> properties, ChangePropertiesDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
    	SubMonitor sub = SubMonitor.convert(monitor, 100);
		 IChangePropertiesOperation operation = IOperationFactory.instance.getChangePropertiesOperation(dilemmaHandler);
		 // A null argument leaves that attribute unchanged, but the properties map is always
		 // passed on.
		 if (contentType != null) {
			 operation.setContentType(shareable, contentType);
		 }
		 if (lineDelimiter != null) {
			 operation.setLineDelimiter(shareable, lineDelimiter);
		 }
		 if (executable != null) {
			 operation.setExecutable(shareable, executable.booleanValue());
		 }
		 operation.setProperties(shareable, properties);
		 
		 // The properties operation gets 90 of the 100 units.
		 operation.run(sub.newChild(90));
		
		 // Link work happens only for symbolic links when a new target is given.
		 if (isSymbolicLink() && linkTarget != null) {
			 boolean currentIsDirectory;
			 // Requires the Shareable implementation class, because file storage and item info are
			 // reached through it.
			 IFileStorage fileStorage = ((Shareable)shareable).getFileStorage();
			 // The target is turned into local form so the comparison with the current target on
			 // disk matches like for like.
			 linkTarget = fileStorage.convertTargetIntoLocalForm(linkTarget);
			 LinkInfo currentTargetInfo = fileStorage.getLinkInfo(sub.newChild(1));
			 LinkType currentLinkType = currentTargetInfo.getType();
			 FileItemInfo info = ((Shareable)shareable).getFileItemInfo(sub.newChild(1));
			 //When the link type on disk is unknown, fall back on the stored item info.
			 currentIsDirectory = currentLinkType == LinkType.NONE ? info.isDirectoryLink() : currentTargetInfo.getType() == LinkType.DIRECTORY;
			 // Rewrites only on a real difference; for example, the same target with directoryLink
			 // true against a file link on disk still calls setTarget.
			 if (!linkTarget.equals(currentTargetInfo.getTarget()) || currentIsDirectory != directoryLink) {
				 fileStorage.setTarget(new Shed(null), linkTarget, directoryLink, sub.newChild(1));
			 }
			 // Resets remaining work to 10 so the final step gets it, whether or not the link
			 // steps ran.
			 sub.setWorkRemaining(10);
		 }
		 
		 // Runs after all updates so the left side shows what is now stored.
		 FileState left = FileStateFactory.create(shareable, sub.newChild(10));
		 setLeft(left);
    }
    
	public IShareable getShareable() {
		return shareable;
	}

}
