// Stand-in for the Facebook SDK (a sign-in service): no account can sign in here.
package com.facebook.model;

import java.util.Map;

/**
 * A user as the Graph service describes it: its fields by their Graph names.
 */
public class GraphUser {

	private final Map<String, Object> fields;

	public GraphUser(Map<String, Object> fields) {
		this.fields = fields;
	}

	public Map<String, Object> asMap() {
		return fields;
	}

	public String getId() {
		return (String) fields.get("id");
	}

	public String getName() {
		return (String) fields.get("name");
	}

	public String getFirstName() {
		return (String) fields.get("first_name");
	}

	public String getLastName() {
		return (String) fields.get("last_name");
	}

	public String getUsername() {
		return (String) fields.get("username");
	}

	public String getLink() {
		return (String) fields.get("link");
	}
}
