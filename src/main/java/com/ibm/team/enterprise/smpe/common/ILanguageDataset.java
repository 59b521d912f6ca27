package com.ibm.team.enterprise.smpe.common;

/**
 * A dataset is a file identifier.  Typically each dataset is a high-level qualifier 
 * or a member name wildcard pattern that can be used to compute a pathname.
 * 
 */
public interface ILanguageDataset {

	/**
	 * Returns a copy of the specified {@code langDataset} object.
	 * 
	 * @param langDataset The {@code langDataset} object that is copied.
	 */
	public ILanguageDataset copy(ILanguageDataset langDataset);

	/**
	 * Returns an exact copy of this instance with all internal field data 
	 * independent of that of the original object. 
	 */
	public ILanguageDataset newInstance();

	/**
	 * Copies the state of the specified {@code langDataset} object to this instance.
	 * 
	 * @param langDataset The {@code langDataset} object that is copied.
	 */
	public void update(ILanguageDataset langDataset);

	// ------------------------------------------------------------------------
	// Getters and Setters
	// ------------------------------------------------------------------------
	
	public String getDataset();
	
	/**
	 * Holds a qualifier or member name pattern as described above. This interface checks no
	 * format, so any string is accepted.
	 */
	public void setDataset(String dataset);

	/**
	 * Accessor pair for the zFolder flag. The lowercase z after "is" and "set" comes from the
	 * property name zFolder.
	 */
	public boolean iszFolder();
	
	public void setzFolder(boolean zFolder);

}
