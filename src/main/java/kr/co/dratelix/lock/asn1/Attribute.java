/*
 * Holds an attribute type OID with an array of ASN.1 values, read from and written as a SEQUENCE
 * of the OID and a SET of those values. equals compares the type first, then the values position
 * by position.
 */
package kr.co.dratelix.lock.asn1;

/**
 * 자질 타입과 값을 가진 객체(PKCS #9)
 * ASN.1 구문:
 * Attribute ::=  SEQUENCE { 
 *	attributeType		ObjectIdentifier,
 *	attributeValue		SET OF ANY }
 * <p>
 */
public class Attribute implements ASN1Structure
{
	private ObjectID attributeType;
	private ASN1[] attributeValue;

/**
 * Leaves type and values null, so decode must run before equals, toASN1 or toString use them.
 */
public Attribute()
{
}
public Attribute(ASN1 asn1) throws ASN1Exception
{
	decode(asn1);
}
public Attribute(ObjectID type, ASN1[] value)
{
	this.attributeType = type;
	this.attributeValue = value;
}
public void decode(ASN1 asn1) throws ASN1Exception
{
	this.attributeType = (ObjectID)asn1.getComponentAt(0);
	// The second component must be a SET; any other type fails this cast.
	SET set = (SET)asn1.getComponentAt(1);
	this.attributeValue = new ASN1[set.countComponents()];
	for (int i=0; i<set.countComponents(); i++)
	{
		this.attributeValue[i] = set.getComponentAt(i);
	}
}
public boolean equals(Object obj)
{
	if (obj instanceof Attribute == false)
	{
		return false;
	}
	Attribute attribute = (Attribute)obj;
	if (this.attributeType.equals(attribute.attributeType) == false)
	{
		return false;
	}
	// Value arrays of different lengths are unequal; equal lengths are then compared in order.
	if (this.attributeValue.length != attribute.attributeValue.length)
	{
		return false;
	}
	for (int i=0; i<this.attributeValue.length; i++)
	{
		if (this.attributeValue[i].equals(attribute.attributeValue[i]) == false)
		{
			return false;
		}
	}
	return true;
}
public ObjectID getType()
{
	return(this.attributeType);
}
public ASN1[] getValue()
{
	return(this.attributeValue);
}
public ASN1 toASN1()
{
	SEQUENCE attribute = new SEQUENCE();
	attribute.addComponent(this.attributeType);
	SET values = new SET();
	for (int i=0; i<this.attributeValue.length; i++)
	{
		values.addComponent(this.attributeValue[i]);
	}
	attribute.addComponent(values);
	return attribute;
}
public String toString()
{
	StringBuffer sb = new StringBuffer();
	sb.append(this.attributeType.getName() + " = ");
	try
	{
		for (int i=0; i<this.attributeValue.length; i++)
		{
			// Values are appended back to back with no separator after "name = ".
			sb.append(new ASN1Info(this.attributeValue[i]).toString());
		}
	}
	catch (ASN1Exception e)
	{
		// toString cannot declare checked exceptions, so ASN1Exception is rethrown unchecked.
		throw new RuntimeException(e.toString());
	}
	return sb.toString();
}
}
