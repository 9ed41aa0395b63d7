package com.pridalio.android.iap.logger.internal.storage;

import com.pridalio.android.pushsdk.util.ObjectStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * Writes serialized objects to one file. Appending to an existing file writes no second stream
 * header, so ObjectInputFile reads every object back; without append the file is replaced.
 */
class ObjectOutputFile {

    private final ObjectOutputStream mOutput;

    ObjectOutputFile(String fileName, boolean append) throws IOException {
        File file = new File(fileName);
        if (!append && file.exists() && !file.delete()) {
            throw new IOException("Cannot replace " + fileName);
        }
        mOutput = ObjectStreamFactory.createObjectOutputStream(file);
        if (mOutput == null) {
            throw new IOException("Cannot open " + fileName);
        }
    }

    void writeObject(Object object) throws IOException {
        mOutput.writeObject(object);
    }

    void close() {
        try {
            mOutput.close();
        } catch (IOException ignored) {
        }
    }
}
