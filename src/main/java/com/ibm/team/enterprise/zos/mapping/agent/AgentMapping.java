package com.ibm.team.enterprise.zos.mapping.agent;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.zos.internal.mapping.nls.Messages;
import com.ibm.team.enterprise.zos.mapping.api.DatasetAllocation;
import com.ibm.team.enterprise.zos.mapping.api.MappingValidation;

import java.util.HashMap;

/**
 * This class contains methods for data set allocation, data set free, and data set element allocation
 *
 */
public class AgentMapping {
	
	// input/output data in agent side
	// data set name info
	private String vDSName;			// final data set name

	// validation object
	private MappingValidation vld;	
	
	public AgentMapping()
	{
		// Each instance has one validator, and getVld returns this same object, so callers share
		// it.
		vld = new MappingValidation();

	}
	
	/**
	 * mapping agent: perform all parameters validation check  
	 * 
	 * @param attribs dataset allocation data
	 * @throws MappingException 
	 */
	public HashMap<String, String> allParamValidation (
			HashMap<String, String> attribs) throws MappingException 
	{
		// Changes attribs in place and returns the same map. Each key is checked only when
		// present, and absent keys are skipped without error.
		String dsName = attribs.get("name.pds");

		if (dsName != null)
		{
			// properties validation
			String temporary = attribs.get("usage.type");
			boolean isTemporary = false;
			if (temporary != null)
			{
				// A usage.type of "2" marks a temporary name. A non-numeric value raises
				// NumberFormatException, not MappingException.
				isTemporary = (Integer.parseInt(temporary) == 2);
			}
			validateDataSetName(dsName, isTemporary);
		}
		
		String unit = attribs.get("space.units");
		if (unit != null)
		{
			validateSpaceUnit(unit);	// space units: cylinder, track, block
		}
		
		
		String dir = attribs.get("directory.blocks");
		if (dir != null)
		{
			validateDirBlock(dir);	// validate directory blocks
		}
		
		String pQty = attribs.get("primary.quantity");
		if (pQty != null)
		{
			validatePrimary(pQty);	// validate primary space quantity
		}
		
		String sQty = attribs.get("secondary.quantity");
		if (sQty != null)
		{
			validateSecondary(sQty);	// validate secondary space quantity
		}
		
		String volume = attribs.get("volume.unit");
		if (volume != null)
		{
			validateOneVolume(volume);	// validate one volume serial
		}
		
		String volumes = attribs.get("allocation.volumes");
		if (volumes != null)
		{
			validateMultiVolumes(volumes);	// validate multiple volume serials
		}

		String generic = attribs.get("generic.unit");
		if (generic != null)
		{
			validateGenericUnit(generic);	// validate generic unit
		}
		
		String blkSize = attribs.get("block.size");
		if (blkSize != null)
		{
			validateBlkSize(blkSize);	// validate block size
		}

		String lrecl = attribs.get("record.length");
		if (lrecl != null)
		{
			validateLrecl(lrecl);	// validate record length
		}

		String recfm = attribs.get("record.format");
		if (recfm != null)
		{
			validateRecfm(recfm);	// validate record format
			
			// Commas are removed only after validation, so the check sees the original text. For
			// example, "F,B" is validated as given and stored as "FB".
			String value = recfm.replaceAll(",", "");
			attribs.put("record.format", value);

		}
				
		String storage = attribs.get("storage.class");
		// An empty string skips the check only for storage, management and data class; the other
		// keys are validated even when empty.
		if (storage != null && (!"".equals(storage)))
		{
			validateStorage(storage);	// validate storage class 
		}

		String mngt = attribs.get("management.class");
		if (mngt != null && (!"".equals(mngt)))
		{
			validateManagement(mngt);	// validate management class 
		}

		String dataCls = attribs.get("data.class");
		if (dataCls != null && (!"".equals(dataCls)))
		{
			validateDataCls(dataCls);	// validate data class 
		}
		
		String type = attribs.get("dataset.nametype");
		if (type != null)
		{
			validateDSType(type);	// validate dataset type
		}
		
		return attribs;
	}

	
	/**
	 * perform data set allocation and generate data set allocation command
	 * 
	 * @param dsdef dataset object, with all allocation data
	 * @param prefix data set prefix
	 * 
	 * @throws MappingException
	 * @return data set allocation command
	 */
	public String pdsMapping (IDataSetDefinition dsdef, String prefix) throws MappingException
	{
		// Defaults to running cross validation; pdsMappingDDName always runs it.
		return pdsMapping(dsdef, prefix, true);
	}
	
