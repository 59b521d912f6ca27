package com.ibm.team.datawarehouse.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import org.junit.Test;

import com.ibm.team.datawarehouse.common.AggregationKind;
import com.ibm.team.datawarehouse.common.FieldFlags;
import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ISnapshotDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.ProviderKind;
import com.ibm.team.datawarehouse.service.IInternalDataWarehouseService.ProviderType;
import com.ibm.team.datawarehouse.service.analysis.internal.AnalysisTableDescriptorFactory;
import com.ibm.team.datawarehouse.service.starjobs.internal.RemoteStarTableDescriptorFactory;

/**
 * The snapshot descriptors the factories build: the tables they declare, with their database names,
 * keys and references to their own and other snapshots' tables.
 */
public class AbstractTableDescriptorFactoryTest {

	@Test
	public void analysisResultsTableRefersToTheBuildSnapshotsResults() throws Exception {
		ISnapshotDescriptor buildSnapshot = new AbstractTableDescriptorFactory() {
			@Override
			protected void createTableDescriptors() throws com.ibm.team.repository.common.TeamRepositoryException {
				IFieldDescriptor factId = createFieldDescriptor("FACT_ID", FieldKind.LONG, FieldFlags.DEFAULT); //$NON-NLS-1$
				createTableDescriptor("BUILD_RESULTS", new IFieldDescriptor[] { factId }, factId); //$NON-NLS-1$
			}
		}.createSnapshotDescriptor("BUILD_SNAPSHOT", ProviderType.local, null); //$NON-NLS-1$
		IInternalDataWarehouseService warehouse = mock(IInternalDataWarehouseService.class);
		when(warehouse.fetchSnapshotDescriptor(ProviderType.local, "BUILD_SNAPSHOT")).thenReturn(buildSnapshot); //$NON-NLS-1$

		ISnapshotDescriptor snapshot = new AnalysisTableDescriptorFactory().createSnapshotDescriptor("ANALYSIS_SNAPSHOT", //$NON-NLS-1$
				ProviderType.local, warehouse);

		ITableDescriptor results = snapshot.getTableDescriptor("CMP_RESULTS"); //$NON-NLS-1$
		assertEquals("ANALYSIS_SNAPSHOT", results.getSnapshotName()); //$NON-NLS-1$
		assertEquals("ANALYSIS_SNAPSHOT.CMP_RESULTS", results.getQualifiedDbName()); //$NON-NLS-1$
		assertEquals(ProviderKind.LOCAL, results.getProviderKind());
		assertEquals(6, results.getFieldDescriptors().size());
		assertSame(results.getFieldDescriptor("FACT_ID"), results.getKeyFieldDescriptor()); //$NON-NLS-1$
		IFieldDescriptor component = results.getFieldDescriptor("COMPONENT"); //$NON-NLS-1$
		assertEquals(FieldKind.STRING, component.getFieldKind());
		assertEquals(FieldFlags.QUERYABLE | FieldFlags.PARAMETER, component.getFlags());
		assertEquals("ANALYSIS_SNAPSHOT.CMP_RESULTS.COMPONENT", component.getQualifiedDbName()); //$NON-NLS-1$
		assertEquals(AggregationKind.SUM, results.getFieldDescriptor("ANALYSIS_ERROR_COUNT").getAggregationKind()); //$NON-NLS-1$
		ITableDescriptor buildResults = results.getFieldDescriptor("BUILD_RESULT_ID").getReference(); //$NON-NLS-1$
		assertEquals("BUILD_RESULTS", buildResults.getName()); //$NON-NLS-1$
		assertEquals("BUILD_SNAPSHOT", buildResults.getSnapshotName()); //$NON-NLS-1$
	}

	@Test
	public void remoteTablesKeepTheirSchemaNamesAndFindTheirOwnSnapshotsTables() throws Exception {
		IInternalDataWarehouseService warehouse = mock(IInternalDataWarehouseService.class);
		when(warehouse.getOdsSchema()).thenReturn("RIODS"); //$NON-NLS-1$
		when(warehouse.getDwSchema()).thenReturn("RIDW"); //$NON-NLS-1$
		when(warehouse.getCalmSchema()).thenReturn("RICALM"); //$NON-NLS-1$

		ISnapshotDescriptor snapshot = new RemoteStarTableDescriptorFactory().createSnapshotDescriptor("STAR_REMOTE_SNAPSHOT", //$NON-NLS-1$
				ProviderType.remote, warehouse);

		verify(warehouse, never()).fetchSnapshotDescriptor(any(ProviderType.class), anyString());
		ITableDescriptor plans = snapshot.getTableDescriptor("REMOTE_TESTPLAN_DIMENSION"); //$NON-NLS-1$
		assertEquals("TESTPLAN", plans.getDbName()); //$NON-NLS-1$
		assertEquals("RIODS.TESTPLAN", plans.getQualifiedDbName()); //$NON-NLS-1$
		assertEquals(ProviderKind.REMOTE, plans.getProviderKind());
		IFieldDescriptor planKey = plans.getKeyFieldDescriptor();
		assertEquals("PLAN_KEY", planKey.getName()); //$NON-NLS-1$
		assertEquals("TESTPLAN_ID", planKey.getDbName()); //$NON-NLS-1$
		assertEquals("RIODS.TESTPLAN.TESTPLAN_ID", planKey.getQualifiedDbName()); //$NON-NLS-1$
		ITableDescriptor projects = plans.getFieldDescriptor("PROJECT_ID").getReference(); //$NON-NLS-1$
		assertEquals("REMOTE_PROJECT_AREA_DIMENSION", projects.getName()); //$NON-NLS-1$
		assertEquals("RIODS.PROJECT", projects.getQualifiedDbName()); //$NON-NLS-1$
		assertEquals("STAR_REMOTE_SNAPSHOT", projects.getSnapshotName()); //$NON-NLS-1$
	}
}
