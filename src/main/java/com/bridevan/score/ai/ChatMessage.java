/*
 * Holds one chat message and fills it from streamed chunks wrapped in markers such as
 * *#img-start#* and *#card-start#*. parseChunk picks a message kind from a chunk's start and end
 * markers and strips those markers. It then hands the *#cfg-start#*…*#cfg-end#* blocks of JSON to
 * parseImage, parseAudio, addAudioUrl or parseConfig, which fill the matching nested object or URL
 * list. The text buffer keeps growing across calls. The type field is overwritten by every chunk,
 * and for a card it is refined to a code from 41 to 45. Parse failures are logged through
 * ErrorLogger instead of being thrown.
 */
package com.bridevan.score.ai;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import app.base.AppInfo;
import app.core.ErrorLogger;

public class ChatMessage {
    /**
     * Set to 1, 2, 3, 4 or 7 by parseChunk, and replaced by 41 to 45 when parseConfig recognises a
     * card.
     */
    public int type;
    public String avatarUrl;
    public long msgId = 0;
    /**
     * Grows across parseChunk calls and nothing here clears it, so each text or prompt chunk is
     * appended after the one before.
     */
    public StringBuffer text = new StringBuffer();
    public boolean fromUser = false;
    public boolean showRetry = false;
    /**
     * Stamped once when the object is built, not when chunks arrive.
     */
    public long createdAt = System.currentTimeMillis();
    public ImageInfo image = null;
    /**
     * Raw list of URL strings that stays null until parseAudio or addAudioUrl finds a non-empty
     * URL, so readers must check for null.
     */
    public ArrayList audioUrls = null;
    public MatchSchedule matchSchedule = null;
    public TeamComparison teamComparison = null;
    public MatchScore matchScore = null;
    public NewsBlock news = null;
    public JSONArray buttons = null;

    // Nested types
    public static class ImageInfo {
        public String url;
        public int width;
        public int height;
    }
    public static class MatchSchedule {
        public String title = "";
        public String description = "";
        public JSONArray events = null;
    }
    public static class TeamComparison {
        public String title = "";
        public String description = "";
        public String team1Name = "";
        public String team2Name = "";
        public String team1Logo = "";
        public String team2Logo = "";
        public JSONArray rows = null;
    }
    public static class MatchScore {
        public String id = "";
        public String homeTeamName = "";
        public String awayTeamName = "";
        public String homeTeamLogo = "";
        public String awayTeamLogo = "";
        public int homeTeamScore = 0;
        public int awayTeamScore = 0;
        public String displayState = "";
        public String latestGoalOrEndTime = "";
        /**
         * 1 for home, 2 for away, 0 when the feed names neither; set in parseConfig.
         */
        public int latestGoalTeam = 0;
        public String state = "";
    }
    public static class NewsBlock {
        public String title = "";
        public JSONArray horizontalList = null;
        public JSONArray verticalList = null;
    }

    public ChatMessage(int type) {
        this.type = type;
    }
    public ChatMessage(int type, String avatarUrl) {
        this.type = type;
        this.avatarUrl = avatarUrl;
    }

