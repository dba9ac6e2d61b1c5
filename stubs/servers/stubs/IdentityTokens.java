// Stand-in (see the class comment): the identity tokens shared by the backend and chat server stand-ins.
package stubs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in helper (no product code): the identity tokens that the backend stand-in issues for a chat
 * nonce and the chat server stand-in checks. A token is a JWS signed with HMAC-SHA256 under the key
 * of the setting stubs.identity.key: base64url({"typ":"JWT","alg":"HS256"}) "."
 * base64url({"prn":user id,"nce":nonce,"exp":unix seconds}) "." base64url(signature).
 */
public final class IdentityTokens {
    private static final String HEADER = "{\"typ\":\"JWT\",\"alg\":\"HS256\"}";

    private IdentityTokens() {
    }

    public static String sign(String userId, String nonce, long expiresAtSeconds) {
        JsonObject payload = new JsonObject();
        payload.addProperty("prn", userId);
        payload.addProperty("nce", nonce);
        payload.addProperty("exp", expiresAtSeconds);
        String signed = encode(HEADER.getBytes(StandardCharsets.UTF_8)) + "." + encode(payload.toString().getBytes(StandardCharsets.UTF_8));
        return signed + "." + encode(hmac(signed));
    }

    /**
     * The claims of a token whose form and signature are right; a token that is not throws an
     * IllegalArgumentException that says why. Expiry and nonce are for the caller to judge.
     */
    public static JsonObject verify(String token) {
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3) throw new IllegalArgumentException("A JWS has 3 parts, this one " + parts.length);
        if (!MessageDigest.isEqual(hmac(parts[0] + "." + parts[1]), decode(parts[2]))) {
            throw new IllegalArgumentException("The signature does not verify");
        }
        JsonObject header = new JsonParser().parse(new String(decode(parts[0]), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!header.has("alg") || !"HS256".equals(header.get("alg").getAsString())) {
            throw new IllegalArgumentException("The header's alg is not HS256");
        }
        return new JsonParser().parse(new String(decode(parts[1]), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static byte[] hmac(String signed) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(System.getProperty("stubs.identity.key", "stubs").getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return mac.doFinal(signed.getBytes(StandardCharsets.US_ASCII));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    private static byte[] decode(String part) {
        return Base64.getUrlDecoder().decode(part);
    }
}
