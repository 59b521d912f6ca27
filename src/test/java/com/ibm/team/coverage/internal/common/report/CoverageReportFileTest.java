package com.ibm.team.coverage.internal.common.report;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.team.coverage.common.CoverageCommon;
import com.ibm.team.coverage.common.report.CoverageReport;
import com.ibm.team.coverage.common.report.ICoverablePackage;
import com.ibm.team.coverage.common.report.ICoverableRegion;
import com.ibm.team.coverage.common.report.ICoverableUnit;
import com.ibm.team.coverage.internal.common.cache.CoverableElementInfoCache;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.junit.After;
import org.junit.Test;

/**
 * Report files written through the report's own element infos and read back through the
 * report API.
 */
public class CoverageReportFileTest {

	private File file;

	@After
	public void tearDown() {
		CoverableElementInfoCache.getInstance().flush();
		if (file != null)
			file.delete();
	}

	/** Writes a report holding the given project names and one package "p" with a unit "A.java". */
	private byte[] reportBytes(String... projects) throws IOException {
		ElementInfoCache cache = ElementInfoCache.getInstance();
		cache.connect();
		try {
			CoverableReportElementInfo report = new CoverableReportElementInfo();
			ProjectElementInfo projectInfo = new ProjectElementInfo();
			projectInfo.names = projects;
			report.addElementInfo(projectInfo, "/prj/");
			CoverablePackageElementInfo packageInfo = new CoverablePackageElementInfo();
			CoverableUnitElementInfo unitInfo = new CoverableUnitElementInfo();
			unitInfo.addElementInfo(new SourceElementInfo(), "/src/");
			packageInfo.addElementInfo(unitInfo, "A.java");
			report.addElementInfo(packageInfo, "p");

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			report.write(new ElementInfoOutputStream(bytes, 0), true);
			return bytes.toByteArray();
		} finally {
			cache.disconnect();
		}
	}

	private DefaultCoverageReport writeReport(String... projects) throws IOException {
		file = File.createTempFile("report", ".analysis");
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(reportBytes(projects));
		} finally {
			out.close();
		}
		return (DefaultCoverageReport) CoverageCommon.createCoverageReport(file);
	}

	@Test
	public void fetchedReportGivesItsProjects() throws Exception {
		ByteArrayOutputStream compressed = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(compressed);
		gzip.write(reportBytes("core", "ui"));
		gzip.close();
		file = File.createTempFile("report", ".analysis");

		CoverageReport report = CoverageCommon.fetchCoverageReport(new ByteArrayInputStream(compressed.toByteArray()),
				file, compressed.size(), null);

		assertArrayEquals(new String[] { "core", "ui" }, report.getProjects(null));
	}

	@Test
	public void setProjectsReplacesTheNames() throws Exception {
		DefaultCoverageReport report = writeReport("core", "ui");

		report.setProjects(new String[] { "server" }, null);

		assertArrayEquals(new String[] { "server" }, report.getProjects(null));
	}

	@Test
	public void regionsSetOnAUnitAreReadBack() throws Exception {
		DefaultCoverageReport report = writeReport();
		ICoverablePackage[] packages = report.getPackages((IProgressMonitor) null);
		ICoverableUnit unit = packages[0].getUnits(null)[0];
		assertEquals(0, unit.getRegions(null).length);

		DefaultCoverableRegion covered = new DefaultCoverableRegion(unit);
		covered.offset = 120;
		covered.length = 30;
		covered.status = DefaultCoverableRegion.OFFSET_PARTIALLY_COVERED_STATUS + 2;
		DefaultCoverableRegion partly = new DefaultCoverableRegion(unit);
		partly.offset = 400;
		partly.length = 7;
		partly.status = 40;
		unit.setRegions(new ICoverableRegion[] { covered, partly }, null);

		ICoverableRegion[] regions = unit.getRegions(null);
		assertEquals(2, regions.length);
		assertEquals(120, regions[0].getOffset());
		assertEquals(30, regions[0].getLength());
		assertEquals(covered.getStatus(), regions[0].getStatus());
		assertEquals(400, regions[1].getOffset());
		assertEquals(7, regions[1].getLength());
		assertEquals(40, regions[1].getPercentage());
	}

	@Test
	public void anAtInANameIsEscapedInTheId() throws Exception {
		DefaultCoverablePackage element = new DefaultCoverablePackage(writeReport(), "a@b", 0);

		assertTrue(element.getId(), element.getId().endsWith("@a\\@b"));
	}
}
