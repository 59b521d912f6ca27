package com.ibm.team.enterprise.build.common.util;

import com.ibm.team.enterprise.build.common.IParserOutput;
import com.ibm.team.enterprise.build.common.internal.ParserOutput;

/**
 * Helper class for creating {@link IParserOutput} objects.
 */
public class ParserOutputUtils {

	/**
	 * Creates a parser output object having the specified file, path, output
	 * type, sequential and timestamp.
	 * 
	 * @return a new and initialized IParserOutput object.
	 */
	public static IParserOutput createParserOutput(String buildFile,
			String buildPath, String outputType, String sequential, long timestamp) {
		// Arguments go straight to the setters without checks, so null values and a zero timestamp
		// are stored as given. Each call returns a new object.
		IParserOutput parserOutput = new ParserOutput();
		parserOutput.setBuildFile(buildFile);
		parserOutput.setBuildPath(buildPath);
		parserOutput.setOutputType(outputType);
		parserOutput.setSequential(sequential);
		parserOutput.setTimestamp(timestamp);
		return parserOutput;
	}

}
