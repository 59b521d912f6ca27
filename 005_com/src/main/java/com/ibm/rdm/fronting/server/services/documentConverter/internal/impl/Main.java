/*
 * Collects Word-format test files from a fixed directory at class load and, from main, loads each
 * one with Aspose Words and walks it with a ListDumper after printing its name. The two static
 * blocks must run in order: the logger is configured first, then the file whitelist, filter and
 * sorted file array are built, all before main runs. The other private helpers drive WordConverter
 * on single files or folders and write its output to HTML files. They also strip intermediate tags
 * from the converted DOM, replace bookmark content and table-of-contents ranges, and check the
 * result against the XHTML schema through DataTransformService.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.internal.impl;

import com.aspose.words.Document;
import com.aspose.words.DocumentBuilder;
import com.aspose.words.List;
import com.aspose.words.NodeCollection;
import com.aspose.words.OleFormat;
import com.aspose.words.SaveOptions;
import com.aspose.words.Shape;
import com.aspose.words.TxtSaveOptions;
import com.aspose.words.UnsupportedFileFormatException;
import com.google.common.collect.Iterables;
import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.util.StreamUtil;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.common.util.XPathParser;
import com.ibm.rdm.fronting.server.common.validation.ValidationError;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformParams.ResultStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.DataTransformResult;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.LinkStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.URIStyle;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.IDataTransformService.ValidationPolicy;
import com.ibm.rdm.fronting.server.internal.xhtmlstream.internal.DataTransformService;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter.BookmarkData;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter.ConvertOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.ranges.DocumentRange;
import org.w3c.dom.ranges.Range;
import org.xml.sax.SAXException;

/**
 * 
 * Will call top level parser and print to standard out
 */
@SuppressWarnings(value = { "all" })
public class Main {

	// Directory scanned once by the static initializer; its direct children that pass fileFilter
	// become filesToParse.
	public static final String TEST_DATA_DIR = "C:/devenv/DevDocs/Test_Sets/DocumentConverterTestFiles/mainTesterDir";
	public static final String DOC_BUILDER_OUT = TEST_DATA_DIR + "/docBuilderOutDir";
	static Log logger;
	static {
		// Setting this property before getLog makes commons-logging pick SimpleLog. The resulting
		// logger is named after ConvertVisitor and is passed to every WordConverter built here.
		System.setProperty( "org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog" );
		logger = LogFactory.getLog( ConvertVisitor.class );
	}
	// Holds extensions including the leading dot, matched case-sensitively: "Spec.docx" yields
	// ".docx" and passes, while "Spec.DOCX" yields ".DOCX" and is rejected.
	private static ArrayList<String> acceptable_Files_types_white_list;

	private static FileFilter fileFilter;
	private static File[] filesToParse;

	private static File testDirectory;

	static {

		testDirectory = new File( TEST_DATA_DIR );
		// create list of acceptable file types
		acceptable_Files_types_white_list = new ArrayList<String>();
		acceptable_Files_types_white_list.add( ".doc" );
		acceptable_Files_types_white_list.add( ".docx" );
		acceptable_Files_types_white_list.add( ".odf" );
		acceptable_Files_types_white_list.add( ".rtf" );

		/**
		 * The filter that checks if a document matches any item in the acceptable
		 * list of types
		 */
		fileFilter = new FileFilter() {

			// Rejects names starting with '~'. Otherwise it takes the text from the last dot
			// onward, so "a.b.rtf" gives ".rtf" and is accepted, "~$notes.docx" is rejected, and
			// "README" has no dot and returns false.
			public boolean accept( File pathname ) {

				String fileName = pathname.getName();

				if( fileName != null ) {

					if( fileName.charAt( 0 ) == '~' ) {
						return false;
					}

					int extIndex = fileName.lastIndexOf( "." );

					if( extIndex != -1 ) {

						String fileExtension = fileName.substring( extIndex );

						if( acceptable_Files_types_white_list.contains( fileExtension ) ) {
							return true;
						}
					}
				}
				return false;
			}

		};

		// filter test directory for only acceptable files
		filesToParse = testDirectory.listFiles( fileFilter );
		// Sorts by File's natural order (lexicographic on the path) so files are processed in a
		// stable order. The directory must exist: listFiles returns null otherwise, and class
		// initialization fails here.
		Arrays.sort( filesToParse );

	}

