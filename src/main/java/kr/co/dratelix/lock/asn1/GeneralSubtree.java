/*
 * Models one GeneralSubtree entry of a NameConstraints extension: a base GeneralName plus minimum
 * and maximum distances. decode reads the base from the first component and the distances from
 * context-tagged [0] and [1] components. toASN1 writes them back, leaving out values equal to
 * their defaults.
 */
package kr.co.dratelix.lock.asn1;

import java.math.BigInteger;

/**
 * 인증서 확장 영역의 NameConstraints 확장 기능에 사용되는 GeneralSubtree에
 * 해당하는 클래스
 */

public class GeneralSubtree implements ASN1Structure {
    private GeneralName baseName;
    private int minimumDistance; // default = 0;
    private int maximumDistance = -1; // -1: 지정 안 됨
    
    public GeneralSubtree() {
        
    }
    
    public GeneralSubtree(GeneralName base) {
        baseName = base;
    }
    
    public void decode(ASN1 asn1) throws ASN1Exception {
        // The first component must be the base name; GeneralName throws ASN1Exception if it is not
        // a context-specific structure.
        baseName = new GeneralName(asn1.getComponentAt(0));
        ConSpec baseDistance;
        
        // Every later component is cast to ConSpec; tag 0 sets the minimum, tag 1 the maximum, and
        // any other tag is skipped.
        for (int i = 1; i < asn1.countComponents(); i++) {
            baseDistance = (ConSpec) asn1.getComponentAt(i);
            
            switch (baseDistance.getAsn1Type().TagNo) {
            case 0:
                // BigInteger.intValue keeps only the low 32 bits, so distances beyond int range
                // wrap.
                minimumDistance = ((BigInteger) ((ASN1) baseDistance.getValue()).getValue()).intValue();
                break;
                
            case 1:
                maximumDistance = ((BigInteger) ((ASN1) baseDistance.getValue()).getValue()).intValue();
                break;
            }
            
        }
        
    }
    
    public GeneralName getBase() {
        return baseName;
    }
    
    public int getMaximum() {
        return maximumDistance;
    }
    
    public int getMinimum() {
        return minimumDistance;
    }
    
    public void setMaximum(int distance) {
        maximumDistance = distance;
    }
    
    public void setMinimum(int distance) {
        minimumDistance = distance;
    }
    
    public ASN1 toASN1() {
        SEQUENCE generalSubtree = new SEQUENCE();
        
        generalSubtree.addComponent(baseName.toASN1());
        
        // A minimum of 0 is the default and is not encoded, so a decoded explicit [0] 0 is dropped
        // on re-encoding; a maximum of -1 means no maximum and likewise writes nothing.
        if (minimumDistance != 0) 
            generalSubtree.addComponent(new ConSpec(0, new INTEGER(minimumDistance)));
        
        if (maximumDistance != -1) 
            generalSubtree.addComponent(new ConSpec(1, new INTEGER(maximumDistance)));
        
        return generalSubtree;
    }
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("기저 = " + baseName);
        sb.append(" | 최소 거리 = " + minimumDistance);
        
        // The maximum is shown only when set, e.g. min 0 and max 2 end in " | 최대 거리 = 2", while -1
        // prints no maximum part.
        if (maximumDistance != -1) sb.append(" | 최대 거리 = " + maximumDistance);
        
        sb.append("\n");
        sb.setLength(sb.length() - 1);
        
        return sb.toString();
    }
}
