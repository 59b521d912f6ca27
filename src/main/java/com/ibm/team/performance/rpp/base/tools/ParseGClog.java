/*
 * Converts the gc entries of a garbage-collection log into CSV. Each line containing "<gc-"
 * becomes one row, built from the element name and its name="value" attributes. Rows are collected
 * in memory under a header, and the output file is written once at the end.
 */
package com.ibm.team.performance.rpp.base.tools;

import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ParseGClog {
	
	public void doOperation(String inputFile, String outputFile) throws Exception {	
		final ArrayList<String> input = FileSystemUtils.readFile(inputFile);		
		// This fixed order drives both the header and each row. Attributes not named here, such as
		// id, are dropped, and absent ones become empty cells.
		String[] columns = { "line", "operation", "type", "contextid", "durationms", "timestamp", "mstime" };
		ArrayList<String> output = new ArrayList<String>();
		StringBuffer outLine = new StringBuffer();
		for (int i=0; i<columns.length; i++) {
			// Every cell, the last included, gets a trailing comma, so the header and the data
			// rows share the same layout.
			outLine.append(columns[i] + ",");
		}
		output.add(outLine.toString());
		for (int lineNum=0; lineNum < input.size(); lineNum++) {
			String line = input.get(lineNum);
			if (line.contains("<gc-")) {
				int start = line.indexOf("<");
				// Replacing "/>" with ">" lets lastIndexOf(">") strip both self-closing and plain
				// tag ends, so <gc-end a="1"/> becomes gc-end a="1".
				line = line.replace("/>", ">");
				int end = line.lastIndexOf(">");
				line = line.substring(start+1, end);
				// Splitting on single spaces assumes values hold no spaces. Any fragment without
				// "=" is printed with its index and skipped.
				String[] fields = line.split(" ");
				HashMap<String,String> map = new HashMap<>();
				// This is the zero-based index into the input list, not a one-based line number.
				map.put("line", lineNum+"");
				map.put("operation", fields[0]);
				// Defaults to 0 for gc elements that carry no timems attribute, which would
				// otherwise overwrite it.
				map.put("durationms", "0");
				for (int i=1; i<fields.length; i++) {
					String[] nameValue = fields[i].split("=");
					if (nameValue.length < 2) {
						System.out.println(lineNum + " " + line);
						continue;
					}
					String name = nameValue[0];
					String value = nameValue[1].replaceAll("\"", "");
					if (name.equals("timems"))
						name = "durationms";
					if (name.equals("timestamp")) {
						// A value such as "XTY" splits at T, giving timestamp "X Y" and mstime
						// "Y".
						String[] dateTime = value.split("T");
						map.put("timestamp", dateTime[0] + " " + dateTime[1]);
						map.put("mstime", dateTime[1]);
					} else {
						map.put(name, value);
					}
				}
				
				outLine = new StringBuffer();
				for (int i=0; i<columns.length; i++) {
					String value = map.get(columns[i]);
					if (value == null)
						value = "";
					outLine.append(value + ",");
				}
				output.add(outLine.toString());
			}
		}
		
		FileSystemUtils.writeFile(outputFile, output);		
	}
	
	public static void main(String[] args) {
		try {
			ParseGClog checker = new ParseGClog();
			// The CSV is written beside the input, at its path plus ".csv".
			checker.doOperation(args[0], args[0]+".csv");
		} catch (Exception e) {
			System.out.println("Error: " + e.getMessage());
			e.printStackTrace();
		}
	}


}