	public static void main( String[] args ) throws Exception {
		// The license is initialised before any Aspose Document is created by printListData.
		ConvertVisitor.initLicense();
		printListData();
	}

	private static void createDocument() throws Exception {
		
		
		// Opens an existing document at DOC_BUILDER_OUT and appends a heading and three items to
		// it through the builder.
		Document doc =  new Document(DOC_BUILDER_OUT);
		DocumentBuilder builder = new DocumentBuilder( doc );
		List numberArabicDotList = doc.getLists().add( 6 );
		builder.writeln( "NUMBER_ARABIC_DOT List Below" );
		// The heading is written before the list format is applied, so only the three items that
		// follow belong to the new list.
		builder.getListFormat().setList( numberArabicDotList );
		
		builder.writeln( "Item 1" );

		builder.writeln( "Item 2" );

		builder.writeln( "Item 3" );

	} 	
	private static void buildList ( int listType, DocumentBuilder builder) { 
		for (int i = 0; i < 9; i++) { 
			
		} 
	} 
	
	// Walks every shape in the document and skips those without an OleFormat. For each embedded
	// object it reads the OLE properties and saves the object's data to the same fixed file, so
	// each object overwrites the previous one.
	private static void oleTest() throws Exception {
		String fileName = "/Users/someuser/docs/JPGandOLEinsamedoc.doc";
		InputStream file = new FileInputStream( fileName );
		
		Document d = new Document( fileName );
		// 18: shape nodes
		NodeCollection childNodes = d.getChildNodes( 18, true);
		Iterator itr = childNodes.iterator();
		while (itr.hasNext()) { 
			Shape shape = (Shape)itr.next();
			OleFormat format = shape.getOleFormat();
			if (format == null ) {
				continue;
			}
			format.getAutoUpdate();
			format.getClsid();
			format.getProgId();
			format.getSourceFullName();
			format.getSourceItem();
			format.getSuggestedExtension();
			FileOutputStream out = new FileOutputStream(new File("/tmp/blah.bin"));
			format.save(out);
			out.close();
			System.out.println("");
		}
	}

	// Dumps the document's lists and writes a plain-text rendering via theirWay. It then converts
	// the same file with every ConvertOptions value and writes a UTF-8 byte order mark followed by
	// the converted content.
	private static void simpleTest() throws Exception {
		String fileName = "/Users/someuser/docs/_pKBM0lMwEeGMcN5hCfenmg.doc";
		java.io.InputStream file = new FileInputStream( fileName );
		
		Document d = new Document( fileName );
		d.accept(new ListDumper());
		theirWay(d, new File("/Users/someuser/docs/output/output.html"));
		Set<ConvertOptions> options = new HashSet<ConvertOptions>( EnumSet.allOf( ConvertOptions.class ) );
		WordConverter c = new WordConverter( file, new NullProgressMonitor(), options, logger, 0, false );
		
		FileOutputStream writer = new FileOutputStream("/users/someuser/docs/output/output.html");
		writer.write(CharSet.Utf8.getByteOrderMarker().getBytes());
		writer.write(c.getDocumentContent ().getBytes("UTF-8"));
		writer.close();
		
		
	}
	
	// A null result turns off name filtering in imageTest. A list would restrict processing to
	// files whose names contain one of its entries.
	private static java.util.List<String> getAllowed () { 
		return null;
	} 