	/**
	 * perform data set allocation and generate data set allocation command
	 * 
	 * @param dsdef dataset object, with all allocation data
	 * @param prefix data set prefix
	 * @param performCrossValidation true - also perform cross validation of the allocation data
	 * 
	 * @throws MappingException
	 * @return data set allocation command
	 */
	public String pdsMapping (IDataSetDefinition dsdef, String prefix,
			boolean performCrossValidation)	throws MappingException
	{
		DatasetAllocation dsa = new DatasetAllocation();

		boolean isPrefix = dsdef.isPrefixDSN();

		// get the original data without changing the pds name and
		// do the validation with the shorter width data set name
		HashMap<String, String> datas = dsa.getDataSetDefinition(dsdef);

		// handle prefix
		String folderName = datas.get("name.pds");
		String fullDSName = "";
		// Prefix "USER1" with name "SRC.COBOL" gives "USER1.SRC.COBOL". A null prefix is appended
		// as the text "null".
		if (isPrefix)
		{
			StringBuffer bf = new StringBuffer();
			bf.append(prefix);		// have prefix
			bf.append(".");
			bf.append(folderName);
			fullDSName = bf.toString();
			// adjust the data set name (override with full name)
			datas.put("name.pds", fullDSName);
		}
		else
		{
			fullDSName = folderName;
		}
		
		// The name is saved before validation, so a failed validation still leaves it for
		// getDSName and pdsFree.
		setDSName(fullDSName);	// save the full data set name
		try {
			
			// Validation sees the prefixed name in name.pds, not just the folder part.
			datas = allParamValidation(datas);
			// Cross validation runs only after every single-field check has passed.
			if (performCrossValidation) vld.crossValidation(datas);

		} catch (MappingException me)
		{
			throw me;
		}
		

		String allocCmd = dsa.generateAllocCmd(datas, false);

		String fullCmd = "";
		if (isPrefix)
		{
			// Assumes generateAllocCmd puts the data set name at offset 10 and ends it at the
			// first ")". The text between them is replaced by fullDSName, so if the leading text
			// of the command changes length, the cut lands in the wrong place.
			String part1 = allocCmd.substring(0, 10);
			// If the command holds no ")", indexOf returns -1 and the substring below throws
			// StringIndexOutOfBoundsException.
			int indice = allocCmd.indexOf(")");
			String part2 = allocCmd.substring(indice);
			
			StringBuffer bf = new StringBuffer();
			bf.append(part1);
			bf.append(fullDSName);
			bf.append(part2);
			
			fullCmd = bf.toString();
		}
		else
		{
			fullCmd = allocCmd;
		}
		
		// Upper-casing runs after splicing, so the prefix and name in the result are upper case
		// however they were supplied.
		fullCmd = fullCmd.toUpperCase();
		
		return fullCmd;

	}
	
	
	/**
	 * perform data set allocation and generate data set allocation command with DDNAME
	 * 
	 * @param ddName data set DDNAME
	 * @param dsdef dataset object, with all allocation data
	 * @param prefix data set prefix
	 * @param bNew true - data set is new
	 *             false - data set is old
	 * @throws MappingException
	 * @return data set allocation command
	 */
	public String pdsMappingDDName (String ddName, IDataSetDefinition dsdef, 
			String prefix, boolean bNew) throws MappingException
	{
		DatasetAllocation dsa = new DatasetAllocation();
		
		boolean isPrefix = dsdef.isPrefixDSN();
		
		// validate the DDName
		validateDDName(ddName);
		
		// get the original data without changing the pds name and
		// do the validation with the shorter width data set name
		HashMap<String, String> datas = dsa.getDataSetDefinition(dsdef);

		// handle prefix
		String folderName = datas.get("name.pds");
		String fullDSName = "";
		if (isPrefix)
		{
			StringBuffer bf = new StringBuffer();
			bf.append(prefix);		// have prefix
			bf.append(".");
			bf.append(folderName);
			fullDSName = bf.toString();
			
			// adjust the data set name (override with full name)
			datas.put("name.pds", fullDSName);
		}
		else
		{
			fullDSName = folderName;
		}
		
		setDSName(fullDSName);	// save the full data set name
		try {
			datas = allParamValidation(datas);
			vld.crossValidation(datas);
		} catch (MappingException me)
		{
			throw me;
		}

		String allocCmd = dsa.generateAllocDDNameCmd(ddName, datas, bNew);

		String fullCmd = "";
		if (isPrefix)
		{
			// length of the command text before the data set name
			int ind = ("alloc fi(" + ddName + ") da(").length();
			String part1 = allocCmd.substring(0, ind);
			// Searching from ind skips the ")" that closes fi(...).
			int indice = allocCmd.indexOf(")", ind);	// search from ind onward
			String part2 = allocCmd.substring(indice);
			
			StringBuffer bf = new StringBuffer();
			bf.append(part1);
			bf.append(fullDSName);
			bf.append(part2);
			
			fullCmd = bf.toString();
		}
		else
		{
			fullCmd = allocCmd;
		}

		fullCmd = fullCmd.toUpperCase();
		
		return fullCmd;
		
	}
	
	
	
