/*
 * Declares a class with no fields or methods.
 */
package neko.anc.type;

public class LiteHttpUrlConnection{
}
