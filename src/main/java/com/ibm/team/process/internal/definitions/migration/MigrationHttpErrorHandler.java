package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.eclipse.osgi.util.NLS;

/**
 * Implementation of IMigrationErrorHandler that writes warnings to HTTP warning headers and sends errors
 * as HTTP errors.
 * 
 * For logging, the object can be initialized with a file, warningFile.  To append new warnings without erasing the old ones,
 * each warning calls for the file to be read in, the old contents to be deleted and string output to be added to the end.
 * 
 * The warningFile contains HTML list formatting.
 */
public class MigrationHttpErrorHandler implements IMigrationErrorHandler {

	/** Maximum number of warnings to print */
	private static final int MAX_WARNING_HEADERS = 25;
	
	/** 
	 * Message to print if no warnings were encountered.  This is added to the 
	 * warningFile so it must be exactly how it appears in the file.
	 */
	private static final String NO_ERRORS_WARNINGS = "Migration completed without errors. ";
	private static final String TOO_MANY_WARNINGS = "More warnings were encountered, but were not printed due to space constraints. ";
	
	/** Prefix for warnings */
	private static final String WARNING_PREFIX = "WARNING: ";
	
	/** The first tag to use in outputting warnings and errors to the warningFile */
	private static final String OL_TAG = "<ol>";
	private static final String LI_CLOSE_TAG = "</li>";
	private static final String LI_TAG = "<li>";
	
	/** The last tag to use in outputting warnings and errors to the warningFile */
	private static final String OL_CLOSE_TAG = "</ol>";
	
	/** Prefix for error message */
	private static final String ERROR_PREFIX = "ERROR: ";
	
	/** Response to write warning headers to */
	private HttpServletResponse fHttpResponse;
	
	/** File to write logging information to */
	private File fWarningFile;
	
	/** Warning counter to keep track of the number of warnings that have occured during the migration. */
	private int fWarningCount;
	
	/**
	 * Creates a new MigrationHttpErrorHandler without a warning file.
	 * @param response
	 */
	public MigrationHttpErrorHandler(HttpServletResponse response) {
		this(response, null);
	}
	
	/**
	 * Creates a new MigrationHttpErrorHandler
	 * @param response
	 * @param warningFile
	 */
	public MigrationHttpErrorHandler(HttpServletResponse response, File warningFile) {
		fHttpResponse = response;
		fWarningCount = 0;
		fWarningFile = warningFile;
		// Set the warning log file to say that no errors happened
		if (fWarningFile != null) {
			try {
				// Appends, so anything already in the file stays ahead of this message. Write
				// errors are ignored here.
				appendToWarningFile(NO_ERRORS_WARNINGS, true);
			} catch (IOException e) {
				
			}
		}
	}
	
