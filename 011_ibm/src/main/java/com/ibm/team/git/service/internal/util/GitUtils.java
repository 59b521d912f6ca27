/*
 * Static helpers for processing pushed Git commits: they classify a push from its revision hashes
 * and ref name, pull work item numbers out of commit comments, and read per-item actions from
 * those comments. Number extraction splits the cleaned comment into tokens to find keywords
 * followed by integers, then scans separately with a regex for #<number>.
 * getWorkItemsFromCommitComment and isWorkitemHintGiven both build on the private getWorkItemList.
 * getCommentMetaData isolates the text after one item's reference and reads #resolve and a time#
 * value, which getTimeSpent converts to milliseconds. A wi.start … wi.end block is parsed into
 * attribute pairs, and build option codes decide whether a link, a comment or both are added.
 */
package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.PushCommitInfo;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

public class GitUtils {

	/*
	 The all-zero SHA-1 marks a missing revision, e.g. the base of a commit on a new branch
	 or the end of a deleted branch.
	 */
	public static String Z40 = "0000000000000000000000000000000000000000";
	/**
	 * Ref names under this prefix are tags; isRefaTag checks the prefix with startsWith.
	 */
	public static String TAG_PREFIX = "refs/tags/";

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Associate Jazz Work Item Tags
	 */
	private static String BUG_KEY = "bug";
	private static String TASK_KEY = "task";
	private static String DEFECT_KEY = "defect";
	private static String WORKITEM_KEY = "workitem";
	private static String WI_KEY = "wi";
	
	/**
	 * Keywords are matched against lower-cased comment tokens; Arrays.asList returns a fixed-size
	 * list, so getWiKeyWords copies it before adding custom keywords.
	 */
	@SuppressWarnings("serial")
	private static List<String> KEYS =  Arrays.asList(new String[] {
		BUG_KEY, TASK_KEY, DEFECT_KEY, WORKITEM_KEY, WI_KEY });

	/**
	 * Characters removed from the end of a time# value, so "2h," is read as "2h".
	 */
	@SuppressWarnings("serial")
	private static List<Character> PCHARS = Arrays.asList(new Character[]{',',':',';'});

	/**
	 * Used as regex lookbehind text so that "time#30" is not read as work item 30.
	 */
	private static final String TIMESPENT_TAG_KEY = "time";
	
	/**
	 * Tag to resolve a workitem
	 */
	private static final String RESOLVE_TAG="#resolve";

	/**
	 * Tag for timeSpent
	 */
	private static final String TIMESPENT_TAG="time#";
	
	/* Time Units in milliseconds*/
	private static final long SECOND_MILLIS=1000;
	private static final long MINUTE_MILLIS=60000;
	private static final long HOUR_MILLIS = 3600000;
	/**
	 * A day is eight hours (28,800,000 ms) and a week is five such days (144,000,000 ms), so time
	 * spent is counted in working time.
	 */
	private static final long DAY_MILLIS = 8*HOUR_MILLIS;
	private static final long WEEK_MILLIS = 5*DAY_MILLIS;
	
	/* Time specification keys*/
	private static final char WEEK_KEY='w';
	private static final char DAYS_KEY='d';
	private static final char HOURS_KEY='h';
	private static final char MIN_KEY='m';

	/**
	 * getTimeSpent compares these units against the lower-cased input, so "2H" works like "2h".
	 */
	@SuppressWarnings("serial")
	private static final List<Character> TIME_KEYS = Arrays.asList(
			new Character[] { WEEK_KEY, DAYS_KEY, HOURS_KEY, MIN_KEY});
	
	/**
	 * 
	 * Values for Build Work Item options
	 */
	private static String ADD_BUILD_LINK = "L";
	private static String ADD_BUILD_COMMENT = "C";
	private static String ADD_BUILD_LINK_COMMENT = "CL";
	
