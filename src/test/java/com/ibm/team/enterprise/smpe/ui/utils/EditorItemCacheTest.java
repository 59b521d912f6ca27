package com.ibm.team.enterprise.smpe.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class EditorItemCacheTest {

	/** The handles the repository was asked for, one list a fetch. */
	private final List<List<UUID>> fetches = new ArrayList<List<UUID>>();

	/** The definitions the repository holds, by item id. */
	private final Map<UUID, ISystemDefinition> stored = new HashMap<UUID, ISystemDefinition>();

	@SuppressWarnings("unchecked")
	private <T> T proxy(Class<T> type, InvocationHandler handler) {
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, handler);
	}

	private <T> T withId(Class<T> type, final UUID id) {
		return proxy(type, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getItemId".equals(method.getName()) ? id : null;
			}
		});
	}

	private IDataSetDefinitionHandle dataset() {
		UUID id = UUID.generate();
		stored.put(id, withId(IDataSetDefinition.class, id));
		return withId(IDataSetDefinitionHandle.class, id);
	}

	private ITeamRepository repository() {
		final UUID repositoryId = UUID.generate();
		final ISystemDefinitionModelClient client = proxy(ISystemDefinitionModelClient.class, new InvocationHandler() {
			@SuppressWarnings("unchecked")
			public Object invoke(Object proxy, Method method, Object[] args) {
				List<ISystemDefinition> result = new ArrayList<ISystemDefinition>();
				List<UUID> asked = new ArrayList<UUID>();
				for (ISystemDefinitionHandle handle : (List<ISystemDefinitionHandle>) args[0]) {
					asked.add(handle.getItemId());
					result.add(stored.get(handle.getItemId()));
				}
				fetches.add(asked);
				// the repository answers in an order of its own
				Collections.reverse(result);
				return result;
			}
		});
		return proxy(ITeamRepository.class, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				return "getId".equals(method.getName()) ? repositoryId : client;
			}
		});
	}

	@Test
	public void definitionsAreFetchedOnceInTheOrderAskedUntilCleared() throws Exception {
		IDataSetDefinitionHandle first = dataset(), second = dataset(), third = dataset();
		EditorItemCache cache = new EditorItemCache(repository(), withId(IProjectAreaHandle.class, UUID.generate()),
				new Debugger(EditorItemCacheTest.class));

		List<ISystemDefinition> definitions = cache.getSystemDefinitions(Arrays.<ISystemDefinitionHandle> asList(first, second), null);
		assertSame(stored.get(first.getItemId()), definitions.get(0));
		assertSame(stored.get(second.getItemId()), definitions.get(1));

		definitions = cache.getSystemDefinitions(Arrays.<ISystemDefinitionHandle> asList(third, first), null);
		assertSame(stored.get(third.getItemId()), definitions.get(0));
		assertSame(stored.get(first.getItemId()), definitions.get(1));
		assertEquals(Arrays.asList(Arrays.asList(first.getItemId(), second.getItemId()), Arrays.asList(third.getItemId())), fetches);

		cache.clear();
		cache.getSystemDefinitions(Arrays.<ISystemDefinitionHandle> asList(first), null);
		assertEquals(Arrays.asList(first.getItemId()), fetches.get(2));
	}
}
