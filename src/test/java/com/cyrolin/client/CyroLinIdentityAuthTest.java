/*
 * Tests the client end to end against an in-process HTTP server. The server is started once for
 * the class on a free port, so all tests share one server and one CyroLinIdentityAuth. signIn
 * plays the browser: it requests the authorize URL without following redirects and takes the code
 * from the Location header. tokens then exchanges that code together with the matching verifier.
 * Each test signs in anew because the server removes a code once it is exchanged, so no test
 * depends on another's tokens or on test order.
 */
package com.cyrolin.client;

import com.cyrolin.entities.TokenHolder;
import com.cyrolin.exception.CyroLinIdentityException;
import com.cyrolin.stub.IdentityServer;
import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs each job of the library against the stand-in server in stubs/, as a caller does
 */
class CyroLinIdentityAuthTest {

    private static final String REDIRECT_URI = "http://localhost/callback";
    // the PKCE example pair of RFC 7636, appendix B
    private static final String VERIFIER = "dBjftJeZ4CVP-mB92K27uhbUJU1p1r_wW1gFWFOEjXk";
    private static final String CHALLENGE = "E9Melhoa2OwvFrEMTJguCHaoeK1t8URWbuGJSstw-cM";

    private static HttpServer server;
    private static String issuer;
    private static CyroLinIdentityAuth auth;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the system pick a free port. The issuer is then built from the port actually
        // bound.
        server = IdentityServer.start(0);
        issuer = "http://localhost:" + server.getAddress().getPort();
        // Constructing the client already contacts the server, as the 404 case below shows, so the
        // server must be running first.
        auth = new CyroLinIdentityAuth(issuer, "client", "secret");
    }

    @AfterAll
    static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges.
        server.stop(0);
    }

    /** Signs alice in at the authorize URL as a browser does, and gives the code sent back. */
    private static String signIn() throws IOException {
        String url = auth.authorizeUrl(REDIRECT_URI).setState("xyz").setScope("openid")
                .setResponseType("code").setCodeChallenge(CHALLENGE).setCodeChallengeMethod("S256")
                .addAdditionalParameter("login_hint", "alice").build();
        // Redirects are not followed, so the 302 can be read as is and nothing needs to answer at
        // the redirect URI.
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        try (Response response = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            HttpUrl location = HttpUrl.get(response.header("Location"));
            // The server must echo the state unchanged beside the code.
            assertEquals("xyz", location.queryParameter("state"));
            return location.queryParameter("code");
        }
    }

    private static TokenHolder tokens() throws IOException {
        return auth.requestToken(signIn(), REDIRECT_URI).setCodeVerifier(VERIFIER).execute();
    }

    @Test
    void discoveryReadsTheServersEndpoints() throws IOException {
        // The constructor without a secret is enough here, because only the discovered authorize
        // endpoint is checked.
        String url = new CyroLinIdentityAuth(issuer, "client").authorizeUrl(REDIRECT_URI).build();
        assertTrue(url.startsWith(issuer + "/authorize?"), url);
    }

    @Test
    void authorizeUrlSignsInAndSendsBackCodeAndState() throws IOException {
        assertNotNull(signIn());
    }

    @Test
    void codeExchangeGivesTokens() throws IOException {
        TokenHolder tokens = tokens();
        assertNotNull(tokens.getAccessToken());
        assertEquals("Bearer", tokens.getTokenType());
        assertEquals(3600L, tokens.getExpiresIn());
    }

    @Test
    void refreshGivesANewAccessTokenThatWorks() throws IOException {
        TokenHolder tokens = tokens();
        TokenHolder refreshed = auth.refreshToken(tokens.getRefreshToken()).execute();
        // The refresh must issue a different access token, and that token must still map to the
        // same sign-in: sub is alice, taken from the login_hint.
        assertNotEquals(tokens.getAccessToken(), refreshed.getAccessToken());
        assertEquals("alice", auth.userInfo(refreshed.getAccessToken()).execute().getValues().get("sub"));
    }

    @Test
    void userInfoGivesTheUsersClaims() throws IOException {
        Map<String, Object> values = auth.userInfo(tokens().getAccessToken()).execute().getValues();
        assertEquals("alice", values.get("sub"));
        // The scope comes back from the authorize request that the token was issued for.
        assertEquals("openid", values.get("scope"));
    }

    @Test
    void claimsDecodeTheIdToken() throws IOException {
        JsonNode claims = auth.claims(tokens().getIdToken());
        assertEquals("alice", claims.get("sub").asText());
        // aud is the client id that the code was issued to.
        assertEquals("client", claims.get("aud").asText());
    }

    @Test
    void revokedTokenIsRefused() throws IOException {
        String accessToken = tokens().getAccessToken();
        // Revocation removes only this access token; the userinfo call that follows must then get
        // 401 invalid_token.
        auth.revokeToken(accessToken).execute();
        CyroLinIdentityException e = assertThrows(CyroLinIdentityException.class,
                () -> auth.userInfo(accessToken).execute());
        assertEquals(401, e.getStatusCode());
        assertEquals("invalid_token", e.getError());
    }

    @Test
    void serverRefusalsReachTheCaller() {
        // signIn runs inside the lambda. If its state assertion failed, the result would be an
        // assertion error rather than the expected exception, and assertThrows would fail.
        CyroLinIdentityException wrongVerifier = assertThrows(CyroLinIdentityException.class,
                () -> auth.requestToken(signIn(), REDIRECT_URI).setCodeVerifier("wrong").execute());
        assertEquals(400, wrongVerifier.getStatusCode());
        assertEquals("invalid_grant", wrongVerifier.getError());

        CyroLinIdentityException notFound = assertThrows(CyroLinIdentityException.class,
                () -> new CyroLinIdentityAuth(issuer + "/wrong", "client"));
        assertEquals(404, notFound.getStatusCode());
        assertNull(notFound.getError());
        assertTrue(notFound.getDescription().contains("404 Not Found"), notFound.getDescription());
    }

    @Test
    void invalidArgumentsAreRefusedBeforeAnyCall() {
        assertThrows(IllegalArgumentException.class, () -> auth.authorizeUrl("not a url"));
        // setState refuses null when it is called, before build or any request.
        assertThrows(IllegalArgumentException.class, () -> auth.authorizeUrl(REDIRECT_URI).setState(null));
    }
}
