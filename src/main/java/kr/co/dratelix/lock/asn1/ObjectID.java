package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Hashtable;

import kr.co.dratelix.lock.util.JlockUtil;

/**
 * ASN.1 OBJECT IDENTIFIER (태그 6). 값은 점으로 구분된 문자열 ("1.2.840.113549.1.1.5")이며
 * equals와 hashCode는 이 문자열을 비교한다.
 * <p>
 * 이름은 ObjectID(id, name)으로 한 번이라도 주어진 이름을 ID로 찾는다. 복호화된 객체는 이름 없이
 * 만들어지므로 이름은 getName()을 부를 때 찾는다.
 */
public class ObjectID extends ASN1 {

	/** ID → 이름. 아래 상수들보다 먼저 선언되어야 한다. */
	private static final Hashtable names = new Hashtable();
	/** ID → 짧은 이름 (식별 이름의 속성 유형) */
	private static final Hashtable shortNames = new Hashtable();

	static {
		attributeType("2.5.4.3", "Common Name", "CN");
		attributeType("2.5.4.4", "Surname", "SN");
		attributeType("2.5.4.5", "Serial Number", "SERIALNUMBER");
		attributeType("2.5.4.6", "Country", "C");
		attributeType("2.5.4.7", "Locality", "L");
		attributeType("2.5.4.8", "State or Province", "ST");
		attributeType("2.5.4.9", "Street", "STREET");
		attributeType("2.5.4.10", "Organization", "O");
		attributeType("2.5.4.11", "Organizational Unit", "OU");
		attributeType("2.5.4.12", "Title", "T");
		attributeType("2.5.4.42", "Given Name", "GIVENNAME");
		attributeType("0.9.2342.19200300.100.1.25", "Domain Component", "DC");
		attributeType("1.2.840.113549.1.9.1", "Email Address", "E");
	}

	private static void attributeType(String id, String name, String shortName) {
		names.put(id, name);
		shortNames.put(id, shortName);
	}

	public static final ObjectID pkcs7_data = new ObjectID("1.2.840.113549.1.7.1", "pkcs7-data");
	public static final ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2", "pkcs7-signedData");
	public static final ObjectID pkcs7_envelopedData = new ObjectID("1.2.840.113549.1.7.3", "pkcs7-envelopedData");
	public static final ObjectID pkcs7_signedAndEnvelopedData = new ObjectID("1.2.840.113549.1.7.4", "pkcs7-signedAndEnvelopedData");
	public static final ObjectID pkcs7_digestedData = new ObjectID("1.2.840.113549.1.7.5", "pkcs7-digestedData");
	public static final ObjectID pkcs7_encryptedData = new ObjectID("1.2.840.113549.1.7.6", "pkcs7-encryptedData");
	public static final ObjectID pkcs12_keyBag = new ObjectID("1.2.840.113549.1.12.10.1.1", "keyBag");
	public static final ObjectID pkcs12_pkcs8ShroudedKeyBag = new ObjectID("1.2.840.113549.1.12.10.1.2", "pkcs8ShroudedKeyBag");
	public static final ObjectID pkcs12_certBag = new ObjectID("1.2.840.113549.1.12.10.1.3", "certBag");
	public static final ObjectID x509Certificate = new ObjectID("1.2.840.113549.1.9.22.1", "x509Certificate");
	public static final ObjectID emailAddress = new ObjectID("1.2.840.113549.1.9.1");
	public static final ObjectID messageDigest = new ObjectID("1.2.840.113549.1.9.4", "messageDigest");
	public static final ObjectID commonName = new ObjectID("2.5.4.3");
	public static final ObjectID uniqueIdentifier = new ObjectID("2.5.4.45", "Unique Identifier");
	public static final ObjectID id_pkix_cps = new ObjectID("1.3.6.1.5.5.7.2.1", "CPS");
	public static final ObjectID id_pkix_unotice = new ObjectID("1.3.6.1.5.5.7.2.2", "User Notice");
	public static final ObjectID id_kisa_identifyData = new ObjectID("1.2.410.200004.10.1.1", "identifyData");

	private String id;

	/** 복호화기(DERCoder)가 리플렉션으로 만드는 생성자 */
	protected ObjectID() {
		TYPE = ASN1Type.OID;
	}

	/** @param id 점으로 구분된 객체 식별자 */
	public ObjectID(String id) {
		this();
		this.id = id;
	}

	/**
	 * @param id 점으로 구분된 객체 식별자
	 * @param name 이 ID의 이름 (이후 같은 ID의 모든 객체가 이 이름을 준다)
	 */
	public ObjectID(String id, String name) {
		this(id);
		names.put(id, name);
	}

	/** @return 점으로 구분된 객체 식별자 */
	public String getID() {
		return id;
	}

	/** @return 이 ID에 주어진 이름, 없으면 ID */
	public String getName() {
		String name = (String) names.get(id);
		return name != null ? name : id;
	}

	/** @return 식별 이름 속성 유형의 짧은 이름 (CN, O, ...), 없으면 getName() */
	public String getShortName() {
		String name = (String) shortNames.get(id);
		return name != null ? name : getName();
	}

	public Object getValue() {
		return id;
	}

	public void setValue(Object value) {
		id = (String) value;
	}

	public boolean equals(Object obj) {
		return obj instanceof ObjectID && id.equals(((ObjectID) obj).id);
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		String name = getName();
		return super.toString() + (name.equals(id) ? id : name + " (" + id + ")");
	}

	/** 내용을 읽는다: 7비트 단위의 arc들이며, 첫 값은 두 arc (x*40 + y)를 담는다. */
	protected void decode(InputStream is, int length) throws IOException {
		byte[] bytes = new byte[length];
		JlockUtil.fillArray(bytes, is);
		StringBuffer sb = new StringBuffer();
		BigInteger arc = BigInteger.ZERO;
		for (int i = 0; i < length; i++) {
			arc = arc.shiftLeft(7).or(BigInteger.valueOf(bytes[i] & 0x7F));
			if ((bytes[i] & 0x80) != 0)
				continue;
			if (sb.length() == 0) {
				int first = arc.compareTo(BigInteger.valueOf(80)) >= 0 ? 2 : arc.intValue() / 40;
				sb.append(first).append('.').append(arc.subtract(BigInteger.valueOf(first * 40)));
			} else {
				sb.append('.').append(arc);
			}
			arc = BigInteger.ZERO;
		}
		if (sb.length() == 0 || (bytes[length - 1] & 0x80) != 0)
			throw new IOException("올바르지 않은 OBJECT IDENTIFIER입니다.");
		id = sb.toString();
	}

	/** 내용을 한 번의 write로 쓴다 (DER 출력 스트림은 write마다 뒤집는다). */
	protected void encode(OutputStream os) throws IOException {
		String[] arcs = id.split("\\.");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BigInteger first = new BigInteger(arcs[0]).multiply(BigInteger.valueOf(40)).add(new BigInteger(arcs[1]));
		writeArc(out, first);
		for (int i = 2; i < arcs.length; i++)
			writeArc(out, new BigInteger(arcs[i]));
		os.write(out.toByteArray());
	}

	private static void writeArc(ByteArrayOutputStream out, BigInteger arc) {
		int groups = Math.max(1, (arc.bitLength() + 6) / 7);
		for (int g = groups - 1; g >= 0; g--) {
			int b = arc.shiftRight(7 * g).intValue() & 0x7F;
			out.write(g > 0 ? b | 0x80 : b);
		}
	}
}
