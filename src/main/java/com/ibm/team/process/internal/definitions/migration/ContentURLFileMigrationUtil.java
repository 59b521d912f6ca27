package com.ibm.team.process.internal.definitions.migration;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Scanner;

import org.eclipse.osgi.util.NLS;

/**
 * Migration utility class that handles the updating of contentURL files generated for process definitions.  The main job of this utility is to
 * find the file specified in contentURL.txt and update the filenames in both that file and the attachments.txt file to refer to processContent.zip.  
 * In the event that contentURL.txt points to a keyName, the messages files the keyName key is located in are updated.
 */
public class ContentURLFileMigrationUtil {

	private File fAttachments;
	private File fContentURL;
	/**
	 * Order of addition matters: lookups go through the files in this order, and the fallback uses
	 * the first one that has a value.
	 */
	private ArrayList<File> fTranslationFiles;
	/**
	 * Stays null until a migration has run with an attachments file; getMigratedFiles turns null
	 * into an empty array.
	 */
	private File[] fMigratedFiles; 
	private IMigrationErrorHandler fErrorHandler;
	
	private final static String KEY_PREFIX = "%";
	private final static String PROCESS_CONTENT_ZIP_FILE_NAME = "processContent.zip";
	private final static String FILE_PROTOCOL = "file:///";
	private final static String MESSAGES_SUFFIX = ".messages";
	private final static String DEFAULT_TEMPLATE_FILENAME = "template.messages";
	
	public ContentURLFileMigrationUtil(IMigrationErrorHandler errorHandler) {
		fErrorHandler = errorHandler;
		fAttachments = null;
		fContentURL = null;
		fMigratedFiles = null;
		fTranslationFiles = new ArrayList<File>();
	}
	
	/**
	 * Sets the attachments file.  This needs to be set to perform any migration.
	 * @param attachments
	 */
	public void setAttachments(File attachments) {
		this.fAttachments = attachments;
	}
	
	public File getAttachments() {
		return fAttachments;
	}
	
	public File getContentURL() {
		return fContentURL;
	}
	
	/**
	 * Sets the contentURL file.
	 * @param contentURL
	 */
	public void setContentURL(File contentURL) {
		this.fContentURL = contentURL;
	}
	
	/**
	 * Method to add translation files.  This is only necessary for contentURL files that use keys.
	 * @param translationFile translationFile.messages
	 */
	public void addTranslationFile(File translationFile) {
		fTranslationFiles.add(translationFile);
	}
	
	/**
	 * Returns the necessary files to migrate a process definition.  This will be the changed attachments  file and, if 
	 * a contentURL.txt file exists, the changed contentURL.txt file.
	 * @return changed attachments.txt and contentURL.txt
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public File[] getMigratedFiles() throws IOException, TeamRepositoryException {
		// Each call runs the migration again against the current file contents, which earlier
		// calls may already have rewritten.
		this.migrateContentURL();
		if (fMigratedFiles == null) {
			fMigratedFiles = new File[0];
		}
		return fMigratedFiles;
	}
	
	/**
	 * Method to perform the necessary updates.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void migrateContentURL() throws IOException, TeamRepositoryException {
		// Without an attachments file nothing can be migrated
		if (fAttachments != null) {
			if (fContentURL != null) {
				// Suffixes are renamed first because the key lookup recognizes the template only
				// by the name "template.messages" on its attachments.txt line, and a line with
				// another suffix does not match until renamed here.
				updateTranslationSuffixes();
				updateContentURL();
				fMigratedFiles = new File[]{fAttachments, fContentURL};
			} else {
				updateTranslationSuffixes();
				fMigratedFiles = new File[]{fAttachments};
			}
		} else if (fContentURL != null) { // Cannot update contenURL without an accompanying attachments file
			// Nothing is written in this case, and getMigratedFiles returns an empty array.
			writeWarning("Cannot migrate contentURL.txt file without an attachments.txt file");
		}
	}
	
	/**
	 * Renames the suffixes of all of the translation files in attachments.txt to ".messages".
	 * @throws TeamRepositoryException
	 */
	private void updateTranslationSuffixes() throws TeamRepositoryException {
		for (File file : fTranslationFiles) {
			updateFileSuffixInAttachments(file.getName());
		}
	}
	
