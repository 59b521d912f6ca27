/*
 * Creates three category types with two categories each, then stores seven resources with
 * different category assignments, and checks a feed that is queried with many category conditions.
 * Category type 'cT3' reuses the category names 'cT1C1' and 'cT2C1', so conditions on @value alone
 * can match categories under more than one term. Each query sends a fields parameter that keeps
 * the identifier and the category elements whose term and value attributes satisfy a predicate.
 * The test then passes two sets of the stored resource URLs to assertFeed, one with true and one
 * with false. Setup has to finish before any query, because every expected list names URLs that
 * putResource returned.
 */
package com.ibm.rqm.xml.tests;
import java.net.URLEncoder;
import java.util.List;
import org.apache.abdera.model.Entry;
import org.junit.Test;

/**
 * T is the resource type. getUniqueFirstJaxbResource creates each T, addCategory attaches (term,
 * value) pairs to it, and putResource stores it and returns the URL used in the assertions.
 */
public abstract class AbstractJaxbHelperTest<T>
{
	/**
	 * Root passed to every create, put and feed URL call in the test. It is static, so all
	 * instances and subclasses share one value.
	 */
	protected static String baseUrlProj1;
	
	/**
	 * Static and not final, so any code can change it for all subclasses. When it is false, a
	 * subclass that lacks category or PUT support skips the test without failing. When it is true,
	 * the test runs anyway.
	 */
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

	/*
	 * Filters feed entries by category term and value, using many combinations of
	 * category conditions, and checks which resource URLs appear in each result.
	 */
	@Test
	public void testCategoryFieldsFiltering() throws Exception
	{
		// The test skips only when a capability is missing and the flag is false. For example,
		// supportsCategories true, supportsPut false and the flag false gives true && true, so the
		// method returns. With the flag true, the same subclass runs the test.
		if( ! (supportsCategories() && supportsPut()) && ! FAIL_IF_NOT_IMPLEMENTED )
		{
			// Returns before anything is created, so a skipped run leaves no category types or
			// resources behind.
			return;
		}
		
		// Create category types and their categories
		String cT1Url = createCategoryType(baseUrlProj1, getCategoryTypeScope(), "cT1");
		// Each category is created under the type URL returned just above, so a type must exist
		// before its categories.
		createCategory(baseUrlProj1, cT1Url, "cT1C1");
		createCategory(baseUrlProj1, cT1Url, "cT1C2");

		String cT2Url = createCategoryType(baseUrlProj1, getCategoryTypeScope(), "cT2");
		createCategory(baseUrlProj1, cT2Url, "cT2C1");
		createCategory(baseUrlProj1, cT2Url, "cT2C2");
		
		String cT3Url = createCategoryType(baseUrlProj1, getCategoryTypeScope(), "cT3");
		// The names 'cT1C1' and 'cT2C1' are reused under 'cT3', so a value like 'cT1C1' alone does
		// not identify a single type.
		createCategory(baseUrlProj1, cT3Url, "cT1C1");
		createCategory(baseUrlProj1, cT3Url, "cT2C1");

		// Create resources with categories
		T cT1C1cT2C2cT2C1Resource = getUniqueFirstJaxbResource();
		addCategory(cT1C1cT2C2cT2C1Resource, "cT1", "cT1C1");
		addCategory(cT1C1cT2C2cT2C1Resource, "cT2", "cT2C2");
		// This pair is term 'cT3' with value 'cT2C1'. A condition @value='cT2C1' therefore matches
		// this resource through cT3, even though its cT2 category is 'cT2C2'.
		addCategory(cT1C1cT2C2cT2C1Resource, "cT3", "cT2C1");
		// The resource must have all its categories added before putResource. Categories added
		// after this call are not part of what is stored here.
		String cT1C1cT2C2cT2C1ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT1C1cT2C2cT2C1Resource);

