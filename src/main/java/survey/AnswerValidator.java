/*
 * Builds ColorStyle values for items, labels and entries, and checks answer definitions. Each
 * style builder takes a border and a fill byte from the entry or argument when present, and
 * otherwise from the matching Defaults field, and takes its third value from the style resources.
 * validateAnswer picks its checks by item type and then by constraint code, and returns an error
 * message or null; the Answer checks hand some cases to AnswerChecks. The class also orders
 * OrderedItem values by position.
 */
package survey;

import java.util.Locale;
import java.util.Objects;

import check.AnswerChecks;
import color.ColorUtils;
import config.Defaults;
import config.Item;
import context.ValidatorContext;
import entry.Entry;
import locale.Localizer;
import model.OrderedItem;
import order.ItemComparator;
import render.ColorStyle;
import resource.StyleResources;
import style.StyleValues;
import app.text.DataUtils;

/**
 * Validates the answer definitions of items and builds the color styles of items.
 */
public class AnswerValidator implements ItemComparator {

    /**
     * The context is not stored; instances hold no fields, so compare depends only on its
     * arguments.
     */
    public AnswerValidator(ValidatorContext context) {
    }

    /**
     * Border and fill each fall back to their secondary default on their own, so a null border
     * with a given fill still keeps that fill. A null localizer throws NullPointerException before
     * any style is built.
     */
    public static ColorStyle fromSecondaryDefaults(Byte borderColor,
                                                   Byte fillColor,
                                                   Integer align,
                                                   Defaults defaults,
                                                   StyleResources resources,
                                                   Localizer localizer
    ) {
        Objects.requireNonNull(localizer);
        return new ColorStyle((borderColor != null) ? borderColor : defaults.secondaryBorderColor,
                (fillColor != null) ? fillColor : defaults.secondaryFillColor,
                StyleValues.resolve(align, true, resources.colors.getInputColor()));
    }

    /**
     * Same fallback rule as the secondary builder, but it uses the primary border and fill
     * defaults; the third value comes from the same align and input color resolution.
     */
    public static ColorStyle fromPrimaryDefaults(Byte borderColor,
                                                 Byte fillColor,
                                                 Integer align,
                                                 Defaults defaults,
                                                 StyleResources resources,
                                                 Localizer localizer
    ) {
        Objects.requireNonNull(localizer);
        return new ColorStyle(
                (borderColor != null) ? borderColor : defaults.primaryBorderColor,
                (fillColor != null) ? fillColor : defaults.primaryFillColor,
                StyleValues.resolve(align, true, resources.colors.getInputColor()));
    }

    /**
     * Border and fill fall back to the flagged defaults. The third value comes from color id 89
     * when isAnswer is true, and otherwise from the unflagged color, with no align resolution.
     */
    public static ColorStyle fromFlaggedDefaults(boolean isAnswer,
                                                 Byte borderColor,
                                                 Byte fillColor,
                                                 Integer align,
                                                 Defaults defaults,
                                                 StyleResources resources,
                                                 Localizer localizer
    ) {
        Objects.requireNonNull(localizer);
        return new ColorStyle(
                (borderColor != null) ? borderColor : defaults.flaggedBorderColor,
                (fillColor != null) ? fillColor : defaults.flaggedFillColor,
                isAnswer ? resources.colors.getColor(89)
                        : resources.colors.getUnflaggedColor());
    }

    /**
     * The border and fill bytes are fixed at 0 and 1, and only the color comes from the item's own
     * resources.
     */
    public static ColorStyle fromItemDefault(Item item) {
        return new ColorStyle((byte) 0,
                (byte) 1,
                item.resources.colors.getItemColor());
    }

    /**
     * A null entry, or a null alternate field on it, selects the matching alternate default, field
     * by field.
     */
    public static ColorStyle fromEntryAlternate(Entry entry, Defaults defaults, StyleResources resources) {
        return new ColorStyle(entry != null && entry.alternateBorderColor != null
                        ? entry.alternateBorderColor : defaults.alternateBorderColor,
                entry != null && entry.alternateFillColor != null
                        ? entry.alternateFillColor : defaults.alternateFillColor,
                resources.colors.getAlternateColor());
    }

