package kr.co.dratelix.lock.asn1;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;

/**
 * DERCoder가 읽는 입력 스트림. 읽은 바이트 수(getPos)를 세고 한 바이트를 되돌릴 수 있다.
 * 미리 읽어 두지 않으므로 뒤따르는 데이터는 원래 스트림에 남는다. 스트림 끝에서 read()는
 * -1 대신 EOFException을 던진다 (-1 & 0xFF는 확장 태그처럼 보여 디코딩이 끝나지 않는다).
 */
public class DERDecodeInputStream extends InputStream {

  private final PushbackInputStream in;
  private int pos;

  public DERDecodeInputStream(InputStream is) {
    in = new PushbackInputStream(is, 1);
  }

  /** @return 지금까지 소비한 바이트 수 */
  public int getPos() {
    return pos;
  }

  public int read() throws IOException {
    int b = in.read();
    if (b < 0)
      throw new EOFException("DER 데이터가 끝났습니다.");
    pos++;
    return b;
  }

  public int read(byte[] b, int off, int len) throws IOException {
    int n = in.read(b, off, len);
    if (n > 0)
      pos += n;
    return n;
  }

  /** 한 바이트를 되돌린다. 다음 read()가 그 바이트를 다시 준다. */
  public void unread(int b) throws IOException {
    in.unread(b);
    pos--;
  }

  public int available() throws IOException {
    return in.available();
  }
}
