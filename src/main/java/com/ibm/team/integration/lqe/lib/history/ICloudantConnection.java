package com.ibm.team.integration.lqe.lib.history;

/**
 * A Cloudant database to which history metrics are posted, with the account that signs in to it.
 */
public interface ICloudantConnection {

    public String getId();

    public String getName();

    /**
     * @return the URL that the metrics are posted to
     */
    public String getUrl();

    public String getUsername();

    public String getPassword();
}