	/**
	 * A null info or a null base hash gives false; only a base equal to Z40 gives true.
	 */
	public static boolean isCommitOnNewBranch(PushCommitInfo pci) {
		if (pci != null && pci.baseRevSha1 != null ) {
			if ( pci.baseRevSha1.equals(Z40))  {
				return true;
			}
		}
		return false;
	}

	/**
	 * Same test applied to the end revision instead of the base.
	 */
	public static boolean isPushDeleteBranch(PushCommitInfo pci) {
		if (pci != null && pci.endRevSha1 != null ) {
			if ( pci.endRevSha1.equals(Z40))  {
				return true;
			}
		}
		return false;
	}
	
	public static boolean isRefaTag(PushCommitInfo pci) {
		if (pci != null && pci.remoteRef != null ) {
			if ( pci.remoteRef.startsWith(TAG_PREFIX))  {
				return true;
			}
		}
	
		return false;
	}
	
	/**
	 * A push with a null or empty commit array counts as a delete; a null info gives false.
	 */
	public static boolean isPushDeleteCommit(PushCommitInfo pci) {
		if (pci != null) {
			if ( pci.commitInfo == null || pci.commitInfo.length == 0)  {
				return true;
			}
		}	
		return false;
	}
	
	/**
	 * Collect work item numbers from a commit comment.
	 * 
	 * A work item is referenced either by one of the keywords bug, task, defect,
	 * workitem, wi followed by an integer value, or by #&lt;number&gt;.
	 * @param commitComment
	 * @return the work item numbers found, or null if there are none
	 */
	public static String[] getWorkItemsFromCommitComment(String commitComment) {
		return getWorkItemsFromCommitComment(commitComment," ",false);
	}
	
	public static String[] getWorkItemsFromCommitComment(String commitComment, boolean ignoreHashKeyword) {
		return getWorkItemsFromCommitComment(commitComment," ",ignoreHashKeyword);
	}
	
	public static String[] getWorkItemsFromCommitComment(String commitComment, String regex) {
		return getWorkItemsFromCommitComment(commitComment,regex,false);
	}
	
	/**
	 * getWorkItemList already keeps only integers, so the parse here is a second check. Duplicates
	 * are kept. An empty result becomes null, not an empty array, so callers must check for null.
	 */
	public static String[] getWorkItemsFromCommitComment(String commitComment, String regex, boolean IgnoreHashKeyword) {
		List<String> wiList = getWorkItemList(commitComment,regex,null,IgnoreHashKeyword);
		
		if (wiList != null) {
			
			List<String> tList = new ArrayList<String>(wiList.size());
			for (String wi : wiList) {
				try {
					Integer.parseInt(wi);
					tList.add(wi);
				}
				catch (NumberFormatException e) {
					_trace.error("GitUtils.getWorkItemsFromCommitComment(): invalid number",e);
				}
			}
			if (tList.size() > 0) {
				String[] wiIds = new String[tList.size()];
				tList.toArray(wiIds);
				if (_trace.isDebugEnabled()) {
					_trace.debug(String.format("GitUtils.getWorkItemsFromCommitComment(): workitems = %s",Arrays.toString(wiIds)));
				}
				return wiIds;
			}
		}
		_trace.debug("GitUtils.getWorkItemsFromCommitComment(): returning null");
		return null;
	}
	
	/**
	 * Checks whether the first numeric work item referenced in the comment
	 * exists in the repository.
	 */
	public static boolean isWorkitemHintGiven(String comment,IWorkItemServer wiService) {
	
		if (comment != null) {
			
			List<String> wiList = getWorkItemList(comment);
			
			if (wiList.size() > 0) {

				int vCount = 0;
				// Only the first number is looked up, because the break ends the loop after it.
				// With a null service nothing is counted and the method returns false; a missing
				// item, an id mismatch or a repository exception also return false.
				for (String wi : wiList) {
					try {
						int wId = Integer.parseInt(wi);
						if(wiService != null) {
							IWorkItem workItem = wiService.findWorkItemById(wId, IWorkItem.DEFAULT_PROFILE, new NullProgressMonitor());
							if (workItem == null || workItem.getId() != wId) {
								return false;
							}
							vCount++;
						}
						break;
					}
					catch(TeamRepositoryException te ) {
						return false;
					}
					catch(NumberFormatException ne) {
						continue;
					}
				}
				if (vCount > 0) {
					return true;
				}
			}
				
		}
		return false;
	}
	
