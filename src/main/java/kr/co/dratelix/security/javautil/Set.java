/*
 * Marks a Collection as a set; it adds no methods of its own.
 */
package kr.co.dratelix.security.javautil;

public interface Set extends Collection {

}
