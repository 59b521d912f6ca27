package com.ibm.team.enterprise.deployment.toolkit.util;

import com.ibm.team.enterprise.automation.parsers.ContainerMappingDocument;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.Reader;
import java.util.Properties;
import java.util.StringTokenizer;

import org.apache.tools.ant.Project;

public class ContainerMappingProperties {

	/**
	 * @param theProject - the current project
	 * @param manifestStream - stream of a package manifest
	 * @param frUnicodeXMLReader - reader of a deployment definition file
	 * @return container mappings properties - pairs of srcContainer-mappedContainer
	 * @throws Exception
	 */
	public static Properties getRestoreMappingProperties(Project theProject,
			InputStream manifestStream, Reader frUnicodeXMLReader) throws Exception {

		// Newer definitions take the mappings from the package manifest stream. Older ones read
		// name=value lines from the reader. Only the chosen source is read.
		if (CheckDeploymentVersions.isDefinitionVersionGreaterThan30(theProject)) {
			ContainerMappingDocument cmd = new ContainerMappingDocument();
			cmd.parse(manifestStream);
			return cmd.getContainerMappingProperties();
		}

		else {
			Properties restoreMappingProps = new Properties();

			String cmapline;
			BufferedReader buffer = new BufferedReader(frUnicodeXMLReader);

			// Keys are uppercased, so lines that differ only in case share a key and the later
			// line wins.
			while ((cmapline = buffer.readLine()) != null) {
				cmapline = cmapline.trim();
				// Runs of '=' count as one separator and text after a second '=' is dropped. Blank
				// lines give no tokens and are skipped.
				StringTokenizer tokn = new StringTokenizer(cmapline, "=");

				if (tokn != null) {
					String fileType = null;
					String containerType = null;

					// grab the mapping line pieces
					if (tokn.hasMoreTokens())
						fileType = tokn.nextToken().trim();

					if (tokn.hasMoreTokens())
						containerType = tokn.nextToken().trim();

					// ignore if we don't have a valid mapping
					if (fileType == null || fileType.isEmpty()
							| containerType == null || containerType.isEmpty())
						continue;

					// need to compare in uppercase
					restoreMappingProps.put(fileType.toUpperCase(),
							containerType);
				}
			}

			// Closing the BufferedReader also closes frUnicodeXMLReader.
			buffer.close();

			return restoreMappingProps;
		}

	}
	
}
