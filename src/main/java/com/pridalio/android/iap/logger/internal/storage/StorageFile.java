package com.pridalio.android.iap.logger.internal.storage;

import com.pridalio.android.iap.logger.internal.log.BulkLog;
import com.pridalio.android.iap.logger.internal.log.LogData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 로그 저장소 내 파일 (한 개)
 *
 */
class StorageFile {

    /**
     * In-memory copy of every log in the file, loaded once in the constructor and kept in step
     * with each write.
     */
    private final BulkLog mBulkLog;
    private final String mFileName;

    /**
     * 스토리지 파일 생성자
     *
     * @param fileName      저장소 파일 경로명
     */
    StorageFile(String fileName) {
        super();
        // A missing or unreadable file gives an empty log list, so a brand-new file name is
        // accepted.
        mBulkLog = new BulkLog(readFromFile(fileName));
        mFileName = fileName;
    }

    //region Write & Read

    /**
     * 파일에 로그에 쓴다.
     *
     * @param log   로그
     */
    void write(BulkLog log) {
        write(log.gets());
    }

    /**
     * 파일에 로그를 쓴다.
     *
     * @param logs      로그 컬렉션 타입
     */
    void write(Collection<LogData> logs) {
        for (LogData log : logs) {
            write(log);
        }
    }

    /**
     * 파일에 로그를 쓴다.
     *
     * @param log       기록할 로그
     */
    void write(LogData log) {
        // The file is written before memory, and a failed file write is ignored, so memory can
        // hold a log the file lacks.
        writeToFile(mFileName, log);
        mBulkLog.add(log);
    }

    BulkLog read() {
        // Returns the live BulkLog, not a copy, tagged with this file's name so the caller can
        // delete the file by name.
        mBulkLog.setFileName(mFileName);
        return mBulkLog;
    }

    //endregion


    //region 쓰기가 - 메모리에 올라가 있을 경우에 사용 가능한 함수

    String getFileName() {
        return mFileName;
    }

    /**
     * Taken from memory, so no disk read is needed on every write.
     */
    long getLogSize() {
        return mBulkLog.size();
    }

    int getLogCount() {
        return mBulkLog.count();
    }

    //endregion


    //region 파일에서 읽기 & 쓰기

    /**
     * 저장소 파일에서 로그를 읽는다.
     *
     * @param fileName      로그가 쓰여진 저장소 파일 경로명
     * @return              로그를 담고 있는 컬렉션
     */
    private static Collection<LogData> readFromFile(String fileName) {
        List<LogData> logs = new ArrayList<>();
        ObjectInputFile input = null;
        try {
            input = new ObjectInputFile(fileName);
            LogData log;
            // Reads until null or the first read error; logs read before an error are kept and the
            // rest are dropped.
            while ((log = (LogData) input.readObject()) != null) {
                logs.add(log);
            }
        }
        catch (IOException e) {
        }
        catch (ClassNotFoundException e) {
        }
        finally {
            if (input != null) {
                input.close();
            }
        }
        return logs;
    }

    /**
     * 로그를 파일에 쓴다.
     *
     * @param fileName      로그를 저장할 파일 경로명
     * @param log           저장할 로그
     */
    private static void writeToFile(String fileName, LogData log) {
        ObjectOutputFile output = null;
        try {
            // Opens and closes the file for each log.
            output = new ObjectOutputFile(fileName, true);
            output.writeObject(log);
        }
        catch (IOException e) {
        }
        finally {
            if (output != null) {
                output.close();
            }
        }
    }

    //endregion

    public long getFileLength() {
        File file = new File(mFileName);
        // A file not yet written reports length 0, so a new StorageFile passes the size check.
        if (!file.exists()) {
            return 0;
        }

        return file.length();
    }
}
