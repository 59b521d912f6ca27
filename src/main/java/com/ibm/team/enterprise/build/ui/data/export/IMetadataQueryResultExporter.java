package com.ibm.team.enterprise.build.ui.data.export;

import java.io.IOException;
import java.io.OutputStream;

/**
 * An extension point to support export of Table data.
 */
public interface IMetadataQueryResultExporter {
	
	String getLabel();
	
	void setLabel(String label);
	
	String getFileExtension();
	
	void setFileExtension(String fileExtension);
	
	String getId();
	
	void setId(String id);

	/**
	 * Writes the table to the stream. The CSV implementations flush it but leave closing to the
	 * caller.
	 */
	void serializeToStream(TableData tableData, OutputStream output) throws IOException;
}
