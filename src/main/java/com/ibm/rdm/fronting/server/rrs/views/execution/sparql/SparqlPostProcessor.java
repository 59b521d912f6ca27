package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Class to perform final optimisations
 * on the constructed sparql
 * 
 *
 */
public class SparqlPostProcessor {
	
	/**
	 * A line that starts with this marker, after optional whitespace, is moved below the next line
	 * that is only a closing brace.
	 */
	public static final String DIRECTIVE_MoveDown = "<<<<"; //$NON-NLS-1$
	
	private static final Pattern MOVE_DOWN = Pattern.compile("^\\s*" + DIRECTIVE_MoveDown + "(.*)$"); //$NON-NLS-1$ //$NON-NLS-2$
	private static final Pattern OPTIONAL = Pattern.compile("^\\s*OPTIONAL\\s*\\{\\s*$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	private static final Pattern CLOSE = Pattern.compile("^\\s*\\}\\s*$", Pattern.CASE_INSENSITIVE); //$NON-NLS-1$
	
	/**
	 * Held-back lines persist in the instance between calls.
	 */
	StringBuilder moveDown = new StringBuilder();
	
	/**
	 * The first and last lines are copied as they are. Marked lines are held back without the
	 * marker and emitted after the next line holding just "}". A held line that meets no such line
	 * before the last line is not emitted.
	 */
	public String postProcess(String sparql)
	{
		String[] lines = sparql.split("\n"); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		sb.append(lines[0]);
		sb.append("\n");		 //$NON-NLS-1$
		for (int i=1;i<lines.length-1;++i){ // start at 1 as line 0 is the 
			                                // special 'we are doing this' line
		                                        // end at length-1 as last line is }
		  String line = lines[i];
		  Matcher moveDownMatcher = MOVE_DOWN.matcher(line);
		  if (moveDownMatcher.matches()){
			  moveDown.append(moveDownMatcher.group(1));
			  moveDown.append("\n"); //$NON-NLS-1$
		  }
		  else if (OPTIONAL.matcher(line).matches()){ 
			  sb.append(line);
			  sb.append("\n"); //$NON-NLS-1$
		  }
		  else if (CLOSE.matcher(line).matches()){
			  sb.append(line);
			  sb.append("\n"); //$NON-NLS-1$
			  if (moveDown.length()>0){
				  sb.append(moveDown);
				  moveDown = new StringBuilder();
			  }			  
		  }
		  else {
			  sb.append(line);
			  sb.append("\n"); //$NON-NLS-1$
			  
		  }
		}
		sb.append(lines[lines.length-1]);
		sb.append("\n"); //$NON-NLS-1$
		String optimised = sb.toString();
		return optimised;
	}


}
