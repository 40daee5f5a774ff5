// Part of the Facebook SDK stand-in (a sign-in service, not rebuilt here): the small graph that it
// answers from, read from graph.json beside this file and kept in memory.
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Graph {
    private static JSONObject graph;

    public static synchronized JSONObject get() {
        if (graph == null) {
            try (InputStream in = Graph.class.getResourceAsStream("graph.json")) {
                graph = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("graph.json: " + e.getMessage(), e);
            }
        }
        return graph;
    }
}
