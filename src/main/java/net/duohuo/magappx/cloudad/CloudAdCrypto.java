/*
 * Derives an AES key from the app_code string resource and uses it to encrypt and decrypt ad data
 * as Base64 text. key hashes the trimmed code with MD5 twice and rejects any result that is not 32
 * characters long. encrypt and decrypt both go through aes, which takes the key's UTF-8 bytes as
 * the raw key. Any failure in encrypt or decrypt is rethrown as IllegalStateException with the
 * cause attached.
 */
package net.duohuo.magappx.cloudad;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.duohuo.core.ioc.Ioc;
import net.duohuo.core.util.StrUtil;
import net.duohuo.magapp.R;

/**
 * 云广告加解密。当前仅实现 AES-256/ECB/PKCS5Padding。
 *
 * <ul>
 *   <li>{@code mediaCode}：取自 {@code R.string.app_code}，运行时自动读取；</li>
 *   <li>{@code key}：MD5(MD5(mediaCode))，长度须为 32 字节。</li>
 * </ul>
 */
public class CloudAdCrypto {

    /** AES/ECB 对称加密，只需密钥。 */
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * A fixed charset makes key and text bytes the same on every device, whatever its default
     * encoding.
     */
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private CloudAdCrypto() {}

    /**
     * mediaCode，来自 {@code res/values/strings.xml} 的 app_code。
     */
    public static String mediaCode() {
        String code = Ioc.getApplicationContext().getString(R.string.app_code);
        // The code is trimmed, and null becomes an empty string, which key(String) then rejects.
        return code == null ? "" : code.trim();
    }

    /**
     * AES 密钥：对 mediaCode 做两次 MD5，结果长度必须为 32 字节 → AES-256。
     */
    public static String key() {
        return key(mediaCode());
    }

    public static String key(String mediaCode) {
        if (TextUtils.isEmpty(mediaCode)) {
            throw new IllegalArgumentException("mediaCode(app_code) 为空");
        }
        // The input is trimmed before hashing, so surrounding spaces don't change the key.
        String first = StrUtil.md5(mediaCode.trim());
        String key = StrUtil.md5(first);              // 再 MD5 一次
        // The 32 characters become the 32 key bytes that aes checks for, which makes a 256-bit AES
        // key when each character encodes to one UTF-8 byte.
        if (key.length() != 32) {
            throw new IllegalStateException("云广告密钥派生失败，md5 结果长度异常");
        }
        return key;
    }

    /** 对请求数据做 AES-256/ECB/PKCS5 加密，结果为不换行的 Base64。 */
    public static String encrypt(String plaintext, String key) {
        try {
            // Any failure here, including a key of the wrong length, reaches the caller as
            // IllegalStateException.
            byte[] out = aes(Cipher.ENCRYPT_MODE, plaintext.getBytes(UTF8), key);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException("云广告加密失败: " + e.getMessage(), e);
        }
    }

    /** 解密密文（Base64 → AES → UTF-8）。 */
    public static String decrypt(String ciphertextBase64, String key) {
        try {
            // Decoding with NO_WRAP matches encrypt's output; bad Base64, bad padding or a key of
            // the wrong length are all rethrown as IllegalStateException.
            byte[] out = aes(Cipher.DECRYPT_MODE, Base64.decode(ciphertextBase64, Base64.NO_WRAP), key);
            return new String(out, UTF8);
        } catch (Exception e) {
            throw new IllegalStateException("云广告解密失败: " + e.getMessage(), e);
        }
    }

    private static byte[] aes(int mode, byte[] data, String key) throws Exception {
        // Length is checked in bytes after UTF-8 encoding, so a 32-character key that contains
        // multibyte characters is rejected.
        byte[] keyBytes = key.getBytes(UTF8);
        if (keyBytes.length != 32) { // AES-256 固定长度
            throw new IllegalArgumentException("AES-256 需要 32 字节密钥，当前为 " + keyBytes.length + " 字节");
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // ECB uses no IV, so the key alone decrypts whatever encrypt produced with the same key.
        cipher.init(mode, new SecretKeySpec(keyBytes, "AES"));
        return cipher.doFinal(data);
    }
}
