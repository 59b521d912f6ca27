/*
 * Tests how ChangePresentation picks a presenter for a work item attribute, and how it renders an
 * old-to-new change as plain text and as an HTML table row. setUp makes one project area handle
 * and mocks IAuditableServer and IWorkItemServer. The mocked resolveAuditablesPermissionAware
 * returns the shared fAttributes list, and every aAttribute call appends to that list, so any
 * attribute a test builds is also what the mocked server resolves. Each test builds work items
 * with aWorkItem, passes them to getChangeText or getChangeHTML, and compares the output with a
 * string rebuilt by the assert helpers. setupMockCustomEnum adds stubs for work item creation,
 * type lookup, attribute lookup and enumeration resolution, and is called only by the test that
 * works with a custom enumeration attribute.
 */
package com.ibm.team.workitem.service.tests.internal.save.notify;

import com.ibm.icu.text.DateFormat;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ClientMessages;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.Enumeration;
import com.ibm.team.workitem.common.internal.model.Attribute;
import com.ibm.team.workitem.common.internal.model.Severity;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.service.IAuditableServer;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.internal.save.notify.ChangePresentation;
import com.ibm.team.workitem.service.internal.save.notify.GenericChangePresentation;
import com.ibm.team.workitem.service.internal.save.notify.IChangePresentation;
import com.ibm.team.workitem.service.internal.save.notify.PrimitiveTypeChangePresentation;
import com.ibm.team.workitem.service.internal.save.notify.TimestampChangePresentation;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import junit.framework.TestCase;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mockito.Matchers;
import org.mockito.Mockito;

/* Tests for generating html and text given two items and a attribute to use to compare.
 * This test suite uses mocking for the underlying services.
 */
public class ChangePresentationMockTest extends TestCase {

    private static final String PILCROW = "<em style='opacity: 0.4'>&para;</em>"; //$NON-NLS-1$
    /**
     * Marker the HTML diff is expected to emit where the new value has a line break: the faded
     * pilcrow followed by a break tag.
     */
    private static final String NEW_LINE = "<em style='opacity: 0.4'>&para;</em><br />"; //$NON-NLS-1$
    /**
     * Identifier of the custom severity attribute; the unsynchronized-attribute test checks that
     * this text never appears in the generated HTML.
     */
    private static final String ADDED_CUSTOM_ATTRIBUTE_ID = "AddedAttributeId";  //$NON-NLS-1$

    /**
     * Obtained from ChangePresentation.getInstance in setUp and released in tearDown.
     */
    private ChangePresentation fTestObj;
    /**
     * Holds every attribute built by aAttribute; the mocked server returns this live list, and
     * tearDown clears it before dropping it.
     */
    private List<IAttribute> fAttributes;
    private IAuditableServer fAuditableServer;
    private IWorkItemServer fWorkItemServer;
    private IProjectAreaHandle fProjectArea;
    /**
     * Built in setUp with type "severity"; the findAttribute and resolveEnumeration stubs refer to
     * this exact instance.
     */
    private IAttribute fAddedCustomAttribute;

    public ChangePresentationMockTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // A fresh project area item serves as the handle; the same instance is set on every
        // attribute and work item and is matched with eq in the findBuiltInAttributes stub.
        fProjectArea = (IProjectAreaHandle)IProjectArea.ITEM_TYPE.createItem();
        
        fAttributes = new ArrayList<IAttribute>();
        // fAttributes must already exist here, because aAttribute appends to it.
        fAddedCustomAttribute = aAttribute(ADDED_CUSTOM_ATTRIBUTE_ID, "severity"); //$NON-NLS-1$
        fAuditableServer = Mockito.mock(IAuditableServer.class);
    
