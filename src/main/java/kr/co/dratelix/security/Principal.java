package kr.co.dratelix.security;

/**
 *  Principal
 */
public interface Principal { 
	/**
	 * Compares this Principal to the specified object.
	 * @param another    principal to compare with.
	 * @return   <code>true</code> if equal
	 */
	public boolean equals(Object another);

	/**
	 * Returns the name of this principal.
	 * @return   the name of this principal.
	 */
	public String getName();

	/**
	 * Returns the hash code value for this object.
	 * @return   a hash code value for this object.
	 */
	public int hashCode();

	/**
	 * Returns a string representation of this principal.
	 * @return   A string representation of this principal.
	 */
	public String toString();
}
