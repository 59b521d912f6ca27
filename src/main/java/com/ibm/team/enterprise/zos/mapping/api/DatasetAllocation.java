/*
 * Builds allocation and free command strings for datasets from an IDataSetDefinition.
 * getDataSetDefinition copies the definition's non-empty attributes into the instance's one map,
 * keyed by MappingConstants, and adds a dataset type name and the usage type.
 * generateAllocCmdFromDef then passes that map to the permanent builder (generateAllocCmd) or the
 * temporary builder, chosen by usage type. Each builder only reads the map and appends one keyword
 * clause per present attribute in a fixed order. The map is created once per instance and never
 * cleared, so keys written for an earlier definition stay until a later definition overwrites
 * them.
 */
package com.ibm.team.enterprise.zos.mapping.api;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;

import java.util.HashMap;

public class DatasetAllocation {
	// Placeholder that the Ant script has to replace.
	private final static String MOD = " ModmustBeReplacedByAnt";
	/**
	 * Single attribute map shared by every call on this instance; getDataSetDefinition fills it
	 * and returns this same object rather than a new map.
	 */
	private HashMap<String, String> datas;

	public DatasetAllocation() {
		datas = new HashMap<String, String>();
	}

	/**
	 * Copies each string attribute only when it is non-null and non-empty, so the builders can
	 * treat a missing key as an absent attribute; the type and usage entries are written on every
	 * call.
	 */
	public HashMap<String, String> getDataSetDefinition(IDataSetDefinition dsdef) {


		String dsName = dsdef.getDsName();
		if ((dsName != null) && (!("".equals(dsName))))
			datas.put(MappingConstants.PDS_NAME_KEY, dsName);

		String storage = dsdef.getStorageClass();
		if ((storage != null) && (!("".equals(storage))))
			datas.put(MappingConstants.STORAGE_CLASS_KEY, storage);

		String mngt = dsdef.getManagementClass();
		if ((mngt != null) && (!("".equals(mngt))))
			datas.put(MappingConstants.MANAGEMENT_CLASS_KEY, mngt);

		String dataCls = dsdef.getDataClass();
		if ((dataCls != null) && (!("".equals(dataCls))))
			datas.put(MappingConstants.DATA_CLASS_KEY, dataCls);

		String volume = dsdef.getVolumeSerial();
		if ((volume != null) && (!("".equals(volume))))
			datas.put(MappingConstants.VOLUME_UNIT_KEY, volume);

		String generic = dsdef.getGenericUnit();
		if ((generic != null) && (!("".equals(generic))))
			datas.put(MappingConstants.GENERIC_UNIT_KEY, generic);

		String unit = dsdef.getSpaceUnits();
		if ((unit != null) && (!("".equals(unit))))
			datas.put(MappingConstants.SPACE_UNITS_KEY, unit);

		String pQty = dsdef.getPrimaryQuantity();
		if ((pQty != null) && (!("".equals(pQty))))
			datas.put(MappingConstants.PRIMARY_QUANTITY_KEY, pQty);

		String sQty = dsdef.getSecondaryQuantity();
		if ((sQty != null) && (!("".equals(sQty))))
			datas.put(MappingConstants.SECONDARY_QUANTITY_KEY, sQty);

		String dirb = dsdef.getDirectoryBlocks();
		if ((dirb != null) && (!("".equals(dirb))))
			datas.put(MappingConstants.DIRECTORY_BLOCKS_KEY, dirb);

		String recfm = dsdef.getRecordFormat();
		if ((recfm != null) && (!("".equals(recfm))))
			datas.put(MappingConstants.RECORD_FORMAT_KEY, recfm);

		String lrecl = dsdef.getRecordLength();
		if ((lrecl != null) && (!("".equals(lrecl))))
			datas.put(MappingConstants.RECORD_LENGTH_KEY, lrecl);

		String blksize = dsdef.getBlockSize();
		if ((blksize != null) && (!("".equals(blksize))))
			datas.put(MappingConstants.BLOCK_SIZE_KEY, blksize);

		// Unlike the other attributes, an empty additional parameter is still stored, and the
		// builders then append it followed by a blank.
		String additionalParm = dsdef.getAdditionalParm();
		if (additionalParm != null) {
			datas.put(MappingConstants.ADD_PARM_KEY, additionalParm);
		}

		String volumes = dsdef.getAllocationMultipleVolumes();
		if ((volumes != null) && (!("".equals(volumes)))) {
			datas.put(MappingConstants.ALLOCATION_VOLUMES_KEY, volumes);
		}

		// Maps the numeric dataset type to a MappingConstants name: 0 is library, 1 sequential, 2
		// VSAM, 3 PDS; any other value, such as 7, keeps DATASET_NAMETYPE_UNDEFINED.
		int type = dsdef.getDsType();

		String dsnType = MappingConstants.DATASET_NAMETYPE_UNDEFINED;

		if (type == 0) {
			dsnType = MappingConstants.DATASET_NAMETYPE_LIBRARY;
		}

		if (type == 1) {
			dsnType = MappingConstants.DATASET_NAMETYPE_SEQ;
		}

		if (type == 2) {
			dsnType = MappingConstants.DATASET_NAMETYPE_VSAM;
		}

		if (type == 3) {
			dsnType = MappingConstants.DATASET_NAMETYPE_PDS;
		}

		datas.put(MappingConstants.DATASET_NAMETYPE_KEY, dsnType);

		// The usage type is stored as its decimal text, so usage 2 becomes the string "2".
		String usageType = String.valueOf(dsdef.getUsageType());
		datas.put(MappingConstants.USAGE_TYPE_KEY, usageType);
		return datas;

	}

