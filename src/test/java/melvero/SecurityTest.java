/*
 * Runs the key-set, token, data-packet and encryption programs end to end and checks that what one
 * program prints can be read back by another. One key set is made in a temporary folder before any
 * test runs. Its text file supplies the AES key line, username and password that all the tests
 * share. The out helper captures standard output, so a printed token or packet can be passed
 * straight to the decrypter.
 */
package melvero;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {
	@ClassRule public static TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * ks is the key-set path without an extension. The other three fields come from the first
	 * three lines of ks.txt, and the tests only read them.
	 */
	static String ks, aesKeyLine, user, pass;

	interface Main { void run() throws Exception; }

	//runs a program's main and returns what it printed
	static String out(Main main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// The finally block restores System.out even when main throws, so later tests still print
		// normally. trim drops the newline that println adds.
		System.setOut(new PrintStream(buf, true, "UTF8"));
		try { main.run(); } finally { System.setOut(old); }
		return buf.toString("UTF8").trim();
	}

	@BeforeClass
	public static void makeKeySet() throws Exception {
		ks = new File(tmp.getRoot(), "ks").getPath();
		EZMakeKeySet.main(new String[]{ks});
		List<String> lines = Files.readAllLines(new File(ks+".txt").toPath());
		aesKeyLine = lines.get(0);
		// The substring only strips the prefix if the text file starts each line with exactly this
		// label and one space.
		user = lines.get(1).substring("username: ".length());
		pass = lines.get(2).substring("password: ".length());
	}

	@Test
	public void keySetHasFourFilesAndEksLoadsBackToTxt() throws Exception {
		for (String ext : new String[]{".txt", ".pub", ".prv", ".eks"})
			assertTrue(ext, new File(ks+ext).length() > 0);
		// loadKeystore fills the static FileEncryption.keyStore from .eks using .prv. The
		// comparison below shows it holds the same text as .txt.
		new FileEncryption().loadKeystore(new File(ks+".eks"), new File(ks+".prv"));
		String txt = new String(Files.readAllBytes(new File(ks+".txt").toPath()), "ASCII");
		assertEquals(txt.trim(), new String(FileEncryption.keyStore, "ASCII").trim());
	}

	@Test
	public void tokenDecryptsToItsJson() throws Exception {
		String token = out(() -> EZtoken.main(new String[]{ks+".prv", ks+".eks", user, pass, "REF1"}));
		// Spacing in the expected JSON is compared character by character, so it must match the
		// generator's output exactly.
		assertEquals("{\"username\":\""+user+"\", \"password\":\""+pass+"\",\"referenceNo\": \"REF1\"}",
			out(() -> EZDataDecrypt.main(new String[]{aesKeyLine, token})));
	}

	@Test
	public void dataPacketDecryptsToJsonAndMessage() throws Exception {
		String packet = out(() -> EZdata.main(new String[]{ks+".prv", ks+".eks", user, pass, "REF2", "{\"msg\":\"hi\"}"}));
		assertEquals("[{\"username\":\""+user+"\", \"password\":\""+pass+"\",\"referenceNo\": \"REF2\"}, {\"msg\":\"hi\"}]",
			out(() -> EZDataDecrypt.main(new String[]{aesKeyLine, packet})));
	}

	@Test
	public void wrongEmptyOrPartialCredentialsAreRefused() {
		// The cases are a password with an extra character, an empty password, both empty, and
		// four-character prefixes of the password and of the username. The prefixes show that only
		// a full match is accepted, and they need both values to be at least four characters long.
		String[][] creds = {{user, pass+"x"}, {user, ""}, {"", ""}, {user, pass.substring(0, 4)}, {user.substring(0, 4), pass}};
		for (String[] c : creds)
			for (Main main : new Main[]{
					() -> EZtoken.main(new String[]{ks+".prv", ks+".eks", c[0], c[1], "REF1"}),
					() -> EZdata.main(new String[]{ks+".prv", ks+".eks", c[0], c[1], "REF1", "{}"})})
				assertEquals("Invalid credentials", assertThrows(Exception.class, main::run).getMessage());
	}

	@Test
	public void tooFewArgumentsAreRefused() {
		String[] few = {"a", "b"};
		assertThrows(IllegalArgumentException.class, () -> EZtoken.main(few));
		assertThrows(IllegalArgumentException.class, () -> EZdata.main(few));
		assertThrows(IllegalArgumentException.class, () -> EZenc.main(few));
		// EZDataDecrypt takes a key and a payload, so a single argument is too few.
		assertThrows(IllegalArgumentException.class, () -> EZDataDecrypt.main(new String[]{"a"}));
	}

	@Test
	public void fileEncryptsAndDecryptsBack() throws Exception {
		File plain = tmp.newFile(), enc = tmp.newFile(), back = tmp.newFile();
		Files.write(plain.toPath(), "some file text".getBytes("UTF8"));
		FileEncryption fe = new FileEncryption();
		fe.makeKey();
		fe.encrypt(plain, enc);
		// The encrypted file must not contain the plaintext.
		assertFalse(new String(Files.readAllBytes(enc.toPath()), "UTF8").contains("some file"));
		fe.decrypt(enc, back);
		assertEquals("some file text", new String(Files.readAllBytes(back.toPath()), "UTF8"));
	}

	@Test
	public void stringEncryptsAndDecryptsBackAndReadsAToken() throws Exception {
		FileEncryption fe = new FileEncryption();
		fe.makeKey();
		// The non-ASCII text checks that characters survive the round trip intact.
		assertEquals("Grüße, 世界", fe.decrypt(fe.encrypt("Grüße, 世界")));
		String token = out(() -> EZtoken.main(new String[]{ks+".prv", ks+".eks", user, pass, "REF3"}));
		// The key set's own AES key lets FileEncryption read a token that EZtoken printed.
		fe.makeKey(Base64.decode(aesKeyLine));
		assertTrue(fe.decrypt(token).endsWith("\"referenceNo\": \"REF3\"}"));
	}

	@Test
	public void savedOrExportedKeyComesBackAndDecrypts() throws Exception {
		File saved = tmp.newFile();
		FileEncryption fe = new FileEncryption();
		fe.makeKey();
		byte[] key = fe.getAESKey();
		String sealed = fe.encrypt("sealed with the first key");
		fe.saveKey(saved, new File(ks+".prv"));
		byte[] exported = fe.getKey(new File(ks+".prv"));
		// Each makeKey replaces the current key, so the following assertion proves the saved or
		// exported key really restored it.
		fe.makeKey();
		fe.loadKey(saved, new File(ks+".pub"));
		assertArrayEquals(key, fe.getAESKey());
		fe.makeKey();
		fe.setKey(exported, new File(ks+".pub"));
		assertArrayEquals(key, fe.getAESKey());
		assertEquals("sealed with the first key", fe.decrypt(sealed));
	}

	@Test
	public void ezencOutputGivesBackTheDerivedKeyWithSetKey() throws Exception {
		String enc = out(() -> EZenc.main(new String[]{ks+".prv", "alice", "pass123", "shared-secret"}));
		// SHA-1 of the credentials plus padding is joined with SHA-1 of the secret plus padding,
		// and characters 3 to 42 (40 characters) are taken as the key bytes.
		byte[] derived = (FileEncryption.toSHA1(("alice"+"pass123"+EZenc.padding).getBytes())
			+FileEncryption.toSHA1(("shared-secret"+EZenc.padding).getBytes())).substring(3, 43).getBytes();
		FileEncryption fe = new FileEncryption();
		fe.makeKey();
		fe.setKey(Base64.decode(enc), new File(ks+".pub"));
		assertArrayEquals(derived, fe.getAESKey());
	}

	@Test
	public void base64MatchesTheJdkForEachPadding() {
		// Inputs of 3, 4 and 5 bytes end in no, two and one '=' signs. ISO_8859_1 maps each
		// character to one byte, so bytes of 0x80 and above are covered.
		for (String s : new String[]{"a\u00ffc", "\u00fe\u0080cd", "abcde"}) {
			byte[] b = s.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
			String jdk = java.util.Base64.getEncoder().encodeToString(b);
			assertEquals(s, jdk, Base64.encode(b));
			assertArrayEquals(s, b, Base64.decode(jdk));
		}
	}
}
