/*
 * Represents one policy qualifier in either of two forms. One is a CPS pointer carrying a URI
 * string. The other is a user notice carrying an optional notice reference (organisation plus
 * notice numbers) and optional explicit text. Each form can be built directly, decoded from its
 * ASN.1 SEQUENCE, or encoded back with toASN1, and the qualifier ID decides which fields are read
 * and written.
 */
package kr.co.dratelix.lock.asn1;

import java.math.BigInteger;

import kr.co.dratelix.lock.util.JlockErrorException;

public class PolicyQualifierInfo {
    private ObjectID certPolicyID;
    private String cps;
    private String org;
    private int noticeNo[];
    private String expText;
    public PolicyQualifierInfo(String cpsURI) {
        certPolicyID = ObjectID.id_pkix_cps;
        cps = cpsURI;
    }
    /**
     * The organisation and notice numbers are kept only as a pair: if either is null, both become
     * null, so toASN1 never writes half a notice reference.
     */
    public PolicyQualifierInfo(String org, int noticeNo[], String expText) {
        certPolicyID = ObjectID.id_pkix_unotice;
        this.org = org;
        this.noticeNo = noticeNo;
        if(this.org == null) {
            this.noticeNo = null;
        }
        if(this.noticeNo == null) {
            this.org = null;
        }
        this.expText = expText;
    }
    public PolicyQualifierInfo(ASN1 asn1) throws ASN1Exception {
        if(!asn1.instanceOf(ASN1Type.Sequence)) {
            throw new ASN1Exception("PolicyQualifierInfo가 없습니다.");
        }
        certPolicyID = (ObjectID) asn1.getComponentAt(0);
        if(certPolicyID.equals(ObjectID.id_pkix_cps)) {
            cps = (String) asn1.getComponentAt(1).getValue();
        } else if(certPolicyID.equals(ObjectID.id_pkix_unotice)) {
            ASN1 pqq = asn1.getComponentAt(1);
            // Each user-notice element is classified by type. A SEQUENCE is the notice reference,
            // a string type is the explicit text, and anything else is rejected.
            for(int i = 0; i < pqq.countComponents(); i++) {
                ASN1 usernotice = pqq.getComponentAt(i);
                if(usernotice.instanceOf(ASN1Type.Sequence)) {
                    org = (String) usernotice.getComponentAt(0).getValue();
                    ASN1 noticeRef = usernotice.getComponentAt(1);
                    noticeNo = new int[noticeRef.countComponents()];
                    for(int j = 0; j < noticeRef.countComponents(); j++) {
                        // Notice numbers are decoded as BigInteger and narrowed with intValue,
                        // which keeps only the low 32 bits of larger values.
                        noticeNo[j] = ((BigInteger) noticeRef.getComponentAt(j).
                                getValue()).intValue();
                    }
                } else if(usernotice.instanceOf(ASN1Type.VisibleString) || 
                        usernotice.instanceOf(ASN1Type.GeneralString)) 
                {
                    expText = (String) usernotice.getValue();
                } else if(usernotice.instanceOf(ASN1Type.UniString)) {
                    expText = (String) usernotice.getValue();
                } else {
                    throw new ASN1Exception("알 수 없는 UserNotice입니다.");
                }
            }
        } else {
            throw new ASN1Exception("알 수 없는 policyQualifierId입니다.");
        }
    }
    public ObjectID getCertPolicyID() {
        return certPolicyID;
    }
    public String getCPSuri() {
        return cps;
    }
    public String getExpText() {
        return expText;
    }
    /**
     * Only the two known qualifier IDs can be encoded. The URI and organisation are written as
     * IA5String, and the explicit text as VisibleString whatever string type it was decoded from.
     * A user notice with neither part yields an empty SEQUENCE.
     */
    public ASN1 toASN1() {
        SEQUENCE policyQualifierInfo = new SEQUENCE();
        policyQualifierInfo.addComponent(certPolicyID);
        if(certPolicyID.equals(ObjectID.id_pkix_cps)) {
            policyQualifierInfo.addComponent(new IA5String(cps));
        } else if(certPolicyID.equals(ObjectID.id_pkix_unotice)) {
            SEQUENCE qualifier = new SEQUENCE();
            if(org != null) {
                SEQUENCE noticeRef = new SEQUENCE();
                noticeRef.addComponent(new IA5String(org));
                SEQUENCE noticeNumbers = new SEQUENCE();
                for(int i = 0; i < noticeNo.length; i++) {
                    noticeNumbers.addComponent(new INTEGER(noticeNo[i]));
                }
                noticeRef.addComponent(noticeNumbers);
                qualifier.addComponent(noticeRef);
            }
            if(expText != null) {
                qualifier.addComponent(new VisibleString(expText));
            }
            policyQualifierInfo.addComponent(qualifier);
        } else {
            throw new JlockErrorException("알 수 없는 policyQualifierId입니다.");
        }
        return policyQualifierInfo;
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("정책 한정 식별자: " + certPolicyID.getName() + "\n");
        if(certPolicyID.equals(ObjectID.id_pkix_cps)) {
            sb.append("CPS URI: " + cps + "\n");
        } else {
            if(org != null) {
                sb.append("기관명: " + org + "\n");
            }
            if(noticeNo != null) {
                for(int i = 0; i < noticeNo.length; i++) {
                    sb.append("공지번호[" + i + "]: " + noticeNo[i] + "\n");
                }
            }
            if(expText != null) {
                sb.append("공지문: " + expText + "\n");
            }
        }
        // Removes the trailing newline. The qualifier-ID line is always appended, so there is at
        // least one newline to remove.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
