package com.ibm.team.enterprise.promotion.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.enterprise.internal.promotion.common.PromotableFile;
import com.ibm.team.enterprise.internal.promotion.common.PromotableResource;
import com.ibm.team.enterprise.promotion.common.IPromotableFile;
import com.ibm.team.enterprise.promotion.common.IPromotableResource;
import com.ibm.team.enterprise.promotion.common.util.PromotionInfo.PromotionBuildType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PromotionInfoUtilTest {

	private static PromotionInfo info(PromotionBuildType type) {
		List<IPromotableFile> files = new ArrayList<IPromotableFile>();
		files.add(new PromotableFile("MEMBER1", true, 42L, "COBOL", "/comp/src/MEMBER1.cbl"));
		Map<String, IPromotableResource> resources = new HashMap<String, IPromotableResource>();
		resources.put("DEV.COBOL", new PromotableResource(files, "DEV.COBOL", "PROD.COBOL", "Sequentials"));
		PromotionInfo info = new PromotionInfo(resources, Arrays.asList("slug1", "slug2"), type);
		Map<String, String> finals = new HashMap<String, String>();
		finals.put("label1", "finalSlug1");
		info.setFinalBuildMapLabelsAndSlugs(finals);
		return info;
	}

	/** Writing the promotion info file and reading it back gives the same promotion. */
	@Test
	public void promotionInfoSurvivesWriteAndParse() throws Exception {
		PromotionInfo read = PromotionInfoUtil.parsePromotionInfo(PromotionInfoUtil.getXmlString(info(PromotionBuildType.zos)));
		assertEquals(PromotionBuildType.zos, read.getPromotionBuildType());
		assertEquals(Arrays.asList("slug1", "slug2"), read.getTemporaryBuildMapSlugs());
		assertEquals("finalSlug1", read.getFinalBuildMapLabelsAndSlugs().get("label1"));
		IPromotableResource resource = read.getPromotableResources().get("DEV.COBOL");
		assertEquals("PROD.COBOL", resource.getTargetResource());
		assertEquals("Sequentials", resource.getType());
		IPromotableFile file = resource.getFiles().get(0);
		assertEquals("MEMBER1", file.getName());
		assertTrue(file.isDeployable());
		assertEquals(42L, file.getTimestamp());
		assertEquals("COBOL", file.getType());
		assertEquals("/comp/src/MEMBER1.cbl", file.getScmLocation());
	}

	/** The old z/OS build type writes data set (PDS) elements, which parse back too. */
	@Test
	public void oldZosWritesPdsElements() throws Exception {
		String xml = PromotionInfoUtil.getXmlString(info(PromotionBuildType.oldzos));
		assertTrue(xml.contains("sourcePDS"));
		PromotionInfo read = PromotionInfoUtil.parsePromotionInfo(xml);
		assertEquals("PROD.COBOL", read.getPromotableResources().get("DEV.COBOL").getTargetResource());
	}
}
