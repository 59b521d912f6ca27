/*
 * Gives upgrade code access to application state held in the servlet context. The node id, data
 * directory, JDBC data source, HTTP context factories and key-value store readers are read
 * straight from context attributes. The configuration objects are parsed by ConfigUtil from the
 * config store reader, which is looked up again on each call, so every result reflects the store
 * at call time. Failures in those config getters are rethrown as IllegalStateException. The
 * attribute getters cast whatever is stored and return null when the attribute was never set.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.dataset.IDatasetProviderConfig;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;
import com.ibm.team.integration.lqe.lib.httpcontext.IHttpContextFactory;
import com.ibm.team.integration.lqe.lib.indexer.IIndexerConfig;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.auth.inbound.IInboundAuthConfig;
import com.ibm.team.jis.lqe.config.pojo.IAppConfig;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.File;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.sql.DataSource;

public class UpgradeAccessor implements IUpgradeAccessor {
	/**
	 * Set once by the constructor, which rejects null, so every getter can dereference it without
	 * a check.
	 */
	ServletContext servletContext = null;
	
	public UpgradeAccessor(ServletContext servletContext) {
		if (servletContext == null) {
			throw new IllegalArgumentException("sc must not be null"); //$NON-NLS-1$
		}
		this.servletContext = servletContext;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getNodeId()
	 */
	public String getNodeId() {
		// Null when the attribute is absent; a value of another type fails here with
		// ClassCastException.
		return (String)servletContext.getAttribute("lqe.node.id"); //$NON-NLS-1$
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getAppConfig()
	 */
	public IAppConfig getAppConfig() {
		try {
			// Any exception, including one from the reader lookup, is wrapped unchecked so
			// interface callers need not handle checked exceptions; the next three getters follow
			// the same pattern.
			return ConfigUtil.getAppConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getInboundAuthConfig()
	 */
	public IInboundAuthConfig getInboundAuthConfig() {
        try {
			return ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getIndexerConfig()
	 */
	public IIndexerConfig getIndexerConfig() {
		try {
			return ConfigUtil.getIndexerConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getDatasetProviderConfig()
	 */
	public IDatasetProviderConfig getDatasetProviderConfig() {
		try {
			return ConfigUtil.getDatasetProviderConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor#getQueryConfig()
	 */
	public IQueryConfig getQueryConfig() {
		try {
			return ConfigUtil.getQueryConfig(SCUtil.lookupReaderByName(servletContext, StoreIdFactory.Config));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public Map<String, IHttpContextFactory> getHttpContextFactoryMap() {
        // The cast is unchecked, so the map's key and value types are not verified here; a wrongly
        // typed entry fails only when it is used.
        return (Map<String, IHttpContextFactory>)servletContext.getAttribute("lqe.httpContextFactoryMap"); //$NON-NLS-1$
	}
	
	public File getAppDataDirectory() {
		return (File)servletContext.getAttribute("lqe.appDataDirectory"); //$NON-NLS-1$
	}

	public DataSource getJDBCDataSource() {
		return (DataSource)servletContext.getAttribute("lqe.jdbcDataSource"); //$NON-NLS-1$
	}
	
	/**
	 * Get a store reader by name
	 * 
	 * @param name the name of the store
	 * @return the store reader
	 */
    public <S extends IKeyValueStoreId> IKVStoreReader<S> findReader(S name) {
        // Passes straight through to SCUtil with this context; the type parameter ties the
        // returned reader to the id type given, and findStore does the same for stores.
        return SCUtil.lookupReaderByName(servletContext, name);
    }

    /**
     * Get a store by name
     * 
     * @param name the name of the store
     * @return the store
     */
    public <S extends IKeyValueStoreId> IKeyValueStore<S> findStore(S name){
        return SCUtil.lookupStoreByName(servletContext, name);
    }

    @SuppressWarnings("unchecked")
    public Collection<IKVStoreReader<?>> getReaders() {
    	// The "lqe.kv.readers" attribute must be set before this is called; the result is the
    	// map's values view, so it follows later changes to that same map.
    	Map<String, IKVStoreReader<?>> configs = (Map<String, IKVStoreReader<?>>) servletContext.getAttribute("lqe.kv.readers"); //$NON-NLS-1$
    	return configs.values();
    }
}
