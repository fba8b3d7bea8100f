/*
 * Holds two int arrays and index constants. indexFirst and indexSecond cover the two entries of
 * pairAttrs, and indexZero through indexSix cover the seven entries of styleableAttrs.
 */
package app.resource;

public final class StyleableIds {
  public static final int indexFirst = 0;
  
  public static final int indexSecond = 1;
  
  public static final int indexZero = 0;
  
  public static final int indexOne = 1;
  
  public static final int indexTwo = 2;
  
  public static final int indexThree = 3;
  
  public static final int indexFour = 4;
  
  public static final int indexFive = 5;
  
  public static final int indexSix = 6;
  
  public static final int[] pairAttrs = new int[] { 2130903590, 2130903953 };
  
  public static final int[] styleableAttrs = new int[] { 16842931, 2130903601, 2130903602, 2130903603, 2130903652, 2130903662, 2130903663 };
}
