/*
 * Runs ad hoc conversion experiments from main, which currently calls only test3. test1 converts
 * one Word file with WordConverter, writes its XHTML, then passes the DOM through
 * RTFOutlineConverter.convertListsToParas and convertParasToLists, saving the result after each
 * step. test2 prints what RTFOutlineNumberingHelper returns for sample numbered strings. test3
 * repeats the two-way conversion for every HTML file in a directory and writes each result next to
 * its source file.
 */
package com.ibm.rdm.fronting.server.services.documentConverter.internal.impl;

import com.ibm.rdm.fronting.server.common.CharSet;
import com.ibm.rdm.fronting.server.common.util.XMLUtil;
import com.ibm.rdm.fronting.server.services.documentConverter.internal.AbstractWordConverter;
import com.ibm.rdm.fronting.server.services.requirementsParsingOperation.internal.parsing.RequirementsParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.EnumSet;
import java.util.Properties;

import javax.xml.transform.OutputKeys;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Test {

   /**
    * The logger uses ConvertVisitor's category and is handed to WordConverter in test1.
    */
   static Log logger = LogFactory.getLog(ConvertVisitor.class);

   static {
      // Sets the system property commons-logging reads to choose SimpleLog as its Log
      // implementation.
      System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.SimpleLog");
   }

   public static void main(String[] args) throws Exception {
      // To run test1 or test2 instead, change this call.
      test3();
   }
   public static void test1() throws Exception{
      
      FileInputStream file = new FileInputStream("/Users/tester/docs/convert_test.docx");
      // EnumSet.allOf turns on every ConvertOptions value, including LIMITED_STYLES, which the
      // simple-list locator checks before it does any work.
      WordConverter c = new WordConverter(file, new NullProgressMonitor(), EnumSet.allOf(AbstractWordConverter.ConvertOptions.class), logger, 0, false);
      StringWriter writer = new StringWriter();
      writer.write(c.getDocumentContent());
      writer.close();
      
      // The content string is parsed into a DOM so it can be serialized with indentation and
      // handed to RTFOutlineConverter.
      Document document = XMLUtil.parse(new StringReader(writer.toString()));
      FileOutputStream out1 = new FileOutputStream("/Users/tester/docs/original.html");

      OutputStreamWriter w1 = new OutputStreamWriter(out1, CharSet.Utf8.getJavaCanonicalForm());
      Properties p = new Properties();
      p.setProperty(OutputKeys.INDENT, "yes");
      // This key sets the indent to four spaces when INDENT is yes; the same Properties object
      // formats all three serialized outputs.
      p.setProperty("{http://xml.apache.org/xslt}indent-amount", "4");
      w1.write(XMLUtil.serializeXHTML(document, p));
      w1.close();
      out1.close();
      
      new RequirementsParser();
      Node node = RTFOutlineConverter.convertListsToParas(document.getDocumentElement());
      System.out.println(XMLUtil.serializeXHTML(node, p));
      
      FileOutputStream out = new FileOutputStream("/Users/tester/docs/result.html");     
      OutputStreamWriter w = new OutputStreamWriter(out, CharSet.Utf8.getJavaCanonicalForm());
      w.write(XMLUtil.serializeXHTML(node, p));
      w.flush();
      w.close();
      out.close();
      // The return value is not used: result2.html serializes the same node that was passed in.
      RTFOutlineConverter.convertParasToLists(node, true);
      
      out = new FileOutputStream("/Users/tester/docs/result2.html");
      w = new OutputStreamWriter(out, CharSet.Utf8.getJavaCanonicalForm());
      w.write(XMLUtil.serializeXHTML(node, p));
      w.flush();
      w.close();
      out.close();
      
      
      System.out.println("done");
   }

   
   public static void test2(){
      // Results are only printed for a person to read; nothing checks them.
      System.out.println(RTFOutlineNumberingHelper.inferLevel("blah"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1000 - 1100"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("XXXXX"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("XXXXX      "));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("asdf "));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1. a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1.0 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1.0. a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1.0.00.0.00 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("1.0.1 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("2.0 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("2.1 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("2.1.1 a"));
      System.out.println(RTFOutlineNumberingHelper.inferLevel("2.1.1. a"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1 asdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1.  asdf ass"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1.0xxx zzz aaa"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1.0. dasd asdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1.0.00.0.00 asdf asdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("1.0.1  asdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("2.0\t\tasdfasdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("2.1\tasdfasdf\tasdf\t\t"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("2.1.1 asdf"));
      System.out.println(RTFOutlineNumberingHelper.stripNumbering("2.1.1. asdf"));
   }
   
   public static void test3() throws Exception{
      File d = new File("/Users/tester/docs/output");
      File []files = d.listFiles();
      for (int i=0;i<files.length;i++){
         File f = files[i];
         // Skips non-HTML files and any file whose name contains the suffixes this loop writes, so
         // a second run does not convert its own output. For example, spec.html is processed, but
         // spec_parafy.html and spec_listify.html are skipped.
         if (!f.getName().endsWith("html")
               || f.getName().contains("listify")
               || f.getName().contains("parafy")) {
            continue;
         }
         System.out.println(f.getName());
         Document doc = XMLUtil.parse(new FileInputStream(f));
         Node node = RTFOutlineConverter.convertListsToParas(doc);
         // The new name drops everything from the last dot and adds a suffix, so spec.html becomes
         // spec_parafy.html in the same directory.
         FileOutputStream out1 = new FileOutputStream(new File(f.getParent(), f.getName().substring(0,f.getName().lastIndexOf('.'))+"_parafy.html"));
         OutputStreamWriter w = new OutputStreamWriter(out1, "UTF-8");
         w.write(XMLUtil.serializeXHTML(node));
         w.flush();
         w.close();
         out1.close();
         Node n  = node;
         // n is the same object as node, so the listify output starts from the tree already
         // written as the parafy file.
         RTFOutlineConverter.convertParasToLists(n, true);
         FileOutputStream out = new FileOutputStream(new File(f.getParent(), f.getName().substring(0,f.getName().lastIndexOf('.'))+"_listify.html"));
         // Writes the UTF-8 bytes straight to the stream, with no indentation properties, unlike
         // test1.
         out.write(XMLUtil.serializeXHTML(n).getBytes("UTF-8"));
      }
   }

 }
