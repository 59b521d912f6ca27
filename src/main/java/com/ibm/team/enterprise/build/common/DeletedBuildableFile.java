package com.ibm.team.enterprise.build.common;

/**
 * Identity is the file UUID plus the file name. The component UUID takes no part in equals or
 * hashCode.
 */
public class DeletedBuildableFile implements IDeletedBuildableFile {

	private final String fUUID;
	private String fFileName;
	private final String fComponentUUID;

	/**
	 * Constructor for DeletedBuildableFile object. No component UUID is set.
	 * This should be used only when the component UUID is not known.
	 * 
	 * @param _uuid
	 *            - assigned UUID for the buildable file
	 * @see DeletedBuildableFile#DeletedBuildableFile(String, String)
	 */
	@Deprecated
	public DeletedBuildableFile(String _uuid) {
		this(_uuid, null);
	}

	/**
	 * Constructor for DeletedBuildableFile object.
	 * 
	 * @param _uuid
	 *            - assigned UUID for the buildable file
	 * @param componentUuid
	 *            - assigned UUID of the build component this file belongs to.
	 */
	public DeletedBuildableFile(String _uuid, String componentUuid) {
		this.fUUID = _uuid;
		this.fComponentUUID = componentUuid;
	}

	public String getFileUUID() {
		return fUUID;
	}

	public String getFileName() {
		return fFileName;
	}
	
	public String getComponentUUID() {
		return fComponentUUID;
	}

	/**
	 * The file name is part of hashCode. Changing it while the object is in a hashed collection
	 * leaves the entry under its old hash.
	 */
	public void setFileName(String _fileName) {
		this.fFileName = _fileName;
	}

	/**
	 * A null field hashes as "" so that it agrees with compareStrings. Field hashes are
	 * multiplied, so the order of the fields does not affect the result.
	 */
	public int hashCode(){
		int val = 31;
		
		if(fUUID == null){
			val *= "".hashCode();
		}else{
			val *= fUUID.hashCode();
		}
		
		if(fFileName == null){
			val *= "".hashCode();
		}else{
			val *= fFileName.hashCode();
		}
		
		return val;
	}
	
	public boolean equals(Object o) {
		
		if(o == this)
		{
			return true;
		}
		
		if(o instanceof DeletedBuildableFile){
			DeletedBuildableFile other = ( DeletedBuildableFile ) o;
			
			if (!compareStrings(this.fUUID, other.fUUID))
				return false;
			if (!compareStrings(this.fFileName, other.fFileName))
				return false;
			return true;
		}
		
		return false;
	}
	
	/**
	 * Strict compare of two strings, where null == null == ""
	 * 
	 * @param s1
	 * @param s2
	 * @return boolean - true if matching, false otherwise
	 */
	private boolean compareStrings(String s1, String s2) {
		if (s1 == null) {
			if (s2 == null || s2.isEmpty()) {
				return true;
			}
		} else if (s2 == null) {
			return s1.isEmpty();
		} else {
			return s1.equals(s2);
		}
		// Reached only when s1 is null and s2 is non-empty.
		return false;
	}

}
