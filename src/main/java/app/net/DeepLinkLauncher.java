package app.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;
import java.util.Locale;

import app.core.ErrorLogger;

import com.bridevan.score.MainActivity;
import com.bridevan.score.ai.AIChatViewActivity;
import com.bridevan.score.bet.QuickBetActivity;
import com.bridevan.score.league.LeagueDetailActivity;
import com.bridevan.score.match.MatchDetailActivity;
import com.bridevan.score.search.SearchActivity;
import com.bridevan.score.team.TeamDetailActivity;
import com.bridevan.score.web.YSWebviewActivity;

/**
 * Opens a link from the server (chat cards, the daily summary, web pages, the gift mall).
 * http(s) links open in YSWebviewActivity. An app-scheme link, {@code <scheme>://<screen>?<extras>},
 * opens the screen its host names, with the query parameters as the extras that screen reads:
 * <ul>
 * <li>{@code chat}: AIChatViewActivity (id, title, relationType, relationId, sendMessage)</li>
 * <li>{@code match}: MatchDetailActivity (id)</li>
 * <li>{@code league}: LeagueDetailActivity (id, position as a number)</li>
 * <li>{@code team}: TeamDetailActivity (id, url)</li>
 * <li>{@code bet}: QuickBetActivity (id, marketKey, gameType, name)</li>
 * <li>{@code web}: YSWebviewActivity (url)</li>
 * <li>{@code search}: SearchActivity</li>
 * <li>{@code main}: back to MainActivity</li>
 * </ul>
 * A missing id is taken from the last path segment ({@code <scheme>://match/123}). Any other link
 * is ignored.
 */
public class DeepLinkLauncher {

    public static void openLink(Context context, String link) {
        if (context == null || TextUtils.isEmpty(link)) {
            return;
        }
        try {
            // Trimmed so that surrounding spaces do not hide the scheme.
            Uri uri = Uri.parse(link.trim());
            String scheme = uri.getScheme();
            if (TextUtils.isEmpty(scheme)) {
                return;
            }
            scheme = scheme.toLowerCase(Locale.ROOT);
            Intent intent;
            if (scheme.equals("http") || scheme.equals("https")) {
                intent = new Intent(context, YSWebviewActivity.class);
                intent.putExtra("url", link.trim());
            } else {
                intent = screenIntent(context, uri);
            }
            if (intent == null) {
                ErrorLogger.log("Unhandled link: " + link);
                return;
            }
            // Callers may pass the application context.
            if (!(context instanceof Activity)) {
                // Without this flag, starting an activity from a non-activity context throws.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Any failure here, including a missing activity, is logged, and no exception reaches
            // the caller.
            context.startActivity(intent);
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    private static Intent screenIntent(Context context, Uri uri) {
        String host = uri.getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        Intent intent;
        // Lowercased, so "MATCH" and "match" open the same screen.
        switch (host.toLowerCase(Locale.ROOT)) {
            case "chat":
                intent = new Intent(context, AIChatViewActivity.class);
                putId(intent, uri);
                putStrings(intent, uri, "title", "relationType", "relationId", "sendMessage");
                break;
            case "match":
                intent = new Intent(context, MatchDetailActivity.class);
                putId(intent, uri);
                break;
            case "league":
                intent = new Intent(context, LeagueDetailActivity.class);
                putId(intent, uri);
                String position = uri.getQueryParameter("position");
                if (!TextUtils.isEmpty(position)) {
                    try {
                        // A position that is not a number is logged, and the screen opens without
                        // it.
                        intent.putExtra("position", Integer.parseInt(position));
                    } catch (NumberFormatException e) {
                        ErrorLogger.logException(e);
                    }
                }
                break;
            case "team":
                intent = new Intent(context, TeamDetailActivity.class);
                putId(intent, uri);
                putStrings(intent, uri, "url");
                break;
            case "bet":
                intent = new Intent(context, QuickBetActivity.class);
                putId(intent, uri);
                putStrings(intent, uri, "marketKey", "gameType", "name");
                break;
            case "web":
                String url = uri.getQueryParameter("url");
                if (TextUtils.isEmpty(url)) {
                    // A web link without a url is returned as null and logged as unhandled.
                    return null;
                }
                intent = new Intent(context, YSWebviewActivity.class);
                intent.putExtra("url", url);
                break;
            case "search":
                intent = new Intent(context, SearchActivity.class);
                break;
            case "main":
                intent = new Intent(context, MainActivity.class);
                // Returns to the MainActivity already in the task and closes the screens above it,
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                break;
            default:
                return null;
        }
        return intent;
    }

    private static void putId(Intent intent, Uri uri) {
        // A query id wins over the path. The path is used only when the id is missing or empty.
        String id = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(id)) {
            List<String> segments = uri.getPathSegments();
            if (!segments.isEmpty()) {
                id = segments.get(segments.size() - 1);
            }
        }
        // When there is no id at all, the extra is left out rather than put as empty.
        if (!TextUtils.isEmpty(id)) {
            intent.putExtra("id", id);
        }
    }

    private static void putStrings(Intent intent, Uri uri, String... names) {
        for (String name : names) {
            String value = uri.getQueryParameter(name);
            // A parameter that is absent is left out. An empty value is still put.
            if (value != null) {
                intent.putExtra(name, value);
            }
        }
    }
}
