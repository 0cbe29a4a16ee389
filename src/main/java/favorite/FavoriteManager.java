/*
 * Sends favorite add and remove requests for one item at a time to the user favorites endpoint on
 * the shared network executor, then hands the raw reply to the caller's callback on the main
 * thread. Each of the four public methods builds the same JSON body, an itemType plus a
 * one-element itemIds array, and sends it with a POST or a DELETE. For event items,
 * reminderChanged reports a successful change before the reply is queued. The main-looper handler
 * takes message 1 carrying a FavoriteResult, and handleResult turns the reply into a code and
 * message for the callback.
 */
package favorite;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import com.bridevan.score.common.event.ReminderChanged;

import app.core.AppExecutors;
import app.reminder.ReminderReceiver;
import app.base.AppInfo;
import app.net.ApiClient;
import cn.quademex.base.BaseApplication;

public class FavoriteManager {

    /**
     * Declared volatile so that the double-checked creation in getInstance publishes a fully built
     * instance to other threads.
     */
    private static volatile FavoriteManager instance = null;

    /**
     * Bound to the main looper, so callbacks run on the UI thread no matter which executor thread
     * sent the message; only what 1 with a non-null obj is acted on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message message){
            super.handleMessage(message);
            if(message.what == 1){
                if(message.obj!=null){
                    handleResult((FavoriteResult) message.obj);
                }
            }
        }
    };

    /**
     * The unlocked test skips the monitor once the instance exists, and the second test inside the
     * lock keeps two threads that both saw null from creating two managers.
     */
    public static FavoriteManager getInstance(){
        if(instance == null){
            synchronized (FavoriteManager.class){
                if(instance==null){
                    instance = new FavoriteManager();
                }
            }
        }
        return instance;
    }
    
    /**
     * Sends a body such as {"itemType":"team","itemIds":["42"]}. If an exception escapes the try
     * block it is only printed, and the callback is never called.
     */
    public void addFavorite(String itemType, String itemId, FavoriteCallback callback){
        AppExecutors.getInstance().networkExecutor.execute(()->{
            try{
                JSONObject body = new JSONObject();
                body.put("itemType", itemType);
                JSONArray items = new JSONArray();
                items.put(itemId);
                body.put("itemIds", items);
                String res = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/user/favorites", null, body.toString());
                // Any ReminderChanged event is posted from this executor thread before the
                // callback message is even queued.
                reminderChanged(body, res, true);

                Message message = new Message();
                message.what = 1;
                message.obj = new FavoriteResult(callback, res);
                handler.sendMessage(message);
                
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Same as addFavorite with itemType fixed to "event", so reminderChanged always examines the
     * reply.
     */
    public void addEventFavorite(String eventId, FavoriteCallback callback){
        AppExecutors.getInstance().networkExecutor.execute(()->{
            try{
                JSONObject body = new JSONObject();
                body.put("itemType", "event");
                JSONArray items = new JSONArray();
                items.put(eventId);
                body.put("itemIds", items);
                String res = ApiClient.getInstance().post(AppInfo.baseUrl + "/api/user/favorites", null, body.toString());
                reminderChanged(body, res, true);

                Message message = new Message();
                message.what = 1;
                message.obj = new FavoriteResult(callback, res);
                handler.sendMessage(message);

            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Mirrors addFavorite but sends the same body as an HTTP DELETE and tells reminderChanged the
     * item was unfollowed.
     */
    public void removeFavorite(String itemType, String itemId, FavoriteCallback callback){
        AppExecutors.getInstance().networkExecutor.execute(()->{
            try{
                JSONObject body = new JSONObject();
                body.put("itemType", itemType);
                JSONArray items = new JSONArray();
                items.put(itemId);
                body.put("itemIds", items);
                String res = ApiClient.getInstance().delete(AppInfo.baseUrl + "/api/user/favorites", null, body.toString());
                reminderChanged(body, res, false);
                Message message = new Message();
                message.what = 1;
                message.obj = new FavoriteResult(callback, res);
                handler.sendMessage(message);

            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    public void removeEventFavorite(String eventId, FavoriteCallback callback){
        AppExecutors.getInstance().networkExecutor.execute(()->{
            try{
                JSONObject body = new JSONObject();
                body.put("itemType", "event");
                JSONArray items = new JSONArray();
                items.put(eventId);
                body.put("itemIds", items);
                String res = ApiClient.getInstance().delete(AppInfo.baseUrl + "/api/user/favorites", null, body.toString());
                reminderChanged(body, res, false);

                Message message = new Message();
                message.what = 1;
                message.obj = new FavoriteResult(callback, res);
                handler.sendMessage(message);

            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }


    /**
     * A followed match is a reminder, so a match follow or unfollow that went through is told to
     * the reminder list, and an unfollowed match loses its alarm.
     */
    private void reminderChanged(JSONObject body, String res, boolean followed) {
        try {
            // Acts only when all three hold: an event item, a non-empty reply, and a reply code of
            // 0. A reply that is not JSON throws here and is swallowed, so nothing is posted.
            if ("event".equals(body.optString("itemType")) && !TextUtils.isEmpty(res)
                    && new JSONObject(res).optInt("code", -1) == 0) {
                // This is the single id that was sent. A non-numeric id makes parseInt throw,
                // which skips both the cancel and the event post.
                String id = body.getJSONArray("itemIds").getString(0);
                if (!followed)
                    ReminderReceiver.cancel(BaseApplication.instance, Integer.parseInt(id));
                EventBus.getDefault().post(new ReminderChanged(id, followed));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Falls back to code -1 and "error" when the reply is null or empty, and a reply that fails to
     * parse also keeps those values. A JSON reply without "message" gives an empty string instead.
     * Because of the finally block the callback fires once in each of these cases, unless the
     * result or its callback is null.
     */
    private void handleResult(FavoriteResult result){
        if(result==null || result.callback==null)return;
        int code = -1;
        String message = "error";
        try{
            if(!TextUtils.isEmpty(result.response)){
                JSONObject res = new JSONObject(result.response);
                code = res.optInt("code", -1);
                message = res.optString("message", "");
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            result.callback.onResult(code, message);
        }
    }

    public interface FavoriteCallback{
        public void onResult(int code, String message);
    }

    /**
     * Carries the callback and the raw reply from the executor thread to the main-looper handler
     * as msg.obj.
     */
    public static class FavoriteResult{
        public FavoriteCallback callback;
        public String response;
        public FavoriteResult(FavoriteCallback listener, String res){
            this.callback = listener;
            this.response = res;
        }
    }
}