        fWorkItemServer = Mockito.mock(IWorkItemServer.class);
        // Returns the list object itself, not a snapshot, so attributes a test creates after setUp
        // are still included when the mock is called.
        Mockito.when(fAuditableServer.resolveAuditablesPermissionAware(Matchers.anyList(),
                (ItemProfile<?>)Matchers.any(), (IProgressMonitor)Matchers.any())).thenReturn(fAttributes);
        Mockito.when(fAuditableServer.getPublicRepositoryURI()).thenReturn("http://repository.example/server/");  //$NON-NLS-1$
        // Any lookup of the IWorkItemServer service yields the work item server mock.
        Mockito.when(fAuditableServer.getService(Matchers.eq(IWorkItemServer.class))).thenReturn(fWorkItemServer);
        Mockito.when(fAuditableServer.getService(Matchers.eq(IWorkItemServer.class))).thenReturn(fWorkItemServer);
        // No built-in attributes for this project area, so only attributes built by the tests are
        // in play.
        Mockito.when(fWorkItemServer.findBuiltInAttributes(Matchers.eq(fProjectArea), 
                (IProgressMonitor)Matchers.any())).thenReturn(Collections.<IAttribute>emptyList());
        fTestObj = ChangePresentation.getInstance();
    }

    /**
     * Stubs the server for custom enumeration handling: createWorkItem2 yields a default item
     * whose severity is "normal", findWorkItemType yields a bare mock type, findAttribute returns
     * the custom attribute for any arguments, and resolveEnumeration yields four severities.
     */
    private void setupMockCustomEnum() throws Exception, TeamRepositoryException {
        IWorkItem aDefaultWorkItem = aDefaultWorkItem();
        Mockito.when(fWorkItemServer.createWorkItem2(Matchers.any())).thenReturn(aDefaultWorkItem);
        IWorkItemType aWorkItemType = aWorkItemType();
        Mockito.when(fWorkItemServer.findWorkItemType(Matchers.any(), Matchers.any(), Matchers.any())).thenReturn(aWorkItemType);
        
        Mockito.when(fWorkItemServer.findAttribute(
                Matchers.any(), 
                Matchers.any(), 
                Matchers.any())).thenReturn(fAddedCustomAttribute);
        
        IEnumeration<ISeverity> aSeverityEnum = aSeverityEnum();
        // Matchers.same needs the very same object, so another attribute instance with the same
        // identifier falls back to Mockito's default answer, which is null for this return type.
        Mockito.when(fWorkItemServer.resolveEnumeration(Matchers.same(fAddedCustomAttribute), Matchers.any())).thenReturn(aSeverityEnum);
	    // getPeer for IWorkItemCommon hands back the same work item server mock.
	    Mockito.when(fAuditableServer.getPeer(IWorkItemCommon.class)).thenReturn(fWorkItemServer);
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
        this.fTestObj = null;
        // The list is cleared before the field is nulled.
        this.fAttributes.clear();
        this.fAttributes = null;
        this.fAuditableServer = null;
        this.fWorkItemServer = null;
        this.fProjectArea = null;
    }
    
    /**
     * The modified-date attribute maps to the empty presenter; the text and HTML tests further
     * down confirm it writes nothing and reports no identifier.
     */
    public void testPresentationForModifiedDateAttributeShouldBeEmptyChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.MODIFIED_PROPERTY, "timestamp")); //$NON-NLS-1$
        assertTrue(presentation instanceof ChangePresentation.EmptyChangePresentation);
    }
    
    public void testPresentationForModifiedByAttributeShouldBeEmptyChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.MODIFIED_BY_PROPERTY, "contributor")); //$NON-NLS-1$
        assertTrue(presentation instanceof ChangePresentation.EmptyChangePresentation);
    }
    
    /**
     * Creation date and resolution date both map to the timestamp presenter, while the modified
     * date does not, even though all three have type "timestamp".
     */
    public void testPresentationForCreationDateAttributeShouldBeTimestampChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.CREATION_DATE_PROPERTY, "timestamp")); //$NON-NLS-1$
        assertTrue(presentation instanceof TimestampChangePresentation);
    }
    
    /**
     * The creator attribute has type "contributor" and gets the generic presenter, while
     * modified-by, which has the same type, gets the empty one.
     */
    public void testPresentationForCreatorAttributeShouldBeGenericChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.CREATOR_PROPERTY, "contributor")); //$NON-NLS-1$
        assertTrue(presentation instanceof GenericChangePresentation);
    }
        
    /**
     * Integer and mediumHtml attributes such as the id and the summary both map to the primitive
     * type presenter.
     */
    public void testPresentationForIdAttributeShouldBePrimitiveTypeChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.ID_PROPERTY, "integer")); //$NON-NLS-1$
        assertTrue(presentation instanceof PrimitiveTypeChangePresentation);
    }
    
    public void testPresentationForResolutionDateAttributeShouldBeTimestampChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.RESOLUTION_DATE_PROPERTY, "timestamp")); //$NON-NLS-1$
        assertTrue(presentation instanceof TimestampChangePresentation);
    }
    
    public void testPresentationForSummaryAttributeShouldBePrimitiveTypeChangePresentation() throws Exception {
        IChangePresentation presentation = fTestObj.getChangePresentation(aAttribute(IWorkItem.SUMMARY_PROPERTY, "mediumHtml")); //$NON-NLS-1$
        assertTrue(presentation instanceof PrimitiveTypeChangePresentation);
    }

    public void testGetChangeTextUpdatesStringBufferForCreationDate() throws Exception {
    	IAttribute attribute = aAttribute(IWorkItem.CREATION_DATE_PROPERTY, "timestamp");

        long existing = System.currentTimeMillis();
        // 86400000 ms is 24 × 60 × 60 × 1000, one day later, so the two formatted dates are sure
        // to differ.
        long changed = existing + 86400000;
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(existing));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(changed));

        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeText(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        // The expected text uses ICU's medium date with short time, in the first locale
        // ClientMessages lists.
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, (Locale) ClientMessages.getLocales().nextElement());
        // The display name is the identifier plus "label", and the expected output is
        // "<label>:<old> --> <new>" ending in a newline.
        assertEqualsTextUpdate(attribute.getDisplayName(), f.format(existing), f.format(changed), actual);
    }    

    public void testGetChangeTextShouldNotUpdateStringBufferModificationDate() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.MODIFIED_PROPERTY, "timestamp");

        long existing = System.currentTimeMillis();
        long changed = existing + 86400000;
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(existing));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(changed));

        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeText(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        // A suppressed attribute leaves the buffer untouched, so it must still be empty.
        assertEquals("", actual.toString()); //$NON-NLS-1$
    }    

    public void testGetChangeHtmlUpdatesStringBufferForCreationDate() throws Exception {
    	IAttribute attribute = aAttribute(IWorkItem.CREATION_DATE_PROPERTY, "timestamp");

        long existing = System.currentTimeMillis();
        long changed = existing + 86400000;
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(existing));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(changed));

        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeHTML(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        DateFormat f = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, (Locale) ClientMessages.getLocales().nextElement());
        assertEqualsHtmlUpdate(attribute.getDisplayName(), f.format(existing), f.format(changed), actual);
    }
    
    public void testGetChangeHtmlShouldNotUpdateStringBufferModificationDate() throws Exception {
    	IAttribute attribute = aAttribute(IWorkItem.MODIFIED_PROPERTY, "timestamp");

    	long existing = System.currentTimeMillis();
        long changed = existing + 86400000;
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(existing));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(changed));

        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeHTML(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        assertEquals("", actual.toString()); //$NON-NLS-1$
    }    


    public void testGetChangeHtmlUpdatesStringBufferForId() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.ID_PROPERTY, "integer");  //$NON-NLS-1$
        
        // The values 100 and 1000 are expected back as their plain decimal strings.
        IWorkItem oldWorkItem = aWorkItem(attribute, new Integer(100));
        IWorkItem newWorkItem = aWorkItem(attribute, new Integer(1000));
        
        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeHTML(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        // The expected cell is "100&nbsp;&nbsp;&rarr;&nbsp;&nbsp;1000".
        assertEqualsHtmlUpdate(attribute.getDisplayName(), "100", "1000", actual); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    public void testGetChangeTextReturnsAttributeIdentifierForCreationDate() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.CREATION_DATE_PROPERTY, "timestamp");  //$NON-NLS-1$
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(System.currentTimeMillis()));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(System.currentTimeMillis() + 86400000));
        
        Set<String> actual = fTestObj.getChangeText(null, new StringBuilder(), fAuditableServer, newWorkItem, oldWorkItem, false);
        // The returned set holds the identifiers of the changed attributes; here its first element
        // must be the creation date identifier.
        assertEquals(attribute.getIdentifier(), actual.iterator().next());
    }
        
    public void testGetChangeTextReturnsNoAttributeIdentifierForModificaitonDate() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.MODIFIED_PROPERTY, "timestamp");  //$NON-NLS-1$
        IWorkItem oldWorkItem = aWorkItem(attribute, new Timestamp(System.currentTimeMillis()));
        IWorkItem newWorkItem = aWorkItem(attribute, new Timestamp(System.currentTimeMillis() + 86400000));
  
        Set<String> actual = fTestObj.getChangeText(null, new StringBuilder(), fAuditableServer, newWorkItem, oldWorkItem, false);
        // The modified date is suppressed, so neither text nor identifier is reported.
        assertTrue(actual.isEmpty());
    }
    
    public void testUnsynchronizedAttributesNotDisplayedInHistory() throws Exception {
        setupMockCustomEnum();
        
        IAttribute attribute = aAttribute(IWorkItem.DESCRIPTION_PROPERTY, "mediumHtml"); //$NON-NLS-1$
        IWorkItem newWorkItem = aWorkItem(attribute, "a description for this item");
        // The custom attribute is registered on the new item but given no value.
        newWorkItem.getCustomAttributes().add(fAddedCustomAttribute);
        
        StringBuilder actual = new StringBuilder();
        // There is no old item (null) and the last flag is true, unlike the other tests.
        fTestObj.getChangeHTML(null, actual, fAuditableServer, newWorkItem, null, true);
        // The display name "AddedAttributeIdlabel" contains the identifier, so this also checks
        // that no label for the custom attribute was written.
        assertTrue(actual.toString().indexOf(ADDED_CUSTOM_ATTRIBUTE_ID) == -1);
    }

    /**
     * This test indicates that new lines are preserved when the html changes are generated.
     * @throws Exception
     */
    public void testNewLineCharactersAreProperlyDisplayedInChangeText() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.DESCRIPTION_PROPERTY, "mediumHtml"); //$NON-NLS-1$
        IWorkItem oldWorkItem = aWorkItem(attribute, "hello world");
        IWorkItem newWorkItem = aWorkItem(attribute, "hello<br/>world");
        
        StringBuilder actual = new StringBuilder();
        fTestObj.getChangeHTML(null, actual, fAuditableServer, newWorkItem, oldWorkItem, false);
        // Old "hello world" against new "hello<br/>world": " world" is deleted, an empty insertion
        // follows, the break becomes the NEW_LINE marker, and "world" is inserted.
        assertHTMLDiff("hello<del> world</del><ins></ins><ins>" + NEW_LINE + "</ins><ins>world</ins>", 
                attribute.getDisplayName(), actual);
    }
    
    /**
     * Wraps the expected diff cell in the same two-column row the presenter builds, with the label
     * followed by a non-breaking space in the first column.
     */
    private void assertHTMLDiff(String expected, String attributeLabel, StringBuilder actual) {
        assertEquals(new StringBuilder("<tr><td class=\"HistoryColumn0\">").append(attributeLabel).append( //$NON-NLS-1$
                "&nbsp;</td><td class=\"HistoryColumn1\">").append(expected).append("</td></tr>").toString(), //$NON-NLS-1$ //$NON-NLS-2$
                actual.toString());
    }

    /**
     * Rebuilds the plain text form "label:old --> new" with a trailing newline; String.valueOf
     * turns a null label into "null".
     */
    protected void assertEqualsTextUpdate(String expected, String existing, String changed, StringBuilder actual) {
        assertEquals(new StringBuilder(String.valueOf(expected))
                .append(":").append(existing).append(" --> ").append(changed).append("\n").toString(), actual.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    /**
     * Rebuilds the HTML row, where the arrow between the old and new values is padded by two
     * non-breaking spaces on each side.
     */
    protected void assertEqualsHtmlUpdate(String expected, String existing, String updated, StringBuilder actual) {
        assertEquals(new StringBuilder("<tr><td class=\"HistoryColumn0\">").append(expected) //$NON-NLS-1$
                .append("&nbsp;</td><td class=\"HistoryColumn1\">").append(existing) //$NON-NLS-1$
                .append("&nbsp;&nbsp;&rarr;&nbsp;&nbsp;").append(updated).append("</td></tr>").toString(), actual.toString()); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected IWorkItemType aWorkItemType() {
        // A bare mock whose methods return Mockito defaults.
        return Mockito.mock(IWorkItemType.class);
    }

    /**
     * Item returned by the createWorkItem2 stub: a description attribute with no value, plus the
     * custom attribute set to the "normal" severity identifier that the mocked enumeration
     * contains.
     */
    private IWorkItem aDefaultWorkItem() throws Exception {
        IAttribute attribute = aAttribute(IWorkItem.DESCRIPTION_PROPERTY, "mediumHtml"); //$NON-NLS-1$
        WorkItem baseItem = (WorkItem) IWorkItem.ITEM_TYPE.createItem();
        baseItem.setProjectArea(this.fProjectArea);
        baseItem.getCustomAttributes().add(attribute);
        baseItem.getCustomAttributes().add(fAddedCustomAttribute);
        baseItem.setValue(fAddedCustomAttribute, Identifier.create(ISeverity.class, "normal"));
        return baseItem;
    }

    /**
     * Builds an item that holds exactly one custom attribute set to the given value; the value is
     * stored as given, without checking it against the attribute type.
     */
    private IWorkItem aWorkItem(IAttribute attribute, Object value) {
        WorkItem workItem =(WorkItem) IWorkItem.ITEM_TYPE.createItem();
        workItem.setProjectArea(this.fProjectArea);
        workItem.getCustomAttributes().add(attribute);
        workItem.setValue(attribute, value);
        return workItem;
    }
           
    /**
     * Each attribute gets a newly generated item id, so two attributes with the same identifier
     * are still distinct items; for example ADDED_CUSTOM_ATTRIBUTE_ID gets the display name
     * "AddedAttributeIdlabel".
     */
    private IAttribute aAttribute(String identifier, String type) throws Exception {
        Attribute attribute = (Attribute) IAttribute.ITEM_TYPE.createItem();
        attribute.setItemId(UUID.generate());
        attribute.setProjectArea(this.fProjectArea);
        attribute.setIdentifier(identifier);
        attribute.setAttributeType(type);
        attribute.setDisplayName(new StringBuilder(String.valueOf(identifier)).append("label").toString());
        // Registering the attribute here is what makes the mocked resolve call return it.
        fAttributes.add(attribute);
        return attribute;
    }

    private IEnumeration<ISeverity> aSeverityEnum() {
        // Four severity literals tied to the shared project area; "normal" is the one
        // aDefaultWorkItem uses.
        ISeverity s0 = new Severity(fProjectArea, "unassigned", "unassigned", null, null, 0, true, true, false);
        ISeverity s1 = new Severity(fProjectArea, "major", "major", null, null, 1, false, false, false);
        ISeverity s2 = new Severity(fProjectArea, "normal", "normal", null, null, 2, false, false, false);
        ISeverity s3 = new Severity(fProjectArea, "minor", "minor", null, null, 3, false, false, false);
        
        // Wraps the four literals in their listed order.
        return new Enumeration<ISeverity>(Arrays.asList(s0, s1, s2, s3), false);
    }

}