	/**
	 * perform data set element free and generate data set element free command
	 *
	 * @return data set free command
	 * @throws MappingException
	 */
	public String pdsFree () throws MappingException
	{
		DatasetAllocation dsa = new DatasetAllocation();
		// Frees the name stored by the most recent pdsMapping or pdsMappingDDName call. Before any
		// such call the name is null.
		String freeCmd = dsa.generateFreeCmdFromDef(getDSName());
		
		String fullCmd = freeCmd.toUpperCase();
		return fullCmd;

	}
	
	/**
	 * Get the MappingValidation object itself which was used for the agent mapping class
	 * 
	 * @return the MappingValidation object
	 * 
	 */
	public MappingValidation getVld()
	{
		return vld;
	}
	
	
	/**
	 * save the data set name
	 * 
	 * @param name data set name
	 */
	public void setDSName(String name)
	{
		// An instance holds only one name, and every mapping call overwrites it. pdsFree therefore
		// applies only to the most recent allocation.
		vDSName = name;
	}
	
	/**
	 * retrieve the data set name
	 * 
	 * @return data set name
	 */
	public String getDSName()
	{
		return vDSName;
	}

	
	////////////////// start of VALIDATION functions ///////////////////////
	private String getExceptionMsg(String header, String foot)
	{
		// Produces "header: foot". For example, "A" and "B" give "A: B".
		StringBuffer bf = new StringBuffer();
		bf.append(header);
		bf.append(": ");
		bf.append(foot);
		return bf.toString();
	}


