package com.pridalio.android.pushsdk.analytics;

import android.content.Context;

import com.pridalio.android.pushsdk.internal.Logger2;
import com.pridalio.android.pushsdk.util.ObjectStreamFactory;

import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.Queue;

/**
 * A class provides methods to manage a file storage that stores tasks to re-send analytics
 * because can't connect network.
 */
public final class ResendStorage {

    /**
     * All saved tasks share this single file in the app's private files directory.
     */
    private static final String FILE_NAME = "tc_push_resend.bin";

    private ResendThread resendThread;

    private ResendStorage() {
    }

    private static ResendStorage getInstance() {
        return ResendStorageHolder.getInstance();
    }

    /**
     * Close errors are ignored because the read or write result is already decided.
     */
    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Failure is only logged. The file stays, so its tasks can be loaded again on a later call.
     */
    private static void deleteFile(File file) {
        if (!file.delete()) {
            Logger2.logError("Fail to delete " + file.getAbsolutePath() + " file");
        }
    }

    /**
     * Writes the first of given tasks to given {@link File}.
     *
     * @param file      a writable file
     * @param tasks  tasks to write
     * @return {@code true} for successful
     */
    private synchronized boolean writeObjects(File file, Serializable... tasks) {
        // A null stream means the file could not be opened, and the method returns false.
        ObjectOutputStream oos = ObjectStreamFactory.createObjectOutputStream(file);

        try {
            if (oos != null) {
                // Only the first task is written. An empty array throws here, is caught below, and
                // yields false.
                oos.writeObject(tasks[0]);
                return true;
            }
        } catch (IOException e) {
            // Treated as a failure to write.
        } catch (Exception e) {
            // Treated as a failure to write.
        } finally {
            closeQuietly(oos);
        }

        return false;
    }

    private static File getStorageFile(Context context) {
        File dir = context.getFilesDir();
        return new File(dir, FILE_NAME);
    }

    /**
     * Starts a re-sending thread.
     *
     * @param context a valid {@link Context} instance
     */
    public final synchronized void startResend(Context context) {
        // Synchronized, so two callers cannot both pass this check and start two threads. The flag
        // becomes true only once run() begins.
        if (resendThread != null && resendThread.running) {
            Logger2.logDebug("Already start re-send thread");
            return;
        }

        // Loading removes the file after a full read, so the tasks now live only in this queue. If
        // nothing was saved, no thread is started.
        Queue<ResendTask> tasks = loadTasks(context);
        if (tasks.isEmpty()) {
            Logger2.logDebug("ResendTask is nothing");
            return;
        }

        this.resendThread = new ResendThread(context, tasks);
        resendThread.start();
    }

    public final boolean saveTask(Context context, ResendTask task) {
        // Serialized with loadTasks through the synchronized writeObjects on the same singleton.
        return writeObjects(getStorageFile(context), task);
    }

    /**
     * Loads tasks stored in the storage file named {@code FILE_NAME}.
     *
     * @param context a valid {@link Context} instance
     * @return tasks loaded from a {@link File}; the tasks read so far if fail to read the rest
     */
    final synchronized Queue<ResendTask> loadTasks(Context context) {
        File file = getStorageFile(context);
        Queue<ResendTask> tasks = new LinkedList<>();

        // A missing or unreadable file gives an empty queue, not an error.
        if (!file.exists() || !file.canRead()) {
            return tasks;
        }

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        try {
            fis = new FileInputStream(file);
            ois = new ObjectInputStream(fis);

            Object object;
            // Reading normally ends with EOFException. Objects that are not ResendTask are
            // skipped.
            while ((object = ois.readObject()) != null) {
                if (object instanceof ResendTask) {
                    ResendTask task = (ResendTask) object;

                    Logger2.logDebug("saved task=" + task.toString());

                    tasks.add(task);
                }
            }

            // If could load all saved tasks successfully, delete it.
            deleteFile(file);
        } catch (EOFException e) {
            // Reached the end of the file, so all saved tasks are loaded.
            deleteFile(file);
        } catch (IOException e) {
            // On other read errors the file is kept, so tasks already returned here can be loaded
            // again later.
            Logger2.logException("Fail to read a " + file.getAbsolutePath() + " but result=" + tasks.size(), e);
        } catch (Exception e) {
            Logger2.logException("Fail to read a " + file.getAbsolutePath() + " but result=" + tasks.size(), e);
        } finally {
            closeQuietly(ois);
            closeQuietly(fis);
        }

        return tasks;
    }

    /**
     * A static holder that create a singleton instance lazily for the instance of {@link ResendStorage}.
     */
    public static final class ResendStorageHolder {
        /**
         * The JVM initializes the holder class once, on first access, so creation is lazy and
         * happens only once.
         */
        private static final ResendStorage INSTANCE = new ResendStorage();

        private ResendStorageHolder() {
        }

        /**
         * Gets an instance of {@link ResendStorage}.
         *
         * @return a {@link ResendStorage} instance
         */
        public static ResendStorage getInstance() {
            return INSTANCE;
        }
    }
}
