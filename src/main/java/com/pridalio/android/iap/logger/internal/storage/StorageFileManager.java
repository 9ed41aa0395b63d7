package com.pridalio.android.iap.logger.internal.storage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 스토리지에서 파일 N개를 관리하는 매니저 클래스
 *
 */
public class StorageFileManager {

    /**
     * Kept in the storage directory; it holds the full paths of the log files, oldest first.
     */
    private static final String STORAGE_LIST_FILE_NAME = "toast_iap_log.lst";    // 리스트 파일명, 리스트에는 파일명을 포함

    private final String mPath;
    private final ArrayList<String> mFileList;      // 파일 리스트
    private final int mMaxFileCount;

    private StorageFile mFirstFile;
    private StorageFile mLastFile;

    /**
     * 스토리지 파일 매니저 생성자
     *
     * @param path          저장소 파일 저장 경로
     * @param maxFileCount  파일 수 제한
     */
    StorageFileManager(String path, int maxFileCount) {
        mPath = path;
        // A missing or unreadable list file gives an empty list, so existing log files not in it
        // are never read.
        mFileList = readFileList();
        mMaxFileCount = maxFileCount;
    }


    //region File list

    /**
     * 파일에 저장된 '파일 리스트'를 읽어 '파일 리스트' 객체를 만들어 반환한다.
     *
     * @return      '파일 리스트 객체
     */
    private ArrayList<String> readFileList() {
        ArrayList<String> list = null;
        ObjectInputFile input = null;
        try {
            input = new ObjectInputFile(mPath + '/' + STORAGE_LIST_FILE_NAME);
            list = ((ArrayList<String>) input.readObject());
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

        if (list == null) {
            list = new ArrayList<>();
        }

        return list;
    }

    /**
     * '파일 리스트' 객체를 파일에 쓴다.
     */
    private void saveFileList() {
        File path = new File(mPath);
        // The directory may not exist before the first file is added, and writing the list would
        // fail without it.
        if (!path.exists()) {
            path.mkdirs();
        }

        String fileName = mPath + '/' + STORAGE_LIST_FILE_NAME;
        ObjectOutputFile output = null;
        try {
            // The whole list is written over the old one on every change.
            output = new ObjectOutputFile(fileName, false);
            output.writeObject(mFileList);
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


    /**
     * 첫 번쨰 스토리지 파일 반환
     *
     * @return      첫 번째 스토리지 파일이 있는 경우 반환, 없으면 null
     */
    synchronized StorageFile getFirst() {
        StorageFile storage = null;

        if (mFirstFile != null) {
            storage = mFirstFile;
        }
        else if (!mFileList.isEmpty()) {
            String fileName = mFileList.get(0);
            // If the oldest file is also the cached last file, the cache is dropped so writes and
            // reads share one in-memory StorageFile instead of two copies that drift apart.
            if (mLastFile != null && fileName.equals(mLastFile.getFileName())) {
                mLastFile = null;
            }
            mFirstFile = new StorageFile(fileName);
            storage = mFirstFile;
        }
        return storage;
    }

    /**
     * 마지막 스토리지 파일 반환
     *
     * @return  마지막 스토리지 파일이 있는 경우 반환, 없으면 null
     */
    synchronized StorageFile getLast() {
        StorageFile storage = null;
        if (mLastFile != null) {
            storage = mLastFile;
        }
        else if (!mFileList.isEmpty() && mFileList.size() >= 2) {
            String fileName = mFileList.get(mFileList.size() - 1);
            mLastFile = new StorageFile(fileName);
            storage = mLastFile;
        }
        return storage;
    }

    /**
     * 파일을 스토리지에 추가한다.
     *
     * @param storage   추가하려는 파일
     */
    synchronized void add(StorageFile storage) {
        String fileName = storage.getFileName();
        if (mFileList.contains(fileName)) {
            return;
        }

        mFileList.add(fileName);
        // 최대 파일 수를 넘으면 첫 파일부터 삭제
        while (mFileList.size() > mMaxFileCount) {
            remove(mFileList.get(0));
        }

        // Set after trimming, because remove() may have cleared mLastFile.
        mLastFile = storage;

        saveFileList();
    }

    /**
     * 파일을 스토리지에서 삭제한다.
     *
     * @param fileName  삭제하려는 파일명
     */
    synchronized void remove(String fileName) {

        // Cached instances are cleared so a deleted file is never handed out again.
        if (mFirstFile != null && fileName.equals(mFirstFile.getFileName())) {
            mFirstFile = null;
        }
        if (mLastFile != null && fileName.equals(mLastFile.getFileName())) {
            mLastFile = null;
        }

        if (mFileList.contains(fileName)) {
            mFileList.remove(fileName);

            saveFileList();
        }

        // The file on disk is deleted even when its name is not listed.
        File file = new File(fileName);
        if (file.exists()) {
            file.delete();
        }
    }

    synchronized boolean contains(String fileName) {
        return mFileList.contains(fileName);
    }

    synchronized int getFileCount() {
        return mFileList.size();
    }

    /**
     * Sums the on-disk length of listed files, skipping any that no longer exist.
     */
    synchronized long getFileSize() {
        long total = 0;
        for (String fileName : mFileList) {
            File file = new File(fileName);
            if (file.exists()) {
                total += file.length();
            }
        }
        return total;
    }

}
