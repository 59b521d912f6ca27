package com.ibm.team.enterprise.systemdefinition.common.importer;

/**
 * A data set of an imported language: its name, and whether it is built from a zFolder of the
 * workspace or is an existing data set on the host. Wizard pages edit copies and write them back
 * with update.
 */
public interface IImporterDataset {

	/**
	 * @param dataset the data set to copy.
	 * @return a new data set with the values of the given one.
	 */
	public IImporterDataset copy(IImporterDataset dataset);

	/**
	 * Copies the values of the given data set into this one.
	 */
	public void update(IImporterDataset dataset);

	public String getDataset();

	public void setDataset(String dataset);

	public boolean iszFolder();

	public void setzFolder(boolean zFolder);

	public boolean isExisting();

	public void setExisting(boolean existing);
}
