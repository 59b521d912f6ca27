/*
 * Parses the XML reply to a contributor create or edit into SaveResult objects and checks that
 * each has the attributes callers depend on. A private SAX handler builds one SaveResult per
 * contributorRecordUpdate element: the update's identifier attribute opens it, contributorRecord
 * and contributorDetails children each set one uri and etag pair, each contributorIdentity child
 * appends one pair, and the end tag files the result. parse requires exactly one result, while
 * parseMultiple accepts any number, including none. Both pass every returned result through
 * validateSaveResult, which throws a SAXException when the record or any identity lacks uri or
 * etag. Each call builds a fresh parser and handler, so calls share no state.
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

public class ContributorSaveResultParser
{
  private static final String MISPLACED_CHILD_ELEMENT_ERROR = "Found {0} element outside of {1} element";
  private static final String MISSING_ATTRIBUTE_ERROR = "Missing attribute {0} for element {1}";
  private static final String MISSING_ELEMENT_ERROR = "Could not find top level element {0}";
  private static final String WRONG_NUMBER_OF_SAVE_EVENTS = "Unexpected number of save results found.  Expected 1 but received {0}"; //$NON-NLS-1$

  /**
   * Either field is null when the matching attribute is missing from the element.
   */
  public static class URIAndETagStruct
  {
    public String uri;
    public String eTag;
  }
  /**
   * Summarizes the atom representation of the create/edit results
   */
  public static class SaveResult
  {
    /**
     * Null when the update element has no identifier attribute; validation does not check it.
     */
    public String identifierTag;
    /**
     * Created up front so the handlers can write without null checks; with no record child, uri
     * stays null and validation fails.
     */
    public URIAndETagStruct record = new URIAndETagStruct();
    /**
     * Starts empty; an update with no identity children still passes validation.
     */
    public List<URIAndETagStruct> identities =  new ArrayList<URIAndETagStruct>(1);
    /**
     * Filled like record, but validateSaveResult never checks it.
     */
    public URIAndETagStruct details = new URIAndETagStruct();
  }

  private static class ContribSaveResultAtomHandler extends DefaultHandler
  {

    private List<SaveResult> saveResults = new ArrayList<SaveResult>(1);

    /**
     * Non-null only inside an open contributorRecordUpdate; the child handlers use null to reject
     * children outside one.
     */
    private SaveResult currentResult = null;

    @Override
    public void startElement(String uri, String localName, String qName,
        Attributes attributes) throws SAXException {
      // A new update start before the previous one ends drops the open result without storing it.
      if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorRecordUpdate".equals(localName))
      {
        currentResult = new SaveResult();
        currentResult.identifierTag = attributes.getValue("identifier");
      }
      else if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorRecord".equals(localName))
      {
        setContributorRecordAttributes(attributes);
      }
      else if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorIdentity".equals(localName))
      {
        setContributorIdentityAttributes(attributes);
      }
      else if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorDetails".equals(localName))
      {
        setContributorDetailsAttributes(attributes);
      }
      else
      {
        // Unmatched elements go to DefaultHandler, which ignores them.
        super.startElement(uri, localName, qName, attributes);
      }
    }

    private void setContributorRecordAttributes(Attributes attributes) throws SAXException
    {
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, "contributorRecord", new Object[]{"contributorRecordUpdate"});
        throw new SAXException(message);
      }
      // Several record children in one update overwrite each other, so the last one wins.
      currentResult.record.uri = attributes.getValue("uri");
      currentResult.record.eTag = attributes.getValue("etag");
    }

    private void setContributorIdentityAttributes(Attributes attributes) throws SAXException
    {
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, "contributorRecord", new Object[]{"contributorRecordUpdate"});
        throw new SAXException(message);
      }
      URIAndETagStruct identityDetails = new URIAndETagStruct();
      identityDetails.uri = attributes.getValue("uri");
      identityDetails.eTag = attributes.getValue("etag");
      // Each identity child adds one entry, in document order.
      currentResult.identities.add(identityDetails);

    }

    private void setContributorDetailsAttributes(Attributes attributes) throws SAXException
    {
      if (currentResult == null)
      {
        String message = NLS.bind(MISPLACED_CHILD_ELEMENT_ERROR, "contributorRecord", new Object[]{"contributorRecordUpdate"});
        throw new SAXException(message);
      }
      currentResult.details.uri = attributes.getValue("uri");
      currentResult.details.eTag = attributes.getValue("etag");
    }

    @Override
    public void endElement(String uri, String localName, String qName)
        throws SAXException {

      if ("http://galbenia.net/xmlns/foundation/1.0/".equals(uri) && "contributorRecordUpdate".equals(localName))
      {
        // Stored before clearing, so the list never receives null from here.
        saveResults.add(currentResult);
        currentResult = null;
      }
      else
      {
        super.endElement(uri, localName, qName);
      }
    }

    public List<SaveResult> getSaveResults()
    {
      return saveResults;
    }

  }


  /**
   * Accepts exactly one update: a stream with two gives "Expected 1 but received 2", and one with
   * none gives "received 0".
   */
  public SaveResult parse(InputStream stream) throws SAXException, IOException
  {

    ContribSaveResultAtomHandler handler = parseStream(stream);
    List<SaveResult> saveResults = handler.getSaveResults();
    // The count is checked before validation, so a wrong count is reported even when every result
    // is complete.
    if (saveResults.size() != 1)
    {
      throw new SAXException(NLS.bind(WRONG_NUMBER_OF_SAVE_EVENTS, Integer.valueOf(saveResults.size()), new Object[0]));
    }
    SaveResult saveResult = saveResults.get(0);
    validateSaveResult(saveResult);
    return saveResult;
  }

  /**
   * Returns an empty list when the stream has no update element; the first invalid result throws
   * and no list is returned.
   */
  public List<SaveResult> parseMultiple(InputStream stream) throws SAXException, IOException
  {
    ContribSaveResultAtomHandler handler = parseStream(stream);
    List<SaveResult> saveResults = handler.getSaveResults();
    for (SaveResult saveResult : saveResults)
    {
      validateSaveResult(saveResult);
    }
    return saveResults;
  }

  /**
   * Shared by parse and parseMultiple; turns off external entities, rethrows configuration
   * failures as SAXException and returns the filled handler.
   */
  private ContribSaveResultAtomHandler parseStream(InputStream stream) throws SAXException,
      IOException {
    SAXParserFactory factory = SAXParserFactory.newInstance();
    // Needed so startElement receives a namespace uri and local name to match against.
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
    ContribSaveResultAtomHandler handler = new ContribSaveResultAtomHandler();
    InputSource source = new InputSource(stream);
    parser.parse(source, handler);
    return handler;
  }

  /**
   * Checks every part and keeps only the last failure found, so one exception names at most one
   * problem.
   */
  private void validateSaveResult(SaveResult saveResult) throws SAXException {
    String message = null;
    if (saveResult == null)
    {
      // Reports the top-level element as missing when given a null result.
      message = NLS.bind(MISSING_ELEMENT_ERROR, "contributorRecordUpdates", new Object[0]);
    }
    else
    {
      // The etag is checked only when uri is present, so a record missing both reports uri.
      if (saveResult.record.uri == null)
      {
        message = NLS.bind(MISSING_ATTRIBUTE_ERROR, "uri",
            new Object[]{"contributorRecord"});
      }
      else if (saveResult.record.eTag == null)
      {
        message = NLS.bind(MISSING_ATTRIBUTE_ERROR, "etag",
            new Object[]{"contributorRecord"});
      }

      // Each identity can overwrite the message: if the first lacks uri and the second lacks etag,
      // the exception names etag for contributorIdentity, and that also replaces any record
      // message.
      for (URIAndETagStruct identity : saveResult.identities)
      {
        if (identity.uri == null)
        {
          message = NLS.bind(MISSING_ATTRIBUTE_ERROR, "uri",
              new Object[]{"contributorIdentity"});
        }
        else if (identity.eTag == null)
        {
          message = NLS.bind(MISSING_ATTRIBUTE_ERROR, "etag",
              new Object[]{"contributorIdentity"});
        }
      }
    }

    // Throws only after all checks have run, so a result with no missing attribute returns
    // normally.
    if (message != null)
    {
      throw new SAXException(message);
    }
  }



}