	// Converts every .doc/.docx file in one folder into its output subfolder through processFile.
	// A failure on one file is printed and the loop moves on to the next.
	private static void imageTest() throws Exception {
		File dir = new File( "/Users/someuser/docs/list_issue" );

		File output = new File( dir, "output" );
		output.mkdir();
		// Empties the output folder first so it only holds files from this run.
		for( File file : output.listFiles() ) {
			file.delete();
		}

		// The same options set is shared by all iterations, and LIMITED_STYLES is added to it
		// before each processFile call.
		Set<ConvertOptions> options = new HashSet<ConvertOptions>( EnumSet.allOf( ConvertOptions.class ) );
		options.remove(ConvertOptions.LIMITED_STYLES);

		for( File file : dir.listFiles() ) {
			if( !file.isFile() ) {
				continue;
			}
			
			if (getAllowed () != null) { 
				boolean cont = true;
				for (String s  : getAllowed()) { 
					if (file.getName().contains( s )) {
						cont = false;
						break;
					}
				}
				if (cont) continue;
			}
			
			// The suffix test has no dot, so a name such as "notes.adoc" also matches.
			if( file.getName().endsWith( "doc" ) ||  file.getName().endsWith( "docx" )) {
				options.add(ConvertOptions.LIMITED_STYLES);
				try {
					processFile( output, options, file, "_edit" );
				} catch (UnsupportedFileFormatException e ) {
					System.out.println ("File: " + file.getAbsolutePath() + " not supported" );
				}
				catch( Exception e ) {
					System.out.println( "File: " + file.getAbsolutePath() );
					e.printStackTrace();
				} 
			}
		}

	}

	// Runs a ListDumper over each file in filesToParse, in sorted order, printing the file name
	// before its dump.
	private static void printListData() throws Exception {
		
		Set<ConvertOptions> options = new HashSet<ConvertOptions>( EnumSet.allOf( ConvertOptions.class ) );
		options.remove(ConvertOptions.BOOKMARKS);
		for( int i = 0; i < filesToParse.length; i++ ) {

			// Current test file
			File currentFile = filesToParse[i];
			FileInputStream fileInStream = new FileInputStream( currentFile );

			// load closes the stream after parsing.
			Document asposeDoc = load( fileInStream );

			System.out.println( "### Processing File: " + currentFile.getName() );
			asposeDoc.accept(new ListDumper());
		}

	}

	
	// Parses the stream, then accepts all revisions, joins runs with identical formatting and
	// expands table styles into direct formatting. After that it runs five update steps, each in
	// its own try block so that a failure in one does not stop the rest. The input stream is
	// closed before returning.
	private static Document load( InputStream input ) throws Exception {

		long start = System.currentTimeMillis();
		
	      Document d = new Document(input);
	   
		// Revisions are accepted first so the later layout, list-label and field updates work on
		// the final text.
		d.acceptAllRevisions();
		d.joinRunsWithSameFormatting();
		d.expandTableStylesToDirectFormatting();
		
		try { 
			d.updatePageLayout();
		} catch (Exception e) {} 
		try { 
			d.updateListLabels();
		} catch (Exception e) {} 
		try { 
			d.updateFields();
		} catch (Exception e) {} 
		
		try { 
			d.updateTableLayout();
		} catch (Exception e) {} 
		try { 
			d.updateWordCount();
		} catch (Exception e) {} 

		input.close();
		return d;
	}

	private static void theirWay(final Document d, final File file) throws Exception { 
		// Creates the parent folders and the file if needed; FileOutputStream then truncates any
		// existing content.
		file.getParentFile().mkdirs();
		file.createNewFile();
		FileOutputStream out = new FileOutputStream(file);
		try { 
			// 70: plain text save format
			TxtSaveOptions options = ((TxtSaveOptions)SaveOptions.createSaveOptions(70));
			options.setPrettyFormat(true);
			options.setSimplifyListLabels(true);
			options.setPreserveTableLayout(false);
			options.setExportHeadersFooters(true);
			
			d.save(out,options);
		}
		finally {
			// Closing in finally releases the file even when save throws.
			out.close ();
		}
	} 
	

