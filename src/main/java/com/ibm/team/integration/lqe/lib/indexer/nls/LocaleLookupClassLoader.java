package com.ibm.team.integration.lqe.lib.indexer.nls;

import java.net.URL;

/**
 * A special classloader that tries to find localized resource bundles when the calling code does
 * not modify the name of the resource bundle to include the locale
 */
class LocaleLookupClassLoader extends ClassLoader
{
    /**
     * English version of properties file extension
     */
    private static final String EN_PROPERTIES_SUFFIX = "_en.properties";

    /**
     * Normal properties file extension
     */
    private static final String PROPERTIES_SUFFIX = ".properties";
    
    private String prefix = null;
    
    /**
     * A null prefix disables the third group of lookups.
     */
    LocaleLookupClassLoader(ClassLoader parent, String prefix)
    {
        super(parent);
        this.prefix = prefix;       
    }

    /**
     * Return the optional prefix heuristic being used by this classloader
     */
    public String getPrefix()
    {
        return prefix;
    }

    /**
     * Set (or clear) the optional prefix heuristic used by this classloader
     */
    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    /**
     * Attempts to find the resource under alternative names: the name itself, with "_en.properties"
     * replaced by ".properties", with '/' replaced by '.', and with the prefix prepended to the
     * dotted name, each also tried with the "_en.properties" suffix replaced.
     */
    @Override
    public URL getResource(String resName)
    {
        //TRY 1: Default; just look up this resource
        URL resource = super.getResource(resName);
        // Lookup order for "a/b/m_en.properties" is: the name as given, "a/b/m.properties",
        // "a.b.m_en.properties", "a.b.m.properties", then the prefixed dotted names. The first hit
        // wins, so an English request can be served by the base file. Only the "_en.properties"
        // suffix is rewritten; other locales get just the as-given and dotted lookups.
        if(resource == null)
        {
            // Try it with .properties (/a/b/c/resname.properties)
            String newResourceName = checkAndStripSuffix(resName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
            if(newResourceName != null)
            {
                // There's a different one, so try to find it
                resource = super.getResource(newResourceName);
            }
        }

        if(resource == null)
        {
            //TRY 2: Assume that '/' should be '.' instead
            String newResourceName = resName.replace('/', '.');

            // Try replacing '/' with '.'  (a.b.c.resName or a.b.c.resName_en)
            resource = super.getResource(newResourceName);
            if(resource == null)
            {
                // Try it with .properties
                newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
                if(newResourceName != null)
                {
                    // There's a different one, so try to find it
                    resource = super.getResource(newResourceName);
                }
            }
        }

        // The prefix is joined with no separator, so it must carry its own trailing separator if
        // one is needed.
        if(resource == null && prefix != null)
        {
            //TRY 3: Assume that '/' should be '.' instead and prepend a package prefix
            String newResourceName = prefix + resName.replace('/', '.');

            // Try replacing '/' with '.'  (prefix.a.b.c.resName.properties or prefix.a.b.c.resName_en.properties)
            resource = super.getResource(newResourceName);
            if(resource == null)
            {
                // Try it with .properties
                newResourceName = checkAndStripSuffix(newResourceName, EN_PROPERTIES_SUFFIX, PROPERTIES_SUFFIX);
                if(newResourceName != null)
                {
                    // There's a different one, so try to find it
                    resource = super.getResource(newResourceName);
                }
            }
        }
        
        return resource;
    }

    /**
     * Replaces a suffix.  If resName is null or does not end with the suffix, then null is returned.
     */
    private String checkAndStripSuffix(String resName, String suffix, String newSuffix)
    {
        String newResourceName = null;
        if(resName != null)
        {
            // For example, "x_en.properties" becomes "x.properties". Any other name gives null,
            // which callers treat as having no alternative.
            if(resName.endsWith(suffix))
            {
                String withoutSuffix = resName.substring(0, resName.length() - suffix.length());
                newResourceName = withoutSuffix + newSuffix;
            }
        }
        return newResourceName;
    }
}
