/*
 * A mutable string list that starts with exactly one entry, publish_actions.
 */
package com.beltevia.mobilelite.sns;

import java.util.ArrayList;

final class PublishPermissions extends ArrayList<String> {
	PublishPermissions() {
		super();
		this.add("publish_actions");
		return;
	}
}
