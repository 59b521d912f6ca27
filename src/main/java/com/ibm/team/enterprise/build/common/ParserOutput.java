/*
 * Holds one parser result as five mutable fields (build file, build path, output type, sequential
 * text and timestamp) behind the getters and setters of IParserOutput. equals and hashCode let
 * instances serve as set or map keys, treating a null string field as equal to an empty one, and
 * toString renders a compact label.
 */
package com.ibm.team.enterprise.build.common;

public class ParserOutput implements IParserOutput {
	
	private String fBuildFile;
	private String fBuildPath;
	private String fOutputType;
	private String fSequential;
	private Long fTimestamp;
	/**
	 * Used in place of a null string field in hashCode, so null and empty fields hash alike, as
	 * compareStrings requires.
	 */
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
		fBuildPath = buildPath;
	}

	@Override
	public String getOutputType() {
		return fOutputType;
	}

	@Override
	public void setOutputType(String outputType) {
		fOutputType = outputType;
	}

	@Override
	public String getSequential() {
		return fSequential;
	}

	@Override
	public void setSequential(String sequential) {
		fSequential = sequential;
	}

	@Override
	public Long getTimestamp() {
		return fTimestamp;
	}

	@Override
	public void setTimestamp(Long timestamp) {
		fTimestamp = timestamp;
	}

	@Override
	public int hashCode() {
		// Multiplies the five hash codes into a seed of 31, so field order does not change the
		// result and int overflow simply wraps; for example a build file of "a" turns 31 into 31
		// times 97, which is 3007, before the next field.
		int val = 31;
		
		if (fBuildFile == null)
			val *= EMPTY.hashCode();
		else
			val *= fBuildFile.hashCode();
		
		if (fBuildPath == null)
			val *= EMPTY.hashCode();
		else
			val *= fBuildPath.hashCode();

		if (fOutputType == null)
			val *= EMPTY.hashCode();
		else
			val *= fOutputType.hashCode();

		if (fSequential == null)
			val *= EMPTY.hashCode();
		else
			val *= fSequential.hashCode();

		if ( fTimestamp == null )
			val *= EMPTY.hashCode();
		else
			val *= fTimestamp.hashCode();
		
		return val;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this)
			return true;
		if (o instanceof ParserOutput) {
			ParserOutput other = (ParserOutput) o;
			if ( compareStrings(fBuildFile, other.fBuildFile) &&
					compareStrings(fBuildPath,other.fBuildPath) &&
					compareStrings(fOutputType,other.fOutputType) &&
					compareStrings(fSequential,other.fSequential) &&
					compareLong(fTimestamp, other.fTimestamp) ){
				return true;
			}
			return false;
			
		} else
			return false;
	}
	
	/**
	 * Treats null and empty as the same: null with null or "" gives true, "x" with null gives
	 * false, and two non-null strings go through equals.
	 */
	private boolean compareStrings( String s1, String s2 ){
		if ( s1 == null ){
			if ( s2 == null || s2.isEmpty() )
				return true;
			else
				return false;
		} else if ( s2 == null ){
			return s1.isEmpty();
		} else {
			return s1.equals(s2);
		}
	}
	
	/**
	 * Unlike compareStrings, a null Long equals only another null; two non-null values compare
	 * with Long.equals.
	 */
	private boolean compareLong( Long l1, Long l2 ){
		if ( l1 == null ){
			if ( l2 == null ){
				return true;
			} else {
				return false;
			}
		} else if ( l2 == null ){
			if ( l1 == null ){
				return true;
			} else {
				return false;
			}
		} else {
			return l1.equals(l2);
		}
	}
	
	@Override
	public String toString() {

		// Example: path SRC, file PROG, sequential 12 and output type .LOAD give
		// SRC(PROG)(12).LOAD; a sequential or output type of one character or less is left out,
		// and a null path or file prints as null.
		StringBuilder buf = new StringBuilder(100);
		
		buf.append( fBuildPath );
		buf.append('(');
		buf.append( fBuildFile );
		buf.append(')');
		
		if ( fSequential != null && fSequential.length() > 1 ){
			buf.append('(');
			buf.append( fSequential );
			buf.append(')');
		}

        if ( fOutputType != null && fOutputType.length() > 1 ){
			buf.append('.');
			// Appends the output type from its second character on, dropping the first.
			buf.append( fOutputType, 1, fOutputType.length());
        }

		return buf.toString();
	}
}
