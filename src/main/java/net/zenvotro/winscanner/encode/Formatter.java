/*
 * Declares one method that formats code contents for a given code length.
 */
package net.zenvotro.winscanner.encode;

interface Formatter {

	CharSequence format(CharSequence contents, int codeLength);

}
