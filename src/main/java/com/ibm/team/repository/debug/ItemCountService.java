/*
 * Reports, for each repository item type, how many item states and content blobs exist and how
 * many bytes they use, largest first. getItemCountBeans runs three SQL queries on one
 * transactional connection. The first creates a bean per type, the next two fill in state and
 * content totals for known types, and then every bean receives the grand total so it can compute
 * its share. Braced table and column names pass through the repository query rewriter before each
 * statement is prepared.
 */
package com.ibm.team.repository.debug;

import com.ibm.juno.server.RestException;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.converters.Queryable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.annotation.Service;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.dataaccess.RepositoryQueryRewriter;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RestResource(
	path="/itemCount",
	messages="nls/messages"
)
@Service( requiredServices= IInternalPrimitiveTransactionService.class )
public class ItemCountService extends DebugRestServlet implements IItemCountService {
	
	/**
	 * Counts and sizes stay 0 for types with no rows in the state or content tables.
	 */
	public static class ItemCountBean {
		public String name;
		public int dbId, states;
		public long statesSize;
		public int contents;
		public long contentsSize;
		public int sizePct;
		private long totalAllSize;
		private ItemCountBean(int dbId, String name) {
			this.dbId = dbId;
			this.name = name;
		}
		private long totalSize() {
			return statesSize + contentsSize;
		}
		/**
		 * Gives the share of the grand total as a truncated integer percent. For example, 300
		 * state bytes and 100 content bytes out of 1000 gives 400 * 100 / 1000 = 40. A grand total
		 * of 0 gives 0 instead of dividing by zero.
		 */
		public int getSizePct() {
			return (int)(totalAllSize == 0 ? 0 : totalSize() * 100 / totalAllSize);
		}
	}
	
	@RestMethod(
		name="GET", path="/",
		converters=Queryable.class
	)
	public ItemCountBean[] getItemCountBeans() throws Exception {
		return (ItemCountBean[]) getInternalPrimitiveTransactionService().runInTransaction(false, new IRepositoryRunnable<ItemCountBean[]>() {
			public ItemCountBean[] run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				// The cast requires the transaction mediator to be the relational one, which
				// supplies the rewriter, the connection and the database provider.
				IRdbRepositoryDataMediator rrdm = (IRdbRepositoryDataMediator) txMediator;
				RepositoryQueryRewriter qr = rrdm.getQueryRewriter();
				Connection c = rrdm.getTxConnection();
				PreparedStatement ps = null;
				IDbProvider dbProvider = rrdm.getProvider();
				// The length function name and the big-integer type come from the provider so the
				// SQL fits the database in use.
				String length = dbProvider.getLengthOperator();
				String bigint = dbProvider.getBigIntType();
				Map<Integer,ItemCountBean> m = new HashMap<Integer,ItemCountBean>();

				try {
					String sql;
					ResultSet rs;

					// Add all item types.
					sql = "select {A.DBID}, {A.ITEM_TYPE} from {REPOSITORY.ALL_TYPES A}";
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						rs = ps.executeQuery();
						// Keyed by type dbid so the later queries can attach their totals by id.
						while (rs.next())
							m.put(rs.getInt(1), new ItemCountBean(rs.getInt(1), rs.getString(2)));
					} finally {
						ps.close();
					}

					// Add item state statistics.
					sql = new StringBuilder()
						.append("select {A.ITEM_TYPE_DBID}, count(*), sum(cast(").append(length).append("({A.ITEM_VALUE}) as ").append(bigint).append(")) ")
						.append("from {REPOSITORY.ITEM_STATES A} ")
						.append("group by {A.ITEM_TYPE_DBID}")
						.toString();
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						rs = ps.executeQuery();
						while (rs.next()) {
							int dbid = rs.getInt(1);
							ItemCountBean b = m.get(dbid);
							// Rows for a type id missing from the type table are dropped.
							if (b != null) {
								b.states = rs.getInt(2);
								b.statesSize = rs.getLong(3);
							}
						}
					} finally {
						// Closing each statement in finally also closes its result set before ps
						// is reused.
						ps.close();
					}

					// Add content statistics.
					sql = new StringBuilder()
						.append("select {A.OWNER_ITEM_TYPE_DBID}, count(*), sum(cast({A.STORED_LENGTH} as ").append(bigint).append(")) ")
						.append("from {REPOSITORY.CONTENT_STORAGE A} ")
						.append("group by {A.OWNER_ITEM_TYPE_DBID}")
						.toString();
					sql = qr.rewriteQuery(sql);
					ps = c.prepareStatement(sql);
					try {
						rs = ps.executeQuery();
						while (rs.next()) {
							int dbid = rs.getInt(1);
							ItemCountBean b = m.get(dbid);
							if (b != null) {
								b.contents = rs.getInt(2);
								b.contentsSize = rs.getLong(3);
							}
						}
					} finally {
						ps.close();
					}
					
					// Set percentages
					long sum = 0;
					// Two passes are needed because the grand total must be complete before any
					// bean is given it.
					for (ItemCountBean b : m.values())
						sum += b.totalSize();
					for (ItemCountBean b : m.values())
						b.totalAllSize = sum;
					List<ItemCountBean> l = new ArrayList<ItemCountBean>(m.values());
					Collections.sort(l, new Comparator<ItemCountBean>(){
						public int compare(ItemCountBean b1, ItemCountBean b2) {
							// Largest total size first.
							return Long.compare(b2.totalSize(), b1.totalSize());
						}
					});
					
					return l.toArray(new ItemCountBean[l.size()]);
					
				} catch (RestException e) {
					throw e;
				} catch (Exception e) {
					throw new RestException(500, e);
				}
			}
		});
	}
	private IInternalPrimitiveTransactionService getInternalPrimitiveTransactionService() {
		return getService(IInternalPrimitiveTransactionService.class);
	}
}
