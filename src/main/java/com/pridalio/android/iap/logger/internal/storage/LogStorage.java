package com.pridalio.android.iap.logger.internal.storage;

import com.pridalio.android.iap.logger.LoggerDebug;
import com.pridalio.android.iap.logger.internal.log.BulkLog;

import java.util.UUID;

/**
 * 로그 저장소
 *
 */
public class LogStorage {
    private static final String TAG = LogStorage.class.getSimpleName();

    /**
     * These limits are checked before a write, so a file can pass 20 KB by one write, and a new
     * file starts once the in-memory size plus the incoming log would pass 2 MB.
     */
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;   // 최대 로그 용량 (2 MB)
    private static final long MAX_FILE_LENGTH = 20 * 1024;      // 최대 파일 용량 (20 KB)
    /**
     * Passed to the file manager, which deletes the oldest files once more than 100 are listed.
     */
    private static final int  MAX_FILE_COUNT = 100;             // 최대 파일 수 (100개)

    private final StorageFileManager mFileManager;
    private final String mPath;

    /**
     * 로그 저장 경로 지정 생성자
     *
     * @param path      로그 저장 경로
     */
    public LogStorage(String path) {
        LoggerDebug.d(TAG, "Storage path: " + path);
        mFileManager = new StorageFileManager(path, MAX_FILE_COUNT);
        mPath = path;
    }

    /**
     * 해당 로그가 포함된 파일이 있는가 검사한다.
     *
     * @param log       검사할 로그
     * @return          로그가 포함된 파일이 있는 경우 true, 없는 경우 false
     */
    public synchronized boolean contains(BulkLog log) {
        String fileName = log.getFileName();
        return mFileManager.contains(fileName);
    }

    /**
     * 저장소에 로그를 쓴다.
     *
     * @param log       쓸 로그 묶음
     */
    public synchronized void write(BulkLog log) {
        // 기 기록된 로그인지 먼저 확인한다.
        if (contains(log)) {
            return;
        }

        // 조건에 맞는 파일을 가져온다.
        StorageFile storage = mFileManager.getLast();
        // A new file is started when none is cached, when the file on disk is over 20 KB, or when
        // this log would push it past 2 MB.
        if (storage == null || storage.getFileLength() > MAX_FILE_LENGTH || storage.getLogSize() + log.size() > MAX_LOG_SIZE) {
            storage = newStorageFile();
            mFileManager.add(storage);
        }
        // 로그를 파일에 쓴다.
        storage.write(log);
    }

    /**
     * 저장소에서 로그를 읽는다
     *
     * @return          읽어온 로그
     */
    public synchronized BulkLog read() {
        // Returns every log of the oldest file at once, carrying that file's name so remove() can
        // delete the whole file.
        StorageFile storage = mFileManager.getFirst();
        return (storage == null ? null : storage.read());
    }

    /**
     * 저장소에서 로그를 삭제한다.
     *
     * @param log       삭제할 로그가 담긴 로그 묶음
     */
    public synchronized void remove(BulkLog log) {
        String fileName = log.getFileName();
        // A log without a file name never came from read(), so there is no file to delete.
        if (null != fileName && !fileName.isEmpty()) {
            mFileManager.remove(log.getFileName());
        }
    }

    /**
     * 신규 파일 생성
     *
     * @return 생성된 스토리지 파일
     */
    private StorageFile newStorageFile() {
        // A random UUID keeps new names apart from existing files, so the new StorageFile starts
        // with no logs.
        String fileName = mPath + '/' + UUID.randomUUID().toString() + ".log";
        LoggerDebug.d(TAG, "Creates storage file: " + fileName);
        return new StorageFile(fileName);
    }

}
