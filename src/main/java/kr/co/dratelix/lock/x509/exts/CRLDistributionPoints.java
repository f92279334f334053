package kr.co.dratelix.lock.x509.exts;

import java.util.Enumeration;
import java.util.Vector;

import kr.co.dratelix.lock.asn1.ASN1;
import kr.co.dratelix.lock.asn1.ASN1Exception;
import kr.co.dratelix.lock.asn1.DistributionPoint;
import kr.co.dratelix.lock.asn1.ObjectID;
import kr.co.dratelix.lock.asn1.SEQUENCE;
import kr.co.dratelix.lock.x509.X509BasicExtension;
import kr.co.dratelix.lock.x509.X509ExtensionException;

/**
 * CRLDistributionPoints is a list of distribution points
 * (DistributionPoint) that describes how to get CRL information.
 */
public class CRLDistributionPoints extends X509BasicExtension {

   /**
    * Insertion order is kept and is the order of the encoded SEQUENCE.
    */
   private Vector crlDistPoints = new Vector();
   public static final ObjectID oid =
      new ObjectID("2.5.29.31", "CRLDistributionPoints");

   public CRLDistributionPoints() { }

   public CRLDistributionPoints(DistributionPoint dPoint) {
      crlDistPoints.addElement(dPoint);
   }

   public void addDistributionPoint(DistributionPoint dPoint) {
      crlDistPoints.addElement(dPoint);
   }

   /**
    * returns the Enumeration of DistributionPoint objects.
    */
   public Enumeration getDistributionPoints() {
      // The Enumeration walks this extension's own list.
      return crlDistPoints.elements();
   }

   public ObjectID getOID() {
      return oid;
   }

   /**
    * Depends only on the OID, so all instances hash alike.
    */
   public int hashCode() {
      return oid.hashCode();
   }

   public void init(ASN1 asn1) throws X509ExtensionException {
      try {
         // If a component fails to parse, the points appended before it stay in the list.
         for (int i = 0; i < asn1.countComponents(); i++) {
            DistributionPoint distPoint =
               new DistributionPoint(asn1.getComponentAt(i));
            crlDistPoints.addElement(distPoint);
         }
      }
      catch (ASN1Exception e) {
         throw new X509ExtensionException(e.getMessage());
      }
   }

   /**
    * remove all DistributionPoint objects contained in this extension.
    */
   public void removeAllDistributionPoints() {
      crlDistPoints.removeAllElements();
   }

   public ASN1 toASN1() throws X509ExtensionException {

      try {
         SEQUENCE asn1CrlDistPoints = new SEQUENCE();
         for (int i = 0; i < crlDistPoints.size(); i++) {
            DistributionPoint distPoint =
               (DistributionPoint)crlDistPoints.elementAt(i);
            // Each element is cast to DistributionPoint and encoded in list order.
            asn1CrlDistPoints.addComponent(distPoint.toASN1());
         }
         return asn1CrlDistPoints;
      }
      catch (ASN1Exception e) {
         // Wraps with toString(), which also names the exception class, unlike init, which uses
         // getMessage().
         throw new X509ExtensionException(e.toString());
      }
   }

   public String toString() {

      StringBuffer sb = new StringBuffer();
      // An empty list yields an empty string, and the length check skips the trim.
      for (int i = 0; i < crlDistPoints.size(); i++)
         sb.append(crlDistPoints.elementAt(i).toString() + "\n");

      // 마지막 엔터키는 필요없으므로 버퍼길이를 조정함
      if (sb.length() > 0)
         sb.setLength(sb.length()-1);

      return sb.toString();
   }
}
