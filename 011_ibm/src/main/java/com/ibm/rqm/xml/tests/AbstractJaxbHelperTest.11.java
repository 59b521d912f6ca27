/*
 * Builds and checks JAXB-bound RQM test data: an Approvals resource with two approval descriptors
 * and two general comments, custom attribute sets for a resource and for a step, and rich text
 * whose content must reduce to an expected plain string. The builders fill the bound objects
 * through their setters and live lists, in a fixed order. The assertion methods read the same
 * structures back index by index, so list order in the checked objects matters. The user names in
 * the static fields feed both the owner and creator lookups and the comment text.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.xml.bind.ApprovalComment;
import com.ibm.rqm.xml.bind.Approvals;
import com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor;
import com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor.Approval;
import com.ibm.rqm.xml.bind.CustomAttributes;
import com.ibm.rqm.xml.bind.CustomAttributes.CustomAttribute;
import com.ibm.rqm.xml.bind.Richtext;
import com.ibm.rqm.xml.bind.Step;
import java.io.StringWriter;
import java.util.List;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import junit.framework.Assert;
import org.w3c.dom.Element;

/**
 * Abstract, so it is only used through a subclass; every helper is protected or private and meant
 * for the subclass's test methods.
 */
public abstract class AbstractJaxbHelperTest<T> {
  /**
   * The fields are static and not final. Each name is used for owner or creator lookups and is
   * also concatenated into comment text, so changing a name changes both the built and the
   * expected values together.
   */
  protected static String ADMINUSER = "TestJazzAdmin1";
  protected static String APPROVALUSER1 = "qmuser";
  protected static String APPROVALUSER2 = "TestJazzAdmin2";

