/*
 * Plain holder for a configuration's URI, etag, modification date, checksum data and a
 * string-to-string map.
 */
package com.ibm.team.vvc.shared.core.models;

import java.math.BigInteger;
import java.util.Date;
import java.util.Map;

public class ConfigurationMappings {
    public String uri;
    public String etag;
    public Date modified;

    public BigInteger checksum;
    public Date checksumModified;
    public Map<String, String> map;
}
