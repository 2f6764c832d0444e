/*
 * Declares posting a titled message to the local host, accessed users, the domain or one named
 * target; each may throw IOException.
 */
package com.alroza.utility;

import java.io.IOException;

public interface WindowsMessage {
	public void postToLocal(String title,String message) throws IOException;
	public void postToAccessed(String title,String message) throws IOException;
	public void postToDomain(String title,String message) throws IOException;
	public void postToSpecific(String target,String title,String message) throws IOException;
}
