/*
 * Holds one certificate policy entry, a policy OID with an optional list of qualifiers. It is read
 * from and written as an ASN.1 SEQUENCE whose optional second element is a SEQUENCE of
 * PolicyQualifierInfo structures.
 */
package kr.co.dratelix.lock.asn1;

public class PolicyInfo {
    private ObjectID policyIdentifier;
    private PolicyQualifierInfo policyQualifiers[];
    public PolicyInfo(ASN1 asn1) throws ASN1Exception {
        if(!asn1.instanceOf(ASN1Type.Sequence)) {
            throw new ASN1Exception("PolicyInfo이 없습니다.");
        }
        policyIdentifier = (ObjectID) asn1.getComponentAt(0);
        // Qualifiers are read only when exactly two components are present; otherwise
        // policyQualifiers stays null.
        if(asn1.countComponents() == 2) {
            ASN1 pq = asn1.getComponentAt(1);
            policyQualifiers = new PolicyQualifierInfo[pq.countComponents()];
            for(int i = 0; i < pq.countComponents(); i++) {
                PolicyQualifierInfo pqi =
                    new PolicyQualifierInfo(pq.getComponentAt(i));
                policyQualifiers[i] = pqi;
            }
        }
    }
    public PolicyInfo(ObjectID policyIdentifier, PolicyQualifierInfo[] policyQualifiers) {
        this.policyIdentifier = policyIdentifier;
        this.policyQualifiers = policyQualifiers;
    }
    public ObjectID getPolicyIdentifier() {
        return policyIdentifier;
    }
    public PolicyQualifierInfo[] getPolicyQualifiers() {
        return policyQualifiers;
    }
    public ASN1 toASN1() {
        SEQUENCE policyInformation = new SEQUENCE();
        policyInformation.addComponent(policyIdentifier);
        // A null or empty qualifier array omits the second element entirely, so an empty array
        // decodes back as null.
        if(policyQualifiers != null && policyQualifiers.length != 0) {
            SEQUENCE policyQualifierInfo = new SEQUENCE();
            for(int i = 0; i < policyQualifiers.length; i++) {
                policyQualifierInfo.addComponent(policyQualifiers[i].toASN1());
            }
            policyInformation.addComponent(policyQualifierInfo);
        }
        return policyInformation;
    }
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("정책 식별자: " + policyIdentifier.getName() + "\n");
        if(policyQualifiers != null) {
            for(int i = 0; i < policyQualifiers.length; i++) {
                sb.append("정책 한정자[" + i + "]: " + policyQualifiers[i] + "\n");
            }
        }
        // Drops the final newline. policyIdentifier must be non-null when this runs.
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }
}
