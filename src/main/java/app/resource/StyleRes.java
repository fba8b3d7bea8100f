/*
 * Defines one int constant, themeStyle, as a fixed identifier.
 */
package app.resource;

public final class StyleRes {
  public static final int themeStyle = 2131756073;
}
