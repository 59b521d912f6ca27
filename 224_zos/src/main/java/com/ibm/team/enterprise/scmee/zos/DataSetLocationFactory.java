package com.ibm.team.enterprise.scmee.zos;

import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IRelativeLocation;

/**
 * Factory methods creating DataSetLocation instances as ILocation.
 */
public class DataSetLocationFactory {

	static {
		// Builds and discards one instance while the class is initialized.
		new DataSetLocationFactory();
	} /* End of static initialization block */

	/**
	 * Private constructor, so instances exist only inside this class and callers use the static
	 * methods.
	 */
	private DataSetLocationFactory() {}

    /**
     * Creates a data set location for a high level qualifier.
     * 
     * @param hlq High Level Qualifier
     */
    public static ILocation createDataSetLocation(String hlq) {
        // Exceptions from the DataSetLocation constructors reach the caller unchanged.
        return new DataSetLocation(hlq);
    }

    /**
     * Creates a data set location for a high level qualifier, data set name and member.
     * 
     * @param hlq High Level Qualifier
     * @param dsn Data Set Name
     * @param mbr Member Name
     */
    public static ILocation createDataSetLocation(String hlq, String dsn, String mbr) {
        return new DataSetLocation(hlq, dsn, mbr);
    }
    
    /**
     * Creates a data set location from a location and a relative location.
     * 
     * @param location Data set location
     * @param relativeLocation Relative location
     */
    public static ILocation createDataSetLocation(ILocation location, IRelativeLocation relativeLocation) {
        return new DataSetLocation(location, relativeLocation);
    }
}
