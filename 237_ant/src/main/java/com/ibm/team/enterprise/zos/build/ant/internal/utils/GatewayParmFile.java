/*
 * Turns an InteractiveISPFGateway's translator command and allocation list into the key=value text
 * that the ISPF gateway reads, and writes that text to a new temporary file. The file holds a cmd
 * line, then numbered ddn, dsn, shr and new keys for each allocation, with any instream lines
 * keyed by the DD name. A closing ddn.0 line gives the allocation count. If anything fails, the
 * error goes to the debugger and null is returned.
 */
package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.DebugGroup;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.teamz.build.ant.zos.utils.AllocInfo;
import com.ibm.teamz.build.ant.zos.utils.ISPFGatewayUtil;

import java.io.File;
import java.io.FileOutputStream;

@DebugGroup("gateway")
public class GatewayParmFile {

	private static final String cls = GatewayParmFile.class.getSimpleName();
	
	private static final String PREFIX_ISPFGATEWAYINPUT = "ISPGW"; //$NON-NLS-1$
	private static final String EXTENSION_ISPFGATEWAYINPUT = ".blz"; //$NON-NLS-1$
	
	/**
	 * Generate a ISPF Gateway input parm file in the format expected by the Gateway.
	 * 
	 * @param gw         the ISPFGateway instance
	 * @return           the parm file, or null if it could not be written
	 */
	public static File generateParmFile(InteractiveISPFGateway gw) {
		
		IDebugger dbg = gw.getDbg();
		
		@SuppressWarnings("serial")
		Mnm mnm = new Mnm(){}.enter(dbg, cls);
		File result = null;
		try {
			StringBuffer buffer = new StringBuffer();
			// Allocations are numbered from 1, so i is both the key suffix and, after the loop,
			// the total count.
			int i=0;
			String NEWLINE = "\n"; //$NON-NLS-1$
			
			buffer.append("cmd=" + (gw.getTranslatorCmd() == null ? "" : gw.getTranslatorCmd()) + NEWLINE);  //$NON-NLS-1$ //$NON-NLS-2$
			
			for (AllocInfo allocInfo : gw.getAllocationInfos()) {
				i++;
				String ddn = allocInfo.getDdName();
				String dsn = allocInfo.getDataSetName();
				@SuppressWarnings("deprecation")
				String shr = allocInfo.getShrCommand();
				String noo = allocInfo.getNewCommand();
				
				// A null value is written as an empty value so that every key is still present for
				// the gateway.
				buffer.append("ddn." + i + "=" + (ddn == null ? "" : ddn) + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append("dsn." + i + "=" + (dsn == null ? "" : dsn) + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append("shr." + i + "=" + (shr == null ? "" : shr) + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
				buffer.append("new." + i + "=" + (noo == null ? "" : noo) + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
				
				String[] instreamData = allocInfo.getInstreamData();
				
				if (instreamData != null) {
					// Instream lines use the DD name as their key prefix. For example, DD SYSIN
					// with two lines gives SYSIN.1, SYSIN.2 and then SYSIN.0=2.
					String dd = ddn;
					int j = 0;
					for (String inline : instreamData) {
						j++;
						// The length is checked before quotes are doubled. The thrown exception is
						// caught below, so one long line makes the whole call return null.
						if (inline.length() > ISPFGatewayUtil.INSTREAM_CHAR_LIMIT) {
							throw new IllegalArgumentException("Instream data line longer than 80 characters"); //$NON-NLS-1$
						}
						// single quotes are doubled
						inline = inline.replace("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
						buffer.append(dd + "." + j + "=" + inline + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
					}
					buffer.append(dd + "." + 0 + "=" + j + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			
			// The count goes last under index 0. With no allocations the file holds only the cmd
			// line and ddn.0=0.
			buffer.append("ddn." + 0 + "=" + i + NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			String allocStatements = buffer.toString();
			mnm.inter(allocStatements);
			
			// A null directory puts the file in the default temporary directory. The prefix and
			// suffix set its name pattern.
			result = File.createTempFile(PREFIX_ISPFGATEWAYINPUT, EXTENSION_ISPFGATEWAYINPUT, null);
			FileOutputStream fos = new FileOutputStream(result);
			// getBytes uses the platform default charset.
			fos.write(allocStatements.getBytes());
			fos.flush();
			fos.close();
		} catch (Exception e) {
			if (dbg.isError()) Debug.error(dbg, e, "error trying to write parm file"); //$NON-NLS-1$
		}
		
		// Runs after both success and a caught exception, because the catch does not rethrow.
		mnm.leave();
		return result;
	}
}
