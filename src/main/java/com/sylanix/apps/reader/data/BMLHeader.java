/*
 * Header tag whose script is the header text passed in.
 */
package com.sylanix.apps.reader.data;

public class BMLHeader extends BMLTag {
	public BMLHeader(String header) {
		super(header);
	}
}
