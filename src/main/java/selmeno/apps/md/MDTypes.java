/*
 * Declares an empty public class with no fields or methods.
 */
package selmeno.apps.md;

public class MDTypes {

}
