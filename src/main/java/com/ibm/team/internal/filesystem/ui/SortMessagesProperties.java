/*
 * Dev tool that reads the messages.properties resource, drops repeated lines, sorts the rest and
 * writes them back to the same file, echoing each line as read and as written.
 */
package com.ibm.team.internal.filesystem.ui;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Sorts the messages properties file and removes duplicate lines.
 */
public class SortMessagesProperties {

	public static void main(String[] argv) throws Exception {
		List<String> content= new ArrayList<String>();
		HashSet<String> contentSet= new HashSet<String>();
		// The resource is found through the class loader, and the build output path is turned into
		// the source path by swapping "/bin/" for "/src/".
		String file= SortMessagesProperties.class.getClassLoader().getResource("com/ibm/team/internal/filesystem/ui/messages.properties").getFile();
		file= file.replace("/bin/", "/src/");
		
		System.out.println("Reading from "+file);
		BufferedReader br= new BufferedReader(new FileReader(file));
		for (;;) {
			String line= br.readLine();
			if (line == null)
				break;
			// The set gives fast membership checks; only the first occurrence of each exact line
			// is kept.
			if (!contentSet.contains(line)) {
				content.add(line);
				contentSet.add(line);
			}
			System.out.println(line);
		}
		br.close();
		
		// Plain String order: an empty line sorts before any other, and lines starting with '#'
		// come before keys starting with letters.
		Collections.sort(content);
			
		System.out.println("Writing to "+file);
		BufferedWriter bw= new BufferedWriter(new FileWriter(file));
		for (String line : content) {
			bw.write(line);
			bw.newLine();
			System.out.println(line);
		}
		bw.flush();
		bw.close();
	}
	
}
