/*
 * Applies Jena and TDB settings for the whole process once, guarded by a static lock and flag.
 * While configuring, it makes the system class loader the thread's context loader and restores the
 * caller's loader afterwards.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.query.ARQ;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerRegistry;
import com.hp.hpl.jena.tdb.base.block.FileMode;
import com.hp.hpl.jena.tdb.sys.SystemTDB;
import com.hp.hpl.jena.tdb.transaction.TransactionManager;
import com.ibm.team.integration.lqe.lib.dataset.util.NonValidatingXMLLiteralType;
import com.ibm.team.jis.lqe.dataset.tdb.FilteredDescribeBNodeClosureFactory;

public class TdbInitializer {

	private static final Object lock = new Object();
	private static boolean init = false;

	public static void init() {
		synchronized (lock) {
			if (init) {
				return;
			}
			ClassLoader ctxClassloader = Thread.currentThread().getContextClassLoader();
			try {
				Thread.currentThread().setContextClassLoader(ClassLoader.getSystemClassLoader());

				// Direct file mode is used only when the lqe.jena.direct.mode system property is
				// true.
				if (Boolean.valueOf(System.getProperty("lqe.jena.direct.mode", "false"))) {
					SystemTDB.setFileMode(FileMode.direct);
				}
				TypeMapper.getInstance().registerDatatype(NonValidatingXMLLiteralType.nonValidatingXMLLiteralType);
				// Don't delay writing the transaction journal
				TransactionManager.QueueBatchSize = 0;

				// Stops the query optimizer from rewriting DISTINCT as REDUCED.
				ARQ.getContext().set(ARQ.optDistinctToReduced, false);

				DescribeHandlerRegistry registry = DescribeHandlerRegistry.get();
				// Clearing first leaves the filtered factory as the only describe handler.
				registry.clear();
				// replace the default describe handler with a filtered version
				registry.add(new FilteredDescribeBNodeClosureFactory());

			} finally {
				Thread.currentThread().setContextClassLoader(ctxClassloader);
				// The flag is set in finally, so later calls do not retry a setup step that
				// failed.
				init = true;
			}
		}
	}
}
