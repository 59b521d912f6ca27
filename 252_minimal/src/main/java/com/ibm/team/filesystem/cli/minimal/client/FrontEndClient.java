/*
 * Launches or reuses a local command-line daemon and relays one command to it, acting as a thin
 * terminal front end. The static run method resolves the config directory and registry, picks a
 * daemon with findDaemon or spawns one with startNewDaemon, then builds an instance whose run
 * method upgrades an HTTP connection and exchanges framed messages. Daemon output is copied to the
 * local streams, and input and password requests are answered from local input. The exit code byte
 * sent by the daemon becomes the process result. If the daemon reports 49, the whole attempt
 * repeats against a newly started daemon.
 */
package com.ibm.team.filesystem.cli.minimal.client;

import com.ibm.team.filesystem.cli.minimal.protocol.Message;
import com.ibm.team.filesystem.cli.minimal.protocol.MessageType;
import com.ibm.team.filesystem.cli.minimal.protocol.ProtocolUtil;
import com.ibm.team.filesystem.cli.minimal.protocol.Reader;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.internal.utils.IDaemonLocation;
import com.ibm.team.filesystem.client.internal.utils.IDaemonRegistry;
import com.ibm.team.filesystem.client.restproxy.DaemonRegistry;
import com.ibm.team.rtc.cli.infrastructure.internal.util.PromptUtil;
import com.ibm.team.rtc.cli.infrastructure.internal.util.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.ServerSocketChannel;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.eclipse.core.runtime.Path;

public class FrontEndClient {
    /**
     * Path sent in the GET line of the upgrade request, so the daemon routes the connection to its
     * command-line handler.
     */
    public static final String REQUEST_URI = "/com.ibm.team.filesystem.cli.client.internal.daemon.CommandLineClient";

    private final int port;
    private final String secretKey;
    private final String[] args;
    private final Map<String, String> env;
    private final String cwd;
    private final InputStream stdin;
    private final PrintStream stdout;
    private final PrintStream stderr;
    /**
     * Stays -1 from the constructor unless the daemon sends an EXIT_CODE message before closing
     * the stream.
     */
    private int exitCode;
    private final String appName;

    /**
     * args[0] is the launcher's own executable path; only its file name travels as the application
     * name, and the remaining arguments are forwarded unchanged.
     */
    public static int run(String[] args, Map<String, String> env, InputStream in, PrintStream out, PrintStream err) {
        // compute configDir
        File config;
        try {
            config = FrontEndClient.findConfigDirectory(args, env);
        } catch (IOException e1) {
            System.err.println(new StringBuilder("Could not resolve configuration directory: ").append(e1.getMessage()).toString());
            return 13;
        }
        String cwd = FrontEndClient.findEffectiveCwd(args);
        DaemonRegistry registry;
        // A null config uses the shared registry instance; otherwise the registry is read from the
        // resolved directory.
        if (config == null) {
            try {
                registry = (DaemonRegistry) DaemonRegistry.getInstance();
            } catch (IOException e) {
                e.printStackTrace();
                System.err.println("Could not canonicalize path to daemon registry");
                return 13;
            }
        }
        else {
            registry = new DaemonRegistry(config);
        }
        // This check comes only after the registry has been resolved, so configuration errors are
        // reported first.
        if(args.length < 1) {
            throw new IllegalArgumentException("Requires at least one argument: name-of-executable");
        }
        // Drops args[0]; for example {"/bin/lscm", "status"} forwards just {"status"}.
        String[] argsToPass = new String[args.length-1];
        System.arraycopy(args, 1, argsToPass, 0, argsToPass.length);
        IDaemonLocation location = findDaemon(registry, cwd);
        // retry as long as the daemon found turns out to be stale
        while(true) {
            if(location == null) {
                try {
                    location = startNewDaemon(config);
                } catch (IOException e) {
                    e.printStackTrace(err);
                    System.err.println("Could not start daemon");
                    return 13;
                }
            }
            // Each attempt gets a new client, because exitCode is per instance and a retry targets
            // a different port and key.
            FrontEndClient fec = new FrontEndClient(location.getKey(), location.getPort(), new File(args[0]).getName(), argsToPass, env, cwd, in, out, err);
            try {
                fec.run();
                int exit = fec.exitCode;
                if(exit == 49) {
                    // the daemon found is stale. start a new one and try again.
                    location = null;
                }
                else {
                    return exit;
                }
            } catch (HttpSwitchingClient.ProtocolNegotiationException e) {
                e.printStackTrace(err);
                return 13;
            } catch (IOException e) {
                e.printStackTrace(err);
                return 13;
            } catch (MessageProtocolException e) {
                e.printStackTrace(err);
                return 13;
            }
        }
    }

