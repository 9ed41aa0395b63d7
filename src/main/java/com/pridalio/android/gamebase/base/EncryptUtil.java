package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.os.Build;
import android.util.Base64;

import com.pridalio.android.gamebase.base.log.Logger;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Util to encrypt the text or phone number that need to be protected.
 */
public final class EncryptUtil {

    // tag
    private static final String TAG = EncryptUtil.class.getSimpleName();

    // 해시 업데이트하기 위한 input string
    private static String mUpdateHashInput;

    // 초기화 여부
    private static boolean mInitialized = false;

    private EncryptUtil() {
    }

    /**
     * 이 클래스를 초기화하는 함수입니다.
     *
     * @param updateHashInput Hash를 업데이트할 때 추가로 입력할 input text
     */
    public static void initialize(String updateHashInput) {
        mUpdateHashInput = updateHashInput;
        mInitialized = true;
    }

    /**
     * 이 클래스를 초기화하는 함수입니다.
     *
     * @param context 이 함수를 호출한 App의 context
     */
    public static void initialize(Context context) {
        mUpdateHashInput = context.getPackageName();
        mInitialized = true;
    }

    /**
     * 인자로 전달받은 원문 텍스트를 MD5로 암호화합니다.
     *
     * @param plainText 암호화할 문자열
     * @return 암호화된 문자열
     * @throws Exception
     */
    public static String encryptWithMD5(String plainText) throws Exception {
        StringBuffer hexDecimal = new StringBuffer();
        MessageDigest msgDigest = MessageDigest.getInstance("MD5");
        msgDigest.update(plainText.getBytes());

        byte[] byteData = msgDigest.digest();
        for (int i = 0; i < byteData.length; i++) {
            hexDecimal.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
        }

        return hexDecimal.toString();
    }

