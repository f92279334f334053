package kr.co.dratelix.lock.asn1;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * BER/DER 데이터를 차례로 읽는 스트림 (PKCS#7 스트림 처리용). readSequence(), readConSpec()은
 * 그 내용만을 읽는 하위 스트림을, readOctetString()은 OCTET STRING 내용을 (단일형이든 구조형이든)
 * 이어서 주는 스트림을 돌려준다. 정길이와 무한길이(0x80 ... 00 00) 모두 읽는다.
 * <p>
 * 한 스트림이 내준 하위 스트림은 하나뿐이며, 다 읽히지 않았으면 그 스트림의 다음 읽기 전에
 * 남은 부분을 건너뛴다.
 */
public class DERInputStream extends InputStream {

  private final InputStream src;        // 최상위 스트림의 원본
  private final DERInputStream parent;  // 하위 스트림이면 그 상위 스트림
  private long left;                    // 정길이 하위 스트림의 남은 바이트 수, 아니면 -1
  private final boolean indefinite;     // 내용이 00 00 으로 끝나는가
  private boolean done;                 // 무한길이 내용의 끝(00 00)을 읽었는가
  private final int[] pushback = new int[2];
  private int pushed;
  private InputStream child;            // 내주고 아직 다 읽히지 않았을 수 있는 하위 스트림

  public DERInputStream(InputStream is) {
    src = is;
    parent = null;
    left = -1;
    indefinite = false;
  }

  private DERInputStream(DERInputStream parent, int length) {
    src = null;
    this.parent = parent;
    left = length;
    indefinite = length < 0;
  }

  //------------------------------------------------------------------ 원시 읽기

  /** 경계 안의 다음 바이트, 끝이면 -1. 하위 스트림을 건너뛰지 않는다. */
  private int rawRead() throws IOException {
    if (pushed > 0) {
      if (left >= 0) left--;
      return pushback[--pushed];
    }
    if (left == 0 || done)
      return -1;
    int b = parent != null ? parent.rawRead() : src.read();
    if (b >= 0 && left > 0)
      left--;
    return b;
  }

  private int rawReadByte() throws IOException {
    int b = rawRead();
    if (b < 0)
      throw new EOFException("BER 데이터가 끝났습니다.");
    return b;
  }

  private void unread(int b) {
    pushback[pushed++] = b;
    if (left >= 0) left++;
  }

  /** 길이 바이트를 읽는다. 무한길이이면 -1. */
  private int readLength() throws IOException {
    int size = rawReadByte();
    if (size <= 0x7F)
      return size;
    if (size == 0x80)
      return -1;
    size &= 0x7F;
    if (size > 4)
      throw new IOException("너무 큰 BER 길이입니다: " + size + " 바이트");
    int value = 0;
    while (--size >= 0)
      value = value << 8 | rawReadByte();
    if (value < 0)
      throw new IOException("너무 큰 BER 길이입니다.");
    return value;
  }

  /** 태그 바이트를 읽는다 (확장 태그 바이트는 건너뛴다). */
  private int readTag() throws IOException {
    int tag = rawReadByte();
    if ((tag & 0x1F) == 0x1F)
      while ((rawReadByte() & 0x80) != 0)
        ;
    return tag;
  }

  /** 태그와 길이를 읽고, 태그 번호(하위 5비트)가 맞는지 확인한다. @return 길이 */
  private int readHeader(int tagNumber, String name) throws IOException {
    drainChild();
    int tag = readTag();
    if ((tag & 0x1F) != tagNumber)
      throw new IOException(name + " 태그가 아닙니다: 0x" + Integer.toHexString(tag));
    return readLength();
  }

  private byte[] readContent(int length) throws IOException {
    if (length < 0)
      throw new IOException("무한길이 단일형 값은 읽을 수 없습니다.");
    byte[] b = new byte[length];
    for (int i = 0; i < length; i++)
      b[i] = (byte) rawReadByte();
    return b;
  }

  private DERInputStream open(int length) {
    DERInputStream s = new DERInputStream(this, length);
    child = s;
    return s;
  }

  //------------------------------------------------------------------ 건너뛰기

  private void drainChild() throws IOException {
    InputStream c = child;
    child = null;
    if (c instanceof DERInputStream)
      ((DERInputStream) c).drain();
    else if (c != null)
      while (c.read() != -1)
        ;
  }

  /** 남은 내용을 모두 건너뛴다. */
  private void drain() throws IOException {
    drainChild();
    if (indefinite) {
      while (nextTag() != -1)
        skipElement();
    } else if (left > 0) {
      while (rawRead() != -1)
        ;
    }
  }

  /** TLV 하나를 건너뛴다. */
  private void skipElement() throws IOException {
    readTag();
    int length = readLength();
    if (length >= 0) {
      for (int i = 0; i < length; i++)
        rawReadByte();
      return;
    }
    int b;
    while ((b = rawReadByte()) != 0) {
      unread(b);
      skipElement();
    }
    rawReadByte();
  }

  //------------------------------------------------------------------ 구조 읽기

  /**
   * 다음 태그 번호(클래스와 구조형 비트를 뺀 값)를 소비하지 않고 돌려준다. 내용의 끝(정길이의 끝,
   * 무한길이의 00 00, 스트림의 끝)이면 -1이며, 00 00은 이때 소비된다.
   */
  public int nextTag() throws IOException {
    drainChild();
    int tag = rawRead();
    if (tag < 0)
      return -1;
    if (tag == 0 && indefinite) {
      if (rawReadByte() != 0)
        throw new IOException("무한길이 끝 표시의 두 번째 바이트가 0이 아닙니다.");
      done = true;
      return -1;
    }
    unread(tag);
    return tag & 0x1F;
  }

  /** SEQUENCE를 읽고 그 내용의 하위 스트림을 돌려준다. */
  public DERInputStream readSequence() throws IOException {
    return open(readHeader(0x10, "SEQUENCE"));
  }

  /** 명시적 태그 [n]을 읽고 그 내용의 하위 스트림을 돌려준다. */
  public DERInputStream readConSpec() throws IOException {
    drainChild();
    int tag = readTag();
    if ((tag & 0xC0) != 0x80)
      throw new IOException("문맥 태그가 아닙니다: 0x" + Integer.toHexString(tag));
    return open(readLength());
  }

  /**
   * 묵시적 태그 [n]을 읽고 n을 돌려준다. 다음 읽기는 같은 구조형 비트와 길이를 가진 universalTag
   * 태그를 보게 된다.
   */
  public int readConSpec(int universalTag) throws IOException {
    drainChild();
    int tag = rawReadByte();
    if ((tag & 0xC0) != 0x80)
      throw new IOException("문맥 태그가 아닙니다: 0x" + Integer.toHexString(tag));
    unread((tag & 0x20) | universalTag);
    return tag & 0x1F;
  }

  public ObjectID readOid() throws IOException {
    int length = readHeader(6, "OBJECT IDENTIFIER");
    ObjectID oid = new ObjectID();
    oid.decode(new java.io.ByteArrayInputStream(readContent(length)), length);
    return oid;
  }

  public BigInteger readInteger() throws IOException {
    byte[] value = readContent(readHeader(2, "INTEGER"));
    if (value.length == 0)
      throw new IOException("INTEGER 값이 없습니다.");
    return new BigInteger(value);
  }

  /**
   * OCTET STRING (단일형 또는 구조형)을 읽기 시작하고 그 내용을 이어서 주는 스트림을 돌려준다.
   * 내용은 읽는 대로 가져온다.
   */
  public InputStream readOctetString() throws IOException {
    drainChild();
    int tag = readTag();
    if ((tag & 0x1F) != 4)
      throw new IOException("OCTET STRING 태그가 아닙니다: 0x" + Integer.toHexString(tag));
    int length = readLength();
    OctetStream os = (tag & 0x20) != 0 ? new OctetStream(new DERInputStream(this, length))
        : new OctetStream(this, length);
    child = os;
    return os;
  }

  public byte[] readOctetStringByteArray() throws IOException {
    InputStream is = readOctetString();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buf = new byte[4096];
    for (int n; (n = is.read(buf)) != -1;)
      out.write(buf, 0, n);
    return out.toByteArray();
  }

  //------------------------------------------------------------------ InputStream

  public int read() throws IOException {
    drainChild();
    return rawRead();
  }

  public int read(byte[] b, int off, int len) throws IOException {
    drainChild();
    if (len == 0)
      return 0;
    int n = 0;
    for (int c; n < len && (c = rawRead()) >= 0; n++)
      b[off + n] = (byte) c;
    return n == 0 ? -1 : n;
  }

  public int available() throws IOException {
    if (left == 0 || done)
      return pushed;
    int upstream = parent != null ? parent.available() : src.available();
    return (int) (left > 0 ? Math.min(left, pushed + (long) upstream) : pushed + upstream);
  }

  /** OCTET STRING의 내용: 단일형은 length 바이트, 구조형은 안의 조각들을 이은 것. */
  private static final class OctetStream extends InputStream {
    private final DERInputStream segments;  // 구조형이면 조각들을 담은 스트림
    private DERInputStream from;            // 지금 조각의 바이트를 읽는 스트림
    private long remaining;                 // 지금 조각의 남은 바이트 수
    private OctetStream inner;              // 구조형 조각
    private boolean eof;

    OctetStream(DERInputStream from, int length) {
      segments = null;
      this.from = from;
      remaining = length;
    }

    OctetStream(DERInputStream segments) {
      this.segments = segments;
    }

    public int read() throws IOException {
      while (!eof) {
        if (inner != null) {
          int b = inner.read();
          if (b >= 0)
            return b;
          inner = null;
        } else if (remaining > 0) {
          remaining--;
          return from.rawReadByte();
        } else if (segments == null || segments.nextTag() == -1) {
          eof = true;
        } else {
          int tag = segments.readTag();
          int length = segments.readLength();
          if ((tag & 0x20) != 0)
            inner = new OctetStream(new DERInputStream(segments, length));
          else {
            from = segments;
            remaining = length;
          }
        }
      }
      return -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
      if (len == 0)
        return 0;
      int n = 0;
      for (int c; n < len && (c = read()) >= 0; n++)
        b[off + n] = (byte) c;
      return n == 0 ? -1 : n;
    }
  }
}
