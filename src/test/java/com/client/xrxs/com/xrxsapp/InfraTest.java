/*
 * Exercises the request and reply plumbing of the app against the BackendServer that Robo.server()
 * returns. It covers the stats pings sent on start, the query signing that SignRequestInterceptor
 * adds, the H5 signed query, JSON parsing and the DeviceInfo string rules. The ping test reads the
 * server's recorded pings, decodes each with query and recomputes its MD5 sign with assertSigned.
 * The signing test captures the rewritten URL through sendSigned and recomputes its HMAC with
 * signedString and hmac. The stored token and the debuggable flag are shared app state, so the
 * steps that set them come after the checks that need them unset.
 */
package com.client.xrxs.com.xrxsapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.support.v4.util.ArrayMap;

import com.client.xrxs.com.xrxsapp.activity.WelcomeActivity;
import com.client.xrxs.com.xrxsapp.api.RetrofitFactory;
import com.client.xrxs.com.xrxsapp.app.XrxsApplicaiton;
import com.client.xrxs.com.xrxsapp.bean.ApiResult;
import com.client.xrxs.com.xrxsapp.bean.TabListModel;
import com.client.xrxs.com.xrxsapp.helper.UserPrefs;
import com.client.xrxs.com.xrxsapp.interceptor.SignRequestInterceptor;
import com.client.xrxs.com.xrxsapp.sdk.pingback.StatsSDK;
import com.client.xrxs.com.xrxsapp.util.DeviceInfo;
import com.client.xrxs.com.xrxsapp.util.JsonUtils;
import com.fasterxml.jackson.core.type.TypeReference;

import java.math.BigInteger;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import backend.BackendServer;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The infrastructure layer: signed Retrofit calls, the stats ping, reply handling and the rules under them. */
@RunWith(RobolectricTestRunner.class)
public class InfraTest {
    @BeforeClass
    public static void backend() {
        Robo.server();
    }

    @Test
    public void appStartPingsStatsHostWithSignedPing() throws Exception {
        BackendServer server = Robo.server();
        // The server and its ping list are shared by every test, so only pings recorded after this
        // count are examined.
        int before = server.pings().size();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Robo.next(welcome);

        List<String> urls = new ArrayList<>();
        // The condition is polled again and again, so urls is cleared on each pass and rebuilt
        // from the new pings; it holds once both login urls have arrived, in any order.
        Robo.waitUntil("the login pings: LoginActivity's own and BaseActivity's from assets/stats.json", () -> {
            urls.clear();
            for (String ping : server.pings().subList(before, server.pings().size())) {
                urls.add(query(ping).get("url"));
            }
            return urls.contains("hrapp.example.login") && urls.contains("hrapp.example.login_activity");
        });

        // The first new ping serves as the sample for the path, the sign and the source checks.
        String ping = server.pings().get(before);
        assertTrue(ping, ping.startsWith("/pv.png?"));
        assertSigned(query(ping));
        // The source is "android" here because the debuggable flag is only set further down.
        assertEquals("android", query(ping).get("source"));

        // A page name with a space, "&", "=", "+" and Chinese arrives whole and signed.
        String page = "hrapp.example.a b&c=d+张";
        StatsSDK.postActivity(page);
        Robo.waitUntil("the ping of " + page, () -> server.pings().stream().anyMatch(p -> page.equals(query(p).get("url"))));
        // The ping is found by its url rather than by position, since other pings may have been
        // recorded around it.
        assertSigned(server.pings().stream().map(InfraTest::query).filter(q -> page.equals(q.get("url"))).findFirst().get());

        // A debuggable (debug or test) build tags its pings as the test source.
        welcome.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        StatsSDK.postActivity("hrapp.example.debug");
        Robo.waitUntil("the debug build's ping", () -> server.pings().stream().map(InfraTest::query)
                .anyMatch(q -> "hrapp.example.debug".equals(q.get("url")) && "androidtest".equals(q.get("source"))));
    }

