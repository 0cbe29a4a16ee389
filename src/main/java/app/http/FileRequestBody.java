package app.http;

import java.io.File;

public final class FileRequestBody extends RequestBody {
    public final File file;
    public final MediaType contentType;

    public FileRequestBody(File file, MediaType contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public long contentLength() {
        // Read on every call, so it reflects the file as it is now.
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public void writeTo(kb.f_2 sink) {
        kb.a0_2 source = kb.o_2.e(file);
        // On failure the source goes to ia.a_2.a with the exception before rethrowing. On success
        // it goes there with null.
        try {
            sink.Z(source);
        } catch (Throwable e) {
            try {
                throw e;
            } finally {
                ia.a_2.a(source, e);
            }
        }
        ia.a_2.a(source, null);
    }
}
