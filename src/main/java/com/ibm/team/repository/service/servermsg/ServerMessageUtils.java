/*
 * Converts change events to JSON. Each event becomes an object holding its item id, author id,
 * description, start time and end time. An array of these events is wrapped in an object that also
 * names the identifier and label attributes, and carries the cache times when they are not -1.
 */
package com.ibm.team.repository.service.servermsg;

import com.ibm.team.repository.common.IChangeEvent;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

public class ServerMessageUtils {

	//JSON attribute IDs
	public static final String ATTR_itemId = "itemId";

	public static final String ATTR_contributorId = "contributorId";

	public static final String ATTR_description = "description";

	public static final String ATTR_startDate = "startDate";

	public static final String ATTR_endDate = "endDate";

	public static final String ATTR_cacheCreateTime = "cacheCreationTime";

	public static final String ATTR_cacheExpireTime = "cacheExpireTime";

	public static final String ATTR_items = "items";

	//JSON *store/data attributes
	public static final String ATTR_label = "label";

	public static final String ATTR_identifier = "identifier";

    /**
     * Convert a list of events into a JSON object
     * @param entries
     * @return
     */
    public static JSONObject toJSONObject(ActiveMessages entries) {
		return toJSONObject(entries.getItems(),entries.getCreateTime(),entries.getExpireTime());
	}


	public static JSONObject toJSONObject(IChangeEvent[] entries, long createTime, long expireTime) {
		JSONArray arr = new JSONArray();
		// Each event goes through the single-event overload, so the array keeps the input order.
		// An empty input gives an empty array.
		for(IChangeEvent m : entries){
			arr.add(toJSONObject(m));
		}

		JSONObject out = new JSONObject();
		// These store attribute names, not values, telling the reader which key identifies each
		// item and which key labels it.
		out.put(ATTR_identifier, ATTR_itemId);
		out.put(ATTR_label, ATTR_description);
		out.put(ATTR_items, arr);
		// -1 marks an absent time, so a call with both times -1 yields only identifier, label and
		// items.
		if(createTime != -1)
			out.put(ATTR_cacheCreateTime,createTime);
		if(expireTime != -1)
			out.put(ATTR_cacheExpireTime,expireTime);

		return out;
	}

	public static JSONObject toJSONObject(IChangeEvent e) {
		JSONObject o = new JSONObject();
		o.put(ATTR_itemId, e.getItemId().getUuidValue());
		o.put(ATTR_contributorId, e.getAuthor().getItemId().getUuidValue());
		o.put(ATTR_description, e.getDescription());
		o.put(ATTR_startDate, e.getTime().getTime());
		o.put(ATTR_endDate, e.getExpiration().getTime());//TODO: handle possible null end time? (assume 'forever'?)		
		return o;
	}

}
