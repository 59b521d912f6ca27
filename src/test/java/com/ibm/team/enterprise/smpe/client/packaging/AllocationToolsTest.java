package com.ibm.team.enterprise.smpe.client.packaging;

import static org.junit.Assert.assertEquals;

import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.enterprise.systemdefinition.common.packaging.IPackagingDataset;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class AllocationToolsTest {

	/** A data set whose given attributes are those in the map. */
	private static IPackagingDataset dataset(final int dsType, final Map<String, String> a) {
		return new IPackagingDataset() {
			public int getDsType() { return dsType; }
			public String getAdditionalParm() { return a.get("add"); }
			public boolean hasAdditionalParm() { return a.containsKey("add"); }
			public String getBlockSize() { return a.get("blk"); }
			public boolean hasBlockSize() { return a.containsKey("blk"); }
			public String getDataClass() { return a.get("dc"); }
			public boolean hasDataClass() { return a.containsKey("dc"); }
			public String getDirectoryBlocks() { return a.get("dir"); }
			public boolean hasDirectoryBlocks() { return a.containsKey("dir"); }
			public String getExpirationDate() { return a.get("exp"); }
			public boolean hasExpirationDate() { return a.containsKey("exp"); }
			public String getGenericUnit() { return a.get("unit"); }
			public boolean hasGenericUnit() { return a.containsKey("unit"); }
			public String getManagementClass() { return a.get("mc"); }
			public boolean hasManagementClass() { return a.containsKey("mc"); }
			public String getPrimaryQuantity() { return a.get("pri"); }
			public boolean hasPrimaryQuantity() { return a.containsKey("pri"); }
			public String getRecordFormat() { return a.get("recfm"); }
			public boolean hasRecordFormat() { return a.containsKey("recfm"); }
			public String getRecordLength() { return a.get("lrecl"); }
			public boolean hasRecordLength() { return a.containsKey("lrecl"); }
			public String getSecondaryQuantity() { return a.get("sec"); }
			public boolean hasSecondaryQuantity() { return a.containsKey("sec"); }
			public String getSpaceUnits() { return a.get("units"); }
			public boolean hasSpaceUnits() { return a.containsKey("units"); }
			public String getStorageClass() { return a.get("sc"); }
			public boolean hasStorageClass() { return a.containsKey("sc"); }
			public String getVolumeSerial() { return a.get("vol"); }
			public boolean hasVolumeSerial() { return a.containsKey("vol"); }
		};
	}

	@Test
	public void partitionedDataSetAllocation() throws Exception {
		Map<String, String> a = new HashMap<String, String>();
		a.put("blk", "27920");
		a.put("dir", "0");
		a.put("recfm", "FB");
		a.put("lrecl", "80");
		a.put("pri", "10");
		a.put("sec", "5");
		a.put("units", "trks");
		a.put("vol", "VOL001");
		AllocationTools tools = new AllocationTools(new Debugger(AllocationToolsTest.class));
		assertEquals("blksize(27920) dsntype(pds) dsorg(PO) recfm(F,B) lrecl(80) space(10,5) tracks vol(VOL001)",
				tools.createAllocationParameter(dataset(3, a)));
	}

	@Test
	public void sequentialDataSetDcbLeavesOutUnitAndVolume() throws Exception {
		Map<String, String> a = new HashMap<String, String>();
		a.put("recfm", "VB");
		a.put("lrecl", "255");
		a.put("sec", "5");
		a.put("unit", "SYSDA");
		a.put("vol", "VOL001");
		AllocationTools tools = new AllocationTools(new Debugger(AllocationToolsTest.class));
		assertEquals("dsorg(PS) recfm(V,B) lrecl(255)", tools.createAllocationParameterDcb(dataset(1, a)));
	}
}
