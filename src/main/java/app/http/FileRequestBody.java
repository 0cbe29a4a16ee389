package app.http;

import java.io.File;
import java.io.IOException;

import kotlin.io.CloseableKt;
import okhttp3.MediaType;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Streams a file's bytes as a request body, opening a new source on each write so the body can be
 * sent more than once.
 */
public final class FileRequestBody extends RequestBody {
    public final File file;
    public final MediaType contentType;

    public FileRequestBody(File file, MediaType contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() {
        // File.length() gives 0 for a missing file, while writeTo then fails when opening it.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // If opening fails, this throws before the try block, so there is nothing to close.
        Source source = Okio.source(file);
        // On failure the source goes to closeFinally with the exception before rethrowing. On
        // success it goes there with null.
        try {
            sink.writeAll(source);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                // When closing also fails here, closeFinally adds that failure as suppressed, so
                // the write exception is the one rethrown.
                CloseableKt.closeFinally(source, e);
            }
        }
        CloseableKt.closeFinally(source, null);
    }
}
