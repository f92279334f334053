/*
 * Unchecked, so random-generation failures propagate without throws clauses.
 */
package kr.co.dratelix.lock.provider.random;

public class RandomException extends RuntimeException {

	private static final long serialVersionUID = -3323230703018822351L;
	
	public RandomException() {
	}
	
	public RandomException(String s) {
		super(s);
	}
}
