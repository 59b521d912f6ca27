/*
 * A read-only view pairing a configuration's URI, ETag and modified date with its checksum and the
 * checksum's date.
 */
package com.ibm.team.vvc.sdk.model;

import java.math.BigInteger;
import java.util.Date;

/**
 * The checksum for a configuration 
 */
public interface IConfigurationChecksum
{
    String getUri();

    String getETag();

    Date getModified();

    BigInteger getChecksum();

    Date getChecksumModified();
}
