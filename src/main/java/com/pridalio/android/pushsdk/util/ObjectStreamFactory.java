/*
 * Opens a file for writing serialized objects. A new file gets the usual stream header, while an
 * existing one is opened in append mode behind a stream that writes no second header. The caller
 * owns and must close the returned stream, which is null if opening fails.
 */
package com.pridalio.android.pushsdk.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public final class ObjectStreamFactory {
    private ObjectStreamFactory() {
    }

    public static ObjectOutputStream createObjectOutputStream(File file) {
        ObjectOutputStream oos = null;
        FileOutputStream fos = null;
        try {
            boolean append = file.exists();
            fos = new FileOutputStream(file, append);
            oos = append ? new AppendingObjectOutputStream(fos) : new ObjectOutputStream(fos);
        } catch (IOException ignored) {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignoredToo) {
                }
            }
        }
        return oos;
    }

    static final class AppendingObjectOutputStream extends ObjectOutputStream {
        private AppendingObjectOutputStream(OutputStream out) throws IOException {
            super(out);
        }

        @Override
        final protected void writeStreamHeader() throws IOException {
            // Writes a reset marker in place of a header. An ObjectInputStream reading the whole
            // file accepts this between records, where a second header would break the read.
            reset();
        }
    }
}