	/**
	 * Same as the two-argument form with isMod false, so the command ends with the new-allocation
	 * keywords.
	 */
	public String generateAllocCmdFromDef(IDataSetDefinition dsdef) {
		return generateAllocCmdFromDef(dsdef, false);
	}

	/**
	 * Fills the shared map from dsdef first; both builders below read that filled map.
	 */
	public String generateAllocCmdFromDef(IDataSetDefinition dsdef, boolean isMod) {
		HashMap<String, String> attributes = getDataSetDefinition(dsdef);

		// Usage 1 selects the permanent command and usage 2 the temporary one; any other value
		// returns EMPTY_STRING without building a command.
		int usage = dsdef.getUsageType();
		String cmd = MappingConstants.EMPTY_STRING;

		// permanent
		if (usage == 1) {
			cmd = generateAllocCmd(datas, isMod);
		}

		// Temporary
		if (usage == 2) {
			cmd = generateTemporaryAllocCmd(attributes, isMod);
		}

		return cmd;

	}

	/**
	 * Same as the two-argument form with isMod false, ending the command with "new catalog".
	 */
	public String generateAllocCmd(HashMap<String, String> attribs) {
		return generateAllocCmd(attribs, false);
	}
	/**
	 * Emits "alloc dsn(name)" followed by space, volume, block, record, organisation, class and
	 * type clauses in that order, each only when its key is present and not blank or NUM_ZERO,
	 * then the additional parameter and the disposition.
	 */
	public String generateAllocCmd(HashMap<String, String> attribs, boolean isMod) {
		String cmd = MappingConstants.EMPTY_STRING;
		StringBuffer bfCmd = new StringBuffer();
		String dsName = attribs.get(MappingConstants.PDS_NAME_KEY);
		bfCmd.append("alloc dsn(");
		bfCmd.append(dsName);
		bfCmd.append(") ");

		// Only the cylinder and track constants produce a keyword; any other unit value, or none,
		// leaves the space unit unstated.
		String unit = attribs.get(MappingConstants.SPACE_UNITS_KEY);
		if (MappingConstants.SPACE_UNITS_CYLINDERS.equals(unit)) {
			bfCmd.append("cyl ");
		} else if (MappingConstants.SPACE_UNITS_TRACKS.equals(unit)) {
			bfCmd.append("tracks ");
		} // NO BLOCKS

		// A directory-block count equal to NUM_ZERO is left out, so only a nonzero count produces
		// a dir clause.
		String dirb = attribs.get(MappingConstants.DIRECTORY_BLOCKS_KEY);
		if ((dirb != null) && (!(MappingConstants.NUM_ZERO.equals(dirb)))) {
			bfCmd.append("dir(");
			bfCmd.append(dirb);
			bfCmd.append(") ");
		}

		// The primary quantity is appended without a presence check, and the secondary quantity,
		// when added, goes inside the same space parentheses.
		String pQty = attribs.get(MappingConstants.PRIMARY_QUANTITY_KEY);
		bfCmd.append("space(");
		bfCmd.append(pQty);

		String sQty = attribs.get(MappingConstants.SECONDARY_QUANTITY_KEY);
		if ((sQty != null) && (!(MappingConstants.NUM_ZERO.endsWith(sQty)))) {
			bfCmd.append(MappingConstants.COMMA);
			bfCmd.append(sQty);
		}

		bfCmd.append(") ");

		String volume = attribs.get(MappingConstants.VOLUME_UNIT_KEY);
		if ((volume != null) && (!("".equals(volume)))) {
			bfCmd.append("vol(");
			bfCmd.append(volume);
			bfCmd.append(") ");
		}

		// The volume list is split on MappingConstants.COMMA and rejoined with it; String.split
		// drops trailing empty pieces, so a list ending in a separator loses that separator.
		String volumes = attribs.get(MappingConstants.ALLOCATION_VOLUMES_KEY);
		if ((volumes != null) && (!("".equals(volumes)))) {
			String[] vols = volumes.split(MappingConstants.COMMA);
			bfCmd.append("vol(");
			for (int i = 0; i < vols.length; i++) {
				bfCmd.append(vols[i]);
				if (i < vols.length - 1) {
					bfCmd.append(MappingConstants.COMMA);
				}
			}
			bfCmd.append(") ");
		}

		String blkSize = attribs.get(MappingConstants.BLOCK_SIZE_KEY);
		if ((blkSize != null) && (!(MappingConstants.NUM_ZERO.equals(blkSize)))) {
			bfCmd.append("blksize(");
			bfCmd.append(blkSize);
			bfCmd.append(") ");
		}

		String lrecl = attribs.get(MappingConstants.RECORD_LENGTH_KEY);
		if ((lrecl != null) && (!(MappingConstants.NUM_ZERO.equals(lrecl)))) {
			bfCmd.append("lrecl(");
			bfCmd.append(lrecl);
			bfCmd.append(") ");
		}

		// Both the library and the PDS type names give a partitioned organisation (PO); every
		// other type, including undefined, gives sequential (PS).
		String type = attribs.get(MappingConstants.DATASET_NAMETYPE_KEY);

		if (!"".equals(type)
				&& ((MappingConstants.DATASET_NAMETYPE_LIBRARY.equals(type)) || (MappingConstants.DATASET_NAMETYPE_PDS.equals(type)))) {
			bfCmd.append("dsorg(PO) ");
		} else {
			bfCmd.append("dsorg(PS) ");
		}

		// The record format's characters are written one by one with COMMA between them, so a
		// two-letter format yields two separated letters inside recfm().
		String recfm = attribs.get(MappingConstants.RECORD_FORMAT_KEY);
		if ((recfm != null) && (!("".equals(recfm)))) {
			int length = recfm.length();
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < length; i++) {
				char ch = recfm.charAt(i);
				bf.append(ch);
				if (i < length - 1)
					bf.append(MappingConstants.COMMA);
			}

			bfCmd.append("recfm(");
			bfCmd.append(bf.toString());
			bfCmd.append(") ");
		}