		T cT1C1cT2C1Resource = getUniqueFirstJaxbResource();
		addCategory(cT1C1cT2C1Resource, "cT1", "cT1C1");
		addCategory(cT1C1cT2C1Resource, "cT2", "cT2C1");
		String cT1C1cT2C1ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT1C1cT2C1Resource);

		T cT1C1Resource = getUniqueFirstJaxbResource();
		addCategory(cT1C1Resource, "cT1", "cT1C1");
		String cT1C1ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT1C1Resource);

		T cT1C2Resource = getUniqueFirstJaxbResource();
		addCategory(cT1C2Resource, "cT1", "cT1C2");
		String cT1C2ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT1C2Resource);
		
		T cT2C1Resource = getUniqueFirstJaxbResource();
		addCategory(cT2C1Resource, "cT2", "cT2C1");
		String cT2C1ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT2C1Resource);
		
		T cT2C2Resource = getUniqueFirstJaxbResource();
		addCategory(cT2C2Resource, "cT2", "cT2C2");
		String cT2C2ResourceUrl = putResource(getResourceUrl(baseUrlProj1), cT2C2Resource);
		
		T resource = getUniqueFirstJaxbResource();
		// No addCategory call is made for this resource, so its content has no category element
		// for any predicate to match. It is the control case in every query.
		String resourceUrl = putResource(getResourceUrl(baseUrlProj1), resource);
		
		// Get the feed with the category fields filtering
		
		// Filtering on cT1
		List<Entry> feedEntries = getFeed(getFeedUrl(baseUrlProj1),
										  "fields=" + URLEncoder.encode("feed/entry/content/"
																  	 + getResourceName() + "/"
																     + "(identifier|category[@term='cT1'])",
																  "UTF-8"));
		// The fields value is URL-encoded as UTF-8 because brackets, quotes, the pipe and spaces
		// cannot appear raw in a query string; URLEncoder turns the spaces into '+'. Here the true
		// set holds the four resources with a cT1 category, and the false set holds the other
		// three. Every pair of calls splits all seven URLs between the two sets.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);

		// Filtering on cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
							  "fields=" + URLEncoder.encode("feed/entry/content/"
				  	  	 	  	  	  	  	 + getResourceName() + "/"
				  	  	 	  	  	  	  	 + "(identifier|category[@value='cT1C1'])",
			  	  	 	  	  	  	  	 "UTF-8"));
		// The only resources given the value 'cT1C1' got it under cT1. No resource uses cT3 with
		// 'cT1C1', so the expected split is the cT1 split without the cT1C2 resource.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT1C1 included in cT1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' and @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Adding @term='cT1' does not change the expected split from the value-only query above,
		// because no resource pairs 'cT1C1' with another term.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);

		// Filtering on NOT(cT1) AND cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term!='cT1' and @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// No resource has a category with a term other than cT1 and the value 'cT1C1', so all
		// seven URLs go in one call with false and there is no true call.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT1 AND NOT(cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' and @value!='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Only the cT1C2 resource has a category whose term is cT1 and whose value is not 'cT1C1'.
		// The three cT1C1 resources fail on their cT1 category, and their other categories fail
		// the term test.
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT1 OR cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' or @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on NOT(cT1) OR cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term!='cT1' or @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// The cT1C2 resource has a single category, term 'cT1' with value 'cT1C2', which fails
		// both sides of the or. It is the only URL in the false set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl}, false);
		
		// Filtering on cT1 OR NOT(cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' or @value!='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Every URL is passed with true and there is no false call, so this query adds no check
		// that any resource is left out.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, true);
		
		// Filtering on cT1 OR cT1C1 OR cT2 OR cT2C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' or @value='cT1C1' or @term='cT2' or @value='cT2C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Any cT1 or cT2 term is enough, so only the resource without categories falls in the
		// false set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{resourceUrl}, false);
		
		// Filtering on (cT1 OR cT1C1) OR (cT2 OR cT2C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT1' or @value='cT1C1') or (@term='cT2' or @value='cT2C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Grouping the four or-terms into two parenthesized pairs does not change the logic, and
		// the expected split matches the ungrouped query above.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{resourceUrl}, false);
		
		// Filtering on cT1 OR (cT1C1 AND cT2) OR cT2C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' or @value='cT1C1' and @term='cT2' or @value='cT2C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// In XPath, and binds tighter than or, so this reads cT1 or (cT1C1 and cT2) or cT2C1. The
		// cT2C1 resource is in the true set through value 'cT2C1'. The cT2C2 resource is in the
		// false set because term cT2 counts only together with value 'cT1C1'.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT2C2ResourceUrl, resourceUrl}, false);

		// Filtering on (cT1 OR cT1C1) AND (cT2 OR cT2C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT1' or @value='cT1C1') and (@term='cT2' or @value='cT2C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Both groups must hold. Only the two resources that carry categories from both cT1 and
		// cT2 are in the true set; the single-category resources are in the false set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);

		// Filtering on cT1 AND cT1C1 OR cT2 AND cT2C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' and @value='cT1C1' or @term='cT2' and @value='cT2C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Because and binds tighter than or, this parses the same as the parenthesized form that
		// follows, and the two expected splits are identical.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on (cT1 AND cT1C1) OR (cT2 AND cT2C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT1' and @value='cT1C1') or (@term='cT2' and @value='cT2C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT1 AND cT1C1 AND cT2 AND cT2C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT1' and @value='cT1C1' and @term='cT2' and @value='cT2C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// The true set holds only the resource with exactly cT1/cT1C1 and cT2/cT2C1. The
		// three-category resource is in the false set, even though it also has value 'cT2C1',
		// under cT3.
		assertFeed(feedEntries, new String[]{cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on (cT1 AND cT1C1) AND (cT2 AND cT2C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT1' and @value='cT1C1') and (@term='cT2' and @value='cT2C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Parentheses around each and-pair do not change an all-and expression, so the expected
		// split repeats the one above.
		assertFeed(feedEntries, new String[]{cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT2 OR cT2C1 OR cT1 OR cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT2' or @value='cT2C1' or @term='cT1' or @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// This and the following queries reverse the operand order of the earlier ones. Or and and
		// are commutative, so each expected split matches its mirrored query.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{resourceUrl}, false);
		
		// Filtering on (cT2 OR cT2C1) OR (cT1 OR cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT2' or @value='cT2C1') or (@term='cT1' or @value='cT1C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{resourceUrl}, false);
		
		// Filtering on cT2 OR (cT2C1 AND cT1) OR cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT2' or @value='cT2C1' and @term='cT1' or @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// This parses as cT2 or (cT2C1 and cT1) or cT1C1, which is not the mirror of the earlier
		// query with mixed operators. The cT2C2 resource now matches through term cT2, and the
		// cT1C2 resource falls in the false set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, resourceUrl}, false);

		// Filtering on (cT2 OR cT2C1) AND (cT1 OR cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT2' or @value='cT2C1') and (@term='cT1' or @value='cT1C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Mirrors the earlier (cT1 OR cT1C1) AND (cT2 OR cT2C1) query, with the same two resources
		// in the true set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT2 AND cT2C1 OR cT1 AND cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
							  "fields=" + URLEncoder.encode("feed/entry/content/"
				  	  	 	  								 + getResourceName() + "/"
				  	  	 	  								 + "(identifier|category[@term='cT2' and @value='cT2C1' or @term='cT1' and @value='cT1C1'])",
				  	  	 	  								 "UTF-8"));
		// Same split as the cT1-first version, because each and-pair is evaluated before the or.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
	
		// Filtering on (cT2 AND cT2C1) OR (cT1 AND cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT2' and @value='cT2C1') or (@term='cT1' and @value='cT1C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Parenthesizing the and-pairs matches the implicit precedence of the query above, so the
		// split is unchanged.
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1cT2C1ResourceUrl, cT1C1ResourceUrl, cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C2ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on cT2 AND cT2C1 AND cT1 AND cT1C1
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[@term='cT2' and @value='cT2C1' and @term='cT1' and @value='cT1C1'])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Reversed all-and conjunction. The expected split equals the cT1-first version, with only
		// the cT1C1/cT2C1 resource in the true set.
		assertFeed(feedEntries, new String[]{cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
		
		// Filtering on (cT2 AND cT2C1) AND (cT1 AND cT1C1)
		feedEntries = getFeed(getFeedUrl(baseUrlProj1),
				  "fields=" + URLEncoder.encode("feed/entry/content/"
	  	  	 	  	  	  	  	 + getResourceName() + "/"
	  	  	 	  	  	  	  	 + "(identifier|category[(@term='cT2' and @value='cT2C1') and (@term='cT1' and @value='cT1C1')])",
  	  	 	  	  	  	  	 	 "UTF-8"));
		// Last variant. The grouped all-and form has to give the same split as every other
		// ordering of these four conditions.
		assertFeed(feedEntries, new String[]{cT1C1cT2C1ResourceUrl}, true);
		assertFeed(feedEntries, new String[]{cT1C1cT2C2cT2C1ResourceUrl, cT1C1ResourceUrl, cT1C2ResourceUrl, cT2C1ResourceUrl, cT2C2ResourceUrl, resourceUrl}, false);
	}
}
