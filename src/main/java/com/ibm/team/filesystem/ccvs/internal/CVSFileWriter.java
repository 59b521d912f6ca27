/*
 * Serializes a CVSResourceMap to text, one value per line, in the exact layout CVSFileReader reads
 * back.
 */
package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.filesystem.ccvs.internal.util.CVSUtil;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.team.internal.ccvs.core.CVSTag;
import org.eclipse.team.internal.ccvs.core.ICVSRemoteResource;

public class CVSFileWriter {

  static void writeCVSResourceMap(CVSResourceMap cvsResourceMap,
      BufferedWriter writer) throws IOException {
    Map resourceMap = cvsResourceMap.getPathMap();
    // The entry count goes first so the reader knows how many records to read.
    writer.write(Integer.toString(resourceMap.size()));
    writer.newLine();
    // Entries are written in the map's iteration order, and the reader rebuilds its arrays in that
    // same order.
    for(Iterator i = resourceMap.entrySet().iterator();i.hasNext();){
      Map.Entry entry = (Map.Entry)i.next();
      String path = (String)entry.getKey();
      ICVSRemoteResource cvsResource = (ICVSRemoteResource)entry.getValue();
      writeCVSResource(cvsResource, writer);
      writer.write(path);
      writer.newLine();
    }
  }
  
	/**
	 * Writes five lines: repository location, folder flag, tag name, tag type as a decimal number
	 * and repository-relative path; changing this order requires the same change in
	 * readCVSResource.
	 */
	static void writeCVSResource(ICVSRemoteResource cvsResource, BufferedWriter writer) throws IOException {
		writer.write(cvsResource.getRepository().getLocation(true));
		writer.newLine();
		writer.write(Boolean.toString(cvsResource.isFolder()));
		writer.newLine();
		CVSTag tag = CVSUtil.getTag(cvsResource);
		writer.write(tag.getName());
		writer.newLine();
		writer.write(Integer.toString(tag.getType()));
		writer.newLine();
		writer.write(cvsResource.getRepositoryRelativePath());
		writer.newLine();
	}
}
