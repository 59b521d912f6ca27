package com.ibm.team.jis.lqe.maintenance.upgrade.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ibm.team.integration.lqe.lib.jdbc.JDBCUtilities;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStore;
import com.ibm.team.integration.lqe.lib.kvstore.KeyValueStoreTable;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateErrorStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StateStoreId;
import com.ibm.team.integration.lqe.lib.kvstore.id.StoreIdFactory;
import com.ibm.team.integration.lqe.lib.utils.task.IMonitor;
import com.ibm.team.jis.lqe.config.pojo.MemberErrorKey;
import com.ibm.team.jis.lqe.config.props.TableNames;
import com.ibm.team.jis.lqe.maintenance.upgrade.IUpgradeAccessor;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Properties;

import javax.sql.DataSource;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StateErrorStoreMoveHandlerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void upgradeMovesMemberErrorsFromTheStateStoreToTheErrorStore() throws Exception {
		final DataSource dataSource = JDBCUtilities.initEmbeddedDerby(folder.newFolder("db"));
		final TableNames names = new TableNames("/lqe");
		KeyValueStoreTable.createIfMissing(dataSource, names.getConfigTable());
		KeyValueStoreTable.createIfMissing(dataSource, names.getErrorsTable());

		KeyValueStore<StateStoreId> stateStore = new KeyValueStore<StateStoreId>(dataSource, names.getConfigTable(), StoreIdFactory.State);
		String errorKey = new MemberErrorKey("node1", "http://example.org/trs", "fetch", "http://example.org/r1").toString();
		byte[] error = "failed".getBytes("UTF-8");
		stateStore.add(errorKey, error);
		stateStore.add("state-entry", "kept".getBytes("UTF-8"));

		IUpgradeAccessor accessor = (IUpgradeAccessor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IUpgradeAccessor.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getJDBCDataSource")) {
							return dataSource;
						}
						if (method.getName().equals("getTableNames")) {
							return names;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
		IMonitor monitor = (IMonitor) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMonitor.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return null;
					}
				});

		new StateErrorStoreMoveHandler().doUpgrade(new Properties(), accessor, monitor);

		KeyValueStore<StateErrorStoreId> errorStore = new KeyValueStore<StateErrorStoreId>(dataSource, names.getErrorsTable(), StoreIdFactory.StateError);
		assertArrayEquals(error, errorStore.get(errorKey).value);
		assertEquals(0, stateStore.count(errorKey));
		assertEquals(1, stateStore.count("state-entry"));
	}
}
