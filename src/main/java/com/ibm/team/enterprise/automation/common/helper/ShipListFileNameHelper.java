package com.ibm.team.enterprise.automation.common.helper;

import java.io.File;

/**
 * Builds ship list file paths for the server work directory, for the host during agent init, and
 * for the local agent during conversion.
 */
public class ShipListFileNameHelper {
    public enum Phase { SERVER, AGENT_INIT, AGENT_CONVERT }
    /**
     * prefix1 names files in the SERVER and AGENT_INIT phases; prefix2 names files in
     * AGENT_CONVERT.
     */
    public enum Type { 
        WORKITEM("wiShiplist-", "shiplist"), 
        INCLUDE ("incl-shiplist-" , "include-shiplist"), 
        EXCLUDE ("excl-shiplist-" , "exclude-shiplist"),
        RESTORE_MAPPING ("restore-mapping-" , "restore-mapping-");
        
        private final String prefix1;
        private final String prefix2;
        
        Type(String prefix1, String prefix2) {
            this.prefix1 = prefix1;
            this.prefix2 = prefix2;
        }
        
        public String prefix1() {
            return this.prefix1;
        }
        
        public String prefix2() {
            return this.prefix2;
        }       
    }
    
    
    public final static String DOT_XML = ".xml";
    public static final String UNDERSCORE = "_";
    public static final String FILE_SEPARATOR_ZOS = "/";

    public ShipListFileNameHelper() {}

    /**
     * rootPath must not be null. Example with root "/wd", WORKITEM, uuid U and label L: SERVER
     * concurrent-safe gives "/wd/wiShiplist-U_L.xml" when File.separator is "/". AGENT_INIT not
     * concurrent-safe with INCLUDE gives "/wd/U/incl-shiplist-U.xml".
     */
    public static String constructShiplistName(Type shipListType, Phase phase, boolean isConcurrentSafe, String rootPath, 
            String packageDefUUID, String packageLabel) {
        String returnedPath = rootPath;

        switch (phase) {
            case SERVER: // server -> workdir on host
                // if rootPath does not end with a path separator append it explicitly
                if (!rootPath.endsWith(FILE_SEPARATOR_ZOS) && !rootPath.endsWith("\\")) // account for windows paths
                    returnedPath += File.separator;
                
                if (isConcurrentSafe) { // concurrent safe -> suffix with packageLabel
                    // <server workdir>/<shiplistType.prefix1><package def uuid>_<label>.xml
                    returnedPath += shipListType.prefix1() + packageDefUUID + UNDERSCORE + packageLabel + DOT_XML;
                } else { // not concurrent safe -> no suffix
                    returnedPath +=  shipListType.prefix1() + packageDefUUID + DOT_XML;
                }
                break;
            // Always uses "/" whatever the local OS, because this path is resolved on the host.
            case AGENT_INIT: // host path -> always uses the z/OS separator
                // if rootPath does not end with a path separator add it
                if (!rootPath.endsWith(FILE_SEPARATOR_ZOS) && !rootPath.endsWith("\\")) // account for windows paths
                    returnedPath += FILE_SEPARATOR_ZOS;
                
                if (isConcurrentSafe) { // concurrent safe -> suffix with packageLabel
                    returnedPath += shipListType.prefix1() + packageDefUUID + UNDERSCORE + packageLabel + DOT_XML;
                } else { // not concurrent safe -> no suffix but prefix with subdir = package def uuid
                    // Work item ship lists stay in the root. The other types go in a subdirectory
                    // named after the package definition UUID.
                    if (shipListType == Type.WORKITEM) {
                        returnedPath += shipListType.prefix1() + packageDefUUID + DOT_XML;
                    } else {
                        returnedPath +=  packageDefUUID + FILE_SEPARATOR_ZOS + 
                                shipListType.prefix1() + packageDefUUID + DOT_XML;
                    }
                }
                break;
            case AGENT_CONVERT: // local agent local filename -> uses File.separator
                // if rootPath does not end with a path separator add it
                if (!rootPath.endsWith(FILE_SEPARATOR_ZOS) && !rootPath.endsWith("\\")) // account for windows paths
                    returnedPath = rootPath + File.separator;
                // This phase puts UUID and label into directories rather than the file name. For
                // example, root/U/L/include-shiplist.xml.
                if (isConcurrentSafe) { // concurrent safe -> prefix with subdirs package def uuid and packageLabel
                    returnedPath += packageDefUUID + File.separator + packageLabel + File.separator 
                            + shipListType.prefix2() + DOT_XML;
                } else { // not concurrent safe -> prefix with subdir = package def uuid
                    if (shipListType == Type.WORKITEM) {
                        returnedPath += packageDefUUID + File.separator + shipListType.prefix2() + DOT_XML;
                    } else {
                        returnedPath +=  packageDefUUID + File.separator + shipListType.prefix2() + DOT_XML;
                    }
                    returnedPath += shipListType.prefix2() + packageDefUUID + DOT_XML;
                }
                break;
            // Reached only if Phase gains a constant without its own case.
            default:
                returnedPath = null;
        }                            

        return returnedPath;
    }


}
