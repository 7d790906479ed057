/*
 * Holds the auth server's RSA public key and its version. They are read from a local file when the
 * singleton is first created and replaced when a KeyRequest reply carries a valid key.
 * parseKeyConfig is the single path that sets both fields, and a fetched reply is written to the
 * file only after it parses.
 */
package com.calrenor.hexin.android.component.checkcode;

import android.text.TextUtils;

import com.calrenor.hexin.middleware.InstanceRegistry;
import com.calrenor.hexin.middleware.MiddlewareProxy;
import com.calrenor.hexin.util.Logger;
import com.calrenor.hexin.util.storage.FileStorage;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.BinaryResponse;
import unnamed.PageComponent;
import unnamed.ResponseData;

public class RsaKeyManager {
    private String rsaVersion;
    private String publicKey;

    public static RsaKeyManager getInstance() {
        return Holder.INSTANCE;
    }

    private RsaKeyManager() {
        loadKeyFromFile();
    }

    /**
     * Both fields start empty, so the getters return "" rather than null when the file is missing
     * or unusable.
     */
    private void loadKeyFromFile() {
        rsaVersion = "";
        publicKey = "";
        String rsaKeyFileContent = FileStorage.readText("liejin_public_rsa_key_file.txt");
        parseKeyConfig(rsaKeyFileContent);
    }

    /**
     * Accepts JSON with AuthPubRSAKey and AuthPubRSAVer. A missing or empty key, bad JSON or empty
     * input returns false and leaves the fields unchanged; the version may be empty when the key
     * is present.
     */
    private boolean parseKeyConfig(String config) {
        if (!TextUtils.isEmpty(config)) {
            try {
                JSONObject json = new JSONObject(config);
                String rsaVer = json.optString("AuthPubRSAVer");
                String rsaKey = json.optString("AuthPubRSAKey");
                if (TextUtils.isEmpty(rsaKey)) {
                    return false;
                }
                rsaVersion = rsaVer;
                publicKey = rsaKey;
                return true;
            } catch (JSONException e) {
                Logger.printStackTrace(e);
            }
        }
        return false;
    }

    public void requestKey() {
        KeyRequest rsaKeyRequest = new KeyRequest();
        rsaKeyRequest.request();
    }

    /**
     * Strips the PEM header and footer plus all newlines and spaces, and stores the result back in
     * publicKey, so later calls return the same bare Base64 text.
     */
    public String getPublicKey() {
        if (publicKey.startsWith("-----BEGIN PUBLIC KEY-----")) {
            publicKey = publicKey.replace("-----BEGIN PUBLIC KEY-----", "");
        }
        if (publicKey.indexOf("-----END PUBLIC KEY-----") > 0) {
            publicKey = publicKey.replace("-----END PUBLIC KEY-----", "");
        }
        if (!TextUtils.isEmpty(publicKey)) {
            publicKey = publicKey.replaceAll("\n", "");
            publicKey = publicKey.replaceAll(" ", "");
        }
        return publicKey;
    }

    public String getRsaVersion() {
        return rsaVersion;
    }

    private static class Holder {
        private static final RsaKeyManager INSTANCE = new RsaKeyManager();
    }

    public class KeyRequest implements PageComponent {

        @Override
        public void receive(ResponseData rd) {
            InstanceRegistry.removeInstance(this);
            if (rd instanceof BinaryResponse) {
                final BinaryResponse brd = (BinaryResponse) rd;
                // Only data type 5 is read, and its bytes are decoded with the platform default
                // charset.
                if (brd.getDataType() == 5) {
                    byte[] responseData = brd.getData();
                    String response = new String(responseData);
                    if (parseKeyConfig(response)) {
                        FileStorage.writeText
                                ("liejin_public_rsa_key_file.txt", response);
                    }
                }
            }
        }

        @Override
        public void request() {
            MiddlewareProxy.request(2026, 2026, InstanceRegistry.acquireInstanceId(this), "");
        }
    }


}