	// Unwraps every element matching each tag. A DOM range from before its first child to after
	// its last child is extracted as a fragment, and the fragment replaces the element, so the
	// children move up into the parent at the same position. For example,
	// <section><p>a</p></section> becomes <p>a</p>. The search starts at the document element when
	// given a whole Document.
	private static void removeTagsKeepContents( Node document, String... tags ) throws Exception {
		Node n = null;
		if( document instanceof org.w3c.dom.Document ) {
			n = ( (org.w3c.dom.Document) document ).getDocumentElement();
		} else {
			n = document;
		}
		for( String tagName : tags ) {
			java.util.List<Element> sections = XPathParser.nodeListToList( XPathParser.findNodes( "//" + tagName, n ) );
			for( Element element : sections ) {
				Range r = ( (DocumentRange) element.getOwnerDocument() ).createRange();
				r.setStartBefore( element.getFirstChild() );
				r.setEndAfter( element.getLastChild() );
				DocumentFragment fragment = r.extractContents();
				element.getParentNode().replaceChild( fragment, element );
			}
		}
	}

	// Deletes every element matching each tag together with its whole subtree, unlike
	// removeTagsKeepContents, which keeps the children.
	private static void removeTags( Node document, String... tags ) {
		Node n = null;
		if( document instanceof org.w3c.dom.Document ) {
			n = ( (org.w3c.dom.Document) document ).getDocumentElement();
		} else {
			n = document;
		}
		for( String tagName : tags ) {
			java.util.List<Element> sections = XPathParser.nodeListToList( XPathParser.findNodes( "//" + tagName, n ) );
			for( Element element : sections ) {
				element.getParentNode().removeChild( element );
			}
		}
	}

	// Unwraps structural wrappers (section, header, footer, heading numbers) while keeping their
	// content. Comment markers, comment containers and embedded image elements are dropped
	// entirely.
	private static void removeMetaIntermediateTags( org.w3c.dom.Document document ) throws Exception {
		removeTagsKeepContents( document, "xhtml:section", "xhtml:footer", "xhtml:header", "xhtml:headingListNumber" );
		removeTags( document, "xhtml:commentStart", "xhtml:commentEnd" );
		removeTags( document, "xhtml:comments" );
		removeTags( document, "xhtml:embeddedImage" );
	}

