/*
 * Value kinds a proxy result can declare in its type attribute.
 */
package com.brirarel.proxy;

public enum Type {
	UNKNOWN,STRING,ARRAYOFSTRING,INT,LONG,DOUBLE,FLOAT,BYTE,SHORT,CHARACTER;
}
