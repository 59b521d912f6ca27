/*
 * Runs server round-trip tests of category handling for a resource type T. Each test builds or
 * edits a T, attaches categories by category-type title and category title, and PUTs it to the
 * project. It then reads category types or categories back, either as a feed filtered with a
 * "fields" query or as plain XML, and unmarshals them with the shared JAXB unmarshaller. The
 * static client, unmarshaller and base URL must be set before any test runs. Class helpers such as
 * getFirstJaxbResource, addCategory, generateId and checkStatusCode supply the resource, the ids
 * and the status checks.
 */
package com.ibm.rqm.xml.tests;
import com.ibm.rqm.common.xml.XMLParsers;
import com.ibm.rqm.xml.bind.Category;
import com.ibm.rqm.xml.bind.CategoryType;
import com.ibm.rqm.xml.tests.client.ConfigAwareJRSHttpsClient;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import javax.xml.bind.Unmarshaller;

import junit.framework.Assert;
import org.apache.abdera.model.Entry;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.junit.Test;

/**
 * Each test returns at once, without failing, unless the resource supports both categories and PUT
 * or FAIL_IF_NOT_IMPLEMENTED is true.
 */
@SuppressWarnings("nls")
public abstract class AbstractJaxbHelperTest<T> {

	/**
	 * When true, the support guard at the top of each test is bypassed, so the tests run even
	 * where supportsCategories() or supportsPut() is false.
	 */
	protected static boolean FAIL_IF_NOT_IMPLEMENTED = false;

	/**
	 * Shared by every test to turn feed entry content and response bodies into CategoryType,
	 * Category or T objects.
	 */
	protected static Unmarshaller unmarshaller;
	/**
	 * Executes every GET and PUT in the tests.
	 */
	protected static ConfigAwareJRSHttpsClient httpclient;
	
	/**
	 * Resource names and paths such as "categoryType/" are appended directly to this prefix, with
	 * no separator added.
	 */
	protected static String baseUrlProj1;

