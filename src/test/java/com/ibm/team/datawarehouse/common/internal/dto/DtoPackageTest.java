/*
 * Checks that the data warehouse transfer objects keep their data through an EMF EcoreUtil copy,
 * which copies only what the package's features hold. One test copies an ETL application list with
 * one job. The other copies a status built from an exception and reads its fields back by feature.
 */
package com.ibm.team.datawarehouse.common.internal.dto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.datawarehouse.common.IEtlApplicationData;

/**
 * The data warehouse's transfer objects as the reports service sends them: a copy made through the
 * package's features keeps the ETL applications with their jobs' data, and an error's status.
 */
public class DtoPackageTest {

	@Test
	public void etlApplicationsSurviveACopyThroughTheModel() {
		DtoFactory factory = DtoFactory.eINSTANCE;
		EtlApplications applications = factory.createEtlApplications();
		EtlApplicationData local = factory.createEtlApplicationData();
		local.setType(IEtlApplicationData.CCM);
		local.setLocation("https://localhost:9443/ccm"); //$NON-NLS-1$
		EtlJobData job = factory.createEtlJobData();
		job.setData("2026-12-15"); //$NON-NLS-1$
		// The job is filed under its name; the copy must return it by that name and null for a
		// name never put.
		local.putJob("Work Items", job); //$NON-NLS-1$
		applications.getApplicationData().add(local);

		EtlApplications copy = (EtlApplications) EcoreUtil.copy((EObject) applications);

		IEtlApplicationData copied = (IEtlApplicationData) copy.getApplicationData().get(0);
		// isAppType matches the lower-case string "ccm" against the type set through the CCM
		// constant.
		assertTrue(copied.isAppType("ccm")); //$NON-NLS-1$
		assertEquals("https://localhost:9443/ccm", copied.getLocation()); //$NON-NLS-1$
		assertEquals("2026-12-15", copied.getJob("Work Items").getData()); //$NON-NLS-1$ //$NON-NLS-2$
		assertNull(copied.getJob("Builds")); //$NON-NLS-1$
	}

	@Test
	public void anErrorStatusNamesTheErrorAndKeepsItsId() {
		StatusDTO status = DtoFactory.eINSTANCE.createStatusDTO();
		status.setId(2L);
		// Setting the error status from an exception fills the code, the interface name from the
		// exception's class, and a stack trace whose text includes the message.
		status.setErrorStatus(new IllegalStateException("schema")); //$NON-NLS-1$

		EObject copy = EcoreUtil.copy((EObject) status);

		// Reading through eGet with the package literals shows these values live in model
		// features, which the copy carries, rather than in plain fields it would skip.
		assertEquals(StatusCode.ERROR_LITERAL, copy.eGet(DtoPackage.Literals.STATUS_DTO__CODE));
		assertEquals(IllegalStateException.class.getName(), copy.eGet(DtoPackage.Literals.STATUS_DTO__INTERFACE_NAME));
		assertTrue(((String) copy.eGet(DtoPackage.Literals.STATUS_DTO__STACKTRACE)).contains("schema")); //$NON-NLS-1$
		assertEquals(2L, copy.eGet(DtoPackage.Literals.STATUS_DTO__ID));
	}
}
