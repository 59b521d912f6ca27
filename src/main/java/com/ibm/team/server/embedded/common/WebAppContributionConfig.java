/*
 * Describes one item a bundle contributes to web apps: a type code, the absolute file path of the
 * entry, the URL prefix it is exposed under, its bundle-relative base and the contributing
 * bundle's id. RegistryTracker creates it from registry elements, using the String constructor to
 * turn type names into codes.
 */
package com.ibm.team.server.embedded.common;

public class WebAppContributionConfig {

    /**
     * Textual type names accepted by the String constructor; they map to TLDJAR_TYPE and
     * RESOURCE_TYPE.
     */
    private static final String TLDJAR = "tldjar";

    private static final String RESOURCE = "resource";

    public static final int RESOURCE_TYPE = 1;

    public static final int TLDJAR_TYPE = 2;

    /**
     * Stays 0, which equals neither public constant, when the String constructor gets an
     * unrecognised name.
     */
    private int type = 0;

    private String contributionPath = null;

    private String prefix = null;

    private String base = null;

    private long bundleId = 0;

    public WebAppContributionConfig(int type, String contributionPath, String prefix,
            String base, long bundleId) {
        this.type = type;
        this.contributionPath = contributionPath;
        this.prefix = prefix;
        this.base = base;
        this.bundleId = bundleId;
    }

    /**
     * Matching is exact and case-sensitive, so "Resource" or "TLDJAR" leave the type at 0.
     */
    public WebAppContributionConfig(String type, String contributionPath, String prefix,
            String base, long bundleId) {
        if (type.equals(RESOURCE)) {
            this.type = RESOURCE_TYPE;
        } else if (type.equals(TLDJAR)) {
            this.type = TLDJAR_TYPE;
        }
        this.contributionPath = contributionPath;
        this.prefix = prefix;
        this.base = base;
        this.bundleId = bundleId;
    }

    public String getContributionPath() {
        return contributionPath;
    }

    public int getType() {
        return type;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getBase() {
        return base;
    }

    public long getBundleId() {
        return bundleId;
    }

}
