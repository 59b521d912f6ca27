package com.ibm.team.calm.foundation.common.internal.linking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;

import java.lang.reflect.Proxy;
import java.util.List;

import org.junit.Test;

public class CALMBackLinkOperationTest {

	private static final IHttpClient CLIENT = (IHttpClient) Proxy.newProxyInstance(IHttpClient.class.getClassLoader(),
			new Class<?>[] { IHttpClient.class }, (proxy, method, args) -> {
				throw new UnsupportedOperationException(method.getName());
			});

	private static CALMBackLinkOperation operation(CALMBackLink backLink) {
		CALMBackLinkOperation op = new CALMBackLinkOperation() {
			@Override
			public List<CALMBackLink> loadExistingLinks() {
				throw new UnsupportedOperationException();
			}

			@Override
			public void storeLinks(List<CALMBackLink> links) {
				throw new UnsupportedOperationException();
			}

			@Override
			public CALMBackLinkOperation clone() {
				return this;
			}
		};
		op.initialize(backLink, CALMBackLinkUpdater.OperationType.ADD, CLIENT);
		op.setVersion("1.0");
		return op;
	}

	@Test
	public void operationsOnEqualBackLinksAreEqual() {
		CALMBackLinkOperation first = operation(new CALMBackLink(null, "http://qm/tc/1", "http://ccm/wi/7", "Defect 7"));
		CALMBackLinkOperation second = operation(new CALMBackLink(null, "http://qm/tc/1", "http://ccm/wi/7", "Defect 7"));

		assertEquals(first, second);
		assertEquals(first.hashCode(), second.hashCode());
	}

	@Test
	public void operationsDifferWithTheTargetOrComment() {
		CALMBackLinkOperation base = operation(new CALMBackLink(null, "http://qm/tc/1", "http://ccm/wi/7", "Defect 7"));

		assertNotEquals(base, operation(new CALMBackLink(null, "http://qm/tc/1", "http://ccm/wi/8", "Defect 7")));
		assertNotEquals(base, operation(new CALMBackLink(null, "http://qm/tc/1", "http://ccm/wi/7", "Defect 7 renamed")));
	}
}
