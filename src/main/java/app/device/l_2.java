package app.device;

/**
 * Its simple name names the preferences file of the customizations.
 */
public class l_2 {
}
