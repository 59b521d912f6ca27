/*
 * Parses an XML listing of contributor records into a ParseResult holding live entries, deleted
 * entries and the listing's update time. A namespace-aware SAX parser, with external entities off,
 * feeds a handler that matches elements of one namespace by local name wherever they sit. The
 * contributorRecords element supplies the updated time, each d element adds a deleted entry with
 * only its u attribute, and each c element adds a live entry with u, e and an optional t time.
 * Time attributes are decimal millisecond counts turned into Timestamps, and a non-numeric one
 * stops parsing. The latest handler is kept in a field so getUpdatedTimestamp can read its time
 * later.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContributorQueryResultParser {

  /**
   * One listed contributor; for deleted entries only uri is set, and eTag and lastUpdated stay
   * null.
   */
  public static class ContributorQueryInfoStruct {
    public String uri;
    public String eTag;
    public Timestamp lastUpdated;       // optional
  }

  public static class ParseResult
  {
    public List<ContributorQueryInfoStruct> contribs;
    public List<ContributorQueryInfoStruct> deletedContribs;
    /**
     * Null when the contributorRecords element has no updated attribute or does not appear at all.
     */
    public Timestamp updatedTimestamp;
  }

  private static class ContributorQueryHandler extends DefaultHandler
  {

    private List<ContributorQueryInfoStruct> deletedRecords = new ArrayList<ContributorQueryInfoStruct>(10);
    private List<ContributorQueryInfoStruct> records = new ArrayList<ContributorQueryInfoStruct>(10);
    /**
     * Read by getUpdated; if contributorRecords appears more than once, the last value wins.
     */
    Timestamp updated = null;

    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException {
      // Nesting is not checked, so d and c elements count wherever they appear in the document.
      if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorRecords".equals(localName))
      {
        String updatedSt = attributes.getValue("updated");
        updated = stringToTimestmap(updatedSt);

      }
      else if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "d".equals(localName))
      {
        ContributorQueryInfoStruct deletedRecord = new ContributorQueryInfoStruct();

        // A deleted entry keeps only its u value; a missing u gives an entry whose uri is null.
        deletedRecord.uri = attributes.getValue("u");
        deletedRecords.add(deletedRecord);
      }
      else if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "c".equals(localName))
      {

        ContributorQueryInfoStruct record = new ContributorQueryInfoStruct();

        record.uri = attributes.getValue("u");
        record.eTag = attributes.getValue("e");
        // Done before adding, so a bad t value throws and the entry never reaches the list.
        setLastUpdated(attributes, record);
        records.add(record);
      }
      else
      {
        super.startElement(uri, localName, qName, attributes);
      }
    }

    /**
     * A t value of "1500" becomes a Timestamp 1.5 seconds after the epoch; no t attribute leaves
     * lastUpdated null.
     */
    private void setLastUpdated(Attributes attributes,
        ContributorQueryInfoStruct record) throws SAXException {
      String lastUpdated = attributes.getValue("t");
      if (lastUpdated != null)
      {
        long tsValue = 0;
        try {
          tsValue = Long.parseLong(lastUpdated);
        } catch (NumberFormatException ex) {
          throw new SAXException(ex);
        }
        record.lastUpdated = new Timestamp(tsValue);
      }
    }

    /**
     * A missing attribute gives null rather than an error; text such as "abc" throws a
     * SAXException wrapping the NumberFormatException.
     */
    private Timestamp stringToTimestmap(String longString) throws SAXException
    {
      if (longString == null)
      {
        return null;
      }
      else
      {
        long when = 0;
        try {
          when = Long.parseLong(longString);
        } catch (NumberFormatException ex)
        {
          throw new SAXException(ex);
        }
        Timestamp lastRead = new Timestamp(when);
        return lastRead;
      }


    }

    public List<ContributorQueryInfoStruct> getDeletedContributorRecordData()
    {
      return deletedRecords;
    }

    public List<ContributorQueryInfoStruct> getContributorRecordData()
    {
      return records;
    }

    public Timestamp getUpdated()
    {
      return updated;
    }


  }
  /**
   * Handler from the latest parse call; it is replaced on each call.
   */
  ContributorQueryHandler handler;
  public ParseResult parse(InputStream stream) throws SAXException, IOException
  {
    SAXParser parser = createParser();
    // Assigned before parsing starts, so if parsing fails the field still holds a handler with
    // whatever was read up to that point.
    handler = new ContributorQueryHandler();
    InputSource source = new InputSource(stream);
    parser.parse(source, handler);
    ParseResult result = new ParseResult();
    // The handler's own lists are handed over, not copies.
    result.deletedContribs = handler.getDeletedContributorRecordData();
    result.contribs = handler.getContributorRecordData();
    result.updatedTimestamp = handler.getUpdated();
    return result;
  }

  public Timestamp getUpdatedTimestamp()
  {
    // Guards calls made before any parse, when no handler exists yet.
    if (handler == null)
    {
      throw new IllegalStateException("Must parse before calling this method");
    }
    else
    {
      return handler.getUpdated();
    }
  }


  /**
   * Turns off external general and parameter entities before building the parser; a
   * ParserConfigurationException is rethrown as a SAXException.
   */
  private SAXParser createParser() throws SAXException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    factory.setNamespaceAware(true);
    SAXParser parser = null;
    try
    {
      // zero external entities for safety (XXE)
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      parser = factory.newSAXParser();
    }
    catch (ParserConfigurationException e)
    {
      throw new SAXException(e);
    }
    return parser;
  }

}
