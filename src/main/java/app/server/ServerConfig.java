/*
 * Builds the two request headers that each task here sends, and opens HTTPS connections with them
 * already set. The constructor reads the header names and the JSON media type from string
 * resources. It computes the accept value as the lowercase hex MD5 digest of the app's package
 * name. openConnection then puts both headers on a fresh connection.
 */
package app.server;

import android.content.Context;

import it.mirko.sh_ort.R;

import java.io.IOException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

public class ServerConfig {

    public String acceptHeaderName;
    public String appHash;
    public String contentTypeHeader;
    public String jsonMimeType;

    public ServerConfig(Context app){
        this.acceptHeaderName = app.getString(R.string.accept);
        String appId = app.getPackageName();

        // MD5 hex digest of the package name, sent as the accept header value
        String tempHash = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(appId.getBytes());
            byte[] digest = md.digest();

            StringBuilder hashBuilder = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF turns the signed byte into 0..255, so byte -1 becomes "ff"
                // rather than "ffffffff".
                String hex = Integer.toHexString(b & 0xFF);
                // Pads single digits so that 0x0a becomes "0a", keeping the 16-byte digest at
                // exactly 32 hex characters.
                while (hex.length() < 2) {
                    hex = "0" + hex;
                }
                hashBuilder.append(hex);
            }

            tempHash = hashBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        this.appHash = tempHash;

        this.contentTypeHeader = app.getString(R.string.content_type);
        this.jsonMimeType = app.getString(R.string.app_json);
    }

    public HttpsURLConnection openConnection(URL url) throws IOException {
        HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
        // The request properties must be set before the connection is used, which is why they are
        // applied here before the caller writes anything.
        connection.setRequestProperty(acceptHeaderName,appHash);
        connection.setRequestProperty(contentTypeHeader,jsonMimeType);
        return connection;
    }

}
