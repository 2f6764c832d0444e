package com.alroza.utility;

import java.io.IOException;

public class WindowsVistaMessage implements WindowsMessage {

	
	TerminalServiceMessage tsmessage = new TerminalServiceMessage();
	
	/**
	 * Accessed and domain delivery do nothing here and throw nothing.
	 */
	public void postToAccessed(String title,String message) {
		
		
	}
	
	public void postToDomain(String title,String message) {
		
		
	}
	
	public void postToLocal(String title,String message) throws IOException {
		// The wildcard name is passed as the target for the local post.
		String wildName = "*";
		tsmessage.post(title, message, wildName);
	}
	
	public void postToSpecific(String pname,String title,String message) throws IOException {
		// A name like "srv/user" posts to user on srv only; a name without a slash, or with one
		// but fewer than two parts, gets the plain post below.
		if(pname.indexOf("/") !=  -1)
		{
			String names[] = pname.split("/");
			if(names.length >= 2)
			{
				String server = names[0];
				String user = names[1];
				tsmessage.postServer(server, title, message, user);
				return;
			}
			
		}
		tsmessage.post(title, message, pname);
	}
}
