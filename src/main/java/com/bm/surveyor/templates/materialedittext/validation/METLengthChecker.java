/*
 * Abstract strategy whose subclasses decide how a text's length is counted.
 */
package com.bm.surveyor.templates.materialedittext.validation;

public abstract class METLengthChecker
{
	public abstract int getLength(CharSequence s);
}
