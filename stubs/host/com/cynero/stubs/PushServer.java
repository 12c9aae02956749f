package com.cynero.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.security.auth.x500.X500Principal;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the push server, which these machines lack: a local HTTPS server on localhost with a
 * self-signed certificate that this JVM's HTTPS connections trust. It answers the push SDK's JSON
 * POSTs: /register issues a fresh token and auth key for each device; /devices/auth confirms a
 * registered token with its auth key; /devices/subscribe and /devices/unsubscribe change a device's
 * topics only for a registered token with its auth key. Anything else answers {"error": …}.
 */
public class PushServer {
    private static HttpsServer sServer;
    private static final Map<String, String> sAuthKeys = new HashMap<String, String>();
    private static final Map<String, Set<String>> sTopics = new HashMap<String, Set<String>>();

    /** The API endpoint, starting the server if it is not running. */
    public static synchronized String url() throws Exception {
        if (sServer == null) {
            start();
        }
        return "https://localhost:" + sServer.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop(0);
            sServer = null;
        }
    }

    /** The server loses every registration, as a wiped server would. */
    public static synchronized void forgetDevices() {
        sAuthKeys.clear();
        sTopics.clear();
    }

    /** The topics a device's token is subscribed to, or null for a token the server did not issue. */
    public static synchronized Set<String> topics(String token) {
        return sTopics.containsKey(token) ? new HashSet<String>(sTopics.get(token)) : null;
    }

    private static void start() throws Exception {
        KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
        rsa.initialize(2048);
        KeyPair pair = rsa.generateKeyPair();
        Certificate certificate = DeviceKeyStore.selfSigned(pair, new X500Principal("CN=localhost"), BigInteger.ONE,
                new Date(), new Date(System.currentTimeMillis() + 86400000L));
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), new char[0], new Certificate[] {certificate});
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, new char[0]);
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(keyManagers.getKeyManagers(), null, null);

        KeyStore trusted = KeyStore.getInstance("PKCS12");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(trusted);
        SSLContext clientContext = SSLContext.getInstance("TLS");
        clientContext.init(null, trustManagers.getTrustManagers(), null);
        HttpsURLConnection.setDefaultSSLSocketFactory(clientContext.getSocketFactory());

        sServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sServer.setHttpsConfigurator(new HttpsConfigurator(serverContext));
        sServer.createContext("/", PushServer::answer);
        sServer.start();
    }

    private static void answer(HttpExchange exchange) {
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply = handle(exchange.getRequestURI().getPath(), body.isEmpty() ? new JSONObject() : new JSONObject(body));
            byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(reply.has("error") ? 400 : 200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            exchange.close();
        }
    }

    private static synchronized JSONObject handle(String path, JSONObject request) throws JSONException {
        if (path.equals("/register")) {
            String token = UUID.randomUUID().toString().replace("-", "");
            String auth = UUID.randomUUID().toString();
            sAuthKeys.put(token, auth);
            sTopics.put(token, new HashSet<String>());
            return new JSONObject().put("token", token).put("auth", auth);
        }
        boolean subscribe = path.equals("/devices/subscribe");
        if (!subscribe && !path.equals("/devices/unsubscribe") && !path.equals("/devices/auth")) {
            return new JSONObject().put("error", "Unknown request " + path);
        }
        String token = request.optString("token");
        if (!sAuthKeys.containsKey(token) || !sAuthKeys.get(token).equals(request.optString("auth"))) {
            return new JSONObject().put("error", "Unknown device token or auth key");
        }
        JSONArray topics = request.optJSONArray("topics");
        for (int i = 0; topics != null && i < topics.length(); i++) {
            if (subscribe) {
                sTopics.get(token).add(topics.getString(i));
            } else {
                sTopics.get(token).remove(topics.getString(i));
            }
        }
        return new JSONObject().put("success", true);
    }
}
