/*
 * Pairs an issuer-domain policy OID with the subject-domain policy OID it maps to, converting to
 * and from a two-element ASN.1 SEQUENCE.
 */
package kr.co.dratelix.lock.asn1;

public class PolicyMapping implements ASN1Structure {
    private ObjectID issuerDomainPolicy;
    private ObjectID subjectDomainPolicy;
    /**
     * Leaves both policies null until decode is called; toString needs both to be set.
     */
    public PolicyMapping() {
    }
    public PolicyMapping(ASN1 asn1) throws ASN1Exception {
        decode(asn1);
    }
    public PolicyMapping(ObjectID issuerDomainPolicy,
            ObjectID subjectDomainPolicy)
    {
        this.issuerDomainPolicy = issuerDomainPolicy;
        this.subjectDomainPolicy = subjectDomainPolicy;
    }

    /**
     * The first two components must be ObjectID values. A wrong type is reported as ASN1Exception,
     * and any further components are ignored.
     */
    public void decode(ASN1 asn1) throws ASN1Exception {
        try {
            issuerDomainPolicy = (ObjectID) asn1.getComponentAt(0);
            subjectDomainPolicy = (ObjectID) asn1.getComponentAt(1);
        } catch(ClassCastException ex) {
            throw new ASN1Exception("PolicyMapping이 없습니다.");
        }
    }

    public ObjectID getIssuerPolicy() {
        return issuerDomainPolicy;
    }
    public ObjectID getSubjectPolicy() {
        return subjectDomainPolicy;
    }

    public ASN1 toASN1() {
        SEQUENCE seq = new SEQUENCE();
        seq.addComponent(issuerDomainPolicy);
        seq.addComponent(subjectDomainPolicy);
        return seq;
    }

    public String toString() {
        return "발급자 도메인 정책: " + issuerDomainPolicy.getName() + 
            " <=> 소유자 도메인 정책: " + subjectDomainPolicy.getName();
    }
}
