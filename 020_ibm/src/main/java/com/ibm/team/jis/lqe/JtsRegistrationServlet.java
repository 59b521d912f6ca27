/*
 * Accepts a POST whose body holds single-valued parameters and applies them as inbound
 * authentication settings. Where the settings go depends on whether the servlet context already
 * holds a JDBC data source under lqe.jdbcDataSource. Without one, they are written as temporary
 * properties into the file configuration that the context listener stored. With one, they are
 * saved to the config key-value store and may trigger a TRS OAuth reconfiguration. Any failure
 * reaches the container as an IOException.
 */
package com.ibm.team.jis.lqe;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.id.ConfigStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.jis.lqe.auth.inbound.AuthConfigHelper;
import com.ibm.team.jis.lqe.config.pojo.InboundAuthConfig;
import com.ibm.team.jis.lqe.http.HttpRequestUtil;
import com.ibm.team.jis.lqe.nls.Messages;
import com.ibm.team.jis.lqe.util.SCUtil;
import com.ibm.team.jis.lqe.web.ConfigUtil;

import java.io.IOException;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.FileConfiguration;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JtsRegistrationServlet extends AbstractServlet {

	private static final Log logger = LogFactory.getLog(JtsRegistrationServlet.class.getName());
	
    private static final long serialVersionUID = 1L;

	@Override
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// The parameters are parsed from the request body's input stream, not from the query
		// string, and are read before any branch is chosen.
		Map<String, String> params = HttpRequestUtil.getSingleValueQueryParams(request.getInputStream());
		ServletContext sc = getServletContext();
		try {
			DataSource ds = (DataSource)sc.getAttribute("lqe.jdbcDataSource");
			// A missing data source selects the file-based path; lqe.fileconfig is stored by the
			// context listener only when lqe.properties was found.
			if (ds == null) {
				FileConfiguration fileConfig = (FileConfiguration)sc.getAttribute("lqe.fileconfig");
				AuthConfigHelper.setTempAuthProperties(fileConfig, params);
			} else {
				IKeyValueStore<ConfigStoreId> lqeStore = SCUtil.lookupStoreByName(sc, StoreIdFactory.Config);
				InboundAuthConfig inboundAuthConfig = ConfigUtil.getInboundAuthConfig(SCUtil.lookupReaderByName(sc, StoreIdFactory.Config));
				// Both calls get the inboundAuthConfig that was read from the store before the
				// save, so the OAuth check runs after the new parameters are persisted.
				AuthConfigHelper.saveConfig(inboundAuthConfig, params, lqeStore);
				AuthConfigHelper.reconfigureTrsOAuthIfNecessary(inboundAuthConfig, params, lqeStore);
			}
		} catch (ConfigurationException e) {
			// Only configuration errors are logged here; every other exception is wrapped without
			// logging.
			logger.error(Messages.getServerString("JtsRegistrationServlet.err"), e);
			throw new IOException(e);
		} catch (Exception e) {
			throw new IOException(e);			
		}
    }
	
	@Override
	protected String[] getAllowedMethods() {
		return new String[] {"POST"};
	}
}
