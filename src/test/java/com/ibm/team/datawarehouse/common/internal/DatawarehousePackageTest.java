package com.ibm.team.datawarehouse.common.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.junit.Test;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.IFieldDescriptor;
import com.ibm.team.datawarehouse.common.ITableDescriptor;
import com.ibm.team.datawarehouse.common.OrderKind;
import com.ibm.team.datawarehouse.common.ProviderKind;

/**
 * A snapshot's tables as the data warehouse model holds them: a copy made through the package's
 * features (as a saved or sent snapshot is read back) keeps each table's fields, key, order and
 * provider, and the data provider of a data table.
 */
public class DatawarehousePackageTest {

	@Test
	public void snapshotSurvivesACopyThroughTheModel() {
		DatawarehouseFactory factory = DatawarehouseFactory.eINSTANCE;
		SnapshotDescriptor snapshot = factory.createSnapshotDescriptor();
		snapshot.setName("WORKITEMS"); //$NON-NLS-1$
		snapshot.setVersion("2"); //$NON-NLS-1$
		TableDescriptor table = factory.createTableDescriptor();
		table.setName("STATE"); //$NON-NLS-1$
		IFieldDescriptor id = field(factory, "ID", FieldKind.INTEGER); //$NON-NLS-1$
		IFieldDescriptor name = field(factory, "NAME", FieldKind.STRING); //$NON-NLS-1$
		table.getFields().add(id);
		table.getFields().add(name);
		table.setKeyFieldDescriptor(id);
		table.setOrderKind(name, OrderKind.DESCENDING);
		table.setProviderKind(ProviderKind.REMOTE);
		DataDescriptor data = factory.createDataDescriptor();
		data.setName("EXTRA"); //$NON-NLS-1$
		data.setDataProvider("workitems"); //$NON-NLS-1$
		snapshot.getTables().add(table);
		snapshot.getTables().add(data);

		SnapshotDescriptor copy = (SnapshotDescriptor) EcoreUtil.copy((EObject) snapshot);

		assertEquals("2", copy.getVersion()); //$NON-NLS-1$
		ITableDescriptor copied = copy.getTableDescriptor("STATE"); //$NON-NLS-1$
		assertNotSame(table, copied);
		assertEquals("WORKITEMS", copied.getSnapshotName()); //$NON-NLS-1$
		assertEquals(2, copied.getFieldDescriptors().size());
		IFieldDescriptor copiedName = copied.getFieldDescriptor("NAME"); //$NON-NLS-1$
		assertEquals(FieldKind.STRING, copiedName.getFieldKind());
		assertSame(copied.getFieldDescriptor("ID"), copied.getKeyFieldDescriptor()); //$NON-NLS-1$
		assertEquals(OrderKind.DESCENDING, copied.getOrderKind(copiedName));
		assertEquals(ProviderKind.REMOTE, copied.getProviderKind());
		assertEquals("workitems", ((DataDescriptor) copy.getTableDescriptor("EXTRA")).getDataProvider()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private static IFieldDescriptor field(DatawarehouseFactory factory, String name, FieldKind kind) {
		FieldDescriptor field = factory.createFieldDescriptor();
		field.setName(name);
		field.setFieldKind(kind);
		return field;
	}
}
