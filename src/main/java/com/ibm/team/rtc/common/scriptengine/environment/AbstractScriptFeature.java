package com.ibm.team.rtc.common.scriptengine.environment;

import com.ibm.team.rtc.common.scriptengine.IScriptEnvironment;
import com.ibm.team.rtc.common.scriptengine.ScriptEnvironmentSetupException;
import com.ibm.team.rtc.common.scriptengine.internal.ScriptEnginePlugin;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;

import org.eclipse.osgi.util.NLS;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.mozilla.javascript.Scriptable;

/**
 * An abstract script feature provides functions for 
 * evaluation and compilation.
 */
public abstract class AbstractScriptFeature implements IScriptEnvironmentFeature {
	/**
	 * The cached compiled script; it is read and written only while holding the lock on this.
	 */
	private Script fPrecompiledScript;

	public void define(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) throws ScriptEnvironmentSetupException {
		evalScript(cx, scope, scriptEnvironment);
	}
	
	public Object evalScript(Context cx, Scriptable scope, IScriptEnvironment scriptEnvironment) {
		final Script script;
		// Compilation happens under the lock so concurrent callers share one compile. Execution
		// happens outside the lock on the local copy.
		synchronized (this) {
			try {
				// isOudated is checked first, so an IOException from it skips compilation and is
				// handled below.
				if (isOudated() || fPrecompiledScript == null) {
					if (ScriptEnginePlugin.TRACE_SCRIPT_COMPILATION) {
						ScriptEnginePlugin.trace("AbstractScriptFeature: compile: %s", getSourceName()); //$NON-NLS-1$
					}
					final Reader inputReader = getInputReader();
					try {
						// Compiled with a null security domain, reporting errors from
						// getLineNumber() onward.
						fPrecompiledScript = cx.compileReader(inputReader, getSourceName(), getLineNumber(), null);
					} finally {
						if (inputReader != null) {
							inputReader.close();
						}
					}
				}
				script = fPrecompiledScript;
			} catch (IOException e) {
				ScriptEnginePlugin.log(NLS.bind("Unable to load file {0}", getSourceName()), e); //$NON-NLS-1$
				return null;
			}
		}

		if (script != null) {
			if (ScriptEnginePlugin.TRACE_SCRIPT_EXECUTION) {
				ScriptEnginePlugin.trace("AbstractScriptFeature: eval: %s", getSourceName()); //$NON-NLS-1$
			}

			try {
				return script.exec(cx, scope);
			} catch (RuntimeException e) {
				ScriptEnginePlugin.log(NLS.bind("Error executing script {0}", getSourceName()), e); //$NON-NLS-1$
				throw e;
			}
		} else {
			return null;
		}
	}

	/**
	 * This method may be implemented by subclasses to return the original source name for this script. It is used
	 * for error reporting only. For some subclasses it might be useful to provide
	 * somedetailed information here in order to identify the script that caused the error.  
	 * @return Should return a non empty string.
	 */
	public abstract String getSourceName();
	
	/**
	 * Determines the line number to start reporting from.
	 * @return a postitive value.
	 */
	public abstract int getLineNumber();
	
	/**
	 * Get the source used to create the script.
	 * @return A non <b>null</b> String.
	 * @throws IOException If the source cannot be read.
	 */
	public String getSource() throws IOException {
		// The text passes through UTF-8 bytes and comes back as the characters that were read. The
		// reader is closed even on failure.
		BufferedReader reader = null;
		try {
			reader= new BufferedReader(getInputReader());
			
			final ByteArrayOutputStream output= new ByteArrayOutputStream();
			OutputStreamWriter writer= new OutputStreamWriter(output, "UTF-8"); //$NON-NLS-1$
			int ch= reader.read();
			while (ch != -1) {
				writer.write(ch);
				ch= reader.read();
			}
			writer.flush();
			writer.close();
			
			return new String(output.toByteArray(), "UTF-8"); //$NON-NLS-1$
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}
	
	/**
	 * Returns <b>true</b> it the script source is outdated and
	 * hence needs to recompile. The default implementation just returns
	 * the value of {@link ScriptEnginePlugin#ALWAYS_RECOMPILE_SCRIPTS}
	 * @return <b>true</b> if the this script needs to be compiled.
	 * @throws IOException If an IO exception occurend.
	 */
	protected boolean isOudated() throws IOException {
		return ScriptEnginePlugin.ALWAYS_RECOMPILE_SCRIPTS;
	}
	
	/**
	 * Get a reader opened on the input resource. The caller is 
	 * responsible for closing the reader.
	 * @return A non <b>null</b> reader opened on the input resource.
	 * @throws IOException if the resource could not be accessed.
	 */
	protected abstract Reader getInputReader() throws IOException;
		
	/**
	 * A null encoding means UTF-8. The input stream is always closed, including when decoding
	 * fails.
	 */
	protected static String createStringFromInputStream(InputStream input, String contentEncoding) throws IOException {
		try {
			if (contentEncoding == null) {
				contentEncoding = "UTF-8"; //$NON-NLS-1$
			}
			final BufferedReader reader= new BufferedReader(new InputStreamReader(input, contentEncoding));
			final ByteArrayOutputStream output= new ByteArrayOutputStream();
			OutputStreamWriter writer= new OutputStreamWriter(output, "UTF-8"); //$NON-NLS-1$
			int ch= reader.read();
			while (ch != -1) {
				writer.write(ch);
				ch= reader.read();
			}
			writer.flush();
			writer.close();
			
			return new String(output.toByteArray(), "UTF-8"); //$NON-NLS-1$
		} finally {
			if (input != null) {
				input.close();
			}
		}
	}
	
}
