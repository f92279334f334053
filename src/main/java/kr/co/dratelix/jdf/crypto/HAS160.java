/*
 * Computes a 20-byte message digest, registered with MessageDigest under the name "HAS160", by
 * feeding input through a 64-byte buffer and compressing each full block into a five-word chaining
 * state. Byte-wise engineUpdate stores bytes into buffer and compresses each time a block fills.
 * The bulk engineUpdate first tops up a partial block byte by byte, then compresses whole 64-byte
 * runs straight from the caller's array. engineDigest appends 0x80, zero padding and the 64-bit
 * little-endian bit length, runs the last compression, writes H out little-endian and resets.
 * processBlock is static and touches only the arrays it is given, so H, X, buffer and count are
 * the only shared state.
 */
package kr.co.dratelix.jdf.crypto;

import kr.co.dratelix.security.MessageDigest;

public class HAS160 extends MessageDigest{
    /**
     * Five-word chaining state; engineReset loads it and each processBlock call adds into it.
     */
    int H[];
    /**
     * Total bytes absorbed since the last reset; its low six bits (count & 0x3f) are the next
     * write position in buffer.
     */
    int count;
    /**
     * Twenty words because processBlock writes derived words into slots 16 to 19 beyond the
     * sixteen message words.
     */
    int X[];
    /**
     * Holds the current partial block; slot 63 being written is what triggers compression.
     */
    private byte buffer[] = new byte[64];
 
    public final static int S10 = 5;
    public final static int S11 = 11;
    public final static int S12 = 7;
    public final static int S13 = 15;
    public final static int S14 = 6;
    public final static int S15 = 13;
    public final static int S16 = 8;
    public final static int S17 = 14;
    public final static int S18 = 7;
    public final static int S19 = 12;
    public final static int S110 = 9;
    public final static int S111 = 11;
    public final static int S112 = 8;
    public final static int S113 = 15;
    public final static int S114 = 6;
    public final static int S115 = 12;
    public final static int S116 = 9;
    public final static int S117 = 14;
    public final static int S118 = 5;
    public final static int S119 = 13;
 
    public final static int S21 = 10;
    public final static int S22 = 17;
    public final static int S23 = 25;
    public final static int S24 = 30;
 
    /**
     * Same five starting words that engineReset writes into H as literals.
     */
    public final static int A0 = 0x67452301;
    public final static int B0 = 0xefcdab89;
    public final static int C0 = 0x98badcfe;
    public final static int D0 = 0x10325476;
    public final static int E0 = 0xc3d2e1f0;
 
    /**
     * Additive constants for the four 20-step rounds in order; K0 is zero, so round 0 adds no
     * constant.
     */
    public final static int K0 = 0x00000000;
    public final static int K1 = 0x5a827999;
    public final static int K2 = 0x6ed9eba1;
    public final static int K3 = 0x8f1bbcdc;
 
    /**
     * X and H must be allocated before engineReset, which writes into H.
     */
    public HAS160(){
        super("HAS160");
        X = new int[20];
        H = new int[5];
        engineReset();
    }
 
    // Rotate int x left n places
    public static final int rotateLeft(int x, int n){
        // Example: rotateLeft(0x80000000, 1) gives 0x00000001, because the top bit shifted out
        // returns through the unsigned right shift.
        return (x << n) | (x >>> (32 - n));
    }
 
    // Round functions: rotl(a,s) + f(b,c,d) + e + x + ac
    public static final int FF0(int a, int b, int c, int d, int e, int ac, int x, int s){
            // (b&c)^(~b&d) takes each bit from c where b is 1 and from d where b is 0.
            return (rotateLeft(a,s) + ((b&c)^((~b)&d)) + e + x + ac);
    }
    /**
     * Bitwise parity of b, c and d; rounds 1 and 3 both use it, with K1 and K3.
     */
    public static final int FF1(int a, int b, int c, int d, int e, int ac, int x, int s){
            return (rotateLeft(a,s) + (b^c^d) + e + x + ac);
    }
    /**
     * Used only in round 2.
     */
    public static final int FF2(int a, int b, int c, int d, int e, int ac, int x, int s){
            return (rotateLeft(a,s) +(c^(b|(~d))) + e + x + ac);
    }
 
 
    /**
     * Little-endian read: bytes 01 02 03 04 give 0x04030201; masks stop sign extension of negative
     * bytes.
     */
    private final int bytesToInt(byte b[], int pos){
        return ((b[pos]&0xff) | ((b[pos+1]<<8) & 0xff00) | ((b[pos+2]<<16) & 0xff0000) | ((b[pos+3]<<24) & 0xff000000));
    }
 
