/*
 * Runs firewall commands from the command line. main picks an operation by its first argument and
 * checks the argument count. It then prints the boolean result of the matching native method from
 * the winfw library. Protocol names become integer codes before they reach the native port
 * methods.
 */
package com.alroza.utility;

/** Windows Firewall operation utility **/
public class WindowsFirewall {

	public static final String PROTOCOL_TCP = "tcp";
	public static final String PROTOCOL_UDP = "udp";
	
	public static void main(String[] args) {
		if(args.length == 0){
			return ;
		}
		
		// A wrong argument count or an unknown operation returns silently with no output, and a
		// non-numeric port makes parseInt throw.
		if(args[0].equals("addPort")){		
			if(args.length != 4){
				return ;
			}
			System.out.print(new WindowsFirewall().addPort(Integer.parseInt(args[1]), getProtocolType(args[2]),args[3]));
		}
		else if(args[0].equals("removePort")){			
			if(args.length != 3){
				return ;
			}
			System.out.print(new WindowsFirewall().removePort(Integer.parseInt(args[1]),getProtocolType(args[2])));
		}
		else if(args[0].equals("addApplication")){
			if(args.length != 3){
				return ;
			}

			System.out.print(new WindowsFirewall().addApplication(args[1], args[2]));
		}
		else if(args[0].equals("removeApplication")){
			if(args.length != 2){
				return ;
			}
			System.out.print(new WindowsFirewall().removeApplication(args[1]));
		}
		else if(args[0].equals("isSupport")){
			System.out.print(new WindowsFirewall().isSupport());
		}
	
	}	
	
	static{
		System.loadLibrary("winfw");
	}

	/**
	 * "udp" maps to 1 and every other name maps to 0, including "tcp" and unknown names; case
	 * matters, so "UDP" also gives 0.
	 */
	public static int getProtocolType(String protocol){
		
		if(protocol.equals(PROTOCOL_TCP)){
			return 0;
		}
		else if(protocol.equals(PROTOCOL_UDP)){
			return 1;
		}
		else
			return 0;
		
	}
	public native boolean addPort(int port, int protocol, String description);	
	
	public native boolean removePort(int port, int protocol);
	public native boolean addApplication(String name, String location);
	
	public native boolean removeApplication(String location);
		
	public native boolean isSupport();
}
