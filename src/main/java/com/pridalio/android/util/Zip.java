/*
 * Both public methods work wholly in memory. They wrap the byte array in byte-array streams and
 * pass them to a private deflate or inflate helper, which opens, drains and closes the compression
 * stream itself.
 */
package com.pridalio.android.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * DeflaterOutputStream, InflaterInputStream을 사용하여 zlib 형식으로 압축하고 해제한다.
 */
public class Zip {

    public static byte[] compress(byte[] data) throws IOException {
        // Null and empty input come back as the same reference, so decompress(compress(x)) keeps
        // them.
        if (data == null || data.length == 0) {
            return data;
        }

        // The input length is only the starting capacity; the stream grows if the output is
        // larger.
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
        try {
            deflate(data, outputStream);
            return outputStream.toByteArray();
        } finally {
            outputStream.close();
        }
    }

    public static byte[] decompress(byte[] data) throws IOException {
        if (data == null || data.length == 0) {
            return data;
        }

        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(512);
        try {
            inflate(inputStream, outputStream);
            return outputStream.toByteArray();
        } finally {
            inputStream.close();
            outputStream.close();
        }
    }

    private static void deflate(byte[] data, OutputStream outputStream) throws IOException {
        Deflater deflater = new Deflater();
        DeflaterOutputStream deflaterOutputStream = null;
        try {
            deflaterOutputStream = new DeflaterOutputStream(outputStream, deflater);
            deflaterOutputStream.write(data);
        } finally {
            // Closing the stream finishes it and writes the last compressed bytes, so it must
            // happen before compress reads the array. A Deflater passed in is not ended by close,
            // so end releases its native memory here.
            if (deflaterOutputStream != null) {
                deflaterOutputStream.close();
            }
            deflater.end();
        }
    }

    private static void inflate(InputStream inputStream, OutputStream outputStream) throws IOException {
        InflaterInputStream inflaterInputStream = null;
        try {
            inflaterInputStream = new InflaterInputStream(inputStream);
            byte[] buffer = new byte[512];
            int readBytes = 0;
            // Copies 512 bytes at a time until the stream reports -1 at the end; malformed data
            // throws a ZipException, which is an IOException.
            while ((readBytes = inflaterInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, readBytes);
            }
        } finally {
            if (inflaterInputStream != null) {
                inflaterInputStream.close();
            }
        }
    }
}
