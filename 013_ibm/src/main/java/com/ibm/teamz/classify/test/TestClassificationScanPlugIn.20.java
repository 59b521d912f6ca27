/*
 * Runs a source classification scan over fixed sample files and checks the JSON-style metadata
 * text it returns against hand-written expected text. A single test method drives the
 * ClassifyFileContent held in cfc. It sets the scanner's debug level, then calls getFilesMetadata
 * first with a folder and a file name and later with an open InputStream. Each result is passed to
 * checkExpectedVsActual along with the expected text. Folder paths are built from pluginFolder, a
 * fixed testData layout and the separator in FS. The samples carry language codes ASM and COB and
 * file types MAIN and INCL, so the checks cover line counts, references, control transfers, map
 * sets and logical names.
 */
package com.ibm.teamz.classify.test;

import com.ibm.teamz.classify.ClassifyFileContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import junit.framework.TestCase;

/*
 * Runs the classification scan against several stored source files and compares
 * the returned metadata with the expected JSON text.
 */
public class TestClassificationScanPlugIn extends TestCase {
	
	/**
	 * Platform separator, so the joined paths work on any file system; every path below has the
	 * shape pluginFolder + "testData" + FS + subfolder + FS + "SOURCE".
	 */
	static final String FS = File.separator;

	/**
	 * Scanner reused by every case in the test; it must be non-null before the test method runs,
	 * because the method's first statement calls setDebug on it.
	 */
	private ClassifyFileContent cfc; 
	/**
	 * Level handed to cfc.setDebug; the test reads it only for that call.
	 */
	private int debug;
	