    /**
     * Returns the digest and resets, so the object can be reused for a new message without calling
     * reset.
     */
    protected synchronized byte[] engineDigest(){
	        // Bit length is taken before padding changes count; for a 3-byte message c is 24.
	        long c = ((long)count) << 3;
		 
	        engineUpdate((byte)0x80);
		 
		// Pads with zeros until 8 bytes remain in the block. A 56-byte message goes to 57 after
		// 0x80, fills and compresses that block at 64, and stops at 120, so it needs two
		// compressions.
		while ((count&0x3f) != 56){
		    engineUpdate((byte)0x00);
        	}

        	// Words are read from buffer rather than X, because processBlock zeroed X after the
        	// last compression.
        	for (int i=0;i<14;i++) X[i] = bytesToInt(buffer,i*4);
        	// Low and high halves of the bit length go in the last two words; for 24 bits, X[14]
        	// is 24 and X[15] is 0.
        	X[14] = (int)(c & 0xffffffffL);
        	X[15] = (int)((c>>>32) & 0xffffffffL);
 
        	processBlock(H,X);
 
        	byte digest[] = new byte[20];
		 
        	intToBytes(digest,0,H[0]);
        	intToBytes(digest,4,H[1]);
        	intToBytes(digest,8,H[2]);
        	intToBytes(digest,12,H[3]);
        	intToBytes(digest,16,H[4]);
		 
        	// Clears H and count after the digest bytes are taken, so the returned array keeps the
        	// final values.
        	engineReset();
        	return digest;
	    }

    protected int engineGetDigestLength(){
        return 20;
    }

    protected void engineReset(){
        H[0] = 0x67452301;
        H[1] = 0xefcdab89;
        H[2] = 0x98badcfe;
        H[3] = 0x10325476;
        H[4] = 0xc3d2e1f0;
		 
        count = 0;
    }

    /**
     * The block is compressed when the byte at index 63 arrives and before count is incremented,
     * so count & 0x3f reads 0 afterward.
     */
    protected synchronized void engineUpdate(byte b){
        buffer[count&0x3f] = b;
		 
        if((count&0x3f) == 63){
            for (int i=0;i<16;i++) X[i] = bytesToInt(buffer,i*4);
            processBlock(H,X);
	}
        count++;
    }
 
    /**
     * With count 0 and len 200: 63 bytes go byte-wise, the 64th completes block one, two 64-byte
     * runs take n from 136 to 72 and then to 8, and the last 8 go through buffer, making
     * 63+1+64+64+8 = 200.
     */
    protected synchronized void engineUpdate(byte[] buf, int pos, int len){
        int i = pos;
	int n = len;
		 
        // Stops one byte short of a full block, or right away if the buffer already sits at slot
        // 63.
        while ( ((count&0x3f) != 63) && (n > 0) ){
            engineUpdate(buf[i++]);
            n--;
        }
		 
	// All input fit without reaching the last slot, so nothing remains to do.
	if(n==0)return;
		
        // This byte fills slot 63 and compresses the block, leaving count on a block boundary for
        // the direct path.
        engineUpdate(buf[i++]);
        n--;
		 
        // Uses n > 64 rather than >=, so a final run of exactly 64 bytes goes through buffer
        // instead.
        while (n > 64){
            for (int j=0;j<16;j++){
                X[j] = bytesToInt(buf,i);
                i += 4;
            }
				
            // count advances by hand because these bytes bypass the byte-wise path; its low six
            // bits stay 0.
            count += 64;
            n -= 64;

            processBlock(H,X);
        }

        // Leftover bytes, at most 64, start at slot 0, since count is block-aligned here.
        for(int j=0;j!=n;j++){
            engineUpdate(buf[j+i]);
        }
    }
 
