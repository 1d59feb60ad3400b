/*
 * Wraps RSA and AES ciphers around shared static key state. makeKey, setKey or loadKey fill aesKey
 * and aeskeySpec, makeKeyPair fills publicKey and privateKey, and loadKeystore fills keyStore.
 * encrypt and decrypt then use aeskeySpec on byte arrays, strings or files, so they must follow
 * one of those key setters. Key files hold the Base64 text of an X.509 public or PKCS#8 private
 * encoding and are read whole, by file length, before decoding. Because the key fields are static,
 * every instance in the process shares them.
 */
package melvero;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class FileEncryption {
  //Cipher that use RSA for encrypting AES keys
  Cipher pkCipher;
  //Cipher for AES data
  Cipher aesCipher;
  public static final int AES_Key_Size = 256;
  public static final int RSA_Key_Size = 2048;
	/**
	 * saveKey and getKey encrypt exactly these bytes; makeKey(byte[]) leaves them unchanged.
	 */
	public static byte[] aesKey;	// AES KEY (KEY STORED ONLY)
	/**
	 * saveKeystore encrypts this whole array as one RSA block, so it must stay within 245 bytes.
	 */
	public static byte[] keyStore;	// KEY AES, USER_GUID, PASS_GUID (STORED ON KEY-STORED FILE)
	public static SecretKeySpec aeskeySpec; // KEY + METHOD USED
	public static String userUUID;	// USERNAME FROM UUID
	public static String passUUID;  // PASSWORD FROM UUID
	public static byte []publicKey;
	public static byte []privateKey;
	public byte[] getAESKey(){return aesKey;}
	public void setAESKey(byte []aeskey){aesKey=aeskey;}
	public byte[] getKeystore(){return keyStore;}
	public void setKeystore(byte []keystore){ keyStore = keystore;}
	
	
	//Constructor
	public FileEncryption() throws GeneralSecurityException {
	  //create the ciphers
	  
      pkCipher = Cipher.getInstance("RSA");
	  // "RSA" and "AES" without mode or padding take the provider defaults. In the standard SunJCE
	  // provider these are ECB with PKCS#1 v1.5 padding and ECB with PKCS5 padding, which sets the
	  // 245-byte RSA plaintext limit.
	  aesCipher = Cipher.getInstance("AES");
	  }
	//Creates the KEY PARAMETER AES
	public void makeKey() throws NoSuchAlgorithmException {
	  KeyGenerator kgen = KeyGenerator.getInstance("AES");
	  kgen.init(AES_Key_Size);
	  SecretKey key = kgen.generateKey();
	  // A 256-bit key encodes to 32 bytes, the size loadKey's buffer assumes.
	  aesKey = key.getEncoded();
	  aeskeySpec = new SecretKeySpec(aesKey, "AES");
	}
	//GET PARAMETER KEY (ANY_SIZE)
	public void makeKey(byte []staticKey) throws NoSuchAlgorithmException {
	  // Only aeskeySpec changes. The AES cipher rejects keys that are not 16, 24 or 32 bytes with
	  // InvalidKeyException, but only when encrypt or decrypt initialises it.
	  aeskeySpec = new SecretKeySpec(staticKey, "AES");
	}

	public String[] makeUUIDuser() throws NoSuchAlgorithmException {
		UUID userUID = UUID.randomUUID();
		// SHA-1 of the UUID's text form, Base64-encoded, gives 28 characters each for username and
		// password.
		userUUID=toSHA1(userUID.toString().getBytes());
		UUID passUID = UUID.randomUUID();
		passUUID=toSHA1(passUID.toString().getBytes());
	    return new String[]{userUUID,passUUID};
	  }

	  public void makeKeyPair() throws NoSuchAlgorithmException{
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
	    generator.initialize(RSA_Key_Size);
	    KeyPair pair = generator.generateKeyPair();
	    publicKey = pair.getPublic().getEncoded();
	    privateKey = pair.getPrivate().getEncoded();
	  }
	
	//load an AES key that has been encrypted with an RSA private key
	public void loadKey(File keyFile, File publicKeyFile)
	  throws GeneralSecurityException, IOException {
	  //RSA public key
	  byte[] keyBytes = new byte[(int)publicKeyFile.length()];
	  FileInputStream fis = new FileInputStream(publicKeyFile);
      // A single read is relied on to fill the buffer, which is sized to the whole file.
      fis.read(keyBytes);
	  fis.close();
	  keyBytes = Base64.decode(keyBytes);
	  X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
	  PublicKey publicKey =
	  KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
	  pkCipher.init(Cipher.DECRYPT_MODE, publicKey);
	  // Reverses saveKey: the AES key was encrypted with the private key, so it is decrypted here
	  // with the public key, reading up to 32 bytes.
	  aesKey = new byte[32];
	  CipherInputStream cis = new CipherInputStream(
	    new FileInputStream(keyFile), pkCipher);
	  cis.read(aesKey);
	  cis.close();
	  aeskeySpec = new SecretKeySpec(aesKey, "AES");
	}

	//saves the AES key encrypted with an RSA private key
	public void saveKey(File encryptedKeyFile, File privateKeyFile)
	  throws IOException, GeneralSecurityException {
	  byte[] keyBytes = new byte[(int)privateKeyFile.length()];
	  FileInputStream fis = new FileInputStream(privateKeyFile);  
	  fis.read(keyBytes);
	  fis.close();
	  keyBytes = Base64.decode(keyBytes);
	  PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
	  PrivateKey privateKey =
	  KeyFactory.getInstance("RSA").generatePrivate(privateKeySpec);
	  // Encrypting with the private key lets loadKey or setKey recover aesKey with the matching
	  // public key.
	  pkCipher.init(Cipher.ENCRYPT_MODE, privateKey);
	  CipherOutputStream cos = new CipherOutputStream(
	    new FileOutputStream(encryptedKeyFile), pkCipher);
	  cos.write(aesKey);  
	  cos.close();
	}
	public void loadKeystore(File keyFile, File privateKeyFile)
	  throws GeneralSecurityException, IOException {
	  byte[] keyBytes = new byte[(int)privateKeyFile.length()];
	  // 256 - 11 is the largest plaintext one PKCS#1 v1.5 block of a 2048-bit key can hold.
	  // Zero-filling means every byte after the decrypted text stays 0.
	  keyStore = new byte[256-11];
	  Arrays.fill(keyStore, (byte) 0);
	  FileInputStream fis = new FileInputStream(privateKeyFile);
      fis.read(keyBytes);
	  fis.close();
	  keyBytes = Base64.decode(keyBytes);
	  PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
	  PrivateKey privateKey =
	  KeyFactory.getInstance("RSA").generatePrivate(privateKeySpec);
	  pkCipher.init(Cipher.DECRYPT_MODE, privateKey);
	  CipherInputStream cis = new CipherInputStream(
	    new FileInputStream(keyFile), pkCipher);
	  cis.read(keyStore);
	  cis.close();
	}
	
	  //writes the keystore (AES key, username, password) encrypted with an RSA public key
	  public void saveKeystore(File encryptedKeyFile, File publicKeyFile)
	    throws IOException, GeneralSecurityException {
	    byte[] keyBytes = new byte[(int)publicKeyFile.length()];
	    FileInputStream fis = new FileInputStream(publicKeyFile);  
	    fis.read(keyBytes);
	    fis.close();
	    keyBytes = Base64.decode(keyBytes);
	    X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(keyBytes);
	    PublicKey publicKey =
	    KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
	    // Encrypts with the public key; loadKeystore reverses it with the private key.
	    pkCipher.init(Cipher.ENCRYPT_MODE, publicKey);
	    CipherOutputStream cos = new CipherOutputStream(
	      new FileOutputStream(encryptedKeyFile), pkCipher);
	    cos.write(keyStore);
	    cos.close();
	  }
	  
	//returns an encrypted AES key in the form of a byte array
	public byte[] getKey(File privateKeyFile) throws IOException, GeneralSecurityException {
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  byte[] keyBytes = new byte[(int)privateKeyFile.length()];
	  FileInputStream fis = new FileInputStream(privateKeyFile);
      fis.read(keyBytes);
	  fis.close();
	  keyBytes = Base64.decode(keyBytes);
	  PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(keyBytes);
	  PrivateKey privateKey =
	  KeyFactory.getInstance("RSA").generatePrivate(privateKeySpec);
	  pkCipher.init(Cipher.ENCRYPT_MODE, privateKey);
	  CipherOutputStream cos = new CipherOutputStream(baos, pkCipher);
	  // With a 2048-bit key the result is one 256-byte block, which EZenc prints as Base64.
	  cos.write(aesKey);
	  cos.close();
	  return baos.toByteArray();
	}
	//loads an encrypted AES key as a byte array
	public void setKey(byte[] keyBytes, File publicKeyFile)
	  throws GeneralSecurityException, IOException {
	  byte[] fileBytes = new byte[(int)publicKeyFile.length()];
	  FileInputStream fis = new FileInputStream(publicKeyFile);
      fis.read(fileBytes);
	  fis.close();
	  fileBytes = Base64.decode(fileBytes);
	  X509EncodedKeySpec publicKeySpec = new X509EncodedKeySpec(fileBytes);
	  PublicKey publicKey =
	  KeyFactory.getInstance("RSA").generatePublic(publicKeySpec);
	  pkCipher.init(Cipher.DECRYPT_MODE, publicKey);
	  // 384 bytes exceeds any single decrypted block of a 2048-bit key; copyOf then trims the
	  // buffer to the count read.
	  aesKey = new byte[384];
	  CipherInputStream cis = new CipherInputStream(
	    new ByteArrayInputStream(keyBytes), pkCipher);
	  aesKey = Arrays.copyOf(aesKey, cis.read(aesKey));
	  aeskeySpec = new SecretKeySpec(aesKey, "AES");
	}
	
	
	//encrypt a file to another file
	public void encrypt(File inFile, File outFile)
	  throws IOException, InvalidKeyException {
	  // Re-initialising on every call resets the cipher, so one instance can alternate between
	  // encrypting and decrypting. No IV is kept, so decrypt needs only the same aeskeySpec.
	  aesCipher.init(Cipher.ENCRYPT_MODE, aeskeySpec);
	  FileInputStream fis = new FileInputStream(inFile);
	  CipherOutputStream cos = new CipherOutputStream(
	    new FileOutputStream(outFile), aesCipher);
	  copy(fis, cos);
	  fis.close();
	  // Closing cos writes the final padded block; without the close the output file loses its
	  // tail.
	  cos.close();
	}

	//encrypt a string.
	public String encrypt(String inText)throws IOException, InvalidKeyException {
		  return Base64.encode(encrypt(inText.getBytes("UTF8")));
	}

	//encrypt byte
	public byte[] encrypt(byte[] inText)throws IOException, InvalidKeyException {
		  aesCipher.init(Cipher.ENCRYPT_MODE, aeskeySpec);
		  ByteArrayInputStream bis = new ByteArrayInputStream(inText);
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  CipherOutputStream cos = new CipherOutputStream(baos, aesCipher);
		  copy(bis, cos);
		  // cos must be closed before toByteArray so the final block reaches baos.
		  cos.close();
		  return baos.toByteArray();
		}

	public String decrypt(String outText)throws IOException, InvalidKeyException {
		// Expects the Base64 text that encrypt(String) produces.
		return new String(decrypt(Base64.decode(outText)),"UTF8");
	}

	//decrypt a file to another file
	public void decrypt(File inFile, File outFile)
	  throws IOException, InvalidKeyException {
	  aesCipher.init(Cipher.DECRYPT_MODE, aeskeySpec);
	  CipherInputStream cis = new CipherInputStream(
	    new FileInputStream(inFile), aesCipher);
	  FileOutputStream fos = new FileOutputStream(outFile);
	  copy(cis, fos);  
	  cis.close();
	  fos.close();
	}

	//decrypt byte	
	public byte[] decrypt(byte[] inText)throws IOException, InvalidKeyException {
		  aesCipher.init(Cipher.DECRYPT_MODE, aeskeySpec);
		  CipherInputStream cis = new CipherInputStream(
		    new ByteArrayInputStream(inText), aesCipher);
		  ByteArrayOutputStream baos = new ByteArrayOutputStream();
		  // Reading cis to end of stream makes it process the final block, so baos holds the full
		  // plaintext without closing cis.
		  copy(cis, baos);
		  return baos.toByteArray();
		}
	
	//copy an input stream to an outputstream
	private void copy(InputStream is, OutputStream os)
	  throws IOException {
	  int i;
	  byte[] b = new byte[1024];
	  // Copies 1024 bytes at a time until read returns -1; neither stream is closed here, so
	  // callers must close them.
	  while((i=is.read(b))!=-1) {
	    os.write(b, 0, i);  
	  }
	}

	public static String toSHA1(byte[] convertme) { 
        MessageDigest md = null; 
        try { 
            md = MessageDigest.getInstance("SHA-1"); 
        }  
        catch(NoSuchAlgorithmException e) { 
            e.printStackTrace(); 
        } 
        // If SHA-1 is unavailable, md stays null and this line throws NullPointerException after
        // the printed stack trace. Otherwise the 20-byte digest becomes 28 Base64 characters.
        return Base64.encode(md.digest(convertme)); 
    } 

	}