	/**
	 * All cases run in sequence in this one method and share cfc and the two string variables, so
	 * each case assigns both actual and expected before its comparison.
	 */
	public void testSingleFileClassificationScan() {
		// Set once before the first scan; the scanner keeps this setting for the following calls
		// until it is set again before FCLI069.
		cfc.setDebug(debug);
		
		// hrbse5bk_source.txt
		String actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem8917"+ FS +"SOURCE", "hrbse5bk_source.txt", null);
		// Expected text is written with the same tabs, line breaks and entry order the scanner
		// produces; the counts agree with each other, as commentLines 1356 + nonCommentLines 2619
		// + blankLines 1 = recordCount 3976.
		String expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"hrbse5bk_source.txt\",\n"
			+ "	\"languageCd\":\"ASM\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"3976\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"1356\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"2619\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"CSECT\", \"value\":\"1\"}\n"		
			+ "		], \n"
			+ "	\"references\": [\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"HQCMDCDC\", \"fileTypeCd\":\"MAC\"},\n"
		 	+ "		{\"type\":\"MACRO\", \"name\":\"HQCMDCHC\", \"fileTypeCd\":\"MAC\"},\n"
		 	+ "		{\"type\":\"MACRO\", \"name\":\"HRBM50WC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMC01C\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMDTTC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBME02C\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBME03C\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMF3MC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMFEGA\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMGCLC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMIOEC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMLNTC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMPRVC\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRBMPVDF\", \"fileTypeCd\":\"MAC\"},\n"
	 		+ "		{\"type\":\"MACRO\", \"name\":\"HRUMSERC\", \"fileTypeCd\":\"MAC\"}\n"
	 		+ "		], \n"
	 		+ "	\"fileTypeCd\":\"MAIN\"\n"
	 		+ "	}\n"
	 		+ "}";
		// First comparison; from here on actual and expected are overwritten for each sample.
		checkExpectedVsActual(expected, actual);
		
		// bgousv00
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem8934"+ FS +"SOURCE", "bgousv00", null);
		// Here the references list runs COPY entries with fileTypeCd INCL, then MACRO entries,
		// then MACRO_DEF entries, all with MAC. A name such as DO appears once as MACRO and once
		// as MACRO_DEF, as two separate entries. Counts again add up: 670 + 2421 + 1 = 3092. The
		// two before/after attrs occur only in this case.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"bgousv00\",\n"
			+ "	\"languageCd\":\"ASM\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"3092\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"670\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"2421\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"nonCommentBefore1st\", \"value\":\"108\"},\n"		
			+ "		{\"type\":\"nonCommentAfter1st\", \"value\":\"2293\"},\n"		
			+ "		{\"type\":\"CSECT\", \"value\":\"13\"}\n"		
			+ "		], \n"
			+ "	\"references\": [\n"
			+ "		{\"type\":\"COPY\", \"name\":\"BBCPTCBR\", \"fileTypeCd\":\"INCL\"},\n"
		 	+ "		{\"type\":\"COPY\", \"name\":\"BBCPTSVR\", \"fileTypeCd\":\"INCL\"},\n"		 	
		 	+ "		{\"type\":\"COPY\", \"name\":\"BCSALSCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBCBT\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBDTRM\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBICHG\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBISYS\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBMASI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBMRCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBOLDI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBSECI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTAIS\", \"fileTypeCd\":\"INCL\"},\n"	 		
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTCAS\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTCOL\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTCS2\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTCSI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTRIO\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTSAI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTSRM\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTSV2\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSBTSVI\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSCPYRT\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSLOGCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSOICCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSOSGCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSOSRCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSPENCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSTICCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BCSTSRCB\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"BGCPSVCA\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"CBTCSA\", \"fileTypeCd\":\"INCL\"},\n"
			+ "		{\"type\":\"COPY\", \"name\":\"CBTUTCT\", \"fileTypeCd\":\"INCL\"},\n"
			+ "		{\"type\":\"COPY\", \"name\":\"TSAARTTB\", \"fileTypeCd\":\"INCL\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"DATECONV\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"DFHEIENT\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"DFHREGS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"DO\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"ERRMS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"GETSBA\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"POPREGS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"PUSHREGS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"REGSTACK\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"SCNTB\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"SETRC\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"SUBIN\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO\", \"name\":\"SUBOUT\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"DO\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"ERRMS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"GETSBA\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"POPREGS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"PUSHREGS\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"REGSTACK\", \"fileTypeCd\":\"MAC\"},\n"
		    + "		{\"type\":\"MACRO_DEF\", \"name\":\"SCNTB\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"SETRC\", \"fileTypeCd\":\"MAC\"},\n"
			+ "		{\"type\":\"MACRO_DEF\", \"name\":\"SUBIN\", \"fileTypeCd\":\"MAC\"},\n"
		    + "		{\"type\":\"MACRO_DEF\", \"name\":\"SUBOUT\", \"fileTypeCd\":\"MAC\"}\n"		
			+ "		], \n"
		 	+ "	\"fileTypeCd\":\"MAIN\"\n"
			+ "	}\n"
			+ "}";
		// Checks the mixed COPY, MACRO and MACRO_DEF reference list above.
		checkExpectedVsActual(expected, actual);

		// ACCT02
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem9321"+ FS +"SOURCE", "ACCT02", null);
		// A COB main program adds attrs not seen in the ASM cases, plus controlTransfers and
		// cicsMaps sections. In cicsMaps, one mapSet object holds its own maps array. The line
		// counts still match: 78 + 450 + 0 = 528.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"ACCT02\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"528\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"78\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"450\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"},\n"		
			+ "		{\"type\":\"execCICS\", \"value\":\"22\"},\n"		
			+ "		{\"type\":\"identificationDivision\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"environmentDivision\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"dataDivision\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"procedureDivision\", \"value\":\"1\"},\n"		
			+ "		{\"type\":\"splittingNodes\", \"value\":\"146\"}\n"		
			+ "		], \n"
			+ "	\"controlTransfers\": [\n"
			+ "		{\"type\":\"LINK\", \"target\":\"ACCT04\"}\n"
			+ "		], \n"
			+ "	\"references\": [\n"
			+ "		{\"type\":\"COPY\", \"name\":\"ACCTREC\", \"fileTypeCd\":\"INCL\"},\n"
		 	+ "		{\"type\":\"COPY\", \"name\":\"ACCTSET\", \"fileTypeCd\":\"INCL\"},\n"
		 	+ "		{\"type\":\"COPY\", \"name\":\"ACIXREC\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"DFHAID\", \"fileTypeCd\":\"INCL\"},\n"
	 		+ "		{\"type\":\"COPY\", \"name\":\"DFHBMSCA\", \"fileTypeCd\":\"INCL\"}\n"
	 		+ "		], \n"
			+ "	\"cicsMaps\": [\n"
			+ "		{\n"
			+ "		\"mapSet\":\"ACCTSET\",\n"
			+ "		\"mapSetType\":\"literal\",\n"
			+ "		\"maps\": [\n"
			+ "			{\"map\":\"ACCTDTL\", \"mapType\":\"literal\"},\n"
			+ "			{\"map\":\"ACCTMNU\", \"mapType\":\"literal\"}\n"
			+ "			]\n"	// end of maps array
			+ "		}\n"
			+ "		],\n"
			+ "	\"fileTypeCd\":\"MAIN\"\n"
			+ "	}\n"
			+ "}";
		// Checks the controlTransfers and cicsMaps sections as well as the attrs.
		checkExpectedVsActual(expected, actual);
		
		// FCLI069
		cfc.setDebug(debug);
		// A four-line file (0 + 4 + 0 = 4) that is expected as fileTypeCd INCL rather than MAIN
		// even though it has a COPY reference, and it is the first case that carries a
		// logicalName.
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem14717"+ FS +"SOURCE", "FCLI069", null);
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"FCLI069\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"4\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"0\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"4\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"		
			+ "		], \n"
			+ "	\"references\": [\n"
			+ "		{\"type\":\"COPY\", \"name\":\"BCLI069\", \"fileTypeCd\":\"INCL\"}\n"
			+ "		], \n"
			+ "	\"fileTypeCd\":\"INCL\",\n"
			+ "	\"logicalName\":\"FCLI069\"\n"
			+ "	}\n"
			+ "}";
		// Checks the INCL type and the logicalName taken from the file name.
		checkExpectedVsActual(expected, actual);
		
		// EPSMTCOM.cpy & EPSNBRPM.cpy
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem18290"+ FS +"SOURCE", "EPSMTCOM.cpy", null);
		// Same folder as the next three scans. Here the name keeps the ".cpy" suffix while
		// logicalName drops it, and the expected text has no references section at all.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"EPSMTCOM.cpy\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"17\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"15\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"		
			+ "		], \n"
			+ "	\"fileTypeCd\":\"INCL\",\n"
			+ "	\"logicalName\":\"EPSMTCOM\"\n"
			+ "	}\n"
			+ "}";
		// Checks that logicalName equals the name without its suffix.
		checkExpectedVsActual(expected, actual);
		
		// Scans the name without a suffix; the expected counts (17 = 2 + 15 + 0) and logicalName
		// match the ".cpy" case, and name is now the bare name.
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem18290"+ FS +"SOURCE", "EPSMTCOM", null);
		// Expected text differs from the ".cpy" case only in the name field.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"EPSMTCOM\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"17\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"15\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"		
			+ "		], \n"
			+ "	\"fileTypeCd\":\"INCL\",\n"
			+ "	\"logicalName\":\"EPSMTCOM\"\n"
			+ "	}\n"
			+ "}";
		// Checks the suffix-free name against the same logicalName.
		checkExpectedVsActual(expected, actual);
		
		// Second suffix pair; counts are 2 + 7 + 0 = 9 and logicalName again loses the ".cpy".
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem18290"+ FS +"SOURCE", "EPSNBRPM.cpy", null);
		// Like EPSMTCOM.cpy, the expected text has no references section.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"EPSNBRPM.cpy\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"9\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"7\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"		
			+ "		], \n"
			+ "	\"fileTypeCd\":\"INCL\",\n"
			+ "	\"logicalName\":\"EPSNBRPM\"\n"
			+ "	}\n"
			+ "}";
		// Checks the ".cpy" scan of the second pair.
		checkExpectedVsActual(expected, actual);
		
		// Bare-name scan of the same pair; only name changes in the expected text.
		actual = cfc.getFilesMetadata(pluginFolder + "testData"+ FS +"workItem18290"+ FS +"SOURCE", "EPSNBRPM", null);
		// Same counts and logicalName as the ".cpy" scan above.
		expected = "{\n"
			+ "\"classify\": {\n"
			+ "	\"name\":\"EPSNBRPM\",\n"
			+ "	\"languageCd\":\"COB\",\n"
			+ "	\"attrs\": [\n"
			+ "		{\"type\":\"recordCount\", \"value\":\"9\"},\n"
			+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
			+ "		{\"type\":\"nonCommentLines\", \"value\":\"7\"},\n"
			+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n"		
			+ "		], \n"
			+ "	\"fileTypeCd\":\"INCL\",\n"
			+ "	\"logicalName\":\"EPSNBRPM\"\n"
			+ "	}\n"
			+ "}";
		// Last comparison of the name-based overload before the stream cases.
		checkExpectedVsActual(expected, actual);
		
		// InputStream tests: EPSPDATA.cpy, EPSMTCOM.cpy, EPSNBRPM.cpy
		try {
			// FileInputStream throws if the path is missing, which jumps to the catch below and
			// ends the whole remaining stream block.
			InputStream is = new FileInputStream(pluginFolder + "testData"	+ FS + "workItem18290" + FS + "SOURCE" + FS + "EPSPDATA.cpy");
			
			// Stream overload: the scanner gets no file name, so the expected name and logicalName
			// are both empty strings, while language, counts (2 + 10 + 0 = 12) and fileTypeCd INCL
			// are still derived from the content.
			actual = cfc.getFilesMetadata(is);
			// Same layout as the named INCL cases, with the two name fields empty.
			expected = "{\n"
					+ "\"classify\": {\n"
					+ "	\"name\":\"\",\n"
					+ "	\"languageCd\":\"COB\",\n"
					+ "	\"attrs\": [\n"
					+ "		{\"type\":\"recordCount\", \"value\":\"12\"},\n"
					+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
					+ "		{\"type\":\"nonCommentLines\", \"value\":\"10\"},\n"
					+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n" + "		], \n"
					+ "	\"fileTypeCd\":\"INCL\",\n" + "	\"logicalName\":\"\"\n" + "	}\n" + "}";
			// Checks that a stream scan still yields the INCL type with empty names.
			checkExpectedVsActual(expected, actual);

			is = new FileInputStream(pluginFolder + "testData" + FS
					+ "workItem18290" + FS + "SOURCE" + FS + "EPSMTCOM.cpy");
			// Same file as the earlier named EPSMTCOM.cpy scan, so the expected counts 17/2/15
			// match that case and only name and logicalName differ.
			actual = cfc.getFilesMetadata(is);
			// Expected text differs from the named scan only in its empty name fields.
			expected = "{\n"
					+ "\"classify\": {\n"
					+ "	\"name\":\"\",\n"
					+ "	\"languageCd\":\"COB\",\n"
					+ "	\"attrs\": [\n"
					+ "		{\"type\":\"recordCount\", \"value\":\"17\"},\n"
					+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
					+ "		{\"type\":\"nonCommentLines\", \"value\":\"15\"},\n"
					+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n" + "		], \n"
					+ "	\"fileTypeCd\":\"INCL\",\n" + "	\"logicalName\":\"\"\n" + "	}\n" + "}";
			// Checks that reading from a stream leaves the counts unchanged.
			checkExpectedVsActual(expected, actual);

