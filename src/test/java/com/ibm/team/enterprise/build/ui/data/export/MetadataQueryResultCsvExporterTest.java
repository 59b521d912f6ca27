package com.ibm.team.enterprise.build.ui.data.export;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.eclipse.swt.widgets.TableColumn;
import org.junit.Test;

public class MetadataQueryResultCsvExporterTest {

	private static TableData table(String[] names, String[][] cells) {
		TableData data = new TableData(new TableColumn[0]);
		for (int i = 0; i < names.length; i++) {
			data.getColumnHeaders().add(data.new ColumnHeader(i, names[i]));
		}
		for (String[] values : cells) {
			TableData.Row row = data.new Row(names.length);
			for (int i = 0; i < values.length; i++) {
				row.setColumnValue(i, values[i]);
			}
			data.getRows().add(row);
		}
		return data;
	}

	private static String export(IMetadataQueryResultExporter exporter, TableData data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.serializeToStream(data, out);
		return out.toString("UTF-8");
	}

	@Test
	public void exportsHeaderAndQuotedCellsWithCommas() throws IOException {
		TableData data = table(new String[] { "File", "Language" },
				new String[][] { { "a.cbl", "COBOL" }, { "b.pli", "PL/I" } });
		assertEquals("File,Language\n\"a.cbl\",\"COBOL\"\n\"b.pli\",\"PL/I\"",
				export(new MetadataQueryResultCsvCommaExporter(), data));
	}

	@Test
	public void tabExporterSeparatesWithTabs() throws IOException {
		TableData data = table(new String[] { "File", "Language" }, new String[][] { { "a.cbl", "COBOL" } });
		assertEquals("File\tLanguage\n\"a.cbl\"\t\"COBOL\"", export(new MetadataQueryResultCsvTabExporter(), data));
	}

	@Test
	public void noColumnsWritesNothing() throws IOException {
		assertEquals("", export(new MetadataQueryResultCsvCommaExporter(), table(new String[0], new String[0][])));
	}
}
