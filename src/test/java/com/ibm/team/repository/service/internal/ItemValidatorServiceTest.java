package com.ibm.team.repository.service.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Timestamp;
import java.util.Collections;

import org.eclipse.core.runtime.IStatus;
import org.junit.Test;

import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.validation.IPropertyConstraintErrorStatus;
import com.ibm.team.repository.internal.tests.Log;
import com.ibm.team.repository.internal.tests.NewLogEntryForTestingMigration;
import com.ibm.team.repository.internal.tests.TestsFactory;
import com.ibm.team.repository.service.mapping.IJPIMappingService;
import com.ibm.team.repository.tests.common.ILogVerticalFactory;

/**
 * The item validator service validates a copy of the item, the named properties only.
 */
public class ItemValidatorServiceTest {

	@Test
	public void validatesTheNamedPropertiesOfACopy() throws Exception {
		ItemValidatorService service = new ItemValidatorService();
		IJPIMappingService noMappings = (IJPIMappingService) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IJPIMappingService.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
					}
				});
		service.bindRequiredServices(Collections.<String, Object> singletonMap(IJPIMappingService.class.getName(), noMappings));

		StringBuilder longText = new StringBuilder();
		for (int i = 0; i < 300; i++) {
			longText.append('x');
		}
		Log log = (Log) ILogVerticalFactory.LOG_ITEM_TYPE.createItem();
		log.setName(longText.toString());
		log.setContextId(IContext.PUBLIC);
		NewLogEntryForTestingMigration entry = TestsFactory.eINSTANCE.createNewLogEntryForTestingMigration();
		entry.setText(null);
		entry.setOwner((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(UUID.generate(), null));
		entry.setTime(new Timestamp(0));
		log.getLogEntriesForTestingMigration().add(entry);

		IStatus status = service.validateItem(log, new String[] { "name" }); //$NON-NLS-1$
		assertEquals(IStatus.ERROR, status.getSeverity());
		assertEquals(1, status.getChildren().length);
		assertArrayEquals(new String[] { "name" }, ((IPropertyConstraintErrorStatus) status.getChildren()[0]).getPropertyPath()); //$NON-NLS-1$
	}
}