	@Override
	public void throwException(String errorMessage) throws TeamRepositoryException {
		if (errorMessage != null && errorMessage.length() > 0) {
			errorMessage = NLS.bind("Error migrating template: {0}", errorMessage);
		} else {
			errorMessage = "An error occurred while migrating template.";
		}
		try {
			// Append the error to the warningFile, if it was defined
			if (fWarningFile != null) {
				// Removes the placeholder so the file no longer reports success.
				eraseFromWarningFile(NO_ERRORS_WARNINGS);
				// Deal with the case when there were already warnings or just an error
				// from someone else
				if (fWarningCount > 0) {
					// A list is already open only when warnings were written; its closing tag is
					// moved so it follows the new entry.
					eraseFromWarningFile(OL_CLOSE_TAG);
				} else {
					appendToWarningFile(OL_TAG, true);
				}
				// Ends with "</ol>", so the list is closed again after every write.
				appendToWarningFile(LI_TAG + ERROR_PREFIX + errorMessage + LI_CLOSE_TAG + OL_CLOSE_TAG, true);
			}
			
			// Unlike DefaultMigrationErrorHandler, this returns normally after sending the 500
			// response. It throws only when an IOException occurs.
			fHttpResponse.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, errorMessage);
		} catch (IOException e) {
			throw new TeamRepositoryException(errorMessage);
		}
	}

	@Override
	public void writeWarning(String warningMessage) {
		if (warningMessage == null || warningMessage.length() == 0) {
			warningMessage = "Warning, there may be errors in the template.";
		}
		// The first 25 warnings each add a header. The 26th call adds one overflow notice instead,
		// and every later call is dropped.
		if (fWarningCount < MAX_WARNING_HEADERS) { // We have not reached the limit, so we write the header
			fHttpResponse.addHeader("Warning", warningMessage );
			// Append the warning to the warningFile, if it was defined
			if (fWarningFile != null) {
				try {
					// The first warning replaces the success placeholder with an opening list tag.
					if (fWarningCount == 0) {
						eraseFromWarningFile(NO_ERRORS_WARNINGS);
						appendToWarningFile(OL_TAG, true);
					}
					// Each entry goes before the closing tag: "</ol>" is erased, then the entry is
					// appended followed by "</ol>".
					eraseFromWarningFile(OL_CLOSE_TAG);
					appendToWarningFile(LI_TAG + WARNING_PREFIX + warningMessage + LI_CLOSE_TAG + OL_CLOSE_TAG, true);
				} catch (IOException e) {
					// Writing warnings to a file is a best case scenario so this error is
					// considered unimportant, so we just continue without logging it.
				}
			}
			// Increment the warning count
			fWarningCount++;
		} else if (fWarningCount == MAX_WARNING_HEADERS) { // We have exceeded the limit, tell user we can't all be printed 
			fHttpResponse.addHeader("Warning", TOO_MANY_WARNINGS);
			// Output a message to the warning file stating too many warnings are present to be displayed
			if (fWarningFile != null) {
				try {
					eraseFromWarningFile(OL_CLOSE_TAG);
					appendToWarningFile(LI_TAG + WARNING_PREFIX + TOO_MANY_WARNINGS + LI_CLOSE_TAG + OL_CLOSE_TAG, true);
				} catch (IOException e) {
					// Add nothing
				}
			}
			fWarningCount++;
		} // Else we have taken care of the case
	}
	
	/**
	 * Erase all instances of message from the warning file
	 * @param message
	 * @throws IOException
	 */
	private void eraseFromWarningFile(String message) throws IOException {
		// The whole file is read, every occurrence of message is removed, and the file is
		// rewritten with append false.
		String warningFileContents = getFileContents(fWarningFile);
		// Scrub the message from the warning file contents
		warningFileContents = warningFileContents.replace(message, "");
		// Write the scrubbed warning file contents back to warning file, overwriting current contents
		appendToWarningFile(warningFileContents, false);
	}
	
	/**
	 * Reads the contents of the given file into a string and returns the contents
	 * @param file File requested to be read into a string
	 * @return file's contents as a string
	 * @throws IOException
	 */
	private String getFileContents(File file) throws IOException {
		StringBuffer contents = new StringBuffer();
		FileReader reader = null;	// File reader contents are read into
		try {
			reader = new FileReader(file);
			int ch;
			while ((ch = reader.read()) != -1) {
				contents.append((char)ch);
			}
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
		return contents.toString();
	}
	
	/**
	 * Writes a warning message to the warning file, either appending to or overwriting its contents.  Errors while
	 * writing are ignored; only an error while closing the file is thrown.
	 * @param warningMessage Message to write
	 * @param append True to append, false to overwrite
	 */
	private void appendToWarningFile(String warningMessage, boolean append) throws IOException {
		FileWriter writer = null;
		try {
			// Append to the end of the file
			writer = new FileWriter(fWarningFile, append);
			// Append warning to the file
			writer.append(warningMessage);
		} catch (IOException e) {
			// Do nothing, we will just not write the warning to the warning file since 
			// that is not critical to the migration itself.
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
