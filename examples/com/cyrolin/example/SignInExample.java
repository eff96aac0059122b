/*
 * The whole sign-in flow as a caller of the library runs it, against the issuer URL given as the
 * argument: the authorize URL with PKCE, the browser's part, the code exchange, the user info and
 * the id token's claims, a refresh, and a revoked token that is refused. Not part of the jar.
 */
package com.cyrolin.example;

import com.cyrolin.client.CyroLinIdentityAuth;
import com.cyrolin.entities.TokenHolder;
import com.cyrolin.exception.CyroLinIdentityException;
import com.fasterxml.jackson.databind.JsonNode;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SignInExample {

    /**
     * The same redirect URI must go into both the authorize URL and the code exchange, or the code
     * is refused.
     */
    private static final String REDIRECT_URI = "http://localhost/callback";

    public static void main(String[] args) throws Exception {
        // args[0] is required; running the example without an argument throws
        // ArrayIndexOutOfBoundsException here.
        CyroLinIdentityAuth auth = new CyroLinIdentityAuth(args[0], "example-client", "example-secret");

        byte[] random = new byte[32];
        new SecureRandom().nextBytes(random);
        Base64.Encoder base64Url = Base64.getUrlEncoder().withoutPadding();
        // 32 random bytes in unpadded base64url give a 43-character verifier. The SHA-256 digest
        // is also 32 bytes, so the challenge is 43 characters as well.
        String verifier = base64Url.encodeToString(random);
        String challenge = base64Url.encodeToString(MessageDigest.getInstance("SHA-256")
                .digest(verifier.getBytes(StandardCharsets.US_ASCII)));
        // A random state ties the redirect to this request and is checked once the browser
        // returns.
        String state = UUID.randomUUID().toString();
        String url = auth.authorizeUrl(REDIRECT_URI).setState(state).setScope("openid")
                .setResponseType("code").setCodeChallenge(challenge).setCodeChallengeMethod("S256")
                .addAdditionalParameter("login_hint", "alice").build();
        System.out.println("Authorize URL: " + url);

        // the browser's part: open the URL, sign in, and be sent back to the redirect URI
        OkHttpClient browser = new OkHttpClient.Builder().followRedirects(false).build();
        HttpUrl redirect;
        // Redirects are off, so the 302's Location header is read instead of followed to the
        // callback, which nothing serves.
        try (Response response = browser.newCall(new Request.Builder().url(url).build()).execute()) {
            redirect = HttpUrl.get(response.header("Location"));
        }
        // The state is compared before the code is used, so a redirect from another request is
        // rejected.
        if (!state.equals(redirect.queryParameter("state"))) {
            throw new IllegalStateException("The state sent back is not the one sent");
        }

        // The verifier goes with the code, so the server can hash it and compare the result with
        // the challenge from the authorize URL.
        TokenHolder tokens = auth.requestToken(redirect.queryParameter("code"), REDIRECT_URI)
                .setCodeVerifier(verifier).execute();
        System.out.println("User info: " + auth.userInfo(tokens.getAccessToken()).execute().getValues());
        JsonNode claims = auth.claims(tokens.getIdToken());
        // JsonNode.get gives null for a missing claim, and a text node prints with its quotes.
        System.out.println("Id token: sub " + claims.get("sub") + ", aud " + claims.get("aud"));

        // The refresh yields a new access token.
        TokenHolder refreshed = auth.refreshToken(tokens.getRefreshToken()).execute();
        System.out.println("Refreshed access token: " + refreshed.getAccessToken());
        auth.revokeToken(refreshed.getAccessToken()).execute();
        System.out.println("Revoked it");
        try {
            auth.userInfo(refreshed.getAccessToken()).execute();
            // This IllegalStateException is not a CyroLinIdentityException, so the catch below
            // lets it through and main fails.
            throw new IllegalStateException("The revoked access token is still taken");
        } catch (CyroLinIdentityException e) {
            System.out.println("The user info is refused now: " + e.getMessage());
        }
    }
}
