package com.ibm.team.workitem.service.internal.oslc;

import java.util.Arrays;
import java.util.Map;

/**
 * The path template of a resource handler, such as <code>contexts/{projectAreaId}/services</code>: a
 * segment in braces is a variable, bound to a value to make an actual path.
 */
public class VariablePath {

	private final SegmentPath fVariablePath;

	/**
	 * @param template the segments of the template, separated by '/'
	 */
	public VariablePath(String template) {
		fVariablePath= new SegmentPath(split(template));
	}

	/**
	 * @param bindings the values of the variables, by variable name
	 * @return the actual path, each variable replaced by its value
	 * @throws IllegalArgumentException when a variable of the template has no value
	 */
	public IPath bind(Map<String, String> bindings) {
		String[] segments= fVariablePath.segments();
		for (int i= 0; i < segments.length; i++) {
			String name= variableName(segments[i]);
			if (name != null) {
				segments[i]= bindings.get(name);
				if (segments[i] == null)
					throw new IllegalArgumentException("no value for " + name); //$NON-NLS-1$
			}
		}
		return new SegmentPath(segments);
	}

	/**
	 * @return the template as a path
	 */
	public IPath getVariablePath() {
		return fVariablePath;
	}

	/**
	 * @param path an actual path
	 * @return true when the path has the template's segments, a variable matching any one segment
	 */
	boolean matches(IPath path) {
		String[] template= fVariablePath.fSegments;
		String[] actual= path.segments();
		if (template.length != actual.length)
			return false;
		for (int i= 0; i < template.length; i++) {
			if (variableName(template[i]) == null && !template[i].equals(actual[i]))
				return false;
		}
		return true;
	}

	/**
	 * @return the variable name of a segment in braces, or null for a fixed segment
	 */
	static String variableName(String segment) {
		return segment.length() > 2 && segment.charAt(0) == '{' && segment.charAt(segment.length() - 1) == '}' ? segment.substring(1, segment.length() - 1) : null;
	}

	private static String[] split(String path) {
		String trimmed= path.replaceAll("^/+|/+$", ""); //$NON-NLS-1$ //$NON-NLS-2$
		return trimmed.length() == 0 ? new String[0] : trimmed.split("/+"); //$NON-NLS-1$
	}

	private static final class SegmentPath implements IPath {

		private final String[] fSegments;

		SegmentPath(String[] segments) {
			fSegments= segments;
		}

		public String[] segments() {
			return fSegments.clone();
		}

		@Override
		public boolean equals(Object obj) {
			return obj instanceof SegmentPath && Arrays.equals(fSegments, ((SegmentPath) obj).fSegments);
		}

		@Override
		public int hashCode() {
			return Arrays.hashCode(fSegments);
		}

		@Override
		public String toString() {
			StringBuilder result= new StringBuilder();
			for (String segment : fSegments) {
				if (result.length() > 0)
					result.append('/');
				result.append(segment);
			}
			return result.toString();
		}
	}
}
