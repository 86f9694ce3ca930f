/*
 * Static i accepts any object; its empty body makes each call do nothing.
 */
package base.org.dhb.frame.widget.text.util;

public class HLog {

	public static void i(Object msg) {
	}
}
