/*
 * Turns text into Base64 AES/CBC cipher text and back. It uses one fixed key and IV held in static
 * fields and is reached through a lazily created singleton.
 */
package cn.com.melvono.hiayi.encrypt;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密，密文为 Base64 文本（请求头、请求体与服务器返回数据）
 */
public class AESOperator {
    private static final byte[] KEY = "hY7kQ2wL9xPz4Nb6".getBytes();
    private static final byte[] IV = "3fR8tYc1Vm5Qa0Ze".getBytes();
    private static AESOperator instance;

    private AESOperator() {
    }

    /**
     * synchronized so two first callers cannot create two instances.
     */
    public static synchronized AESOperator getInstance() {
        if (instance == null) {
            instance = new AESOperator();
        }
        return instance;
    }

    public String encrypt(String text) throws Exception {
        // Takes the UTF-8 bytes. NO_WRAP keeps the Base64 output on a single line with no line
        // breaks.
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    public String decrypt(String text) throws Exception {
        // Throws on input that is not valid Base64 or whose padding does not check out after
        // decryption.
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(text, Base64.NO_WRAP)), "UTF-8");
    }

    private Cipher cipher(int mode) throws Exception {
        // A new Cipher on every call, so no cipher state is shared between calls or threads.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
