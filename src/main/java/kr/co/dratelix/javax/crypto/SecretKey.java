package kr.co.dratelix.javax.crypto;

import kr.co.dratelix.security.Key;

/**
 * 대칭키를 나타내는 인터페이스
 *
 */
public interface SecretKey extends Key {

	// No method besides what is inherited from parent

}