	/**
	 * Gets the contents of the contentURL.txt file and looks up the file being pointed at.
	 * Updates the content contents of contentURL.txt to point to processContent.zip Additionally updates the entry in attachments.txt to
	 * also point to processContent.zip.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	private void updateContentURL() throws IOException, TeamRepositoryException {
		String contentURLBody = getFileContentsAsString(fContentURL);
		// A read failure after opening gives an empty string, so empty or one-character contents,
		// such as a bare "%", are treated as unreadable.
		if (contentURLBody == null || contentURLBody.length() <= 1) {
			throw new TeamRepositoryException("Error reading contentURL.txt. ");
		}
		// Check if we have a key in the contentURL.txt
		if (contentURLBody.startsWith(KEY_PREFIX)) { 
			// Cut off the % sign
			contentURLBody = contentURLBody.substring(KEY_PREFIX.length());
			// Try to get the translation from the file.  Check for updated suffix.
			boolean foundTranslation = lookupAndReplaceKeys(contentURLBody);
			// On success contentURL.txt already holds the translated value, so the split below
			// works on that value and not on the key.
			if (foundTranslation) { // Found a translation in one of the given translation files, now change URL to point to processContent.zip
				updateContentNameAndPath();
			} else { // Could not find translation to file in properties files.  Problem with template will likely be present.
				writeWarning(NLS.bind("Unable to locate translation for contentURL key: {0}", contentURLBody));
			}
		} else {
			updateContentNameAndPath();
		}
	}
	
	/**
	 * Reads contentURL.txt and splits it at the '?' into a file and a path segment.  The contents of contentURL.txt
	 * are replaced with the path segment, and the file segment is renamed to processContent.zip in attachments.txt.
	 * @throws TeamRepositoryException
	 */
	private void updateContentNameAndPath() throws TeamRepositoryException {
		try {
			// Read again rather than passed in, because a key lookup may have just rewritten the
			// file.
			String contentURLBody = getFileContentsAsString(fContentURL);
			String [] fileNameAndPath = splitIntoFileAndPath(contentURLBody);
			String fileName = fileNameAndPath[0];
			String path = fileNameAndPath[1];
			if (path != null) {
				overwriteFileContents(fContentURL, path);
			}
			if (fileName != null && !fileName.equals("")) {
				updateAttachments(fileName, PROCESS_CONTENT_ZIP_FILE_NAME);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind("Error updating content of attachments.txt and contentURL.txt: {0}", stackToString(e)));
		}
	}
	
