/*
 * Declares an empty class with no fields or methods.
 */
package com.ea.ironmonkey.ironsource;

public class OfferwallComponent {

}
