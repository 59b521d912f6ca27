/*
 * Supplies a tab separator, so the inherited serializer writes tab-delimited output.
 */
package com.ibm.team.enterprise.build.ui.data.export;

public class MetadataQueryResultCsvTabExporter extends AbstractMetadataQueryResultCsvExporter implements IMetadataQueryResultExporter {

	public final String getSeparator() {
		return "\t"; //$NON-NLS-1$
	}

}
