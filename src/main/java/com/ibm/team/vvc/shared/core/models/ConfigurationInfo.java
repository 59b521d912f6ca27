package com.ibm.team.vvc.shared.core.models;

import java.math.BigInteger;
import java.util.Date;

/**
 * The head information of a configuration: the model's etag and modification date, and the
 * checksum of its contents with the time that checksum last changed.
 */
public class ConfigurationInfo extends ModelInfo {

	public BigInteger checksum;

	public Date checksumModified;
}
