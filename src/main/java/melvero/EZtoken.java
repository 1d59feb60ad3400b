/*
 * Produces a login token. It decrypts the key store with the RSA private key and requires the
 * given username and password to match its stored lines. It then installs the stored AES key and
 * prints Base64 of the AES-encrypted JSON with the credentials and reference number.
 */
package melvero;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyException;
import java.util.Arrays;

/**
 * Main method. 
 * 0 = PRIVATE KEY FILE
 * 1 = ENCRYPTED KEYSTORE FILE
 * 2 = USERNAME
 * 3 = PASSWORD
 * 4 = REFERENCE NO
 * @param args the command line arguments
 */

public class EZtoken {
	static String padding = ")(>Ph*&^oeui^*&%?+/=_Sqt8trR93_Aet";
	
	  /**
	   * main declares Exception because no handler below catches the "Invalid credentials"
	   * exception, which therefore ends the run with its stack trace.
	   */
	  public static void main(String[] args) throws Exception {
	  try {
		if(args.length<5)
			throw new IllegalArgumentException(
		  "Argument too few: expected argument count = 5.");
		File privateKeyFile = new File(args[0]);
		File keystoreFile = new File(args[1]);
		
		FileEncryption fileEncryption	= new FileEncryption();  
		fileEncryption.loadKeystore(keystoreFile,privateKeyFile);
			String keysets[]=new String(FileEncryption.keyStore,"ASCII").split("[\r\n]+");
			
			if((keysets[1].equals("username: "+args[2]))&&(keysets[2].equals("password: "+args[3]))){
				fileEncryption.makeKey(Arrays.copyOfRange(
				Base64.decode(keysets[0].getBytes()),
						0,32));
			}
			else throw new Exception("Invalid credentials");
		//TOKEN
		String tokenJSON="{\"username\":\""+args[2]+"\", "
				+ "\"password\":\""+args[3]+"\","
				+ "\"referenceNo\": "+"\""+args[4]+"\""
				+ "}";
		// tokenJSON.getBytes() uses the platform default charset, where EZdata uses UTF-8. print
		// adds no newline after the token.
		String outToken=Base64.encode(fileEncryption.encrypt(tokenJSON.getBytes()));
		System.out.print(outToken);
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
