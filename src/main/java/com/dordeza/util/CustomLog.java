package com.dordeza.util;

/**
 * The same log calls as Log, under the name most of the code uses.
 */
public class CustomLog extends Log {
}