    // type: 1-text, 2-image, 3-audio, 4-card, 7-prompt
    public boolean parseChunk(String chunk) {
        boolean handled = false;

        try {
            int offset = 0;
            int tailOffset = 0;
            // A kind is chosen only when its start marker is at the front and its end marker is at
            // the back. The prompt markers are tested first. A chunk with only one of the two
            // markers falls through to plain text (type 1), and its markers stay in the text.
            if ( chunk.startsWith("*#prompt-start#*") && chunk.endsWith("*#prompt-end#*") ) {
                type = 7;
            } else if ( chunk.startsWith("*#img-start#*") && chunk.endsWith("*#img-end#*") ) {
                type = 2;
            } else if ( chunk.startsWith("*#audio-start#*") && chunk.endsWith("*#audio-end#*") ) {
                type = 3;
            } else if ( chunk.startsWith("*#card-start#*") && chunk.endsWith("*#card-end#*") ) {
                type = 4;
            } else {
                type = 1;
            }

            // once the chunk kind is known, a failure while reading its content still counts as handled
            handled = true;

            // The offsets are marker lengths: *#prompt-start#* has 16 characters and
            // *#prompt-end#* has 14, while *#text-start#* has 14 and *#text-end#* has 12. A text
            // chunk without text markers keeps both offsets at 0 and is used whole.
            if ( type == 7 ) {
                offset = 16;
                tailOffset = 14;
            } else if ( chunk.startsWith("*#text-start#*") && chunk.endsWith("*#text-end#*") ) {
                offset = 14;
                tailOffset = 12;
            }

            if (type == 1 || type == 7 ) {
                String plain = chunk.substring(offset, chunk.length() - tailOffset);

                // The cfg blocks are cut from the displayed text, but they are then searched in
                // the uncut plain string, so their JSON still reaches parseAudio. Without DOTALL,
                // . does not match a newline, so a block whose JSON spans lines is neither removed
                // nor parsed.
                String cleaned = plain.replaceAll("\\*#cfg-start#\\*\\s*.*?\\s*\\*#cfg-end#\\*", "");
                text.append(cleaned);

                String regex = "\\*#cfg-start#\\*\\s*.*?\\s*\\*#cfg-end#\\*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(plain);
                while (matcher.find()) {
                    String res = matcher.group();
                    // 13 and 11 are the lengths of *#cfg-start#* and *#cfg-end#*; any whitespace
                    // matched by \s* stays inside param.
                    String param = res.substring(13, res.length() - 11);
                    parseAudio(param);
                }
            } else if ( type == 2 ) {
                String regex = "\\*#cfg-start#\\*\\s*.*?\\s*\\*#cfg-end#\\*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(chunk);
                // An image chunk reads only its first cfg block; any later block is ignored.
                if ( matcher.find() ) {
                    String res = matcher.group();
                    String param = res.substring(13, res.length() - 11);
                    parseImage(param);
                }
            } else if ( type == 3) {
                String regex = "\\*#cfg-start#\\*\\s*.*?\\s*\\*#cfg-end#\\*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(chunk);
                // Every cfg block in an audio chunk adds its URL, in the order the blocks appear.
                while (matcher.find()) {
                    String res = matcher.group();
                    String param = res.substring(13, res.length() - 11);
                    addAudioUrl(param);
                }
            } else if ( type == 4 ) {
                // A card reports success only through parseConfig, so a card with no cfg block, or
                // one parseConfig cannot use, returns false.
                handled = false;
                String regex = "\\*#cfg-start#\\*\\s*.*?\\s*\\*#cfg-end#\\*";
                Pattern pattern = Pattern.compile(regex);
                Matcher matcher = pattern.matcher(chunk);
                if ( matcher.find() ) {
                    String res = matcher.group();
                    String param = res.substring(13, res.length() - 11);
                    return parseConfig(param);
                }
            }
        } catch (Exception e) {
            // The exception is logged, not rethrown, and the caller gets handled, which by this
            // point is true for every kind except cards.
            ErrorLogger.logException(e);
        }

        return handled;
    }

