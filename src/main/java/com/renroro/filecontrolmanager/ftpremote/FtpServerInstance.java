/*
 * Builds and runs one Apache FtpServer. start() sets up a listener on the given address and port,
 * a properties-based user manager holding one account, and a ftplet that swaps each new
 * connection's codec for one in the current charset. The account and root folder can change while
 * the server runs: setRootDir() and setAccount() replace the saved user, so later logins use the
 * new values. start, stop, isRunning and the two setters are synchronized on the instance.
 */
package com.renroro.filecontrolmanager.ftpremote;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.impl.FtpIoSession;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.textline.TextLineDecoder;

import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * One FTP server on Apache FtpServer: one account (an empty user name is anonymous login) with
 * write access under the root folder.
 */
public class FtpServerInstance {
    /** The charset of commands and replies on the control connection, read at each new connection. */
    public static String charset = "UTF-8";

    private FtpServer server;
    private Listener listener;
    private UserManager userManager;
    private String rootDir;
    private String username;
    private String password;
    /**
     * The port given to the last start(). It stays after stop().
     */
    private int port;

    public synchronized void start(String address, int port, String rootDir, String username,
                                   String password) throws FtpException {
        ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setPort(port);
        listenerFactory.setServerAddress(address);
        // Kept because useCharset() finds a connection's MINA session among this listener's active
        // sessions.
        listener = listenerFactory.createListener();
        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener);
        userManager = new PropertiesUserManagerFactory().createUserManager();
        factory.setUserManager(userManager);
        Map<String, Ftplet> ftplets = new HashMap<>();
        ftplets.put("charset", new DefaultFtplet() {
            @Override
            public FtpletResult onConnect(FtpSession session) {
                useCharset(session);
                return FtpletResult.DEFAULT;
            }
        });
        factory.setFtplets(ftplets);
        // The root folder is set before setAccount(), which gives it to the user as home
        // directory. The user manager must also exist by then, since setAccount() saves into it.
        this.port = port;
        this.rootDir = rootDir;
        setAccount(username, password);
        server = factory.createServer();
        // server.start() can throw FtpException, which start() passes on to its caller.
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null && !server.isStopped();
    }

    public int getPort() {
        return port;
    }

    /** New logins see the new root folder. */
    public synchronized void setRootDir(String rootDir) throws FtpException {
        this.rootDir = rootDir;
        setAccount(username, password);
    }

    /** The old account can no longer log in, the new one can. */
    public synchronized void setAccount(String username, String password) throws FtpException {
        // The user saved last is removed first, under the same name rule as below, so only one
        // account exists at a time. On the first call username is still null, and nothing is
        // deleted.
        if (this.username != null) {
            userManager.delete(this.username.isEmpty() ? "anonymous" : this.username);
        }
        // A null user name counts as empty, which saves the account as anonymous with no password.
        // For example, setAccount(null, "x") saves the user anonymous and does not use "x" as its
        // password.
        this.username = username == null ? "" : username;
        this.password = password;
        BaseUser user = new BaseUser();
        user.setName(this.username.isEmpty() ? "anonymous" : this.username);
        user.setPassword(this.username.isEmpty() ? null : password);
        user.setHomeDirectory(rootDir);
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        userManager.save(user);
    }

    /** Puts a codec in the charset in place of the UTF-8 one on the new connection. */
    private void useCharset(FtpSession session) {
        // The static charset is read per connection, so a change applies only to connections made
        // after it. An unknown name makes Charset.forName throw.
        Charset cs = Charset.forName(charset);
        for (FtpIoSession ioSession : listener.getActiveSessions()) {
            // The ftplet gets an FtpSession whose id matches that of the listener's MINA session.
            // Only that one session's filter chain is changed.
            if (ioSession.getSessionId().equals(session.getSessionId())) {
                // Replacing the filter named codec keeps its position in the chain.
                ioSession.getFilterChain().replace("codec", new ProtocolCodecFilter(new ProtocolCodecFactory() {
                    // TextLineDecoder splits the incoming bytes into command lines, decoding them
                    // with the chosen charset.
                    private final ProtocolDecoder decoder = new TextLineDecoder(cs);
                    private final ProtocolEncoder encoder = new ProtocolEncoderAdapter() {
                        @Override
                        public void encode(IoSession s, Object message, ProtocolEncoderOutput out) throws Exception {
                            // The buffer starts at 64 bytes and grows for longer replies. flip()
                            // sets the limit to the written length and the position to 0, so the
                            // bytes are sent from the start.
                            IoBuffer buffer = IoBuffer.allocate(64).setAutoExpand(true);
                            buffer.putString(message.toString(), cs.newEncoder()).flip();
                            out.write(buffer);
                        }
                    };

                    @Override
                    public ProtocolEncoder getEncoder(IoSession s) {
                        return encoder;
                    }

                    @Override
                    public ProtocolDecoder getDecoder(IoSession s) {
                        return decoder;
                    }
                }));
            }
        }
    }
}
