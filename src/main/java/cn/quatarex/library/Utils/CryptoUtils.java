/*
 * Hashing and symmetric encryption helpers. Md5Utils gives the MD5 of a UTF-8 string or of a whole
 * file as hex. AesCrypto turns a passphrase into an AES key through SHA-256, then encrypts or
 * decrypts UTF-8 text in CBC mode with PKCS5 padding, with Base64 carrying the ciphertext. encrypt
 * and decrypt share the key derivation and the same fixed IV, so a text can be decrypted only with
 * the passphrase it was encrypted with.
 */
package cn.quatarex.library.Utils;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtils {

    public static final class Md5Utils {
        /**
         * Returns an empty string if no MD5 digest is available; otherwise it returns the 16-byte
         * digest of the UTF-8 bytes as hex, formatted by ByteUtils. A null plainText throws.
         */
        public static final String getStringMd5(String plainText) {
            MessageDigest md5 = null;
            try {
                md5 = MessageDigest.getInstance("MD5");
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
            byte[] byteArray = plainText.getBytes(StandardCharsets.UTF_8);

            return ByteUtils.toHexString(md5.digest(byteArray));
        }

        /**
         * Maps the whole file read-only into memory and digests it in one update; on any failure,
         * such as a missing file, it prints the error and returns null instead of throwing.
         */
        public static String getFileMd5(File file) {
            FileInputStream in = null;
            String md5 = null;
            try {
                in = new FileInputStream(file);
                FileChannel ch = in.getChannel();
                MappedByteBuffer byteBuffer;
                byteBuffer = ch.map(FileChannel.MapMode.READ_ONLY, 0, file.length());
                MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                messageDigest.update(byteBuffer);
                // Signum 1 reads the digest as a positive number, but toString drops leading
                // zeros, so the loop pads back to 32 hex digits; a digest starting with byte 0x0a
                // gives 31 digits and gets one zero in front.
                md5 = new BigInteger(1, messageDigest.digest()).toString(16);
                while (md5.length() < 32) {
                    md5 = "0" + md5;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return md5;
        }
    }

    public static final class AesCrypto {
        /**
         * AES would like to have an IV.
         */
        private static final byte[] ZERO_IV = new byte[]{
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

        /**
         * Derives the key, encrypts the UTF-8 bytes and returns Base64 without line breaks; cipher
         * failures reach the caller as GeneralSecurityException.
         */
        public static String encrypt(final String strSecret, final String strPlainText) throws GeneralSecurityException {
            try {
                SecretKeySpec secKey = createKey(strSecret);
                byte[] encodedBytes = encryptBytes(secKey, ZERO_IV, strPlainText.getBytes("UTF-8"));
                return Base64.encodeToString(encodedBytes, Base64.NO_WRAP);
            } catch (UnsupportedEncodingException ex) {
                throw new GeneralSecurityException(ex);
            }
        }

        /**
         * Reverses encrypt: decodes the Base64, decrypts with the same derived key and IV, then
         * reads UTF-8; a wrong passphrase typically fails the padding check.
         */
        public static String decrypt(final String strSecret, final String strEncoded) throws GeneralSecurityException {
            try {
                SecretKeySpec secKey = createKey(strSecret);
                byte[] encodedBytes = Base64.decode(strEncoded, Base64.NO_WRAP);
                byte[] rawBytes = decryptBytes(secKey, ZERO_IV, encodedBytes);
                return new String(rawBytes, "UTF-8");
            } catch (UnsupportedEncodingException ex) {
                throw new GeneralSecurityException(ex);
            }
        }

        /**
         * SHA-256 yields 32 bytes, so a passphrase of any length becomes a 256-bit AES key.
         */
        private static SecretKeySpec createKey(final String strSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] bytes = strSecret.getBytes("UTF-8");
            digest.update(bytes, 0, bytes.length);
            return new SecretKeySpec(digest.digest(), "AES");
        }

        private static byte[] encryptBytes(final SecretKeySpec secKey, final byte[] iv, final byte[] clear) throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            // Gets a fresh Cipher per call, so calls share no cipher state; with PKCS5 padding the
            // output is the input rounded up to the next multiple of 16, so 5 bytes give 16 and 16
            // bytes give 32.
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secKey, new IvParameterSpec(iv));
            return cipher.doFinal(clear);
        }

        public static byte[] decryptBytes(final SecretKeySpec secKey, final byte[] iv, final byte[] encrypted) throws InvalidAlgorithmParameterException,
                InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
                IllegalBlockSizeException, NoSuchPaddingException {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, secKey, new IvParameterSpec(iv));
            return cipher.doFinal(encrypted);
        }
    }
}
