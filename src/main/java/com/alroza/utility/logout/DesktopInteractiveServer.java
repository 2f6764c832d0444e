/*
 * Runs a loopback TCP server that coordinates desktop logout with connected clients, each handled
 * by a ClientProxy. logout sends every client a logout command and then checks a deadline on a
 * timer. Clients can push the deadline later by sending hold. When it passes,
 * interactiveAware.done is called and the server socket is closed, which ends run. terminate
 * instead sends clients terminate and closes the socket once none remain. The clients list is
 * guarded by its own lock.
 */
package com.alroza.utility.logout;

import com.alroza.utility.Logger;
import com.alroza.utility.Timer;
import com.alroza.utility.TimerTask;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Iterator;
import java.util.Vector;

public class DesktopInteractiveServer extends DesktopInteractive {

	final static int SERVICE_PORT = 53567;
	final static String SERVICE_IP = new String("127.0.0.1");

	/**
	 * All three durations are in milliseconds.
	 */
	final static long CLIENT_READY_TIME = 3000L;
	final static long LOGOUT_RESPONSE_TIME = 3000L;
	final static long LOGOUT_PROLONG_TIME = 30000L;

    Vector<ClientProxy> clients = new Vector<ClientProxy>();
    Timer timer;
    /**
     * Plain fields written by logout and terminate and read from the accept thread and proxy
     * threads.
     */
    boolean logout = false;
    boolean terminate = false;

    class SynchronizedLong {
        long value;
        SynchronizedLong(long value){
            this.value = value;
        }
    }

    /**
     * Starts at 0. If no hold arrives within the first CLIENT_READY_TIME, the first check finds it
     * already past and finishes.
     */
    SynchronizedLong clientLogoutExpiredTime = new SynchronizedLong(0);

    volatile ServerSocket serverSocket;
    volatile boolean stopped = false;

	private volatile static DesktopInteractiveServer desktopInteractiveServer;
	/**
	 * Double-checked locking on a volatile field, so at most one instance is made through this
	 * method.
	 */
	public static DesktopInteractiveServer getInstance() {
        DesktopInteractiveServer result = desktopInteractiveServer;
        if (result != null) {
            return result;
        }
        synchronized(DesktopInteractiveServer.class) {
            if (desktopInteractiveServer == null) {
                desktopInteractiveServer = new DesktopInteractiveServer();
            }
            return desktopInteractiveServer;
        }
    }

	public DesktopInteractiveServer(){
		super("Desktop logout progressing - server");
        // Starts listening as soon as the object is constructed.
        start();
	}

	/**
	 * Closing the socket makes accept throw, which ends run; join then waits for that to happen.
	 * A socket that run has not created yet is never listened on, since run checks stopped first.
	 */
	public void stops(){
		stopped = true;

		// release resource of serverSocket
		try {
			if( serverSocket != null && serverSocket.isBound() ){
				serverSocket.close();
			}
		} catch (IOException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getMessage());
		}

		try {
			join();
		} catch (InterruptedException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getMessage());
		}
	}

    public void logout(){
        // Set before broadcasting so clients accepted later also get logout in run.
        logout = true;
        synchronized(clients){
            Iterator<ClientProxy> i = clients.iterator();
            while(i.hasNext()){
                ClientProxy client = i.next();
                client.logout();
            }
        }

        if(timer==null){
            timer = new Timer("Desktop logout progressing timer", true);
        }
        // Example: logout at time T and a hold at T+1000 set the deadline to T+31000. The check at
        // T+3000 reschedules for 28000 ms, and the next check finishes.
        timer.schedule(new TimerTask(){
            public void run() {
                clientLogoutExpired();
            }
        }, CLIENT_READY_TIME);

    }


    public void terminate(){
        terminate = true;
        synchronized(clients){
            // With no clients, closing the socket ends run's accept right away. Otherwise the
            // socket is closed in removeClient when the last client leaves.
            if( clients.isEmpty() ) {
		        try {
			        if( serverSocket != null )
				        serverSocket.close();
		        } catch (IOException e) {
			        Logger.println(Logger.LEVEL_WRONG, e.getMessage());
		        }
            } else {
                Iterator<ClientProxy> i = clients.iterator();
                while(i.hasNext()){
                    ClientProxy client = i.next();
                    client.terminate();
                }
            }
        }
    }

	public void run(){
		try {
			// Binds only to the loopback address. A backlog of 0 asks for the implementation
			// default.
			serverSocket = new ServerSocket(SERVICE_PORT, 0,
                    InetAddress.getByName(SERVICE_IP));

            try {
                Socket t;

                // The loop ends when stops was called or accept throws, for example after
                // serverSocket is closed.
                while(!stopped) {
                    t = serverSocket.accept();
                    ClientProxy clientProxy = new ClientProxy(t, this);
                    // Added before start, so the proxy's removeClient always finds itself in the
                    // list.
                    addClient(clientProxy);
                    clientProxy.start();
                    if( logout ) {
                        clientProxy.logout();
                    }
                }
            } catch (IOException e) {
			    Logger.println(Logger.LEVEL_WRONG, e.getMessage());
            }
		} catch (IOException e) {
			Logger.println(Logger.LEVEL_WRONG, e.getMessage());
		} finally {
			// release resource of serverSocket
			try {
				if( serverSocket != null ){
					serverSocket.close();
				}
			} catch (IOException e) {
				Logger.println(Logger.LEVEL_WRONG, e.getMessage());
			}
		}
	}

    void addClient(ClientProxy client){
        synchronized(clients){
            clients.add(client);
        }
    }

    void removeClient(ClientProxy client){
        boolean empty = false;
        synchronized(clients){
            clients.remove(client);
            empty = clients.isEmpty();
        }
        // Closing happens outside the clients lock and makes accept in run throw, ending the
        // server thread.
        if( terminate && empty ){
	        try {
		        serverSocket.close();
	        } catch (IOException e) {
		        Logger.println(Logger.LEVEL_WRONG, e.getMessage());
	        }
        }
    }

    void clientLogoutExpired(){
        long targetTime;
        synchronized(clientLogoutExpiredTime){
            targetTime = clientLogoutExpiredTime.value;
        }
        long present = System.currentTimeMillis();
        // A hold moved the deadline later, so the check waits out the remaining time instead of
        // finishing.
        if(targetTime > present) {
            timer.schedule(new TimerTask() {
                public void run() {
                    clientLogoutExpired();
                }
            }, targetTime - present);
        } else {
            interactiveAware.done();
	        try {
		        serverSocket.close();
	        } catch (IOException e) {
		        Logger.println(Logger.LEVEL_WRONG, e.getMessage());
	        }
        }
    }

    void holdMoment(){
        hold(LOGOUT_PROLONG_TIME);
    }
    void hold(long ms){
        synchronized (this.clientLogoutExpiredTime) {
            long present = System.currentTimeMillis();
            // Takes the later of the current deadline and now plus ms, so a hold can only extend
            // the deadline, never shorten it.
            if (this.clientLogoutExpiredTime.value < present + ms ) {
                this.clientLogoutExpiredTime.value = present + ms;
            }
        }
    }

    /**
     * Forwarded from a client's abort command. The server keeps running.
     */
    void abort(){
        interactiveAware.abort();
    }
}