	/**
	 * Verify if integer value given is valid work item number
	 * @param wiNumber
	 * @param wiService
	 * @return
	 */
	public static boolean isValidWorkItemNumber(String wiNumber, IWorkItemServer wiService) {
	
		// With a null service, any integer string is accepted; empty or non-numeric input, a
		// missing item, or a lookup exception return false.
		if (wiNumber != null && wiNumber.length() > 0) {
			try {
				int wId = Integer.parseInt(wiNumber);
				if(wiService != null) {
					IWorkItem workItem = wiService.findWorkItemById(wId, IWorkItem.DEFAULT_PROFILE, 
							new NullProgressMonitor());
					if (workItem == null || workItem.getId() != wId) {
						return false;
					}
				}
				return true;
			}
			catch(TeamRepositoryException te ) {
				return false;
			}
			catch(NumberFormatException ne) {
				return false;
			}
		}
		return false;
	}

	/* Default split token */
	public static List<String> getWorkItemList(String comment) {
		return getWorkItemList(comment," ",null,false);
	}
	
	public static List<String> getWorkItemList(String comment,	String[] customWiKeywords) {
		return getWorkItemList(comment," ",customWiKeywords,false);
	}
	
	/**
	 * Example: "Fixes bug 123, see #45" splits on spaces into Fixes, bug, "123,", see, #45.
	 * Because bug is a keyword, the next token loses its trailing comma and 123 is added; the hash
	 * scan then adds 45, giving [123, 45]. A number referenced both ways appears twice.
	 */
	private static List<String> getWorkItemList(String comment,String regex,String[] customWiKeywords, boolean ignoreHashKeyword) {

		List<String> wiList = new ArrayList<String>();
		
		try {
			if (comment != null) {
				// strip out the quotes, tabs, newlines etc
				comment = comment.replaceAll("^\"|\"$", "");
				comment = comment.replaceAll("[\t\n\r]"," ");
				comment = comment.replaceAll("\"", "");
				comment = comment.replaceAll("'","");
				comment = comment.replaceAll("`","");

				// split by regex
				String[] tokens = comment.split(regex);

				List<String> customWiKeys = getWiKeyWords(customWiKeywords);
				
				int len = tokens.length;
				for (int i = 0; i < len; i++) {

					// Tokens are lower-cased before the lookup, so Bug and BUG match; custom
					// keywords are compared exactly as supplied.
					if (customWiKeys.contains(tokens[i].toLowerCase())) {
						if ((i + 1) < len) {
							String token = tokens[i+1].trim();
							if (token.length() > 0) {
								// Only one trailing non-alphanumeric character is dropped, so
								// "12." gives 12 but "12)." stays non-numeric and is ignored.
								if (!Character.isLetterOrDigit(token.charAt(token.length() - 1))) {
									token = token.substring(0, token.length() - 1);
								}
								if (isInteger(token)) {
									wiList.add(token);
								}
							} // token.length() > 0
						}
					}
				}
				
				/* get workitems from #<number> design */

				if (!ignoreHashKeyword){
					List<String> hashWorkitems = getHashWorkitems(comment);
					if(hashWorkitems != null){
						for(String hashWorkitem:hashWorkitems){
						// Each match looks like "#45"; splitting on # gives an empty string and
						// "45", and only the integer part is kept.
						tokens = hashWorkitem.split("#");
							if (tokens != null){
							for (String token:tokens){
									token = token.trim();
									if (isInteger(token)){
									wiList.add(token);
									}
								}
							}
						}
						}
					
				}				
			} // comment != null
		}
		catch (Exception e) {
			// Any runtime failure, such as an invalid split pattern, is logged at debug level, and
			// the items found so far are returned rather than null.
			_trace.debug(String.format("GitUtils.getWorkItemList(): exception while parsing %s",comment),e);
		}		
		return wiList;
	}

