package com.ibm.team.projectmove.analysisreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;

import org.junit.Test;

import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.projectmove.internal.projectmove.ItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ReportItem;
import com.ibm.team.projectmove.internal.projectmove.ReportType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.serialize.IDeserializer2;
import com.ibm.team.repository.common.serialize.ISerializer2;
import com.ibm.team.repository.common.transport.HttpUtil.MediaType;

/**
 * An analysis report as a source handler builds one: a component's report on the move, and an
 * item of it with the resolutions the user may choose from, written to JSON.
 */
public class ProjectMoveAnalysisReportFactoryTest {

	private static IItemType itemType(String name) {
		return IItemType.IRegistry.INSTANCE.getItemType(name, "com.ibm.team.projectmove"); //$NON-NLS-1$
	}

	@Test
	public void aReportItemIsWrittenWithItsResolutionsAndReport() throws Exception {
		IComponentAnalysisReport report = ProjectMoveAnalysisReportFactory.createComponentAnalysisReport();
		report.setName("Work Items"); //$NON-NLS-1$
		// the report was saved first: it has its item id
		((ItemHandle) report).setItemId(UUID.generate());

		IReportItem item = ProjectMoveAnalysisReportFactory.createReportItem(IReportItem.WARN);
		((ItemHandle) item).setItemId(UUID.generate());
		item.setDescription("The category 'UI' exists in the target"); //$NON-NLS-1$
		IItemResolution rename = ProjectMoveAnalysisReportFactory.createItemResolution();
		rename.setDescription("Rename"); //$NON-NLS-1$
		((ItemResolution) rename).setNewValue("UI (moved)"); //$NON-NLS-1$
		IItemResolution merge = ProjectMoveAnalysisReportFactory.createItemResolution();
		merge.setDescription("Merge"); //$NON-NLS-1$
		item.addItemResolution(rename);
		item.addItemResolution(merge);
		item.setComponentAnalysisReport((IComponentAnalysisReportHandle) ((IItem) report).getItemHandle());
		assertEquals(IReportItem.WARN, item.getReportItemType());
		assertSame(ReportType.WARNING_LITERAL, ((ReportItem) item).getType());

		StringWriter json = new StringWriter();
		ISerializer2.FACTORY.newInstance(MediaType.JSON, "https://localhost:9443/jazz/", false, null).serialize((IItem) item, json); //$NON-NLS-1$
		JSONObject written = JSONObject.parse(new StringReader(json.toString()));

		assertEquals("com.ibm.team.projectmove.ReportItem", written.get("com.ibm.team.repository.typeName")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("The category 'UI' exists in the target", written.get("description")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("WARNING", written.get("type")); //$NON-NLS-1$ //$NON-NLS-2$
		JSONArray resolutions = (JSONArray) written.get("possibleResolutions"); //$NON-NLS-1$
		assertEquals(2, resolutions.size());
		assertEquals("Rename", ((JSONObject) resolutions.get(0)).get("description")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("UI (moved)", ((JSONObject) resolutions.get(0)).get("newValue")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("Merge", ((JSONObject) resolutions.get(1)).get("description")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("itemOid/com.ibm.team.projectmove.ComponentAnalysisReport/" + ((IItem) report).getItemId().getUuidValue(), //$NON-NLS-1$
				((JSONObject) written.get("componentAnalysisReport")).get("uri")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void aComponentReportIsReadBackWithItsNameAndMoveStatus() throws Exception {
		IComponentAnalysisReport report = ProjectMoveAnalysisReportFactory.createComponentAnalysisReport();
		((ItemHandle) report).setItemId(UUID.generate());
		report.setName("Source Control"); //$NON-NLS-1$
		UUID statusId = UUID.generate();
		report.setMoveStatus((IProjectMoveStatusHandle) itemType("ProjectMoveStatus").createItemHandle(statusId, null)); //$NON-NLS-1$

		StringWriter json = new StringWriter();
		ISerializer2.FACTORY.newInstance(MediaType.JSON, "https://localhost:9443/jazz/", false, null).serialize((IItem) report, json); //$NON-NLS-1$
		IComponentAnalysisReport read = (IComponentAnalysisReport) IDeserializer2.FACTORY.newInstance(MediaType.JSON, null).deserializeItem(new StringReader(json.toString()));

		assertEquals(json.toString(), "Source Control", read.getName()); //$NON-NLS-1$
		assertEquals(statusId, read.getMoveStatus().getItemId());
		assertEquals(((IItem) report).getItemId(), ((IItem) read).getItemId());
	}

	@Test
	public void theItemTypesOfTheMoveAreFoundByNameInTheirNamespace() {
		IItemType type = itemType("URLMapping"); //$NON-NLS-1$
		assertSame(IURLMapping.ITEM_TYPE, type);
		IURLMapping mapping = (IURLMapping) type.createItem();
		mapping.setSourceURL("https://source:9443/ccm"); //$NON-NLS-1$
		mapping.setTargetURL("https://target:9443/ccm"); //$NON-NLS-1$
		assertEquals("https://source:9443/ccm", mapping.getSourceURL()); //$NON-NLS-1$
		assertTrue(type.createItemHandle(UUID.generate(), null) instanceof com.ibm.team.projectmove.common.IURLMappingHandle);
	}

	@Test(expected = IllegalArgumentException.class)
	public void aReportItemTypeOutsideTheKnownOnesIsRefused() {
		ProjectMoveAnalysisReportFactory.createReportItem(3);
	}
}
