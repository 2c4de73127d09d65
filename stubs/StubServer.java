/*
 * Stand-in for the analytics collector and the image host, which can't be had here. It accepts the
 * analytics upload (a JSON payment event with its "user_events" and "exceptions") on any POST path,
 * keeps and prints it, one line an event, and answers 200, or 400 for a body that isn't such JSON;
 * a GET is answered with the file of that path under the image folder, or 404.
 *
 * Start: java -cp <android-all jar, for org.json> stubs/StubServer.java [port, 8089] [folder, stubs/images]
 */

package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StubServer {

    /** Every payment event accepted, in arrival order. */
    public final List<JSONObject> received = Collections.synchronizedList(new ArrayList<>());
    private final HttpServer server;
    private final Path folder;

    public StubServer(int port, Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer = new byte[0];
        int status;
        if ("POST".equals(exchange.getRequestMethod())) {
            status = receive(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)) ? 200 : 400;
        } else {
            Path file = folder.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
            status = file.startsWith(folder) && Files.isRegularFile(file) ? 200 : 404;
            if (status == 200) {
                answer = Files.readAllBytes(file);
            }
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
    }

    private boolean receive(String body) {
        try {
            JSONObject event = new JSONObject(body);
            JSONArray userEvents = event.getJSONArray("user_events");
            JSONArray exceptions = event.getJSONArray("exceptions");
            System.out.println("payment_event " + event.getString("id") + " " + event.optString("environment"));
            for (int i = 0; i < userEvents.length(); i++) {
                JSONObject userEvent = userEvents.getJSONObject(i);
                System.out.println("user_event " + event.getString("id") + " " + userEvent.getString("name")
                        + " " + userEvent.optString("extra_params"));
            }
            for (int i = 0; i < exceptions.length(); i++) {
                System.out.println("exception " + event.getString("id") + " "
                        + exceptions.getJSONObject(i).getString("exception_culprit"));
            }
            received.add(event);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read; (read = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        new StubServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/images"));
        System.out.println("stub server on http://localhost:" + port);
    }
}
