package kr.co.dratelix.javax.crypto.spec;

import kr.co.dratelix.security.spec.AlgorithmParameterSpec;

/**
 * This class specifies the parameters used with the RC2 algorithm.
 * <p/>
 * The parameters consist of an effective key size and optionally an 64-bit IV.
 * 
 * @see kr.co.dratelix.security.spec.AlgorithmParameterSpec
 */
public class RC2ParameterSpec implements AlgorithmParameterSpec {
    private int bits_;
    private byte[] iv_;

    /**
     * Constructs a parameter set for RC2 from the given effective key size.
     * 
     * @param effectiveKeyBits the effective key size in bits.
     */
    public RC2ParameterSpec(int effectiveKeyBits) {
        // No IV is set here, so getIV returns null.
        bits_ = effectiveKeyBits;
    }

    /**
     * Constructs a parameter set for RC2 from the given effective key size and the IV from the buffer. The IV starts at offset 0.
     * 
     * @param effectiveKeyBits the effective key size in bits.
     * @param iv the IV in a buffer.
     * @exception NullPointerException if <tt>iv</tt> is null.
     */
    public RC2ParameterSpec(int effectiveKeyBits, byte[] iv) {
        bits_ = effectiveKeyBits;
        // Exactly 8 bytes are taken from the buffer. A shorter buffer throws
        // IndexOutOfBoundsException, and bytes past the eighth are ignored.
        iv_ = new byte[8];
        System.arraycopy(iv, 0, iv_, 0, 8);
    }

    /**
     * Constructs a parameter set for RC2 from the given effective key size and an 8-byte input buffer containing the IV. The offset inidcates the offset in the buffer at which the 8-byte IV starts.
     * 
     * @param effectiveKeyBits the effective key size in bits.
     * @param iv a buffer containing the 8-byte IV.
     * @param offset the offset in <code>iv</code> where the 8-byte IV starts.
     * @exception NullPointerException if <tt>iv</tt> is null.
     */
    public RC2ParameterSpec(int effectiveKeyBits, byte[] iv, int offset) {
        bits_ = effectiveKeyBits;
        iv_ = new byte[8];
        // The 8 bytes must fit from offset onward; otherwise arraycopy throws
        // IndexOutOfBoundsException.
        System.arraycopy(iv, offset, iv_, 0, 8);
    }

    /**
     * Returns the effective key size in bits.
     * 
     * @return the effective key size in bits.
     */
    public int getEffectiveKeyBits() {
        return bits_;
    }

    /**
     * Returns the IV or null if this parameter set does not contain an IV.
     * <p/>
     * Returns a new array each time this method is called.
     * 
     * @return the IV or null if this parameter set does not contain an IV.
     */
    public byte[] getIV() {
        // The clone keeps callers from changing the stored IV.
        return iv_ == null ? null : iv_.clone();
    }

}
