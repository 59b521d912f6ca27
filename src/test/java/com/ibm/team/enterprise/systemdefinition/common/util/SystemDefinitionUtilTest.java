package com.ibm.team.enterprise.systemdefinition.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ibm.team.repository.common.IItemType;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.Test;

public class SystemDefinitionUtilTest {

	private static IItemType type(final String name, final String namespace) {
		return (IItemType) Proxy.newProxyInstance(IItemType.class.getClassLoader(), new Class<?>[] { IItemType.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						if (method.getName().equals("getName")) {
							return name;
						}
						if (method.getName().equals("getNamespaceURI")) {
							return namespace;
						}
						throw new UnsupportedOperationException(method.getName());
					}
				});
	}

	@Test
	public void typesAreComparedByNameAndNamespace() {
		IItemType translator = type("Translator", "com.ibm.team.enterprise.systemdefinition");
		assertTrue(SystemDefinitionUtil.isTypeOf(translator, type("Translator", "com.ibm.team.enterprise.systemdefinition")));
		assertFalse(SystemDefinitionUtil.isTypeOf(translator, type("Translator", "com.example")));
		assertFalse(SystemDefinitionUtil.isTypeOf(translator, type("SearchPath", "com.ibm.team.enterprise.systemdefinition")));
	}

	@Test
	public void missingTypesAreNoTypeOfAnything() {
		IItemType translator = type("Translator", "com.ibm.team.enterprise.systemdefinition");
		assertFalse(SystemDefinitionUtil.isTypeOf(null, translator));
		assertFalse(SystemDefinitionUtil.isTypeOf(translator, null));
	}
}
