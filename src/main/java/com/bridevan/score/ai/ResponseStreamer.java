/*
 * Carries streamed response text from the thread that calls enqueue to a background worker, which
 * splits it at *#…-…#* markers and passes each piece to a listener. enqueue queues non-empty
 * chunks and starts the worker on the first one. The worker takes queued chunks while running is
 * true and sleeps 500 ms whenever the queue is empty. dispatch sends text and markers to emit as
 * separate pieces. stop ends the loop and drops the listener.
 */
package com.bridevan.score.ai;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ResponseStreamer {
    public interface ChunkListener {
        void onChunk(String chunk);
    }

    public ChunkListener listener = null;
    // Written by the network thread and drained by the worker, so every access holds its lock.
    public final List pending = Collections.synchronizedList(new ArrayList());
    public boolean running = true;
    public Runnable worker;
    public long lastEmitTime = 0;

    public ResponseStreamer(ChunkListener listener) {
        this.listener = listener;
    }

    /**
     * An end marker that arrives within 250 ms of the previous emit is held back 200 ms first;
     * lastEmitTime takes the time read before that pause.
     */
    public final void emit(String chunk) {
        long currentTime = System.currentTimeMillis();
        try {
            if ( chunk.endsWith("-end#*")
                && currentTime - lastEmitTime < 250 ) {
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lastEmitTime = currentTime;

        // The listener is read once into a local, so a stop() between the null check and the call
        // cannot make the call on null.
        ChunkListener current = listener;
        if ( null != current ) {
            current.onChunk(chunk);
        }
    }

    public void enqueue(String chunk) {
        if ( !TextUtils.isEmpty(chunk) ) {
            pending.add(chunk);

            // Only the first non-empty chunk starts a thread, because worker stays set afterwards,
            // even after stop.
            if ( null == worker ) {
                startWorker();
            }
        }
    }

    public void stop() {
        running = false;
        listener = null;
    }

    public final void dispatch(String chunk) {
        if ( null != chunk ) {
            // Splits around the first marker and recurses on the rest: "ab*#img-start#*cd" emits
            // "ab", then "*#img-start#*", then "cd".
            String regex = "\\*#.{0,8}-.{0,8}#\\*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(chunk);
            if ( !matcher.find() ) {
                emit(chunk);
            } else {
                String signal = matcher.group();
                int start = matcher.start();
                int end = matcher.end();
                if ( start > 0 ) {
                    emit(chunk.substring(0, start));
                }
                emit(signal);

                String rest = chunk.substring(end);
                if ( !rest.isEmpty() ) {
                    dispatch(rest);
                }
            }
        }
    }

    public final void startWorker() {
        worker = () -> {
            while ( running ) {
                if ( !pending.isEmpty() ) {
                    String chunk = (String) pending.remove(0);
                    dispatch(chunk);
                } else {
                    try {
                        Thread.sleep(500);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        Thread th = new Thread(worker, "chatResponse");
        th.start();
    }
}