	@Test
	public void testDuplicateCategories() throws Exception {
		// The test proceeds if both capabilities are present, or if the flag forces it to run.
		if (!(supportsCategories() && supportsPut()) && !(FAIL_IF_NOT_IMPLEMENTED)) {
			return;
		}
		
		/* Duplicate the first category type */
		T localResource = getFirstJaxbResource();
		// Two different categories under one new type title dcT1, in a single upload, must still
		// yield only one category type.
		addCategory(localResource, "dcT1", "dcT1C1");
		addCategory(localResource, "dcT1", "dcT1C2");

		String localResourceId = generateId();
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), localResourceId);
		putMethod.setRequestEntity(createRequestEntity(localResource));

		/* Upload the new resource with the category */
		httpclient.executeMethod(putMethod);
		// A PUT under a freshly generated id is accepted whether the server answers 201 Created or
		// 303 See Other.
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

		GetMethod getMethod = getGetMethod(baseUrlProj1 + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
		// The URL-encoded fields expression limits the feed to category-type entries whose title
		// is 'dcT1'.
		appendQueryString(getMethod, "fields=" + URLEncoder.encode("feed/entry/content/" + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME + "[title='dcT1']/*", "UTF-8"));
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		/* Loop over every category type */
		int categoryTypeCount = 0;
		for (Entry entry : getEntries(getMethod)) {
			CategoryType entryCategoryType = (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
			// Only types in this class's scope are counted, so a type with the same title in
			// another scope does not change the count.
			if (entryCategoryType.getScope().equals(getCategoryTypeScope())) {
				categoryTypeCount++;
			}
		}
		// Exactly one matching type must exist after both categories were attached.
		Assert.assertEquals(1, categoryTypeCount);
		
		/* Duplicate the second category type */
		localResource = getFirstJaxbResource();
		// The same category title is added twice here, so the upload carries a duplicate, and the
		// server must still store a single category.
		addCategory(localResource, "dcT2", "dcT2C1");
		addCategory(localResource, "dcT2", "dcT2C1");

		localResourceId = generateId();
		putMethod = getPutMethod(getResourceUrl(baseUrlProj1), localResourceId);
		putMethod.setRequestEntity(createRequestEntity(localResource));

		/* Upload the new resource with the category */
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });
		
		getMethod = getGetMethod(baseUrlProj1 + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME);
		// This time the feed is filtered on the category title dcT2C1, not on the type title.
		appendQueryString(getMethod, "fields=" + URLEncoder.encode("feed/entry/content/" + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME + "[title='dcT2C1']/*", "UTF-8"));
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);
		
		/* Loop over every category */
		int categoryCount = 0;
		for (Entry entry : getEntries(getMethod)) {
			Category entryCategory = (Category) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
			
			// A category entry references its type only by href, so the type is fetched separately
			// to read its scope.
			getMethod = getGetMethod(entryCategory.getCategoryType().getHref());
			httpclient.executeMethod(getMethod);
			checkStatusCode(getMethod);
			
			CategoryType entryCategoryType = (CategoryType) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
			if (entryCategoryType.getScope().equals(getCategoryTypeScope())) {
				categoryCount++;
			}
		}
		// The duplicate category in one upload must not have produced a second category in this
		// scope.
		Assert.assertEquals(1, categoryCount);
	}

	@Test
	public void testMultiSelectableCategories() throws Exception {
		if (!(supportsCategories() && supportsPut()) && !(FAIL_IF_NOT_IMPLEMENTED)) {
			return;
		}
		
		// getUniqueString() is appended to the title, so the title filter below should match only
		// the type made by this test.
		String categoryTypeTitle = "mscT1_" + getUniqueString();

		/* Create the first category type, the first of a category, and the JAXB resource */
		T localResource = getFirstJaxbResource();
		addCategory(localResource, categoryTypeTitle, "mscT1C1");

		String localResourceId = generateId();
		PutMethod putMethod = getPutMethod(getResourceUrl(baseUrlProj1), localResourceId);
		putMethod.setRequestEntity(createRequestEntity(localResource));

		/* Upload the new resource with the category */
		int statusCode = httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

		GetMethod getMethod = getGetMethod(baseUrlProj1 + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
		appendQueryString(getMethod, "fields=" + URLEncoder.encode("feed/entry/content/" + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME + "[title='" + categoryTypeTitle + "']/*", "UTF-8"));
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		/* Loop over every category type */
		int categoryTypeCount = 0;
		for (Entry entry : getEntries(getMethod)) {
			CategoryType localCategoryType = (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
			// A type used by only one category on one resource is expected to stay single-select.
			if (localCategoryType.getScope().equals(getCategoryTypeScope())) {
				/* Category type should not be multi selectable */
				Assert.assertFalse(localCategoryType.isMultiSelectable().booleanValue());
				categoryTypeCount++;
			}
		}
		Assert.assertEquals(1, categoryTypeCount);

		/* Get the JAXB resource */
		if (statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
			// After a 303, the stored resource is read from the URL in the Content-Location
			// response header instead of the id-based URL.
			getMethod = new GetMethod(putMethod.getResponseHeader("Content-Location").getValue());
		} else {
			getMethod = getGetMethod(getResourceUrl(baseUrlProj1), localResourceId);
		}

		httpclient.executeMethod(getMethod);
		// The read-back must return exactly 200 before its body is unmarshalled into T.
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);

		/* Clear the categories, add the second of a category */
		localResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		// The categories are cleared first, so the resource again holds only one category of the
		// type: mscT1C2 in place of mscT1C1.
		clearAllCategories(localResource);
		addCategory(localResource, categoryTypeTitle, "mscT1C2");

		/* Upload the new resource with the category */
		putMethod = getPutMethod(getMethod.getURI().toString());
		// The edited resource is PUT back to the same URI it was read from, updating it rather
		// than creating a new one.
		putMethod.setRequestEntity(createRequestEntity(localResource));
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod);

		getMethod = getGetMethod(baseUrlProj1 + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
		appendQueryString(getMethod, "fields=" + URLEncoder.encode("feed/entry/content/" + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME + "[title='" + categoryTypeTitle + "']/*", "UTF-8"));
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		/* Loop over every category type */
		categoryTypeCount = 0;
		for (Entry entry : getEntries(getMethod)) {
			CategoryType localCategoryType = (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
			if (localCategoryType.getScope().equals(getCategoryTypeScope())) {
				/* Category type should not be multi selectable */
				Assert.assertFalse(localCategoryType.isMultiSelectable().booleanValue());
				categoryTypeCount++;
			}
		}
		// Swapping one category for another must not make the type multi-select or create a second
		// type.
		Assert.assertEquals(1, categoryTypeCount);

		/* Get the JAXB resource */
		getMethod = getGetMethod(putMethod.getURI().toString());
		// The resource is read again from the URI of the last PUT, so the next edit starts from
		// the server copy.
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		/* Clear the categories, add the first, second, and third of a category */
		localResource = (T) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());
		clearAllCategories(localResource);
		addCategory(localResource, categoryTypeTitle, "mscT1C1");
		addCategory(localResource, categoryTypeTitle, "mscT1C2");
		// Three categories of the same type on one resource should make the server mark that type
		// as multi-selectable.
		addCategory(localResource, categoryTypeTitle, "mscT1C3");

		/* Upload the new resource with the category */
		putMethod = getPutMethod(getMethod.getURI().toString());
		putMethod.setRequestEntity(createRequestEntity(localResource));
		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod);

		getMethod = getGetMethod(baseUrlProj1 + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME);
		appendQueryString(getMethod, "fields=" + URLEncoder.encode("feed/entry/content/" + CategoryTypeJaxbHelperTest.CATEGORY_TYPE_RESOURCE_NAME + "[title='" + categoryTypeTitle + "']/*", "UTF-8"));
		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod);

		/* Loop over every category type */
		categoryTypeCount = 0;
		for (Entry entry : getEntries(getMethod)) {
			CategoryType categoryType = (CategoryType) unmarshaller.unmarshal(XMLParsers.getSAXSource(entry.getContent()));
			// After the three-category upload, the same single type must now report
			// multi-selectable.
			if (categoryType.getScope().equals(getCategoryTypeScope())) {
				/* Category type should now be multi selectable */
				Assert.assertTrue(categoryType.isMultiSelectable().booleanValue());
				categoryTypeCount++;
			}
		}
		Assert.assertEquals(1, categoryTypeCount);
	}

	@Test
	public void testCreateCategoryValueSets() throws Exception {
		if (!(supportsCategories() && supportsPut()) && !(FAIL_IF_NOT_IMPLEMENTED)) {
			return;
		}
		
		String parentCategoryTypeName = "parentCategoryType" + getUniqueString();
		String parentCategoryTypeUrl = baseUrlProj1 + "categoryType/" + parentCategoryTypeName;
		String parentCategoryName = "parentCategory" + getUniqueString();
		// Category URLs end in "---" plus an index, which the sort comparators below parse. For
		// example, "...junitparentCategoryX---3" sorts as 3.
		String parentCategoryUrl = baseUrlProj1 + "category/junit" + parentCategoryName;
		String subCategoryTypeName = "subCategoryType" + getUniqueString();
		String subCategoryTypeUrl = baseUrlProj1 + "categoryType/" + subCategoryTypeName;
		String subCategoryName = "subCategory" + getUniqueString();
		String subCategoryUrl = baseUrlProj1 + "category/junit" + subCategoryName;

		/* Create the parent category type */
		CategoryType parentCategoryType = new CategoryType();
		// The parent type is created directly at a fixed URL, not through the resource upload.
		parentCategoryType.setTitle(parentCategoryTypeName);
		parentCategoryType.setScope(getCategoryTypeScope());
		parentCategoryType.setRequired(false);
		parentCategoryType.setMultiSelectable(false);

		PutMethod putMethod = new PutMethod(parentCategoryTypeUrl);
		putMethod.setRequestEntity(createRequestEntity(parentCategoryType));

		httpclient.executeMethod(putMethod);
		// A PUT to a fixed URL may answer 200 or 201, so both are accepted.
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED });

		/* Create the sub-category type */
		CategoryType.DependsOn dependsOn = new CategoryType.DependsOn();
		// dependsOn points the sub-category type at the parent type, so value sets on the sub type
		// map parent categories to sub-categories.
		dependsOn.setHref(parentCategoryTypeUrl);

		CategoryType subCategoryType = new CategoryType();
		subCategoryType.setTitle(subCategoryTypeName);
		subCategoryType.setScope(getCategoryTypeScope());
		subCategoryType.setRequired(false);
		subCategoryType.setMultiSelectable(false);
		subCategoryType.setDependsOn(dependsOn);

		putMethod = new PutMethod(subCategoryTypeUrl);
		putMethod.setRequestEntity(createRequestEntity(subCategoryType));

		httpclient.executeMethod(putMethod);
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED });

		/* Create the initial parent categories */
		for (int index = 0; index < 5; index++) {
			// Each parent category is linked to its type by href, and both title and URL carry the
			// same "---index" suffix.
			Category.CategoryType categoryType = new Category.CategoryType();
			categoryType.setHref(parentCategoryTypeUrl);

			Category category = new Category();
			category.setTitle(parentCategoryName + "---" + index);
			category.setCategoryType(categoryType);

			putMethod = new PutMethod(parentCategoryUrl + "---" + index);
			putMethod.setRequestEntity(createRequestEntity(category));

			httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED });
		}

		/* Create the initial sub-categories */
		for (int index = 0; index < 5; index++) {
			// The sub-categories follow the same pattern, pointing at the sub-category type.
			Category.CategoryType categoryType = new Category.CategoryType();
			categoryType.setHref(subCategoryTypeUrl);

			Category category = new Category();
			category.setTitle(subCategoryName + "---" + index);
			category.setCategoryType(categoryType);

			putMethod = new PutMethod(subCategoryUrl + "---" + index);
			putMethod.setRequestEntity(createRequestEntity(category));

			httpclient.executeMethod(putMethod);
			checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_CREATED });
		}

		/* Bind the first five parent categories to the first five sub-categories on the sub-category type */
		GetMethod getMethod = new GetMethod(subCategoryTypeUrl);
		// The Accept header requests XML, so the body unmarshals straight into a CategoryType
		// rather than a feed.
		getMethod.addRequestHeader("Accept", "application/xml");

		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);

		// Value sets are added to the server copy of the type, so the PUT below keeps its other
		// fields.
		CategoryType remoteSubcategoryType = (CategoryType) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

		// Each value set has parent category i as its key and sub-category i as its single value.
		for (int index = 0; index < 5; index++) {
			CategoryType.Valueset.Key valueKey = new CategoryType.Valueset.Key();
			valueKey.setHref(parentCategoryUrl + "---" + index);

			CategoryType.Valueset.Value value = new CategoryType.Valueset.Value();
			value.setHref(subCategoryUrl + "---" + index);

			CategoryType.Valueset valueSet = new CategoryType.Valueset();
			valueSet.setKey(valueKey);
			// The value is added through the list returned by getValue(), as in JAXB-generated
			// list properties.
			valueSet.getValue().add(value);

			remoteSubcategoryType.getValueset().add(valueSet);
		}

		putMethod = new PutMethod(subCategoryTypeUrl);
		putMethod.setRequestEntity(createRequestEntity(remoteSubcategoryType));

		httpclient.executeMethod(putMethod);
		// Only 200 is accepted, since this PUT updates a type that already exists.
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_OK });

		/* Check the five parent categories bound to the five sub-categories */
		getMethod = new GetMethod(subCategoryTypeUrl);
		getMethod.addRequestHeader("Accept", "application/xml");

		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);

		remoteSubcategoryType = (CategoryType) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

		List<CategoryType.Valueset> valueSets = remoteSubcategoryType.getValueset();
		Assert.assertNotNull(valueSets);
		// Exactly the five bindings added above must come back.
		Assert.assertEquals(5, valueSets.size());

		// The server's order is not relied upon, so value sets are sorted by the index parsed
		// after the last "---" in the key href.
		Collections.sort(valueSets, new Comparator<CategoryType.Valueset>() {
			@Override
			public int compare(CategoryType.Valueset valueSet1, CategoryType.Valueset valueSet2) {
				String keyLink1 = valueSet1.getKey().getHref();
				// This comparator assumes every key href carries the "---index" suffix, and
				// parseInt would throw on one that lacks it.
				Integer keyLinkIndex1 = Integer.parseInt(keyLink1.substring(keyLink1.lastIndexOf("---") + "---".length()));

				String keyLink2 = valueSet2.getKey().getHref();
				Integer keyLinkIndex2 = Integer.parseInt(keyLink2.substring(keyLink2.lastIndexOf("---") + "---".length()));

				return keyLinkIndex1.compareTo(keyLinkIndex2);
			}
		});
		// After sorting, position i must pair parent i with sub-category i, and each must hold
		// exactly one value.
		for (int index = 0; index < 5; index++) {
			CategoryType.Valueset localValueSet = valueSets.get(index);
			Assert.assertNotNull(localValueSet);
			Assert.assertEquals(parentCategoryUrl + "---" + index, localValueSet.getKey().getHref());
			List<CategoryType.Valueset.Value> localValues = localValueSet.getValue();
			Assert.assertNotNull(localValues);
			Assert.assertEquals(1, localValues.size());
			Assert.assertEquals(subCategoryUrl + "---" + index, localValues.get(0).getHref());
		}

		/* Create one more category pair and upload a JAXB resource with the categories */
		T localResource = getFirstJaxbResource();
		// Index 5 was never created at a fixed URL, so these titles reach the server only through
		// this resource upload.
		addCategory(localResource, parentCategoryTypeName, parentCategoryName + "---" + 5);
		addCategory(localResource, subCategoryTypeName, subCategoryName + "---" + 5);

		String localResourceId = generateId();
		putMethod = getPutMethod(getResourceUrl(baseUrlProj1), localResourceId);
		putMethod.setRequestEntity(createRequestEntity(localResource));

		httpclient.executeMethod(putMethod);
		// As with the other id-based uploads, 201 or 303 both count as success.
		checkStatusCode(putMethod, new int[] { HttpURLConnection.HTTP_CREATED, HttpURLConnection.HTTP_SEE_OTHER });

		/* Again check the five parent categories bound to the five sub-categories */
		getMethod = new GetMethod(subCategoryTypeUrl);
		getMethod.addRequestHeader("Accept", "application/xml");

		httpclient.executeMethod(getMethod);
		checkStatusCode(getMethod, HttpURLConnection.HTTP_OK);

		remoteSubcategoryType = (CategoryType) unmarshaller.unmarshal(getMethod.getResponseBodyAsStream());

		/*
		 * There should now be six, one from creating the resource, and five from creating the first five bindings
		 */
		valueSets = remoteSubcategoryType.getValueset();
		Assert.assertNotNull(valueSets);
		// Five bindings set by hand plus one from the upload gives six.
		Assert.assertEquals(6, valueSets.size());

		/* Value sets without an index in their key link sort last */
		Collections.sort(valueSets, new Comparator<CategoryType.Valueset>() {
			@Override
			public int compare(CategoryType.Valueset valueSet1, CategoryType.Valueset valueSet2) {
				String keyLink1 = valueSet1.getKey().getHref();
				// A key href without "---" is ranked as Integer.MAX_VALUE, so with indices 0 to 4
				// plus one such href, that value set sorts to position 5.
				Integer keyLinkIndex1 = Integer.MAX_VALUE;
				if (keyLink1.contains("---")) {
					keyLinkIndex1 = Integer.parseInt(keyLink1.substring(keyLink1.lastIndexOf("---") + "---".length()));
				}

				String keyLink2 = valueSet2.getKey().getHref();
				Integer keyLinkIndex2 = Integer.MAX_VALUE;
				if (keyLink2.contains("---")) {
					keyLinkIndex2 = Integer.parseInt(keyLink2.substring(keyLink2.lastIndexOf("---") + "---".length()));
				}

				return keyLinkIndex1.compareTo(keyLinkIndex2);
			}
		});
		/* Check the first five categories */
		for (int index = 0; index < 5; index++) {
			CategoryType.Valueset localValueSet = valueSets.get(index);
			Assert.assertNotNull(localValueSet);
			Assert.assertEquals(parentCategoryUrl + "---" + index, localValueSet.getKey().getHref());
			List<CategoryType.Valueset.Value> localValues = localValueSet.getValue();
			Assert.assertNotNull(localValues);
			Assert.assertEquals(1, localValues.size());
			Assert.assertEquals(subCategoryUrl + "---" + index, localValues.get(0).getHref());
		}
		/* Check the category pair added with the resource */
		CategoryType.Valueset localValueSet = valueSets.get(5);
		// The sixth binding comes from the upload.
		Assert.assertNotNull(localValueSet);
		// Its key and value hrefs were assigned by the server, so only their common prefix under
		// the category resource name is checked.
		Assert.assertTrue(localValueSet.getKey().getHref().startsWith(baseUrlProj1 + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME + "/" + "urn:com.ibm.rqm:" + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME));
		List<CategoryType.Valueset.Value> localValues = localValueSet.getValue();
		Assert.assertNotNull(localValues);
		Assert.assertEquals(1, localValues.size());
		Assert.assertTrue(localValues.get(0).getHref().startsWith(baseUrlProj1 + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME + "/" + "urn:com.ibm.rqm:" + CategoryJaxbHelperTest.CATEGORY_RESOURCE_NAME));
	}
}
