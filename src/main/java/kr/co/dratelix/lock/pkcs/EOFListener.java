package kr.co.dratelix.lock.pkcs;

import java.io.IOException;
import java.util.EventListener;

/**
 * EOF 통보를 받을 이벤트 리스너입니다. 예를 들어, 입력 스트림을 구성할 때,
 * 각각의 단계별 EOF 통보를 받을 수 있도록 리스너를 등록시켜 놓습니다.
 */
interface EOFListener extends EventListener {

  /**
   * EOF가 있음을 통보합니다. 구현 클래스는 이를 받아 적절한 처리를 해야 합니다.
   */
  public void notifyEOF() throws IOException;
}
