package com.ibm.team.jis.lqe.util;

import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.IKeyValueStoreId;
import com.ibm.team.integration.lqe.lib.kvstorereader.IKVStoreReader;
import com.ibm.team.jis.lqe.config.utils.ILQEDatabaseConfiguration;

import java.util.Map;

import javax.servlet.ServletContext;

import org.apache.commons.configuration.FileConfiguration;

/**
 * Utility class to make servlet context lookups easier
 */
public class SCUtil {


	/**
	 * Read the app config title (may be null), and return the appropriate
	 * application title
	 *
	 * @param sc the context (must not be null)
	 *
	 * @return the Application Title
	 */
	public static String getAppTitle(final ServletContext sc) {

		// Grab appTitle from persistence layer
		final FileConfiguration fileConfig = (FileConfiguration) (sc.getAttribute(Constants.SCATTR_FILECONFIG));
		// The cast above throws ClassCastException if the attribute holds another type. Presence
		// of the key decides, so a key set to an empty value yields that empty value, not the
		// default title.
		if (fileConfig != null && fileConfig.containsKey(Constants.CONFIG_APP_TITLE)) {
			return fileConfig.getString(Constants.CONFIG_APP_TITLE);

		}

		return Constants.LIFECYCLE_QUERY_ENGINE;
	}

	/**
	 * Read the app config title (may be null), and return the appropriate
	 * brand title. If there is a custom application title specified, then no
	 * brand title will be returned. Otherwise returns the IBM_JRS_BRAND
	 *
	 * @param sc the context (must not be null)
	 *
	 * @return the Brand Title
	 */
	public static String getBrandTitle(final ServletContext sc) {

		// Check for appTitle in persistence layer
		final FileConfiguration fileConfig = (FileConfiguration
				) (sc.getAttribute(Constants.SCATTR_FILECONFIG));

		// Must use the same test as getAppTitle: a custom title gives an empty brand, and the
		// default title gives IBM_JRS_BRAND.
		return fileConfig != null && fileConfig.containsKey(Constants.CONFIG_APP_TITLE) ? "" : Constants.IBM_JRS_BRAND; //$NON-NLS-1$

	}


	/**
	 * Find the store with the given id from the context
	 *
	 * @param <S> the store id type
	 * @param sc the context (must not be null)
	 * @param storeId the store id, null returns null.
	 *
	 * @return the configuration, or null if not found or config has not yet been set.
	 */
	public static <S extends IKeyValueStoreId> IKeyValueStore<S> lookupStoreByName (final ServletContext sc, final S storeId) {

		// getAppTitle and getBrandTitle lack this check, so there a null context throws
		// NullPointerException at getAttribute.
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}

		// allow a lookup with a null store id for backwards compatibility
		if (storeId == null) {
			return null;
		}

		// Unchecked cast: neither the map nor its key and value types are verified, so a
		// mismatched entry throws ClassCastException only where the caller uses the result.
		@SuppressWarnings("unchecked")
		Map<S, IKeyValueStore<S>> configs =
			(Map<S, IKeyValueStore<S>>) sc.getAttribute(Constants.SCATTR_KV_STORES);


		// Returns null alike for a missing attribute, an unknown id and an id mapped to null.
		if (configs != null && configs.containsKey(storeId)) {
			return configs.get(storeId);
		}

		return null;
	}


	/**
	 * Find the reader with the given store id from the context
	 *
	 * @param <S> the store id type
	 * @param sc the context (must not be null)
	 * @param storeId the store id, null returns null.
	 *
	 * @return the reader, or null if not found or config has not yet been set.
	 */
	public static <S extends IKeyValueStoreId> IKVStoreReader<S> lookupReaderByName(final ServletContext sc, final S storeId) {
		if (sc == null) {
			throw new IllegalArgumentException("sc must not be null");
		}

		// allow a lookup with a null store id for backwards compatibility
		if (storeId == null) {
			return null;
		}

		@SuppressWarnings("unchecked")
		Map<S, IKVStoreReader<S>> configs = (Map<S, IKVStoreReader<S>>) sc.getAttribute(Constants.SCATTR_KV_READERS);

		// Same null cases as lookupStoreByName.
		if (configs != null && configs.containsKey(storeId)) {
			return configs.get(storeId);
		}

		return null;
	}

    @SuppressWarnings("unchecked")
    public static ILQEDatabaseConfiguration lookupConfigByName(ServletContext sc, String configName) {
        if (sc == null) {
            throw new IllegalArgumentException("sc must not be null");
        }

        if (configName == null) {
            //No config name, so there is nothing to look up
            return null;
        }

        // The attribute must already be set on the context. When it is missing, configs is null
        // and the lookup throws NullPointerException.
        Map<String, ILQEDatabaseConfiguration> configs =
            (Map<String, ILQEDatabaseConfiguration>) sc.getAttribute("lqe.db.configurations");

        if (configs.containsKey(configName)) {
            return configs.get(configName);
        }

        return null;
    }

}
