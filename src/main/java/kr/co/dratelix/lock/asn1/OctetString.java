/*
 * Models an ASN.1 OCTET STRING whose content is held in one of three ways: a byte array or an
 * input stream for the primitive form, or nested OctetString components (or a stream to be split
 * into blocks) for the constructed form. Decoding fills the byte array from a length-bounded read,
 * or hands the constructed form to Constructed. encode writes only content octets.
 * encodeAsIndefinite, toByteArray and writeTo all walk the same tree through makeOctets, which
 * flattens components and can cut the data into definite-length segments of a chosen size. A held
 * stream can be read only once, and streamRead records when that has happened.
 */
package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import kr.co.dratelix.lock.util.BlockUtil;
import kr.co.dratelix.lock.util.In2OutStream;
import kr.co.dratelix.lock.util.JlockErrorException;
import kr.co.dratelix.lock.util.JlockUtil;

public class OctetString extends Constructed {
    /**
     * -1 means no block size; a positive value marks a stream to be emitted as a constructed
     * string of segments of at most this many bytes.
     */
    private int blockSize = -1;
    /**
     * Primitive content; when non-null it takes precedence over the stream and over components in
     * encode and getValue.
     */
    private byte[] octetBytes;
    private InputStream octetStream;
    /** Set once octetStream has been consumed, so that a second write is refused. */
    private boolean streamRead;

    public OctetString() {
        TYPE = ASN1Type.OctetString;
    }

    public OctetString(byte[] ob) {
        this();
        octetBytes = ob;
        constructedFlag = false;
    }

    public OctetString(InputStream is) {
        this();
        octetStream = is;
        constructedFlag = false;
    }

    /**
     * Builds a constructed, indefinite-length string whose stream is later cut into segments of
     * bSize bytes; setIndefinite keeps it indefinite while bSize is positive.
     */
    public OctetString(InputStream is, int bSize) {
        this();
        octetStream = is;
        blockSize = bSize;
        indefiniteFlag = true;
        constructedFlag = true;
    }
    /**
     * Components are accepted only as OctetString instances, and only while no byte array or
     * stream is held, because encode and makeOctets read the array or stream in preference to
     * components.
     */
    public synchronized void addComponent(ASN1 component, int index) {
        if(!(component instanceof OctetString)) {
            throw new JlockErrorException(
                    "OctetString의 인스턴스만으로는 현재 객체에 추가할 수 없습니다.");
        }
        if(octetBytes == null && octetStream == null) {
            super.addComponent(component, index);
        } else {
            throw new JlockErrorException(
                    "단순히 OctetString 객체에 구성요소를 추가할 수는 없습니다.");
        }        
    }
    /**
     * Two nulls count as equal and a single null as unequal. Two streams match only if
     * InputStream.equals says so; InputStream does not override equals, so unless a subclass does,
     * this compares the objects, not the bytes they would yield. Two arrays are compared through
     * BlockUtil.equals, and a stream never matches an array. The octetA and octetB arguments are
     * not read.
     */
    private boolean checkEquality(Object valueA, Object valueB,
            OctetString octetA, OctetString octetB) {
        if (valueA == null && valueB == null) {
            return true;
        }
        if (valueA == null && valueB != null) {
            return false;
        }
        if (valueA != null && valueB == null) {
            return false;
        }
        if (valueA instanceof InputStream) {
            if (valueB instanceof InputStream) {
                InputStream inA = (InputStream) valueA;
                InputStream inB = (InputStream) valueB;
                if (inA.equals(inB)) {
                    return true;
                } 
                return false;
            } 
            return false;
        } 
        if (valueB instanceof byte[]) {
            byte bA[] = (byte[]) valueA;
            byte bB[] = (byte[]) valueB;
            if (BlockUtil.equals(bA, bB)) {
                return true;
            }   
            return false;
        }
            return false;
    }
    protected void decode(InputStream is, int contentLength) throws IOException,
            ASN1Exception {
        // The constructed form is parsed as nested components by Constructed; the primitive form
        // needs a definite length, so a negative contentLength (indefinite) is rejected.
        if (constructedFlag) {
            super.decode(is, contentLength);
        } else {
            if (contentLength >= 0) {
                octetBytes = readContent(is, contentLength);
                constructedFlag = false;
            } else {
                throw new IOException("DER 복호화 오류: 무한(indefinite) 길이의 부호화는 " + 
                        "기본형(primitive) 옥텟 문자열에 허용되지 않습니다.");
            }
        }
    }