		String storage = attribs.get(MappingConstants.STORAGE_CLASS_KEY);
		if ((storage != null) && (!("".equals(storage)))) {
			bfCmd.append("storclas(");
			bfCmd.append(storage);
			bfCmd.append(") ");
		}

		String mngt = attribs.get(MappingConstants.MANAGEMENT_CLASS_KEY);
		if ((mngt != null) && (!("".equals(mngt)))) {
			bfCmd.append("mgmtclas(");
			bfCmd.append(mngt);
			bfCmd.append(") ");
		}

		String dataCls = attribs.get(MappingConstants.DATA_CLASS_KEY);
		if ((dataCls != null) && (!("".equals(dataCls)))) {
			bfCmd.append("dataclas(");
			bfCmd.append(dataCls);
			bfCmd.append(") ");
		}

		// Only the library type adds a dsntype clause, which repeats the stored type name itself.
		if (MappingConstants.DATASET_NAMETYPE_LIBRARY.equals(type)) {
			bfCmd.append("dsntype(");
			bfCmd.append(type);
			bfCmd.append(") ");
		}

		String additionalparm = attribs.get(MappingConstants.ADD_PARM_KEY);
		if (additionalparm != null) {
			bfCmd.append(additionalparm);
			bfCmd.append(" ");
		}
		// With isMod the MOD placeholder is appended in place of "new catalog"; the placeholder
		// text is meant to be replaced before the command runs.
		if (isMod)
			bfCmd.append(MOD);
		else
			bfCmd.append("new catalog");
		cmd = bfCmd.toString();
		
