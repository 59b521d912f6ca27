package com.ibm.rational.rcpr.common.db.install;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Searches a file for a string and optionally writes a copy of it
 * with every occurrence replaced.
 */
public class SearchAndReplace 
{
	
	public boolean searchOnly(String searchFor, String filePath)
	{
		BufferedReader br = null;
		
		try
		{
			br = new BufferedReader(new FileReader(filePath));
			
			// With no replacement, only lines containing the string are printed, to standard
			// output.
			return searchAndReplace(searchFor, null, br, System.out);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
	}
	
	public boolean searchAndReplace(String searchFor, String replaceWith, String sourceFilePath, String targetFilePath)
	{
		BufferedReader br = null;		
		PrintStream ps = null;  
		
		try
		{
			br = new BufferedReader(new FileReader(sourceFilePath));
			// Opening the target truncates it, even when no match is later found.
			ps = new PrintStream(new FileOutputStream(targetFilePath)); 
		
			return searchAndReplace(searchFor, replaceWith, br, ps);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			return false;
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
			if (ps != null)
			{
				ps.flush();
				ps.close();
			}
		}
	}
	
	private boolean searchAndReplace(String searchFor, String replaceWith, BufferedReader br, PrintStream ps) 
		throws IOException
	{
		boolean foundString = false;
				
		String line = br.readLine(); 		
		
		// Matches are found only within single lines, and println writes each line with the
		// platform line separator.
		while (line != null)
 		{
			int i = line.indexOf(searchFor);
			// In replace mode every line is copied, but the result reports only whether any line
			// held a match.
			foundString = foundString || (i != -1);
			//only replace if we have a string to replace with
			if (replaceWith != null)
			{
				line = searchAndReplace(line, searchFor, replaceWith);			
				ps.println(line);	     			
			}
			else
			{
				//if replaceWith is null, only print out lines containing searchFor
				if (i != -1)
				{
					ps.println(line);
				}
			}
			line = br.readLine(); 
    	}  
 
		return foundString;
	}
	
	
	private String searchAndReplace(String s, String searchFor, String replaceWith)
	{
		StringBuffer sb = new StringBuffer();
		int currIndex = 0;
		int nextIndex = s.indexOf(searchFor);
		
		while (nextIndex != -1)
		{
			sb.append(s.substring(currIndex, nextIndex));
			sb.append(replaceWith);
			// Scanning resumes after the match, so matches never overlap: replacing "aa" with "b"
			// in "aaa" gives "ba".
			currIndex = nextIndex + searchFor.length();
			
			// Stops once a match ends the line, so nothing is searched or appended past its end.
			if (currIndex >= s.length())
			{
				break;						
			}
			
			nextIndex = s.indexOf(searchFor, currIndex);
		}
				
		if (currIndex < s.length())
		{
			sb.append(s.substring(currIndex));
		}
		
		return sb.toString();
	}

	
	public static void main(String[] args) 
	{
		if ((args.length != 2) && (args.length != 4))
		{
			System.out.println("Usage: com.ibm.rational.rcpr.common.db.install.SearchAndReplace [string to search for] [string to replace with] [source file] [target file]");
			System.out.println("[string to replace with] and [target file] are optional parameters.");
			// A usage error exits with 0, the same code as "not found" and as an I/O failure.
			System.exit(0);
		}
	
		boolean foundString;

		if (args.length == 2)
		{
			foundString = new SearchAndReplace().searchOnly(args[0], args[1]);			
		}
		else
		{
			foundString = new SearchAndReplace().searchAndReplace(args[0], args[1], args[2], args[3]);
		}
		
		//System exit value is success (1) or failure (0). 
		//If used with search string param only
		//set to success (1) if string found and failure (0) if not found.
		//If used with search string and replace string set to success (1) if string replaced and 
		//false (0) if not found and replaced
		
		System.exit((foundString) ? 1 : 0);
	}

}
