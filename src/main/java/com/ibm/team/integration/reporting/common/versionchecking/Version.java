package com.ibm.team.integration.reporting.common.versionchecking;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class is mean to define compare algorithm against Versions.
 * <p>
 * The version is passed as a single argument string with additional information which allows to make the comparison.
 */
public class Version implements Comparable<Version>
{

	/**
	 * Missing minor or service parts keep the default 0, and a missing qualifier becomes EMPTY.
	 */
	private int major;
	private int minor;
	private int service;
	private String qualifier;
	private static final Pattern VERSION_PATTERN = Pattern.compile("\\d+(\\.\\d+(\\.\\d+(\\.\\S+)?)?)?"); //$NON-NLS-1$
	private static final String EMPTY = new String();
	

	/**
	 * Given a version string construct a Version object
	 * 
	 * The version string must follow the pattern - major[.minor[.service[.qualifier]]]
	 * In addition, versionString cannot be null or empty
	 * 
	 * 
	 * @param versionString
	 *            The string containing the version information
	 */
	public Version(String versionString)
	{
		/**
		 * validation input
		 */
		if (versionString == null || versionString.length() == 0)
		{
			throw new IllegalArgumentException("The versionString argument must not be empty"); //$NON-NLS-1$
		}


		String trimmedVersionString = versionString.trim();

		Matcher matcher = VERSION_PATTERN.matcher(trimmedVersionString.trim());

		// lookingAt only needs a matching prefix, so trailing text is ignored: "1.2abc" yields
		// 1.2.0. Input of only blanks passes the length check above but fails here.
		if (!matcher.lookingAt())
		{
			throw new IllegalArgumentException("The versionString argument is not in the correct format (major[.minor[.service[.qualifier]]])"); //$NON-NLS-1$
		}

		// Groups nest, so each part is read right to left. Its text starts one past its leading
		// dot and ends where the next nested group starts. For "1.2.3.beta", group 3 is ".beta" at
		// 5..10, giving qualifier "beta", then service "3" from 4..5, minor "2" from 2..3 and
		// major "1" from 0..1.
		int endPosition = matcher.end(3);

		// An absent group has start and end -1, so this test fails and the part keeps its default.
		if (matcher.start(3) < endPosition)
		{

			qualifier = trimmedVersionString.substring(matcher.start(3)+1, endPosition);
			endPosition = matcher.start(3);
		}
		else
		{
			qualifier = EMPTY;
			endPosition = matcher.end(2);
		}

		if (matcher.start(2) < endPosition)
		{
			// Integer.valueOf throws NumberFormatException when the digits exceed the int range.
			service = Integer.valueOf(trimmedVersionString.substring(matcher.start(2)+1, endPosition));
			endPosition = matcher.start(2);
		}
		else
			endPosition = matcher.end(1);

		if (matcher.start(1) < endPosition)
		{
			minor = Integer.valueOf(trimmedVersionString.substring(matcher.start(1)+1, endPosition));
			endPosition = matcher.start(1);
		}
		else
			endPosition = matcher.end(0);

		if (matcher.start(0) < endPosition)
		{
			major = Integer.valueOf(trimmedVersionString.substring(matcher.start(0), endPosition));
			endPosition = matcher.start(2);
		}
	}

	/**
	 * Convenience constructor
	 * 
	 * @param major
	 * @param minor
	 * @param micro
	 * @param qualifier
	 */
	public Version(String major, String minor, String micro, String qualifier)
	{
		// An empty qualifier leaves a trailing dot that the pattern does not take in, so
		// ("1","2","3","") gives 1.2.3 with no qualifier.
		this(new StringBuilder(String.valueOf(major)).append(".").append(minor).append(".").append(micro).append(".").append(qualifier).toString());
	}

	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;

		if (!(o instanceof Version))
			return false;

		Version v = (Version) o;

		// qualifier is never null, because the constructor sets it to a substring or EMPTY.
		if (v.major == major && v.minor == minor && v.service == service && v.qualifier.equals(qualifier))
			return true;
		return false;
	}

	@Override
	public int hashCode()
	{
		return (major << 24) + (minor << 16) + (service << 8) + qualifier.hashCode();
	}

	/**
	 * Formats the version as major.minor.service, followed by .qualifier when a qualifier is present
	 * 
	 * @return String containing version information
	 * 
	 */
	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(10 + qualifier.length());
		sb.append(major);
		sb.append('.');
		sb.append(minor);
		sb.append('.');
		sb.append(service);
		// Leaving out an empty qualifier keeps the output parseable back to an equal Version. A
		// missing minor or service prints as 0.
		if (qualifier.length() > 0)
		{
			sb.append('.');
			sb.append(qualifier);
		}
		return sb.toString();
	}

	@Override
	public int compareTo(Version v)
	{
		if (v == this)
			return 0;
		if (v.major != major)
			return major - v.major;
		if (v.minor != minor)
			return minor - v.minor;
		if (v.service != service)
			return service - v.service;
		// Qualifiers compare as plain strings, so an empty qualifier sorts before any other and
		// "10" sorts before "9".
		return qualifier.compareTo(v.qualifier);
	}

	public String getMinor()
	{
		return String.valueOf(minor);
	}

	public String getQualifier()
	{
		return String.valueOf(qualifier);
	}

	public String getMicro()
	{
		return String.valueOf(service);
	}

	public String getMajor()
	{
		return String.valueOf(major);
	}
}
