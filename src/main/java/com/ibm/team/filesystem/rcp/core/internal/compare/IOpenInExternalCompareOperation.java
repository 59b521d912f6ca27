/*
 * A file system operation that exposes an integer result through returnValue.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.operations.IFileSystemOperation;

public interface IOpenInExternalCompareOperation extends IFileSystemOperation {
	
	public int returnValue();

}
