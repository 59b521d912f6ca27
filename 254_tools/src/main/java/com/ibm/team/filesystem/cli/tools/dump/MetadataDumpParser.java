/*
 * Splits a metadata dump into sections and routes each one to the block parser registered for its
 * heading line, which reads the section body and reports blocks to the given visitor.
 * MetadataBlock is the shared base for those blocks and fixes the layout their dump produces.
 */
package com.ibm.team.filesystem.cli.tools.dump;

import com.ibm.team.filesystem.cli.tools.dump.blockparsers.BlockParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.ComponentMetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.ForwardMetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.ForwardSharingMetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.InverseMetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.InverseSharingMetadataDumpParser;
import com.ibm.team.filesystem.cli.tools.dump.blockparsers.MetametaDumpParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class MetadataDumpParser {

	public static abstract class MetadataBlock {

		protected String self;

		public MetadataBlock(String self) {
			this.self = self;
		}

		protected void dumpContent(PrintWriter w) {
			w.print(self);
		}

		protected abstract void dumpHeading(PrintWriter w);

		/**
		 * Prints the heading, the body, a dashed rule and then a blank line, so each section ends
		 * with the blank line that parse requires as a terminator.
		 */
		public void dump(PrintWriter w) {
			dumpHeading(w);
			dumpContent(w);
			w.println("----------------------------------------------------");//$NON-NLS-1$
			w.println();
		}
	}

	static public void parse(InputStream in, MetadataDumpVisitor c) throws IOException {

		LineNumberReader lnr = new LineNumberReader(new InputStreamReader(in));

		Map<String, BlockParser> parsers = new HashMap<String, BlockParser>();
		addParser(parsers, new ComponentMetadataDumpParser());
		addParser(parsers, new ForwardMetadataDumpParser());

		addParser(parsers, new ForwardSharingMetadataDumpParser());
		addParser(parsers, new InverseSharingMetadataDumpParser());

		addParser(parsers, new InverseMetadataDumpParser());
		addParser(parsers, new MetametaDumpParser());

		// Each section starts with its heading line and ends with a blank line
		while (true) {
			String line = lnr.readLine();
			if (line == null) {
				break;
			}
			// A new reader is created for each section, so its terminator flag reflects only this
			// section.
			SectioningLineNumberReader reader = new SectioningLineNumberReader(lnr);
			BlockParser parser = parsers.get(line);
			if (parser == null) {
				throw new RuntimeException("No parser for \"" + line + "\" on line " + lnr.getLineNumber()); //$NON-NLS-1$ //$NON-NLS-2$
			} else {
				parser.parse(reader, c);
			}

			if (!reader.foundSectionTerminator()) {
				throw new IllegalStateException("Failed to terminate on line " + lnr.getLineNumber());//$NON-NLS-1$
			}
		}
	}

	private static void addParser(Map<String, BlockParser> parsers, BlockParser blockParser) {
		// Keyed by the exact heading text, so a parser whose heading is already registered
		// replaces the earlier one.
		parsers.put(blockParser.getSectionHeading(), blockParser);
	}

}
