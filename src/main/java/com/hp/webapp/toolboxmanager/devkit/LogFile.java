package com.hp.webapp.toolboxmanager.devkit;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
Appends lines to the log file ToolboxManager.log in the temporary directory.
**/
public class LogFile {

	public static synchronized void msg(String message) {
		try {
			// Opened in append mode and closed per message; synchronized keeps lines from
			// interleaving within this JVM.
			FileWriter out = new FileWriter(new File(System.getProperty("java.io.tmpdir"), "ToolboxManager.log"), true);
			out.write(new Date() + " " + message + "\n");
			out.close();
		} catch(IOException ioErr) {
			// A failed write is only printed, never thrown.
			DebugOutput.println("LogFile: " + ioErr.toString(), 1);
		}
	}
}
