/*
 * Sends messages by launching the "Net Send" command, after passing each message through
 * VailidationUtil.vaildCommand; none of the methods use the title. Three methods build one command
 * string, while postToSpecific builds a token array.
 */
package com.alroza.utility;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class WindowsNtMessage implements WindowsMessage {

	String netSend = "Net Send ";
	public void postToAccessed(String title,String message) throws IOException {
		String cmds = netSend + "/users "+ VailidationUtil.vaildCommand(message); 
		Runtime.getRuntime().exec(cmds);
	}
	public void postToDomain(String title,String message) throws IOException {
		String cmds = netSend + "/domain "+ VailidationUtil.vaildCommand(message); 
		Runtime.getRuntime().exec(cmds);
	}
	public void postToLocal(String title,String message) throws IOException {
		String cmds = netSend + InetAddress.getLocalHost().getHostName()  
			        + " " + VailidationUtil.vaildCommand(message);
		Runtime.getRuntime().exec(cmds);
	}
	/**
	 * As its own array element, target stays whole even if it contains spaces, whereas the
	 * single-string exec calls split everything on whitespace.
	 */
	public void postToSpecific(String target,String title,String message) throws IOException {
		List<String> cmds = new ArrayList<String>();
		addTokens(cmds, netSend);
		cmds.add(target);
		addTokens(cmds, VailidationUtil.vaildCommand(message));
		Runtime.getRuntime().exec(cmds.toArray(new String[cmds.size()]));
	}
	/**
	 * Appends each whitespace-separated token of text in order; an empty or blank text adds
	 * nothing.
	 */
	private static void addTokens(List<String> cmds, String text) {
		StringTokenizer st = new StringTokenizer(text);
		while (st.hasMoreTokens()) {
			cmds.add(st.nextToken());
		}
	}
}