	// collects #<number> tokens, except those directly preceded by the time keyword
	private static List<String> getHashWorkitems(String comment) {
		if (comment != null) {			
			List<String> tokens = new ArrayList<String>();
			// CASE_INSENSITIVE makes the lookbehind exclude "TIME#30" as well.
			String hashPattern = "(?<!"+TIMESPENT_TAG_KEY+")"+"#\\d+";
			Pattern pattern = Pattern.compile(hashPattern, Pattern.CASE_INSENSITIVE);
			Matcher match =	pattern.matcher(comment);									
			while( match.find()){					
				tokens.add(match.group(0));			
			}
			return tokens;
		}
		return null;
	}

	/**
	 * With no custom keywords the shared KEYS list is returned unchanged; otherwise a copy is
	 * made, because adding to the fixed-size KEYS would throw UnsupportedOperationException.
	 */
	private static List<String> getWiKeyWords(String[] customWiKeywords) {

		List<String> customWiKeys = null;
		if (customWiKeywords == null) {
			customWiKeys = KEYS;
		}
	
		else {
			customWiKeys = new ArrayList<String>(KEYS);
			for (String key : customWiKeywords)	{
			customWiKeys.add(key);
		}
		}
		return customWiKeys;
	}
	
	/**
	 * Returns an empty CommentMetaData when the comment is null or does not reference wiNum. wiNum
	 * and the custom keywords are inserted into the pattern as regex text.
	 */
	public static CommentMetaData getCommentMetaData(String comment,String wiNum,String[] wiKeyWords) {
		
		CommentMetaData commentActions = new CommentMetaData();

		if (comment != null) {
			StringBuffer customWIKeyWords = new StringBuffer();
			if (wiKeyWords != null && wiKeyWords.length >0) {
				for(String wiKeyWord:wiKeyWords) {
					customWIKeyWords.append(wiKeyWord).append("|");
				}
			}
			// Each custom keyword is followed by "|", so it chains directly into the built-in
			// alternation, e.g. "fix|defect|bug|…".
			String customKey = customWIKeyWords.length() > 0 ? customWIKeyWords.toString() : "";
			
			// For wiNum 12 the pattern is ((?<!time)#12)|((…defect|bug|task|workitem|wi)\s+12).
			String keyPattern = new StringBuilder("((?<!")
			.append(TIMESPENT_TAG_KEY)
			.append(")#")
			.append(wiNum)
			.append(")|")
			.append("((")
			.append(customKey)
			.append(DEFECT_KEY)
			.append("|")
			.append(BUG_KEY)
			.append("|")
			.append(TASK_KEY)
			.append("|")
			.append(WORKITEM_KEY)
			.append("|")
			.append(WI_KEY)
			.append(")\\s+")
			.append(wiNum)
			.append(")").toString();
			
			Pattern pattern = Pattern.compile(keyPattern, Pattern.CASE_INSENSITIVE);
			Matcher match =	pattern.matcher(comment);
			/* Capture only comment for supplied wi number and ignore others*/
			String data = null;
			int start = 0;
			int end = 0;
			// Example for 12 in "bug 12 #resolve time#2h, bug 13 time#1h": the first match ends at
			// 6. The second pattern finds "bug " of item 13 at offset 19 in the remainder, so end
			// is 24 and data is " #resolve time#2h,", one character short of the next reference.
			if( match.find()){
				start = match.end();
				String key = new StringBuilder("((?<!")
						.append(TIMESPENT_TAG_KEY)
						.append(")#\\d+)|((")
						.append(customKey)
						.append(DEFECT_KEY)
						.append("|")
						.append(BUG_KEY)
						.append("|")
						.append(TASK_KEY)
						.append("|")
						.append(WORKITEM_KEY)
						.append("|")
						.append(WI_KEY)
						.append(")\\s+)")
						.toString();
				pattern = Pattern.compile(key, Pattern.CASE_INSENSITIVE);
				match =	pattern.matcher(comment.substring(start));
				if( match.find()){	
					end = start + (match.start() - 1);
					data = comment.substring(start,end);
				}else{
					data = comment.substring(start);
				}
				// #resolve and time# are matched case-sensitively, unlike the item references.
				if ( data.contains(RESOLVE_TAG) ) {
					commentActions.setResolved(true);
				}
				if ( data.contains(TIMESPENT_TAG)) {	
					int timeIndex = data.indexOf(TIMESPENT_TAG);	
					// The value runs from just after time# to the next space or the end of data.
					// In the example above this is "2h,"; PCHARS strips the comma, giving
					// 7,200,000 ms.
					int endIndex = data.indexOf(' ',timeIndex);
					if(endIndex == -1){
						endIndex = data.length();
					}
					String timeSpent = data.substring(timeIndex+TIMESPENT_TAG.length(),endIndex);
					if (!StringUtils.IsNullOrEmpty(timeSpent)) {
						if (PCHARS.contains(timeSpent.charAt(timeSpent.length() - 1))) {
							timeSpent = timeSpent.substring(0, timeSpent.length() - 1);
						}
						try {
							commentActions.setTimeSpent(getTimeSpent(timeSpent));
						}
						catch(NumberFormatException nfe) {
							_trace.error(new StringBuilder("Invalid number specified in timeSpent for WI")
							  			.append(wiNum).toString());
							// An unparsable number records a localized parse error instead of a
							// time; an empty value after time# records a different error.
							commentActions.setParseError(NLS.bind(Messages.getClientString("invalid.number.for.time"), timeSpent));

						}
					} else {
						commentActions.setParseError(Messages.getClientString("no.timespent.found.error"));
					}
				}
			}
		} // comment != null
		return commentActions;
	}

