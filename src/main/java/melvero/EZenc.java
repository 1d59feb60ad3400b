/*
 * Derives 40 bytes from two SHA-1 hashes: one of the username plus password, one of the secret,
 * each with the class's fixed padding string appended. It RSA-encrypts those bytes with the
 * private key file and prints the Base64 result.
 */
package melvero;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyException;

/**
 * Main method. 
 * 0 = PRIVATE KEY FILE
 * 1 = USERNAME
 * 2 = PASSWORD
 * 3 = SECRET
 * @param args the command line arguments
 */

public class EZenc {
	static String padding = ")(>Ph*&^oeui^*&%?+/=_Sqt8trR93_Aet";
	
	  public static void main(String[] args) {
	try {
	  if(args.length<4)
	    throw new IllegalArgumentException(
	      "Argument too few: expected argument count = 4.");
	  File keyFile = new File(args[0]);
	  FileEncryption de = new FileEncryption();
	  // Each toSHA1 result is 28 Base64 characters, so the 56-character join is cut to characters
	  // 3 to 42 (40 bytes). These go into the static aesKey that getKey reads; aeskeySpec is not
	  // set.
	  FileEncryption.aesKey=(
			  FileEncryption.toSHA1((args[1]+args[2]+padding).getBytes())+
			  FileEncryption.toSHA1((args[3]+padding).getBytes())
			  ).substring(3, 43).getBytes();
	  String outData = Base64.encode(de.getKey(keyFile));
		System.out.println(outData);
	}catch(NumberFormatException nfe){
	  System.err.println("Argument" + args[0] +
	    " must be an integer.");
	  System.err.println("Argument" + args[1] +
	    " must be an integer.");
	  System.exit(1);	
	}catch(KeyException ike){
		System.out.println("Key Exception: "+ike);
		System.exit(1);
	}catch(GeneralSecurityException gse){
		System.out.println("A General Security Exception occured: "+gse);
		System.exit(1);
	}catch(IOException ike){
		System.out.println("IO Exception: "+ike);
		System.exit(1);
	}
	}
}
