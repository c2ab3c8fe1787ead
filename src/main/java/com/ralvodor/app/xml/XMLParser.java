/*
 * Contract for parsers turning a feed into a list of items.
 */
package com.ralvodor.app.xml;

import java.util.List;

public interface XMLParser<T>
{
	public abstract List<T> parse();
}