			is = new FileInputStream(pluginFolder + "testData" + FS
					+ "workItem18290" + FS + "SOURCE" + FS + "EPSNBRPM.cpy");
			// Stream version of the named EPSNBRPM.cpy scan; counts 9/2/7 must again match it.
			actual = cfc.getFilesMetadata(is);
			// Same counts as the named scan, with name and logicalName empty.
			expected = "{\n"
					+ "\"classify\": {\n"
					+ "	\"name\":\"\",\n"
					+ "	\"languageCd\":\"COB\",\n"
					+ "	\"attrs\": [\n"
					+ "		{\"type\":\"recordCount\", \"value\":\"9\"},\n"
					+ "		{\"type\":\"commentLines\", \"value\":\"2\"},\n"
					+ "		{\"type\":\"nonCommentLines\", \"value\":\"7\"},\n"
					+ "		{\"type\":\"blankLines\", \"value\":\"0\"}\n" + "		], \n"
					+ "	\"fileTypeCd\":\"INCL\",\n" + "	\"logicalName\":\"\"\n" + "	}\n" + "}";
			// Final comparison of the test.
			checkExpectedVsActual(expected, actual);
		} catch (Exception e) {
			// Turns any exception from opening or scanning a stream into a test failure whose
			// message is the exception's text.
			fail(e.toString());
		}
	}
}
