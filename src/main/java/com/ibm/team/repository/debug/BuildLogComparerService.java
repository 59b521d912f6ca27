package com.ibm.team.repository.debug;

import com.ibm.juno.core.utils.IOPipe;
import com.ibm.juno.server.ReaderResource;
import com.ibm.juno.server.RestException;
import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestResponse;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Pattern;

import org.apache.commons.fileupload.FileItemIterator;
import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.fileupload.util.Streams;

/**
 * Compares two build log files for similarities and differences.
 */
@RestResource(
	path="/buildLogComparer",
	messages="nls/messages"
)
public class BuildLogComparerService extends DebugRestServlet {

	private static final String
		NLS_malformedMultiPartFormPost = "malformedMultiPartFormPost";
	
	private static final String
		REPLACE_PATTERN = "([\\d\\-\\_\\.\\,\\:]{6,})\n" +           // numbers and dates
			"|(\\w{8}-\\w{4}-\\w{4}-\\w{4}-\\w{12})\n" +              // GUIDs
			"|(\\d{1,2}\\:\\d{2})\n" +                                // Times
			"|(\\s(AM|PM))\n" +                                       // AM/PM
			"|(\\w+\\s\\d{2}\\,\\s\\d{4})\n" +                        // Dates
			"|(\\_[\\w\\-\\_]{22})\n" +                               // Object IDs
			"|((?:(AsynchronousTaskRunner|Thread|Worker))\\-\\d+)\n" + // Thread IDs
			"|((?:(Proxy|GeneratedMethodAccessor))\\d+)\n" +          // Generated class names
			"|(\\d+\\sms)\n" +                                        // MS times
			"|(\\[\\d+\\@qtp[^\\]]+\\])\n" +                          // Thread names
			"|((?:hash\\sis\\s)\\w{40})\n" +                          // hashCodes
			"|(\\@\\p{XDigit}{7,})\n" +                               // hashCodes2
			"|(\\d+\\.\\d+)";                                         // Double numbers
		
	/**
	 * Lines of log files are split using this pattern.
	 * This pattern splits at a newline unless it is followed by a whitespace character and a letter.
	 * Thus capturing continuation lines that begin with whitespace as a single entry.
	 */
	private static final String 
		LINE_SPLIT_PATTERN = "\\n(?![\\s]\\p{Alpha})";
	
	@RestMethod(
		name="GET", path="/"
	)
	public ReaderResource getUploadPage(RestRequest req) throws IOException {
		req.setAttribute("ignorePattern", REPLACE_PATTERN);
		req.setAttribute("lineSplitPattern", LINE_SPLIT_PATTERN);
		return req.getReaderResource("BuildLogComparerService.html", true);
	}
	
	@RestMethod(
		name="POST", path="/"
	)
	public void compareFiles(RestRequest req, RestResponse res) throws Exception {
		
		File tGood = null;
		File tBad = null;
		String lineSplitPattern = LINE_SPLIT_PATTERN;
		String ignorePattern = REPLACE_PATTERN; 
		
		try {
			if (ServletFileUpload.isMultipartContent(req)) {
				ServletFileUpload upload = new ServletFileUpload();
				FileItemIterator iter = upload.getItemIterator(req);
				while (iter.hasNext()) {
					FileItemStream item = iter.next();
					String fName = item.getFieldName();
					if (fName.equals("good")) {
						tGood = File.createTempFile("BuildLogComparerGood", null);
						read(item.openStream(), tGood);
					} else if (fName.equals("bad")) {
						tBad = File.createTempFile("BuildLogComparerBad", null);
						read(item.openStream(), tBad);
					} else if (fName.equals("ignorePattern")) {
						ignorePattern = Streams.asString(item.openStream()).replaceAll("[\r\n]", "");
					} else if (fName.equals("lineSplitPattern")) {
						lineSplitPattern = Streams.asString(item.openStream());
					} 
				}
				if (tGood != null && tBad != null) {
					compareAndDisplay(res, tGood, tBad, ignorePattern, lineSplitPattern);
					return;
				}
			}
		} finally {
			delete(tGood);
			delete(tBad);
		}

		throw new RestException(400, req.getMessage(NLS_malformedMultiPartFormPost));
	}
	
