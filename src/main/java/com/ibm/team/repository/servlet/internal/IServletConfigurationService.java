package com.ibm.team.repository.servlet.internal;

public interface IServletConfigurationService {

    public String getHostName();

    public boolean isAdminAccessAllowed();

    public boolean isIdentityAssertionAllowed();

    public boolean isLoggingExceptions();

    public boolean useCanonicalHostName();

    /**
     * Determine if we want to gzip the response
     * 
     * @return true if we want to gzip the response
     */
    public boolean useGzipConfiguration();

    /**
     * Return the configured http port
     * 
     * @return value of the configured http port
     */
    public Integer getHttpPort();

    /**
     * Return the configured https port
     * 
     * @return value of the configured https port
     */
    public Integer getHttpsPort();
}
