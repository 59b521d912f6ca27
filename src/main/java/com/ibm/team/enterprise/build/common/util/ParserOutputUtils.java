package com.ibm.team.enterprise.build.common.util;

import com.ibm.team.enterprise.build.common.IParserOutput;
import com.ibm.team.enterprise.build.common.ParserOutput;

import java.util.Set;

/**
 * Utility class used to create an {@link IParserOutput} instance.
 * 
 * 
 * @see IParserOutput
 * @see ParserOutput
 */
public class ParserOutputUtils {
	
	/**
	 * Create a new instance of {@link IParserOutput}.
	 * 
	 * @param buildFile
	 *            - the build file of the parser output
	 * @param buildPath
	 *            - the build path of the parser output
	 * @param outputType
	 *            - the output type of the parser output
	 * @param sequential
	 *            - a sequential number of the parser output
	 * @param timestamp
	 *            - a timestamp of the parser output
	 * 
	 * @see {@link ParserOutput#toString()} for parser output identifier
	 * 
	 * @return a new instance of {@link IParserOutput}.
	 */
	public static IParserOutput createParserOutput(String buildFile, String buildPath, 
			String outputType, String sequential, long timestamp) {
	    // Nothing is validated, so null strings are kept on the new instance. The resulting
	    // toString() is what getParserOutputByFullPath compares against.
	    IParserOutput result = new ParserOutput();
	    result.setBuildFile(buildFile);
	    result.setBuildPath(buildPath);
	    result.setOutputType(outputType);
	    result.setSequential(sequential);
	    result.setTimestamp(timestamp);
	    return result;
	}

	/**
	 * Search in parser outputs list a parser output by full path.
	 * 
	 * @param parserOutputs - a list of all parser outputs
	 * @param fullPath - the full path of parser output to search
	 * 
	 * @see ParserOutput#toString() for parser ouput full path
	 * 
	 * @return the parser output that corresponds to 'fullPath' or null if not found in 'parserOutputs'.
	 */
	public static IParserOutput getParserOutputByFullPath(Set<IParserOutput> parserOutputs, String fullPath) {
		IParserOutput result = null;
		// A null or empty set, or a null or empty path, returns null without iterating.
		if ((parserOutputs == null) || (parserOutputs.isEmpty()) || 
				(fullPath == null) || (fullPath.isEmpty())) {
			return result;
		} 
		
		for (IParserOutput parserOutput : parserOutputs) {
			// Matching depends on toString() giving the full path. If two outputs render the same
			// string, the set's iteration order decides which one is returned.
			if (fullPath.equals(parserOutput.toString())) {
				result = parserOutput;
				break;
			}
		}
		
		return result;
	}

}