    /**
     * Start a new daemon.
     * @param config - the configuration directory
     * @return - the newly created IDaemonLocation
     * @throws IOException
     */
    private static IDaemonLocation startNewDaemon(File config) throws IOException {
        // Each setting can be overridden by an environment variable and otherwise falls back to
        // the literal default below.
        String pathToDaemon = System.getenv("SCM_DAEMON_PATH");
        if (pathToDaemon == null) {
            pathToDaemon = "scm";
        }
        String connTimeOut = System.getenv("SCM_DAEMON_CONNECTION_TIME_OUT");
        if (connTimeOut == null) {
            connTimeOut = "120000";
        }
        String inactivTimeOut = System.getenv("SCM_DAEMON_INACTIVE_TIME_OUT");
        if (inactivTimeOut == null) {
            inactivTimeOut = "7200000";
        }
        ArrayList<String> args = new ArrayList<String>(13);
        Collections.addAll(args, new String[] { pathToDaemon, "--config", config.getAbsolutePath(), "daemon", "start",
                "--connection-timeout", connTimeOut, "--inactive-timeout", inactivTimeOut });
        // Only whether the variable is present matters, not its value.
        if (System.getenv().containsKey("SCM_DAEMON_START_DEBUG")) {
            /* Dynamically look up a free port to use.
             * We're in a potential race condition of allowing the free JDWP port to be
             * reallocated by another process, and being unable to bind to it. Better an
             * intermittent exception than to use a fixed port.
             */
            ServerSocketChannel sc = ServerSocketChannel.open();
            // Binding to port 0 makes the OS choose a free loopback port, which is read and then
            // released before the daemon is told to use it for JDWP.
            sc.socket().bind(new InetSocketAddress(InetAddress.getByName(null), 0));
            int localPort;
            try {
                localPort = sc.socket().getLocalPort();
            } finally {
                sc.close();
            }
            args.add("-vmargs");
            args.add("-Xrunjdwp:transport=dt_socket,server=y,suspend=n,address=" + localPort);
        }

        ProcessBuilder pb = new ProcessBuilder();
        pb.command(args);
        Process proc = pb.start();
        InputStream in = proc.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, Charset.defaultCharset().name()));
        // The daemon is expected to print "Port: <n>" and then "Key: <k>" on stdout; if stdout
        // ends first, the failure handler exits the process.
        String portLine = reader.readLine();
        if (portLine == null) {
            throw handleDaemonExecFailure(proc);
        }
        /* JDWP prints out the following line on stdout when in use:
         * Listening for transport dt_socket at address: 12345
         * Skip it if necessary.
         */

        if (portLine.startsWith("Listening for transport dt_socket")) {
            portLine = reader.readLine();
            if (portLine == null) {
                throw handleDaemonExecFailure(proc);
            }
        }
        String keyLine = reader.readLine();
        if (keyLine == null) {
            throw handleDaemonExecFailure(proc);
        }
        // substring assumes each prefix is present, and a short line throws
        // StringIndexOutOfBoundsException.
        final String port = portLine.substring("Port: ".length()).trim();
        final String key = keyLine.substring("Key: ".length()).trim();
        return new IDaemonLocation() {
            @Override
            public String getKey() {
                return key;
            }

            @Override
            public int getPort() {
                // Parsing happens on each call, so a malformed port line only fails later, with
                // NumberFormatException, when the location is used.
                return Integer.parseInt(port);
            }
        };
    }

    /**
     * Copies the daemon's stderr to this process's stderr and then ends the JVM with the daemon's
     * exit status, or 43 if it has not exited within 60 seconds. The IOException is returned only
     * so callers can write "throw", because System.exit does not return.
     */
    private static IOException handleDaemonExecFailure(Process proc) throws IOException {
        // Something bad happened to the daemon. Print out stderr.
        InputStream err = proc.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(err, Charset.defaultCharset().name()));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                System.err.println(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        int exitVal = waitForDaemonToTerminate(proc, 60000);
        if (exitVal == -1) {
            System.err.println("Daemon closed stdout before printing connection coordinates.");
            proc.destroy();
            // fall back to error code 43
            exitVal = 43;
        }
        System.exit(exitVal);
        return new IOException("Unreachable");
    }

    /**
     * Polls every 100 ms, since exitValue throws IllegalThreadStateException while the process is
     * still running; returns -1 if the deadline passes first. Interrupts during the sleep are
     * ignored.
     */
    private static int waitForDaemonToTerminate(Process proc, long waitMillis) {
        long stopTime = System.currentTimeMillis() + waitMillis;
        int exitValue = -1;
        while(System.currentTimeMillis() < stopTime) {
            try {
                exitValue = proc.exitValue();
                break;
            }
            catch(IllegalThreadStateException e) {
                try { Thread.sleep(100); } catch (InterruptedException e1) {}
            }
        }
        return exitValue;
    }

    public static void main(String[] args) {
        System.exit(run(args,  System.getenv(), System.in, System.out, System.err));
    }

    /**
     * Holds the daemon coordinates and the local streams for one relayed command; call run once to
     * perform it.
     */
    public FrontEndClient(String secretKey, int port, String appName, String[] args, Map<String, String> env, String cwd, InputStream stdin, PrintStream stdout, PrintStream stderr) {
        this.port = port;
        this.secretKey = secretKey;
        this.appName = appName;
        this.args = args;
        this.env = env;
        this.cwd = cwd;
        this.stdin = stdin;
        this.stdout = stdout;
        this.stderr = stderr;
        this.exitCode = -1;
    }

    /**
     * Computes the configuration directory. If the <code>--config</code> arg
     * is present, use it. Otherwise, try to load the user's persisted configuration.
     *
     * @param args the passed in arguments
     * @return  the configured user configuration directory
     * @throws IOException
     */
    public static File findConfigDirectory(String[] args, Map<String, String> env) throws IOException {
        // An explicit --config argument wins over the per-user default taken from the environment
        // map.
        String path = StringUtil.getPathArgument(args, null, "--config");
        if(path == null) {
            path = FileSystemCore.getUserConfigDir(env).getConfigDir();
        }
        File result = new File(path);
        try {
            // If canonicalization fails, the path is kept as given rather than failing the lookup.
            result = result.getCanonicalFile();
        } catch (IOException e) {}
        return result;
    }

    public static String findEffectiveCwd(String[] args) {
        return StringUtil.findEffectiveCwd(args);
    }

    /**
     * Writes the subcommand description first, then handles daemon messages until the stream ends.
     * It returns the last EXIT_CODE received, or -1 if none arrived.
     */
    public int run() throws HttpSwitchingClient.ProtocolNegotiationException, IOException, MessageProtocolException {
        HttpSwitchingClient.HttpSwitchResult conn = HttpSwitchingClient.negotiate("localhost", port, secretKey, REQUEST_URI, "vnd.ibm.jazz.cli.minimal-1.0");
        try {
            ProtocolUtil.writeSubcommandDescription(conn, appName, args, env, cwd);
            while(true) {
                // A null message means the daemon closed its side normally; other I/O errors
                // propagate, and the finally block still closes the socket.
                Message msg = Reader.readMessage(conn.getInputStream());
                if(msg == null) {
                    // termination of stream indicates completion
                    break;
                }
                switch(msg.getMessageType()) {
                case STDOUT:
                    stdout.write(msg.getFields()[0]);
                    stdout.flush();
                    break;
                case STDERR:
                    stderr.write(msg.getFields()[0]);
                    stderr.flush();
                    break;
                case EXIT_CODE:
                    // The exit code travels as a single byte, and Java bytes are signed, so a
                    // value of 0xFF becomes -1 here.
                    if(msg.getFields()[0].length != 1) {
                        throw new MessageProtocolException("Require exactly one byte in " +  MessageType.EXIT_CODE);
                    }
                    exitCode = msg.getFields()[0][0];
                    break;
                case PASSWORD_READ:
                    password_read(conn.getOutputStream(), msg);
                    break;
                case STDIN_READ:
                    stdin_read(conn.getOutputStream(), msg);
                    break;
                default:
                    throw new RuntimeException("Unknown message: "+msg);
                }
            }

            // Closing the input stream before the socket makes sure both are released even if the
            // socket close throws.
            @SuppressWarnings("resource")
            InputStream in = conn.getInputStream();
            in.close();
        }
        finally {
            conn.close();
        }
        return exitCode;
    }

    private void stdin_read(OutputStream outputStream, Message msg) throws IOException {
        // Field 0 holds the requested byte count as UTF-8 decimal text, for example "4096".
        int size = Integer.parseInt(new String(msg.getFields()[0], "UTF-8"));
        byte[] buf = new byte[size];
        // A single read may return fewer bytes than asked for, so the reply carries only the bytes
        // actually read; -1 signals end of input.
        int read = System.in.read(buf);
        if(read == -1) {
            // EOF
            ProtocolUtil.writeMessage(outputStream, MessageType.STDIN_CLOSED);
        }
        else {
            // only send the bytes actually read
            if(read < size) {
                buf = Arrays.copyOf(buf, read);
            }
            ProtocolUtil.writeMessage(outputStream, MessageType.STDIN_RESPONSE, buf);
        }
        outputStream.flush();
    }

    private void password_read(OutputStream outputStream, Message msg) throws IOException {
        // Field 0 is the prompt text and field 1 the mask flag; parseBoolean treats anything other
        // than a case-insensitive "true" as false.
        boolean mask = Boolean.parseBoolean(new String(msg.getFields()[1], "UTF-8"));
        // Prompts on this client's stdin and stdout, not System.in, so password input follows the
        // streams passed to the constructor.
        String password = PromptUtil.prompt(new String(msg.getFields()[0], "UTF-8"), mask, this.stdin, this.stdout);
        ProtocolUtil.writeMessage(outputStream, MessageType.PASSWORD_RESPONSE, password.getBytes("UTF-8"));
        outputStream.flush();
    }

    /**
     * Find a daemon connection coordinates for cwd.
     * If there are no daemons that manage this cwd, return
     * any daemon that doesn't manage any roots.
     */
    public static IDaemonRegistry.IRegistryEntry findDaemon(IDaemonRegistry registry, String cwd) {
        // Each registry entry is also an IDaemonLocation, which is why run can use the result
        // directly for the key and port.
        Collection<IDaemonRegistry.IRegistryEntry> entries = registry.listDaemons(null);
        Path cwdPath = new Path(cwd);
        IDaemonRegistry.IRegistryEntry uncommitted = null;
        for(IDaemonRegistry.IRegistryEntry entry : entries) {
            boolean hasSandbox = false;
            for(IDaemonRegistry.IDaemonSandbox sandbox : entry.getRegisteredSandboxes()) {
                hasSandbox = true;
                File sandboxRoot = sandbox.getSandboxRoot();
                try {
                    // Comparing canonical forms lets a symlinked sandbox root still match a
                    // canonical cwd; if canonicalization fails, the raw root is used.
                    sandboxRoot = sandboxRoot.getCanonicalFile();
                } catch (IOException e) {}
                Path sandboxPath = new Path(sandboxRoot.getAbsolutePath());
                // The match is by path segments, so root /a/ws matches cwd /a/ws/proj but not
                // /a/ws2. The first matching daemon is returned at once.
                if(sandboxPath.isPrefixOf(cwdPath)) {
                    return entry;
                }
            }
            if(!hasSandbox) {
                uncommitted = entry;
            }
        }
        // If several daemons have no sandboxes, this is the last one seen in iteration order; it
        // is null when none qualify, which makes the caller start a new daemon.
        return uncommitted;
    }

}