    /**
     * Little-endian write, the inverse of bytesToInt; H[0] fills digest bytes 0 to 3.
     */
    private final void intToBytes(byte b[], int pos, int val){
        b[pos]   = (byte)(val & 0xff);
        b[pos+1] = (byte)((val>>>8) & 0xff);
        b[pos+2] = (byte)((val>>>16) & 0xff);
        b[pos+3] = (byte)((val>>>24) & 0xff);
    }
	/**
	 * Needs state of length 5 and block of length at least 20. It runs four rounds of 20 steps,
	 * adds the result into state and zeroes block, so callers must refill block before each call.
	 */
	public static void processBlock(int[] state, int[] block){

		int        a, b, c, d, e;

		a = state[0];
		b = state[1];
		c = state[2];
		d = state[3];
		e = state[4];

		/* Schedule the keys a bit. */

		block[16] = (block[0])  ^ (block[1]) ^ (block[2]) ^ (block[3]) ;
		// Slots 16 to 19 each hold the XOR of four message words. In every round they are used at
		// steps 1, 6, 11 and 16, in the order 18, 19, 16, 17.
		block[17] = (block[4])  ^ (block[5]) ^ (block[6]) ^ (block[7]) ;
		block[18] = (block[8])  ^ (block[9]) ^ (block[10]) ^ (block[11]);
		block[19] = (block[12]) ^ (block[13]) ^ (block[14]) ^ (block[15]);

		/* Round 0 */
		e = FF0(a,b,c,d,e,K0,block[18],5);
		// Each step updates one register and rotates another; the rotation is 10 here and 17, 25
		// and 30 in the later rounds. The five registers take turns in these roles over each group
		// of five steps.
		b = rotateLeft(b,10);
		d = FF0(e,a,b,c,d,K0,block[0],11);
		a = rotateLeft(a,10);
		c = FF0(d,e,a,b,c,K0,block[1],7);
		e = rotateLeft(e,10);
		b = FF0(c,d,e,a,b,K0,block[2],15);
		d = rotateLeft(d,10);
		a = FF0(b,c,d,e,a,K0,block[3],6);
		c = rotateLeft(c,10);
		e = FF0(a,b,c,d,e,K0,block[19],13);
		b = rotateLeft(b,10);
		d = FF0(e,a,b,c,d,K0,block[4],8);
		a = rotateLeft(a,10);
		c = FF0(d,e,a,b,c,K0,block[5],14);
		e = rotateLeft(e,10);
		b = FF0(c,d,e,a,b,K0,block[6],7);
		d = rotateLeft(d,10);
		a = FF0(b,c,d,e,a,K0,block[7],12);
		c = rotateLeft(c,10);

		e = FF0(a,b,c,d,e,K0,block[16],9);
		b = rotateLeft(b,10);
		d = FF0(e,a,b,c,d,K0,block[8],11);
		a = rotateLeft(a,10);
		c = FF0(d,e,a,b,c,K0,block[9],8);
		e = rotateLeft(e,10);
		b = FF0(c,d,e,a,b,K0,block[10],15);
		d = rotateLeft(d,10);
		a = FF0(b,c,d,e,a,K0,block[11],6);
		c = rotateLeft(c,10);
		e = FF0(a,b,c,d,e,K0,block[17],12);
		b = rotateLeft(b,10);
		d = FF0(e,a,b,c,d,K0,block[12],9);
		a = rotateLeft(a,10);
		c = FF0(d,e,a,b,c,K0,block[13],14);
		e = rotateLeft(e,10);
		b = FF0(c,d,e,a,b,K0,block[14],5);
		d = rotateLeft(d,10);
		a = FF0(b,c,d,e,a,K0,block[15],13);
		c = rotateLeft(c,10);

		/* Schedule the keys a bit. */
		block[16] = (block[3])  ^ (block[6]) ^ (block[9]) ^ (block[12]);
		// Each round XORs a different set of four words into slots 16 to 19 and reads the message
		// words in its own order.
		block[17] = (block[15]) ^ (block[2]) ^ (block[5]) ^ (block[8]);
		block[18] = (block[11]) ^ (block[14]) ^ (block[1]) ^ (block[4]);
		block[19] = (block[7])  ^ (block[10]) ^ (block[13]) ^ (block[0]);

		/* Round 1 */
		e = FF1(a,b,c,d,e,K1,block[18],5);
		// Same step pattern as round 0, now with parity mixing, K1 and rotation 17.
		b = rotateLeft(b,17);
		d = FF1(e,a,b,c,d,K1,block[3],11);
		a = rotateLeft(a,17);
		c = FF1(d,e,a,b,c,K1,block[6],7);
		e = rotateLeft(e,17);
		b = FF1(c,d,e,a,b,K1,block[9],15);
		d = rotateLeft(d,17);
		a = FF1(b,c,d,e,a,K1,block[12],6);
		c = rotateLeft(c,17);
		e = FF1(a,b,c,d,e,K1,block[19],13);
		b = rotateLeft(b,17);
		d = FF1(e,a,b,c,d,K1,block[15],8);
		a = rotateLeft(a,17);
		c = FF1(d,e,a,b,c,K1,block[2],14);
		e = rotateLeft(e,17);
		b = FF1(c,d,e,a,b,K1,block[5],7);
		d = rotateLeft(d,17);
		a = FF1(b,c,d,e,a,K1,block[8],12);
		c = rotateLeft(c,17);

		e = FF1(a,b,c,d,e,K1,block[16],9);
		b = rotateLeft(b,17);
		d = FF1(e,a,b,c,d,K1,block[11],11);
		a = rotateLeft(a,17);
		c = FF1(d,e,a,b,c,K1,block[14],8);
		e = rotateLeft(e,17);
		b = FF1(c,d,e,a,b,K1,block[1],15);
		d = rotateLeft(d,17);
		a = FF1(b,c,d,e,a,K1,block[4],6);
		c = rotateLeft(c,17);
		e = FF1(a,b,c,d,e,K1,block[17],12);
		b = rotateLeft(b,17);
		d = FF1(e,a,b,c,d,K1,block[7],9);
		a = rotateLeft(a,17);
		c = FF1(d,e,a,b,c,K1,block[10],14);
		e = rotateLeft(e,17);
		b = FF1(c,d,e,a,b,K1,block[13],5);
		d = rotateLeft(d,17);
		a = FF1(b,c,d,e,a,K1,block[0],13);
		c = rotateLeft(c,17);

		/* Schedule the keys a bit. */
		block[16] = (block[12]) ^ (block[5]) ^ (block[14]) ^ (block[7]);
		block[17] = (block[0]) ^ (block[9]) ^ (block[2]) ^ (block[11]);
		block[18] = (block[4]) ^ (block[13]) ^ (block[6]) ^ (block[15]);
		block[19] = (block[8]) ^ (block[1]) ^ (block[10]) ^ (block[3]);

		/* Round 2 */
		e = FF2(a,b,c,d,e,K2,block[18],5);
		b = rotateLeft(b,25);
		d = FF2(e,a,b,c,d,K2,block[12],11);
		a = rotateLeft(a,25);
		c = FF2(d,e,a,b,c,K2,block[5],7);
		e = rotateLeft(e,25);
		b = FF2(c,d,e,a,b,K2,block[14],15);
		d = rotateLeft(d,25);
		a = FF2(b,c,d,e,a,K2,block[7],6);
		c = rotateLeft(c,25);
		e = FF2(a,b,c,d,e,K2,block[19],13);
		b = rotateLeft(b,25);
		d = FF2(e,a,b,c,d,K2,block[0],8);
		a = rotateLeft(a,25);
		c = FF2(d,e,a,b,c,K2,block[9],14);
		e = rotateLeft(e,25);
		b = FF2(c,d,e,a,b,K2,block[2],7);
		d = rotateLeft(d,25);
		a = FF2(b,c,d,e,a,K2,block[11],12);
		c = rotateLeft(c,25);

		e = FF2(a,b,c,d,e,K2,block[16],9);
		b = rotateLeft(b,25);
		d = FF2(e,a,b,c,d,K2,block[4],11);
		a = rotateLeft(a,25);
		c = FF2(d,e,a,b,c,K2,block[13],8);
		e = rotateLeft(e,25);
		b = FF2(c,d,e,a,b,K2,block[6],15);
		d = rotateLeft(d,25);
		a = FF2(b,c,d,e,a,K2,block[15],6);
		c = rotateLeft(c,25);
		e = FF2(a,b,c,d,e,K2,block[17],12);
		b = rotateLeft(b,25);
		d = FF2(e,a,b,c,d,K2,block[8],9);
		a = rotateLeft(a,25);
		c = FF2(d,e,a,b,c,K2,block[1],14);
		e = rotateLeft(e,25);
		b = FF2(c,d,e,a,b,K2,block[10],5);
		d = rotateLeft(d,25);
		a = FF2(b,c,d,e,a,K2,block[3],13);
		c = rotateLeft(c,25);

		/* Schedule the keys a bit. */
		block[16] = (block[7]) ^ (block[2]) ^ (block[13]) ^ (block[8]);
		block[17] = (block[3]) ^ (block[14]) ^ (block[9]) ^ (block[4]);
		block[18] = (block[15]) ^ (block[10]) ^ (block[5]) ^ (block[0]);
		block[19] = (block[11]) ^ (block[6]) ^ (block[1]) ^ (block[12]);

		/* Round 3 */
		e = FF1(a,b,c,d,e,K3,block[18],5);
		b = rotateLeft(b,30);
		d = FF1(e,a,b,c,d,K3,block[7],11);
		a = rotateLeft(a,30);
		c = FF1(d,e,a,b,c,K3,block[2],7);
		e = rotateLeft(e,30);
		b = FF1(c,d,e,a,b,K3,block[13],15);
		d = rotateLeft(d,30);
		a = FF1(b,c,d,e,a,K3,block[8],6);
		c = rotateLeft(c,30);
		e = FF1(a,b,c,d,e,K3,block[19],13);
		b = rotateLeft(b,30);
		d = FF1(e,a,b,c,d,K3,block[3],8);
		a = rotateLeft(a,30);
		c = FF1(d,e,a,b,c,K3,block[14],14);
		e = rotateLeft(e,30);
		b = FF1(c,d,e,a,b,K3,block[9],7);
		d = rotateLeft(d,30);
		a = FF1(b,c,d,e,a,K3,block[4],12);
		c = rotateLeft(c,30);

		e = FF1(a,b,c,d,e,K3,block[16],9);
		b = rotateLeft(b,30);
		d = FF1(e,a,b,c,d,K3,block[15],11);
		a = rotateLeft(a,30);
		c = FF1(d,e,a,b,c,K3,block[10],8);
		e = rotateLeft(e,30);
		b = FF1(c,d,e,a,b,K3,block[5],15);
		d = rotateLeft(d,30);
		a = FF1(b,c,d,e,a,K3,block[0],6);
		c = rotateLeft(c,30);
		e = FF1(a,b,c,d,e,K3,block[17],12);
		b = rotateLeft(b,30);
		d = FF1(e,a,b,c,d,K3,block[11],9);
		a = rotateLeft(a,30);
		c = FF1(d,e,a,b,c,K3,block[6],14);
		e = rotateLeft(e,30);
		b = FF1(c,d,e,a,b,K3,block[1],5);
		d = rotateLeft(d,30);
		a = FF1(b,c,d,e,a,K3,block[12],13);
		c = rotateLeft(c,30);

		// Adds into the incoming chaining values rather than replacing them, so each block builds
		// on all earlier ones.
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;

		/* clean out the word buffer. */
		for ( int k = 0; k < block.length; k++){
			// Clears every slot, including the derived words, so the word array does not keep
			// message words after compression.
			block[k] = 0;
		}
	}
}