    /**
     * Needs a JSON object with a string "type" and an object "config". When config is missing, or
     * type is none of the five names below, it returns false and leaves the type field as it was.
     * Each recognised card sets the type field before it reads any fields, so an exception
     * part-way through keeps the new type and still returns false.
     */
    public boolean parseConfig(String param) {
        try {
            JSONObject jo = new JSONObject(param);
            String type_str = jo.optString("type", "");
            JSONObject config = jo.optJSONObject("config");
            if ( null != config ) {
                if ( type_str.equals("match_schedule") ) {
                    type = 41;
                    matchSchedule = new MatchSchedule();
                    matchSchedule.title = config.optString("title", "");
                    matchSchedule.description = config.optString("desc", "");
                    matchSchedule.events = config.optJSONArray("events");
                    return true;
                } else if (type_str.equals("team_comparison")) {
                    type = 42;
                    teamComparison = new TeamComparison();
                    teamComparison.title = config.optString("teamComparisonTitle", "");
                    teamComparison.description = config.optString("teamComparisonDesc", "");

                    JSONArray teamComparisonArray = config.optJSONArray("teamComparison");
                    // Only the first teamComparison entry is read, and its scores must hold at
                    // least two teams. Otherwise rows stays null, and the names and logos keep
                    // their empty defaults.
                    if ( null != teamComparisonArray && teamComparisonArray.length() > 0 ) {
                        JSONObject teamComparisonObj = teamComparisonArray.optJSONObject(0);
                        JSONArray scoreArray = teamComparisonObj.optJSONArray("scores");
                        if ( null != scoreArray && scoreArray.length() > 1 ) {
                            JSONArray headArray = teamComparisonObj.optJSONArray("heads");
                            JSONObject team1Obj = scoreArray.optJSONObject(0);
                            JSONObject team2Obj = scoreArray.optJSONObject(1);
                            teamComparison.team1Name = team1Obj.optString("teamName", "");
                            teamComparison.team1Logo = team1Obj.optString("teamLogo", "");
                            teamComparison.team2Name = team2Obj.optString("teamName", "");
                            teamComparison.team2Logo = team2Obj.optString("teamLogo", "");

                            JSONArray score1Array = team1Obj.optJSONArray("score");
                            JSONArray score2Array = team2Obj.optJSONArray("score");
                            int headCount = null != headArray ? headArray.length() : 0;
                            int score1Count = null != score1Array ? score1Array.length() : 0;
                            int score2Count = null != score2Array ? score2Array.length() : 0;
                            // Rows are cut to the shortest of the three arrays. For example, 3
                            // heads, 4 team-1 scores and 2 team-2 scores give 2 rows, and each row
                            // takes index i from all three arrays.
                            int count = Math.min(headCount, Math.min(score1Count, score2Count));
                            teamComparison.rows = new JSONArray();
                            for ( int i = 0; i < count; i++ ) {
                                JSONObject rowObj = new JSONObject();
                                rowObj.put("head", headArray.optString(i));
                                rowObj.put("team1Score", score1Array.optString(i));
                                rowObj.put("team2Score", score2Array.optString(i));
                                teamComparison.rows.put(rowObj);
                            }
                        }
                    }
                    return true;
                } else if (type_str.equals("match_score")) {
                    type = 43;
                    matchScore = new MatchScore();
                    matchScore.id = config.optString("id", "");
                    matchScore.homeTeamName = config.optString("homeTeamName", "");
                    matchScore.awayTeamName = config.optString("awayTeamName", "");
                    matchScore.homeTeamLogo = config.optString("homeTeamLogo", "");
                    matchScore.awayTeamLogo = config.optString("awayTeamLogo", "");

                    // optInt gives 0 when the key is absent or cannot be read as a number.
                    matchScore.homeTeamScore = config.optInt("homeTeamScore", 0);
                    matchScore.awayTeamScore = config.optInt("awayTeamScore", 0);

                    matchScore.displayState = config.optString("displayState", "");
                    matchScore.latestGoalOrEndTime = config.optString("latestGoalOrEndTime", "");

                    matchScore.state = config.optString("state", "");

                    String latestGoalTeam = config.optString("latestGoalTeam", "");
                    // Any value other than exactly "home" or "away", a missing key included, maps
                    // to 0.
                    if ( latestGoalTeam.equals("away") ) {
                        matchScore.latestGoalTeam = 2;
                    } else if ( latestGoalTeam.equals("home") ) {
                        matchScore.latestGoalTeam = 1;
                    } else {
                        matchScore.latestGoalTeam = 0;
                    }

                    return true;
                } else if (type_str.equals("news")) {
                    type = 44;
                    news = new NewsBlock();
                    news.title = config.optString("title", "");
                    news.horizontalList = config.optJSONArray("news_horizontal_list");
                    news.verticalList = config.optJSONArray("news_vertical_list");
                    return true;
                } else if (type_str.equals("text_with_buttons")) {
                    type = 45;
                    String buttonsText = config.optString("text","");
                    // The card text is appended, not assigned, so it follows any text already in
                    // the buffer.
                    text.append(buttonsText);
                    buttons = config.optJSONArray("buttons");
                    return true;
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }

        return false;
    }

    /**
     * The image is kept only if the JSON has a url. A missing width or height reads as 0, and a
     * 0x0 image stays unscaled because 0 never exceeds side.
     */
    public void parseImage(String param) {
        try {
            JSONObject jo = new JSONObject(param);
            if ( jo.has("url") ) {
                image = new ImageInfo();
                image.url = jo.getString("url");
                int w = jo.optInt("width", 0);
                int h = jo.optInt("height", 0);
                // Integer arithmetic, so a screenWidth of 1000 gives a side of 2000 / 3 = 666.
                int side = AppInfo.screenWidth * 2 / 3;
                // Images shrink only when their longer edge exceeds side: 1440x720 becomes
                // 720x360, while 600x400 and 400x600 stay as they are.
                if ( w >= h ) {
                    if ( w > side ) {
                        // Multiplying before dividing keeps precision, but the result is still
                        // truncated: 1000x333 with a side of 720 gives h = 239760 / 1000 = 239.
                        h = h * side / w;
                        w = side;
                    }
                } else if ( h > side ) {
                    w = w * side / h;
                    h = side;
                }
                image.width = w;
                image.height = h;
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Called for the cfg blocks inside text and prompt chunks. Only a non-empty text_audio_url is
     * collected, and duplicates are kept.
     */
    public void parseAudio(String param) {
        try {
            JSONObject jo = new JSONObject(param);
            if ( jo.has("text_audio_url") ) {
                String url = jo.optString("text_audio_url", "");
                if ( !TextUtils.isEmpty(url) ) {
                    if ( null == audioUrls ) {
                        audioUrls = new ArrayList();
                    }
                    audioUrls.add(url);
                }
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Adds to audioUrls, the same list that parseAudio fills; the "text"
     * field is read but not used.
     */
    public void addAudioUrl(String param) {
        try {
            JSONObject jo = new JSONObject(param);
            String text = jo.optString("text", "");
            String url = jo.optString("url", null);
            // A missing url falls back to null, which TextUtils.isEmpty counts as empty, so
            // nothing is added.
            if ( !TextUtils.isEmpty(url) ) {
                if ( null == audioUrls ) {
                    audioUrls = new ArrayList();
                }
                audioUrls.add(url);
            }
        } catch (Exception e) {
            ErrorLogger.logException(e);
        }
    }
}
