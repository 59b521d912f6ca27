/*
 * Rebuilds a CVSResourceMap from the line-based text that CVSFileWriter produces: a count line,
 * then for each entry five lines describing a remote resource followed by one line with its mapped
 * path.
 */
package com.ibm.team.filesystem.ccvs.internal;

import java.io.BufferedReader;
import java.io.IOException;

import org.eclipse.team.internal.ccvs.core.CVSException;
import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;
import org.eclipse.team.internal.ccvs.core.connection.CVSRepositoryLocation;

public class CVSFileReader {
  
  static CVSResourceMap readCVSResourceMap(BufferedReader reader) throws IOException{
    // A missing or non-numeric first line makes parseInt throw NumberFormatException.
    int numResources = Integer.parseInt(reader.readLine());
    ICVSRemoteResource[] cvsResources = new ICVSRemoteResource[numResources];
    String[] paths = new String[numResources];
    for(int i = 0; i < numResources; i++){
      cvsResources[i] = readCVSResource(reader);
      // The path line comes after the resource lines, matching the order writeCVSResourceMap uses.
      paths[i] = reader.readLine();
    }
    return new CVSResourceMap(cvsResources, paths);
  }
  
	static ICVSRemoteResource readCVSResource(BufferedReader reader) throws IOException {
		String cvsLocation = reader.readLine();
		CVSRepositoryLocation location;
		try {
			location = CVSRepositoryLocation.fromString(cvsLocation);
			location.setUserMuteable(true);
		} catch (CVSException e) {
			// The CVSException is kept as the cause so the reason the location line failed to
			// parse stays visible.
			IOException ioe = new IOException(CVSImportMessages.CVSFileReader_0);
			ioe.initCause(e);
			throw ioe;
		}
		// Any text other than true, ignoring case, yields a file rather than a folder.
		boolean isDir = Boolean.valueOf(reader.readLine()).booleanValue();
		String tagName = reader.readLine();
		int tagType = Integer.parseInt(reader.readLine());
		CVSTag tag = new CVSTag(tagName, tagType);
		String relativePath = reader.readLine();
		if (isDir) {
			return location.getRemoteFolder(relativePath, tag);
		} else {
			return location.getRemoteFile(relativePath, tag);
		}
	}
}
