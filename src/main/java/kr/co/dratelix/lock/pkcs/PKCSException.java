package kr.co.dratelix.lock.pkcs;

/**
 *<p>Title: PKCSException.java</p>
 *<p>Description: 클라이언트 오류 핸들링 </p>
 */
public class PKCSException extends Exception {
	private static final long serialVersionUID = -1257823649986679548L;

	/**
	 * Checked exception, so callers must catch it or declare it.
	 */
	public PKCSException() {
		super();
	}

	public PKCSException(String s) {
		super(s);
	}

}