	//Supported time format is combination of #d d #h h #m m and #w w where d-> days h->hours m->minutes w->weeks
	public static long getTimeSpent(String timeSpecified) throws NumberFormatException {
		int preIndex =0;
		long timeSpent = 0;
		if (timeSpecified == null) {
			return 0;
		}
		for (int i = 0; i < timeSpecified.length(); i++) {
			if (TIME_KEYS.contains(timeSpecified.toLowerCase().charAt(i))) {
				switch ((timeSpecified.toLowerCase()).charAt(i)) {
				case DAYS_KEY:
					timeSpent = timeSpent + getTimeNumber(timeSpecified.substring(preIndex, i)) * getMillisPerDay();
					preIndex = timeSpecified.indexOf((int)DAYS_KEY) + 1;
					break;
				case HOURS_KEY:
					timeSpent = timeSpent + getTimeNumber(timeSpecified.substring(preIndex, i)) * getMillisPerHour();
					preIndex = timeSpecified.indexOf((int)HOURS_KEY) + 1;
					break;
				case MIN_KEY:
					timeSpent = timeSpent + getTimeNumber(timeSpecified.substring(preIndex, i)) * getMillisPerMin();
					preIndex = timeSpecified.indexOf((int)MIN_KEY) + 1;
					break;
				case WEEK_KEY:
					timeSpent = timeSpent + getTimeNumber(timeSpecified.substring(preIndex, i)) * getMillisPerWeek();
					preIndex = timeSpecified.indexOf((int)WEEK_KEY) + 1;
					break;
				}
			}
		}
		// With no unit letter, the whole string is taken as hours, so "3" gives 10,800,000. An
		// empty number before a unit, as in "h", throws NumberFormatException; null or empty input
		// gives 0.
		if(preIndex == 0 && timeSpecified.length() > 0){
			timeSpent = timeSpent + getTimeNumber(timeSpecified.substring(preIndex,timeSpecified.length())) * getMillisPerHour();
		}
		
		return timeSpent;
	}
	
