// Stand-in for the SDK's backend (sign-in, billing, reports, uploads, files, socket) used by tests and the example: the one public port that hands HTTP to the HttpServer and WebSocket upgrades to the WebSocket server.
package com.bg.sdk.backend;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Pattern;

/** ServerSocket on 127.0.0.1:0; reads each connection's request head and pipes it to the right server. */
class BackendFront {

    static final ThreadFactory DAEMONS = new ThreadFactory() {
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }
    };
    private static final Pattern UPGRADE = Pattern.compile("(?im)^upgrade:\\s*websocket\\s*$");

    private final ServerSocket server;
    private final int httpPort;
    private final int socketPort;
    private final Set<Socket> open = ConcurrentHashMap.newKeySet();

    BackendFront(int httpPort, int socketPort) throws IOException {
        this.httpPort = httpPort;
        this.socketPort = socketPort;
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        DAEMONS.newThread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket client = server.accept();
                        DAEMONS.newThread(new Runnable() {
                            public void run() {
                                serve(client);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }).start();
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket s : open) {
            quietClose(s);
        }
    }

    private void serve(Socket client) {
        Socket backend = null;
        open.add(client);
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int b;
            int match = 0;
            while (match < 4 && (b = in.read()) != -1) {
                head.write(b);
                match = (b == (match % 2 == 0 ? '\r' : '\n')) ? match + 1 : (b == '\r' ? 1 : 0);
            }
            if (match < 4) {
                return;
            }
            boolean ws = UPGRADE.matcher(new String(head.toByteArray(), StandardCharsets.ISO_8859_1)).find();
            backend = new Socket("127.0.0.1", ws ? socketPort : httpPort);
            open.add(backend);
            backend.getOutputStream().write(head.toByteArray());
            final Socket clientEnd = client;
            final Socket backendEnd = backend;
            final InputStream fromClient = in;
            DAEMONS.newThread(new Runnable() {
                public void run() {
                    pump(fromClient, backendEnd, clientEnd, backendEnd);
                }
            }).start();
            pump(backend.getInputStream(), client, clientEnd, backendEnd);
        } catch (IOException e) {
            // either side went away
        } finally {
            if (backend == null) {
                quietClose(client);
            }
        }
    }

    // copies until either side closes, then closes both
    private void pump(InputStream from, Socket to, Socket clientEnd, Socket backendEnd) {
        byte[] buf = new byte[16384];
        try {
            OutputStream out = to.getOutputStream();
            int n;
            while ((n = from.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // closed
        } finally {
            quietClose(clientEnd);
            quietClose(backendEnd);
        }
    }

    private void quietClose(Socket s) {
        open.remove(s);
        try {
            s.close();
        } catch (IOException ignored) {
        }
    }
}
