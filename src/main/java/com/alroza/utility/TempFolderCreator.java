/*
 * Builds the agent and client temp directories, web/work/agent/webapp/temp and
 * web/work/client/webapp/temp, under the current working directory and returns them as File
 * objects.
 */
package com.alroza.utility;

import java.io.File;
import java.io.IOException;

public class TempFolderCreator {
	
	public File createAgentTempDirectory()
		    throws IOException
		{
			// getAbsolutePath keeps the dot, giving for example /app/./web/work/agent/webapp/temp,
			// which still names the same directory.
			String						tmpagentdir = new File(".").getAbsolutePath() + File.separator + 
														"web" + File.separator + "work" + File.separator
																+ "agent" + File.separator +"webapp"
																+ File.separator + "temp";
			
		    File temp = new File(tmpagentdir);
	
            // mkdir creates only the last level, so it fails when any parent is missing; the
            // failure is only logged and the File is returned anyway, so callers must check that
            // it exists.
            if(!temp.exists() && !temp.mkdir()){
                Logger.println (Logger.LEVEL_WARNING, "Failed to create directory :" + temp.getAbsoluteFile());
            }
		     
		    return temp;
		}
	
	public File createClientTempDirectory()
		    throws IOException
		{			
			String						tmpclientdir = new File(".").getAbsolutePath() + File.separator +
							"web" + File.separator + "work" + File.separator + "client" + File.separator +
							"webapp" + File.separator + "temp";
			
		    File temp = new File(tmpclientdir);
	
            if(!temp.exists() && !temp.mkdir()){
                Logger.println (Logger.LEVEL_WARNING, "Failed to create directory :" + temp.getAbsoluteFile());
            }
		     
		    return temp;
		}
}
