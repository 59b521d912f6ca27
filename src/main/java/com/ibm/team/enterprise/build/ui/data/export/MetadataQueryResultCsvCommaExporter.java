/*
 * Supplies a comma separator, so the inherited serializer writes comma-delimited output.
 */
package com.ibm.team.enterprise.build.ui.data.export;

public class MetadataQueryResultCsvCommaExporter extends AbstractMetadataQueryResultCsvExporter implements IMetadataQueryResultExporter {

	public final String getSeparator() {
		return ","; //$NON-NLS-1$
	}

}
