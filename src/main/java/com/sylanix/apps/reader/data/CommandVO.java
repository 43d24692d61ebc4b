/*
 * Pairs a script string with a command type; both fields are public and can be reassigned.
 */
package com.sylanix.apps.reader.data;

public class CommandVO {

	public static enum COMMAND_TYPE {
		CHAPTER_TITLE, 
		CHAPTER_PAGE_HEADING, 
		CHAPTER_DESC, 
		PARAGRAPH, 
		HEADER1, 
		HEADER2,
		HEADER3,
		IMAGE, 
		IMAGE_CR, 
		NEW_LINE
	}

	public String script;
	public COMMAND_TYPE commandType;

	public CommandVO(String _script, COMMAND_TYPE _commandType) {
		this.script = _script;
		this.commandType = _commandType;
	}

}
