package com.pridalio.android.iap.logger.internal.storage;

import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Reads the serialized objects of one file in order. A missing file throws from the constructor;
 * readObject returns null at the end of the file.
 */
class ObjectInputFile {

    private final ObjectInputStream mInput;

    ObjectInputFile(String fileName) throws IOException {
        FileInputStream file = new FileInputStream(fileName);
        try {
            mInput = new ObjectInputStream(file);
        } catch (IOException e) {
            file.close();
            throw e;
        }
    }

    Object readObject() throws IOException, ClassNotFoundException {
        try {
            return mInput.readObject();
        } catch (EOFException e) {
            return null;
        }
    }

    void close() {
        try {
            mInput.close();
        } catch (IOException ignored) {
        }
    }
}
