/*
 * Keeps named symmetric keys in an in-memory map and runs cipher operations with them, while
 * subclasses supply key listing, deletion, import and raw key loading from a store. Keys enter the
 * map either through deriveKey, which stretches a secret with PBKDF2, or through restoreSecretKey,
 * which decodes stored bytes into an AES key. encrypt and decrypt look keys up by name and
 * exchange Base64 text, so a key must be stored under that name before either is called.
 */
package alrinia.security.devices;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * Clase ayudante para utilizar o emular un SE
 *
 */
public abstract class SecureElement {

    protected  String storeName;
    /**
     * Only storeKey writes here, so a second key stored under an existing name replaces the first.
     */
    private HashMap<String,Key> keys = new HashMap<String,Key>();

    /**
     * Always returns true, so callers' success results depend only on exceptions thrown before
     * this call.
     */
    private boolean storeKey(String keyName, Key key){
        keys.put(keyName,key);
        return true;
    }

    /**
     * Listar todas las llaves definidas para el Secure Store
     */
    public abstract List<String> listKeyNames();


    /**
     * Borrar una llave del Secure Element
     * @param keyName
     */
    public abstract boolean deleteKey(String keyName);


    /**
     * Importar una llave y almacenarla en el securestore
     */
    public abstract boolean importKey(String keyName,String keyAlgorithm);


    /**
     * Fills a new array of the requested length from a fresh SecureRandom; deriveKey uses it for a
     * 16-byte salt.
     */
    public byte[ ] generateRandomBytes(int lenght) {

        SecureRandom random = new SecureRandom();
        byte[] salt = new byte[lenght];
        random.nextBytes(salt);
        return salt;
    }



    /**
     * Descifra un criptograma en Base64 con la llave almacenada bajo el nombre dado.
     * Devuelve null si falla.
     */
    public byte[] decrypt(String cryptogram, String hAESKey,  String transformation, byte[] IV) {

        // This decodes with DEFAULT to match encrypt's output, and it sits outside the try, so
        // decode errors reach the caller.
        byte[] encryptData = Base64.decode(cryptogram, Base64.DEFAULT);


        try {

            // The transformation and IV must match the ones given to encrypt for the same data; a
            // null IV initialises without parameters.
            Cipher dcipher = Cipher.getInstance(transformation);
            if(IV != null) {
                IvParameterSpec paramSpec = new IvParameterSpec(IV);
                dcipher.init(Cipher.DECRYPT_MODE, keys.get(hAESKey),paramSpec);
            }else{
                dcipher.init(Cipher.DECRYPT_MODE,  keys.get(hAESKey));
            }

            return dcipher.doFinal(encryptData);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {

        }

        // Reached when any listed crypto exception is swallowed.
        return null;
    }

    /**
     * Uses fixed parameters: PBKDF2 with HMAC-SHA1, 5000 iterations and 256 bits, stored as an AES
     * key under MASTER_KEY; the returned salt is what lets the same key be derived again.
     */
    public byte[] deriveMasterKey(byte[] clave, byte[] salt){

        return deriveKey(clave,salt,"PBKDF2WithHmacSHA1","AES",5000,256,"MASTER_KEY");
    }

    public byte[] deriveKey(byte[] clave,byte[] salt,String KDF_Algorithm,String symetric_alg,int iterationCount,int keyLength,String keyName) {


        try {

            // The generated salt is returned, so the caller must keep it to reproduce this key.
            if(salt == null) {
                salt = generateRandomBytes(16);
            }

            SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance(KDF_Algorithm);
            // The bytes become chars through the platform default charset; keyLength is in bits,
            // so 256 yields a 32-byte key.
            PBEKeySpec keySpec = new PBEKeySpec(
                    new String(clave).toCharArray(), salt,
                    iterationCount,keyLength);

            SecretKey keyTmp = secretKeyFactory.generateSecret(keySpec);
            // Rewraps the derived bytes under symetric_alg so a Cipher accepts them as, for
            // example, an AES key.
            Key key = new SecretKeySpec(keyTmp.getEncoded(), symetric_alg);

            if(storeKey(keyName,key))
                return salt;

        } catch (Exception e) {

        }

        return null;
    }


    public String encrypt(String dataToEncrypt,  String hAESKey, String transformation ,byte[] IV){

        String encrypted = null;
        try {

            Cipher dcipher = Cipher.getInstance(transformation);
            Key secretKey = keys.get(hAESKey);

            if(IV != null) {
                IvParameterSpec paramSpec = new IvParameterSpec(IV);
                dcipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
            }else{
                dcipher.init(Cipher.ENCRYPT_MODE, secretKey);
            }

            // The cipher input is the UTF-8 encoding of the text; DEFAULT Base64 output breaks
            // lines every 76 characters, which the DEFAULT decode in decrypt accepts.
            byte[] encryptData = dcipher.doFinal(dataToEncrypt.getBytes("UTF-8"));

            encrypted  = Base64.encodeToString(encryptData, Base64.DEFAULT);

        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
        }

        // Stays null if any listed exception occurred.
        return encrypted;
    }

    /**
     * Needs SECRET_KEY in the map first, usually through restoreSecretKey.
     */
    public byte[] getSecretKey() {
        return keys.get("SECRET_KEY").getEncoded();
    }

    public abstract byte[] loadKeyData(String keyName);

    public void setStoreName(String storeName){

        this.storeName = storeName;
    }

    /**
     * Carga la llave SECRET_KEY del almacen por defecto y la instala en el SE
     */
    public boolean restoreSecretKey()  {

        // The default store is selected before loading, so loadKeyData runs with storeName set to
        // it.
        this.useDefaultStore();


        byte[] keyData = loadKeyData("SECRET_KEY");

        // Intenta primero la variante URL_SAFE y, si falla, la decodificacion por defecto
        try {
            // Standard Base64 with '+' or '/' is rejected by the URL_SAFE decoder, which throws
            // and sends it to the DEFAULT branch.
            keyData = Base64.decode(keyData, Base64.URL_SAFE);

        } catch (IllegalArgumentException e) {
            keyData = Base64.decode(keyData, Base64.DEFAULT);
        }

        if (keyData != null) {
            // The decoded bytes become the AES key directly, so they must be 16, 24 or 32 bytes
            // long for AES ciphers to accept them.
            SecretKey key = new SecretKeySpec(keyData, "AES");

            try {
                return storeKey("SECRET_KEY", key);
            } catch (Exception e) {

            }

        }

        return false;
    }

    protected void useDefaultStore(){
        // This fixed name is the store that restoreSecretKey reads from.
        this.storeName = "MT-KEYS";
    }
}
