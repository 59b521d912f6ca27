/*
 * Holds one parser result: build file, build path, output type, a sequential value kept as text
 * and a nullable timestamp, all filled through setters. equals and hashCode cover all five values
 * and treat a null string as equal to an empty one, while a null timestamp only matches another
 * null. toString gives a short label without the timestamp.
 */
package com.ibm.team.enterprise.build.common.internal;

import com.ibm.team.enterprise.build.common.IParserOutput;

/**
 * Class just to implement IParserOutput.
 */
public class ParserOutput implements IParserOutput {

	private String fBuildFile;
	private String fBuildPath;
	private String fOutputType;
	private String fSequential;
	/**
	 * Boxed Long, so it may be null, unlike a primitive timestamp; compareLong and hashCode handle
	 * that case.
	 */
	private Long fTimestamp;
	private String EMPTY = "";
	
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
	public Long getTimestamp() {
		return this.fTimestamp;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		this.fTimestamp = timestamp;
	}

	@Override
	public int hashCode() {
		// Multiplies a seed of 31 by each field's hash; null fields, the timestamp included, use
		// the empty string's hash so null and empty strings hash alike, in line with
		// compareStrings.
		int val = 31;
		if (fBuildFile == null) {
			val *= EMPTY.hashCode();
		} else {
			val *= fBuildFile.hashCode();
		}
		if (fBuildPath == null) {
			val *= EMPTY.hashCode();
		} else {
			val *= fBuildPath.hashCode();
		}
		if (fOutputType == null) {
			val *= EMPTY.hashCode();
		} else {
			val *= fOutputType.hashCode();
		}
		if (fSequential == null) {
			val *= EMPTY.hashCode();
		} else {
			val *= fSequential.hashCode();
		}
		if (fTimestamp == null) {
			val *= EMPTY.hashCode();
		} else {
			val *= fTimestamp.hashCode();
		}
		return val;
	}

	@Override
	public boolean equals(Object o) {

		if (o == this) {
			return true;
		}

		if (!(o instanceof ParserOutput))
			return false;

		// Otherwise we have to compare all of them
		ParserOutput other = (ParserOutput) o;

		if (this.compareStrings(fBuildFile, other.fBuildFile)
				&& this.compareStrings(fBuildPath, other.fBuildPath)
				&& this.compareStrings(fOutputType, other.fOutputType)
				&& this.compareStrings(fSequential, other.fSequential)
				&& this.compareLong(fTimestamp, other.fTimestamp)) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Null and empty count as equal, otherwise case-sensitive equals; e.g. (null, "") is true and
	 * ("a", "A") is false.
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
	/**
	 * Two nulls are equal, a null and a non-null are not, and two values compare with Long.equals.
	 */
	private boolean compareLong(Long l1, Long l2) {
	    if (l1 == null) {
	        if (l2 == null) {
				return true;
			}
	        return false;
	    }
	    if (l2 == null) {
	        if (l1 == null) {
				return true;
			}
	        return false;
	    }
	    return l1.equals(l2);
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder(100);
		buf.append(fBuildPath);
		// The file always sits in parentheses here, whatever the sequential value.
		buf.append('(');
		buf.append(fBuildFile);
		buf.append(')');
		// The sequential text is appended in parentheses only when longer than one character; e.g.
		// "true" adds "(true)", while "Y" adds nothing.
		if (fSequential != null && fSequential.length() > 1) {
			buf.append('(');
			buf.append(fSequential);
			buf.append(')');
		}
		// Appends the output type after a dot without its first character, only when longer than
		// one character; e.g. "Xobj" gives ".obj".
		if (fOutputType != null && fOutputType.length() > 1) {
			buf.append('.');
			buf.append(fOutputType, 1, fOutputType.length());
		}
		return buf.toString();
	}
}
