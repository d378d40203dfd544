package com.dordeza.tools;

import com.dordeza.json.JSONException;
import com.dordeza.json.JSONObject;

public class JsonTool {
	/**
	 * The item as an int; -1 when it is missing or not a number.
	 */
	public static int GetIntegerFromJSON(JSONObject obj, String item) {
		try {
			return Integer.parseInt(String.valueOf(obj.get(item)).trim());
		} catch (JSONException e) {
			return -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