		return cmd;
	}

	/**
	 * Builds an allocation that binds a file name to the dataset as "alloc fi(dd) da(name)"; with
	 * bNew false only "shr" follows, so an existing dataset is shared and no attributes are read.
	 */
	public String generateAllocDDNameCmd(String ddName, HashMap<String, String> attribs, boolean bNew) {
		String cmd = MappingConstants.EMPTY_STRING;
		StringBuffer bfCmd = new StringBuffer();
		String dsName = attribs.get(MappingConstants.PDS_NAME_KEY);
		String allocTxt = "alloc fi(" + ddName + ") da(";
		bfCmd.append(allocTxt);
		bfCmd.append(dsName);
		bfCmd.append(") ");

		// For a new dataset the clauses mirror generateAllocCmd, plus a unit clause from the
		// generic unit, and the command always ends with "new catalog" because there is no MOD
		// option here.
		if (bNew) {
			String unit = attribs.get(MappingConstants.SPACE_UNITS_KEY);
			if (MappingConstants.SPACE_UNITS_CYLINDERS.equals(unit)) {
				bfCmd.append("cyl ");
			} else if (MappingConstants.SPACE_UNITS_TRACKS.equals(unit)) {
				bfCmd.append("tracks ");
			} // NO BLOCKS

			String dirb = attribs.get(MappingConstants.DIRECTORY_BLOCKS_KEY);
			if ((dirb != null) && (!("0".equals(dirb)))) {
				bfCmd.append("dir(");
				bfCmd.append(dirb);
				bfCmd.append(") ");
			}

			String pQty = attribs.get(MappingConstants.PRIMARY_QUANTITY_KEY);
			bfCmd.append("space(");
			bfCmd.append(pQty);

			String sQty = attribs.get(MappingConstants.SECONDARY_QUANTITY_KEY);
			if ((sQty != null) && (!("0".endsWith(sQty)))) {
				bfCmd.append(",");
				bfCmd.append(sQty);
			}
			bfCmd.append(") ");

			String volume = attribs.get(MappingConstants.VOLUME_UNIT_KEY);
			if ((volume != null) && (!("".equals(volume)))) {
				bfCmd.append("vol(");
				bfCmd.append(volume);
				bfCmd.append(") ");
			}

			String volumes = attribs.get(MappingConstants.ALLOCATION_VOLUMES_KEY);
			if ((volumes != null) && (!("".equals(volumes)))) {
				String[] vols = volumes.split(MappingConstants.COMMA);
				bfCmd.append("vol(");
				for (int i = 0; i < vols.length; i++) {
					bfCmd.append(vols[i]);
					if (i < vols.length - 1)
						bfCmd.append(MappingConstants.COMMA);
				}
				bfCmd.append(") ");
			}

			String generic = attribs.get(MappingConstants.GENERIC_UNIT_KEY);
			if ((generic != null) && (!("".equals(generic)))) {
				bfCmd.append("unit(");
				bfCmd.append(generic);
				bfCmd.append(") ");
			}

			String blkSize = attribs.get(MappingConstants.BLOCK_SIZE_KEY);
			if ((blkSize != null) && (!(MappingConstants.NUM_ZERO.equals(blkSize)))) {
				bfCmd.append("blksize(");
				bfCmd.append(blkSize);
				bfCmd.append(") ");
			}

			String lrecl = attribs.get(MappingConstants.RECORD_LENGTH_KEY);
			if ((lrecl != null) && (!(MappingConstants.NUM_ZERO.equals(lrecl)))) {
				bfCmd.append("lrecl(");
				bfCmd.append(lrecl);
				bfCmd.append(") ");
			}

			// Here only the library type gives PO; a PDS type falls to PS, unlike in
			// generateAllocCmd.
			String type = attribs.get(MappingConstants.DATASET_NAMETYPE_KEY);

			if (!"".equals(type)
					&& (MappingConstants.DATASET_NAMETYPE_LIBRARY.equals(type))) {
				bfCmd.append("dsorg(PO) ");
			} else {
				bfCmd.append("dsorg(PS) ");
			}

			// Example: a record format "FB" is written as "recfm(F,B) " because this copy uses a
			// literal comma between characters.
			String recfm = attribs.get(MappingConstants.RECORD_FORMAT_KEY);
			if ((recfm != null) && (!("".equals(recfm)))) {
				int length = recfm.length();
				StringBuffer bf = new StringBuffer();
				for (int i = 0; i < length; i++) {
					char ch = recfm.charAt(i);
					bf.append(ch);
					if (i < length - 1)
						bf.append(",");
				}

				bfCmd.append("recfm(");
				bfCmd.append(bf.toString());
				bfCmd.append(") ");
			}

			String storage = attribs.get(MappingConstants.STORAGE_CLASS_KEY);
			if ((storage != null) && (!("".equals(storage)))) {
				bfCmd.append("storclas(");
				bfCmd.append(storage);
				bfCmd.append(") ");
			}

			String mngt = attribs.get(MappingConstants.MANAGEMENT_CLASS_KEY);
			if ((mngt != null) && (!("".equals(mngt)))) {
				bfCmd.append("mgmtclas(");
				bfCmd.append(mngt);
				bfCmd.append(") ");
			}

			String dataCls = attribs.get(MappingConstants.DATA_CLASS_KEY);
			if ((dataCls != null) && (!("".equals(dataCls)))) {
				bfCmd.append("dataclas(");
				bfCmd.append(dataCls);
				bfCmd.append(") ");
			}

			if (MappingConstants.DATASET_NAMETYPE_LIBRARY.equals(type)) {
				bfCmd.append("dsntype(");
				bfCmd.append(type);
				bfCmd.append(") ");
			}

			String additionalparm = attribs.get(MappingConstants.ADD_PARM_KEY);
			if (additionalparm != null) {
				bfCmd.append(additionalparm);
				bfCmd.append(" ");
			}

			bfCmd.append("new catalog");
			cmd = bfCmd.toString();
			
		} else {
			// Shared allocation of an existing dataset; any attributes in the map are ignored.
			bfCmd.append("shr");
			cmd = bfCmd.toString();
		}

		
		return cmd;
	}
	/**
	 * Builds the attribute part of a temporary allocation: there is no leading alloc keyword and
	 * no dsorg, class or dsntype clauses, and it ends with "new" or the MOD placeholder, never
	 * catalog.
	 */
	public String generateTemporaryAllocCmd(HashMap<String, String> attribs, boolean isMod){
		String cmd = MappingConstants.EMPTY_STRING;
		StringBuffer bfCmd = new StringBuffer();
		// The da clause is written only when a name is present, so a temporary dataset may be left
		// unnamed.
		String name = attribs.get(MappingConstants.PDS_NAME_KEY);
		if (name != null) {
			bfCmd.append("da(");
			bfCmd.append(name);
			bfCmd.append(") ");
		}

		String unit = attribs.get(MappingConstants.SPACE_UNITS_KEY);
		if (MappingConstants.SPACE_UNITS_CYLINDERS.equals(unit)) {
			bfCmd.append("cyl ");
		} else if (MappingConstants.SPACE_UNITS_TRACKS.equals(unit)) {
			bfCmd.append("tracks ");
		} // NO BLOCKS

		String dirb = attribs.get(MappingConstants.DIRECTORY_BLOCKS_KEY);
		if ((dirb != null) && (!(MappingConstants.NUM_ZERO.equals(dirb)))) {
			bfCmd.append("dir(");
			bfCmd.append(dirb);
			bfCmd.append(") ");
		}

		String pQty = attribs.get(MappingConstants.PRIMARY_QUANTITY_KEY);
		bfCmd.append("space(");
		bfCmd.append(pQty);

		String sQty = attribs.get(MappingConstants.SECONDARY_QUANTITY_KEY);
		if ((sQty != null) && (!(MappingConstants.NUM_ZERO.equals(sQty)))) {
			bfCmd.append(MappingConstants.COMMA);
			bfCmd.append(sQty);
		}
		bfCmd.append(") ");

		String volume = attribs.get(MappingConstants.VOLUME_UNIT_KEY);
		if ((volume != null) && (!("".equals(volume)))) {
			bfCmd.append("vol(");
			bfCmd.append(volume);
			bfCmd.append(") ");
		}

		// The generic unit may carry a maximum volume count after the first COMMA character; the
		// part before it becomes unit() and the trimmed rest becomes maxvol().
		String generic = attribs.get(MappingConstants.GENERIC_UNIT_KEY);
		if ((generic != null) && (!("".equals(generic)))) {
			String maxVolValue = MappingConstants.EMPTY_STRING;
			String unitValue   = MappingConstants.EMPTY_STRING;

			// Example, with a comma as COMMA's first character: "SYSDA, 5" gives unitValue "SYSDA"
			// and maxVolValue "5"; with no separator the whole value is the unit and maxVolValue
			// stays EMPTY_STRING.
			int commaIndex = generic.indexOf(MappingConstants.COMMA.charAt(0));
			if (commaIndex != -1) {
				unitValue = generic.substring(0, commaIndex);
				maxVolValue = generic.substring(commaIndex + 1,
						generic.length()).trim();
			} else {
				unitValue = generic;
			}

			bfCmd.append("unit(");
			bfCmd.append(unitValue);
			bfCmd.append(MappingConstants.END_BRACKET + MappingConstants.BLANK);

			// maxvol is written only when text followed the separator.
			if (!maxVolValue.equalsIgnoreCase(MappingConstants.EMPTY_STRING)) {
				bfCmd.append("maxvol(");
				bfCmd.append(maxVolValue);
				bfCmd.append(MappingConstants.END_BRACKET + MappingConstants.BLANK);
			}

		}

		String blkSize = attribs.get(MappingConstants.BLOCK_SIZE_KEY);
		if ((blkSize != null) && (!(MappingConstants.NUM_ZERO.equals(blkSize)))) {
			bfCmd.append("blksize(");
			bfCmd.append(blkSize);
			bfCmd.append(MappingConstants.END_BRACKET + MappingConstants.BLANK);
		}

		String lrecl = attribs.get(MappingConstants.RECORD_LENGTH_KEY);
		if ((lrecl != null) && (!(MappingConstants.NUM_ZERO.equals(lrecl)))) {
			bfCmd.append("lrecl(");
			bfCmd.append(lrecl);
			bfCmd.append(MappingConstants.END_BRACKET + MappingConstants.BLANK);
		}

		String recfm = attribs.get(MappingConstants.RECORD_FORMAT_KEY);
		if ((recfm != null) && (!("".equals(recfm)))) {
			int length = recfm.length();
			StringBuffer bf = new StringBuffer();
			for (int i = 0; i < length; i++) {
				char ch = recfm.charAt(i);
				bf.append(ch);
				if (i < length - 1)
					bf.append(MappingConstants.COMMA);
			}
			bfCmd.append("recfm(");
			bfCmd.append(bf.toString());
			bfCmd.append(") ");
		}

		String additionalparm = attribs.get(MappingConstants.ADD_PARM_KEY);
		if (additionalparm != null) {
			bfCmd.append(additionalparm);
			bfCmd.append(" ");
		}

		// Temporary datasets end with plain "new" since they are not cataloged.
		if (isMod)
			bfCmd.append(MOD);
		else
			bfCmd.append("new");
		cmd = bfCmd.toString();
		
		return cmd;
		
	}
	/**
	 * Wraps the given dataset name as "free dsn(name)"; the name is used as given, with no check.
	 */
	public String generateFreeCmdFromDef(String dsname) {
		String cmd = MappingConstants.EMPTY_STRING;

		StringBuffer bfCmd = new StringBuffer();
		bfCmd.append("free dsn(");
		bfCmd.append(dsname);
		bfCmd.append(")");

		cmd = bfCmd.toString();
		
		return cmd;

	}

	/**
	 * Wraps the given file name as "free fi(name)", the release counterpart to
	 * generateAllocDDNameCmd.
	 */
	public String generateFreeDDNameCmdFromDef(String ddname) {
		String cmd = MappingConstants.EMPTY_STRING;

		StringBuffer bfCmd = new StringBuffer();
		bfCmd.append("free fi(");
		bfCmd.append(ddname);
		bfCmd.append(")");

		cmd = bfCmd.toString();
		
		return cmd;

	}

}