	private void validateDataSetName(String dsName, boolean isTemporary) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidDSName(dsName, isTemporary);
		// Only positive return codes count as errors here, so zero or a negative code passes. The
		// other checks reject any non-zero code.
		if (rc > 0)
		{
			field = Messages.Mapping_invalidDataSetName;
			if (isTemporary)
			{
				// Temporary names take their message from a different set of return codes.
				msg = vld.getTempoDSErrorMessage(rc);
			}
			else
			{
				msg = vld.getNamingErrorMessage(rc);				
			}
			throw new MappingException(getExceptionMsg(field, msg));
		}
		
	}

	private void validateDDName(String ddName) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidDDName(ddName);
		
		if (rc > 0)
		{
			field = Messages.Mapping_invalidDDName;
			msg = vld.getNamingErrorMessage(rc);
			throw new MappingException(getExceptionMsg(field, msg));
		}
		
	}
	
	private void validateDirBlock(String dir) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidDirBlock(dir);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidDirBlock;
			msg = vld.getAtrBlockErrorMessage(rc);
			throw new MappingException(getExceptionMsg(field, msg));
		}
		
	}

	private void validatePrimary(String pQty) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidPrimary(pQty);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidPrimaryQty;
			// This limit string only goes into the message text. The accepted range is decided by
			// isValidPrimary, so the two must be kept in step.
			msg = vld.getAtrQuantErrorMessage(rc, "16777215");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	
	
	private void validateSecondary(String sQty) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidSecondary(sQty);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidSecondaryQty;
			msg = vld.getBoundedAtrErrorMessage(rc, "0",
								"16777215");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	


	private void validateOneVolume(String volume) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidVolumeSerial(volume);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidVolume;
			msg = vld.getAtrClsErrorMessage(rc, "6");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	
	private void validateMultiVolumes(String volumes) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidMultiVolumes(volumes);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidMultiVolumes;
			msg = vld.getMultiVolErrorMessage(rc, "8");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	

	private void validateGenericUnit(String generic) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidGenericUnit(generic);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidGenericUnit;
			msg = vld.getAtrClsErrorMessage(rc, "8");
			throw new MappingException(getExceptionMsg(field, msg));
		}
	}

	private void validateBlkSize(String blkSize) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidBlockSize(blkSize);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidBlockSize;	
			msg = vld.getAtrBlockErrorMessage(rc);
			throw new MappingException(getExceptionMsg(field, msg));
		}
	}

	private void validateLrecl(String lrecl) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidRcdLength(lrecl);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidRcdLength;
			msg = vld.getBoundedAtrErrorMessage(rc, "0", "32760");
			throw new MappingException(getExceptionMsg(field, msg));
		}
	}


	private void validateStorage(String storage) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidStorageClass(storage);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidStorageClass;
			msg = vld.getAtrClsErrorMessage(rc, "8");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}

	private void validateManagement(String mgtCls) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidMngtClass(mgtCls);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidManagementClass;
			msg = vld.getAtrClsErrorMessage(rc, "8");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	


	private void validateDataCls(String dataCls) throws MappingException
	{
		String msg = "";
		String field = "";

		int rc = vld.isValidDataClass(dataCls);
		if (rc != 0)
		{
			field = Messages.Mapping_invalidDataClass;
			msg = vld.getAtrClsErrorMessage(rc, "8");
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}


	private void validateSpaceUnit(String unit) throws MappingException
	{
		String msg = "";
		String field = "";

		boolean result = vld.isValidSpaceUnit(unit);
		if (!result)
		{
			field = Messages.Mapping_invalidSpaceUnit;
			msg = vld.getSpaceValueErrorMessage();
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	
	private void validateRecfm(String recfm) throws MappingException
	{
		String msg = "";
		String field = "";

		boolean result = vld.isValidRcdFormat(recfm);
		if (!result)
		{
			field = Messages.Mapping_invalidRcdFormat;
			msg = vld.getRcdFormatValueErrorMessage();
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}
	
	private void validateDSType(String type) throws MappingException
	{
		String msg = "";
		String field = "";

		boolean result = vld.isValidDSType(type);
		if (!result)
		{
			field = Messages.Mapping_invalidDSNType;
			msg = vld.getDSTypeValueErrorMessage();
			throw new MappingException(getExceptionMsg(field, msg));
		}

	}



	
	
}