	public static Map<String, String> parseWiString(String comment) {

		Map<String, String> wiAttributeValueMap = new HashMap<String, String>();
		
		if (comment != null) {

			// The greedy group spans from the first wi.start to the last wi.end, and DOTALL lets
			// it cross lines; the dot in each marker matches any character.
			Pattern pattern = Pattern.compile("wi.start(.*)wi.end",Pattern.DOTALL);
			Matcher matcher = pattern.matcher(comment);
			
			if (matcher.find() && matcher.group(1) != null) {		
				// Example: 'wi.start "summary":"Fix", type:defect wi.end' gives {summary=Fix,
				// type=defect}. A value containing a colon splits into three parts and is skipped,
				// a comma splits it into separate tokens, and a repeated key keeps its last value.
				String[] tokens = matcher.group(1).split(",");
				if (tokens != null) {
					for (String token : tokens) {
						String[] attributes = token.split(":");
						if (attributes != null && attributes.length == 2
								&& attributes[0] !=null && attributes[1] != null) {
							wiAttributeValueMap.put(stripStartEndQuotes(attributes[0].trim()), 
									stripStartEndQuotes(attributes[1].trim()));
						}
					}
				}
			}	
		}
		return wiAttributeValueMap;
	}
	
	public static boolean isWiCreation(String comment) {
		return GitWorkItemCreationParseUtil.isWiCreation(comment);
	}
	
	/**
	 * On failure the offending text is logged and the exception is rethrown, so getCommentMetaData
	 * can record a parse error.
	 */
	private static int getTimeNumber(String timeString) throws NumberFormatException {
		int timeNumber =0;
		try {
			timeNumber = Integer.parseInt(timeString);
		}
		catch(NumberFormatException nfe) {
			_trace.error(new StringBuilder("Invalid numeric value -")
		  			.append(timeString).append("- specified in time# comment").toString());
			throw nfe;
		}

		return timeNumber;
	}
	
	private static long getMillisPerMin() {
		return MINUTE_MILLIS;
	}
	private static long getMillisPerHour() {
		return HOUR_MILLIS;
	}

	private static long getMillisPerDay() {
		return DAY_MILLIS;
	}
	
	private static long getMillisPerWeek() {
		return WEEK_MILLIS;
	}

	public static boolean shouldAddBuildLink(String option) {
		if (option != null && 
			(ADD_BUILD_LINK.equals(option) || ADD_BUILD_LINK_COMMENT.equals(option))) {
			return true;
		}
		return false;
	}
	
	public static boolean shouldAddBuildLinkComment(String option) {
		if (option != null && 
			(ADD_BUILD_COMMENT.equals(option) || ADD_BUILD_LINK_COMMENT.equals(option))) {
			return true;
		}
		return false;
	}
	
	/**
	 * Accepts anything Integer.parseInt accepts, including a leading sign; values outside the int
	 * range return false.
	 */
	public static boolean isInteger(String token) {		
		if (token != null) {
			try {
				Integer.parseInt(token);
				return true;
			} catch (NumberFormatException e) {
			}
		}
		return false;
	}
	
	/**
	 * Quotes are stripped only when the trimmed value both starts and ends with a single or double
	 * quote, not necessarily the same kind. "'abc\"" becomes abc, "'abc" is returned trimmed but
	 * otherwise unchanged, and a lone quote becomes empty.
	 */
	public static String stripStartEndQuotes(String value) {
		if (value == null) {
			return value;
		} else if (value.length() >= 1) {
			value = value.trim();

			boolean startsWithQuote = value.startsWith("\"") || value.startsWith("'");
			boolean endsWithQuote = value.endsWith("\"") || value.endsWith("'");
							
			if (!startsWithQuote || !endsWithQuote) {
				return value;
			}
		
			if (startsWithQuote) {
				value = value.substring(1);
			}

			endsWithQuote = value.endsWith("'") || value.endsWith("\"");
			if (endsWithQuote) {
				value = value.substring(0, value.length() - 1);
			}
		}
		return value;
	}
}