	// Converts one file and writes the serialized XHTML as <name>_<suffix>.html, so "spec.doc"
	// with "_edit" becomes "spec.doc__edit.html". It then rethrows any conversion exception and
	// validates the converted content against the XHTML schema.
	private static void processFile( File directory, Set<ConvertOptions> options, File file, String suffix ) throws FileNotFoundException, Exception, IOException, MalformedURLException, UnsupportedEncodingException, SAXException {
		Document d = new Document( file.getAbsolutePath() );
		d.accept(new ListDumper());
		
		FileInputStream input = new FileInputStream( file );
		
		
		WordConverter c = new WordConverter( input, new NullProgressMonitor(), options, logger, 0, false );
		
		File output = new File( directory, file.getName() + "_" + suffix + ".html" );
		FileOutputStream writer = new FileOutputStream( output );
		Properties p = new Properties();
		p.setProperty( "indent", "yes" );
		p.setProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );
		// Modifies the converter's DOM in place before it is serialized.
		removeMetaIntermediateTags(c.getDocument());
		writer.write( XMLUtil.serializeXHTML( c.getDocument(), p ).getBytes( "UTF-8" ) );
		writer.close();
		// The output file is already written at this point, so the partial result stays on disk
		// even when a conversion exception is thrown.
		if (c.getConversionException () != null){ 
			throw c.getConversionException();
		} 
		IDataTransformService service = new DataTransformService();
		DataTransformParams param = new DataTransformParams();
		param.setValidationPolicy(ValidationPolicy.RRC_XHTML_SCHEMA);
		param.setLinkStyle(LinkStyle.PRESERVE);
		param.setURIStyle(URIStyle.PRESERVE);
		param.setResultStyle(ResultStyle.BYTES);
		param.setStream( StreamUtil.stringToUTFByteStream( c.getDocumentContent() ));
		DataTransformResult transformXMLData = service.transformXMLData(param);
		// Every validation error is printed before the exception is thrown; the exception message
		// names only the output file.
		if( !transformXMLData.getErrors().isEmpty() ) {
			for( ValidationError e : transformXMLData.getErrors() ) {
				System.out.println( e );
			}
			throw new RuntimeException( "XHTML validation errors: " + output.getAbsolutePath() );
		}
	}



	
	
	
	// Converts one document with bookmarks, images and limited styles, and writes the HTML before
	// any edits. It replaces the content of each bookmark whose name does not start with "_" and
	// saves each replaced fragment to its own file. Each table-of-contents range is then swapped
	// for a placeholder paragraph, and the final HTML is written and validated.
	private static void bookmarkTest() throws Exception { 
		File output = new File("/Users/someuser/docs/bookmarks/output");
		output.mkdirs();
		
		String fileName = "/Users/someuser/docs/bookmarks/focal.doc";
		InputStream file = new FileInputStream( fileName );
		Document d = new Document( fileName );
		d.accept(new ListDumper());
		Set<ConvertOptions> options = EnumSet.of(ConvertOptions.BOOKMARKS ,
		ConvertOptions.IMAGES,ConvertOptions.LIMITED_STYLES);
		
		WordConverter converter = new WordConverter(file , new NullProgressMonitor(), options, logger, 0, false);
		
		Main.writeOut(output,"preOutput.html",converter);
		
		
		// The index i counts every bookmark, including skipped ones. With bookmarks "_a" and
		// "Intro", only bookmark1.html is written.
		BookmarkData[] marks = converter.getBookmarks().toArray(new BookmarkData[converter.getBookmarks().size()]);
		
		for (int i = 0; i < marks.length; i++) { 
			BookmarkData data = marks[i];
			if (data.name.startsWith("_")){ 
				continue;
			} 
			Node[] newElements = RequirementsUtil.createEmbeddedCodeBlock( converter, "https://company.example" );
			DocumentFragment content = data.replaceContent( "uri", "someName", converter, newElements );
			// The cast requires createEmbeddedCodeBlock to return at least two nodes, with an
			// Element at index 1.
			data.setReplaced( ( (Element) newElements[1] ).getFirstChild() );
			FileOutputStream out = new FileOutputStream(new File(output,"bookmark" + i + ".html"));
			out.write(XMLUtil.serializeXHTML(content).getBytes(CharSet.Utf8.getJavaCanonicalForm()));
		} 
		
		for (Range range : converter.getTableOfContents() ) {
			Element p = range.getStartContainer().getOwnerDocument().createElement("p");
			p.setTextContent("[Table of contents was not converted]");
			// After deleteContents the range is collapsed, so insertNode puts the placeholder
			// where the table of contents was.
			range.deleteContents();
			range.insertNode(p);
		}
		
		Main.writeOut(output,"postOutput.html",converter);
		Main.validate(converter.getDocumentContent());
	} 
	
	// Uses the same schema, link and URI settings as processFile. All errors are joined into the
	// exception message by Iterables.toString, for example "[e1, e2]".
	private static void validate(final String string ) throws SAXException, Exception { 
		IDataTransformService service = new DataTransformService();
		DataTransformParams p = new DataTransformParams();
		p.setValidationPolicy(ValidationPolicy.RRC_XHTML_SCHEMA);
		p.setLinkStyle(LinkStyle.PRESERVE);
		p.setURIStyle(URIStyle.PRESERVE);
		p.setResultStyle(ResultStyle.BYTES);
		p.setStream(StreamUtil.stringToUTFByteStream(string));
		DataTransformResult transformXMLData = service.transformXMLData(p);
		if( !transformXMLData.getErrors().isEmpty() ) {
			throw new RuntimeException( "XHTML validation errors: " + Iterables.toString( transformXMLData.getErrors() )  );
		}
	} 
	
	// Overwrites the named file in outputDir with a UTF-8 byte order mark followed by the
	// converter's content encoded as UTF-8.
	private static void writeOut (final File outputDir, final String fileName,final WordConverter converter) throws FileNotFoundException, IOException, UnsupportedEncodingException { 
		FileOutputStream writer = new FileOutputStream(new File(outputDir,fileName));
		writer.write(CharSet.Utf8.getByteOrderMarker().getBytes());
		writer.write(converter.getDocumentContent ().getBytes("UTF-8"));
		writer.close();
	} 
}
