package com.ibm.team.reports.common.oda.generic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import org.eclipse.datatools.connectivity.oda.IResultSet;
import org.eclipse.datatools.connectivity.oda.IResultSetMetaData;
import org.junit.Test;

import com.ibm.team.datawarehouse.common.FieldKind;
import com.ibm.team.datawarehouse.common.internal.DatawarehouseFactory;
import com.ibm.team.datawarehouse.common.internal.FieldDescriptor;
import com.ibm.team.datawarehouse.common.internal.SnapshotDescriptor;
import com.ibm.team.datawarehouse.common.internal.TableDescriptor;

/**
 * A report's data set over a snapshot table: the query takes its columns from the selected fields,
 * binds a value to a parameter field by name (quoting strings) or keeps it for the filter, and
 * returns the rows its data source gives.
 */
public class GenericQueryTest {

	@Test
	public void queryBindsParametersAndReturnsTheSelectedColumns() throws Exception {
		DatawarehouseFactory factory = DatawarehouseFactory.eINSTANCE;
		SnapshotDescriptor snapshot = factory.createSnapshotDescriptor();
		snapshot.setName("WORKITEMS"); //$NON-NLS-1$
		TableDescriptor table = factory.createTableDescriptor();
		table.setName("STATE"); //$NON-NLS-1$
		table.getFields().add(field(factory, "ID", FieldKind.INTEGER)); //$NON-NLS-1$
		table.getFields().add(field(factory, "NAME", FieldKind.STRING)); //$NON-NLS-1$
		table.getFields().add(field(factory, "PROJECT", FieldKind.STRING)); //$NON-NLS-1$
		snapshot.getTables().add(table);
		final List<Object[]> rows = Collections.singletonList(new Object[] { 7, "Open" }); //$NON-NLS-1$
		GenericQuery query = new GenericQuery(null, DataSetType.NORMAL, snapshot) {
			@Override
			protected List<Object[]> getValues() {
				return rows;
			}
		};
		query.setProperty(GenericQuery.TABLE_PROPERTY, "STATE"); //$NON-NLS-1$
		query.setProperty(GenericQuery.SELECTED_FIEDLS_PROPERTY, "ID,NAME"); //$NON-NLS-1$
		query.setProperty(GenericQuery.PARAMETER_FIELDS_PROPERTY, "PROJECT"); //$NON-NLS-1$

		query.setString("PROJECT", "JKE"); //$NON-NLS-1$ //$NON-NLS-2$
		assertArrayEquals(new Object[] { "'JKE'" }, query.getMainParameterValues()); //$NON-NLS-1$

		IResultSetMetaData columns = query.getMetaData();
		assertEquals(2, columns.getColumnCount());
		assertEquals("NAME", columns.getColumnName(2)); //$NON-NLS-1$
		IResultSet result = query.executeQuery();
		assertTrue(result.next());
		assertEquals("Open", result.getString("NAME")); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(result.next());
	}

	private static FieldDescriptor field(DatawarehouseFactory factory, String name, FieldKind kind) {
		FieldDescriptor field = factory.createFieldDescriptor();
		field.setName(name);
		field.setFieldKind(kind);
		return field;
	}
}
