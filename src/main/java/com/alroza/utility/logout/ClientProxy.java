/*
 * Serves one connected desktop client on its own thread for the logout server. The server calls
 * logout or terminate to send a command line to the client, while run reads lines from the client
 * and forwards hold and abort to the server. When the client disconnects or the read fails, run
 * removes the proxy from the server and closes the socket.
 */
package com.alroza.utility.logout;

import com.alroza.utility.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

class ClientProxy extends Thread {

    Socket socket;
    DesktopInteractiveServer server;

    /**
     * Commands are compared with equalsIgnoreCase, so the separate String instances made here have
     * no effect.
     */
    final static String CMD_TERM = new String("terminate");
    final static String CMD_LOGOUT = new String("logout");
    final static String CMD_HOLD = new String("hold");
    final static String CMD_ABORT = new String("abort");

    ClientProxy(Socket socket, DesktopInteractiveServer server){
        super("Desktop logout progressing - proxy #" + socket.getPort());
        // As a daemon thread, an open client connection does not keep the JVM running.
        setDaemon(true);
        this.socket = socket;
        this.server = server;
    }

    /**
     * Closing the writer closes the socket's output stream and with it the socket. run's blocked
     * readLine then fails, and run removes this proxy from the server.
     */
    void terminate(){
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ASCII"));
            out.write(CMD_TERM + "\r\n");
            out.flush();
        } catch (IOException e) {
            Logger.println(Logger.LEVEL_WRONG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {}
            }
        }
    }

    // the writer stays open here, closing it would close the socket
    void logout(){
        BufferedWriter out = null;
        try {
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "ASCII"));
            out.write(CMD_LOGOUT + "\r\n");
            out.flush();
        } catch (IOException e) {
            Logger.println(Logger.LEVEL_WRONG, e.getMessage());
        }
    }

    public void run(){
        BufferedReader in = null;
        try {
            in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ASCII"));
        } catch (UnsupportedEncodingException e) {
            Logger.println(Logger.LEVEL_WRONG, e.getMessage());
            // process should be over
            return;
        } catch (IOException e) {
            Logger.println(Logger.LEVEL_WRONG, e.getMessage());
            // process should be over
            return;
        }


            try {
                String cmd;
            // readLine returns null once the client closes its side, which ends the loop normally.
            while( (cmd = in.readLine()) != null ){
                // Matching ignores case, and any other line is ignored.
                if(cmd.equalsIgnoreCase(CMD_HOLD)) {
                    server.holdMoment();
                } else if(cmd.equalsIgnoreCase(CMD_ABORT)) {
                    server.abort();
                }
            }
            } catch (IOException e) {
                Logger.println(Logger.LEVEL_WRONG, e.getMessage());
            } catch (Exception e){
                Logger.println(Logger.LEVEL_WRONG, e.getMessage());
            }

        // This runs after every way out of the read loop, so the server's terminate accounting
        // sees this client leave.
        server.removeClient(this);

        try {
            socket.close();
        } catch (IOException e) {}
    }
}