  /**
   * Checks the exact shape of an Approvals resource. It expects two general comments, then two
   * descriptors, each holding three approvals and three comments, all matched by list position.
   * Dates are only passed to assertXMLGregorianCalendar and never compared to a fixed value, so
   * times taken at build time cannot make this fail.
   */
  protected void assertApprovalsResource(Approvals approvals) throws Exception {
    // General comments are checked before the descriptors. Index 0 must come from APPROVALUSER1
    // and index 1 from APPROVALUSER2.
    Assert.assertEquals(2, approvals.getApprovalComment().size());
    com.ibm.rqm.xml.bind.ApprovalComment generalComment = approvals.getApprovalComment().get(0);
    Assert.assertNotNull(generalComment);
    assertCreator(getCreator(APPROVALUSER1), generalComment.getCreator());
    assertXMLGregorianCalendar(generalComment.getCommentDate());
    assertRichText(APPROVALUSER1 + " is giving general comments for this test case", generalComment.getComment());
    generalComment = approvals.getApprovalComment().get(1);
    Assert.assertNotNull(generalComment);
    assertCreator(getCreator(APPROVALUSER2), generalComment.getCreator());
    assertXMLGregorianCalendar(generalComment.getCommentDate());
    assertRichText(APPROVALUSER2 + " also has something to say about this", generalComment.getComment());

    // Here index 0 must be the review descriptor with id 1, and index 1 the approval descriptor
    // with id 0. Swapping the descriptors' order makes the name and id checks fail.
    Assert.assertEquals(2, approvals.getApprovalDescriptor().size());
    ApprovalDescriptor approvalDescriptor = approvals.getApprovalDescriptor().get(0);
    Assert.assertNotNull(approvalDescriptor);
    Assert.assertEquals("this is my review 1", approvalDescriptor.getName());
    Assert.assertEquals(new Integer(1), approvalDescriptor.getId());
    Assert.assertFalse(approvalDescriptor.isArchived());
    Assert.assertEquals("com.ibm.team.workitem.approvalType.review", approvalDescriptor.getApprovalType());
    assertXMLGregorianCalendar(approvalDescriptor.getApprovalDate());
    // The state-changed date is expected to be absent on descriptors and approvals alike, so a
    // resource that sets it fails here.
    Assert.assertNull(approvalDescriptor.getApprovalStateChangedDate());
    Assert.assertEquals(3, approvalDescriptor.getApproval().size());
    Approval approval = approvalDescriptor.getApproval().get(0);
    Assert.assertNotNull(approval);
    // The three approvals must be owned by ADMINUSER, APPROVALUSER1 and APPROVALUSER2 in that
    // order, and each must still be in the pending state with no comment.
    assertApprovalOwner(getApprovalOwner(ADMINUSER), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    approval = approvalDescriptor.getApproval().get(1);
    Assert.assertNotNull(approval);
    assertApprovalOwner(getApprovalOwner(APPROVALUSER1), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    approval = approvalDescriptor.getApproval().get(2);
    Assert.assertNotNull(approval);
    assertApprovalOwner(getApprovalOwner(APPROVALUSER2), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    Assert.assertEquals(3, approvalDescriptor.getApprovalComment().size());
    ApprovalComment approvalComment = approvalDescriptor.getApprovalComment().get(0);
    Assert.assertNotNull(approvalComment);
    assertCreator(getCreator(ADMINUSER), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText(ADMINUSER + " is commenting on review 1", approvalComment.getComment());
    approvalComment = approvalDescriptor.getApprovalComment().get(1);
    Assert.assertNotNull(approvalComment);
    assertCreator(getCreator(APPROVALUSER1), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText(APPROVALUSER1 + " has a comment for review 1", approvalComment.getComment());
    approvalComment = approvalDescriptor.getApprovalComment().get(2);
    Assert.assertNotNull(approvalComment);
    assertCreator(getCreator(APPROVALUSER2), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText(APPROVALUSER2 + " has a comment for review 1", approvalComment.getComment());

    // The second descriptor repeats the owner and pending-state checks. Its comments differ: the
    // second and third are both by APPROVALUSER1, not by APPROVALUSER2.
    approvalDescriptor = approvals.getApprovalDescriptor().get(1);
    Assert.assertNotNull(approvalDescriptor);
    Assert.assertEquals("this is my approval 1", approvalDescriptor.getName());
    Assert.assertEquals(new Integer(0), approvalDescriptor.getId());
    Assert.assertFalse(approvalDescriptor.isArchived());
    Assert.assertEquals("com.ibm.team.workitem.approvalType.approval", approvalDescriptor.getApprovalType());
    assertXMLGregorianCalendar(approvalDescriptor.getApprovalDate());
    Assert.assertNull(approvalDescriptor.getApprovalStateChangedDate());
    Assert.assertEquals(3, approvalDescriptor.getApproval().size());
    approval = approvalDescriptor.getApproval().get(0);
    Assert.assertNotNull(approval);
    assertApprovalOwner(getApprovalOwner(ADMINUSER), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    approval = approvalDescriptor.getApproval().get(1);
    Assert.assertNotNull(approval);
    assertApprovalOwner(getApprovalOwner(APPROVALUSER1), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    approval = approvalDescriptor.getApproval().get(2);
    Assert.assertNotNull(approval);
    assertApprovalOwner(getApprovalOwner(APPROVALUSER2), approval.getApprovalOwner());
    Assert.assertEquals("com.ibm.team.workitem.approvalState.pending", approval.getApprovalStatus());
    Assert.assertNull(approval.getApprovalStateChangedDate());
    Assert.assertNull(approval.getComment());
    Assert.assertEquals(3, approvalDescriptor.getApprovalComment().size());
    approvalComment = approvalDescriptor.getApprovalComment().get(0);
    Assert.assertNotNull(approvalComment);
    assertCreator(getCreator(ADMINUSER), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText(ADMINUSER + " is commenting on approval 1", approvalComment.getComment());
    approvalComment = approvalDescriptor.getApprovalComment().get(1);
    Assert.assertNotNull(approvalComment);
    assertCreator(getCreator(APPROVALUSER1), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText(APPROVALUSER1 + " is commenting why they reject approval 1", approvalComment.getComment());
    approvalComment = approvalDescriptor.getApprovalComment().get(2);
    Assert.assertNotNull(approvalComment);
    // The creator is APPROVALUSER1 again, matching the text that mentions APPROVALUSER1 rejecting
    // approval 1.
    assertCreator(getCreator(APPROVALUSER1), approvalComment.getCreator());
    assertXMLGregorianCalendar(approvalComment.getCommentDate());
    assertRichText("oops, I forgot to mention another reason " + APPROVALUSER1 + " is rejecting approval 1", approvalComment.getComment());
  }

  /**
   * Assembles the approvals fixture. The approval descriptor (id 0) is built and added first, then
   * the review descriptor (id 1), then two general comments on the resource itself. Every date
   * comes from a separate getCurrentDate call, so the values can differ slightly from one another.
   */
  protected Approvals createApprovalsResourceHelper() {
    com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor approvalDescriptor = new com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor();
    approvalDescriptor.setName("this is my approval 1");
    approvalDescriptor.setId(0);
    approvalDescriptor.setArchived(false);
    approvalDescriptor.setApprovalType("com.ibm.team.workitem.approvalType.approval");
    approvalDescriptor.setApprovalDate(getCurrentDate());
    Approval approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(ADMINUSER));
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");
    // Approvals are added through the list returned by getApproval, so the add order sets their
    // order in the descriptor: ADMINUSER, APPROVALUSER1, APPROVALUSER2.
    approvalDescriptor.getApproval().add(approval);
    approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(APPROVALUSER1));
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");
    approvalDescriptor.getApproval().add(approval);
    approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(APPROVALUSER2));
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");
    // The first Richtext is made here but only filled for the first comment. Each later comment
    // gets a new Richtext, so no two comments share one content list.
    Richtext commentRichText = new Richtext();
    approvalDescriptor.getApproval().add(approval);
    ApprovalComment approvalcomment1 = new ApprovalComment();
    approvalcomment1.setCreator(getCreator(ADMINUSER));
    approvalcomment1.setCommentDate(getCurrentDate());
    commentRichText.getContent().add(ADMINUSER + " is commenting on approval 1");
    approvalcomment1.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(approvalcomment1);
    ApprovalComment approvalcomment2 = new ApprovalComment();
    approvalcomment2.setCreator(getCreator(APPROVALUSER1));
    approvalcomment2.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(APPROVALUSER1 + " is commenting why they reject approval 1");
    approvalcomment2.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(approvalcomment2);
    ApprovalComment approvalcomment3 = new ApprovalComment();
    approvalcomment3.setCreator(getCreator(APPROVALUSER1));
    approvalcomment3.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add("oops, I forgot to mention another reason " + APPROVALUSER1 + " is rejecting approval 1");
    approvalcomment3.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(approvalcomment3);
    // The resource is created only after the first descriptor is complete, so that descriptor
    // becomes entry 0 of the descriptor list.
    Approvals resource = new Approvals();
    resource.getApprovalDescriptor().add(approvalDescriptor);

    approvalDescriptor = new com.ibm.rqm.xml.bind.Approvals.ApprovalDescriptor();
    approvalDescriptor.setName("this is my review 1");
    approvalDescriptor.setId(1);
    approvalDescriptor.setArchived(false);
    approvalDescriptor.setApprovalType("com.ibm.team.workitem.approvalType.review");
    approvalDescriptor.setApprovalDate(getCurrentDate());
    approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(ADMINUSER));
    // The doubled semicolon is an empty statement and has no effect.
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");;
    approvalDescriptor.getApproval().add(approval);
    approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(APPROVALUSER1));
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");;
    approvalDescriptor.getApproval().add(approval);
    approval = new Approval();
    approval.setApprovalOwner(getApprovalOwner(APPROVALUSER2));
    approval.setApprovalStatus("com.ibm.team.workitem.approvalState.pending");;
    approvalDescriptor.getApproval().add(approval);
    ApprovalComment reviewcomment1 = new ApprovalComment();
    reviewcomment1.setCreator(getCreator(ADMINUSER));
    reviewcomment1.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(ADMINUSER + " is commenting on review 1");
    reviewcomment1.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(reviewcomment1);

    ApprovalComment reviewcomment2 = new ApprovalComment();
    reviewcomment2.setCreator(getCreator(APPROVALUSER1));
    reviewcomment2.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(APPROVALUSER1 + " has a comment for review 1");
    reviewcomment2.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(reviewcomment2);

    ApprovalComment reviewcomment3 = new ApprovalComment();
    reviewcomment3.setCreator(getCreator(APPROVALUSER2));
    reviewcomment3.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(APPROVALUSER2 + " has a comment for review 1");
    reviewcomment3.setComment(commentRichText);
    approvalDescriptor.getApprovalComment().add(reviewcomment3);
    // The review descriptor is added second, after all its approvals and comments are attached.
    resource.getApprovalDescriptor().add(approvalDescriptor);

    // General comments go into the resource's own comment list, not into any descriptor.
    ApprovalComment generalcomment1 = new ApprovalComment();
    generalcomment1.setCreator(getCreator(APPROVALUSER1));
    generalcomment1.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(APPROVALUSER1 + " is giving general comments for this test case");
    generalcomment1.setComment(commentRichText);
    resource.getApprovalComment().add(generalcomment1);

    ApprovalComment generalcomment2 = new ApprovalComment();
    generalcomment2.setCreator(getCreator(APPROVALUSER2));
    generalcomment2.setCommentDate(getCurrentDate());
    commentRichText = new Richtext();
    commentRichText.getContent().add(APPROVALUSER2 + " also has something to say about this");
    generalcomment2.setComment(commentRichText);
    resource.getApprovalComment().add(generalcomment2);
    return resource;
  }

  /**
   * Returns the highest int value as an internal id.
   *
   * @return the internal id as a string. Never <code>null</code>.
   */
  protected String getNextUnavailableInternalId() {
    // Integer.MAX_VALUE rendered in decimal, so the result is always the string "2147483647".
    return Integer.toString(Integer.MAX_VALUE);
  }

  /**
   * Builds four required attributes, one each of the types SMALL_STRING, INTEGER, MEDIUM_STRING
   * and TIMESTAMP. Every value is passed as a string whatever its type, for example "100" for the
   * integer and an ISO-8601 UTC text for the timestamp. The add order below fixes the list order.
   */
  protected CustomAttributes getCustomAttributes() {
    CustomAttributes customAttrs = new CustomAttributes();

    // Identifier and name get the same string in every call, so tests cannot tell the two fields
    // apart through these fixtures.
    CustomAttribute customAttr1 = getCustomAttribute("Sample_Custom_Attr1", "Sample_Custom_Attr1", "sample small string custom attr value",
        "Here goes the sample small string custom attr description", "SMALL_STRING", true);

    CustomAttribute customAttr2 = getCustomAttribute("Sample_Custom_Attr2", "Sample_Custom_Attr2", "100",
        "Here goes the sample integer custom attr description", "INTEGER", true);

    CustomAttribute customAttr3 = getCustomAttribute("Sample_Custom_Attr3", "Sample_Custom_Attr3", "sample median string custom attr value",
        "Here goes the sample median string custom attr description", "MEDIUM_STRING", true);

    CustomAttribute customAttr4 = getCustomAttribute("Sample_Custom_Attr4", "Sample_Custom_Attr4", "2012-12-21T02:30:00.000Z",
        "Here goes the sample timestamp custom attr description", "TIMESTAMP", true);

    customAttrs.getCustomAttribute().add(customAttr1);
    customAttrs.getCustomAttribute().add(customAttr2);
    customAttrs.getCustomAttribute().add(customAttr3);
    customAttrs.getCustomAttribute().add(customAttr4);

    return customAttrs;
  }

  /**
   * The step variant needs its own nested types, Step.CustomAttributes and its CustomAttribute, so
   * it has a separate builder. It repeats only the first two entries of the resource set: the
   * small string and the integer.
   */
  protected Step.CustomAttributes getStepCustomAttributes() {
    Step.CustomAttributes customAttrs = new Step.CustomAttributes();

    Step.CustomAttributes.CustomAttribute customAttr1 = getStepCustomAttribute("Sample_Custom_Attr1", "Sample_Custom_Attr1",
        "sample small string custom attr value", "Here goes the sample small string custom attr description", "SMALL_STRING", true);

    Step.CustomAttributes.CustomAttribute customAttr2 = getStepCustomAttribute("Sample_Custom_Attr2", "Sample_Custom_Attr2", "100",
        "Here goes the sample integer custom attr description", "INTEGER", true);

    customAttrs.getCustomAttribute().add(customAttr1);
    customAttrs.getCustomAttribute().add(customAttr2);

    return customAttrs;
  }

  /**
   * Copies each argument into the matching setter of a new step attribute and returns it. There is
   * no validation, so null or empty values pass straight through.
   */
  private Step.CustomAttributes.CustomAttribute getStepCustomAttribute(String id, String name, String value, String description,
                                                                       String type, boolean required) {
    Step.CustomAttributes.CustomAttribute customAttr = new Step.CustomAttributes.CustomAttribute();
    customAttr.setIdentifier(id);
    customAttr.setName(name);
    customAttr.setValue(value);
    customAttr.setDescription(description);
    customAttr.setType(type);
    customAttr.setRequired(required);

    return customAttr;
  }

  /**
   * Same field-by-field copy as the step builder, but into the resource-level
   * CustomAttributes.CustomAttribute type.
   */
  private CustomAttributes.CustomAttribute getCustomAttribute(String id, String name, String value, String description,
                                                              String type, boolean required) {
    CustomAttributes.CustomAttribute customAttr = new CustomAttributes.CustomAttribute();
    customAttr.setIdentifier(id);
    customAttr.setName(name);
    customAttr.setValue(value);
    customAttr.setDescription(description);
    customAttr.setType(type);
    customAttr.setRequired(required);

    return customAttr;
  }

  /**
   * Fails early on a null Richtext or on null or empty content, so an empty expected string cannot
   * match a rich text that has no content at all. It then hands the content list to the plain-text
   * comparison.
   */
  protected void assertRichText(String expectedPlainText, Richtext richtext) throws Exception {
    Assert.assertNotNull(richtext);
    final List<Object> content = richtext.getContent();
    Assert.assertNotNull(content);
    Assert.assertFalse(content.isEmpty());
    assertPlainTextContent(expectedPlainText, content);
  }

  /**
   * Joins the content entries into one string and compares it with the expected text. Null entries
   * are skipped. Each piece is trimmed and appended with no separator, so the entries " Hello "
   * and " world" give "Helloworld", not "Hello world". The whole result is trimmed once more
   * before the comparison.
   */
  protected void assertPlainTextContent(String expectedPlainText, List<Object> content) throws Exception {
    Assert.assertNotNull(content);
    StringBuilder actualPlainText = new StringBuilder();

    for (Object contentElement : content) {
      if (contentElement == null) {
        continue;
      }

      // DOM elements are serialized back to markup before convertToPlainText sees them. A new
      // TransformerFactory and Transformer are made for each element.
      if (contentElement instanceof Element) {
        TransformerFactory xsltFactory = TransformerFactory.newInstance();
        // newTransformer with no stylesheet gives an identity transform, which copies the element
        // unchanged into the writer.
        Transformer transformer = xsltFactory.newTransformer();
        // Without this setting the serialized text would start with an XML declaration, and that
        // would end up inside the text handed to convertToPlainText.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter stringWriter = new StringWriter();
        transformer.transform(new DOMSource((Element) contentElement), new StreamResult(stringWriter));
        actualPlainText.append(convertToPlainText(stringWriter.toString().trim()));
      } else {
        // it's plain text element
        actualPlainText.append(((String) contentElement).trim());
      }
    }

    // Only the trimmed, joined text is compared, so differences in leading or trailing whitespace,
    // or between pieces, are not detected.
    Assert.assertEquals(expectedPlainText, actualPlainText.toString().trim());
  }

}
