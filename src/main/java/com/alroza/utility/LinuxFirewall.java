/*
 * Adds and removes iptables ACCEPT rules for a destination port on a chain. addPort and removePort
 * assemble the same argument sequence from the combine helpers, differing only in -A versus -D.
 * addPort first greps the iptables-save listing through a bash process in checkRulesExist and
 * skips the add when a matching line comes back. cmdExecutor then starts iptables with the current
 * environment and returns at once, leaving a watcher thread to log its standard output.
 */
package com.alroza.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Map;

public class LinuxFirewall {

    public static final String PROTOCOL_TCP = "tcp";
    public static final String PROTOCOL_UDP = "udp";
    private final String FIREWALL_CMD = "iptables";
    private final String FIREWALL_SAVE_CMD = "iptables-save";
    /**
     * Holds the last process started by cmdExecutor, or null after a failed start; each call
     * replaces it, and checkRulesExist uses its own local process instead.
     */
    private Process process = null;
    private final String ACTION_ACCEPT = "ACCEPT";
    public static final String CHAIN_INPUT = "INPUT";
    public static final String CHAIN_OUTPUT = "OUTPUT";

    /**
     * Maps "tcp" to 0 and "udp" to 1; any other string also yields 0, and a null argument throws
     * NullPointerException from equals.
     */
    public static int getProtocolType(String type) {
        if (type.equals("tcp"))
            return 0;
        else if (type.equals("udp"))
            return 1;
        else
            return 0;
    }


    /**
     *
     * @param cmd
     *          check firewall rules exist
     * @return
     *          true means rules exist
     *          false means no rules
     */
    private boolean checkRulesExist(String cmd){

        try {
            // Bash reads the command from its standard input rather than from arguments, and
            // merging stderr into stdout means error text is read below as well.
            ProcessBuilder pb = new ProcessBuilder();
            pb.command("/bin/bash");
            pb.redirectErrorStream(true);
            Process process = pb.start();
            OutputStream stdinstream = process.getOutputStream();
            InputStream stdoutstream = process.getInputStream();

            BufferedReader reader = new BufferedReader(new InputStreamReader(stdoutstream));
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stdinstream));

            if (cmd.trim().equals("exit")) {
                writer.write("exit\n");
            } else {
                // The marker is echoed whether the command succeeds or fails. For a grep with no
                // match the first line is the marker, giving false; for a match it is the matching
                // rule text, giving true. Any other first line, including merged error text, also
                // counts as true.
                String markedCmd = "((" + VailidationUtil.vaildCommand(cmd) + ") && echo --EOF--) || echo --EOF--\n";
                Logger.println(Logger.LEVEL_INFO, "check cmd: "+ markedCmd);
                writer.write(markedCmd);
            }
            // Closing the shell's input lets it exit once the command has run.
            writer.close();

