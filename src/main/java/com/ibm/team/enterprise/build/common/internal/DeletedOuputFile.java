/*
 * Holds the description of a deleted output file: build file, build path, output type, a
 * sequential flag kept as text, a required-built UUID and a timestamp, each set through plain
 * setters. Equality and hashing work on all six values, and a null string counts the same as an
 * empty one. toString turns the values into a short readable label.
 */
package com.ibm.team.enterprise.build.common.internal;

import com.ibm.team.enterprise.build.common.IDeletedOutputFile;

/**
 * Class to describe a deleted output file.
 */
public class DeletedOuputFile implements IDeletedOutputFile {
	
	private String fBuildFile;
	private String fBuildPath;
	private String fOutputType;
	/**
	 * Kept as text; toString reads it with Boolean.parseBoolean, so only "true" in any letter case
	 * counts as sequential.
	 */
	private String fSequential;
	private String fRequireBuiltUUID;
	/**
	 * Primitive, so it starts at 0 and equals compares it with ==.
	 */
	private long fTimestamp;

	@Override
	public String getBuildFile() {
		return fBuildFile;
	}

	@Override
	public void setBuildFile(String buildFile) {
		fBuildFile = buildFile;
	}

	@Override
	public String getBuildPath() {
		return fBuildPath;
	}

	@Override
	public void setBuildPath(String buildPath) {
		this.fBuildPath = buildPath;
	}

	@Override
	public String getOutputType() {
		return fOutputType;
	}

	@Override
	public void setOutputType(String outputType) {
		this.fOutputType = outputType;
	}

	@Override
	public String getSequential() {
		return this.fSequential;
	}

	@Override
	public void setSequential(String sequential) {
		this.fSequential = sequential;
	}

	@Override
	public String getRequireBuiltUUID() {
		return this.fRequireBuiltUUID;
	}

	@Override
	public void setRequireBuiltUUID(String uuid) {
		this.fRequireBuiltUUID = uuid;
	}

	@Override
	public void setTimestamp(long timestamp) {
		this.fTimestamp = timestamp;
	}

	@Override
	public long getTimestamp() {
		return this.fTimestamp;
	}

	@Override
	public int hashCode() {
		// Multiplies a seed of 31 by each field's hash in turn; a null string field uses the empty
		// string's hash, so null and empty hash alike, which keeps hashCode consistent with
		// equals.
		int val = 31;
		if (fBuildFile == null) {
			val *= "".hashCode(); //$NON-NLS-1$
		} else {
			val *= fBuildFile.hashCode();
		}
		if (fBuildPath == null) {
			val *= "".hashCode(); //$NON-NLS-1$
		} else {
			val *= fBuildPath.hashCode();
		}
		if (fOutputType == null) {
			val *= "".hashCode(); //$NON-NLS-1$
		} else {
			val *= fOutputType.hashCode();
		}
		if (fSequential == null) {
			val *= "".hashCode(); //$NON-NLS-1$
		} else {
			val *= fSequential.hashCode();
		}
		if (fRequireBuiltUUID == null) {
			val *= "".hashCode(); //$NON-NLS-1$
		} else {
			val *= fRequireBuiltUUID.hashCode();
		}
		val *= Long.valueOf(fTimestamp).hashCode();
		return val;
	}

	@Override
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		}

		if (!(o instanceof DeletedOuputFile))
			return false;

		// Otherwise we have to compare all of them
		DeletedOuputFile other = (DeletedOuputFile) o;

		if (this.compareStrings(fBuildFile, other.fBuildFile)
				&& this.compareStrings(fBuildPath, other.fBuildPath)
				&& this.compareStrings(fOutputType, other.fOutputType)
				&& this.compareStrings(fSequential, other.fSequential)
				&& this.compareStrings(fRequireBuiltUUID, other.fRequireBuiltUUID)
				&& fTimestamp == other.fTimestamp) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Null and empty are treated as equal, otherwise a case-sensitive equals; e.g. (null, "") is
	 * true, (null, "a") is false, ("a", "A") is false.
	 */
	private boolean compareStrings(String s1, String s2) {
	    if (s1 == null) {
	        if (s2 == null || s2.isEmpty()) {
				return true;
			}
	        return false;
	    }
	    if (s2 == null) {
	        return s1.isEmpty();
	    }
	    return s1.equals(s2);
	}
	
	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(100);
		buf.append(fBuildPath);
		// A sequential entry renders as path.file, any other as path(file); e.g. path P and file F
		// give P.F or P(F).
		if (Boolean.parseBoolean(fSequential)) {
			buf.append('.');
			buf.append(fBuildFile);
		}
		else {
			buf.append('(');
			buf.append(fBuildFile);
			buf.append(')');
		}
		// Drops the first character of the output type and appends the rest after a dot, only when
		// the type is longer than one character; e.g. "Xobj" adds ".obj", while "X" adds nothing.
		if (fOutputType != null && fOutputType.length() > 1) {
			buf.append('.');
			buf.append(fOutputType, 1, fOutputType.length());
		}
		// The UUID part appears only when it is non-null and non-empty.
		if (fRequireBuiltUUID != null && !fRequireBuiltUUID.isEmpty()) {
			buf.append(" requireBuiltUUID="); //$NON-NLS-1$
			buf.append(fRequireBuiltUUID);
		}
		buf.append(" Timestamp="). append(fTimestamp); //$NON-NLS-1$
		return buf.toString();
	}

}
