/*
 * Pairs a digest algorithm identifier with a MessageDigest and its result for a SignedDataStream.
 * The digest is either supplied directly or computed lazily by getDigest from md, which must be
 * set first. Once computed, the value is cached and md is not consulted again.
 */
package kr.co.dratelix.lock.pkcs;

import kr.co.dratelix.lock.asn1.AlgorithmID;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.security.MessageDigest;

class DigestAlgorithm {
    private final SignedDataStream signedDataStream;

    public SignedDataStream getStream() {
        return signedDataStream;
    }

    AlgorithmID algorithmID;
    MessageDigest md;
    byte[] digestValue;

    DigestAlgorithm(SignedDataStream is, AlgorithmID digestAlgorithm) {
        signedDataStream = is;
        this.algorithmID = digestAlgorithm;
    }

    DigestAlgorithm(SignedDataStream is, AlgorithmID digestAlgorithm, byte[] digest) {
        signedDataStream = is;
        this.algorithmID = digestAlgorithm;
        this.digestValue = digest;
    }

    /**
     * Two entries match when their algorithms' implementation names are equal; a bare AlgorithmID
     * is also accepted, and any exception while reading names yields false.
     */
    public boolean equals(Object obj) {
        try {
            if (obj instanceof DigestAlgorithm)
                return algorithmID.getImplementationName().equals(
                        ((DigestAlgorithm) obj).algorithmID
                                .getImplementationName());
            else if (obj instanceof AlgorithmID)
                return algorithmID.getImplementationName().equals(
                        ((AlgorithmID) obj).getImplementationName());
        } catch (Exception e) {
        }

        return false;
    }

    byte[] getDigest() {
        if (digestValue == null) {
            if (md == null)
                throw new JlockErrorException(
                        "메시지 다이제스트가 아직 초기화되지 않았습니다.");
            digestValue = md.digest();
        }

        return digestValue;
    }

    /**
     * A value set here is what getDigest returns, so md is not used afterwards.
     */
    void setDigest(byte[] digest) {
        digestValue = digest;
    }
}
