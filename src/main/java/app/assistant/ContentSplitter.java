package app.assistant;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.core.ErrorLogger;

public class ContentSplitter {
    public static volatile ContentSplitter instance;

    public static ContentSplitter getInstance() {
        if (instance == null) {
            synchronized (ContentSplitter.class) {
                if (instance == null) {
                    instance = new ContentSplitter();
                }
            }
        }
        return instance;
    }

    /**
     * Splits the content into plain-text pieces and tagged blocks
     * ({@code *#text-start#*...*#text-end#*} and the img, audio and card forms).
     */
    public ArrayList splitContent(String content) {
        ArrayList res = new ArrayList();
        try {
            // Matches any *#x-y#* marker with up to 8 characters on each side; markers outside the
            // four known kinds are skipped below.
            Pattern pattern = Pattern.compile("\\*#.{0,8}-.{0,8}#\\*");
            Matcher matcher = pattern.matcher(content);

            int startIndex = 0;
            int endIndex = 0;
            while (matcher.find()) {
                String group = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                if (group.endsWith("-start#*")) {
                    if (group.equals("*#text-start#*") || group.equals("*#img-start#*") || group.equals("*#audio-start#*") || group.equals("*#card-start#*")) {
                        if (endIndex < start) {
                            String no_match_text = content.substring(endIndex, start);
                            res.add(no_match_text);
                        }
                        startIndex = start;
                        // The text before the block is taken, so the tail never repeats it.
                        endIndex = start;
                    }
                } else if (group.endsWith("-end#*")) {
                    // Only an end that closes an open block takes a piece; an end without its start
                    // stays in the text.
                    if (startIndex == endIndex && (group.equals("*#text-end#*") || group.equals("*#img-end#*") || group.equals("*#audio-end#*") || group.equals("*#card-end#*"))) {
                        endIndex = end;
                        // Each block keeps its own tags, e.g. "a*#img-start#*u*#img-end#*b" gives
                        // "a", "*#img-start#*u*#img-end#*" and "b".
                        String piece = content.substring(startIndex, end);
                        res.add(piece);
                    }
                }
            }
            String lastSubString = content.substring(endIndex);
            if (!TextUtils.isEmpty(lastSubString)) {
                res.add(lastSubString);
            }
        } catch (Exception ex) {
            // Any exception, such as one from null content, is logged and the pieces gathered so
            // far are returned.
            ErrorLogger.logException(ex);
        }
        return res;
    }
}
