/*
 * Ant task that rewrites one file in place with trailing whitespace removed from every line. The
 * whole file is read into memory and each line is trimmed and ended with a newline. Only after the
 * reader is closed is the same file reopened for writing, which truncates it and writes the buffer
 * back.
 */
package com.ibm.team.build.extensions.toolkit.ant.utilities.task;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Mnm;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.build.extensions.toolkit.ant.IDebugAnt;
import com.ibm.team.repository.common.util.NLS;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;

import org.apache.tools.ant.BuildException;

public class StripTrailingBlanksTask extends AbstractExtensionsTask implements IDebugAnt {
	private boolean	verbose;
	private File	file	= null;

	@Override
	public void doExecute() throws BuildException {
		String mnm = (dbg.isOn()) ? new Mnm() {
		}.get() : null;
		if (dbg.isFlow()) {
			Debug.enter(dbg, new String[] { cls, mnm });
		}
		StringBuilder sb = new StringBuilder();
		try {
			// Reading and writing both use the IBM1047 charset, so the text is written back in the
			// encoding it was read in.
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(this.file), "IBM1047")); 
			String line;
			while ((line = br.readLine()) != null) {
				// readLine drops the line terminator and \s+$ removes trailing spaces and tabs, so
				// "ab  \r\n" becomes "ab\n". Every line, including the last, ends with a single
				// \n.
				sb.append(line.replaceFirst("\\s+$", "") + "\n");
			}
			br.close();
			// Opening this stream truncates the file, which is why the whole content is buffered
			// before this point.
			BufferedWriter bw  = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.file), "IBM1047"));
			bw.write(sb.toString());
			bw.close();
		} catch (FileNotFoundException e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_NOT_FOUND, this.file.toString()), e);
		} catch (UnsupportedEncodingException e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_ENCODING, this.file.toString()), e);
		} catch (IOException e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_IOEXCEPTION, this.file.toString()), e);
		} catch (Exception e) {
			throw new BuildException(NLS.bind(Common.COMMON_EXCEPTION_FILE_EXCEPTION, this.file.toString()), e);
		}
		if (dbg.isFlow()) {
			Debug.leave(dbg, new String[] { cls, mnm });
		}
	}

	protected final File getFile() {
		return file;
	}

	public void setFile(File file) {
		this.file = file;
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), this.file.toString() });
		}
	}

	protected final boolean getVerbose() {
		return verbose;
	}

	public void setVerbose(boolean verbose) {
		this.verbose = verbose;
		if (verbose) {
			dbg.setDebugOn(true);
			dbg.setTrace(true);
		}
		if (dbg.isFlow()) {
			Debug.inout(dbg, new String[] { cls, new Mnm() {
			}.get(), Boolean.toString(this.verbose) });
		}
	}
}
