/*
 * Both endpoints go through GroupHandler, which counts the request, looks up groupId in the shared
 * groups map and wraps the subclass's result. Because the join handler changes the map's object in
 * place, a later get on the same id returns the new memberStatus.
 */
package com.taltevo.stub;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.taltevo.rest.group.GroupMemberStatus;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * STAND-IN for the app's REST server, which cannot be had here. It listens on loopback and keeps
 * the groups given at its start in memory, with the one caller's membership in each:
 * group/requestToJoinGroupByQRCode makes the caller an ACTIVE member of a known group and answers
 * errorCode 200; group/get answers the group with the caller's membership; an unknown group is
 * answered with errorCode 404. Every reply is HTTP 200 with the errorCode in its JSON body.
 */
public class RestServerStub {

    /** The port that rest_server_url in strings.xml names. */
    public static final int DEFAULT_PORT = 18765;

    private final HttpServer server;

    // The server handles one request at a time, on its dispatcher thread.
    private final Map<Long, JsonObject> groups = new HashMap<>();

    private final AtomicInteger requestCount = new AtomicInteger();

    public RestServerStub(int port, long... groupIds) throws IOException {
        for (long groupId : groupIds) {
            JsonObject group = new JsonObject();
            group.addProperty("id", groupId);
            groups.put(groupId, group);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/group/requestToJoinGroupByQRCode", new GroupHandler() {
            @Override
            JsonObject handle(JsonObject group) {
                group.addProperty("memberStatus", GroupMemberStatus.ACTIVE.getCode());
                return null;
            }
        });
        server.createContext("/api/group/get", new GroupHandler() {
            @Override
            JsonObject handle(JsonObject group) {
                return group;
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** How many requests have come in since the start. */
    public int getRequestCount() {
        return requestCount.get();
    }

    /** Reads the command's groupId and answers for that group, or 404 when it is unknown. */
    private abstract class GroupHandler implements HttpHandler {

        /** Does the call's work on the known group and gives the reply's response (may be null). */
        abstract JsonObject handle(JsonObject group);

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            requestCount.incrementAndGet();
            JsonObject command = JsonParser.parseReader(
                    new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject reply = new JsonObject();
            JsonObject group = command.has("groupId") ? groups.get(command.get("groupId").getAsLong()) : null;
            if (group == null) {
                reply.addProperty("errorCode", 404);
                reply.addProperty("errorDescription", "group not found");
            } else {
                reply.add("response", handle(group));
                reply.addProperty("errorCode", 200);
            }
            byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Starts the stand-in by hand: the arguments are the ids of the groups it knows. */
    public static void main(String[] args) throws IOException {
        long[] groupIds = new long[args.length];
        for (int i = 0; i < args.length; i++) {
            groupIds[i] = Long.parseLong(args[i]);
        }
        new RestServerStub(DEFAULT_PORT, groupIds).start();
        System.out.println("REST server stand-in on 127.0.0.1:" + DEFAULT_PORT + ", groups " + Arrays.toString(groupIds));
    }
}
