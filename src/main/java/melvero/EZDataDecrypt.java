/*
 * Command-line decryptor. It Base64-decodes an AES key from the first argument and installs it
 * with FileEncryption.makeKey. It then decrypts the Base64-decoded second argument and prints the
 * result as UTF-8 text.
 */
package melvero;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyException;

public class EZDataDecrypt {
	static String padding = ")(>Ph*&^oeui^*&%?+/=_Sqt8trR93_Aet";
	/**
	 * Main method. 
	 * 0 = 32 Bytes AES KEY BASE64
	 * 1 = EDATA INFO
	 * @param args the command line arguments
	 */
	  public static void main(String[] args){ 
	try {
	  if(args.length<2)
	    throw new IllegalArgumentException(
	      "Argument too few: expected argument count = 2.");
	  FileEncryption de = new FileEncryption();
	  de.makeKey(Base64.decode(args[0]));
	  byte[] outData = de.decrypt(Base64.decode(args[1].getBytes()));
		System.out.println(new String(outData,"UTF8"));
	}catch(NumberFormatException nfe){
	  System.err.println("Argument" + args[0] +
	    " must be an integer.");
	  System.err.println("Argument" + args[1] +
	    " must be an integer.");
	  System.exit(1);	
	}catch(KeyException ike){
		// KeyException is a subclass of GeneralSecurityException, so its handler must come before
		// that one. Every handled failure prints the exception and exits with status 1.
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
