/*
 * Base of the BML tag classes: one mutable script string, set through the public constructor or
 * setScript.
 */
package com.sylanix.apps.reader.data;

public class BMLTag {

	private String script;

	@SuppressWarnings("unused")
	private BMLTag() {

	}

	public BMLTag(String tagScript) {
		script = tagScript;
	}

	public String getScript() {
		return script;
	}

	public void setScript(String tagScript) {
		script = tagScript;
	}

}
