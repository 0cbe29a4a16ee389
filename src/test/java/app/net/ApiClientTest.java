/*
 * Drives ApiClient's get, post, postForToken, delete, postAsync and uploadFile against two
 * servers. The StandInServer gives login and session answers. A Recorder logs each request it
 * receives as one line in seen and replies with its answer. Each logged line holds the method, the
 * path with query, the cookie, app and content-type headers and the body, so requests are checked
 * as whole lines. AppInfo.baseUrl and AppInfo.cookie are static fields the tests assign, so a
 * value carries over to every later call until it is reassigned.
 */
package app.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bridevan.score.StandIn;
import com.bridevan.score.Recorder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.base.AppInfo;
import app.net2.RequestParams;
import app.net2.ResponseCallback;
import stubs.server.StandInServer;

/** ApiClient over HttpClient: what goes out, what comes back, against the stand-in server and a recorder. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private StandInServer server;
    private Recorder recorder;
    private List<String> seen;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        recorder = new Recorder();
        // The same list the recorder writes to, so requests appear here in the order they were
        // received.
        seen = recorder.seen;
    }

    @After
    public void tearDown() {
        server.stop();
        recorder.server.stop(0);
    }

    private String recorderUrl() {
        return recorder.url();
    }

    @Test
    public void appHeadersAndCookieGoToTheAppServerOnly() {
        AppInfo.cookie = "session=abc";
        AppInfo.baseUrl = recorderUrl();
        RequestParams params = new RequestParams();
        params.put("date", "20261212");
        params.put("q", "a b&c");
        // Params are form-encoded into the query: the space becomes + and & becomes %26 in the
        // recorded line.
        assertEquals("{\"code\":0}", ApiClient.getInstance().get(AppInfo.baseUrl + "/api/event", params));
        // After baseUrl moves away, the recorder's host no longer counts as the app server, so the
        // next request carries neither the cookie nor the app header.
        AppInfo.baseUrl = server.baseUrl();
        ApiClient.getInstance().get(recorderUrl() + "/elsewhere", null);
        assertEquals("GET /api/event?date=20261212&q=a+b%26c cookie=session=abc app=scoreline type=null body=", seen.get(0));
        assertEquals("GET /elsewhere cookie=null app=null type=null body=", seen.get(1));
    }

    @Test
    public void loginCookieReachesTheTokenCallbackAndOpensTheSession() throws Exception {
        String[] token = new String[1];
        String json = "{\"email\":\"ann@example.com\",\"password\":\"x1\"}";
        // The token is read right after the call, so the callback runs before postForToken
        // returns. It receives the session cookie from the register answer.
        ApiClient.getInstance().postForToken(AppInfo.baseUrl + "/api/user/register", null, json, t -> token[0] = t);
        assertTrue(token[0].startsWith("session="));
        token[0] = null;
        // post also passes the login cookie to its callback. Storing it in AppInfo.cookie opens
        // the session for the info request.
        ApiClient.getInstance().post(AppInfo.baseUrl + "/api/user/login", null, json, t -> token[0] = t);
        AppInfo.cookie = token[0];
        JSONObject info = new JSONObject(ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/info", null));
        assertEquals("ann", info.getJSONObject("data").getString("userName"));
        // With the cookie emptied, the server answers the same request with code 401 in the JSON
        // body.
        AppInfo.cookie = "";
        assertEquals(401, new JSONObject(ApiClient.getInstance().get(AppInfo.baseUrl + "/api/user/info", null)).getInt("code"));
    }

    @Test
    public void deleteAndPostSendTheirJsonBody() {
        AppInfo.baseUrl = recorderUrl();
        ApiClient.getInstance().delete(AppInfo.baseUrl + "/api/user/favorites", null, "{\"id\":\"1\"}");
        // The second argument becomes the query string. A null body still goes out with the JSON
        // content type and an empty body.
        ApiClient.getInstance().post(AppInfo.baseUrl + "/api/check_in", "a=1", null);
        assertEquals("DELETE /api/user/favorites cookie=null app=scoreline type=application/json; charset=utf-8 body={\"id\":\"1\"}", seen.get(0));
        assertEquals("POST /api/check_in?a=1 cookie=null app=scoreline type=application/json; charset=utf-8 body=", seen.get(1));
    }

    @Test
    public void postAsyncStreamsTheAnswerInPackets() {
        StringBuilder big = new StringBuilder();
        // 600 numbered tokens make an answer of about 5 KB, enough to arrive in more than one data
        // packet.
        for (int i = 0; i < 600; i++) big.append("token").append(i).append(' ');
        recorder.answer = big.toString();
        List<String> events = new ArrayList<>();
        StringBuilder data = new StringBuilder();
        ApiClient.getInstance().postAsync(recorderUrl() + "/api/assistant/chat", null, "{\"message\":\"hi\"}", new ResponseCallback() {
            public void onHeaders(String chatId, String sendUserId) { events.add("headers " + chatId + " " + sendUserId); }
            public void onData(String packet) { events.add("data"); data.append(packet); }
            public void onFinished(boolean hasData) { events.add("finished " + hasData); }
        });
        // Checked right after postAsync returns, so every callback has run by then. The order is
        // headers with the recorder's chat and user ids first, then data packets, then finished.
        assertEquals("headers 42 7", events.get(0));
        assertTrue(events.size() > 3);
        assertEquals("finished true", events.get(events.size() - 1));
        // Joined packets must give back the answer exactly, with no text lost or reordered.
        assertEquals(recorder.answer, data.toString());
        assertTrue(seen.get(0).endsWith("body={\"message\":\"hi\"}"));
    }

    @Test
    public void uploadSendsAMultipartFileAndAFailureGivesNull() throws Exception {
        AppInfo.baseUrl = recorderUrl();
        File file = File.createTempFile("icon", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The file goes out as a multipart part named file under its own file name, and uploadFile
        // returns the answer body.
        assertEquals("{\"code\":0}", ApiClient.getInstance().uploadFile(AppInfo.baseUrl + "/api/upload", null, file.getPath()));
        assertTrue(seen.get(0).startsWith("POST /api/upload cookie=null app=scoreline type=multipart/form-data; boundary="));
        assertTrue(seen.get(0).contains("name=\"file\"; filename=\"" + file.getName() + "\""));
        // With the recorder stopped, get and post give null instead of throwing.
        recorder.server.stop(0);
        assertNull(ApiClient.getInstance().get(AppInfo.baseUrl + "/api/event", null));
        assertNull(ApiClient.getInstance().post(AppInfo.baseUrl + "/api/check_in", null, "{}"));
    }
}