            String line = null;
            // Only the first line is examined; no output at all, or the marker, means no rule.
            if( (line = reader.readLine()) != null && !line.trim().equals("--EOF--")){
                Logger.println(Logger.LEVEL_INFO, "read line : "+line);
                return true;
            }

        } catch (Exception e) {
        }
        // Exceptions from starting bash or from I/O are ignored and reported as no rule, so
        // addPort goes on to add it.
        Logger.println(Logger.LEVEL_INFO, "No Rules");
        return false;
    }


    public boolean addPort(int number, String protocolType, String chain) {
        // Ports outside 1 to 65535 are rejected with false before any command is built.
        if (number > 0 && number <= 65535){

            // For addPort(8080, PROTOCOL_TCP, CHAIN_INPUT) this builds "iptables -A INPUT -p tcp
            // -m tcp --dport 8080 -j ACCEPT"; the protocol string serves both -p and the -m match
            // name.
            StringBuffer sb = new StringBuffer();
            sb.append(FIREWALL_CMD);
            sb.append(" ");
            sb.append(combineAddChain(chain));
            sb.append(" ");
            sb.append(combineProtocol(protocolType));
            sb.append(" ");
            sb.append(combineExtendsionMatch(protocolType));
            sb.append(" ");
            sb.append(combineDestPort(number));
            sb.append(" ");
            sb.append(combineAction(ACTION_ACCEPT));


            StringBuffer checkCmd = new StringBuffer();
            // iptables-save is read through process substitution, not a pipe: checkRulesExist
            // strips '|' from the command.
            checkCmd.append("grep -- \"");
            // The pattern repeats the rule arguments that follow the command name, so it matches a
            // listed line written with the same options in the same order; the -- before it keeps
            // grep from reading the leading -A as its own option.
            checkCmd.append(combineAddChain(chain));
            checkCmd.append(" ");
            checkCmd.append(combineProtocol(protocolType));
            checkCmd.append(" ");
            checkCmd.append(combineExtendsionMatch(protocolType));
            checkCmd.append(" ");
            checkCmd.append(combineDestPort(number));
            checkCmd.append(" ");
            checkCmd.append(combineAction(ACTION_ACCEPT));
            checkCmd.append("\" <(" + FIREWALL_SAVE_CMD + ")");

            if (!checkRulesExist(checkCmd.toString())) {
                Logger.println(Logger.LEVEL_INFO, "Linux Firewall execute cmd: " + sb.toString());
                cmdExecutor(sb.toString());
            }
            // true only means the port was in range: the rule may already have existed, and
            // cmdExecutor returns before iptables finishes, with no exit status checked.
            return true;
        }
        return false;
    }

    public boolean removePort(int number, String protocolType, String chain) {
        if (number > 0 && number <= 65535){

            StringBuffer sb = new StringBuffer();
            sb.append(FIREWALL_CMD);
            sb.append(" ");
            sb.append(combineRemoveChain(chain));
            sb.append(" ");
            sb.append(combineProtocol(protocolType));
            sb.append(" ");
            sb.append(combineExtendsionMatch(protocolType));
            sb.append(" ");
            sb.append(combineDestPort(number));
            sb.append(" ");
            sb.append(combineAction(ACTION_ACCEPT));

            Logger.println(Logger.LEVEL_INFO, "Linux Firewall execute cmd: " + sb.toString());

            // No existence check is made first, so deleting a rule that is not present is left to
            // iptables to reject.
            cmdExecutor(sb.toString());
        } else {
            return false;
        }

        // As in addPort, true only means the port was in range and the command was started or
        // attempted.
        return true;
    }

    /**
     * Each combine helper joins a flag and its value with one space; for example
     * combineRemoveChain("INPUT") gives "-D INPUT".
     */
    private String combineRemoveChain(String chain){
        StringBuffer sb = new StringBuffer();
        sb.append("-D");
        sb.append(" ");
        sb.append(chain);
        return sb.toString();
    }

    private String combineAddChain(String chain){
        StringBuffer sb = new StringBuffer();
        sb.append("-A");
        sb.append(" ");
        sb.append(chain);
        return sb.toString();
    }

    private String combineProtocol(String protocol){
        StringBuffer sb = new StringBuffer();
        sb.append("-p");
        sb.append(" ");
        sb.append(protocol);
        return sb.toString();
    }

    private String combineDestPort(int port){
        StringBuffer sb = new StringBuffer();
        sb.append("--dport");
        sb.append(" ");
        sb.append(port);
        return sb.toString();
    }

    /**
     * Passing the protocol as the -m name selects the tcp or udp match extension, which is the one
     * that provides --dport.
     */
    private String combineExtendsionMatch(String protocol){
        StringBuffer sb = new StringBuffer();
        sb.append("-m");
        sb.append(" ");
        sb.append(protocol);
        return sb.toString();
    }

    private String combineAction(String action){
        StringBuffer sb = new StringBuffer();
        sb.append("-j");
        sb.append(" ");
        sb.append(action);
        return sb.toString();
    }

    private void cmdExecutor(String cmd) {

        // The current environment is copied as KEY=VALUE entries, each passed through
        // VailidationUtil.vaildCommandArgs before being handed to the child process.
        ArrayList<String> envs = new ArrayList<String>();
        for (Map.Entry<String, String> e : System.getenv().entrySet()) {
            envs.add(e.getKey() + "=" + e.getValue());
        }
        String[] envsp = new String[envs.size()];
        for (int i = 0; i < envsp.length; i++) {
            envsp[i] = VailidationUtil.vaildCommandArgs(envs.get(i));
        }

        // Runtime.exec(String, String[]) splits the command on whitespace and runs iptables
        // directly, without a shell, so shell syntax in cmd is not interpreted.
        try {
            // The watcher thread reads only the process started here; if exec fails it has none.
            process = Runtime.getRuntime().exec(cmd,envsp);

        } catch (IOException e1) {
            process = null;
            Logger.println(Logger.LEVEL_WRONG, "LinuxFirware execute failed.");
        }
        // The final local is needed by the anonymous class and ties the thread to this call's
        // process even if a later call replaces the field.
        final Process watched = process;
        Thread watch = new Thread(new Runnable() {
            @Override
            public void run() {
                BufferedReader in = null;
                try {
                    if (watched != null)
                        in = new BufferedReader(new InputStreamReader(watched.getInputStream(), "ASCII"));

                } catch (UnsupportedEncodingException e) {
                    Logger.println(Logger.LEVEL_WRONG, e.getMessage());
                    return;
                } catch (IOException e) {
                    Logger.println(Logger.LEVEL_WRONG, e.getMessage());
                    return;
                }
                try {
                    // With no process, in stays null and the loop is skipped; otherwise each line
                    // is logged at INFO until end of stream, when the reader is closed and the
                    // thread ends.
                    while (in != null) {
                        String response = in.readLine();
                        if (response == null) {
                            in.close();
                            return;
                        }

                        Logger.println(Logger.LEVEL_INFO, response);
                    }
                } catch (IOException e) {
                    Logger.println(Logger.LEVEL_WRONG, e.getMessage());
                } catch (Exception e) {
                    Logger.println(Logger.LEVEL_WRONG, e.getMessage());
                }
            }
        });

        // start returns immediately, and cmdExecutor neither joins the thread nor waits for the
        // process.
        watch.start();
    }
}
