/*
 * Holds one constant array of eight integer attribute ids.
 */
package tms.dialog;

public final class StyleableIds {

    public static final int[] attrIds = {16843037, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186,
            2130969187, 2130969188};

}
