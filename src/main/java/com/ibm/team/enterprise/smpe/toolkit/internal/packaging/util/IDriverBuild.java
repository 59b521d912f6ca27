/*
 * Declares the three steps of producing the driver XML file (begin, build and write), each of
 * which can fail with a repository or I/O error.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.packaging.util;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

/**
 * This interface defines the build services.
 *
 */
public interface IDriverBuild {

	public void beginDriverXmlFile() throws TeamRepositoryException, IOException;


	public void buildDriverXmlFile() throws TeamRepositoryException, IOException;


	public void writeDriverXmlFile() throws TeamRepositoryException, IOException;

}
