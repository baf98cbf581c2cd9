/*
 * Wraps each key-value map in a LinkView and keeps them as a list that serializes to a JSON array,
 * one element per entry in list order.
 */
package com.yahoo.uda.yi13n;

import com.yahoo.uda.yi13n.internal.LinkView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class LinkViews extends ArrayList<LinkView> {

	private static final long serialVersionUID = 89168302396711004L;

	public LinkViews(List<Map<String, String>> lvs) {
		// A null list leaves the collection empty.
		if (lvs != null) {
			for (Map<String, String> lv : lvs) {
				addLink(lv);
			}
		}
	}

	public void addLink(Map<String, String> kvs) {
		this.add(new LinkView(kvs));
	}

	public JSONArray toJSONArray() {
		JSONArray rv = new JSONArray();

		for (int i = 0; i < this.size(); i++) {
			rv.put(this.get(i).toJSONObject());
		}

		return rv;
	}
}
