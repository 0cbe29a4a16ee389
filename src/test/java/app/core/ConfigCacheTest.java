/*
 * Checks the cache windows of ConfigManager and OperatorManager. The test server from
 * StandIn.start() answers the first fetch, and then AppInfo.baseUrl is pointed at a Recorder,
 * which counts each request in seen and replies with answer. A fetch inside the window must send
 * no request and leave the old values in place. Once the saved fetch time is moved back past the
 * window, exactly one request must go out.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.bridevan.score.Recorder;
import com.bridevan.score.StandIn;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import app.base.AppInfo;
import stubs.server.StandInServer;

/** The cache rules of ConfigManager (3 hours) and OperatorManager (20 minutes). */
@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {
    private StandInServer server;
    private Recorder recorder;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        recorder = new Recorder();
    }

    @After
    public void tearDown() {
        server.stop();
        // Stops the Recorder's own server with no delay, alongside the test server.
        recorder.server.stop(0);
    }

    @Test
    public void configIsFetchedThenServedFromItsCacheForThreeHours() throws Exception {
        ConfigManager config = ConfigManager.getInstance(RuntimeEnvironment.getApplication());
        config.refreshConfig();
        StandIn.idle();
        assertEquals("127.0.0.1", AppConfig.cookieDomains.getString(0));

        AppInfo.baseUrl = recorder.url();
        recorder.answer = "{\"code\":0,\"data\":{\"cookie_domains\":[\"new.example\"]}}";
        config.refreshConfig();
        StandIn.idle();
        assertEquals(0, recorder.seen.size());
        assertEquals("127.0.0.1", AppConfig.cookieDomains.getString(0));

        PreferenceStore prefs = PreferenceStore.getInstance(RuntimeEnvironment.getApplication());
        // A fetch time exactly three hours ago already counts as expired.
        prefs.setAppConfigTime(System.currentTimeMillis() - 3 * 60 * 60 * 1000);
        config.refreshConfig();
        StandIn.idle();
        assertEquals(1, recorder.seen.size());
        assertEquals("new.example", AppConfig.cookieDomains.getString(0));

        // an answer without a data object is not stored
        recorder.answer = "{\"code\":500}";
        // A time of zero forces a fetch. The config saved in preferences must still hold
        // new.example, so a reply with code 500 and no data object leaves it untouched.
        prefs.setAppConfigTime(0L);
        config.refreshConfig();
        StandIn.idle();
        assertEquals("new.example", new JSONObject(prefs.getAppConfig()).getJSONObject("data").getJSONArray("cookie_domains").get(0));
    }

    @Test
    public void operatorIsCachedForTwentyMinutes() throws Exception {
        List<JSONObject> loaded = new ArrayList<>();
        OperatorManager operator = OperatorManager.getInstance();
        // loaded::add collects every value the callback is given, so the size of loaded counts the
        // callbacks.
        operator.loadOperator(loaded::add);
        StandIn.idle();
        assertEquals("Gift Mall", loaded.get(0).getJSONObject("gift_mall").getString("title"));

        AppInfo.baseUrl = recorder.url();
        recorder.answer = "{\"code\":0}";
        operator.loadOperator(loaded::add);
        StandIn.idle();
        // The second load is answered from the cache: the callback runs again and the Recorder
        // sees no request.
        assertEquals(2, loaded.size());
        assertEquals(0, recorder.seen.size());

        // Moving lastFetchTime back by 20 minutes makes the cached operator stale.
        operator.lastFetchTime -= 20 * 60 * 1000;
        operator.loadOperator(loaded::add);
        StandIn.idle();
        assertEquals(1, recorder.seen.size());
        assertEquals(4, loaded.size());
        // The Recorder's reply has no data, and the callback receives null as the fourth entry.
        assertNull(loaded.get(3));
    }
}
