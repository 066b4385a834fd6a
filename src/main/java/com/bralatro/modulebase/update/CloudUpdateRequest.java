/*
 * Sends signed version-check requests to a cloud upgrade service. Callers get the one shared
 * instance from getClient and use requestCloudUpdate or requestUpdateCheckCloud, which differ in
 * the service type and in a vendor rewrite. checkUpdateVersionRequest serialises the parameters to
 * JSON and computes a digest. It signs path, digest, random nonce and GMT timestamp with
 * HMAC-SHA256 under the server SK, and puts the result in an X-WSSE header. The POST is then
 * enqueued on a new OkHttpClient, and the caller's callback receives the outcome.
 */
package com.bralatro.modulebase.update;

import com.google.gson.Gson;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import util.AppLogger;
import g4.Base64Codec;
import g4.Md5Helper;
import g4.StringCodec;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.X509TrustManager;

public class CloudUpdateRequest {

    /**
     * nextInt(62) covers every index of the 62-character alphabet, so each character is drawn
     * uniformly; a length of 0 returns an empty string.
     */
    public static String generateRandomString(int length) {
        Random random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append("abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * Holder's static field is created when getClient first touches Holder, and every later call
     * returns that same object.
     */
    public static CloudUpdateRequest getClient() {
        return Holder.getInstance();
    }

    public static OkHttpClient newOkHttpClient() throws KeyManagementException, NoSuchAlgorithmException {
        // Relies on the platform's default certificate and hostname checks
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        return builder.build();
    }

    /**
     * Key and data are both encoded as UTF-8 before signing, and the raw MAC bytes are then
     * Base64-encoded.
     */
    public static String hmacSHA256Base64(String data, String key) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        SecretKeySpec signingKey = new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256");
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(signingKey);
        byte[] rawHmac = mac.doFinal(data.getBytes("UTF-8"));
        return new String(Base64Codec.encode(rawHmac));
    }

    public static X509TrustManager trustAllCertificates() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
                // 不进行任何操作
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
                // 不进行任何操作
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                // 返回一个空数组
                return new X509Certificate[0];
            }
        };
    }

    private static class Holder {
        private static final CloudUpdateRequest client = new CloudUpdateRequest();

        static CloudUpdateRequest getInstance() {
            return client;
        }
    }

    public void checkUpdateVersionRequest(Map<String, String> params, ServiceType serviceType, Callback callback) {
        try {
            String param = new Gson().toJson(params);
            byte[] bytes = param.getBytes("UTF-8");
            AppLogger.info("云升级请求信息", param);
            // One timestamp string is used for the signature, X-Date and the Created field, so all
            // three always match.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            String date = sdf.format(new Date());
            // The digest covers StringCodec's encoding of the JSON, while the body carries the
            // plain JSON bytes; the same digest goes into Content-MD5 and the signed string.
            String digest = Md5Helper.digest(StringCodec.encode(param).getBytes("UTF-8"));
            final USBServiceManager serviceManager = USBServiceManager.INSTANCE;
            // The username is the AK, a backslash, then the sn entry; if sn is missing, string
            // concatenation appends the text null.
            String token = serviceManager.getServerAK() + "\\" + params.get("sn");
            String nonce = generateRandomString(32);
            // The signed string is the path, digest, nonce and date joined in that order with no
            // separators.
            String passedDigest = hmacSHA256Base64("/upgrade/device/version/check" + digest + nonce + date, serviceManager.getServerSK());
            String base_xwsse = "UsernameToken Username=\"" + token + "\", PasswordDigest=\"" + passedDigest + "\", Nonce=\"" + nonce + "\", Created=\"" + date + "\"";
            String url = serviceManager.host(serviceType) + "/upgrade/device/version/check";
            OkHttpClient client = newOkHttpClient();
            RequestBody requestBody = RequestBody.create(MediaType.get("application/octet-stream"), bytes);
            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("Content-Type", "application/json")
                    .addHeader("locale", "en-US")
                    .addHeader("X-Date", date)
                    .addHeader("Authorization", "WSSE profile=\"UsernameToken\"")
                    .addHeader("Content-MD5", digest)
                    .addHeader("X-WSSE", base_xwsse)
                    .post(requestBody)
                    .build();
            AppLogger.info("云升级请求头", request.headers().toString());
            // enqueue returns at once, and OkHttp delivers the response or failure to callback on
            // its own thread.
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            // A failure before enqueue is only logged, and callback is never invoked in that case.
            AppLogger.error("请求错误", e);
        }
    }

    /**
     * params must contain vendor, or get(...).equals throws a NullPointerException, and the map
     * must accept put. Only the vendor value tested here is changed: it becomes DH when isChina is
     * true and DHI otherwise.
     */
    public void requestCloudUpdate(Map<String, String> params, Callback callback) {
        if (params.get("vendor").equals("Dahua")) {
            if (USBServiceManager.INSTANCE.isChina()) {
                params.put("vendor", "DH");
            } else {
                params.put("vendor", "DHI");
            }
        }
        checkUpdateVersionRequest(params, ServiceType.OutdoorCloudUpdate, callback);
    }

    public void requestUpdateCheckCloud(Map<String, String> params, Callback callback) {
        // Sends the map unchanged under the UVC service type, with no vendor rewrite.
        checkUpdateVersionRequest(params, ServiceType.UVCCloudUpdate, callback);
    }

    /**
     * Private, so the only instance is the one Holder creates.
     */
    private CloudUpdateRequest() {
    }
}
