package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

/**
 * The extension point that all external compare tool plugins must implement
 */
public interface IExternalCompareTool {

    /*
     ********************************************************************************
     ********************************************************************************
     *********************** Defaults for this compare tool *****************************
     ********************************************************************************
     ********************************************************************************
     */

    /*
     * The friendly name that will appear in the Compare Tools Preference Page dropdown menu
     * 
     * Example:  BeyondCompare 
     */
    public String getName();

    /*
     *******************************************************************************
     *********************** 2-Way Compare =Attributes ******************************
     *******************************************************************************
     */

    /*
     * Denotes if the Tool supports 2-way compare
     * 
     * @return returns true if the Tool does support 2-way-compare
     */
    public boolean doesToolSupport2WayCompare();

    /*
     * The DEFAULT Executable path on the system used to 'run' the 2-Way Local Compare Operation
     * 
     * Example: "C:\\Program\ Files\\Beyond\ Compare\\bcompare.exe"
     */
    public String getDefault2WayCompareExecutablePath();

    /*
     * Returns the preference name that will be used here to store the Executable path on the system used to 
     * 'run' the 2-Way Local Compare Operation
     */
    public String get2WayCompareExecutablePathPrefKey();

    /*
     * Returns the preference default value that will be used here to restore the Executable path on the system used to 
     * 'run' the 2-Way Local Compare Operation
     */
    public String get2WayCompareExecutablePathPrefDefaultValue();

    /*
     * The DEFAULT command used when executing a 2-way compare operation on a local file
     * 
     * Example: [The underscores are here so that we can detect special commands] 
     * -commandLineKey_File1Title-=${file1Title} -commandLineKey_File2Title-=${file2Title} -commandLineKey_File1-=${file1Path} -commandLineKey/File2-=${file2Path}
     */
    public String getDefault2WayLocalCompareArguments();

    /*
     * Returns the preference name that will be used here to store the DEFAULT command used when executing a 2-way compare 
     * operation on a local file on the command line
     */
    public String get2WayLocalCompareArgumentsPrefKey();

    /*
     * Returns the preference default value that will be used here to restore the DEFAULT command used when executing a 2-way compare 
     * operation on a local file on the command line
     */
    public String get2WayLocalCompareArgumentsPrefDefaultValue();

    /*
     * The DEFAULT command used when executing a 2-way compare operation on a remote file
     * 
     * Example: [The underscores are here so that we can detect special commands] 
     * -commandLineKey_File1Title-=${file1Title} -commandLineKey_File2Title-=${file2Title} -commandLineKey_File1-=${file1Path} -commandLineKey/File2-=${file2Path}
     */
    public String getDefault2WayRemoteCompareArguments();

    /*
     * Returns the preference name that will be used here to store the DEFAULT command used when executing a 2-way compare 
     * operation on a remote file on the command line
     */
    public String get2WayRemoteCompareArgumentsPrefKey();

    /*
     * Returns the preference default value that will be used here to restore the DEFAULT command used when executing a 2-way compare 
     * operation on a remote file on the command line
     */
    public String get2WayRemoteCompareArgumentsPrefDefaultValue();

    /*
     *******************************************************************************
     *********************** 3-Way Merge =Attributes *******************************
     *******************************************************************************
     */
    /*
     * Denotes if the Tool supports 3-way merge
     * 
     * @return returns true if the Tool does support 3-way merge
     */
    public boolean doesToolSupport3WayMerge();

    /*
     * The DEFAULT Executable path on the system used to 'run' the 3-Way Merge Operation
     * 
     * Example: "C:\\Program\ Files\\Beyond\ Compare\\bcompare.exe"
     */
    public String getDefault3WayMergeExecutablePath();

    /*
     * Returns the preference name that will be used here to store the Executable path on the system used to 
     * 'run' the 3-Way Merge Operation
     */
    public String get3WayMergeExecutablePathPrefKey();

    /*
     * Returns the preference default value that will be used here to restore the Executable path on the system used to 
     * 'run' the 3-Way Merge Operation
     */
    public String get3WayMergeExecutablePathPrefDefaultValue();

    /*
     * The DEFAULT command used when executing a 3-way merge operation on a local file
     * 
     * Example: [The underscores are here so that we can detect special commands] 
     * -commandLineKey_File1Title-=${file1Title} -commandLineKey_File2Title-=${file2Title} -commandLineKey_File1-=${file1Path} -commandLineKey/File2-=${file2Path}
     */
    public String getDefault3WayMergeArguments();

    /*
     * Returns the preference name that will be used here to store the DEFAULT command used when executing a 3-way merge 
     * operation on the command line
     */
    public String get3WayMergeArgumentsPrefKey();

    /*
     * Returns the preference default value that will be used here to restore the DEFAULT command used when executing a 3-way merge 
     * operation on the command line
     */
    public String get3WayMergeArgumentsPrefDefaultValue();
}
