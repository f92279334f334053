package kr.co.dratelix.lock.asn1;

import java.util.Vector;

/**
 * GeneralNames ::= SEQUENCE OF GeneralName. 묵시적으로 태그된 [n] GeneralNames의 값은
 * 하나의 GeneralName으로 풀려서 오므로 그 형태도 받는다.
 */
public class GeneralNames implements ASN1Structure {

    private final Vector names = new Vector();

    public GeneralNames() {
    }

    /**
     * @param asn1 GeneralName들의 SEQUENCE, 또는 하나의 태그된 GeneralName
     * @exception ASN1Exception GeneralName 구조가 아닌 경우
     */
    public GeneralNames(ASN1 asn1) throws ASN1Exception {
        decode(asn1);
    }

    /** GeneralName을 추가한다. */
    public void addName(GeneralName name) {
        names.addElement(name);
    }

    /** @return GeneralName들 */
    public GeneralName[] getNames() {
        GeneralName[] a = new GeneralName[names.size()];
        names.copyInto(a);
        return a;
    }

    public void decode(ASN1 asn1) throws ASN1Exception {
        names.removeAllElements();
        if (asn1.instanceOf(ASN1Type.ConSpec)) {
            addName(new GeneralName(asn1));
            return;
        }
        for (int i = 0; i < asn1.countComponents(); i++)
            addName(new GeneralName(asn1.getComponentAt(i)));
    }

    public ASN1 toASN1() {
        SEQUENCE seq = new SEQUENCE();
        for (int i = 0; i < names.size(); i++)
            seq.addComponent(((GeneralName) names.elementAt(i)).toASN1());
        return seq;
    }

    /** @return 한 줄에 하나씩의 GeneralName */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < names.size(); i++) {
            if (i > 0)
                sb.append("\n");
            sb.append(names.elementAt(i));
        }
        return sb.toString();
    }
}
