/*
 * Declares an empty class with no fields or methods.
 */
package com.evvator.pad.apps.erge;

public class ContextManager {


}
