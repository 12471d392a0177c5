/*
 * Empty marker type with no fields or methods.
 */
package common.EarnTab.ui;

public class EarnPlaceholder {
}
