/*
 * A plain stand-in of the CyroLin Identity server, which can't be had here; it is not part of the
 * library's jar. It serves on localhost, with the JDK alone, what the library sends: discovery,
 * an authorization endpoint with no sign-in page (the login_hint parameter names the user who
 * signs in), the token endpoint (authorization code with PKCE, refresh token), userinfo, and
 * revocation of an access token. Any other path gets the JDK server's own 404.
 *
 * Run it on a port: java stubs/com/cyrolin/stub/IdentityServer.java 9000
 */
package com.cyrolin.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

public class IdentityServer {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final long LIFETIME = 3600;

    private final String issuer;
    // each maps a token to the grant it stands for: the authorize request's parameters
    private final Map<String, Map<String, String>> codes = new HashMap<>();
    private final Map<String, Map<String, String>> accessTokens = new HashMap<>();
    private final Map<String, Map<String, String>> refreshTokens = new HashMap<>();

    private IdentityServer(String issuer) {
        this.issuer = issuer;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stand-in CyroLin Identity server on http://localhost:"
                + server.getAddress().getPort());
    }

    /**
     * Starts the stand-in on localhost; its handlers run one at a time on the server's own thread
     *
     * @param port The port to listen on, 0 for a free one
     * @return The running server
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        IdentityServer identity = new IdentityServer("http://localhost:" + server.getAddress().getPort());
        server.createContext("/.well-known/openid-configuration", identity::discovery);
        server.createContext("/authorize", identity::authorize);
        server.createContext("/token", identity::token);
        server.createContext("/userinfo", identity::userInfo);
        server.createContext("/revoke", identity::revoke);
        server.start();
        return server;
    }

    private void discovery(HttpExchange exchange) throws IOException {
        send(exchange, 200, json("issuer", issuer,
                "authorization_endpoint", issuer + "/authorize",
                "token_endpoint", issuer + "/token",
                "userinfo_endpoint", issuer + "/userinfo",
                "revocation_endpoint", issuer + "/revoke"));
    }

    private void authorize(HttpExchange exchange) throws IOException {
        Map<String, String> request = params(exchange.getRequestURI().getRawQuery());
        if (!"code".equals(request.get("response_type"))) {
            error(exchange, 400, "unsupported_response_type", "response_type must be code");
            return;
        }
        for (String name : new String[] {"client_id", "redirect_uri", "login_hint"}) {
            if (request.get(name) == null) {
                error(exchange, 400, "invalid_request", name + " is missing");
                return;
            }
        }
        String code = newToken();
        codes.put(code, request);
        String redirectUri = request.get("redirect_uri");
        String location = redirectUri + (redirectUri.contains("?") ? "&" : "?") + "code=" + code;
        if (request.get("state") != null) {
            location += "&state=" + URLEncoder.encode(request.get("state"), "UTF-8");
        }
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> request = params(body(exchange));
        String grantType = request.get("grant_type");
        Map<String, String> grant;
        if ("authorization_code".equals(grantType)) {
            grant = codes.remove(request.get("code"));
            if (grant == null || !grant.get("client_id").equals(request.get("client_id"))
                    || !grant.get("redirect_uri").equals(request.get("redirect_uri"))) {
                error(exchange, 400, "invalid_grant",
                        "the code is unknown or used, or was issued to another client or redirect_uri");
                return;
            }
            String challenge = grant.get("code_challenge");
            if (challenge != null && !challenge.equals(
                    challenge(grant.get("code_challenge_method"), request.get("code_verifier")))) {
                error(exchange, 400, "invalid_grant", "the code_verifier does not match the code_challenge");
                return;
            }
        } else if ("refresh_token".equals(grantType)) {
            grant = refreshTokens.get(request.get("refresh_token"));
            if (grant == null) {
                error(exchange, 400, "invalid_grant", "the refresh_token is unknown");
                return;
            }
        } else {
            error(exchange, 400, "unsupported_grant_type", "grant_type " + grantType + " is not supported");
            return;
        }
        String accessToken = newToken();
        String refreshToken = newToken();
        accessTokens.put(accessToken, grant);
        refreshTokens.put(refreshToken, grant);
        long now = System.currentTimeMillis() / 1000;
        String idToken = base64Url(json("alg", "none").getBytes(StandardCharsets.UTF_8)) + "."
                + base64Url(json("iss", issuer, "sub", grant.get("login_hint"), "aud", grant.get("client_id"),
                        "iat", now, "exp", now + LIFETIME).getBytes(StandardCharsets.UTF_8)) + ".";
        send(exchange, 200, json("access_token", accessToken, "refresh_token", refreshToken,
                "id_token", idToken, "token_type", "Bearer", "expires_in", LIFETIME));
    }

    private void userInfo(HttpExchange exchange) throws IOException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        Map<String, String> grant = authorization == null || !authorization.startsWith("Bearer ")
                ? null : accessTokens.get(authorization.substring("Bearer ".length()));
        if (grant == null) {
            error(exchange, 401, "invalid_token", "the access token is unknown or revoked");
            return;
        }
        send(exchange, 200, json("sub", grant.get("login_hint"), "scope", grant.get("scope")));
    }

    private void revoke(HttpExchange exchange) throws IOException {
        accessTokens.remove(params(body(exchange)).get("token"));
        exchange.sendResponseHeaders(200, -1);
        exchange.close();
    }

    private static String challenge(String method, String verifier) {
        if (verifier == null || !"S256".equals(method)) {
            return verifier;
        }
        try {
            return base64Url(MessageDigest.getInstance("SHA-256")
                    .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        RANDOM.nextBytes(bytes);
        return base64Url(bytes);
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String body(HttpExchange exchange) {
        Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        return scanner.hasNext() ? scanner.next() : "";
    }

    private static Map<String, String> params(String encoded) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] nameValue = pair.split("=", 2);
                params.put(URLDecoder.decode(nameValue[0], "UTF-8"),
                        nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
            }
        }
        return params;
    }

    /** A JSON object of the given names and values; a value is a string, a number or null. */
    private static String json(Object... namesAndValues) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < namesAndValues.length; i += 2) {
            Object value = namesAndValues[i + 1];
            json.append(i == 0 ? "" : ",").append(quote(namesAndValues[i])).append(':')
                    .append(value instanceof String ? quote(value) : String.valueOf(value));
        }
        return json.append('}').toString();
    }

    private static String quote(Object text) {
        return '"' + text.toString().replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }

    private static void error(HttpExchange exchange, int status, String error, String description)
            throws IOException {
        send(exchange, status, json("error", error, "error_description", description));
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