    /**
     * A text color on the entry is parsed and wins over the resource item color; the localizer is
     * checked for null only in that branch. Border and fill fall back to the item defaults on
     * their own.
     */
    public static ColorStyle fromEntryItem(Entry entry, Defaults defaults, StyleResources resources,
                                           Localizer localizer) {
        int color;
        if (entry != null && entry.textColor != null) {
            Objects.requireNonNull(localizer);
            color = ColorUtils.parseColor(entry.textColor);
        } else {
            color = resources.colors.getItemColor();
        }
        return new ColorStyle(entry != null && entry.borderColor != null ? entry.borderColor : defaults.itemBorderColor,
                entry != null && entry.fillColor != null ? entry.fillColor : defaults.itemFillColor,
                color);
    }

    /**
     * Uses the entry's general border and fill fields, not alternate ones, and falls back to the
     * label defaults.
     */
    public static ColorStyle fromEntryLabel(Entry entry, Defaults defaults, StyleResources resources) {
        return new ColorStyle(entry != null && entry.borderColor != null ? entry.borderColor : defaults.labelBorderColor,
                entry != null && entry.fillColor != null ? entry.fillColor : defaults.labelFillColor,
                resources.colors.getLabelColor());
    }

    /**
     * The value is split on the ¤ sign. Fewer than four parts counts as skipped, and so does a
     * fourth part of X or Y in any case; a null split result gives false. For example, "a¤b¤c"
     * gives true, while "a¤b¤c¤n" gives false.
     */
    public static boolean hasSkipFlag(String answerValue) {
        String[] parts = DataUtils.split(answerValue, "\u00A4");
        if (parts != null) {
            if (parts.length >= 4) {
                if (parts[3].equalsIgnoreCase("X") || parts[3].equalsIgnoreCase("y")) {
                    return true;
                }
            } else {
                return true;
            }
        }

        return false;
    }

    /**
     * Produces the bracketed suffix appended to item-value error messages.
     */
    public static String describeItem(byte constraint, String answerItemValue) {
        return " [constraint=" + constraint + ", answerItemValue=" + answerItemValue + "]";
    }

    /**
     * Produces the bracketed suffix appended to answer-text error messages, so each message shows
     * the inputs that failed.
     */
    public static String describeAnswer(byte constraint,
                                        String answerText,
                                        String answerValue
    ) {
        return " [constraint=" + constraint
                + ", answerText=" + answerText
                + ", answerValue=" + answerValue + "]";
    }

