/*
 * Generates a new key set named after the first argument: a 256-bit AES key, a random username and
 * password, and a 2048-bit RSA pair, all held in FileEncryption's static fields. It writes the
 * plain key store to .txt and the Base64 public and private keys to .pub and .prv. It then
 * RSA-encrypts the key store with the .pub just written and saves it as .eks. Failures end the
 * process with distinct statuses: 404 when an output file cannot be opened, 100 to 400 for the
 * inner handlers.
 */
package melvero;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.security.GeneralSecurityException;
import java.security.KeyException;

/**
 * MelveRo dataPacket tools
 * 0 = ksFile name 
 */

public class EZMakeKeySet {
	static String padding = ")(>Ph*&^oeui^*&%?+/=_Sqt8trR93_Aet";
	
	  public static void main(String[] args){ 
	  try {
		ByteArrayOutputStream keyStore	= new ByteArrayOutputStream();
		Writer keysetFile	= new BufferedWriter( new OutputStreamWriter(new FileOutputStream (args[0]+".txt"))); 
		Writer pubkeyFile  	= new BufferedWriter( new OutputStreamWriter(new FileOutputStream (args[0]+".pub"))); 
		Writer prvkeyFile 	= new BufferedWriter( new OutputStreamWriter(new FileOutputStream (args[0]+".prv"))); 
	  try {
		//AES KEY
		FileEncryption toKeyStore	= new FileEncryption();
		toKeyStore.makeKey();
		//GUID USER and PASSWORD
		String uUserPass[]	= toKeyStore.makeUUIDuser();
		//KeyPair
		toKeyStore.makeKeyPair();
		
		//Save Key Store
		byte[] strAESKey		= (Base64.encode(toKeyStore.getAESKey())+"\r\n").getBytes();
		// The key store is three CRLF-ended lines: the Base64 AES key (44 chars), "username: "
		// plus 28 chars, and "password: " plus 28 chars. That is 126 bytes, inside the 245-byte
		// limit of one RSA block. Readers split it on CR/LF and compare the second and third lines
		// literally.
		byte[] strUUser		= ("username: "+uUserPass[0]+"\r\n").getBytes();
		byte[] strPPassword	= ("password: "+uUserPass[1]+"\r\n").getBytes();
		  keyStore.write(strAESKey, 0, strAESKey.length);
		  keyStore.write(strUUser, 0, strUUser.length);
		  keyStore.write(strPPassword, 0, strPPassword.length);
		toKeyStore.setKeystore(keyStore.toByteArray());
		keysetFile.write(new String(keyStore.toByteArray(),"ASCII"));
		keysetFile.close();
		pubkeyFile.write(Base64.encode(FileEncryption.publicKey));
		// pubkeyFile must be closed, flushing its buffer, before saveKeystore reads .pub by its
		// file length.
		pubkeyFile.close();
		prvkeyFile.write(Base64.encode(FileEncryption.privateKey));
		prvkeyFile.close();
		toKeyStore.saveKeystore(
			new File(args[0]+".eks"),
			new File(args[0]+".pub")
			);
	}catch(NumberFormatException nfe){
	  System.err.println("Argument" + args[0] +
	    " must be an integer.");
	  System.exit(100);	
	}catch(KeyException ike){
		System.out.println("Key Exception: "+ike);
		System.exit(200);
	}catch(GeneralSecurityException gse){
		System.out.println("A General Security Exception occured: "+gse);
		System.exit(300);
	}catch(IOException ike){
		System.out.println("IO Exception: "+ike);
		System.exit(400);
	}
	}catch(FileNotFoundException ike){
		System.out.println("IO Exception: "+ike);
		System.exit(404);
	}
	}
	//COMPARE BYTE ARRAY
	private static int compByte(byte a[],byte b[]){
		// Returns 1 when the lengths differ, 2 when some byte differs, and 0 when the arrays are
		// equal.
		int i=0;
		if(a.length!=b.length) return 1;
		for(i=0; (i < a.length) && (a[i]==b[i]) ; i++);
	    if (i< a.length) return 2;
		return 0;
	}

}
