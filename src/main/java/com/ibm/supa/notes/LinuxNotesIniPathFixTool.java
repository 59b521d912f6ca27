package com.ibm.supa.notes;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

/**
 * This is a simple main method which can be run to fix the Directory variables 
 * in the notes.ini file for Linux and AIX
 * 
 * On Linux, due to an odd path name caused by symlinks, sometimes the notes.ini Directory/SPELL_DIR variable will be 
 * incorrect. The connector needs those Directory/SPELL_DIR variables to be correct.
 * 
 * This main method simply looks for these variables and then fixes them if needed
 */

public class LinuxNotesIniPathFixTool
{
	private static String mainDirectoryVariable = "Directory=";
	private static String spellDirectoryVariable = "SPELL_DIR=";
	
	public static void main(String[] args)
	{
		if (args.length != 1) {
			System.out.println("usage: java notesDirectoryPath");
			System.exit(0);
			
		}
		String notesDirectoryPath = args[0];
		File notesDirectory = new File(notesDirectoryPath);
		if (notesDirectory.exists() == false) {
			System.out.println("Notes directory ("+notesDirectoryPath+") doesn't exist.");
			System.exit(0);
		}
		
		String notesIniFilePath  = notesDirectoryPath + File.separator + "notes.ini";
		File notesDataFolder = new File(notesDirectoryPath,"data"); 
		
		List<String>alteredFileContent = new ArrayList<String>();
		
		boolean needToReWrite = false;
		
		BufferedReader br = null;
		
		try {
			String line = null;
			br = new BufferedReader(new FileReader(notesIniFilePath));
			while ((line = br.readLine()) != null) { 
				
				if (line.startsWith(mainDirectoryVariable))
				{
					String value =  line.substring(mainDirectoryVariable.length()).trim();
					File tempFile = new File(value);
					
					if (tempFile.getCanonicalPath().equals(notesDataFolder.getCanonicalPath()) == false) 
					{
						needToReWrite = true;
					}
					alteredFileContent.add(mainDirectoryVariable + notesDataFolder.getCanonicalPath());
					continue;
					
				}
				if (line.startsWith(spellDirectoryVariable)) 
				{
					String value =  line.substring(spellDirectoryVariable.length()).trim();
					File tempFile = new File(value);
					
					if (tempFile.getCanonicalPath().equals(notesDataFolder.getCanonicalPath()) == false) 
					{
						needToReWrite = true;
					}
					alteredFileContent.add(spellDirectoryVariable + notesDataFolder.getCanonicalPath());
					continue;
				}
				alteredFileContent.add(line);
			}   
		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		} finally {
			try {
				if (br != null) { 
					br.close();
				}
			} catch (IOException e) {  }
		}
		
		if (needToReWrite == true) {
			FileOutputStream fos = null; 
			try {
				fos = new FileOutputStream(notesIniFilePath);
				PrintStream ps = new PrintStream(fos);
				for (String curLine: alteredFileContent) { 
					ps.println(curLine);
				}
			} catch (Exception e) {
				e.printStackTrace();
				System.exit(0);
			} finally {
				try {
					if (fos != null)
						fos.close();
				} catch (IOException e) { }
			}
		}
	}	
}
