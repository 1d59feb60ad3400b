/*
 * Converts bytes to and from text with the standard 64-character alphabet, three input bytes to
 * four characters. encode keeps the leftover low bits of each byte in tmp, so it emits one
 * character per byte, one more at each three-byte boundary and one at the end. decode rebuilds
 * bytes from each group of four characters, using indexOf to map a character back to its 6-bit
 * value.
 */
package melvero;

/*
 * String Based
 * 基數編碼
 */
public class Base64 {
	static byte  []codeArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".getBytes();
	static int bits		= 8;
	static int clen		= 6;
	static int maxByte	= 255;
	public static String encode(String encode_text){return encode(encode_text.getBytes());}
	public static String encode(byte []encode_byte){
		String encode_text = new String();
		int map[] = new int[]{
				252,  // 1111 1100
				240,  // 1111 0000
				192,  // 1100 0000
				63,   // 0011 1111
				};
		byte pack[]=new byte[4];
		int len=0,index=0,tmp=0;
		for(byte byte_char : encode_byte){
			if(index==3){
				encode_text += (char)codeArray[tmp];
				tmp=index=len=0;
			}
			// len picks the mask and shift for the byte's place in its group. For "Man" (77, 97,
			// 110) the steps give 19, 22 and 5, and the carried 46 gives the last character, so
			// the output is "TWFu".
			tmp+=((byte_char&0XFF)&map[len])>>((len+1)*2);
			encode_text += (char)codeArray[tmp];
			tmp=(((byte_char&0XFF)&(map[len]^0XFF))<<(clen-(len+1)*2));
			index++;
			len++;
		}
		encode_text += (char)codeArray[tmp];
		// Pads to a multiple of four: one leftover byte yields two characters plus "==", and two
		// leftover bytes yield three characters plus "=".
		tmp=4-encode_text.length()%4;
		if(tmp==1)encode_text+="=";
		if(tmp==2)encode_text+="==";
		return encode_text;
	}
	public static byte[] decode(String decode_text){return decode(decode_text.getBytes());}
	public static byte[] decode(byte decode_byte[]){
		// Four characters give three bytes, minus one byte for each trailing '='. The input needs
		// at least two bytes, or the padding checks index past the start and throw.
		int decode_byte_len=decode_byte.length*clen/bits;
		if(decode_byte[decode_byte.length-1]=='=')decode_byte_len--;
		if(decode_byte[decode_byte.length-2]=='=')decode_byte_len--;
		byte decode_text[] = new byte[decode_byte_len];
		int count=0;
		for(int i=0;i<decode_byte.length/4;i++,count++){
			int t1=indexOf(codeArray,decode_byte[i*4]);
			int t2=indexOf(codeArray,decode_byte[i*4+1]);
			decode_text[count++]=(byte)(((t1<<2)+(t2>>4)&(maxByte)));
			if(decode_byte[i*4+2]=='=') break;
			int t3=indexOf(codeArray,decode_byte[i*4+2]);
			decode_text[count++]=(byte)(((t2<<4)+(t3>>2)&(maxByte)));
			if(decode_byte[i*4+3]=='=') break;
			int t4=indexOf(codeArray,decode_byte[i*4+3]);
			decode_text[count]=(byte)(((t3<<6)+t4&(maxByte)));
		}
		return decode_text;
	}

	public static int indexOf(byte []array,byte value){
		int i=0;
        for (byte b : array) {
            if (value == b) break;
            i++;
        }
		if(i>=array.length) i=-1;
		return i;
	}
}
