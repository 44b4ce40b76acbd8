/*
 * Stand-in (messaging gateway): a small server on loopback that serves one roster file to the
 * program, in the line protocol of unnamed.GatewayClient. On connect it sends the file's lines
 * (all but the AVATAR lines, which name the image file of a JID), then answers:
 *   AVATAR jid    -> AVATAR jid base64 (empty where the file names none)
 *   JOIN room     -> JOINED room, or REFUSED room for a locked room
 *   STATUS s msg  -> ME jid title s msg
 *   ACCEPT jid    -> ACCEPTED jid, then the pending contact (PENDING first second jid protocol) as
 *                    an offline contact of the main account
 * Run: java -cp target/classes gateway.GatewayServer ROSTER_FILE [PORT] (port 5222 by default).
 */
package gateway;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GatewayServer implements Runnable {
	private final List<String> roster = new ArrayList<>();
	private final Map<String, String> avatars = new HashMap<>();
	private final ServerSocket server;
	private String[] me;
	private String mainAccount = "";

	public GatewayServer(File rosterFile, int port) throws IOException {
		for (String line : Files.readAllLines(rosterFile.toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t", -1);
			if (f[0].equals("AVATAR")) {
				avatars.put(f[1], new File(rosterFile.getParentFile(), f[2]).getPath());
			} else if (f[0].length() > 0 && !f[0].startsWith("#")) {
				roster.add(line);
				if (f[0].equals("ME")) {
					me = f;
				} else if (f[0].equals("ACCOUNT") && f[3].equals("1")) {
					mainAccount = f[1];
				}
			}
		}
		server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public void close() throws IOException {
		server.close();
	}

	/** Serves one program at a time until closed. */
	public void run() {
		try {
			while (true) {
				try (Socket socket = server.accept()) {
					serve(socket);
				} catch (IOException e) {
					if (server.isClosed()) {
						return;
					}
					System.err.println("gateway: " + e);
				}
			}
		} finally {
			System.err.println("gateway: closed");
		}
	}

	private void serve(Socket socket) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
		PrintWriter out = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
		for (String line : roster) {
			out.print(line + "\n");
		}
		out.flush();
		for (String line; (line = in.readLine()) != null;) {
			System.err.println("gateway: " + line);
			String[] f = line.split("\t", -1);
			switch (f[0]) {
			case "AVATAR":
				String file = avatars.get(f[1]);
				String data = file == null ? "" : Base64.getEncoder().encodeToString(Files.readAllBytes(new File(file).toPath()));
				out.print("AVATAR\t" + f[1] + "\t" + data + "\n");
				break;
			case "JOIN":
				out.print((roster.contains("ROOM\t" + f[1] + "\t0\t1") ? "REFUSED\t" : "JOINED\t") + f[1] + "\n");
				break;
			case "STATUS":
				me[3] = f[1];
				me[4] = f[2];
				out.print(String.join("\t", me) + "\n");
				break;
			case "ACCEPT":
				for (String pending : new ArrayList<>(roster)) {
					String[] p = pending.split("\t", -1);
					if (p[0].equals("PENDING") && p[3].equals(f[1])) {
						String contact = "CONTACT\t" + mainAccount + "\t" + f[1] + "\t" + (p[1] + " " + p[2]).trim() + "\t" + p[4] + "\t5\t\t";
						roster.set(roster.indexOf(pending), contact);
						out.print("ACCEPTED\t" + f[1] + "\n" + contact + "\n");
					}
				}
				break;
			default:
				break;
			}
			out.flush();
		}
	}

	public static void main(String[] args) throws IOException {
		GatewayServer gateway = new GatewayServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 5222);
		System.err.println("gateway: listening on 127.0.0.1:" + gateway.getPort());
		gateway.run();
	}
}