    /**
     * Returns zero and positive values unchanged, so the call can wrap an expression inline.
     */
    public static int requireNonNegative(int value, String errorMessage) {
        if (value < 0) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    /**
     * Both bounds are inclusive. Locale.US keeps the formatting of numbers fixed; for example,
     * value 11 with bounds 0 and 10 reports "name is out of range of [0, 10] (too high)".
     */
    public static long requireInRange(long value, long min, long max, String name) {
        if (value < min) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "%s is out of range of [%d, %d] (too low)", name, min,
                            max));
        } else if (value > max) {
            throw new IllegalArgumentException(
                    String.format(Locale.US, "%s is out of range of [%d, %d] (too high)", name, min,
                            max));
        }

        return value;
    }

    /**
     * Returns a message for the first rule broken, or null when the answer passes or when no check
     * exists for the type and constraint pair. Checks on the answer text are mostly skipped when
     * hasItems or isFooter is true.
     */
    public static String validateAnswer(byte itemType,
                                        byte constraint,
                                        String answerText,
                                        String answerValue,
                                        String[] item,
                                        boolean hasItems,
                                        boolean isFooter,
                                        boolean allowLocation
    ) {
        switch (itemType) {
            // For this type, only constraints 55 to 57 are accepted; any other constraint yields
            // an "Invalid constraint" message even when the checks below would be skipped.
            case 35:
                switch (constraint) {
                    case 55:
                    case 56:
                    case 57:
                        if (!hasItems && !isFooter) {
                            // Text without a colon passes once it is non-blank. Text with a colon
                            // must split into exactly two numbers and needs allowLocation;
                            // "52.5:13.4" passes and "52.5:x" fails.
                            boolean valid = !DataUtils.isBlank(answerText);

                            if (valid && answerText.contains(":")) {
                                String[] parts = DataUtils.split(answerText, ":");

                                if (allowLocation && (parts != null) && (parts.length == 2)) {
                                    try {
                                        Double.parseDouble(parts[0]);
                                        Double.parseDouble(parts[1]);
                                    } catch (NumberFormatException ex) {
                                        valid = false;
                                    }
                                } else {
                                    valid = false;
                                }
                            }

                            if (!valid) {
                                return new String(
                                        "TriggerValue in the answerText must define an image"
                                                + " trigger (valid local file link) "
                                                + "or a location trigger value in format "
                                                + "[latitude:longitude].");
                            }

                            // The answer value must split on ¤ into exactly three parts: non-blank
                            // text, a decimal scale and an integer id, as in "a.png¤1.5¤3".
                            valid = !DataUtils.isBlank(answerValue);
                            if (valid) {
                                String[] parts = DataUtils.split(answerValue, "\u00A4");

                                if ((parts != null) && (parts.length == 3)) {
                                    try {
                                        Double.parseDouble(parts[1]);
                                        Integer.parseInt(parts[2]);
                                    } catch (NumberFormatException ex) {
                                        valid = false;
                                    }

                                    // A blank first part fails even when both numbers parse.
                                    valid = !DataUtils.isBlank(parts[0]) && valid;
                                } else {
                                    valid = false;
                                }
                            }

                            if (!valid) {
                                return new String(
                                        "ReplacementValue in the answerValue is invalid. "
                                                + "Must be defined in format [local file link||text\u00A4scale\u00A4id].");
                            }
                        }

                        break;

                    default:
                        return new String("Invalid constraint: " + constraint);
                }

                break;

            // These types hand constraint 19 to the format check and constraints 20 and 21 to the
            // value check. Other constraints return null through the break.
            case 9:
            case 16:
            case 36:
            case 37:
                switch (constraint) {
                    case 19:
                        return AnswerChecks.validateFormat(constraint, answerText, answerValue, hasItems, isFooter);

                    case 20:
                    case 21:
                        return AnswerChecks.validateValues(constraint, answerText, answerValue, hasItems, isFooter);
                }

                break;

            case 5:
                switch (constraint) {
                    // Only text that splits into exactly two parts is checked: the second part
                    // must be an integer from 1 to 10. So "Rate¤11" fails, while "Rate" or "a¤b¤c"
                    // pass.
                    case 17:

                        if (!hasItems && !isFooter) {
                            if (!DataUtils.isBlank(answerText)) {
                                String[] parts = DataUtils.split(answerText, "\u00A4");

                                if (parts.length == 2) {
                                    try {
                                        int numChoices = Integer.parseInt(parts[1]);

                                        if (numChoices < 1 || numChoices > 10) {
                                            return "The answer text must conform to the following format Label[\u00A41-10]"
                                                    + describeAnswer(constraint, answerText, answerValue);
                                        }
                                    } catch (NumberFormatException ex) {
                                        return "The answer text must conform to the following format Label[\u00A41-10]"
                                                + describeAnswer(constraint, answerText, answerValue);
                                    }
                                }
                            }
                        }

                        break;

                    case 18:
                    case 20:
                    case 21:
                        return AnswerChecks.validateValues(constraint, answerText, answerValue, hasItems, isFooter);

                    case 19:
                        return AnswerChecks.validateFormat(constraint, answerText, answerValue, hasItems, isFooter);

                    case 22:

                        // This case ignores isFooter. In each non-blank item value, the second and
                        // third ¤ parts, when present, must be valid colors; the first bad value
                        // ends the loop.
                        if (!hasItems && item != null) {
                            for (int i = 0; i < item.length; i++) {
                                String itemValue = item[i];

                                if (!DataUtils.isBlank(itemValue)) {
                                    String[] parts = DataUtils.split(itemValue, "\u00A4");

                                    if ((parts.length > 1) && !ColorUtils.isValidColor(parts[1])) {
                                        return "The value for the answer item value must conform to the following format TagValue[\u00A4#rrggbb[\u00A4#rrggbb]]"
                                                + describeItem(constraint, itemValue);
                                    } else if ((parts.length > 2) && !ColorUtils.isValidColor(parts[2])) {
                                        return "The value for the answer item value must conform to the following format TagValue[\u00A4#rrggbb[\u00A4#rrggbb]]"
                                                + describeItem(constraint, itemValue);
                                    }
                                }
                            }
                        }

                        break;

                    case 23:
                    case 24:

                        if (!hasItems && !isFooter) {
                            // At least two ¤ signs are needed so that parts 1 and 2 exist;
                            // otherwise control falls to the format message after this block.
                            if (!DataUtils.isBlank(answerText)
                                    && DataUtils.countChar(answerText, '\u00A4') >= 2) {
                                String[] parts = DataUtils.split(answerText, "\u00A4");
                                int numSegments = parts.length;

                                int numInputBoxes;
                                int[] numInputChars;
                                boolean strictValueValidation;

                                try {
                                    // A box count that is not a number is caught by the outer
                                    // handler and gives the format message.
                                    numInputBoxes = Integer.parseInt(parts[1]);

                                    if (numInputBoxes < 1 || numInputBoxes > 10) {
                                        return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                                + describeAnswer(constraint, answerText, answerValue);
                                    }

                                    numInputChars = new int[numInputBoxes];
                                    int defChars = 1;
                                    // The counts are a comma list, each from 1 to 18, and boxes
                                    // without a count repeat the last count given. For example,
                                    // "Pin¤3¤4,6" gives 4, 6 and 6; with no parsable list the
                                    // default is 1.
                                    String[] charCounts = DataUtils.split(parts[2], ",");
                                    for (int i = 0; i < numInputBoxes; i++) {
                                        if (i < charCounts.length) {
                                            try {
                                                int charCount = Integer.parseInt(charCounts[i]);

                                                if (charCount < 1 || charCount > 18) {
                                                    return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                                            + describeAnswer(constraint, answerText, answerValue);
                                                }

                                                numInputChars[i] = Integer.parseInt(
                                                        charCounts[i]);
                                                defChars = numInputChars[i];
                                            } catch (NumberFormatException e) {
                                                // The rethrown exception is caught by the outer
                                                // handler, which turns it into the same format
                                                // message.
                                                throw new NumberFormatException(
                                                        "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                                                + describeAnswer(constraint, answerText, answerValue));
                                            }
                                        } else {
                                            numInputChars[i] = defChars;
                                        }
                                    }

                                    // An optional fourth part sets the separator between values
                                    // and may be at most one character long.
                                    if (numSegments > 3) {
                                        if (!DataUtils.isBlank(parts[3])
                                                && (parts[3].length() > 1)) {
                                            return "The separator char for an input boxes item may only have a length of one character"
                                                    + describeAnswer(constraint, answerText, answerValue);
                                        }
                                    }

                                    // Blank or Y (in any case) turns strict matching on, N turns
                                    // it off, and anything else is an error; when the part is
                                    // absent, strict matching stays on.
                                    if (numSegments > 4) {
                                        String strval = parts[4];
                                        if (!DataUtils.isBlank(strval) && !(strval.toUpperCase()
                                                .equals("Y"))) {
                                            if (strval.toUpperCase().equals("N")) {
                                                strictValueValidation = false;
                                            } else {
                                                return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                                        + describeAnswer(constraint, answerText, answerValue);
                                            }
                                        } else {
                                            strictValueValidation = true;
                                        }
                                    } else {
                                        strictValueValidation = true;
                                    }

                                    // The mask flag is only checked for Y, N or blank; its value
                                    // is not used afterward.
                                    if (numSegments > 5) {
                                        String mStr = parts[5];
                                        if (!DataUtils.isBlank(mStr) && !mStr.toUpperCase().equals("Y")
                                                && !mStr.toUpperCase().equals("N")) {
                                            return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                                    + describeAnswer(constraint, answerText, answerValue);
                                        }
                                    }

                                    // The && binds first: a value made only of ¤ signs, or a blank
                                    // value, means nothing is predefined. For example, "¤¤"
                                    // returns null here.
                                    if (answerValue != null && DataUtils.isBlank(
                                            answerValue.replace("\u00A4", "")) || DataUtils.isBlank(answerValue)) {
                                        return null;
                                    }

                                    // Boxes without a predefined value get an empty string;
                                    // segments beyond the box count are dropped.
                                    String[] predef = new String[numInputBoxes];
                                    for (int i = 0; i < predef.length; i++) {
                                        predef[i] = "";
                                    }

                                    String[] segs = DataUtils.split(answerValue, "\u00A4");
                                    for (int i = 0; i < segs.length; i++) {
                                        if (i + 1 <= numInputBoxes) {
                                            predef[i] = segs[i];
                                        }
                                    }

                                    // With strict matching a value must have exactly its box's
                                    // length, and a blank value fails. Any value may not exceed
                                    // that length, and under constraint 24 it must parse as a
                                    // long. For example, with counts 4, 6 and 6, "1234¤12345"
                                    // fails on box 2.
                                    for (int i = 0; i < numInputBoxes; i++) {
                                        try {
                                            String predefinedValue = predef[i];
                                            boolean emptyPredefinedValue = DataUtils.isBlank(
                                                    predefinedValue);
                                            if (!emptyPredefinedValue) {
                                                if (strictValueValidation
                                                        && predefinedValue.length()
                                                        != (numInputChars[i])) {
                                                    return "The predefined value for the input boxes item is not valid since it not strictly matches the required number of chars per input box"
                                                            + describeAnswer(constraint, answerText, answerValue);
                                                }

                                                if (predefinedValue.length()
                                                        > (numInputChars[i])) {
                                                    return "The predefined value for the input boxes item is not valid as the number of characters per input box is exceeded"
                                                            + describeAnswer(constraint, answerText, answerValue);
                                                }

                                                if (constraint == 24) {
                                                    Long.parseLong(predefinedValue);
                                                }
                                            } else if (strictValueValidation) {
                                                return "The predefined value for the input boxes item is not valid since it not strictly matches the required number of chars per input box"
                                                        + describeAnswer(constraint, answerText, answerValue);
                                            }
                                        } catch (NumberFormatException ex) {
                                            return "The predefined value for the input boxes item contains values which are not positive numeric values"
                                                    + describeAnswer(constraint, answerText, answerValue);
                                        }
                                    }
                                } catch (NumberFormatException ex) {
                                    return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                            + describeAnswer(constraint, answerText, answerValue);
                                }

                                // Every box passed, so the definition is accepted.
                                return null;
                            }

                            return "The answer text must conform to the following format Label¤numInputBoxes(1-10)¤numCharsPerInputBox(1-18)[¤valueSeparatorCharacter¤strictValueValidation(Y/N)¤maskInput(Y/N)]"
                                    + describeAnswer(constraint, answerText, answerValue);
                        }

                        break;
                }

                break;

        }

        // Types other than those handled above, and cases that broke out, leave nothing to report.
        return null;
    }

    /**
     * Orders items by ascending position, so positions 2 and 5 give -3 and the first item sorts
     * first.
     */
    @Override
    public int compare(Object o1, Object o2) {
        return ((OrderedItem) o1).position - ((OrderedItem) o2).position;
    }
}