    /**
     * 전화번호의 숫자를 정수로 변환한 뒤 feistel 함수로 마스킹한 값을 반환하는 함수입니다.
     *
     * @param phoneNumber 전화번호
     * @return 마스킹된 정수 값, phoneNumber가 null이면 0
     */
    public static int maskPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            return 0;
        }

        if (phoneNumber.startsWith("+82")) {
            phoneNumber = phoneNumber.replace("+82", "0");
        }

        int length = phoneNumber.length();
        int acc = 0;
        for (int i = 0; i < length; ++i) {
            char ch = phoneNumber.charAt(i);
            if ('0' <= ch && ch <= '9') {
                acc *= 10;
                acc += ch - '0';
            }
        }

        return feistel(acc);
    }

    /**
     * maskPhoneNumber 함수로 마스킹된 값을 전화번호 문자열로 되돌리는 함수입니다.
     *
     * @param encodedPhoneNumber maskPhoneNumber 함수로 마스킹된 전화번호 정수 값
     * @return 복원한 전화번호
     */
    public static String unmaskPhoneNumber(int encodedPhoneNumber) {
        long acc = feistel(encodedPhoneNumber);
        if (acc < 0 || (410065408 <= acc && acc < 510065408)) {
            acc += 0x200000000L;
        }

        return "0" + acc;
    }

    private static int feistel(int bits) {
        bits = Integer.reverseBytes(bits);
        bits = Integer.reverse(bits);
        return bits;
    }

    /**
     * 인자로 전달받은 원문 텍스트를 AES 알고리즘을 이용해 암호화하고 Base64 형식으로 반환하는 함수입니다.
     *
     * @param plainText 암호화할 문자열
     * @return 암호화 된 문자열
     */
    public static String encryptWithAES(String plainText) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        String encrypt = plainText;
        try {
            encrypt = encrypt(plainText);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return encrypt;
    }

    /**
     * <a href="#encryptWithAES(String)">encryptWithAES</a>로 암호화 된 문자열을 복호화 하기 위한 함수입니다.
     *
     * @param encodedText
     * @return 복호화 된 문자열 반환
     * @see #encryptWithAES(String)
     */
    public static String decryptWithAES(String encodedText) {
        if (!mInitialized) {
            Logger.w(TAG, "EncryptUtil is not initialized. Call the EncryptUtil.initialize() first.");
            return null;
        }

        String decrypt = encodedText;
        try {
            decrypt = decrypt(encodedText);
        } catch (Exception e) {
            Logger.e(TAG, e.getMessage());
        }

        return decrypt;
    }

    // SHA256으로 만든 패스워드
    private static SecretKey getPassword() {
        if (mUpdateHashInput == null) {
            throw new NullPointerException("Input string for updating digest is null. Please EncryptUtil.initialize() first.");
        }

        final String plainTextKey = mUpdateHashInput;
        SecretKey secretKey = null;

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.update(plainTextKey.getBytes());
            secretKey = new SecretKeySpec(md.digest(), "AES");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return secretKey;
    }

    //암호화된 패스워드
    private static String getEcryptedPassword() {
        String encryptedPasswod = "YOUR_FALLBACK_PASSWORD";
        try {
            SecretKey password = getPassword();
            encryptedPasswod = encryptPassword(password.getEncoded());
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return encryptedPasswod;
    }

    private static String encryptPassword(byte[] password) {
        String passwordCode = null;
        try {
            Cipher c = Cipher.getInstance("AES");
            SecretKey secretKey = getPassword();
            c.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encodedPwd = c.doFinal(password);
            passwordCode = Base64.encodeToString(encodedPwd, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }
        return passwordCode;
    }

    private static String encrypt(String secured) {
        try {
            String password = getEcryptedPassword();
            return encryptText(password.toCharArray(), secured);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return null;
    }

    private static String decrypt(String secured) {
        try {
            String password = getEcryptedPassword();
            return decryptText(password.toCharArray(), secured);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return null;
    }

    // password와 salt로부터 PBKDF2를 이용해 128bit AES 키를 생성
    private static SecretKey generateCipherKey(char[] password, byte[] salt) {
        SecretKey secretKey = null;
        if (password == null || password.length == 0 || salt == null || salt.length == 0) {
            return null;
        }

        try {
            SecretKeyFactory secretKeyFactory = null;
            // API 19 이상에서는 8bit 문자 처리를 명시한 PBKDF2 알고리즘을 사용
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1And8bit");
            } else {
                secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            }

            KeySpec keySpec = new PBEKeySpec(password, salt, 1000, 128);
            try {
                secretKey = secretKeyFactory.generateSecret(keySpec);
                byte[] encoded = secretKey.getEncoded();
                return new SecretKeySpec(encoded, "AES");
            } catch (Exception e) {
                e.printStackTrace();
                Logger.w(TAG, "Exception : " + e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.w(TAG, "Exception : " + e.getMessage());
        }

        return null;
    }

    /**
     * password로부터 생성한 128bit 키와 랜덤 IV로 AES/CBC/PKCS5Padding 암호화를 하고, Base64 인코딩을 해서 반환, 단 이때 Base64.NO_PADDING | Base64.NO_WRAP 플래그를 사용하고, 암호문, initial vector, salt는 "]"로 구분해서 반환
     */
    private static String encryptText(char[] password, String clearText) throws Exception {
        String encryptedText = null;
        if (password == null || password.length == 0 || clearText == null || clearText.length() == 0) {
            return null;
        }

        //1.generate salt
        //2.generate a 128-bit AES key with it
        //3.Encrypt the data using AES CBC mode with PKCS5Padding and a randomly generated IV.
        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[8];
        random.nextBytes(salt);
        SecretKey key = generateCipherKey(password, salt);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] initialVector = new byte[cipher.getBlockSize()];
        random.nextBytes(initialVector);
        IvParameterSpec ivParams = new IvParameterSpec(initialVector);

        cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
        final byte[] encryptionBytes = cipher.doFinal(clearText.getBytes("UTF-8"));
        int flag = Base64.NO_PADDING | Base64.NO_WRAP;
        encryptedText = Base64.encodeToString(encryptionBytes, flag) + "]" + Base64.encodeToString(initialVector, flag) + "]" + Base64.encodeToString(salt, flag);

        return encryptedText;
    }

    /**
     * 인자 password는 암호화에 사용한 패스워드, 인자 encrypted는 encryptWithAES()를 거쳐 반환한 값을 그대로 입력해야 함
     *
     * @param password
     * @param encrypted
     * @return
     * @throws Exception
     */
    private static String decryptText(char[] password, String encrypted) throws Exception {
        String decryptedText = null;
        if (password == null || password.length == 0 || encrypted == null || encrypted.length() == 0) {
            return null;
        }

        String[] strEncrypted = encrypted.split("]");
        if (strEncrypted != null && strEncrypted.length >= 3) {
            //1.extract the salt and IV using a known size & an agreed structure.
            byte[] encryptedData = Base64.decode(strEncrypted[0], Base64.DEFAULT);
            byte[] initialVector = Base64.decode(strEncrypted[1], Base64.DEFAULT);
            byte[] salt = Base64.decode(strEncrypted[2], Base64.DEFAULT);

            //2.Generate same 128-bit AES key using the same password we entered and the same salt value.
            //3.Decrypt the data using AES CBC mode with PKCS5Padding using that key, the data bytes and IV.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParams = new IvParameterSpec(initialVector);

            SecretKey key = generateCipherKey(password, salt);
            cipher.init(Cipher.DECRYPT_MODE, key, ivParams);

            byte[] decryptedBytes = cipher.doFinal(encryptedData);
            decryptedText = new String(decryptedBytes, "UTF-8");
        }

        return decryptedText;
    }
}
