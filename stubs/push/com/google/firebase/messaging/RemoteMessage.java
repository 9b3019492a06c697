package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's delivered message: "from", an optional notification ("body",
 * "body_loc_args") and the other string extras as the data payload.
 */
public class RemoteMessage {
	private final String from;
	private final Map<String, String> data = new HashMap<String, String>();
	private Notification notification;

	public RemoteMessage(Bundle extras) {
		from = extras.getString("from");
		for (String key : extras.keySet()) {
			// Keeps every other string extra; the library also drops its reserved keys such as
			// collapse_key and message_type.
			if (extras.get(key) instanceof String && !key.equals("from") && !key.equals("body")) {
				data.put(key, extras.getString(key));
			}
		}
		if (extras.containsKey("body") || extras.containsKey("body_loc_args")) {
			notification = new Notification(extras.getString("body"), extras.getStringArray("body_loc_args"));
		}
	}

	public String getFrom() {
		return from;
	}

	public Map<String, String> getData() {
		return data;
	}

	public Notification getNotification() {
		return notification;
	}

	public static class Notification {
		private final String body;
		private final String[] bodyLocArgs;

		Notification(String body, String[] bodyLocArgs) {
			this.body = body;
			this.bodyLocArgs = bodyLocArgs;
		}

		public String getBody() {
			return body;
		}

		public String[] getBodyLocalizationArgs() {
			return bodyLocArgs;
		}
	}
}