    /** Each ping is signed: md5 of the sorted k=v pairs joined by "&", then "&" and the app code. */
    private static void assertSigned(Map<String, String> ping) throws Exception {
        // The TreeMap orders the pairs by key, which is the order the sign is built in; sign is
        // removed so it is not part of its own input.
        Map<String, String> q = new TreeMap<>(ping);
        String sign = q.remove("sign");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : q.entrySet()) {
            // For pairs {a=1, b=2, sign=s} this builds "a=1&b=2", and the next line appends "&"
            // and the app code; values are the decoded ones from query.
            signed.append(signed.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        signed.append('&').append(DeviceInfo.getAppCode());
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8));
        // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and %032x puts back
        // leading zeros, so a digest starting with byte 0x0f still gives 32 lowercase hex digits.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    /** The ping's query pairs, decoded as the stats host reads them. */
    private static Map<String, String> query(String ping) {
        Map<String, String> q = new TreeMap<>();
        // Everything after the first "?" is split on "&", and each pair at its first "=", so a
        // decoded value may itself hold "="; every pair must contain an "=".
        for (String kv : ping.substring(ping.indexOf('?') + 1).split("&")) {
            int i = kv.indexOf('=');
            q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return q;
    }

    /** A request that cannot reach the server fails with its own cause through either interceptor. */
    @Test
    public void networkFailureReachesTheCallerAsItsOwnException() throws Exception {
        // Both clients are tried: true builds the signing client, false the other one.
        for (boolean signed : new boolean[]{true, false}) {
            try {
                // Nothing listens on loopback port 1, so the connect fails at once; the catch
                // accepts only ConnectException, so an interceptor that wrapped or replaced the
                // cause would fail the test.
                RetrofitFactory.buildHttpClient(signed).newCall(new Request.Builder().url("http://127.0.0.1:1/v1/x").build()).execute();
                fail("nothing listens on port 1");
            } catch (ConnectException expected) {
            }
        }
    }

    @Test
    public void signedQueryCarriesHmacOfDocumentedStringAndTokenWhenLoggedIn() throws Exception {
        // The client tag is both the suffix of the signed string and the HMAC key.
        String tag = DeviceInfo.getClientTag(XrxsApplicaiton.getAppContext());

        HttpUrl out = sendSigned("http://127.0.0.1/v1/x?id=5&name=" + URLEncoder.encode("张 三", "UTF-8"));
        // No token is stored yet, so the sorted names are exactly the two given plus the four the
        // interceptor adds.
        assertEquals(Arrays.asList("appKey", "id", "name", "nonce", "sign", "timestamp"), new ArrayList<>(new TreeSet<>(out.queryParameterNames())));
        // The encoded name decodes back to its original value, so the interceptor keeps the
        // existing parameters intact.
        assertEquals("张 三", out.queryParameter("name"));
        assertEquals("app_android", out.queryParameter("appKey"));
        assertEquals(hmac(signedString(out, tag), tag), out.queryParameter("sign"));

        // Once a token is stored the interceptor adds it; it also stays stored for the H5 query
        // below.
        UserPrefs.putPref("token", "tk1");
        out = sendSigned("http://127.0.0.1/v1/x");
        assertEquals("tk1", out.queryParameter("token"));
        // The expected string joins the path, each sorted key and its value, and the tag with no
        // separators; nonce comes out as 1 here.
        assertEquals("/v1/xappKeyapp_androidnonce1timestamp" + out.queryParameter("timestamp") + "tokentk1" + tag, signedString(out, tag));
        assertEquals(hmac(signedString(out, tag), tag), out.queryParameter("sign"));

        // The H5 pages' query: xrxs_mtk=<token>&timestamp=<ms>&sign=<HMAC of the first two under the sign key>.
        String h5 = DeviceInfo.buildSignedQuery();
        assertTrue(h5, h5.startsWith("xrxs_mtk=tk1&timestamp="));
        // Everything before "&sign=" is what gets signed: the token and timestamp pairs exactly as
        // they appear.
        String unsigned = h5.substring(0, h5.indexOf("&sign="));
        // This HMAC is keyed with the sign key, not the client tag, and it is URL-encoded because
        // Base64 can contain "+", "/" and "=".
        assertEquals(URLEncoder.encode(hmac(unsigned, DeviceInfo.getSignKey()), "UTF-8"), h5.substring(h5.indexOf("&sign=") + 6));
    }

    /** Path, then each key and value in sorted key order (sign left out), then the client tag. */
    private static String signedString(HttpUrl url, String tag) {
        // encodedPath keeps any percent escapes as sent, while queryParameter decodes, so the name
        // value enters the string as plain text.
        StringBuilder s = new StringBuilder(url.encodedPath());
        for (String name : new TreeSet<>(url.queryParameterNames())) {
            // Only sign is skipped because it is the output; token is included whenever it is
            // present.
            if (!name.equals("sign")) {
                s.append(name).append(url.queryParameter(name));
            }
        }
        return s.append(tag).toString();
    }

    private static String hmac(String value, String key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        // The key is the UTF-8 bytes of the string; the 20-byte SHA-1 MAC becomes 28 Base64
        // characters.
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(value.getBytes(StandardCharsets.UTF_8)));
    }

