/*
 * Converts a configuration JSON document to and from objects. fromJson turns the properties object
 * into a JtsConfiguration and each entry of the friends array into an AppConfiguration. The inner
 * classes are non-static, so fromJson creates them through the enclosing instance. toJson walks
 * the same structure in reverse with the same key constants, so a parsed configuration can be
 * written back, though set iteration order means the friends and domain arrays may come out in a
 * different order than they were read.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.io.IOException;
import java.io.StringReader;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

public class LpaConfiguration {
	
	private JtsConfiguration jtsConfiguration;
	/**
	 * Friends are deduplicated by root services URL, because AppConfiguration equality uses only
	 * that field.
	 */
	private Set<AppConfiguration> appConfigurations;
	
	public static LpaConfiguration fromJson(String json) throws IOException {
		LpaConfiguration lpaConfiguration = new LpaConfiguration();
		JSONObject lpaConfigJson = (JSONObject)JSONObject.parse(new StringReader(json));
		JSONObject configProps = (JSONObject)lpaConfigJson.get(PROP_CFG_PROPS);
		lpaConfiguration.jtsConfiguration = lpaConfiguration.new JtsConfiguration(configProps);
		
		JSONArray friends = (JSONArray)lpaConfigJson.get(PROP_CFG_FRIENDS);
		// HashSet.add keeps the first friend with a given root services URL and drops later ones,
		// so the set may hold fewer entries than the array.
		lpaConfiguration.appConfigurations = new HashSet<AppConfiguration>(friends.size());
		for (int i = 0; i < friends.size(); i++) {
			JSONObject friend = (JSONObject)friends.get(i);
			lpaConfiguration.appConfigurations.add(lpaConfiguration.new AppConfiguration(friend));
		}
		
		return lpaConfiguration;
	}
	
	/**
	 * Both the JTS configuration and the friend set must be set, as fromJson leaves them; the
	 * result is the JSONObject's serialized text.
	 */
	public static String toJson(LpaConfiguration lpaConfiguration) throws IOException {
		JSONObject jsonObj = new JSONObject();
	
		// JTS configuration properties
		jsonObj.put(PROP_CFG_PROPS, lpaConfiguration.getJtsConfiguration().toJson());
	
		// json for reg'd app's
		JSONArray appJson = new JSONArray();
		for (AppConfiguration appConfiguration : lpaConfiguration.getAppConfigurations()) {
			appJson.add(appConfiguration.toJson());
		}
		jsonObj.put(PROP_CFG_FRIENDS, appJson);
		
		return jsonObj.toString();
	}
	
	/**
	 * These are the top-level keys of the configuration document: one for the JTS properties
	 * object and one for the friends array.
	 */
	private static final String PROP_CFG_PROPS = "properties"; //$NON-NLS-1$
	private static final String PROP_CFG_FRIENDS = "friends"; //$NON-NLS-1$
	
	public Set<AppConfiguration> getAppConfigurations() {
		return appConfigurations;
	}
	
	public JtsConfiguration getJtsConfiguration() {
		return jtsConfiguration;
	}
	
	public class JtsConfiguration {
		// JTS properties
		private String frontsideUri;
		private String storageAreaName;
		private String storageAreaLabel;
		private String discoveryUri;
		private String rootServices;
		
		/**
		 * Reads the five JTS keys as strings; a missing key leaves its field null, and toJson
		 * passes that null to put under the same key.
		 */
		public JtsConfiguration(JSONObject json){
			storageAreaName = (String)json.get(PROP_JTS_STORAGE_AREA_NAME);
			storageAreaLabel = (String)json.get(PROP_JTS_STORAGE_AREA_LABEL);
			discoveryUri = (String)json.get(PROP_JTS_DISCOVERY_URL);
			rootServices = (String)json.get(PROP_JTS_ROOT_SERVICES_URL);
			frontsideUri = (String)json.get(PROP_FRONTSIDE_URL);
		}
		
		public JSONObject toJson() {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put(PROP_JTS_STORAGE_AREA_NAME, storageAreaName);
			jsonObj.put(PROP_JTS_STORAGE_AREA_LABEL, storageAreaLabel);
			jsonObj.put(PROP_JTS_DISCOVERY_URL, discoveryUri);
			jsonObj.put(PROP_JTS_ROOT_SERVICES_URL, rootServices);
			jsonObj.put(PROP_FRONTSIDE_URL, frontsideUri);
			return jsonObj;
		}

		public String getDiscoveryUri() {
			return discoveryUri;
		}

		public String getFrontsideUri() {
			return frontsideUri;
		}

		public String getRootServices() {
			return rootServices;
		}

		public String getStorageAreaLabel() {
			return storageAreaLabel;
		}

		public String getStorageAreaName() {
			return storageAreaName;
		}
	}
	
	public class AppConfiguration {
		// friend properties
		private String title;
		/**
		 * Domain defines no equals or hashCode, so this set holds every parsed entry, even two
		 * with the same id and label.
		 */
		private Set<Domain> domains; // collection of friend's
										// domain id and label pairs
		private Set<String> oauthDomains;
		private String consumerSecret;
		private String consumerKey;
		private String rootServices;
		
		/**
		 * The domain array and the oauthDomain string are required: a missing domain key fails at
		 * size(), and a missing oauthDomain fails in the StringTokenizer constructor.
		 */
		public AppConfiguration(JSONObject json) {
			title = (String)json.get(PROP_APP_TITLE);

			JSONArray domainArr = (JSONArray)json.get(PROP_APP_DOMAIN);
			domains = new HashSet<Domain> (domainArr.size());
			for (int i = 0; i < domainArr.size(); i++) {
				JSONObject domainJson = (JSONObject)domainArr.get(i);
				domains.add(new Domain((String)domainJson.get(PROP_APP_DOMAIN_ID), (String)domainJson.get(PROP_APP_DOMAIN_LABEL)));
			}
			
			/*
			 * Handle multiple comma separated oauth domains for an application
			 */
			String rawOauthDomain = (String)json.get(PROP_APP_OAUTH_DOMAIN);
			// StringTokenizer skips empty tokens and does not trim, so "a,,b" gives two tokens and
			// "a, b" keeps the leading space in " b".
			StringTokenizer st = new StringTokenizer(rawOauthDomain, ","); //$NON-NLS-1$
			int domainCount = st.countTokens();
			// This is reverse natural order: o2.compareTo(o1) sorts descending, so "alpha,beta" is
			// stored and later written as "beta,alpha"; the TreeSet also drops repeated domains.
			oauthDomains = new TreeSet<String>(new Comparator<String>() {
				public int compare(String o1, String o2) {
					return o2.compareTo(o1);
				}
			});
			
			// countTokens is read once before the loop, so each nextToken call is paired with a
			// token known to exist.
			for (int i = 0; i < domainCount; i++) {
				oauthDomains.add(st.nextToken());
			}
			
			consumerSecret = (String)json.get(PROP_APP_CONSUMER_SECRET);
			consumerKey = (String)json.get(PROP_APP_CONSUMER_KEY);
			rootServices = (String)json.get(PROP_APP_ROOT_SERVICES_URL);
		}
		
		public JSONObject toJson() {
			JSONObject jsonObj = new JSONObject();
			
			jsonObj.put(PROP_APP_TITLE, title);
			
			// This local variable shadows the domains field, which is why the field is reached
			// through this.domains.
			JSONArray domains = new JSONArray();
			Iterator<Domain> d = this.domains.iterator();
			while(d.hasNext()) {
				Domain domain = d.next();
				JSONObject domainJson = new JSONObject();
				domainJson.put(PROP_APP_DOMAIN_ID, domain.getId());
				domainJson.put(PROP_APP_DOMAIN_LABEL, domain.getLabel());
				
				domains.add(domainJson);
			}
			jsonObj.put(PROP_APP_DOMAIN, domains);

			// Joins the sorted oauth domains with commas and no trailing separator, and an empty
			// set writes an empty string; for example, {beta, alpha} becomes "beta,alpha".
			StringBuffer sb = new StringBuffer();
			Iterator<String> iter = this.oauthDomains.iterator();
			while(iter.hasNext()) {
				sb.append(iter.next());
	            if (iter.hasNext()) {
	            	sb.append(","); //$NON-NLS-1$
	            }
			}
			jsonObj.put(PROP_APP_OAUTH_DOMAIN, sb.toString());
			jsonObj.put(PROP_APP_CONSUMER_KEY, consumerKey);
			jsonObj.put(PROP_APP_CONSUMER_SECRET, consumerSecret);
			jsonObj.put(PROP_APP_ROOT_SERVICES_URL, rootServices);
			
			return jsonObj;
		}
		
		
		/**
		 * Equivalent if the root services URL's match   
		 */
		@Override
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			
			if (! (obj instanceof AppConfiguration)) {
				return false;
			}
			
	        return this.rootServices.equals(((AppConfiguration)obj).getRootServices());
		}
		
		/**
		 * Hashes the same single field that equals compares, keeping HashSet lookups consistent
		 * with equality.
		 */
		@Override
		public int hashCode() {
			return this.rootServices.hashCode();
		}
		
		public String getConsumerKey() {
			return consumerKey;
		}

		public String getConsumerSecret() {
			return consumerSecret;
		}

		public Set<Domain> getDomains() {
			return domains;
		}

		public Set<String> getOauthDomains() {
			return oauthDomains;
		}

		public String getRootServices() {
			return rootServices;
		}

		public String getTitle() {
			return title;
		}

		/**
		 * Domain is a non-static inner class, so each Domain is tied to the AppConfiguration
		 * instance that created it.
		 */
		public class Domain {
			String id;
			String label;
			
			public Domain(String id, String label) {
				this.id = id;
				this.label = label;
			}
			
			public String getId() {
				return id;
			}
			
			public String getLabel() {
				return label;
			}
		}
	}

	//
	// JTS properties
	//
	// JSON key names for LPA JTS configuration properties
	private static final String PROP_JTS_STORAGE_AREA_NAME = "com.ibm.team.jfs.app.context.storage.area.name";
	private static final String PROP_JTS_STORAGE_AREA_LABEL = "com.ibm.team.jfs.app.context.storage.area.label";
	private static final String PROP_JTS_DISCOVERY_URL = "com.ibm.team.lpa.app.jtsDiscoveryUrl";
	private static final String PROP_JTS_ROOT_SERVICES_URL = "com.ibm.team.jfs.app.context.jfs.rootservices.url";
	private static final String PROP_FRONTSIDE_URL = "com.ibm.team.jfs.app.context.frontside.url"; //$NON-NLS-1$

	//
	// Third party application properties
	//
	// JSON key names for third party application properties
	private static final String PROP_APP_TITLE = "title";
	private static final String PROP_APP_DOMAIN = "domain";
	private static final String PROP_APP_DOMAIN_ID = "id";
	private static final String PROP_APP_DOMAIN_LABEL = "label";
	/**
	 * Holds one string of comma-separated domains, split on read and rejoined on write.
	 */
	private static final String PROP_APP_OAUTH_DOMAIN = "oauthDomain";
	private static final String PROP_APP_CONSUMER_SECRET = "consumerSecret";
	private static final String PROP_APP_CONSUMER_KEY = "consumerKey";
	private static final String PROP_APP_ROOT_SERVICES_URL = "rootServices";
}
