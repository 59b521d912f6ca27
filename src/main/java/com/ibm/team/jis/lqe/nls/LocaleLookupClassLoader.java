package com.ibm.team.jis.lqe.nls;

import java.net.URL;

/**
 * Widens bundle lookup, and the first hit wins. It tries the name as given, then "_en.properties"
 * replaced by ".properties", then the name with slashes turned to dots, then the prefix plus the
 * dotted name.
 */
class LocaleLookupClassLoader extends ClassLoader {

    private String prefix = null;
    private static final String EN_PROPERTIES_SUFFIX = "_en.properties";
    private static final String PROPERTIES_SUFFIX = ".properties";
    

    LocaleLookupClassLoader(ClassLoader parent, String prefix) {
        super(parent);
        this.prefix = prefix;
    }
    
    public String getPrefix() {
        return prefix;
    }
    
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    @Override
    public URL getResource(String resName) {
        URL url = super.getResource(resName);
        
        // Example: "com/x/messages_en.properties" becomes "com/x/messages.properties", so English
        // requests are served by the base file.
        if (url == null) {
            // Check if resName *ends* with "_en.properties". If yes, then the fallback
            // would be to replace "_en.properties" with ".properties"
            String newResourceName = checkAndStripSuffix(resName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
            if (newResourceName != null) {
                url = super.getResource(newResourceName);
            }
        }
        
        if (url == null) {
            // Example: "com/x/messages_en.properties" becomes "com.x.messages_en.properties", for
            // resources stored under a flat dotted name.
            String newResourceName = resName.replace('/', '.');
            url = super.getResource(newResourceName);
            
            if (url == null) {
                // Check if resName *ends* with "_en.properties". If yes, then the fallback
                // would be to replace "_en.properties" with ".properties"
                newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
                if (newResourceName != null) {
                    url = super.getResource(newResourceName);
                }
            }
        }
        
        // Look for the resource with prefix
        if (url == null && prefix != null) {
            // The prefix is prepended as is, with no separator added. For example, prefix "p/"
            // gives "p/com.x.messages_en.properties".
            String newResourceName = prefix + resName.replace('/', '.');
            url = super.getResource(newResourceName);
            
            if (url == null) {
                // Check if resName *ends* with "_en.properties". If yes, then the fallback
                // would be to replace "_en.properties" with ".properties"
                newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
                if (newResourceName != null) {
                    url = super.getResource(newResourceName);
                }
            }
        }
        
        return url;
    }
    
    /**
     * Returns null when the name lacks the suffix, which tells callers to skip that lookup.
     */
    private String checkAndStripSuffix(String resName, String suffix, String newSuffix) {
        String newResourceName = null;
        if (resName != null && resName.endsWith(suffix)) {
            String withoutSuffix = resName.substring(0, resName.length() - suffix.length());
            newResourceName = withoutSuffix + newSuffix;
        }
        return newResourceName;
    }
}
