package com.ibm.team.interop.service.managers.workitem;

import com.ibm.team.interop.service.managers.workitem.internal.InteropURILinkDetector;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.mapping.IJPIMappingService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a simplified note in a discussion entry.
 *
 */
public class SimpleNoteEntry {
	public SimpleNoteEntry(){}
	public SimpleNoteEntry(String user, String date, String text) 
	{
		// Without an explicit format the entry records the default pattern, which toString(true)
		// then writes out and getInternalDate uses.
		saveSetup(user, date, text, DefaultDateFormat);
	}
	public SimpleNoteEntry(String user, String date, String text, String format) 
	{
		saveSetup(user, date, text, format);
	}
	private void saveSetup(String user, String date, String text, String format) 
	{
		fUser= user;
		fDate=date;
		fText=text;
		fDateFormat=format;
	}
	public String getDate() {
		return fDate;
	}
	public void setDate(String date) {
		this.fDate = date;
	}
	/**
	 * 
	 * @return "yyyy-MM-dd HH:mm:ss.SSSZ"
	 */
	public static String getDefaultDateFormat() {
		return DefaultDateFormat;
	}
	public String getDateFormat() {
		return fDateFormat;
	}
	public void setDateFormat(String dateFormat) {
		this.fDateFormat = dateFormat;
	}
	/**
	 * Parses fDate with the stored pattern, or the default when none is set. This never returns
	 * null: a missing or unparseable date yields the current time instead.
	 */
	public Date getInternalDate( ) {
		Date date = null;
		SimpleDateFormat formatter;
		formatter = new SimpleDateFormat(fDateFormat!=null? fDateFormat: DefaultDateFormat);
		try {
			date = formatter.parse(fDate);
		} 
		catch (Exception e) {
			date = Calendar.getInstance().getTime();
		}
		return date;
	}
	public String getText() {
		return fText;
	}
	public void setText(String text) {
		this.fText = text;
	}
	public String getUser() {
		return fUser;
	}
	public void setUser(String user) {
		this.fUser = user;
	}
	public String toString()
	{
		return toString(false);
	}
	/**
	 * Note entries are stored as text fields in Jazz in the form:
	 *  <code>user==byUser!FIELD!date==dateString!FIELD!format==dateFormat!FIELD!text==text of note!NOTE_ENTRY!</code>
	 * The date and format fields are only written when includeDate is true.
	 */
	public String toString(boolean includeDate)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(USER_FIELD_NAME+FIELD_NAME_VALUE_SEPARATOR);
		sb.append(getUser()+FIELD_SEPARATOR);
		if (includeDate)
		{
			String date = getDate();
			// A missing date is stamped with the current time in the default pattern, so the
			// written entry always carries a date field.
			if (date==null)
			{
				SimpleDateFormat formatter = new SimpleDateFormat(DefaultDateFormat);
				date = formatter.format(Calendar.getInstance().getTime());
			}
			sb.append(DATE_FIELD_NAME+FIELD_NAME_VALUE_SEPARATOR);
			sb.append(date);
			sb.append(FIELD_SEPARATOR);
			String format=getDateFormat();
			if (format!=null )
			{
				sb.append(DATE_FORMAT_FIELD_NAME+FIELD_NAME_VALUE_SEPARATOR);
				sb.append(format);
				sb.append(FIELD_SEPARATOR);
			}
		}
		sb.append(TEXT_FIELD_NAME+FIELD_NAME_VALUE_SEPARATOR);
		sb.append(getText()+NOTE_SEPARATOR);
		return sb.toString();
	}
	
	/**
	 * Reads the format written by toString(boolean) into entries, keeping the stored order. Null
	 * or empty input gives an empty list. Any malformed note throws IllegalArgumentException, so
	 * no partial list is returned.
	 */
	public static ArrayList<SimpleNoteEntry> parseContents(String a_contents)
	{
		ArrayList<SimpleNoteEntry> noteEntries = new ArrayList<SimpleNoteEntry>();
		if(a_contents ==null || a_contents.length() ==0)
		{
			return noteEntries;
		}
		int ind =0;
		String val = null;
		String text = null;
		// split takes a regex, and the separators contain no metacharacters, so they match
		// literally. Trailing empty strings are dropped, so "user==a!FIELD!text==hi!NOTE_ENTRY!"
		// yields one note, not two.
		String[] theNotes= a_contents.split(NOTE_SEPARATOR);
		int max =theNotes.length;
		
		for(int i=0; i< max; i++)
		{
			SimpleNoteEntry theNE = new SimpleNoteEntry();
			String theNote= theNotes[i];
			// An empty segment between two note separators has a single field and no "text=="
			// marker, so it aborts the whole parse.
			String[] props = theNote.split(FIELD_SEPARATOR);
			//must have at least a text value, user will be ""
			if (props.length<2 || theNote.indexOf(TEXT_FIELD_NAME+FIELD_NAME_VALUE_SEPARATOR) == -1)//can't have an empty note
			{
				throw new IllegalArgumentException("Invalid notes format");
			}
			int nprop = props.length;
			for(int j=0; j<nprop; j++)
			{
				// Splits at the first "==", so a value may contain "==" but a field name may not.
				// A user or text containing either separator cannot be read back correctly.
				ind = props[j].indexOf(FIELD_NAME_VALUE_SEPARATOR);
				if (ind ==-1) {
					throw new IllegalArgumentException("Invalid notes format");
				}
				text= props[j].substring(0,ind);
				val = props[j].substring(ind+FIELD_NAME_VALUE_SEPARATOR.length());
				// Unknown names throw. A repeated name overwrites the earlier value.
				theNE.setField(text, val);
			}
			noteEntries.add(theNE);
		}
		return noteEntries;
	}
	/**
	 * 
	 * Find a simple note entry in a list that has the same content and matches the user to the one passed in
	 * @param existingNotes
	 * @param simpleNoteToCompare
	 * @return boolean
	 * @throws TeamRepositoryException
	 */
	public static boolean contains(ArrayList<SimpleNoteEntry> existingNotes, SimpleNoteEntry simpleNoteToCompare, IJPIMappingService mappingService) throws TeamRepositoryException
	{
		if(existingNotes==null)
		{
			return false;
		}
		// Only the first note with matching text has its user checked. A later note with the same
		// text and the expected user is not considered.
		SimpleNoteEntry existingNote = findMatchingText(existingNotes, simpleNoteToCompare.getText(), mappingService);
		if (existingNote == null || !existingNote.getUser().equals(simpleNoteToCompare.getUser()))
		{
			return false;
		}
		return true;
	}
	/**
	 * Looks for a simple note whose text matches the passed text
	 * @param noteList
	 * @param textToCompare
	 * @throws TeamRepositoryException
	 */
	public static SimpleNoteEntry findMatchingText(ArrayList<SimpleNoteEntry> noteList, String textToCompare, IJPIMappingService mappingService) throws TeamRepositoryException
	{
		if(noteList==null)
		{
			return null;
		}
		String transformTextToCompare = extractAndTransformText(mappingService, textToCompare);
		// The text list is built in noteList order, so index i in textArray and noteArray refers
		// to the same note. The first match wins.
		List<String>textList = extractAndTransformTextList(mappingService, noteList);
		String[] textArray = textList.toArray(new String[noteList.size()]);
		SimpleNoteEntry[] noteArray = noteList.toArray(new SimpleNoteEntry[noteList.size()]);
		for(int i=0; i<textArray.length; i++)
		{
			if(textArray[i].equals(transformTextToCompare))
			{
				return noteArray[i];
			}
		}
		return null;
	}
	/**
	 * Two lists of notes will be equal if each note in list 1 also exists in list 2 and vice-versa.
	 * @param unparsedNotes1
	 * @param unparsedNotes2
	 * @throws TeamRepositoryException
	 */
	public static Boolean equals(Object unparsedNotes1, Object unparsedNotes2, IJPIMappingService mappingService) throws TeamRepositoryException
	{
		// Compares the notes as sets of normalized texts: order, duplicates, user and date are
		// ignored, and blank texts are skipped on both sides. For example, "a b" and "ab" on one
		// side equal "ab" on the other. Parse errors propagate.
		if(unparsedNotes1==null && unparsedNotes2!=null){
			return new Boolean(false);
		}
		else if(unparsedNotes1!=null && unparsedNotes2==null)
		{
			return new Boolean(false);
		}
		else if(unparsedNotes1==null && unparsedNotes2==null)
		{
			return new Boolean(true);
		}
		else
		{
			ArrayList<SimpleNoteEntry> notes1 = SimpleNoteEntry.parseContents(unparsedNotes1.toString());
			ArrayList<SimpleNoteEntry> notes2 = SimpleNoteEntry.parseContents(unparsedNotes2.toString());
			List<String>text1List = extractAndTransformTextList(mappingService, notes1);
			List<String>text2List = extractAndTransformTextList(mappingService, notes2);
			for(String text1NoLink : text1List)
			{
				if(text1NoLink ==null || text1NoLink.trim().length()==0)
				{
					continue;
				}
				if(!text2List.contains(text1NoLink))
				{
					return new Boolean(false);
				}
			}
			for(String text2NoLink : text2List)
			{
				if(text2NoLink ==null || text2NoLink.trim().length()==0)
				{
					continue;
				}
				if(!text1List.contains(text2NoLink))
				{
					return new Boolean(false);
				}
			}
			return new Boolean(true);
		}
	}
	/**
	 * Returns one normalized text per note in the same order; callers pair the indices of the two
	 * lists.
	 */
	public static List<String> extractAndTransformTextList(IJPIMappingService mappingService, List<SimpleNoteEntry>notes) throws TeamRepositoryException
	{
		List<String> textList = new ArrayList<String>();
		Iterator<SimpleNoteEntry>notesIter=notes.iterator();
		while(notesIter.hasNext())
		{
			SimpleNoteEntry note =notesIter.next();
			String text = extractAndTransformText(mappingService, note.getText());
			textList.add(text);
		}
		return textList;
	}
	/**
	 * Remove the url link and white spaces
	 * Extract text from link if present, otherwise returns original string
	 * @param mappingService IJPIMappingService can be null
	 * @param content
	 * @return String
	 * @throws TeamRepositoryException
	 */
	public static String extractAndTransformText(IJPIMappingService mappingService, String content) throws TeamRepositoryException
	{
		String text = content;
		// Links are stripped only when a mapping service exists and has mappings; otherwise the
		// content is left as is.
		if(mappingService != null && mappingService.hasMappings())
		{
			InteropURILinkDetector linkDetector=InteropURILinkDetector.detectLinks(content);
			text = linkDetector.getContentWithUrisRemoved();
		}
		// This must run before whitespace removal, because BY_PATTERN relies on \s and on line
		// breaks.
		text = SimpleNoteEntry.transformEmbeddedCQComent(text);
		return SimpleNoteEntry.removeWhitespace(text);
	}
	/**
	 * Matches an embedded CQ comment header ending in " by:". In each match the first "====" is replaced with "####".
	 */
	private static final Pattern BY_PATTERN =  Pattern.compile("[\\r\\n]*={3,}.*\\sby:");
	/**
	 * "." does not cross line breaks, so a match ends at the last " by:" on the line where the '='
	 * run starts. replaceFirst needs four '=': "\n===== Note by:" becomes "\n####= Note by:",
	 * while a run of exactly three is left unchanged.
	 */
	public static String transformEmbeddedCQComent(String text)
	{
		// Null or empty text is returned unchanged.
		if(text == null || text.length() == 0){
			return text;
		}
		
		int rewritePosition = 0;
		StringBuilder modifiedText = new StringBuilder();;
		Matcher matcher = BY_PATTERN.matcher(text);
		while (matcher.find())
		{
			String embeddedCQComment = matcher.group();
			if(embeddedCQComment != null){ //if we have a match
				int offset = matcher.start();//get text start
				int end = matcher.end();//get end of group
	
			     //append text before the embedded CQ Comment to the result
				modifiedText.append(text.substring(rewritePosition, offset));
	
				//replace the first "====" with "####" in the embedded CQComment comment 
				String modEmbeddedCQComment = embeddedCQComment.replaceFirst("====", "####");
				//append the modified embedded CQComment
				modifiedText.append(modEmbeddedCQComment);
				// rewritePosition marks how much input has been copied. The tail after the last
				// match is appended after the loop.
				rewritePosition = end;
			}
		}
		//append the remaining text after the embedded CQComment
		String result = modifiedText.append(text.substring(rewritePosition)).toString();
		return result;
    }
	
	
	/**
	 * Remove notes in notes1String contained in notes2String. 
	 * @param unparsedNotes1  note string you want to remove strings from.
	 * @param unparsedNotes2 note string whose entries you want to remove for note1.
	 * @param mappingService used to remove url link prefix if any
	 * @return list of SimpleNoteEntry objects remain after subtraction of notes2String from notes1String.
	 * @throws TeamRepositoryException
	 */
	public static List<SimpleNoteEntry> notInList(Object unparsedNotes1, Object unparsedNotes2, IJPIMappingService mappingService) throws TeamRepositoryException
	{
		List<SimpleNoteEntry> notes1List = null;
		List<SimpleNoteEntry> notes2List = null;
		List<SimpleNoteEntry> notesNotInList = new ArrayList<SimpleNoteEntry>();
		// A null first input gives an empty list.
		if(unparsedNotes1==null)
		{
			return notesNotInList; 
		}
		else
		{
			notes1List= parseContents(unparsedNotes1.toString());
			// A null second input returns every parsed note of the first, including blank-text
			// notes that the comparison below would drop.
			if(unparsedNotes2==null) {
				return notes1List;
			}
			else
			{
				notes2List = parseContents(unparsedNotes2.toString());
				List<String>text1List= extractAndTransformTextList(mappingService, notes1List);
				List<String>text2List= extractAndTransformTextList(mappingService, notes2List);
				//order of notes1List and text1List are not changed, so the resulting index of each list is the same.
				SimpleNoteEntry[] notes1Array = notes1List.toArray(new SimpleNoteEntry[notes1List.size()]);
				String[] text1Array = text1List.toArray(new String[notes1List.size()]);
				for(int i=0; i<text1Array.length; i++)
				{
					// Blank normalized texts are never reported. Duplicates in the first list are
					// each reported.
					if(text1Array[i] !=null && text1Array[i].trim().length()>0)
					{
						if(!text2List.contains(text1Array[i]))
						{
							notesNotInList.add(notes1Array[i]);
						}
					}
					
				}
			}
		}
		return notesNotInList;
	}
	/**
	 * Encapsulate the logic for removing white space 
	 * @param input
	 * @return string without white spaces as seperators
	 */
	private static String removeWhitespace(String input) {
		return WHITESPACE_PATTERN.matcher(input).replaceAll(PropertyConstants.EMPTY_STRING);
	}
	/**
	 * Maps a stored field name to its setter. Only the four names below are accepted.
	 */
	private void setField(String name, String val) {
		if (name.equals(DATE_FIELD_NAME)) {
			setDate(val);
		} 
		else if (name.equals(USER_FIELD_NAME)) {
			setUser(val);
		} 
		else if (name.equals(TEXT_FIELD_NAME)) {
			setText(val);
		} 
		else if (name.equals(DATE_FORMAT_FIELD_NAME)) {
			setDateFormat(val);
		} 
		else {
			throw new IllegalArgumentException(NLS.bind("Invalid Note Entry property name: {0}", name));
		}
	}
	
	private String fDate = null;
	private String fText = null;
	private String fUser = null;
	private String fDateFormat = null;
	
	// constants
	protected static final String DATE_FIELD_NAME = "date";
	protected static final String TEXT_FIELD_NAME = "text";
	protected static final String USER_FIELD_NAME = "user";
	protected static final String DATE_FORMAT_FIELD_NAME = "format";
	/**
	 * These separators are part of the stored text, so changing them makes notes already stored
	 * unreadable.
	 */
	protected static final String NOTE_SEPARATOR = "!NOTE_ENTRY!";
	protected static final String FIELD_SEPARATOR = "!FIELD!";
	protected static final String FIELD_NAME_VALUE_SEPARATOR = "==";
	private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+"); //$NON-NLS-1$
	/**
	 * Z renders the zone as an RFC 822 offset such as "-0500".
	 */
	private static final String DefaultDateFormat = "yyyy-MM-dd HH:mm:ss.SSSZ"; 
}
