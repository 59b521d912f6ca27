package com.ibm.team.enterprise.build.ui.data.export;

/**
 * Base of the exporters contributed to the dataExporter extension point: holds the id, label and
 * file extension that the exporter factory sets from the contribution.
 */
public abstract class AbstractMetadataQueryResultExporter implements IMetadataQueryResultExporter {

	private String id;

	private String label;

	private String fileExtension;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getFileExtension() {
		return fileExtension;
	}

	public void setFileExtension(String fileExtension) {
		this.fileExtension = fileExtension;
	}
}