    /**
     * Reads exactly length bytes in requests of at most 8192, so a large declared length does not
     * allocate its whole size before data arrives. For example, length 20000 is read as 8192, 8192
     * and 3616 bytes when each request is filled; short reads simply loop again, and reaching end
     * of stream first raises EOFException. Length 0 returns an empty array.
     */
    private static byte[] readContent(InputStream is, int length)
            throws IOException {
        if (length < 0) {
            throw new IOException("DER 복호화 오류: 잘못된 길이입니다.");
        }
        int chunkSize = Math.min(length, 8192);
        ByteArrayOutputStream buf = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(chunk, 0, Math.min(remaining, chunk.length));
            if (n < 0) {
                throw new EOFException("DER 복호화 오류: 내용이 길이 필드보다 짧습니다.");
            }
            buf.write(chunk, 0, n);
            remaining -= n;
        }
        return buf.toByteArray();
    }

    /**
     * Writes only the content octets, without a tag or length. A byte array is written as is; a
     * held stream is drained here and streamRead is set; with neither, the components are encoded
     * by Constructed.
     */
    protected void encode(OutputStream os) throws IOException {
        if (octetBytes != null) {
            os.write(octetBytes);                       
            return;
        } else if (!constructedFlag || octetStream != null) {
            streamRead = true;
            if (constructedFlag) {
                // In stream mode with a block size, each read of up to blockSize bytes becomes its
                // own segment: tag 4, the length written by DERCoder.writeDefiniteTo, then the
                // bytes. Reads returning 0 bytes emit nothing, so reads of 3 and 2 bytes give
                // exactly two segments.
                if (streamMode && blockSize > 0) {                    
                    byte bArray[] = new byte[blockSize];
                    int number;                        
                    while ((number = octetStream.read(bArray)) >= 0) { 
                        if (number > 0) {
                            os.write(4);
                            DERCoder.writeDefiniteTo(null, number, os);
                            os.write(bArray, 0, number);
                        }
                    }                    
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    In2OutStream i2o = new In2OutStream(octetStream, baos);
                    i2o.copy();
                    byte out[] = baos.toByteArray();  
                    os.write(out);
                    DERCoder.writeDefiniteTo(null, out.length, os);
                    os.write(4); 
                }                
            } else {
                // A primitive stream is copied straight to os in stream mode; otherwise it is
                // first collected in memory and then written in one call.
                if (streamMode) {
                    In2OutStream i2o = new In2OutStream(octetStream, os);
                    i2o.copy();
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    In2OutStream i2o = new In2OutStream(octetStream, baos);
                    i2o.copy();
                    byte out[] = baos.toByteArray();                        
                    os.write(out);
                }
                    
            }
        } else {
            super.encode(os);
        }    
    }

    /**
     * Writes a complete constructed OCTET STRING with indefinite length: the header, the content
     * as definite-length segments, then the two zero end-of-contents octets. The segment size is
     * bufferSize if positive, else blockSize if positive, else 1024.
     */
    public void encodeAsIndefinite(OutputStream os, int bufferSize)
            throws IOException {
        if (bufferSize <= 0) {
            bufferSize = blockSize;
        }
        if (bufferSize <= 0) {
            bufferSize = 1024;
        }
        os.write(0x24); // constructed OCTET STRING tag
        os.write(0x80); // Indefinite length            
        ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
        // makeOctets writes every full segment itself and returns the last one, which is written
        // here. With size 3 and 7 content bytes, it writes two 3-byte segments and returns 1 byte.
        // Empty content writes no segment at all.
        baos = makeOctets(os, this, baos, bufferSize);
        int sz = baos.size();
        if (sz > 0) {
            os.write(4);
            DERCoder.writeDefiniteTo(null, sz, os);
            os.write(baos.toByteArray());
        }
        os.write(0); 
        os.write(0); 
    }
    /**
     * Equality requires matching constructed and indefinite flags. Primitive strings compare their
     * values through checkEquality. Constructed strings with no components compare block size,
     * then stream or bytes. Otherwise components are compared pairwise in order by the same rules.
     */
    public boolean equals(Object obj) {        
        if (!(obj instanceof OctetString)) {
            return false;
        }
        OctetString octetString = (OctetString) obj;
        if (isConstructed() != octetString.isConstructed()) {
            return false;
        }
        if (isIndefinite() != octetString.isIndefinite()) {
            return false;
        }
        if (!isConstructed()) {
            return checkEquality(getValue(), octetString.getValue(), this,
                    octetString);
        }
        int compCount = countComponents();
        if (compCount != octetString.countComponents()) {
            return false;
        }
        if (compCount == 0) {            
            if (blockSize != octetString.getBlockSize()) {
                return false;
            }
            return checkEquality(getValue(), octetString.getValue(), this,
                    octetString);            
        }
        boolean equal = true;
        for (int i = 0; i < compCount; i++) {
            OctetString octetComp = (OctetString) getComponentAt(i); 
            equal &= octetComp.equals(octetString.getComponentAt(i));
            if (!equal) {
                return false;
            }
        }
        return true;        
    }
   
    public int getBlockSize() {
        return blockSize;        
    }
    /**
     * @return a primitive OctetString holding this object's bytes or stream.
     * @throws IOException
     */
    public OctetString getSimpleOctetString() throws IOException {
        // The new primitive string shares this object's array or stream, so reading the stream
        // through either object consumes it for both. Only the component case builds a fresh
        // array, by flattening through toByteArray.
        if (octetBytes != null) {
            return new OctetString(octetBytes);
        } else if (octetStream != null) {
            return new OctetString(octetStream);
        } else {
            return new OctetString(toByteArray());            
        }
    }

    /**
     * Returns the byte array if set, else the stream, which is null for a string built only from
     * components.
     */
    public Object getValue() {
        if (octetBytes != null) {
            return octetBytes;
        }
        return octetStream;
    }


    /**
     * Copies in 1024-byte reads until a read returns -1 or 0; a read of 0 bytes also ends the
     * copy.
     */
    private void in2OutStream(InputStream is, OutputStream os)
            throws IOException {
        byte buffer[] = new byte[1024];
        int bytesRead = -1;

        do {
            bytesRead = is.read(buffer);
            if (bytesRead > 0) {
                os.write(buffer, 0, bytesRead);
            } else {
                return;
            }
        } while (bytesRead > 0);
    }

    /**
     * Walks the string depth first and writes its content to os. With bSize above 0, bytes pass
     * through makeOutStream, which writes full segments to os and keeps the unwritten tail in out;
     * the same out is shared by all components, so a segment can span component boundaries. With
     * bSize 0, bytes are written raw and out is never touched, which is why toByteArray and
     * writeTo can pass null. A constructed string's own stream takes precedence over its
     * components.
     */
    private ByteArrayOutputStream makeOctets(OutputStream os,
            OctetString octetString, ByteArrayOutputStream baos, int bSize)
            throws IOException {
        ByteArrayOutputStream out = baos;
        if (!octetString.isConstructed()) {
            byte[] ob = octetString.octetBytes;
            if (ob != null) {
                if (bSize > 0) {
                    out = makeOutStream(new ByteArrayInputStream(ob), os, out,
                            bSize);
                } else {
                    os.write(ob);
                }
            } else {
                InputStream is = octetString.octetStream;
                // A stream that an earlier encode already read raises an IOException, so that
                // nothing is silently written as empty.
                if (!octetString.streamRead) {
                    octetString.streamRead = true;
                    if (bSize > 0) {
                        out = makeOutStream(is, os, out, bSize);
                    } else {
                        in2OutStream(is, os);
                    }
                } else {
                    throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
                }
            }
        } else {
            InputStream is = octetString.octetStream;
            if (is != null) {
                if (!octetString.streamRead) {
                    octetString.streamRead = true;
                    if (bSize > 0) {
                        out = makeOutStream(is, os, out, bSize);
                    } else {
                        in2OutStream(is, os);
                    }
                } else {
                    throw new IOException("입력 스트림을 이미 읽었으므로 데이터를 쓸 수 없습니다.");
                }
            } else {
                Enumeration enumeration = octetString.getComponents();
                while (enumeration.hasMoreElements()) {
                    makeOctets(os, (OctetString) enumeration.nextElement(), out,
                            bSize);
                }
            }
        }
        return out;
    }

    /**
     * Appends bytes one at a time to out. When out already holds bSize bytes and another byte
     * arrives, out is written to os as one segment (tag 4, length, data), then cleared, and the
     * new byte starts the next segment. Because a flush needs a following byte, the final segment,
     * full or partial, is always left in out for the caller.
     */
    private ByteArrayOutputStream makeOutStream(InputStream is,
            OutputStream os, ByteArrayOutputStream out, int bSize)
            throws IOException {
        int b = -1;
        while ((b = is.read()) != -1) {
            int number = out.size();
            if (number < bSize) {
                out.write(b);
            } else {
                os.write(4);
                DERCoder.writeDefiniteTo(null, number, os);
                os.write(out.toByteArray());
                out.reset();
                out.write(b);
            }
        }
        return out;     
    }

    /**
     * The requested flag is overridden in two cases: a positive block size forces indefinite
     * length, and a primitive string holding bytes or a stream forces definite length.
     */
    public void setIndefinite(boolean indefinite) {
        indefiniteFlag = indefinite;
        // 스트림모드에서 각각의 옥텟 문자열은 하나 또는 그 이상의 '
        // 정해진 길이(definite-length)'형식임
        if (blockSize > 0) {
            indefiniteFlag = true;
        }        
        if (!isConstructed() && (octetBytes != null || octetStream != null)) {
            indefiniteFlag = false; // 단순한 옥텟문자열은 부정한 길이 부호화를 가질 수 없음
        }        
    }

    /**
     * Clears bytes, stream, streamRead and all components before storing the new value. A byte
     * array makes the string primitive and drops any block size. A stream makes it primitive only
     * when no block size is set; otherwise the constructed and indefinite flags are kept. Any
     * other object, including null, leaves the string empty.
     */
    public void setValue(Object obj) {
        octetBytes = null;
        octetStream = null;
        streamRead = false;
        contentData = null;
        contentCount = 0;
        if (obj instanceof byte[]) {
            octetBytes = (byte[]) obj; // 기본형임
            indefiniteFlag = false;
            constructedFlag = false;
            blockSize = -1;
        } else if (obj instanceof InputStream) {
            octetStream = (InputStream) obj;
            if (blockSize == -1) {
                indefiniteFlag = false;
                constructedFlag = false;
            }
        }
    }
    /**
     * Flattens the whole tree into one array of raw content octets, with no tags, lengths or
     * segments, since bSize 0 writes every byte straight through. This consumes a held stream, and
     * any later call finds streamRead set and throws IOException.
     */
    public byte[] toByteArray() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        makeOctets(out, this, null, 0);
        return out.toByteArray();
    }
    /**
     * Summarises the value: the component count for constructed strings with components, otherwise
     * the block size and stream. A byte array shows its length and first five bytes, with ...
     * appended when it is longer.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append(super.toString());
        if (constructedFlag) {
            if (contentCount > 0) {
                sb.append(contentCount + " 개의 요소");
            } else {
                sb.append("블럭 크기: " + blockSize + " 스트림: " + octetStream);
            }
        } else {
            if (octetBytes != null) {
                sb.append(octetBytes.length + " 바이트: " + JlockUtil.toString(octetBytes, 0, 5));
                if(octetBytes.length > 5) {
                    sb.append("...");
                }
            } else {
                sb.append(octetStream);
            }
        }
        return sb.toString();
    }
    public String toString(boolean returnEntireContents) {
        return toString(returnEntireContents, "");
    }
    /**
     * Recursive form behind toString(boolean). Each nesting level adds one space of indent, and
     * returnEntireContents prints all bytes instead of the first five.
     */
    private String toString(boolean returnEntireContents, String space) {
        OctetString ostr;
        StringBuffer sb = new StringBuffer();
        sb.append(space + super.toString());
        if (constructedFlag) {
            if (contentCount > 0) {
                space = space + " ";
                sb.append(contentCount + " 개의 요소\n");
                for (int i = 0; i < contentCount; i++) {
                    ostr = (OctetString) contentData[i];
                    sb.append(ostr.toString(returnEntireContents, space));
                }
            } else {
                sb.append("블럭 크기: " + blockSize + " 출처: "
                        + octetStream + "\n");
            }
        } else {
            if (octetBytes != null) {
                if (returnEntireContents) {
                    sb.append(octetBytes.length + " 바이트: "
                            + JlockUtil.toString(octetBytes, 0, octetBytes.length)
                            + "\n");
                } else {
                    sb.append(octetBytes.length + " 바이트: "
                            + JlockUtil.toString(octetBytes, 0, 5));
                    if (octetBytes.length > 5) {
                        sb.append("...\n");
                    } else {
                        sb.append("\n");
                    }
                }
            } else {
                sb.append(octetStream + "\n");
            }
        }
        return sb.toString();
    }
    /**
     * Writes the same raw content as toByteArray directly to os, and likewise consumes any held
     * stream.
     */
    public void writeTo(OutputStream os) throws IOException {
        makeOctets(os, this, null, 0);
    }
}
