package com.ibm.team.enterprise.internal.buildmap.common.util;

import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.util.Comparator;

/**
 * This class compares IBuildFile objects. Files with a timestamp come before files without one.
 * Otherwise the SELF type file comes first, then the files are ordered by build file type, member name,
 * resource name, project name and path name.
*/
@SuppressWarnings(value="unchecked")
final class BuildFileComparator implements Comparator<IBuildFile> {

    /**
     * Not consistent with equals: two distinct files with equal type, timestamp presence and all
     * four names compare as 0.
     */
    @Override
    public int compare(IBuildFile arg, IBuildFile argToComapare) {
        int result = 0;
		String buildType = arg.getType();
		String compareToBuildType = argToComapare.getType();
		boolean buildTypeIsSelf = "SELF".equals(buildType);
		boolean compareToBuildTypeIsSelf = "SELF".equals(compareToBuildType);
		if (buildTypeIsSelf && !compareToBuildTypeIsSelf)
			result = -1;
		else if (!buildTypeIsSelf && compareToBuildTypeIsSelf)
			result = 1;
		
		// Only when both or neither are SELF does the plain string order of the types decide.
		if (0 == result)
			result = buildType.compareTo(compareToBuildType);
		
		// Runs after the type step and overwrites it. Only zero versus non-zero counts, so a
		// timestamped non-SELF file sorts before an untimestamped SELF file. The timestamp values
		// themselves are never compared.
		long buildFileTimestamp = arg.getTimestamp();
		long compareToBuildFileTimestamp = argToComapare.getTimestamp();
		if (buildFileTimestamp != 0 && compareToBuildFileTimestamp == 0)
			result = -1;
		else if (buildFileTimestamp == 0 && compareToBuildFileTimestamp != 0)
			result = 1;
		
        // Each later name only breaks a tie left by the keys before it.
        if (0 == result)
        	result = arg.getMemberName().compareTo(argToComapare.getMemberName());

        if (0 == result)
        	result = arg.getResourceName().compareTo(argToComapare.getResourceName());
        
        if (0 == result)
        	result = arg.getProjectName().compareTo(argToComapare.getProjectName());
        
        if (0 == result)
        	result = arg.getPathName().compareTo(argToComapare.getPathName());
        
        return result;
    }
}