	private void compareAndDisplay(RestResponse res, File good, File bad, String ignorePattern, String lineSplitPattern) throws Exception {

		Pattern pIgnore = Pattern.compile(ignorePattern);
		Map<String,GoodLine> goodMap = new HashMap<String,GoodLine>();
		GoodLine glp = null, gl = null;
		BadLine blp = null, bl = null;
		int lineNum = 1, numLines;
		
		// Step 1:  Scan the "good" file and append to map.
		Scanner s = new Scanner(good, "UTF-8").useDelimiter(lineSplitPattern);
		try {
			while (s.hasNext())  {
				gl = new GoodLine(gl, lineNum++, s.next(), pIgnore);
				if (glp == null)
					glp = gl;
				GoodLine prev = goodMap.get(gl.generalized);
				if (prev == null)
					goodMap.put(gl.generalized, gl);
				else
					prev.unique = false;
			}
		} finally {
			s.close();
		}
		
		// Step 2:  Scan the "bad" file and link lines to the good file.
		// Each line in the bad file is either:
		// - Paired up with a unique line in the good file (the otherLineNum field is that line number)
		// - Found in the good file, but not uniquely (the otherLineNum is zero)
		// - Not found in the good file (the otherLineNum is zero and notInGood is set).
		numLines = lineNum;
		lineNum = 1;
		s = new Scanner(bad, "UTF-8").useDelimiter(lineSplitPattern);
		try {
			while (s.hasNext()) {
				bl = new BadLine(bl, lineNum++, s.next(), pIgnore);
				if (blp == null)
					blp = bl;
				gl = goodMap.get(bl.generalized);
				if (gl == null)
					bl.notInGood = true;
				else if (gl.unique)
					bl.otherLineNum = gl.lineNum;
			}
		} finally {
			s.close();
		}
		goodMap = null;
		
		// Step 3:  Lines found in the good file but not uniquely get a negative bound:
		// the good line number paired with the next paired line after them.
		int x = bl == null ? 0 : bl.lineNum;
		while (bl != null) {
			if (bl.otherLineNum != 0)
				x = bl.otherLineNum;
			else if (! bl.notInGood)
				bl.otherLineNum = -x;
			bl = bl.prev;
		}
		
		// Step 4:  Print out results
		res.setContentType("text/html");
		PrintWriter w = res.getNegotiatedWriter();
		try {
			w.append("<html><body><div style='font-family:monospace;font-size:8pt;white-space:pre;'>");
			int nl = String.valueOf(numLines).length();
			String pp = "%0"+nl+"d %0"+nl+"d: ";
			gl = glp;
			bl = blp;
			while (gl != null || bl != null) {
				if (bl != null) {
					// If the bad line only has a bound, search the good lines before that bound
					// for a matching line and pair up with it
					if (bl.otherLineNum < 0) {
						int maxOtherLine = -bl.otherLineNum;
						GoodLine gl2 = gl;
						while (gl2 != null && gl2.lineNum < maxOtherLine) {
							if (gl2.generalized.equals(bl.generalized)) {
								bl.otherLineNum = gl2.lineNum;
								break;
							}
							gl2 = gl2.next;
						}
					}
					if (bl.otherLineNum <= 0) {
						printLine(w, "red", String.format(pp, 0, bl.lineNum), bl);
						bl = bl.next;
						continue;
					}
				}
				while (bl != null && (gl == null || gl.lineNum > bl.otherLineNum)) {
					printLine(w, "red", String.format(pp, 0, bl.lineNum), bl);
					bl = bl.next;
				}
				while (gl != null && (bl == null || bl.otherLineNum > gl.lineNum)) {
					printLine(w, "green", String.format(pp, gl.lineNum , 0), gl);
					gl = gl.next;
				}
				if (bl != null && gl != null) {
					if (gl.generalized.hashCode() != bl.generalized.hashCode()) {
						printLine(w, "chartreuse", String.format(pp, gl.lineNum , 0), gl);
						printLine(w, "orange", String.format(pp, 0, bl.lineNum), bl);
						bl = bl.next;
					} else {
						printLine(w, "gray", String.format(pp, gl.lineNum , bl.lineNum), gl);
						gl = gl.next;
						bl = bl.next;
					}
				}
			}
		} finally {
			w.close();
		}
	}
	
	private String generalize(String line, Pattern pIgnore) {
		line = line.trim();
		if (line.length() > 20000)
			line = line.substring(0, 20000) + "<TRUNCATED>";
		return pIgnore.matcher(line.trim()).replaceAll("...");
	}
	
	private void printLine(PrintWriter w, String color, String prefix, Line line) {
		if (line == null)
			return;
		w.append("<span style='color:").append(color).append("'>");
		encode(w, prefix);
		encode(w, line.generalized);
		w.append("</span><br>");
	}
	
	private void encode(PrintWriter w, String s) {
		for (int i = 0; i < s.length(); i++) {
			char test = s.charAt(i);
			if (test == '&')
				w.append("&amp;");
			else if (test == '<') 
				w.append("&lt;");
			else if (test == '>') 
				w.append("&gt;");
			else if (test == '\n') 
				w.append("<br/>");
			else if (test == '\t') 
				w.append("&nbsp;&nbsp;&nbsp;");
			else if (test == ' ') 
				w.append("&nbsp;");
			else
				w.append(test);
		}
	}
	
	private class Line {
		int lineNum;
		String generalized;
		Line(int lineNum, String line, Pattern pIgnore) {
			this.lineNum = lineNum;
			this.generalized = generalize(line, pIgnore);
		}
	}
	
	private class GoodLine extends Line {		
		boolean unique = true;
		GoodLine next;
		GoodLine(GoodLine prev, int lineNum, String line, Pattern pIgnore) {
			super(lineNum, line, pIgnore);
			if (prev != null)
				prev.next = this;
		}
	}
	
	private class BadLine extends Line {
		int otherLineNum;
		boolean notInGood;
		BadLine prev;
		BadLine next;
		BadLine(BadLine prev, int lineNum, String line, Pattern pIgnore) {
			super(lineNum, line, pIgnore);
			if (prev != null) {
				this.prev = prev;
				prev.next = this;
			}
		}
	}
	
	private void read(InputStream in, File out) throws IOException {
		IOPipe.create(in, new FileOutputStream(out)).closeOut().run();
	}
		
	private void delete(File f) {
		if (f != null)
			if (! f.delete())
				throw new RuntimeException("Could not delete file " + f.getAbsolutePath());
	}	
}
