package com.ibm.team.repository.service.db.provider;

import java.util.Properties;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Where a database is, read from a location string of the form its provider knows.
 */
public interface IJDBCLocation {

	/**
	 * Reads the parts of the location from the string.
	 */
	public void parseLocationString(String location) throws TeamRepositoryException;

	/**
	 * A string that names this database and no other.
	 */
	public String getUniqueLocationString() throws TeamRepositoryException;

	/**
	 * The JDBC connection string, made from the parsed parts by the JDBC string template.
	 */
	public String getJDBCString() throws TeamRepositoryException;

	/**
	 * The location as it may be shown, made by the masked location template.
	 */
	public String getMaskedLocationString() throws TeamRepositoryException;

	/**
	 * The parsed parts put into the given template; strict fails on a name that has no value.
	 */
	public String getCustomString(String template, boolean strict) throws TeamRepositoryException;

	/**
	 * As {@link #getCustomString(String, boolean)}, with the given properties also giving values.
	 */
	public String getCustomString(String template, Properties props, boolean strict) throws TeamRepositoryException;

	public String getJdbcStringTemplate();

	public void setJdbcStringTemplate(String jdbcStringTemplate);

	public String getMaskedLocationTemplate();

	public void setMaskedLocationTemplate(String maskedLocationTemplate);

	/**
	 * The template the location string is read by.
	 */
	public String getParsingTemplate();

	public void setParsingTemplate(String parsingTemplate);

	public String getUniqueLocationTemplate();

	public void setUniqueLocationTemplate(String uniqueLocationTemplate);

	/**
	 * Further values the templates may name.
	 */
	public Properties getProperties();

	public void setProperties(Properties properties);

	public boolean isCaseSensitive();

	public void setCaseSensitive(boolean caseSensitive);
}
