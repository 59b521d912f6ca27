package com.ibm.team.install.jfs.postinstall.helpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

public class browseURL 
{

	static final private String LOCALE_MARKER = "<LOCALE>";
	static final private String FILE_URI_PREFIX = "file://";

	public static void main(String[] args) {
		if (args.length == 0)
			return;
				
		String filePath = getFilePath(args);
				
		// Program.launch runs while a Display exists, and the Display is disposed right after.
		Display display = new Display();
		Program.launch(filePath);
		display.dispose();
	}

	private static String getFilePath(String[] args) {
		// called with the URL as the first argument
		String uriTextArg = args[0];

		// if it's not a file then just return it
		if (!(uriTextArg.startsWith(FILE_URI_PREFIX) && (uriTextArg.contains(LOCALE_MARKER)))) {
			return uriTextArg;
		}
		
		// this looks like a file
		String filePathArg = uriTextArg.substring(FILE_URI_PREFIX.length());

		// called with the language as arg 2
		if (args.length >= 2) {
			String localeArg = args[1];
			
			// start with the full locale ("zh_CN" for example) 
			String filePath = filePathArg.replace(LOCALE_MARKER, localeArg);
			if (fileExists(filePath))
				return toFileUri(filePath);

			// now try the language ("zh" for example)
			int underscorePos = localeArg.indexOf('_');
			// Without an underscore, the argument was already a bare language and was tried above.
			if (underscorePos != -1) {
				localeArg = localeArg.substring(0, underscorePos);
				filePath = filePathArg.replace(LOCALE_MARKER, localeArg);
				if (fileExists(filePath))
					return toFileUri(filePath);
			}
		}

		// called with the locale of the running program
		Locale defaultLocale = Locale.getDefault();
		// Rebuilding from language and country drops script and variant, so toString() gives the
		// "zh_CN" form used for directory names.
		Locale locale = new Locale(defaultLocale.getLanguage(), defaultLocale.getCountry());
		
		// start with the full locale ("zh_CN" for example) 
		String filePath = filePathArg.replace(LOCALE_MARKER, locale.toString());
		if (fileExists(filePath))
			return toFileUri(filePath);

		// now try the language ("zh" for example)
		filePath = filePathArg.replace(LOCALE_MARKER, locale.getLanguage());
		if (fileExists(filePath))
			return toFileUri(filePath);

		// now try without any locale
		filePath = filePathArg.replace(LOCALE_MARKER, "");
		// An empty marker collapses the path, e.g. "/docs/<LOCALE>/index.html" becomes
		// "/docs//index.html".
		if (fileExists(filePath))
			return toFileUri(filePath);
		
		// try default of "en"
		filePath = filePathArg.replace(LOCALE_MARKER, "en");			
		// This last fallback is returned without an existence check, so a URI is always produced.
		return toFileUri(filePath);
	}

	private static String toFileUri(String filePath) {
		return FILE_URI_PREFIX + filePath;
	}

	private static boolean fileExists(String filePath) {
		File file = new File(filePath);
		return file.exists();
	}
	
	// writes the arguments and the resolved path to a temp file for debugging
	private static void dumpArgs(String[] args, String filePath) {
		try {
			File tempFile = File.createTempFile("browseUrl-dumpArgs-", ".txt");
			FileOutputStream outputStream = new FileOutputStream(tempFile);
			PrintWriter writer = new PrintWriter(outputStream);
			
			int argNum = 0;
			for (String arg : args) {
				writer.println("arg" + argNum++ + ": " + arg);
			}
			
			writer.println("filePath: " + filePath);

			writer.flush();
			writer.close();
			
		} catch (IOException e) {
		}
	}
}
