/*
 * Gives upgrade code access to application state held as servlet context attributes. Each getter
 * reads one named attribute and casts it, and findConfig delegates lookup by name to SCUtil.
 * Nothing is cached, so every call sees the current attribute value.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.jis.lqe.config.IVersion;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;
import com.ibm.team.jis.lqe.http.IHttpContextFactory;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.util.SCUtil;

import java.io.File;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.Configuration;

public class UpgradeAccessor implements IUpgradeAccessor {

    ServletContext sc = null;

    /**
     * Rejects a null context up front, because every method dereferences it.
     */
    public UpgradeAccessor(ServletContext sc) {
        if(sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }
        this.sc = sc;
    }

    @Override
    public ILQEDatabaseConfiguration findConfig(String name) {

        return SCUtil.lookupConfigByName(sc, name);
    }

    @Override
    public IVersion getDataVersion() {

        // Returns null if the attribute is unset; a value of another type throws
        // ClassCastException.
        return (IVersion)sc.getAttribute("lqe.version.config");
    }

    @Override
    public Configuration getConfiguration() {

        return (Configuration)sc.getAttribute("lqe.configuration");
    }

    @Override
    public IHttpContextFactory getHttpContextFactory() {

        return (IHttpContextFactory)sc.getAttribute("lqe.httpContextFactory");
    }

    @Override
    public File getAppDirectory() {

        return (File)sc.getAttribute("lqe.appDirectory");
    }

}
