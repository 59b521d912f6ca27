/*
 * Describes a build output to delete: file name, build path, output type, a sequential flag held
 * as text, an optional requireBuiltUUID and a timestamp. Fields are filled through setters after
 * construction. equals and hashCode use all six fields, counting null and empty strings as equal,
 * and toString renders path and file in a form chosen by the sequential flag.
 */
package com.ibm.team.enterprise.build.common;

public class DeletedOuputFile implements IDeletedOutputFile {

    private String fBuildFile;
    private String fBuildPath;
    private String fOutputType;
    /**
     * Read with Boolean.parseBoolean in toString, so only "true" in any letter case selects the
     * sequential form.
     */
    private String fSequential;
    private String fRequireBuiltUUID;
    private long fTimestamp;
    
    public String getBuildFile() {
        return fBuildFile;
    }

    public void setBuildFile(String fBuildFile) {
        this.fBuildFile = fBuildFile;
    }

    public String getBuildPath() {
        return fBuildPath;
    }

    public void setBuildPath(String fBuildPath) {
        this.fBuildPath = fBuildPath;
    }

    public String getOutputType() {
        return fOutputType;
    }

    public void setOutputType(String fOutputType) {
        this.fOutputType = fOutputType;
    }

    public String getSequential() {
        return fSequential;
    }

    public void setSequential(String fSequential) {
        this.fSequential = fSequential;
    }

    public String getRequireBuiltUUID() {
        return fRequireBuiltUUID;
    }
    
    public void setRequireBuiltUUID(String requireBuiltUUID) {
        fRequireBuiltUUID = requireBuiltUUID;
    }
    
    public void setTimestamp(long timestamp) {
    	fTimestamp = timestamp;
    }
    
    public long getTimestamp() {
    	return fTimestamp;
    }

	/**
	 * Null and empty both multiply by "".hashCode(), which is 0, so objects that compareStrings
	 * treats as equal hash alike; any null or empty string field makes the result 0. Changing a
	 * field after insertion into a hash-based collection changes the hash.
	 */
	public int hashCode() {
		int val = 31;
		
		if(fBuildFile == null){
			val *= "".hashCode();
		}else{
			val *= fBuildFile.hashCode();
		}
		
		if(fBuildPath == null){
			val *= "".hashCode();
		}else{
			val *= fBuildPath.hashCode();
		}
		
		if(fOutputType == null){
			val *= "".hashCode();
		}else{
			val *= fOutputType.hashCode();
		}
		
		if(fSequential == null){
			val *= "".hashCode();
		}else{
			val *= fSequential.hashCode();
		}
		
		if(fRequireBuiltUUID == null){
			val *= "".hashCode();
		}else{
			val *= fRequireBuiltUUID.hashCode();
		}
		
		// Long's hash folds the high and low 32 bits, so a timestamp of 0 also yields 0.
		val *= Long.valueOf(fTimestamp).hashCode();
		
		return val;
	}

	public boolean equals(Object o) {
		
		if(o == this)
		{
			return true;
		}
		
		if(o instanceof DeletedOuputFile){
			DeletedOuputFile other = ( DeletedOuputFile ) o;
			
			if (!compareStrings(this.fBuildFile, other.fBuildFile))
				return false;
			if (!compareStrings(this.fBuildPath, other.fBuildPath))
				return false;
			if (!compareStrings(this.fOutputType, other.fOutputType))
				return false;
			if (!compareStrings(this.fSequential, other.fSequential))
				return false;
			if (!compareStrings(this.fRequireBuiltUUID, other.fRequireBuiltUUID))
                return false;
			if (this.fTimestamp != other.fTimestamp)
				return false;
			
			return true;
		}
		
		return false;
	}
	
	/**
	 * Strict compare of two strings, where null == null == ""
	 * @param s1
	 * @param s2
	 * @return boolean - true if matching, false otherwise
	 */
	private boolean compareStrings(String s1, String s2) {
		// null matches null or "", a non-null string matches null only when empty, otherwise
		// matching is case-sensitive String.equals.
		if(s1 == null){
			if(s2 == null || s2.isEmpty()){
				return true;
			}
		}else if(s2 == null){
			return s1.isEmpty();
		}else{
			return s1.equals(s2);
		}
		return false;
	}

	public String toString() {
		StringBuilder buf = new StringBuilder(100);
		buf.append(fBuildPath);
		// Path "A.B" and file "M" give "A.B.M" when sequential, otherwise "A.B(M)"; a null path
		// prints as "null".
		if( Boolean.parseBoolean(fSequential))
		{
			buf.append('.');
			buf.append(fBuildFile);
		}
		else
		{
			buf.append('(');
			buf.append(fBuildFile);
			buf.append(')');
		}
		if(fOutputType != null && fOutputType.length() > 1)
		{
			buf.append('.');
			// The output type is appended without its first character, only when longer than one:
			// "XOBJ" adds ".OBJ".
			buf.append(fOutputType, 1, fOutputType.length());
		}
		
		if(fRequireBuiltUUID != null && !fRequireBuiltUUID.isEmpty()) {
			buf.append(" requireBuiltUUID="); //$NON-NLS-1$
			buf.append(fRequireBuiltUUID);
		}
		
        buf.append(" Timestamp=").append(fTimestamp);

        return buf.toString();
	}
}