	/**
	 * Updates the attachments.txt file contained within a contentSnapshot.zip.  Method also strips away the "file:///" protocol if present
	 * from fileName.  The contents of the attachments file is read into a string and then the old file name is replaced with the new file name.
	 * The old contents are then overwritten with the new contents with the changed names.
	 * @param oldFilename Filename to be replaced in the attachments file.
	 * @param newFilename What oldFilename should be replaced with.
	 * @throws TeamRepositoryException
	 */
	private void updateAttachments(String oldFilename, String newFilename) throws TeamRepositoryException {
		try {
			// If attachments has filename with file protocol, extract actual filename and then update the attachments file
			if (oldFilename.startsWith(FILE_PROTOCOL)) {
				oldFilename = oldFilename.substring(FILE_PROTOCOL.length());
			}
			// Update the attachments file if it needs a change
			if (!oldFilename.equals(newFilename)) {
				String attachmentsContents = getFileContentsAsString(fAttachments);
				// Replaces every occurrence of the text anywhere in the file, not only whole
				// lines.
				attachmentsContents = attachmentsContents.replace(oldFilename, newFilename);
				overwriteFileContents(fAttachments, attachmentsContents);
			}
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind("Error updating attachments.txt file: {0}", stackToString(e)));
		}
	}
	
	/**
	 * Takes the given file and writes contents to it.  This is currently used in updating the contents of attachments.txt and
	 * contentURL.txt.
	 * @param file File to be overwritten
	 * @param contents Contents to go into the given file
	 * @throws IOException
	 */
	private void overwriteFileContents(File file, String contents) throws IOException {
		// FileWriter truncates, so afterwards the file holds exactly contents.
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(contents);
		} finally {
			writer.close();
		}
	}
	
	/**
	 * Splits the contents of contentURL.txt (reproduced as processContentURL) at each '?' into a file and path segment.
	 * The first entry is the file referred to in contentURL.txt and the second entry is the path.
	 * 
	 * If the string does not contain "?/", both entries are null.
	 * @param processContentURL
	 * @return process definition file and path.
	 */
	private String[] splitIntoFileAndPath(String processContentURL) {
		String [] fileNameAndPath = new String[2];
		// Text shorter than three characters cannot hold a name plus "?/", so both entries stay
		// null.
		if (processContentURL != null && processContentURL.length() > 2) {
			int urlIndicator = processContentURL.indexOf("?/");
			if (urlIndicator != -1) { // Extract the string
				// Splits on every '?', and only the first two pieces are used. Because "?/" is
				// present there are always at least two pieces; text starting with "?/" gives an
				// empty file piece.
				fileNameAndPath = processContentURL.split("\\?");
			}
		}
		return fileNameAndPath;
	}
	
	/**
	 * Method to lookup keys in the translation files provided.  This gets a value from each translation file
	 * provided.  The translation of template.messages is written into the contentURL.txt file, while the files
	 * referred to by the other translations are renamed to processContent.zip in attachments.txt.  If no
	 * template.messages translation was found, the first non-empty translation is placed in the contentURL file.
	 *  
	 * @param key Key to look up
	 * @return True if contentURL.txt was updated with a translation
	 * @throws TeamRepositoryException
	 */
	private boolean lookupAndReplaceKeys(String key) throws TeamRepositoryException {
		boolean success = false;
		String translation = null;
		try {
			if (!fTranslationFiles.isEmpty()) {
				// Lookup corresponding processContent in the translation file
				for (File file : fTranslationFiles) {
					// translate returns null when the key or the file is missing.
					translation = this.translate(key, file);
					String translationName = this.lookupFilenameInAttachments(file.getName());
					
					// In the case the translation file is the template
					// ie template.messages
					if (this.isDefaultTemplate(translationName) == true) {
						// Use translation as the contents of contentURL.txt
						if (translation != null && !translation.equals("")) {
							// A later template match overwrites an earlier one, so the last one
							// wins.
							overwriteFileContents(fContentURL, translation);
							success = true;
						} 		
					} else { // Standard translation (non-template)
						// Yields null unless the value contains "?/"; in that case attachments.txt
						// is left alone for this file.
						translation = splitIntoFileAndPath(translation)[0]; // Obtain file name from path, discard path
						if (translation != null && !translation.equals("")) {
							updateAttachments(translation, PROCESS_CONTENT_ZIP_FILE_NAME);
						} 	
					}
				}
				// Fallback when no template value was written: the first file, in the order added,
				// with a non-empty value fills contentURL.txt as is, without splitting.
				if (!success) {
					int i = 0;
					translation = null;
					while (i < fTranslationFiles.size() && (translation == null || translation.equals(""))) {
						// Get first non-empty translation
						translation = this.translate(key, fTranslationFiles.get(i));
						i++;
					}
					// The loop has already moved i past the file that supplied the value, hence
					// get(i - 1) in the warning.
					if (translation != null && !translation.equals("")) {
						// Use first non-empty translation as contents of contentURL.txt
						writeWarning(NLS.bind("Unable to locate default translation file.  ContentURL was translated using {0}", fTranslationFiles.get(i - 1).getName()));
						overwriteFileContents(fContentURL, translation);
						success = true;
					}
				}
			}
			// Also false when no translation files were added.
			return success;
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind("Error looking up key in translation file: {0}", stackToString(e)));
		}
	}
	
	/**
	 * Returns true if the filename is the default template.messages
	 * @param translationName Filename of the translation file
	 * @return True if filename is a template, false if it isn't.
	 */
	private boolean isDefaultTemplate(String translationName) {
		return DEFAULT_TEMPLATE_FILENAME.equals(translationName);
	}
	
	/**
	 * Changes the suffix of the filename contained within the given attachmentsLineNum.  A line number is passed in
	 * because the attachments.txt files within a collection are structured similarly.  It is thus assumed that
	 * attachmentsLineNum points to the line containing the correct filename of the translation file with the wrong suffix.
	 * Line number refers to lines in the attachments.txt file which start at 0.
	 * @param attachmentsLineNum The attachments.txt line with the file corresponding to the translation
	 * @throws TeamRepositoryException
	 * @return changed filename
	 */
	private String updateFileSuffixInAttachments(String attachmentsLineNum) throws TeamRepositoryException {
		// The argument is a translation file name. Its numeric stem selects the attachments.txt
		// line, counted from 0, so "3.txt" selects line 3.
		String newFilename = null;
		// Get the name of the translation file
		String oldFilename = lookupFilenameInAttachments(attachmentsLineNum);
		if (oldFilename != null && !oldFilename.equals("")) {
			// Example: the line "7.properties" becomes "7.messages". A name without a period gains
			// the suffix, so "7" becomes "7.messages".
			newFilename = renameSuffix(oldFilename.trim(), MESSAGES_SUFFIX);
			if (newFilename != null && !newFilename.equals("")) {
				updateAttachments(oldFilename, newFilename);
			}
		}
		return newFilename;
	}
	
	
	/**
	 * Method that resolves a line number into a filename from the attachments file.
	 * @param filename
	 * @return filename of the corresponding file from the attachments.txt file
	 * @throws TeamRepositoryException
	 */
	private String lookupFilenameInAttachments(String filename) throws TeamRepositoryException {
		String realFilename = null;
		try {
			// Example: "3.txt" gives line 3, the fourth line. A non-numeric name gives -1 and a
			// null result.
			int line = getLineNumberFromName(filename);
			realFilename = getLineFromAttachment(line);
		} catch (IOException e) {
			throw new TeamRepositoryException(NLS.bind("Error resolving filename in attachments.txt for file {0}:" + stackToString(e), filename));
		}
		return realFilename;
	}
	
	/**
	 * Returns the line at a given line number in the attachments file that was passed in to this object.
	 * @param lineNumber Position in file
	 * @return String in file
	 * @throws IOException
	 */
	private String getLineFromAttachment(int lineNumber) throws IOException {
		String line = null;
		if (fAttachments != null) {
			FileReader readAttachments = new FileReader(fAttachments);
			BufferedReader buffReader = new BufferedReader(readAttachments);
			try {
				// Reads lineNumber + 1 lines and keeps the last one. A negative number reads
				// nothing, and a number past the end yields null.
				while (lineNumber > -1 && (line = buffReader.readLine()) != null) {
					lineNumber--;
				}
			} finally {
				buffReader.close();
				readAttachments.close();
			}
		}
		return line;
	}
	
	
	/**
	 * Returns the line number in attachments.txt given by the name of the file without its suffix.
	 * @return line in attachments.txt, or -1 if the name is not a number
	 */
	private int getLineNumberFromName(String filename) {
		int line = -1;
		try {
			String lineNumber = getPrefix(filename);
			if (lineNumber != null) {
				// parseInt accepts a leading sign, so "-2.txt" gives -2, which reads no line.
				line = Integer.parseInt(lineNumber);
			}
		} catch (NumberFormatException e) {
			// Cannot get line number from String, so it stays -1
		}
		return line;
	}
	
	
	/**
	 * Returns a string with the suffix changed to the newSuffix.  Performed blindly, does not check to see if suffix is actually a suffix (starts with a '.').
	 * Suffix should begin with a '.'  As an example, if newSuffix is ".messages" and filename is "test.txt" then the method returns "test.messages".
	 * 
	 * @param filename Name of the file
	 * @param newSuffix What to replace the old suffix with
	 * @return String with new suffix
	 */
	private String renameSuffix(String filename, String newSuffix) {
		// A name whose only period is its first character has an empty prefix and is returned
		// unchanged.
		String prefix = getPrefix(filename);
		if (prefix != null && !prefix.equals("")) {
			filename = prefix + newSuffix; 
		}
		
		return filename;
	}
	
	/**
	 * Returns a filename without the last suffix.  Example:  given abc.123.txt, returns abc.123
	 * @param filename Filename with suffix
	 * @return filename without suffix
	 */
	private String getPrefix(String filename) {
		String prefix = null;
		if (filename != null) {
			int indexOfPeriod = filename.lastIndexOf(".");
			if (indexOfPeriod != -1) {
				prefix = filename.substring(0, indexOfPeriod);
			} else {
				prefix = filename;
			}
		}
		return prefix;
	}
	
	/**
	 * Method that searches in a given translation file for a key.  If the file cannot be located no error is thrown.
	 * @param key The key location to be translated
	 * @param file The file containing the translation
	 * @return Exact result of the value of the key in the translation file
	 */
	private String translate(String key, File file) {
		String translation = null;
		if (key != null && key.length() > 0) {
			// Appending '=' makes the key match exactly: "url" matches "url=..." but neither
			// "urlx=..." nor "url =...".
			key = key + "=";
			// Open translation file
			String lineWithValue = getLineWithKey(key, file);
			// Parse out the translation
			if (lineWithValue != null) {
				translation = getValue(lineWithValue);
			}
		}
		
		return translation;
	}
	
	/**
	 * Gets the "value" entry of a line formatted "key=value".  In the event an error occurs, this method returns null.  This
	 * should be used after getLineWithKey in the event linebreaks are needed within the file contents.
	 * @param lineWithValue
	 * @return value entry of key=value
	 */
	private String getValue(String lineWithValue) {
		String value = null;
		int indexOfEqual = lineWithValue.indexOf("=");
		if (indexOfEqual != -1 && indexOfEqual < lineWithValue.length()) {
			value = lineWithValue.substring(indexOfEqual + 1, lineWithValue.length());
			// Whitespace around the value is dropped. An empty value gives "", which callers treat
			// like no value.
			value = value.trim();
		}
		return value;
	}
	
	/**
	 * Scans the lines in the file and returns the last one that starts with the given key
	 * 
	 * @param key
	 * @param file
	 * @return line with the key, or null if none was found
	 */
	private String getLineWithKey(String key, File file) {
		String lineWithKey = null;
		Scanner reader = null;
		try {
			reader = new Scanner(file);
			// hasNext looks for a token, so trailing lines holding only whitespace are never read.
			while (reader.hasNext()) {
				String temp = reader.nextLine();
				if (temp.startsWith(key)) {
					lineWithKey = temp;
				}
			}
		} catch (FileNotFoundException e) {
			// A remote possibility so we ignore the error since it will just report a bad key later
		} finally {
			// Close reader
			if (reader != null) {
				reader.close();
			}
		}
		
		return lineWithKey;
	}
	
	
	/**
	 * Reads the file input into a String and returns the String
	 * @param file
	 * @return String representing the file
	 * @throws IOException
	 */
	private String getFileContentsAsString(File file) throws IOException {
		// FileReader decodes with the platform default charset.
		FileReader in = new FileReader(file);
		StringBuffer buf = new StringBuffer();
		try {
			int ch;
			while ((ch = in.read()) != -1)
				buf.append((char) ch);
		} catch (IOException e) {
			// A read failure after opening returns an empty string instead of throwing; a file
			// that cannot be opened still throws.
			buf = new StringBuffer();
		} finally {
			in.close();
		}
		return buf.toString();
	}
	
	/** 
	 * Outputs stack trace into a string and returns it
	 */
	private String stackToString(Throwable throwable) {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		throwable.printStackTrace(writer);
		return stringWriter.toString();
	}
	
	/**
	 * Writes a warning message using the error handler
	 * @param warningMessage Warning mesage that occurred
	 */
	private void writeWarning(String warningMessage) {
		fErrorHandler.writeWarning(warningMessage);
	}
}
