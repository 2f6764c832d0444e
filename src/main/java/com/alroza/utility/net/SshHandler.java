/*
 * Wraps a JSch SSH session that logs in with a password and keeps one channel, opened on first
 * use, for sending text commands and collecting their output. Callers run connect first, then
 * sendRequset and readResponse, which each open the channel if needed, and finally disconnect. The
 * session, the channel and both streams are instance fields shared by these methods, so one
 * instance serves one host connection at a time. Failures are logged and returned as false or an
 * empty string rather than thrown.
 */
package com.alroza.utility.net;

import com.alroza.utility.Logger;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SshHandler {
    
    JSch jsch;

    public final String host;
    public final String username;
    public final String password;
    final HashMap<String, String> sessionConfigSet;
    String channelType;
    Session session = null;
    Channel channel = null;
    InputStream inputStream = null;
    OutputStream outputStream = null;
    final int SSH_DEFAULT_PORT = 22;
    final int CONNECT_TIMEOUT = 3000;
    final String DEFAULT_ENCODING_TO_STRING = "UTF-8";    
    
    /**
     * Maps each constant to the channel type string that Session.openChannel takes; the
     * constructor only uses the shell entry.
     */
    public enum CHANNEL_TYPE {
      TYPE_SHELL,
      TYPE_EXEC,
      TYPE_DIRECT,
      TYPE_SFTP,
      TYPE_SUBSYSTEM;

      private static Map<CHANNEL_TYPE, String> map = new HashMap<>();

      static {
          map.put(TYPE_SHELL, "shell");
          map.put(TYPE_EXEC, "exec");
          map.put(TYPE_DIRECT, "direct-tcpip");
          map.put(TYPE_SFTP, "sftp");
          map.put(TYPE_SUBSYSTEM, "subsystem");
       }

       public static String getStringValue(CHANNEL_TYPE type){
          return map.get(type);         
       }
    }

    final String BOUNCY_CASTLE_PROVIDER_NAME = "BC";
    
    private void addSecurityProvider() {
        for (Provider provider : Security.getProviders()) {
            if (provider.getName().equals(BOUNCY_CASTLE_PROVIDER_NAME)) {
                return;
            }
        }
    }
    
    /**
     * A null config map is replaced by a new map that turns off strict host key checking; a map
     * that is passed in is stored as the same object, so later changes by the caller affect the
     * next connect.
     */
    public SshHandler(String host, String username, String password, HashMap<String, String> sessionConfigSet) {
        
        addSecurityProvider();
        this.host = host;
        this.username = username;
        this.password = password;
        if (sessionConfigSet == null) {
            this.sessionConfigSet = new HashMap<String, String>();
            this.sessionConfigSet.put("StrictHostKeyChecking", "no");            
        } else {
            this.sessionConfigSet = sessionConfigSet;
        }
        channelType = ( CHANNEL_TYPE.getStringValue( CHANNEL_TYPE.TYPE_SHELL ) );
    }
    
    /**
     * Builds a new JSch and session on each call, always on port 22 with a 3000 ms connect
     * timeout. Every config entry is applied and logged before connecting. On failure it returns
     * false, and the session field keeps the unconnected session.
     */
    public boolean connect() {
        JSch jsch = new JSch();
        try {
            session = jsch.getSession(username, host, SSH_DEFAULT_PORT);
            session.setPassword(password);
            if (sessionConfigSet != null && !sessionConfigSet.isEmpty()) {
                Iterator<String> iter = sessionConfigSet.keySet().iterator();
                while (iter.hasNext()) {
                    String key = iter.next();
                    String value = sessionConfigSet.get(key);
                    session.setConfig(key, value);
                    Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.connect with config, key: " + key + ", value: " + value);
                }
            }
            session.connect(CONNECT_TIMEOUT); // making a connection with time out.
        } catch (JSchException e) {
            Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.connect exception: " + e.getLocalizedMessage());
            return false;
        }
        
        Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.connect success, host: " + host + ", username: " + username);
        return true;
    }
    
    /**
     * Needs a connected session from connect. Opens the channel only when the field is null, so
     * repeated calls reuse it until disconnect clears it.
     */
    private boolean initChannelConnection() {
        if ( session != null && session.isConnected() ) {
            if (channel == null) {
                try {
                    channel = session.openChannel(channelType);
                } catch (JSchException e) {
                    Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.initChannelConnection, session openChannel exception: " + e.getLocalizedMessage());
                    return false;
                }
            }
            // The streams are fetched before channel.connect(), so both exist before any data
            // flows; an already connected channel returns true and keeps its streams.
            if (channel != null && !channel.isConnected()) {
                try {
                    inputStream = channel.getInputStream();
                    outputStream = channel.getOutputStream();
                    channel.connect();
                } catch (IOException e) {
                    Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.initChannelConnection, session channel output stream io exception: " + e.getLocalizedMessage());
                    return false;
                } catch (final JSchException e) {
                    Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.initChannelConnection, session channel connect exception: " + e.getLocalizedMessage());
                    return false;
                }
            }
            return true;
        } else {
            Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.initChannelConnection, session is null or is not connected");
            return false;
        }
    }
    
    /**
     * The command's bytes, in the platform default charset, are written as given and flushed; no
     * line terminator is added.
     */
    public boolean sendRequset(String command) {
        
        if (!initChannelConnection()) {
            Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.sendRequset, initChannelConnection failed. ");
            return false;
        }
        
        Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.sendRequset, send command: " + command);

        try {
            outputStream.write(command.getBytes());
            outputStream.flush();
        } catch (IOException e) {
            Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.sendRequset, session channel output stream io exception: " + e.getLocalizedMessage());
            return false;
        }

        Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.sendRequset, send command success");
        return true;
    }
    
    /**
     * Returns an empty string if the channel cannot be set up. Otherwise it returns everything
     * read so far, even when an IOException cut a pass short.
     */
    public String readResponse(int timeout) {
        String response = new String();
        
        if (!initChannelConnection()) {
            Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.readResponse, initChannelConnection failed. ");
        }
        else {
            Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.readResponse, start read response, timeout: " + timeout);
        
            byte[] buf = new byte[1024];
            ByteArrayOutputStream received = new ByteArrayOutputStream();
            int count = 0;

            // Each pass drains what is available, checks for a closed channel, then sleeps one
            // second. With timeout 3000, timeout / 1000 is 3, so the loop stops after the third
            // sleep, about three seconds in. Any timeout under 1000 gives 0, so it stops after one
            // sleep.
            while (true) {
                try {
                    while (inputStream.available() > 0) {
                        int bytesRead = inputStream.read(buf, 0, 1024);
                        // This break only leaves the draining loop; the outer loop still checks
                        // for a closed channel and the timeout.
                        if (bytesRead < 0) {
                            break;
                        }
                        received.write(buf, 0, bytesRead);
                    }
                    // Decoded whole, so a character split across two reads stays intact.
                    response = received.toString(DEFAULT_ENCODING_TO_STRING);
                } catch (IOException e) {
                    Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.readResponse, session channel input stream io exception: " + e.getLocalizedMessage());
                }

                // A closed channel ends the loop before the sleep, after its output has been
                // drained and decoded in this pass.
                if (channel.isClosed()) {
                    Logger.println(Logger.LEVEL_WRONG, "[" + host + "] SshHandler.readResponse, session channel is closed, exit status: " + channel.getExitStatus());
                    break;
                }

                try {
                    Thread.sleep(1000);
                } catch (Exception ee) {
                }
                
                count++;
                if (count >= timeout / 1000) {
                    break;
                }
            }
        }
        
        Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.readResponse, read response finished: \n" + response + "\n");
        
        return response;
    }
    
    /**
     * Releases resources in order: streams, then the channel, then the session. Each field is set
     * to null, so a later connect and request start from scratch. The session is cleared only if
     * it was still connected.
     */
    public void disconnect() {
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.disconnect output stream close exception: " + e.getLocalizedMessage());
            }
            outputStream = null;
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger.println(Logger.LEVEL_INFO, "[" + host + "] SshHandler.disconnect input stream close exception: " + e.getLocalizedMessage());
            }
            inputStream = null;
        }

        // 關閉連線
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }

        if (session != null && session.isConnected()) {
            session.disconnect();
            session = null;
        }
        jsch = null;
    }
}
