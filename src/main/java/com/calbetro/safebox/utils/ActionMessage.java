/*
 * Carries a type, id and action triple between a JSON string and typed getters. The int
 * constructor builds a valid message with action 1. The string constructor parses JSON and sets
 * isValid only when parsing succeeds, and toJson writes the same three keys back.
 */
package com.calbetro.safebox.utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionMessage {

	public ActionMessage(int type, int id) {
		_valid = false;
		_type = 0;
		_id = 0;
		_action = 0;
		_type = type;
		_id = id;
		_action = 1;
		_valid = true;
	}

	public ActionMessage(String jsonString) {
		_valid = false;
		_type = 0;
		_id = 0;
		_action = 0;
		try {
			JSONObject json = new JSONObject(jsonString);
			// Missing keys fall back to 0, so an object holding only type 2 yields type 2, id 0,
			// action 0 and still counts as valid.
			_type = json.optInt("type", 0);
			_id = json.optInt("id", 0);
			_action = json.optInt("action", 0);
			_valid = true;
		} catch(JSONException exception) {
			exception.printStackTrace();
		}
	}

	public final boolean isValid() {
		return _valid;
	}

	public final int getType() {
		return _type;
	}

	public final int getId() {
		return _id;
	}

	public final int getAction() {
		return _action;
	}

	public final String toJson() {
		JSONObject json;
		String json_string;
		json = new JSONObject();
		try {
			json.put("type", _type);
			json.put("id", _id);
			json.put("action", _action);
			json_string = json.toString();
		} catch(JSONException exception) {
			exception.printStackTrace();
			json_string = "{}";
		}
		return json_string;
	}

	private boolean _valid;
	private int _type;
	private int _id;
	private int _action;
}
