/*
 * Stand-in for the game's TCP server (mail check and push messages): not the real server. It
 * speaks the same wire format on a loopback port: a 3-byte big-endian size, an int protocol type,
 * then the fields (int 4 bytes, boolean 1 byte, string as int byte count + UTF-8 bytes, list as
 * int count + items). 101 (socialId, customerId) -> 102 (hasMail); 103 (version) ->
 * 104 (newest version, texts of the messages newer than the version sent).
 */
package gameserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class GameServer {
    /** Social ids that have mail waiting. */
    public static final Set<String> mail = Collections.synchronizedSet(new HashSet<String>());
    /** Push messages; the one at index i has version i + 1. */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    private static ServerSocket server;

    private GameServer() {
    }

    /** Starts the server on 127.0.0.1 (once) and returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
            Thread t = new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        try {
                            serve(server.accept());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, "game-server");
            t.setDaemon(true);
            t.start();
        }
        return server.getLocalPort();
    }

    private static void serve(Socket sock) throws IOException {
        try {
            sock.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(sock.getInputStream());
            int size = in.readUnsignedByte() << 16 | in.readUnsignedByte() << 8 | in.readUnsignedByte();
            byte[] body = new byte[size];
            in.readFully(body);
            DataInputStream req = new DataInputStream(new ByteArrayInputStream(body));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            int type = req.readInt();
            if (type == 101) {
                String socialId = readString(req);
                readString(req);
                out.writeInt(102);
                out.writeBoolean(mail.contains(socialId));
            } else if (type == 103) {
                int version = req.readInt();
                List<String> newer = new ArrayList<String>();
                int newest = version;
                synchronized (messages) {
                    for (int i = Math.max(version, 0); i < messages.size(); i++) {
                        newer.add(messages.get(i));
                        newest = i + 1;
                    }
                }
                out.writeInt(104);
                out.writeInt(newest);
                out.writeInt(newer.size());
                for (String text : newer) {
                    byte[] b = text.getBytes(StandardCharsets.UTF_8);
                    out.writeInt(b.length);
                    out.write(b);
                }
            } else {
                return;
            }
            int n = bytes.size();
            sock.getOutputStream().write(new byte[] { (byte) (n >> 16), (byte) (n >> 8), (byte) n });
            bytes.writeTo(sock.getOutputStream());
            sock.getOutputStream().flush();
        } finally {
            sock.close();
        }
    }

    private static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, StandardCharsets.UTF_8);
    }
}
