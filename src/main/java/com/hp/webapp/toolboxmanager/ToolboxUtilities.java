package com.hp.webapp.toolboxmanager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ToolboxUtilities {

	/**
	* Counts the installed toolboxes: the lines that name one in the given class
	* path resource, or in toolboxes.txt when it is null.
	*/
	public static Integer getToolboxCount(String listName) throws IOException {
		// Looked up from the class path root and read as UTF-8.
		BufferedReader in = new BufferedReader(new InputStreamReader(ToolboxUtilities.class.getResourceAsStream(
											"/" + (listName == null ? "toolboxes.txt" : listName)), "UTF-8"));
		int count = 0;
		for(String line = in.readLine(); line != null; line = in.readLine()) {
			// Blank and whitespace-only lines do not count: "A", "", "  ", "B" gives 2.
			if(line.trim().length() > 0) {
				count++;
			}
		}
		in.close();
		return new Integer(count);
	}
}
