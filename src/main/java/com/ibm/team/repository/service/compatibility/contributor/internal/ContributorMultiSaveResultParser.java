/*
 * Reads an XML stream of contributor save results and returns one SaveResult per
 * contributorRecordUpdate element, using the result types declared in ContributorSaveResultParser.
 * A namespace-aware SAX parser, with external entities turned off, drives a private handler. Each
 * start of an update element opens a new result held in currentResult, the record, identity and
 * details child elements fill in its uri and etag values, and the update's end tag appends the
 * result to a list and clears currentResult. A child element met while no update is open stops
 * parsing with a SAXException. The list is returned as gathered, with no check for missing
 * attributes, and each parse call makes its own handler, so calls share no state.
 */
package com.ibm.team.repository.service.compatibility.contributor.internal;

import com.ibm.team.repository.common.util.NLS;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContributorMultiSaveResultParser
{
  private static final String CONTRIBUTOR_DETAILS_ELEMENT_NAME = "contributorDetails";
  private static final String CONTRIBUTOR_IDENTITY_ELEMENT_NAME = "contributorIdentity";
  private static final String CONTRIBUTOR_RECORD_ELEMENT_NAME = "contributorRecord";
  private static final String CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME = "contributorRecordUpdate";
  private static final String IDENTIFIER_ATTRIBUTE_NAME = "identifier";
  private static final String ETAG_ATTRIBUTE = "etag";
  private static final String JFS_NS = "http://galbenia.net/xmlns/foundation/1.0/";
  private static final String URI_ATTRIBUTE = "uri";
  private static final String MISPLACED_CHILD_ELEMENT_ERROR = "Found {0} element outside of {1} element";

  private static class ContribSaveResultAtomHandler extends DefaultHandler
  {

    /**
     * Finished results in the order their end tags appear; stays empty if the stream has no update
     * element.
     */
    private List<ContributorSaveResultParser.SaveResult> saveResults = new ArrayList<ContributorSaveResultParser.SaveResult>(1);

    /**
     * Non-null only between the start and end tags of one contributorRecordUpdate; the child
     * handlers treat null as proof that the child sits outside any update.
     */
    private ContributorSaveResultParser.SaveResult currentResult = null;

    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException {
      // A second update start before the first one ends replaces the open result, and the replaced
      // one is never added to the list.
      if (JFS_NS.equals(uri) && CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME.equals(localName))
      {
        currentResult = new ContributorSaveResultParser.SaveResult();
        currentResult.identifierTag = attributes.getValue(IDENTIFIER_ATTRIBUTE_NAME);
      }
      else if (JFS_NS.equals(uri) && CONTRIBUTOR_RECORD_ELEMENT_NAME.equals(localName))
      {
        setContributorRecordAttributes(attributes);
      }
      else if (JFS_NS.equals(uri) && CONTRIBUTOR_IDENTITY_ELEMENT_NAME.equals(localName))
      {
        setContributorIdentityAttributes(attributes);
      }
      else if (JFS_NS.equals(uri) && CONTRIBUTOR_DETAILS_ELEMENT_NAME.equals(localName))
      {
        setContributorDetailsAttributes(attributes);
      }
      else
      {
        // Elements in other namespaces or with other names go to DefaultHandler, which ignores
        // them.
        super.startElement(uri, localName, qName, attributes);
      }
    }

    private void setContributorRecordAttributes(Attributes attributes) throws SAXException
    {
      // Checked before writing, since a record element outside an update has no result to fill.
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, CONTRIBUTOR_RECORD_ELEMENT_NAME, new Object[]{CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME});
        throw new SAXException(message);
      }
      // If one update holds several record elements, the last one's values win; a missing
      // attribute leaves null here.
      currentResult.record.uri = attributes.getValue(URI_ATTRIBUTE);
      currentResult.record.eTag = attributes.getValue(ETAG_ATTRIBUTE);
    }

    private void setContributorIdentityAttributes(Attributes attributes) throws SAXException
    {
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, CONTRIBUTOR_RECORD_ELEMENT_NAME, new Object[]{CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME});
        throw new SAXException(message);
      }
      ContributorSaveResultParser.URIAndETagStruct identityDetails = new ContributorSaveResultParser.URIAndETagStruct();
      identityDetails.uri = attributes.getValue(URI_ATTRIBUTE);
      identityDetails.eTag = attributes.getValue(ETAG_ATTRIBUTE);
      // Identities are appended, so three identity children give three entries in document order.
      currentResult.identities.add(identityDetails);

    }

    private void setContributorDetailsAttributes(Attributes attributes) throws SAXException
    {
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, CONTRIBUTOR_RECORD_ELEMENT_NAME, new Object[]{CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME});
        throw new SAXException(message);
      }
      currentResult.details.uri = attributes.getValue(URI_ATTRIBUTE);
      currentResult.details.eTag = attributes.getValue(ETAG_ATTRIBUTE);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {

      if (JFS_NS.equals(uri) && CONTRIBUTOR_RECORD_UPDATE_ELEMENT_NAME.equals(localName))
      {
        // Adding before clearing matters: clearing first would store null in the list.
        saveResults.add(currentResult);
        currentResult = null;
      }
      else
      {
        super.endElement(uri, localName, qName);
      }
    }

    /**
     * Returns the handler's own list, so changes by the caller show up in it.
     */
    public List<ContributorSaveResultParser.SaveResult> getSaveResults()
    {
      return saveResults;
    }

  }

  /**
   * Builds a fresh factory, parser and handler on every call and returns the handler's list once
   * the whole stream is read.
   */
  public List<ContributorSaveResultParser.SaveResult> parse(InputStream stream)
      throws SAXException, IOException
  {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Without namespace awareness the uri and localName arguments are not reliably filled, so none
    // of the element checks would match.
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
      // Wrapped so callers only need to handle SAXException and IOException.
      throw new SAXException(e);
    }
    ContribSaveResultAtomHandler handler = new ContribSaveResultAtomHandler();
    InputSource source = new InputSource(stream);
    // Parsing runs to completion here; any SAXException thrown by the handler ends it and no list
    // is returned.
    parser.parse(source, handler);
    return handler.getSaveResults();
  }
}
