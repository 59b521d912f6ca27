/*
 * Chooses upgrade steps from the stored data version: below S11 it adds the Lucene reindex and the
 * auth migration, and below S05 it also adds Vocab20Handler last.
 */
package com.ibm.team.jis.lqe.maintenance.upgrade;

import com.ibm.team.jis.lqe.config.IVersion;

import java.util.ArrayList;
import java.util.List;

public class UpgradeHandlerFactory {

	public static final List<IUpgradeHandler> createHandlers(final IVersion from) {
		if (from == null) {
			throw new IllegalArgumentException("from version can not be null");
		}
		List<IUpgradeHandler> handlers = new ArrayList<IUpgradeHandler>();
		// Data at or above S11 yields an empty list.
		if (new VersionComparator().compare(from, AppVersion.V103S11) < 0) {
			handlers.add(new LuceneReindexHandler());
			handlers.add(new AuthConfig2001Handler());
		}
		if (new VersionComparator().compare(from, AppVersion.V103S05) < 0) {
			handlers.add(new Vocab20Handler());
		}
		return handlers;
	}
}