    /** Runs the request through SignRequestInterceptor and returns the URL it hands on. */
    private static HttpUrl sendSigned(String url) throws Exception {
        // A one-element array lets the lambda store the request while the local stays effectively
        // final.
        final Request[] seen = new Request[1];
        // Interceptors run in the order they are added, so this one sees the request after
        // SignRequestInterceptor has rewritten it. It answers with a canned 200 and a "{}" body
        // without calling proceed, so nothing goes on the network.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new SignRequestInterceptor()).addInterceptor(chain -> {
            seen[0] = chain.request();
            return new Response.Builder().request(seen[0]).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(null, "{}")).build();
        }).build();
        // Closing the response releases the canned body.
        client.newCall(new Request.Builder().url(url).build()).execute().close();
        return seen[0].url();
    }

    @Test
    public void jsonUtilsParsesRepliesIgnoringUnknownKeysAndConvertsLists() {
        // "extra" is not a field of ApiResult, yet parsing succeeds, which shows that unknown keys
        // are ignored.
        ApiResult r = JsonUtils.fromJsonWithType("{\"code\":0,\"message\":\"ok\",\"extra\":1,"
                + "\"data\":{\"list\":[{\"tabId\":\"1\",\"tabName\":\"全部\",\"unread\":3}]}}", new TypeReference<ApiResult>() {});
        assertEquals(0, (int) r.getCode());
        @SuppressWarnings("unchecked")
        List<TabListModel> tabs = JsonUtils.convertList((List<ArrayMap<String, Object>>) r.getData().get("list"), TabListModel.class);
        assertEquals("全部", tabs.get(0).getTabName());
        @SuppressWarnings("unchecked")
        List<TabListModel> same = JsonUtils.convertLinkedMapList((List) r.getData().get("list"), TabListModel.class);
        assertEquals("1", same.get(0).getTabId());

        // An empty body gives null, not an exception.
        assertNull(JsonUtils.fromJsonWithType("", new TypeReference<ApiResult>() {}));
        assertEquals("2", JsonUtils.fromJson("{\"tabId\":\"2\"}", TabListModel.class).getTabId());
        try {
            JsonUtils.fromJsonWithType("<html>", new TypeReference<ApiResult>() {});
            fail("a body that is not JSON must throw");
        } catch (RuntimeException e) {
            // The thrown message carries the body, here "<html>".
            assertTrue(e.getMessage(), e.getMessage().contains("<html>"));
        }
    }

    @Test
    public void deviceInfoRulesTheScreensUse() {
        // emptiness and matching (selected employees, labels)
        assertTrue(DeviceInfo.isEmptyOrNull("null"));
        // Two empty strings are not a match, because text is required.
        assertFalse(DeviceInfo.hasTextAndEquals("", ""));
        assertTrue(DeviceInfo.hasTextAndEquals("e1", "e1"));
        assertTrue(DeviceInfo.equalsNullSafe(null, null));
        // A null value matches a null element of the array.
        assertTrue(DeviceInfo.inArray(null, new String[]{"a", null}));
        assertFalse(DeviceInfo.inArray("b", new String[]{"a"}));
        // AddTag's cap: an emoji (two chars) counts once
        assertEquals(2, DeviceInfo.countInvalidXmlCharPairs("ab\uD83D\uDE00\uD83D\uDE00"));
        // the share's cover: the first http image, skipping relative ones; "" when none
        assertEquals("http://h/a.png", DeviceInfo.extractFirstImageUrl("<p>x</p><img src=\"/l.png\"><img src=\"http://h/a.png\">"));
        // Attributes before src and a self-closing tag still match; the first http or https src
        // wins over later ones.
        assertEquals("https://h/b.jpg", DeviceInfo.extractFirstImageUrl("<img class=\"c\" src=\"https://h/b.jpg\"/><img src=\"http://h/c.png\">"));
        assertEquals("", DeviceInfo.extractFirstImageUrl("<p>no image</p>"));
        // a src not in double quotes, or only a srcset, is passed over
        assertEquals("http://h/c.png", DeviceInfo.extractFirstImageUrl("<img src='http://h/a.png'><img srcset=\"http://h/b.png 2x\"><img src=\"http://h/c.png\">"));
    }
}
