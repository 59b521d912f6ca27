package com.ibm.team.enterprise.build.common.internal;

import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;

/**
 * Internal representation of the delete output file.
 * 
 * The file name is reflected in the DeletedBuildableFile object and used in
 * equality and hash code calculation.
 */
public class DeletedBuildableFile implements IDeletedBuildableFile {
	private String fUUID;
	private String fFileName;
	private String fComponentUUID;
	
	@Deprecated
	public DeletedBuildableFile(String uuid) {
		// The component UUID stays null for objects made this way.
		this(uuid, null);
	}
	
	/**
	 * Returns initialized instance. To be successfully used in hash code calculation
	 * the file name needs to be initialized with <code>setFileName</code>. 
	 * 
	 * @param uuid the buildable file UUID of the deleted file
	 * @param componentUuid component UUID where buildable file was deleted from
	 */
	public DeletedBuildableFile(String uuid, String componentUuid) {
		// The file name starts out null. Because hashCode and equals use it, it should be set
		// before the object is stored in a hash set or used as a map key, or the object cannot be
		// found there afterwards.
		fUUID = uuid;
		fComponentUUID = componentUuid;
	}

	@Override
	public String getFileUUID() {
		return fUUID;
	}

	@Override
	public String getFileName() {
		return fFileName;
	}
	
	@Override
	public String getComponentUUID() {
		return fComponentUUID;
	}

	@Override
	public void setFileName(String name) {
		fFileName = name;
	}

	@Override
	public int hashCode() {
		int result = 31;
		// Null and empty strings hash alike, which keeps hashCode consistent with equals. The
		// component UUID affects neither. Overflow during the multiplication simply wraps.
		result *= (fUUID == null ? ("").hashCode() : fUUID.hashCode());
		result *= (fFileName == null ? ("").hashCode() : fFileName
				      .hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if(obj == this) {
			return true;
		}
		// instanceof also admits subclasses. The component is not compared, so the same file
		// deleted from two components counts as equal.
		if(!(obj instanceof DeletedBuildableFile)) {
			return false;
		}
		DeletedBuildableFile other = (DeletedBuildableFile)obj;
		if(!compareStrings(fUUID, other.fUUID) ||
			!compareStrings(fFileName, other.fFileName)) {
			return false;
		}
		return true;
	}
	
	// null and empty strings are treated as equal
	private boolean compareStrings(String s1, String s2) {
		if(s1 == null) {
			return s2 == null || s2.isEmpty();
		} else {
			if(s2 == null) {
				return s1.isEmpty();
			}
			return s1.equals(s2);
		}
	}
}
