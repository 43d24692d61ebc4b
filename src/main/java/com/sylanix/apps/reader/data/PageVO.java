/*
 * Page as commands in insertion order; getCommands returns the live list, so changes to it show
 * here.
 */
package com.sylanix.apps.reader.data;

import java.util.ArrayList;
import java.util.List;

public class PageVO {

	private List<CommandVO> commands = new ArrayList<CommandVO>();

	public void addCommand(CommandVO command) {
		commands.add(command);
	}

	public List<CommandVO> getCommands() {
		return commands;
	}
}
